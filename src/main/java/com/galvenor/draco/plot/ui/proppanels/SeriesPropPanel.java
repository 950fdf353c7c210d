package com.galvenor.draco.plot.ui.proppanels;

import com.galvenor.charting.model.MultiScatterDataModel;
import com.galvenor.charting.swing.BufferedChartPanel;

import java.awt.GridBagConstraints;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * The "Series Properties" tab of the plot properties of a scatter plot: the
 * label and colour of each series as in {@link BarPropPanel}, plus whether it
 * is drawn with a line and with markers. Changes show on the plot at once.
 */
public class SeriesPropPanel extends BarPropPanel {

    /**
     * @param plot_panel the scatter plot (on a MultiScatterDataModel) whose series are edited
     */
    public SeriesPropPanel(BufferedChartPanel plot_panel) {
        super(plot_panel);
    }

    /** Adds the label field, colour button and line/marker check boxes of series {@code set} */
    protected void addSeriesRow(JPanel rows, final int set) {
        // This runs from the BarPropPanel constructor, after plot_panel is set but before any
        // field of this class is initialised. The label and colour button come first, and the
        // check boxes follow on the same row.
        super.addSeriesRow(rows, set);
        // Throws ClassCastException if the plot's model is not a MultiScatterDataModel.
        final MultiScatterDataModel model = (MultiScatterDataModel) plot_panel.getChartDataModel();
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = set;

        final JCheckBox line = new JCheckBox("Line", model.getSeriesLine(set));
        // The listener fires on every toggle and writes the new state straight to the model.
        line.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                model.setSeriesLine(set, line.isSelected());
            }

        });
        rows.add(line, c);

        final JCheckBox marker = new JCheckBox("Marker", model.getSeriesMarker(set));
        marker.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                model.setSeriesMarker(set, marker.isSelected());
            }

        });
        rows.add(marker, c);
    }
}
