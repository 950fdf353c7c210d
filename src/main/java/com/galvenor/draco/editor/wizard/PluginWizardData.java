/*
 * Holds the values a plugin wizard collects: display name, class and module names, plugin type,
 * variable selection columns, options, generated plugin text and file description and extension.
 * The class and module name setters trim their input and turn any character other than a letter,
 * digit or underscore into an underscore. The other setters store what they are given as is. The
 * creator controller hands an instance to its builder script under the attribute name "data".
 */
package com.galvenor.draco.editor.wizard;

import com.galvenor.draco.application.plugin.PluginType;
import com.galvenor.draco.application.plugin.SimpleOptionList;
import com.galvenor.draco.application.plugin.VariableSelectionColumn;

import java.util.ArrayList;

/**
 * Data model used by the plugin wizard.
 * Nothing special here.
 */
public class PluginWizardData {
    private String visibleName = null;
    private String className = null;
    private String moduleName = null;
    private String plugin = null;
    private String filedesc = null;
    private String fileext = null;
    /**
     * Stays regression until setPluginType is called.
     */
    private PluginType pluginType = PluginType.regression;
    private ArrayList<VariableSelectionColumn> vColumns = null;
    private SimpleOptionList options = null;

    /**
     * The options and column list start empty rather than null, so their getters return usable
     * containers until a setter replaces them.
     */
    public PluginWizardData() {
        options = new SimpleOptionList();
        vColumns = new ArrayList<VariableSelectionColumn>();
    }

    public String getVisibleName() {
        return visibleName;
    }

    public void setVisibleName(String name) {
        this.visibleName = name;
    }

    public String getClassName() {
        return className;
    }

    /**
     * Name must be non-null, since trim is called on it. For example, " my-plugin 2" trims to
     * "my-plugin 2" and becomes "my_plugin_2".
     */
    public void setClassName(String name) {
        //replace anything that is not alphanumeric or "_" with "_"
        this.className = name.trim().replaceAll("[^A-Za-z\\d_]", "_");
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String name) {
        //ensure that ruby can actually work with this name
        //by replacing anything that is not alphanumeric or "_" with "_"
        this.moduleName = name.trim().replaceAll("[^A-Za-z\\d_]", "_");
    }

    public PluginType getPluginType() {
        return pluginType;
    }

    public void setPluginType(PluginType pType) {
        this.pluginType = pType;
    }

    public ArrayList<VariableSelectionColumn> getVColumns() {
        return vColumns;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show up here.
     */
    public void setVColumns(ArrayList<VariableSelectionColumn> columns) {
        this.vColumns = columns;
    }

    public SimpleOptionList getOptions() {
        return options;
    }

    public void setOptions(SimpleOptionList options) {
        this.options = options;
    }

    public void setPluginText(String text) {
        plugin = text;
    }

    public String getPluginText() {
        return plugin;
    }

    public String getFileDescription() {
        return filedesc;
    }

    public void setFileDescription(String desc) {
        this.filedesc = desc;
    }

    public String getFileExt() {
        return fileext;
    }

    public void setFileExt(String ext) {
        this.fileext = ext;
    }
}
