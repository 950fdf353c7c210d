package com.galvenor.draco.application;

import com.galvenor.draco.application.icons.IconLibrary;
import com.galvenor.draco.application.icons.VectorIcon;
import com.galvenor.draco.application.plugin.PluginRegistry;
import com.galvenor.draco.application.preferences.PreferencesManager;
import com.galvenor.draco.datamodel.StatTableModel;
import com.galvenor.draco.general.ui.SplashFrame;
import com.galvenor.draco.main.ui.MainWindow;

import gnu.getopt.Getopt;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import net.sourceforge.helpgui.gui.MainFrame;

import org.apache.bsf.BSFManager;

/** Manage the application lifecycle and child windows
 */
public class ApplicationManager {
    /** List of MainWindow objects */
    private static ArrayList<MainWindow> main_window_list = null;
    /** Whether the application was started in this class */
    private static boolean started_from_main = false;
    /** Name of the application */
    public static final String APP_NAME = "Draco";
    /** Application version */
    public static final String APP_VERSION = "Release 1.3";

    /** Whether to revert to Java look and feel, or native */
    private static final boolean USE_NATIVE_LF = true;
    
    /* FEATURE FLAGS */
    /** Background feature flag */
    public static final boolean ENABLE_BKGD = true;
    
    /** Path to help icon */
    private static final String PATH_TO_HELP_WINDOW_ICON = "/com/galvenor/draco/application/images/help.png";
    /** Help directory */
    private static String helpDirectory = "../doc";
    /** Plugin directory */
    private static String pluginDirectory = "../scripts/ruby/plugins";
    /** Help window */
    private static MainFrame HelpWindow = null;
    /** Help window style */
    private static final String HELPGUI_STYLE = "crystal";
    /** Help window title */
    private static final String HELP_TITLE = "Draco Help";
    /** Help window width */
    private static final int HELP_WIDTH = 800;
    /** Help window height */
    private static final int HELP_HEIGHT = 600;
    
    /** Splash window */
    private static SplashFrame Splash = null;
    /** Timeout to close splash window when using normal startup */
    private final static int MS_TO_SPLASH_CLOSE = 3000;
    
    /** Icon library */
    private static IconLibrary icons = null;

    /** Enable/disable auto shutdown when last MainWindow is destroyed */
    private static volatile boolean enableAutoShutdown = false;
    
    /** Application Plugin Registry */
    private static PluginRegistry pluginRegistry = null;
    
    /** Entry point for the application - responsible for initial UI setup,
     *  command line processing, and other initialization tasks.
     *  @param args Command line arguments
     */
    public static void main(String[] args) {
            
        // The look and feel is set before the splash or any window exists, so every component is
        // built with it. A failure is printed and startup continues with the default.
        InitializeLookAndFeel();
        // ProcessCommandLine may exit the JVM on -h before anything is shown. It returns null for
        // null args, and StartApplication passes that on as "no files".
        StartApplication(ProcessCommandLine(args));
    }
    
    /** Start the application with a splash screen.
     */
    private static void StartWithSplash(List<String> filesToLoad) {
        Splash = new SplashFrame(filesToLoad);
        // A null argument centres the splash on the screen.
        Splash.setLocationRelativeTo(null);
        Splash.setVisible(true);
        Splash.startup();
    }
        
    /** Gets the size of the window list
     *  @return The number of main windows in the window registrar 
     */
    public static int RequestWindowCount() {
        // The list exists only between StartApplication and the last auto-shutdown close, when
        // CloseWindow sets it to null.
        try {
            return main_window_list.size();
        } catch (IndexOutOfBoundsException e) {
            return 0;
        }
    }
    
    /** Creates a new MainWindow with no StatTableModel data 
     */
    public static void RequestNewWindow() {
        // All RequestNewWindow variants need StartApplication to have created the list. A window
        // is registered only after its constructor returns.
        MainWindow mw = new MainWindow();
        main_window_list.add(mw);
    }
    
    /** Creates a new MainWindow with raw double data and associated labels
     *  @param data 2-Dimensional array of data points
     *  @param labels Set of column labels
     */
    public static void RequestNewWindow(double data[][], String labels[]) {
        MainWindow mw = new MainWindow(data, labels);
        main_window_list.add(mw);
    }

    /** Creates a new MainWindow with a ready-made set of data 
     *  @param data The table model holding the data
     */
    public static void RequestNewWindow(StatTableModel data) {
        MainWindow mw = new MainWindow(data);
        main_window_list.add(mw);
    }
    
    /** Creates a new MainWindow with no StatTableModel data and returns it to the caller
     *  @return the newly created MainWindow object.
     */
    public static MainWindow RequestAndReturnNewWindow() {
        MainWindow mw = new MainWindow();
        main_window_list.add(mw);
        
        return mw;
    }

