/*
 * Plain stand-in for com.galvenor.charting.coordsystem.BoxCoordSystem of the Galvenor
 * charting library, which no package registry serves. It holds only the members Draco calls.
 */
package com.galvenor.charting.coordsystem;

import com.galvenor.charting.model.ChartDataModel;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Line2D;

/**
 * A box frame with linear axes: ticks and labels on the left and bottom sides,
 * optional grid lines, the x unit below and the y unit rotated at the left.
 */
public class BoxCoordSystem extends CoordSystem {

    private static final Font FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 11);
    private static final Color GRID = new Color(220, 220, 220);
    private static final int TICK = 4;

    /** @param model the data the axes are scaled to */
    public BoxCoordSystem(ChartDataModel model) {
        super(model);
    }

    public void paint(Graphics2D g, Rectangle area) {
        updateScale();
        g.setFont(FONT);
        FontMetrics fm = g.getFontMetrics();
        int lh = fm.getHeight();
        boolean xUnit = getXAxisUnit() != null && getXAxisUnit().length() > 0;
        boolean yUnit = getYAxisUnit() != null && getYAxisUnit().length() > 0;

        int top = area.y + lh / 2 + 2;
        int bottom = area.y + area.height - TICK - lh - 4 - (xUnit ? lh + 4 : 0);
        int height = Math.max(1, bottom - top);
        double[] yTicks = yAxis.getTicks(Math.max(2, height / 40));
        int labelWidth = 0;
        for (double t : yTicks) {
            labelWidth = Math.max(labelWidth, fm.stringWidth(yAxis.getLabel(t)));
        }
        int left = area.x + 4 + (yUnit ? lh + 4 : 0) + labelWidth + TICK + 4;
        plotArea = new Rectangle(left, top, Math.max(1, area.x + area.width - 12 - left), height);
        double[] xTicks = xAxis.getTicks(Math.max(2, plotArea.width / 60));

        if (getPaintGrid()) {
            g.setColor(GRID);
            for (double t : yTicks) {
                g.draw(new Line2D.Double(left, toPixelY(t), left + plotArea.width, toPixelY(t)));
            }
            for (double t : xAxis.isCategorical() ? new double[0] : xTicks) {
                g.draw(new Line2D.Double(toPixelX(t), top, toPixelX(t), top + height));
            }
        }
        g.setColor(Color.BLACK);
        g.drawRect(plotArea.x, plotArea.y, plotArea.width, plotArea.height);

        for (double t : yTicks) {
            double py = toPixelY(t);
            String label = yAxis.getLabel(t);
            g.draw(new Line2D.Double(left - TICK, py, left, py));
            g.drawString(label, left - TICK - 2 - fm.stringWidth(label), (float) (py + fm.getAscent() / 2.0 - 1));
        }
        int widest = 1;
        for (double t : xTicks) {
            widest = Math.max(widest, fm.stringWidth(xAxis.getLabel(t)));
        }
        int every = Math.max(1, (int) Math.ceil((widest + 6.0) * xTicks.length / plotArea.width));
        for (int k = 0; k < xTicks.length; k++) {
            double px = toPixelX(xTicks[k]);
            g.draw(new Line2D.Double(px, top + height, px, top + height + TICK));
            if (k % every == 0) {
                String label = xAxis.getLabel(xTicks[k]);
                g.drawString(label, (float) (px - fm.stringWidth(label) / 2.0), top + height + TICK + 2 + fm.getAscent());
            }
        }

        int centreX = plotArea.x + plotArea.width / 2;
        if (xUnit) {
            g.drawString(getXAxisUnit(), centreX - fm.stringWidth(getXAxisUnit()) / 2,
                         area.y + area.height - fm.getDescent() - 2);
        }
        if (yUnit) {
            Graphics2D r = (Graphics2D) g.create();
            r.translate(area.x + 4 + fm.getAscent(), top + height / 2);
            r.rotate(-Math.PI / 2);
            r.drawString(getYAxisUnit(), -fm.stringWidth(getYAxisUnit()) / 2, 0);
            r.dispose();
        }
    }
}
