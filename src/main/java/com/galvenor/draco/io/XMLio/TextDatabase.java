package com.galvenor.draco.io.XMLio;

import com.galvenor.draco.application.ChildFrameRegistrar;
import com.galvenor.draco.general.ui.InfoWindow;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The text windows (InfoWindow) of a worksheet, stored in text.xml of an
 * EASY document. Save side: build it from a window registrar and call
 * getDOMrepresentation. Load side: loadDOMrepresentation, then read each
 * window's fields by index.
 */
public class TextDatabase {

    /** Name of the entry in the EASY document */
    public static final String TEXT_FILENAME = "text.xml";

    private static final String TEXT_MASTER_TAG = "easy:document-content";
    private static final String TEXT_BODY_TAG = "easy:body";
    private static final String TEXT_ELEMENT = "text-window";
    private static final String NAME_ATTRIBUTE = "name";
    private static final String TYPE_ATTRIBUTE = "content-type";
    private static final String EDITABLE_ATTRIBUTE = "editable";
    private static final String WIDTH_ATTRIBUTE = "width";
    private static final String HEIGHT_ATTRIBUTE = "height";

    private ChildFrameRegistrar master = null;
    private Document result = null;
    private NodeList texts = null;

    /**
     * Creates a database of the text windows open in a MainWindow, for saving.
     *
     * @param master the registrar holding the windows
     */
    public TextDatabase(ChildFrameRegistrar master) {
        this.master = master;
    }

    /**
     * Creates an empty database, to be filled with loadDOMrepresentation.
     */
    public TextDatabase() {
    }

    /**
     * Builds the XML document of the text windows: one text-window element
     * each, holding the text, with the title, content type, editable flag
     * and size as attributes.
     *
     * @return the document, or null if it cannot be built
     */
    public Document getDOMrepresentation() {
        // The document is built once and cached. Later calls return it unchanged even if windows
        // have changed since.
        if (result != null)
            return result;

        try {
            result = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            return null;
        }

        Element content = result.createElement(TEXT_MASTER_TAG);
        Element body = result.createElement(TEXT_BODY_TAG);
        content.appendChild(body);
        result.appendChild(content);

        // This needs the registrar given to the first constructor; a database made with the empty
        // constructor has none.
        for (InfoWindow window : master.getWindows(InfoWindow.class)) {
            Element text = result.createElement(TEXT_ELEMENT);
            text.setAttribute(NAME_ATTRIBUTE, window.getTitle());
            if (window.getContentType() != null)
                text.setAttribute(TYPE_ATTRIBUTE, window.getContentType());
            text.setAttribute(EDITABLE_ATTRIBUTE, Boolean.toString(window.isEditable()));

            Rectangle bounds = window.getNormalBounds();
            // The size is saved only when both sides are positive, so getSize returns null for
            // windows that never had one.
            if (bounds != null && bounds.width > 0 && bounds.height > 0) {
                text.setAttribute(WIDTH_ATTRIBUTE, Integer.toString(bounds.width));
                text.setAttribute(HEIGHT_ATTRIBUTE, Integer.toString(bounds.height));
            }

            String contents = window.getText();
            //characters XML 1.0 cannot hold would make the file unreadable
            contents = (contents == null) ? "" : contents.replaceAll("[^\\t\\n\\r\\x20-\\x{D7FF}\\x{E000}-\\x{FFFD}\\x{10000}-\\x{10FFFF}]", "");
            text.appendChild(result.createTextNode(contents));
            body.appendChild(text);
        }

        return result;
    }

    /**
     * Parses a text.xml stream.
     *
     * @param in the stream
     * @return true if it is a well-formed XML document
     */
    public boolean loadDOMrepresentation(InputStream in) {
        result = XMLTableUtilities.ParseDocument(in, false, TEXT_FILENAME);
        if (result == null)
            return false;
        // Window indices follow the document order of the text-window elements, which is the order
        // the registrar returned the windows when saving.
        texts = result.getElementsByTagName(TEXT_ELEMENT);
        return true;
    }

    /**
     * @return the number of text windows loaded
     */
    public int getTextWindowCount() {
        return (texts == null) ? 0 : texts.getLength();
    }

    /**
     * @param index the window number
     * @return the content type (such as text/plain or text/html), or null if not given
     */
    public String getContentType(int index) {
        return getAttribute(index, TYPE_ATTRIBUTE);
    }

    /**
     * @param index the window number
     * @return the window title, or null if not given
     */
    public String getName(int index) {
        return getAttribute(index, NAME_ATTRIBUTE);
    }

    /**
     * @param index the window number
     * @return the text of the window, or null if there is no such window
     */
    public String getContents(int index) {
        Element text = getText(index);
        return (text == null) ? null : text.getTextContent();
    }

    /**
     * @param index the window number
     * @return true if the text can be edited
     */
    public boolean getEditable(int index) {
        // Only the exact value "true" counts. A missing or differently spelled attribute means not
        // editable.
        return "true".equals(getAttribute(index, EDITABLE_ATTRIBUTE));
    }

    /**
     * @param index the window number
     * @return the window size, or null if it was not saved
     */
    public Dimension getSize(int index) {
        try {
            // A missing width or height gives getAttribute null, which Integer.parseInt rejects
            // with NumberFormatException, so the result is null.
            return new Dimension(Integer.parseInt(getAttribute(index, WIDTH_ATTRIBUTE)),
                                 Integer.parseInt(getAttribute(index, HEIGHT_ATTRIBUTE)));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private Element getText(int index) {
        // An out-of-range index, or any index before a successful load, yields null rather than an
        // exception.
        if (index < 0 || index >= getTextWindowCount())
            return null;
        return (Element)texts.item(index);
    }

    private String getAttribute(int index, String name) {
        Element text = getText(index);
        if (text == null || !text.hasAttribute(name))
            return null;
        return text.getAttribute(name);
    }
}
