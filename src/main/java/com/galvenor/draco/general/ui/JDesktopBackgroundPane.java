package com.galvenor.draco.general.ui;

import com.kitfox.svg.SVGDiagram;
import com.kitfox.svg.SVGException;
import com.kitfox.svg.SVGUniverse;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.net.URI;

import javax.swing.JDesktopPane;

/**
 * A JDesktopPane that paints the background with an SVG file.  The SVG
 * picture is centered in the desktop pane.
 */
public class JDesktopBackgroundPane extends JDesktopPane
{
    private static final String PATH_TO_BG_PICTURE = "/com/galvenor/draco/main/ui/images/galvenor-grey.svg";
    //name under which the svg picture is registered in the universe
    private static final String BG_PIC_1 = "bg1_";
    
    private static final boolean CENTER_LOGO = true;
    
    private URI svgURI = null;
    private SVGUniverse svguniverse = null;
    AffineTransform scaleXform = null;

    public JDesktopBackgroundPane()
    {
        super();
        initializeSVG();
        this.setUI(new javax.swing.plaf.basic.BasicDesktopPaneUI());
    }
    
    /**
     * Loads the background SVG picture into its own universe.
     */
    private void initializeSVG()
    {
        svguniverse = new SVGUniverse();
        try {
            // The picture is read from the classpath once; on an IOException svgURI stays null.
            svgURI = svguniverse.loadSVG(this.getClass().getResourceAsStream(PATH_TO_BG_PICTURE), BG_PIC_1);
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
        // Reused on every paint; setToScale resets it before the translation is added.
        scaleXform = new AffineTransform();
    }
    
    public void paintComponent(Graphics arg0)
    {       
        super.paintComponent(arg0);
        
        // The white fill covers whatever the UI painted, so the picture always sits on plain
        // white.
        arg0.setColor(Color.WHITE);
        arg0.fillRect(0, 0, this.getWidth(), this.getHeight());
        
        try
        {
            paintImage((Graphics2D)arg0);
        } catch (SVGException e)
        {
            //rendering errors from the svg engine are ignored
        }
    }
    
    /**
     * Paint the SVG file on the desktop pane.
     * 
     * @param graphics
     * @throws SVGException 
     */
    private void paintImage(Graphics2D graphics) throws SVGException
    {
        double scale_ratio = 1;
        double width = this.getWidth();
        double height = this.getHeight();
    
        //Turn on antialiasing
        Object oldRH = graphics.getRenderingHint(RenderingHints.KEY_ANTIALIASING);

        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        
        SVGDiagram diagram = svguniverse.getDiagram(svgURI);
        java.awt.geom.Rectangle2D.Double bounds = new java.awt.geom.Rectangle2D.Double();
        diagram.getViewRect(bounds);
                    
        if (CENTER_LOGO) //loads up into the middle, zooming and scaling with the window.
        {
            //the logo takes at most half the width and at most the full height
            
            scale_ratio = (width/2.0) / bounds.width;
            if (scale_ratio > (height / bounds.height))
            {
                scale_ratio = height / bounds.height;
            }
            
            //save the initial transformation so it can be restored afterwards
            AffineTransform oldtrans = graphics.getTransform();
            
            //Only do this if the ratio would not be 0, or we validly have a
            //width and height.
            if (scale_ratio > 0)
            {
                scaleXform.setToScale(scale_ratio, scale_ratio);
                // The translation is in picture units because it follows the scale. With an
                // 800x600 pane and a 200x100 picture at ratio 2, x moves (400/2) - 100 = 100
                // units, which is 200 pixels. That leaves 200 pixels on each side of the
                // 400-pixel-wide picture.
                scaleXform.translate(((width/2.0) / scale_ratio) - (bounds.width / 2.0), ((height/2.0) / scale_ratio) - (bounds.height / 2.0 ));
                graphics.transform(scaleXform);

                diagram.render(graphics);
            }
            
            //restore the xform
            graphics.setTransform(oldtrans);
            
            //Restore antialiasing
            graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldRH);
            
        }
    }
    
}
