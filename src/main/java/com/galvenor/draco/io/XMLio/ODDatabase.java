package com.galvenor.draco.io.XMLio;

import com.galvenor.draco.datamodel.DateObject;

import java.io.InputStream;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the content.xml of an OpenDocument spreadsheet (an EASY/Draco
 * worksheet or any .ods file) and gives access to its sheets by name,
 * their column headings and their columns.
 * <p>
 * Rows and columns are counted from 0 after the ODF repeat attributes
 * (table:number-rows-repeated, table:number-columns-repeated) have been
 * expanded; empty rows and cells after the last value are ignored.
 * Cell values are returned as Double (float, percentage, currency and
 * boolean cells), DateObject (date cells) or String (text cells); empty
 * cells are null.
 */
public class ODDatabase {

    /** OpenDocument office namespace */
    public static final String OFFICE_NS = "urn:oasis:names:tc:opendocument:xmlns:office:1.0";
    /** OpenDocument table namespace */
    public static final String TABLE_NS = "urn:oasis:names:tc:opendocument:xmlns:table:1.0";
    /** OpenDocument text namespace */
    public static final String TEXT_NS = "urn:oasis:names:tc:opendocument:xmlns:text:1.0";
    /** OpenDocument drawing namespace */
    public static final String DRAW_NS = "urn:oasis:names:tc:opendocument:xmlns:drawing:1.0";
    /** XLink namespace, used by embedded objects */
    public static final String XLINK_NS = "http://www.w3.org/1999/xlink";
    /** Namespace of the EASY extensions (the time model of date cells) */
    public static final String EASY_NS = "urn:galvenor:draco:easy";
    /** Attribute of a date cell holding the DateObject type name (Annual, Quarterly...) */
    public static final String DATE_TYPE_ATTRIBUTE = "date-type";

    // The name given to a column without a heading
    private static final String DEFAULT_COLUMN_TITLE = "ser";

    // Largest sheet dimensions read (those of LibreOffice)
    private static final int MAX_ROWS = 1048576;
    private static final int MAX_COLUMNS = 16384;

    /**
     * One shared zero-length row stands for every empty row placed before a value row.
     */
    private static final Cell[] EMPTY_ROW = new Cell[0];

    // The parsed content.xml
    private Document document = null;

    // The sheets (top level tables) in document order
    private List<Element> sheets = new ArrayList<Element>();

    // Embedded objects (charts): the sheet holding each one and its path in the package
    private List<String> chart_sheets = new ArrayList<String>();
    private List<String> chart_objects = new ArrayList<String>();

    // Expanded rows of each table already read
    private Map<Element, List<Cell[]>> table_rows = new HashMap<Element, List<Cell[]>>();

    /** One non-empty cell: its value and the text shown for it */
    private static class Cell {
        /**
         * Holds a Double, DateObject or String. The text is what the cell shows, or the value's
         * string form when it shows nothing.
         */
        Object value;
        String text;

        Cell(Object value, String text) {
            this.value = value;
            this.text = text;
        }
    }

    /**
     * Parses a content.xml stream and indexes its sheets and embedded charts.
     *
     * @param in the content.xml stream
     * @return true if the stream is a well-formed XML document
     */
    public boolean loadDOMrepresentation(InputStream in) {
        document = XMLTableUtilities.ParseDocument(in, true, "content.xml");
        if (document == null)
            return false;

        // The row cache is keyed by elements of the earlier document, so it is emptied along with
        // the other lists.
        sheets.clear();
        chart_sheets.clear();
        chart_objects.clear();
        table_rows.clear();

        NodeList spreadsheets = document.getElementsByTagNameNS(OFFICE_NS, "spreadsheet");
        for (int s = 0; s < spreadsheets.getLength(); s++) {
            // Only tables that are direct children of office:spreadsheet count as sheets. Tables
            // nested deeper are not listed.
            for (Node n = spreadsheets.item(s).getFirstChild(); n != null; n = n.getNextSibling()) {
                if (isElement(n, TABLE_NS, "table"))
                    sheets.add((Element)n);
            }
        }

        for (Element sheet : sheets) {
            // Objects are found at any depth in the sheet. One without an xlink:href is skipped,
            // and both lists grow together so their indexes match.
            NodeList objects = sheet.getElementsByTagNameNS(DRAW_NS, "object");
            for (int i = 0; i < objects.getLength(); i++) {
                String href = ((Element)objects.item(i)).getAttributeNS(XLINK_NS, "href");
                if (href.length() > 0) {
                    chart_sheets.add(sheet.getAttributeNS(TABLE_NS, "name"));
                    chart_objects.add(href);
                }
            }
        }

        return true;
    }

