package com.galvenor.draco.utility;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class ResultsUtilities 
{
    
    /**
     * With this flag set to true, certain features of text will be rendered
     * with an understanding of HTML and its ability to render fonts.
     */
    public static final boolean USE_HTML = true;
    
    /**
     * The default maximum number of characters in an output text field.
     */
    public static final int OUTNUMBER_FIELD_WIDTH = 10;

    /**
     * A special flag that is inserted into text that will be represented with
     * a monospaced font on output.
     */
    protected static final String NUMERIC_FLAG = "<!-- $$NUMERIC -->";
    
    private static final String NUMERIC_PREFIX = "<div class=\"font-family: monospaced\">";
    private static final String NUMERIC_SUFFIX = "</div>";

    
    
    /**
     * Creates a text field header using the given text.  The text is guaranteed
     * to fit within the maximum allowable number of characters.
     */
    public static String OutText(String szText)
    {
        String szReturn;
        String szPad  = "          ";
        
        szReturn = new String(szText);
        
        
        if (szReturn.length() > OUTNUMBER_FIELD_WIDTH)
        {
            szReturn = szReturn.substring(0, OUTNUMBER_FIELD_WIDTH);
        }
        // Right-aligns the text in the field, so "abc" gets 7 leading spaces. The pad holds
        // exactly OUTNUMBER_FIELD_WIDTH spaces, so it must grow if that width is raised.
        szPad = szPad.substring(0, Math.max(OUTNUMBER_FIELD_WIDTH - szReturn.length(), 0));
        
        return szPad + szReturn;
    }
    
    /**
     * Outputs a number, which is represented as a numeric subclass.  If the
     * number is a real number, the double form will be called.  Otherwise, the
     * text for the number will be represented as the output.
     */
    public static String OutNumber (Number d)
    {
        if (d == null)
        {
            return "Error";
        }
        
        // Only Double gets the padded, flagged format. Float, Integer and other types print
        // plainly.
        if (d instanceof Double)
        {
            return OutNumber(d.doubleValue());
        }
        else
        {
            return d.toString();
        }
    }
    
    /**
     * Formats a real number for output.  Real numbers are considered 
     * to be numbers that have a fractional part and in general are double precision
     * floating point numbers.
     */
    public static String OutNumber (double num)
    {
        if (Double.isNaN(num))
        {
            return "NaN";
        }
        
        DecimalFormat fmt = (DecimalFormat)NumberFormat.getNumberInstance(Locale.getDefault());
        // The leading space for positives lines their digits up with the minus sign of negatives.
        fmt.setPositivePrefix(" ");
        
        // Zero counts as below 0.0001, so it takes the scientific pattern too.
        if ((Math.abs(num) > 999) || (Math.abs(num) < 0.0001))
        {
            fmt.applyPattern("0.####E00");
        }
        else
        {
            fmt.applyPattern("##0.#####");
        }
        
        String output = fmt.format(num);
        String szPad  = "         ";
        // The pad holds only 9 spaces. The sign or the space prefix makes the output at least 2
        // characters, so at most 8 spaces are needed. For example, " 12.5" gets 5 spaces to fill
        // 10 characters.
        szPad = szPad.substring(0, Math.max(OUTNUMBER_FIELD_WIDTH - output.length(), 0));

        output = szPad + output;
        
        // The flag goes in front, after padding, because GenerateTable only detects it with
        // startsWith.
        return NUMERIC_FLAG + output;
    }
    
    public static String SeparatorLine()
    {
        return "<HR>";
    }
    
    public static String GenHTMLHeader()
    {
        StringBuffer szReturn = new StringBuffer();
        
        szReturn.append("<HTML><BODY CLASS=\"font-family: Helvetica,Arial,sans-serif;\">");
        
        return szReturn.toString();
    }
    
    public static String GenHTMLFooter()
    {
        StringBuffer szReturn = new StringBuffer();
        
        szReturn.append("</BODY></HTML>");
        
        return szReturn.toString();
    }
    
    public static String GenerateTable(String[][] data, boolean bHasHeader)
    {
        return GenerateTable(data, bHasHeader, false);
    }
    
    
    public static String GenerateTable(String[][] data, boolean bHasHeader, boolean bHeaderFirstColumn)
    {
        boolean bHeaderRow = true;
        
        StringBuffer szReturn = new StringBuffer("<TABLE BORDER=0 WIDTH=\"75%\">");
        
        for (String[] row: data)
        {
            boolean bHeaderColumn = true;
            szReturn.append("<TR>");
            for (String szCol: row)
            {
                szReturn.append("<TD>");
                
                // The header row is only the first row, and the header column is only the first
                // cell of each row.
                if ((bHasHeader && bHeaderRow) || (bHeaderColumn && bHeaderFirstColumn))
                {
                    szReturn.append("<B>");
                }
                
                // Flagged cells are wrapped in a monospaced div so the padded numbers line up.
                // Every cell must be non-null.
                if (szCol.startsWith(NUMERIC_FLAG))
                {
                    szCol = szCol.replace(NUMERIC_FLAG, NUMERIC_PREFIX) + NUMERIC_SUFFIX;
                }
                
                szReturn.append(szCol);
                
                if ((bHasHeader && bHeaderRow) || (bHeaderColumn && bHeaderFirstColumn))
                {
                    szReturn.append("</B>");
                }
                
                szReturn.append("</TD>");
                
                bHeaderColumn = false;
            }
            bHeaderRow = false;
            szReturn.append("</TR>");
        }
        
        szReturn.append("</TABLE>");
        
        return szReturn.toString();
    }
    
    public static String GetTitle(String szTitle)
    {
        return "<H2>" + szTitle + "</H2>"; 
    }
    
    public static String PrepStringForOutput(String szText)
    {
        // This is a literal newline, so the line break is kept after each inserted BR.
        return szText.replaceAll("\n", "<BR>\n");
    }
    
    public static String GenerateList(String[] items)
    {
        StringBuffer szReply = new StringBuffer();
        
        // A null array gives an empty string, while an empty array still gives an empty list.
        if (items == null)
        {
            return "";
        }
        
        szReply.append("<ul>");
        for (int i = 0; i < items.length; i++)
        {
            szReply.append("<li>");
            szReply.append(items[i]);
            szReply.append("</li>");
        }
        szReply.append("</ul>");
        

        return szReply.toString();
    }
}
