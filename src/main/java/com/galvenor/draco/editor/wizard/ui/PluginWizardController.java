/*
 * Builds and runs the plugin creation wizard as a dialog over the main window, then opens the
 * generated plugin text in a Ruby editor tab. Every step receives the same PluginWizardData
 * instance; the steps fill it in, and the branch conditions read it through the custom model to
 * pick the next path. After the intro and type steps, I/O plugins go to the file filter step and
 * the other types go to variable selection. Both routes then join a shared path of options and
 * finalize steps.
 */
package com.galvenor.draco.editor.wizard.ui;

import com.galvenor.draco.application.plugin.PluginType;
import com.galvenor.draco.editor.ui.RubyEditorWindow;
import com.galvenor.draco.editor.wizard.PluginWizardData;
import com.galvenor.draco.main.ui.MainWindow;

import javax.swing.JOptionPane;

import org.pietschy.wizard.Wizard;
import org.pietschy.wizard.WizardModel;
import org.pietschy.wizard.models.BranchingPath;
import org.pietschy.wizard.models.Condition;
import org.pietschy.wizard.models.MultiPathModel;
import org.pietschy.wizard.models.Path;
import org.pietschy.wizard.models.SimplePath;

public class PluginWizardController {

    private MainWindow mw = null;
    /**
     * A single data object shared by every step and by the model. runWizard does not recreate it,
     * so values persist across runs on the same controller.
     */
    private PluginWizardData pwd = null;

    public PluginWizardController(MainWindow mw) {
        this.mw = mw;
        this.pwd = new PluginWizardData();
    }

    /**
     * Runs the primary wizard.  This is essentially a place where it can easily be called
     * to start the plugin wizard.
     */
    public void runWizard() {

        //Here is the workflow for the wizard.
        //Start--> Select type-->theClass-->FileNameDescription-->Options-->Finalize

        BranchingPath mainPath = new BranchingPath();
        // Each SimplePath holds a linear run of steps. The branch conditions on mainPath decide
        // whether analysisPath or ioPath follows the type step.
        SimplePath analysisPath = new SimplePath();
        SimplePath ioPath = new SimplePath();
        SimplePath finalizePath = new SimplePath();

        mainPath.addStep(new PluginIntroStep(pwd));
        mainPath.addStep(new PluginTypeStep(pwd));

        //need a data selection wizard for analysis
        analysisPath.addStep(new VariableSelectionStep(pwd));
        ioPath.addStep(new PluginFileFilterStep(pwd));
        finalizePath.addStep(new PluginOptionsStep(pwd));
        finalizePath.addStep(new PluginFinalizeStep(pwd, mw));
        
        // Taken for every type except io, so regression plugins also pass through variable
        // selection. The fallback true applies only to a model that is not a PluginWizardModel,
        // which runWizard never builds.
        mainPath.addBranch(analysisPath, new Condition(){

            @Override
            public boolean evaluate(WizardModel model) {
                if (model instanceof PluginWizardModel) {
                    PluginWizardModel pwm = (PluginWizardModel)model;
                    PluginWizardData d = pwm.getPluginWizardData();

                    return (d.getPluginType() != PluginType.io);
                } else {
                    return true;
                }
            }

        });
        // Both side paths point to the same finalizePath, so the options and finalize steps run
        // whichever branch was taken.
        analysisPath.setNextPath(finalizePath);
        // This condition is the exact complement of the first one, so for a PluginWizardModel
        // exactly one branch is true.
        mainPath.addBranch(ioPath, new Condition(){

            @Override
            public boolean evaluate(WizardModel model) {
                if (model instanceof PluginWizardModel) {
                    PluginWizardModel pwm = (PluginWizardModel)model;
                    PluginWizardData d = pwm.getPluginWizardData();

                    return (d.getPluginType() == PluginType.io);
                } else {
                    return true;
                }
            }

        });
        ioPath.setNextPath(finalizePath);

        PluginWizardModel model = new PluginWizardModel(mainPath, pwd);
        Wizard wizard = new Wizard(model);

        // The checks below run after this call and read both the data the steps left behind and
        // the cancel flag.
        wizard.showInDialog("Draco Plugin Wizard", mw, true);

        // Non-null plugin text opens the editor whether or not the dialog was cancelled. With no
        // text, the error appears only when the wizard was not cancelled, so cancelling is silent.
        if (pwd.getPluginText() != null) {
            RubyEditorWindow.OpenEditorTab(pwd.getPluginText(), true, mw);
        } else if (!wizard.wasCanceled()) {
            JOptionPane.showMessageDialog(mw, "The plugin failed to intialize...", "Plugin System Error", JOptionPane.ERROR_MESSAGE);
        }

    }

    /**
     * A MultiPathModel that also carries the shared data, so the branch Conditions, which receive
     * only the model, can read the chosen plugin type.
     */
    private class PluginWizardModel extends MultiPathModel {

        private PluginWizardData pwd = null;

        public PluginWizardModel(Path path, PluginWizardData pwd) {
            super(path);
            this.pwd = pwd;
        }

        public PluginWizardData getPluginWizardData() {
            return pwd;
        }

    }

}
