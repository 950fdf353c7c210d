package com.galvenor.draco.io;

/**
 * Interface for all new draco file types
 */
public interface DracoSaver {
	/**
	 * Begins saving data
	 */
	public void save();
	
	/**
	 * Returns whether each IOWorker step was successful
	 * @return true if the last step worked
	 */
	public boolean stepSuccess();
	
	/**
	 * Gets error message text
	 * @return String with error message
	 */
	public String getError();
	
}
