/*
 * Categories a Plugin can belong to, set by each subclass constructor.
 */
package com.galvenor.draco.application.plugin;

public enum PluginType {
	analysis,
	regression,
	io
}
