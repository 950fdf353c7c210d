/*
 * Builds a form with a font-family combo box, a font-size spinner and an anti-aliasing check box,
 * each filled from the EditorPreferences object given to the constructor. Each control's listener
 * writes its new value back into that same object as soon as it changes, so this panel has no
 * separate apply or cancel step. The constructor must store prefs before calling initialize,
 * because both the initial values and the listeners read it.
 */
package com.galvenor.draco.general.ui.preferences;

import com.galvenor.draco.application.preferences.EditorPreferences;

import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Preferences tab for the script editor: font name, font size and anti-aliasing.
 * Edits are written straight into the {@link EditorPreferences} bean.
 */
public class EditorPreferencesPanel extends JPanel implements PreferencesPanel
{
    private static final String HELP_KEY = "preferences";

    private EditorPreferences prefs = null;

    private JComboBox<String> fontName = null;

    private JSpinner fontSize = null;

    private JCheckBox antiAliasing = null;

    /**
     * Creates the panel for the given preferences
     * @param prefs The editor preferences to edit
     */
    public EditorPreferencesPanel(EditorPreferences prefs)
    {
        super(new BorderLayout());
        this.prefs = prefs;
        // initialize reads prefs at once, so the field has to be set first.
        initialize();
    }

    private void initialize()
    {
        fontName = new JComboBox<String>(
                GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
        // If the saved font is not installed here, getIndexOf returns -1 and the name is put at
        // the top, so it stays selected instead of the first family; the cast relies on the array
        // constructor's default model.
        if (((DefaultComboBoxModel<String>) fontName.getModel()).getIndexOf(prefs.getFontName()) < 0) {
            fontName.insertItemAt(prefs.getFontName(), 0);
        }
        // The selection is set before the listener is added, so opening the panel does not write
        // back into prefs.
        fontName.setSelectedItem(prefs.getFontName());
        fontName.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                prefs.setFontName((String) fontName.getSelectedItem());
            }
        });

        // SpinnerNumberModel throws if the start value is below the minimum, so a stored size of 0
        // is shown as 1; a null maximum means no upper bound.
        fontSize = new JSpinner(new SpinnerNumberModel(Math.max(prefs.getFontSize(), 1), 1, null, 1));
        fontSize.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                // The value is an Integer because the model was built from int arguments.
                prefs.setFontSize((Integer) fontSize.getValue());
            }
        });

        antiAliasing = new JCheckBox("Anti-aliased text", prefs.isAntiAliasing());
        antiAliasing.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                prefs.setAntiAliasing(antiAliasing.isSelected());
            }
        });

        // Zero rows with two columns lets the grid grow by rows, and the check box takes the first
        // cell of a third row; placing the grid at NORTH keeps it at its preferred height.
        JPanel fields = new JPanel(new GridLayout(0, 2, 5, 5));
        fields.add(new JLabel("Font:"));
        fields.add(fontName);
        fields.add(new JLabel("Font size:"));
        fields.add(fontSize);
        fields.add(antiAliasing);
        add(fields, BorderLayout.NORTH);
    }

    /**
     * @see com.galvenor.draco.general.ui.preferences.PreferencesPanel#getHelpKey()
     */
    public String getHelpKey()
    {
        return HELP_KEY;
    }
}
