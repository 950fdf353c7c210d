package com.galvenor.draco.io.XMLio;

import com.galvenor.draco.datamodel.DateObject;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Static helpers that write and read tables as OpenDocument-style elements (table:table,
 * table:table-rows, table:table-cell, text:p). The names are created and matched as full prefixed
 * strings.
 */
public final class XMLTableUtilities {

    /**
     * Parses an XML stream of an EASY document, rejecting DOCTYPE declarations
     * so that no external entities get resolved.
     * @param in The stream
     * @param namespaceAware Whether the parser resolves namespaces
     * @param name Name of the entry, for the error message
     * @return The document, or null if the stream is not well-formed XML
     */
    public static Document ParseDocument(InputStream in, boolean namespaceAware, String name) {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(namespaceAware);
        try {
            // This feature makes any DOCTYPE a parse error, so such input ends in the SAXException
            // branch and null. A parser without this feature throws ParserConfigurationException,
            // which also returns null.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            return factory.newDocumentBuilder().parse(in);
        } catch (SAXException e) {
            // Covers malformed XML and rejected DOCTYPEs. Only the message is printed.
            System.err.println("Error parsing " + name + ": " + e.getMessage());
        } catch (ParserConfigurationException | IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Creates a table from the given object array array.  This assumes that
     * the length of the second array of values is consistent.
     * Double and Integer values are written as floats, DateObject values as
     * dates.  All other types are treated as strings.
     * @param dom The document to use to create elements within
     * @param values The row major table data
     * @return Table element with all row and column data defined
     */
    public static Element CreateTable(Document dom, Object[][] values) {
        return CreateTable(dom, values, null, false);
    }

    /**
     * Creates a table from the given object array array.  This assumes that
     * the length of the second array of values is consistent.
     * Double and Integer values are written as floats, DateObject values as
     * dates.  All other types are treated as strings.  By default, the
     * headers are not repeated.
     * @param dom The document to use to create elements within
     * @param values The row major table data
     * @param headers The column headers, or null for none
     * @return Table element, or null if there is no data
     */
    public static Element CreateTable(Document dom, Object[][] values, Object[] headers) {
        return CreateTable(dom, values, headers, false);
    }

    /**
     * Creates a table from the given object array array.  This assumes that
     * the length of the second array of values is consistent.
     * Double and Integer values are written as floats, DateObject values as
     * dates.  All other types are treated as strings.
     * @param dom The document to use to create elements within
     * @param values The row major table data
     * @param headers The column headers, or null for none
     * @param repeatHeaders Set this to true to place the headers in table:table-header-rows
     * @return Table element, or null if there is no data
     */
    public static Element CreateTable(Document dom, Object[][] values, Object[] headers, boolean repeatHeaders) {
        // The column count comes from the first row only. No rows or an empty first row gives
        // null, not an empty table.
        if (values == null) return null;
        if (values.length == 0) return null;
        if (values[0].length == 0) return null;

        Element table = dom.createElement("table:table");

        Element tableColumn = dom.createElement("table:table-column");
        // A single column element stands for every column, e.g. a first row of 3 values writes
        // number-columns-repeated="3".
        tableColumn.setAttribute("table:number-columns-repeated", Integer.toString(values[0].length));
        table.appendChild(tableColumn);

        Element tr;

        if (headers != null) {
            tr = dom.createElement("table:table-row");
            String cont;
            for (int j=0; j<headers.length; j++) {

                cont = null;
                // A null header is written as the text "null". It reads back as the string "null",
                // because only "NA" is turned back into null.
                if (headers[j] == null) {
                    cont = "null";
                } else {
                    cont = headers[j].toString();
                }

                Element tDiv = dom.createElement("table:table-cell");
                Element tp = dom.createElement("text:p");
                tp.appendChild(dom.createTextNode(cont));
                tDiv.appendChild(tp);
                tr.appendChild(tDiv);
            }
        } else {
            tr = null;
        }

        // With repeatHeaders the header row moves into table-header-rows and tr is cleared.
        // Otherwise it becomes the first row of table-rows, which is the row ReadTableData skips
        // when includesHeaders is true.
        if (headers != null && tr != null) {
            //Put the headers in table:table-header-rows
            if (repeatHeaders) {
                Element tHeadRows = dom.createElement("table:table-header-rows");
                tHeadRows.appendChild(tr);
                table.appendChild(tHeadRows);
                tr = null; //Reset so that we don't write it again
            }
            //If repeatHeaders is not set, we are going to include them in rows as normal
        }

        Element tableRows = dom.createElement("table:table-rows");
        if (tr != null) tableRows.appendChild(tr); //If we need to add the headers

        for (int i=0; i<values.length; i++) {
            tr = dom.createElement("table:table-row");

            Object[] valueRow = values[i];
            // Skipped null rows shift later rows up, so the written row count can be less than
            // values.length.
            if (valueRow == null) continue; //We won't bother adding it for a null row

            for (int j=0; j<valueRow.length; j++) {
                AddTableCell(tr, valueRow[j]);
            }

            tableRows.appendChild(tr);
        }

        table.appendChild(tableRows);

        return table;
    }

    /**
     * Adds a cell to the row specified by appending it.
     * @param r The row element
     * @param dataObject The cell value; null is written as "NA"
     */
    private static void AddTableCell(Element r, Object dataObject) {
        Document dom = r.getOwnerDocument();
        Element tDiv = dom.createElement("table:table-cell");

        if (dataObject == null) {
            // Null is written as an untyped "NA" cell, which GetRowData reads back as null.
            dataObject = "NA";
        }

        // The class must match exactly. Long, Float and subclasses get no value-type and read back
        // as strings. Integer is written as float and reads back as Double.
        if (dataObject.getClass() == Double.class || dataObject.getClass() == Integer.class) {
            tDiv.setAttribute("office:value-type", "float");
            tDiv.setAttribute("office:value", dataObject.toString());
        } else if (dataObject.getClass() == DateObject.class) {
            tDiv.setAttribute("office:value-type", "date");
            tDiv.setAttribute("office:value", dataObject.toString());
        }

        Element tp = dom.createElement("text:p");
        tp.appendChild(dom.createTextNode(dataObject.toString()));
        tDiv.appendChild(tp);

        r.appendChild(tDiv);
    }

    /**
     * Returns the data in a table array defined by e.  The array is in the
     * row major index order.
     * Does not parse the table-header-rows section
     * @param e The table element
     * @param includesHeaders If true, the first row is NOT included, if it is false, the first row is included
     * @return The table data, or null if there is none
     */
    public static Object[][] ReadTableData(Element e, boolean includesHeaders) {
        // Only the first table-rows element is used. A table-header-rows section is never read
        // here.
        NodeList rsetnl = e.getElementsByTagName("table:table-rows");
        if (rsetnl == null) return null; //This means the table isn't set up correctly
        if (rsetnl.getLength() == 0) return null; //Ditto above
        Element rsete = (Element)rsetnl.item(0);
        // getElementsByTagName searches all descendants, in document order.
        NodeList rnl = rsete.getElementsByTagName("table:table-row");
        if (rnl == null) return null; //This means the table isn't set up correctly
        // With headers, a single row is the header alone, so there is no data.
        if (rnl.getLength() == 0 || (rnl.getLength() <= 1 && includesHeaders)) return null; //This means there isn't any data

        //Process the rows now
        int incl = 0;
        if (includesHeaders) incl = 1;
        Object[][] vals = null;
        for (int i=incl; i<rnl.getLength(); i++) {
            Element r_e = (Element)rnl.item(i); //Get a table row element

            Object[] row_vals = GetRowData(r_e);
            if (row_vals == null) continue; //A row without cells is left empty
            if (vals == null) {
                // Sized on the first row that has cells. Rows are the total minus the header, and
                // the width is that row's cell count. Rows without cells stay all-null at their
                // position.
                vals = new Object[rnl.getLength() - incl][row_vals.length];
            }

            for (int j=0; j<row_vals.length; j++) {
                // The offset keeps positions, e.g. with a header, XML row 3 goes to vals[2].
                vals[i-incl][j] = row_vals[j];
            }
        }

        return vals;
    }

    /**
     * Does the same thing as ReadTableData, but it ensures that everything
     * is a primitive double value.  Numbers that are integers are type cast
     * to double.  NaN is used instead of null.  Any other Object that is
     * not extending Number is also ignored, and a NaN is left
     * @param e The table element
     * @param includesHeaders If true, the first row is skipped
     * @return The table data as doubles, or null if there is none
     */
    public static double[][] ReadTableDataDouble(Element e, boolean includesHeaders) {
        Object[][] original_data = ReadTableData(e, includesHeaders);
        if (original_data == null) return null;
        double[][] ndata = new double[original_data.length][];
        for (int i=0; i<original_data.length; i++) {
            ndata[i] = new double[original_data[i].length];
            for (int j=0; j<original_data[i].length; j++) {
                // Only Number instances are converted. A numeric-looking String such as "5"
                // becomes NaN, as does null.
                if (original_data[i][j] != null && Number.class.isAssignableFrom(original_data[i][j].getClass())) {
                    ndata[i][j] = ((Number)original_data[i][j]).doubleValue();
                } else {
                    ndata[i][j] = Double.NaN;
                }
            }
        }

        return ndata;
    }

    /**
     * Returns the column headers for the table
     * @param e The table element
     * @return The headers, or null if none are found
     */
    public static String[] ReadTableHeaders(Element e) {
        //Figure out where the headers are
        Element headerRow = null;
        // A table-header-rows section is preferred. Without one, the first row of table-rows is
        // taken whether or not it was written as a header.
        NodeList tableHeaderRows = e.getElementsByTagName("table:table-header-rows");
        if (tableHeaderRows != null && tableHeaderRows.getLength() > 0) {
            Element tableHeaderRowsElem = (Element)tableHeaderRows.item(0);
            NodeList tableRows = tableHeaderRowsElem.getElementsByTagName("table:table-row");
            if (tableRows != null) {
                if (tableRows.getLength() > 0) {
                    headerRow = (Element)tableRows.item(0);
                }
            }
        } else {
            //See if it is written the old fashion way
            NodeList trsnl = e.getElementsByTagName("table:table-rows");
            if (trsnl != null) {
                if (trsnl.getLength() > 0) {
                    Element tablerowse = (Element)trsnl.item(0);

                    NodeList headerRowsl = tablerowse.getElementsByTagName("table:table-row");

                    if (headerRowsl != null) {
                        if (headerRowsl.getLength() > 0) {
                            headerRow = (Element)headerRowsl.item(0);
                        }
                    }
                }
            }
        }

        if (headerRow == null) return null; //Dead end here
        //Get the data in the header row
        Object[] headerVals = GetRowData(headerRow);
        if (headerVals == null) return null; //Can't continue if it is bad

        String[] headers;

        headers = new String[headerVals.length];
        for (int i=0; i<headerVals.length; i++) {
            if (headerVals[i] == null) {
                // An "NA" header cell comes back as null.
                headers[i] = null;
            } else {
                headers[i] = headerVals[i].toString();
            }
        }
        return headers;
    }

    /**
     * Gathers values from the table row element.  Will return null if nothing
     * is found.
     * @param e The table row element
     * @return The cell values
     */
    private static Object[] GetRowData(Element e) {
        NodeList cells = e.getElementsByTagName("table:table-cell");
        if (cells == null) return null;
        if (cells.getLength() < 1) return null;

        Object[] values = new Object[cells.getLength()];

        for (int i=0; i<cells.getLength(); i++) {
            Element cell = (Element)cells.item(i);

            // getAttribute returns "" when the attribute is absent, so untyped cells fall to the
            // string branch.
            String vtype = cell.getAttribute("office:value-type");

            //Get the value
            Element text_p = (Element)cell.getElementsByTagName("text:p").item(0);
            String text_val = text_p.getTextContent();
            if (vtype.compareTo("date") == 0) {
                System.err.println("Date handling in table utilities not yet supported...");
            } else if (vtype.compareTo("float") == 0) {
                try {
                    // Unparseable float text becomes null instead of failing the row.
                    values[i] = new Double(text_val);
                } catch (NumberFormatException ex) {
                    values[i] = null;
                }
            } else { //Must be a string
                values[i] = new String(text_val);
                // "NA" maps back to null to match AddTableCell. A real string "NA" also reads as
                // null.
                if (((String)values[i]).compareTo("NA") == 0) values[i] = null;
            }
        } //End for each cell
        
        return values;
    }
}
