/*
 * Internal frame that lists summary statistics for one column of a StatTableModel in a two-column
 * table and lets the user copy a selected statistic into the model's named constants. The
 * constructor looks up the column's VariableModel and wraps it in StatisticsTableModel, which
 * computes each value from that VariableModel whenever the table asks for it. The Data menu item
 * and the toolbar button both reach actionPerformed. That calls toConstant(), which creates or
 * updates a constant named after the column and statistic and then refreshes the main window's
 * constants dialog.
 */
package com.galvenor.draco.main.ui;

import com.galvenor.draco.application.ApplicationManager;
import com.galvenor.draco.application.ChildFrame;
import com.galvenor.draco.datamodel.Constant;
import com.galvenor.draco.datamodel.StatTableModel;
import com.galvenor.draco.datamodel.VariableModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class ColumnStats extends ChildFrame implements ActionListener
{

    private JPanel jContentPane = null;
    
    private static final String DIALOG_NAME = " Statistics";
    
    private static final String HELP_KEY = "columnstats";
    
    private static final String PATH_TO_ICON = "/com/galvenor/draco/main/ui/images/stats.png";
    
    private StatTableModel current_model = null;
    
    private String column_name = null;

    private JScrollPane jScrollPane = null;

    private JTable jTable = null;

    private JMenuItem to_constant_menuitem = null;

    private JButton to_constant_button = null;

    /**
     * Draco Constructor
     *
     */
    public ColumnStats(StatTableModel model, String column_name)
    {
        super(column_name + DIALOG_NAME, true, true, true, true);
        initialize();
        // Set again after initialize() because initialize() installs a generic title; reversing
        // the two calls would leave the generic title showing.
        this.setTitle(column_name + DIALOG_NAME);
        current_model = model;
        this.column_name = column_name;
        
        //populate table
        VariableModel var = current_model.getVariable(current_model.getColumnNumber(column_name));
        
        // Each table cell calls into the column's VariableModel through getStatValue, so the
        // values shown are whatever that model reports when the table paints.
        getJTable().setModel(new StatisticsTableModel(var));  
        
    }

    /**
     * This method initializes this
     */
    private void initialize() {
        this.setDefaultCloseOperation(javax.swing.JFrame.DISPOSE_ON_CLOSE);
        this.setTitle("Column Statistics");
        this.setSize(323, 205);
        this.setContentPane(getJContentPane());
        this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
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
            jScrollPane.setViewportView(getJTable());
        }
        return jScrollPane;
    }

    /**
     * This method initializes jTable
     * 
     * @return javax.swing.JTable
     */
    private JTable getJTable() {
        if (jTable == null) {
            jTable = new JTable();
            // Whole-row selection lets toConstant() take the statistic from getSelectedRow().
            jTable.setRowSelectionAllowed(true);
            jTable.setColumnSelectionAllowed(false);
        }
        return jTable;
    }
    
    /**
     * Copies the selected statistic into a constant named column_shortname; for example, column
     * height with the Mean row selected gives height_mean.
     */
    private void toConstant()
    {
        int row = getJTable().getSelectedRow();
        
        // getSelectedRow() returns -1 when nothing is selected, so with no selection the method
        // does nothing.
        if (row >= 0 && row < getJTable().getRowCount())
        {
            String stat = ((StatisticsTableModel) getJTable().getModel()).getShortName(row);
            String constant_name = new String (column_name + "_" + stat);
            boolean found = true;
            Object value = ((StatisticsTableModel) getJTable().getModel()).getStatValue(row);
            
            // Only Number values are stored. A null statistic, such as a variance whose standard
            // deviation is null, is ignored, and the constants dialog is not refreshed.
            if (value != null && Number.class.isAssignableFrom(value.getClass()))
            {
                found = false;
                
                // Linear search by exact, case-sensitive name. The !found test stops at the first
                // match, whose value is replaced, so repeating the action updates one constant
                // instead of adding a duplicate.
                for (int i=0; i<current_model.getConstants().size() && (!found); i++)
                {
                    found = (constant_name.compareTo(current_model.getConstants().get(i).getName()) == 0);
                    if (found)
                    {
                        current_model.getConstants().get(i).setValue((Number)value);
                    }
                }
                
                if (!found)
                {
                    current_model.getConstants().add(new Constant(constant_name, (Number)value));
                }
                
                // Refreshes so the constants dialog shows the new or changed value.
                getMainWindow().updateConstantsDialog();
            }
        }
        
    }

    public JMenu[] getMenuItems()
    {
        // menuItems is inherited and cached, so the Data menu and its listener are built once;
        // to_constant_menuitem stays null until this first call.
        if (menuItems == null)
        {
            ArrayList items = new ArrayList();
            
            JMenu data = DynamicMainMenuBar.GetGenericDataMenu();
            to_constant_menuitem = new JMenuItem("Selection to Constant");
            to_constant_menuitem.addActionListener(this);
            data.add(to_constant_menuitem);
            
            items.add(data);
            
            menuItems = new JMenu[items.size()];
            items.toArray(menuItems);             
        }

        return menuItems;
    }
    
    public Component[] getToolbarButtons()
    {
        // Same once-only caching for the toolbar, through the inherited toolbarButtons field.
        if (toolbarButtons == null)
        {
            ArrayList buttons = new ArrayList();
            
            to_constant_button = new JButton();
            to_constant_button.setToolTipText("Selection to Constant");
            to_constant_button.setIcon(ApplicationManager.GetIcon("ADD"));
            to_constant_button.addActionListener(this);
            buttons.add(to_constant_button);

            
            toolbarButtons = new Component[buttons.size()];
            buttons.toArray(toolbarButtons);
        }
        
        return toolbarButtons;
    }

    public boolean isRenameable()
    {
        return true;
    }
    public void actionPerformed(ActionEvent e)
    {
        
        Object object = e.getSource();
        
        // The menu item and the toolbar button share one action; any other source is ignored.
        if (object == to_constant_menuitem || object == to_constant_button)
        {
            toConstant();
        }
        
    }

    public String getHelpKey()
    {
        return HELP_KEY;
    }
    
    /**
     * Fixed seven-row table in which the ROW_ constants index names and short_names in parallel.
     * Adding a statistic means extending both arrays and getStatValue in the same order.
     */
    private class StatisticsTableModel extends AbstractTableModel
    {
        private static final int ROW_COUNT = 0;
        private static final int ROW_MEAN = 1;
        private static final int ROW_MEDIAN = 2;
        private static final int ROW_VARIANCE = 3;
        private static final int ROW_STDEV = 4;
        private static final int ROW_MAX = 5;
        private static final int ROW_MIN = 6;

        private final String[] names = new String[]
        {"Observations", "Mean", "Median", "Variance", "Standard Deviation", "Maximum Value", "Minimum Value"};
        
        private final String[] short_names = new String[]
        {"obs", "mean", "median", "var", "std", "max", "min"};
        
        private VariableModel model = null;
        
        public StatisticsTableModel(VariableModel model)
        {
            this.model = model;
        }

        public int getColumnCount()
        {
            return 2;
        }

        public int getRowCount()
        {
            return names.length;
        }
        
        public String getColumnName(int column)
        {
            
            switch (column)
            {
                case 0:
                    return "Statistic";
                case 1:
                    return "Value";
                default:
                    return "Error...";
            }
            
        }
        
        public Object getValueAt(int row, int column)
        {

            // Any column other than 0 yields the value, matching a getColumnCount() of 2.
            if (column == 0)
                return getStatName(row);
            else
                return getStatValue(row);
            
        }
        
        /**
         * Expects row in 0 to 6; unlike getShortName it has no fallback.
         */
        private String getStatName(int row)
        {
            return names[row];
        }
        
        /**
         * Out-of-range rows yield err instead of throwing.
         */
        public String getShortName(int row)
        {
            String short_name = "err";
            
            if (row >= 0 && row < short_names.length)
            {
                short_name = short_names[row];
            }
            
            return short_name;
        }
        
        /**
         * Statistics come straight from the VariableModel, except the count, which is boxed as an
         * Integer, and the variance, which is derived as the square of the standard deviation: a
         * standard deviation of 1.5 gives 2.25.
         */
        public Object getStatValue(int row)
        {
            switch (row)
            {
                case ROW_COUNT:
                    return new Integer(model.getObservationCount());
                case ROW_MEAN:
                    return model.getMean();
                case ROW_MEDIAN:
                    return model.getMedian();
                case ROW_VARIANCE:
                    try
                    {
                        return new Double(Math.pow(model.getColumnStandardDeviation().doubleValue(),2));
                    }
                    catch (NullPointerException e)
                    {
                        // A null standard deviation makes doubleValue() throw; returning null
                        // instead leaves the cell empty and makes toConstant skip the row.
                        return null;
                    }
                case ROW_STDEV:
                    return model.getColumnStandardDeviation();
                case ROW_MAX:
                    return model.getMaximumValue();
                case ROW_MIN:
                    return model.getMinimumValue();
            }
        
            // Rows outside 0 to 6 yield null.
            return null;
        }
        

    }

}
