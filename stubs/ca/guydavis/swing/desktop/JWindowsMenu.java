/*
 * Stand-in for ca.guydavis.swing.desktop.JWindowsMenu, which no package
 * registry serves. It holds only the members Draco calls.
 */
package ca.guydavis.swing.desktop;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * A menu listing the internal frames of a desktop; choosing one brings it to
 * the front.
 */
public class JWindowsMenu extends JMenu {

    private JDesktopPane desktop = null;

    /**
     * @param title The menu's title
     * @param desktop The desktop whose frames are listed
     */
    public JWindowsMenu(String title, JDesktopPane desktop) {
        super(title);
        this.desktop = desktop;
        addMenuListener(new MenuListener() {
            public void menuSelected(MenuEvent e) {
                updateWindowsList();
            }
            public void menuDeselected(MenuEvent e) {
            }
            public void menuCanceled(MenuEvent e) {
            }
        });
    }

    /** Rebuilds the list of frames. */
    public void updateWindowsList() {
        removeAll();
        for (final JInternalFrame frame : desktop.getAllFrames()) {
            JRadioButtonMenuItem item = new JRadioButtonMenuItem(frame.getTitle(), frame.isSelected());
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    try {
                        if (frame.isIcon()) {
                            frame.setIcon(false);
                        }
                        frame.setSelected(true);
                    } catch (PropertyVetoException ex) {
                        /* the frame refused: leave it as it is */
                    }
                    frame.toFront();
                }
            });
            add(item);
        }
    }
}
