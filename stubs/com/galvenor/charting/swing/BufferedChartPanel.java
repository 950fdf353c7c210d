/*
 * Plain stand-in for com.galvenor.charting.swing.BufferedChartPanel of the Galvenor
 * charting library, which no package registry serves. It holds only the members Draco calls.
 */
package com.galvenor.charting.swing;

import com.galvenor.charting.model.ChartDataModel;
import com.galvenor.charting.render.AbstractChartRenderer;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * A chart panel that keeps the drawn chart in an image and redraws it only
 * after a repaint request or a size change. With buffering off, or when a
 * renderer does not allow buffering, it draws straight into the given
 * graphics (vector output for SVG and printing).
 */
public class BufferedChartPanel extends AbstractChartPanel {

    private boolean buffering = true;
    private boolean stale = true;
    private BufferedImage buffer;

    /**
     * @param model the data shown, may be null
     * @param title the initial title text, may be null
     */
    public BufferedChartPanel(ChartDataModel model, String title) {
        super(model, title);
    }

    /**
     * @param model the data shown, may be null
     * @param title the initial title text, may be null
     * @param chartStyle a DefaultChart style; only LINEAR_X_LINEAR_Y exists
     */
    public BufferedChartPanel(ChartDataModel model, String title, int chartStyle) {
        this(model, title);
    }

    /** @param buffering false to draw straight into the given graphics */
    public void setBuffering(boolean buffering) {
        this.buffering = buffering;
        buffer = null;
    }

    /** Marks the buffered image stale before asking for the repaint */
    public void repaint(long tm, int x, int y, int width, int height) {
        stale = true;
        super.repaint(tm, x, y, width, height);
    }

    protected void paintComponent(Graphics g) {
        int w = getWidth(), h = getHeight();
        boolean useBuffer = buffering && w > 0 && h > 0;
        for (AbstractChartRenderer r : getChartRenderer().values()) {
            useBuffer &= r == null || r.isAllowBuffer();
        }
        if (!useBuffer) {
            super.paintComponent(g);
            return;
        }
        if (buffer == null || stale || buffer.getWidth() != w || buffer.getHeight() != h) {
            buffer = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D bg = buffer.createGraphics();
            paintChart(bg, w, h);
            bg.dispose();
            stale = false;
        }
        g.drawImage(buffer, 0, 0, null);
    }
}
