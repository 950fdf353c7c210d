package com.galvenor.draco.datamodel;

import com.galvenor.draco.general.ui.StatTableModelUpdatable;
import com.galvenor.draco.math.EquationEvaluation;

import java.util.ArrayList;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

/**
 * <p>
 * This class handles the storage of data that the rest of the program
 * will be accessing.  It is basically a layer extension of AbstractTableModel
 * designed to provide Java arrays of both double values and of Objects for
 * matrix handling.  Underneath, this class has been set to maintain aspects
 * of an Excel spreadsheet.  For instance, Excel can contain multiple data sets
 * which can be viewed on the same workbook, vary in number of rows, and can be
 * added to at any time.  In this case, I have adapted this so that the dataset
 * ends up being stored as a list of variables rather than an array of rows.
 * The individual datasets must have the same numbers of rows, but they do not
 * have to hold the same type of values (ie, double, date, etc...).
 * </p>
 * 
 * <p>
 * StatTableModel provides access to the underlying data using either column
 * names (so long as they are unique) or with integer values relative starting
 * with 0.
 * </p>
 *
 */
public class StatTableModel extends AbstractTableModel implements TableModelListener {
	/**
	 * A fresh model has columns "ser0" and "ser1", each holding one row of 0. isInitialModel tests
	 * for exactly this layout.
	 */
	private static final int DEFAULT_ROWS = 1;
	private static final int DEFAULT_COLUMNS = 2;
	private static final String DEFAULT_COL_PREFIX = "ser";
	
	public static final double DEFAULT_VALUE = 0;
	
	private static final boolean EDITABLE_CELLS = true;
	
	/**
	 * One VariableModel per column. All columns must keep the same length, because getRowCount
	 * reads only column 0.
	 */
	private ArrayList<VariableModel> data = null;
	private ArrayList<Constant> constants = null;
	/**
	 * A raw list of StatTableModelUpdatable objects, each told of every table event.
	 */
	private ArrayList updaters = null;
    
    //Constructor
    /**
     * Create a default stat table model with two single-row columns
     */
    public StatTableModel () {
    	super();
    	data = generate_default();
    	constants = new ArrayList<Constant>();
    	updaters = new ArrayList();
    	// The model listens to itself so that each fire call reaches the updaters through
    	// tableChanged.
    	addTableModelListener(this);
    }
    
    /**
     * Create a default stat table model, removing all of its columns if requested
     * @param clearColumns
     */
    public StatTableModel(boolean clearColumns) {
    	// No updater can be registered yet, so the events from these removals reach no one.
    	this();
    	if (clearColumns == true)
    		while (getColumnCount() > 0)
    			removeColumn(0);
    }
    
    /**
     * Columns are cloned one by one. ArrayList.clone is shallow, so the two models share the same
     * Constant objects. Updaters are not copied.
     */
    public StatTableModel(StatTableModel model) {
    	super();
    	data = new ArrayList<VariableModel>();
    	for (int i = 0; i < model.getColumnCount(); i++)
    		data.add(model.getVariable(i).clone());
    	constants = (ArrayList<Constant>) model.getConstants().clone();
    	updaters = new ArrayList();
    	addTableModelListener(this);
    }
    
    /**
     * values is indexed [row][column], and names.length sets the column count, so every row needs
     * at least that many entries. A null values array gives the default model.
     */
    public StatTableModel (double[][] values, String[] names) {
    	super();
    	build_with_double_data(values, names);
    	constants = new ArrayList<Constant>();
    	updaters = new ArrayList();
    	addTableModelListener(this);
    }
    
    public StatTableModel (Object[] values, String name) {
    	super();
    	data = new ArrayList<VariableModel>();
    	data.add(new VariableModel(name, values));
    	constants = new ArrayList<Constant>();
    	updaters = new ArrayList();
    	addTableModelListener(this);
    }
    
