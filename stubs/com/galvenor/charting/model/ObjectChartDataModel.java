/*
 * Plain stand-in for com.galvenor.charting.model.ObjectChartDataModel of the Galvenor
 * charting library, which no package registry serves. It holds only the members Draco calls.
 */
package com.galvenor.charting.model;

import java.util.Arrays;

/**
 * Values over string categories: each row is a data set, each column a
 * category. Values are returned as stored, labels as {@link String}.
 */
public class ObjectChartDataModel extends ChartDataModel {

    private final Number[][] data;
    private final String[] columns;
    private final String[] rowNames;

    /**
     * @param data data[set][category] = value
     * @param columns the category labels
     * @param rowNames the data set names
     */
    public ObjectChartDataModel(Number[][] data, String[] columns, String[] rowNames) {
        this.data = data == null ? new Number[0][] : data;
        this.columns = columns == null ? new String[0] : columns;
        this.rowNames = Arrays.copyOf(rowNames == null ? new String[0] : rowNames, this.data.length);
    }

    public int getDataSetNumber() {
        return data.length;
    }

    public int getDataSetLength(int set) {
        return set >= 0 && set < data.length ? Math.min(data[set].length, columns.length) : 0;
    }

    public String getDataSetName(int set) {
        return rowNames[set];
    }

    public void setDataSetName(int set, String name) {
        rowNames[set] = name;
        fireChartDataChanged();
    }

    public Object getColumnValueAt(int set, int index) {
        if (index < 0 || index >= getDataSetLength(set)) {
            return null;
        }
        return columns[index] == null ? "" : columns[index];
    }

    public Number getValueAt(int set, int index) {
        return index >= 0 && index < getDataSetLength(set) ? data[set][index] : null;
    }

    public boolean isColumnNumeric() {
        return false;
    }
}
