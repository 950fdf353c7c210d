package com.galvenor.draco.application.preferences;

/**
 * All preferences in the application must implement this interface in order to be managed
 * by the top level {@link PreferencesManager}.
 *
 */
public interface DracoPreferences{
	
	/**
	 * Each implementing class declares its own TAG, which hides this one. PreferencesManager uses
	 * that TAG as the key for the class's JSON in the backing store.
	 */
	public static String TAG 	= "none";
	
	/**
	 * Apply the changes made to this preference to the current application state.
	 */
	public void apply();
	
}
