package com.galvenor.draco.io.XMLio;

import com.galvenor.draco.datamodel.Constant;
import com.galvenor.draco.datamodel.DateObject;
import com.galvenor.draco.datamodel.StatTableModel;
import com.galvenor.draco.io.ImportExport;
import com.galvenor.draco.main.ui.MainWindow;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Saves a worksheet window as an EASY document, the mirror of
 * LoadWorksheet. The document is an OpenDocument spreadsheet (zip) with:
 * <ul>
 * <li>content.xml: the sheets "variables" (names in the first row, then
 * the data), "constants" (name, value rows) and "descriptions" (variable,
 * description rows);</li>
 * <li>analyses.xml, text.xml and plots.xml: the analysis, text and plot
 * windows (AnalysisDatabase, TextDatabase, PlotDatabase);</li>
 * <li>when quicksave is allowed, easy-quickload.csv and
 * easy-quickload-constants.csv, which LoadWorksheet reads instead of the
 * rest.</li>
 * </ul>
 */
public class SaveWorksheet {

    private static final String MIMETYPE = "application/vnd.oasis.opendocument.spreadsheet";
    private static final String MANIFEST_NS = "urn:oasis:names:tc:opendocument:xmlns:manifest:1.0";
    private static final String CONTENT_FILENAME = "content.xml";
    private static final String MANIFEST_FILENAME = "META-INF/manifest.xml";
    private static final String QUICKLOAD_FILENAME = "easy-quickload.csv";
    private static final String QUICKLOAD_CONSTANTS_FILENAME = "easy-quickload-constants.csv";

    // The file to write
    private String filename = null;

    // Only write the quickload entries
    private boolean quicksave_only = false;

    // Write the quickload entries as well
    private boolean allow_quicksave = true;

    // The last error message
    private String error_string = null;

    /**
     * @param filename the file to write the worksheet to
     */
    public SaveWorksheet(String filename) {
        this.filename = filename;
    }

    /**
     * @param quicksave_only if true, only the quickload entries are written
     */
    public void setQuicksaveOnly(boolean quicksave_only) {
        this.quicksave_only = quicksave_only;
    }

    /**
     * @param allow_quicksave if true, the quickload entries are written too
     */
    public void setAllowQuicksave(boolean allow_quicksave) {
        this.allow_quicksave = allow_quicksave;
    }

    /**
     * @return the last error message, or null
     */
    public String getError() {
        return error_string;
    }

    /**
     * Writes the worksheet, constants, descriptions and windows of a main
     * window to the file. The file is replaced only once the whole document
     * has been written.
     *
     * @param parent the window to save
     * @return true if the file was written
     */
    public boolean saveData(MainWindow parent) {
        StatTableModel model = parent.getWindowTableModel();
        if (model == null) {
            error_string = "No worksheet to save";
            return false;
        }

        File target = new File(filename).getAbsoluteFile();
        File temp = null;

        try {
            // The temporary file is created in the target's own directory and only moved over the
            // target after the zip is closed, so a failed save leaves any existing file untouched.
            temp = File.createTempFile("easy-save", ".tmp", target.getParentFile());
            ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(temp));
            try {
                if (!quicksave_only) {
                    // OpenDocument requires the uncompressed mimetype entry to come first in the
                    // package, so it must stay ahead of every other entry.
                    putMimetype(zip);
                    List<String> entries = new ArrayList<String>();
                    putXML(zip, CONTENT_FILENAME, createContent(model), entries);
                    putXML(zip, AnalysisTags.ANALYSIS_FILENAME, new AnalysisDatabase(parent).getDOMrepresentation(), entries);
                    putXML(zip, TextDatabase.TEXT_FILENAME, new TextDatabase(parent).getDOMrepresentation(), entries);
                    putXML(zip, PlotTags.PLOT_FILENAME, new PlotDatabase(parent).getDOMrepresentation(), entries);
                    // The manifest goes last so it can list exactly the entries putXML actually
                    // wrote; passing null keeps it from listing itself.
                    putXML(zip, MANIFEST_FILENAME, createManifest(entries), null);
                }
                // The quickload entries are written when quicksave_only is set, even if
                // allow_quicksave is false. A quicksave-only file has no mimetype, content or
                // manifest.
                if (quicksave_only || allow_quicksave)
                    putQuickload(zip, model);
            } finally {
                // Closing in finally writes the zip directory and releases the temporary file
                // before it is moved or deleted.
                zip.close();
            }

            Files.move(temp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;

        } catch (IOException | ParserConfigurationException | TransformerException e) {
            error_string = "Error saving " + filename + ": " + e.getMessage();
            e.printStackTrace();
            if (temp != null)
                temp.delete();
            return false;
        }
    }

