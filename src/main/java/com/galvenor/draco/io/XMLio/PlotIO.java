/*
 * Converts a PlotDialog's chart into a DOM "plot" element and rebuilds a plot window from such an
 * element. SavePlot writes a title, one axis element per present axis, a legend flag and one
 * render element per renderer, each holding series with a two-column data table. BuildPlot reads
 * these back in the same nesting. It uses only the first render element, which it hands to
 * BuildBar or BuildScatter by its type. It then applies title, legend and axis settings to the new
 * panel and opens it through the registrar as an iconified PlotDialog. The element and attribute
 * names come from PlotTags, so writer and reader stay matched only while both use the same
 * constants.
 */
package com.galvenor.draco.io.XMLio;

import com.galvenor.charting.Legend;
import com.galvenor.charting.coordsystem.CoordSystem;
import com.galvenor.charting.model.ChartDataModel;
import com.galvenor.charting.model.MultiScatterDataModel;
import com.galvenor.charting.render.AbstractChartRenderer;
import com.galvenor.charting.render.BarChartRenderer;
import com.galvenor.charting.render.MultiScatterChartRenderer;
import com.galvenor.charting.render.RowColorModel;
import com.galvenor.charting.swing.AbstractChartPanel;
import com.galvenor.draco.application.ChildFrameRegistrar;
import com.galvenor.draco.plot.ui.DataPlot;
import com.galvenor.draco.plot.ui.GenericPlotInterface;
import com.galvenor.draco.plot.ui.HistogramPlot;
import com.galvenor.draco.plot.ui.PlotDialog;

import java.awt.Color;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Holds only static methods and no state, so each save or build call works on the elements it is
 * given.
 */
public class PlotIO {
    
