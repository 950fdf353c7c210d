/*
 * Contract for objects that keep file status listeners and notify them with an event code.
 */
package com.galvenor.draco.editor.events;

public interface EditorFileStatusEventSource
{
  public void addEditorFileStatusListener(EditorFileStatusListener listener);
  public void removeEditorFileStatusListener(EditorFileStatusListener listener);
  public void fireEditorFileStatusEvent(int event);
}
