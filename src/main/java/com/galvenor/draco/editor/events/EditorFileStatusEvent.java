package com.galvenor.draco.editor.events;

import com.galvenor.draco.editor.ui.RubyEditorPanel;

import java.util.EventObject;

/**
 * <code>EditorFileStatusEvent</code> is a class that encapsulates changes in the
 * status of a file open for editing.  This can be either a file name change,
 * a save to disk, a change to the file in memory, etc.  Details of the event
 * are specified in the constants.
 *
 */
public class EditorFileStatusEvent extends EventObject
{
  /**
   * Indicates that this file was just saved to disk
   */
  public static final int FILE_SAVED = 0;
  /**
   * Indicates that this file is closing or closed
   */
  public static final int FILE_CLOSED = 1;
  /**
   * Indicates that this file was just modified in some way that it's contents
   * and status are different from the source on disk
   */
  public static final int FILE_MODIFIED = 2;
  /**
   * Indicates that the file's in-worksheet status changed
   */
  public static final int FILE_IN_WORKSHEET_CHANGE = 3;
  /**
   * Indicates that this file has changed it's file name, either to a new name
   * or to an untitled file if it's new
   */
  public static final int FILE_NAME_CHANGE = 4;

  private RubyEditorPanel panel = null;
  private int event = 0;

  public EditorFileStatusEvent(RubyEditorPanel panel, int event)
  {
    // EventObject takes the panel as the event source, so a null panel is rejected here.
    super(panel);
    this.panel = panel;
    // The code is expected to be one of the constants above, but any int is accepted.
    this.event = event;
  }

  public RubyEditorPanel getPanel()
  {
    return this.panel;
  }

  public int getEvent()
  {
    return this.event;
  }

}
