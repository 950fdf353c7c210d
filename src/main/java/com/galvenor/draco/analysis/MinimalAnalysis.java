package com.galvenor.draco.analysis;

/**
 * Basic Analysis class used for performing simple analyses, such as
 * eigenvalue, mahalobis distances, etc.  Absolutely no user control over the
 * analysis is needed (though its acceptable to make some options available
 * to the user, it is not necessary to create a dialog to get and/or display
 * results from this class).
 * 
 * @see com.galvenor.draco.analysis.StandardAnalysis
 */
public interface MinimalAnalysis
{
	/**
	 * Perform the actual analysis.  Only one method, with no parameters,
	 * is provided.
	 * 
	 */

	public void perform();
	
	/**
	 * Retrieve the results of the analysis.  For simplictiy and to keep
	 * this class decoupled from the user interface, only a string
	 * will be returned.
	 * 
	 * @return A String with the results of the analysis
	 */
	public String getResults();
	
}
