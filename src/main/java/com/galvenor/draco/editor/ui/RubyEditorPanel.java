/*
 * Wraps an RSyntaxTextArea in a Swing panel that also has a status bar (syntax selector,
 * save-with-worksheet checkbox, caret position) and a find bar that starts hidden, and reports the
 * file's state to registered EditorFileStatusListeners. Text comes in through setContents or a
 * file load and goes out through getText or save/saveAs, which write it with PlainTextUtilities.
 * Change tracking uses the panel as a one-shot document listener: the first insert or removal
 * marks it modified, detaches the listener and fires FILE_MODIFIED, and a successful save clears
 * the flag, fires FILE_SAVED and attaches the listener again. updateSyntaxCombo and
 * itemStateChanged keep the syntax combo and the editor style in step. When no display is
 * available the editor is never created, and several methods fall back to messages or placeholder
 * values.
 */
package com.galvenor.draco.editor.ui;

import com.galvenor.draco.application.ApplicationManager;
import com.galvenor.draco.application.icons.VectorIcon;
import com.galvenor.draco.application.preferences.PreferencesManager;
import com.galvenor.draco.editor.events.EditorFileStatusEvent;
import com.galvenor.draco.editor.events.EditorFileStatusEventSource;
import com.galvenor.draco.editor.events.EditorFileStatusListener;
import com.galvenor.draco.editor.syntax.comments.CommentEngine;
import com.galvenor.draco.editor.syntax.comments.NoCommentEngine;
import com.galvenor.draco.editor.syntax.comments.RubyCommentEngine;
import com.galvenor.draco.io.PlainTextUtilities;
import com.galvenor.draco.io.filters.PlainTextFilter;
import com.galvenor.draco.io.filters.RubyFileFilter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.fife.ui.rtextarea.SearchEngine;

/**
 * The panel that contains the editor and its respective functionalities.  Contains the find functionality
 * as well as the output to the status bar.
 */
