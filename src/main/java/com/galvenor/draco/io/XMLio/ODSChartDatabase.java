package com.galvenor.draco.io.XMLio;

import com.galvenor.draco.main.ui.MainWindow;
import com.galvenor.draco.plot.ui.DataPlot;
import com.galvenor.draco.plot.ui.PlotDialog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An OpenDocument chart embedded in a spreadsheet (the content.xml of a
 * chart object), rebuilt as a Draco plot window.
 * <p>
 * The data come from the chart's own "local-table", which holds the values
 * the chart showed: each series' values (and, for XY charts, its domain)
 * are found in the local-table column whose source range matches the
 * series' range address.
 */
public class ODSChartDatabase {

    /** OpenDocument chart namespace */
    public static final String CHART_NS = "urn:oasis:names:tc:opendocument:xmlns:chart:1.0";

    /**
     * svg:desc elements in the local-table cells hold each column's source range address.
     * getSourceColumns reads them to match series to columns.
     */
    private static final String SVG_NS = "urn:oasis:names:tc:opendocument:xmlns:svg-compatible:1.0";
    private static final String DEFAULT_TITLE = "Chart";
    private static final String LOCAL_TABLE = "local-table";

    /**
     * Never null: setWindowTitle ignores null, so the window always gets a title.
     */
    private String window_title = DEFAULT_TITLE;
    private Document document = null;

    /**
     * @param title the title of the plot window to create
     */
    public void setWindowTitle(String title) {
        if (title != null)
            window_title = title;
    }

    /**
     * Parses the content.xml of a chart object.
     *
     * @param in the stream
     * @return true if it is a well-formed XML document
     */
    public boolean loadDOMrepresentation(InputStream in) {
        document = XMLTableUtilities.ParseDocument(in, true, "chart");
        return document != null;
    }

    /**
     * Builds a line/scatter plot (whatever the chart class) of the chart's series, with the chart and
     * axis titles, and opens it in the given window.
     *
     * @param parent the window to open the plot in
     * @return the opened plot window
     */
    public PlotDialog createPlot(MainWindow parent) {
        ArrayList data = new ArrayList();
        List<String> names = new ArrayList<String>();
        String title = null;
        String x_label = null;
        String y_label = null;

        // With no loaded document, or no chart:chart element, no series are read and an empty plot
        // still opens. first() also accepts the root element itself.
        Element chart = (document == null) ? null : first(document.getDocumentElement(), CHART_NS, "chart");
        if (chart != null) {
            title = getTitle(chart);
            NodeList axes = chart.getElementsByTagNameNS(CHART_NS, "axis");
            for (int i = 0; i < axes.getLength(); i++) {
                Element axis = (Element)axes.item(i);
                String dimension = axis.getAttributeNS(CHART_NS, "dimension");
                // Only the first axis of each dimension supplies a label; later axes of the same
                // dimension are ignored.
                if (dimension.equals("x") && x_label == null)
                    x_label = getTitle(axis);
                else if (dimension.equals("y") && y_label == null)
                    y_label = getTitle(axis);
            }
            readSeries(chart, data, names);
        }

        // The title and x label stay null when the chart has none.
        DataPlot plot = new DataPlot(data, x_label, names.toArray(new String[names.size()]), title);
        if (y_label != null)
            plot.getPlotPanel().getCoordSystem().setYAxisUnit(y_label);

        return (PlotDialog)parent.openWindow(new PlotDialog(window_title, plot));
    }

