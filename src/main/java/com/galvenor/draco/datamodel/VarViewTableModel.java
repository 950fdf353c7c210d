/*
 * Shows each variable of a StatTableModel as one row of a four-column summary: its name,
 * observation count, short type name and description. Each cell is read live from the wrapped
 * model, so nothing here is cached. Once added with the model's addUpdater, every change to the
 * model reaches update, which fires structure and data events so the view asks again.
 */
package com.galvenor.draco.datamodel;

import com.galvenor.draco.general.ui.StatTableModelUpdatable;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

public class VarViewTableModel extends AbstractTableModel implements TableModelListener, StatTableModelUpdatable {
	private static final int NUM_COLUMNS = 4;
	
	private static final int COLUMN_NAME = 0;
	private static final int COLUMN_OBSERVATIONS = 1;
	private static final int COLUMN_TYPE = 2;
	private static final int COLUMN_DESCRIPTION = 3;
	
	StatTableModel data = null;
	
	public VarViewTableModel (StatTableModel data) {
		super();
		this.data = data;
	}
	
	/**
	 * Each row here is one variable (column) of the underlying data model
	 */
	public int getRowCount() {
		return data.getColumnCount();
	}

	public int getColumnCount() {
		return NUM_COLUMNS;
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		Object val = null;
		String colname = data.getColumnName(rowIndex);
		switch (columnIndex) {
		case COLUMN_NAME:
			val = colname;
			break;
		case COLUMN_OBSERVATIONS:
			// The count is looked up by name, so if two columns share a name, both rows show the
			// count of the first match.
			val = new Integer(data.getObeservationCount(colname));
			break;
		case COLUMN_TYPE:
			// Class.toString gives e.g. "class java.lang.Double", trimmed to "Double"; with no dot
			// the cell stays null.
			String type = data.getColumnClass(rowIndex).toString();
			int dotIndex = type.lastIndexOf(".");
			if (dotIndex != -1)
				val = type.substring(dotIndex+1);
			break;
		case COLUMN_DESCRIPTION:
			val = data.getDescription(rowIndex);
			break;
		default:
			val = null;
		}
		return val;
	}
	
	public String getColumnName(int column) {
		String s = null;
		switch (column) {
		case COLUMN_NAME:
			s = "Variable";
			break;
		case COLUMN_OBSERVATIONS:
			s = "# Observations";
			break;
		case COLUMN_TYPE:
			s = "Type";
			break;
		case COLUMN_DESCRIPTION:
			s = "Description";
			break;
		default:
			s = null;
		}
		return s;
	}

	public void tableChanged(TableModelEvent e) {} //Never change this table except for outside calls

	public void update(StatTableModel model) {
		fireTableStructureChanged();
		fireTableDataChanged();
	}
}