    /**
     * @return the names of the sheets in document order, or null if there are none
     */
    public String[] getContentTableNames() {
        // Null rather than an empty array when the document has no sheets.
        if (sheets.isEmpty())
            return null;

        String[] names = new String[sheets.size()];
        for (int i = 0; i < names.length; i++)
            names[i] = sheets.get(i).getAttributeNS(TABLE_NS, "name");
        return names;
    }

    /**
     * @param name the sheet name
     * @return the table:table element of the sheet, or null if there is no such sheet
     */
    public Element getTable(String name) {
        for (Element sheet : sheets) {
            if (sheet.getAttributeNS(TABLE_NS, "name").equals(name))
                return sheet;
        }
        return null;
    }

    /**
     * Returns the text of the cells of a row, to be used as column names.
     * Empty cells are named "ser" followed by the column number.
     *
     * @param table a table:table element
     * @param row the 0-based row holding the headings
     * @return the headings, or null if the row is missing or empty
     */
    public String[] getColumnHeadings(Element table, int row) {
        List<Cell[]> rows = getRows(table);
        if (row < 0 || row >= rows.size() || rows.get(row).length == 0)
            return null;

        Cell[] cells = rows.get(row);
        String[] headings = new String[cells.length];
        for (int i = 0; i < cells.length; i++) {
            // A blank heading takes its column number, so an empty third cell gives "ser2".
            if (cells[i] == null || cells[i].text.length() == 0)
                headings[i] = DEFAULT_COLUMN_TITLE + i;
            else
                headings[i] = cells[i].text;
        }
        return headings;
    }

    /**
     * Returns the column headings of an EASY table, which are in its first row.
     *
     * @param table a table:table element
     * @return the headings, or null if there are none
     */
    public String[] getColumnHeadings(Element table) {
        return getColumnHeadings(table, 0);
    }

    /**
     * Returns the values of a column between two rows (both included).
     * A high row that is 0 or less, below the low row, or past the last
     * row stands for the last row of the table.
     *
     * @param column the 0-based column
     * @param table a table:table element
     * @param row_low the first 0-based row
     * @param row_high the last 0-based row
     * @return the values (null for empty cells), or null if the column has
     *  no cell in those rows
     */
    public Object[] getColumn(int column, Element table, int row_low, int row_high) {
        List<Cell[]> rows = getRows(table);
        int low = Math.max(row_low, 0);
        int high = row_high;
        // A high row of 0 or less means the last row, so a range ending at row 0 reads to the end.
        // With no rows, high becomes -1, the width stays 0 and null is returned. With 5 rows, (1,
        // -1) gives rows 1 to 4, four values.
        if (high <= 0 || high < low || high >= rows.size())
            high = rows.size() - 1;

        int width = 0;
        // The width counts only rows in the range, so a column holding values only outside the
        // range gives null.
        for (int r = low; r <= high; r++)
            width = Math.max(width, rows.get(r).length);
        if (column < 0 || column >= width)
            return null;

        Object[] values = new Object[high - low + 1];
        DateObject base = null;
        for (int r = low; r <= high; r++) {
            Cell[] cells = rows.get(r);
            if (column < cells.length && cells[column] != null) {
                values[r - low] = cells[column].value;
                //dates (copied, as repeated cells share one) are counted from the first one
                if (values[r - low] instanceof DateObject) {
                    // Repeated cells share one DateObject, so each value is copied before setBase.
                    // Every date of the column then gets the first date found in the range as its
                    // base.
                    DateObject date = new DateObject((DateObject)values[r - low], 0);
                    if (base == null)
                        base = date;
                    date.setBase(base);
                    values[r - low] = date;
                }
            }
        }
        return values;
    }

    /**
     * Returns the values under a heading of an EASY table (headings in the
     * first row, values from the second row on).
     *
     * @param heading the column heading
     * @param table a table:table element
     * @return the values, or null if no column has this heading
     */
    public Object[] getColumn(String heading, Element table) {
        String[] headings = getColumnHeadings(table);
        if (headings == null)
            return null;

        // With duplicate headings, the first matching column is used.
        int column = Arrays.asList(headings).indexOf(heading);
        if (column < 0)
            return null;

        //an empty column still has one (null) value per row
        int count = Math.max(getRows(table).size() - 1, 0);
        Object[] values = (count > 0) ? getColumn(column, table, 1, -1) : null;
        return (values == null) ? new Object[count] : values;
    }

    /**
     * Returns all the values of a column, from the first row to the last.
     *
     * @param column the 0-based column
     * @param table a table:table element
     * @return the values (all null for an empty column), or null if the
     *  table has no rows
     */
    public Object[] getColumn(int column, Element table) {
        int count = getRows(table).size();
        Object[] values = (count > 0) ? getColumn(column, table, 0, -1) : null;
        // Null is returned only when the table has no rows at all.
        return (values == null && count > 0) ? new Object[count] : values;
    }

