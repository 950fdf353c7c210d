package com.galvenor.draco.io;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Takes into memory data pasted from the clipboard.
 * Header line detection is done with the assumptoin that headers are words like
 * "x" or "y".
 */
public class PastedData {

    private static final String SEPARATORS = "\t";

    private String[] headers = null;
    private ArrayList<String[]> data = null;

    public PastedData(String data_block) {
        int header_rows = 0;
        // Only the first line is inspected for headers; the limit of 2 leaves the rest of the
        // block unsplit.
        String test_row[] = data_block.split("\n", 2);
        
        //detect any header rows
        if (test_row != null) {
            Pattern name = Pattern.compile("[A-Za-z]+");
            // A single field that fails to parse as a number and contains a letter marks the whole
            // first line as a header.
            for (String field : test_row[0].trim().split(SEPARATORS)) {
                Matcher m = name.matcher(field);
                try {
                    new Double(field); //numbers such as 1e5 or NaN are data
                } catch (NumberFormatException e) {
                    if (m.find())
                        header_rows = 1;
                }
            }
        }
        
        Object[] d = ImportExport.LoadText(
                new BufferedReader(new StringReader(data_block)),
                header_rows,
                header_rows,
                SEPARATORS,
                0);
        
        //fetch the data and header now. 
        //if there is no header, generate one
        headers = (String[])d[1];
        data = (ArrayList)d[0];
        
        // Default headers take the column count of the first data row, so an empty data list makes
        // get(0) throw.
        if (headers == null)
            generateDefaultHeaders(data.get(0).length);
        else {
            //scrub the header line for double headers
            Double hv[] = new Double[headers.length];
            for (int i = 0; i < headers.length; i++) {
                try {
                    hv[i] = new Double(headers[i]);
                } catch (NumberFormatException e) {
                    hv[i] = null; //success - the header is not a number
                }
            }
        }
    }

    public String[] getHeaders() {
        return headers;
    }

    private void generateDefaultHeaders(int colcount) {
        headers = new String[colcount];
        for (int i = 0; i < colcount; i++)
            headers[i] = new String("import" + new Integer(i).toString());
    }

    public ArrayList getData() {
        return data;
    }
}
