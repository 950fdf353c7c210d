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
 * A modal error dialog whose details pane starts out shown; the Details button toggles it.
 */
public class PluginErrorDialog extends JDialog implements ActionListener {
    private static final String PLUGIN_ERROR_DEFAULT = "Plugin Error";
    private static final String [] PLUGIN_ERROR_MESSAGE = new String[] {
            "An error has occurred while processing a Plugin.",
            "The operation cannot proceed."};
    
    private JButton closeButton = null;
    private JButton detailsButton = null;
    private JPanel acceptsDetails = null;
    private JScrollPane detailsPane = null;
    private JTextArea details = null;
    private Exception e;
    private String contact = null;
    
    /**
     * Creates a new PluginErrorDialog with default title.
     * 
     * @param f the parent frame this dialog is modal to
     * @param e the exception being dealt with.  It's message is used
     *     in the details section.
     */
    public PluginErrorDialog(Frame f, Exception e) {
        this(f, PLUGIN_ERROR_DEFAULT, e);
    }
    
    /**
     * Creates a new PluginErrorDialog.
     * 
     * @param f the parent frame this dialog is modal to
     * @param title the title for the window
     * @param e the exception being dealt with.  It's message is used
     *     in the details section.
     */
    public PluginErrorDialog(Frame f, String title, Exception e) {
        // Modal, so a caller's setVisible(true) blocks until the dialog closes. The constructor
        // itself does not show it.
        super(f, title, true);
        this.e = e;
        initialize();
        // Centred after initialize so the 400x300 size is already set.
        this.setLocationRelativeTo(f);
    }
    
    /**
     * Creates a new PluginErrorDialog
     * 
     * @param f the parent frame this dialog is modal to
     * @param title the title for the window
     * @param contact the contact information of the plugin (currently unused)
     * @param e the exception being dealt with.  It's message is used
     *     in the details section.
     */
    public PluginErrorDialog(Frame f, String title, String contact, Exception e) {
        this(f, title, e);
        // contact is stored only after the dialog is built, so initialize never sees it.
        this.contact = contact;
    }
    
    /** 
     * Initialize the GUI
     */
    private void initialize() {
        // Closing the window behaves the same as pressing Close.
        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        this.setSize(new Dimension(400, 300));
        
        this.getContentPane().setLayout(new BorderLayout());
        JPanel topPanel = new JPanel();
        topPanel.setBorder(BorderFactory.createEmptyBorder(10, 5, 10, 5));
        topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.Y_AXIS));
        for(int i = 0; i < PLUGIN_ERROR_MESSAGE.length; i++) {
            JPanel line = new JPanel();
            ((FlowLayout)(line.getLayout())).setAlignment(FlowLayout.LEFT);
            line.add(new JLabel(PLUGIN_ERROR_MESSAGE[i]));
            topPanel.add(line);
        }

        this.getContentPane().add(topPanel, BorderLayout.NORTH);
        
        acceptsDetails = new JPanel();
        acceptsDetails.setLayout(new BorderLayout());
        acceptsDetails.setBorder(BorderFactory.createEmptyBorder(10, 5, 10, 5));
        
        JPanel detailbtnpanel = new JPanel();
        detailbtnpanel.setLayout(new FlowLayout());
        ((FlowLayout)(detailbtnpanel.getLayout())).setAlignment(FlowLayout.LEFT);
        
        detailsButton = new JButton("Details >>");
        detailsButton.addActionListener(this);
        detailbtnpanel.add(detailsButton);
        
        String details_text = this.e.getMessage();
        
        // For a JRuby RaiseException, the Ruby message and backtrace replace the Java message. A
        // line break is inserted before each "file:", so each frame starts its own line.
        if ( e instanceof RaiseException) {
            RaiseException rbe = (RaiseException)e;
            StringBuffer buf = new StringBuffer();
            buf.append( rbe.getException().message.asJavaString());
            buf.append("\n\n");
            buf.append("Stacktrace:\n");
            buf.append(rbe.getException().getBacktrace().toString().replaceAll("file:", "\nfile:"));
            details_text = buf.toString();
        }
        
        details = new JTextArea(details_text);
        details.setEditable(false);
        detailsPane = new JScrollPane(details);
        detailsPane.setMinimumSize(new Dimension(180,100)); /*TODO: Center this method in screen? */
        // Adding the pane here makes it visible at first, so the first Details click removes it.
        acceptsDetails.add(detailsPane, BorderLayout.CENTER);
        
        this.getContentPane().add(acceptsDetails, BorderLayout.CENTER);
        
        JPanel btnpanel = new JPanel();
        btnpanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        
        closeButton = new JButton("Close");
        closeButton.addActionListener(this);
        
        btnpanel.add(closeButton);
        
        this.getContentPane().add(btnpanel, BorderLayout.SOUTH);
    }

    /**
     * Handles events
     * 
     * @param e ActionEvent generated by GUI
     */
    public void actionPerformed(ActionEvent e) {
        // A null parent means the pane is currently removed, so this click puts it back.
        if ( e.getSource() == detailsButton && detailsPane.getParent() == null ) {
            
            this.acceptsDetails.add(this.detailsPane, BorderLayout.CENTER);
            this.detailsPane.doLayout();
            this.doLayout();
            
        } else if (e.getSource() == detailsButton ) {
            this.acceptsDetails.remove(this.detailsPane);
            this.acceptsDetails.repaint();
        } else if (e.getSource() == closeButton ) {
            
            this.dispose();
            
        }
        
    }
    
}
