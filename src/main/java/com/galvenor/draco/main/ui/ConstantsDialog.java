/*
 * Shows and edits the named constants of a StatTableModel in a child frame of the application.
 * getJConstantsTable wraps the list from parentmodel.getConstants() in the inner
 * ConstantsTableModel, which keeps that reference and adds to, removes from and edits it directly.
 * The add and remove toolbar buttons are built on the first call to getToolbarButtons and handled
 * in actionPerformed, which tells them apart by object identity, so the handler can only act once
 * that method has run. fireConstantsChange lets other code refresh the table after the list
 * changes elsewhere.
 */
package com.galvenor.draco.main.ui;

import com.galvenor.draco.application.ApplicationManager;
import com.galvenor.draco.application.ChildFrame;
import com.galvenor.draco.datamodel.Constant;
import com.galvenor.draco.datamodel.StatTableModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;

/**
 * This dialog managed the user defined "constants" within the data.
 *
 */
public class ConstantsDialog extends ChildFrame implements ActionListener {
    private static final String DIALOG_NAME = "Constants";
    private static final String HELP_KEY = "constants";
    private static final String PATH_TO_ICON = "/com/galvenor/draco/main/ui/images/constant.png";
    /**
     * It is not assigned in the code shown, so the name prompt in actionPerformed is opened with a
     * null parent component.
     */
    private JDialog myself = null;

    private JPanel jContentPane = null;
    private JScrollPane jScrollPane = null;
    private JTable jConstantsTable = null;
    private StatTableModel parentmodel = null;
    private ConstantsTableModel model = null;
    private JButton add_button = null;
    private JButton rem_button = null;

    /**
     * Construct the dialog from the table model from the main ui.
     * @param parentmodel
     */
    public ConstantsDialog(StatTableModel parentmodel) {
        super(DIALOG_NAME, true, true, true, true);
        this.parentmodel = parentmodel;

        // initialize must come after parentmodel is set, because building the table reads
        // parentmodel.getConstants().
        initialize();
    }

    /**
     * initialize the dialog box (non-parent)
     * @return void
     */
    private void initialize() {
        this.setSize(300, 350);
        this.setTitle(DIALOG_NAME);
        this.setContentPane(getJContentPane());
        super.setIcon(PATH_TO_ICON);
    }

    /**
     * This method initializes jContentPane
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getJContentPane() {
        if (jContentPane == null) {
            jContentPane = new JPanel();
            jContentPane.setLayout(new BorderLayout());
            jContentPane.add(getJScrollPane(), BorderLayout.CENTER);
        }
        return jContentPane;
    }

    /**
     * This method initializes jScrollPane
     * 
     * @return javax.swing.JScrollPane
     */
    private JScrollPane getJScrollPane() {
        if (jScrollPane == null) {
            jScrollPane = new JScrollPane();
            jScrollPane.setViewportView(getJConstantsTable());
        }
        return jScrollPane;
    }

    /**
     * This method initializes jConstantsTable
     * 
     * @return javax.swing.JTable
     */
    private JTable getJConstantsTable() {
        if (jConstantsTable == null) {
            // The model is created once, together with the table, and every later add, remove or
            // edit goes through this instance.
            model = new ConstantsTableModel(parentmodel.getConstants());
            jConstantsTable = new JTable();
            jConstantsTable.setModel(model);
            // Selection is by whole rows, so getSelectedRow in actionPerformed names the constant
            // to remove.
            jConstantsTable.setColumnSelectionAllowed(false);
            jConstantsTable.setCellSelectionEnabled(false);
            jConstantsTable.setRowSelectionAllowed(true);
        }
        return jConstantsTable;
    }
    /**
     * Fires the table model events when constants are added
     *
     */
    public void fireConstantsChange() {
        // Update the model
        model.fireTableDataChanged();
        // A structure change makes the JTable rebuild its columns from the model as well as reload
        // its rows.
        model.fireTableStructureChanged();
    }

    /* (non-Javadoc)
     * @see com.galvenor.draco.application.ChildFrame#getMenuItems()
     */
    @Override
    public JMenu[] getMenuItems() {
        return null;
    }

    /* (non-Javadoc)
     * @see com.galvenor.draco.application.ChildFrame#getToolbarButtons()
     */
    @Override
    public Component[] getToolbarButtons() {
        // The buttons are cached in the inherited toolbarButtons field, so add_button and
        // rem_button stay the same objects that actionPerformed compares against.
        if (toolbarButtons == null) {
            ArrayList buttons = new ArrayList();

            // add
            add_button = new JButton();
            add_button.setToolTipText("Add a constant");
            add_button.setIcon(ApplicationManager.GetIcon("ADD"));
            add_button.addActionListener(this);
            buttons.add(add_button);

            // remove
            rem_button = new JButton();
            rem_button.setToolTipText("Remove selected");
            rem_button.setIcon(ApplicationManager.GetIcon("REMOVE"));
            rem_button.addActionListener(this);
            buttons.add(rem_button);

            // The array is sized from the list, here two entries: add then remove.
            toolbarButtons = new Component[buttons.size()];

            buttons.toArray(toolbarButtons);
        }

        return toolbarButtons;
    }

    /* (non-Javadoc)
     * @see com.galvenor.draco.application.ChildFrame#isRenameable()
     */
    @Override
    public boolean isRenameable() {
        return false;
    }

    /**
     * Events from any source other than the two toolbar buttons are ignored.
     */
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();

