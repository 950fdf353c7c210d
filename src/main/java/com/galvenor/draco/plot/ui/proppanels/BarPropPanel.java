package com.galvenor.draco.plot.ui.proppanels;

import com.galvenor.charting.model.ChartDataModel;
import com.galvenor.charting.render.AbstractChartRenderer;
import com.galvenor.charting.swing.BufferedChartPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The "Series Properties" tab of the plot properties of a bar plot: one row
 * per data set to edit its label and its colour. Changes show on the plot at once.
 */
public class BarPropPanel extends JPanel {

    /** The plot being edited */
    protected final BufferedChartPanel plot_panel;

    /**
     * @param plot_panel the plot whose data sets are edited
     */
    public BarPropPanel(BufferedChartPanel plot_panel) {
        // Rows are built only here, one per data set counted at construction, so data sets added
        // later get no row.
        super(new BorderLayout());
        this.plot_panel = plot_panel;

        JPanel rows = new JPanel(new GridBagLayout());
        for (int i = 0; i < plot_panel.getChartDataModel().getDataSetNumber(); i++) {
            addSeriesRow(rows, i);
        }
        // The rows sit in NORTH of a BorderLayout so they keep their preferred height and stay at
        // the top of the scroll pane instead of stretching to fill it.
        JPanel top = new JPanel(new BorderLayout());
        top.add(rows, BorderLayout.NORTH);
        add(new JScrollPane(top), BorderLayout.CENTER);
    }

    /**
     * Adds the controls of data set {@code set} as row {@code set} of {@code rows}:
     * a label field and a colour button.
     */
    protected void addSeriesRow(JPanel rows, final int set) {
        final ChartDataModel model = plot_panel.getChartDataModel();
        GridBagConstraints c = new GridBagConstraints();
        // gridy places the row, and gridx stays RELATIVE, so the label and then the button fill it
        // left to right.
        c.gridy = set;
        c.insets = new Insets(2, 2, 2, 2);
        c.fill = GridBagConstraints.HORIZONTAL;
        // The label takes all spare width; the button below resets fill and weight to keep its
        // natural size.
        c.weightx = 1.0;

        final JTextField label = new JTextField(model.getDataSetName(set), 8);
        label.setToolTipText("Series label");
        // Every edit, one keystroke at a time, writes the whole field text back as the name of
        // data set set.
        label.getDocument().addDocumentListener(new DocumentListener() {

            public void insertUpdate(DocumentEvent e) {
                model.setDataSetName(set, label.getText());
            }

            public void removeUpdate(DocumentEvent e) {
                model.setDataSetName(set, label.getText());
            }

            public void changedUpdate(DocumentEvent e) {
                model.setDataSetName(set, label.getText());
            }

        });
        rows.add(label, c);

        final JButton color = new JButton("Color", swatch(getColor(set)));
        color.setToolTipText("Choose the series color...");
        color.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // showDialog returns null on cancel, and the colour and icon are then left as they
                // were.
                Color chosen = JColorChooser.showDialog(BarPropPanel.this, "Series Color", getColor(set));
                if (chosen != null) {
                    setColor(set, chosen);
                    color.setIcon(swatch(chosen));
                }
            }

        });
        // The same constraints are reused so the button lands on the label's row.
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0.0;
        rows.add(color, c);
    }

    /** @return the colour of data set {@code set} as the first renderer draws it */
    private Color getColor(int set) {
        // Reads the colour from the first non-null renderer the iteration yields and falls back to
        // black when there is none.
        for (Object renderer : plot_panel.getChartRenderer().values()) {
            if (renderer != null) {
                return ((AbstractChartRenderer) renderer).getRowColorModel().getColor(set);
            }
        }
        return Color.BLACK;
    }

    /** Sets the colour of data set {@code set} in every renderer and repaints the plot */
    private void setColor(int set, Color color) {
        // Every renderer is updated so they all agree with the one getColor reads from.
        for (Object renderer : plot_panel.getChartRenderer().values()) {
            if (renderer != null) {
                ((AbstractChartRenderer) renderer).getRowColorModel().setColor(set, color);
            }
        }
        plot_panel.repaint();
    }

    /** @return a small square icon of the given colour */
    private static Icon swatch(Color color) {
        // The swatch is a 12 by 12 opaque square; its Graphics is disposed once filled.
        BufferedImage image = new BufferedImage(12, 12, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 12, 12);
        g.dispose();
        return new ImageIcon(image);
    }
}
