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
 * Handler for the Regression and Analysis Plugin menus on the data dialog.  Generates menu
 * descriptors and actions lists based on registered plugins and spawns Worker threads to
 * create plugins.
 */
public class PluginMenuHandler implements ActionListener
{
    private DataDialog parent = null;

    /**
     * Creates a new handler based on the data dialog
     *
     * @param parent data dialog to spawn off of and run plugins on
     */
    public PluginMenuHandler( DataDialog parent )
    {
        this.parent = parent;
    }

    /**
     * Generates a list of Regression Plugin menu items
     *
     * @return JMenuItem list
     */
    public List<JMenuItem> getRegressionPluginMenuItems()
    {
        return getMenuItemsOfType( PluginType.regression );
    }

    /**
     * Generates a list of Analysis Plugin menu items
     *
     * @return JMenuItem list
     */
    public List<JMenuItem> getAnalysisPluginMenuItems()
    {
        return getMenuItemsOfType( PluginType.analysis );
    }

    /**
     * Gets menuitems for all plugins of a specified type
     *
     * @param type PluginType to filter by
     * @return JMenuItem list of plugins that match the PluginType
     */
    private List<JMenuItem> getMenuItemsOfType( PluginType type )
    {
        List list = new ArrayList();

        for ( Plugin plugin : getListOfType( type ) )
        {
            JMenuItem item = new PluginMenuItem( plugin );
            // Every item shares this one handler, which recovers the plugin from the event source.
            item.addActionListener( this );
            list.add( item );
        }

        return list;
    }

    /**
     * Builds a list for all the plugins that match the specified PluginType
     *
     * @param type PluginType to filter
     * @return Plugin list of plugins that match the PluginType
     */
    private List<Plugin> getListOfType( PluginType type )
    {
        List<Plugin> list = new ArrayList<Plugin>();

        // Items follow registry order; a type with no matching plugins gives an empty list.
        for ( Plugin plugin : ApplicationManager.GetPluginRegistry() )
        {
            if ( plugin.getType().equals( type ) )
            {
                list.add( plugin );
            }
        }

        return list;
    }

    /**
     * ActionListener that spawns off a new Worker to instantiate the plugin
     *
     * @param event Event that caused the trigger
     */
    public void actionPerformed( ActionEvent event )
    {
        // Only PluginMenuItem sources carry a plugin, so any other source is ignored.
        if ( !( event.getSource() instanceof PluginMenuItem ) )
        {
            return;
        }

        final PluginMenuItem source = ( PluginMenuItem ) event.getSource();
        final Plugin topass = source.getPlugin();

        new GeneralWorker( parent.getMainWindow(), "Initializing Plugin",
                           "Starting " + source.getText(), new GeneralWorker.WorkRoutine() {

            public void doWork()
            {
                try
                {
                    // The registered plugin acts only as a template; each click creates and
                    // initializes its own instance, leaving the registry entry untouched.
                    final Plugin worker = topass.createInstance();

                    // The instance is initialized with the data model before its window exists,
                    // and the window is given that same model.
                    worker.initialize( parent.getDataModel() );

                    // Swing components must be created and shown on the event dispatch thread, so
                    // opening the plugin window is queued with invokeLater rather than done inside
                    // doWork.
                    SwingUtilities.invokeLater( new Runnable ()
                    {
                        public void run()
                        {
                            parent.getMainWindow().openWindow( new PluginWindow( worker, parent.getDataModel() ) );
                        }
                    } );
                }
                catch ( final Exception tpe )
                {
                    // Any exception from createInstance or initialize ends up here, so no window
                    // opens and the error dialog is queued on the event dispatch thread instead.
                    SwingUtilities.invokeLater( new Runnable()
                    {
                        public void run()
                        {
                            new PluginErrorDialog( parent.getMainWindow(), tpe ).setVisible( true );
                        }
                    } );
                }
            }

        } );
    }

    /**
     * Custom JMenuItem that has the plugin for which it represents
     *
     */
    public class PluginMenuItem extends JMenuItem
    {
        private Plugin plugin = null;

        /**
         * Creates a new menu item based on a plugin
         *
         * @param plugin plugin to represent in the menu
         */
        public PluginMenuItem( Plugin plugin )
        {
            super( plugin.getName() );

            //if the item doesn't end with "..." then append the suffix.
            if ( !super.getText().endsWith( "..." ) )
            {
                super.setText( plugin.getName() + "..." );
            }

            this.plugin = plugin;
        }

        /**
         * Retrieves the plugin visually represented by the menu item
         *
         * @return plugin contained within the item
         */
        public Plugin getPlugin()
        {
            return plugin;
        }
    }

}
