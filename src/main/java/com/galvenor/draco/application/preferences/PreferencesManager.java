package com.galvenor.draco.application.preferences;

import com.google.gson.Gson;

import java.util.prefs.Preferences;

/**
 * Class to mange all of the preferences used throughout the application.
 *
 */
public class PreferencesManager {
	
	/**
	 * Node under the current user's root. The TAG of each preference class is its key.
	 */
	private static final String NODE_NAME = "galvenor.draco";
	
	private UIPreferences uiprefs         = null;
	private PluginPreferences pluginprefs = null;
	private EditorPreferences editorprefs = null;
	
	private Preferences prefs   = null;
	
	public PreferencesManager()
	{
		prefs = Preferences.userRoot().node(NODE_NAME);
		initialize();
	}
	
	/**
	 * Get UI preferences
	 * 
	 * @return UI preferences
	 */
	public UIPreferences getUIPrefs()
	{
		return uiprefs;
	}
	
	/**
	 * Get plugin preferences
	 * 
	 * @return Plugin preferences
	 */
	public PluginPreferences getPluginPrefs()
	{
		return pluginprefs;
	}
	
	/**
	 * Get the editor preferences
	 * 
	 * @return Editor preferences
	 */
	public EditorPreferences getEditorPrefs()
	{
		return editorprefs;
	}
	
	/**
	 * Initialize the preference classes from the backing store.  If no preferences are found, then
	 * creates a new set.
	 */
	private void initialize()
	{
		Gson gson = new Gson();
		
		// Determine if preference exists in backing store, if not, create default
		String ui_json = prefs.get(UIPreferences.TAG, "");
		// A missing key and a stored empty string both fall back to defaults.
		if(ui_json.length() == 0)
		{
			// No prior UI settings exist
			uiprefs = new UIPreferences();
		} else {
			// Gson runs the no-argument constructor and then overwrites fields from the JSON.
			// Fields missing from the JSON keep their constructor values, and static TAG is not
			// serialized.
			uiprefs = gson.fromJson(ui_json, UIPreferences.class);
		}
		
		String plugin_json = prefs.get(PluginPreferences.TAG, "");
		if(plugin_json.length() == 0)
		{
			// No prior plugin settings exist
			pluginprefs = new PluginPreferences();
		} else {
			pluginprefs = gson.fromJson(plugin_json, PluginPreferences.class);
		}

		String editor_json = prefs.get(EditorPreferences.TAG, "");
		if(editor_json.length() == 0)
		{
			// No prior editor settings exist
			editorprefs = new EditorPreferences();
		} else {
			editorprefs = gson.fromJson(editor_json, EditorPreferences.class);
		}

	}
	
	/**
	 * Save preferences to the backing store
	 * 
	 * @return True if successful
	 */
	public boolean save()
	{
		Gson gson = new Gson();
		
		// Each class is stored as one JSON string under its TAG. java.util.prefs rejects a value
		// longer than Preferences.MAX_VALUE_LENGTH by throwing.
		prefs.put(UIPreferences.TAG, gson.toJson(uiprefs));
		prefs.put(PluginPreferences.TAG, gson.toJson(pluginprefs));
		prefs.put(EditorPreferences.TAG, gson.toJson(editorprefs));

		// A failure shows up only as an exception from put, never as false.
		return true;
	}
	
	/**
	 * Apply all preferences within current session
	 */
	public void apply()
	{
		// Plugin apply only starts a background reload, so it has not finished when this method
		// returns.
		uiprefs.apply();
		pluginprefs.apply();
		editorprefs.apply();
	}

}
