package com.galvenor.draco.main.ui;

import com.galvenor.draco.application.ChildFrame;
import com.galvenor.draco.datamodel.StatTableModel;
import com.galvenor.draco.general.ui.EquationPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class ColumnEquationsDialog extends ChildFrame
{

    private JPanel jContentPane = null;

    private static final String DIALOG_NAME = "Set Column Values";
    
    private static final String HELP_KEY = "equations";
    
    private static final String PATH_TO_ICON = "/com/galvenor/draco/main/ui/images/icons/eqn.png";
    
    /**
     * This is the panel for the button section
     */
    private JPanel bottomPanel = null;

    /**
     * This is the panel for the buttons
     */
    private JPanel jPanel = null;

    /**
     * This is the button that cancels setting the columns selected
     */
    private JButton cancel_set_values_button = null;

    /**
     * This is the button that execute the equation
     */
    private JButton set_values_button = null;

    /**
     * This is the panel that creates and holds the equations to enter
     */
    private EquationPanel eqn_panel = null;
    
    /**
     * Table model of the selected columns
     */
    private StatTableModel current_model = null;
    
    /**
     * Column to perform operations on 
     */
    private String column_to_set = null;
    
    /**
     * Draco Constructor
     * 
     * @param current_model - MVC Model of the current data being worked with
     * @param column_to_set - The column to be computed
     */
    public ColumnEquationsDialog (StatTableModel current_model, String column_to_set)
    {
        // DIALOG_NAME is also set as the title in initialize.
        super(DIALOG_NAME, true, false, true, true);

        this.current_model = current_model;
        this.column_to_set = column_to_set;
        
        // The fields must be assigned before this call, because the lazily built equation panel
        // reads current_model and column_to_set.
        initialize();
    }

    /**
     * This method initializes this
     */
    private void initialize()
    {
        this.setTitle(DIALOG_NAME);
        this.setPreferredSize(new java.awt.Dimension(200, 250));
        this.setDefaultCloseOperation (JFrame.DISPOSE_ON_CLOSE);
        // The window opens at 500x250; the preferred size above is a separate, narrower value.
        this.setSize(500, 250);
        this.setContentPane(getJContentPane());
        super.setIcon(PATH_TO_ICON);
    }

    /**
     * Built once and reused, so the equation read in performComputations comes from the same panel
     * the user edited.
     */
    private EquationPanel getEqn_panel()
    {
        if (eqn_panel == null)
        {
            eqn_panel = new EquationPanel(current_model,column_to_set);
        }
        return eqn_panel;
    }

    /**
     * This method initializes jContentPane
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getJContentPane()
    {
        if (jContentPane == null)
        {
            BorderLayout borderLayout = new java.awt.BorderLayout();
            jContentPane = new JPanel();
            jContentPane.setLayout(borderLayout);
            borderLayout.setHgap(4);
            jContentPane.add(getBottomPanel(), java.awt.BorderLayout.SOUTH);
            jContentPane.add(getEqn_panel(), java.awt.BorderLayout.CENTER);
        }
        return jContentPane;
    }

    /**
     * This method initializes bottomPanel
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getBottomPanel()
    {
        if (bottomPanel == null)
        {
            bottomPanel = new JPanel();
            bottomPanel.setLayout(new BorderLayout());
            bottomPanel.add(getJPanel(), java.awt.BorderLayout.EAST);
        }
        return bottomPanel;
    }

    /**
     * This method initializes jPanel
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getJPanel()
    {
        if (jPanel == null)
        {
            FlowLayout flowLayout = new FlowLayout();
            jPanel = new JPanel();
            jPanel.setLayout(flowLayout);
            flowLayout.setAlignment(FlowLayout.RIGHT);
            // Added in this order, so the buttons read "Set Values" then "Cancel", aligned to the
            // right.
            jPanel.add(getSet_values_button(), null);
            jPanel.add(getCancel_set_values_button(), null);
        }
        return jPanel;
    }

    /**
     * This method initializes cancel_set_values_button
     * 
     * @return javax.swing.JButton
     */
    private JButton getCancel_set_values_button() {
        if (cancel_set_values_button == null) {
            cancel_set_values_button = new JButton();
            cancel_set_values_button.setText("Cancel");
            cancel_set_values_button.addActionListener(new java.awt.event.ActionListener() { 
                public void actionPerformed(java.awt.event.ActionEvent e) {    
                    dispose();
                }
            });
        }
        return cancel_set_values_button;
    }

    /**
     * This method initializes set_values_button
     * 
     * @return javax.swing.JButton
     */
    private JButton getSet_values_button() {
        if (set_values_button == null) {
            set_values_button = new JButton();
            set_values_button.setText("Set Values");
            set_values_button.addActionListener(new java.awt.event.ActionListener() { 
                public void actionPerformed(java.awt.event.ActionEvent e) {    
                    performComputations();
                }
            });
        }
        return set_values_button;
    }

    /**
     * Returns null, so this window adds no menus.
     */
    public JMenu[] getMenuItems()
    {
        return null;
    }
    
    /**
     * Returns null, so this window adds no toolbar buttons.
     */
    public Component[] getToolbarButtons()
    {
        return null;
    }

    /**
     * This window cannot be renamed.
     */
    public boolean isRenameable()
    {
        return false;
    }

    public String getHelpKey()
    {
        return HELP_KEY;
    }

    /**
     * When the user selects "Set Values" in the GUI, set the data accordingly
     *
     */
    public void performComputations()
    {
        
    	//progress bar indication that it is working
        JProgressBar progressBar = new JProgressBar();
        progressBar.setIndeterminate(true);
        progressBar.setString("Computing Values");
        progressBar.setStringPainted(true);
        JPanel progressPanel = new JPanel();
        progressPanel.add(progressBar);

        // The bottom panel uses BorderLayout with the buttons in EAST, so CENTER puts the progress
        // bar in the free space to their left.
        getBottomPanel().add(progressPanel, BorderLayout.CENTER);
        getBottomPanel().doLayout();

        //disable setting values again and turn cancel into close while computing
        getSet_values_button().setEnabled(false);
        // The same listener stays attached, so "Close" only disposes the dialog; the worker thread
        // already started keeps running and still sets the values.
        getCancel_set_values_button().setText("Close");

        getJPanel().doLayout();
        getJPanel().invalidate();
        
        // Runs on a separate thread so the event thread stays free to animate the progress bar
        // while values are computed.
        new Thread()
        {
            public void run()
            {
                int column_number = current_model.getColumnNumber(column_to_set);
                
                // -1 means the column name was not found in the model; then no values are set, but
                // the dialog is still closed below.
                if (column_number != -1)
                {
                    //do processing and set values
                    current_model.setColumnValues(column_number,
                            getEqn_panel().getEquation());
                }
                
                // Disposal is handed back to the event thread, since Swing windows are changed
                // there and this code runs on the worker thread.
                SwingUtilities.invokeLater(new Runnable()
                {
                   public void run()
                   {
                       dispose();
                   }
                });
            }
        }.start();        
        
    }
    
 

}
