package com.galvenor.draco.io;

import com.galvenor.draco.datamodel.Constant;
import com.galvenor.draco.datamodel.DateObject;
import com.galvenor.draco.datamodel.ParseDate;
import com.galvenor.draco.datamodel.StatTableModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Provides basic importation and exportation features for text files
 * 
 *
 */
public class ImportExport{
	public static final int INTEGER_CLASS = 1,
							DOUBLE_CLASS = 2,
							DATE_CLASS = 3;
	
	public static final String DEFAULT_COLUMN_NAME = "import";
	private static final String DEFAULT_SEPARATOR = ",";
	/**
	 * Written for null cells. On reading, CreatePanelModel fails to parse it and stores null
	 * again, so a cell holding the text NA cannot be told from an empty one.
	 */
	private static final String NULL_VALUE = "NA";
	
	/**
	 * Save the constants in the StatTableModel as numeric value pairs.
	 * 
	 * @param saveFile the File to write to
	 * @param panel the StatTableModel containing the desired constants
	 * @return <true> if successful <false> otherwise (constants don't exist or an IO error occurred)
	 */
	public static boolean SaveConstants(File saveFile, StatTableModel panel){
		ArrayList constants = panel.getConstants();
		PrintWriter out;
		Constant current = null;
		
		if (constants == null){
			return false;
		}
		
		// Both checks come before the file is opened, so with nothing to save an existing file is
		// left untouched.
		if (constants.size() == 0){
			return false;
		}
		
		try {
			out = new PrintWriter(new FileWriter(saveFile));
			
			for (int i = 0; i < constants.size(); i++){
				current = (Constant) constants.get(i);
				
				// Names are written unquoted. A name holding a comma gives LoadConstants more than
				// two fields on that line, which ends the load there.
				out.print(current.getName() + DEFAULT_SEPARATOR);
				// Always written as a double, so 3 is saved as "3.0".
				out.println(current.getValue().doubleValue());
			}
			
			out.close();
			
		} catch (IOException ex){

			return false;
		}
		
		return true;
	}
	
	/**
	 * Load the constants from a comma separated textfile into a StatTableModel.
	 * 
	 * @param loadFile the File to read from
	 * @param panel the StatTableModel to add the constants to
	 * @return <true> if successful <false> otherwise (file not found or an IO error occurred)
	 */
	public static boolean LoadConstants(File loadFile, StatTableModel panel){
		BufferedReader input = null;
		String current = null;
		String[] split = null;
		Double value = null;
		
		try {
			input = new BufferedReader(new FileReader(loadFile));
		} catch (FileNotFoundException e) {
			return false;
		}
		
		try {
			current = input.readLine();
			
			while (current != null){
				// String.split takes a regular expression and drops trailing empty fields, so "a,"
				// yields one field.
				split = current.split(DEFAULT_SEPARATOR);
				
				// The first line without exactly two fields ends the read. Constants added before
				// it are kept and true is returned.
				if (split.length == 2){
					//Continue
				} else {
					//Must not be a constant table -- stop
					break;
				}
				
				try {
					// A line like "rate,abc" is skipped and reading goes on. Constants are
					// appended to the existing list, with no check for repeated names.
					value = new Double(split[1]);
					panel.getConstants().add(new Constant(split[0], value));
				} catch (NumberFormatException e) {
					//not a constant -- skip
				}
	
				current = input.readLine();
			}
			
			input.close();
			
		} catch (IOException e) {
			return false;
		}
		
		return true;
		
	}
	/**
	 * Load data from a data set to a Java array.
	 * 
	 * @param input Open BufferedReader to read from
	 * @param header_row the 1-based row holding the column names
	 * @param data_row rows after this 1-based row are read as data
	 * @param seperator the regular expression separating columns
	 * @param managedRows currently unused
	 * 
	 * @return the data stored in an Object array, data[0] = ArrayList of String[] containing data
	 * (one String[] per row), data[1] = String[] with header row (null if no header row was
	 * detected)
	 */
	public static Object[] LoadText(BufferedReader input, int header_row, int data_row, String seperator, int managedRows) {
		Object[] done = new Object[2];
		String current = null;
		done[0] = null;
		done[1] = null;
		
		int row_count = 0;
		ArrayList objectBank = null;
		String separationPattern = seperator;
		String[] splitCurrent = null;
		
		try {
			current = input.readLine();
	
			while (current != null){
				row_count++;
	
				// Lines are trimmed first. Unquoted lines use String.split, which drops trailing
				// empty fields, while quoted lines keep them: 1,2, gives two fields but "a",2,
				// gives three.
				splitCurrent = (current.indexOf('"') == -1) ? current.trim().split(separationPattern)
						: SplitQuotedRow(current.trim(), separationPattern);

				
				/* Check to see if this row is the variable name header row 
				 * If it is, the header row will be set to user defined names
				 * (or a default if none specified).
				 */
				if (row_count == header_row){
					for (int i = 0; i < splitCurrent.length; i++){
						splitCurrent[i] = splitCurrent[i].trim();
					}
					done[1] = splitCurrent;
					// Clearing it keeps the header line out of the data even when data_row is
					// below header_row.
					splitCurrent = null;
				}
					
				if (row_count > data_row && splitCurrent != null){
					if (objectBank == null){
						objectBank = new ArrayList();
						done[0] = objectBank;
					}
					// Rows are stored as split, so they may differ in width.
					objectBank.add(splitCurrent);
					splitCurrent = null;
				}
				
				current = input.readLine();
			}
				
		} catch (IOException ex){
			return done;
			//Corrupt file or failed IO
		}
		
		return done;
	}
	
