/*
 * Converts an analysis window into an analysis element of a DOM tree, and such an element back
 * into an AnalysisLoadStore. SaveFitAnalysis and SaveSimpleAnalysis build the element from the
 * window's analysis object and append it to a given parent. LoadAnalysis reads each child through
 * GetSingleElementByTagName, and BuildAnalysis chains LoadAnalysis into AnalysisBuilder. Lists are
 * written as a container with a count attribute and one entry child per item. On reading, counts
 * are clamped to the entries actually present, and only the type element is required.
 */
package com.galvenor.draco.io.XMLio;

import com.galvenor.draco.analysis.StandardAnalysis;
import com.galvenor.draco.analysis.ui.AnalysisChildDialog;
import com.galvenor.draco.datamodel.StatTableModel;
import com.galvenor.draco.fit.LSFit;
import com.galvenor.draco.fit.RunNLLS;
import com.galvenor.draco.fit.RunTSLS;
import com.galvenor.draco.fit.SimpleMLEFit;
import com.galvenor.draco.fit.ui.FitChildDialog;
import com.galvenor.draco.io.builders.AnalysisBuilder;
import com.galvenor.draco.main.ui.MainWindow;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Write and read XML documents, based on analysis
 * table popup windows
 *
 */
public class AnalysisIO {
	
