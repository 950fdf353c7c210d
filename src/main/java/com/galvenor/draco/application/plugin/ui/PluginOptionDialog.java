package com.galvenor.draco.application.plugin.ui;

import com.galvenor.draco.application.plugin.PluginSimpleOption;
import com.galvenor.draco.application.plugin.SimpleOptionList;
import com.galvenor.draco.datamodel.Constant;
import com.galvenor.draco.datamodel.StatTableModel;
import com.galvenor.draco.general.ui.WrappingLabel;
import com.galvenor.draco.main.ui.MainWindow;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Modal dialog that builds one row per plugin option and writes every edited value back to its
 * option when Close is pressed.
 */
public class PluginOptionDialog extends JDialog implements ActionListener {
	private static final int WIDTH = 350;
	private static final int HEIGHT = 400;
	
	private SimpleOptionList options = null;
	private StatTableModel stmodel = null; 
	private String[] variables = null;
	private String[] constants = null;
	
	private JButton closeButton = null;
	
	private ArrayList<OptionComponent> optionWidgets = null;
	
	/**
	 * <c>OptionComponent</c> is an interface that is required to
	 * be implemented by all components placed on the PluginOptionDialog
	 * so that a single interface can be used to save each widget of the
	 * options menu.
	 * 
	 *
	 */
	private interface OptionComponent {
		/**
		 * Writes the widget's current value into its option; called for every widget when Close is
		 * pressed.
		 */
		public void saveOption();
	}

	/**
	 * Constructor for the PluginOptionDialog.
	 * 
	 * @param parent - application's main window
	 * @param options - options to display on the dialog
	 * @param title - title of the window
	 */
	
	public PluginOptionDialog(MainWindow parent, SimpleOptionList options, String title) {
		super(parent, true);
		this.options = options;
		// The variable and constant names are read once here, so columns or constants added while
		// the dialog is open are not offered.
		this.stmodel = parent.getWindowTableModel();
		optionWidgets = new ArrayList<OptionComponent>();
		
		buildNameArrays(this.stmodel);
		
		setTitle(title + " Options");
		getContentPane().setLayout(new BorderLayout());
		
		JPanel closePanel = new JPanel();
		closePanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		closeButton = new JButton("Close");
		closeButton.addActionListener(this);
		closePanel.add(closeButton);
		getContentPane().add(closePanel, BorderLayout.SOUTH);
		
		JPanel optionPanel = getOptionPanel();
		
		JPanel outputPanel = new JPanel();
		outputPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		outputPanel.setLayout(new BorderLayout());
		
		setSize(WIDTH, HEIGHT);
		// More than five options go in a scroll pane filling the centre; fewer sit at NORTH so the
		// rows keep their preferred height instead of stretching.
		if (options.size() > 5) {
			/*
			 * Add the scroll pane to the padded panel and add the padded
			 * panel to the dialog
			 */
			outputPanel.add(new JScrollPane(optionPanel), BorderLayout.CENTER);
			getContentPane().add(outputPanel, BorderLayout.CENTER);
		} else {
			/*
			 * Simply add the padded panel to the dialog
			 */
			outputPanel.add(optionPanel, BorderLayout.CENTER);
			getContentPane().add(outputPanel, BorderLayout.NORTH);
		}
		
		setLocationRelativeTo(parent);
		// Because the dialog is modal, this call blocks until the dialog is closed, so the
		// constructor returns only after that.
		setVisible(true);
	}
	
	/**
	 * Constructor for the PluginOptionDialog that derives many of the needed arguments
	 * from the provided <c>PluginWindow</c>.
	 * 
	 * @param master - PluginWindow that originates this dialog
	 * @param options - options the user sets
	 */
	
	public PluginOptionDialog(PluginWindow master, SimpleOptionList options) {
		this(master.getMainWindow(), options, master.getTitle());
	}
	
	
	private void buildNameArrays(StatTableModel stmodel) {
		/*
		 * Get the column names for selection
		 */
		
		variables = stmodel.getColumnNames();
		
		int count = 0;
		ArrayList consts = stmodel.getConstants();
		// Names are stored in the model's constant order; the loop fills exactly consts.size()
		// entries.
		constants = new String[consts.size()];
		
		for (Iterator i = consts.iterator(); i.hasNext();) {
			Constant c = (Constant) i.next();
			constants[count++] = c.getName();
		}
	}
	
