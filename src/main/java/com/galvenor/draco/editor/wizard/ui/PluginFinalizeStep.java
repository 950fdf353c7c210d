/*
 * The last wizard step collects the visible, class and module names, writes them into the shared
 * PluginWizardData, and then generates the plugin through a GeneralWorker. The generated text goes
 * back into the same data object. Generation runs inside applyState, so it happens when the wizard
 * applies this step. PluginWizardController reads that text from the data object once the dialog
 * closes.
 */
package com.galvenor.draco.editor.wizard.ui;

import com.galvenor.draco.editor.wizard.PluginCreatorController;
import com.galvenor.draco.editor.wizard.PluginWizardData;
import com.galvenor.draco.general.ui.GeneralWorker;
import com.galvenor.draco.main.ui.MainWindow;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.pietschy.wizard.InvalidStateException;
import org.pietschy.wizard.PanelWizardStep;

public class PluginFinalizeStep extends PanelWizardStep {

	private JTextField visibleName = null;
	private JTextField className = null;
	private JTextField moduleName = null;
	private PluginWizardData pwd = null;
	private MainWindow mw = null;
	
	public PluginFinalizeStep(PluginWizardData pwd, MainWindow mw) {
		
		super("Finalize Plugin", "Enter some final information and Draco will generate a plugin skeleton for editing.");
		
		this.mw = mw;
		this.pwd = pwd;
		
		setLayout(new BorderLayout());
		
		JPanel core = new JPanel();
		core.setLayout(new GridLayout(3, 2));
		
		core.add(wrapAdd(new JLabel("Visible Name:")));
		visibleName = new JTextField("New Plugin");
		visibleName.setToolTipText("The text that will appear in the menu...");
		
		// The first field's preferred height is kept and its width forced to 175, and the same
		// size is then given to the class and module fields so all three line up.
		Dimension d = visibleName.getPreferredSize();
		d.width = 175;
		visibleName.setPreferredSize(d);
		core.add(wrapAdd(visibleName));
		
		core.add(wrapAdd(new JLabel("Class Name:")));
		className = new JTextField("NewPlugin");
		className.setToolTipText("The name of the plugin's class (no spaces)...");
		className.setPreferredSize(d);
		core.add(wrapAdd(className));
		
		core.add(wrapAdd(new JLabel("Module Name (optional):")));
		moduleName = new JTextField("");
		moduleName.setToolTipText("The module containing this plugin class (optional)...");
		moduleName.setPreferredSize(d);
		core.add(wrapAdd(moduleName));
		
		add(core, BorderLayout.NORTH);		
		
		// The step counts as complete from the start because the visible and class names are
		// prefilled and the module name may stay empty.
		setComplete(true);
		
	}
	
	/**
	 * Puts a component in a left-aligned FlowLayout panel so the GridLayout cell does not stretch
	 * it, letting the field keep its 175-pixel preferred width.
	 */
	private JPanel wrapAdd(JComponent inside) {
		
		JPanel wrap = new JPanel();
		FlowLayout fl = new FlowLayout();
		fl.setAlignment(FlowLayout.LEFT);
		wrap.setLayout(fl);
		wrap.add(inside);
		
		return wrap;		
	}
	
	public void applyState() throws InvalidStateException {
		
		setBusy(true);
		
		// The class and module setters trim the text and turn each character other than a letter,
		// digit or underscore into an underscore, so "My Plugin" becomes "My_Plugin"; the visible
		// name is stored as typed.
		pwd.setClassName(className.getText());
		pwd.setModuleName(moduleName.getText());
		pwd.setVisibleName(visibleName.getText());
		
		CreatePlugin cp = null;
		try {
			
			cp = new CreatePlugin(pwd);
			new GeneralWorker(mw, "Plugin Wizard", "Generating Plugin - Standby...", cp);
			// PluginCreatorController leaves its result null when evaluation fails, and a null
			// text later makes the wizard controller report a failure unless the wizard was
			// cancelled.
			pwd.setPluginText(cp.getPlugin());
		} finally {
			// The busy flag is cleared even if generation throws.
			setBusy(false);
		}
	}
	
	/**
	 * Work routine handed to GeneralWorker: doWork builds a new PluginCreatorController over the
	 * data, runs it and keeps its output for getPlugin.
	 */
	private class CreatePlugin implements GeneralWorker.WorkRoutine {
	
		private PluginWizardData pwd = null;
		private String results = null;
		private PluginCreatorController pcc = null;
		
		public CreatePlugin(PluginWizardData pwd) {
			
			this.pwd = pwd;
		}
		
		public void doWork() {
			
			pcc = new PluginCreatorController(pwd);
			pcc.runCreator();
			
			results = pcc.getPlugin();
			
		}
		
		public String getPlugin() {
		
			return results;
		}
	}
}
