package com.galvenor.draco.editor.ui;

import com.galvenor.draco.application.ApplicationManager;
import com.galvenor.draco.application.ChildFrame;
import com.galvenor.draco.application.ChildFrameRegistrar;
import com.galvenor.draco.application.icons.VectorIcon;
import com.galvenor.draco.editor.events.EditorFileStatusEvent;
import com.galvenor.draco.editor.events.EditorFileStatusListener;
import com.galvenor.draco.io.filters.PlainTextFilter;
import com.galvenor.draco.io.filters.RubyFileFilter;
import com.galvenor.draco.main.ui.DynamicMainMenuBar;
import com.galvenor.draco.main.ui.DynamicToolbar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * A window that provides for a tabbed editor interface.  For child windows to
 * utilize this functionality they need only create a new tab using the static
 * functions provided.
 */
public class RubyEditorWindow extends ChildFrame implements ActionListener {
    /** The name of the dialog */
    private static final String DIALOG_NAME = "Editor";

    private static final String CLOSE_ICON = "FILECLOSE";

    private static VectorIcon icon = null;
    
    /** The title of this window */
    private static final String TITLE = "Editor";
    /** The help key associated with this window */
    private static final String HELP_KEY = "editor";
    
    /**
     * Applied when the tab pane is created; changing it later has no effect on an existing window.
     */
    private static int TAB_PLACEMENT = JTabbedPane.TOP;
    
    /**
     * Get this window.  Should only be one instance of this window in
     * existence at one time.
     * 
     * @param reg The registrar (typically the application manager)
     * @return A new RubyEditorWindow or an existing one
     */
    public static RubyEditorWindow GetEditorWindow(ChildFrameRegistrar reg) {
        //Get only windows of this class type
        List<RubyEditorWindow> windows = reg.getWindows(RubyEditorWindow.class);
        
        // Only one editor window exists per registrar. It is created and registered on first use;
        // after that the first registered one is returned.
        if (windows.size() == 0) {
            RubyEditorWindow window = new RubyEditorWindow();
            return (RubyEditorWindow) reg.openWindow(window);
        } else {
            // Every later call, and so every new tab, goes to this same window.
            return windows.get(0);
        }
    }

    /**
     * Open a new Editor tab
     * @param contents The text of the new tab
     * @param reg A child frame registrar (generally the application manager)
     */
    public static void OpenEditorTab(String contents, ChildFrameRegistrar reg) {
        GetEditorWindow(reg).openTab(contents);
    }

    /**
     * Open a new Editor tab
     * @param rubySyntax Whether to use Ruby syntax highlighting in the editor for this tab
     * @param contents The text of the new tab
     * @param reg A child frame registrar (generally the application manager)
     */
    public static void OpenEditorTab(String contents, boolean rubySyntax, ChildFrameRegistrar reg) {        
        GetEditorWindow(reg).openTab(contents, rubySyntax);
    }

    /**
     * Open a new Editor tab with a file backing
     * @param path The existing (or new) path
     * @param reg A child frame registrar (generally the application manager)
     */
    public static void OpenEditorTab(File path, ChildFrameRegistrar reg) {
        GetEditorWindow(reg).openTab(path);
    }
    
    /**
     * Open a new Editor tab with the given text, visible name and mime type
     * @param contents The text contents
     * @param visibleName The visible name
     * @param mimeType The mime type of the text
     * @param reg A child frame registrar (generally the application manager)
     */
    public static void OpenEditorTab(String contents, 
                                     String visibleName, 
                                     String mimeType,
                                     ChildFrameRegistrar reg) {        
        GetEditorWindow(reg).openTab(contents, visibleName, mimeType);
    }        
    
    private JTabbedPane tabPane = null;

    //Menu items and buttons
    private JMenuItem m_cut,
                      m_copy,
                      m_paste,
                      m_undo,
                      m_redo,                      
                      m_comment,
                      m_new,
                      m_save,
                      m_saveas,
                      m_find,
                      m_open;
    private JButton   saveAsButton = null,
                      saveButton   = null,
                      commentButton = null,
                      undoButton    = null,
                      redoButton    = null,
                      renameButton  = null,
                      findButton    = null;
    
    /**
     * Create the tabbed editor window.
     */
    public RubyEditorWindow() {
        super(DIALOG_NAME, true, true, true, true);
        initialize();
    }

