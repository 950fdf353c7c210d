package com.galvenor.draco.application.plugin;

import com.galvenor.draco.datamodel.StatTableModel;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

/**
 * One-time-use wrapper around a JRuby plugin object. Call initialize before execute, getOptions or
 * getSelectionColumns.
 */
public abstract class Plugin implements PluginData
{
    private static final String PLUGIN_LANG = "ruby"; // Introspection language
    private static final String SCRIPT_MODEL_BEAN = "model";
    private static final String PLUGIN_INIT_SCRIPT = 
        "/pengine/plugin_init.template";
    private static final String PLUGIN_REQUIRE_TOKEN = "$$script";
    private static final String PLUGIN_CLASS_TOKEN = "$$class";

    /**
     * Shared by all plugins. It is filled on the first load, and it keeps the fallback script if
     * that load failed.
     */
    private static String plugin_template = null;

    /**
     * The name given to the plugin by the user
     */
    private String name = null;
    
    /**
     * The type of plugin (analysis, io, view)
     */
    private PluginType type = PluginType.analysis;
    
    /**
     * User processing menu items
     */
    private HashMap<String,String> process_menu = null;
    
    /**
     * User options for a processing menu factory
     */
    private HashMap<String,String> option_menu = null;
    
    /**
     * Working columns to request when the plugin is started
     */
    private SelectionColumnList selectColumns = null;
    
    /**
     * Backup script name
     */
    private String script = null;
    
    /**
     * Name of the plugin class
     */
    private String scriptClass = null;
    
    /**
     * Backup of the data model
     */
    private StatTableModel model = null;
    
    /**
     * Manager for script-based plugins
     */
    private ScriptEngineManager manager = null;
    
    /**
     * Instance of the Ruby object that defines the plugin
     */
    private IRubyPlugin robject = null;
    
    /**
     * Cache of the results of a plugin.  As long as each plugin object is
     * one-time use, this will be valid data to request later
     */
    private String results = null;
    
    /**
     * Loads the init script template, caching it after the first load
     */
    private static String LoadInitScript() {
        String script = plugin_template;
        
        if (script == null) {
        
            InputStream stream = Plugin.class.getResourceAsStream(PLUGIN_INIT_SCRIPT);
            StringBuffer template = new StringBuffer();
            
            try {
                // Reading stops at end of stream or at the first zero byte. Each byte becomes one
                // char without charset decoding.
                while (true) {
                    int value = stream.read();
                    if (value <= 0)
                        break;
                        
                    template.append((char)value);
                }
                
                stream.close();
            } catch (IOException e) {
                template.append("import java.lang.System\n");
                template.append("System.err.println('Error loading plugin init resource (io)')");
            } catch (NullPointerException e) {
                template.append("import java.lang.System\n");
                template.append("System.err.println('Error loading plugin init resource (null)')");
            }
            
            // The result is cached even when it is the fallback, so loading is not retried for the
            // rest of the run.
            plugin_template = template.toString();
        }
        
        script = new String(plugin_template);

        return script;
    }
    
    /**
     * Basic constructor for a Plugin.
     * @param name The visible name of the plugin
     * @param type The type of plugin
     * @param script_class The name of the plugin implementation class
     * @param script The script representing the JRuby plugin
     */
    public Plugin(String name, PluginType type, String script_class, 
        String script) {
        this.name = name;
        this.type = type;
        this.script = script;
        this.scriptClass = script_class;
        process_menu = new HashMap<String,String>();
        option_menu = new HashMap<String,String>();
    }
    
    public String getScriptClass() {
        return scriptClass;
    }
    
    public String getScriptRequire() {
        return script;
    }

    public String getName() {
        return name;
    }
    
    public int getVersion() {
        return -1;
    }
    
    /**
     * Retrieves the source of the plugin
     */
    public String getOrigin() {
        return null;
    }
    
    /**
     * Sets a plugin processing menu item (text plugins)
     * @param script Fully qualified class to load
     * @param menu_text The text to render in the Menu this belongs to
     */
    public void setProcessMenu(String script, String menu_text) {
        process_menu.put(script, menu_text);
    }
    
