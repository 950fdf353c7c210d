/*
 * Generates plugin source by running a Ruby script from the classpath through BSF. runCreator
 * exposes the wizard data to the script as the bean "data" and evaluates the script. It expects
 * the result to be an IPluginCreator and keeps its text. Errors are printed, not thrown, so
 * getPlugin returns null before runCreator or after any failure. The bean is undeclared afterwards
 * whether or not evaluation succeeded.
 */
package com.galvenor.draco.editor.wizard;

import com.galvenor.draco.application.plugin.Plugin;

import java.io.IOException;
import java.io.InputStream;

import org.apache.bsf.BSFException;
import org.apache.bsf.BSFManager;

public class PluginCreatorController {

	private final static String BUILDER_INIT_SCRIPT = "/templates/builder_init.rb";
	private final static String BUILDER_DATA_BEAN = "data";
	private final static String PLUGIN_LANG = "ruby";
	private PluginWizardData data = null;
	private BSFManager manager = null;
	private String result = null;
	
	public PluginCreatorController(PluginWizardData data) {
		
		this.data = data;
		this.manager = new BSFManager();
		result = null;		
	}
	
	/**
	 * Reads the script one byte at a time, each byte becoming one char, and stops when read
	 * returns zero or -1 at end of stream.
	 */
	private String loadScript() throws IOException {		
		
		int ptr = 0;
		StringBuffer script = new StringBuffer();
		InputStream is = Plugin.class.getResourceAsStream(BUILDER_INIT_SCRIPT);
		
		while ((ptr = is.read()) > 0) {
			
			script.append((char)ptr);					
		}
		
		is.close();
		return script.toString();
	}
	
	public void runCreator() {
		
		try {
		
			//declare the data bean to BSF
			manager.declareBean(BUILDER_DATA_BEAN, data, PluginWizardData.class);
		
			result = ((IPluginCreator)manager.eval(PLUGIN_LANG, "(java)", 1, 1, loadScript())).getPluginText();
		
		} catch (BSFException ex) {
			System.err.println("Error performing plugin builder initialization...");
			ex.printStackTrace();			
		} catch (ClassCastException ce) {
			System.err.println("Unexpected object returned during plugin builder initialization.");
		} catch (IOException ie) {
			System.err.println("Error loading plugin builder initialization script: " + BUILDER_INIT_SCRIPT);
		} finally {
			//unbind the bean
			try {
				manager.undeclareBean(BUILDER_DATA_BEAN);
			
			} catch (BSFException bse) {
				System.err.println("Error cleaning up BSF beans during Plugin Builder initialization...");
				bse.printStackTrace();
			}
		}
	}
	
	public String getPlugin() {
	
		return result;	
	}
}
