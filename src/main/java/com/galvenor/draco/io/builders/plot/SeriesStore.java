package com.galvenor.draco.io.builders.plot;

/**
 * Simple storage class that holds information about a plot series.
 * Used to pass between xml/sql load functions and PlotBuilder.
 */
public class SeriesStore
{
    public String[] xdata = null;
    public String[] ydata = null;
    public String name = null;
    public int color = 0;
    public boolean marker = false;
    public boolean line = false;

    public SeriesStore()
    {
    }

    /**
     *
     * @return double array representing x-axis data in this series
     */
    public Double[] getXDataDouble()
    {
        return this.getDataDouble(xdata);
    }

    /**
     *
     * @return double array representing y-axis data in this series
     */
    public Double[] getYDataDouble()
    {
        return this.getDataDouble(ydata);
    }

    /**
     *
     * @return primitive double array representing x-axis data in this series
     */
    public double[] getXDataPrimitiveDouble()
    {
        return this.getDataPrimitiveDouble(xdata);
    }

    /**
     *
     * @return primitive double array representing y-axis data in this series
     */
    public double[] getYDataPrimitiveDouble()
    {
        return this.getDataPrimitiveDouble(ydata);
    }

    /**
     *
     * @return primitive integer array representing x-axis data in this series
     */
    public int[] getXDataPrimitiveInteger()
    {
        return this.getDataPrimitiveInteger(xdata);
    }

    /**
     *
     * @return primitive integer array representing y-axis data in this series
     */
    public int[] getYDataPrimitiveInteger()
    {
        return this.getDataPrimitiveInteger(ydata);
    }

    /**
     * Returns null when the array is null, so callers must check. Entries that do not parse as an
     * integer become 0, so {"3","2.5","x"} gives {3,0,0}.
     */
    private int[] getDataPrimitiveInteger(String[] data)
    {
        if (data == null)
        {
            return null;
        }

	// The result keeps the input's length, so x and y values stay paired by index even when some
	// entries are bad.
	int[] result = new int[data.length];

        for (int counter = 0; counter < result.length; counter++)
        {
            try
            {
                result[counter] = Integer.parseInt(data[counter]);
            }
            catch (NumberFormatException e)
            {
                result[counter] = 0;
            }
        }

        return result;
    }

    /**
     * Like the integer version, but "2.5" parses to 2.5. Entries that fail to parse become 0.
     */
    private double[] getDataPrimitiveDouble(String[] data)
    {
        if (data == null)
        {
            return null;
        }

	double[] result = new double[data.length];

        for (int counter = 0; counter < result.length; counter++)
        {
            try
            {
                result[counter] = Double.parseDouble(data[counter]);
            }
            catch (NumberFormatException e)
            {
                result[counter] = 0;
            }
        }

        return result;
    }

    /**
     * Returns boxed values that line up index for index with the input strings.
     */
    private Double[] getDataDouble(String[] data)
    {
        if (data == null)
        {
            return null;
        }

        Double[] result = new Double[data.length];

        for (int counter = 0; counter < result.length; counter++)
        {
            try
            {
                result[counter] = new Double(data[counter]);
            }
            catch (NumberFormatException e)
            {
                // A bad entry is kept as 0.0 rather than dropped, so later points do not shift
                // position.
                result[counter] = 0.0;
            }
        }

        return result;
    }
}
