package com.galvenor.draco.general.ui;

import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * A read-only label whose text wraps onto several lines at word boundaries
 */
public class WrappingLabel extends JTextArea {

    /** Width, in characters, at which the text wraps */
    private static final int WRAP_COLUMNS = 20;

    /**
     * @param text The text to show
     */
    public WrappingLabel(String text) {
        super(text);
        setColumns(WRAP_COLUMNS);
        setLineWrap(true);
        setWrapStyleWord(true);
        setEditable(false);
        setFocusable(false);
        setOpaque(false);
        setBorder(null);
        // Font and foreground come from the label defaults, so the text matches a JLabel rather
        // than a text area.
        setFont(UIManager.getFont("Label.font"));
        setForeground(new JLabel().getForeground());
    }
}
