package com.galvenor.draco.datamodel;

import javax.swing.table.AbstractTableModel;

/**
 * VariableSelectTableModel is a simple two column table that shows a series of
 * column names (from a Worksheet) and a check mark beside them allowing a
 * column to be picked.
 *
 */

public class VariableSelectTableModel extends AbstractTableModel
{
	String[] values = null;
	boolean[] selected = null;
	private String[] columnNames = { "Column", "Selected"
	};

	public VariableSelectTableModel(String[] values)
	{
		if (values == null)
		{
			throw new NullPointerException();
		}

		this.values = values;
		selected = new boolean[this.values.length];

		for (int i = 0; i < this.values.length; i++)
		{
			selected[i] = false;
		}
	}

	public int getColumnCount()
	{
		return 2;
	}

	public int getRowCount()
	{
		return values.length;
	}

	public Object getValueAt(int row, int column)
	{
		if (column == 0)
		{
			return values[row];
		}
		else
		{
			return new Boolean(selected[row]);
		}
	}

	public Class getColumnClass(int column)
	{
		// The column class is read from row 0, so column 0 is String and column 1 is Boolean,
		// which Swing draws as a check box.
		return getValueAt(0, column).getClass();
	}

	public boolean isCellEditable(int row, int column)
	{
		if (column < 1)
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	public void setValueAt(Object value, int row, int column)
	{
		if (column == 0)
		{
			return;
		}
		else
		{
			// Only Boolean values change the selection; other types leave it as it was but still
			// fire a change.
			if (value.getClass().isAssignableFrom(Boolean.class))
			{
				selected[row] = ((Boolean)value).booleanValue();
			}

			fireTableDataChanged();
		}
	}

	public String getColumnName(int column)
	{
		return columnNames[column];
	}

	/**
	 * Returns a list of the selected items
	 */
	public String[] getSelected()
	{
		String[] vector = null;
		int selectedSize = 0;

		for (int i = 0; i < getRowCount(); i++)
		{
			if (selected[i] == true)
			{
				selectedSize++;
			}
		}

		if
			(selectedSize == 0)
		{
			// Nothing selected gives null rather than an empty array, so callers must check for
			// null.
			return null;
		}

		vector = new String[selectedSize];

		// The second pass copies the chosen names in row order, filling exactly the count found in
		// the first pass.
		for (int i = 0, j = 0; i < getRowCount() && j < vector.length; i++)
		{
			if (selected[i] == true)
			{
				vector[j] = values[i];

				j++;

			}
		}

		return vector;
	}

	/**
	 * Sets all the items to matching values selected
	 */
	public void setSelected(String[] items)
	{
		if (values == null || selected == null)
		{
			return;
		}

		if
			(items == null)
		{
			return;
		}

		// This only adds selections and never clears any, and names not found are ignored.
		for (int i = 0; i < items.length; i++)
		{
			//Select the first value matching this item
			for (int j = 0; j < values.length && j < selected.length; j++)
			{
				if (values[j].compareTo(items[i]) == 0)
				{
					selected[j] = true;
					// Jumping j to the end stops at the first match, so if a name is repeated only
					// its first row is selected.
					j = values.length;
				}
			}
		}
	}
}