	/**
	 * Splits a row at the separator; a field that starts with a quote runs to its closing
	 * quote (a doubled quote inside stands for one quote), as QuoteField writes it.
	 */
	private static String[] SplitQuotedRow(String row, String seperator){
		ArrayList<String> fields = new ArrayList<String>();
		Matcher next = Pattern.compile(seperator).matcher(row);
		int start = 0;
		
		// Each pass takes one field; start becomes -1 after the last one.
		while (start >= 0){
			int close = -1;
			
			// For a quoted field, close ends on the closing quote, skipping doubled quotes: in
			// "a""b",c the first field is a"b. Without a closing quote, close is -1 and the field
			// is read raw, opening quote included.
			if (row.startsWith("\"", start)){
				close = start + 1;
				while ((close = row.indexOf('"', close)) != -1 && row.startsWith("\"\"", close)){
					close += 2;
				}
			}
			
			// Searching from the closing quote keeps separators inside the quotes from ending the
			// field. Any text between the closing quote and the next separator is dropped.
			boolean found = next.find(Math.max(start, close));
			int end = found ? next.start() : row.length();
			fields.add((close == -1) ? row.substring(start, end) : row.substring(start + 1, close).replace("\"\"", "\""));
			start = found ? next.end() : -1;
		}
		
		return fields.toArray(new String[fields.size()]);
	}
	
	/**
	 * Quotes a field for a separated text file when it holds the separator, a quote or
	 * a line break (a quote inside is doubled); any other field is returned unchanged.
	 * 
	 * @param field the text of the field
	 * @param separator the String that separates the fields
	 * @return the field as it is written to the file
	 */
	public static String QuoteField(String field, String separator){
		// The separator is matched literally here, while SplitQuotedRow treats it as a regular
		// expression, so the two agree only for separators like a comma or a tab. With a comma,
		// say "hi", now becomes "say ""hi"", now".
		if (field.contains(separator) || field.indexOf('"') != -1
				|| field.indexOf('\n') != -1 || field.indexOf('\r') != -1){
			return "\"" + field.replace("\"", "\"\"") + "\"";
		}
		return field;
	}
	
	/**
	 * Loads data from a file; see LoadText(BufferedReader, int, int, String, int)
	 */
	public static Object[] LoadText(File loadFile, int header_row, int data_row, String seperator, int managedRows) {
		Object[] done = new Object[2];
		done[0] = null;
		done[1] = null;
		FileReader loadBuffer = null;
		BufferedReader loadBufferR = null;

		try {
			loadBuffer = new FileReader(loadFile);
			loadBufferR = new BufferedReader(loadBuffer);
		} catch (FileNotFoundException ex){
			return done;
			//Can't open the file
		}
		
		try {
			// The inner LoadText handles its own read errors, so this catch only sees a failing
			// close(), and done already holds the rows read.
			done = LoadText(loadBufferR, header_row, data_row, seperator, managedRows);
			loadBufferR.close();
		} catch (IOException ex){
			return done;
			//Corrupt file or a failed IO call
		}
		
		return done;
		
	}
	
