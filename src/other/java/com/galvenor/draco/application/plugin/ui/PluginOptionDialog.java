/*
 * Modal dialog that edits a plugin's simple options. Each option becomes a widget chosen by its
 * type: a check box, a combo box of constant names, a combo box of data column names from the main
 * window's table model, or a text field. Widgets show the current values when built and write them
 * back only when Close is pressed, through the shared OptionComponent interface, so closing the
 * dialog any other way saves nothing. The constructor builds everything and then makes the dialog
 * visible, so creating it is enough to show it, and being modal it blocks the caller until it is
 * dismissed.
 */
package com.galvenor.draco.application.plugin.ui;

import com.galvenor.draco.application.plugin.PluginSimpleOption;
import com.galvenor.draco.application.plugin.SimpleOptionList;
import com.galvenor.draco.datamodel.Constant;
import com.galvenor.draco.datamodel.StatTableModel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Dialog that allows the modification for user options listed
 * in a plugin.
 * 
 */
class PluginOptionDialog extends JDialog implements ActionListener {
    private static final int WIDTH = 350;
    private static final int HEIGHT = 400;
    
    /**
     * Common hook that lets the close handler write back every widget's value without knowing its
     * concrete type.
     */
    private interface OptionComponent {
        public void saveOption();
    }
    
    private class OptionCheckBox extends JCheckBox implements OptionComponent {
        private PluginSimpleOption option = null;
        public OptionCheckBox(PluginSimpleOption option) {
            super(option.getLabel());
            this.option = option;
            // The initial tick comes from the option's boolean reading of its value.
            super.setSelected(option.getBoolean());
        }
        
        public void saveOption() {
            // The choice is written back as the string "true" or "false".
            option.setString( (new Boolean(isSelected())).toString() );
        }
    }
    
    private class OptionTextBox extends JTextField implements OptionComponent {
        private PluginSimpleOption option = null;
        public OptionTextBox(PluginSimpleOption option) {
            super();
            this.option = option;
            super.setText(option.getString());
        }
        public void saveOption() {
            option.setString(this.getText());
        }
    }
    
    private class OptionComboBox extends JComboBox implements OptionComponent {
        private PluginSimpleOption option = null;
        public OptionComboBox(PluginSimpleOption option, String [] content) {
            super(content);
            this.option = option;
            // If the current value is not one of the names, the selection does not change: with a
            // non-empty list the first name stays selected and is saved on Close in place of the
            // old value.
            super.setSelectedItem(option.getString());
        }
        public void saveOption() {
            // An empty list leaves nothing selected
            Object selected = this.getSelectedItem();
            if (selected != null) {
                option.setString(selected.toString());
            }
        }
    }
    
    private SimpleOptionList options = null;
    private StatTableModel stmodel = null;
    
    /**
     * Name lists for the combo boxes, captured once at construction, so later changes to the table
     * model are not shown.
     */
    private String [] variables = null;
    private String [] constants = null;
    
    private JButton closeButton = null;
    /**
     * Every widget made for an option, in option order, so Close can save them all.
     */
    private ArrayList<OptionComponent> optionWidgets = null;
    
