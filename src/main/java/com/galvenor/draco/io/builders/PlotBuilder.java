package com.galvenor.draco.io.builders;

import com.galvenor.charting.model.MultiScatterDataModel;
import com.galvenor.charting.render.AbstractChartRenderer;
import com.galvenor.charting.render.BarChartRenderer;
import com.galvenor.charting.render.MultiScatterChartRenderer;
import com.galvenor.charting.render.RowColorModel;
import com.galvenor.draco.application.ChildFrame;
import com.galvenor.draco.application.ChildFrameRegistrar;
import com.galvenor.draco.io.builders.plot.AxisStore;
import com.galvenor.draco.io.builders.plot.SeriesStore;
import com.galvenor.draco.io.sql.DracoSQLTables;
import com.galvenor.draco.plot.ui.DataPlot;
import com.galvenor.draco.plot.ui.GenericPlotInterface;
import com.galvenor.draco.plot.ui.HistogramPlot;
import com.galvenor.draco.plot.ui.PlotDialog;

import java.awt.Color;
import java.beans.PropertyVetoException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Builds a basic, generic plot from title and axes labeling information.
 * 
 */
public class PlotBuilder {

    /**
     * Builds a plot with the given info
     * @param frameName Name given to the plot frame
     * @param title Plot title
     * @param renderertype Class name of the chart renderer
     * @param axes Axis settings
     * @param series Data series
     * @param chframereg The registrar used to open the plot window
     */
    public static void BuildPlot(String frameName, String title, String renderertype, List<AxisStore> axes,
            List<SeriesStore> series, ChildFrameRegistrar chframereg) {
        GenericPlotInterface plot = null;

        // Renderer types are stored class names. A bar chart becomes a histogram of the first
        // series only; any others are ignored.
        if (renderertype.equals(BarChartRenderer.class.getName())) {
            Iterator<SeriesStore> i = series.iterator();
            if (i.hasNext()) {
                SeriesStore ss = i.next();
                // The histogram takes y values as integers.
                plot = new HistogramPlot(ss.xdata, ss.getYDataPrimitiveInteger(), title);
            }
        } else if (renderertype.equals(MultiScatterChartRenderer.class.getName())) {
                MultiScatterDataModel msdm = new MultiScatterDataModel();
                for (SeriesStore ss : series) {
                    // Line and marker settings are looked up by series name, so they apply to the
                    // series just added under that name.
                    msdm.addData(ss.getXDataPrimitiveDouble(), ss.getYDataPrimitiveDouble(), ss.name);
                    msdm.setSeriesLine(ss.name, ss.line);
                    msdm.setSeriesMarker(ss.name, ss.marker);
                }
                plot = new DataPlot(msdm, title);
        }

        RowColorModel rcm = new RowColorModel(plot.getPlotPanel().getChartDataModel());

        // Color i comes from series i, in the order the series were stored.
        for (int i=0; i<plot.getPlotPanel().getChartDataModel().getDataSetNumber(); i++) {
            try {
                SeriesStore ss = series.get(i);
                rcm.setColor(i, new Color(ss.color));
            } catch (ArrayIndexOutOfBoundsException e) {
                //Do nothing, just don't set the color
            }
        }

        // values() is untyped here, hence the double cast. Every renderer shares the one color
        // model.
        for (AbstractChartRenderer acr : (Collection<AbstractChartRenderer>) (Collection) plot.getPlotPanel()
                .getChartRenderer().values()) {
            acr.setRowColorModel(rcm);
        }

        //Now set the axis units, scaling, and gridlines
        int encountered_y_units = 0;
        Iterator<AxisStore> i = axes.iterator();
        while (i.hasNext()) {
            AxisStore a = i.next();
            // Grid and scale mode are single settings on the plot, so each axis overwrites them
            // and the last axis in the list wins.
            plot.getPlotPanel().getCoordSystem().setPaintGrid(a.grid);
            plot.getPlotPanel().getChartDataModel().setAutoScale(a.scaleam == DracoSQLTables.TYPE_AXIS_SCALE_AUTO);
            plot.getPlotPanel().getChartDataModel().setManualScale(a.scaleam == DracoSQLTables.TYPE_AXIS_SCALE_MANUAL);

            // Only the first Y axis label is used; later Y axes change nothing but grid and scale.
            if (a.axis == DracoSQLTables.TYPE_AXIS_X) {
                plot.getPlotPanel().getCoordSystem().setXAxisUnit(a.label);
            } else if (a.axis == DracoSQLTables.TYPE_AXIS_Y && encountered_y_units == 0) {
                //Only set the first one
                plot.getPlotPanel().getCoordSystem().setYAxisUnit(a.label);
                encountered_y_units++;
            }
        }

        // The title is set before iconifying. A veto leaves the window open.
        try {
            ChildFrame pd = chframereg.openWindow(new PlotDialog(plot));
            pd.setTitle(frameName);
            pd.setIcon(true);
        } catch (PropertyVetoException e) {
            //Do nothing - there is nothing to do
        }
    }

}
