/*
 * Builds a three-row form of labeled text fields for the maximum iteration count, absolute
 * tolerance and relaxation factor, and parses those fields when asked. Three static fields hold
 * values that every instance shares. The constructor fills the text fields from them, and each
 * getter writes a successfully parsed entry back, so later panels and the static GetDefault
 * methods see the last accepted value. Text that cannot be parsed leaves the static value in
 * place, and the getter returns that value.
 */
package com.galvenor.draco.fit.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Panel for entering the iteration count, tolerance and relaxation factor
 * of an iterative fit.
 */
public class IterationControl extends JPanel {

	/**
	 * These start at 1000, 1e-3 and 1.0. Because they are static, a value accepted by
	 * getIterations, getTolerance or getRelaxation on any panel replaces it for all panels.
	 */
	private static int NumberIterations = 1000;
	private static double Tolerance     = 1e-3;
	private static double Relaxation    = 1.0;
	
	/**
	 * Once any panel has parsed an entry, this returns that shared value rather than the initial
	 * 1000. The two methods below behave the same way.
	 */
	public static int GetDefaultIterations() {
		return NumberIterations;
	}
	
	public static double GetDefaultTolerance() {
		return Tolerance;
	}
	
	public static double GetDefaultRelaxation() {
		return Relaxation;
	}
	
	private JPanel jContentPane = null;

	private JLabel jLabel = null;

	private JTextField jIterationsTextField = null;

	private JLabel jLabel1 = null;

	private JTextField jToleranceTextField = null;

	private JLabel jLabel2 = null;

	private JTextField jRelaxationTextField = null;

	/**
	 * This is the default constructor
	 */
	public IterationControl() {
		super();
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
	    // Lays out two columns: labels in column 0 anchored west, and text fields in column 1
	    // filling horizontally with weightx 1 so they take any extra width. All cells have 3-pixel
	    // insets and padding, and gridy 0, 1 and 2 give the iteration, tolerance and relaxation
	    // rows.
	    GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
	    gridBagConstraints9.fill = GridBagConstraints.HORIZONTAL;
	    gridBagConstraints9.gridy = 2;
	    gridBagConstraints9.weightx = 1.0D;
	    gridBagConstraints9.insets = new Insets(3,3,3,3);
	    gridBagConstraints9.ipadx = 3;
	    gridBagConstraints9.ipady = 3;
	    gridBagConstraints9.gridx = 1;
	    GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
	    gridBagConstraints8.gridx = 0;
	    gridBagConstraints8.insets = new Insets(3,3,3,3);
	    gridBagConstraints8.ipadx = 3;
	    gridBagConstraints8.ipady = 3;
	    gridBagConstraints8.anchor = GridBagConstraints.WEST;
	    gridBagConstraints8.gridy = 2;
	    jLabel2 = new JLabel();
	    jLabel2.setText("Relaxation Factor:");
	    // The text fields are seeded from the shared statics, so if an earlier panel accepted 500
	    // iterations, a new panel opens showing 500.
	    getJIterationsTextField().setText(Integer.toString(NumberIterations));	    
	    getJToleranceTextField().setText(Double.toString(Tolerance));
	    getJRelaxationTextField().setText(Double.toString(Relaxation));
	    GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
	    gridBagConstraints7.fill = GridBagConstraints.HORIZONTAL;
	    gridBagConstraints7.gridy = 1;
	    gridBagConstraints7.weightx = 1.0D;
	    gridBagConstraints7.ipadx = 3;
	    gridBagConstraints7.ipady = 3;
	    gridBagConstraints7.insets = new Insets(3,3,3,3);
	    gridBagConstraints7.gridx = 1;
	    GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
	    gridBagConstraints6.gridx = 0;
	    gridBagConstraints6.anchor = GridBagConstraints.WEST;
	    gridBagConstraints6.ipadx = 3;
	    gridBagConstraints6.ipady = 3;
	    gridBagConstraints6.insets = new Insets(3,3,3,3);
	    gridBagConstraints6.gridy = 1;
	    jLabel1 = new JLabel();
	    jLabel1.setText("Absolute Tolerance:");
	    GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
	    gridBagConstraints5.fill = GridBagConstraints.HORIZONTAL;
	    gridBagConstraints5.gridy = 0;
	    gridBagConstraints5.weightx = 1.0D;
	    gridBagConstraints5.ipadx = 3;
	    gridBagConstraints5.ipady = 3;
	    gridBagConstraints5.insets = new Insets(3,3,3,3);
	    gridBagConstraints5.gridx = 1;
	    GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
	    gridBagConstraints4.gridx = 0;
	    gridBagConstraints4.anchor = GridBagConstraints.WEST;
	    gridBagConstraints4.ipadx = 3;
	    gridBagConstraints4.ipady = 3;
	    gridBagConstraints4.gridheight = 1;
	    gridBagConstraints4.insets = new Insets(3,3,3,3);
	    gridBagConstraints4.gridy = 0;
	    jLabel = new JLabel();
	    jLabel.setText("Maximum Iterations: ");
	    this.setLayout(new GridBagLayout());
	    this.add(jLabel, gridBagConstraints4);
	    this.add(getJIterationsTextField(), gridBagConstraints5);
	    this.add(jLabel1, gridBagConstraints6);
	    this.add(getJToleranceTextField(), gridBagConstraints7);
	    this.add(jLabel2, gridBagConstraints8);
	    this.add(getJRelaxationTextField(), gridBagConstraints9);
	}

