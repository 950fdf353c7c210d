/*
 * Contract for windows that expose a title and the plugin data they show.
 */
package com.galvenor.draco.application.plugin.ui;

import com.galvenor.draco.application.plugin.PluginData;

public interface PluginDataProvidingWindow {
    String getTitle();
    
    PluginData getPluginData();
    
}
