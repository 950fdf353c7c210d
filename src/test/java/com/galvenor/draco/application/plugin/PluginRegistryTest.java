/*
 * Writes Ruby plugin scripts, mostly generated by the wizard's creator, into temporary directories
 * and checks what PluginRegistry picks up and how the resulting plugins run. The helper fills a
 * PluginWizardData and returns the creator's source. The tests then register directories and read
 * plugins back by stream or index. Some plugins are instantiated, initialized on a StatTableModel
 * and executed.
 */
package com.galvenor.draco.application.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galvenor.draco.datamodel.StatTableModel;
import com.galvenor.draco.editor.wizard.PluginCreatorController;
import com.galvenor.draco.editor.wizard.PluginWizardData;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

/**
 * The Ruby side of the plugins: register.rb, plugin_init.template and
 * builder_init.rb, through PluginRegistry, Plugin and the wizard's creator
 */
public class PluginRegistryTest {

    /** The source the wizard makes for a plugin of the given type, with one column and one option */
    static String wizardSource(PluginType type, String name, String module, String klass) {
        PluginWizardData data = new PluginWizardData();
        data.setPluginType(type);
        data.setVisibleName(name);
        data.setModuleName(module);
        data.setClassName(klass);
        // An io plugin is described by its file type; every other type gets one selection column,
        // X, instead.
        if (type == PluginType.io) {
            data.setFileDescription("CSV");
            data.setFileExt("csv");
        } else {
            data.getVColumns().add(new VariableSelectionColumn("X", true, true));
        }
        // Every generated plugin carries one float option, alpha, with default 0.5.
        data.getOptions().add(new PluginSimpleOption("alpha", PluginSimpleOption.FLOAT, "0.5"));
        PluginCreatorController creator = new PluginCreatorController(data);
        // runCreator runs before getPlugin, whose text is the Ruby source written to the .rb
        // files.
        creator.runCreator();
        return creator.getPlugin();
    }

    @Test
    public void registersTheDeclaredPluginsOfEachDirectoryAndSkipsTheRest() throws Exception {
        // The first directory holds valid analysis and regression plugins; the second holds a
        // valid io plugin plus files that must not register.
        File first = Files.createTempDirectory("draco-plugins").toFile();
        File second = Files.createTempDirectory("draco-plugins").toFile();
        Files.writeString(new File(first, "mean.rb").toPath(), wizardSource(PluginType.analysis, "Column Mean", "Stats", "ColumnMean"));
        Files.writeString(new File(first, "ols.rb").toPath(), wizardSource(PluginType.regression, "My OLS", "", "my_ols"));
        Files.writeString(new File(second, "csv.rb").toPath(), wizardSource(PluginType.io, "CSV Files", "", "CsvFiles"));
        // Reuses the class Stats::ColumnMean from mean.rb; the expected list keeps only the first
        // directory's plugin.
        Files.writeString(new File(second, "again.rb").toPath(), wizardSource(PluginType.analysis, "Mean Again", "Stats", "ColumnMean"));
        // Has no plugin header lines, so nothing is registered from it.
        Files.writeString(new File(second, "helper.rb").toPath(), "# a library, no plugin\nmodule Helper\nend\n");
        // Declares the type graph, which the expected list shows is not accepted.
        Files.writeString(new File(second, "bad.rb").toPath(), "# @draco_plugin Bad\n# @draco_type graph\n# @draco_class Bad\n");
        // Has valid headers but a .txt extension, and is not registered.
        Files.writeString(new File(second, "notes.txt").toPath(), "# @draco_plugin Text\n# @draco_type analysis\n# @draco_class Text\n");

        PluginRegistry registry = new PluginRegistry();
        // A directory that does not exist is listed first; registration still goes on to the other
        // two.
        registry.register(Arrays.asList(new File(first, "missing").getPath(), first.getPath(), second.getPath()));

        // Sorting makes the check independent of directory listing order, and only the file name
        // of the require path is compared because the directories are temporary.
        List<String> found = registry.stream()
                .map(p -> p.getType() + " " + p.getName() + " " + p.getScriptClass() + " " + new File(p.getScriptRequire()).getName())
                .sorted().collect(Collectors.toList());
        // The class my_ols is registered as My_ols, and an empty module name leaves a bare class
        // name.
        assertEquals(Arrays.asList("analysis Column Mean Stats::ColumnMean mean.rb",
                "io CSV Files CsvFiles csv.rb", "regression My OLS My_ols ols.rb"), found);
        // Every require path is absolute, and each io plugin is an IOPlugin instance.
        assertTrue(registry.stream().allMatch(p -> new File(p.getScriptRequire()).isAbsolute()));
        assertTrue(registry.stream().filter(p -> p.getType() == PluginType.io).allMatch(p -> p instanceof IOPlugin));
    }

    @Test
    public void wizardSourceRunsOnceItsRunIsFilledIn() throws Exception {
        File dir = Files.createTempDirectory("draco-plugins").toFile();
        // Swaps the creator's empty-results line in run for Ruby that averages the selected
        // column. The search text must match the generated source exactly, or run keeps the empty
        // page and the assertion fails.
        String source = wizardSource(PluginType.analysis, "Column Mean", "", "ColumnMean").replace(
                "@results = '<html><body></body></html>'",
                "name = @columns.get(0).getSelected.get(0)\n"
                + "    values = @model.getColumnDouble(@model.getColumnNumber(name)).to_a\n"
                + "    @results = \"<html><body>#{values.sum / values.size}</body></html>\"");
        Files.writeString(new File(dir, "mean.rb").toPath(), source);
        PluginRegistry registry = new PluginRegistry();
        registry.register(Arrays.asList(dir.getPath()));

        // The directory holds one plugin, so index 0 is it; the instance is initialized, given a
        // selection, then executed.
        Plugin mean = registry.get(0).createInstance();
        mean.initialize(new StatTableModel(new double[][] {{1}, {2}, {3}, {4}, {5}}, new String[] {"x"}));
        mean.getSelectionColumns().get(0).setSelected("x");
        assertEquals("alpha", mean.getOptions().get(0).getLabel());
        mean.execute();
        // x = 1..5 sums to 15.0 over 5 values, so the page shows 3.0.
        assertEquals("<html><body>3.0</body></html>", mean.getResults());
    }

    @Test
    public void ioPluginThatFailsToStartIsLeftNotLoaded() throws Exception {
        File dir = Files.createTempDirectory("draco-plugins").toFile();
        // The header declares io, so the instance is an IOPlugin, but its Ruby initialize raises.
        Files.writeString(new File(dir, "broken.rb").toPath(), "# @draco_plugin Broken IO\n# @draco_type io\n"
                + "# @draco_class BrokenIo\nclass BrokenIo\n  include com.galvenor.draco.application.plugin.IRubyIOPlugin\n"
                + "  def initialize(model)\n    raise 'cannot start'\n  end\nend\n");
        PluginRegistry registry = new PluginRegistry();
        registry.register(Arrays.asList(dir.getPath()));

        Plugin broken = registry.get(0).createInstance();
        // Initialization does not throw here even though the Ruby constructor raised.
        broken.initialize(new StatTableModel());
        ((IOPlugin) broken).setFilename(null); // as File > Import does after the failure
        assertNull(((IOPlugin) broken).getFilename());
        broken.execute();
        // Executing a plugin whose Ruby object never started yields this fixed message instead of
        // an exception.
        assertEquals("Plugin was not loaded properly...", broken.getResults());
    }
}
