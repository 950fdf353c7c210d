/*
 * The worksheet window shows one StatTableModel in two tabs: an editable grid and a variables view
 * that is kept in step by registering it as an updater on the model. Menus are built on the first
 * getMenuItems call and then cached, and every item sends its event to actionPerformed. That
 * method picks the action by comparing the event source with the item fields, then edits the
 * model, moves data through the clipboard, or opens an analysis window through the MainWindow.
 * Plugin items are appended to the Data and Regress menus, and notifyPluginsUpdated rebuilds them
 * once the menus exist.
 */
package com.galvenor.draco.main.ui;

import com.galvenor.draco.analysis.ui.ANOVADialog;
import com.galvenor.draco.application.ChildFrame;
import com.galvenor.draco.application.plugin.ui.PluginUpdateable;
import com.galvenor.draco.application.plugin.ui.menu.DataPluginMenuHandler;
import com.galvenor.draco.datamodel.StatTableModel;
import com.galvenor.draco.datamodel.VarViewTableModel;
import com.galvenor.draco.fit.ui.LeastSquaresFit;
import com.galvenor.draco.fit.ui.NonLinearLSFit;
import com.galvenor.draco.fit.ui.SimpleIterativeFit;
import com.galvenor.draco.fit.ui.TSLeastSquaresFit;
import com.galvenor.draco.general.ui.StatTable;
import com.galvenor.draco.io.HTMLImportExport;
import com.galvenor.draco.io.ImportExport;
import com.galvenor.draco.io.ui.PasteDialog;
import com.galvenor.draco.io.ui.PasteWithInterpDialog;
import com.galvenor.draco.math.CalculateHistogram;
import com.galvenor.draco.plot.ui.HistogramPlot;
import com.galvenor.draco.plot.ui.PlotColumnData;
import com.galvenor.draco.plot.ui.PlotDialog;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

/**
 * The worksheet window: the editable data grid and the variables view of a
 * StatTableModel, with the Edit, Data and Regress menus that act on it.
 */
public class DataDialog extends ChildFrame implements ActionListener, PluginUpdateable {

    private static final String DIALOG_NAME = "Worksheet";

    private static final String HELP_KEY = "datadialog";

    private static final String PATH_TO_ICON = "/com/galvenor/draco/main/ui/images/icons/draco.png";

    private static final String REGRESS_MENU_TEXT = "Regress";

    /**
     * The data shown in both tabs; it is also handed to every analysis, fit and plot window opened
     * from the menus.
     */
    private StatTableModel model = null;

    private StatTable table = null;

    /**
     * A new view is made for each model, and it is registered as an updater on that model, so it
     * must be unregistered when the model changes.
     */
    private VarViewTableModel var_model = null;

    private JTable var_table = null;

    private DataPluginMenuHandler plugin_handler = null;

    private JMenu data_menu = null;

    private JMenu regress_menu = null;

    /**
     * Holds both the analysis items of the Data menu and the regression items of the Regress menu,
     * so a rebuild removes each one from both menus.
     */
    private List<JMenuItem> plugin_items = null;

    /**
     * The menu item fields stay null until getMenuItems runs, and actionPerformed matches them by
     * identity against the event source.
     */
    private JMenuItem m_copy, m_cut, m_paste, m_paste_interp;

    private JMenuItem m_add_row, m_insert_row, m_delete_row, m_add_column, m_delete_column;

    private JMenuItem m_set_values, m_rename, m_width, m_stats, m_sort_asc, m_sort_desc;

    private JMenuItem m_plot, m_histogram, m_anova;

    private JMenuItem m_least_squares, m_tsls, m_nlls, m_logit, m_probit;

    /**
     * Draco Constructor
     *
     * @param model The worksheet's data
     */
    public DataDialog(StatTableModel model) {
        super(DIALOG_NAME, true, false, true, true);
        plugin_handler = new DataPluginMenuHandler(this);
        table = new StatTable();
        // With auto-resize off, columns keep the widths set through Column Width and the grid
        // scrolls sideways rather than squeezing them.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // Cell selection allows a block of rows and columns to be selected, which copy and cut
        // read as the cross product of selected rows and selected columns.
        table.setCellSelectionEnabled(true);
        var_table = new JTable();
        JTabbedPane tabs = new JTabbedPane();
        tabs.addTab("Data", new JScrollPane(table));
        tabs.addTab("Variables", new JScrollPane(var_table));
        this.setContentPane(tabs);
        this.setSize(560, 380);
        this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        super.setIcon(PATH_TO_ICON);
        // Must come last, because setDataModel sets the models of table and var_table, so both
        // must already exist.
        setDataModel(model);
    }