    private void initialize() {
        this.setLayout(new BorderLayout());
        tabPane = new JTabbedPane(TAB_PLACEMENT);
        add(tabPane, BorderLayout.CENTER);
        
        this.setSize(500, 350);
        super.setTitle(TITLE);
    }

    private int getComponentIndex(Component c) {
        // Tabs are matched by identity, so -1 means the component is not in this pane.
        for (int x = 0; x < tabPane.getTabCount(); x++) {
            if (tabPane.getComponentAt(x) == c) {
                return x;
            }
        }
        
        return -1;
    }
    
    /**
     * Open a new Editor tab with no filename and the given text
     * @param contents The text of the tab
     */
    public void openTab(String contents) {        
        RubyEditorPanel p = new RubyEditorPanel(contents);
        tabPane.add(p);
        // The tab index is looked up after adding, since setTabComponentAt needs the panel's
        // index. The TabComponent then provides the label and close button.
        tabPane.setTabComponentAt(getComponentIndex(p), new TabComponent(p));
        tabPane.setSelectedComponent(p);
    }

    /**
     * Open a new Editor tab with no filename and the given text
     * @param contents The text of the tab
     * @param rubySyntax Whether to use Ruby syntax highlighting on the editor
     * panel for this tab
     */
    public void openTab(String contents, boolean rubySyntax) {        
        RubyEditorPanel p = new RubyEditorPanel(contents, rubySyntax);
        tabPane.add(p);
        tabPane.setTabComponentAt(getComponentIndex(p), new TabComponent(p));
        tabPane.setSelectedComponent(p);
    }
    
    
    /**
     * Open a new Editor tab with a file backing
     * @param path The existing (or new) path
     */
    public void openTab(File path) {
        RubyEditorPanel p = new RubyEditorPanel(path);
        tabPane.add(p);
        tabPane.setTabComponentAt(getComponentIndex(p), new TabComponent(p));
        tabPane.setSelectedComponent(p);
    }
    
    /**
     * Open a new Editor tab with the given text, visible name and mime type
     * @param contents The text contents
     * @param visibleName The visible name
     * @param mimeType The mime type of the text
     */
    public void openTab(String contents, String visibleName, String mimeType) {
        RubyEditorPanel p = new RubyEditorPanel(contents, visibleName, mimeType);
        tabPane.add(p);
        tabPane.setTabComponentAt(getComponentIndex(p), new TabComponent(p));
        tabPane.setSelectedComponent(p);
    }
    
    /**
     * Get the help key, which is the context for the help source.  Information
     * about this context should be in the help source (probably TOC).
     * 
     * @return The help key or null
     */
    public String getHelpKey() {
        return HELP_KEY;
    }

    /**
     * Get the menu items that are added as part of this child frame (if any).
     *
     * @return An array of menu items or null if none
     */
    public JMenu[] getMenuItems() {
        // Built once and cached, so actionPerformed can compare event sources by identity with the
        // m_ fields.
        if (this.menuItems == null) {
            ArrayList<JMenu> menus = new ArrayList<JMenu>();
            
            //File menu
            JMenu fileMenu = DynamicMainMenuBar.GetGenericFileMenu();
            m_new = new JMenuItem("New Editor Tab");
            m_new.addActionListener(this);
            fileMenu.add(m_new);
            
            m_open = new JMenuItem("Open in Editor...");
            m_open.addActionListener(this);
            fileMenu.add(m_open);
            
            m_save = new JMenuItem("Save Current Editor Tab");
            m_save.addActionListener(this);
            fileMenu.add(m_save);

            m_saveas = new JMenuItem("Save Current Editor Tab As...");
            m_saveas.addActionListener(this);
            fileMenu.add(m_saveas);
            fileMenu.addSeparator();
            
            menus.add(fileMenu);
            
            //Edit menu
            JMenu editMenu = DynamicMainMenuBar.GetGenericEditMenu();
            
            m_undo = new JMenuItem("Undo");
            m_undo.addActionListener(this);
            editMenu.add(m_undo);
            
            m_redo = new JMenuItem("Redo");
            m_redo.addActionListener(this);
            editMenu.add(m_redo);
            editMenu.addSeparator();
            
            m_cut = DynamicMainMenuBar.GetGenericCutMenuItem();
            m_cut.addActionListener(this);
            editMenu.add(m_cut);
            
            m_copy = DynamicMainMenuBar.GetGenericCopyMenuItem();
            m_copy.addActionListener(this);
            editMenu.add(m_copy);
            
            m_paste = DynamicMainMenuBar.GetGenericPasteMenuItem();
            m_paste.addActionListener(this);
            editMenu.add(m_paste);
            editMenu.addSeparator();
            
            m_find = new JMenuItem("Find");
            m_find.addActionListener(this);
            editMenu.add(m_find);
            
            m_comment = new JMenuItem("Toggle Comment");
            m_comment.addActionListener(this);
            editMenu.add(m_comment);
            
            menus.add(editMenu);
            
            menuItems = menus.toArray(new JMenu[0]);
        }

        return menuItems;
    }
    
