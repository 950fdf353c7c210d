package com.galvenor.draco.io.clipboard;

import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * Wraps an image so that it can be put on the system clipboard.
 */
public class ClipboardImage implements Transferable {

    /**
     * Held by reference, so later changes to the image show in what is transferred.
     */
    private final Image image;

    /**
     * @param image the image to transfer
     */
    public ClipboardImage(Image image) {
        this.image = image;
    }

    /** @return the only flavor offered, {@link DataFlavor#imageFlavor} */
    public DataFlavor[] getTransferDataFlavors() {
        // A new array each call, so callers cannot alter the offered flavors.
        return new DataFlavor[] {DataFlavor.imageFlavor};
    }

    /** @return true for {@link DataFlavor#imageFlavor} */
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return DataFlavor.imageFlavor.equals(flavor);
    }

    /** @return the image, for {@link DataFlavor#imageFlavor} */
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        // The Transferable contract requires this exception for any other flavor.
        if (!isDataFlavorSupported(flavor)) {
            throw new UnsupportedFlavorException(flavor);
        }
        return image;
    }
}
