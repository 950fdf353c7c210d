package com.galvenor.draco.general.ui;

import com.galvenor.draco.application.ApplicationManager;
import com.galvenor.draco.application.ChildFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;

/**
 * Window showing the Draco logo, name, version and copyright (Help &gt; About Draco).
 */
public class AboutDialog extends ChildFrame
{
    /**
     * Built from APP_NAME once, when the class loads.
     */
    private static final String TITLE = "About " + ApplicationManager.APP_NAME;

    private static final String HELP_KEY = "about";

    private static final String PATH_TO_LOGO = "/com/galvenor/draco/main/ui/images/draco.svg";

    private static final String COPYRIGHT = "Copyright 2006-2008 Example Vendor";

    /**
     * Creates the about window
     */
    public AboutDialog()
    {
        super(TITLE, false, true, false, false);
        initialize();
    }

    private void initialize()
    {
        // Fixed size. The text panel in SOUTH keeps its preferred height and the logo gets the
        // rest.
        setSize(400, 275);
        getContentPane().setLayout(new BorderLayout());
        // The content pane and both panels are each set to white, because every panel paints its
        // own background.
        getContentPane().setBackground(Color.white);

        VectorGraphicsPanel logo = new VectorGraphicsPanel(PATH_TO_LOGO);
        logo.setBackground(Color.white);
        getContentPane().add(logo, BorderLayout.CENTER);

        // Zero rows with one column: each added label becomes a new row of equal height.
        JPanel text = new JPanel(new GridLayout(0, 1));
        text.setBackground(Color.white);
        text.add(new JLabel(ApplicationManager.APP_NAME + "    " + ApplicationManager.APP_VERSION, JLabel.CENTER));
        text.add(new JLabel(COPYRIGHT, JLabel.CENTER));
        getContentPane().add(text, BorderLayout.SOUTH);
    }

    /**
     * The about window adds no toolbar buttons
     * @return null
     */
    @Override
    public Component[] getToolbarButtons()
    {
        return null;
    }

    /**
     * The about window adds no menus
     * @return null
     */
    @Override
    public JMenu[] getMenuItems()
    {
        return null;
    }

    /**
     * @return false, the about window cannot be renamed
     */
    @Override
    public boolean isRenameable()
    {
        return false;
    }

    /**
     * @return The help key of the about window
     */
    @Override
    public String getHelpKey()
    {
        return HELP_KEY;
    }
}
