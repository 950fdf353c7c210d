/*
 * Shows a plugin's PluginData in a plain child frame with a fixed vector image. Its only action is
 * a lazily built Plugin menu which, when results exist, opens them in an InfoWindow through the
 * main window.
 */
package com.galvenor.draco.application.plugin.ui;

import com.galvenor.draco.application.ChildFrame;
import com.galvenor.draco.application.plugin.PluginData;
import com.galvenor.draco.general.ui.InfoWindow;
import com.galvenor.draco.general.ui.VectorGraphicsPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

/**
 * Window used when a PluginWorkspace cannot be loaded.
 * 
 *
 */
public class UnknownPluginWindow extends ChildFrame implements PluginDataProvidingWindow, ActionListener {
    
    private static final String RESULTSMENUITEM = "View Results...";
    
    /** Path to an image shown on the screen.
     * 
     */
    private static final String PATH_TO_IMAGE = "/com/galvenor/draco/application/plugin/ui/images/plugin.svg";
            
    private PluginData data = null;
    
    private static final int WIDTH = 250; 
    private static final int HEIGHT = 150;
    private JMenu [] menus = null;
    
    public UnknownPluginWindow(PluginData data) {
        // The data's name becomes the title, so data must not be null here.
        this(data, data.getName() );
    }
    
    public UnknownPluginWindow(PluginData data, String title) {
        super(title, true, true, true, true);
        this.data = data;
        initialize();
    }
    
    private void initialize() {

        this.setSize(WIDTH, HEIGHT);
        
        this.getContentPane().setLayout(new BorderLayout());
                
        JPanel panel = new VectorGraphicsPanel(PATH_TO_IMAGE);
        panel.setBackground(Color.WHITE);
        this.getContentPane().add(panel, BorderLayout.CENTER);
                
    }
    
    public PluginData getPluginData() {
        return data;
    }

    public String getHelpKey() {
        return null;
    }

    public JMenu[] getMenuItems() {
        
        // The menu is built once and cached. The results item is added only if results existed at
        // the first call, so results that appear later never add it.
        if ( menus == null ) {
            menus = new JMenu[1];
            
            JMenu pMenu = new JMenu("Plugin");
            if (data.getResults() != null) {
                JMenuItem item = new JMenuItem(RESULTSMENUITEM);
                item.addActionListener(this);
                pMenu.add(item);
            }
            
            menus[0] = pMenu;
        }
        
        return menus;
    }

    public Component[] getToolbarButtons() {
        return null;
    }

    public boolean isRenameable() { return true; }
    public void actionPerformed(ActionEvent e) {
        // The results item is the only source this listener is registered on, so every event opens
        // a new, separate results window.
        super.getMainWindow().openWindow(new InfoWindow
                (data.getName() + " Results", data.getResults(), false, true));
        
    }

}
