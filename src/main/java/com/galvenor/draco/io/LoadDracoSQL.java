package com.galvenor.draco.io;

import com.galvenor.draco.datamodel.StatTableModel;
import com.galvenor.draco.io.sql.DracoSQLRead;
import com.galvenor.draco.io.ui.IOFileWorkerDialog;
import com.galvenor.draco.io.ui.IOWorker;
import com.galvenor.draco.main.ui.WorksheetHandler;

import java.io.File;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Creates loading object
 * 
 * Designed to load and re-organize the data and session information
 * stored in the Draco SQL format.
 * 
 *
 */
public class LoadDracoSQL implements IOWorker, DracoLoader {
	
	private static final String LOAD_WORKSHEET_TITLE = "Loading Draco File...";
	private static final String[] LOAD_STEPS = { 
		"Initializing SQL Connection",
		"Loading Data",
		"Retrieving Constants",
		"Rebuilding Analyses",
		"Rebuilding Regressions",
		"Generating Plots and Charts",
		"Loading Texts",
		"Loading Plugins",
		"Closing Document"};
	/**
	 * Must equal LOAD_STEPS.length, because getStatus indexes that array by step number.
	 */
	private static final int TOTAL_STEPS = 9;
	
	private int current_step = 0;
	private String filename = null;
	private WorksheetHandler parent = null;
	
	private DracoSQLRead sql = null;
	private boolean success = true;
	private StatTableModel loaded = null;
	private boolean quiet = false;
	private String error = null;
	
	/**
	 * Creates a loader object that knows which worksheet to load the data into
	 * @param filename The filename to be loaded (must be a valid name or this operation will fail)
	 * @param parent The window handler for the desired window to load data into
	 */
	public LoadDracoSQL(String filename, WorksheetHandler parent){		
		this.filename = filename;
		// Steps start at 1, matching the case labels in doStep.
		current_step = 1;
		this.parent = parent;
	}
	
	/**
	 * Loads the data into the worksheet
	 */
	public void load(){
		parent.setUpdatableTable(false);
		parent.setVisibleDesktop(false);
		
		// Load interface to report progress of the loading
		new IOFileWorkerDialog(this).setVisible(true);
		
		// Re-enabling is queued on the event thread, so it runs after the events already pending.
		SwingUtilities.invokeLater(new Runnable() {

			public void run() {
				parent.setUpdatableTable(true);
				parent.setVisibleDesktop(true);
			}
			
		});

	}
	
	/**
	 * Returns the loaded data
	 * @return a StatTableModel with the loaded data
	 */
	public StatTableModel getLoadedData(){
		return this.loaded;
	}
	
	public String getWorkerTitle() {
		return LOAD_WORKSHEET_TITLE;
	}

	public void doStep() {
		// Take the current step and do it (if applicable)
		
		try {
			switch (current_step) {
			case 1:
				// A missing file marks the step failed and leaves sql null.
				if (!(new File(filename)).exists()) {
					success = false;
					break;
				}
				
				sql = new DracoSQLRead(filename);
				
				break;
				
			case 2:
				loaded = sql.loadModel();
				break;
				
			case 3:
				// The && short-circuits, so once a step has failed the later loaders are not
				// called and success stays false.
				success = success && sql.loadConstants(loaded);
				break;
				
			case 4:
				success = success && sql.loadAnalyses(parent, loaded);
				break;
			case 5:
				success = success && sql.loadRegressions(parent, loaded);
				break;
			case 6:
				success = success && sql.loadPlots(parent);
				break;
			case 7:
				success = success && sql.loadTexts(parent);
				break;
			case 8:
				success = success && sql.loadPlugins(parent);
				
				sql.close();
				break;
				
			case 9:
				sql.close();
				break;
			default:
				success = false;
				break;
			}
		} catch (IllegalStateException e) {
			System.err.println("NestedVM failed during load...");
			e.printStackTrace();
			
			success = false;
			error = "Problem during data loading.\nPlease report the issue to\nsupport@vendor.example";
		}
		
		// Advances even when the step failed, so the step number never repeats.
		current_step++;
	}
	
	public int getStepNumber() {
		/* Returns the current, active step (starts counting at 1)
		 */
		return current_step;
		
	}
	
	public int getTotalSteps() {
		/* Returns the total number of steps to be run
		 */
		return TOTAL_STEPS;
	}
	
	public String getStatus() {
		/* Returns a short sentence describing the action being performed
		 */
		return LOAD_STEPS[current_step - 1];
	}
	
	public JFrame getParentWindow() {
		/* Optional parent window to report success or failure of operation
		 * in dialog boxes and other modality
		 */
		if (parent instanceof JFrame) {
			return (JFrame) parent;
		}
		
		// Without a JFrame parent, callers get no owner window for dialogs.
		return null;
	}
	
	public boolean stepSuccess() {
		return success;
	}
	
	public String getError() {
		return error;
	}
	
	/**
	 * Stores the quiet flag; it is not yet used during loading
	 */
	public void setQuiet(boolean quiet) {
		this.quiet = quiet;
	}
}
