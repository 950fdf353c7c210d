package com.galvenor.draco.io.filters;

import java.io.File;

public class ODSFilter extends DracoFileFilter
{
    public static final String EXTENSION = "ods";

    // Tells the JFileChooser which files should be accepted
    public boolean accept(File f) {
            // The whole extension must equal "ods", so "a.ods-draco" does not match here.
            return this.acceptBasedOnExtension(f, EXTENSION);
            }

    // Returns the description of this file filter. (displayed in JFileChooser
    public String getDescription() {
            return "OpenDocument Spreadsheet Files (*." + EXTENSION + ")";
            }

}
