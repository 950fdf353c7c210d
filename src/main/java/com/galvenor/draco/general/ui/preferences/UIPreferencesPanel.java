/*
 * Shows an icon-size spinner bounded by the preferences' maximum and a look-and-feel combo box,
 * and writes every change straight into the UIPreferences passed in. The combo shows display names
 * while lnfClasses holds the class names at the same indexes, so a selected index maps back to the
 * class name that is stored. A saved look and feel that is not installed gets its own extra entry,
 * so it stays selected rather than being replaced.
 */
package com.galvenor.draco.general.ui.preferences;

import com.galvenor.draco.application.preferences.UIPreferences;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Preferences tab for the user interface: icon size and look and feel.
 * Edits are written straight into the {@link UIPreferences} bean.
 */
public class UIPreferencesPanel extends JPanel implements PreferencesPanel
{
    private static final String HELP_KEY = "preferences";

    private UIPreferences prefs = null;

    private JSpinner iconSize = null;

    private JComboBox<String> lookAndFeel = null;

    /** Class names of the look and feels, in the order of the combo box */
    private String[] lnfClasses = null;

    /**
     * Creates the panel for the given preferences
     * @param prefs The UI preferences to edit
     */
    public UIPreferencesPanel(UIPreferences prefs)
    {
        super(new BorderLayout());
        this.prefs = prefs;
        initialize();
    }

    private void initialize()
    {
        // The stored size is clamped into 1 through the maximum, because the model throws on an
        // out-of-range start; with a maximum of 64, 0 becomes 1 and 100 becomes 64, and the
        // maximum itself must be at least 1.
        int size = Math.min(Math.max(prefs.getIconSize(), 1), prefs.getMaxIconSize());
        iconSize = new JSpinner(new SpinnerNumberModel(size, 1, prefs.getMaxIconSize(), 1));
        iconSize.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                prefs.setIconSize((Integer) iconSize.getValue());
            }
        });

        UIManager.LookAndFeelInfo[] installed = UIManager.getInstalledLookAndFeels();
        String current = prefs.getLookAndFeel();
        boolean found = false;
        for (UIManager.LookAndFeelInfo info : installed) {
            // found ends up true if any installed class name equals the saved one.
            found |= info.getClassName().equals(current);
        }
        // One extra slot is added only for a saved class that is not installed; with four
        // installed and an unknown saved class, count is 5 and the last entry shows the class name
        // in both arrays.
        int count = installed.length + (found || current == null ? 0 : 1);
        lnfClasses = new String[count];
        String[] names = new String[count];
        for (int i = 0; i < installed.length; i++) {
            lnfClasses[i] = installed[i].getClassName();
            names[i] = installed[i].getName();
        }
        if (count > installed.length) {
            lnfClasses[count - 1] = current;
            names[count - 1] = current;
        }
        lookAndFeel = new JComboBox<String>(names);
        // This runs before the listener is added, so the initial selection writes nothing; with a
        // null saved value no index matches and the combo keeps its default first item.
        for (int i = 0; i < count; i++) {
            if (lnfClasses[i].equals(current)) {
                lookAndFeel.setSelectedIndex(i);
            }
        }
        lookAndFeel.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // The selected index points into lnfClasses because both arrays were filled in the
                // same order.
                prefs.setLookAndFeel(lnfClasses[lookAndFeel.getSelectedIndex()]);
            }
        });

        JPanel fields = new JPanel(new GridLayout(0, 2, 5, 5));
        fields.add(new JLabel("Icon size (pixels):"));
        fields.add(iconSize);
        fields.add(new JLabel("Look and feel:"));
        fields.add(lookAndFeel);
        add(fields, BorderLayout.NORTH);
        add(new JLabel("A new look and feel is used after a restart."), BorderLayout.SOUTH);
    }

    /**
     * @see com.galvenor.draco.general.ui.preferences.PreferencesPanel#getHelpKey()
     */
    public String getHelpKey()
    {
        return HELP_KEY;
    }
}