	private JPanel getOptionPanel() {
        JPanel optionPanel = new JPanel();
        // Zero rows means any number of rows in a single column, one per option.
        optionPanel.setLayout(new GridLayout(0,1));
        
        Iterator<PluginSimpleOption> oi = options.iterator();
        PluginSimpleOption option = null;
        JComponent tcp = null;
        
        while (oi.hasNext()) {
        	option = oi.next();
        	switch (option.getType()) {
        	case PluginSimpleOption.CHECKBOX: // boolean option
        		tcp = new OptionCheckBox(option);
        		break;
        	case PluginSimpleOption.VARIABLE: // variable selection
        		tcp = buildTwoColumnPanel(option.getLabel(), new OptionComboBox(option, variables));
        		break;
        	case PluginSimpleOption.CONSTANT: // constant selection
        		tcp = buildTwoColumnPanel(option.getLabel(), new OptionComboBox(option, constants));
        		break;
        	case PluginSimpleOption.SELECTIONS: // selection from the option's own list
        		tcp =  buildTwoColumnPanel(option.getLabel(), new OptionComboBox(option, option.getSelections()));
        		break;
        	default:
        		// Any type not matched above is edited as free text.
        		tcp =  buildTwoColumnPanel(option.getLabel(), new OptionTextBox(option));
        		break;
        	}
        	
        	if (tcp != null) {
        		try {
        			// Every branch yields an OptionCheckBox or an OptionPanel, and both are
        			// OptionComponents, so this cast holds.
        			optionWidgets.add((OptionComponent) tcp);
        		} catch (ClassCastException cce) { /* never gets here if the OptionComponent
        							widget is made correctly */ }
        		
        		optionPanel.add(tcp);
        	}
        }
        
        return optionPanel;
	}
	
	/**
	 * Creates a 2 column panel with the <c>title</c> on the left and <c>component</c>
	 * on the right.
	 * 
	 * @param title - label to place on the panel
	 * @param component - second component of the panel
	 * @return - 2 column panel
	 */
	
	private OptionPanel buildTwoColumnPanel(String title, final JComponent component) {
		OptionPanel twoColPanel = new OptionPanel();
		// The returned panel is an OptionPanel whose right column is itself an OptionPanel, so
		// saving goes outer panel, then column, then widget; the label panel is a plain JPanel and
		// is skipped.
		twoColPanel.setLayout(new GridLayout(1,2));
		
		JPanel textPanel = new JPanel();
		textPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		textPanel.add(new WrappingLabel(title));
		
		twoColPanel.add(textPanel);
		
		// This must stay an OptionPanel: OptionPanel.saveOption only visits direct children, so a
		// plain JPanel here would hide the widget from saving.
		JPanel columnPanel = new OptionPanel();
		columnPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		columnPanel.add(component);
		
		twoColPanel.add(columnPanel);
		
		return twoColPanel;
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent ae) {
		// Options are written back only through this button; closing the window any other way
		// keeps the previous values.
		if (ae.getSource() == closeButton) {
			/*
			 * Loop to save each set option, then dispose
			 * of the window.
			 */
			
			for (Iterator<OptionComponent> i = optionWidgets.iterator(); i.hasNext();) {
				OptionComponent component = i.next();
				component.saveOption();
			}
			
			dispose();
		}
	}
	
	/**
	 * <c>OptionCheckBox</c> is a JCheckBox used solely for the 
	 * PluginOptionDialog.  It implements <c>OptionComponent</c>
	 * similarly to <c>OptionComboBox</c>.
	 * 
	 * @see com.galvenor.draco.application.plugin.ui.PluginOptionDialog.OptionComboBox
	 */
	
	private class OptionCheckBox extends JCheckBox implements OptionComponent {

		private PluginSimpleOption option = null;
		