    /**
     * @return true if the sheets hold embedded objects (charts) that can be
     *  rebuilt as plot windows
     */
    public boolean isAllowODSCharts() {
        return !chart_objects.isEmpty();
    }

    /**
     * @return for each embedded chart, the name of the sheet holding it
     *  (parallel to getChartObjectIDs)
     */
    public String[] getChartWorksheets() {
        return chart_sheets.toArray(new String[chart_sheets.size()]);
    }

    /**
     * @return for each embedded chart, its folder in the package, such as
     *  "./Object 1" (parallel to getChartWorksheets)
     */
    public String[] getChartObjectIDs() {
        return chart_objects.toArray(new String[chart_objects.size()]);
    }

    /**
     * Reads and caches the expanded rows of a table. Empty rows after the
     * last non-empty one and empty cells after the last value of a row are
     * left out.
     */
    private List<Cell[]> getRows(Element table) {
        // Each table is read once and cached until the next load.
        List<Cell[]> rows = table_rows.get(table);
        if (rows == null) {
            rows = new ArrayList<Cell[]>();
            // The counter is a one-element array so nested row groups share it. Empty rows at the
            // end of one group still count before the first value row of the next group.
            readRows(table, rows, new int[1]);
            table_rows.put(table, rows);
        }
        return rows;
    }

