/*
 * Drives the full Swing program, inherited from DracoUi, to check Ruby plugins end to end. A
 * once-per-class setup writes four hand-written scripts. Two go into the -p plugin directory and
 * two into a fresh directory added through the Preferences dialog, and setup waits until both
 * directories show in the menus. The tests then run plugins from the menus, import and export a
 * CSV file, save and reopen results, and walk the plugin wizard. Helpers read menus, type keys and
 * fill wizard steps; the shared window mw carries state across tests.
 */
package com.galvenor.draco.application.plugin.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galvenor.draco.datamodel.StatTableModel;
import com.galvenor.draco.editor.ui.RubyEditorWindow;
import com.galvenor.draco.general.ui.InfoWindow;
import com.galvenor.draco.general.ui.PreferencesDialog;
import com.galvenor.draco.general.ui.preferences.PluginPreferencesPanel;
import com.galvenor.draco.main.ui.DracoUi;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Ruby plugins in the running program: listed in the menus from the -p
 * directory and a directory added in Preferences, run on the worksheet,
 * imported and exported through, saved and reopened, and made by the wizard
 */
public class PluginMenusTest extends DracoUi {

    /**
     * Ruby body shared by the scripts. It includes the Java plugin interface, keeps the model and
     * builds one selection column X and an empty option list. It also exposes columns, options and
     * results; the io script swaps in the IO interface name.
     */
    private static final String HEAD = "  include com.galvenor.draco.application.plugin.IRubyPlugin\n"
            + "  def initialize(model)\n    @model = model\n"
            + "    @columns = com.galvenor.draco.application.plugin.SelectionColumnList.new\n"
            + "    @columns.add(com.galvenor.draco.application.plugin.VariableSelectionColumn.new('X', true, true))\n"
            + "    @options = com.galvenor.draco.application.plugin.SimpleOptionList.new\n  end\n"
            + "  def columns; @columns; end\n  def options; @options; end\n  def results; @results; end\n";

    @BeforeClass
    public static void addPlugins() throws Exception {
        // Analysis plugin in module Stats whose run reports the mean of the selected column.
        Files.writeString(new File(DracoUi.pluginDir, "mean.rb").toPath(), "# @draco_plugin Column Mean\n"
                + "# @draco_type analysis\n# @draco_class Stats::ColumnMean\nmodule Stats\nclass ColumnMean\n" + HEAD
                + "  def run\n    v = @model.getColumnDouble(@model.getColumnNumber(@columns.get(0).getSelected.get(0))).to_a\n"
                + "    @results = \"<html><body>Mean #{v.sum / v.size}</body></html>\"\n  end\nend\nend\n");
        // Regression plugin whose Ruby initialize raises, so it never starts.
        Files.writeString(new File(DracoUi.pluginDir, "broken.rb").toPath(), "# @draco_plugin Broken\n"
                + "# @draco_type regression\n# @draco_class Broken\nclass Broken\n"
                + "  include com.galvenor.draco.application.plugin.IRubyPlugin\n"
                + "  def initialize(model)\n    raise 'cannot start'\n  end\nend\n");
        File more = Files.createTempDirectory("draco-more-plugins").toFile();
        // Regression plugin in the added directory whose run raises with a message the error
        // dialog must show.
        Files.writeString(new File(more, "fails.rb").toPath(), "# @draco_plugin Fails\n# @draco_type regression\n"
                + "# @draco_class Fails\nclass Fails\n" + HEAD + "  def run\n    raise 'no estimate for this data'\n  end\nend\n");
        // IO plugin: import reads comma-separated lines, the first as column names, into a new
        // StatTableModel. Export writes the model's names, then its columns transposed back into
        // rows, joined by newlines with none at the end.
        Files.writeString(new File(more, "csv.rb").toPath(), "# @draco_plugin CSV Files\n# @draco_type io\n"
                + "# @draco_class CsvFiles\nclass CsvFiles\n"
                + HEAD.replace("IRubyPlugin", "IRubyIOPlugin")
                + "  def set_filename(f); @filename = f; end\n  def get_filename; @filename; end\n"
                + "  def set_import; @import = true; end\n  def set_export; @import = false; true; end\n"
                + "  def failure; nil; end\n  def preliminary; end\n  def get_filter; 'CSV;csv'; end\n"
                + "  def get_model; @imported; end\n  def run\n    if @import\n"
                + "      rows = File.readlines(@filename).map { |l| l.strip.split(',') }\n      names = rows.shift\n"
                + "      data = rows.map { |r| r.map(&:to_f).to_java(:double) }.to_java(Java::double[])\n"
                + "      @imported = com.galvenor.draco.datamodel.StatTableModel.new(data, names.to_java(:string))\n"
                + "    else\n      names = @model.getColumnNames.to_a\n"
                + "      cols = (0...names.size).map { |c| @model.getColumnDouble(c).to_a }\n"
                + "      File.write(@filename, ([names.join(',')] + cols.transpose.map { |r| r.join(',') }).join(\"\\n\"))\n"
                + "    end\n  end\nend\n");

        /* File > Preferences..., Plugins, Add... the second directory, Ok */
        click(mw, "File", "Preferences...");
        PreferencesDialog pd = waitFor(() -> first(mw.getWindows(PreferencesDialog.class)));
        press(edt(() -> find(find(pd, PluginPreferencesPanel.class, p -> true), JButton.class,
                b -> "Add...".equals(b.getText()))));
        chooseFile("Add Plugin Directory", more);
        press(button(pd, "Ok"));
        // Setup completes only once Column Mean from the -p directory and CSV Files from the added
        // directory are both in the menus.
        waitFor(() -> menuTexts("Data").contains("Column Mean...") && menuTexts("File", "Import").contains("CSV Files..."));
    }

