/*
 * Plain stand-in for com.galvenor.charting.Legend of the Galvenor charting
 * library, which no package registry serves. It holds only the members Draco calls.
 */
package com.galvenor.charting;

import com.galvenor.charting.render.RowColorModel;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;

/**
 * A box listing each data set by name next to a swatch of its colour.
 */
public class Legend {

    private static final Font FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 11);
    private static final int SWATCH = 10;
    private static final int PAD = 5;

    private final RowColorModel colors;

    /**
     * @param colors the colours and data sets to list; null to follow the
     *        colours of the panel's first renderer as they are when painted
     */
    public Legend(RowColorModel colors) {
        this.colors = colors;
    }

    /**
     * @param g the graphics used for font measuring
     * @param fallback the colours used when this legend has none of its own
     * @return the width the legend needs, 0 if there is nothing to list
     */
    public int getWidth(Graphics2D g, RowColorModel fallback) {
        RowColorModel c = colors != null ? colors : fallback;
        if (c == null || c.getRowCount() == 0) {
            return 0;
        }
        FontMetrics fm = g.getFontMetrics(FONT);
        int width = 0;
        for (int i = 0; i < c.getRowCount(); i++) {
            width = Math.max(width, fm.stringWidth(name(c, i)));
        }
        return width + SWATCH + 3 * PAD;
    }

    /**
     * Draws the legend with its top left corner at (x, y).
     * @param fallback the colours used when this legend has none of its own
     */
    public void paint(Graphics2D g, int x, int y, RowColorModel fallback) {
        RowColorModel c = colors != null ? colors : fallback;
        int width = getWidth(g, c);
        if (width == 0) {
            return;
        }
        g.setFont(FONT);
        FontMetrics fm = g.getFontMetrics();
        int lh = fm.getHeight();
        int height = c.getRowCount() * lh + 2 * PAD;
        g.setColor(Color.WHITE);
        g.fillRect(x, y, width, height);
        g.setColor(Color.GRAY);
        g.drawRect(x, y, width, height);
        for (int i = 0; i < c.getRowCount(); i++) {
            int rowY = y + PAD + i * lh;
            g.setColor(c.getColor(i));
            g.fillRect(x + PAD, rowY + (lh - SWATCH) / 2, SWATCH, SWATCH);
            g.setColor(Color.BLACK);
            g.drawString(name(c, i), x + 2 * PAD + SWATCH, rowY + fm.getAscent());
        }
    }

    private static String name(RowColorModel c, int row) {
        String name = c.getChartDataModel().getDataSetName(row);
        return name == null ? "" : name;
    }
}
