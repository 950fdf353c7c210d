package com.galvenor.draco.io.XMLio;

import com.galvenor.draco.application.ChildFrameRegistrar;
import com.galvenor.draco.plot.ui.PlotDialog;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The plot windows of a worksheet, stored in plots.xml of an EASY
 * document (one element per plot, written and read by PlotIO). Save side:
 * build it from a window registrar and call getDOMrepresentation. Load
 * side: loadDOMrepresentation, then getPlot for each index.
 */
public class PlotDatabase {

    /**
     * Null when built for loading; getDOMrepresentation then needs a document already loaded or
     * built, since it reads windows from master.
     */
    private ChildFrameRegistrar master = null;
    private Document result = null;
    private NodeList plots = null;

    /**
     * Creates a database of the plot windows open in a MainWindow, for saving.
     *
     * @param master the registrar holding the windows
     */
    public PlotDatabase(ChildFrameRegistrar master) {
        this.master = master;
    }

    /**
     * Creates an empty database, to be filled with loadDOMrepresentation.
     */
    public PlotDatabase() {
    }

    /**
     * Builds the XML document of the plot windows with PlotIO.SavePlot.
     * A plot that cannot be saved is left out.
     *
     * @return the document, or null if it cannot be built
     */
    public Document getDOMrepresentation() {
        // The document is built once and cached. Windows opened or changed afterwards are not
        // included, and after loading, the parsed document is returned.
        if (result != null)
            return result;

        try {
            result = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            return null;
        }

        // Resulting layout: the master element holds the body, and the body holds one plot element
        // per window.
        Element content = result.createElement(PlotTags.PLOT_MASTER_TAG);
        Element body = result.createElement(PlotTags.PLOT_BODY_TAG);
        content.appendChild(body);
        result.appendChild(content);

        // Each window is saved on its own, so a RuntimeException skips only that plot. SavePlot
        // appends its element last, so a failed plot leaves nothing in the body.
        for (PlotDialog dialog : master.getWindows(PlotDialog.class)) {
            try {
                PlotIO.SavePlot(body, dialog);
            } catch (RuntimeException e) {
                System.err.println("Can't save plot: " + dialog.getTitle());
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Parses a plots.xml stream.
     *
     * @param in the stream
     * @return true if it is a well-formed XML document
     */
    public boolean loadDOMrepresentation(InputStream in) {
        result = XMLTableUtilities.ParseDocument(in, false, PlotTags.PLOT_FILENAME);
        if (result == null)
            return false;
        // This matches plot elements at any depth, in document order; getPlot indexes into this
        // list.
        plots = result.getElementsByTagName(PlotTags.PLOT_ELEMENT);
        return true;
    }

    /**
     * @return the number of plots loaded
     */
    public int getPlotCount() {
        // Zero until a load succeeds.
        return (plots == null) ? 0 : plots.getLength();
    }

    /**
     * @param index the plot number
     * @return the plot element, to be given to PlotIO.BuildPlot, or null if
     *  there is no such plot
     */
    public Element getPlot(int index) {
        if (index < 0 || index >= getPlotCount())
            return null;
        return (Element)plots.item(index);
    }
}
