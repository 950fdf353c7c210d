package com.galvenor.draco.editor.wizard;

import com.galvenor.draco.application.plugin.Plugin;

import java.io.IOException;
import java.io.InputStream;

import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

/**
 * Controller instance responsible for running the plugin builder
 * script, which uses the wizard data to produce a new plugin.
 */
public class PluginCreatorController {
    private static final String BUILDER_INIT_SCRIPT = "/templates/builder_init.rb";
    private static final String BUILDER_DATA_BEAN = "data";
    private static final String PLUGIN_LANG = "ruby";
    private PluginWizardData data = null;
    private ScriptEngineManager manager = null;
    private String result = null;

    /**
     * Constructor accepts a filled in 
     * wizard model to pass to the scripting engine
     */
    public PluginCreatorController(PluginWizardData data) {
        this.data = data;
        manager = new ScriptEngineManager();
        result = null;
    }

    /**
     * Load up the current version of the builder_init script.
     * Scripts are located on the classpath and able to be loaded through
     * the IO subsystem.
     */
    private String loadScript() throws IOException {
        // The leading slash resolves the path from the classpath root, not from Plugin's package.
        InputStream is = Plugin.class.getResourceAsStream(BUILDER_INIT_SCRIPT);
        StringBuffer sb = new StringBuffer();
        int in;
        // Reading ends at end of stream or at a zero byte; each byte becomes one char, so only
        // single-byte text reads back unchanged.
        while((in = is.read()) > 0) {
            sb.append((char)in);
        }
        is.close();
        return sb.toString();
    }

    /**
     * Actually runs the creator and assigns results
     */
    public void runCreator() {
        ScriptEngine engine = null;
        engine = manager.getEngineByName("jruby");
        ScriptContext context = engine.getContext();
        // The wizard model is bound in engine scope under the name "data" so the init script can
        // reach it.
        context.setAttribute(BUILDER_DATA_BEAN, data, ScriptContext.ENGINE_SCOPE);

        try {
            // The script's last value must implement IPluginCreator; after any caught failure,
            // result stays null.
            IPluginCreator creator = (IPluginCreator)engine.eval(loadScript(), context);
            result = creator.getPluginText();
        } catch(ScriptException ex) {
            System.err.println("Error performing plugin builder initialization...");
            ex.printStackTrace();
        } catch(ClassCastException ex) {
            System.err.println("Unexpected object returned during plugin builder initialization.");
        } catch(IOException ex) {
            System.err.println("Error loading plugin builder initialization script: " + BUILDER_INIT_SCRIPT);
        }
    }

    /**
     * Retrieves the resultant plugin if the builder is finished. 
     */
    public String getPlugin() {
        // Null until runCreator has succeeded.
        return result;
    }
}
