/*
 * Shows a block of text, given as a string, a string buffer or a file, in a scrollable JEditorPane
 * inside a child frame, either editable or read-only, and rendered as plain text, HTML or another
 * content type. Every constructor passes through initialize, which sizes the frame and then calls
 * universal_initialize to build the panel, scroll pane and editor lazily, set editability and
 * build the toolbar. The content type must be stored before that step, because the editor reads it
 * only once, when it is first created. When the frame closes, the editor's text is copied back
 * into text_buffer, so a caller who passed a StringBuffer sees the edited text afterwards. The
 * toolbar and Edit menu offer save, load, cut, copy and paste, with load, cut and paste only when
 * the window is editable.
 */
package com.galvenor.draco.general.ui;

import com.galvenor.draco.application.ApplicationManager;
import com.galvenor.draco.application.ChildFrame;
import com.galvenor.draco.io.PlainTextUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * InfoWindow is an information window within the application.
 */
public class InfoWindow extends ChildFrame
{

    /**
     * Frame title used by the constructors that take no name.
     */
    private static final String DIALOG_NAME = "Info";
    private static final String HELP_KEY = "infowindow";
    private static final String PATH_TO_ICON = "/com/galvenor/draco/main/ui/images/icons/pencil.png";

    /**
     * Content type that setContentType substitutes for null.
     */
    private static final String DEFAULT_TYPE = "text/plain";
    /**
     * Frame size applied by initialize(boolean), that is, by constructors given no width, height
     * or dimension.
     */
    private static final int DEFAULT_WIDTH = 600;
    private static final int DEFAULT_HEIGHT = 350;

    private javax.swing.JPanel jPanel = null;
    private javax.swing.JScrollPane jScrollPane = null;
    private javax.swing.JEditorPane textarea = null;
    private StringBuffer text_buffer; //since the text area is no longer available
    // when the window has been closed, we use a buffer.

    private javax.swing.JMenuItem m_cut = null;
    private javax.swing.JMenuItem m_copy = null;
    private javax.swing.JMenuItem m_paste = null;

    /**
     * Null leaves the editor at JEditorPane's own default type with a monospaced font. Only the
     * content-type constructors set it, and it must be set before the editor is first built.
     */
    private String content_type = null;

    public InfoWindow()
    {
        super(DIALOG_NAME, true, true, true, true);
        // Editable and empty; text_buffer stays null, so nothing is copied back on close.
        initialize(true);
    }

    public InfoWindow(String text, boolean editable)
    {
        super(DIALOG_NAME, true, true, true, true);
        initialize(editable);
        // Null text leaves the editor empty and text_buffer null.
        if (text != null)
        {
            textarea.setText(text);
            // Show the text from its first character rather than wherever the insertion left the
            // caret.
            textarea.setCaretPosition(0);
        }
        // A private copy of the text, refreshed from the editor when the frame closes.
        text_buffer = text == null ? null : new StringBuffer(text);
    }

    public InfoWindow(String name, String text, boolean editable)
    {
        super(name, true, true, true, true);
        text_buffer = text == null ? null : new StringBuffer(text);
        initialize(editable);
        if (text != null)
        {
            textarea.setText(text);
            textarea.setCaretPosition(0);
        }
    }

    /**
     * Creates a window showing the text either as HTML or as plain text.
     * 
     * @param name
     * @param text
     * @param editable
     * @param html 
     */
    public InfoWindow(String name, String text, boolean editable, boolean html)
    {
        // true maps to text/html and false to text/plain; for example, html=false gives a
        // monospaced plain-text editor.
        this(name, text, editable, html ? "text/html" : "text/plain");
    }

    /**
     * Creates a window showing the text with the given content type.
     * 
     * @param name
     * @param text
     * @param editable
     * @param content_type 
     */
    public InfoWindow(String name, String text, boolean editable, String content_type)
    {
        super(name, true, true, true, true);
        // Must run before initialize, because getTextarea reads content_type only when it creates
        // the editor, so setting it later would not change how the text is shown.
        setContentType(content_type);
        text_buffer = text == null ? null : new StringBuffer(text);
        initialize(editable);
        if (text != null)
        {
            textarea.setText(text);
            textarea.setCaretPosition(0);
        }
    }

    public InfoWindow(String text, boolean editable, int width, int height)
    {
        super(DIALOG_NAME, true, true, true, true);
        text_buffer = text == null ? null : new StringBuffer(text);
        // Uses the caller's size instead of 600x350.
        initialize(width, height, editable);
        if (text != null)
        {
            textarea.setText(text);
            textarea.setCaretPosition(0); //start at the top
        }
    }