    /**
     * Create a new Option dialog
     * 
     * @param win the parent window
     * @param options all options for the plugin
     */
    public PluginOptionDialog(PluginWindow win, SimpleOptionList options) {
        // Modal to the main window, not to the plugin window itself.
        super(win.getMainWindow(), true);
        this.options = options;
        stmodel = win.getMainWindow().getWindowTableModel();
        optionWidgets = new ArrayList<OptionComponent>();
        buildNameArrays(stmodel);
        
        this.setTitle(win + " Options");
        this.getContentPane().setLayout(new BorderLayout());
        
        JPanel closePanel = new JPanel();
        closePanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        closeButton = new JButton("Close");
        closeButton.addActionListener(this);
        closePanel.add(closeButton);
        this.getContentPane().add(closePanel, BorderLayout.SOUTH);
        
        JPanel optionPanel = getOptionPanel();
        
        JPanel optPanel = new JPanel();
        optPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        optPanel.setLayout(new BorderLayout());
        
        this.setSize(WIDTH, HEIGHT);
        // With more than five options the grid goes in a scroll pane that fills the centre. With
        // five or fewer it sits in the north at its preferred height, so the rows are not
        // stretched over the 400-pixel dialog.
        if (this.options.size() > 5 ) {
            optPanel.add(new JScrollPane(optionPanel), BorderLayout.CENTER );
            this.getContentPane().add(optPanel, BorderLayout.CENTER);
        } else {
            optPanel.add(optionPanel, BorderLayout.CENTER);
            this.getContentPane().add(optPanel, BorderLayout.NORTH);
        }
        
        
        this.setLocationRelativeTo(win);
        this.setVisible(true);
    }
    
    /**
     * Set internal variable names.
     * 
     * @param model
     */
    private void buildNameArrays(StatTableModel model) {
        variables = model.getColumnNames();
        ArrayList<Constant> consts = model.getConstants();
        // Constant names are copied in list order; no constants gives an empty array and so an
        // empty combo box.
        constants = new String[consts.size()];
        int count = 0;
        for(Constant c : consts) {
            constants[count] = c.getName();
            count++;
        }
    }
    
    /**
     * Build the panel that holds the individual option widgets.
     * 
     * @return individual options panel
     */
    private JPanel getOptionPanel() {
        JPanel panel = new JPanel();
        // Zero rows means one column with one row per option.
        panel.setLayout(new GridLayout(0,1));
        
        OptionComponent tmpcomp = null;
        
        for(PluginSimpleOption option : options) {
            JComponent tmp = null;
            // Any type other than these three falls back to a text field holding the raw string.
            switch(option.getType()) {
            case PluginSimpleOption.CHECKBOX: // check box
                tmpcomp = new OptionCheckBox(option);
                // A check box carries its own label, so it is added directly without the
                // two-column label panel.
                tmp = (JComponent)tmpcomp;
                break;
            case PluginSimpleOption.CONSTANT: // constant selection
                tmpcomp = new OptionComboBox(option, constants);
                tmp = buildTwoColumnPanel(option.getLabel(), (JComponent)tmpcomp);
                break;
            case PluginSimpleOption.VARIABLE: // data column selection
                tmpcomp = new OptionComboBox(option, variables);
                tmp = buildTwoColumnPanel(option.getLabel(), (JComponent)tmpcomp);
                break;
            default:
                tmpcomp = new OptionTextBox(option);
                tmp = buildTwoColumnPanel(option.getLabel(), (JComponent)tmpcomp);
            }
            if (tmp != null) {
                optionWidgets.add(tmpcomp);
                panel.add(tmp);
            }
        }
            
        return panel;
    }
    
    /**
     * Build a column panel when an option looks
     * like "Option: <Widget>"
     * 
     * @param label
     * @param component
     * @return two-column panel
     */
    private JPanel buildTwoColumnPanel(String label, JComponent component) {
        JPanel option = new JPanel();
        // Label and widget each get half the row, and each sits left-aligned in its own flow panel
        // so the widget keeps its preferred size.
        option.setLayout(new GridLayout(1,2));
        
        JPanel labelpanel = new JPanel();
        labelpanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        labelpanel.add(new JLabel(label));
        option.add(labelpanel);
        
        JPanel componentpanel = new JPanel();
        componentpanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        componentpanel.add(component);
        option.add(componentpanel);
        
        return option;
    }
    
    /**
     * Process events, including the close event
     * 
     * @param e the event
     */
    public void actionPerformed(ActionEvent e) {
        if ( e.getSource() == closeButton ) {
            // Values are saved only here, in widget order, before the dialog is disposed.
            for(OptionComponent opt : optionWidgets) {
                opt.saveOption();
            }
            this.dispose();
        }
    }
}