	/**
	 * This method initializes jContentPane	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
		}
		return jContentPane;
	}

	/**
	 * This method initializes jIterationsTextField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJIterationsTextField() {
		// Creates the field on the first call. initialize calls this getter before adding the
		// field, and both calls get the same instance.
		if (jIterationsTextField == null) {
			jIterationsTextField = new JTextField();			
		}
		return jIterationsTextField;
	}

	/**
	 * This method initializes jToleranceTextField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJToleranceTextField() {
		if (jToleranceTextField == null) {
			jToleranceTextField = new JTextField();			
		}
		return jToleranceTextField;
	}

	/**
	 * Returns the number of iterations selected
	 * @return
	 */
	public int getIterations() {
		int newVal = NumberIterations;
		
		try {
			// Integer parsing accepts only a plain decimal integer. Text such as "1e3", " 100" or
			// an empty field throws NumberFormatException, and the previous shared value is
			// returned unchanged. Zero and negative counts are accepted.
			newVal = new Integer( this.getJIterationsTextField().getText() ).intValue();
			NumberIterations = newVal;
		} catch (NumberFormatException e) {
			newVal = NumberIterations;
		}
		
		return newVal;
	}
	
	/**
	 * Returns the tolerance selected
	 * @return
	 */
	public double getTolerance() {
		double newVal = Tolerance;
		
		try {
			// Double parsing also accepts exponent forms such as "1e-4" and trims surrounding
			// whitespace. A failure keeps the last accepted tolerance.
			newVal = new Double( this.getJToleranceTextField().getText() ).doubleValue();
			Tolerance = newVal;
		} catch (NumberFormatException e) {
			newVal = Tolerance;
		}
		
		return newVal;
	}

	/**
	 * Returns the relaxation factor selected
	 * @return
	 */
	public double getRelaxation() {
		double newVal = Relaxation;
		
		try {
			// Uses the same parse-and-store pattern as getTolerance, so an accepted factor becomes
			// the default for every panel.
			newVal = new Double( this.getJRelaxationTextField().getText() ).doubleValue();
			Relaxation = newVal;
		} catch (NumberFormatException e) {
			newVal = Relaxation;
		}
		
		return newVal;
	}
	
	/**
	 * This method initializes jRelaxationTextField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJRelaxationTextField() {
		if (jRelaxationTextField == null) {
			jRelaxationTextField = new JTextField();			
		}
		return jRelaxationTextField;
	}
}
