package com.galvenor.draco.plot.ui;

/**
 * Skeleton class to represent any type of plot compatible with the Draco plotting
 * library.  This generally will just hold the plot panel itself but still serves
 * the purpose of abstracting the plot from the visual component.
 */
public class GenericPlotInterface {

    /**
     * Stays null until a subclass constructor builds the panel.
     */
    protected ExtPrintableChartPanel panel = null;

    public ExtPrintableChartPanel getPlotPanel() {
        return panel;
    }

    public void setPlotProperties(PlotDialog parent) {
        new PlotProperties(parent);
    }
}
