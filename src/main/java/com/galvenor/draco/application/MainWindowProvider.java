package com.galvenor.draco.application;

import com.galvenor.draco.main.ui.MainWindow;

/**
 * Implemented by objects that belong to a Draco main window and can hand it out.
 */
public interface MainWindowProvider {

    /**
     * @return the main window this object belongs to
     */
    MainWindow getMainWindow();
}
