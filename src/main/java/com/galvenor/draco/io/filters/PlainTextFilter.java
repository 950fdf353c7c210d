package com.galvenor.draco.io.filters;

import java.io.File;

public class PlainTextFilter extends DracoFileFilter
{
    // Tells the JFileChooser which files should be accepted
    public boolean accept(File f) {
        boolean retval = false;
        // Both "txt" and "tty" files count as plain text, in any letter case.
        retval = retval || this.acceptBasedOnExtension(f, "txt") || this.acceptBasedOnExtension(f, "tty");
        return retval;
    }

    // Returns the description of this file filter. (displayed in JFileChooser
    public String getDescription() {
        return "Text file (*.txt, *.tty)";
    }

}
