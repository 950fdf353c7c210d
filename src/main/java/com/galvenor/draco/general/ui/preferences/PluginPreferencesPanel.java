/*
 * Edits the plugin directory list, a thread limit and two parallel matrix options, all read from
 * and written straight into the PluginPreferences passed in. The panel is itself the action
 * listener for the Add and Remove buttons and both check boxes, and actionPerformed tells them
 * apart by event source, while the spinner has its own change listener. dirModel mirrors the
 * directories held in prefs: each add or remove updates both, which is what keeps the visible list
 * and the preferences in step.
 */
package com.galvenor.draco.general.ui.preferences;

import com.galvenor.draco.application.preferences.PluginPreferences;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Preferences tab for plugins: extra plugin directories, the thread limit and the
 * parallel matrix operations. Edits are written straight into the {@link PluginPreferences} bean.
 */
public class PluginPreferencesPanel extends JPanel implements PreferencesPanel, ActionListener
{
    private static final String HELP_KEY = "preferences";

    private PluginPreferences prefs = null;

    private DefaultListModel<String> dirModel = null;

    private JList<String> dirList = null;

    private JButton addButton = null;

    private JButton removeButton = null;

    private JSpinner threadLimit = null;

    private JCheckBox parallelMultiply = null;

    private JCheckBox parallelInverse = null;

    /**
     * Creates the panel for the given preferences
     * @param prefs The plugin preferences to edit
     */
    public PluginPreferencesPanel(PluginPreferences prefs)
    {
        super(new BorderLayout());
        this.prefs = prefs;
        initialize();
    }

    private void initialize()
    {
        dirModel = new DefaultListModel<String>();
        // The directories are copied into the model once, so changes made to prefs elsewhere after
        // this are not shown.
        for (String dir : prefs.getDirectories()) {
            dirModel.addElement(dir);
        }
        dirList = new JList<String>(dirModel);

        addButton = new JButton("Add...");
        removeButton = new JButton("Remove");
        // Registering this panel routes these buttons to actionPerformed, which compares the
        // source by identity.
        addButton.addActionListener(this);
        removeButton.addActionListener(this);
        JPanel dirButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        dirButtons.add(addButton);
        dirButtons.add(removeButton);

        JPanel dirPanel = new JPanel(new BorderLayout());
        dirPanel.add(new JLabel("Plugin directories:"), BorderLayout.NORTH);
        dirPanel.add(new JScrollPane(dirList), BorderLayout.CENTER);
        dirPanel.add(dirButtons, BorderLayout.SOUTH);

        // The stored limit is raised to at least 1, since the model rejects a start value below
        // its minimum; there is no upper bound.
        threadLimit = new JSpinner(new SpinnerNumberModel(Math.max(prefs.getThreadLimit(), 1), 1, null, 1));
        threadLimit.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                prefs.setThreadLimit((Integer) threadLimit.getValue());
            }
        });
        parallelMultiply = new JCheckBox("Parallel matrix multiply", prefs.isParallelMultiplyEnabled());
        parallelInverse = new JCheckBox("Parallel matrix inverse", prefs.isParallelInverseEnabled());
        parallelMultiply.addActionListener(this);
        parallelInverse.addActionListener(this);

        JPanel limit = new JPanel(new GridLayout(1, 2, 5, 5));
        limit.add(new JLabel("Thread limit:"));
        limit.add(threadLimit);
        JPanel threads = new JPanel(new GridLayout(0, 1));
        threads.add(limit);
        threads.add(parallelMultiply);
        threads.add(parallelInverse);

        // The directory list sits in CENTER so it takes any extra height, while the thread options
        // keep their preferred size below it.
        add(dirPanel, BorderLayout.CENTER);
        add(threads, BorderLayout.SOUTH);
    }

    /**
     * Handles the directory buttons and the parallel check boxes
     * @param ae The action event
     */
    public void actionPerformed(ActionEvent ae)
    {
        Object src = ae.getSource();
        if (src == addButton) {
            JFileChooser chooser = new JFileChooser();
            chooser.setDialogTitle("Add Plugin Directory");
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            // Cancelling the chooser leaves both prefs and the list unchanged.
            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                String dir = chooser.getSelectedFile().getAbsolutePath();
                // Duplicates are detected by comparing absolute path strings, so choosing a
                // directory already listed does nothing; two different strings for one directory
                // both get added.
                if (!dirModel.contains(dir)) {
                    prefs.addDirectory(dir);
                    dirModel.addElement(dir);
                }
            }
        } else if (src == removeButton) {
            // The selected values are gathered into a list before the loop, so removing them from
            // the model inside it does not disturb the iteration; with nothing selected nothing
            // happens.
            for (String dir : dirList.getSelectedValuesList()) {
                prefs.removeDirectory(dir);
                dirModel.removeElement(dir);
            }
        } else if (src == parallelMultiply) {
            // By the time the action fires, the check box already shows its new state, so
            // isSelected gives the value to store.
            prefs.setParallelMultiplyEnabled(parallelMultiply.isSelected());
        } else if (src == parallelInverse) {
            prefs.setParallelInverseEnabled(parallelInverse.isSelected());
        }
    }

    /**
     * @see com.galvenor.draco.general.ui.preferences.PreferencesPanel#getHelpKey()
     */
    public String getHelpKey()
    {
        return HELP_KEY;
    }
}
