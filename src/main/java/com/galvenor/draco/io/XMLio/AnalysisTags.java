/*
 * Holds the element and attribute names that AnalysisIO uses both to write and to read, and that
 * AnalysisDatabase uses for the root and body. Changing a value changes the file format, so
 * elements in files written under the old name are no longer found on load.
 */
package com.galvenor.draco.io.XMLio;

/**
 * Tags for Draco analysis XML files
 *
 */
public final class AnalysisTags {
	public static final String ANALYSIS_FILENAME="analyses.xml";
	
	public static final String ANALYSIS_MASTER_TAG="easy:document-content";
	
	public static final String ANALYSIS_BODY_TAG="easy:body";
	
	public static final String ANALYSIS_ELEMENT="analysis";
	
	public static final String ANALYSIS_TYPE_ELEMENT="type";
	public static final String ANALYSIS_SUBTYPE_ELEMENT="subtype";
	
	public static final String ANALYSIS_NAME_ELEMENT="name";
	
	public static final String ANALYSIS_RESULTS_ELEMENT="results-text";
	
	public static final String ANALYSIS_PARAMETERS_ELEMENT="parameters";
	
	/**
	 * Reused inside every list container; readers search within one container, so the lists stay
	 * apart.
	 */
	public static final String ANALYSIS_ENTRY_ELEMENT="entry";

	/**
	 * Used as attributes; AnalysisIO also writes the literals "name" and "value", which must stay
	 * equal to these.
	 */
	public static final String ANALYSIS_NAME_SUBELEMENT="name";
	public static final String ANALYSIS_VALUE_SUBELEMENT="value";
	
	public static final String ANALYSIS_RESIDUALS_ELEMENT="residuals";
	
	public static final String ANALYSIS_DEPENDENT_VAR_ELEMENT="dependent";
	public static final String ANALYSIS_INDEPENDENT_VAR_ELEMENT="independent";
	
	public static final String ANALYSIS_COVARIANCE_MAT_ELEMENT="covariance-matrix";
	public static final String ANALYSIS_COVARIANCE_MAT_ROW_SUBELEMENT="row";
	
	public static final String ANALYSIS_INSTRUMENT_VAR_ELEMENT="instrument";
	
	public static final String ANALYSIS_EQUATION="equation";
	
	public static final String ANALYSIS_CNT_ATTR="count";
}