    @Test
    public void job04And43PluginsOfBothDirectoriesEndTheirMenus() throws Exception {
        // Plugin entries close each menu: Column Mean is second from last in Data, and the added
        // directory's items are last in Regress, Import and Export.
        assertEquals("Column Mean...", last(edt(() -> menuTexts("Data")), 2));
        assertEquals("Fails...", last(edt(() -> menuTexts("Regress")), 1));
        assertEquals("CSV Files...", last(edt(() -> menuTexts("File", "Import")), 1));
        assertEquals("CSV Files...", last(edt(() -> menuTexts("File", "Export")), 1));
    }

    @Test
    public void job44PluginResultsAndRubyErrorsAreShown() throws Exception {
        runColumnMean();
        // The analysis results open in an info window titled after the plugin.
        InfoWindow results = waitFor(() -> first(mw.getWindows(InfoWindow.class)));
        assertEquals("Column Mean Results", edt(results::getTitle));
        assertTrue(edt(results::getText).contains("Mean 3.0"));

        // Each regression run starts with the worksheet selected again; choosing the plugin adds a
        // Regression menu, which is waited for before computing.
        onEdt(() -> DracoUi.worksheet().setSelected(true));
        click(mw, "Regress", "Fails...");
        waitFor(() -> menuTexts("Regression").contains("Compute Regression..."));
        click(mw, "Regression", "Compute Regression...");
        // A Ruby exception in run opens an error dialog titled after the plugin, whose text area
        // holds the raised message.
        JDialog error = dialog("Fails Error");
        JTextArea details = edt(() -> find(error, JTextArea.class, t -> true));
        assertTrue(edt(details::getText).contains("no estimate for this data"));
        press(button(error, "Close"));

        onEdt(() -> DracoUi.worksheet().setSelected(true));
        click(mw, "Regress", "Broken...");
        waitFor(() -> menuTexts("Regression").contains("Compute Regression..."));
        click(mw, "Regression", "Compute Regression...");
        // Matched by title because the Column Mean results window from the first run is also open.
        InfoWindow notLoaded = waitFor(() -> mw.getWindows(InfoWindow.class).stream()
                .filter(w -> "Broken Results".equals(w.getTitle())).findFirst().orElse(null));
        // A plugin whose initialize raised reports that it was not loaded.
        assertTrue(edt(notLoaded::getText).contains("Plugin was not loaded properly..."));
    }

    @Test
    public void job45IoPluginImportsAndExportsCsv() throws Exception {
        File in = File.createTempFile("draco-in", ".csv");
        // Three rows in which y is twice x.
        Files.writeString(in.toPath(), "x,y\n1,2\n2,4\n3,6\n");
        click(mw, "File", "Import", "CSV Files...");
        chooseFile("Select File to Import...", in);
        press(button(dialog("CSV Files Options"), "Close"));
        // The table is polled until it has two columns and the first is named x.
        StatTableModel m = waitFor(() -> mw.getWindowTableModel().getColumnCount() == 2
                && "x".equals(mw.getWindowTableModel().getColumnName(0)) ? mw.getWindowTableModel() : null);
        // Column 1 is y.
        assertArrayEquals(new double[] {2, 4, 6}, m.getColumnDouble(1), 0);

        // The output goes beside the input, with draco-in in the path replaced.
        File out = new File(in.getPath().replace("draco-in", "draco-out"));
        click(mw, "File", "Export", "CSV Files...");
        chooseFile("Save As...", out);
        press(button(dialog("CSV Files Options"), "Close"));
        waitFor(() -> out.length() > 0); // the plugin creates the file, then writes it
        // The values come back as Ruby floats, hence 1.0, and the lines are joined with no
        // trailing newline.
        assertEquals("x,y\n1.0,2.0\n2.0,4.0\n3.0,6.0", Files.readString(out.toPath()));
    }

