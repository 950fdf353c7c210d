/*
 * Shows a modal dialog whose text field starts with a column's current name. Set Name calls
 * renameColumn on the given StatTableModel with the original name and the typed name, then closes.
 * Cancel or the window close button closes it without touching the model. Because the dialog is
 * modal, setVisible(true) blocks its caller until one of these disposes it.
 */
package com.galvenor.draco.main.ui;

import com.galvenor.draco.datamodel.StatTableModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class RenameColumnDialog extends JDialog {

    private JPanel jContentPane = null;
    private JPanel jPanel = null;
    private JButton cancel_rename_button = null;
    private JPanel jPanel1 = null;
    private JLabel jLabel = null;
    private JTextField name_textfield = null;
    private JButton set_name_button = null;
    /**
     * Model the rename is applied to; the constructor stores it, and only the Set Name handler
     * uses it.
     */
    private StatTableModel current_model;
    /**
     * Column name given at construction. It fills the text field and is passed to renameColumn as
     * the column to rename, so edits in the field never change which column is targeted.
     */
    private String the_name;

    /**
     * Creates the dialog for renaming the given column of the model.
     */
    public RenameColumnDialog(StatTableModel modl, String column_name) {
        super();
        // Both fields are assigned before initialize, because initialize copies the_name into the
        // text field.
        this.current_model = modl;
        this.the_name = column_name;
        initialize();
    }

    /**
     * This method initializes this
     *
     * @return void
     */
    private void initialize() {
        // Not resizable, so the size passed to setSize below stays as set.
        this.setResizable(false);
        this.setModal(true);
        this.setTitle("Rename Column");
        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        this.setSize(220, 123);
        this.setContentPane(getJContentPane());
        getName_textfield().setText(this.the_name);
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
            jContentPane.add(getJPanel1(), BorderLayout.CENTER);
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
            FlowLayout layout = new FlowLayout();
            jPanel = new JPanel();
            jPanel.setLayout(layout);
            // Alignment is changed after setLayout but still takes effect, because the panel holds
            // this same FlowLayout instance.
            layout.setAlignment(FlowLayout.RIGHT);
            jPanel.add(getSet_name_button(), null);
            jPanel.add(getCancel_rename_button(), null);
        }
        return jPanel;
    }

    /**
     * This method initializes cancel_rename_button	
     *
     * @return javax.swing.JButton	
     */
    private JButton getCancel_rename_button() {
        if (cancel_rename_button == null) {
            cancel_rename_button = new JButton();
            cancel_rename_button.setText("Cancel");
            cancel_rename_button.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    dispose();
                }
            });
        }
        return cancel_rename_button;
    }

    /**
     * This method initializes jPanel1	
     *
     * @return javax.swing.JPanel	
     */
    private JPanel getJPanel1() {
        if (jPanel1 == null) {
            jLabel = new JLabel();
            FlowLayout layout = new FlowLayout();
            jPanel1 = new JPanel();
            jPanel1.setLayout(layout);
            jLabel.setText("Column name:");
            layout.setAlignment(FlowLayout.LEFT);
            jPanel1.add(jLabel, null);
            jPanel1.add(getName_textfield(), null);
        }
        return jPanel1;
    }

    /**
     * This method initializes name_textfield	
     *
     * @return javax.swing.JTextField	
     */
    private JTextField getName_textfield() {
        if (name_textfield == null) {
            name_textfield = new JTextField();
            name_textfield.setPreferredSize(new Dimension(200, 21));
        }
        return name_textfield;
    }

    /**
     * This method initializes set_name_button	
     *
     * @return javax.swing.JButton	
     */
    private JButton getSet_name_button() {
        if (set_name_button == null) {
            set_name_button = new JButton();
            set_name_button.setText("Set Name");
            set_name_button.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    // The typed text goes to renameColumn unchanged, so any handling of an empty
                    // or duplicate name rests with the model. dispose runs only after that call
                    // returns, so the dialog stays open if renameColumn throws.
                    current_model.renameColumn(the_name, name_textfield.getText());
                    dispose();
                }
            });
        }
        return set_name_button;
    }
}