	/**
	 * Save a fit (i.e. linear model) analysis to an existing
	 * DOM Element.  This Element object would be part of the
	 * DOM housed in the parent object, usually a MainWindow
	 * object
	 * 
	 * @param parent Element to store this analysis
	 * @param window Popup window reference with an analysis stored
	 */
	public static void SaveFitAnalysis(Element parent, FitChildDialog window) {
		// Nodes must be created by the document that owns parent; appending nodes from another
		// document into parent would raise a DOM wrong-document error.
		Document doc = parent.getOwnerDocument();
		
		Element analysis = doc.createElement(AnalysisTags.ANALYSIS_ELEMENT);
		
		Element type = doc.createElement(AnalysisTags.ANALYSIS_TYPE_ELEMENT);
		
		// The fully qualified runtime class name is stored, and AnalysisLoadStore maps it back to
		// a class only on an exact match with one of its known names.
		type.appendChild(doc.createTextNode(window.getAnalysis().getClass().getName()));
		
		analysis.appendChild(type);
		
		Element type_subtype = null;
		
		//if it's a simplemlefit, we need to subtype it
		if (window.getAnalysis().getClass().getName().compareTo(com.galvenor.draco.fit.SimpleMLEFit.class.getName()) == 0) {
			
			// The name test above is exact, so a subclass of SimpleMLEFit gets no subtype; the
			// subtype holds the class name of the fit's function.
			type_subtype = doc.createElement(AnalysisTags.ANALYSIS_SUBTYPE_ELEMENT);
			
			type_subtype.appendChild(doc.createTextNode(((SimpleMLEFit)window.getAnalysis()).getFunction().getClass().getName()));
			
			analysis.appendChild(type_subtype);
			
			type_subtype = null;
		}
		
		Element name = doc.createElement(AnalysisTags.ANALYSIS_NAME_ELEMENT);

		name.appendChild(doc.createTextNode(window.getTitle()));

		analysis.appendChild(name);

		name = null;
		
		LSFit fit_object = window.getAnalysis();
		
		Element results = doc.createElement(AnalysisTags.ANALYSIS_RESULTS_ELEMENT);
		
		results.appendChild(doc.createTextNode(fit_object.getResults()));
		
		analysis.appendChild(results);
		
		results = null;
		
		Element dependent = doc.createElement(AnalysisTags.ANALYSIS_DEPENDENT_VAR_ELEMENT);
		
		dependent.appendChild(doc.createTextNode(fit_object.getDependentVariable()));
		
		analysis.appendChild(dependent);
		
		dependent = null;
		
		Element independent_list = doc.createElement(AnalysisTags.ANALYSIS_INDEPENDENT_VAR_ELEMENT);
		
		// A null variable list is saved as count 0 with no entries, the same as an empty list.
		int cnt = 0;
		if (fit_object.getIndependentVariables() != null)
			cnt = fit_object.getIndependentVariables().length;

		independent_list.setAttribute(AnalysisTags.ANALYSIS_CNT_ATTR, Integer.toString(cnt));
		
		for (int i=0; i<cnt; i++) {
			Element entry = doc.createElement(AnalysisTags.ANALYSIS_ENTRY_ELEMENT);
			
			entry.setAttribute("name", fit_object.getIndependentVariables()[i]);
			
			independent_list.appendChild(entry);
		}
		
		analysis.appendChild(independent_list);
		
		//add the instruments
		if (fit_object.getClass().isAssignableFrom(RunTSLS.class)) {
			// Runs only when fit_object's class passes the isAssignableFrom check against RunTSLS;
			// the instruments are then read through a RunTSLS cast.
			Element instruments = doc.createElement(AnalysisTags.ANALYSIS_INSTRUMENT_VAR_ELEMENT);
			
			cnt = 0;
			
			if (((RunTSLS)fit_object).getInstruments() != null)
				cnt = ((RunTSLS)fit_object).getInstruments().length;
			
			instruments.setAttribute(AnalysisTags.ANALYSIS_CNT_ATTR, Integer.toString(cnt));
			
			for (int i=0; i<cnt; i++) {
				Element entry = doc.createElement(AnalysisTags.ANALYSIS_ENTRY_ELEMENT);
				
				entry.setAttribute("name",((RunTSLS)fit_object).getInstruments()[i]);
				
				instruments.appendChild(entry);
				
				entry = null;
			}
			
			analysis.appendChild(instruments);
			
			instruments = null;
		}
		
		independent_list = null;
		
		Element parameters = doc.createElement(AnalysisTags.ANALYSIS_PARAMETERS_ELEMENT);

		cnt = 0;
		// Coefficients are written only when both values and labels exist, and the count follows
		// the value array, so labels must be at least as long. For example, 3 values with 3 labels
		// give count="3" and three entries, each carrying a name and a value.
		if ((fit_object.getCoef() != null) && (fit_object.getCoefLabels() != null))
			cnt = fit_object.getCoef().length;

		parameters.setAttribute(AnalysisTags.ANALYSIS_CNT_ATTR, Integer.toString(cnt));
		
		for (int i=0; i<cnt; i++) {
			Element entry = doc.createElement(AnalysisTags.ANALYSIS_ENTRY_ELEMENT);
			
			entry.setAttribute("name", fit_object.getCoefLabels()[i]);

			// Double.toString output such as "1.5E-4" or "NaN" is parsed back by AnalysisLoadStore
			// on load.
			entry.setAttribute("value", Double.toString(fit_object.getCoef()[i]));
			
			parameters.appendChild(entry);
			
			entry = null;
		}
		
		analysis.appendChild(parameters);
		
		parameters = null;
		
		Element residuals = doc.createElement(AnalysisTags.ANALYSIS_RESIDUALS_ELEMENT);

		cnt = 0;
		if (fit_object.getResiduals() != null)
			cnt = fit_object.getResiduals().length;

		residuals.setAttribute(AnalysisTags.ANALYSIS_CNT_ATTR, Integer.toString(cnt));
		
		for (int i=0; i<cnt; i++) {
			Element entry = doc.createElement(AnalysisTags.ANALYSIS_ENTRY_ELEMENT);
			
			entry.setAttribute("value", Double.toString(fit_object.getResiduals()[i]));
			
			residuals.appendChild(entry);
			
			entry = null;
		}
		
		analysis.appendChild(residuals);
		
		//add covariance matrix
		Element covmat = doc.createElement(AnalysisTags.ANALYSIS_COVARIANCE_MAT_ELEMENT);
		double[][] mat = fit_object.getCovarianceMatrix();
		
		if (mat != null) {
			// Columns also run to mat.length, so the matrix is written as square and every row
			// must hold at least mat.length values. For example, a 2x2 matrix gives count="2" with
			// two row elements of two entries each.
			int dim = mat.length;
			covmat.setAttribute(AnalysisTags.ANALYSIS_CNT_ATTR, Integer.toString(dim));
			
			for (int i=0; i<dim; i++) {
				Element row = doc.createElement(AnalysisTags.ANALYSIS_COVARIANCE_MAT_ROW_SUBELEMENT);
				
				for (int j=0; j<dim; j++) {
					Element val = doc.createElement(AnalysisTags.ANALYSIS_ENTRY_ELEMENT);
					val.setAttribute(AnalysisTags.ANALYSIS_VALUE_SUBELEMENT, 
							Double.toString(mat[i][j]));
					
					row.appendChild(val);
					
					val = null;
				}
				covmat.appendChild(row);
				
				row = null;
			}
		} else {
			// A null matrix still gets an empty element with count 0, which LoadAnalysis reads
			// back as a 0x0 matrix.
			covmat.setAttribute(AnalysisTags.ANALYSIS_CNT_ATTR, Integer.toString(0));
		}
		
		analysis.appendChild(covmat);
		
		//if nllsfit, save the equation
		if (window.getAnalysis().getClass().getName().compareTo(com.galvenor.draco.fit.RunNLLS.class.getName()) == 0) {
			// The name test is exact, so only RunNLLS itself stores an equation.
			RunNLLS rnfit = (RunNLLS)window.getAnalysis();
			
			Element equation = doc.createElement(AnalysisTags.ANALYSIS_EQUATION);
			equation.appendChild(doc.createTextNode(rnfit.getEquation()));
			
			analysis.appendChild(equation);
		}
		
		// The analysis is attached only after all its children are built, so an exception part way
		// through leaves parent unchanged.
		parent.appendChild(analysis);
	}
	
