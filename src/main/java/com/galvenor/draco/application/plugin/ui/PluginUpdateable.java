package com.galvenor.draco.application.plugin.ui;

/**
 * Implemented by objects that should receive notifications on the event that the
 * plugins have been modified or updated.
 * 
 *
 */

public interface PluginUpdateable {

	/**
	 * Called when the plugins have been updated
	 * 
	 */
	
	public void notifyPluginsUpdated();
}