    public StatTableModel (Object[][] values, String[] names) {
    	super();
    	build_with_data(values, names);
    	constants = new ArrayList<Constant>();
    	updaters = new ArrayList();
    	addTableModelListener(this);
    }
    
    // PRIVATE BUILD INITIALIZATION CALLS //
    
    /**
     * Returns the underlying variable
     * 
     *
     */
	public VariableModel getVariable(int column) {
		if (!isValidColumn(column)) return null;
		return data.get(column);
	}

    private void build_with_double_data (double[][] values, String[] names) {
        //Store results inside the StatTableModel
        if (values == null) {
            data = generate_default(); //If null, create a default model
        }
        else {
        	// Transposes rows into columns: {{1,2},{3,4}} with two names gives the columns {1,3}
        	// and {2,4}.
        	int rows = values.length;
        	int columns = names.length;
        	data = new ArrayList<VariableModel>();
        	for (int c = 0; c < columns; c++) {
        		double[] curvar = new double[rows];
        		for (int r = 0; r < rows; r++)
        			curvar[r] = values[r][c];
            	data.add(new VariableModel(names[c], curvar));
            }
        }
    }
    
    /**
     * The purpose of this is to determine whether this table model has been
     * initialized yet or has had any data added.  Returns true for models yet
     * to have anything added to them
     * 
     */
    public boolean isInitialModel () {
    	// True only for the untouched default layout: two columns named ser0 and ser1, one row
    	// each holding a numeric 0, and no constants.
    	if (getColumnCount() == DEFAULT_COLUMNS) {
	    	for (int i = 0; i < getColumnCount(); i++) {
	    		VariableModel var = getVariable(i);
	    		if (!var.getName().equals(DEFAULT_COL_PREFIX + Integer.toString(i))) return false;
	    		if (var.size() != DEFAULT_ROWS) return false;
	    		for (int j = 0; j < var.size(); j++) {
	    			if (var.getValueAt(j) == null) return false;
	    			if (!(var.getValueAt(j) instanceof Number)) return false;
	    			if (var.getValueAt(j).doubleValue() != DEFAULT_VALUE) return false;
	    		}
	    		if (getConstants().size() != 0) return false;
	    	}
    	} else
    		return false;
    	return true;
    }
    
    private void build_with_data (Object[][] values, String[] names) {
        //Store results inside the StatTableModel
        if (values == null) {
            data = generate_default(); //If null, create a default model
        }
        else {
        	int rows = values.length;
        	int columns = names.length;
        	data = new ArrayList<VariableModel>();
        	for (int c = 0; c < columns; c++) {
        		Object[] curvar = new Object[rows];
        		for (int r = 0; r < rows; r++)
        			curvar[r] = values[r][c];
            	data.add(new VariableModel(names[c], curvar));
        	}
        }
    }
	
	/**
	 * Returns null for an invalid index rather than a spreadsheet-style default name.
	 */
	public String getColumnName (int columnIndex) {
		if (isValidColumn(columnIndex)) return getVariable(columnIndex).getName();
		return null;
	}
	
	public String[] getColumnNames () {
		String[] names = new String[data.size()];
		for (int i = 0; i < data.size(); i++) {
			names[i] = getVariable(i).getName();
		}
		return names;
	}
	
	public String[] getColumnNames (int[] columns) {
		if (columns == null) return null;
		String[] names = new String[columns.length];
		for (int i = 0; i < columns.length; i++) {
			names[i] = getColumnName(columns[i]);
		}
		return names;
	}
	
	/**
	 * The match is exact and case-sensitive. Names are not forced to be unique, so the leftmost
	 * match wins, and -1 means no match. A null name makes compareTo throw.
	 */
	public int getColumnNumber (String column) {
		int columnNumber = -1;
		for (int i = 0; i < data.size(); i++) {
			if (getVariable(i).getName().compareTo(column) == 0) {
				columnNumber = i;
				break;
			}
		}
		return columnNumber;
	}
	
