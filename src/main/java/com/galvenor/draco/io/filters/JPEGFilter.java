package com.galvenor.draco.io.filters;

import java.io.File;

public class JPEGFilter extends DracoFileFilter
{
	// Tells the JFileChooser which files should be accepted
	public boolean accept(File f)
	{
		boolean retval = false;
		// Both spellings are accepted, in any letter case.
		retval = retval || this.acceptBasedOnExtension(f, "jpg") || this.acceptBasedOnExtension(f, "jpeg");
		return retval;
	}

	// Returns the description of this file filter. (displayed in JFileChooser
	public String getDescription() {
		return "JPEG Images (*.jpg, *.jpeg)";
		}

}
