/*
 * Welcome step that shows an SVG image loaded from the classpath, takes no input and is complete
 * from the start, so the user can move straight on.
 */
package com.galvenor.draco.editor.wizard.ui;

import com.galvenor.draco.editor.wizard.PluginWizardData;
import com.galvenor.draco.general.ui.VectorGraphicsPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;

import org.pietschy.wizard.PanelWizardStep;

public class PluginIntroStep extends PanelWizardStep {

	private final static String PATH_TO_IMAGE = "/com/galvenor/draco/application/plugin/ui/images/plugin.svg";
	private PluginWizardData pwd = null;
	
	public PluginIntroStep(PluginWizardData pwd) {
		
		super("Welcome to the Plugin Wizard", "This wizard will guide you through the process of building a Draco plugin.");
		
		this.pwd = pwd;
		
		//load the SVG graphic
		JPanel p = new VectorGraphicsPanel(PATH_TO_IMAGE);
		// This preferred size of 250 by 150 is what the image area asks of the dialog layout.
		p.setPreferredSize(new Dimension(250, 150));
		
		setLayout(new BorderLayout());
		add(p, BorderLayout.CENTER);
		
		setComplete(true);
	}
	
}