	public int[] getColumnNumber (String[] columnNames) {
		if (columnNames == null) return null;
		int[] columns = new int[columnNames.length];
		for (int i = 0; i < columnNames.length; i++) {
			columns[i] = getColumnNumber(columnNames[i]);
		}
		return columns;
	}

	/**
	 * Returns number of variables
	 */
	public int getColumnCount() {
		return data.size();
	}

	/**
	 * Zero columns means zero rows.
	 */
	public int getRowCount() {
		if (data.size() > 0)
			return getVariable(0).size();
		else
			return 0;
	}
	
	public Object[] getColumn (int columnIndex) {
		if (!isValidColumn(columnIndex)) return null;
		return getVariable(columnIndex).getValues();
	}
	
	public double[] getColumnDouble (int columnIndex) {
		if (!isValidColumn(columnIndex)) return null;
		return getVariable(columnIndex).getAlldouble();
	}
	
	/**
	 * Empty cells become NaN in the result.
	 */
	public double[] getRowDouble(int row) {
		if (row >= getRowCount() || row < 0) return null;
		double[] results = new double[this.getColumnCount()];
		for (int col = 0; col < results.length; col++) {
			Number value = this.getVariable(col).getValueAt(row);
			results[col] = (value == null) ? Double.NaN : value.doubleValue();
		}
		return results;
	}
	
	/**
	 * Row bounds are checked once here. An invalid column index yields NaN in its slot.
	 */
	public double[] getRowDouble(int row, int[] columns) {
		if (row >= getRowCount() || row < 0) return null;
		double[] allcols = getRowDouble(row);
		double[] results = new double[columns.length];
		for (int c = 0; c < results.length; c++) {
			if (columns[c] < 0 || columns[c] >= getColumnCount())
				results[c] = Double.NaN;
			else
				results[c] = allcols[columns[c]];
		}
		
		return results;
	}
	
	/**
	 * Return array of multiple columns with all rows
	 * 
	 * @param columns
	 * @return
	 */
	public Object[][] getMultipleColumns (int[] columns) {
		// Any invalid index makes the whole request return null.
		for (int i = 0; i < columns.length; i++) {
			if (columns[i] >= data.size() || columns[i] < 0) return null;
		}
		Object[][] results = new Object[getRowCount()][columns.length];
		for (int i = 0; i < columns.length; i++) {
			Number[] vals = getVariable(columns[i]).getValues();
			for (int j = 0; j < vals.length; j++)
				results[j][i] = vals[j];
		}
		return results;
	}
	
	/**
	 * Return array of multiple columns with all rows in form of double
	 * 
	 * @param columns
	 * @return
	 */
	public double[][] getMultipleColumnsDouble (int[] columns) {
		for (int i = 0; i < columns.length; i++) {
			if (columns[i] >= data.size() || columns[i] < 0) return null;
		}
		double[][] results = new double[getRowCount()][columns.length];
		for (int i = 0; i < columns.length; i++) {
			double[] vals = getColumnDouble(columns[i]);
			for (int j = 0; j < vals.length; j++)
				results[j][i] = vals[j];
		}
		return results;
	}

	/**
	 * Row indices out of range yield null entries instead of throwing.
	 */
	public Object[] getData(int[] rows, int column) {
		if (rows == null) return null;
		if (column >= getColumnCount() || column < 0) return null;

		Object[] results = new Object[rows.length];
		Number[] allrows = getVariable(column).getValues();
		for (int r = 0; r < rows.length; r++) {
			if (rows[r] < 0 || rows[r] >= allrows.length)
				results[r] = null;
			else
				results[r] = allrows[rows[r]];
		}
		return results;
	}
	
