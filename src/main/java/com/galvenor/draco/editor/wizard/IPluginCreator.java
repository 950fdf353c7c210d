package com.galvenor.draco.editor.wizard;

/**
 * The IPluginCreator interface defines a creator object, which prepares 
 * the output from the Wizard.
 *
 */
public interface IPluginCreator {

	/** 
	 * This method returns the code for the plugin as a single String.
	 * @return the plugin String.
	 */
	public String getPluginText();
}
