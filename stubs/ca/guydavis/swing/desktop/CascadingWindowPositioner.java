/*
 * Stand-in for ca.guydavis.swing.desktop.CascadingWindowPositioner, which no
 * package registry serves. It holds only the members Draco calls.
 */
package ca.guydavis.swing.desktop;

import java.awt.Point;
import java.util.List;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

/**
 * Places each new internal frame down and to the right of the open ones,
 * starting again at the top left when the desktop's edge is reached.
 */
public class CascadingWindowPositioner {

    /** Offset between two cascaded frames */
    private static final int OFFSET = 24;

    private JDesktopPane desktop = null;

    /** @param desktop The desktop the frames are placed on */
    public CascadingWindowPositioner(JDesktopPane desktop) {
        this.desktop = desktop;
    }

    /**
     * @param frame The frame to place
     * @param openFrames The frames already shown
     * @return Where the frame goes
     */
    public Point getPosition(JInternalFrame frame, List<JInternalFrame> openFrames) {
        int step = 0;
        for (JInternalFrame f : openFrames) {
            if (f != frame && f.isVisible()) {
                step++;
            }
        }
        int x = step * OFFSET;
        int y = step * OFFSET;
        if (desktop.getWidth() > 0 && desktop.getHeight() > 0) {
            int room = Math.max(1, Math.min(desktop.getWidth() - frame.getWidth(),
                    desktop.getHeight() - frame.getHeight()) / OFFSET);
            x = (step % room) * OFFSET;
            y = x;
        }
        return new Point(x, y);
    }
}