	public Object[][] getData(int[] rows, int[] columns) {
		if (rows == null || columns == null) return null;
		
		Object[][] results = new Object[rows.length][columns.length];
		for (int c = 0; c < columns.length; c++) {
			Object[] vals = getData(rows, columns[c]);
			for (int r = 0; r < rows.length; r++) {
				results[r][c] = vals[r];
			}
		}
		return results;
	}
	
	public double[][] getDataDouble(int[] rows, int[] columns) {
		if (rows == null || columns == null) return null;
		
		double[][] results = new double[rows.length][columns.length];
		for (int c = 0; c < columns.length; c++) {
			// An invalid column index gives a whole column of NaN.
			double[] vals = getDataDouble(rows, columns[c]);
			for (int r = 0; r < rows.length; r++) {
				results[r][c] = (vals == null) ? Double.NaN : vals[r];
			}
		}
		return results;
	}
	
	public double[][] getDataDouble(int[] rows, String[] columns) {
		if (rows == null || columns == null) return null;
		
		// Unknown names map to -1 and so produce NaN columns.
		int[] colnums = new int[columns.length];
		for (int i = 0; i < columns.length; i++) {
			colnums[i] = getColumnNumber(columns[i]);
		}
		return getDataDouble(rows, colnums);
	}

	/**
	 * Unlike getData, this does not check row indices; each one must lie within 0 to
	 * getRowCount()-1.
	 */
	public double[] getDataDouble(int[] rows, int column) {
		if (rows == null) return null;
		if (column >= getColumnCount() || column < 0) return null;

		double[] results = new double[rows.length];
		double[] allrows = getVariable(column).getAlldouble();
		for (int r = 0; r < rows.length; r++)
			results[r] = allrows[rows[r]];
		return results;
	}

	/**
	 * Out-of-range indices return null rather than throwing.
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		if (rowIndex >= getRowCount() || rowIndex < 0) return null;
		if (columnIndex >= data.size() || columnIndex < 0) return null;
		return getVariable(columnIndex).getValueAt(rowIndex);
	}
	
	public Number getNumberAt(int rowIndex, int columnIndex) {
		if (rowIndex >= getRowCount() ||rowIndex < 0) return null;
		if (columnIndex >= data.size() || columnIndex < 0) return null;
		return getVariable(columnIndex).getValueAt(rowIndex);
	}
    
    /**
     * Determines whether a cell is editable.  
     */
    public boolean isCellEditable(int rowIndex, int columnIndex) {
    	if (rowIndex >= getRowCount() || rowIndex < 0) return false;
		if (columnIndex >= data.size() || columnIndex < 0) return false;
    	return getVariable(columnIndex).isEntryEditable(rowIndex);
    }
    
    /**
     * Out-of-range edits are dropped. No table event is fired here.
     */
    public void setValueAt (Object value, int rowIndex, int columnIndex) {
    	if (rowIndex >= getRowCount() || rowIndex < 0) return;
		if (columnIndex >= data.size() || columnIndex < 0) return;
		getVariable(columnIndex).setValueAt(rowIndex, value);
    }
	
	public void setColumnValuesDouble(String columnName, double[] values) {
	    setColumnValuesDouble(getColumnNumber(columnName), values);
	}
	
	/**
	 * Boxes each value. Unlike setColumnValues(int, Object[]), it neither resets the column class
	 * nor fires an event.
	 */
	public void setColumnValuesDouble(int columnNumber, double[] values) {
		if (columnNumber >= data.size() || columnNumber < 0) return;
		Double[] vals = new Double[values.length];
		for (int i = 0; i < values.length; i++)
			vals[i] = new Double(values[i]);
		getVariable(columnNumber).setAllValues(vals);
	}

    public void setColumnValues (int column, Object[] values) {
    	if (column >= data.size() || column < 0) return;
    	getVariable(column).setAllValues(values);
    	getVariable(column).resetContentsClass();
    	fireTableDataChanged(); //May be changing column class
    }
    
