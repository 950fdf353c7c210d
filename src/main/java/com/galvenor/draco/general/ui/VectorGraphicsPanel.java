package com.galvenor.draco.general.ui;

import com.kitfox.svg.SVGDiagram;
import com.kitfox.svg.SVGException;
import com.kitfox.svg.SVGUniverse;
import com.kitfox.svg.app.beans.SVGPanel;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URI;

/**
 * Panel that displays an SVG image, scaled to fit.
 *
 */
public class VectorGraphicsPanel extends SVGPanel 
{
    /**
     * Default SVG image id to look for and load
     */
    private static final String SVG_ID = "svg0";
    private boolean center_x = true;
    /**
     * By default the image is centred horizontally but stays at the top.
     */
    private boolean center_y = false;
    
    /**
     * Specify location of SVG image to load
     * 
     * @param path absolute file path if fromFile is true, otherwise a resource path relative to the classpath root
     * @param fromFile true=[absolute path] file, false=relative to classpath resource
     */
    public VectorGraphicsPanel(String path, boolean fromFile)
    {
        InputStream is = null;
        if (fromFile) {
            is = getFileInputStream(path);
        }
        else {
            is = getResourceInputStream(path);
        }
        if (is != null) {
            loadSVG(is);
        }
    }
    
    /**
     * Specify location of SVG image to load (resource), always relative to classpath root
     * 
     * @param path (relative to classpath root)
     */
    public VectorGraphicsPanel(String path)
    {
        this(path, false);
    }
    
    private InputStream getFileInputStream(String path)
    {
        InputStream is = null;
        try {
            is = new FileInputStream(new File(path));
        }
        catch (FileNotFoundException fnfe) {
            System.err.println("File not found: " + path);
            fnfe.printStackTrace();
        }
        return is;
    }
    
    private InputStream getResourceInputStream(String path)
    {        
        // Class.getResourceAsStream resolves a name without a leading slash against the library's
        // package, so a path relative to the classpath root needs a leading "/". A missing
        // resource gives null, and then nothing is loaded.
        return SVGPanel.class.getResourceAsStream(path);
    }
    
    private void loadSVG(InputStream is)
    {
        SVGUniverse splashImgUniverse = new SVGUniverse();
        URI splashSvgUri = null;
        // The stream is closed whether or not loading succeeds. On failure the URI stays null and
        // is still set on the panel.
        try (InputStream in = is) {
            splashSvgUri = splashImgUniverse.loadSVG(in, SVG_ID);
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
        setSvgUniverse(splashImgUniverse);
        setSvgURI(splashSvgUri);
        setScaleToFit(true);
        setAntiAlias(true);
        setSvgURI(splashSvgUri);
    }

    /**
     * Center horizontally when scaling to fit and the panel is relatively wider than the image (default is true)
     */
    public void setCenterX(boolean b)
    {
        center_x = b;
    }
    
    /**
     * Center vertically when scaling to fit and the panel is relatively taller than the image (default is false)
     */
    public void setCenterY(boolean b)
    {
        center_y = b;
    }

    /**
     * Renders the diagram scaled to fit the panel, optionally centered
     * 
     * @param g - the graphics (2D) in which to draw
     */
    @Override
    public void paintComponent(Graphics g)
    {
        if (!isScaleToFit()) {
            super.paintComponent(g);
            return;
        }
        
        //java.awt.Component stuff; we have to do this or else it won't fill the entire JFrame with the background color:
        g.setColor(getBackground());
        g.fillRect(getBounds().x, getBounds().y, getBounds().width, getBounds().height);

        final Graphics2D g2 = (Graphics2D) g;
        final SVGDiagram diagram = getSvgUniverse().getDiagram(getSvgURI());

        if (diagram == null){
        	return; //got nothing to render...
        }
        //set the anti-aliasing rendering hint
        Object antiAlias = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        final Dimension cSize = getSize();
        final int width = cSize.width;
        final int height = cSize.height;
        final Rectangle2D.Double bounds = new Rectangle2D.Double();
        diagram.getViewRect(bounds);
        
        final AffineTransform at = new AffineTransform();
        double xScale = (double) width / bounds.width;
        double yScale = (double) height / bounds.height;
        // The smaller ratio keeps the aspect ratio; in the example below, xScale is 2 and yScale
        // is 0.5.
        double scale = Math.min(xScale, yScale);
        at.setToScale(scale, scale);
        double centerX = 0d;
        double centerY = 0d;
        // Only the axis with room to spare gets an offset; when the two ratios are equal, neither
        // does.
        if (xScale != scale && center_x) {
            // The offset is in image units because the translation follows the scale. Panel
            // 400x100, image 200x200: scale 0.5, offset ((400/0.5) - 200)/2 = 300 units. That is
            // 150 pixels on each side of the 100-pixel-wide image.
            centerX = ((width / scale) - bounds.width) / 2;
        }
        if (yScale != scale && center_y) {
            centerY = ((height / scale) - bounds.height) / 2;
        }
        at.translate(centerX, centerY);
        
        // The original transform is restored after rendering so later painting is not scaled.
        AffineTransform oldTransform = g2.getTransform();
        g2.transform(at);
        try {
            diagram.render(g2);
        } catch (SVGException ex) {
            // paintComponent cannot throw the checked exception, so it is rethrown unchecked.
            throw new RuntimeException(ex);
        }
        g2.setTransform(oldTransform);
        
        //reset the anti-aliasing rendering hint
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, antiAlias);
    }
}
