/*
 * Wizard step that collects a file format name and an extension for an import/export plugin. A key
 * listener on both text fields marks the step complete only once both hold text. When the state is
 * applied, both values are copied into the shared PluginWizardData.
 */
package com.galvenor.draco.editor.wizard.ui;

import com.galvenor.draco.editor.wizard.PluginWizardData;

import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.pietschy.wizard.InvalidStateException;
import org.pietschy.wizard.PanelWizardStep;

public class PluginFileFilterStep extends PanelWizardStep {

    private PluginWizardData pwd = null;
    private JTextField typeTextField = null;
    private JTextField extTextField = null;

    public PluginFileFilterStep(PluginWizardData pwd) {
        super("File Filter","Specify the file type and its extension.");

        this.pwd = pwd;
        BoxLayout bl = new BoxLayout(this, BoxLayout.Y_AXIS);
        setAlignmentX(JComponent.LEFT_ALIGNMENT);
        setLayout(bl);

        JLabel importLabel;
        importLabel = new JLabel("File format name:");
        add(importLabel);
        typeTextField = new JTextField();
        // The preferred height is kept and only the width is capped at 350, so the vertical
        // BoxLayout does not stretch the field across the whole panel.
        Dimension d = typeTextField.getPreferredSize();
        d.width = 350;
        typeTextField.setMaximumSize(d);
        add(typeTextField);

        JLabel extLabel;
        extLabel = new JLabel("File extension (no period):");
        add(extLabel);
        extTextField = new JTextField();
        d = extTextField.getPreferredSize();
        d.width = 50;
        extTextField.setMaximumSize(d);
        add(extTextField);

        // The adapter registers itself on both fields in its own constructor, so no reference to
        // it needs to be kept here.
        new KeyTypedAdapter(typeTextField, extTextField, this);
    }

    /**
     * Values are stored exactly as typed, with no trimming and no check for a leading period.
     */
    public void applyState() throws InvalidStateException {

        pwd.setFileDescription(typeTextField.getText());
        pwd.setFileExt(extTextField.getText());

    }

    private class KeyTypedAdapter extends KeyAdapter {
        private JTextField one, two;
        private PluginFileFilterStep parent;

        public KeyTypedAdapter(JTextField one, JTextField two, PluginFileFilterStep parent) {
            this.one = one;
            this.two = two;
            this.parent = parent;

            this.one.addKeyListener(this);
            this.two.addKeyListener(this);
        }

        @Override
        public void keyReleased(KeyEvent e) {
            // Rechecked on every key release, so deleting the last character of either field, e.g.
            // clearing the extension, sets the step back to incomplete.
            if (!one.getText().isEmpty() && !two.getText().isEmpty()) {
                parent.setComplete(true);
            } else {
                parent.setComplete(false);
            }
        }
    }

}
