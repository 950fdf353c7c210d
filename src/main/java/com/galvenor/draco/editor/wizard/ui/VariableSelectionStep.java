package com.galvenor.draco.editor.wizard.ui;

import com.galvenor.draco.application.plugin.VariableSelectionColumn;
import com.galvenor.draco.editor.wizard.PluginWizardData;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;

import org.pietschy.wizard.InvalidStateException;
import org.pietschy.wizard.PanelWizardStep;

/**
 * Provides a step for the PluginWizard that will allow the user to define, organize, or
 * remove a list of Variable Selection columns.
 */
public class VariableSelectionStep extends PanelWizardStep implements ActionListener
{
	private JPanel addPanel  = null;
	private JTextField columnName = null;
	private JButton addButton = null;
	
	private JPanel selectionPanel = null;
	private JButton removeButton = null;
	private JTable vsTable = null;
	
	private ArrayList<VariableSelectionColumn>  vColumns = null;
	
	private PluginWizardData pwd = null;
	
	/**
	 * Instantiate a VariableSelectionStep of the PluginWizard with pwd
	 * the PluginWizardData
	 * 
	 * @param pwd the data stored by the PluginWizard
	 */
	public VariableSelectionStep(PluginWizardData pwd)
	{
		super("Variable Selection", "Enter variable selection columns to appear "
				+ "in the plugin window.");
		
		this.pwd = pwd;

		this.setLayout(new BorderLayout());
		
		vColumns = new ArrayList<VariableSelectionColumn>();
		
		setLayout(new BorderLayout());
		
		add(getAddPanel(), BorderLayout.SOUTH);
		add(getSelectionPanel(), BorderLayout.CENTER);

		// The step is complete from the start, so the wizard can move on with an empty column
		// list.
		setComplete(true);
		
	}
	
	/**
	 * Builds and initializes the Variable Addition panel.
	 * 
	 * @return the filled in panel
	 */
	private JPanel getAddPanel()
	{
		if (addPanel == null)
		{
			addPanel = new JPanel();
			addPanel.setBorder(BorderFactory.createTitledBorder(
					BorderFactory.createEmptyBorder(), "Add a Variable " +
							"Selection Column"));
			addPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
			
			JLabel cName = new JLabel("Label:");
			addPanel.add(cName);

			columnName = new JTextField();
			columnName.setEditable(true);
			// The height fits the label plus the field's top and bottom insets, e.g. a 16px label
			// with 2px insets gives 20px.
			columnName.setPreferredSize(new Dimension(175, 
					cName.getPreferredSize().height + columnName.getInsets().bottom
					+ columnName.getInsets().top));
			addPanel.add(columnName);
			
			addButton = new JButton("Add");
			addButton.addActionListener(this);
			
			addPanel.add(addButton);
		}
		
		return addPanel;
	}
	
	/**
	 * Build and initialize the panel that will list the Variable Selections
	 * for removal and such.
	 * 
	 * @return the filled in panel
	 */
	private JPanel getSelectionPanel()
	{
		if (selectionPanel == null)
		{
			selectionPanel = new JPanel();
						
			vsTable = new JTable();
			// The model wraps this same list rather than a copy, so adding to or removing from
			// vColumns changes the table directly. The table only repaints once actionPerformed
			// fires the data-changed event.
			vsTable.setModel(
					new VariableSelectionColumnTableModel(vColumns));
			vsTable.setRowSelectionAllowed(true);
			vsTable.setColumnSelectionAllowed(false);
			vsTable.setCellSelectionEnabled(true);

			
			JScrollPane jsp = new JScrollPane(vsTable);
			selectionPanel.setLayout(new BorderLayout());
			selectionPanel.add(jsp);
			
			JPanel removePanel = new JPanel();
			removePanel.setLayout(new FlowLayout());
			removeButton = new JButton("Remove");
			removeButton.addActionListener(this);
			removePanel.add(removeButton);
			selectionPanel.add(removePanel, BorderLayout.EAST);
			
			selectionPanel.setPreferredSize(new Dimension(250, 150));
		}
		
		return selectionPanel;
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		
		if (e.getSource() == addButton)
		{
			if (columnName.getText() != null)
			{
				// Empty text is skipped, but blank or duplicate labels are still added as new
				// columns.
				if (columnName.getText().length() > 0)
				{
					vColumns.add(new VariableSelectionColumn(columnName.getText()));
					columnName.setText("");
				}
			}
						
		}
		else if (e.getSource() == removeButton)
		{
			int row = vsTable.getSelectedRow();
			// A row of -1 means nothing is selected, and the upper check stops removal of a row no
			// longer in the list.
			if (row >= 0 && row < vColumns.size())
				vColumns.remove(row);
		}
		
		((VariableSelectionColumnTableModel) vsTable.getModel()).fireTableDataChanged();
		
	}
	
