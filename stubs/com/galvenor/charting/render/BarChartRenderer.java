/*
 * Plain stand-in for com.galvenor.charting.render.BarChartRenderer of the Galvenor
 * charting library, which no package registry serves. It holds only the members Draco calls.
 */
package com.galvenor.charting.render;

import com.galvenor.charting.coordsystem.CoordSystem;
import com.galvenor.charting.model.ChartDataModel;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * Draws the values over categories as bars from 0, the data sets of one
 * category side by side in its slot.
 */
public class BarChartRenderer extends AbstractChartRenderer {

    /**
     * @param coordSystem the coordinate system that maps data to pixels
     * @param model the values to draw, one data set per row of bars
     */
    public BarChartRenderer(CoordSystem coordSystem, ChartDataModel model) {
        super(coordSystem, model);
    }

    public void render(Graphics2D g) {
        CoordSystem cs = getCoordSystem();
        ChartDataModel model = getChartDataModel();
        int sets = model.getDataSetNumber();
        double width = 0.8 / Math.max(sets, 1);
        double base = cs.toPixelY(0);
        for (int set = 0; set < sets; set++) {
            Color color = getRowColorModel().getColor(set);
            for (int i = 0; i < model.getDataSetLength(set); i++) {
                Number v = model.getValueAt(set, i);
                if (v == null || !Double.isFinite(v.doubleValue())) {
                    continue;
                }
                double x0 = cs.toPixelX(i - 0.4 + set * width), x1 = cs.toPixelX(i - 0.4 + (set + 1) * width);
                double y = cs.toPixelY(v.doubleValue());
                Rectangle2D bar = new Rectangle2D.Double(x0, Math.min(y, base), x1 - x0, Math.abs(base - y));
                g.setColor(color);
                g.fill(bar);
                g.setColor(color.darker());
                g.draw(bar);
            }
        }
    }
}
