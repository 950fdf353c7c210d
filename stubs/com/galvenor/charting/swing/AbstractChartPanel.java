/*
 * Plain stand-in for com.galvenor.charting.swing.AbstractChartPanel of the Galvenor
 * charting library, which no package registry serves. It holds only the members Draco calls.
 */
package com.galvenor.charting.swing;

import com.galvenor.charting.Legend;
import com.galvenor.charting.Title;
import com.galvenor.charting.coordsystem.BoxCoordSystem;
import com.galvenor.charting.coordsystem.CoordSystem;
import com.galvenor.charting.model.ChartDataModel;
import com.galvenor.charting.render.AbstractChartRenderer;
import com.galvenor.charting.render.RowColorModel;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JComponent;

/**
 * A component showing a chart: a title on top, the coordinate system with the
 * renderers drawn into its plot area in ascending layer order, and a legend at
 * the right. The layout follows the component's size at paint time; the
 * component repaints itself when the model changes.
 */
public abstract class AbstractChartPanel extends JComponent {

    private static final Font TITLE_FONT = new Font(Font.SANS_SERIF, Font.BOLD, 14);
    private static final int MARGIN = 8;

    private final ChartDataModel model;
    private final Map<Integer, AbstractChartRenderer> renderers = new TreeMap<Integer, AbstractChartRenderer>();
    private Title title;
    private Legend legend = new Legend(null);
    private CoordSystem coordSystem;

    /**
     * @param model the data shown, may be null
     * @param title the initial title text, may be null
     */
    protected AbstractChartPanel(ChartDataModel model, String title) {
        this.model = model;
        this.title = new Title(title);
        setCoordSystem(new BoxCoordSystem(model));
        setOpaque(true);
        if (model != null) {
            model.addChartDataModelListener(e -> repaint());
        }
    }

    /** @return the title, never null unless set so */
    public Title getTitle() {
        return title;
    }

    /** @param title the new title */
    public void setTitle(Title title) {
        this.title = title;
        repaint();
    }

    /** @return the legend, null if none is shown */
    public Legend getLegend() {
        return legend;
    }

    /** @param legend the legend, null to show none */
    public void setLegend(Legend legend) {
        this.legend = legend;
        repaint();
    }

    /** @return the coordinate system */
    public CoordSystem getCoordSystem() {
        return coordSystem;
    }

    /** @param coordSystem the coordinate system, which then repaints this panel on changes */
    public void setCoordSystem(CoordSystem coordSystem) {
        this.coordSystem = coordSystem;
        coordSystem.setOwner(this);
        repaint();
    }

    /** @return the data shown, as given to the constructor */
    public ChartDataModel getChartDataModel() {
        return model;
    }

    /** @return the renderers by layer */
    public Map<Integer, AbstractChartRenderer> getChartRenderer() {
        return renderers;
    }

    /** Adds a renderer on the given layer, replacing the one there */
    public void addChartRenderer(AbstractChartRenderer renderer, int layer) {
        renderers.put(layer, renderer);
        repaint();
    }

    protected void paintComponent(Graphics g) {
        paintChart((Graphics2D) g, getWidth(), getHeight());
    }

    /**
     * Draws the whole chart on a white background into a {@code width} x
     * {@code height} area. Antialiasing is used unless the graphics has it
     * turned off.
     */
    protected void paintChart(Graphics2D target, int width, int height) {
        Graphics2D g = (Graphics2D) target.create();
        if (!RenderingHints.VALUE_ANTIALIAS_OFF.equals(g.getRenderingHint(RenderingHints.KEY_ANTIALIASING))) {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        }
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);

        int top = MARGIN;
        String text = title == null ? null : title.getText();
        if (text != null && text.length() > 0) {
            g.setFont(TITLE_FONT);
            FontMetrics fm = g.getFontMetrics();
            g.setColor(Color.BLACK);
            g.drawString(text, (width - fm.stringWidth(text)) / 2, top + fm.getAscent());
            top += fm.getHeight() + 4;
        }

        RowColorModel colors = null;
        for (AbstractChartRenderer r : renderers.values()) {
            if (r != null && colors == null) {
                colors = r.getRowColorModel();
            }
        }
        int right = width - MARGIN;
        int legendWidth = legend == null ? 0 : legend.getWidth(g, colors);
        if (legendWidth > 0) {
            right -= legendWidth + MARGIN;
        }

        Rectangle area = new Rectangle(MARGIN, top, Math.max(1, right - MARGIN), Math.max(1, height - top - MARGIN));
        if (coordSystem != null) {
            coordSystem.paint(g, area);
            area = coordSystem.getPlotArea();
            for (AbstractChartRenderer r : renderers.values()) {
                if (r != null) {
                    Graphics2D clipped = (Graphics2D) g.create();
                    clipped.clip(area);
                    r.render(clipped);
                    clipped.dispose();
                }
            }
        }
        if (legendWidth > 0) {
            legend.paint(g, right + MARGIN, area.y, colors);
        }
        g.dispose();
    }
}
