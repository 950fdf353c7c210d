package com.galvenor.draco.application.plugin.ui;

import com.galvenor.draco.application.ApplicationManager;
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

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * <c>PluginWindow</c> creates an <c>InternalFrame</c> given a master
 * plugin and the data model to select columns from.  The class then utilizes
 * the master Plugin to perform the necessary computations based off
 * the selected variables.
 * 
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
	private JMenu[] menus = null;
	private JMenuItem runItem = null;
	private JMenuItem optItem = null;
	
	private JTable selectionTable = null;
	
	/**
	 * Initializes the PluginWindow class given the master <c>Plugin</c> and
	 * the <c>StatTableModel</c> (which contains the data and variable names).
	 * 
	 * @param master - master Plugin to orchestrate operations
	 * @param stmodel - instance of StatTableModel that the Plugin uses
	 */
	
	public PluginWindow(Plugin master, StatTableModel stmodel) {
		super(master.getName(), true, true, true, true);
		this.master = master;
		
		initialize(stmodel);
	}
	
	private void initialize(StatTableModel stmodel) {
		JScrollPane selectionPane = new JScrollPane();
		
		SelectionTableModel sTableModel = new SelectionTableModel(master.getSelectionColumns(), stmodel);
		selectionTable = new JTable(sTableModel);
		
		selectionPane.setViewportView(selectionTable);
		
		getContentPane().add(selectionPane);
		
		this.addInternalFrameListener(new InternalFrameAdapter() {
			public void internalFrameClosing(InternalFrameEvent ife) {
				// The plugin is disposed as soon as the frame starts closing, before the default
				// closing handling runs.
				master.dispose();
				super.internalFrameClosing(ife);
			}
		});
		
		setSize(WIDTH,HEIGHT);
	}
	
	public String getHelpKey() {
	    return HELP_KEY;
	}
	
	/* (non-Javadoc)
	 * @see com.galvenor.draco.application.ChildFrame#getMenuItems()
	 */
	
	public JMenu[] getMenuItems() {
		/*
		 * Build a single menu holding the options item and
		 * the item that runs the plugin.
		 */
		
		if (menus == null) {
			// Built once and cached, so the options item's enabled state is fixed by the option
			// count at the first call.
			menus = new JMenu[1];
			menus[0] = new JMenu(getProcessMenuName());
			
			optItem = new JMenuItem(OPTION_PERF_ITEM);
			optItem.addActionListener(this);
			menus[0].add(optItem);
			
			// With no plugin or no options, the options item is disabled, so an empty options
			// dialog is never opened from the menu.
			if (master == null || master.getOptions() == null || master.getOptions().size() == 0) {
				optItem.setEnabled(false);
			}
			
			runItem = new JMenuItem(getProcessItemName());
			runItem.addActionListener(this);
			menus[0].add(runItem);
		}
		
		return menus;
	}
	
	/**
	 * Returns the toolbar component (an execute button) to the MainWindow of the program.
	 */
	
	public Component[] getToolbarButtons() {
		if (toolbarButtons == null) {
            // Built once; actionPerformed compares event sources against this first button.
            toolbarButtons = new Component[1];
            
            JButton runButton = new JButton();
            runButton.setToolTipText("Execute");
            runButton.setIcon(ApplicationManager.GetIcon("EXECUTE"));
            runButton.addActionListener(this);
            toolbarButtons[0] = runButton;
		}
		
		return toolbarButtons;
	}
	
	/* (non-Javadoc)
	 * @see com.galvenor.draco.application.ChildFrame#isRenameable()
	 */
	
	public boolean isRenameable() {
		return true;
	}
	
	private String getProcessMenuName() {
		/*
		 * Default to "Perform"
		 */
		
		if (master.getType() == PluginType.regression) {
			return REGRESSION_PERF_MENU;
		}
		if (master.getType() == PluginType.analysis) {
			return ANALYSIS_PERF_MENU;
		}
		return "Perform";
	}
	
	private String getProcessItemName() {
		/*
		 * Default to "Perform"
		 */
		
		if (master.getType() == PluginType.regression) {
			return REGRESSION_PERF_ITEM;
		}
		if (master.getType() == PluginType.analysis) {
			return ANALYSIS_PERF_ITEM;
		}
		return "Perform";
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	
	public void actionPerformed(ActionEvent ae) {
		// The menu item and the toolbar button both run the plugin.
		if (ae.getSource() == runItem | ae.getSource() == toolbarButtons[0]) {
			runPlugin();
		} else if (ae.getSource() == optItem) {
			// Blocks until the modal option dialog is closed, and the options are saved by then.
			new PluginOptionDialog(this, master.getOptions());
		}
	}
	
	private void runPlugin() {
		// doWork runs the plugin; its results and any exception are handed to the event dispatch
		// thread through invokeLater.
		new GeneralWorker(this.getMainWindow(), "Executing " + master.getName(), "Computing...", new GeneralWorker.WorkRoutine() {
			/* (non-Javadoc)
			 * @see com.galvenor.draco.general.ui.GeneralWorker.WorkRoutine#doWork()
			 */
			public void doWork() {
				try {
					master.execute();

		            // Read here, outside the posted Runnable, and held final so the result window
		            // shows the output of this run.
		            final String mresults = master.getResults();

		            /*
		             * Open the results in a new InfoWindow on the
		             * event dispatch thread.
		             */
		            
		            SwingUtilities.invokeLater(new Runnable() {
		                public void run() {
		                    getMainWindow().openWindow(new InfoWindow(master.getName() + " Results", mresults, false, true));
		                }
		            });
		            
		            // The selection table is locked only after a successful run; after an error it
		            // stays editable so the selection can be changed and the run repeated.
		            SwingUtilities.invokeLater(new Runnable() {
		            	public void run() {
		            		/*
		            		 * Disable the selection table if this plugin has completed
		            		 */
		            		
		            		selectionTable.setEnabled(false);
		            	}
		            });
				} catch (final Exception e) {
					// Any exception from execute or getResults ends up in a PluginErrorDialog,
					// which adds the Ruby backtrace for JRuby errors.
					SwingUtilities.invokeLater(new Runnable() {
		                public void run() {
		                    new PluginErrorDialog(getMainWindow(), master.getName() + " Error", e).setVisible(true);
		                }
					});
				}
			}
		});
	}
	
	/**
	 * Returns the Plugin utilized by the Plugin Window
	 */
	
	public Plugin getPlugin() {
		return master;
	}
	
	public PluginData getPluginData() {
		// The plugin itself serves as this window's PluginData.
		return getPlugin();
	}
	
	/**
	 * Returns the MainWindow which is the parent of the PluginWindow
	 */
	
	public MainWindow getMainWindow() {
		return super.getMainWindow();
	}
}