    /**
     * Save the last known configuration of a PlotDialog
     * @param export_parent parent element
     * @param dialog dialog to save
     */
    public static void SavePlot(Element export_parent, PlotDialog dialog) {
        // New nodes must be created by the document that owns the parent, since DOM rejects
        // appending a node that belongs to another document.
        Document doc = export_parent.getOwnerDocument();
        
        //create plot top node
        Element plot_element = doc.createElement(PlotTags.PLOT_ELEMENT);
        // The dialog title is stored as the plot's name attribute, and BuildPlot passes it back as
        // the title of the reopened PlotDialog.
        plot_element.setAttribute(PlotTags.PLOT_NAME_SUBELEMENT, dialog.getTitle());

        //create metadata if there is any
        AbstractChartPanel plotpanel = dialog.getPlotter().getPlotPanel();
        String title = plotpanel.getTitle().getText();
        if (title != null) {
            Element title_element = doc.createElement(PlotTags.PLOT_TITLE_ELEMENT);
            title_element.appendChild(doc.createTextNode(title));
            plot_element.appendChild(title_element);
        }
        
        //create the axis descriptions
        CoordSystem coord = plotpanel.getCoordSystem();
        // An axis element is written only for an axis the coordinate system actually has, so a
        // chart without a y axis yields a plot with a single axis child.
        if (coord.getXAxis() != null) {
            Element xaxis = doc.createElement(PlotTags.PLOT_AXIS_ELEMENT);
            xaxis.setAttribute(PlotTags.PLOT_AXIS_DIRECTION_SUBELEMENT, "x");

            //write the scaling mode
            if (plotpanel.getChartDataModel().isAutoScale()) {
                xaxis.setAttribute(PlotTags.PLOT_AXIS_SCALING_SUBELEMENT, "auto");
            } else {
                xaxis.setAttribute(PlotTags.PLOT_AXIS_SCALING_SUBELEMENT, "manual");
                
                double stop  = plotpanel.getChartDataModel().getManualMaximumColumnValue();
                double start = plotpanel.getChartDataModel().getManualMinimumColumnValue();

                //non-numeric columns are scaled by the data set length
                if (!plotpanel.getChartDataModel().isColumnNumeric()) {
                    start = 0;
                    stop  = 1;
                    
                    //get maximum size
                    for (int i = 0; i < plotpanel.getChartDataModel().getDataSetNumber(); i++) {
                       stop = Math.max(stop, plotpanel.getChartDataModel().getDataSetLength(i));
                    }
                }
                Element scale_element = doc.createElement(PlotTags.PLOT_AXIS_SCALE_ELEMENT);
                // Double.toString writes values such as "0.0" or "12.0", which BuildPlot parses
                // back with new Double.
                scale_element.setAttribute(PlotTags.PLOT_AXIS_SCALE_START_SUBELEMENT, new Double(start).toString());
                scale_element.setAttribute(PlotTags.PLOT_AXIS_SCALE_STOP_SUBELEMENT, new Double(stop).toString());
                xaxis.appendChild(scale_element);
            }

            //save the label
            Element label_element = doc.createElement(PlotTags.PLOT_AXIS_LABEL_ELEMENT);
            // The axis unit is stored as the text of a label child, and BuildPlot reads it back
            // with getTextContent.
            label_element.appendChild(doc.createTextNode(coord.getXAxisUnit()));
            xaxis.appendChild(label_element);

            //append the whole shebang!
            plot_element.appendChild(xaxis);
        }
        if (coord.getYAxis() != null) {
            Element yaxis = doc.createElement(PlotTags.PLOT_AXIS_ELEMENT);
            yaxis.setAttribute(PlotTags.PLOT_AXIS_DIRECTION_SUBELEMENT, "y");

            //write the scaling mode
            if (plotpanel.getChartDataModel().isAutoScale()) {
                yaxis.setAttribute(PlotTags.PLOT_AXIS_SCALING_SUBELEMENT, "auto");
            } else {
                Number end   = plotpanel.getChartDataModel().getManualMaximumValue();
                Number start = plotpanel.getChartDataModel().getManualMinimumValue();

                //missing manual bounds are taken from the data set constraints
                if (end == null || start == null) {
                    for (int i = 0; i < plotpanel.getChartDataModel().getDataSetNumber(); i++) {
                        Number start_temp = plotpanel.getChartDataModel().getChartDataModelConstraints(i).getMinimumValue();
                        Number end_temp   = plotpanel.getChartDataModel().getChartDataModelConstraints(i).getMaximumValue();

                        if (end == null) {
                            end = end_temp;
                        } else if (end_temp != null) {
                            end = new Double(Math.max(end_temp.doubleValue(), end.doubleValue()));
                        }
                        if (start == null) {
                            start = start_temp;
                        } else if (start_temp != null) {
                            start = new Double(Math.min(start_temp.doubleValue(), start.doubleValue()));
                        }
                    }
                }
                // If no data set supplies a bound either, the y axis is saved as auto even though
                // the model is in manual mode.
                if (end == null || start == null) {
                    yaxis.setAttribute(PlotTags.PLOT_AXIS_SCALING_SUBELEMENT, "auto");
                } else {
                    yaxis.setAttribute(PlotTags.PLOT_AXIS_SCALING_SUBELEMENT, "manual");

                    Element scale_element = doc.createElement(PlotTags.PLOT_AXIS_SCALE_ELEMENT);
                    
                    scale_element.setAttribute(PlotTags.PLOT_AXIS_SCALE_STOP_SUBELEMENT, end.toString());
                    scale_element.setAttribute(PlotTags.PLOT_AXIS_SCALE_START_SUBELEMENT, start.toString());
                    yaxis.appendChild(scale_element);
                }
            }

            //save the label
            Element label_element = doc.createElement(PlotTags.PLOT_AXIS_LABEL_ELEMENT);
            label_element.appendChild(doc.createTextNode(coord.getYAxisUnit()));
            yaxis.appendChild(label_element);

            //append the whole shebang! :D
            plot_element.appendChild(yaxis);
        }
        
        //legend support
        Element export_legend_element = doc.createElement(PlotTags.PLOT_LEGEND_ELEMENT);
        Legend legend_element = plotpanel.getLegend();
        if (legend_element != null) {
            export_legend_element.setAttribute(PlotTags.PLOT_LEGEND_ENABLE_SUBELEMENT, "true");
        } else {
            export_legend_element.setAttribute(PlotTags.PLOT_LEGEND_ENABLE_SUBELEMENT, "false");
        }
        plot_element.appendChild(export_legend_element);
        
        //saving the plot data
        //begin the plot render node
        for (AbstractChartRenderer renderer : (Collection<AbstractChartRenderer>)(Collection)plotpanel.getChartRenderer().values()) {
            if (renderer != null) {
                Element render_element = doc.createElement(PlotTags.PLOT_RENDER_ELEMENT);

                // isAssignableFrom is called on the renderer's own class, so the test is true when
                // that class is MultiScatterChartRenderer or one of its supertypes. Any renderer
                // that matches neither test is tagged as scatter.
                if (renderer.getClass().isAssignableFrom(MultiScatterChartRenderer.class)) {
                    render_element.setAttribute(PlotTags.PLOT_RENDER_TYPE_SUBELEMENT, PlotTags.PLOT_SCATTER_TYPE);
                } else if (renderer.getClass().isAssignableFrom(BarChartRenderer.class)) {
                    render_element.setAttribute(PlotTags.PLOT_RENDER_TYPE_SUBELEMENT, PlotTags.PLOT_BAR_TYPE);
                } else {
                    render_element.setAttribute(PlotTags.PLOT_RENDER_TYPE_SUBELEMENT, PlotTags.PLOT_SCATTER_TYPE);
                }

                //series-count
                ChartDataModel datamodel = renderer.getChartDataModel();
                // BuildBar and BuildScatter read at most this many series elements back, so the
                // count has to match the series written below.
                render_element.setAttribute(PlotTags.PLOT_RENDER_SERIES_COUNT_SUBELEMENT, new Integer(datamodel.getDataSetNumber()).toString());

                for (int i = 0; i < datamodel.getDataSetNumber(); i++) {
                    Element series_element = doc.createElement(PlotTags.PLOT_SERIES_ELEMENT);
                    series_element.setAttribute(PlotTags.PLOT_SERIES_LABEL_SUBELEMENT, datamodel.getDataSetName(i));
                    // Marker and line flags exist only for MultiScatterDataModel-compatible
                    // models, so bar series get neither attribute.
                    if (datamodel.getClass().isAssignableFrom(MultiScatterDataModel.class)) {
                        MultiScatterDataModel multidata = (MultiScatterDataModel)datamodel;
                        if (multidata.getSeriesMarker(i)) {
                            series_element.setAttribute(PlotTags.PLOT_SERIES_MARKER_ENABLE_SUBELEMENT, "true");

                            Element marker_element = doc.createElement(PlotTags.PLOT_SERIES_MARKER_ELEMENT);
                            // Size and type are always written as "auto". BuildScatter reads only
                            // the marker-enable attribute, not this child.
                            marker_element.setAttribute(PlotTags.PLOT_SERIES_MARKER_SIZE_SUBELEMENT, "auto");
                            marker_element.setAttribute(PlotTags.PLOT_SERIES_MARKER_TYPE_SUBELEMENT, "auto");
                            
                            series_element.appendChild(marker_element);
                        } else {
                            series_element.setAttribute(PlotTags.PLOT_SERIES_MARKER_ENABLE_SUBELEMENT, "false");
                        }
                        if (multidata.getSeriesLine(i)) {
                            series_element.setAttribute(PlotTags.PLOT_SERIES_LINE_ENABLE_SUBELEMENT, "true");
                        } else {
                            series_element.setAttribute(PlotTags.PLOT_SERIES_LINE_ENABLE_SUBELEMENT, "false");
                        }
                    }
                    // A color is written only for series that have a row in the color model, so
                    // extra series load with the model's default colors.
                    if (i < renderer.getRowColorModel().getRowCount()) {
                        // getRGB is packed ARGB, and toHexString drops leading zeros. Opaque
                        // 0xff336699 becomes "ff336699", while a zero alpha such as 0x00112233
                        // becomes just "112233". The readers handle the short form.
                        series_element.setAttribute(PlotTags.PLOT_SERIES_COLOR_SUBELEMENT, Integer.toHexString(renderer.getRowColorModel().getColor(i).getRGB()));
                    }
                    
                    Element data_export_element = doc.createElement(PlotTags.PLOT_SERIES_DATA_ELEMENT);

                    //create the tables from data
                    data_export_element.setAttribute(PlotTags.PLOT_SERIES_DATA_LENGTH_SUBELEMENT, new Integer(datamodel.getDataSetLength(i)).toString());
                    // Each row pairs the column (x) value with the data value. A series of length
                    // n therefore becomes an n×2 table, and zero length gives an empty table.
                    Object[][] data = new Object[datamodel.getDataSetLength(i)][2];
                    for (int j = 0; j < data.length; j++) {
                        data[j][0] = datamodel.getColumnValueAt(i, j);
                        data[j][1] = datamodel.getValueAt(i, j);
                    }
                    Element table_export_element = XMLTableUtilities.CreateTable(doc, data);
                    data_export_element.appendChild(table_export_element);
                    
                    series_element.appendChild(data_export_element);
                    render_element.appendChild(series_element);
                }
                plot_element.appendChild(render_element);
            }
        }
        
        //finish it!
        export_parent.appendChild(plot_element);
    }
    
