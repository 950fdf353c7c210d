package com.galvenor.draco.io;

import com.galvenor.draco.io.filters.JPEGFilter;
import com.galvenor.draco.io.filters.PNGFilter;
import com.galvenor.draco.io.filters.SVGFilter;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.svggen.SVGGeneratorContext;
import org.apache.batik.svggen.SVGGraphics2D;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;

/**
 * Provides image saving and creation capabilities
 *
 * Also supports the saving of images in various output formats
 *
 */
public class ImageSupport {
	
	private static String LastFile = null;
	
	// Whether SVG fonts are written as shapes (currently unused)
	private static final boolean SVG_FONTS_AS_SHAPES = false; 
	
	/**
	 * Requests save of desired object
	 *
	 * @param object The JComponent with the image (chart) to be saved.
	 */
	public static void RequestSave(JComponent object){
		
		JFileChooser selectfile = new JFileChooser();
		String extension = "png";
		File target = null;
		selectfile.setMultiSelectionEnabled(false);
		// Each setFileFilter call also adds the filter to the choosable list, so all three are
		// offered and SVG, set last, starts selected.
		selectfile.setFileFilter(new PNGFilter());
		selectfile.setFileFilter(new JPEGFilter());
		selectfile.setFileFilter(new SVGFilter());
		
		if (LastFile != null){
			selectfile.setCurrentDirectory(new File(LastFile));
		}
		
		selectfile.setDialogTitle("Save image as...");
		
		if (selectfile.showSaveDialog(selectfile) == JFileChooser.APPROVE_OPTION) {
			target = selectfile.getSelectedFile();
			
			// The format follows the typed file name, not the chosen filter. A name no filter
			// accepts gets ".png" appended, so "chart" is saved as "chart.png".
			if (new JPEGFilter().accept(target)){
				extension = "jpg";
			} else if (new SVGFilter().accept(target)){
				extension = "svg";
			} else if (new PNGFilter().accept(target)){
				extension = "png";
			} else {
				extension = "png";
				String filename = target.getPath() + ".png";
				target = new File(filename);
			}
			
			// SVG is drawn as vectors through Batik; the other formats are rasterised first.
			if (extension.compareTo("svg") != 0){
				//Save image
				BufferedImage image = generateImage(object);
				try {
					ImageIO.write(image, extension, target);
				} catch (IOException e) {
					JOptionPane.showMessageDialog(object,
						e.getMessage(),
						"Error", JOptionPane.ERROR_MESSAGE);
				}
			} else {
				WriteSVG(object, target);
			}
		}

	}

	private static void WriteSVG(JComponent object, File target){
		// Get a DOMImplementation.
		DOMImplementation domImpl = GenericDOMImplementation.getDOMImplementation();

		// Create an instance of org.w3c.dom.Document.
		Document document = domImpl.createDocument(null, "svg", null);

		// Create an instance of the SVG Generator.
		SVGGeneratorContext svggen_cfg = SVGGeneratorContext.createDefault(document);
		svggen_cfg.setComment("Created by Batik for Draco Econometrics - from Sample Vendor, LLC (www.vendor.example)");
		// false keeps text as SVG text elements rather than converting glyphs to shapes.
		SVGGraphics2D svgGenerator = new SVGGraphics2D(svggen_cfg, false);
		
		// Ask the chart to render into the SVG Graphics2D implementation.
		object.paint(svgGenerator);

		// Finally, stream out SVG to the target file using
		// UTF-8 encoding.
		boolean useCSS = true; // we want to use CSS style attribute
		
		// try-with-resources closes the file even when streaming fails. "UTF8" is Java's name for
		// the UTF-8 charset.
		try (Writer out = new OutputStreamWriter(new FileOutputStream(target), "UTF8")) {
			svgGenerator.stream(out, useCSS);
		} catch (IOException e) {
			JOptionPane.showMessageDialog(object,
				e.getMessage(),
				"Error", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Does core work of transforming a JComponent object to an image
	 * @param object The JComponent to be turned into an image
	 * @return a BufferedImage generated from the given component
	 */
	public static BufferedImage generateImage(JComponent object){
		Rectangle bounds = object.getBounds();
		
		// The size is the component's current bounds, so it must be laid out. A zero width or
		// height makes the BufferedImage constructor throw IllegalArgumentException.
		int width = (int) bounds.getWidth();
		int height = (int) bounds.getHeight();
		
		// There is no alpha channel, so pixels the component leaves unpainted stay black.
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphic = img.createGraphics();
		object.paint(graphic); //Draw chart into image
		graphic.dispose();
	
		return img;
	}
}
