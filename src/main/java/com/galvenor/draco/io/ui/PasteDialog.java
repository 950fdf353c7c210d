package com.galvenor.draco.io.ui;

import com.galvenor.draco.application.ApplicationManager;
import com.galvenor.draco.datamodel.StatTableModel;
import com.galvenor.draco.io.ImportExport;
import com.galvenor.draco.io.PastedData;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Coordinating the mapping of pasted data to existing data columns
 * using a JTable.
 *
 */
public class PasteDialog extends JDialog implements ItemListener {
	
	private static final String IGNORE_MAP_CHOICE = "Do Not Paste";
	
	private JPanel jContentPane = null;
	private JPanel jPanel = null;
	private JRadioButton jNewColumnsRadioButton = null;
	private JRadioButton jNewWSRadioButton = null;
	private JRadioButton jSelectedRowRadioButton = null;
	private JRadioButton jAppendRadioButton = null;
	private JPanel jPanel1 = null;
	private JPanel jPanel2 = null;
	private JRadioButton jInsertRadioButton = null;
	private JRadioButton jOverwriteRadioButton = null;
	private JPanel jPanel3 = null;
	private JPanel jPanel4 = null;
	private JButton jPasteButton = null;
	private JButton jCancelButton = null;
	
	//button groups (not in GUI)
	private ButtonGroup position_group = null;
	private ButtonGroup technique_group = null;
	private JScrollPane jScrollPane = null;
	private JTable jMappingTable = null;
	
	
	//store the data model for the main panel
	private StatTableModel model = null;
	private PastedData new_data = null;
	private int main_selected_row = -1;
	
	/**
	 * Creates the modal paste dialog for the given main data model
	 */
	public PasteDialog(JFrame parent, StatTableModel mainData, String pastedText, int selected_row) {
		super(parent, true);
		initialize();
		// Runs after initialize() so the dialog size is known when it is centred.
		this.setLocationRelativeTo(parent);
		
		main_selected_row = selected_row;
		
		// -1 means no row is selected in the main table, so pasting at a row has no target.
		if (main_selected_row == -1) {
			getJSelectedRowRadioButton().setEnabled(false);
		}
		
		new_data = new PastedData(pastedText);
		model = mainData;
		
		//fill in the appropriate info, as far as headers for the new data, and
		//empty data for the existing data
		DefaultTableModel tableModel = (DefaultTableModel) getJMappingTable().getModel();
		tableModel.addColumn("Pasted Data", new_data.getHeaders());
		// The single "item2" value is a placeholder for row 0 only. The loop below replaces every
		// row of this column with IGNORE_MAP_CHOICE before the dialog is used.
		tableModel.addColumn("Existing Data", new Object[] {"item2"});
		
		//find the second column and fill in combo boxes for each row
		TableColumn mapColumn = getJMappingTable().getColumnModel().getColumn(1);
		
		
		// One extra slot holds the ignore choice at index 0, so a model with 3 columns gives 4
		// items.
		String[] cb_items = new String[model.getColumnCount() + 1];
		cb_items[0] = IGNORE_MAP_CHOICE;
		for (int i = 0; i < model.getColumnCount(); i++) {
			cb_items[i + 1] = model.getColumnName(i);
		}
		
		mapColumn.setCellEditor(new ComboBoxEditor(cb_items));
		mapColumn.setCellRenderer(new ComboBoxRenderer(cb_items));
		
		//put default values in the column
		for (int i = 0; i < getJMappingTable().getRowCount(); i++) {
			
			getJMappingTable().setValueAt(IGNORE_MAP_CHOICE, i, 1);
		}

		// Syncs the mapping table and technique buttons with the defaults chosen in initialize()
		// and the selected-row state set above. The event argument is not read, so null is
		// accepted.
		itemStateChanged(null);
		
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
		
	private void initialize() {
		this.setSize(326, 344);
		this.setTitle("Paste from Clipboard");
		this.setContentPane(getJContentPane());
		
		position_group = new ButtonGroup();
		position_group.add(getJAppendRadioButton());
		position_group.add(getJNewColumnsRadioButton());
		position_group.add(getJSelectedRowRadioButton());
		position_group.add(getJNewWSRadioButton());
		
		technique_group = new ButtonGroup();
		technique_group.add(getJInsertRadioButton());
		technique_group.add(getJOverwriteRadioButton());
		
		// Defaults are Append and Insert. The selected-row button may be disabled afterwards by
		// the constructor.
		getJAppendRadioButton().setSelected(true);
		getJInsertRadioButton().setSelected(true);
		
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
			jContentPane.add(getJPanel1(), BorderLayout.NORTH);
			jContentPane.add(getJPanel3(), BorderLayout.CENTER);
			jContentPane.add(getJPanel4(), BorderLayout.SOUTH);
		}
		return jContentPane;
	}

	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
			jPanel = new JPanel();
			// jPanel is already assigned on the line above, so this nested call returns it instead
			// of recursing.
			jPanel.setLayout(new BoxLayout(getJPanel(), BoxLayout.Y_AXIS));
			jPanel.setBorder(BorderFactory.createTitledBorder(null, "Paste Position", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
			jPanel.add(getJNewColumnsRadioButton(), null);
			jPanel.add(getJNewWSRadioButton(), null);
			jPanel.add(getJSelectedRowRadioButton(), null);
			jPanel.add(getJAppendRadioButton(), null);
		}
		return jPanel;
	}

