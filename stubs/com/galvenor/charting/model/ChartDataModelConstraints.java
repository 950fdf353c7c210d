/*
 * Plain stand-in for the data set constraints of the Galvenor charting library,
 * which no package registry serves. It holds only the members Draco calls.
 */
package com.galvenor.charting.model;

/**
 * The range of the values (y) of one data set.
 */
public class ChartDataModelConstraints {

    private final Number minimumValue, maximumValue;

    /**
     * @param minimumValue the smallest value, null if the data set has none
     * @param maximumValue the largest value, null if the data set has none
     */
    public ChartDataModelConstraints(Number minimumValue, Number maximumValue) {
        this.minimumValue = minimumValue;
        this.maximumValue = maximumValue;
    }

    /** @return the smallest value, null if the data set has none */
    public Number getMinimumValue() {
        return minimumValue;
    }

    /** @return the largest value, null if the data set has none */
    public Number getMaximumValue() {
        return maximumValue;
    }
}