	/**
	 * Transforms a given ArrayList of String array data to a given StatTableModel
	 * 
	 * @param dataToConvert An ArrayList object as returned by LoadText() or another source
	 * @return The new StatTableModel filled with the proper data, or null if data was invalid
	 */
	public static StatTableModel CreatePanelModel(ArrayList dataToConvert){

		if (dataToConvert == null) {
			return null;
		}
		
		if (dataToConvert.size() == 0){
			return null;
		}
		
		// The first row sets the width. Extra fields in longer rows are dropped, and missing
		// fields in shorter rows stay null.
		String[] sampleRow = (String[]) dataToConvert.get(0);
		int width = sampleRow.length;
		int height = dataToConvert.size();
		Object[][] tableData = new Object[height][width];
		String[] columnNames = new String[width];
		
		for (int i = 0; i < height; i++){
			String[] curRow = (String[]) dataToConvert.get(i);
			
			if (curRow != null){
				for (int j = 0; j < Math.min(width, curRow.length); j++){
					
					// A field with a '.' becomes a Double, any other an Integer, and parse
					// failures become null. NA, an empty field, 1e5 or an integer past
					// Integer.MAX_VALUE give null, while "3." gives 3.0.
					if (curRow[j] == null){
						tableData[i][j] = null;
					} else if (curRow[j].indexOf('.') != -1){
						//This is a double
						try {
							tableData[i][j] = new Double(curRow[j].trim());
						} catch (NumberFormatException e) {
							tableData[i][j] = null;
						}
					} else {
						//No decimal point -- read as an integer
						try {
							tableData[i][j] = new Integer(curRow[j].trim());
						} catch (NumberFormatException e) {
							//Not an integer
							tableData[i][j] = null;
						}
					}
				}
			}
		}
		
		for (int j = 0; j < width; j++){
			// Default names are import0, import1, and so on, by column index.
			columnNames[j] = new String(DEFAULT_COLUMN_NAME + (new Integer(j)).toString());
		}
		
		return new StatTableModel(tableData, columnNames); //Column types determined automatically
	}
	
	/**
	 * Transforms a given ArrayList of Strings to a StatTableModel with default columns names.
	 * Specialized name definitions were provided.
	 * 
	 * @param dataToConvert An ArrayList object as returned by LoadText() or another source
	 * @param header String[] listing the header names (if null, default names are used)
	 * @return The new StatTableModel filled with the proper data, or null if data was invalid
	 */
	public static StatTableModel CreatePanelModel(ArrayList dataToConvert, String[] header){
		
		StatTableModel table = CreatePanelModel(dataToConvert);
		
		if (table != null){
			if (header != null){
				
				// Extra header names are ignored and missing ones keep the defaults. Four columns
				// with two names keep import2 and import3.
				for (int i = 0; i < table.getColumnCount() && i < header.length; i++){
					table.renameColumn(i, header[i]);
				}
				
			}
		}
		
		return table;
		
	}
	
	/**
	 * Imports time series data into a StatTableModel
	 * 
	 * @param model the StatTableModel to import into
	 * @param dataToConvert an ArrayList object as returned by LoadText()
	 * @param timeColumn the number that represents the time column in dataToConvert
	 * @param header a String[] with header names
	 * @return the StatTableModel filled (or null if an error occured)
	 */
	public static StatTableModel ImportTimeSeriesData(StatTableModel model,
			ArrayList dataToConvert, int timeColumn, String[] header){
		if (model == null){
			return null;
		}
		
		if (dataToConvert == null){
			return null;
		}
		
		if (dataToConvert.size() == 0){
			return null;
		}
		
		int time;
		DateObject currentDate = null;
		// Columns beyond the first row's width are ignored. A shorter row reads missing fields as
		// empty strings, which parse to null.
		String[] sampleRow = (String[]) dataToConvert.get(0);
		int width = sampleRow.length;
		int height = dataToConvert.size();
		
		/* The time column is 1-based:
		 * 1 -- first column to be the time column
		 * 2 -- second column is time, etc.
		 * 
		 * Each other column is added to the model, with its values placed
		 * at the rows whose dates match the time column.
		 */
		
		if ((timeColumn - 1) < 0){
			// Only values below 1 are rejected. A timeColumn past the first row's width skips no
			// column, and rows too short for it read their date from an empty string.
			return null; //Reject import
		} else {
			time = timeColumn - 1; //ArrayList starts at Element 0, not 1
		}
		
		for (int j = 0; j < width; j++){
			if (j == time){
				continue;
			}
			
			// One new column is made per data column. Model rows whose date matches no input row
			// stay null.
			Object[] columnData = new Object[model.getRowCount()];
			String dataHeader = null;
			
			for (int k = 0; k < columnData.length; k++){
				columnData[k] = null;
			}
			
			for (int i = 0; i < height; i++){
				String[] row = (String[]) dataToConvert.get(i);
				String time_in = (time < row.length) ? row[time] : ""; //a short row has empty fields
				String col_data = (j < row.length) ? row[j] : "";
				
				DateObject dataDate = ParseDate.ParseTextToDate(time_in, model.getDateType());
				
				// Each input row goes to the first model row with the same date, and a repeated
				// date overwrites the earlier value. The search scans model rows for every input
				// row, so cost grows with their product.
				for (int k = 0; k < columnData.length; k++){
					currentDate = model.getDateAt(k);
					
					if (currentDate.getCountFrom(dataDate) == 0){
					try {
						
						// Values here are always Double, unlike CreatePanelModel which also makes
						// Integers. NA or other text gives null.
						columnData[k] = new Double(col_data);
					} catch (NumberFormatException e) {
						columnData[k] = null;
					}

						
						break;
					}

				}
			}
			
			// j still counts the time column, so with timeColumn 1 the data columns are named
			// import1, import2, and so on, and header[0] is never used.
			dataHeader = DEFAULT_COLUMN_NAME + (new Integer(j)).toString();
			
			if (header != null){
				if (j < header.length){
					dataHeader = header[j];
				}
			}

			model.addColumn(columnData, dataHeader);
		}
		
		return model;
	}
	
