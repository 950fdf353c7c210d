package com.galvenor.draco.io.filters;

import java.io.File;

/**
 * FileFilter implementation that matches SQL Draco-style files
 */
public class SQLFilter extends DracoFileFilter
{
    public static final String EXTENSION = "sql-draco";

    // Tells the JFileChooser which files should be accepted
    public boolean accept(File f)
    {
        return this.acceptBasedOnExtension(f, EXTENSION);
    }

    // Returns the description of this file filter. (displayed in JFileChooser
    public String getDescription()
    {
        // This uses the same label as EASYFilter, so the extension in brackets is what tells them
        // apart.
        return "Draco Files (*." + EXTENSION + ")";
    }
}
