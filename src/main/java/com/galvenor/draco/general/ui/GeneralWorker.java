package com.galvenor.draco.general.ui;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Runs a piece of work away from the event dispatch thread while a modal
 * progress dialog is shown. The constructor returns only once the work is done.
 */
public class GeneralWorker extends JDialog {

    /**
     * The work to perform. It runs off the event dispatch thread, so any user
     * interface work must be posted with SwingUtilities.invokeLater.
     */
    public interface WorkRoutine {
        /** Performs the work. */
        void doWork();
    }

    private final WorkRoutine routine;

    /** Set on the event dispatch thread once the work has finished. */
    private boolean finished = false;

    /** Unchecked failure thrown by the routine, rethrown to the caller. */
    private Throwable failure = null;

    /**
     * Shows the progress dialog and runs the routine, blocking until it has finished.
     *
     * @param owner the window the dialog belongs to
     * @param title the dialog title
     * @param message the message shown above the progress bar
     * @param r the work to perform
     */
    public GeneralWorker(Frame owner, String title, String message, WorkRoutine r) {
        super(owner, title, true);
        routine = r;
        initialize(message);
        setLocationRelativeTo(owner);

        // Two paths: on the event thread the work gets its own thread and the modal dialog pumps
        // events; elsewhere the dialog is posted to the event thread and the work runs on the
        // caller's thread.
        if (SwingUtilities.isEventDispatchThread()) {
            Thread worker = new Thread(this::work, title);
            worker.start();
            /* Modal: pumps events until work() has posted close() */
            if (!finished) {
                // If the work ends before this call, its queued dispose runs once the modal loop
                // starts, so setVisible still returns.
                setVisible(true);
            }
            try {
                // join makes the worker's write to failure visible here before it is read below.
                worker.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } else {
            /* Already off the event thread: show the dialog there and work here */
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (!finished) {
                        setVisible(true);
                    }
                }
            });
            // Runnables posted with invokeLater run in order, so the show above is handled before
            // the close posted by work().
            work();
        }

        // Only unchecked failures can reach here, since doWork declares no checked exceptions.
        // They are rethrown on the caller's thread.
        if (failure instanceof RuntimeException) {
            throw (RuntimeException) failure;
        }
        if (failure instanceof Error) {
            throw (Error) failure;
        }
    }

    private void initialize(String message) {
        // The user cannot close the dialog; it goes away only through the dispose posted by
        // work().
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setResizable(false);
        JProgressBar bar = new JProgressBar();
        bar.setIndeterminate(true);
        JPanel content = new JPanel(new BorderLayout(0, 8));
        content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        content.add(new JLabel(message), BorderLayout.NORTH);
        content.add(bar, BorderLayout.CENTER);
        setContentPane(content);
        pack();
        // Minimum width of 300, so a short message still gives a usable bar.
        if (getWidth() < 300) {
            setSize(300, getHeight());
        }
    }

    /** Runs the routine, then closes the dialog on the event thread. */
    private void work() {
        try {
            routine.doWork();
        } catch (RuntimeException | Error e) {
            failure = e;
        } finally {
            // Posted in finally, so the modal dialog closes even when the routine throws.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    finished = true;
                    dispose();
                }
            });
        }
    }
}
