/*
 * Wizard step that offers three radio buttons for the plugin kind, each labelled with an HTML
 * description. When its state is applied, it records the chosen kind in the shared
 * PluginWizardData. The buttons share a ButtonGroup, so only one can be selected. Regression
 * starts selected and the step is marked complete at once, so the user can move on without
 * touching anything.
 */
package com.galvenor.draco.editor.wizard.ui;

import com.galvenor.draco.application.plugin.PluginType;
import com.galvenor.draco.editor.wizard.PluginWizardData;

import java.awt.BorderLayout;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.pietschy.wizard.InvalidStateException;
import org.pietschy.wizard.PanelWizardStep;

public class PluginTypeStep extends PanelWizardStep {

    /**
     * Swing renders a label that starts with <html> as HTML, which gives each button its bold
     * title and its line breaks.
     */
    public static final String REGRESSION_PLUGIN = "<html><body><b>Regression Plugin</b><br>" +
                        "Regression plugins attempt to compute estimated parameters<br>" +
                        "and normally return estimates along with associated errors.<br>" +
                        "Regression plugins are integrated into the <i>Regress</i> menu.</body></html>";

    public static final String ANALYSIS_PLUGIN = "<html><body><b>Analysis Plugin</b><br>" +
                        "Analysis plugins utilize model data to compute statistics, <br>" +
                        "forecasts,or relationships.  Analysis plugins are integrated into<br>" +
                        " the <i>Data</i> menu.</body></html>";

    public static final String IO_PLUGIN = "<html><body><b>Import/Export Plugin</b><br>" +
                        "Import/Export plugins allow data to be imported into Draco<br>" +
                        "from other fileformats.  These plugins appear in the <i>Import</i> and <i>Export</i><br>" +
                        "menus inthe <i>File</i> menu.</body></html>";

    private JRadioButton regressButton = null;
    private JRadioButton analysisButton = null;
    private JRadioButton ioButton = null;
    private PluginWizardData pwd = null;

    public PluginTypeStep(PluginWizardData pwd) {
        super("Plugin Type","Select the desired plugin type to create.");

        this.pwd = pwd;
        setLayout(new BorderLayout());

        regressButton = new JRadioButton(REGRESSION_PLUGIN);
        analysisButton = new JRadioButton(ANALYSIS_PLUGIN);
        ioButton = new JRadioButton(IO_PLUGIN);

        // Grouping makes the buttons mutually exclusive. Without the group, several types could be
        // selected at once and applyState would take the first one in its if-chain.
        ButtonGroup bg = new ButtonGroup();
        bg.add(regressButton);
        bg.add(analysisButton);
        bg.add(ioButton);
        regressButton.setSelected(true);

        JPanel p = new JPanel();
        p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
        p.add(regressButton);
        p.add(analysisButton);
        p.add(ioButton);
        p.setSize(250, 150);

        add(p, BorderLayout.CENTER);
        // The step is complete from the start because a default choice already exists.
        setComplete(true);
        
    }

    public void applyState() throws InvalidStateException {

        // Buttons are checked in a fixed order. With regression preselected and the buttons
        // grouped, the final else is reached when the I/O button is the one chosen.
        if (regressButton.isSelected()) {
            pwd.setPluginType(PluginType.regression);
        } else if (analysisButton.isSelected()) {
            pwd.setPluginType(PluginType.analysis);
        } else {
            pwd.setPluginType(PluginType.io);
        }

    }

}