    /**
     * Builds content.xml with the variables, constants and descriptions sheets.
     */
    private Document createContent(StatTableModel model) throws ParserConfigurationException {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = doc.createElementNS(ODDatabase.OFFICE_NS, "office:document-content");
        declare(root, "office", ODDatabase.OFFICE_NS);
        declare(root, "table", ODDatabase.TABLE_NS);
        declare(root, "text", ODDatabase.TEXT_NS);
        declare(root, "easy", ODDatabase.EASY_NS);
        root.setAttributeNS(ODDatabase.OFFICE_NS, "office:version", "1.2");
        doc.appendChild(root);

        Element body = doc.createElementNS(ODDatabase.OFFICE_NS, "office:body");
        Element spreadsheet = doc.createElementNS(ODDatabase.OFFICE_NS, "office:spreadsheet");
        root.appendChild(body);
        body.appendChild(spreadsheet);

        //the variables: names, then one row per observation
        int columns = model.getColumnCount();
        List<Object[]> rows = new ArrayList<Object[]>();
        // The first row holds the column names, so the variables sheet has one row more than the
        // model.
        rows.add(model.getColumnNames());
        for (int r = 0; r < model.getRowCount(); r++) {
            Object[] row = new Object[columns];
            for (int c = 0; c < columns; c++)
                row[c] = model.getValueAt(r, c);
            rows.add(row);
        }
        addTable(spreadsheet, "variables", rows, columns);

        List<Object[]> constants = new ArrayList<Object[]>();
        for (Constant constant : model.getConstants())
            constants.add(new Object[] { constant.getName(), constant.getValue() });
        // The constants and descriptions sheets are left out rather than written empty when they
        // have no rows.
        if (!constants.isEmpty())
            addTable(spreadsheet, "constants", constants, 2);

        List<Object[]> descriptions = new ArrayList<Object[]>();
        for (int c = 0; c < columns; c++) {
            String description = model.getDescription(c);
            if (description != null && description.length() > 0)
                descriptions.add(new Object[] { model.getColumnName(c), description });
        }
        if (!descriptions.isEmpty())
            addTable(spreadsheet, "descriptions", descriptions, 2);

        return doc;
    }

    /**
     * Appends a sheet with the given rows of values.
     */
    private void addTable(Element spreadsheet, String name, List<Object[]> rows, int columns) {
        Document doc = spreadsheet.getOwnerDocument();
        Element table = doc.createElementNS(ODDatabase.TABLE_NS, "table:table");
        table.setAttributeNS(ODDatabase.TABLE_NS, "table:name", name);
        Element column = doc.createElementNS(ODDatabase.TABLE_NS, "table:table-column");
        // The repeat count is kept at least 1, so a model with no columns still gets a valid
        // column declaration.
        column.setAttributeNS(ODDatabase.TABLE_NS, "table:number-columns-repeated", Integer.toString(Math.max(columns, 1)));
        table.appendChild(column);

        for (Object[] values : rows) {
            Element row = doc.createElementNS(ODDatabase.TABLE_NS, "table:table-row");
            for (Object value : values)
                row.appendChild(createCell(doc, value));
            table.appendChild(row);
        }
        spreadsheet.appendChild(table);
    }

