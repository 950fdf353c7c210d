/*
 * Builds a modal dialog that reports a plugin failure with two fixed message lines, a details text
 * area holding the exception text, and a Close button. Every constructor reaches the
 * three-argument one, which stores the error and then builds the layout in initialize. The details
 * pane starts visible. actionPerformed hides or shows it by removing it from, or re-adding it to,
 * acceptsDetails, and Close disposes the dialog.
 */
package com.galvenor.draco.application.plugin.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.jruby.exceptions.RaiseException;

/**
 * <c>PluginErrorDialog</c> displays an error dialog to inform the user about
 * the error which occurred.  The error detail is shown in a scrollable text area;
 * for JRuby errors it holds the error message followed by the stack trace.
 */

public class PluginErrorDialog extends JDialog implements ActionListener {
	
    /**
     * Title used by the two-argument constructor.
     */
    private static final String PLUGIN_ERROR_DEFAULT = "Plugin Error";
	/**
	 * Each entry becomes its own left-aligned label row in the top panel, in array order.
	 */
	private static final String[] PLUGIN_ERROR_MESSAGE = 
    {
        "An error has occurred while processing a Plugin.",
        "The operation cannot proceed."
    };

    /**
     * Must be non-null before initialize runs, because initialize reads its message.
     */
    private Exception error;
    private String contact = null;
    
    private JButton closeButton = null;
    private JButton detailsButton = null;
    /**
     * Whether detailsPane is currently a child of this panel is the only record of the details
     * toggle state.
     */
    private JPanel acceptsDetails = null;
    private JScrollPane detailsPane = null;
    private JTextArea details = null;
	

    public PluginErrorDialog(Frame parent, Exception error) {
    	this(parent, PLUGIN_ERROR_DEFAULT, error);
    }

    public PluginErrorDialog(Frame parent, String title, Exception error) {
    	// Passing true makes the dialog modal, so setVisible(true) blocks the caller until the
    	// dialog is disposed.
    	super(parent, title, true);
    	this.error = error;
    	// Runs only after error is assigned, since building the details text depends on it.
    	initialize();
    	
    	// Placed after initialize so centering uses the final 400x300 size.
    	setLocationRelativeTo(parent);
    }
    
    public PluginErrorDialog(Frame parent, String title, String contact, Exception error) {
    	this(parent, title, error);
    	this.contact = contact;
    }
	
	private void initialize() {
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setSize(new Dimension(400,300));
        
        // Init a border layout on the contentPane.
        this.getContentPane().setLayout(new BorderLayout());
        
        JPanel error_panel = new JPanel();
        error_panel.setBorder(BorderFactory.createEmptyBorder(10, 5, 10, 5));
        error_panel.setLayout(new BoxLayout(error_panel, BoxLayout.Y_AXIS));
        

    	for (int i = 0; i < PLUGIN_ERROR_MESSAGE.length; i++) {
            JPanel error_message = new JPanel();
            error_message.setLayout(new FlowLayout(FlowLayout.LEFT));
            error_message.add(new JLabel(PLUGIN_ERROR_MESSAGE[i]));
            error_panel.add(error_message);
    	}
        
        getContentPane().add(error_panel, BorderLayout.NORTH);

        acceptsDetails = new JPanel();
        acceptsDetails.setLayout(new BorderLayout());
        acceptsDetails.setBorder(BorderFactory.createEmptyBorder(10,5,10,5));
        
        JPanel detailsTogglePanel = new JPanel();
        detailsTogglePanel.setLayout(new FlowLayout());
        ((FlowLayout)detailsTogglePanel.getLayout()).setAlignment(FlowLayout.LEFT);
        
        detailsButton = new JButton("Details >>");
        detailsButton.addActionListener(this);
        detailsTogglePanel.add(detailsButton);
        
        /*
         * If the error detail is contained in a JRuby RaiseException
         * object, then it's possible to use the asJavaString method
         * of the inner RubyException message.  Otherwise, just display
         * the exception's message.
         */
        
        String errorDetail = null;
        // Plain exception message, kept unless the error came from JRuby.
        errorDetail = error.getMessage();

        if (error instanceof RaiseException) {
        	RaiseException re = (RaiseException) error;
        	
        	StringBuffer errMsg = new StringBuffer();
        	
        	// For JRuby errors the message is taken from the wrapped Ruby exception.
        	errMsg.append(re.getException().getMessage().toString());
        	errMsg.append("\n\n");
        	errMsg.append("Stacktrace:\n");
        	// Adds line breaks so each frame and its method appear on separate lines; for example
        	// "file:/a.rb:3:in `foo'" becomes "\nfile:/a.rb:3:\nin `foo'".
        	errMsg.append(re.getException().getBacktrace().toString().replaceAll("file:", "\nfile:").replaceAll(":in", ":\nin"));
        	
        	errorDetail = errMsg.toString();
        }

        details = new JTextArea(errorDetail);
        details.setEditable(false);
        
        detailsPane = new JScrollPane(details);
        detailsPane.setMinimumSize(new Dimension(180, 100));
        
        // Adding the pane here means details show from the start, so the first Details click hides
        // them.
        acceptsDetails.add(detailsPane, "Center");
        getContentPane().add(acceptsDetails, "Center");
        
        JPanel closePanel = new JPanel();
        closePanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        
        closeButton = new JButton("Close");
        closeButton.addActionListener(this);
        
        closePanel.add(closeButton);
        
        getContentPane().add(closePanel, BorderLayout.SOUTH);
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent ae) {
        // A null parent means the pane was removed by an earlier click, so this click re-adds it
        // and lays the dialog out again.
        if (ae.getSource() == detailsButton && detailsPane.getParent() == null) {
        	acceptsDetails.add(detailsPane, "Center");
        	detailsPane.doLayout();
        	this.doLayout();
        } else if (ae.getSource() == detailsButton) {
        	// Otherwise the pane is present, so this click removes it and repaints the emptied
        	// panel.
        	acceptsDetails.remove(detailsPane);
        	acceptsDetails.repaint();
        } else if (ae.getSource() == closeButton) {
	        // Releases the dialog, which ends the modal wait in the caller.
	        this.dispose();
	    }
	}

}
