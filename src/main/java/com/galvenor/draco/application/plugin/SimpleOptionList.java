/*
 * Named list type for the simple options a plugin script returns from options().
 */
package com.galvenor.draco.application.plugin;

import java.util.ArrayList;

public class SimpleOptionList extends ArrayList<PluginSimpleOption> {

}