    /**
     * Appends the rows found in a table or row group (table:table-header-rows,
     * table:table-rows, table:table-row-group) to the list.
     *
     * @param pending_empty number of empty rows not added yet (in and out)
     */
    private void readRows(Element parent, List<Cell[]> rows, int[] pending_empty) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element) || !TABLE_NS.equals(n.getNamespaceURI()))
                continue;

            Element e = (Element)n;
            String name = e.getLocalName();
            if (name.equals("table-header-rows") || name.equals("table-rows") || name.equals("table-row-group")) {
                readRows(e, rows, pending_empty);
            } else if (name.equals("table-row")) {
                int repeat = getRepeat(e, "number-rows-repeated");
                Cell[] cells = readCells(e);
                if (cells.length == 0) {
                    // Empty rows are only counted here and added once a row with values follows,
                    // so trailing empty rows never appear. The sum is done in long and capped at
                    // MAX_ROWS, so a huge repeat count cannot overflow.
                    pending_empty[0] = (int)Math.min((long)pending_empty[0] + repeat, MAX_ROWS);
                    continue;
                }
                for (int i = 0; i < pending_empty[0] && rows.size() < MAX_ROWS; i++)
                    rows.add(EMPTY_ROW);
                pending_empty[0] = 0;
                // Repeated rows share one Cell[] and its Cell objects, so no cached row may be
                // changed in place.
                for (int i = 0; i < repeat && rows.size() < MAX_ROWS; i++)
                    rows.add(cells);
            }
        }
    }

    /**
     * Reads the cells of a row, expanding repeated cells.
     *
     * @return the cells up to the last non-empty one (empty cells are null)
     */
    private Cell[] readCells(Element row) {
        List<Cell> cells = new ArrayList<Cell>();
        int pending_empty = 0;

        for (Node n = row.getFirstChild(); n != null; n = n.getNextSibling()) {
            // Covered cells of merged areas are read too, so later cells keep their column
            // positions.
            if (!isElement(n, TABLE_NS, "table-cell") && !isElement(n, TABLE_NS, "covered-table-cell"))
                continue;

            Element e = (Element)n;
            int repeat = getRepeat(e, "number-columns-repeated");
            Cell cell = readCell(e);
            if (cell == null) {
                // Empty cells are only counted and become nulls once a cell with a value follows,
                // so trailing empty cells are dropped. The count is capped at MAX_COLUMNS.
                pending_empty = Math.min(pending_empty + repeat, MAX_COLUMNS);
                continue;
            }
            for (int i = 0; i < pending_empty && cells.size() < MAX_COLUMNS; i++)
                cells.add(null);
            pending_empty = 0;
            for (int i = 0; i < repeat && cells.size() < MAX_COLUMNS; i++)
                cells.add(cell);
        }
        return cells.toArray(new Cell[cells.size()]);
    }

    /**
     * Reads the value of a cell from its office:value-type.
     *
     * @return the cell, or null if it is empty
     */
    private Cell readCell(Element cell) {
        String type = cell.getAttributeNS(OFFICE_NS, "value-type");
        String text = getText(cell);
        Object value = null;

        try {
            // A malformed number or date throws and falls back to the shown text below. An empty
            // or other value-type, such as string, also takes the text.
            if (type.equals("float") || type.equals("percentage") || type.equals("currency")) {
                value = parseDouble(cell.getAttributeNS(OFFICE_NS, "value"));
            } else if (type.equals("boolean")) {
                // Booleans become 1.0 for "true" and 0.0 for anything else.
                value = Double.valueOf(cell.getAttributeNS(OFFICE_NS, "boolean-value").equals("true") ? 1 : 0);
            } else if (type.equals("date")) {
                value = parseDate(cell.getAttributeNS(OFFICE_NS, "date-value"),
                                  cell.getAttributeNS(EASY_NS, DATE_TYPE_ATTRIBUTE));
            }
        } catch (RuntimeException e) {
            //a malformed value: keep the shown text instead
            value = null;
        }

        if (value == null && text.length() > 0)
            value = text;
        if (value == null)
            return null;

        // A cell with a value but no shown text uses the value's string form as its text.
        return new Cell(value, (text.length() > 0) ? text : value.toString());
    }

    /**
     * Parses an xsd:double, which also allows INF, -INF and NaN.
     */
    private static Double parseDouble(String s) {
        // Double.valueOf reads "Infinity" but not the xsd spellings INF and -INF, hence these
        // checks. It reads NaN as is.
        if (s.equals("INF"))
            return Double.POSITIVE_INFINITY;
        if (s.equals("-INF"))
            return Double.NEGATIVE_INFINITY;
        return Double.valueOf(s);
    }

    /**
     * Turns an ISO date (with an optional time part) into a DateObject of
     * the given type; dates without a type (those of other spreadsheets)
     * are daily.
     */
    private static DateObject parseDate(String iso, String type_name) {
        int end = iso.indexOf('T');
        // Any time part after 'T' is dropped, and only the date is used.
        LocalDate date = LocalDate.parse((end < 0) ? iso : iso.substring(0, end));

        int type = (type_name.length() > 0) ? DateObject.getTypeInt(type_name) : -1;
        // A missing type name or a negative type number falls back to DAILY.
        if (type < 0)
            type = DateObject.DAILY;

        int quarter = (date.getMonthValue() - 1) / 3 + 1;
        int monthhalf = (date.getDayOfMonth() > 15) ? 2 : 1;
        // Weeks are 7-day blocks counted from the first of January, not ISO weeks. Day 20 of month
        // 8 in a non-leap year is day 232, which gives quarter 3, monthhalf 2 and week 34.
        int week = (date.getDayOfYear() - 1) / 7 + 1;
        return new DateObject(type, date.getYear(), quarter, date.getMonthValue(), monthhalf, week, date.getDayOfMonth());
    }

    /**
     * @return the text of a cell: its paragraphs separated by new lines
     */
    private static String getText(Element cell) {
        StringBuilder text = new StringBuilder();
        boolean first = true;
        for (Node n = cell.getFirstChild(); n != null; n = n.getNextSibling()) {
            // Only direct paragraph and heading children are read, joined by new lines. A cell
            // with none gives an empty string.
            if (isElement(n, TEXT_NS, "p") || isElement(n, TEXT_NS, "h")) {
                if (!first)
                    text.append('\n');
                appendText(n, text);
                first = false;
            }
        }
        return text.toString();
    }

    /**
     * Appends the text inside a paragraph, expanding text:s, text:tab and
     * text:line-break.
     */
    private static void appendText(Node parent, StringBuilder text) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
                text.append(n.getNodeValue());
            } else if (isElement(n, TEXT_NS, "s")) {
                String count = ((Element)n).getAttributeNS(TEXT_NS, "c");
                int c = 1;
                try {
                    // The space count is capped at 1000. A missing or invalid c gives one space,
                    // and a negative one gives none.
                    c = Math.min(Integer.parseInt(count), 1000);
                } catch (NumberFormatException e) {
                    //one space
                }
                for (int i = 0; i < c; i++)
                    text.append(' ');
            } else if (isElement(n, TEXT_NS, "tab")) {
                text.append('\t');
            } else if (isElement(n, TEXT_NS, "line-break")) {
                text.append('\n');
            } else if (isElement(n, TEXT_NS, "note") || isElement(n, OFFICE_NS, "annotation")) {
                //notes are not part of the shown text
            } else if (n instanceof Element) {
                // Other elements, such as spans, are read for their inner text.
                appendText(n, text);
            }
        }
    }

    /**
     * @return the value of a repeat attribute, 1 if it is missing or invalid
     */
    private static int getRepeat(Element e, String attribute) {
        try {
            // A missing attribute (an empty string) or a bad number gives 1, and zero or negative
            // counts are raised to 1.
            return Math.max(Integer.parseInt(e.getAttributeNS(TABLE_NS, attribute)), 1);
        } catch (NumberFormatException ex) {
            return 1;
        }
    }

    private static boolean isElement(Node n, String namespace, String local_name) {
        return (n instanceof Element) && namespace.equals(n.getNamespaceURI()) && local_name.equals(n.getLocalName());
    }
}
