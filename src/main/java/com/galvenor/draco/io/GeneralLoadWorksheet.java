package com.galvenor.draco.io;

import com.galvenor.draco.application.ApplicationManager;
import com.galvenor.draco.datamodel.StatTableModel;
import com.galvenor.draco.io.filters.EASYFilter;
import com.galvenor.draco.io.filters.SQLFilter;
import com.galvenor.draco.main.ui.MainWindow;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Handles all of the first steps to loading a worksheet
 *
 */
public class GeneralLoadWorksheet {

	/**
	 * volatile because the queued task clears it on the event thread while isLoading() may be
	 * polled from another thread.
	 */
	private volatile boolean running = false;
	private String filename = null;

	/**
	 * Requests a worksheet be loaded
	 * 
	 * @param parent The parent window that will serve as the master (may be null)
	 * @return true if the file was loaded
	 */
	public static boolean LoadWorksheet(MainWindow parent) {
		JFileChooser dialog = new JFileChooser();
		
		dialog.addChoosableFileFilter(new EASYFilter());
		dialog.addChoosableFileFilter(new SQLFilter());
		
		if (parent != null) {
			// Given a file rather than a directory, JFileChooser opens in that file's parent
			// directory.
			if (parent.getCurrentFilename() != null)
				dialog.setCurrentDirectory(new File(parent.getCurrentFilename()));
		}
		
		dialog.setDialogTitle("Choose File to Load...");
		
		if (dialog.showOpenDialog(dialog) == JFileChooser.APPROVE_OPTION) {
			return LoadFile(dialog.getSelectedFile().toString(), parent,
					/* Close parent when done = true */ true);
		}
		
		return false;
	}
	
	/**
	 * Loads a particular file
	 * @param filename Location of the file to load
	 * @param parent Which frame to use as a parent
	 * @param closemaster Boolean dictating whether the parent window should be closed
	 * @return if true was successful
	 */
	public static boolean LoadFile(final String filename, final MainWindow parent,
			boolean closemaster) {
		DracoLoader loaderCompat;
		
		if (filename == null) {
			return false;
		}
		
		EASYFilter easy_filter = new EASYFilter();
		
		// The new window exists before loading starts. The loader fills it, and on failure it is
		// closed below.
		final MainWindow newworksheet = ApplicationManager.RequestAndReturnNewWindow();
		
		if (easy_filter.accept(new File(filename))) {
			// Any file the EASY filter rejects is tried as a Draco SQL file.
			loaderCompat = new LoadEASY(filename, newworksheet);
		} else {
			loaderCompat = new LoadDracoSQL(filename, newworksheet);
		}
		
		loaderCompat.load();

		StatTableModel result_new = null;
		if (loaderCompat.stepSuccess()) {
			result_new = loaderCompat.getLoadedData();
		}
		
		if (result_new != null) {			
			newworksheet.setWindowTableModel(loaderCompat.getLoadedData(), filename);
			
			// Only the initial window is replaced; other windows stay open beside the new one.
			if (parent != null && closemaster)
				if (parent.isInitialWindow())
				{
					SwingUtilities.invokeLater(new Runnable(){
						public void run(){
							ApplicationManager.CloseWindow(parent);
							parent.dispose();
						}
					});
				}

			return true;
		} else {
			// Close the new window later; doing this immediately can cause
			// failures in java.awt / java.awt.Window
			SwingUtilities.invokeLater(new Runnable(){
				public void run(){
					ApplicationManager.CloseWindow(newworksheet);
					newworksheet.dispose();
				}
			});
			
			// Without a parent, a failed load shows no message and only returns false.
			if (parent != null) {
				if (loaderCompat.getError() != null)
				{
					JOptionPane.showMessageDialog(parent,
						loaderCompat.getError(),
						"Draco Error", JOptionPane.ERROR_MESSAGE);
				} else {
					JOptionPane.showMessageDialog(parent,
						"Problem loading file...",
						"Draco Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Defines a constructor used when executing many LoadWorksheet steps
	 * in a row
	 * @param filename Location of the file to load
	 */
	public GeneralLoadWorksheet(String filename) {
		this.filename = filename;
		// Set here rather than in load(), so isLoading() is already true before the task is
		// queued. It stays true until that task has run.
		running = true;
	}
	
	/**
	 * Begin loading data
	 */
	public void load() {
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				LoadFile(filename, null, false);
				running = false;
			}
		});

	}
	
	/**
	 * Return loading status
	 * @return boolean indicating whether a load is pending
	 */
	public boolean isLoading() {
		return running;
	}

}