    /**
     * Generic method for building one plot from a given plot element
     * @param plotelement  plot element
     * @param reg          registrar that opens the plot window
     */
    public static void BuildPlot(Element plotelement, ChildFrameRegistrar reg) {
        
        // getElementsByTagName searches all descendants. With no render element, nothing is built
        // and no window is opened.
        NodeList renders = plotelement.getElementsByTagName(PlotTags.PLOT_RENDER_ELEMENT);
        if (renders == null) {
            return;
        } else if (renders.getLength() == 0) {
            return;
        }
        GenericPlotInterface plot = null;
        //we need only the first element, the rest is ignored
        for (int i = 0; i < renders.getLength() && i < 1; i++) {
            Element render = (Element)renders.item(i);

            String type = render.getAttribute(PlotTags.PLOT_RENDER_TYPE_SUBELEMENT);
            // An unknown type, or a builder that returns null, leaves plot null, and the method
            // returns before opening any window.
            if (type.compareTo(PlotTags.PLOT_BAR_TYPE) == 0) {
                plot = BuildBar(render);
            } else if (type.compareTo(PlotTags.PLOT_SCATTER_TYPE) == 0) {
                plot = BuildScatter(render);
            }

            if (plot == null) {
                return;
            }
            
            //try getting some metadata
            AbstractChartPanel plotpanel = plot.getPlotPanel();
            
            // Only the first title found among the plot's descendants is applied.
            NodeList title_list = plotelement.getElementsByTagName(PlotTags.PLOT_TITLE_ELEMENT);
            if (title_list != null) {
                for (int i1 = 0; i1 < title_list.getLength() && i1 < 1; i1++) {
                    Element title_element = (Element)title_list.item(i1);
                    plotpanel.getTitle().setText(title_element.getTextContent());
                }
            }
            
            //legend...
            NodeList legend_list = plotelement.getElementsByTagName(PlotTags.PLOT_LEGEND_ELEMENT);
            if (title_list != null && legend_list.getLength() > 0) {
                Element legend_element = (Element)legend_list.item(0);
                String legend = legend_element.getAttribute(PlotTags.PLOT_LEGEND_ENABLE_SUBELEMENT);
                if (legend != null) {
                    if (legend.compareTo("true") == 0) {
                        // The new legend shares the first renderer's row color model, so the
                        // colors set by the builders appear in it.
                        plotpanel.setLegend(new Legend(GetRowColorModel(plotpanel.getChartRenderer())));
                    } else {
                        plotpanel.setLegend(null);
                    }
                }
            }
            
            NodeList axis_list = plotelement.getElementsByTagName(PlotTags.PLOT_AXIS_ELEMENT);
            if (axis_list != null) {
                // start and end are declared outside the axis loop, but they are read only after a
                // successful parse for the same axis.
                double start = 0.0, end = 0.0;
                for (int i1 = 0; i1 < axis_list.getLength(); i1++) {
                    Element axis_element = (Element)axis_list.item(i1);
                    
                    boolean doautoscale = true; //exception tolerance if there are not terms to interpret
                    // Per DOM, a missing attribute returns an empty string. That string is not
                    // "auto", so the axis then counts as manual and the presence of a scale child
                    // decides.
                    String scaling = axis_element.getAttribute(PlotTags.PLOT_AXIS_SCALING_SUBELEMENT);
                    if (scaling != null) {
                        doautoscale = scaling.compareTo("auto") == 0;
                    }
                    if (!doautoscale) {
                        // Manual scaling without a scale child falls back to auto scaling.
                        NodeList scaling_list = axis_element.getElementsByTagName(PlotTags.PLOT_AXIS_SCALE_ELEMENT);
                        if (scaling_list == null) {
                            doautoscale = true;
                        } else if (scaling_list.getLength() == 0) {
                            doautoscale = true;
                        } else {
                            Element scaling_element = (Element)scaling_list.item(0);
                            String startstring = scaling_element.getAttribute(PlotTags.PLOT_AXIS_SCALE_START_SUBELEMENT);
                            String endstring   = scaling_element.getAttribute(PlotTags.PLOT_AXIS_SCALE_STOP_SUBELEMENT);
                            // A missing or non-numeric start or stop makes new Double throw
                            // NumberFormatException, which switches this axis to auto.
                            try {
                                start = (new Double(startstring)).doubleValue();
                                end   = (new Double(endstring)).doubleValue();
                            } catch (NullPointerException e) {
                                doautoscale = true;
                            } catch (NumberFormatException e) {
                                doautoscale = true;
                            }
                        }
                    }
                    
                    //get axis label
                    NodeList label_list = axis_element.getElementsByTagName(PlotTags.PLOT_AXIS_LABEL_ELEMENT);
                    String axis_label = null;
                    if (label_list != null && label_list.getLength() > 0) {
                        Element label_element = (Element)label_list.item(0);
                        axis_label = label_element.getTextContent();
                    }
                    
                    // The direction match ignores case. Values other than x or y leave the panel
                    // unchanged.
                    String direction = axis_element.getAttribute(PlotTags.PLOT_AXIS_DIRECTION_SUBELEMENT);
                    if (direction != null) {
                        if (direction.compareToIgnoreCase("x") == 0) {
                            plotpanel.getCoordSystem().setXAxisUnit(axis_label);
                            // Both directions write the same auto and manual flags of the data
                            // model, so the axis element processed last decides them.
                            plotpanel.getChartDataModel().setAutoScale(doautoscale);
                            plotpanel.getChartDataModel().setManualScale(!doautoscale);
                            if (!doautoscale) {
                                plotpanel.getChartDataModel().setMaximumColumnValue(end);
                                plotpanel.getChartDataModel().setMinimumColumnValue(start);
                            }
                        } else if (direction.compareToIgnoreCase("y") == 0) {
                            plotpanel.getCoordSystem().setYAxisUnit(axis_label);
                            plotpanel.getChartDataModel().setAutoScale(doautoscale);
                            plotpanel.getChartDataModel().setManualScale(!doautoscale);
                            if (!doautoscale) {
                                plotpanel.getChartDataModel().setMaximumValue((new Double(end)));
                                plotpanel.getChartDataModel().setMinimumValue((new Double(start)));
                            }
                        }
                    }
                }
            }
            
        }
        
        //name the plot
        String name = plotelement.getAttribute(PlotTags.PLOT_NAME_SUBELEMENT);
        if (name == null) {
            name = "Plot";
        }
        
        // At this point plot is non-null, because the loop ran once and returned on null. The
        // registrar's result is cast back to PlotDialog so it can be iconified.
        PlotDialog child = (PlotDialog)(reg.openWindow(new PlotDialog(name, plot)));

        try {
            //set iconified
            child.setIcon(true);
        } catch (PropertyVetoException e) {
            System.err.println("Can't iconify: " + child.getTitle());
            e.printStackTrace();
        }
    }
    
