package com.galvenor.draco.io.filters;

import java.io.File;

/** File filter for SVG vector images */
public class SVGFilter extends DracoFileFilter
{
	// Tells the JFileChooser which files should be accepted
	public boolean accept(File f)
	{
		// The extension is given without the dot.
		return this.acceptBasedOnExtension(f, "svg");
	}

	// Returns the description of this file filter. (displayed in JFileChooser
	public String getDescription() {
		return "SVG Images (*.svg)";
		}

}