	/* (non-Javadoc)
	 * @see org.pietschy.wizard.models.AbstractWizardStep#applyState()
	 */
	@Override
	public void applyState() throws InvalidStateException {
		// This hands over this step's own list, which the add, remove and cell-edit actions here
		// keep changing.
		pwd.setVColumns(vColumns);
	}

	/**
	 * A table model for each of the currently selected variable selection columns.
	 */
	private class VariableSelectionColumnTableModel extends AbstractTableModel
	{
		/**
		 * The list of columns
		 */
		private ArrayList<VariableSelectionColumn> vColumns = null;
		
		/**
		 * Initiates the table model
		 * 
		 * @param vColumns the ArrayList of all the VariableSelectionColumn 
		 * instantiations.
		 */
		public VariableSelectionColumnTableModel(ArrayList<VariableSelectionColumn> vColumns)
		{
			this.vColumns = vColumns;
		}

		/* (non-Javadoc)
		 * @see javax.swing.table.TableModel#getColumnCount()
		 */
		public int getColumnCount() {
			// This count must match the cases in getColumnName, getValueAt and setValueAt.
			return 3;
		}

		/* (non-Javadoc)
		 * @see javax.swing.table.TableModel#getRowCount()
		 */
		public int getRowCount() {
			return vColumns.size();
		}
		
		/* (non-Javadoc)
		 * @see javax.swing.table.TableModel#getColumnName(int)
		 */
		public String getColumnName(int column) {
			
			switch (column)
			{
				case 0:
					return "Label";
				case 1:
					return "Exclusive?";
				case 2:
					return "Select Many?";
			}
			
			// Only indexes 0 to 2 are valid.
			throw new IllegalArgumentException("Column exceeds model bounds");
			
		}
		
		/* (non-Javadoc)
		 * @see javax.swing.table.TableModel#isCellEditable(int, int)
		 */
		public boolean isCellEditable(int rowIndex, int colIndex) {
			
			return true; // all cells are always editable
			
		}
		
		/* (non-Javadoc)
		 * @see javax.swing.table.TableModel#getColumnClass(int)
		 */
		public Class<?> getColumnClass(int column)
		{
			// Columns 1 and 2 report Boolean so the JTable shows them as check boxes.
			if (column == 0)
				return String.class;
			
			return Boolean.class;
		}
		
		/* (non-Javadoc)
		 * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
		 */
		public void setValueAt(Object obj, int rowIndex, int colIndex) {

			// The row is fetched before the null check, so an out-of-range row throws even when
			// the value is null.
			VariableSelectionColumn v = vColumns.get(rowIndex);
		
			if (obj == null) return;
			
			// inject the value into the correct slot
			try
			{
				switch (colIndex)
				{
					case 0: // Column Title
						String title = obj.toString();
						// An empty title is ignored and the old title kept, so a column label can
						// never be cleared through the table.
						if (title.length() > 0)
							v.setTitle(title);
						break;
						
					case 1: // Exclusive Selection
						v.setExclusive(((Boolean) obj).booleanValue());
						break;
						
					case 2: // Select Many
						v.setSelectMany(((Boolean) obj).booleanValue());
						break;
						
					default:
						throw new IllegalArgumentException("Column exceeds model bounds");
				}
				
			}
			catch (ClassCastException e)
			{
				// A non-Boolean value in column 1 or 2 is reported as a bad argument rather than a
				// cast failure.
				throw new IllegalArgumentException("Bad type for row.");
			}

		} 
		
		/* (non-Javadoc)
		 * @see javax.swing.table.TableModel#getValueAt(int, int)
		 */
		public Object getValueAt(int rowIndex, int colIndex) {
			Object ret = null;
			
			VariableSelectionColumn v = vColumns.get(rowIndex);

			switch(colIndex){
			case 0: // Column title
				ret = v.getTitle();
				break;
				
			case 1: // Exclusive Selection
				ret = new Boolean(v.isExclusive());
				break;
				
			case 2:
				ret = new Boolean(v.isSelectMany());
				break;
			
			default:
				throw new IllegalArgumentException("Address exceeds model bounds");
                        
			}
				
			return ret;
		}

	}

}
