/*
 * Plain stand-in for com.galvenor.charting.render.AbstractChartRenderer of the Galvenor
 * charting library, which no package registry serves. It holds only the members Draco calls.
 */
package com.galvenor.charting.render;

import com.galvenor.charting.coordsystem.CoordSystem;
import com.galvenor.charting.model.ChartDataModel;

import java.awt.Graphics2D;

/**
 * Draws the data sets of a model into the plot area of a coordinate system,
 * each in its colour from a {@link RowColorModel}.
 */
public abstract class AbstractChartRenderer {

    private final CoordSystem coordSystem;
    private final ChartDataModel model;
    private RowColorModel rowColorModel;
    private boolean allowBuffer = true;

    /**
     * @param coordSystem the coordinate system that maps data to pixels
     * @param model the data to draw
     */
    protected AbstractChartRenderer(CoordSystem coordSystem, ChartDataModel model) {
        this.coordSystem = coordSystem;
        this.model = model;
        this.rowColorModel = new RowColorModel(model);
    }

    /** Draws the data; the graphics is clipped to the plot area */
    public abstract void render(Graphics2D g);

    /** @param allowBuffer false to make the panel draw this renderer straight into its target, never through an image buffer */
    public void setAllowBuffer(boolean allowBuffer) {
        this.allowBuffer = allowBuffer;
    }

    /** @return true if the panel may draw this renderer through an image buffer */
    public boolean isAllowBuffer() {
        return allowBuffer;
    }

    /** @return the colours of the data sets */
    public RowColorModel getRowColorModel() {
        return rowColorModel;
    }

    /** @param rowColorModel the colours of the data sets */
    public void setRowColorModel(RowColorModel rowColorModel) {
        this.rowColorModel = rowColorModel;
    }

    /** @return the data drawn */
    public ChartDataModel getChartDataModel() {
        return model;
    }

    /** @return the coordinate system that maps data to pixels */
    protected CoordSystem getCoordSystem() {
        return coordSystem;
    }
}