    public InfoWindow(String name, String text, boolean editable, int width,
            int height)
    {
        super(name, true, true, true, true);
        text_buffer = text == null ? null : new StringBuffer(text);
        initialize(width, height, editable);
        if (text != null)
        {
            textarea.setText(text);
            textarea.setCaretPosition(0); //start at the top
        }
    }

    public InfoWindow(String text, boolean editable, java.awt.Dimension dimension)
    {
        // Width and height are truncated to int; for example, 400.7 becomes 400.
        this(text, editable, (int) dimension.getWidth(), (int) dimension.getHeight());
    }

    public InfoWindow(String name, String text, boolean editable,
            java.awt.Dimension dimension, String content_type)
    {
        // The delegated constructor sizes the frame to 600x350, and setSize then replaces that
        // with the given dimension while keeping the content type.
        this(name, text, editable, content_type);
        setSize(dimension);
    }

    public InfoWindow(String name, String text, boolean editable,
            java.awt.Dimension dimension)
    {
        // Unlike the five-argument variant, this sets no content type, so the text shows in the
        // monospaced default.
        this(name, text, editable, (int) dimension.getWidth(), (int) dimension.getHeight());
    }

    public InfoWindow(StringBuffer text, boolean editable)
    {
        super(DIALOG_NAME, true, true, true, true);
        // The caller's buffer itself is kept, not copied, so the close listener writes the final
        // editor text back into it.
        text_buffer = text;
        initialize(editable);
        // text must not be null. An empty buffer leaves the editor empty but still receives the
        // editor's text on close.
        if (text.length( ) > 0)
        {
            textarea.setText(text.toString( ));
            textarea.setCaretPosition(0);
        }
    }

    public InfoWindow(StringBuffer text, boolean editable, int width, int height)
    {
        super(DIALOG_NAME, true, true, true, true);
        text_buffer = text;
        initialize(width, height, editable);
        if (text.length( ) > 0)
        {
            textarea.setText(text.toString( ));
            textarea.setCaretPosition(0);
        }
    }

    /**
     * Create a new InfoWindow using the contents of a file.
     * 
     * @param file
     * @param editable 
     */
    public InfoWindow(File file, boolean editable)
    {
        // The file's name becomes the frame title. text_buffer stays null, so edits are not copied
        // anywhere on close.
        super(file.getName( ), true, true, true, true);
        initialize(editable);
        // Runs after initialize because loadFile writes into the editor built there.
        loadFile(file);
    }

    private void initialize(boolean editable)
    {
        this.setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
        universal_initialize(editable);
    }

    private void initialize(int width, int height, boolean editable)
    {
        this.setSize(width, height);
        universal_initialize(editable);
    }

    private void initialize(java.awt.Dimension dimension, boolean editable)
    {
        this.setSize(dimension);
        universal_initialize(editable);
    }

    /**
     * Contains the initialization that works for all variants of the constructor.
     */
    private void universal_initialize(boolean editable)
    {
        // Closing disposes the frame and its editor; the listener below keeps a copy of the text
        // first.
        this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        this.setName("info_window");
        this.setContentPane(getJPanel( ));

        // Overrides the read-only default set in getTextarea. buildToolbar relies on this having
        // run, since it calls isEditable to decide on the cut and paste buttons.
        getTextarea( ).setEditable(editable);

        this.addInternalFrameListener(new javax.swing.event.InternalFrameAdapter( )
        {

            @Override
            public void internalFrameClosed(javax.swing.event.InternalFrameEvent e)
            {
                // Replaces the buffer's contents in place rather than assigning a new buffer, so a
                // caller holding the same StringBuffer sees the change.
                if (text_buffer != null)
                {
                    text_buffer.delete(0, text_buffer.length( ));
                    text_buffer.append(getTextarea( ).getText( ));
                }
            }
        });

        super.setIcon(PATH_TO_ICON);

        buildToolbar(editable);
    }

    private javax.swing.JPanel getJPanel( )
    {
        // Built once; later calls return the same panel.
        if (jPanel == null)
        {
            jPanel = new javax.swing.JPanel( );
            jPanel.setLayout(new BorderLayout( ));
            jPanel.add(getJScrollPane( ), java.awt.BorderLayout.CENTER);
        }
        return jPanel;
    }

    private javax.swing.JScrollPane getJScrollPane( )
    {
        if (jScrollPane == null)
        {
            jScrollPane = new javax.swing.JScrollPane( );
            jScrollPane.setViewportView(getTextarea( ));
        }
        return jScrollPane;
    }

