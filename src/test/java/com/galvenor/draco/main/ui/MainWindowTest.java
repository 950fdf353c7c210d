package com.galvenor.draco.main.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galvenor.draco.application.ApplicationManager;
import com.galvenor.draco.application.preferences.PreferencesManager;
import com.galvenor.draco.datamodel.Constant;
import com.galvenor.draco.datamodel.DateObject;
import com.galvenor.draco.datamodel.StatTableModel;
import com.galvenor.draco.general.ui.AboutDialog;
import com.galvenor.draco.general.ui.InfoWindow;
import com.galvenor.draco.general.ui.PreferencesDialog;
import com.galvenor.draco.general.ui.SplashFrame;
import com.galvenor.draco.general.ui.StatTable;
import com.galvenor.draco.general.ui.preferences.UIPreferencesPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.sourceforge.helpgui.gui.MainFrame;

import org.junit.After;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The user jobs of the main window, driven through the running program: Draco is
 * started once with ApplicationManager.main and each test uses its menus, toolbar
 * and dialogs. The first window is never closed (that would exit the JVM).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainWindowTest {

    private static final long TIMEOUT_MS = 30000;

    private static MainWindow mw = null;

    @BeforeClass
    public static void startDraco() throws Exception {
        Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        File help = Files.createTempDirectory("draco-help").toFile();
        Files.writeString(new File(help, "Contents.html").toPath(), "<html><body>Test contents page</body></html>");
        Files.writeString(new File(help, "datadialog.html").toPath(), "<html><body>Worksheet help page</body></html>");
        ApplicationManager.main(new String[] {"-d", help.getPath()});
        mw = waitFor(() -> mainWindows().size() == 1 && !splashShowing() ? mainWindows().get(0) : null);
    }

    /** Puts the program back to one window holding a fresh, focused worksheet. */
    @After
    public void reset() throws Exception {
        onEdt(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof Dialog && w.isShowing()) {
                    w.dispose();
                }
            }
        });
        for (MainWindow w : edt(MainWindowTest::mainWindows)) {
            if (w != mw) {
                closeWorksheet(w);
            }
        }
        onEdt(() -> {
            for (JInternalFrame f : mw.getDesktop().getAllFrames()) {
                if (!(f instanceof DataDialog)) {
                    f.doDefaultCloseAction();
                }
            }
            mw.setWindowTableModel(new StatTableModel());
            worksheet().setSelected(false);
            worksheet().setSelected(true);
        });
    }

    @Test
    public void job01StartShowsOneUntitledInitialWorksheet() throws Exception {
        assertEquals(1, edt(MainWindowTest::mainWindows).size());
        assertEquals("Draco - Untitled", edt(mw::getTitle));
        assertTrue(edt(() -> mw.getWindowTableModel().isInitialModel()));
    }

    @Test
    public void job03HelpContentsShowsThePageOfTheHelpDirectory() throws Exception {
        click(mw, "Help", "Contents...");
        waitForHelpPage("Test contents page");
    }

    @Test
    public void job06NewTimeSeriesOnNewWorksheet() throws Exception {
        click(mw, "File", "New", "Time Series Data...");
        NewTimeSeriesDialog d = waitFor(() -> first(mw.getWindows(NewTimeSeriesDialog.class)));
        onEdt(() -> {
            find(d, JComboBox.class, c -> true).setSelectedItem(DateObject.YEARLY_STR);
            List<JTextField> fields = findAll(d, JTextField.class, Component::isVisible);
            fields.get(0).setText("2000");
            fields.get(1).setText("2004");
        });
        press(edt(() -> find(d, JCheckBox.class, c -> "Create on New Worksheet".equals(c.getText()))));
        press(button(d, "Create"));
        MainWindow created = waitFor(MainWindowTest::secondWindow);
        assertEquals(5, (int) edt(() -> created.getWindowTableModel().getRowCount()));
        closeWorksheet(created);
    }

    @Test
    public void job07NewPanelDataOverwritesTheEditedSheet() throws Exception {
        click(mw, "Data", "Add Column");
        onEdt(() -> mw.getWindowTableModel().setValueAt(7.0, 0, 0));
        click(mw, "File", "New", "Panel Data...");
        press(button(dialog("Create New Panel Data"), "Overwrite Current"));
        StatTableModel m = edt(mw::getWindowTableModel);
        assertEquals(2, m.getColumnCount());
        assertEquals(1, m.getRowCount());
        assertEquals(0.0, m.getNumberAt(0, 0).doubleValue(), 0);
    }

    @Test
    public void job17CloseAsksToSaveOnlyAfterAnEdit() throws Exception {
        MainWindow untouched = newPanelWindow();
        click(untouched, "File", "Close Worksheet");
        assertNull(edt(() -> showingDialog("Close Draco Worksheet")));
        assertFalse(edt(untouched::isDisplayable));

        MainWindow edited = newPanelWindow();
        onEdt(() -> edited.getWindowTableModel().setValueAt(5.0, 0, 0));
        click(edited, "File", "Close Worksheet");
        press(button(dialog("Close Draco Worksheet"), "Cancel"));
        assertTrue(edt(edited::isDisplayable));
    }

    @Test
    public void job18EditingACellUpdatesModelAndVariablesView() throws Exception {
        edt(() -> {
            StatTable t = table();
            t.editCellAt(0, 0);
            ((JTextField) t.getEditorComponent()).setText("5");
            return t.getCellEditor().stopCellEditing();
        });
        assertEquals(5.0, edt(() -> mw.getWindowTableModel().getValueAt(0, 0)));
        JTable vars = edt(MainWindowTest::variablesTable);
        assertEquals(Arrays.asList("ser0", 1, "Double"),
                edt(() -> Arrays.asList(vars.getValueAt(0, 0), vars.getValueAt(0, 1), vars.getValueAt(0, 2))));
    }

    @Test
    public void job23RenameColumnShowsInHeaderAndVariablesView() throws Exception {
        selectColumn(0);
        click(mw, "Data", "Rename Column...");
        JDialog d = dialog("Rename Column");
        onEdt(() -> find(d, JTextField.class, f -> true).setText("x"));
        press(button(d, "Set Name"));
        assertEquals("x", edt(() -> table().getColumnModel().getColumn(0).getHeaderValue()));
        assertEquals("x", edt(() -> variablesTable().getValueAt(0, 0)));
    }

    @Test
    public void job24ColumnWidthSetsTheSelectedColumn() throws Exception {
        selectColumn(0);
        click(mw, "Data", "Column Width...");
        JDialog d = dialog("Column Width");
        onEdt(() -> find(d, JTextField.class, f -> true).setText("150"));
        press(button(d, "Ok"));
        assertEquals(150, (int) edt(() -> table().getColumnModel().getColumn(0).getWidth()));
    }

    @Test
    public void job26SortAscendingMovesWholeRows() throws Exception {
        StatTableModel xy = new StatTableModel(new double[][] {{3, 30}, {1, 10}, {2, 20}}, new String[] {"x", "y"});
        onEdt(() -> mw.setWindowTableModel(xy));
        selectColumn(0);
        click(mw, "Data", "Sort Ascending");
        StatTableModel m = edt(mw::getWindowTableModel);
        assertArrayEquals(new double[] {1, 2, 3}, m.getColumnDouble(0), 0);
        assertArrayEquals(new double[] {10, 20, 30}, m.getColumnDouble(1), 0);
    }

    @Test
    public void job27ViewConstantsAddsAConstantInOneWindow() throws Exception {
        click(mw, "Data", "View Constants...");
        ConstantsDialog cd = waitFor(() -> first(mw.getWindows(ConstantsDialog.class)));
        press(toolbarButton("Add a constant"));
        JDialog ask = dialog("Enter a name for new constant");
        onEdt(() -> find(ask, JTextField.class, f -> true).setText("k"));
        press(button(ask, "Ok"));
        edt(() -> {
            JTable t = find(cd, JTable.class, x -> true);
            t.editCellAt(0, 1);
            ((JTextField) t.getEditorComponent()).setText("5");
            return t.getCellEditor().stopCellEditing();
        });
        Constant k = edt(() -> mw.getWindowTableModel().getConstants().get(0));
        assertEquals("k", k.getName());
        assertEquals(5.0, k.getValue().doubleValue(), 0);

        onEdt(() -> worksheet().setSelected(true));
        click(mw, "Data", "View Constants...");
        assertEquals(1, (int) edt(() -> mw.getWindows(ConstantsDialog.class).size()));
        assertEquals(0, (int) edt(() -> mw.getDesktop().getPosition(cd)));
    }

    @Test
    public void job49PreferencesAreStoredForTheNextStart() throws Exception {
        int wanted = new PreferencesManager().getUIPrefs().getIconSize() == 24 ? 20 : 24;
        click(mw, "File", "Preferences...");
        PreferencesDialog pd = waitFor(() -> first(mw.getWindows(PreferencesDialog.class)));
        onEdt(() -> find(find(pd, UIPreferencesPanel.class, p -> true), JSpinner.class, s -> true).setValue(wanted));
        press(button(pd, "Ok"));
        /* Ok also re-registers the plugins in a background thread: let it finish */
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getName().endsWith("PluginUpdateThread")) {
                t.join(TIMEOUT_MS);
            }
        }
        assertEquals(wanted, new PreferencesManager().getUIPrefs().getIconSize());
    }

    @Test
    public void job50HelpOnFocusedWindowOpensItsPageOrTheContents() throws Exception {
        click(mw, "Help", "Help on focused window...");
        waitForHelpPage("Worksheet help page");
        onEdt(() -> mw.getMainMenuBar().setFocusedChild(null));
        click(mw, "Help", "Help on focused window...");
        waitForHelpPage("Test contents page");
    }

    @Test
    public void job51AboutShowsTheRelease() throws Exception {
        click(mw, "Help", "About Draco");
        AboutDialog about = waitFor(() -> first(mw.getWindows(AboutDialog.class)));
        assertNotNull(edt(() -> find(about, JLabel.class, l -> l.getText().contains("Release 1.3"))));
    }

    @Test
    public void job52WindowsMenuListsRenamedFrames() throws Exception {
        edt(() -> mw.openWindow(new InfoWindow("Results", "F = 27", false)));
        assertTrue(windowsMenuTitles().containsAll(Arrays.asList("Worksheet", "Results")));
        press(toolbarButton("Rename current dialog"));
        JDialog d = dialog("Rename Dialog");
        onEdt(() -> find(d, JTextField.class, f -> true).setText("Notes"));
        press(button(d, "Accept"));
        List<String> titles = windowsMenuTitles();
        assertTrue(titles.contains("Notes"));
        assertFalse(titles.contains("Results"));
    }

    @Test
    public void job53InfoWindowSaveWritesTheShownText() throws Exception {
        InfoWindow info = (InfoWindow) edt(() -> mw.openWindow(new InfoWindow("Notes", "F-Statistic 27.0\n", true)));
        File out = File.createTempFile("draco-info", ".txt");
        out.delete();
        press(toolbarButton("Save to a text file"));
        JFileChooser chooser = find(dialog("Save Text As..."), JFileChooser.class, c -> true);
        onEdt(() -> {
            chooser.setSelectedFile(out);
            chooser.approveSelection();
        });
        waitFor(out::exists);
        assertEquals(edt(info::getText), Files.readString(out.toPath()));
        out.delete();
    }

    /* ---- helpers ---- */

    /** Something to run on the event thread. */
    private interface Action {
        void run() throws Exception;
    }

    private static void onEdt(Action action) throws Exception {
        edt(() -> {
            action.run();
            return null;
        });
    }

    /** Runs on the event thread and returns the result. */
    private static <T> T edt(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<T>(call);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }

    /** Polls (on the event thread) until the probe gives a non-null, non-false value. */
    private static <T> T waitFor(Callable<T> probe) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (System.currentTimeMillis() < end) {
            T value = edt(probe);
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(50);
        }
        fail("timed out");
        return null;
    }

    /** Clicks a menu item the way a user does: later on the event thread, as it may open a modal dialog. */
    private static void click(MainWindow w, String... path) throws Exception {
        JMenuItem item = edt(() -> {
            Object current = w.getJMenuBar();
            for (String text : path) {
                Component[] items = current instanceof JMenuBar ? ((JMenuBar) current).getComponents()
                        : ((JMenu) current).getMenuComponents();
                current = null;
                for (Component c : items) {
                    if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) {
                        current = c;
                    }
                }
                assertNotNull("no menu item " + text, current);
            }
            return (JMenuItem) current;
        });
        SwingUtilities.invokeLater(() -> item.doClick(0));
        edt(() -> null);
    }

    /** Presses a button with the mouse (some buttons only listen for mouse clicks). */
    private static void press(AbstractButton b) throws Exception {
        assertNotNull("no button", b);
        SwingUtilities.invokeLater(() -> {
            int x = b.getWidth() / 2;
            int y = b.getHeight() / 2;
            long when = System.currentTimeMillis();
            b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_PRESSED, when, InputEvent.BUTTON1_DOWN_MASK,
                    x, y, 1, false, MouseEvent.BUTTON1));
            b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_RELEASED, when, 0, x, y, 1, false, MouseEvent.BUTTON1));
            b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_CLICKED, when, 0, x, y, 1, false, MouseEvent.BUTTON1));
        });
        edt(() -> null);
    }

    private static <T extends Component> List<T> findAll(Container root, Class<T> type, Predicate<T> test) {
        List<T> found = new ArrayList<T>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && test.test(type.cast(c))) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(findAll((Container) c, type, test));
            }
        }
        return found;
    }

    private static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
        return first(findAll(root, type, test));
    }

    private static <T> T first(List<T> list) {
        return list.isEmpty() ? null : list.get(0);
    }

    private static AbstractButton button(Container root, String text) throws Exception {
        return edt(() -> find(root, AbstractButton.class, b -> text.equals(b.getText())));
    }

    private static AbstractButton toolbarButton(String tip) throws Exception {
        return waitFor(() -> find(mw.getContentPane(), AbstractButton.class, b -> tip.equals(b.getToolTipText())));
    }

    private static JDialog showingDialog(String title) {
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
                return (JDialog) w;
            }
        }
        return null;
    }

    private static JDialog dialog(String title) throws Exception {
        return waitFor(() -> showingDialog(title));
    }

    private static List<MainWindow> mainWindows() {
        List<MainWindow> windows = new ArrayList<MainWindow>();
        for (Frame f : Frame.getFrames()) {
            if (f instanceof MainWindow && f.isDisplayable()) {
                windows.add((MainWindow) f);
            }
        }
        return windows;
    }

    private static boolean splashShowing() {
        return Arrays.stream(Frame.getFrames()).anyMatch(f -> f instanceof SplashFrame && f.isDisplayable());
    }

    private static MainWindow secondWindow() {
        return first(mainWindows().stream().filter(w -> w != mw).toList());
    }

    /** File > New > Panel Data... > Create New */
    private static MainWindow newPanelWindow() throws Exception {
        click(mw, "File", "New", "Panel Data...");
        press(button(dialog("Create New Panel Data"), "Create New"));
        return waitFor(MainWindowTest::secondWindow);
    }

    /** File > Close Worksheet on a window other than the first, answering No to the save prompt. */
    private static void closeWorksheet(MainWindow w) throws Exception {
        click(w, "File", "Close Worksheet");
        waitFor(() -> !w.isDisplayable() || showingDialog("Close Draco Worksheet") != null);
        JDialog prompt = edt(() -> showingDialog("Close Draco Worksheet"));
        if (prompt != null) {
            press(button(prompt, "No"));
        }
        waitFor(() -> !w.isDisplayable());
    }

    private static DataDialog worksheet() {
        return mw.getWindows(DataDialog.class).get(0);
    }

    private static StatTable table() {
        return find(worksheet(), StatTable.class, t -> true);
    }

    private static JTable variablesTable() {
        return find(worksheet(), JTable.class, t -> !(t instanceof StatTable));
    }

    private static void selectColumn(int col) throws Exception {
        onEdt(() -> {
            table().setRowSelectionInterval(0, 0);
            table().setColumnSelectionInterval(col, col);
        });
    }

    /** Opens the Windows menu (which rebuilds its list) and returns the listed titles. */
    private static List<String> windowsMenuTitles() throws Exception {
        return edt(() -> {
            JMenu menu = (JMenu) Arrays.stream(mw.getJMenuBar().getComponents())
                    .filter(c -> c instanceof JMenu && "Windows".equals(((JMenu) c).getText())).findFirst().get();
            menu.setSelected(true);
            menu.setSelected(false);
            List<String> titles = new ArrayList<String>();
            for (Component c : menu.getMenuComponents()) {
                titles.add(((JMenuItem) c).getText());
            }
            return titles;
        });
    }

    private static void waitForHelpPage(String text) throws Exception {
        waitFor(() -> {
            for (Frame f : Frame.getFrames()) {
                if (f instanceof MainFrame && f.isShowing()
                        && find(f, JEditorPane.class, p -> true).getText().contains(text)) {
                    return true;
                }
            }
            return false;
        });
    }
}
