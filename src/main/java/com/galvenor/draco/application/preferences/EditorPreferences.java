/*
 * Stores the spreadsheet editor's font name, font size and antialiasing flag in plain mutable
 * fields. The preferences manager saves and restores these fields with Gson. Because apply does
 * nothing, changes only take effect where other code reads the getters.
 */
package com.galvenor.draco.application.preferences;

import java.awt.Font;

/**
 * Preferences related to the spreadsheet editor.  This includes font settings and UI preferences
 * such as antialiasing.
 */
public class EditorPreferences implements DracoPreferences {

	public static String TAG    = "editor";
	
	private static final String DEFAULT_FONTNAME = "Monospaced-PLAIN-12";
	private static final int    DEFAULT_FONTSIZE = 12;
	
	private String fontName   = null;
	private int    fontSize   = DEFAULT_FONTSIZE;
	private boolean antialiasing = true;
	
	public EditorPreferences()
	{
		// Font.decode parses the family-style-size string, and getName keeps only the family
		// ("Monospaced"); the size is stored separately in fontSize.
		fontName = Font.decode(DEFAULT_FONTNAME).getName();
		fontSize = DEFAULT_FONTSIZE;
		antialiasing = true;
	}
	
	@Override
	public void apply()
	{

	}
	
	public String getFontName()
	{
		return fontName;
	}
	
	public boolean isAntiAliasing()
	{
		return antialiasing;
	}
	
	public void setAntiAliasing(boolean aa)
	{
		antialiasing = aa;
	}
	
	public void setFontName(String name)
	{
		fontName = name;
	}
	
	public int getFontSize()
	{
		return fontSize;
	}
	
	public void setFontSize(int size)
	{
		fontSize = size;
	}

}
