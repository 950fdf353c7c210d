package com.galvenor.draco.io.XMLio;

/**
 * A storage class that holds information necessary for loading
 * popup windows.  This class is used by the AnalysisIO Loaders
 * internally.
 * 
 * @see AnalysisIO
 *
 */
public class AnalysisLoadStore {
	/**
	 * Stays null when the class name is null or matches no known analysis, so callers must check
	 * it before use.
	 */
	private Class analysis_type;
	private String analysis_subtype;
	private String name;
	private String results;
	
	private String dependent;
	private String[] independents;
	
	private String[] instruments;
	
	private String[] parameter_names;
	private double[] parameter_values;
	
	private double[] residuals;
	
	private double[][] covariance;
	
	private String equation;
	
	/**
	 * Initialize a new object
	 * 
	 * @param classname Classname in qualified format, optionally followed by ':' and a subtype
	 */
	public AnalysisLoadStore(String classname) {
		analysis_type = null;
		analysis_subtype = null;
		
		name = null;
		results = null;
		
		dependent = null;
		independents = null;
		instruments = null;
		
		parameter_names = null;
		parameter_values = null;
		
		residuals = null;
		
		covariance = null;
		
		equation = null;
		
		// A null class name leaves every field null, including the analysis class and subtype.
		if (classname == null)
			return;
		
		String alt_name = classname;
		
		//search for a colon
		if (classname.indexOf(':') >= 0) {
			// The -1 limit keeps trailing empty parts, so "X:" still splits into two parts and the
			// subtype becomes an empty string. Without it, class_info[1] would not exist. Anything
			// after a second colon is dropped.
			String[] class_info = classname.split(":", -1);
			
			// Only the part before the first colon is matched against the class names below, by
			// exact full-name equality. A name that matches none leaves analysis_type null.
			alt_name = class_info[0];
			analysis_subtype = class_info[1];
		}
		
		//match the classname against the known analysis types
		
		if (alt_name.compareTo(com.galvenor.draco.fit.SimpleMLEFit.class.getName()) == 0)
			analysis_type = com.galvenor.draco.fit.SimpleMLEFit.class;
		else if (alt_name.compareTo(com.galvenor.draco.fit.RunLS.class.getName()) == 0)
			analysis_type = com.galvenor.draco.fit.RunLS.class;
		else if (alt_name.compareTo(com.galvenor.draco.fit.RunLSAutocorrelation.class.getName()) == 0)
			analysis_type = com.galvenor.draco.fit.RunLSAutocorrelation.class;
		else if (alt_name.compareTo(com.galvenor.draco.fit.RunNLLS.class.getName()) == 0)
			analysis_type = com.galvenor.draco.fit.RunNLLS.class;
		else if (alt_name.compareTo(com.galvenor.draco.fit.RunTSLS.class.getName()) == 0)
			analysis_type = com.galvenor.draco.fit.RunTSLS.class;
		else if (alt_name.compareTo(com.galvenor.draco.analysis.RunANOVA.class.getName()) == 0)
			analysis_type = com.galvenor.draco.analysis.RunANOVA.class;
	}
	
	// during runtime methods //
	
	/**
	 * Get the class corresponding to the analysis to be loaded
	 * @return Class of analysis
	 */
	public Class getAnalysisClass() {
		return analysis_type;
	}
	
	/**
	 * Get the subtype of the analysis, which is the simplemle linear model
	 * to use
	 * @return Name of subtype or null if none exists
	 */
	public String getAnalysisSubType() {
		return analysis_subtype;
	}
	
	/**
	 * Get the name of the analysis
	 * @return Name of analysis
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Get the dependent variable
	 * @return Name of dependent variable
	 */
	public String getDependentVariable() {
		return dependent;
	}
	
	/**
	 * Get the names of the list of independent variables
	 * @return List of independent variables
	 */
	public String[] getIndependentVariables() {
		return independents;
	}
	
	/**
	 * Get stored terminal results when this analysis was stored
	 * @return Results text
	 */
	public String getResults() {
		return results;
	}
	
	/**
	 * Get the names of the instrumental variables
	 * @return List of instrumental variable names
	 */
	public String[] getInstruments() {
		return instruments;
	}
	
	/**
	 * Get names of coefficients of the model
	 * @return Coefficient names
	 */
	public String[] getCoefLabels() {
		return parameter_names;
	}
	
	/**
	 * Get values of coefficients of the model
	 * @return Coefficient values
	 */
	public double[] getCoef() {
		return parameter_values;
	}
	
	/**
	 * Get residuals of the fit
	 * @return Residual array of associated values
	 */
	public double[] getResiduals() {
		return residuals;
	}
	
	/**
	 * Get covariance matrix
	 * @return Array representing covariance matrix
	 */
	public double[][] getCovarianceMatrix() {
		return covariance;
	}
	