	/**
	 * Saves a simple analysis (such as for ANOVA)
	 * as a DOM tree
	 * 
	 * @param parent Element that holds this analysis
	 * @param window Popup window with analysis
	 */
	public static void SaveSimpleAnalysis(Element parent, AnalysisChildDialog window) {
		// Writes only the type, name, results and variable list; when LoadAnalysis reads such an
		// element, the store's dependent, coefficient, residual, covariance and equation fields
		// stay null.
		Document doc = parent.getOwnerDocument();
		
		Element analysis = doc.createElement(AnalysisTags.ANALYSIS_ELEMENT);
		
		Element type = doc.createElement(AnalysisTags.ANALYSIS_TYPE_ELEMENT);
		
		type.appendChild(doc.createTextNode(window.getAnalysis().getClass().getName()));
		
		analysis.appendChild(type);
		
		type = null;
		
		Element name = doc.createElement(AnalysisTags.ANALYSIS_NAME_ELEMENT);
		
		name.appendChild(doc.createTextNode(window.getTitle()));
		
		analysis.appendChild(name);
		
		name = null;
		
		StandardAnalysis fit_object = window.getAnalysis();
		
		Element results = doc.createElement(AnalysisTags.ANALYSIS_RESULTS_ELEMENT);
		
		results.appendChild(doc.createTextNode(fit_object.getResults()));
		
		analysis.appendChild(results);
		
		results = null;
		
		Element independent_list = doc.createElement(AnalysisTags.ANALYSIS_INDEPENDENT_VAR_ELEMENT);
		
		int cnt = 0;
		if (fit_object.getVariables() != null)
			cnt = fit_object.getVariables().length;

		independent_list.setAttribute(AnalysisTags.ANALYSIS_CNT_ATTR, Integer.toString(cnt));
		
		for (int i=0; i<cnt; i++) {
			Element entry = doc.createElement(AnalysisTags.ANALYSIS_ENTRY_ELEMENT);
			
			entry.setAttribute("name", fit_object.getVariables()[i]);
			
			independent_list.appendChild(entry);
			
			entry = null;
		}
		
		analysis.appendChild(independent_list);
		
		independent_list = null;
		
		parent.appendChild(analysis);
	}
	
