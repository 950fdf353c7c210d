package com.galvenor.draco.fit.functions;

import com.galvenor.draco.fit.RunLS;
import com.galvenor.draco.math.VectorSupport;

import org.apache.commons.math.FunctionEvaluationException;
import org.apache.commons.math.analysis.MultivariateRealFunction;

/**
 * Abstract class that implements some of the functions defined in 
 * the LikelihoodFunction.  All simpler likelihood functions can 
 * derive from this class and simply need a single function (evaluateLikelihoodRow)
 * to be implemented.
 */
abstract public class SimpleLikelihood implements LikelihoodFunction, MultivariateRealFunction {

	/**
	 * Finite-difference step as a fraction of the parameter: a parameter of 5 gets a step of
	 * 0.005.
	 */
	private final static double RELATIVE_PERTURBATION = 0.001;
	/**
	 * Step used when the relative step is below 1e-15 in magnitude, including when the parameters
	 * and their mean are all zero.
	 */
	private final static double ABSOLUTE_PERTURBATION_BACKUP = 1e-8;
	
	protected double independent[][] = null;
	protected double dependent[] = null;
	
	/**
	 * Creats an empty initial function.
	 */
	protected SimpleLikelihood() {
		this.independent = null;
		this.dependent = null;
	}
	
	/**
	 * Creates an initial function with data.
	 * @param independent Independent variables
	 * @param dependent Dependent variable
	 */
	protected SimpleLikelihood(double[][] independent, double[] dependent) {
		this.setData(independent, dependent);
	}
	
	
	public double[] initializeParameters() {
		// Starting point for the fit comes from least squares on the same data. setData must have
		// been called first.
		return RunLS.SimpleLS( independent, dependent );
	}
	
	/**
	 * Alias for evaluateLikelihood(double[])
	 */
	public double value(double[] params) throws FunctionEvaluationException,
			IllegalArgumentException {
		// Entry point for commons-math optimizers that take a MultivariateRealFunction.
		return evaluateLikelihood(params);
	}	
	
	public double evaluateLikelihood(double[] params) {
		double result = 0.0;
		
		// Iterates over dependent.length, so independent needs at least that many rows. With no
		// data set this throws NullPointerException.
		for (int i = 0; i < dependent.length; i++) {
			result += evaluateLikelihoodRow(params, independent[i], dependent[i]);
		}
		
		return result;
	}
	
	public abstract double evaluateLikelihoodRow(double[] params, double[] inrow, double result);
	
	
	/**
	 * params[0] is the intercept, so params needs inrow.length + 1 entries. Example: params {1, 2,
	 * 3}, inrow {4, 5} gives 1 + 8 + 15 = 24.
	 */
	protected double calculateLinearTerm(double[] params, double[] inrow) {
		// The terms will be B0 + B1*x1 + B2*x2 + ...
		double[]  lparams   = new double[ inrow.length + 1 ];
		lparams[0]          = 1.0;
		
		//copy the inputs after the constant term
		for (int j = 0; j < inrow.length; j++) {
			lparams[j + 1] = inrow[j];
		}
		
		return VectorSupport.VectorElementSum(VectorSupport.MultiplyElements(params, lparams));
	}
	
	/**
	 * Utility routine used in hessian computation.  Perturbs the original set
	 * one of a set of parameters by the parameters PERTURBATION parameter.  Can
	 * perturb either forwards or backwards.
	 * @param params Original set of parameters
	 * @param row Which parameter is perturbed
	 * @param forward Direction of perturbation
	 * @return Perturbation of original point
	 */
	private double[] disturb(double[] params, int row, boolean forward) {
		// Works on a copy, so the caller's array stays unchanged and the nested calls in
		// getHessian never share state.
		double[] result = params.clone();
	
		if (forward == true) {
			// The step comes from the array passed in. When calls are nested, that is the
			// already-disturbed copy.
			result[row] += perturbation(params, row);
		} else {
			result[row] -= perturbation(params, row);
		}
			
		
		return result;
	}
	
	/**
	 * Utility function for computing epsilon.  Certain computations require
	 * the calculation of perturbations of original parameters.
	 * @param params Original parameter
	 * @param row Index of the perturbed parameter
	 * @return epsilon
	 */
	private double perturbation(double[] params, int row) {
		double result;
		
		//perturb each direction that we need to.
		if (params[row] == 0) {
			//escape 0 by using the mean of the set as a basis for perturbation.
			//if we don't do this, then when params[row] == 0, no derivative is ever taken!
			result = VectorSupport.Mean(params)*RELATIVE_PERTURBATION;
		} else {
			result = params[row]*RELATIVE_PERTURBATION;
		}
		
		//make sure epsilon is not too small... if it is, derivatives aren't calculate properly.
		if (Math.abs(result) < 1e-15) {
			result = ABSOLUTE_PERTURBATION_BACKUP;
		}
		
		return result;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.galvenor.draco.fit.functions.LikelihoodFunction#getHessian(double[])
	 */
	public double[][] getHessian(double[] params) {
		// Central-difference estimate of each second partial: (f(+i,+j) - f(+i,-j) - f(-i,+j) +
		// f(-i,-j)) / (4*hi*hj). Every entry needs four full likelihood sums over the data.
		double[][] result = new double[ params.length ][ params.length ];
		
		for (int i = 0; i < params.length; i++) {
			// Only the upper triangle is computed here. The loop below fills in the rest.
			for (int j = i; j < params.length; j++) {
			
				// When i == j, A moves the parameter by +2h, D by -2h, and B and C land back at
				// the start. The entry becomes (f(x+2h) - 2f(x) + f(x-2h)) / (4h^2).
				double[] calcA = disturb ( disturb( params, i, true),  j, true  );
				double[] calcB = disturb ( disturb( params, i, true),  j, false );
				double[] calcC = disturb ( disturb( params, i, false), j, true  );
				double[] calcD = disturb ( disturb( params, i, false), j, false );
				
				result[i][j]  = evaluateLikelihood(calcA);
				result[i][j] -= evaluateLikelihood(calcB);
				result[i][j] -= evaluateLikelihood(calcC);
				result[i][j] += evaluateLikelihood(calcD);
				
				result[i][j] = result[i][j] / (4*perturbation(params, i)*perturbation(params, j));
			}
		}
		
		// Propogate Hessian matrix (matrix is symmetric for all cases)
		
		for (int i = 0; i < params.length; i++) {
			// Mirrors the upper triangle into the lower one.
			for (int j = i + 1; j < params.length; j++) {
				result[j][i] = result[i][j];
			}
		}
		
		return result;
	}
	


	/**
	 * After this call isReady() is false, and evaluateLikelihood throws NullPointerException until
	 * setData is called again.
	 */
	public void free() {
		// This should be handled by the garbage collector in any well-designed app		
		this.independent = null;
		this.dependent = null;
	}

	/**
	 * If data is set in the class, then the function is ready and
	 * it returns true.
	 */
	public boolean isReady() {
		return (independent != null && dependent != null);
	}
	

	/**
	 * Keeps the caller's arrays rather than copies, so later edits to them change the likelihood.
	 * Row counts are not checked.
	 */
	public void setData(double[][] independent, double[] dependent) {
		this.independent = independent;
		this.dependent = dependent;
	}

}