	/**
	 * Get equation represented by a non-linear model
	 * @return Equation or null if not a non-linear model
	 */
	public String getEquation() {
		return equation;
	}
	
	// post-construction methods //
	
	/**
	 * Set subtype of a simplemlefit analysis
	 * @param subtype Subtype classname
	 */
	public void setAnalysisSubType(String subtype) {
		// Replaces any subtype taken from the text after the colon in the constructor.
		analysis_subtype = subtype;
	}
	
	/**
	 * Set the name of an analysis
	 * @param name Name of the analysis
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Set stored results for an analysis
	 * @param results Results of an analysis
	 */
	public void setResults(String results) {
		this.results = results;
	}
	
	/**
	 * Set dependent variable
	 * @param dependent Dependent variable
	 */
	public void setDependentVariable(String dependent) {
		this.dependent = dependent;
	}
	
	/**
	 * Set independent variables
	 * @param independents Array of all independent variables
	 */
	public void setIndependentVariables(String[] independents) {
		this.independents = independents;
	}
	
	/**
	 * Set instrumental variables
	 * @param instruments Array of all instrumental variables
	 */
	public void setInstruments(String[] instruments) {
		this.instruments = instruments;
	}
	
	/**
	 * Set coefficients of linear model
	 * @param names Names of coefficients
	 */
	public void setCoefLabels(String[] names) {
		this.parameter_names = names;
	}
	
	/**
	 * Set values of coefficients as strings, converting
	 * them to double
	 * @param values Coefficients as strings
	 */
	public void setCoefValues(String[] values) {
		// A null array is ignored, and the coefficients already stored are kept.
		if (values == null)
			return;
		
		double[] double_values = new double[values.length];
		
		for (int i=0; i< values.length; i++) {
			try {
				// Text that is not a number becomes NaN, so the array keeps its length and
				// positions: {"1.5", "x"} gives {1.5, NaN}.
				double_values[i] = new Double(values[i]).doubleValue();
			} catch (NumberFormatException nfe) {
				double_values[i] = Double.NaN;
			}
		}
		
		setCoefValues(double_values);
		
		double_values = null;
	}
	
	/**
	 * Set values of coefficients from boxed values,
	 * with possible empty values
	 * @param values Coefficient values, null entries become NaN
	 */
	public void setCoefValues(Double[] values) {
		if (values == null)
			return;
		
		double[] double_values = new double[values.length];
		
		for (int i=0; i< values.length; i++) {
			try {
				// A null entry throws here and is stored as NaN, so each value stays at its index.
				double_values[i] = values[i].doubleValue();
			} catch (NullPointerException npe) {
				double_values[i] = Double.NaN;
			}
		}
		
		setCoefValues(double_values);
		
		double_values = null;
	}
	
	/**
	 * Set coefficients of model
	 * @param values Array of coefficient values
	 */
	public void setCoefValues(double[] values) {
		// The array is stored as given, not copied, so later changes by the caller show through
		// getCoef.
		this.parameter_values = values;
	}
	
	/**
	 * Set residuals as string array
	 * @param values Residuals as strings
	 */
	public void setResiduals(String[] values) {
		// A null array is ignored and earlier residuals are kept. Entries that are not numbers
		// become NaN.
		if (values == null)
			return;
		
		double[] double_values = new double[values.length];
		
		for (int i=0; i< values.length; i++) {
			try {
				double_values[i] = new Double(values[i]).doubleValue();
			} catch (NumberFormatException nfe) {
				double_values[i] = Double.NaN;
			}
		}
		
		setResiduals(double_values);
		
		double_values = null;
	}
	
	/**
	 * Set residuals from double array
	 * @param values Array of residuals
	 */
	public void setResiduals(double[] values) {
		this.residuals = values;
	}
	
	/**
	 * Set covariance matrix as string array
	 * @param values String values of covariance matrix
	 */
	public void setCovarianceMatrix(String[][] values) {
		if (values == null)
			return;
		
		// Each row keeps its own length, so a ragged input gives a ragged matrix. The shape is not
		// checked.
		double[][] double_values = new double[values.length][];
		
		for (int i=0; i< values.length; i++) {
			double_values[i] = new double[values[i].length];
			for (int j=0; j<values[i].length; j++) {
				try {
					double_values[i][j] = new Double(values[i][j]).doubleValue();
				} catch (NumberFormatException nfe) {
					double_values[i][j] = Double.NaN;
				}
			}
		}
		
		setCovarianceMatrix(double_values);
		
		double_values = null;
	}
	
	/**
	 * Set covariance matrix as double values
	 * @param values Double values for covariance matrix
	 */
	public void setCovarianceMatrix(double[][] values) {
		this.covariance = values;
	}
	
	/**
	 * Set equation associated with non-linear model
	 * @param equation Model equation
	 */
	public void setEquation(String equation) {
		this.equation = equation;
	}
}