    /**
     * Sets an options menu item (text plugins)
     * @param options_flags The options string to send to the script
     * @param option_menu_text The text to display in the menu
     */
    public void setOptionMenu(String options_flags, String option_menu_text) {
        option_menu.put(options_flags, option_menu_text);
    }
    
    /**
     * Performs initialization of a plugin by binding the model
     */
    public void initialize(StatTableModel model) {
        // This must be set before generateObject, which binds the model into the script and throws
        // if it is null.
        this.model = model; // Save this reference while we construct scripts
        
        /* Set up the script runtime for the plugin to be used
         * with this workbook
         */
        manager = new ScriptEngineManager();
        robject = generateObject();
        
        if (robject == null) // Null check prevents unpleasant exceptions
            return;
            
        try {
            // A ClassCastException or null pointer falls back to an empty column list. Any other
            // exception leaves selectColumns unchanged, which is null on the first call.
            selectColumns = robject.columns();
        } catch (ClassCastException e) {
            selectColumns = new SelectionColumnList();
        } catch (NullPointerException e) {
            System.err.println("A null pointer exception has been thrown...");
            e.printStackTrace();

            selectColumns = new SelectionColumnList();
        } catch (Exception e) {
            System.err.println("Surprising Exception!");
            e.printStackTrace();
        }
    }
    
    /**
     * Runs the plugin execute method
     */
    public void execute() {
        
        if (robject == null) {
            results = "Plugin was not loaded properly...";
            return;
        }

        // Non-null results mean the plugin already ran or failed, so run() is not repeated.
        if (results == null) {
            try
            {
                robject.run();
            }
            catch (OutOfMemoryError e)
            {
                // Dropping the object makes getOptions return null, and the message becomes the
                // cached result.
                robject = null;
                results = "Plugin Failure: Out Of Memory...";
            }
        }
    }
    
    /**
     * Returns cached results, fetching them from the plugin on first request
     */
    public String getResults() {
        // The results are fetched from the plugin once. Later calls return the same cached string.
        if (results == null)
            results = robject.results();
        
        return results;
    }
    
    /**
     * Cleanup method; currently does nothing.
     */
    public void dispose() {}

    private IRubyPlugin generateObject() {
        if (model == null)
            throw new NullPointerException("Model cannot be null while initializing plugin");

        IRubyPlugin robject = null;
            
        ScriptEngine env = manager.getEngineByName("jruby");
        ScriptContext ctx = env.getContext();
        // Engine scope exposes the model to the init script under the name "model".
        ctx.setAttribute(SCRIPT_MODEL_BEAN, model, ScriptContext.ENGINE_SCOPE);

        try {
            // The script's final value must be the IRubyPlugin instance. A script error or a wrong
            // type is logged and leaves null.
            robject = (IRubyPlugin)env.eval(buildScript(), ctx);
        } catch (ScriptException e) {
            System.err.println("Error performing plugin initialization...");
            e.printStackTrace();
        } catch (ClassCastException e) {
            System.err.println("Unexpected object returned during plugin initialization.");
        }

        return robject;
    }

    private String buildScript() {
        String script = LoadInitScript();
        
        // Every occurrence of each token is replaced literally, first the require script and then
        // the class name.
        script = script.replace(PLUGIN_REQUIRE_TOKEN, this.script);
        script = script.replace(PLUGIN_CLASS_TOKEN, scriptClass);
    
        return script;
    }

    /**
     * Retrieves the plugin type
     */
    public PluginType getType() {
        return type;
    }
    
    /**
     * Retrieves the iterable model columns that are expected
     */
    public List<VariableSelectionColumn> getSelectionColumns() {
        return selectColumns;
    }
    
    /**
     * Retrieves the option list from the plugin
     */
    public SimpleOptionList getOptions() {
        if (robject != null) {
            return robject.options();
        }
        
        return null;
    }
    
    /**
     * Returns a copy of the plugin, suitable for use
     */
    public abstract Plugin createInstance();
    
    /**
     * Retrieves the Ruby object
     */
    protected IRubyPlugin getRubyObject() {
        return robject;
    }
}
