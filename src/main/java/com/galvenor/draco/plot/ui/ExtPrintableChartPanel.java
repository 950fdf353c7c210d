package com.galvenor.draco.plot.ui;

import com.galvenor.charting.coordsystem.BoxCoordSystem;
import com.galvenor.charting.model.ChartDataModel;
import com.galvenor.charting.swing.BufferedChartPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

/** Creates an extended version of the charting panel that supports printing, etc.
 */

public class ExtPrintableChartPanel extends BufferedChartPanel implements Printable {

    /** Not meant to be called */
    private ExtPrintableChartPanel() {
        super(null, null);
    }

    /** Constructer
     * @param inputModel the data model to use to build this chart
     */
    public ExtPrintableChartPanel(ChartDataModel inputModel, String title) {
        super(inputModel, title);
        // Puts a box coordinate system over the same model, with the grid painted.
        super.setCoordSystem(new BoxCoordSystem(inputModel));
        super.getCoordSystem().setPaintGrid(true);
    }

    /** Constructer
     * @param inputModel the data model to use to build this chart
     * @param chartStyle one of the styles as defined by the default chart singleton
     */
    public ExtPrintableChartPanel(ChartDataModel inputModel, String title, int chartStyle) {
            super(inputModel, title, chartStyle);

            super.setCoordSystem(new BoxCoordSystem(inputModel));
            super.getCoordSystem().setPaintGrid(true);
    }

    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {

       int x = (int)pageFormat.getImageableX();
       int y = (int)pageFormat.getImageableY();

       this.setBuffering(false);

       // The on-screen size is saved here because setBounds below resizes the panel to the
       // printable area. It is restored before returning.
       Dimension printdim = this.getSize();
       
       Graphics2D g = (Graphics2D)graphics;
       g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

       // Moves the origin to the corner of the imageable area, so the bounds set below start at
       // the page margin.
       graphics.translate( x, y );

       g.setColor(Color.white);
       g.fillRect(0, 0, x, y);       //White out background
       this.setBounds(0, 0, (int)pageFormat.getImageableWidth(), (int)pageFormat.getImageableHeight());

       this.paint(g);

       int pe;
       // Only page 0 exists. The chart is still painted for higher indices, but the print system
       // is told the page does not exist.
       if (pageIndex == 0)
           pe = Printable.PAGE_EXISTS;
       else
           pe = Printable.NO_SUCH_PAGE;

       this.setSize(printdim);
       this.setBuffering(true);
       // Assumes the panel sits in a container, so the parent can lay it out again at its restored
       // size.
       this.getParent().validate();
       
       return pe;

    }

}