    private javax.swing.JEditorPane getTextarea( )
    {
        // Created on first use during universal_initialize, so content_type must already be set by
        // then.
        if (textarea == null)
        {
            textarea = new javax.swing.JEditorPane( );
            // Read-only until universal_initialize applies the requested editability.
            textarea.setEditable(false);

            // With no content type, keep JEditorPane's default type and show the text in a
            // 12-point monospaced font.
            if (content_type == null)
            {
                textarea.setFont(new Font("Monospaced", Font.PLAIN, 12));
            }
            else
            {
                if (content_type == null && text_buffer != null)
                {
                    if (text_buffer.toString( ).trim( ).substring(0, 6).compareToIgnoreCase("<html>") == 0)
                    {
                        content_type = "text/html";
                    }
                    else
                    {
                        content_type = DEFAULT_TYPE;
                    }
                }
                else if (content_type.compareToIgnoreCase("text/plain") == 0)
                {
                    // Plain text, compared ignoring case, also gets the monospaced font; other
                    // types such as text/html keep the default font.
                    textarea.setFont(new Font("Monospaced", Font.PLAIN, 12));
                }
                // Each non-null type is applied to the editor, which chooses the editor kit that
                // renders later setText calls.
                textarea.setContentType(content_type);
            }
        }
        return textarea;
    }

    /**
     * Load a file into the InfoWindow.  The window will read a file of any type, but
     * may perform optimally if a text file is loaded.
     * 
     * @param file
     */
    private void loadFile(File file)
    {
        String buffer = null;

        try
        {
            // A missing file is swallowed below, so buffer stays null and the editor keeps its
            // current text.
            buffer = PlainTextUtilities.LoadText(file);
        } catch (FileNotFoundException e)
        {
        }

        if (buffer != null)
        {
            // getTextarea is called so the editor exists before the direct field access on the
            // next line.
            getTextarea( ).setText(buffer);
            textarea.setCaretPosition(0);
        }
    }

    /**
     * Returns the content of this InfoWindow's text area.
     * 
     * @return
     *      the text contained in the text component
     */
    public String getText( )
    {
        // Reads the live editor, so before closing it reflects edits that text_buffer does not yet
        // hold.
        return getTextarea( ).getText( );
    }

    public boolean isEditable( )
    {
        // Reports the editability applied in universal_initialize.
        return getTextarea( ).isEditable( );
    }