    @Test
    public void job46SavedPluginResultsReopenUnderTheirName() throws Exception {
        runColumnMean();
        waitFor(() -> first(mw.getWindows(InfoWindow.class)));
        File saved = File.createTempFile("draco-plugin", ".sql-draco");
        // Saves through mw directly rather than through the File menu.
        onEdt(() -> mw.saveFile(saved.getPath(), false));
        click(mw, "File", "Open...");
        chooseFile("Choose File to Load...", saved);
        // Every main window is searched, so the test does not depend on which one receives the
        // reopened content.
        UnknownPluginWindow w = waitFor(() -> first(DracoUi.mainWindows().stream()
                .flatMap(m -> m.getWindows(UnknownPluginWindow.class).stream()).toList()));
        assertEquals("Column Mean", edt(w::getTitle));
        // The reopened window keeps the plugin's name as its title, its module-qualified script
        // class and its stored results.
        assertEquals("Stats::ColumnMean", w.getPluginData().getScriptClass());
        assertTrue(w.getPluginData().getResults().contains("Mean 3.0"));
    }

    @Test
    public void job47WizardOpensTheNewPluginSourceAndCancelSaysNothing() throws Exception {
        click(mw, "File", "New", "Plugin...");
        // The wizard steps run through intro, plugin type, columns, options and names, then
        // Finish.
        press(button(dialog("Draco Plugin Wizard"), "Next"));
        onEdt(() -> find(showingDialog("Draco Plugin Wizard"), JRadioButton.class,
                r -> r.getText().contains("Analysis Plugin")).setSelected(true));
        press(button(dialog("Draco Plugin Wizard"), "Next"));
        addInWizard("X");
        press(button(dialog("Draco Plugin Wizard"), "Next"));
        // The option is added as alfa and renamed in its table cell, checking that cell edits
        // reach the generated source.
        addInWizard("alfa");
        onEdt(() -> { // the Option Name cell corrected to alpha
            // Only the table on the showing step is taken.
            JTable options = find(showingDialog("Draco Plugin Wizard"), JTable.class, Component::isShowing);
            options.editCellAt(0, 0);
            ((JTextField) options.getEditorComponent()).setText("alpha");
            options.getCellEditor().stopCellEditing();
        });
        press(button(dialog("Draco Plugin Wizard"), "Next"));
        onEdt(() -> {
            // The first two showing fields take the visible name and the class name.
            List<JTextField> names = DracoUi.findAll(showingDialog("Draco Plugin Wizard"), JTextField.class,
                    Component::isShowing);
            names.get(0).setText("Mean Plugin");
            names.get(1).setText("MeanPlugin");
        });
        press(button(dialog("Draco Plugin Wizard"), "Finish"));
        // After Finish the wizard shows a Close button, which is waited for before it is pressed.
        press(waitFor(() -> find(showingDialog("Draco Plugin Wizard"), JButton.class,
                b -> "Close".equals(b.getText()) && b.isShowing())));
        RubyEditorWindow editor = waitFor(() -> first(mw.getWindows(RubyEditorWindow.class)));
        String text = edt(() -> find(editor, RSyntaxTextArea.class, t -> true).getText());
        // The generated source opens with the three header lines the registry reads: name, type
        // and class.
        assertTrue(text, text.startsWith("# @draco_plugin Mean Plugin\n# @draco_type analysis\n# @draco_class MeanPlugin\n"));
        // The column X and the renamed option alpha both appear in the source.
        assertTrue(text, text.contains("class MeanPlugin") && text.contains("\"X\", true, true")
                && text.contains("\"alpha\", 0, \"0\""));

        click(mw, "File", "New", "Plugin...");
        press(button(dialog("Draco Plugin Wizard"), "Cancel"));
        waitFor(() -> showingDialog("Draco Plugin Wizard") == null);
        // Cancelling must not raise the plugin system error dialog.
        assertNull(edt(() -> showingDialog("Plugin System Error")));
    }

