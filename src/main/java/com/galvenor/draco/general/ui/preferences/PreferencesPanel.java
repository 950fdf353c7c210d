package com.galvenor.draco.general.ui.preferences;

/**
 * A tab of the preferences dialog. Each panel edits one preferences bean directly.
 */
public interface PreferencesPanel
{
    /**
     * Gets the help topic for this panel
     * @return The help key
     */
    public String getHelpKey();
}