    /**
     * Build a bar chart pane
     * @param parent_element parent
     * @return the histogram plot, or null if the series count can't be read
     */
    public static GenericPlotInterface BuildBar(Element parent_element) {
        HistogramPlot hist = null;
        //extract series count
        int series_count = 0;
        try {
            // A missing series-count attribute is an empty string, which makes new Integer throw,
            // so the method returns null.
            series_count = (new Integer(parent_element.getAttribute(PlotTags.PLOT_RENDER_SERIES_COUNT_SUBELEMENT))).intValue();
        } catch (NumberFormatException e) {
            return null;
        }
        
        NodeList series_list = parent_element.getElementsByTagName(PlotTags.PLOT_SERIES_ELEMENT);
        if (series_list == null) {
            return null;
        }
        
        // The loop reads at most the smaller of the declared count and the series elements
        // actually present.
        for (int q = 0; q < series_list.getLength() && q < series_count; q++) {
            HistogramPlot hist_temp = null;
            
            Element series_element = (Element)series_list.item(q);
            
            //read series data
            NodeList dataelement_list = series_element.getElementsByTagName(PlotTags.PLOT_SERIES_DATA_ELEMENT);
            if (dataelement_list != null) {
                Element dataelement = (Element)dataelement_list.item(0);
                
                //read the table data
                NodeList table_list = dataelement.getElementsByTagName("table:table");
                if (table_list != null) {
                    Object[][] data = XMLTableUtilities.ReadTableData((Element)table_list.item(0), false);
                    hist_temp = new HistogramPlot(data);
                    
                    //read color information
                    String color_name = series_element.getAttribute(PlotTags.PLOT_SERIES_COLOR_SUBELEMENT);
                    if (color_name != null && color_name.length() > 0) {
                        for (AbstractChartRenderer renderer : (Collection<AbstractChartRenderer>)(Collection)hist_temp.getPlotPanel().getChartRenderer().values()) {
                            if (renderer != null) {
                                Color color = null;
                                try {
                                    // The color string is split into alpha and RGB parts. For
                                    // example, "ff336699" gives red 0x33, green 0x66, blue 0x99
                                    // and alpha 0xff. A string that fails to parse falls back to
                                    // Color.getColor, which looks up a system property of that
                                    // name and may return null.
                                    int[] rgba = getRGBAFromString(color_name);
                                    color = new Color(rgba[0], rgba[1], rgba[2], rgba[3]);
                                } catch (NumberFormatException e) {
                                   color = Color.getColor(color_name);
                                   System.out.println("Error...");
                                }
                                if (color != null) {
                                    System.out.println(q);
                                    // The color is applied to row q of every non-null renderer of
                                    // this series' own HistogramPlot.
                                    renderer.getRowColorModel().setColor(q, color);
                                }
                            }
                        }
                    }
                }
                // hist keeps the first non-null plot built. Plots built for later series are
                // created and colored but not returned.
                if (hist == null) {
                    hist = hist_temp;
                }
            }
        }
        return hist;
    }
    
