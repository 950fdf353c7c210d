/*
 * Child frame where the user picks which data variables feed a plugin, by ticking the plugin's
 * selection columns in a table backed by SelectionTableModel. Its menu offers an options dialog
 * and a run command whose labels depend on the plugin type. A run goes through a GeneralWorker. On
 * success the results open in an InfoWindow and the table is disabled; on failure a
 * PluginErrorDialog opens. Closing the frame disposes the plugin.
 */
package com.galvenor.draco.application.plugin.ui;

import com.galvenor.draco.application.ChildFrame;
import com.galvenor.draco.application.plugin.Plugin;
import com.galvenor.draco.application.plugin.PluginData;
import com.galvenor.draco.application.plugin.PluginType;
import com.galvenor.draco.datamodel.StatTableModel;
import com.galvenor.draco.general.ui.GeneralWorker;
import com.galvenor.draco.general.ui.InfoWindow;
import com.galvenor.draco.main.ui.MainWindow;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * Data table that accepts user input to determine
 * variables, constants, etc. that will be used
 * in an algorithm or some other computation.
 * 
 */
public class PluginWindow extends ChildFrame implements ActionListener, PluginDataProvidingWindow {
    private static final String HELP_KEY = "plugins";
    private static final String REGRESSION_PERF_MENU = "Regression";
    private static final String ANALYSIS_PERF_MENU = "Analysis";
    private static final String OPTION_PERF_ITEM = "Options...";
    private static final String REGRESSION_PERF_ITEM = "Compute Regression...";
    private static final String ANALYSIS_PERF_ITEM = "Compute Analysis...";
    
    private static final int WIDTH = 350;
    private static final int HEIGHT = 200;
    
    private Plugin master = null;
    private JMenu [] menus = null;
    private JMenuItem runItem = null;
    private JMenuItem optItem = null;
    private JTable selectionTable = null;
    
    /**
     * Create a new PluginWindow based on the Plugin and
     * data model.
     * 
     * @param plugin
     * @param model
     */
    public PluginWindow(Plugin plugin, StatTableModel model) {
        super(plugin.getName(), true, true, true, true);
        master = plugin;
        initialize(model);
    }
    
    /**
     * Build the GUI
     * 
     * @param model
     */
    private void initialize(StatTableModel model) {
        JScrollPane sPane = new JScrollPane();
        
        // Ticks are written into the column objects returned by getSelectionColumns.
        SelectionTableModel stmodel =
            new SelectionTableModel(master.getSelectionColumns(), model);
        selectionTable = new JTable(stmodel);
        
        sPane.setViewportView(selectionTable);
        this.getContentPane().add(sPane);
        
        this.addInternalFrameListener( new InternalFrameAdapter() {
            public void internalFrameClosing(InternalFrameEvent e) {
                // The plugin is disposed before the frame finishes closing, so it is released
                // whenever this window closes.
                master.dispose();
                super.internalFrameClosing(e);
            }
        });
        
        setSize(WIDTH,HEIGHT);
    }

    public String getHelpKey() {
        return HELP_KEY;
    }

    public JMenu[] getMenuItems() {
        // Menus are built once and cached. optItem and runItem are assigned only here, so
        // actionPerformed can match them only after this has run.
        if ( menus == null ) {
            menus = new JMenu[1];
            menus[0] = new JMenu( getProcessMenuName() );
            
            optItem = new JMenuItem(OPTION_PERF_ITEM);
            optItem.addActionListener(this);
            menus[0].add(optItem);
            // Options is greyed out when the plugin lists none, since the dialog would have no
            // widgets.
            if ( master == null || master.getOptions().size() == 0) {
                optItem.setEnabled(false);
            }
            
            runItem = new JMenuItem( getProcessItemName() );
            runItem.addActionListener(this);
            menus[0].add(runItem);
        }
        
        return menus;
    }

    public Component[] getToolbarButtons() {
        return null;
    }

    public boolean isRenameable() { return true; }
    
    /**
     * Get the menu name that is dependent on the type.
     * 
     * @return "Regression", "Analysis" or "Perform"
     */
    private String getProcessMenuName() {
        // Example: a regression plugin gives "Regression", and any type other than regression or
        // analysis gives "Perform".
        if ( master.getType() == PluginType.regression ) {
            return REGRESSION_PERF_MENU;
        } else if ( master.getType() == PluginType.analysis ) {
            return ANALYSIS_PERF_MENU;
        } else {
            return "Perform";
        }
    }
    
    /**
     * Get the item name that is dependent on the
     * type.
     * 
     * @return "Compute Regression...", "Compute Analysis..." or "Perform"
     */
    private String getProcessItemName() {
        // Same type check as getProcessMenuName, so the menu and item names always agree.
        if ( master.getType() == PluginType.regression ) {
            return REGRESSION_PERF_ITEM;
        } else if ( master.getType() == PluginType.analysis ) {
            return ANALYSIS_PERF_ITEM;
        } else {
            return "Perform";
        }
    }

    public void actionPerformed(ActionEvent e) {
        if ( e.getSource() == runItem ) {
            
            runPlugin();
            
            
        } else if ( e.getSource() == optItem ) {
            
            // The dialog shows itself and is modal, so this call returns only after it closes.
            new PluginOptionDialog(this, master.getOptions());
            
        }
    }
    
    /**
     * Run the plug-in, create a new window with the results.
     * This window will be disabled for all post-computation
     * changes.
     * 
     */
    private void runPlugin() {
        // Swing work inside doWork is posted with invokeLater, so it runs on the event dispatch
        // thread whichever thread calls doWork.
        new GeneralWorker(getMainWindow(), "Executing " + master.getName(),
                "Computing...", new GeneralWorker.WorkRoutine () {
                    
            public void doWork() {
                try {
                    master.execute(); 
                    
                    // Results are read once into a final local, so the posted task shows the text
                    // from this run.
                    final String results = master.getResults();
                    
                    SwingUtilities.invokeLater(new Runnable () {
                        public void run() {
                            getMainWindow().openWindow(
                                    new InfoWindow(master.getName() + " Results",
                                            results, false, true));
                        }
                    });
                    // Disabling the table after a successful run stops further selection edits.
                    // After a failure it stays editable, so the user can change the selection and
                    // run again.
                    SwingUtilities.invokeLater(new Runnable () {
                       public void run() {
                           selectionTable.setEnabled(false);
                       }
                    });
                    
                } catch (final Exception e) {
                                        
                    // Any exception from execute or getResults opens a modal error dialog titled
                    // with the plugin name.
                    SwingUtilities.invokeLater(new Runnable () {
                        public void run() {
                            new PluginErrorDialog(getMainWindow(), master.getName() + " Error", e)
                            .setVisible(true);
                        }
                    });
                }
            }
        });
    }
    
    public Plugin getPlugin() { return master; }

    public PluginData getPluginData() {
        // The plugin itself serves as its data, so the Plugin is returned where PluginData is
        // expected.
        return getPlugin();
    }
    
    public MainWindow getMainWindow() {
        // Public so PluginOptionDialog can reach the main window and its table model.
        return super.getMainWindow();
    }
    
}
