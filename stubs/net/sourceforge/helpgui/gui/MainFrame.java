/*
 * Stand-in for the HelpGUI help browser (net.sourceforge.helpgui.gui.MainFrame),
 * which no package registry serves. It holds only the members Draco calls.
 */
package net.sourceforge.helpgui.gui;

import java.io.File;
import java.io.IOException;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.Document;

/**
 * A help window showing the HTML pages of a help directory; a topic is a page's
 * file name without its extension.
 */
public class MainFrame extends JFrame {

    private File directory = null;

    private JEditorPane page = new JEditorPane();

    /**
     * @param helpDirectory The directory holding the pages
     * @param mode Unused display mode
     * @param style Unused icon style
     */
    public MainFrame(String helpDirectory, int mode, String style) {
        directory = new File(helpDirectory);
        page.setEditable(false);
        page.setContentType("text/html");
        page.addHyperlinkListener(new HyperlinkListener() {
            public void hyperlinkUpdate(HyperlinkEvent e) {
                if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && e.getURL() != null) {
                    try {
                        page.setPage(e.getURL());
                    } catch (IOException ex) {
                        page.setText("<html><body>" + ex.getMessage() + "</body></html>");
                    }
                }
            }
        });
        setContentPane(new JScrollPane(page));
    }

    /** @param topic The page to show, without extension */
    public void gotoTopic(String topic) {
        File file = new File(directory, topic + ".html");
        try {
            if (!file.isFile()) {
                throw new IOException(file.getPath());
            }
            page.getDocument().putProperty(Document.StreamDescriptionProperty, null); // a message keeps the page's URL
            page.setPage(file.toURI().toURL());
        } catch (IOException e) {
            page.setText("<html><body>No help page for \"" + topic + "\" in " + directory + "</body></html>");
        }
    }
}