	/**
	 * This method initializes jNewColumnsRadioButton	
	 * 	
	 * @return javax.swing.JRadioButton	
	 */
	private JRadioButton getJNewColumnsRadioButton() {
		if (jNewColumnsRadioButton == null) {
			jNewColumnsRadioButton = new JRadioButton();
			jNewColumnsRadioButton.setText("As New Columns");
			jNewColumnsRadioButton.addItemListener(this);
		}
		return jNewColumnsRadioButton;
	}

	/**
	 * This method initializes jNewWSRadioButton	
	 * 	
	 * @return javax.swing.JRadioButton	
	 */
	private JRadioButton getJNewWSRadioButton() {
		if (jNewWSRadioButton == null) {
			jNewWSRadioButton = new JRadioButton();
			jNewWSRadioButton.setText("As New Worksheet");
			jNewWSRadioButton.addItemListener(this);
		}
		return jNewWSRadioButton;
	}

	/**
	 * This method initializes jSelectedRowRadioButton	
	 * 	
	 * @return javax.swing.JRadioButton	
	 */
	private JRadioButton getJSelectedRowRadioButton() {
		if (jSelectedRowRadioButton == null) {
			jSelectedRowRadioButton = new JRadioButton();
			jSelectedRowRadioButton.setText("At Selected Row");
			jSelectedRowRadioButton.addItemListener(this);
		}
		
		return jSelectedRowRadioButton;
	}

	/**
	 * This method initializes jAppendRadioButton	
	 * 	
	 * @return javax.swing.JRadioButton	
	 */
	private JRadioButton getJAppendRadioButton() {
		if (jAppendRadioButton == null) {
			jAppendRadioButton = new JRadioButton();
			jAppendRadioButton.setText("Append to Data Set");
			jAppendRadioButton.addItemListener(this);
		}
		
		return jAppendRadioButton;
	}

	/**
	 * This method initializes jPanel1	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel1() {
		if (jPanel1 == null) {
			jPanel1 = new JPanel();
			jPanel1.setLayout(new BorderLayout());
			jPanel1.add(getJPanel(), BorderLayout.NORTH);
			jPanel1.add(getJPanel2(), BorderLayout.CENTER);
		}
		return jPanel1;
	}

	/**
	 * This method initializes jPanel2	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel2() {
		if (jPanel2 == null) {
			jPanel2 = new JPanel();
			// jPanel2 is already assigned on the line above, so this nested call returns it
			// instead of recursing.
			jPanel2.setLayout(new BoxLayout(getJPanel2(), BoxLayout.Y_AXIS));
			jPanel2.setBorder(BorderFactory.createTitledBorder(null, "Paste Technique", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
			jPanel2.add(getJInsertRadioButton(), null);
			jPanel2.add(getJOverwriteRadioButton(), null);
		}
		return jPanel2;
	}

	/**
	 * This method initializes jInsertRadioButton	
	 * 	
	 * @return javax.swing.JRadioButton	
	 */
	private JRadioButton getJInsertRadioButton() {
		if (jInsertRadioButton == null) {
			jInsertRadioButton = new JRadioButton();
			jInsertRadioButton.setText("Insert into Data Set");
			jInsertRadioButton.addItemListener(this);
		}
		return jInsertRadioButton;
	}

