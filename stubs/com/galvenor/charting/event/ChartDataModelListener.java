/*
 * Plain stand-in for com.galvenor.charting.event.ChartDataModelListener of the Galvenor
 * charting library, which no package registry serves. It holds only the members Draco calls.
 */
package com.galvenor.charting.event;

import java.util.EventListener;

/**
 * Receives the changes of a chart data model.
 */
public interface ChartDataModelListener extends EventListener {

    /** Called after the data or the scaling changed */
    void chartDataChanged(ChartDataModelEvent e);
}
