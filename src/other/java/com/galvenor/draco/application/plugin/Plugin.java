/*
 * Wraps one Ruby plugin run through Apache BSF. initialize builds a script from a shared template,
 * evaluates it with the data model visible as a bean and keeps the IRubyPlugin object it returns;
 * columns, options, execute and getResults all work against that object, so initialize comes
 * first. Results are cached once read, and that cache also stops execute from running the script
 * again.
 */
package com.galvenor.draco.application.plugin;

import com.galvenor.draco.datamodel.StatTableModel;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import org.apache.bsf.BSFException;
import org.apache.bsf.BSFManager;

public abstract class Plugin implements PluginData {
	private static final String PLUGIN_LANG = "ruby";
	private static final String SCRIPT_MODEL_BEAN = "model";
	private static final String PLUGIN_INIT_SCRIPT = "/pengine/plugin_init.template";
	private static final String PLUGIN_REQUIRE_TOKEN = "$$script";
	private static final String PLUGIN_CLASS_TOKEN = "$$class";
	/**
	 * Template text loaded once and shared by all plugins; LoadInitScript fills it on first use.
	 */
	private static String plugin_template = null;

	private String name = null;
	private PluginType type = PluginType.analysis;
	private HashMap<String, String> process_menu = null;
	private HashMap<String, String> option_menu = null;
	private SelectionColumnList selectColumns = null;
	private String script = null;
	private String scriptClass = null;
	private StatTableModel model = null;
	private BSFManager manager = null;
	private IRubyPlugin robject = null;
	private String results = null;
	
	private static String LoadInitScript()
	{
		if (plugin_template == null)
		{
			InputStream plugin_file = Plugin.class.getResourceAsStream(PLUGIN_INIT_SCRIPT);
			StringBuffer rval = new StringBuffer();
			
			int nextChar = 0;
			
			try
			{
				// Reads one byte at a time as a character and stops at end of stream or at a zero
				// byte.
				while ((nextChar = plugin_file.read()) > 0)
				{
					rval.append((char)nextChar);
				}
				plugin_file.close();
			}
			catch (IOException e)
			{
				// On failure the template becomes a short script that only prints an error, and it
				// is cached like a real template.
				rval.append("import java.lang.System\nSystem.err.println('Error loading plugin init resource (io)')");
			}
			catch (NullPointerException e)
			{
				rval.append("import java.lang.System\nSystem.err.println('Error loading plugin init resource (null)')");
			}

			plugin_template = rval.toString();
		}
		
		return new String(plugin_template);
	}

	public Plugin(String name, PluginType type, String entry, String filename)
	{
		this.name = name;
		this.type = type;
		this.script = filename;
		this.scriptClass = entry;
		this.process_menu = new HashMap<String, String>();
		this.option_menu = new HashMap<String, String>();
	}
	
	public String getScriptClass()
	{
		return scriptClass;
	}
	
	public String getScriptRequire()
	{
		return script;
	}

	public String getName()
	{
		return this.name;
	}

	public int getVersion()
	{
		return -1;
	}

	public String getOrigin()
	{
		return null;
	}

	/**
	 * Binds some runnable routine to the process menu with the item's text
	 * label.
	 * 
	 * @param label
	 *            The label to display for the menu item
	 * @param procedure
	 *            the name of the procedure to invoke for the menu item
	 */
	public void setProcessMenu(String label, String procedure)
	{
		this.process_menu.put(label, procedure);
	}

	/**
	 * Binds a procedure to the option menu with the item's text label.
	 * 
	 * @param label
	 *            The label to display for the menu item
	 * @param procedure
	 *            the name of the procedure to invoke for the menu item
	 */
	public void setOptionMenu(String label, String procedure)
	{
		this.option_menu.put(label, procedure);
	}

	public void initialize(StatTableModel model)
	{
		this.model = model;

		this.manager = new BSFManager();

		this.robject = this.generateObject();
		
		// A failed evaluation leaves robject null and selectColumns unset; execute then reports a
		// load failure instead of running.
		if (this.robject == null) return;
		
		try {
			// A columns() result that is not a SelectionColumnList falls back to an empty list;
			// the generic handler below prints the error and leaves selectColumns unchanged.
			this.selectColumns = robject.columns();
		} catch (ClassCastException e) {
			this.selectColumns = new SelectionColumnList();
		} catch (NullPointerException e) {
			System.err.println("A null pointer exception has been thrown...");
			e.printStackTrace();
			this.selectColumns = new SelectionColumnList();
		} catch (Exception e) {
			System.err.println("Surprising Exception!");
			e.printStackTrace();
		}
	}

	public void execute()
	{
		if (robject == null)
		{
			results = "Plugin was not loaded properly...";
			return;
		}
		// Once results are set, by an earlier getResults or by a failure, the script is not run
		// again.
		if (this.results == null)
		{
			try
			{
				robject.run();
			}
			catch (OutOfMemoryError e)
			{
				// Dropping the object makes a later execute replace this message with the
				// load-failure text.
				robject = null;
				results = "Plugin Failure: Out Of Memory...";
			}
		}
	}

	public String getResults()
	{
		if (this.results == null)
		{
			// Results are fetched from the script object once and then reused for every later
			// call.
			this.results = robject.results();
		}
		
		return this.results;
	}

	public void dispose()
	{
	}

	private IRubyPlugin generateObject()
	{
		IRubyPlugin rval = null;

		try
		{
			// The model is visible to the script under the name model only during this evaluation;
			// cleanupBeans removes it in finally whether evaluation succeeds or not.
			this.manager.declareBean(SCRIPT_MODEL_BEAN, this.model,
					StatTableModel.class);

			String plugin_initialize = buildScript();

			rval = (IRubyPlugin)this.manager.eval(PLUGIN_LANG, "(java)", 1, 1,
					plugin_initialize);
		} catch (BSFException e) {
			System.err.println("Error performing plugin initialization...");
			e.printStackTrace();
		} catch (ClassCastException e) {
			//This will throw an exception if the plugin doesn't correctly return an IRubyPlugin
			System.err.println("Unexpected object returned during plugin initialization.");
		} finally {
			this.cleanupBeans();
		}

		return rval;
	}

	private String buildScript()
	{
		String rval = LoadInitScript();
		// Replaces every occurrence of the two tokens, so $$script becomes the script file and
		// $$class the entry class given to the constructor.
		rval = rval.replace(PLUGIN_REQUIRE_TOKEN, script);
		rval = rval.replace(PLUGIN_CLASS_TOKEN, scriptClass);
		return rval;
	}

	private void cleanupBeans()
	{
		try
		{
			this.manager.undeclareBean(SCRIPT_MODEL_BEAN);
		} catch (BSFException e) {
			System.err.println("Error cleaning up BSF beans during Plugin initialization...");
			e.printStackTrace();
		}
	}
	
	@Override
	public PluginType getType()
	{
		return type;
	}

	public List<VariableSelectionColumn> getSelectionColumns()
	{
		return this.selectColumns;
	}
	
	public abstract Plugin createInstance();

	public SimpleOptionList getOptions() {
		if (this.robject != null)
			return this.robject.options();
		
		// Null when initialize has not produced a script object.
		return null;
	}
}