    /**
     * Creates a cell: dates as ODF dates (with their time model in
     * easy:date-type), other numbers as floats, anything else as text and
     * null as an empty cell.
     */
    private Element createCell(Document doc, Object value) {
        Element cell = doc.createElementNS(ODDatabase.TABLE_NS, "table:table-cell");
        if (value == null)
            return cell;

        String text = value.toString();
        // A DateObject with no valid ISO date gets null here and falls through to a string cell
        // with its toString text. The DateObject test below keeps such a value from ever being
        // written as a float.
        String iso = (value instanceof DateObject) ? getISODate((DateObject)value) : null;

        if (iso != null) {
            cell.setAttributeNS(ODDatabase.OFFICE_NS, "office:value-type", "date");
            cell.setAttributeNS(ODDatabase.OFFICE_NS, "office:date-value", iso);
            // office:date-value only holds a day, so the period type goes in easy:date-type.
            // Without it a quarter could not be told from its first month or day.
            cell.setAttributeNS(ODDatabase.EASY_NS, "easy:" + ODDatabase.DATE_TYPE_ATTRIBUTE, ((DateObject)value).getTypeString());
        } else if (value instanceof Number && !(value instanceof DateObject)) {
            double number = ((Number)value).doubleValue();
            // Infinities are written as INF and -INF and NaN as NaN, both as the value and as the
            // cell text. Other numbers go through doubleValue, so an Integer 3 is written as 3.0.
            text = Double.isNaN(number) ? "NaN" : Double.isInfinite(number) ? ((number > 0) ? "INF" : "-INF") : Double.toString(number);
            cell.setAttributeNS(ODDatabase.OFFICE_NS, "office:value-type", "float");
            cell.setAttributeNS(ODDatabase.OFFICE_NS, "office:value", text);
        } else {
            cell.setAttributeNS(ODDatabase.OFFICE_NS, "office:value-type", "string");
        }

        Element p = doc.createElementNS(ODDatabase.TEXT_NS, "text:p");
        p.appendChild(doc.createTextNode(text));
        cell.appendChild(p);
        return cell;
    }

    /**
     * @return the first day of the period of a date as yyyy-mm-dd, or null
     *  if the date is not valid
     */
    private static String getISODate(DateObject date) {
        try {
            int year = date.getYear();
            switch (date.getType()) {
                case DateObject.YEARLY:
                    return LocalDate.of(year, 1, 1).toString();
                case DateObject.QUARTERLY:
                    // Quarter q starts in month 3q-2: quarter 1 gives January, quarter 3 gives
                    // July.
                    return LocalDate.of(year, 3 * date.getQuarter() - 2, 1).toString();
                case DateObject.MONTHLY:
                    return LocalDate.of(year, date.getMonth(), 1).toString();
                case DateObject.BIMONTHLY:
                    // The second half of a month starts on the 16th. For example, the second half
                    // of March 2020 gives 2020-03-16.
                    return LocalDate.of(year, date.getMonth(), (date.getMonthHalf() == 2) ? 16 : 1).toString();
                case DateObject.WEEKLY:
                    // Weeks are counted from January 1, not by ISO week numbers. Week 3 of 2020
                    // gives 2020-01-15.
                    return LocalDate.of(year, 1, 1).plusDays(7L * (date.getWeek() - 1)).toString();
                case DateObject.DAILY:
                    return LocalDate.of(year, date.getMonth(), date.getDay()).toString();
                default:
                    return null;
            }
        } catch (DateTimeException e) {
            return null;
        }
    }

    /**
     * Builds META-INF/manifest.xml listing the entries written.
     */
    private Document createManifest(List<String> entries) throws ParserConfigurationException {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = doc.createElementNS(MANIFEST_NS, "manifest:manifest");
        declare(root, "manifest", MANIFEST_NS);
        root.setAttributeNS(MANIFEST_NS, "manifest:version", "1.2");
        doc.appendChild(root);

        List<String> paths = new ArrayList<String>();
        paths.add("/");
        paths.addAll(entries);
        for (String path : paths) {
            Element entry = doc.createElementNS(MANIFEST_NS, "manifest:file-entry");
            entry.setAttributeNS(MANIFEST_NS, "manifest:full-path", path);
            // Only the package root "/" carries the package media type and version. Every listed
            // entry is declared as text/xml.
            entry.setAttributeNS(MANIFEST_NS, "manifest:media-type", path.equals("/") ? MIMETYPE : "text/xml");
            if (path.equals("/"))
                entry.setAttributeNS(MANIFEST_NS, "manifest:version", "1.2");
            root.appendChild(entry);
        }
        return doc;
    }

