package com.galvenor.draco.datamodel;

import javax.swing.table.AbstractTableModel;

/**
 * This is a class that can be used to enforce variable constraints as well as dynamic modifier of data in table.  For example, independent and depedent variables should not be (able to be) set in the same row.
 *
 *
 */
public class IndepDepTableModel extends AbstractTableModel {

	// constants for easier data accessioning
	private static final int NAME_COLUMN = 0;
	private static final int INDEPENDENT_COLUMN = 1;
	private static final int DEPENDENT_COLUMN   = 2;
	
	/**
	 * One row per variable: the name string, then the independent and dependent flags as Boolean
	 * objects. The row count is fixed at construction.
	 */
	private Object[][] data;
	private String columnNames[] = {"Column", "Independent", "Dependent"};
	
	/**
	 * If set, only one independent variable may be checked and any number of dependent
	 * variables; otherwise only one dependent variable may be checked.
	 */
	private boolean reverse = false;
	
	/**
	 * Both check arrays need at least columns.length entries, and any extra entries are ignored.
	 * The flags are copied as given, so the one-dependent and one-role-per-row rules only apply to
	 * later edits made through setValueAt.
	 */
	public IndepDepTableModel(String[] columns, boolean[] independentChecks, boolean[] dependentChecks)
	{
		// Allocate as many rows as there are elements in "columns"
		data = new Object[columns.length][3];
		
		// Fill in each row data from supplied arrays
		for(int nn = 0; nn < columns.length; nn++)
		{
			data[nn][NAME_COLUMN]        = columns[nn];
			data[nn][INDEPENDENT_COLUMN] = new Boolean(independentChecks[nn]);
			data[nn][DEPENDENT_COLUMN]   = new Boolean(dependentChecks[nn]);
		}
	
	}
	
	/**
	 * All flags start false, and the model stays in the default mode: one dependent and any number
	 * of independents.
	 */
	public IndepDepTableModel(String[] columns)
	{
		// Allocate as many rows as there are elements in "columns"
		data = new Object[columns.length][3];
		
		// Fill in each row data from supplied array, using defaults of false.
		for(int nn = 0; nn < columns.length; nn++)
		{
			data[nn][NAME_COLUMN]        = columns[nn];
			data[nn][INDEPENDENT_COLUMN] = new Boolean(false);
			data[nn][DEPENDENT_COLUMN]   = new Boolean(false);
		}
	}
	
	/**
	 * Passing true selects the other mode: one independent and any number of dependents.
	 */
	public IndepDepTableModel(String[] columns, boolean reverse)
	{
		// Allocate as many rows as there are elements in "columns"
		data = new Object[columns.length][3];
		
		// Fill in each row data from supplied array, using defaults of false.
		for(int nn = 0; nn < columns.length; nn++)
		{
			data[nn][NAME_COLUMN]        = columns[nn];
			data[nn][INDEPENDENT_COLUMN] = new Boolean(false);
			data[nn][DEPENDENT_COLUMN]   = new Boolean(false);
		}
		
		this.reverse = reverse;

	}
	
	@Override
	public int getColumnCount() {
		return columnNames.length;
	}

	@Override
	public int getRowCount() {
		return data.length;
	}
	
	@Override
    public String getColumnName(int col) {
        return columnNames[col];
	}

	@Override
	public Object getValueAt(int row, int col) {
		return data[row][col];
	}
	
	/**
	 * The class is read from row 0, so both check columns report Boolean and render as check
	 * boxes. A model with no rows has no row 0, and this call throws.
	 */
	public Class getColumnClass(int col) {
        return getValueAt(0,col).getClass();
    }
	
	public boolean isCellEditable(int row, int col) {
            // Only the check boxes should be editable, not the name of the column
            if(col < 1)
            	return false;
            else
            	return true;
    }
	
    /**
     * For the two check columns the value must be a non-null Boolean, because it is cast and
     * unboxed before it is stored. Unchecking a box (false) never touches other cells; only
     * checking one clears the conflicting cells.
     */
    public void setValueAt(Object value, int row, int col) {
                
        // Enforce constraints on data
        switch(col)
        {
        case NAME_COLUMN:
        	// Don't allow editting of the column name
        	return;
        	
        case INDEPENDENT_COLUMN:

        	if((Boolean)value == true)
        	{
        		// Only allow 1 independent variable to be set at a time in reverse mode
        		if(reverse)
        		{
        			// For example, with rows A, B and C and A checked as independent in reverse
        			// mode, checking C clears A here, and C itself is written after the switch.
        			for(int nn = 0; nn < this.getRowCount(); nn++)
        			{
        				if(nn != row)
        				{
        					data[nn][INDEPENDENT_COLUMN] = new Boolean(false);
        				}
        			}
        			
        		}
        		
        		// no variable should be indepent and dependent
        		data[row][DEPENDENT_COLUMN]  = new Boolean(false);
        	} 
        	
        	
        	break;
        case DEPENDENT_COLUMN:
        	
        	if((Boolean)value == true)
        	{
        		// Only allow 1 dependent variable to be set at a time (unless reverse specified)
        		if(!reverse)
        		{
        			for(int nn = 0; nn < this.getRowCount(); nn++)
        			{
        				if(nn != row)
        				{
        					data[nn][DEPENDENT_COLUMN] = new Boolean(false);
        				}
        			}
        		}
        		// no variable should be indepent and dependent
        		data[row][INDEPENDENT_COLUMN]  = new Boolean(false);
        	} 
        	
        	break;
        }

        // The edited cell is stored only here. The switch above only clears conflicting cells, and
        // the name column returns before reaching this line.
        data[row][col]  = value;
        // This is a whole-table event, because cells in other rows may have been cleared along
        // with the edited one.
        fireTableDataChanged();
    }
    