    private void buildToolbar(boolean editable)
    {
        // Collects buttons in toolbar order: load (editable only), save, cut (editable only),
        // copy, paste (editable only).
        ArrayList list = new ArrayList( );

        if (editable)
        {
            javax.swing.JButton b_new = new javax.swing.JButton( );
            b_new.setToolTipText("New file");
            b_new.setIcon(ApplicationManager.GetIcon("NEW"));
            b_new.setBackground(java.awt.Color.YELLOW);
            b_new.addMouseListener(new MouseAdapter( )
            {

                @Override
                public void mouseClicked(MouseEvent evt)
                {
                    textarea.setText(null);
                }
            });

            javax.swing.JButton b_load = new javax.swing.JButton( );
            b_load.setToolTipText("Load a text file from disk");
            b_load.setIcon(ApplicationManager.GetIcon("OPEN"));
            b_load.setBackground(java.awt.Color.YELLOW);
            b_load.addMouseListener(new MouseAdapter( )
            {

                @Override
                public void mouseClicked(MouseEvent evt)
                {
                    javax.swing.JFileChooser fc = new javax.swing.JFileChooser( );
                    fc.setDialogTitle("Load Text...");

                    int answer = fc.showOpenDialog(fc);
                    // Only an approved choice loads a file; cancelling leaves the text unchanged.
                    if (answer == javax.swing.JFileChooser.APPROVE_OPTION)
                    {
                        // Replaces the editor text; the frame title stays as it was.
                        loadFile(fc.getSelectedFile( ));
                    }
                }
            });

            list.add(b_load);
        }

        javax.swing.JButton b_save = new javax.swing.JButton( );
        b_save.setToolTipText("Save to a text file");
        b_save.setIcon(ApplicationManager.GetIcon("SAVEAS"));
        b_save.setBackground(java.awt.Color.YELLOW);
        b_save.addMouseListener(new MouseAdapter( )
        {

            @Override
            public void mouseClicked(MouseEvent evt)
            {
                javax.swing.JFileChooser fc = new javax.swing.JFileChooser( );
                fc.setDialogTitle("Save Text As...");
                fc.setDialogType(javax.swing.JFileChooser.SAVE_DIALOG);
                java.io.PrintWriter writer;

                int answer = fc.showOpenDialog(fc);
                if (answer == javax.swing.JFileChooser.APPROVE_OPTION)
                {
                    try
                    {
                        // FileWriter creates or overwrites the chosen file with the editor's text.
                        // An IOException while doing so shows an error dialog naming the file.
                        writer = new java.io.PrintWriter(new java.io.FileWriter(fc.getSelectedFile( )));
                        writer.print(textarea.getText( ));
                        writer.close( );
                    } catch (java.io.IOException e)
                    {
                        javax.swing.JOptionPane.showMessageDialog(null, "Problem opening file: " + fc.getSelectedFile( ).toString( ), "Error", javax.swing.JOptionPane.ERROR_MESSAGE);
                    }

                }
            }
        });

        list.add(b_save);

        // Depends on setEditable having run in universal_initialize before this method.
        if (isEditable( ))
        {
            // DefaultEditorKit actions work on the focused text component, so this button acts on
            // this window's editor when it has focus.
            javax.swing.JButton b_cut = new javax.swing.JButton(new javax.swing.text.DefaultEditorKit.CutAction( ));
            b_cut.setText(null); //comment out this line to get the text next to the icon.
            b_cut.setToolTipText("Cut selection");
            b_cut.setIcon(ApplicationManager.GetIcon("EDITCUT"));
            list.add(b_cut);
        }

        javax.swing.JButton b_copy = new javax.swing.JButton(new javax.swing.text.DefaultEditorKit.CopyAction( ));
        b_copy.setText(null); //comment out this to return the text.
        b_copy.setToolTipText("Copy selection");
        b_copy.setIcon(ApplicationManager.GetIcon("EDITCOPY"));
        list.add(b_copy);

        if (isEditable( ))
        {
            javax.swing.JButton b_paste = new javax.swing.JButton(new javax.swing.text.DefaultEditorKit.PasteAction( ));
            b_paste.setText(null); //comment this out when making icons disappear, as well
            b_paste.setToolTipText("Paste from clipboard");
            b_paste.setIcon(ApplicationManager.GetIcon("EDITPASTE"));

            list.add(b_paste);
        }

        // toolbarButtons comes from ChildFrame; the array is sized exactly to the buttons
        // collected.
        this.toolbarButtons = new Component[list.size( )];
        list.toArray(toolbarButtons);
    }

    public javax.swing.JMenu[] getMenuItems( )
    {
        // Built on the first request and cached. Editability is read at that moment, so cut and
        // paste are added only to editable windows.
        if (menuItems == null)
        {
            menuItems = new javax.swing.JMenu[1];
            // Fetches the generic Edit menu and appends the clipboard items to it.
            menuItems[0] = com.galvenor.draco.main.ui.DynamicMainMenuBar.GetGenericEditMenu( );
            if (isEditable( ))
            {
                m_cut = new javax.swing.JMenuItem(new javax.swing.text.DefaultEditorKit.CutAction( ));
                m_cut.setText("Cut");
                menuItems[0].add(m_cut);
            }

            m_copy = new javax.swing.JMenuItem(new javax.swing.text.DefaultEditorKit.CopyAction( ));
            m_copy.setText("Copy");
            menuItems[0].add(m_copy);

            if (isEditable( ))
            {
                m_paste = new javax.swing.JMenuItem(new javax.swing.text.DefaultEditorKit.PasteAction( ));
                m_paste.setText("Paste");
                menuItems[0].add(m_paste);
            }
        }
        return menuItems;
    }

    public java.awt.Component[] getToolbarButtons( )
    {
        if (toolbarButtons == null)
        {
            // Fallback for a toolbar that was never built; universal_initialize normally builds it
            // during construction.
            buildToolbar(true);
        }
        return toolbarButtons;
    }

    public boolean isRenameable( )
    {
        // Renaming is allowed whether or not the window is editable.
        return true;
    }

    public String getHelpKey( )
    {
        return HELP_KEY;
    }

    public String getContentType( )
    {
        // Null for windows created without a content type.
        return content_type;
    }

    /**
     * Sets the content type, using text/plain when none is given.
     * 
     * @param content_type 
     */
    private void setContentType(String content_type)
    {
        if (content_type == null)
        {
            this.content_type = DEFAULT_TYPE;
        }
        else
        {
            this.content_type = content_type;
        }
    }
}
