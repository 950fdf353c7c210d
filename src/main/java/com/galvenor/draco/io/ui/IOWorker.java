/*
 * Declares the stepwise task that IOFileWorkerDialog drives: its title, parent window, step
 * counts, status and per-step success.
 */
package com.galvenor.draco.io.ui;

import javax.swing.JFrame;

public interface IOWorker {
	public String getWorkerTitle();
	public void doStep();
	public int getStepNumber();
	public int getTotalSteps();
	public String getStatus();
	public boolean stepSuccess();
	public JFrame getParentWindow();
}
