package com.galvenor.draco.io;

import au.id.jericho.lib.html.Segment;
import au.id.jericho.lib.html.Source;

import java.io.IOException;
import java.io.StringReader;
import java.util.Iterator;
import java.util.List;

/**
 * Converts HTML tables to plain text tables
 *
 */
public class HTMLImportExport {
	
	/**
	 * Grabs a simple text representation of the HTML
	 * @param innerHTML A String object with HTML assumed to have one or more nested HTML tables.
	 * The first table found is processed.
	 * @return Tabular String data with tabular separation
	 */
	public static String ConvertHTMLToTextTable(String innerHTML) {
		try {
			StringBuffer return_table = new StringBuffer();
			
			Source html = new Source(new StringReader(innerHTML));
			// Without a table, the next line throws NullPointerException, which the catch below
			// turns into a null result.
			Segment table = html.findNextElement(0, "table");
		
			// Obtain a list of rows (elements with <tr> markup)
			List rows = table.findAllElements("tr");
		
			// Iterate down each row, going through the cells
			Iterator rIter = rows.iterator();
			while (rIter.hasNext()) {
				Object curo = rIter.next();
				if (curo instanceof Segment){
					Segment row = (Segment) curo;
					
					// Get all cells and aggregate them
					List columns = row.findAllElements("td");
					Iterator cIter = columns.iterator();
					while (cIter.hasNext()) {
						Object curoc = cIter.next();
						if (curoc instanceof Segment){
							Segment cell = (Segment) curoc;
							
							String content = cell.getTextExtractor().toString();
			                
			                // Replace whitespace with underscores
			                content = CleanText(content);
			                
			                return_table.append(content);
			                return_table.append('\t');
						}
					}
					// Remove the last inserted tab
					if (return_table.length() > 0
							&& return_table.charAt(return_table.length() - 1) == '\t')
						return_table.deleteCharAt(return_table.length() - 1);
				}
				// Every row ends with a newline, even one with no td cells, so cell-less rows give
				// empty lines. The tab check above therefore never removes the previous row's
				// newline.
				return_table.append('\n');
			}
			return return_table.toString();
		} catch (IOException e) {
			return null;
		} catch (NullPointerException e) {
			// No table found or malformed HTML
			return null;
		}
	}

	private static String CleanText(String text) {
		// Each whitespace character becomes one underscore, so no cell holds a tab or newline that
		// would split it. "Real GDP" gives "Real_GDP", and "a  b" gives "a__b".
		return text.replaceAll("\\s", "_");
	}
}