    /**
     * Writes the quickload entries: the data as CSV after a first line
     * "panel" or "date &lt;time column&gt; &lt;type&gt; &lt;first&gt; &lt;last&gt;",
     * and the constants as name,value lines.
     */
    private void putQuickload(ZipOutputStream zip, StatTableModel model) throws IOException {
        StringWriter text = new StringWriter();
        PrintWriter out = new PrintWriter(text);
        out.println(getQuickloadHeader(model));
        ImportExport.SaveText(out, model);
        out.flush();
        //LoadWorksheet reads it back with a FileReader, in the default charset
        putBytes(zip, QUICKLOAD_FILENAME, text.toString().getBytes());

        // SaveConstants only writes to a File, so its output goes through a temporary file that is
        // always deleted. The entry is left out when SaveConstants returns false.
        File constants = File.createTempFile("easy-constants", ".csv");
        try {
            if (ImportExport.SaveConstants(constants, model))
                putBytes(zip, QUICKLOAD_CONSTANTS_FILENAME, Files.readAllBytes(constants.toPath()));
        } finally {
            constants.delete();
        }
    }

    private static String getQuickloadHeader(StatTableModel model) {
        int date_column = model.getDateColumn();
        DateObject first = null;
        DateObject last = null;
        // With no date column the loop never runs and the header is "panel". Otherwise first and
        // last are the first and last non-null dates in row order, not the earliest and latest.
        for (int r = 0; date_column >= 0 && r < model.getRowCount(); r++) {
            DateObject date = model.getDateAt(r);
            if (date != null) {
                if (first == null)
                    first = date;
                last = date;
            }
        }

        if (first == null)
            return "panel";
        // The column number is written 1-based. A date column at index 0 gives "date 1 <type>
        // <first> <last>".
        return "date " + (date_column + 1) + " " + first.getTypeString() + " " + first + " " + last;
    }

    /**
     * Writes the uncompressed mimetype entry that opens an OpenDocument package.
     */
    private static void putMimetype(ZipOutputStream zip) throws IOException {
        // A STORED entry needs its size, compressed size and CRC set before putNextEntry, because
        // ZipOutputStream writes them in the entry header and rejects a STORED entry without them.
        byte[] bytes = MIMETYPE.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(bytes);

        ZipEntry entry = new ZipEntry("mimetype");
        entry.setMethod(ZipEntry.STORED);
        entry.setSize(bytes.length);
        entry.setCompressedSize(bytes.length);
        entry.setCrc(crc.getValue());
        zip.putNextEntry(entry);
        zip.write(bytes);
        zip.closeEntry();
    }

    /**
     * Writes a DOM document as a zip entry, unless it is empty. The
     * prefixes used by the Draco XML files are declared on the root.
     *
     * @param entries the list of written entries, or null
     */
    private static void putXML(ZipOutputStream zip, String name, Document doc, List<String> entries)
            throws IOException, TransformerException {
        if (doc == null || doc.getDocumentElement() == null)
            return;

        Element root = doc.getDocumentElement();
        // Only documents built without namespaces, such as text.xml, get xmlns declarations here,
        // added as plain attributes so their prefixed names like easy:document-content are
        // declared in the output. Declarations already present are kept.
        if (root.getNamespaceURI() == null) {
            String[][] prefixes = { { "easy", ODDatabase.EASY_NS }, { "office", ODDatabase.OFFICE_NS },
                                    { "table", ODDatabase.TABLE_NS }, { "text", ODDatabase.TEXT_NS } };
            for (String[] prefix : prefixes) {
                if (!root.hasAttribute("xmlns:" + prefix[0]))
                    root.setAttribute("xmlns:" + prefix[0], prefix[1]);
            }
        }

        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        // Indentation is turned off so the transformer adds no whitespace to the written entries.
        transformer.setOutputProperty(OutputKeys.INDENT, "no");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        transformer.transform(new DOMSource(doc), new StreamResult(bytes));

        // The document is serialized to memory before the entry is opened, so a
        // TransformerException never leaves a half-written entry in the zip.
        putBytes(zip, name, bytes.toByteArray());
        if (entries != null)
            entries.add(name);
    }

    private static void putBytes(ZipOutputStream zip, String name, byte[] bytes) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(bytes);
        zip.closeEntry();
    }

    private static void declare(Element root, String prefix, String namespace) {
        // xmlns attributes must be placed in the XMLNS namespace for the DOM to treat them as
        // namespace declarations.
        root.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:" + prefix, namespace);
    }
}
