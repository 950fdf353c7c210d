package com.galvenor.draco.io.ui;

import com.galvenor.draco.application.ChildFrame;
import com.galvenor.draco.datamodel.StatTableModel;
import com.galvenor.draco.io.ImportExport;
import com.galvenor.draco.main.ui.MainWindow;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * Imports a delimited text file into the model of the current worksheet.
 * A cross-sectional worksheet is replaced by the file's columns; a time-series
 * worksheet keeps its Time column and gets the file's columns added, aligned
 * either on a date column of the file or row by row.
 */
public class ImportData extends ChildFrame {

	private static final String DIALOG_NAME = "Import Text Data";
	private static final String HELP_KEY = "importdata";
	private static final int PREVIEW_LINES = 10;

	/** Separator names offered to the user and the patterns they stand for */
	private static final String[] SEPARATOR_NAMES = {"Comma", "Tab", "Semicolon", "Space"};
	/**
	 * Regular expressions, matched to SEPARATOR_NAMES by index, so both arrays must keep the same
	 * order; "\\s+" treats a run of spaces or tabs as one separator.
	 */
	private static final String[] SEPARATOR_PATTERNS = {",", "\t", ";", "\\s+"};

	private boolean allow_cancel = false;

	private JTextField file_textfield = null;
	private JComboBox separator_combo = null;
	private JSpinner header_spinner = null;
	private JSpinner data_spinner = null;
	private JSpinner time_spinner = null;
	private JLabel time_label = null;
	private JTextArea preview_area = null;

	/**
	 * @param allowCancel whether the user may close the window without importing
	 */
	public ImportData(boolean allowCancel) {
		super(DIALOG_NAME, true, allowCancel, false, true);
		// Must be set before initialize(), which reads it for the close operation and for whether
		// a Cancel button is built.
		allow_cancel = allowCancel;
		initialize();
	}

	/**
	 * Builds the window.
	 */
	private void initialize() {
		// Without Cancel, closing the frame is ignored, so the window only goes away after a
		// successful import (dispose in performImport).
		this.setDefaultCloseOperation(allow_cancel ? JInternalFrame.DISPOSE_ON_CLOSE : JInternalFrame.DO_NOTHING_ON_CLOSE);
		this.setTitle(DIALOG_NAME);
		this.setContentPane(getJContentPane());
		this.setSize(420, 380);
		/* The worksheet is only known once the window is on the desktop */
		this.addInternalFrameListener(new InternalFrameAdapter() {
			// The date column option only applies to time-series worksheets, so it is hidden for
			// cross-sectional ones.
			public void internalFrameOpened(InternalFrameEvent e) {
				boolean series = isTimeSeries();
				time_label.setVisible(series);
				time_spinner.setVisible(series);
			}
		});
	}

