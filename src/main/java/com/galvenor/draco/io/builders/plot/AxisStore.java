package com.galvenor.draco.io.builders.plot;

/**
 * Simple storage class that holds information about a plot axis.
 * Used to pass between XML/SQL load functions and PlotBuilder
 */
public class AxisStore
{
    public String label = null;
    public int axis = 12;
    public boolean grid = true;
    public int scaletype = 8;
    public int scaleam = 11;
    public Double min = new Double(0);
    public Double max = new Double(1);

    public AxisStore()
    {
    }
}