    /** Creates a new MainWindow with a ready-made set of data 
     *  and returns it to the caller
     *  @param data The table model holding the data
     *  @return the newly created MainWindow object.
     */
    public static MainWindow RequestAndReturnNewWindow(StatTableModel data) {
        MainWindow mw = new MainWindow(data);
        main_window_list.add(mw);        
        
        return mw;
    }
    
    
    /** Creates a new MainWindow for the given file and returns it to the caller
     *  @param file The file to open in the new window
     *  @return the newly created window as a ChildFrameRegistrar.
     */
    public static ChildFrameRegistrar RequestAndReturnNewWindow(File file) {
        MainWindow mw = new MainWindow(file);
        main_window_list.add(mw);        
        
        return mw;
    }
    
    /** Removes a MainWindow from the window list, exiting the application
     *  when the last window is gone and auto shutdown is enabled
     *  @param window The MainWindow to remove
     */
    public static void CloseWindow(Object window) {
        for (int i=0; i<main_window_list.size(); i++) {
            // Matches by identity, not equals, so only that exact instance is removed, and at most
            // one entry per call.
            if (main_window_list.get(i)==window) {
                main_window_list.remove(i);
                break;
            }
        }
        
        //No more open windows?
        if (main_window_list.size()==0 &&
            enableAutoShutdown) {
            //Request exit from within this class...
            main_window_list = null;
            // From here the list is null, so any further window request needs StartApplication to
            // run again. Only a start through main() ends the JVM.
            if (started_from_main) {
                System.exit(0);
            }
        }
    }
    
    /** Enable auto shutdown on last window closure.  
     *  This flag should only be set to true when
     *  starting from within main().
     *
     *  @param enable Whether to enable auto shutdown on last dialog closure
     *  This should usually be set false by default, and only true when in
     *  main()
     */
    public static void SetAutoShutdown(boolean enable) {
        // The flag is volatile because it is written by the startup worker steps and also from the
        // event dispatch thread in InitializeWorker.checkAndFixWindows.
        enableAutoShutdown = enable;
    }
    
    /** Closes all windows, stopping if a window refuses to close
     */
    public static void RequestExit() {
        // Index 0 is re-read on every pass, so the loop only moves on if a successful
        // closeWindow() takes its window out of the list. A false return stops the loop and leaves
        // that window and the rest open.
        while (main_window_list.size()>0) {
            if (main_window_list.get(0).closeWindow()==false) {
                break;
            }
        }
    }
    
    /** Opens a help window, setting it to the given topic.
     *  @param topic Name of page file, without extension
     */
    public static void RequestHelp(String topic) {
        // The help window is built once and reused. DISPOSE_ON_CLOSE disposes it on close, but the
        // reference is kept, so a later call just shows it again.
        if (HelpWindow==null) {
            /* Create the canvas... */
            HelpWindow = new MainFrame(helpDirectory, 1, HELPGUI_STYLE);
            /* ... and set various properties */
            HelpWindow.setTitle(HELP_TITLE);
            HelpWindow.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);        
            HelpWindow.setIconImage(new ImageIcon (
                ApplicationManager.class.getResource(PATH_TO_HELP_WINDOW_ICON)).getImage()
            );
            HelpWindow.setSize(HELP_WIDTH, HELP_HEIGHT);
        }
        //Show help window, if not visible already
        if (HelpWindow.isVisible()==false) {
            HelpWindow.setVisible(true);
        }
        
