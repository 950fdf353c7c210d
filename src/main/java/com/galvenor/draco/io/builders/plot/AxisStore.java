package com.galvenor.draco.io.builders.plot;

import com.galvenor.draco.io.sql.DracoSQLTables;

/**
 * Simple storage class that holds information about a plot axis.
 * Used to pass between XML/SQL load functions and PlotBuilder
 */
public class AxisStore
{
    /**
     * The defaults describe an auto-scaled linear X axis with grid lines over 0 to 1.
     */
    public String label = null;
    public int axis = DracoSQLTables.TYPE_AXIS_X;
    public boolean grid = true;
    public int scaletype = DracoSQLTables.TYPE_AXIS_LINEAR;
    public int scaleam = DracoSQLTables.TYPE_AXIS_SCALE_AUTO;
    public Double min = new Double(0);
    public Double max = new Double(1);

    public AxisStore()
    {
    }
}