    /**
     * Set the column with specified number, with the values of the given equation
     * 
     */
    public void setColumnValues (int column, String equation) {
    	// If evaluation fails, both the column values and the stored equation stay as they were.
    	if (column >= data.size() || column < 0) return;
    	
    	//Parse the equation
    	EquationEvaluation ev = new EquationEvaluation(this, equation);
    	if (!ev.processValues()) return; //Did not process properly
    	
        //Copy over
        setColumnValues(column, ev.getResults());
        // The equation is stored only after its values were set, so updateColumn can re-run it
        // later.
        getVariable(column).setEquation(equation);
    }
    
	public double getColumnMean(String columnName) {
		return getColumnMean(getColumnNumber(columnName));
	}

	public double getColumnMean(int columnNumber) {
		// Returns 0 for an invalid column or a missing mean, whereas the maximum, minimum and
		// deviation getters return NaN.
		if (columnNumber < 0 || columnNumber >= data.size()) return 0;
		Double mean = getVariable(columnNumber).getMean();
		if (mean == null) return 0;
		return mean.doubleValue();
	}
    
    public double getColumnMaximumValue (String columnName) {
        return getColumnMaximumValue(getColumnNumber(columnName));
    }
    
    public double getColumnMaximumValue (int columnNumber) {
		if (columnNumber < 0 || columnNumber >= data.size()) return Double.NaN;
		Number max = getVariable(columnNumber).getMaximumValue();
		if (max == null) return Double.NaN;
		return max.doubleValue();
    }
    
    public double getColumnMinimumValue (String columnName) {
        return getColumnMinimumValue(getColumnNumber(columnName));
    }
    
    public double getColumnMinimumValue (int columnNumber) {
		if (columnNumber < 0 || columnNumber >= data.size()) return Double.NaN;
		Number min = getVariable(columnNumber).getMinimumValue();
		if (min == null) return Double.NaN;
		return min.doubleValue();
    }
    
    public double getColumnStandardDeviation (String columnName) {
        return getColumnStandardDeviation(getColumnNumber(columnName));
    }
    
    public double getColumnStandardDeviation (int columnNumber) {
		if (columnNumber < 0 || columnNumber >= data.size()) return Double.NaN;
		Double dev = getVariable(columnNumber).getColumnStandardDeviation();
		if (dev == null) return Double.NaN;
		return dev.doubleValue();
    }
    
	public void addColumn() {
		// The name comes from the current column count, so the third column is "ser2". After ser0
		// is removed from ser0 and ser1, the next new column is also named ser1, and name lookups
		// then find the leftmost one.
		String columnName = DEFAULT_COL_PREFIX + data.size();
		data.add(new VariableModel(columnName, getRowCount(), 0.0));
		fireTableStructureChanged();
		fireTableDataChanged();
	}
	
	public void addColumn(double[] values) {
		addColumn(values, DEFAULT_COL_PREFIX + data.size());
	}

	public void addColumn(double[] values, String name) {
		if (values == null) return;
		// The length follows the existing row count so columns stay equal. With 3 rows, 5 values
		// are cut to 3, and 2 values get a null third entry. An empty model takes values.length as
		// its row count.
		Object[] objs = new Object[(data.size() > 0) ? getRowCount() : values.length];
		for (int i = 0; i < objs.length; i++) {
			if (i < values.length)
				objs[i] = new Double(values[i]);
			else
				objs[i] = null;
		}
		addColumn(objs, name);
	}

	/**
	 * No length adjustment is made here, so the array must hold getRowCount() entries to keep all
	 * columns equal.
	 */
	public void addColumn(Object[] values, String name) {
		data.add(new VariableModel(name, values));
		fireTableStructureChanged();
		fireTableDataChanged();
	}
    