        if (source == add_button) {
            JTextField cname = new JTextField();
            cname.setText("New_Constant");
            Object[] options = {"Ok", "Cancel"};
            // showOptionDialog returns the index of the chosen option: "Ok" is index 0, which
            // equals OK_OPTION, "Cancel" gives 1 and closing the window gives CLOSED_OPTION (-1),
            // so only Ok adds the constant.
            if (JOptionPane.showOptionDialog(myself, cname, "Enter a name for new constant", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]) == JOptionPane.OK_OPTION) {
                // The text is passed as typed, with no trimming; a name already in the list is
                // dropped by addConstant without any message.
                model.addConstant(cname.getText());
                cname = null;
            }
        } else if (source == rem_button) {
            // getSelectedRow returns -1 when no row is selected; removeConstant(int) then removes
            // nothing but still fires its events.
            int selected_constant = getJConstantsTable().getSelectedRow();
            model.removeConstant(selected_constant);
        }
    }

    /**
     * @see com.galvenor.draco.application.ChildFrame#getHelpKey()
     */
    public String getHelpKey() {
        return HELP_KEY;
    }

    /**
     * Table model for the constants table
     *
     */
    private class ConstantsTableModel extends AbstractTableModel {

        /**
         * Column 0 shows the constant's name and column 1 its value.
         */
        private String[] columnNames = {"Constant","Value"};

        private ArrayList constants = null;

        public ConstantsTableModel(ArrayList constants) {
            this.constants = constants;
        }

        /* (non-Javadoc)
         * @see javax.swing.table.TableModel#getColumnCount()
         */
        public int getColumnCount() {
            return columnNames.length;
        }

        /* (non-Javadoc)
         * @see javax.swing.table.TableModel#getRowCount()
         */
        public int getRowCount() {
            // A null list is shown as an empty table.
            if (constants == null) {
                return 0;
            }
            return constants.size();
        }

        /* (non-Javadoc)
         * @see javax.swing.table.AbstractTableModel#getColumnName(int)
         */
        public String getColumnName(int col) {
            return columnNames[col];
        }

        /* (non-Javadoc)
         * @see javax.swing.table.TableModel#getValueAt(int, int)
         */
        public Object getValueAt(int row, int col) {
            // Row indexes map straight to positions in the constants list.
            Constant current_row = (Constant) constants.get(row);

            if (col == 0) {
                return current_row.getName();
            }

            return current_row.getValue();
        }

        /* (non-Javadoc)
         * @see javax.swing.table.AbstractTableModel#getColumnClass(int)
         */
        public Class getColumnClass(int col) {
            // Declaring Double for the value column makes JTable use its numeric renderer and
            // editor, so setValueAt receives a Double.
            if (col == 0) {
                return String.class;
            }
            return Double.class;
        }

        /* (non-Javadoc)
         * @see javax.swing.table.AbstractTableModel#isCellEditable(int, int)
         */
        public boolean isCellEditable(int row, int col) {
            // Only the value column is editable; a name cannot be changed once the constant is
            // added.
            if (col == 0) {
                return false;
            }
            return true;
        }

        /* (non-Javadoc)
         * @see javax.swing.table.AbstractTableModel#setValueAt(java.lang.Object, int, int)
         */
        public void setValueAt(Object value, int row, int col) {
            ((Constant) constants.get(row)).setValue((Double) value);
            // Firing the cell update makes the table repaint the edited value.
            fireTableCellUpdated(row, col);
        }

        /**
         * Determine if a constant is already in the list
         * @param name_of_constant
         * @return the result
         */
        private boolean isConstant(String name_of_constant) {
            boolean found = false;
            int i = 0;

            // The scan stops at the first match; compareTo is case-sensitive, so "Rate" and "rate"
            // count as different constants.
            while (i < constants.size() && !found) {
                Constant current_row = (Constant) constants.get(i);
                found = (current_row.getName().compareTo(name_of_constant) == 0);
                i++;
            }

            return found;
        }

        /**
         * Insert a constant into the table model
         * @param name_of_constant
         */
        public void addConstant(String name_of_constant) {
            // A name already present leaves the list unchanged and fires no events.
            if (!isConstant(name_of_constant)) {
                Constant insert = new Constant(name_of_constant);
                constants.add(insert);
                // Notify the model
                fireTableStructureChanged();
                fireTableDataChanged();
            }
        }

        /**
         * Remove a constant from the model
         * @param name_of_constant
         */
        public void removeConstant(String name_of_constant) {
            // Search
            String current_row = null;

            // Names are read through getValueAt column 0, and the events below fire even when no
            // name matches.
            for (int i = 0; i < getRowCount(); i++) {
                // Check this row
                current_row = (String) getValueAt(i, 0);

                // Only the first match is removed; addConstant keeps names unique, so there is
                // normally at most one.
                if (name_of_constant.compareTo(current_row) == 0) {
                    constants.remove(i);
                    break;
                }
            }

            // Notify the model
            fireTableStructureChanged();
            fireTableDataChanged();
        }

        /**
         * Remove a constant from the model
         * @param row of the constant to remove
         */
        public void removeConstant(int row) {
            // Out-of-range rows, including -1 from an empty selection, leave the list unchanged.
            if (row >= 0 && row < getRowCount()) {
                constants.remove(row);
            }

            // Notify the model
            fireTableStructureChanged();
            fireTableDataChanged();
        }
    }
}
