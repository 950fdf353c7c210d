/*
 * Lets the user build a list of named, typed options for the plugin. The add panel appends a
 * PluginSimpleOption with its type's default value to a local SimpleOptionList, and the Remove
 * button deletes the selected row. An inner table model shows and edits that same list directly.
 * The list reaches PluginWizardData only in applyState, which hands over the list object itself.
 */
package com.galvenor.draco.editor.wizard.ui;

import com.galvenor.draco.application.plugin.PluginSimpleOption;
import com.galvenor.draco.application.plugin.SimpleOptionList;
import com.galvenor.draco.editor.wizard.PluginWizardData;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;

import org.pietschy.wizard.InvalidStateException;
import org.pietschy.wizard.PanelWizardStep;

public class PluginOptionsStep extends PanelWizardStep implements ActionListener {

	/**
	 * Table row i is element i of this list, because the inner model reads it through the
	 * enclosing instance.
	 */
	private SimpleOptionList options = null;
	private JPanel addPanel = null;
	private JTextField optionName = null;
	private JButton addButton = null;
	private JPanel selectionPanel = null;
	private JButton removeButton = null;
	private JTable oTable = null;
	private JComboBox oType = null;
	private PluginWizardData pwd = null;
	
	public PluginOptionsStep(PluginWizardData pwd) {
				
		super("Plugin Options", "Enter the names and types of options that the user can select when executing the plugin.");
		
		this.pwd = pwd;
		options = new SimpleOptionList();
		
		setLayout(new BorderLayout());
		add(getAddPanel(), BorderLayout.SOUTH);
		add(getSelectionPanel(), BorderLayout.CENTER);
		
		setComplete(true);
	}
	
	private JPanel getAddPanel() {
		
		if (addPanel == null) {
			
			addPanel = new JPanel();
			addPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), "Add an Option"));
			addPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
			
			JLabel label = new JLabel("Label:");
			addPanel.add(label);
			
			optionName = new JTextField();
			optionName.setEditable(true);
			// The height is the label's height plus the field's top and bottom insets, so the text
			// area inside the field is as tall as the label; the width is fixed at 175.
			optionName.setPreferredSize(new Dimension(175, label.getPreferredSize().height + optionName.getInsets().bottom + optionName.getInsets().top));
			addPanel.add(optionName);
			
			// The combo box lists type names from PluginSimpleOption, and the selected name is
			// turned back into a type id when an option is added.
			oType = new JComboBox(PluginSimpleOption.GetOptionStrings());
			addPanel.add(oType);
			
			addButton = new JButton("Add");
			addButton.addActionListener(this);
			addPanel.add(addButton);
			
		}
		
		return addPanel;				
	}
	
	private JPanel getSelectionPanel() {
		
		if (selectionPanel == null) {
			
			selectionPanel = new JPanel();

			oTable = new JTable();
			
			oTable.setModel(new PluginOptionsTableModel());
			oTable.setRowSelectionAllowed(true);
			oTable.setColumnSelectionAllowed(false);
			oTable.setCellSelectionEnabled(true);
			
			JScrollPane sv = new JScrollPane(oTable);

			selectionPanel.setLayout(new BorderLayout());
			selectionPanel.add(sv);
			
			//add the remove button...
			JPanel bPanel = new JPanel();
			bPanel.setLayout(new FlowLayout());
			removeButton = new JButton("Remove");
			removeButton.addActionListener(this);
			bPanel.add(removeButton);
			
			// Puts the Remove button to the right of the table.
			selectionPanel.add(bPanel, BorderLayout.EAST);
		
			selectionPanel.setPreferredSize(new Dimension(250, 150));
		}
			
		return selectionPanel;
	}

	/**
	 * Both buttons share this listener and are told apart by event source; the table is refreshed
	 * after either one, even when nothing changed.
	 */
	public void actionPerformed(ActionEvent aev) {
		
		if (aev.getSource() == addButton) {
			
			// An empty label is ignored. The text field is cleared only after an option is added,
			// so the user can type a new name straight away.
			if (optionName.getText() != null && optionName.getText().length() > 0) {
				
				int type = PluginSimpleOption.OptionString2Id(oType.getSelectedItem().toString());
				Object value = PluginSimpleOption.GetDefaultOptionValue(type);
				
				options.add(new PluginSimpleOption(optionName.getText(), type, value));
			
				optionName.setText("");
			}		
			
		} else if (aev.getSource() == removeButton) {
		
			int row = oTable.getSelectedRow();
			
			// getSelectedRow returns -1 when no row is selected, and the range check then skips
			// the removal.
			if (row >= 0 && row < options.size()) {
			
				options.remove(row);
			}
		}
		
		//update the table...
		((PluginOptionsTableModel)oTable.getModel()).fireTableDataChanged();
	}
	
	/**
	 * The data bean receives this same list object, not a snapshot.
	 */
	public void applyState() throws InvalidStateException {
		
		//store the options into the data bean...
		pwd.setOptions(options);
	}
	
	private class PluginOptionsTableModel extends AbstractTableModel {
	
		public PluginOptionsTableModel() {}
		
		public int getColumnCount() {
			
			return 3;
		}

		
		public int getRowCount() {
			
			return options.size();
		}

		
		public String getColumnName(int column) {
			
			switch (column) {
			
				case 0:
					return "Option Name";
				case 1:
					return "Type";
				case 2:
					return "Default Value";
				default:
					throw new IllegalArgumentException("Column exceeds model bounds");
			}
		}

		
		/**
		 * Only the type column is read-only, because the type is fixed when an option is added;
		 * the name and default value can be edited in place.
		 */
		public boolean isCellEditable(int row, int column) {
			
			if (column == 1) {
				return false;
			}else {
				return true;
			}
		}

		
		/**
		 * Every column is reported as String, so JTable uses a plain text editor and setValueAt
		 * gets the typed text.
		 */
		public Class<?> getColumnClass(int column) {
			
			//return all columns as strings...
			return String.class;
		}

		
		public void setValueAt(Object value, int row, int column) {
			
			PluginSimpleOption opt = options.get(row);
			
			// A null edit leaves the option unchanged.
			if (value == null) {
				return;
			}
			
			// A ClassCastException raised while applying an edit is rethrown as
			// IllegalArgumentException.
			try {
			
				switch (column) {
				
					case 0:
						//set the option name
						String tmp = value.toString();
						if (tmp.length() > 0) {
							// A rename replaces the entry with a new option built from the old
							// type and the current default as text; an empty name is ignored.
							options.set(row, new PluginSimpleOption(tmp, opt.getType(), opt.getString()));
						}
						break;
						
					case 1:
						throw new IllegalArgumentException("Cannot set type...");

					case 2:
						String tmp2 = value.toString();
						if (tmp2.length() > 0) {
							opt.setDefaultValue(tmp2);
						}
						break;
						
					default:
						throw new IllegalArgumentException("Column exceeds model bounds");
				}
				
			} catch (ClassCastException ce) {
				
				throw new IllegalArgumentException("Bad type for row.");							
			}	
		}

		
		public Object getValueAt(int row, int column) {
			
			PluginSimpleOption opt = options.get(row);
			Object ret = null;
			
			switch (column) {
			
				case 0:
					ret = opt.getLabel();
					break;
				case 1:
					// Shows the type by name, using the same strings as the combo box.
					ret = PluginSimpleOption.OptionId2String(opt.getType());
					break;
				case 2:
					ret = opt.getString();
					break;
				default:
					throw new IllegalArgumentException("Address exceeds model bounds");
			}
			
			return ret;
		}
	}
}