	/**
	 * This method initializes jOverwriteRadioButton	
	 * 	
	 * @return javax.swing.JRadioButton	
	 */
	private JRadioButton getJOverwriteRadioButton() {
		if (jOverwriteRadioButton == null) {
			jOverwriteRadioButton = new JRadioButton();
			jOverwriteRadioButton.setText("Overwrite Existing Data");
			jOverwriteRadioButton.addItemListener(this);
		}
		return jOverwriteRadioButton;
	}

	/**
	 * This method initializes jPanel3	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel3() {
		if (jPanel3 == null) {
			jPanel3 = new JPanel();
			jPanel3.setLayout(new BorderLayout());
			jPanel3.setBorder(BorderFactory.createTitledBorder(null, "Variable Mapping", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
			jPanel3.add(getJScrollPane(), BorderLayout.CENTER);
		}
		return jPanel3;
	}

	/**
	 * This method initializes jPanel4	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel4() {
		if (jPanel4 == null) {
			FlowLayout flowLayout = new FlowLayout();
			flowLayout.setAlignment(FlowLayout.RIGHT);
			jPanel4 = new JPanel();
			jPanel4.setLayout(flowLayout);
			jPanel4.add(getJPasteButton(), null);
			jPanel4.add(getJCancelButton(), null);
		}
		return jPanel4;
	}

	/**
	 * This method initializes jPasteButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJPasteButton() {
		if (jPasteButton == null) {
			jPasteButton = new JButton();
			jPasteButton.setText("Paste");
			jPasteButton.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) {   
					
					boolean update = false;
					boolean tablechanged = true;
					
					//perform the appropriate paste operation
					if (getJNewColumnsRadioButton().isSelected()) {
						update = pasteNewColumns();
					} else if (getJNewWSRadioButton().isSelected()) {
						update = pasteNewWs();
						tablechanged = false;
					} else if (getJAppendRadioButton().isSelected()) {
						update = pasteAppend();
					} else if (getJSelectedRowRadioButton().isSelected()) {
						if (getJOverwriteRadioButton().isSelected()) {
							update = pasteOverwrite();
						} else {
							update = pasteInsert();
						}
					} else {
						System.out.println("Not implemented...");
					}
					
					// A new worksheet leaves this model untouched, so no events are fired for it.
					if (update && tablechanged) {
						model.fireTableDataChanged();
						// The structure event is needed as well because new columns change the
						// column set, not only cell values.
						model.fireTableStructureChanged();
					}
					
					// The dialog closes even when the paste returned false.
					PasteDialog.this.dispose();
				}
			});
			
		}
		
		return jPasteButton;
	}

	/**
	 * This method initializes jCancelButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJCancelButton() {
		if (jCancelButton == null) {
			jCancelButton = new JButton();
			jCancelButton.setText("Cancel");
			jCancelButton.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) {   
					PasteDialog.this.dispose();
				}
			});
			
		}
		return jCancelButton;
	}

	/**
	 * This method initializes jScrollPane	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setViewportView(getJMappingTable());
		}
		
		return jScrollPane;
	}

	/**
	 * This method initializes jMappingTable	
	 * 	
	 * @return javax.swing.JTable	
	 */
	private JTable getJMappingTable() {
		if (jMappingTable == null) {
			jMappingTable = new JTable();
		}
		return jMappingTable;
	}

	public void itemStateChanged(ItemEvent arg0) {
		
		// New columns and new worksheet take every pasted column by its own header, so the mapping
		// table and technique choice are hidden.
		if (getJNewColumnsRadioButton().isSelected()) {
			getJMappingTable().setEnabled(false);
			getJMappingTable().setVisible(false);
			getJInsertRadioButton().setEnabled(false);
			getJOverwriteRadioButton().setEnabled(false);
		} else if (getJNewWSRadioButton().isSelected()) {
			getJMappingTable().setEnabled(false);
			getJMappingTable().setVisible(false);
			getJInsertRadioButton().setEnabled(false);
			getJOverwriteRadioButton().setEnabled(false);
		} else if (getJAppendRadioButton().isSelected()) {
			getJMappingTable().setEnabled(true);
			getJMappingTable().setVisible(true);
			getJInsertRadioButton().setEnabled(false);
			getJOverwriteRadioButton().setEnabled(false);
		} else {
			//selected row position
			getJMappingTable().setEnabled(true);
			getJMappingTable().setVisible(true);
			// Insert and Overwrite only apply here. The Paste action reads the technique only for
			// the selected-row position.
			getJInsertRadioButton().setEnabled(true);
			getJOverwriteRadioButton().setEnabled(true);
		}
		
	}
	
private class ComboBoxEditor extends DefaultCellEditor {
		