	/**
	 * Save the StatTableModel as a comma separated textfile.
	 * 
	 * @param out PrintWriter to write to
	 * @param panel the StatTableModel containing the desired StatTableModel
	 * @return always <true>
	 */
	public static boolean SaveText(PrintWriter out, StatTableModel panel){
		out.print(GenerateCSVData(panel));
		return true;
	}
	/**
	 * Save the StatTableModel as a comma separated textfile.
	 * 
	 * @param saveFile the File to write to
	 * @param panel the StatTableModel containing the desired StatTableModel
	 * @return <true> if successful <false> otherwise (file not found or an IO error occurred)
	 */
	public static boolean SaveText(File saveFile, StatTableModel panel){
		PrintWriter out;
		
		try {
			// PrintWriter does not throw IOException, so only opening the file reaches the catch.
			// Write errors show up only through checkError().
			out = new PrintWriter(new FileWriter(saveFile));
			SaveText(out,panel);
			out.close();
		} catch (IOException e) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Create a new StatTableModel with a time series column and enough room for all
	 * dates provided as parameters (number of rows computed by invoking
	 * DateObject.getCountFrom())
	 * 
	 * @param start The first date
	 * @param end The last date
	 * @return A new StatTableModel object with only a date column
	 */
	public static StatTableModel CreateTimeSeriesModel(DateObject start, DateObject end){
		int rows = 0;
		DateObject current = null;
		DateObject[][] tableData = null;
		String[] columnNames = null;
		
		// The sign of the count picks which date is row 0. A count of n gives n + 1 rows with both
		// ends included, so equal dates give one row.
		rows = start.getCountFrom(end);
		current = end;
		
		// Negative count -- begin from the other date
		if (rows < 0){
			rows = -rows;
			current = start;
		}

		tableData = new DateObject[rows + 1][1];
		tableData[0][0] = current;
		current = null;
		
		//Fill up the array with the required row values
		for (int i = 1; i < tableData.length; i++){
			// Each date is built from row 0 plus an offset of i, not from the previous row.
			tableData[i][0] = new DateObject(tableData[0][0], i);
		}
		
		columnNames = new String[1];
		columnNames[0] = new String("Time");

		return new StatTableModel(tableData, columnNames);
	}
	
	/**
	 * Generates a comma separated representation of the current StatTableModel that can be
	 * saved to disk in native Draco format or exported to other applications
	 * 
	 * @param panel the StatTableModel to analyze
	 * @param table_rows the row numbers to add to the CSV line
	 * @param table_columns the columns to add to the CSV line
	 * @return A String comprising a comma separated representation of the table
	 * (rows are separated by newlines; null if an error occured)
	 */
	public static String GenerateCSVData(StatTableModel panel, int[] table_rows, int[] table_columns){
		return GenerateCSVData(panel, table_rows, table_columns, DEFAULT_SEPARATOR);
	}
	
	/**
	 * Generates a comma separated representation of the current StatTableModel that can be
	 * saved to disk in native Draco format or exported to other applications
	 * 
	 * @param panel the StatTableModel to analyze
	 * @param table_rows the row numbers to add to the CSV line
	 * @param table_columns the columns to add to the CSV line
	 * @param separator String indicating what to separate columns with
	 * @return A String comprising a comma separated representation of the table
	 * (rows are separated by newlines; null if an error occured)
	 */
	public static String GenerateCSVData(StatTableModel panel, int[] table_rows, int[] table_columns, String separator){		
		StringBuffer writeTo = null;
		
		if (table_rows == null || table_columns == null){
			return null;
		}
		
		writeTo = new StringBuffer();
		String[] headerNames = panel.getColumnNames(table_columns);
		
		for (int i = 0; i < headerNames.length; i++){
			// Header names and cells are quoted only when needed, and NA for null is written bare.
			writeTo.append(QuoteField(headerNames[i], separator));
			
			if (i < headerNames.length - 1){
				writeTo.append(separator);
			}
		}
		// The platform line separator is used, so files differ between systems.
		// BufferedReader.readLine in LoadText accepts either ending.
		writeTo.append(System.getProperty("line.separator"));
		

		Object[][] tableData = panel.getData(table_rows, table_columns);
		
		for (int i = 0; i < tableData.length; i++){
			for (int j = 0; j < tableData[i].length; j++){

				if (tableData[i][j] != null){
					writeTo.append(QuoteField(tableData[i][j].toString(), separator));
				} else {
					writeTo.append(NULL_VALUE);
				}
				
				// With no columns, data rows write nothing, not even a line break, and the header
				// line is empty.
				if (j < tableData[i].length - 1){
					writeTo.append(separator);
				} else {
					writeTo.append(System.getProperty("line.separator"));
				}
			}
		}
		
		return writeTo.toString();
		
	}
	
	/**
	 * Generates a comma separated representation of the current StatTableModel that can be
	 * saved to disk in native Draco format or exported to other applications
	 * 
	 * @param panel the StatTableModel to analyze
	 * @param table_columns the column (including date) numbers to add to the CSV line
	 * @return A String comprising a comma separated representation of the table
	 * (rows are separated by newlines; null if an error occured)
	 */
	public static String GenerateCSVData(StatTableModel panel, int[] table_columns){
		return GenerateCSVData(panel,table_columns,DEFAULT_SEPARATOR);
	}
	
	/**
	 * Generates a comma separated representation of the current StatTableModel that can be
	 * saved to disk in native Draco format or exported to other applications
	 * 
	 * @param panel the StatTableModel to analyze
	 * @param table_columns the column (including date) numbers to add to the CSV line
	 * @param separator String indicating what to separate columns with
	 * @return A String comprising a comma separated representation of the table
	 * (rows are separated by newlines; null if an error occured)
	 */
	public static String GenerateCSVData(StatTableModel panel, int[] table_columns, String separator){
		int[] table_rows = new int[panel.getRowCount()];
		
		for (int i = 0; i < panel.getRowCount(); i++){
			table_rows[i] = i;
		}
		
		return GenerateCSVData(panel, table_rows, table_columns, separator);
	}
	
	/**
	 * Generates a comma separated representation of the current StatTableModel that can be
	 * saved to disk in native Draco format or exported to other applications
	 * 
	 * @param panel the StatTableModel to analyze
	 * @return A String comprising a comma separated representation of the table
	 * (rows are separated by newlines; null if an error occured)
	 */
	public static String GenerateCSVData(StatTableModel panel){
		return GenerateCSVData(panel,DEFAULT_SEPARATOR);
	}
	
	/**
	 * Generates a comma separated representation of the current StatTableModel that can be
	 * saved to disk in native Draco format or exported to other applications
	 * 
	 * @param panel the StatTableModel to analyze
	 * @param separator String indicating what to separate columns with
	 * @return A String comprising a CSV representation of the table
	 * (rows are separated by newlines; null if an error occurred)
	 */
	public static String GenerateCSVData(StatTableModel panel, String separator){
		
		int[] table_columns = new int[panel.getColumnCount()];
		
		for (int i = 0; i < panel.getColumnCount(); i++){
			table_columns[i] = i;
		}
		
		return GenerateCSVData(panel, table_columns, separator);
	}
}
