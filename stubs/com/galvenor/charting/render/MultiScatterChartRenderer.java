/*
 * Plain stand-in for com.galvenor.charting.render.MultiScatterChartRenderer of the Galvenor
 * charting library, which no package registry serves. It holds only the members Draco calls.
 */
package com.galvenor.charting.render;

import com.galvenor.charting.coordsystem.CoordSystem;
import com.galvenor.charting.model.MultiScatterDataModel;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;

/**
 * Draws each series of a {@link MultiScatterDataModel} as round markers and/or
 * a line through its points in data order; missing (NaN) points break the line.
 */
public class MultiScatterChartRenderer extends AbstractChartRenderer {

    private static final double MARKER = 6;

    private final MultiScatterDataModel data;

    /**
     * @param coordSystem the coordinate system that maps data to pixels
     * @param data the series to draw
     */
    public MultiScatterChartRenderer(CoordSystem coordSystem, MultiScatterDataModel data) {
        super(coordSystem, data);
        this.data = data;
    }

    public void render(Graphics2D g) {
        CoordSystem cs = getCoordSystem();
        g.setStroke(new BasicStroke(1.5f));
        for (int set = 0; set < data.getDataSetNumber(); set++) {
            g.setColor(getRowColorModel().getColor(set));
            Path2D.Double line = new Path2D.Double();
            boolean penDown = false;
            for (int i = 0; i < data.getDataSetLength(set); i++) {
                double x = ((Number) data.getColumnValueAt(set, i)).doubleValue();
                double y = data.getValueAt(set, i).doubleValue();
                if (!Double.isFinite(x) || !Double.isFinite(y)) {
                    penDown = false;
                    continue;
                }
                double px = cs.toPixelX(x), py = cs.toPixelY(y);
                if (penDown) {
                    line.lineTo(px, py);
                } else {
                    line.moveTo(px, py);
                }
                penDown = true;
                if (data.getSeriesMarker(set)) {
                    g.fill(new Ellipse2D.Double(px - MARKER / 2, py - MARKER / 2, MARKER, MARKER));
                }
            }
            if (data.getSeriesLine(set)) {
                g.draw(line);
            }
        }
    }
}