	private JPanel getJContentPane() {
		file_textfield = new JTextField();
		JButton browse_button = new JButton("Browse...");
		browse_button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				chooseFile();
			}
		});
		JPanel file_panel = new JPanel(new BorderLayout(4, 0));
		file_panel.add(file_textfield, BorderLayout.CENTER);
		file_panel.add(browse_button, BorderLayout.EAST);

		separator_combo = new JComboBox(SEPARATOR_NAMES);
		// Editable so any separator can be typed; getSeparator takes typed text literally.
		separator_combo.setEditable(true);
		header_spinner = new JSpinner(new SpinnerNumberModel(1, 0, Integer.MAX_VALUE, 1));
		data_spinner = new JSpinner(new SpinnerNumberModel(2, 1, Integer.MAX_VALUE, 1));
		// 0 means the file's rows are matched to the worksheet's rows by position.
		time_spinner = new JSpinner(new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1));
		time_label = new JLabel("Date column (0 = none):");

		JPanel options = new JPanel(new GridLayout(0, 2, 6, 4));
		options.add(new JLabel("File:"));
		options.add(file_panel);
		options.add(new JLabel("Separator:"));
		options.add(separator_combo);
		options.add(new JLabel("Header row (0 = none):"));
		options.add(header_spinner);
		options.add(new JLabel("First data row:"));
		options.add(data_spinner);
		options.add(time_label);
		options.add(time_spinner);

		preview_area = new JTextArea();
		preview_area.setEditable(false);
		preview_area.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		JScrollPane preview = new JScrollPane(preview_area);
		preview.setBorder(BorderFactory.createTitledBorder("Preview"));

		JButton import_button = new JButton("Import");
		import_button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				performImport();
			}
		});
		FlowLayout layout = new FlowLayout();
		layout.setAlignment(FlowLayout.RIGHT);
		JPanel buttons = new JPanel(layout);
		buttons.add(import_button);
		if (allow_cancel) {
			JButton cancel_button = new JButton("Cancel");
			cancel_button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					dispose();
				}
			});
			buttons.add(cancel_button);
		}

		JPanel content = new JPanel(new BorderLayout(0, 6));
		content.setBorder(BorderFactory.createEmptyBorder(6, 6, 0, 6));
		content.add(options, BorderLayout.NORTH);
		content.add(preview, BorderLayout.CENTER);
		content.add(buttons, BorderLayout.SOUTH);
		return content;
	}

	/**
	 * @return true if the current worksheet is a time-series worksheet
	 */
	private boolean isTimeSeries() {
		MainWindow mw = getMainWindow();
		return mw != null && mw.getWindowTableModel() != null
				&& mw.getWindowTableModel().getDateColumn() != -1;
	}

	/**
	 * Lets the user pick the file and shows its first lines.
	 */
	private void chooseFile() {
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle("Choose File to Import...");
		if (file_textfield.getText().length() > 0) {
			// A file path works here too: JFileChooser falls back to its parent directory when
			// given a non-directory.
			chooser.setCurrentDirectory(new File(file_textfield.getText()));
		}
		if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File file = chooser.getSelectedFile();
		file_textfield.setText(file.getAbsolutePath());

		StringBuilder text = new StringBuilder();
		try (BufferedReader in = new BufferedReader(new FileReader(file))) {
			String line;
			// Numbered from 1, like the header and data row spinners. The count is tested before
			// reading, so no eleventh line is read.
			for (int i = 1; i <= PREVIEW_LINES && (line = in.readLine()) != null; i++) {
				text.append(i).append(": ").append(line).append('\n');
			}
		} catch (IOException e) {
			// Lines read before the failure stay in the preview, followed by this message.
			text.append("Cannot read ").append(file.getName());
		}
		preview_area.setText(text.toString());
		preview_area.setCaretPosition(0);
	}

	/**
	 * @return the regular expression separating the columns, or null if none was given
	 */
	private String getSeparator() {
		Object item = separator_combo.getSelectedItem();
		String text = (item == null) ? "" : item.toString();
		for (int i = 0; i < SEPARATOR_NAMES.length; i++) {
			if (SEPARATOR_NAMES[i].equals(text)) {
				return SEPARATOR_PATTERNS[i];
			}
		}
		// Typed text is quoted, so "|" or "." split literally instead of acting as regex syntax.
		// Empty text gives null, which performImport reports.
		return text.length() == 0 ? null : Pattern.quote(text);
	}

	/**
	 * Reads the file with the chosen options and puts the data into the worksheet.
	 */
	private void performImport() {
		File file = new File(file_textfield.getText().trim());
		if (!file.isFile()) {
			showError("Please choose a file to import.");
			return;
		}
		String separator = getSeparator();
		if (separator == null) {
			showError("Please enter a separator.");
			return;
		}
		int header_row = ((Number) header_spinner.getValue()).intValue();
		int data_row = ((Number) data_spinner.getValue()).intValue();

		/* LoadText reads the rows after data_row, so pass the row before the first data row */
		Object[] loaded = ImportExport.LoadText(file, header_row, data_row - 1, separator, 0);
		// dropBlankRows gives null both when LoadText returns no rows and when every row is blank,
		// so the check below covers both.
		ArrayList data = dropBlankRows((ArrayList) loaded[0]);
		String[] header = (String[]) loaded[1];
		if (data == null) {
			showError("No data rows were found in " + file.getName() + ".");
			return;
		}

		MainWindow mw = getMainWindow();
		StatTableModel model = null;
		try {
			// Checked again here instead of reusing the value from when the window opened.
			if (isTimeSeries()) {
				model = importTimeSeries(mw.getWindowTableModel(), data, header);
			} else {
				model = ImportExport.CreatePanelModel(data, header);
			}
		} catch (RuntimeException e) {
			model = null;
		}
		if (model == null) {
			showError("The data in " + file.getName() + " could not be imported with these options.");
			return;
		}
		mw.setWindowTableModel(model);
		dispose();
	}

	/**
	 * Adds the file's columns to a time-series model, matched on the file's date
	 * column if one was given, else row by row from the first date.
	 */
	private StatTableModel importTimeSeries(StatTableModel model, ArrayList data, String[] header) {
		int time_column = ((Number) time_spinner.getValue()).intValue();
		// Width comes from the first row, which exists because data is non-null. Shorter rows
		// leave cells null, and cells beyond this width are ignored.
		int width = ((String[]) data.get(0)).length;
		// time_column is 1-based, so with 3 columns a value of 4 is rejected and shown as an
		// import error.
		if (time_column > width) {
			return null;
		}
		if (time_column > 0) {
			return ImportExport.ImportTimeSeriesData(model, data, time_column, header);
		}
		for (int j = 0; j < width; j++) {
			// One value per worksheet row: with 100 rows and a 120-row file the last 20 file rows
			// are dropped, and with 80 file rows the last 20 cells stay null.
			Object[] column = new Object[model.getRowCount()];
			for (int i = 0; i < column.length && i < data.size(); i++) {
				String[] row = (String[]) data.get(i);
				if (j < row.length) {
					try {
						// A cell that is not a number becomes an empty cell instead of failing the
						// import.
						column[i] = Double.valueOf(row[j].trim());
					} catch (NumberFormatException e) {
						column[i] = null;
					}
				}
			}
			// Columns without a header name get a 0-based suffix: the first column is
			// DEFAULT_COLUMN_NAME + 0.
			String name = ImportExport.DEFAULT_COLUMN_NAME + j;
			if (header != null && j < header.length) {
				name = header[j];
			}
			// The worksheet's own model is changed in place and returned.
			model.addColumn(column, name);
		}
		return model;
	}

	/**
	 * @return the rows that hold something, or null if there are none
	 */
	private static ArrayList dropBlankRows(ArrayList rows) {
		if (rows == null) {
			return null;
		}
		ArrayList kept = new ArrayList();
		for (Object row : rows) {
			String[] cells = (String[]) row;
			// A blank line splits into one empty or whitespace cell and is dropped; a line of
			// separators with empty cells is kept.
			if (!(cells.length == 1 && cells[0].trim().length() == 0)) {
				kept.add(cells);
			}
		}
		return kept.isEmpty() ? null : kept;
	}

	private void showError(String message) {
		JOptionPane.showMessageDialog(this, message, "Import Error", JOptionPane.ERROR_MESSAGE);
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
