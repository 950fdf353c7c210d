/*
 * Plain stand-in for com.galvenor.charting.DefaultChart of the Galvenor charting
 * library, which no package registry serves. It holds only the members Draco calls.
 */
package com.galvenor.charting;

/**
 * The chart styles a chart panel can be built with.
 */
public final class DefaultChart {

    /** A box frame with a linear x axis and a linear y axis (the only style drawn) */
    public static final int LINEAR_X_LINEAR_Y = 0;

    private DefaultChart() {
    }
}