    @Test
    public void job47FileFilterStepIsCompleteOnceBothFieldsAreTyped() throws Exception {
        click(mw, "File", "New", "Plugin...");
        press(button(dialog("Draco Plugin Wizard"), "Next"));
        onEdt(() -> find(showingDialog("Draco Plugin Wizard"), JRadioButton.class,
                r -> r.getText().contains("Import/Export Plugin")).setSelected(true));
        press(button(dialog("Draco Plugin Wizard"), "Next"));
        // The import/export step is polled until exactly two text fields are showing.
        List<JTextField> fields = waitFor(() -> {
            List<JTextField> shown = DracoUi.findAll(showingDialog("Draco Plugin Wizard"), JTextField.class, Component::isShowing);
            return shown.size() == 2 ? shown : null;
        });
        AbstractButton next = button(dialog("Draco Plugin Wizard"), "Next");
        type(fields.get(0), "CSV");
        type(fields.get(1), "c");
        // Next enables once both fields hold text, and disables again when Backspace empties the
        // second one.
        assertTrue(edt(next::isEnabled));
        type(fields.get(1), "\b");
        assertFalse(edt(next::isEnabled));
        press(button(dialog("Draco Plugin Wizard"), "Cancel"));
        waitFor(() -> showingDialog("Draco Plugin Wizard") == null);
    }

    /** Types the keys into the field as the keyboard does: pressed, typed, released ('\b' is Backspace) */
    private static void type(JTextField field, String keys) throws Exception {
        onEdt(() -> {
            for (char c : keys.toCharArray()) {
                // A KEY_TYPED event must carry VK_UNDEFINED as its key code, so only pressed and
                // released carry the real code, VK_BACK_SPACE for '\b'.
                int code = c == '\b' ? KeyEvent.VK_BACK_SPACE : KeyEvent.getExtendedKeyCodeForChar(c);
                // One timestamp is shared by the three events of a key.
                long when = System.currentTimeMillis();
                field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, when, 0, code, c));
                field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_TYPED, when, 0, KeyEvent.VK_UNDEFINED, c));
                field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, when, 0, code, c));
            }
        });
    }

    /** Data > Column Mean... on x = 1..5, X ticked, Analysis > Compute Analysis... */
    private static void runColumnMean() throws Exception {
        // Replaces the worksheet data with a single column x = 1..5, whose mean is 3.0.
        onEdt(() -> mw.setWindowTableModel(new StatTableModel(new double[][] {{1}, {2}, {3}, {4}, {5}}, new String[] {"x"})));
        click(mw, "Data", "Column Mean...");
        PluginWindow pw = waitFor(() -> first(mw.getWindows(PluginWindow.class)));
        // Sets row 0, column 1 to true, which ticks x for the plugin's selection column.
        onEdt(() -> find(pw, JTable.class, t -> true).setValueAt(true, 0, 1));
        click(mw, "Analysis", "Compute Analysis...");
    }

    /** Types a label into the shown wizard step and presses its Add button */
    private static void addInWizard(String label) throws Exception {
        // Takes the first showing text field of the current step.
        onEdt(() -> find(showingDialog("Draco Plugin Wizard"), JTextField.class, Component::isShowing).setText(label));
        press(edt(() -> find(showingDialog("Draco Plugin Wizard"), JButton.class,
                b -> "Add".equals(b.getText()) && b.isShowing())));
    }

    /** The texts of a menu of the main bar, as it stands for the focused window (on the event thread) */
    private static List<String> menuTexts(String... path) {
        // Starts from the bar's top-level menus and descends one named menu per path element.
        Component[] items = mw.getJMenuBar().getComponents();
        for (String text : path) {
            JMenu menu = (JMenu) Arrays.stream(items)
                    .filter(c -> c instanceof JMenu && text.equals(((JMenu) c).getText())).findFirst().orElse(null);
            if (menu == null) {
                // A missing menu gives an empty list, so waitFor conditions stay false instead of
                // throwing.
                return List.of();
            }
            items = menu.getMenuComponents();
        }
        // JMenu is itself a JMenuItem, so submenus such as Import are listed, while separators and
        // other components are dropped.
        return Arrays.stream(items).filter(c -> c instanceof JMenuItem)
                .map(c -> ((JMenuItem) c).getText()).collect(Collectors.toList());
    }

    private static String last(List<String> texts, int fromEnd) {
        // A fromEnd of 1 is the last text and 2 the one before; a list shorter than fromEnd throws
        // IndexOutOfBoundsException.
        return texts.get(texts.size() - fromEnd);
    }
}
