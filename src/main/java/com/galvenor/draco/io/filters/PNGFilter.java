package com.galvenor.draco.io.filters;

import java.io.File;

/** File filter for PNG images */
public class PNGFilter extends DracoFileFilter
{
	// Tells the JFileChooser which files should be accepted
	public boolean accept(File f)
	{
		// The extension is given without the dot.
		return this.acceptBasedOnExtension(f, "png");
	}

	// Returns the description of this file filter. (displayed in JFileChooser
	public String getDescription() {
		return "PNG Images (*.png)";
		}

}
