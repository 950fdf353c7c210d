package com.galvenor.draco.application;

import java.util.List;

/**
 * An interface specifying registrar windows for child frames.
 * <p>
 * ChildFrame objects are, by nature of being a GUI element,
 * collected by MainWindow objects.  By accepting a ChildFrameRegistrar,
 * the caller can then perform special operations on the window.
 * <p>
 * Note that the ChildFrameRegistrar is deliberately <em>not</em> meant to
 * be a Collection object--any methods which would modify the window list
 * are deliberately a set of black boxes to the caller.
 */
public interface ChildFrameRegistrar {
    /** Open a new window and place it in the MainWindow
     * @param frame The frame to insert
     */
    public ChildFrame openWindow(ChildFrame frame);
    
    /** Get all windows belonging to the specified class
     * @param windowClass The class to get windows from
     */
    
    public Object[] getWindowsByClass(Class windowClass);
    
    /** Gets all currently registered windows
     * @param windowClass A class which extends ChildFrame which windows 
     *                     may be instances of
     * @return Java List of all windows belonging to the specified class
     */
    public <T> List<T> getWindows(Class<T> windowClass);
}