    /**
     * Get any toolbar items that are added as part of this child frame (if any).
     *
     * @return An array of toolbar components or null if none
     */
    public Component[] getToolbarButtons() {
        if (this.toolbarButtons == null) {
            ArrayList<Component> buttons = new ArrayList<Component>();
            
            //Save button
            saveButton = new JButton();
            saveButton.setToolTipText("Save this text to a file under current filename");
            saveButton.setIcon(ApplicationManager.GetIcon("SAVE"));
            saveButton.setBackground(Color.YELLOW);
            saveButton.addActionListener(this);
            buttons.add(saveButton);
            
            //Save As button
            saveAsButton = new JButton();
            saveAsButton.setToolTipText("Save this text to a file");
            saveAsButton.setIcon(ApplicationManager.GetIcon("SAVEAS"));
            saveAsButton.setBackground(Color.YELLOW);
            saveAsButton.addActionListener(this);
            buttons.add(saveAsButton);
            
            //Cut copy paste buttons
            buttons.add(DynamicToolbar.GetGenericCutButton(this.getMainWindow()));
            buttons.add(DynamicToolbar.GetGenericCopyButton(this.getMainWindow()));
            buttons.add(DynamicToolbar.GetGenericPasteButton(this.getMainWindow()));
            
            //Undo Redo buttons
            undoButton = new JButton();
            undoButton.setToolTipText("Undo");
            undoButton.setIcon(ApplicationManager.GetIcon("EDITUNDO"));
            undoButton.addActionListener(this);
            buttons.add(undoButton);
            
            redoButton = new JButton();
            redoButton.setToolTipText("Redo");
            redoButton.setIcon(ApplicationManager.GetIcon("EDITREDO"));
            redoButton.addActionListener(this);
            buttons.add(redoButton);
            
            //Find button
            findButton = new JButton();
            findButton.setToolTipText("Find...");
            findButton.setIcon(ApplicationManager.GetIcon("EDITFIND"));
            findButton.addActionListener(this);
            buttons.add(findButton);
            
            //Comment button
            commentButton = new JButton();
            commentButton.setToolTipText("(Un)Comment this block of code");
            commentButton.setIcon(ApplicationManager.GetIcon("TOGGLECOMMENT"));
            commentButton.addActionListener(this);
            buttons.add(commentButton);
            
            //Rename button
            renameButton = new JButton();
            renameButton.setToolTipText("Rename the current tab...");
            renameButton.setIcon(ApplicationManager.GetIcon("RENAME"));
            renameButton.addActionListener(this);
            buttons.add(renameButton);
            
            toolbarButtons = buttons.toArray(new JButton[0]);
        }
        
        return this.toolbarButtons;        
    }
    
    /**
     * This child frame is not able to be renamed because it would be ambiguous
     * as to why as there are multiple editor tabs.
     * 
     * @return always false
     */
    public boolean isRenameable() {
        // A rename here would be ambiguous with several tabs open, so renaming goes through each
        // tab's own label instead.
        return false;
    }
    
    /**
     * Get the currently selected editor panel (active).
     * 
     * @return The currently selected editor panel or null
     */
    private RubyEditorPanel getCurrentEditor() {
        try {
            // Returns null when no tab is open, or when the selected tab holds something other
            // than an editor panel.
            return (RubyEditorPanel) tabPane.getSelectedComponent();
        } catch (ClassCastException e) {
            return null;
        }
    }
        
