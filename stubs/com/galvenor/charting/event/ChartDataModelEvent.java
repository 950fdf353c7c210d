/*
 * Plain stand-in for com.galvenor.charting.event.ChartDataModelEvent of the Galvenor
 * charting library, which no package registry serves. It holds only the members Draco calls.
 */
package com.galvenor.charting.event;

import java.util.EventObject;

/**
 * Tells that the data or the scaling of a chart data model changed.
 */
public class ChartDataModelEvent extends EventObject {

    /**
     * @param source the object that made the change
     */
    public ChartDataModelEvent(Object source) {
        super(source);
    }
}
