package com.galvenor.draco.io;

import com.galvenor.draco.datamodel.StatTableModel;

/**
 * Interface for all new Draco file types
 */
public interface DracoLoader {

	/**
	 * Begins loading data
	 */
	public void load();
	
	/**
	 * Returns whether each IOWorker step was successful
	 * @return true if the last step worked
	 */
	public boolean stepSuccess();
	
	/**
	 * Returns the loaded StatTableModel
	 * @return the StatTableModel that was loaded
	 */
	public StatTableModel getLoadedData();

	/**
	 * Gets error message text
	 * @return String with error message
	 */
	public String getError();
	
	/**
	 * Enable/disable progress dialogs
	 * @param quiet Flags whether dialogs are shown
	 */
	public void setQuiet(boolean quiet);
}
