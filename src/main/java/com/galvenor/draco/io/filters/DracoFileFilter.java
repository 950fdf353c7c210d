package com.galvenor.draco.io.filters;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public abstract class DracoFileFilter extends FileFilter
{
	// Base method to accept files based on the extension
	protected boolean acceptBasedOnExtension(File f, String extension)
	{
		if (f == null) return false;
		if (f.isDirectory())
			return true;
		String ext = GetExtension(f);
		if (ext == null)
			return false;
		// Case is ignored, so "PHOTO.JPG" matches "jpg".
		if (ext.compareToIgnoreCase(extension) == 0)
			return true;
		return false;
	}
	
	// Gets the extension portion of a file
	protected static String GetExtension(File f)
	{
	    String ext = null;
	    // Only the text after the last dot counts: "a.ods-draco" gives "ods-draco". A name with no
	    // dot gives null and is rejected.
	    if ((f.getName().lastIndexOf(".")!=-1) && (f.getName().lastIndexOf(".") != f.getName().length()))
	        ext = f.getName().substring(f.getName().lastIndexOf(".") + 1);
	    return ext;
	}

}
