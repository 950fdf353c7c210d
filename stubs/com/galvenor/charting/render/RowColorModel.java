/*
 * Plain stand-in for com.galvenor.charting.render.RowColorModel of the Galvenor
 * charting library, which no package registry serves. It holds only the members Draco calls.
 */
package com.galvenor.charting.render;

import com.galvenor.charting.model.ChartDataModel;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * The colour of each data set (row) of a model: a default palette, which
 * single rows can override.
 */
public class RowColorModel {

    private static final Color[] PALETTE = {
        new Color(0, 90, 200), new Color(220, 40, 40), new Color(0, 150, 60), new Color(240, 140, 0),
        new Color(140, 60, 180), new Color(0, 170, 190), new Color(130, 80, 40), Color.DARK_GRAY
    };

    private final ChartDataModel model;
    private final List<Color> colors = new ArrayList<Color>();

    /** @param model the model whose data sets are coloured */
    public RowColorModel(ChartDataModel model) {
        this.model = model;
    }

    /** @return the model whose data sets are coloured */
    public ChartDataModel getChartDataModel() {
        return model;
    }

    /** @return the number of data sets of the model */
    public int getRowCount() {
        return model.getDataSetNumber();
    }

    /** @return the colour of data set {@code row}, never null */
    public Color getColor(int row) {
        Color c = row < colors.size() ? colors.get(row) : null;
        return c != null ? c : PALETTE[row % PALETTE.length];
    }

    /** Sets the colour of data set {@code row}; null restores the palette colour */
    public void setColor(int row, Color color) {
        while (colors.size() <= row) {
            colors.add(null);
        }
        colors.set(row, color);
    }
}
