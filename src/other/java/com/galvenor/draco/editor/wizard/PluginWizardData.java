/*
 * Shared bean holding each wizard step's choices and the generated plugin text. Each step writes
 * its part in applyState, the Ruby builder script reads it as the bean "data", and the wizard
 * controller reads the plugin text at the end. Options and variable columns start as empty lists,
 * and the plugin type defaults to regression.
 */
package com.galvenor.draco.editor.wizard;

import com.galvenor.draco.application.plugin.PluginType;
import com.galvenor.draco.application.plugin.SimpleOptionList;
import com.galvenor.draco.application.plugin.VariableSelectionColumn;

import java.util.ArrayList;

public class PluginWizardData {

	private String visibleName = null;
	private String className = null;
	private String moduleName = null;
	private String plugin = null;
	private PluginType pluginType = PluginType.regression;
	private ArrayList<VariableSelectionColumn> vColumns = null;
	private SimpleOptionList options = null;
	
	public PluginWizardData() {
		
		options = new SimpleOptionList();
		vColumns = new ArrayList<VariableSelectionColumn>();
	}
	
	public String getVisibleName() {
		
		return visibleName;
	}

	
	public void setVisibleName(String visibleName) {
		
		this.visibleName = visibleName;
	}

	
	public String getClassName() {
		
		return className;
	}

	
	public void setClassName(String name) {
		
		// Example: " My Plugin-2 " is trimmed to "My Plugin-2", then the space and hyphen become
		// underscores, giving "My_Plugin_2"; a null name throws NullPointerException.
		className = (name.trim().replaceAll("[^A-Za-z\\d_]", "_"));
	}
	
	public String getModuleName() {
		
		return moduleName;
	}
	
	public void setModuleName(String name) {
		
		// Uses the same sanitising rule as the class name; an empty module name stays empty.
		moduleName = name.trim().replaceAll("[^A-Za-z\\d_]", "_");
	}


	public PluginType getPluginType() {
		
		return pluginType;
	}


	public void setPluginType(PluginType pluginType) {
		
		this.pluginType = pluginType;
	}


	public ArrayList<VariableSelectionColumn> getVColumns() {
		
		return vColumns;
	}


	public void setVColumns(ArrayList<VariableSelectionColumn> columns) {
	
		vColumns = columns;
	}


	public SimpleOptionList getOptions() {
		
		return options;
	}


	public void setOptions(SimpleOptionList options) {
		
		this.options = options;
	}

	public void setPluginText(String plugin) {
		
		this.plugin = plugin;
	}
	
	public String getPluginText() {
	
		return plugin;
	}
	
}
