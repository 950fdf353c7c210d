/*
 * Plain stand-in for com.galvenor.charting.coordsystem.CoordSystem of the Galvenor
 * charting library, which no package registry serves. It holds only the members Draco calls.
 */
package com.galvenor.charting.coordsystem;

import com.galvenor.charting.event.ChartDataModelEvent;
import com.galvenor.charting.event.ChartDataModelListener;
import com.galvenor.charting.model.ChartDataModel;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * The coordinate system of a chart: axis units, grid flag, the two axes scaled
 * from the model, and the mapping from data to pixel coordinates.
 */
public abstract class CoordSystem implements ChartDataModelListener {

    /** The data the axes are scaled to */
    protected final ChartDataModel model;
    /** The horizontal axis */
    protected final Axis xAxis = new Axis();
    /** The vertical axis */
    protected final Axis yAxis = new Axis();
    /** The pixel area inside the frame, set by {@link #paint} */
    protected Rectangle plotArea = new Rectangle(0, 0, 1, 1);

    private String xAxisUnit, yAxisUnit;
    private boolean paintGrid = false;
    private Component owner;

    /** @param model the data the axes are scaled to */
    protected CoordSystem(ChartDataModel model) {
        this.model = model;
    }

    /**
     * Draws the frame, axes and labels inside {@code area} and sets the plot area.
     */
    public abstract void paint(Graphics2D g, Rectangle area);

    /** @param owner the component repainted when a setting changes */
    public void setOwner(Component owner) {
        this.owner = owner;
    }

    /** @param unit the label under the x axis, may be null */
    public void setXAxisUnit(String unit) {
        xAxisUnit = unit;
        changed();
    }

    /** @param unit the label beside the y axis, may be null */
    public void setYAxisUnit(String unit) {
        yAxisUnit = unit;
        changed();
    }

    /** @return the label under the x axis */
    public String getXAxisUnit() {
        return xAxisUnit;
    }

    /** @return the label beside the y axis */
    public String getYAxisUnit() {
        return yAxisUnit;
    }

    /** @param paintGrid true to draw grid lines at the ticks */
    public void setPaintGrid(boolean paintGrid) {
        this.paintGrid = paintGrid;
        changed();
    }

    /** @return true if grid lines are drawn at the ticks */
    public boolean getPaintGrid() {
        return paintGrid;
    }

    /** @return the horizontal axis */
    public Axis getXAxis() {
        return xAxis;
    }

    /** @return the vertical axis */
    public Axis getYAxis() {
        return yAxis;
    }

    /** Rescales the axes to the model and repaints the owner */
    public void chartDataChanged(ChartDataModelEvent e) {
        updateScale();
        changed();
    }

    /** @return the pixel area inside the frame */
    public Rectangle getPlotArea() {
        return plotArea;
    }

    /** @return the pixel x coordinate of data value x */
    public double toPixelX(double x) {
        return plotArea.x + (x - xAxis.getMinimum()) / (xAxis.getMaximum() - xAxis.getMinimum()) * plotArea.width;
    }

    /** @return the pixel y coordinate of data value y */
    public double toPixelY(double y) {
        return plotArea.y + plotArea.height
               - (y - yAxis.getMinimum()) / (yAxis.getMaximum() - yAxis.getMinimum()) * plotArea.height;
    }

    /**
     * Scales the axes to the model: fitted to the data, or, when auto scaling
     * is off and manual scaling on, set to the stored bounds (unset bounds fitted).
     * Category columns give a category x axis and a y axis that includes 0.
     */
    protected void updateScale() {
        if (model == null) {
            return;
        }
        boolean manual = model.isManualScale() && !model.isAutoScale();
        if (model.isColumnNumeric()) {
            double[] e = model.getExtent(true);
            xAxis.setAutoRange(e == null ? 0 : e[0], e == null ? 1 : e[1]);
            if (manual) {
                xAxis.setRange(value(model.getManualMinimumX(), xAxis.getMinimum()),
                               value(model.getManualMaximumX(), xAxis.getMaximum()));
            }
        } else {
            int longest = 0;
            for (int set = 1; set < model.getDataSetNumber(); set++) {
                if (model.getDataSetLength(set) > model.getDataSetLength(longest)) {
                    longest = set;
                }
            }
            String[] labels = new String[model.getDataSetLength(longest)];
            for (int i = 0; i < labels.length; i++) {
                labels[i] = String.valueOf(model.getColumnValueAt(longest, i));
            }
            xAxis.setCategories(labels);
        }
        double[] e = model.getExtent(false);
        double lo = e == null ? 0 : e[0], hi = e == null ? 1 : e[1];
        if (!model.isColumnNumeric()) {
            lo = Math.min(lo, 0);
            hi = Math.max(hi, 0);
        }
        yAxis.setAutoRange(lo, hi);
        if (manual) {
            yAxis.setRange(value(model.getManualMinimumY(), yAxis.getMinimum()),
                           value(model.getManualMaximumY(), yAxis.getMaximum()));
        }
    }

    private static double value(Number n, double otherwise) {
        return n == null ? otherwise : n.doubleValue();
    }

    private void changed() {
        if (owner != null) {
            owner.repaint();
        }
    }
}