		public ComboBoxEditor(String[] items) {
			super(new JComboBox(items));
		}
		
	}
	
	private class ComboBoxRenderer extends JComboBox implements TableCellRenderer {
		
		public ComboBoxRenderer(String[] items) {
			super(items);
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			if (isSelected) {
				setForeground(table.getSelectionForeground());
				super.setBackground(table.getSelectionBackground());
			} else {
				setForeground(table.getForeground());
				setBackground(table.getBackground());
			}
			
			// One renderer component is shared by all cells, so it is reset to each cell's value
			// before being returned.
			setSelectedItem(value);
			
			return this;
		}
		
	}
	
	/**** method to paste data into the model ****/
	// These are initiated by the paste button, based on the 
	// radio-button selections
	
	//open the pasted data in a new worksheet
	private boolean pasteNewWs() {
		ApplicationManager.RequestAndReturnNewWindow(
				ImportExport.CreatePanelModel(new_data.getData(),
						new_data.getHeaders())).toFront();
						
		
		return true;
	}
	
	private boolean pasteNewColumns() {
		
		StatTableModel tmp = ImportExport.CreatePanelModel(new_data.getData(),
				new_data.getHeaders());
		
		
		//if there is an equal number of rows, then the columns are added directly - otherwise
		//ask where the row offset (of the new data) is.
		
		if (tmp.getRowCount() == model.getRowCount()) {
			//perfect!
			for (int i = 0; i < tmp.getColumnCount(); i++) {
				model.addColumn(tmp.getColumn(i), tmp.getColumnName(i));
			}
		} else {
			//not equal, ask where to put the data
			//get the offset
			Object[] response = new Object[2];
			response[0] = new String("Please select row offset to paste data");
			response[1] = new String("(0 for first row):");
			String sRow = JOptionPane.showInputDialog(PasteDialog.this,
					response,
					"Draco",
					JOptionPane.QUESTION_MESSAGE);
			
			int row = 0;
			
			//get the row - a string, from dialog
			try {
				// A cancelled dialog gives null, and both null and non-numeric text throw
				// NumberFormatException here. Either way nothing is added and the method returns
				// false. A negative offset behaves like 0, since mRow < row is then never true.
				row = new Integer(sRow).intValue();
			} catch (NumberFormatException e) {
				return false;
			}
			
			for (int col = 0; col < tmp.getColumnCount(); col++) {
				//each iteration process a column
				Object[] srcCol = tmp.getColumn(col);
				int srcRow = 0;
				// The new column is sized to the existing row count. Example: 5 model rows, 4
				// pasted rows, offset 3 gives rows 0 to 2 null and rows 3 and 4 from pasted rows 0
				// and 1. Pasted rows 2 and 3 are dropped.
				Object[] newCol = new Object[model.getRowCount()];
				
				//process each row
				for (int mRow = 0; mRow < model.getRowCount(); mRow++) {
					
					//if you haven't reached the offset and you aren't at the end
					if ((mRow < row) || srcRow >= tmp.getRowCount()) {
						newCol[mRow] = null;
					} else {
						newCol[mRow] = srcCol[srcRow];
						srcRow++;
					}
				}
				
				//add the column to the model
				model.addColumn(newCol, tmp.getColumnName(col));
			}
		}
		return true;
	}
	
	private ArrayList getMappingPairs() {
		ArrayList pairs = new ArrayList();
		
		for (int row = 0; row < getJMappingTable().getRowCount(); row++) {
			// Every row holds a String, set by the loop in the constructor or picked in the combo
			// editor. Each pair is {pasted header, existing column name}.
			if (IGNORE_MAP_CHOICE.compareTo((String) getJMappingTable().getValueAt(row, 1)) != 0) {
				//pair has been established
				String[] map = new String[2];
				map[0] = (String) getJMappingTable().getValueAt(row, 0);
				map[1] = (String) getJMappingTable().getValueAt(row, 1);
				pairs.add(map);
			}
		}
		return pairs;
	}
	