    private TabComponent getSelectedTabComponent() {
        int i = tabPane.getSelectedIndex();
        // getSelectedIndex returns -1 when no tab is open.
        if (i < 0 || i >= tabPane.getTabCount()) {
            return null;
        }
        
        try {
            return (TabComponent) tabPane.getTabComponentAt(i);
        } catch (ClassCastException cce) {
            return null;
        }        
    }
    
    /**
     * Handle actions from the menus
     * @param e Action event
     */
    public void actionPerformed(ActionEvent e) {
        RubyEditorPanel cur = this.getCurrentEditor();
        
        // Open and New must work with no tab open; every other action needs a current editor.
        if (cur != null || e.getSource() == m_open || e.getSource() == m_new) {
            if (e.getSource() == m_cut) {
                cur.cut();
            } else if (e.getSource() == m_copy) {
                cur.copy();
            } else if (e.getSource() == m_paste) {
                cur.paste();
            } else  if (e.getSource() == commentButton || e.getSource() == m_comment) {
                cur.toggleCommentSelected();
            } else  if (e.getSource() == undoButton || e.getSource() == m_undo) {
                cur.undo();
            } else  if (e.getSource() == redoButton || e.getSource() == m_redo) {
                cur.redo();
            } else if (e.getSource() == m_save || e.getSource() == saveButton) {
                cur.save();
            } else if (e.getSource() == m_saveas || e.getSource() == saveAsButton) {
                cur.saveAs();
            } else if (e.getSource() == m_open) {
                this.openFile();
            } else if (e.getSource() == m_new) {
                // The main window is the registrar, so the tab opens in this same single editor
                // window.
                RubyEditorWindow.OpenEditorTab("", this.getMainWindow());
            } else if (e.getSource() == m_find || e.getSource() == findButton) {
                cur.find();
            }
        } 
        
        // Rename is handled apart from the other actions because it acts on the tab header, not on
        // the editor panel.
        TabComponent cur2 = this.getSelectedTabComponent();
        if (cur2 != null) {
            if (e.getSource() == renameButton) {
                cur2.editLabel();
            }
        }
    }
    
    /**
     * Open a text file.
     */
    private void openFile() {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle("Open text file...");
        chooser.setDialogType(JFileChooser.OPEN_DIALOG);
        chooser.setFileFilter(new RubyFileFilter());
        chooser.setFileFilter(new PlainTextFilter());
        
        if (chooser.showOpenDialog(chooser) == JFileChooser.APPROVE_OPTION) {            
            this.openTab(chooser.getSelectedFile());
        }    
    }
    
    /**
     * Class to display a status, so that modified text, etc can be displayed.
     * This class also handles a small 'X' icon to just close the current tab.
     */
    private class TabComponent extends JPanel implements ActionListener, EditorFileStatusListener {
        /**
         * Each header component is bound to exactly one panel for its whole life.
         */
        private JLabel tabLabel = null;
        private RubyEditorPanel panel = null;
        
