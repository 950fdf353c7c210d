/*
 * Internal frame with three tabs for editing the user interface, plugin and script editor
 * preferences, all drawn from one PreferencesManager. Pressing Ok saves and then applies those
 * preferences, and then brings the first open DataDialog back into focus. Both Ok and Cancel close
 * the frame. The help key follows the tab that is currently selected.
 */
package com.galvenor.draco.general.ui;

import com.galvenor.draco.application.ChildFrame;
import com.galvenor.draco.application.preferences.PreferencesManager;
import com.galvenor.draco.general.ui.preferences.EditorPreferencesPanel;
import com.galvenor.draco.general.ui.preferences.PluginPreferencesPanel;
import com.galvenor.draco.general.ui.preferences.PreferencesPanel;
import com.galvenor.draco.general.ui.preferences.UIPreferencesPanel;
import com.galvenor.draco.main.ui.DataDialog;
import com.galvenor.draco.main.ui.MainWindow;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

public class PreferencesDialog extends ChildFrame implements ActionListener
{

    private static final String TITLE = "Preferences";

    private static final String HELP_KEY = "preferences";

    private JPanel buttonPanel = null;
    private JButton acceptButton = null;
    private JButton cancelButton = null;

    private JTabbedPane tabs = null;

    private PreferencesManager manager = null;

    private UIPreferencesPanel uiprefs = null;
    private PluginPreferencesPanel pluginprefs = null;
    private EditorPreferencesPanel editorprefs = null;
    
    public PreferencesDialog()
    {
        super(TITLE, true, true, true, true);
        // Must come before initialize(), because getTabPane() reads the preference groups from
        // manager.
        manager = new PreferencesManager();
        initialize();
    }

    private void initialize()
    {
        setSize(400, 300);
        getContentPane().setLayout(new BorderLayout());
        // The buttons go at the bottom, right-aligned; the tabs fill the rest of the frame.
        getContentPane().add(getButtonPanel(), BorderLayout.SOUTH);
        getContentPane().add(getTabPane(), BorderLayout.CENTER);
        setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
    }

    private JPanel getButtonPanel()
    {
        if (buttonPanel == null) {
            buttonPanel = new JPanel();
            FlowLayout flow = new FlowLayout();
            flow.setAlignment(FlowLayout.RIGHT);
            buttonPanel.setLayout(flow);

            acceptButton = new JButton("Ok");
            cancelButton = new JButton("Cancel");

            // Both buttons report to actionPerformed, which tells them apart by source.
            acceptButton.addActionListener(this);
            cancelButton.addActionListener(this);

            buttonPanel.add(acceptButton);
            buttonPanel.add(cancelButton);
        }
        return buttonPanel;
    }

    private JTabbedPane getTabPane()
    {
        if (tabs == null) {
            tabs = new JTabbedPane();
            // Each panel is given one of the manager's preference groups; Ok then acts through
            // that same manager.
            tabs.add("User Interface", new UIPreferencesPanel(manager.getUIPrefs()));
            tabs.add("Plugins", new PluginPreferencesPanel(manager.getPluginPrefs()));
            tabs.add("Script Editor", new EditorPreferencesPanel(manager.getEditorPrefs()));
        }
        return tabs;
    }

    @Override
    public String getHelpKey()
    {
        // tabs is never null here, because the constructor has already built it. A selected
        // PreferencesPanel supplies its own key; anything else falls back to the dialog's key.
        Component comp = tabs.getSelectedComponent();
        if (comp instanceof PreferencesPanel) {
            return ((PreferencesPanel)comp).getHelpKey();
        }
        return PreferencesDialog.HELP_KEY;
    }

    @Override
    public JMenu[] getMenuItems()
    {
        return null;
    }

    @Override
    public Component[] getToolbarButtons()
    {
        return null;
    }

    @Override
    public boolean isRenameable()
    {
        return false;
    }

    public void actionPerformed(ActionEvent ae)
    {
        // Any source other than the Ok button, such as Cancel, skips saving; both paths then
        // dispose the frame.
        if (ae.getSource() == acceptButton) {
            // Saves first, then applies.
            manager.save();
            manager.apply();
            performGuiUpdates();
        }

        this.dispose();
    }

    private void performGuiUpdates()
    {
        // Only the first DataDialog found is reactivated; if there is none, nothing happens.
        Object [] shells = getMainWindow().getWindowsByClass(DataDialog.class);
        if (shells.length > 0) {
            try {
                final DataDialog dd = (DataDialog) shells[0];
                final MainWindow mw = getMainWindow();
                // Selection is deferred to the event thread, after this frame has been disposed.
                SwingUtilities.invokeLater(new Runnable()
                {

                    public void run()
                    {
                        try {
                            // JInternalFrame.setSelected can throw PropertyVetoException; a
                            // refused selection is ignored.
                            dd.setSelected(true);
                            mw.getDesktop().getDesktopManager().activateFrame(dd);
                        } catch (Exception e) {
                            //Supress
                        }
                    }
                });
            } catch (ClassCastException ce) {
                ce.printStackTrace();
            }
        }
    }
}
