package com.galvenor.draco.io.ui;

import com.galvenor.draco.main.ui.MainWindow;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * Modal dialog asking which sheet of an OpenDocument spreadsheet to import
 * and which rows and columns of it to read. Rows are 1-based.
 */
public class ImportODS extends JDialog {

	private JComboBox sheet_combo = null;
	private JSpinner header_spinner = null;
	private JTextField column_textfield = null;
	private JSpinner start_spinner = null;
	private JSpinner end_spinner = null;

	/** The chosen sheet; stays null when the dialog is cancelled. */
	private String selected_sheet = null;

	/**
	 * @param owner the window importing the sheet
	 * @param filename the spreadsheet file, shown to the user
	 * @param sheets the names of the sheets in the file
	 */
	public ImportODS(MainWindow owner, String filename, String[] sheets) {
		super(owner, true);
		setTitle("Import " + new File(filename).getName());
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		// A null array gives an empty list, and Import is then disabled below.
		sheet_combo = new JComboBox(sheets == null ? new String[0] : sheets);
		header_spinner = new JSpinner(new SpinnerNumberModel(1, 0, Integer.MAX_VALUE, 1));
		column_textfield = new JTextField();
		// Defaults to 2, the row after the default header row 1.
		start_spinner = new JSpinner(new SpinnerNumberModel(2, 1, Integer.MAX_VALUE, 1));
		end_spinner = new JSpinner(new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1));

		JPanel form = new JPanel(new GridLayout(0, 2, 6, 4));
		form.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		form.add(new JLabel("Sheet:"));
		form.add(sheet_combo);
		form.add(new JLabel("Header row (0 = none):"));
		form.add(header_spinner);
		form.add(new JLabel("Columns (blank = all):"));
		form.add(column_textfield);
		form.add(new JLabel("First data row:"));
		form.add(start_spinner);
		form.add(new JLabel("Last data row (0 = last):"));
		form.add(end_spinner);

		JButton import_button = new JButton("Import");
		import_button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// End row 0 means "to the last row" and skips this check; start 5 with end 3 is
				// refused and the dialog stays open.
				if (getEndRow() != 0 && getEndRow() < getStartRow()) {
					JOptionPane.showMessageDialog(ImportODS.this,
							"The last data row comes before the first one.",
							"Import Error", JOptionPane.ERROR_MESSAGE);
					return;
				}
				// Only set here, so Cancel or closing the window leaves it null for
				// getSelectedSheet.
				selected_sheet = (String) sheet_combo.getSelectedItem();
				dispose();
			}
		});
		JButton cancel_button = new JButton("Cancel");
		cancel_button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		// With no sheets only Cancel works, and the result is null.
		import_button.setEnabled(sheet_combo.getItemCount() > 0);

		FlowLayout layout = new FlowLayout(FlowLayout.RIGHT);
		JPanel buttons = new JPanel(layout);
		buttons.add(import_button);
		buttons.add(cancel_button);

		JPanel content = new JPanel(new BorderLayout());
		content.add(form, BorderLayout.CENTER);
		content.add(buttons, BorderLayout.SOUTH);
		setContentPane(content);
		// Enter runs the same row check as clicking Import.
		getRootPane().setDefaultButton(import_button);
		pack();
		setLocationRelativeTo(owner);
	}

	/** @return the chosen sheet, or null if the dialog was cancelled */
	public String getSelectedSheet() {
		return selected_sheet;
	}

	/** @return the 1-based row holding the column names, 0 for none */
	public int getHeaderRow() {
		return ((Number) header_spinner.getValue()).intValue();
	}

	/** @return the columns to read as typed by the user (e.g. "A:C"), empty for all */
	public String getColumnString() {
		return column_textfield.getText().trim();
	}

	/** @return the 1-based first data row */
	public int getStartRow() {
		return ((Number) start_spinner.getValue()).intValue();
	}

	/** @return the 1-based last data row, 0 to read up to the last row */
	public int getEndRow() {
		return ((Number) end_spinner.getValue()).intValue();
	}
}
