/*
 * Contract for the object a plugin's initialization script returns; Plugin casts the result to it.
 */
package com.galvenor.draco.application.plugin;

public interface IRubyPlugin {
    public SimpleOptionList options();

    public SelectionColumnList columns();

    public void run();

    public String results();

}
