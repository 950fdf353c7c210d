/*
 * Builds a five-step wizard around one shared PluginWizardData and shows it modally over the main
 * window. Afterwards it opens the generated text in a Ruby editor tab, or shows an error if the
 * wizard was not cancelled but produced no text.
 */
package com.galvenor.draco.editor.wizard.ui;

import com.galvenor.draco.editor.ui.RubyEditorWindow;
import com.galvenor.draco.editor.wizard.PluginWizardData;
import com.galvenor.draco.main.ui.MainWindow;

import javax.swing.JOptionPane;

import org.pietschy.wizard.Wizard;
import org.pietschy.wizard.models.StaticModel;

public class PluginWizardController {

	private MainWindow mw = null;
	private PluginWizardData pwd = null;
	
	public PluginWizardController(MainWindow mw) {
		
		this.mw = mw;
		pwd = new PluginWizardData();
	}
	
	public void runWizard() {
		
		// Steps run in the order added; the finalize step comes last because it generates the
		// plugin from the data the earlier steps filled in.
		StaticModel model = new StaticModel();
		
		model.add(new PluginIntroStep(pwd));
		model.add(new PluginTypeStep(pwd));
		model.add(new VariableSelectionStep(pwd));
		model.add(new PluginOptionsStep(pwd));
		model.add(new PluginFinalizeStep(pwd, mw));
		
		Wizard w = new Wizard(model);		
		// The dialog is modal, so this call blocks until it closes and the data can be read right
		// after.
		w.showInDialog("Draco Plugin Wizard", mw, true);
		
		// Non-null text means generation succeeded; a cancelled wizard with no text shows nothing.
		if (pwd.getPluginText() != null) {
		
			//make sure that it opens
			RubyEditorWindow.OpenEditorTab(pwd.getPluginText(), true, mw);
		} else if (!w.wasCanceled()) {
			
			JOptionPane.showMessageDialog(mw, "The plugin failed to intialize...", "Plugin System Error", JOptionPane.ERROR_MESSAGE);
		}
	}
  
}
