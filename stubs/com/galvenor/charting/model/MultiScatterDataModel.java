/*
 * Plain stand-in for com.galvenor.charting.model.MultiScatterDataModel of the Galvenor
 * charting library, which no package registry serves. It holds only the members Draco calls.
 */
package com.galvenor.charting.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Several named series of (x, y) points, each drawn with markers and/or a line.
 * Column values and values are returned as {@link Double}.
 */
public class MultiScatterDataModel extends ChartDataModel {

    /** One series: its points, name and drawing flags */
    private static class Series {
        double[] x, y;
        String name;
        boolean line = false, marker = true;
    }

    private final List<Series> series = new ArrayList<Series>();

    /** Creates an empty model */
    public MultiScatterDataModel() {
    }

    /**
     * Adds a series.
     * @param xy the points, xy[i][0] = x and xy[i][1] = y (NaN marks a missing point)
     * @param name the series name
     */
    public void addData(double[][] xy, String name) {
        int n = xy == null ? 0 : xy.length;
        double[] x = new double[n], y = new double[n];
        for (int i = 0; i < n; i++) {
            x[i] = xy[i] != null && xy[i].length > 0 ? xy[i][0] : Double.NaN;
            y[i] = xy[i] != null && xy[i].length > 1 ? xy[i][1] : Double.NaN;
        }
        addData(x, y, name);
    }

    /**
     * Adds a series.
     * @param x the x values
     * @param y the y values (NaN marks a missing point)
     * @param name the series name
     */
    public void addData(double[] x, double[] y, String name) {
        Series s = new Series();
        int n = Math.min(x == null ? 0 : x.length, y == null ? 0 : y.length);
        s.x = new double[n];
        s.y = new double[n];
        if (n > 0) {
            System.arraycopy(x, 0, s.x, 0, n);
            System.arraycopy(y, 0, s.y, 0, n);
        }
        s.name = name;
        series.add(s);
        fireChartDataChanged();
    }

    /** Turns the line of the first series named {@code name} on or off */
    public void setSeriesLine(String name, boolean on) {
        int set = indexOf(name);
        if (set >= 0) {
            setSeriesLine(set, on);
        }
    }

    /** Turns the line of series {@code set} on or off */
    public void setSeriesLine(int set, boolean on) {
        series.get(set).line = on;
        fireChartDataChanged();
    }

    /** Turns the markers of the first series named {@code name} on or off */
    public void setSeriesMarker(String name, boolean on) {
        int set = indexOf(name);
        if (set >= 0) {
            setSeriesMarker(set, on);
        }
    }

    /** Turns the markers of series {@code set} on or off */
    public void setSeriesMarker(int set, boolean on) {
        series.get(set).marker = on;
        fireChartDataChanged();
    }

    /** @return true if series {@code set} is drawn with a line */
    public boolean getSeriesLine(int set) {
        return series.get(set).line;
    }

    /** @return true if series {@code set} is drawn with markers */
    public boolean getSeriesMarker(int set) {
        return series.get(set).marker;
    }

    private int indexOf(String name) {
        for (int i = 0; i < series.size(); i++) {
            String n = series.get(i).name;
            if (n == null ? name == null : n.equals(name)) {
                return i;
            }
        }
        return -1;
    }

    public int getDataSetNumber() {
        return series.size();
    }

    public int getDataSetLength(int set) {
        return set >= 0 && set < series.size() ? series.get(set).x.length : 0;
    }

    public String getDataSetName(int set) {
        return series.get(set).name;
    }

    public void setDataSetName(int set, String name) {
        series.get(set).name = name;
        fireChartDataChanged();
    }

    public Object getColumnValueAt(int set, int index) {
        return index >= 0 && index < getDataSetLength(set) ? Double.valueOf(series.get(set).x[index]) : null;
    }

    public Number getValueAt(int set, int index) {
        return index >= 0 && index < getDataSetLength(set) ? Double.valueOf(series.get(set).y[index]) : null;
    }

    public boolean isColumnNumeric() {
        return true;
    }
}
