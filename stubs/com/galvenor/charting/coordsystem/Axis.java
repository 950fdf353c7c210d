/*
 * Plain stand-in for the axis type of the Galvenor charting library, which no
 * package registry serves. It holds only the members Draco calls.
 */
package com.galvenor.charting.coordsystem;

import java.text.DecimalFormat;

/**
 * One axis: a linear numeric range with "nice" ticks, or a row of categories
 * placed at 0, 1, 2, ...
 */
public class Axis {

    private double minimum = 0, maximum = 1, step = 1;
    private String[] categories;

    /** Sets a numeric range exactly; an empty or invalid range is widened */
    public void setRange(double min, double max) {
        categories = null;
        if (!Double.isFinite(min) || !Double.isFinite(max)) {
            min = 0;
            max = 1;
        }
        if (min == max) {
            double d = min == 0 ? 1 : Math.abs(min) * 0.1;
            min -= d;
            max += d;
        }
        minimum = Math.min(min, max);
        maximum = Math.max(min, max);
    }

    /** Fits the range to data from min to max, padded a little and rounded out to nice steps without crossing 0 */
    public void setAutoRange(double min, double max) {
        setRange(min, max);
        double pad = (maximum - minimum) * 0.02;
        double lo = minimum >= 0 ? Math.max(0, minimum - pad) : minimum - pad;
        double hi = maximum <= 0 ? Math.min(0, maximum + pad) : maximum + pad;
        double s = niceStep(hi - lo, 5);
        setRange(Math.floor(lo / s) * s, Math.ceil(hi / s) * s);
    }

    /** Makes this a category axis with one slot per label */
    public void setCategories(String[] labels) {
        categories = labels;
        minimum = -0.5;
        maximum = Math.max(labels.length, 1) - 0.5;
    }

    /** @return the lower end of the axis */
    public double getMinimum() {
        return minimum;
    }

    /** @return the upper end of the axis */
    public double getMaximum() {
        return maximum;
    }

    /** @return true for a category axis */
    public boolean isCategorical() {
        return categories != null;
    }

    /**
     * @param count the wished number of ticks (numeric axes)
     * @return the tick positions inside the range
     */
    public double[] getTicks(int count) {
        if (categories != null) {
            double[] ticks = new double[categories.length];
            for (int i = 0; i < ticks.length; i++) {
                ticks[i] = i;
            }
            return ticks;
        }
        step = niceStep(maximum - minimum, Math.max(count, 1));
        double first = Math.ceil(minimum / step - 1e-9);
        int n = (int) Math.floor(maximum / step + 1e-9) - (int) first + 1;
        double[] ticks = new double[Math.max(n, 0)];
        for (int i = 0; i < ticks.length; i++) {
            ticks[i] = (first + i) * step;
        }
        return ticks;
    }

    /** @return the label of a tick from the last {@link #getTicks} */
    public String getLabel(double tick) {
        if (categories != null) {
            int i = (int) Math.round(tick);
            return i >= 0 && i < categories.length && categories[i] != null ? categories[i] : "";
        }
        if (Math.abs(tick) < step * 1e-6) {
            return "0";
        }
        double size = Math.max(Math.abs(minimum), Math.abs(maximum));
        if (size >= 1e6 || size < 1e-3) {
            return new DecimalFormat("0.##E0").format(tick);
        }
        int decimals = Math.max(0, (int) Math.ceil(-Math.log10(step) - 1e-9));
        DecimalFormat f = new DecimalFormat();
        f.setGroupingUsed(false);
        f.setMinimumFractionDigits(decimals);
        f.setMaximumFractionDigits(decimals);
        return f.format(tick);
    }

    /** @return a step of 1, 2 or 5 times a power of ten that cuts {@code range} into about {@code count} parts */
    static double niceStep(double range, int count) {
        double raw = range / count;
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double f = raw / magnitude;
        return (f < 1.5 ? 1 : f < 3 ? 2 : f < 7 ? 5 : 10) * magnitude;
    }
}