        /**
         * Create a new tab component for the given editor panel
         * @param panel The editor panel shown in this tab
         */
        public TabComponent(RubyEditorPanel panel) {
            this.panel = panel;
            this.setLayout(new BorderLayout());
            // Not opaque, so the tab's own background shows through.
            this.setOpaque(false);
            tabLabel = new JLabel(panel.getName());
            tabLabel.setOpaque(false);
            setUpLabel(panel);
            add(tabLabel, BorderLayout.CENTER);
            
            //Add the icon
            JButton iconSource = new JButton();
            
            // Shared static close icon, sized to half the label height. If loading fails, the
            // button shows "x" instead.
            if (icon == null) {
                try {
                    icon = ApplicationManager.GetIcon(CLOSE_ICON);
                    icon.setDimension(new Dimension(tabLabel.getPreferredSize().height / 2, tabLabel.getPreferredSize().height / 2));
                    icon.setFixedSize(true);
                } catch (NullPointerException npe) {
                    //If no closing icon could be found, use the X button
                }
            }
            
            if (icon != null) {
                iconSource.setIcon(icon);
            } else {
                iconSource.setText("x");
            }
            
            // The close button is a square as tall as the label.
            iconSource.setSize(new Dimension(tabLabel.getPreferredSize().height, tabLabel.getPreferredSize().height));
            iconSource.setPreferredSize(new Dimension(tabLabel.getPreferredSize().height, tabLabel.getPreferredSize().height));
            iconSource.addActionListener(this);
            
            JPanel iconPanel = new JPanel();
            iconPanel.setOpaque(false);
            iconPanel.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 0));                        
            iconPanel.add(iconSource, BorderLayout.CENTER);
            iconPanel.add(iconSource);
            add(iconPanel, BorderLayout.EAST);            
            // Registering for status events keeps the label's name and " *" marker current.
            panel.addEditorFileStatusListener(this);
        }
        
        private void setUpLabel(RubyEditorPanel panel) {
            StringBuffer actualName = new StringBuffer(panel.getName());
            // The " *" marker shows only for unsaved tabs not stored with the worksheet. Unnamed
            // worksheet tabs are always modified but never marked.
            if (panel.isModified() && !panel.isSavedWithWorksheet()) {
                actualName.append(" *");
            }
            tabLabel.setText(actualName.toString());
        }
        
        /**
         * Close this tab
         */
        public void actionPerformed(ActionEvent e) {
            /* Save confirm, as for a worksheet, when the tab shows unsaved edits */
            int confirm = JOptionPane.NO_OPTION;
            // Only tabs marked with " *" ask to save. Others close at once, because confirm stays
            // NO_OPTION.
            if (panel.isModified() && !panel.isSavedWithWorksheet()) {
                confirm = JOptionPane.showConfirmDialog(RubyEditorWindow.this.getMainWindow(),
                    "Save file before closing?", "Close Editor Tab",
                    JOptionPane.YES_NO_CANCEL_OPTION);
            }
            switch (confirm) {
                case JOptionPane.YES_OPTION:
                    panel.save();
                    // Save failed or Save As was cancelled, so the tab and its text stay open.
                    if (panel.isModified()) {
                        return; //not saved: keep the tab
                    }
                    break;
                case JOptionPane.NO_OPTION:
                    break;
                // Cancel and closing the dialog keep the tab open.
                default:
                    return;
            }
            int idxTab = tabPane.indexOfTabComponent(this);
            // -1 if this header was already removed.
            if(idxTab != -1) {
                tabPane.remove(idxTab);
            }
        }

        /**
         * Handle the editor status changing.
         */
        public void editorFileStatusChanged(EditorFileStatusEvent evt) {
            this.setUpLabel(evt.getPanel());
        }
        
        /**
         * Receives a request to start editing the label (text editor).  This
         * is generally requested by the user clicking the rename button.
         */
        public void editLabel() {
            // Only worksheet tabs can be renamed; file-backed tabs always show their file name.
            if (panel.isSavedWithWorksheet()) {
                String name = panel.getName();
                JTextField nameField = new JTextField(name);
                Object options[] = new Object [] { "Accept", "Cancel" };
          
                int option = JOptionPane.showOptionDialog(RubyEditorWindow.this.getMainWindow(), nameField, 
                    "Rename Editor Tab", JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE, null, options, options[0]);

                // Index 0 is "Accept". Cancel returns 1, and closing the dialog returns -1.
                if (option == 0) {
                    panel.setVisibleName(nameField.getText());
                }
                
                // Fired even on cancel, which just redraws the label with the unchanged name.
                panel.fireEditorFileStatusEvent(EditorFileStatusEvent.FILE_NAME_CHANGE);
            }
        }
        
        //Let the label handle mouse events
        public synchronized void addMouseListener(MouseListener l) {
            // Listeners are added to both the label and the panel, so mouse events on either reach
            // them.
            tabLabel.addMouseListener(l);
            super.addMouseListener(l);
        }
        
        //Let the label handle mouse events
        public synchronized void removeMouseListener(MouseListener l) {
            tabLabel.removeMouseListener(l);
            super.removeMouseListener(l);
        }
    }
    
    /**
     * Go through all open tabs and return references to them.
     * 
     * @return A list of editor panels (or empty list)
     */
    public List<RubyEditorPanel> getEditorPanels() {
        ArrayList<RubyEditorPanel> panels = new ArrayList<RubyEditorPanel>(tabPane.getTabCount());
        
        for (int x = 0; x < tabPane.getTabCount(); x++) {
            // Non-editor components are skipped; the list follows tab order.
            if (tabPane.getComponentAt(x) instanceof RubyEditorPanel) {
                panels.add((RubyEditorPanel) tabPane.getComponentAt(x));
            }
        }
        
        return panels;
    }
}
