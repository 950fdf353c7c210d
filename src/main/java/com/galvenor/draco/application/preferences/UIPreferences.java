package com.galvenor.draco.application.preferences;

import com.galvenor.draco.application.ApplicationManager;

import javax.swing.UIManager;

/**
 * Class for storing UI related preferences, such as icon size and look-and-feel.
 */
public class UIPreferences implements DracoPreferences{

	public static String TAG    = "ui";
	
	// Max icon size is 256px
	private static final int MAX_ICON_SIZE = 256;
	
	private int     iconSize = 32;
	private String  lnf      = null;
	
	public UIPreferences()
	{
		// Update icon size if icon library has been initialized
		if(ApplicationManager.GetIconLibrary() != null)
		{
			// The icon library may not exist yet, for example when preferences load at startup. In
			// that case the default of 32 is kept.
			iconSize = ApplicationManager.GetIconLibrary().getIconSize().height;
		}
		
		// Initialize look-and-feel name from the current look and feel
		try
		{
			lnf = UIManager.getLookAndFeel().getClass().getName();
		} catch (Exception e) {
			// Falls back to the platform look-and-feel class name if the current one can't be
			// read.
			lnf = UIManager.getSystemLookAndFeelClassName();
		}
	}
	
	public int getIconSize()
	{
		return iconSize;
	}
	
	public void setIconSize(int size)
	{
		// Enforce constraints on minimum/maximum of icon size
		iconSize = Math.min(Math.max(size, 1), MAX_ICON_SIZE);
	}
	
	public int getMaxIconSize()
	{
		return MAX_ICON_SIZE;
	}

	@Override
	public void apply()
	{
		// Update the icon library icon size
		ApplicationManager.GetIconLibrary().setIconSize(iconSize);
	}
	
	public String getLookAndFeel()
	{
		return lnf;
	}
	
	public void setLookAndFeel(String lnf)
	{
		this.lnf = lnf;
	}
	
}
