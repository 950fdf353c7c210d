/*
 * A vector of plugins filled by running a Ruby registration script through BSF. register exposes
 * this registry and the directory list to the script as beans, runs it, and then in finally tries
 * to remove both beans, even when the script fails.
 */
package com.galvenor.draco.application.plugin;

import java.util.List;
import java.util.Vector;

import org.apache.bsf.BSFException;
import org.apache.bsf.BSFManager;

public class PluginRegistry extends Vector<Plugin>
{
	private static final String SCRIPT_REGISTRY_BEAN = "registry";
	private static final String SCRIPT_DIRECTORY_BEAN = "directories";
	private static final String EXPRESSION_LANG = "ruby";
	private static final String EXPRESSION_SCRIPT = "load '/pengine/register.rb'";
	private BSFManager manager = null;

	public PluginRegistry()
	{
		this.manager = new BSFManager();
	}
	
	public void register(List<String> directories)
	{
		try {
			
			this.manager.declareBean(SCRIPT_REGISTRY_BEAN, this, PluginRegistry.class);
			this.manager.declareBean(SCRIPT_DIRECTORY_BEAN, directories, List.class);
			
			manager.exec(EXPRESSION_LANG, "(java)", 1, 1, EXPRESSION_SCRIPT);
			
		} catch (BSFException e) {
			System.err.println("Error performing plugin registration...");
			e.printStackTrace();
		} finally {
			this.cleanupRegistrationBeans();
		}
	}

	private void cleanupRegistrationBeans()
	{
		try {
			this.manager.undeclareBean(SCRIPT_REGISTRY_BEAN);
			// If removing the first bean throws, the second is not attempted.
			this.manager.undeclareBean(SCRIPT_DIRECTORY_BEAN);
		} catch (BSFException e) {
			System.err.println("Error cleaning up BSF beans during Plugin registration...");
			e.printStackTrace();
		}
	}
}