    public void addColumn (String equation, String name) {
    	//Process equation, set multiple values
    	EquationEvaluation ev = new EquationEvaluation(this, equation);
    	// On a failed evaluation nothing is added and no event fires.
    	if (!ev.processValues()) return; //Error
    	Number[] results = ev.getResults();
    	VariableModel var = new VariableModel(name, results);
    	var.setEquation(equation);
    	data.add(var);
        
        fireTableStructureChanged();
        fireTableDataChanged();
    }
    
	/**
	 * Events are fired even when the index is invalid and nothing was removed.
	 */
	public void removeColumn(int columnNumber) {
		if (columnNumber >= 0 && columnNumber < data.size()) {
			data.remove(columnNumber);
		}
		fireTableStructureChanged();
		fireTableDataChanged();
	}
	
	/**
	 * Creates a new row at the end of all columns.
	 *
	 */
	public void addRow () {
		// New cells are null, so getNonNullRows skips this row until it is filled.
		for (int i = 0; i < data.size(); i++) {
			getVariable(i).add(null);
		}
		fireTableStructureChanged();
		fireTableDataChanged();
	}
	
	
	/**
	 * Creates a new row before the row listed
	 * 
	 * @param rowNumber
	 */
	public void addRow (int rowNumber) {
		// Unlike insertRow, there is no bounds check here; the index goes straight to each column.
		for (int i = 0; i < data.size(); i++) {
			getVariable(i).add(rowNumber, null);
		}
		fireTableStructureChanged();
		fireTableDataChanged();
	}
	
	/**
	 * Inserts a row before the row listed
	 * 
	 * @param row
	 */
	public void insertRow (int row) {
		// Only existing rows are accepted, so this cannot append; addRow() appends.
		if (row < 0 || row >= getRowCount()) return;
		for (int i = 0; i < data.size(); i++) {
			getVariable(i).add(row, null);
		}
		fireTableStructureChanged();
		fireTableDataChanged();
	}
	
	/**
	 * Removes a row
	 * 
	 * @param row
	 */
	public void removeRow (int row) {
		if (row < 0 || row >= getRowCount()) return;
		for (int i = 0; i < data.size(); i++)
			getVariable(i).remove(row);
		fireTableStructureChanged();
		fireTableDataChanged();
	}
	
	/**
	 * Renames the column given by the current name
	 * 
	 * @param currentName
	 * @param newName
	 */
	public void renameColumn (String currentName, String newName) {
	    renameColumn(getColumnNumber(currentName), newName);
	}
	
	public void renameColumn (int colnum, String newName) {
	    if (colnum < 0 || colnum >= data.size()) return;
	    if (newName != null) {
	    	// Each run of whitespace becomes a single underscore, so "unit cost" becomes
	    	// "unit_cost". A null name leaves the column unchanged but still fires the events.
	    	String betterName = newName.replaceAll("[\\s-\\+/*]+", "_");
	    	getVariable(colnum).setName(betterName);
	    }
	    
	    fireTableStructureChanged();
	    fireTableDataChanged();
	}
	
	//Internal startup code to create a default table
	private ArrayList generate_default () {
        // Returns a raw list, which callers store as ArrayList<VariableModel>.
        ArrayList newData = new ArrayList();
        for (int i = 0; i < DEFAULT_COLUMNS; i++) {
        	newData.add(new VariableModel
        			(DEFAULT_COL_PREFIX + new Integer(i).toString(), DEFAULT_ROWS, DEFAULT_VALUE));
        }
        return newData;
	}
    
	/**
	 * Returns column number of column holding date.  If no column exists
     * in this table's current implementation which can hold date values,
     * it will return -1 instead.
	 */
	public int getDateColumn () {
		for (int i = 0; i < getColumnCount(); i++) {
			// This is an exact class match: the first column whose contents class is DateObject
			// itself.
			if (getVariable(i).getContentsClass() == DateObject.class)
				return i;
		}
		return -1;
	}

    /**
     * Returns date at given row.  If date column does not exist, returns null.
     *
     */
	public DateObject getDateAt (int rowIndex) {
	    int dc = getDateColumn();
	    if (dc == -1) return null;
	    return (DateObject) getValueAt(rowIndex, dc);
	}
	