	/**
	 * Loads an analysis and stores it in a generic object that
	 * may then be turned into a popup object
	 * 
	 * @param analysis DOM tree of an analysis
	 * @param table Table model of the data
	 * @return AnalysisLoadStore containing data to be passed to a new window
	 */
	public static AnalysisLoadStore LoadAnalysis(Element analysis, StatTableModel table) {
		
		//store the results
		AnalysisLoadStore als = null;
		
		//gets the classname
		Element type = null;
		// The type element is the only required child; any other missing child just leaves the
		// matching store field null.
		type = GetSingleElementByTagName(analysis, AnalysisTags.ANALYSIS_TYPE_ELEMENT);
		
		//if there's no classname, we can't build it!
		if (type == null)
			return null;
		
		// AnalysisLoadStore resolves the class from this text; an unknown name leaves its class
		// null, but the store is still returned.
		als = new AnalysisLoadStore(type.getTextContent());
		
		type = null;
		
		//get the analysis subtype
		Element subtype = GetSingleElementByTagName(analysis, AnalysisTags.ANALYSIS_SUBTYPE_ELEMENT);
		
		//if the subtype exists...
		if (subtype != null)
			als.setAnalysisSubType(subtype.getTextContent());
		
		subtype = null;
		
		//get the name of the class
		Element name = GetSingleElementByTagName(analysis, AnalysisTags.ANALYSIS_NAME_ELEMENT);
		
		if (name != null)
			als.setName(name.getTextContent());
		
		name = null;
		
		//get the results text
		Element results = GetSingleElementByTagName(analysis, AnalysisTags.ANALYSIS_RESULTS_ELEMENT);
		if (results != null)
			als.setResults(results.getTextContent());
		
		results = null;
		
		Element dependent = GetSingleElementByTagName(analysis, AnalysisTags.ANALYSIS_DEPENDENT_VAR_ELEMENT);
		if (dependent != null)
			als.setDependentVariable(dependent.getTextContent());
		
		dependent = null;
		
		Element independent = GetSingleElementByTagName(analysis, AnalysisTags.ANALYSIS_INDEPENDENT_VAR_ELEMENT);
		
		if (independent != null) {
			NodeList vars_list = null;
			
			// The search is limited to the independent element, so entry elements of the other
			// lists are not picked up.
			vars_list = independent.getElementsByTagName(AnalysisTags.ANALYSIS_ENTRY_ELEMENT);
			
			if (vars_list != null) {
				// The array is sized from the entries present, and the count attribute is not read
				// for this list.
				String[] vars = new String[vars_list.getLength()];
				for (int i=0; i<vars_list.getLength() && i<vars_list.getLength(); i++) {
					vars[i] = ((Element)vars_list.item(i)).getAttribute(AnalysisTags.ANALYSIS_NAME_SUBELEMENT); 
				}
				
				als.setIndependentVariables(vars);
				
				vars = null;
			}
			
			vars_list = null;
		}
		
		independent = null;
		
		Element instruments = GetSingleElementByTagName(analysis, AnalysisTags.ANALYSIS_INSTRUMENT_VAR_ELEMENT);
		
		if (instruments != null) {
			NodeList vars_list = null;
			
			vars_list = instruments.getElementsByTagName(AnalysisTags.ANALYSIS_ENTRY_ELEMENT);
			
			if (vars_list != null) {
				String[] vars = new String[vars_list.getLength()];
				for (int i=0; i<vars_list.getLength() && i<vars_list.getLength(); i++) {
					vars[i] = ((Element)vars_list.item(i)).getAttribute(AnalysisTags.ANALYSIS_NAME_SUBELEMENT); 
				}
				
				als.setInstruments(vars);
				
				vars = null;
			}
			
			vars_list = null;
		}
		
		instruments = null;
		
		Element parameters = GetSingleElementByTagName(analysis, AnalysisTags.ANALYSIS_PARAMETERS_ELEMENT);
		
		if (parameters != null) {
			//get the count
			String num_str = parameters.getAttribute(AnalysisTags.ANALYSIS_CNT_ATTR);
			int num = 0;
			try {
				// A missing count attribute comes back as an empty string, which fails to parse
				// and yields 0, as does any non-numeric text.
				num = new Integer(num_str).intValue();
			} catch (NumberFormatException e) {
				num = 0;
			}
			
			NodeList params_list = null;
			
			params_list = parameters.getElementsByTagName(AnalysisTags.ANALYSIS_ENTRY_ELEMENT);
			
			//the count can be no larger than the entries present
			num = Math.max(0, Math.min(num, (params_list == null) ? 0 : params_list.getLength()));
			
			// Clamped above, so for example count="5" with three entries gives num 3, and
			// count="-2" gives 0; the arrays never exceed the entries read.
			String[] params = new String[num];
			String[] vals = new String[num];
			
			if (params_list != null) {
				for (int i=0; i<num && i<params_list.getLength(); i++) {
					params[i] = ((Element)params_list.item(i)).getAttribute(AnalysisTags.ANALYSIS_NAME_SUBELEMENT); 
					// A missing attribute comes back as an empty string, which setCoefValues turns
					// into NaN because it cannot be parsed.
					vals[i] = ((Element)params_list.item(i)).getAttribute(AnalysisTags.ANALYSIS_VALUE_SUBELEMENT); 
				}
				
				als.setCoefLabels(params);
				
				als.setCoefValues(vals);
				
				params = null;
				vals = null;
			}
			
			params_list = null;
			
			params = null;
			vals = null;
		}
		
		parameters = null;
		
		Element residuals = GetSingleElementByTagName(analysis, AnalysisTags.ANALYSIS_RESIDUALS_ELEMENT);
		
		if (residuals != null) {
			NodeList vars_list = null;
			
			vars_list = residuals.getElementsByTagName(AnalysisTags.ANALYSIS_ENTRY_ELEMENT);
			if (vars_list != null) {
				String[] vars = new String[vars_list.getLength()];
				for (int i=0; i<vars_list.getLength() && i<vars_list.getLength(); i++) {
					// Residual values are converted by setResiduals, which gives NaN for any
					// unparsable text; the count attribute is ignored here too.
					vars[i] = ((Element)vars_list.item(i)).getAttribute(AnalysisTags.ANALYSIS_VALUE_SUBELEMENT); 
				}
				
				als.setResiduals(vars);
				
				vars = null;
			}
			
			vars_list = null;
		}
		
		residuals = null;
		
		//get the covariance matrix
		Element covmat = GetSingleElementByTagName(analysis, AnalysisTags.ANALYSIS_COVARIANCE_MAT_ELEMENT);
		if (covmat != null) {
			//pull the dimension
			String dim_str = covmat.getAttribute(AnalysisTags.ANALYSIS_CNT_ATTR);
			int dim=0;
			try {
				dim = new Integer(dim_str).intValue();
			} catch (NumberFormatException nfe) {
				dim = 0;
			}
			
			//extract the rows
			NodeList rows = covmat.getElementsByTagName(AnalysisTags.ANALYSIS_COVARIANCE_MAT_ROW_SUBELEMENT);
			
			//the dimension can be no larger than the rows present
			dim = Math.max(0, Math.min(dim, (rows == null) ? 0 : rows.getLength()));
			
			// For example, count="3" with only two row elements gives a 2x2 matrix; a row with
			// fewer than dim entries leaves the rest of that row null.
			String[][] mat = new String[dim][dim];
			
			if (rows != null) {
				for (int i=0; i<dim && i<rows.getLength(); i++) {
					//get the entries from the rows
					NodeList entries = ((Element)rows.item(i)).getElementsByTagName(AnalysisTags.ANALYSIS_ENTRY_ELEMENT);
					
					if (entries != null) {
						// Entries beyond dim in a row are ignored, which keeps the matrix square.
						for (int j=0; j<dim && j<entries.getLength(); j++) {
							mat[i][j] = ((Element)entries.item(j)).getAttribute(AnalysisTags.ANALYSIS_VALUE_SUBELEMENT);
						}
					}
					
					entries = null;
				}
				
				rows = null;
				als.setCovarianceMatrix(mat);
				
				mat = null;
			}
		}
		
		covmat = null;
		
		//get the equation
		Element equation = GetSingleElementByTagName(analysis, AnalysisTags.ANALYSIS_EQUATION);
		if (equation != null) {
			// The equation is present only for elements written from a RunNLLS fit.
			als.setEquation(equation.getTextContent());
		}
		
		return als;
	}
	
	/**
	 * Get a single element by a tag name
	 * 
	 * @param parent Parent element
	 * @param tag Tag name to search for
	 * @return Single element, or null if it fails
	 */
	private static Element GetSingleElementByTagName(Element parent, String tag) {
		NodeList list = null;
		
		// getElementsByTagName searches all descendants, not only direct children, so the first
		// match in document order is returned.
		list = parent.getElementsByTagName(tag);
		
		if (list == null)
			return null;
		
		if (list.getLength() == 0)
			return null;
		
		return (Element)list.item(0);
	}
	
	/**
	 * Build an analysis based on a parent MainWindow
	 * 
	 * @param analysisElement XML element with the analysis to be built
	 * @param mw MainWindow that gets the new analysis
	 */
	public static void BuildAnalysis(Element analysisElement, MainWindow mw) {
		// LoadAnalysis returns null when the type element is missing, and that null is passed to
		// AnalysisBuilder as is, along with mw and its table model.
		AnalysisBuilder.BuildAnalysis(AnalysisIO.LoadAnalysis(analysisElement, mw.getWindowTableModel()), mw, mw.getWindowTableModel());
	}
}
