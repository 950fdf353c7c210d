package com.galvenor.draco.general.ui;

import com.galvenor.draco.datamodel.StatTableModel;

/**
 * Methods to external objects, to explicity inform them
 * of updates to a StatTableModel
 *
 */
public interface StatTableModelUpdatable 
{
    /**
     * Receives the StatTableModel that changed, so the implementer can refresh from it.
     */
    public void update(StatTableModel stm);
}