    /** @return The main window holding this worksheet */
    public MainWindow getMainWindow() {
        return super.getMainWindow();
    }

    /** @return The worksheet's data */
    public StatTableModel getDataModel() {
        return model;
    }

    /**
     * Shows another model in this worksheet
     *
     * @param model The new data
     */
    public void setDataModel(StatTableModel model) {
        // On the first call from the constructor there is no old model; otherwise the old model
        // would go on updating a variables view that is no longer shown.
        if (this.model != null) {
            this.model.removeUpdater(var_model);
        }
        this.model = model;
        var_model = new VarViewTableModel(model);
        model.addUpdater(var_model);
        table.setModel(model);
        var_table.setModel(var_model);
    }

    /**
     * Detaches the grid from the model while a file loads into it, and
     * attaches it again afterwards.
     *
     * @param update false while loading, true when done
     */
    public void setUpdatableTable(boolean update) {
        // While loading, the grid is given an empty DefaultTableModel, so it stops listening to
        // the worksheet model; on true it is attached again and the variables view is refreshed
        // once.
        if (update) {
            table.setModel(model);
            var_model.update(model);
        } else {
            table.setModel(new DefaultTableModel());
        }
    }

    /** Rebuilds the plugin items of the Data and Regress menus. */
    public void notifyPluginsUpdated() {
        // May be called from any thread; the call is reposted to the event dispatch thread, so the
        // Swing menus are only changed there.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(this::notifyPluginsUpdated);
            return;
        }
        // The menus have not been built yet; when getMenuItems builds them, it adds the current
        // plugin items itself.
        if (menuItems == null) {
            return;
        }
        // If this worksheet is selected on a desktop, the main menu bar's focused child is cleared
        // while the items are swapped, and this window is set back once the items are rebuilt.
        boolean focused = isSelected() && getDesktopPane() != null;
        if (focused) {
            getMainWindow().getMainMenuBar().setFocusedChild(null);
        }
        for (JMenuItem item : plugin_items) {
            data_menu.remove(item);
            regress_menu.remove(item);
        }
        addPluginItems();
        if (focused) {
            getMainWindow().getMainMenuBar().setFocusedChild(this);
        }
    }

    /**
     * Analysis items go to the Data menu and regression items to the Regress menu, and both kinds
     * are then collected in plugin_items for the next rebuild.
     */
    private void addPluginItems() {
        plugin_items = plugin_handler.getAnalysisPluginMenuItems();
        for (JMenuItem item : plugin_items) {
            data_menu.add(item);
        }
        List<JMenuItem> regression = plugin_handler.getRegressionPluginMenuItems();
        for (JMenuItem item : regression) {
            regress_menu.add(item);
        }
        plugin_items.addAll(regression);
    }

    /**
     * Each item registers this window as its listener, so every menu choice reaches
     * actionPerformed.
     */
    private JMenuItem item(JMenu menu, String text) {
        JMenuItem mi = new JMenuItem(text);
        mi.addActionListener(this);
        menu.add(mi);
        return mi;
    }

    public JMenu[] getMenuItems() {
        if (menuItems == null) {
            // The Edit menu copies only the texts of the generic Copy, Cut and Paste items; the
            // new items built from those texts are routed to this worksheet.
            JMenu edit_menu = DynamicMainMenuBar.GetGenericEditMenu();
            m_copy = item(edit_menu, DynamicMainMenuBar.GetGenericCopyMenuItem().getText());
            m_cut = item(edit_menu, DynamicMainMenuBar.GetGenericCutMenuItem().getText());
            m_paste = item(edit_menu, DynamicMainMenuBar.GetGenericPasteMenuItem().getText());
            m_paste_interp = item(edit_menu, "Paste with Interpolation...");
            edit_menu.addSeparator();

            data_menu = DynamicMainMenuBar.GetGenericDataMenu();
            m_add_row = item(data_menu, "Add Row");
            m_insert_row = item(data_menu, "Insert Row");
            m_delete_row = item(data_menu, "Delete Row");
            m_add_column = item(data_menu, "Add Column");
            m_delete_column = item(data_menu, "Delete Column");
            data_menu.addSeparator();
            m_set_values = item(data_menu, "Set Column Values...");
            m_rename = item(data_menu, "Rename Column...");
            m_width = item(data_menu, "Column Width...");
            m_stats = item(data_menu, "Column Statistics...");
            m_sort_asc = item(data_menu, "Sort Ascending");
            m_sort_desc = item(data_menu, "Sort Descending");
            data_menu.addSeparator();
            m_plot = item(data_menu, "Plot...");
            m_histogram = item(data_menu, "Histogram...");
            m_anova = item(data_menu, "ANOVA...");

            regress_menu = new JMenu(REGRESS_MENU_TEXT);
            m_least_squares = item(regress_menu, "Least Squares...");
            m_tsls = item(regress_menu, "Two-Stage Least Squares...");
            m_nlls = item(regress_menu, "Non-Linear Least Squares...");
            m_logit = item(regress_menu, "Logit...");
            m_probit = item(regress_menu, "Probit...");

            // This separator is added only once; on a rebuild it stays, and the plugin items are
            // appended after it again.
            data_menu.addSeparator();
            addPluginItems();
            menuItems = new JMenu[] {edit_menu, data_menu, regress_menu};
        }
        return menuItems;
    }

    public Component[] getToolbarButtons() {
        return null;
    }

    public boolean isRenameable() {
        return false;
    }

    public String getHelpKey() {
        return HELP_KEY;
    }

    /** @return The model index of the selected column, or -1 after telling the user to select one */
    private int getSelectedColumn() {
        // The selected index is in view order, so it is converted to the model index in case
        // columns were moved in the grid.
        int col = table.getSelectedColumn();
        if (col < 0) {
            JOptionPane.showMessageDialog(getMainWindow(), "Select a column first.", DIALOG_NAME,
                    JOptionPane.INFORMATION_MESSAGE);
            return -1;
        }
        return table.convertColumnIndexToModel(col);
    }

    private int[] getSelectedModelColumns() {
        // The indices are converted in place, so the array that is returned holds model indices.
        int[] cols = table.getSelectedColumns();
        for (int i = 0; i < cols.length; i++) {
            cols[i] = table.convertColumnIndexToModel(cols[i]);
        }
        return cols;
    }

    private void copy() {
        int[] rows = table.getSelectedRows();
        int[] cols = getSelectedModelColumns();
        if (rows.length == 0 || cols.length == 0) {
            return;
        }
        // Only the selected rows and columns are written, as tab-separated text, so the result
        // pastes as a block.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(
                new StringSelection(ImportExport.GenerateCSVData(model, rows, cols, "\t")), null);
    }

    private void cut() {
        // The cells are copied first and then set to null, and a single data-changed event is
        // fired after all of them are cleared.
        copy();
        int[] cols = getSelectedModelColumns();
        for (int row : table.getSelectedRows()) {
            for (int col : cols) {
                model.setValueAt(null, row, col);
            }
        }
        model.fireTableDataChanged();
    }

    /** @return The clipboard's table as tab separated text (HTML tables converted), or null */
    private String getClipboardText() {
        Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
        try {
            // HTML is tried first so that a copied table keeps its cells; if the conversion
            // returns null, plain text is used instead.
            DataFlavor html = new DataFlavor("text/html;class=java.lang.String");
            if (clip.isDataFlavorAvailable(html)) {
                String table = HTMLImportExport.ConvertHTMLToTextTable((String) clip.getData(html));
                if (table != null) {
                    return table;
                }
            }
            if (clip.isDataFlavorAvailable(DataFlavor.stringFlavor)) {
                return (String) clip.getData(DataFlavor.stringFlavor);
            }
        } catch (Exception e) {
            // Any failure while reading the clipboard is reported to the user, and null is
            // returned so that no paste dialog opens.
            JOptionPane.showMessageDialog(getMainWindow(), "The clipboard could not be read: " + e.getMessage(),
                    DIALOG_NAME, JOptionPane.ERROR_MESSAGE);
        }
        return null;
    }

    private void histogram(int col) {
        JTextField start = new JTextField(Double.toString(model.getColumnMinimumValue(col)));
        JTextField end = new JTextField(Double.toString(model.getColumnMaximumValue(col)));
        // The default bin width is a tenth of the range; for example, a minimum of 2 and a maximum
        // of 12 give a width of 1.0.
        JTextField width = new JTextField(Double.toString(
                (model.getColumnMaximumValue(col) - model.getColumnMinimumValue(col)) / 10));
        JPanel panel = new JPanel(new GridLayout(3, 2));
        panel.add(new JLabel("Start"));
        panel.add(start);
        panel.add(new JLabel("End"));
        panel.add(end);
        panel.add(new JLabel("Bin width"));
        panel.add(width);
        if (JOptionPane.showConfirmDialog(getMainWindow(), panel, "Histogram of " + model.getColumnName(col),
                JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
            return;
        }
        try {
            // Only the rows where this column is not null are passed on, and the start, end and
            // width are read from the edited fields.
            CalculateHistogram hist = new CalculateHistogram(model.getDataDouble(model.getNonNullRows(
                    model.getColumnName(col)), col), Double.parseDouble(start.getText()),
                    Double.parseDouble(end.getText()), Double.parseDouble(width.getText()));
            String title = model.getColumnName(col) + " Histogram";
            getMainWindow().openWindow(new PlotDialog(title,
                    new HistogramPlot(title, hist.getBins(), hist.getFrequency())));
        } catch (NumberFormatException e) {
            JOptionPane.showMessageDialog(getMainWindow(), "Start, end and bin width must be numbers.",
                    DIALOG_NAME, JOptionPane.ERROR_MESSAGE);
        }
    }

    public void actionPerformed(ActionEvent e) {
        Object src = e.getSource();
        MainWindow mw = getMainWindow();
        // The row is -1 when nothing is selected; the paste, insert and delete branches all
        // receive this value.
        int row = table.getSelectedRow();
        if (src == m_copy) {
            copy();
        } else if (src == m_cut) {
            cut();
        } else if (src == m_paste || src == m_paste_interp) {
            String text = getClipboardText();
            if (text == null) {
                return;
            }
            if (src == m_paste) {
                new PasteDialog(mw, model, text, row).setVisible(true);
            } else {
                new PasteWithInterpDialog(mw, text, model).setVisible(true);
            }
        } else if (src == m_add_row) {
            model.addRow();
        } else if (src == m_insert_row) {
            // With no row selected, max turns -1 into 0, so the new row is inserted at the top.
            model.insertRow(Math.max(row, 0));
        } else if (src == m_delete_row) {
            model.removeRow(row);
        } else if (src == m_add_column) {
            model.addColumn();
        } else if (src == m_plot) {
            mw.openWindow(new PlotColumnData(model));
        } else if (src == m_anova) {
            mw.openWindow(new ANOVADialog(model));
        } else if (src == m_least_squares) {
            mw.openWindow(new LeastSquaresFit(model));
        } else if (src == m_tsls) {
            mw.openWindow(new TSLeastSquaresFit(model));
        } else if (src == m_nlls) {
            mw.openWindow(new NonLinearLSFit(model));
        } else if (src == m_logit) {
            mw.openWindow(new SimpleIterativeFit(model, SimpleIterativeFit.LOGIT_REGRESSION));
        } else if (src == m_probit) {
            mw.openWindow(new SimpleIterativeFit(model, SimpleIterativeFit.PROBIT_REGRESSION));
        } else if (src == m_width && table.getSelectedColumn() < 0) {
            new ColumnWidthDialog(mw, table).setVisible(true);
        } else {
            // Every item left needs one column; getSelectedColumn has already told the user if
            // none is selected.
            int col = getSelectedColumn();
            if (col < 0) {
                return;
            }
            // The name is read before the action, because the equations, rename and statistics
            // windows are given the column by name.
            String name = model.getColumnName(col);
            if (src == m_delete_column) {
                model.removeColumn(col);
            } else if (src == m_set_values) {
                mw.openWindow(new ColumnEquationsDialog(model, name));
            } else if (src == m_rename) {
                RenameColumnDialog rename = new RenameColumnDialog(model, name);
                rename.setLocationRelativeTo(mw);
                rename.setVisible(true);
            } else if (src == m_width) {
                // This passes the view index of the selected column, not the converted model
                // index.
                new ColumnWidthDialog(mw, table, table.getSelectedColumn()).setVisible(true);
            } else if (src == m_stats) {
                mw.openWindow(new ColumnStats(model, name));
            } else if (src == m_sort_asc) {
                model.sortAscending(col);
            } else if (src == m_sort_desc) {
                model.sortDescending(col);
            } else if (src == m_histogram) {
                histogram(col);
            }
        }
    }
}
