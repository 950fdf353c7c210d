/*
 * Callback that receives notifications when an editor file's status changes.
 */
package com.galvenor.draco.editor.events;

import java.util.EventListener;

public interface EditorFileStatusListener extends EventListener
{
  public void editorFileStatusChanged(EditorFileStatusEvent e);
}
