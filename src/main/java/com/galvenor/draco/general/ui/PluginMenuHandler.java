package com.galvenor.draco.general.ui;

import com.galvenor.draco.application.ApplicationManager;
import com.galvenor.draco.application.plugin.Plugin;
import com.galvenor.draco.application.plugin.PluginType;
import com.galvenor.draco.application.plugin.ui.PluginErrorDialog;
import com.galvenor.draco.application.plugin.ui.PluginWindow;
import com.galvenor.draco.main.ui.DataDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * Builds the plugin menu items and launches the selected plugin.
 *
 */
public class PluginMenuHandler implements ActionListener
{
    private DataDialog parent = null;

    public PluginMenuHandler(DataDialog parent)
    {
        this.parent = parent;
    }

    public List<JMenuItem> getRegressionPluginMenuItems()
    {
        return getMenuItemsOfType(PluginType.regression);
    }

    public List<JMenuItem> getAnalysisPluginMenuItems()
    {
        return getMenuItemsOfType(PluginType.analysis);
    }

    /**
     * Generates a list of plugins, generates the JMenuItems that wrap the
     * plugin metadata and adds an ActionListener to handle operation.
     *
     * This method uses the ApplicationManager class to extract the plugin
     * information.
     *
     * @param type The type of plugin to filter for
     * @return A list of PluginMenuItems
     */
    private List<JMenuItem> getMenuItemsOfType(PluginType type)
    {
        List<JMenuItem> ret = new ArrayList<JMenuItem>();

        for (Plugin plug : getListOfType(type)) {
            PluginMenuItem pitem = new PluginMenuItem(plug);
            pitem.addActionListener(this);
            ret.add(pitem);
        }

        return ret;
    }

    /**
     * Extracts a list of plugins from the ApplicationManager of a certain
     * type.
     *
     * @see getMenuItemsOfType
     * @param type The type of plugin to filter for
     * @return The list of filtered Plugins
     */
    private List<Plugin> getListOfType(PluginType type)
    {
        List<Plugin> ret = new ArrayList<Plugin>();

        try {
            // A null registry, or a plugin whose getType() returns null, ends the scan here.
            // Plugins matched before that point are still returned, so the list may be partial or
            // empty.
            for (Plugin p : ApplicationManager.GetPluginRegistry()) {
                if (p.getType().equals(type)) {
                    ret.add(p);
                }
            }
        } catch (NullPointerException ne) {
            System.err.println("Plugin registry was null...");
        }

        return ret;
    }

    public void actionPerformed(ActionEvent e)
    {
        // Only a PluginMenuItem carries a plugin, so events from any other source are ignored.
        if (!(e.getSource() instanceof PluginMenuItem)) {
            //The source is completely incorrect
            return;
        }

        final PluginMenuItem pItem = (PluginMenuItem) e.getSource();
        final Plugin selectedPlugin = pItem.getPlugin();

        // The plugin window and the error dialog are both built inside invokeLater, so those Swing
        // components are created only on the event dispatch thread.
        new GeneralWorker(this.parent.getMainWindow(),
                "Initializing Plugin", ("Starting " + pItem.getText()),
                new GeneralWorker.WorkRoutine()
        {
            public void doWork()
            {
                try {
                    // The registry entry serves as a template. Each selection creates and
                    // initializes its own instance.
                    final Plugin worker = selectedPlugin.createInstance();

                    worker.initialize(parent.getDataModel());

                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            parent.getMainWindow().openWindow(
                                    new PluginWindow(worker, parent.getDataModel()));
                        }
                    });
                } catch (final Exception ex) {
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            PluginErrorDialog ped = new PluginErrorDialog(parent.getMainWindow(), ex);
                            ped.setVisible(true);
                        }
                    });
                    
                }
            }
        });
        return;
    }

    public class PluginMenuItem extends JMenuItem
    {
        private Plugin plugin = null;

        public PluginMenuItem(Plugin plugin)
        {
            super(plugin.getName());
            // The suffix is added only when it is missing, so "Fit" becomes "Fit..." and "Fit..."
            // stays as it is.
            if (!super.getText().endsWith("...")) {
                super.setText(plugin.getName() + "...");
            }
            this.plugin = plugin;
        }

        public Plugin getPlugin()
        {
            return this.plugin;
        }
    }
}