    /**
     * Reads every chart:series as x,y pairs from the local table; the x
     * values are the series' domain, or 1, 2, 3... when it has none.
     */
    private void readSeries(Element chart, List data, List<String> names) {
        Element table = null;
        NodeList tables = chart.getElementsByTagNameNS(ODDatabase.TABLE_NS, "table");
        // The first table named local-table wins; without one, no series are read.
        for (int i = 0; i < tables.getLength() && table == null; i++) {
            if (((Element)tables.item(i)).getAttributeNS(ODDatabase.TABLE_NS, "name").equals(LOCAL_TABLE))
                table = (Element)tables.item(i);
        }
        if (table == null)
            return;

        ODDatabase reader = new ODDatabase();
        Map<String, Integer> sources = getSourceColumns(table);
        // This is shared by all series, so a range that matches nothing gets the same column every
        // time it appears.
        Map<String, Integer> order = new HashMap<String, Integer>();

        NodeList series = chart.getElementsByTagNameNS(CHART_NS, "series");
        for (int s = 0; s < series.getLength(); s++) {
            Element serie = (Element)series.item(s);
            Element domain = first(serie, CHART_NS, "domain");
            // -1 means the series has no domain; its x values become the row numbers 1, 2, 3...
            int x_column = (domain == null) ? -1
                : findColumn(domain.getAttributeNS(ODDatabase.TABLE_NS, "cell-range-address"), sources, order);
            int y_column = findColumn(serie.getAttributeNS(CHART_NS, "values-cell-range-address"), sources, order);

            //row 0 of the local table holds the series labels
            Object[] y = reader.getColumn(y_column, table, 0, -1);
            if (y == null)
                continue;
            Object[] x = (x_column < 0) ? null : reader.getColumn(x_column, table, 0, -1);

            List<double[]> points = new ArrayList<double[]>();
            // Row 0 is skipped because it holds the label. For example, y.length 4 with no domain
            // gives the points (1,y1), (2,y2), (3,y3).
            for (int i = 1; i < y.length; i++) {
                // If the domain column is shorter than the values column, the extra rows get a
                // null x and are dropped.
                Object x_value = (x == null) ? Double.valueOf(i) : ((i < x.length) ? x[i] : null);
                // Empty or text cells are skipped rather than read as zero, so a series can have
                // fewer points than the table has rows.
                if (x_value instanceof Number && y[i] instanceof Number)
                    points.add(new double[] { ((Number)x_value).doubleValue(), ((Number)y[i]).doubleValue() });
            }

            // Each series is added as an n×2 array, even when it has no points, so data and names
            // stay in step.
            data.add(points.toArray(new double[points.size()][]));
            // The fallback name counts every chart:series, including ones skipped above. For
            // example, the third series becomes "Series 3".
            names.add((y[0] instanceof String) ? (String)y[0] : "Series " + (s + 1));
        }
    }

    /**
     * Maps the source range of each local-table column (written by
     * LibreOffice as svg:desc in the column's cells) to the column number.
     */
    private static Map<String, Integer> getSourceColumns(Element table) {
        Map<String, Integer> sources = new HashMap<String, Integer>();
        NodeList rows = table.getElementsByTagNameNS(ODDatabase.TABLE_NS, "table-row");
        for (int r = 0; r < rows.getLength(); r++) {
            // Column numbers restart in each row and count only table-namespace element children
            // of the row.
            int column = 0;
            for (Node n = rows.item(r).getFirstChild(); n != null; n = n.getNextSibling()) {
                if (!(n instanceof Element) || !ODDatabase.TABLE_NS.equals(n.getNamespaceURI()))
                    continue;
                NodeList descs = ((Element)n).getElementsByTagNameNS(SVG_NS, "desc");
                for (int d = 0; d < descs.getLength(); d++)
                    sources.put(normalize(descs.item(d).getTextContent()), column);
                column++;
            }
        }
        return sources;
    }

    /**
     * Finds the local-table column of a range address: by the recorded
     * source ranges, by the column letters of a local-table address, or
     * else by the order in which the ranges are first met (columns 1, 2...).
     */
    private static int findColumn(String address, Map<String, Integer> sources, Map<String, Integer> order) {
        String range = normalize(address);
        if (sources.containsKey(range))
            return sources.get(range);

        // An address into the local table itself is resolved from its column letters. A negative
        // result falls through to the order rule.
        if (range.startsWith(LOCAL_TABLE + ".")) {
            int column = LoadWorksheet.columnIndex(range.substring(LOCAL_TABLE.length() + 1));
            if (column >= 0)
                return column;
        }

        // Numbering starts at 1, leaving column 0 out. For example, the first unmatched range
        // gives 1, the second 2, and the first again gives 1.
        if (!order.containsKey(range))
            order.put(range, order.size() + 1);
        return order.get(range);
    }

    private static String normalize(String address) {
        // Removes absolute-reference $ signs and sheet-name quotes, so "$'Sheet 1'.$B$2:$B$5" and
        // "Sheet 1.B2:B5" give the same key.
        return address.replace("$", "").replace("'", "").trim();
    }

    /**
     * @return the text of the chart:title child of an element, or null
     */
    private static String getTitle(Element parent) {
        Element title = null;
        // Only direct children are searched, so the axis titles nested deeper in a chart are not
        // taken as the chart title.
        for (Node n = parent.getFirstChild(); n != null && title == null; n = n.getNextSibling()) {
            if (n instanceof Element && CHART_NS.equals(n.getNamespaceURI()) && "title".equals(n.getLocalName()))
                title = (Element)n;
        }
        // getTextContent joins all nested text, such as the text:p paragraphs, into one string.
        return (title == null) ? null : title.getTextContent().trim();
    }

    /**
     * @return the first descendant (or the element itself) with this name, or null
     */
    private static Element first(Element parent, String namespace, String local_name) {
        if (parent == null)
            return null;
        if (namespace.equals(parent.getNamespaceURI()) && local_name.equals(parent.getLocalName()))
            return parent;
        NodeList list = parent.getElementsByTagNameNS(namespace, local_name);
        return (list.getLength() == 0) ? null : (Element)list.item(0);
    }
}
