package com.galvenor.draco.fit;

import com.galvenor.draco.analysis.MinimalAnalysis;
import com.galvenor.draco.datamodel.StatTableModel;
import com.galvenor.draco.fit.statistics.ExtendedStatistic;
import com.galvenor.draco.io.XMLio.AnalysisLoadStore;

import java.util.List;

/**
 * This class defines the minimum requirements for a least squares-fit to
 * be used in Draco.  It extends the MinimalAnalysis class, passing through
 * several of the necessary methods.
 * 
 * An LSFit must have certain data available (most accessor methods), as well as
 * a set of data available once the perform method has been executed.
 */
public interface LSFit extends MinimalAnalysis 
{
	
	/**
	 * Performs the fit.  This method MUST generate results so that the
	 * getResults method will work.
	 * 
	 */
	public void perform();
	
	/**
	 * Generates a string of the results of the fit.  This is typically called after
	 * the perform() method.
	 * 
	 * @return a formatted string of results
	 */
	public String getResults();
	
	/**
	 * Returns the covariance matrix for the regression coefficients.  This is a
	 * two dimensional array where the x index of the array corresponds to the 
	 * linear term for the regression coefficient and the y index corresponds to
	 * the coefficient.  For example, Cov[2][0] is the covariance between the
	 * coefficient of x^2 and the intercept term.
	 * 
	 * @return a Cov matrix as described above
	 */
	public double [][] getCovarianceMatrix();
	
	/**
	 * Returns the residuals generated at the end of the regression
	 * 
	 * @return residuals
	 */
	public double[] getResiduals();
	
	/**
	 * Returns the sum squared of the residuals
	 * 
	 * @return a single term - the sum squared of the residuals
	 */
	public double getResidualSumSqared();

	/**
	 * Returns the total sum squared
	 * 
	 * @return a single term - the total sum squared
	 */
	public double getTotalSumSqared(); 
	 
	/**
	 * Returns the coefficients that have been fit to the matrix.
	 * 
	 * @return a double[] array of the ordered regression coefficients.
	 */
	public double[] getCoef();
	
	/**
	 * Returns the coefficient labels for each of the values in <code>getCoef</code>
	 * 
	 * @return a String array of the coefficient labels
	 */
	public String [] getCoefLabels();

	/**
	 * Returns the variance of each of the coefficients.
	 * 
	 * @return an array of variance, where x = 0 corresponds to the 0th coef.
	 */
	public double [] getCoefVariances();
	

	/**
	 * Returns the independent variables used in this fit.
	 * 
	 * @return an array of variable names
	 */
	public String [] getIndependentVariables();
	
	/**
	 * Returns the dependent variable used in this fit.
	 * 
	 * @return a single string of the dependent variable name
	 */
	public String getDependentVariable();
	
	/**
	 * Determines the success or failure of the fit
	 * 
	 * @return true if the Fit was completed (<code>perform()</code>) successfully
	 */
	public boolean isSuccessful();
	
	/**
	 * Returns the fitted data of this analysis.
	 * 
	 * @return the fitted values
	 */
	public Number[] getFittedData();
	
	/**
	 * Returns the residual data of this analysis.
	 * 
	 * @return the residual values
	 */
	public Double[] getResidualData();
	
	/**
	 * Returns the model used in this analysis.
	 * 
	 * @return the StatTableModel from this analysis
	 */
	public StatTableModel getModel();
	
	/**
	 * Sets the analysis from a loaded AnalysisLoadStore object.  Also sets the model that this analysis
	 * pertains to.
	 * 
	 * @param a the analysis loaded
	 * @param tm the table model to attach as the source for this analysis
	 */
	public void setLoadedAnalysis(AnalysisLoadStore a, StatTableModel tm);
	
	/**
	 * Sets the ExtendedStatistics List
	 * 
	 * @param extStats List of ExtendedStatistic 
	 */
	public void setExtendedStatistics(List<ExtendedStatistic> extStats);
	
	/**
	 * Gets the ExtendedStatistics List
	 * May return null, an empty list, or a list with values in it.
	 * 
	 * @return List of ExtendedStatistic
	 */
	public List<ExtendedStatistic> getExtendedStatistics();
	
}
