/*
 * Shows a frame listing every column of a StatTableModel with a checkbox, and writes the checked
 * columns to a comma-separated file the user picks. The constructor copies the column names into
 * an ExportTableModel with all boxes checked. The Select All and Select None buttons rewrite the
 * checkbox column. Export, or the immediate flag, runs perform_export, which collects the checked
 * names in table order and hands them to generate_export_file. Each path through perform_export,
 * including one that finds no checked column, ends by disposing the frame.
 */
package com.galvenor.draco.io.ui;

import com.galvenor.draco.application.ChildFrame;
import com.galvenor.draco.datamodel.StatTableModel;
import com.galvenor.draco.io.ImportExport;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class ExportData extends ChildFrame {

	private static final String DIALOG_NAME = "Export Data Columns";
	private static final String HELP_KEY = "exportdata";

	/**
	 * Two-column table model: column 0 holds a column name as a String and column 1 a Boolean
	 * export flag, and only column 1 is editable.
	 */
	class ExportTableModel extends AbstractTableModel {
		Object data_values[][];
		String column_names[] = {"Column", "Export"};

		/**
		 * vals must be at least as long as col_names; row i pairs col_names[i] with vals[i].
		 */
		public ExportTableModel(String col_names[], boolean vals [] ) {
			data_values = new Object[col_names.length][2];
			for (int i = 0; i < col_names.length; i++ ) {
				data_values[i][0] = col_names[i];
				data_values[i][1] = new Boolean(vals[i]);
			}
		}

		public int getColumnCount() {
			return column_names.length;
		}

		public int getRowCount() {
			return data_values.length;
		}

		public String getColumnName(int c) {
			return column_names[c];
		}

		public Object getValueAt(int row, int col) {
			return data_values[row][col];
		}

		/**
		 * The class is taken from row 0, so column 1 reports Boolean and the JTable draws and
		 * edits it as a checkbox.
		 */
		public Class getColumnClass(int c) {
			return getValueAt(0,c).getClass();
		}

		public boolean isCellEditable(int row, int col) {
			if (col < 1) {
				return false;
			} else {
				return true;
			}
		}

		/**
		 * fireTableCellUpdated makes the JTable repaint the cell, which is how the Select All and
		 * Select None loops show their changes.
		 */
		public void setValueAt(Object value, int row, int col) {
			data_values[row][col] = value;
			fireTableCellUpdated(row, col);
		}

	}

	private JPanel jContentPane = null;

	private StatTableModel current_model = null;
	private ExportTableModel export_model = null;

	/**
	 * @param model the data model whose columns may be exported
	 * @param immediate whether to start the export right away
	 */
	public ExportData(StatTableModel model, boolean immediate) {
		super(DIALOG_NAME, true, true, true, true);
		current_model = model;
		initialize();
		setVisible(false);
		// Every column of the data model starts out checked, so an immediate export writes all
		// columns.
		String col_names[] = new String[current_model.getColumnCount()];
		boolean vals[] = new boolean[current_model.getColumnCount()];
		for (int i = 0; i < current_model.getColumnCount(); i++) {
			col_names[i] = current_model.getColumnName(i);
			vals[i] = true;
		}
		export_model = new ExportTableModel(col_names, vals);
		// export_table already exists here because initialize built the content pane through
		// getExport_table.
		export_table.setModel(export_model);
		if (immediate) {
			perform_export();
		}
	}

	/**
	 * This method initializes this
	 *
	 * @return void
	 */
	private void initialize() {
        this.setDefaultCloseOperation(javax.swing.JInternalFrame.DISPOSE_ON_CLOSE);
		this.setTitle(DIALOG_NAME);
		this.setSize(374, 252);
		this.setContentPane(getJContentPane());
		this.setDefaultCloseOperation(javax.swing.JDialog.DISPOSE_ON_CLOSE);
	}

	/**
	 * This method initializes jContentPane
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.add(getJPanel(), BorderLayout.SOUTH);
			jContentPane.add(getJScrollPane(), BorderLayout.CENTER);
		}
		return jContentPane;
	}
	private JPanel jPanel = null;
	private JButton cancel_export_button = null;
	private JButton export_button = null;
	private JTable export_table = null;
	private JScrollPane jScrollPane = null;
	/**
	 * This method initializes jPanel
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
			FlowLayout layout = new FlowLayout();
			jPanel = new JPanel();
			jPanel.setLayout(layout);
			layout.setAlignment(java.awt.FlowLayout.RIGHT);
			jPanel.add(getSelect_all_button(), null);
			jPanel.add(getSelect_none_button(), null);
			jPanel.add(getExport_button(), null);
			jPanel.add(getCancel_export_button(), null);
		}
		return jPanel;
	}
	/**
	 * This method initializes cancel_export_button
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getCancel_export_button() {
		if (cancel_export_button == null) {
			cancel_export_button = new JButton();
			cancel_export_button.setText("Cancel");
			cancel_export_button.addMouseListener(new java.awt.event.MouseAdapter() {
				public void mouseClicked(java.awt.event.MouseEvent e) {
					dispose();
				}
			});
		}
		return cancel_export_button;
	}
	/**
	 * This method initializes export_button
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getExport_button() {
		if (export_button == null) {
			export_button = new JButton();
			export_button.setText("Export");
			export_button.addMouseListener(new java.awt.event.MouseAdapter() {
				public void mouseClicked(java.awt.event.MouseEvent e) {
					perform_export();
				}
			});
		}
		return export_button;
	}
	/**
	 * This method initializes export_table
	 *
	 * @return javax.swing.JTable
	 */
	private JTable getExport_table() {
		if (export_table == null) {
			export_table = new JTable();
		}
		return export_table;
	}
	/**
	 * This method initializes jScrollPane
	 *
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setViewportView(getExport_table());
		}
		return jScrollPane;
	}
	private JButton select_none_button = null;
	private JButton select_all_button = null;
	private JButton hide_button = null;
	/**
	 * This method initializes select_none_button
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getSelect_none_button() {
		if (select_none_button == null) {
			select_none_button = new JButton();
			select_none_button.setText("Select None");
			select_none_button.addMouseListener(new java.awt.event.MouseAdapter() {
				public void mouseClicked(java.awt.event.MouseEvent e) {
					// Writes through export_model, so perform_export later reads the same cleared
					// flags through export_table.getValueAt.
					for (int i = 0; i < export_model.getRowCount(); i++) {
						export_model.setValueAt(new Boolean(false), i, 1);
					}
				}
			});
		}
		return select_none_button;
	}
	/**
	 * This method initializes select_all_button
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getSelect_all_button() {
		if (select_all_button == null) {
			select_all_button = new JButton();
			select_all_button.setText("Select All");
			select_all_button.addMouseListener(new java.awt.event.MouseAdapter() {
				public void mouseClicked(java.awt.event.MouseEvent e) {
					for (int i = 0; i < export_model.getRowCount(); i++) {
						export_model.setValueAt(new Boolean(true), i, 1);
					}
				}
			});
		}
		return select_all_button;
	}

	/*
	 * generate the actual export data...
	 */
	private void generate_export_file(String names[]) {
		PrintWriter exportout = null;
		JFileChooser filedialog = new JFileChooser();
		filedialog.setDialogType(JFileChooser.SAVE_DIALOG);
		filedialog.setDialogTitle("Save Data As...");
		// If the user cancels the chooser nothing is written, and perform_export still disposes
		// the frame afterwards.
		if(filedialog.showOpenDialog(filedialog)==JFileChooser.APPROVE_OPTION) {
			try {
				exportout = new PrintWriter(new FileWriter(filedialog.getSelectedFile()));
				//write header
				for (int i = 0; i < names.length-1; i++) {
					exportout.print(ImportExport.QuoteField(names[i], ",") + ",");
				}
				exportout.println(ImportExport.QuoteField(names[names.length-1], ","));
				for (int i = 0; i < current_model.getRowCount(); i++) {
					for (int j = 0; j < names.length; j++) {
						// Each name is looked up again in the data model, so the value comes from
						// that model's column whatever its index. With names {"x","y"}, a row with
						// x=1 and a null y is written as QuoteField of "1", a comma, then a single
						// space.
						int col = current_model.getColumnNumber(names[j]);
						Object obj = current_model.getValueAt(i, col);
						if (obj != null) {
							exportout.print(ImportExport.QuoteField(obj.toString(), ","));
						} else {
							// A null cell is written as one space so the row still has one field
							// per column.
							exportout.print(" ");
						}
						if (j < names.length-1) {
							exportout.print(",");
						} else {
							exportout.println();
						}
					}
				}
				// checkError is read after close, so a failure while flushing at close is also
				// reported through the IOException path.
				exportout.close();
				if (exportout.checkError()) {
					throw new IOException(); //the writer hides its write errors
				}
			} catch (IOException e) {
				JOptionPane.showMessageDialog(jContentPane, "Error writing to " + filedialog.getSelectedFile().toString(), "File Error", javax.swing.JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/*
	 * Perform the actual data export
	 */
	private void perform_export() {
		// Two passes are made: the first counts checked rows to size names, the second fills it in
		// table order. With rows a, b and c checked as true, false and true, names becomes {a, c}.
		int count = 0;
		for (int i = 0; i < export_table.getRowCount(); i++) {
			// Column 1 holds Boolean values set by the constructor, the select buttons and the
			// checkbox editor, which this cast relies on.
			Boolean b = (Boolean) export_table.getValueAt(i,1);
			if (b.booleanValue()) {
				//exporting this value
				count++;
			}
		}
		if (count == 0) {
			JOptionPane.showMessageDialog(jContentPane, "No columns were selected.  Cancelling...", "Export Warning", javax.swing.JOptionPane.INFORMATION_MESSAGE);
			//nothing selected, cancel.
			dispose();
			return;
		}
		String names[] = new String[count];
		int j = 0;
		for (int i = 0; i < export_table.getRowCount(); i++) {
			Boolean b = (Boolean) export_table.getValueAt(i,1);
			if (b.booleanValue()) {
				names[j] = export_table.getValueAt(i,0).toString();
				j++;
			}
		}
		generate_export_file(names);
		dispose();
	}

	@Override
	public JMenu[] getMenuItems() {
		return null;
	}

	@Override
	public Component[] getToolbarButtons() {
		return null;
	}

	@Override
	public boolean isRenameable() {
		return false;
	}

    @Override
    public String getHelpKey() {
        return HELP_KEY;
    }

}
