/*
 * Named list type for the selection columns a plugin script returns from columns().
 */
package com.galvenor.draco.application.plugin;

import java.util.ArrayList;

public class SelectionColumnList extends ArrayList<VariableSelectionColumn> {

}