        // Navigates on every call, even when the window was already showing.
        HelpWindow.gotoTopic(topic);
        HelpWindow.requestFocus();
    }
    
    
    /* Start up the app startup thread */
    private static void StartApplication(List<String> files) {
        // This must run before any window request, because every Request*Window adds to this list.
        // started_from_main is what lets CloseWindow call System.exit.
        main_window_list = new ArrayList<MainWindow>();
        started_from_main = true;
        StartWithSplash(files);       
    }
    
    /** Gets an icon from the application icon library
     *  @param icon_alias Alias name of icon
     */
    public static VectorIcon GetIcon(String icon_alias) {
        try {
            // icons stays null until LoadIcons runs. Before then this returns null, and callers
            // such as ChildFrame.setIcon must cope with that.
            return icons.getIcon(icon_alias);
        } catch (NullPointerException e) {
            //Icons were not yet loaded
        }
        
        return null;
    }
    
    /** Loads icons from the library into memory.  This procedure is not threadsafe!
     */
    public static void LoadIcons() {
        icons = new IconLibrary(new PreferencesManager().getUIPrefs().getIconSize());
    }
    
    /** Gets the entire icon library for this application from memory
     * @return The icon library object
     */
    public static IconLibrary GetIconLibrary() {
        return icons;
    }
    
    /** Initialize the scripting engine
     */
    public static void InitializeScripting() {
        //Registers JRuby with the BSF framework
        BSFManager.registerScriptingEngine(
            "ruby", 
            "org.jruby.javasupport.bsf.JRubyEngine",
            new String[] {"rb"}
        );
    }

    /** Initializes the plugin system
     */
    public static void InitializePlugins() {
        // The registry is created once. Calling this again registers the directories again into
        // the same registry.
        if (pluginRegistry==null) {
            pluginRegistry = new PluginRegistry();
        }
        
        //Combined list of search directories
        List<String> directories = new ArrayList<String>(new PreferencesManager().getPluginPrefs().getDirectories());
        // Works on a copy, so the preference list is left unchanged. The command-line or default
        // plugin directory is put first, ahead of the preference directories.
        directories.add(0, pluginDirectory);
        
        pluginRegistry.register(directories);
    }    
    
    
    /** Gets the plugin registry for this Draco session
     * @return The plugin registry object
     */
    public static PluginRegistry GetPluginRegistry() {
        return pluginRegistry;
    }
    
    /** Instructs the main windows to reregister plugin
     *  objects (i.e. for the Plugin menu).
     */
    public static void NotifyNewPlugins() {
        // Needs the window list to exist, that is, StartApplication has run and the list has not
        // been cleared by auto shutdown.
        for (MainWindow mw: main_window_list) {
            mw.notifyPluginsUpdated();
        }
    }
    
    /** Apply a specific Look and Feel
     *  @param LNF The qualified classname of the look and feel
     */
    public static void ApplyLookAndFeel(String LNF) {
        try {
            // If setting the look and feel throws, no window is updated, so they all keep the
            // previous one.
            UIManager.setLookAndFeel(LNF);
        
            //Update the application windows
            for (MainWindow mw: main_window_list) {
                SwingUtilities.updateComponentTreeUI(mw);
            }
            
            //Update the help window, if it exists
            if (HelpWindow!=null) {
                SwingUtilities.updateComponentTreeUI(HelpWindow);                
            }
        } catch (Exception e) {
            System.out.println("Change of LNF failed...");
        }
    }
    
    
    
    /** Sets the look and feel of the application
     */
    private static void InitializeLookAndFeel() {
        try {
            // The stored preference wins. When it is null, the platform's system look and feel is
            // used.
            String lookAndFeel = (new PreferencesManager()).getUIPrefs().getLookAndFeel();
            if(lookAndFeel !=null) {
                UIManager.setLookAndFeel(lookAndFeel);
            } else {
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            }
        } catch (Exception e) {
            System.out.println("Change of LNF failed...");
        }
    }
    
    
    /** Processes the command line arguments
     * Returns the List of normal parameters, and handles special options
     */
    private static List<String> ProcessCommandLine(String[] args) {
        // A null args array yields null, not an empty list. InitializeWorker treats both as no
        // files.
        if (args==null) {
            return null;
        }
        
        // "hd:p:" means -h takes no argument and -d and -p each need one. With error output turned
        // off, unknown options come back as '?' and the switch ignores them.
        Getopt g = new Getopt(APP_NAME, args, "hd:p:");
        int c;
        g.setOpterr(false);
        
        while ((c = g.getopt()) != -1) {
            switch (c) {
                case 'h':
                    /* Print command line options */
                    ApplicationManager.OutputCommandLineOptions();
                    // Exits before the splash or any window is created.
                    System.exit(0); //Terminate the application
                break;

                case 'd':
                    /* Set the help file directory */
                    helpDirectory = g.getOptarg();
                break;

                case 'p':
                    /* Set the plugin directory */
                    pluginDirectory = g.getOptarg();
                break;
            }
        }
        
        /*Extract extra parameters, interpret as files for GUI startup */
        List<String> fileNames = new ArrayList<String>();
        // getOptind() is the index of the first non-option argument. For {"-d", "docs", "a.csv"}
        // it is 2, giving the file list ["a.csv"].
        for (int xargs=g.getOptind(); xargs < args.length; xargs++) {
            fileNames.add(args[xargs]);
        }
        
        return fileNames;
    }
    
    /** Outputs the command line options to standard output */
    private static void OutputCommandLineOptions() {
        System.out.println(
                APP_NAME + " " + APP_VERSION +"\n" +
                "Copyright 2006-2008 Example Vendor\n\n" +
                "Command Line Options:\n" +
                "\t-h      \t" +
                    "Display this help message and exit\n" +
                "\t-d <dir>\t" +
                    "Specify the path to the online help files\n" +
                "\t-p <dir>\t" +
                    "Specify the path to the plugins directory\n" +
                        "\n"
                
        );
    }
    
}
