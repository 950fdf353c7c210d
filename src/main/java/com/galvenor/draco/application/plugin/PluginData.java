/*
 * Read-only descriptive view of a plugin: identity, type, origin and results.
 */
package com.galvenor.draco.application.plugin;

public interface PluginData {
	public String getScriptClass();
	public String getName();
	public int getVersion();
	public String getOrigin();
	public String getResults();
	public PluginType getType();
}
