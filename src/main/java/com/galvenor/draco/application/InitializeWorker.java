package com.galvenor.draco.application;

import com.galvenor.draco.io.GeneralLoadWorksheet;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

/** Worker for the Splash screen tasks
 */
public class InitializeWorker {

    /** Time to let the application boot before using the splash screen animation */
    private static final long INIT_MS = 1000;
    /** How long in ms to wait after the last task has been completed 
     *  before allowing the user to interact with the application 
     */
    private static final long SLEEP_MS = 2000;    
    /** Index of the last internal step which must be done before any files are loaded */
    private static final int REQUIRED_TO = 3;
    /** All descriptions for the required tasks */
    private static final String MESSAGES[] = {
        "Initializing...",
        "Loading and Sizing Graphics",
        "Initializing Scripting Engines",
        "Loading Plugins",
        "Creating the Main Window",
        "Advertising..."
    };

    /** The list of all file names, to attempt to load */
    private List<String> files = null;
    
    /** The list of all file loaders */
    private List<GeneralLoadWorksheet> loaders = null;
    
    /** Gets the total number of steps that the worker will process. */
    public static int GetTotalSteps() {
        // This is the step count when no files are given: the six MESSAGES. The instance
        // getTotalSteps differs once files are given.
        return MESSAGES.length;
    }
    
    /** Create a new worker.
     * @param file_set The files to load, or null if we only want to start the app.
     */
    public InitializeWorker(List<String> file_set) {
        this.files = file_set;
        
        //Pre-allocate the loaders list
        loaders = new ArrayList<GeneralLoadWorksheet>();
    }
    
    /* Whether this worker has files assigned to it to load */
    private boolean hasFiles() {
        if (files==null) {
            return false;
        }
        
        if (files.size()==0) {
            return false;
        }
        
        return true;
    }
    
    /** Get the length of the jobs */
    public int getTotalSteps() {
        // With two files the total is 3 + 2 + 2 = 7. Steps 0–3 are internal, 4 and 5 load the
        // files, and 6 validates. In that case MESSAGES steps 4 and 5 never run, and
        // checkAndFixWindows supplies a window if none opened.
        if (hasFiles()==false) {
            return MESSAGES.length;
        } else {
            //REQUIRED_TO: My internal tasks which must be done first
            //2: Initial step, final validation step
            //File list
            return REQUIRED_TO + 2 + files.size();
        }
    }
    
    /** Gets the description of a step.
     * @param num The step to retrieve a description of
     * @return The step description
     */
    public String getStepDescription(int num) {
        //No files to load, and num is in range
        if (num >= 0 &&
            num < getTotalSteps() &&
            hasFiles()==false) {
            // Without files, the step number indexes MESSAGES directly.
            return MESSAGES[num];
        }
        
        /* Internal steps */
        if (num <= REQUIRED_TO) {
            return MESSAGES[num];
        }
        
        
        if (num < getTotalSteps()) {
            //File steps start after the internal steps
            try {
                // Step 4 maps to file index 0. The last step maps to files.size(), whose
                // out-of-range index selects the "Validating..." text.
                return getFileLoading(num - REQUIRED_TO - 1);
            } catch (IndexOutOfBoundsException e) {
                return "Validating...";
            }
        }
        
        //Default: num is too large
        return "Starting Up...";
        
    }
    
    /** Get the status message for a file loading stage.
     */
    private String getFileLoading(int idx) throws IndexOutOfBoundsException {
        File f = new File(files.get(idx));
        String c = ("Loading " + f.getName());
        
        if (c==null) {
            return "Loading file..."; //Reasonable lower bound
        } else {
            return c;
        }
    }
    
    /** Step through the initialization process
     * @param num The current step to through
     */
    public void doStep(int num) {
        // With files, every step after REQUIRED_TO is a file load. The index files.size() throws
        // out of range, and that is what triggers the final validation step.
        if (hasFiles() && num > REQUIRED_TO) {
            try {
                loadFile(num - REQUIRED_TO - 1);
            } catch (IndexOutOfBoundsException e) {
                //Done... we should validate the windows
                checkAndFixWindows();
            }
            
        } else {        
            switch (num) {
                case 0:
                    //Give the program enough time to load before doing things
                    advertise(INIT_MS);
                    // Auto shutdown stays off while windows are being set up, so the window count
                    // falling to zero during startup cannot exit the application.
                    ApplicationManager.SetAutoShutdown(false);
                break;

                case 1:
                    loadGraphics();
                break;

                case 2:
                    ApplicationManager.InitializeScripting();
                break;                

                case 3:
                    //Initialize plugins
                    ApplicationManager.InitializePlugins();            
                break;

                case 4:
                    //Create the main window
                    createMainWindow();
                break;

                case 5:
                    advertise(SLEEP_MS);
                    // Auto shutdown is turned on only after the final pause of the no-file
                    // sequence.
                    ApplicationManager.SetAutoShutdown(true);
                break;
            }
        }
    }
    
    private void loadGraphics() {
        ApplicationManager.LoadIcons();
    }
    
    /** Block until all windows are done loading, and validate that we have at 
     * least one MainWindow.
     */
    private void checkAndFixWindows() {
        // Polls every 500 ms until no loader reports loading, sleeping at least once. An interrupt
        // abandons the wait and goes straight on to validation.
        boolean anyLoading = true;

        while (anyLoading) {
            anyLoading = false;
            for (GeneralLoadWorksheet file: loaders) {
                if (file.isLoading()) {
                    anyLoading = true;
                    break;
                }
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                System.err.println(
                                    "Interrupted while waiting for file " +
                                    "loading to complete..."
                                  );
                break;
            }
        }
        
        //Validate window count.  Must do in the EDT.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (ApplicationManager.RequestWindowCount()==0) {
                    ApplicationManager.RequestNewWindow();
                }
                
                ApplicationManager.SetAutoShutdown(true);
            }
        } );
    }
        
    private void createMainWindow() {
        // The window is created later on the event dispatch thread. This step returns before the
        // window exists.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                ApplicationManager.RequestNewWindow();
            }
        } );
    }
    
    /* Loads a file into a new window, in idx step */
    private void loadFile(int idx) throws IndexOutOfBoundsException {
        // Throws IndexOutOfBoundsException when idx equals files.size(), which doStep uses as the
        // end-of-files signal.
        String fileName = files.get(idx);
        ApplicationManager.RequestAndReturnNewWindow(new File(fileName));
    }
    
    
    /** Sleep the thread so the UI can work in the background
     */
    private void advertise(long ms) {
        try{
            // An interrupt only shortens the pause. The step that called this still carries on.
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            System.err.println("Problem advertising...");
        }
    }
    
}
