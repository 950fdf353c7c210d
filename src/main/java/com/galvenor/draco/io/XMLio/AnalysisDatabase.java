package com.galvenor.draco.io.XMLio;

import com.galvenor.draco.analysis.ui.AnalysisChildDialog;
import com.galvenor.draco.application.ChildFrameRegistrar;
import com.galvenor.draco.fit.ui.FitChildDialog;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Builds a custom analysis database for a MainWindow
 * including all analyses in a single, consolidated
 * file
 * 
 * Exports analysis documents and imports 
 * single analyses using a MainWindow reference 
 * as a context
 *
 */
public class AnalysisDatabase {
	
	private static final int REGRESSION_ANALYSIS = 0;
	private static final int SIMPLE_ANALYSIS = 1;
	
	private ChildFrameRegistrar master = null;
	
	private Document result = null;
	private NodeList analyses = null;
	
	/**
	 * Creates a new DOM representation by constructing it from 
	 * the MainWindow.  To get a DOM representation later, use
	 * getDOMrepresentation
	 * 
	 * @param master MainWindow that contains the analyses
	 * @see getDOMrepresentation
	 */
	public AnalysisDatabase(ChildFrameRegistrar master) {
		// getDOMrepresentation needs this master unless a document was already loaded with
		// loadDOMrepresentation; the no-argument constructor leaves it null.
		this.master = master;
	}
	
	/**
	 * Represents a DOM representation of a MainWindow.  To use
	 * this database, the DOM representation must be loaded using
	 * loadDOMrepresentation
	 * 
	 * @see loadDOMrepresentation
	 */
	public AnalysisDatabase() {
		
	}
	
	/**
	 * Gets a DOM representation of the current analysis lists.
	 * This representation may be saved to a file for archival 
	 * reasons, or it may be used to implement a custom parser
	 * 
	 * @return XML DOM document, or null if it could not be built
	 */
	public Document getDOMrepresentation() {
		
		//use a cache system to speed things up
		if (result != null)
			return result;
		
		// Reached only when nothing is cached. Once a document is built or loaded it is returned
		// as-is, so later changes to the windows are not picked up.
		result = null;
		
		//try to build a DOM document
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			
			result = builder.newDocument();
			
			//create the master entry for content
			Element content = result.createElement(AnalysisTags.ANALYSIS_MASTER_TAG);
			Element body = result.createElement(AnalysisTags.ANALYSIS_BODY_TAG);
			
			//get an object array of matching linear-regression algorithms
			Object[] regressions = master.getWindowsByClass(FitChildDialog.class);

			//for the linear algorithms,  put it in a different format
			if (regressions != null) {

				// Every successful fit is saved; unsuccessful ones are skipped.
				for (int i=0; i<regressions.length; i++) {
					//only do successful ones
					if (((FitChildDialog)regressions[i]).getAnalysis().isSuccessful() == true) {
						AnalysisIO.SaveFitAnalysis(body, ((FitChildDialog)regressions[i]));
					}
				}
			}
			
			//get an object array of the matching standard analyses
			Object[] analyses_list = master.getWindowsByClass(AnalysisChildDialog.class);
			
			if (analyses_list != null) {
				// Only the first successful simple analysis is saved, because the break ends the
				// search.
				for (int i=0; i<analyses_list.length; i++) {
					//only accept successful analyses, 
					//should only be a single analysis
					if (((AnalysisChildDialog)analyses_list[i]).getAnalysis().isSuccessful() == true) {
						AnalysisIO.SaveSimpleAnalysis(body, ((AnalysisChildDialog)analyses_list[i]));
						break;
					}
				}
			}
			
			// The body is attached only after all analyses are written, and content becomes the
			// document root.
			content.appendChild(body);		
			
			result.appendChild(content);
			
		} catch (Exception e) {
			System.out.println("Exception caught..." + e);
			e.printStackTrace();
			// A failed build leaves nothing cached, so the next call tries again.
			result = null;
		}
		
		return result;
	}
	
	/**
	 * Gets the number of analyses in the file
	 * @return number of analyses
	 */
	public int getAnalysisCount() {
		
		// The analysis list is built lazily from result. Either getDOMrepresentation or
		// loadDOMrepresentation must have set result first.
		if (analyses == null) {
			
			//load the nodelist, if it fails abort
			if (loadAnalyses() == false) {
				return 0;
			}
		}
		
		return analyses.getLength();
	}
	
	/**
	 * Gets a single analysis, returning it as an opaque
	 * DOM element
	 * 
	 * @param index number of analysis
	 * @return element to be parsed or returned
	 */
	public Element getAnalysis(int index) {
		if (analyses == null) {
			
			//load the nodelist, if it fails abort
			if (loadAnalyses() == false) {
				return null;
			}
		}
		
		// The list is already loaded at this point, so getAnalysisCount only reads its length.
		if ((index < 0) || (index >= getAnalysisCount())) {
			return null;
		} else {
			return (Element)analyses.item(index);
		}
	}
	
	/**
	 * Exposes the internal analysis NodeList
	 * @return true if successful, false if it failed
	 */
	private boolean loadAnalyses() {
		// A document without a root element gives null here.
		Element root = result.getDocumentElement();
		//is there an element?
		if (root == null) 
			return false;
		
		// getElementsByTagName searches all descendants, so nested body tags also count toward the
		// single body required below.
		NodeList body_list = root.getElementsByTagName(AnalysisTags.ANALYSIS_BODY_TAG);
		
		//is there an analysis body?
		if (body_list == null)
			return false;
		
		//is there only one?
		if (body_list.getLength() != 1)
			return false;
		
		//get the analysis list
		analyses = ((Element)body_list.item(0)).getElementsByTagName(AnalysisTags.ANALYSIS_ELEMENT);
		
		//is it valid?
		if (analyses == null)
			return false;
		
		return true;
	}
	
	/**
	 * Takes an input stream from an analysis file and
	 * converts it to a DOM representation for loading/
	 * parsing
	 * 
	 * @param in input stream source
	 * @return true if successful, false otherwise
	 */
	public boolean loadDOMrepresentation(InputStream in) {
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder;
		
		// setFeature throws ParserConfigurationException when the parser lacks this feature, and
		// the load then returns false.
		try {
			//reject DOCTYPE declarations so no external entities get resolved
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			
			builder = factory.newDocumentBuilder();
			
			result = builder.parse(in);
			// Cleared so that the analysis list is rebuilt from the new document.
			analyses = null;
			
			return true;
			
		} catch (SAXParseException saxParseException) {
			// Malformed XML returns false without printing; other parser errors print the wrapped
			// cause when one exists.
			return false;
		} catch (SAXException se) {
			Exception expRep = se;
			if (se.getException() != null)
				expRep = se.getException();
			expRep.printStackTrace();
			return false;
		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
			return false;
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return false;
		}
	}
}