	/**
	 * returns type of date arrangement for other utilities.  Returns -1 if
     * no date column exists
	 * 
	 * @return
	 */
	public int getDateType() {
	    int dc = getDateColumn();
	    if (dc == -1) return -1;
	    
	    Object date = null;
	    // The type comes from the first non-null date; later rows are not checked against it.
	    for (int i = 0; i < getRowCount(); i++) {
	        DateObject dateo = (DateObject) getVariable(dc).getValueAt(i);
	        if (dateo != null) return dateo.getType();
	    }
	    return -1;
	}
	
	/**
	 * Returns base date of a dateobject
	 *
	 */
	public DateObject getDateBase() {
	    int dc = getDateColumn();
	    if (dc == -1) return null;
	    
	    for (int i = 0; i < getRowCount(); i++) {
	        DateObject dateo = (DateObject) getVariable(dc).getValueAt(i);
	        if (dateo != null && dateo.getBase() != null)
	            return dateo.getBase();
	    }
	    return null;
	}
	
	/**
	 * Update column given by specified column number to use any existing (thus
	 * if there is no equation for this column, than column will remain unmodified)
	 * equations and their parameters
	 * 
	 */
	public void updateColumn (int column) {
		// Recomputes the column from its stored equation and the current data. Columns without an
		// equation are left alone.
		if (column >= data.size() || column < 0) return;
		String equation = getVariable(column).getEquation();
		if (equation == null) return; //No equation
		setColumnValues(column, equation);
	}
	
	/**
	 * Returns all constants
	 * 
	 */
	public ArrayList<Constant> getConstants() {
		// Returns the live list, so callers that add or remove constants change this model
		// directly.
		return constants;
	}
	
	/**
	 * Given a constant name, returns the constant value
	 * 
	 */
	public Number getConstantValue(String name) {
	    Number val = null;
	    for (int i = 0; i < constants.size(); i++) {
	        if (constants.get(i).getName().compareTo(name) == 0) {
	            val = constants.get(i).getValue();
	            break;
	        }
	    }
	    return val;
	}
	
	/**
	 * Returns row indices where all columns defined by selectedColumns have
     * values at those row indices listed
	 *
	 */
	public int[] getNonNullRows(String[] selectedColumns) {
		// A null argument selects all columns. An unknown name maps to -1, getValueAt returns null
		// for it, and so no row qualifies.
		if (selectedColumns == null) selectedColumns = getColumnNames();
		ArrayList complete = new ArrayList();
		int[] colnums = new int[selectedColumns.length];
		for (int col = 0; col < selectedColumns.length; col++)
			colnums[col] = getColumnNumber(selectedColumns[col]);
		
		for (int row = 0; row < getRowCount(); row++) {
			boolean eligible = true;
			for (int j = 0; j < colnums.length; j++) {
				if (getValueAt(row, colnums[j]) == null) {
					eligible = false; 
					break;
				}
			}
			if (eligible == true) {
				complete.add(new Integer(row));
			}
		}
		int[] completelist = new int[complete.size()];
		for (int i = 0; i < complete.size(); i++)
			completelist[i] = ((Integer) complete.get(i)).intValue();
		return completelist;
	}
	
	/**
     * Returns row indices where the selected column has a value
	 *
	 */
	public int[] getNonNullRows(String selectedColumn) {
		String[] sc = new String[1];
		sc[0] = selectedColumn;
		return getNonNullRows(sc);
	}
	
	/**
	 * Returns row indices where all columns in the table model have values
	 *
	 */
	public int[] getNonNullRows() {
		// The cast picks the array overload, since a bare null would be ambiguous between String
		// and String[].
		return getNonNullRows((String[]) null);
	}
	