    /**
     *  Get the string name of the first dependent varible that is checked in the table.
     *  
     *  @return 	null if no check boxes are set, or string corresponding to the variable name
     */
    public String getDependentVariable()
    {
    	// Picks the lowest-numbered checked row. In reverse mode, if several dependents are
    	// checked, the rest are ignored. Returns null when none is checked.
    	return getFirstTrue(DEPENDENT_COLUMN);
    }
    
    /**
     *  Get the string name of the first independent varible that is checked in the table.  If there is no variable
     *  checked, then return null.
     *  
     *  @return          String name of independent variable
     */
    public String getIndependentVariable()
    {
    	return getFirstTrue(INDEPENDENT_COLUMN);
    }
    
    /**
     * Get an array of the names of all of the variables checked as independent variables.
     * 
     * If no data is found in independent variable column, then null is returned.
     * 
     * @return           String array containing the name(s) of indepedent variable(s).
     */
    public String[] getIndependentVariables()
    {
    	// Returns null, not an empty array, when no row is checked.
    	return getAllTrues(INDEPENDENT_COLUMN);
    }
    
    /**
     * Get an array of the names of all of the variables checked as dependent variables.
     * 
     * If no data is found in dependent variable column, then null is returned.
     * 
     * @return           String array containing the name(s) of dependent variables(s).
     */
    public String[] getDependentVariables()
    {
    	return getAllTrues(DEPENDENT_COLUMN);
    }
    
    /**
     *  Get all of the string names of the columns that have a true value in them, per column type.
     *  
     *  @return 	null if no check boxes are set, or string corresponding to the variable name
     */
    private String[] getAllTrues(int column)
    {
    	// Two passes: the first counts the checked rows so the result has exactly that size, and
    	// the second fills it in row order.
    	String[] returnStrings = null;
    	int count = 0;
    	
    	// Find out how many elements are found to be true
    	for(int nn = 0; nn < this.getRowCount(); nn++)
    	{
    		// Every flag cell must hold a Boolean, since a null cell cannot be unboxed here.
    		if((Boolean)data[nn][column] == true)
    		{
    			count++;
    		}
    	}
    	
    	if(count == 0) return returnStrings;
    	
    	returnStrings = new String[count];
    	
    	int writeIndex = 0;
    	for(int nn = 0; nn < this.getRowCount(); nn++)
    	{
    		// The writeIndex bound keeps the fill within the counted size.
    		if((Boolean)data[nn][column] == true && writeIndex < returnStrings.length)
    		{
    			returnStrings[writeIndex] = (String)data[nn][NAME_COLUMN];
    			writeIndex++;
    		}
    	}

    	
    	return returnStrings;
    }
    
    
    /**
     *  Get the string name of the first varible that is checked in this column.
     *  
     *  @return 	String corresponding to the first variable name that has a true value in this column.
     */
    private String getFirstTrue(int column)
    {
    	String returnString = null;

    	for(int nn = 0; nn < this.getRowCount(); nn++)
    	{
    		if((Boolean)data[nn][column] == true)
    		{
    			returnString = (String)data[nn][NAME_COLUMN];
    			break;
    		}
    	}
    	
    	return returnString;
    }
    
    /**
     *  Set the check state of this column.
     *  
     *  @param state      State to set column to
     */
    private void setCheckState(String rowName, int column, boolean state)
    {
    
    	// A name with no matching row is ignored silently. Going through setValueAt applies the
    	// same clearing rules as a click and fires the same event.
    	int rowNumber = this.getRowNumber(rowName);
    	
    	
    	if(rowNumber >= 0)
    	{
    		setValueAt(new Boolean(state), rowNumber, column);
    	}
    	

    }
    
    /**
     * Get the row number corresponding to this string.
     * 
     * @return  -1 if no row corresponds to this string, or non-negative number corresponding ot a row in the table model.
     */
    protected int getRowNumber(String rowString)
    {

    	// The match is exact and case-sensitive, and with duplicate names the first row wins. A
    	// null rowString makes compareTo throw.
    	for(int rowNumber = 0; rowNumber < data.length; rowNumber++)
    	{
    		if(((String)data[rowNumber][NAME_COLUMN]).compareTo(rowString) == 0)
    		{
    			// strings match
    			return rowNumber;
    		}
    	}
    	
    	return -1;
    }
    
    /**
     * In the default mode this also unchecks the dependent box in every other row, and it clears
     * this row's independent box.
     */
    public void setDepenedentChecked(String nameOfVariable) // set the checkbox for nameOfVariable in the dependent variable to true
    {
    	setCheckState(nameOfVariable, DEPENDENT_COLUMN, true);
    }
    
    /**
     * Also clears this row's dependent box. In reverse mode it unchecks the independent box in
     * every other row.
     */
    public void setIndepenedentChecked(String nameOfVariable)
    {
    	setCheckState(nameOfVariable, INDEPENDENT_COLUMN, true);
    }
}
