/*
 * Undecorated startup window that shows an SVG image, a release label and a progress bar.
 * startup() runs the InitializeWorker steps in order on a background SwingWorker. Before each step
 * it posts that step's description and index to the progress bar through the event thread, and it
 * disposes the window after the last step. Losing focus brings the window back to the front. Any
 * file list given to the constructor is passed unchanged to InitializeWorker.
 */
package com.galvenor.draco.general.ui;

import com.galvenor.draco.application.InitializeWorker;
import com.sun.java.SwingWorker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Splash window shown while the application initializes.
 *
 */
public class SplashFrame extends JFrame 
{
    /**
     * Classpath resource path, loaded through VectorGraphicsPanel(String).
     */
    private static final String PATH_TO_SPLASH = "/com/galvenor/draco/main/ui/images/draco.svg";

    private static final int SPLASH_WIDTH = 400;

    private static final int SPLASH_HEIGHT = 275;

    private static final String SPLASH_TITLE = "Draco Initializing...";
    
    private VectorGraphicsPanel image_panel = null;
    
    private JLabel version_label = null;
    
    private JLabel status_label = null;
    
    private JProgressBar pbar = null;
    
    /**
     * Stays null when the no-argument constructor is used, and is passed to InitializeWorker as it
     * is.
     */
    private List<String> files = null;

    /**
     * This is the default constructor
     */
    public SplashFrame() 
    {
        super();
        initialize();
    }
    
    public SplashFrame(List<String> files)
    {
        // this() builds the UI first; files must be set before startup() is called.
        this();
        this.files = files;
    }
    
    
    /**
     * This method initializes this
     * 
     */
    private void initialize() 
    {
    	this.setSize(SPLASH_WIDTH, SPLASH_HEIGHT);
        this.setLayout(new BorderLayout());
        this.setBackground(Color.white);
        this.add(getImage_panel(), java.awt.BorderLayout.CENTER);
        this.setTitle(SPLASH_TITLE);
        //get progress bar
        JPanel tmppanel = new JPanel();
        tmppanel.setLayout(new BorderLayout());
        tmppanel.setBackground(Color.white);
        tmppanel.add(getVersionLabel(), java.awt.BorderLayout.CENTER);
        tmppanel.add(getPBar(), java.awt.BorderLayout.SOUTH);
        this.add(tmppanel, BorderLayout.SOUTH);
        // setUndecorated is only allowed while the frame is not yet displayable, which holds here
        // during construction.
        this.setUndecorated(true);
        this.setResizable(true);

        // Whenever focus is lost, the splash pulls itself back to the front and asks for focus
        // again.
        this.addFocusListener(new FocusListener()
        {

            public void focusLost(FocusEvent arg0)
            {
                toFront();
                requestFocus();
            }

            public void focusGained(FocusEvent arg0)
            {
                //No Op
            }

        });

    }

    /**
     * This method initializes image_panel	
     * 	
     * @return VectorGraphicsPanel	
     */
    private VectorGraphicsPanel getImage_panel() 
    {
        if(image_panel == null) {
            image_panel = new VectorGraphicsPanel(PATH_TO_SPLASH);
            image_panel.setBackground(Color.white);
        }
        return image_panel;
    }
    
    /**
     * This method initializes version_label	
     * 	
     * @return javax.swing.JLabel	
     */
    private JLabel getVersionLabel() 
    {
        if(version_label == null) {
            version_label = new JLabel();
            version_label.setText("Draco    Release 1.3");
            version_label.setHorizontalAlignment(JLabel.CENTER);
            version_label.setBackground(Color.white);
        }
        return version_label;
    }
    
    /**
     * This method initializes pbar	
     * 	
     * @return javax.swing.JProgressBar	
     */
    private JProgressBar getPBar() 
    {
        if(pbar == null) {
            pbar = new JProgressBar();
            pbar.setMinimum(0);
            // Step indexes run from 0 to total-1, so the maximum is total-1 and the last step
            // fills the bar; with 5 steps the values are 0 to 4.
            pbar.setMaximum(InitializeWorker.GetTotalSteps() - 1);
            pbar.setStringPainted(true);
            pbar.setString("Initializing...");
            pbar.setBackground(Color.white);
        }
        return pbar;
    }
    
    private void setStatus(final String str, final int step)
    {
        // setStatus is called from the worker thread, so the Swing update is posted to the event
        // thread; str and step are final so the Runnable can capture them.
        SwingUtilities.invokeLater(new Runnable()
        {
           
            public void run()
            {
                SplashFrame.this.getPBar().setValue(step);
                SplashFrame.this.getPBar().setString(str); 
            }
            
        });
    }
    
    public void startup()
    {
        SwingWorker sw = new SwingWorker()
        {

            @Override
            public Object construct()
            {
                // Runs every startup step off the event thread, so the splash keeps repainting.
                return doStartupIterations();
            }
            
            @Override
            public void finished()
            {
                // Disposal is posted through invokeLater so it runs on the event thread.
                SwingUtilities.invokeLater(new Runnable()
                {

                    public void run()
                    {
                        SplashFrame.this.dispose();
                    }
                    
                });
            }
            
        };
     
        // Starts the background work; startup() does not wait for it to finish.
        sw.start();
    }

    private Object doStartupIterations()
    {
        InitializeWorker iw = new InitializeWorker(files);
        
        for(int iteration = 0; iteration < iw.getTotalSteps(); iteration++)
        {
            // The status is posted before the step runs, so the bar names the step that is in
            // progress.
            setStatus(iw.getStepDescription(iteration), iteration);
            iw.doStep(iteration);
        }
        
        // The result only serves as construct()'s return value.
        return "All Done";
    }
}
