/*
 * Presents a StatTableModel and a list of VariableSelectionColumn objects as a Swing table: each
 * data variable is one row, column 0 shows its name, and each later column is a check box saying
 * whether that selection column holds the variable. Edits pass through setValueAt into the
 * selection columns. When a variable is ticked in one column, exclusive columns are cleared of it,
 * and each edit then sends a whole-table change event to every registered listener.
 */
package com.galvenor.draco.application.plugin.ui;

import com.galvenor.draco.application.plugin.VariableSelectionColumn;
import com.galvenor.draco.datamodel.StatTableModel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.EventListenerList;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * Table model listing the data variables as rows and the plugin's
 * selection columns as check box columns.
 *
 */
public class SelectionTableModel implements TableModel {
    private static final String VARIABLE_NAME_COLUMN = "Variable";
    
    private StatTableModel statModel = null;
    private List<VariableSelectionColumn> cols = null;
    
    protected EventListenerList listener = null;
    
    public SelectionTableModel(List<VariableSelectionColumn> cols, StatTableModel statModel) {
        this.cols = cols;
        
        // A null list becomes an empty one, so the table still has its name column and
        // getColumnCount returns 1.
        if ( this.cols == null ) {
            this.cols = new ArrayList<VariableSelectionColumn>(0);
        }
        
        this.statModel = statModel;
        
        listener = new EventListenerList();
    }
    
    public void addTableModelListener(TableModelListener l) {
        listener.add(TableModelListener.class, l);
    }
    
    public Class<?> getColumnClass(int columnIndex) {
        if ( columnIndex == 0 ) {
            return String.class;
        } else {
            return Boolean.class;
        }
    }

    public int getColumnCount() {
        // One extra column holds the names, so table column n maps to cols index n - 1.
        return cols.size() + 1;
    }

    public String getColumnName(int columnIndex) {
        if ( columnIndex == 0 ) {
            return VARIABLE_NAME_COLUMN;
        } else {
            return cols.get(columnIndex - 1).getTitle();
        }
    }

    public int getRowCount() {
        // Each column of the data model is one variable row, which is why getVariable is indexed
        // by the row.
        return statModel.getColumnCount();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        
        // Any failure, such as an out-of-range index or a missing variable, is swallowed and the
        // cell shows null.
        try {
            String varName = statModel.getVariable(rowIndex).getName();
            
            if ( columnIndex == 0 ) {
                return varName;
            } else {
                VariableSelectionColumn vsCol = cols.get(columnIndex - 1);
                return new Boolean(vsCol.isSelected(varName));
            }
        } catch (Exception e) {}
        
        return null;
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        if ( columnIndex == 0 ) {
            return false;
        } else {
            return true;
        }
    }

    public void removeTableModelListener(TableModelListener l) {
        listener.remove(TableModelListener.class, l);

    }

    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        
        if ( columnIndex == 0 ) return;
        
        // A non-Boolean value changes nothing, but the change event below is still fired.
        if ( aValue instanceof Boolean ) {
            
            String varName = statModel.getVariable(rowIndex).getName();
            
            if ( ((Boolean)aValue).booleanValue() ) {
                /* selected */
                cols.get(columnIndex - 1).setSelected(varName);
                // Conflicts are resolved only on selecting; clearing a tick never touches other
                // columns.
                checkExclusivity(columnIndex, varName);
            } else {
                /* unselected */
                cols.get(columnIndex - 1).setUnselected(varName);
            }
            
        }
        
        this.fireTableModelChanged();
    }

    /**
     * Handle the case where one column uses the variable
     * and the other is exclusive.  Correct with the added
     * variable.
     * 
     * @param columnIndex Column index (non zero-based)
     * @param varName Name of newly selected variable
     */
    private void checkExclusivity(int columnIndex, String varName) {
        VariableSelectionColumn thisCol = cols.get(columnIndex - 1);
        
        for (VariableSelectionColumn col : cols ) {
            // A column is skipped if it is the edited one, or if neither it nor the edited column
            // is exclusive. Example: ticking X in a non-exclusive column clears X from every
            // exclusive column, and ticking X in an exclusive column clears it from every other
            // column.
            if (thisCol == col || (!thisCol.isExclusive() && !col.isExclusive() )) continue;
            col.setUnselected(varName);
        }
    }
    
    /**
     * Fire a new table audit.
     * 
     */
    public void fireTableModelChanged() {
        TableModelEvent evt = new TableModelEvent(this);
        
        Object[] listeners = listener.getListenerList();
        
        // The listener list stores class and listener in pairs, so it steps by two from the end
        // and notifies the most recently added listener first.
        for( int i = listeners.length-2; i>=0; i-=2) {
            if(listeners[i]==TableModelListener.class) {
                ((TableModelListener)listeners[i+1]).tableChanged(evt);
            }
        }
    }

}
