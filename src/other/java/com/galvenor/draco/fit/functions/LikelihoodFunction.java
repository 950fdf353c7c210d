package com.galvenor.draco.fit.functions;

import org.apache.commons.math.analysis.MultivariateRealFunction;

/**
 * Because this extends the commons-math MultivariateRealFunction, an implementation can be passed
 * straight to its optimizers. setData keeps references to the caller's arrays, so they must stay
 * unchanged while the function is in use. isReady reports whether data is set. Callers must handle
 * a null from initializeParameters, which means no starting coefficients are supplied.
 */
public interface LikelihoodFunction extends MultivariateRealFunction {
	
	/**
	 * Accesses the type of likelihood function represented.  These
	 * are typically functions such as Normal, Logit, etc.
	 * 
	 * @return A string representing the function type.
	 */
	public String getLikelihoodType();
	
	/**
	 * Initializes the method of calculating coefficients.  Some functions
	 * require initialization such as least squares, whereas other do not.
	 * 
	 * @return Initialized coefficents if applicable.  If not, then this will return <code>null</code>.
	 */
	public double[] initializeParameters();
	
	/**
	 * Computes the value of the function given the parameters and data already set.
	 * @param params Current set of parameters (coefficients).
	 * 
	 * @return The result of the function.
	 */
	public double evaluateLikelihood(double[] params);
	
	/**
	 * Computes the Hessian matrix of the likelihood function given the parameters estimated and the data provided.
	 * @param params Current set of parameters (coefficients).
	 * @return The Hessian matrix
	 */
	public double[][] getHessian(double[] params);
	
	/**
	 * Computes the value of the PDF given the current parameters (coefficients) and dataset.
	 * @param params Current set of parameters (coefficients).
	 * @param independents Set of independents
	 * @return The result of the PDF function evaluation.
	 */
	public double evaluatePDF(double[] params, double[] independents);
	
	/**
	 * Computes the value of the CDF given the current parameters (coefficients) and dataset.
	 * @param params Current set of parameters (coefficients).
	 * @param independents Set of independents
	 * @return The result of the CDF function evaluation.
	 */
	public double evaluateCDF(double[] params, double[] independents);
	
	/**
	 * Frees up a function from any memory currently in use.
	 */
	public void free();
	
	/**
	 * Sets the independent and dependent variables for purposes of later computation.  Note that the method
	 * does not copy the data, only creates a reference.
	 * @param independent Independent variables
	 * @param dependent Dependent variables
	 */
	public void setData(double[][] independent, double[] dependent);
	
	/**
	 * Returns the state of the function (i.e. whether the data has been set and the function
	 * is ready to be used in computation).
	 * @return Whether the function is ready to be used.
	 */
	public boolean isReady();
}