		public OptionCheckBox(PluginSimpleOption option) {
			super(option.getLabel());
			this.option = option;
			super.setSelected(option.getBoolean());
		}
		
		/* (non-Javadoc)
		 * @see com.galvenor.draco.application.plugin.ui.PluginOptionDialog.OptionComponent#saveOption()
		 */
		
		public void saveOption() {
			// Stored as the string "true" or "false".
			option.setString(new Boolean(isSelected()).toString());
		}
		
	}
	
	/**
	 * <c>OptionTextBox</c> is a JTextField component used exclusively for
	 * the PluginOptionDialog.  It implements the <c>OptionComponent</c>
	 * to save the contents of the <c>option</c> when the PluginOptionDialog
	 * is closed.
	 * 
	 * @see com.galvenor.draco.application.plugin.ui.PluginOptionDialog.OptionComponent
	 */
	
	private class OptionTextBox extends JTextField implements OptionComponent {
		
		private PluginSimpleOption option = null;
		
		/**
		 * Creates a new OptionTextBox given an option to handle on change
		 * 
		 * @param option - option to process
		 */
		
		public OptionTextBox(PluginSimpleOption option) {
			super();
			this.option = option;
			super.setText(option.getString());
			
			Dimension sizing = super.getPreferredSize();
			// Fixes the width at 100 pixels and keeps the preferred height.
			sizing.width = 100;
			super.setPreferredSize(sizing);
		}
		
		/* (non-Javadoc)
		 * @see com.galvenor.draco.application.plugin.ui.PluginOptionDialog.OptionComponent#saveOption()
		 */
		
		public void saveOption() {
			option.setString(getText());
		}
	}
	
	/**
	 * <c>OptionComboBox</c> is a JComboBox component made for the
	 * PluginOptionDialog to set option values and apply them whenever
	 * <n>saveOption()</n> is called.
	 * 
	 * @see com.galvenor.draco.application.plugin.ui.PluginOptionDialog.OptionComponent
	 * 
	 *
	 */
	
	private class OptionComboBox extends JComboBox implements OptionComponent {
		
		private PluginSimpleOption option = null;
		
		/**
		 * Basic constructor used for variable and constant selects
		 * 
		 * @param option - option to set on save
		 * @param selectionList - list of options to display
		 */
		
		public OptionComboBox(PluginSimpleOption option, String[] selectionList) {
			super(selectionList);
			
			this.option = option;
			
			/*
			 * Set the item selected by default to the current value
			 * of the option.
			 */
			super.setSelectedItem(option.getString());
		}
		
		/* (non-Javadoc)
		 * @see com.galvenor.draco.application.plugin.ui.PluginOptionDialog.OptionComponent#saveOption()
		 */
		
		public void saveOption() {
			// An empty list leaves nothing selected
			Object selected = getSelectedItem();
			if (selected != null) {
				option.setString(selected.toString());
			}
		}
	}
	
	/**
	 * 
	 * <c>OptionPanel</c> provides a common class for JPanels 
	 * in a PluginOptionDialog that have OptionComponent objects 
	 * nested upon them.  The <c>saveOption</c> implementation
	 * for this class goes through each of its child components 
	 * and recursively calls <n>saveOption</n> on each of its 
	 * direct children.
	 * 
	 * @see com.galvenor.draco.application.plugin.ui.PluginOptionDialog.OptionComponent
	 * 
	 */
	
	private class OptionPanel extends JPanel implements OptionComponent {
		
		public OptionPanel() {
			super();
		}
		
		/* (non-Javadoc)
		 * @see com.galvenor.draco.application.plugin.ui.PluginOptionDialog.OptionComponent#saveOption()
		 */
		
		public void saveOption() {
			Component[] manifest = getComponents();
			
			if (manifest == null)
				return;
			
			for (int component = 0; component < manifest.length; component++) {
				// Only direct children are visited; nested widgets are reached because the panel
				// holding them is an OptionPanel too.
				if (manifest[component] instanceof OptionComponent) {
					((OptionComponent) manifest[component]).saveOption();
				}
			}
		}
		
	}
}
