package com.galvenor.draco.application;

import com.galvenor.draco.application.icons.VectorIcon;
import com.galvenor.draco.main.ui.MainWindow;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JInternalFrame;
import javax.swing.JMenu;

/** Superclass for  all child windows 
 */
public abstract class ChildFrame extends JInternalFrame {
    /* Whether or not to load icons on a per-window basis */
    private static final boolean USE_PER_WINDOW_ICON = false;
    
    /** Icon library alias of the default icon for any window class which does not 
     *  explicitly set an icon in its constructor
     */
    private static final String DEFAULT_WIN_ICON = "DEFAULTWIN";    
    /** Path to default icon for any window class which does not 
     *  explicitly set an icon in its constructor
     */
    private static final String PATH_TO_ICON = "/com/galvenor/draco/main/ui/images/icons/draco.png";
    
    /** The default icon for window classes */
    private static VectorIcon default_icon = null;
    
    /** Toolbar buttons which represent the ChildFrame.
     */
    protected Component[] toolbarButtons = null;
    
    /** Menu items which represent the ChildFrame.
     */
    protected JMenu[] menuItems = null;
                
    /* Constructors copied from JInternalFrame */
    public ChildFrame() {
        super();
        // Each constructor calls setIcon after super(), so the frame icon set up by JInternalFrame
        // can be measured for sizing.
        setIcon(PATH_TO_ICON);
    }
    
    public ChildFrame(String title, boolean resizable, boolean closable, boolean maximizable, boolean iconifiable) {
        super(title, resizable, closable, maximizable, iconifiable);   
        setIcon(PATH_TO_ICON);
    }
    
    public ChildFrame(String title, boolean resizable, boolean closable, boolean maximizable){
        super(title, resizable, closable, maximizable);   
        setIcon(PATH_TO_ICON);
    }    
    
    public ChildFrame(String title, boolean resizable, boolean closable) {
        super(title, resizable, closable);
        setIcon(PATH_TO_ICON);
    }
    
    public ChildFrame(String title, boolean resizable) {
        super(title, resizable);  
        setIcon(PATH_TO_ICON);
    }
    
    public ChildFrame(String title) {
        super(title);
        setIcon(PATH_TO_ICON);
    }

        
    /** Gets an array of toolbar buttons which can be inserted into the 
     *  application's toolbar
     */ 
    public abstract Component[] getToolbarButtons();
    
    /** Gets an array of JMenu objects to be inserted in the menu bar
     */
    public abstract JMenu[] getMenuItems();
    
    
    /** Whether this window is renamable using the Rename Window feature
     *  in the Window menu. Subclasses should return true or false 
     *  accordingly.
     */
    public abstract boolean isRenameable();
    
    /* Gets the main window of the Draco instance */
    protected MainWindow getMainWindow() {
        // getDesktopPane() is null until the frame is added to a desktop. The cast needs the
        // desktop's top-level ancestor to be a MainWindow.
        return (MainWindow)getDesktopPane().getTopLevelAncestor();
    }
    
    /** Gets the Java Help key for this window 
     */
    public abstract String getHelpKey();    
           
    /** Sets the icon for this window to the shared default icon from the
     *  icon library, loading and sizing it on first use. The path is not used.
     *  If the icon cannot be loaded, the frame icon is left unchanged.
     * 
     * @param path Classpath of the image file
     */
    protected void setIcon(String path) {
        // default_icon is static and shared by every ChildFrame. Its size is taken from the frame
        // icon of the first frame that loads it, falling back to 16x16.
        if (default_icon==null) {
            int width = 16;
            int height = 16;
            try {
                // The current frame icon can be null, which makes these calls throw. The 16x16
                // defaults then stay in place.
                width = getFrameIcon().getIconWidth();
                height = getFrameIcon().getIconHeight();
            } catch (NullPointerException npe) {
                //Default dimensions
            }
            
            try {
                //Load from library
                default_icon = ApplicationManager.GetIcon(DEFAULT_WIN_ICON);
                default_icon.setDimension(new Dimension(width, height));
                default_icon.setFixedSize(true);
            } catch (NullPointerException npe) {
                /* The icon is not available, so there's nothing to do 
                 * except bail out
                 */
                return;
            }
        }
        
        // Every frame gets the same VectorIcon instance, so changing it affects all frames.
        setFrameIcon(default_icon);
    }

}