	/**
	 * Given a column number, returns the description, null if column invalid
	 *
	 */
	public String getDescription(int column) {
		if (!isValidColumn(column)) return null;
		return getVariable(column).getDescription();
	}
	
	/**
	 * Given a column name, returns the description of the column
	 *
	 */
	public String getDescription(String column) {
		return getDescription(getColumnNumber(column));
	}
	
	/**
	 * Sets the description of the specified column
	 *
	 */
	public void setDescription(int column, String desc) {
		VariableModel var = getVariable(column);
		if (var != null)
			var.setDescription(desc);
	}
	
    /**
     * Sets column description based on column name
     *
     */
	public void setDescription(String column, String desc) {
		setDescription(getColumnNumber(column), desc);
	}
	
	/**
	 * Returns the number of observations of this type of data
	 *
	 */
	public int getObeservationCount(int column) {
		VariableModel var = getVariable(column);
		if (var != null)
			return var.getObservationCount();
		else
			return 0;
	}
	
	/**
	 * Returns the number of observations of this type of data
	 *
	 */
	public int getObeservationCount(String column) {
		return getObeservationCount(getColumnNumber(column));
	}
	
	/**
     * Sorts a column in order.
     * Each variable in this table model is not necessarily independent, so if
     * one variable is to be sorted, the others must be as well.
     *
     */
    public void sortAscending (int column) {
        if (!isValidColumn(column)) return;
        // The sorted column reorders itself and returns the permutation, which is then applied to
        // every other column so each row stays together.
        int[] order = getVariable(column).sortAscending();
        
        //Set this ordering to all of the rest
        for (int i = 0; i < getColumnCount(); i++) {
        	if (i != column)
        		getVariable(i).setNewOrder(order);
        }
        
		fireTableDataChanged();
    }
    
    public void sortDescending (int column) {
        if (!isValidColumn(column)) return;
        int[] order = getVariable(column).sortDescending();

        //Set this ordering to all of the rest
        for (int i = 0; i < getColumnCount(); i++) {
        	if (i != column)
        		getVariable(i).setNewOrder(order);
        }
        
        fireTableDataChanged();
    }

	/**
	 * Runs for every event this model fires, calling updaters in registration order. Structural
	 * edits fire two events, so updaters run twice for each such edit.
	 */
	public void tableChanged(TableModelEvent e) {
		for (int i = 0; i < updaters.size(); i++) {
			((StatTableModelUpdatable) updaters.get(i)).update(this);
		}
	}
	
	public void addUpdater (StatTableModelUpdatable update) {
		// Duplicates are kept and called twice each time; removeUpdater drops only one occurrence.
		updaters.add(update);
	}
	
	public void removeUpdater (StatTableModelUpdatable update) {
		updaters.remove(update);
	}
	
	/**
	 * Return the class of the given column
	 */
	public Class<?> getColumnClass (int columnIndex) {
		VariableModel var = getVariable(columnIndex);
		if (var == null) return null;
		return var.getContentsClass();
	}

	/**
	 * Moves column from orig location to dest (dest will now be this number)
	 * and will shift all other columns
	 * 
	 * @param orig
	 * @param dest
	 */
	public void moveColumn(int orig, int dest) {
		if (!isValidColumn(orig) || !isValidColumn(dest)) return;
		// For example, moving 0 to 2 in A B C D inserts at 3 to give A B C A D, then removes index
		// 0 to leave B C A D. Moving left inserts first, so the old entry then sits at orig+1.
		VariableModel var = data.get(orig);
		if (dest < orig) {
			data.add(dest, var);
			data.remove(orig+1);
		} else {
			data.add(dest+1, var);
			data.remove(orig);
		}
		fireTableStructureChanged();
		fireTableDataChanged();
	}
	
	/**
	 * is column valid
	 * 
	 * @param column
	 * @return
	 */
	private boolean isValidColumn(int column) {
		if (column >= 0 && column < getColumnCount()) return true;
		return false;
	}
}
