/*
 * Calls the Java side makes on an IO plugin's script object: file name, import/export mode, filter
 * string, preliminary step and resulting model.
 */
package com.galvenor.draco.application.plugin;

import com.galvenor.draco.datamodel.StatTableModel;

public interface IRubyIOPlugin extends IRubyPlugin {
    public void set_filename(String filename);
    public String get_filename();
    public boolean set_import();
    public boolean set_export();
    public String failure();
    public void preliminary();
    public String get_filter();
    public StatTableModel get_model();
}
