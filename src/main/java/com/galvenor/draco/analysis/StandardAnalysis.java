package com.galvenor.draco.analysis;

/**
 * The Standardized Analysis interface. These analyses are returning some
 * sort of precise information about the data (e.g. ANOVA)
 *
 * A display interface will need to be added for each analysis that 
 * implements this class.
 */
public interface StandardAnalysis extends MinimalAnalysis
{

    /**
     * Redeclared from MinimalAnalysis with the same contract. The ANOVA dialog reads this text
     * without ever calling perform(), both on a newly built analysis and on one restored through
     * setResults, so it must be valid in either state.
     */
    @Override
    public String getResults();

	  /**
	   * Retrieve the variables that were included in the analysis
	   */
    public String[] getVariables();

    /**
     * Set the variables that were considered in the analysis
     */
    public void setVariables(String[] vars);

    /**
     * Set the success flag for the last analysis
     */
    public void setSuccess(boolean s);

    /**
     * Set the results for an analysis (only used when an analysis is created
     * upon restoring a previews analysis)
     * @param results The results to set
     */
    public void setResults(String results);

    /**
     * Get the number of steps in this analysis.
     * @return The number of analysis steps
     */
    public int getNumberSteps();

    /**
     * Get the current step the analysis has completed.  This can be between
     * 0 (no steps yet) and the number of steps this analysis generates.
     * @return The number of the last step completed.
     */
    public int getCurrentStep();

    /**
     * Returns a meaninful string that can be displayed to the user suitable
     * for giving valuable information about the failure of the analysis to
     * correctly complete (in the long run) -- this may include stuff
     * like which statistical assumptions were violated by the calculations
     * or any warnings that the caller may find interesting/valuable
     * @return The error/failure message
     */
    public String getFailureMessage();

    /**
     * Returns success or failure of the last analysis
     */
    public boolean isSuccessful();
}
