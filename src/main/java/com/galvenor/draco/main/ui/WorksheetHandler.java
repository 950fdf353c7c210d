/*
 * Declares what a holder of worksheet table models offers beyond ChildFrameRegistrar: setting the
 * table model with or without a name, reading it back, and switching desktop visibility and table
 * updatability.
 */
package com.galvenor.draco.main.ui;

import com.galvenor.draco.application.ChildFrameRegistrar;
import com.galvenor.draco.datamodel.StatTableModel;

/**
 * Denotes the type of object that houses the table models.
 */
public interface WorksheetHandler extends ChildFrameRegistrar {
    public void setWindowTableModel(final StatTableModel model);
    public void setWindowTableModel(final StatTableModel model, final String name);
    public StatTableModel getWindowTableModel();
    public void setVisibleDesktop(final boolean visible);
    public void setUpdatableTable(final boolean updatable);
}