    /**
     * Build a scatter chart
     * @param parent_element parent_element
     * @return the scatter plot, or null if the series count can't be read
     */
    public static GenericPlotInterface BuildScatter(Element parent_element) {
        ArrayList dataset = null;
        
        //extract series count
        int series_count = 0;
        try {
            series_count = (new Integer(parent_element.getAttribute(PlotTags.PLOT_RENDER_SERIES_COUNT_SUBELEMENT))).intValue();
        } catch (NumberFormatException e) {
            return null;
        }

        // The names array is sized by the declared count. Slots for series that are absent or lack
        // a data element stay null.
        dataset = new ArrayList(series_count);
        String[] dataseries_names = new String[series_count];
        
        NodeList series_list = parent_element.getElementsByTagName(PlotTags.PLOT_SERIES_ELEMENT);
        if (series_list == null) {
            return null;
        }
        
        for (int q = 0; q < series_list.getLength() && q < series_count; q++) {
            Element series_element = (Element)series_list.item(q);
            
            //read series data
            NodeList dataelement_list = series_element.getElementsByTagName(PlotTags.PLOT_SERIES_DATA_ELEMENT);
            if (dataelement_list != null) {
                Element dataelement = (Element)dataelement_list.item(0);
                
                //read the table data
                NodeList table_list = dataelement.getElementsByTagName("table:table");
                if (table_list != null) {
                    // A series whose table reads as null is left out of dataset, while its name is
                    // still stored at index q.
                    double[][] data = XMLTableUtilities.ReadTableDataDouble((Element)table_list.item(0), false);
                    if (data != null) {
                        dataset.add(data);
                    }
                }

                //get name
                dataseries_names[q] = series_element.getAttribute(PlotTags.PLOT_SERIES_LABEL_SUBELEMENT);
            }
        }

        //create Plot
        DataPlot scatter = new DataPlot(dataset, dataseries_names);
        MultiScatterDataModel datamodel = (MultiScatterDataModel)scatter.getPlotPanel().getChartDataModel();
        
        //read again for metadata
        for (int q = 0; q < series_list.getLength() && q < datamodel.getDataSetNumber(); q++) {
            Element series_element = (Element)series_list.item(q);
            
            String line = series_element.getAttribute(PlotTags.PLOT_SERIES_LINE_ENABLE_SUBELEMENT);
            if (line != null) {
                if (line.compareTo("true") == 0) {
                    // Line and marker flags are set by series label, not by index. The attribute
                    // must equal "true" exactly, and any other value, including a missing one,
                    // turns the flag off.
                    datamodel.setSeriesLine(dataseries_names[q], true);
                } else {
                    datamodel.setSeriesLine(dataseries_names[q], false);
                }
            }
            
            String marker = series_element.getAttribute(PlotTags.PLOT_SERIES_MARKER_ENABLE_SUBELEMENT);
            if (marker != null) {
                if (marker.compareTo("true") == 0) {
                    datamodel.setSeriesMarker(dataseries_names[q], true);
                } else {
                    datamodel.setSeriesMarker(dataseries_names[q], false);
                }
            }
            
            String color_name = series_element.getAttribute(PlotTags.PLOT_SERIES_COLOR_SUBELEMENT);
            if (color_name != null) {
                Map renderer_map = scatter.getPlotPanel().getChartRenderer();
                Color color = null;
                try {
                   // parseUnsignedInt accepts values above Integer.MAX_VALUE, and the hasalpha
                   // flag takes the top byte as alpha. So "ff336699" is opaque, and the short form
                   // "112233" gets alpha 0.
                   color = new Color(Integer.parseUnsignedInt(color_name, 16), true);
                } catch (NumberFormatException e) { 
                   color = Color.getColor(color_name);
                }
                if (color != null) {
                    //actually set the color
                    RowColorModel rowmodel = GetRowColorModel(renderer_map);
                    rowmodel.setColor(q, color);
                }
            }
        }
        
        return scatter;
    }
    
