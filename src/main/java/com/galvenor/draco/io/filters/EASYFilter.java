package com.galvenor.draco.io.filters;

import java.io.File;

public class EASYFilter extends DracoFileFilter {

	public static final String EXTENSION = "ods-draco";
	public static final String OLD_EXTENSION = "ods-easy";
	
	// Tells the JFileChooser which files should be accepted
	public boolean accept(File f) {
		boolean retval = false;
		// Files with the older extension are still accepted, although the description names only
		// the current one.
		retval = retval || this.acceptBasedOnExtension(f, EXTENSION) || this.acceptBasedOnExtension(f, OLD_EXTENSION);
		return retval;
		}

	// Returns the description of this file filter. (displayed in JFileChooser
	public String getDescription() {
		return "Draco Files (*." + EXTENSION + ")";
		}

}