public class RubyEditorPanel extends JPanel implements EditorFileStatusEventSource, 
                ItemListener, CaretListener, DocumentListener, ActionListener {

    private static final String NO_SYNTAX = "No Syntax";
    private static final String RUBY_SYNTAX = "Ruby Syntax";

    /**
     * Shown as the name when no visible name has been given, or when the panel has no file and is
     * not saved with the worksheet.
     */
    protected static String DEFAULT_FILENAME = "Untitled";

    private static final String CLOSE_ICON = "FILECLOSE";

    /**
     * Shared by every panel; loaded once by the first find bar that is built and reused for every
     * later close button.
     */
    private static VectorIcon icon = null;

    private File file = null;
    
    private String simpleName = null;

    private RSyntaxTextArea editor = null;

    private JComboBox syntaxCombo = null;
    private JLabel positionLabel = null;
    private JCheckBox saveCheckBox = null;

    private JPanel statusPanel = null, findPanel = null;

    private JTextField searchField = null;
    private JCheckBox regexCheck = null, caseCheck = null;
    private JButton findFwdBarButton = null, findBkdBarButton = null, closeFindButton = null;
    /**
     * Starts true so that a panel not loaded from a file counts as unsaved; isModified also
     * reports true whenever no file is set.
     */
    private boolean modified = true;
    /**
     * Read once from the editor preferences in initialize and applied as a text rendering hint on
     * every repaint.
     */
    private boolean antialiasing = true;

    private CommentEngine commentEngine = null;

    protected EventListenerList listeners = null;

    /**
     * The order matters: initialize must create the editor before setNoSyntax sets its style, and
     * the listener list must exist before any event can fire.
     */
    public RubyEditorPanel() {
        file = null;
        initialize();
        listeners = new EventListenerList();
        setNoSyntax();
    }

    public RubyEditorPanel(String contents) {
        this();
        setContents(contents);
    }

    /**
     * Editor panel with contents and the chosen syntax highlighting.
     */
    public RubyEditorPanel(String contents, boolean rubySyntax) {
        this();
        setContents(contents);

        // Both branches also set the comment engine, so toggleCommentSelected follows the chosen
        // syntax.
        if (rubySyntax) {
            setRubySyntax();
        } else {
            setNoSyntax();
        }

        updateSyntaxCombo();
        // Moves the caret back to the top, because setText leaves it at the end of the inserted
        // text.
        editor.setCaretPosition( 0 );
    }

    /**
     * Specify contents, the string to use in visible name and the mime type.
     * @param contents
     * @param visibleName
     * @param mimeType
     */
    public RubyEditorPanel(String contents, String visibleName, String mimeType) {
        this(contents);
        setVisibleName(visibleName);
        // Only "text/x-ruby" gives Ruby highlighting; any other value or null clears the style.
        setMimeType(mimeType);
        updateSyntaxCombo();
    }

    /**
     * Constructor for the editor panel with editor area and status panel - used
     * for open file.
     * 
     * @param file
     */
    public RubyEditorPanel(File file) {
        this();
        try {
            // The document listener is attached only after the loaded text is in place, so loading
            // the file does not fire a modification event.
            setContents(PlainTextUtilities.LoadText(file));
            //add a listener now
            this.editor.getDocument().addDocumentListener(this);
        } catch (FileNotFoundException e) {
            setContents("");
        }
        // The syntax is chosen from the file extension alone; for example "script.rb" gets Ruby
        // highlighting and "notes.txt" gets none.
        if (file.getName().endsWith(".rb")) {
            setRubySyntax();
        } else {
            setNoSyntax();
        }
        modified = false;
        updateSyntaxCombo();
        editor.setCaretPosition( 0 );
        this.file = file;
        // Unticking the box makes getName return the file's own name instead of the visible name.
        saveCheckBox.setSelected(false);
    }

    /**
     * Set the Ruby syntax highlighting here, also set the commentEngine
     */
    private void setRubySyntax() {
        try {
            // Throws NullPointerException when the editor could not be created (headless); the
            // error is logged, but the comment engine is still switched.
            editor.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_RUBY);
        } catch (NullPointerException e) {
            System.err.println("Null pointer exception while setting the editor syntax to none");
        }
        commentEngine = new RubyCommentEngine();
    }

    /**
     * Set the None syntax highlighting here, also set the commentEngine. This
     * is basically in case you want to override or set it back to the default.
     */
    private void setNoSyntax() {
        try {
            editor.setSyntaxEditingStyle(null);
        } catch (NullPointerException e) {
            System.err.println("Null pointer exception while setting the editor syntax to none");
        }        
        commentEngine = new NoCommentEngine();
    }

    private void initialize() {
        setLayout(new BorderLayout());

        PreferencesManager manager = new PreferencesManager();
        // One PreferencesManager supplies both the antialiasing flag and the font used below.
        antialiasing = manager.getEditorPrefs().isAntiAliasing();

        try { //the editor cannot be created when running headless
            editor = new RSyntaxTextArea() {

                @Override
                protected void paintComponent(Graphics g) {
                    try {
                        // The hint is added before super.paintComponent so that the text painted
                        // below already uses it; any exception, for example a Graphics that is not
                        // a Graphics2D, is ignored and painting goes on.
                        if (antialiasing) {
                            ((Graphics2D) g).addRenderingHints(new RenderingHints(RenderingHints.KEY_TEXT_ANTIALIASING,
                                    RenderingHints.VALUE_TEXT_ANTIALIAS_ON));
                        } else {
                            ((Graphics2D) g).addRenderingHints(new RenderingHints(RenderingHints.KEY_TEXT_ANTIALIASING,
                                    RenderingHints.VALUE_TEXT_ANTIALIAS_OFF));
                        }
                    } catch (Exception e) {
                    }
                    super.paintComponent(g);
                }
            };
            editor.setFont(new Font(manager.getEditorPrefs().getFontName(), Font.PLAIN, manager.getEditorPrefs().getFontSize()));
            editor.setAntiAliasingEnabled(antialiasing);
            editor.addCaretListener(this);
            // The second argument turns on the line-number gutter of the scroll pane.
            RTextScrollPane scroller = new RTextScrollPane(editor, true);
            scroller.setPreferredSize(new java.awt.Dimension(500, 400));
            add(scroller, BorderLayout.CENTER);
        } catch (HeadlessException e) {
            System.out.println("Running headless - blocked creation of RSyntaxTextArea...");
        }
        
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add(getStatusPanel(), BorderLayout.SOUTH);
        panel.add(getFindPanel(), BorderLayout.NORTH);
        // The find bar is built now but stays hidden until find() shows it; the close button hides
        // it again.
        getFindPanel().setVisible(false);

        add(panel, BorderLayout.SOUTH);
    }

    private JPanel getStatusPanel() {
        if (statusPanel == null) {
            statusPanel = new JPanel();
            statusPanel.setLayout(new BorderLayout());

            positionLabel = new JLabel();
            // Runs during initialize, so in headless mode getPositionText catches the null editor
            // and the label is left empty.
            updatePositionLabel();
            statusPanel.add(positionLabel, BorderLayout.EAST);

            JPanel panel = new JPanel();
            panel.setLayout(new BorderLayout());

            saveCheckBox = new JCheckBox("Save with Worksheet");
            saveCheckBox.setSelected(true);
            // Listeners are added only after the initial selections are set, so building the bar
            // fires no item events.
            saveCheckBox.addItemListener(this);
            panel.add(saveCheckBox, BorderLayout.EAST);

            syntaxCombo = new JComboBox();
            syntaxCombo.addItem(NO_SYNTAX);
            syntaxCombo.addItem(RUBY_SYNTAX);
            syntaxCombo.setSelectedItem(NO_SYNTAX);
            syntaxCombo.addItemListener(this);
            panel.add(syntaxCombo, BorderLayout.WEST);

            statusPanel.add(panel, BorderLayout.WEST);
        }
        return statusPanel;
    }

    /**
     * Returns true if the file is to be saved along with the worksheet.
     * @return boolean
     */
    public boolean isSavedWithWorksheet() {
        try {
            // Falls back to true if the checkbox has not been built yet.
            return saveCheckBox.isSelected();
        } catch (NullPointerException e) {
            return true;
        }
    }

    /**
     * Calling setSelectedItem fires itemStateChanged, which sets the same style again; the combo
     * shows the current style and the editor is not changed.
     */
    private void updateSyntaxCombo() {
        if (editor == null) {
            return;
        }
        if (editor.getSyntaxEditingStyle() == null) {
            syntaxCombo.setSelectedItem(NO_SYNTAX);
        } else if (editor.getSyntaxEditingStyle().equals(SyntaxConstants.SYNTAX_STYLE_NONE)) {
            syntaxCombo.setSelectedItem(NO_SYNTAX);
        } else if (editor.getSyntaxEditingStyle().equals(SyntaxConstants.SYNTAX_STYLE_RUBY)) {
            syntaxCombo.setSelectedItem(RUBY_SYNTAX);
        }
    }

    private void updatePositionLabel() {
        positionLabel.setText(getPositionText());
    }

    private String getPositionText() {
        try {
            // Line and column are zero-based in the editor and are shown one-based; a caret on
            // line index 0 at offset 4 shows "L 1 C 5".
            return "L " + Integer.toString(editor.getCaretLineNumber() + 1) 
                + " C " + Integer.toString(editor.getCaretOffsetFromLineStart() + 1);
        } catch (NullPointerException e) {
            System.err.println("Null pointer exception while determining editor cursor position");
            return "";
        }
    }

    public void setFilename(File file) {
        this.file = file;
    }
    
    public void setVisibleName(String sname) {
        if (sname == null) {
            simpleName = DEFAULT_FILENAME;
        } else {
            simpleName = sname;
        }
    }
    
    /**
     * When saved with the worksheet, the visible name is returned and defaults to DEFAULT_FILENAME
     * if none was set; otherwise the file's name, or DEFAULT_FILENAME when there is no file.
     */
    public String getName() {
        if (isSavedWithWorksheet()) {
            if (simpleName == null) {
                setVisibleName(null);
            }
            return simpleName;
        } else {
            if (file == null) {
                return DEFAULT_FILENAME;
            } else {
                return file.getName();
            }
        }
    }

    public void setContents(String contents) {
        if (editor == null) {
            System.err.println("Bad editor panel while setting contents - no editor present");
            return;
        }
        // A null value is stored as empty text, so getText never returns null after this call.
        if (contents != null) {
            editor.setText(contents);
        } else {
            editor.setText("");
        }
    }

    public JPanel getFindPanel() {
        if (findPanel == null) {
            findPanel = new JPanel();
            findPanel.setLayout(new FlowLayout());

            findPanel.add(new JLabel("Find:"));
            searchField = new JTextField();
            Dimension d = searchField.getPreferredSize();
            // Only the width is fixed, at 150 pixels; the height keeps the field's preferred value
            // so that it matches the buttons.
            d.width = 150;
            searchField.setPreferredSize(d);
            findPanel.add(searchField);
            findFwdBarButton = new JButton("Forward");
            findFwdBarButton.addActionListener(this);
            findPanel.add(findFwdBarButton);

            findBkdBarButton = new JButton("Backward");
            findBkdBarButton.addActionListener(this);
            findPanel.add(findBkdBarButton);

            caseCheck = new JCheckBox("Match Case");
            findPanel.add(caseCheck);
            regexCheck = new JCheckBox("Regex");
            findPanel.add(regexCheck);

            findPanel.add(Box.createHorizontalGlue());

            closeFindButton = new JButton();
            if (icon == null) {
                try {
                    icon = ApplicationManager.GetIcon(CLOSE_ICON);
                    // The icon is made a square whose side is half the search field's preferred
                    // height, for example 10 by 10 pixels for a 20-pixel field.
                    icon.setDimension(new Dimension(searchField.getPreferredSize().height / 2,
                            searchField.getPreferredSize().height / 2));
                    icon.setFixedSize(true);
                } catch (NullPointerException e) {
                }
            }
            closeFindButton.setIcon(icon);

            closeFindButton.addActionListener(this);
            findPanel.add(closeFindButton);
        }
        return findPanel;
    }

    public void addEditorFileStatusListener(EditorFileStatusListener listener) {
        listeners.add(EditorFileStatusListener.class, listener);
    }

    public void fireEditorFileStatusEvent(int value) {
        EditorFileStatusEvent event = new EditorFileStatusEvent(this, value);
        Object[] listeners = this.listeners.getListenerList();
        // EventListenerList stores class and listener in pairs, so the loop steps by two from the
        // end and calls listeners in reverse order of registration.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == EditorFileStatusListener.class) {
                ((EditorFileStatusListener) listeners[i + 1]).editorFileStatusChanged(event);
            }
        }
    }

    public void removeEditorFileStatusListener(EditorFileStatusListener listener) {
        listeners.remove(EditorFileStatusListener.class, listener);
    }

    public boolean isModified() {
        // A panel with no file has never been written, so it always counts as modified.
        if (file == null) {
            return true;
        }
        return this.modified;
    }

    public void cut() {
        editor.cut();
    }

    public void copy() {
        editor.copy();
    }

    public void paste() {
        editor.paste();
    }

    private void performFind(boolean forward) {
        // Whole-word matching is always off; case sensitivity and regex mode come from the two
        // checkboxes, and the search starts from the current caret position.
        org.fife.ui.rtextarea.SearchContext context = new org.fife.ui.rtextarea.SearchContext(searchField.getText(), caseCheck.isSelected());
        context.setSearchForward(forward);
        context.setWholeWord(false);
        context.setRegularExpression(regexCheck.isSelected());
        SearchEngine.find(editor, context);
    }

    public void save() {
        // With no file, saveAs picks one, sets it and calls back into this method, so the write
        // happens only once.
        if (file == null) {
            saveAs();
            return;
        }
        try {
            PlainTextUtilities.SaveText(file, editor.getText());
            this.modified = false;
            fireEditorFileStatusEvent(EditorFileStatusEvent.FILE_SAVED);
            // Attaches the listener that insertUpdate removed, so the next edit fires
            // FILE_MODIFIED again.
            this.editor.getDocument().addDocumentListener(this);
        } catch (IOException e) {
            JOptionPane.showMessageDialog(this, "There was a problem saving the file: \n" + file.getName(), "Error", JOptionPane.ERROR_MESSAGE);
            // A failed write fires FILE_MODIFIED so that listeners keep treating the text as
            // unsaved.
            fireEditorFileStatusEvent(EditorFileStatusEvent.FILE_MODIFIED);
        }
    }

    public void saveAs() {
        JFileChooser jfc = new JFileChooser();
        jfc.setDialogTitle("Save Text As...");
        jfc.setDialogType(JFileChooser.SAVE_DIALOG);
        //-------Ruby File Filter-------
        RubyFileFilter rff = new RubyFileFilter();
        jfc.setFileFilter(rff);
        //------Plain Text Filter--------
        PlainTextFilter ptff = new PlainTextFilter();
        // setFileFilter also adds the filter to the choosable list, so both filters are offered
        // and the plain text one, set last, is selected at first.
        jfc.setFileFilter(ptff);

        // If the dialog is cancelled, nothing is saved and the file stays unchanged.
        if (jfc.showSaveDialog(jfc) == JFileChooser.APPROVE_OPTION) {
            setFilename(jfc.getSelectedFile());
            save();
        }
    }

    public void itemStateChanged(ItemEvent ie) {
        if (ie.getSource() == this.syntaxCombo) {
            // The combo fires for both deselection and selection; both events read the item now
            // selected, so the style is applied for that item.
            if (NO_SYNTAX.equals(this.syntaxCombo.getSelectedItem())) {
                editor.setSyntaxEditingStyle(null);
            } else if (RUBY_SYNTAX.equals(this.syntaxCombo.getSelectedItem())) {
                setRubySyntax();
            }
        } else if (ie.getSource() == this.saveCheckBox) {
            //report the changed save-with-worksheet setting
            fireEditorFileStatusEvent(EditorFileStatusEvent.FILE_IN_WORKSHEET_CHANGE);
        }
    }

    public void toggleCommentSelected() {
        try {
            String comment = commentEngine.toggleComment(editor.getSelectedText());
            // The replacement runs inside an atomic edit so that a single undo reverts the whole
            // comment toggle.
            editor.beginAtomicEdit();
            editor.replaceSelection(comment);
            editor.endAtomicEdit();
        } catch (NullPointerException e) {
            //nothing to toggle - leave the editor as it is
        }
    }

    public void undo() {
        editor.undoLastAction();
    }

    public void redo() {
        editor.redoLastAction();
    }

    public void caretUpdate(CaretEvent caretEvent) {
        updatePositionLabel();
    }

    public String getText() {
        try {
            return this.editor.getText();
        } catch (NullPointerException e) {
            // A missing editor is expected only without a display; there a fixed placeholder text
            // is returned, and on a normal display the exception is rethrown.
            if (GraphicsEnvironment.isHeadless()) {
                System.out.println("Headless caught - passing fake editor contents...");
                return "I am headless...";
            } else {
                throw e;
            }
        }
    }

    public void find() {
        getFindPanel().setVisible(true);
        doLayout();
    }

    public String getMimeType() {
        try {
            // Any style other than the Ruby constant maps to SyntaxConstants.SYNTAX_STYLE_NONE;
            // the Ruby style is reported as "text/x-ruby", the value that setMimeType accepts.
            if (this.editor.getSyntaxEditingStyle() != SyntaxConstants.SYNTAX_STYLE_RUBY) {
                return SyntaxConstants.SYNTAX_STYLE_NONE;
            } else {
                return "text/x-ruby";
            }
        } catch (NullPointerException e) {
            if (GraphicsEnvironment.isHeadless()) {
                System.out.println("Headless caught - passing fake editor mime type...");
                return SyntaxConstants.SYNTAX_STYLE_NONE;
            } else {
                throw e;
            }
        }
    }

    public void setMimeType(String mimeType) {
        if (editor == null) {
            System.err.println("Error setting mime type - no editor present");
            return;
        }

        if (mimeType == null) {
            editor.setSyntaxEditingStyle(null);
        } else if (mimeType.equals("text/x-ruby")) {
            setRubySyntax();
        } else {
            editor.setSyntaxEditingStyle(null);
        }
    }

    public void changedUpdate(DocumentEvent docEvent) {
        //ignore: attribute changes, such as a new syntax style, leave the text as it is
    }

    public void insertUpdate(DocumentEvent docEvent) {
        // The listener removes itself after the first change, so a burst of typing fires a single
        // FILE_MODIFIED until save attaches it again.
        this.modified = true;
        this.editor.getDocument().removeDocumentListener(this);
        fireEditorFileStatusEvent(EditorFileStatusEvent.FILE_MODIFIED);
    }

    public void removeUpdate(DocumentEvent docEvent) {
        // Deleting text counts as an edit in the same way as inserting it.
        insertUpdate(docEvent);
    }

    public void actionPerformed(ActionEvent ae) {
        if (ae.getSource() == closeFindButton) {
            getFindPanel().setVisible(false);
            this.doLayout();
        } else if (ae.getSource() == findFwdBarButton) {
            // An empty search field does nothing, so a search never runs with an empty pattern.
            if (searchField.getText() != null && searchField.getText().length() > 0) {
                performFind(true);
            }
        } else if (ae.getSource() == findBkdBarButton) {
            if (searchField.getText() != null && searchField.getText().length() > 0) {
                performFind(false);
            }
        }
    }
}