    /**
     * Get first known RowColorModel from HashMap of renderers
     * @param renderer_map map of renderers
     * @return the first renderer's RowColorModel, or null if there is none
     */
    private static RowColorModel GetRowColorModel(Map renderer_map) {
        // Map iteration order decides which renderer counts as first. An empty map, or one holding
        // only null renderers, yields null.
        for (AbstractChartRenderer renderer : (Collection<AbstractChartRenderer>)renderer_map.values()) {
            if (renderer != null) {
                return renderer.getRowColorModel();
            }
        }
        return null;
    }
    
    /**
     * Creates integer array out of a given hexadecimal number.
     * @param colorstring Color represented as hex string
     * @return An integer array containting the color value.
     * @throws java.lang.NumberFormatException
     */
    private static int[] getRGBAFromString(String colorstring) {

        //Integer.toHexString leaves out leading zeros, as of a low alpha
        colorstring = "00000000".substring(Math.min(colorstring.length(), 8)) + colorstring;
        String[] strRGBA = new String[4]; //in hexadecimal!
            // The padded string is read as four two-digit groups in ARGB order, alpha first.
            strRGBA[0] = colorstring.substring(0, 2);
            strRGBA[1] = colorstring.substring(2, 4);
            strRGBA[2] = colorstring.substring(4, 6);
            strRGBA[3] = colorstring.substring(6, 8);

        int[] color = new int[4];
            // The ARGB groups are reordered into red, green, blue, alpha for the Color
            // constructor. "ff336699" yields {0x33, 0x66, 0x99, 0xff}. A non-hex group throws
            // NumberFormatException to the caller.
            color[0] = Integer.parseInt(strRGBA[1], 16);
            color[1] = Integer.parseInt(strRGBA[2], 16);
            color[2] = Integer.parseInt(strRGBA[3], 16);
            color[3] = Integer.parseInt(strRGBA[0], 16);

        return color;
    }
    
}
