/*
 * Plain stand-in for com.galvenor.charting.model.ChartDataModel of the Galvenor
 * charting library, which no package registry serves. It holds only the members Draco calls.
 */
package com.galvenor.charting.model;

import com.galvenor.charting.event.ChartDataModelEvent;
import com.galvenor.charting.event.ChartDataModelListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The data behind a chart: data sets (series) of column values (x values or
 * category labels) and values (y), plus the scaling settings. Every change is
 * reported to the registered listeners.
 */
public abstract class ChartDataModel {

    private final List<ChartDataModelListener> listeners = new ArrayList<ChartDataModelListener>();
    private boolean autoScale = true;
    private boolean manualScale = false;
    private Number minimumValue, maximumValue;
    private Double minimumColumnValue, maximumColumnValue;

    /** @return the number of data sets */
    public abstract int getDataSetNumber();

    /** @return the number of points of data set {@code set} */
    public abstract int getDataSetLength(int set);

    /** @return the name of data set {@code set} */
    public abstract String getDataSetName(int set);

    /** Renames data set {@code set} */
    public abstract void setDataSetName(int set, String name);

    /** @return the column value (x value or category label) of a point, null if there is no such point */
    public abstract Object getColumnValueAt(int set, int index);

    /** @return the value (y) of a point, null if there is no such point */
    public abstract Number getValueAt(int set, int index);

    /** @return true if the column values are numbers, false if they are category labels */
    public abstract boolean isColumnNumeric();

    /** Registers a listener for the changes of this model */
    public void addChartDataModelListener(ChartDataModelListener l) {
        listeners.add(l);
    }

    /** Tells every listener that this model changed */
    protected void fireChartDataChanged() {
        ChartDataModelEvent e = new ChartDataModelEvent(this);
        for (ChartDataModelListener l : new ArrayList<ChartDataModelListener>(listeners)) {
            l.chartDataChanged(e);
        }
    }

    /** @return true if the axes are fitted to the data */
    public boolean isAutoScale() {
        return autoScale;
    }

    /** @param autoScale true to fit the axes to the data */
    public void setAutoScale(boolean autoScale) {
        this.autoScale = autoScale;
        fireChartDataChanged();
    }

    /** @return true if the axes use the stored manual bounds (when auto scaling is off) */
    public boolean isManualScale() {
        return manualScale;
    }

    /** @param manualScale true to use the stored manual bounds (when auto scaling is off) */
    public void setManualScale(boolean manualScale) {
        this.manualScale = manualScale;
        fireChartDataChanged();
    }

    /** @return the manual upper bound of the values (y), null if unset */
    public Number getManualMaximumValue() {
        return maximumValue;
    }

    /** @return the manual lower bound of the values (y), null if unset */
    public Number getManualMinimumValue() {
        return minimumValue;
    }

    /** @param value the manual upper bound of the values (y), null to unset */
    public void setMaximumValue(Number value) {
        maximumValue = value;
        fireChartDataChanged();
    }

    /** @param value the manual lower bound of the values (y), null to unset */
    public void setMinimumValue(Number value) {
        minimumValue = value;
        fireChartDataChanged();
    }

    /** @return the manual upper bound of the column values (x), or the data's largest if unset */
    public double getManualMaximumColumnValue() {
        double[] e = getExtent(true);
        return maximumColumnValue != null ? maximumColumnValue : e == null ? 0 : e[1];
    }

    /** @return the manual lower bound of the column values (x), or the data's smallest if unset */
    public double getManualMinimumColumnValue() {
        double[] e = getExtent(true);
        return minimumColumnValue != null ? minimumColumnValue : e == null ? 0 : e[0];
    }

    /** @param value the manual upper bound of the column values (x) */
    public void setMaximumColumnValue(double value) {
        maximumColumnValue = value;
        fireChartDataChanged();
    }

    /** @param value the manual lower bound of the column values (x) */
    public void setMinimumColumnValue(double value) {
        minimumColumnValue = value;
        fireChartDataChanged();
    }

    /** @return the manual lower x bound, null if unset */
    public Number getManualMinimumX() {
        return minimumColumnValue;
    }

    /** @return the manual upper x bound, null if unset */
    public Number getManualMaximumX() {
        return maximumColumnValue;
    }

    /** @return the manual lower y bound, null if unset */
    public Number getManualMinimumY() {
        return minimumValue;
    }

    /** @return the manual upper y bound, null if unset */
    public Number getManualMaximumY() {
        return maximumValue;
    }

    /** @return the range of the values (y) of data set {@code set} */
    public ChartDataModelConstraints getChartDataModelConstraints(int set) {
        double[] e = extent(set, false);
        return e == null ? new ChartDataModelConstraints(null, null)
                         : new ChartDataModelConstraints(e[0], e[1]);
    }

    /**
     * @param columns true for the column values (x), false for the values (y)
     * @return {smallest, largest} finite number over all data sets, null if there is none
     */
    public double[] getExtent(boolean columns) {
        double[] all = null;
        for (int set = 0; set < getDataSetNumber(); set++) {
            double[] e = extent(set, columns);
            if (e != null) {
                all = all == null ? e : new double[] {Math.min(all[0], e[0]), Math.max(all[1], e[1])};
            }
        }
        return all;
    }

    private double[] extent(int set, boolean columns) {
        double min = Double.POSITIVE_INFINITY, max = Double.NEGATIVE_INFINITY;
        for (int i = 0; i < getDataSetLength(set); i++) {
            Object v = columns ? getColumnValueAt(set, i) : getValueAt(set, i);
            if (v instanceof Number && Double.isFinite(((Number) v).doubleValue())) {
                min = Math.min(min, ((Number) v).doubleValue());
                max = Math.max(max, ((Number) v).doubleValue());
            }
        }
        return min <= max ? new double[] {min, max} : null;
    }
}
