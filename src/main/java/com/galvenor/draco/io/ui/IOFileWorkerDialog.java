/*
 * Runs an IOWorker's steps on a SwingWorker background thread while a modal dialog shows a
 * progress bar and the worker's status text. The constructor builds the UI and sizes the bar to
 * getTotalSteps. It then starts the thread at once, so work can begin before the dialog is shown.
 * doIterations loops over the steps and posts each update to the event thread through
 * updateStatus. The loop ends when the steps run out, a step fails, or closing the window
 * interrupts the thread, and finished then disposes the dialog.
 */
package com.galvenor.draco.io.ui;

import com.sun.java.SwingWorker;

import java.awt.Dimension;

import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class IOFileWorkerDialog extends JDialog {

	private JPanel jContentPane = null;

	private IOWorker ioworker = null;

	private JPanel jPanel = null;
	private JProgressBar jProgressBar = null;
	private JPanel jPanel1 = null;
	private JLabel statuslabel = null;

	private SwingWorker workerthread = null;

	/**
	 * @param worker the IO task whose steps are run and shown
	 */
	public IOFileWorkerDialog(IOWorker worker) {
		super(worker.getParentWindow(), true);
		ioworker = worker;
		initialize();
		setLocationRelativeTo(ioworker.getParentWindow());
		build_worker();
	}

	/**
	 * This method initializes this
	 *
	 * @return void
	 */
	private void initialize() {
		this.setSize(300, 87);
		this.setPreferredSize(new Dimension(300, 150));
		this.setResizable(false);
		this.setContentPane(getJContentPane());
		this.setTitle(ioworker.getWorkerTitle());
		getJProgressBar().setMaximum(ioworker.getTotalSteps());
		getJProgressBar().setMinimum(0);
		this.addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent e) {
				if (workerthread != null)
					workerthread.interrupt();
				setVisible(false);
				dispose();
			}
		});
	}

	/**
	 * This method initializes jContentPane
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			// The nested getJContentPane call returns the panel just assigned, so BoxLayout is
			// given its own container.
			jContentPane.setLayout( new BoxLayout(getJContentPane(), BoxLayout.Y_AXIS ));
			jContentPane.add(getJPanel(), null);
			jContentPane.add(getJPanel1(), null);
		}
		return jContentPane;
	}
	/**
	 * This method initializes jPanel
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
			jPanel = new JPanel();
			jPanel.add(getJProgressBar(), null);
		}
		return jPanel;
	}
	/**
	 * This method initializes jProgressBar
	 *
	 * @return javax.swing.JProgressBar
	 */
	private JProgressBar getJProgressBar() {
		if (jProgressBar == null) {
			jProgressBar = new JProgressBar();
			jProgressBar.setPreferredSize(new Dimension(275, 14));
		}
		return jProgressBar;
	}
	/**
	 * This method initializes jPanel1
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel1() {
		if (jPanel1 == null) {
			statuslabel = new JLabel();
			statuslabel.setText("JLabel");
			jPanel1 = new JPanel();
			jPanel1.add(statuslabel, null);
		}
		return jPanel1;
	}

	/**
	 * This is called from the worker thread, so the changes are queued with invokeLater to reach
	 * the components on the event thread. The bar shows iteration-1, the steps done before the
	 * current one, so reporting getTotalSteps leaves it one short of its maximum.
	 */
	private void updateStatus(final int iteration, final String status) {
		SwingUtilities.invokeLater( new Runnable() {
			public void run() {
				jProgressBar.setValue(iteration-1);
				statuslabel.setText(status);
			}
		});
	}

	private Object doIterations() {
			try {
				int i = 0;
				// the step number is read before each step and checked before the next one
				while (i < ioworker.getTotalSteps()) {
					// With getStepNumber returning 1, 2 and 3 and three total steps, the loop runs
					// three steps and stops once the 3 read before the last step meets the limit.
					i = ioworker.getStepNumber();
					updateStatus(i, ioworker.getStatus());
					ioworker.doStep();
					if (!ioworker.stepSuccess()) {
						updateStatus(ioworker.getTotalSteps(), "Failure");
						return("All Done");
					}
					// Thread.interrupted clears the flag and is only tested between steps, so a
					// close during doStep takes effect after that step returns.
					if (Thread.interrupted()) {
						throw new InterruptedException();
					}
				}
			} catch (InterruptedException e) {
				updateStatus(ioworker.getTotalSteps(), "Failure");
				return("Interrupted");
			}
			return("All Done");
	}

	private void build_worker() {
		workerthread = new SwingWorker() {
			 public Object construct() {
				 return doIterations();
			}
			 public void finished() {
				 SwingUtilities.invokeLater( new Runnable() {
					 public void run() {
						 dispose();
					 }
				 });

			 }
		 };
		workerthread.start();
	}

}
