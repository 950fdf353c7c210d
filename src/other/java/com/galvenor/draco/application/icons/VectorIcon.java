/*
 * Renders an SVG resource as a Swing icon. The diagram is rasterized once into an ARGB image of
 * the current width and height, at construction and again whenever setDimension changes the size,
 * so paintIcon only copies that cached image. Scaling keeps the aspect ratio, and any spare width
 * is split evenly on both sides while spare height stays below the drawing.
 */
package com.galvenor.draco.application.icons;

import com.kitfox.svg.SVGCache;
import com.kitfox.svg.SVGDiagram;
import com.kitfox.svg.SVGException;
import com.kitfox.svg.SVGUniverse;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.Icon;

public class VectorIcon implements Icon
{
    private static final int ICON_BUFFER = 2;

    /**
     * Shared cache from the SVG library; diagrams are looked up in it by svgURI.
     */
    private SVGUniverse svgUniverse = SVGCache.getSVGUniverse();
    private URI svgURI = null;  // Internal identifier for the icon
    private boolean center_x = true; // Center horizontally
    private boolean center_y = false; // Center vertically
    private int width = 16; // Icon width
    private int height = 16; // Icon height
    private boolean fixedSize = false; // If Dimension is fixed
    private BufferedImage icon_image = null;

    public VectorIcon(String resourcePath)
    {
        try
        {
            // A missing resource makes getResource return null; the resulting exception is caught,
            // so no image is built and icon_image stays null.
            svgURI = new URI(getClass().getResource(resourcePath).toString());
            generateIcon();
        }
        catch (URISyntaxException e)
        {
            System.err.println("Bad URI when loading icons...");
            e.printStackTrace();
        }
        catch (NullPointerException e) {
            System.err.println("Error initializing icon: "+resourcePath);
            e.printStackTrace();
        }
    }
    
    public int getIconHeight() {
        return height;
    }
    
    public int getIconWidth() {
        return width;
    }
    
    public void setDimension(Dimension new_dim) {
        // Sizes are truncated to ints, so a width of 15.7 becomes 15 and counts as a change only
        // if it differs after truncation. A zero size makes the BufferedImage constructor throw.
        if (width != (int)new_dim.getWidth() || height != (int)new_dim.getHeight()) {
            width = (int)new_dim.getWidth();
            height = (int)new_dim.getHeight();
            generateIcon();
        }
    }
    
    public Dimension getDimension() {
        return new Dimension(width, height);
    }

    public void paintIcon(Component c, Graphics g, int x, int y)
    {
        Graphics2D g2d = (Graphics2D)g;
        AffineTransform xform = new AffineTransform();
        xform.translate(x, y);
        g2d.drawRenderedImage(icon_image, xform);
    }
    
    /**
     * Prints the error and returns null when the file is missing.
     */
    private InputStream getFileInputStream(String filename) {
        FileInputStream stream = null;
        
        try {
            stream = new FileInputStream(new File(filename));
        } catch (FileNotFoundException e) {
            System.err.println("File not found: "+filename);
            e.printStackTrace();
            return null;
        }
        
        return stream;
    }
        
    public void paintSVG(Graphics2D gfx)
    {
        // An unknown or unloadable diagram draws nothing, leaving the image transparent.
        SVGDiagram diagram = svgUniverse.getDiagram(svgURI);
        if (diagram == null)
            return;
        
        diagram.setIgnoringClipHeuristic(true);

        gfx.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
             RenderingHints.VALUE_ANTIALIAS_ON);
         
        int dwidth = width;
        int dheight = height;
        
        Rectangle2D.Double bounds = new Rectangle2D.Double();
        diagram.getViewRect(bounds);
        AffineTransform xform = new AffineTransform();
        
        // The smaller ratio fits the whole view box. For a 16 by 32 view in a 16 by 16 icon, zoom
        // is 0.5, and the spare width gives repos_x = (16 / 0.5 - 16) / 2 = 8 diagram units, or 4
        // pixels.
        double zoom_x = dwidth / bounds.width;
        double zoom_y = dheight / bounds.height;
        double zoom = Math.min(zoom_x, zoom_y);

        xform.setToScale(zoom, zoom);
        
        double repos_x = 0;
        double repos_y = 0;
        
        if (zoom_x != zoom && center_x)
            repos_x = (dwidth / zoom - bounds.width) / 2;
        if (zoom_y != zoom && center_y)
            repos_y = (dheight / zoom - bounds.height) / 2;
            
        // Applied after the scale, so the shift is in diagram units, not pixels.
        xform.translate(repos_x, repos_y);

        // Restores the caller's transform afterwards so later drawing on the same Graphics is not
        // scaled.
        AffineTransform oldXform = gfx.getTransform();
        gfx.transform(xform);

        try
        {
            diagram.render(gfx);
        } 
        catch (SVGException ex)
        {
            // Rendering errors are not caught by the constructor and reach its caller unchecked.
            throw new RuntimeException(ex);
        }

        gfx.setTransform(oldXform);
    }

    private void generateIcon() {
    
        icon_image = new BufferedImage(getIconWidth(), 
            getIconHeight(), BufferedImage.TYPE_INT_ARGB);

        Graphics2D g_image = icon_image.createGraphics();
        paintSVG(g_image);
    }
    
    /**
     * Returns whether the image is flagged as fixed size
     */
    public boolean isFixedSize() {
        // Only stored and returned here; no sizing code reads it.
        return fixedSize;
    }
    
    /**
     * Sets the image to be fixed size
     */
    public void setFixedSize(boolean fixedSize) {
        this.fixedSize = fixedSize;
    }
}
