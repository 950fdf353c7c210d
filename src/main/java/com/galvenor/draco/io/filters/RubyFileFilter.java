/*
 * Accepts directories and files whose extension is rb, in any letter case, so a Swing file chooser
 * lists only Ruby scripts and folders.
 */
package com.galvenor.draco.io.filters;

import java.io.File;

/**
 * FileFilter implementation that matches Ruby scripts
 */
public class RubyFileFilter extends DracoFileFilter
{
    public RubyFileFilter()
    {
        super();
    }
    
    public boolean accept(File f)
    {
        return this.acceptBasedOnExtension(f, "rb");
    }
    
    public String getDescription()
    {
        return "Ruby Scripts and Plugins (*.rb)";
    }
}