	private boolean pasteAppend() {
		//maps the columns together, and adds all rows of data
		//based on the mapped columns.
		
		StatTableModel newStats = ImportExport.CreatePanelModel(new_data.getData(),
				new_data.getHeaders());
		
		ArrayList pairs = getMappingPairs();
		
		//append - by definition
		if (pairs.size() > 0) {
			//if there are pairs
			for (int srcRow = 0; srcRow < newStats.getRowCount(); srcRow++) {
				
				// The row is added before any pair is checked, so it is added even if every pair
				// fails to resolve.
				model.addRow();
				int model_row = model.getRowCount() - 1;
				
				for (int i = 0; i < pairs.size(); i++) {
					String[] pair = (String[]) pairs.get(i);
					// A negative index means the name was not found. That pair is skipped for this
					// row and the error is printed.
					int model_col = model.getColumnNumber(pair[1]);
					int new_col = newStats.getColumnNumber(pair[0]);
					
					if ((model_col >= 0) && (new_col >= 0)) {
						model.setValueAt(newStats.getValueAt(srcRow, new_col), model_row, model_col);
					} else {
						System.err.print("Naming error - Old: " + pair[0] + " New: " + pair[1]);
					}
				}
			}
		}
		
		return true;
	}
	
	private boolean pasteInsert() {
		//maps the columns together, and adds rows of data starting 
		//at the currently selected row.  basically find the row, insert it
		//in, then do the appending.
		StatTableModel newStats = ImportExport.CreatePanelModel(new_data.getData(),
				new_data.getHeaders());
		
		ArrayList pairs = getMappingPairs();
		
		// With no mapped columns nothing is inserted and main_selected_row is left unchanged.
		if (pairs.size() > 0) {
			//if there are pairs
			for (int srcRow = 0; srcRow < newStats.getRowCount(); srcRow++) {
				
				// Each pasted row is inserted at the running index, and the index then advances so
				// pasted order is kept. Example: selected row 3 and 2 pasted rows land at 3 and 4,
				// and the old row 3 moves to 5.
				model.addRow(main_selected_row);
				int model_row = main_selected_row;
				
				for (int i = 0; i < pairs.size(); i++) {
					String[] pair = (String[]) pairs.get(i);
					int model_col = model.getColumnNumber(pair[1]);
					int new_col = newStats.getColumnNumber(pair[0]);
					
					if ((model_col >= 0) && (new_col >= 0)) {
						model.setValueAt(newStats.getValueAt(srcRow, new_col), model_row, model_col);
					} else {
						System.err.print("Naming error - Old: " + pair[0] + " New: " + pair[1]);
					}
				}
				
				// This changes the field itself. The dialog is disposed right after the paste, so
				// it is not read again.
				main_selected_row++;
				
			}
		}
		
		return true;
	}
	
	private boolean pasteOverwrite() {
		//overwrites rows, starting with the selected rows.
		//pasted rows beyond the end of the existing data are dropped.
		
		StatTableModel newStats = ImportExport.CreatePanelModel(new_data.getData(),
				new_data.getHeaders());
		
		ArrayList pairs = getMappingPairs();
		
		if (pairs.size() > 0) {
			//if there are pairs
			for (int srcRow = 0; (srcRow < newStats.getRowCount()) && 
			(main_selected_row < model.getRowCount()); srcRow++) {
				
				int model_row = main_selected_row;
				
				for (int i = 0; i < pairs.size(); i++) {
					String[] pair = (String[]) pairs.get(i);
					int model_col = model.getColumnNumber(pair[1]);
					int new_col = newStats.getColumnNumber(pair[0]);
					
					if ((model_col >= 0) && (new_col >= 0)) {
						model.setValueAt(newStats.getValueAt(srcRow, new_col), model_row, model_col);
					} else {
						System.err.print("Naming error - Old: " + pair[0] + " New: " + pair[1]);
					}
				}
				
				// This changes the field itself. The dialog is disposed right after the paste, so
				// it is not read again.
				main_selected_row++;
			}
		}
		
		return true;
	}

}
