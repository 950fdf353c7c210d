/*
 * Plain stand-in for com.galvenor.charting.Title of the Galvenor charting
 * library, which no package registry serves. It holds only the members Draco calls.
 */
package com.galvenor.charting;

/**
 * The title of a chart; the panel draws it centred above the plot.
 */
public class Title {

    private String text;

    /**
     * @param text the title text, may be null for no title
     */
    public Title(String text) {
        this.text = text;
    }

    /** @return the title text, may be null */
    public String getText() {
        return text;
    }

    /** @param text the new title text, may be null */
    public void setText(String text) {
        this.text = text;
    }
}
