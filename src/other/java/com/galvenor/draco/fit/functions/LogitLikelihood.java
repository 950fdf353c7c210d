/*
 * Models a logistic probability e^z/(1+e^z) for a binary dependent value. Here z is the base
 * class's linear term, params[0] plus params[j+1] times each input.
 */
package com.galvenor.draco.fit.functions;

public class LogitLikelihood extends SimpleLikelihood {

	private static final String FUNCTION_NAME = "Logit";
	
	public LogitLikelihood() {
		super();
	}
	
	public LogitLikelihood(double[][] independent, double[] dependent) {
		super(independent, dependent);
	}
	
	/**
	 * Calculates L = ln(LRow), the quantity that is summed over all data in order
	 * to compute the likelihood function.
	 */
	public double evaluateLikelihoodRow(double[] params, double[] inrow, double result) {
		// The per-row log-likelihood is y*z - ln(1+e^z). At z = 0 this is -ln 2 ≈ -0.693 whether y
		// is 0 or 1.
		double logisticTerm = calculateLinearTerm(params, inrow);
		
		return result * logisticTerm - Math.log((1 + Math.exp(logisticTerm) ));
	}
	
	private double calculateExponential(double[] params, double[] inrow) {
		return Math.exp(calculateLinearTerm(params, inrow));
	}

	public String getLikelihoodType() {
		return FUNCTION_NAME;
	}

	public double evaluatePDF(double[] params, double[] inrow) {
		double e = calculateExponential(params, inrow);
		
		return e / ((1 + e)*(1 + e));
	}

	public double evaluateCDF(double[] params, double[] inrow) {
		double e = calculateExponential(params, inrow);
		
		return e / (1 + e);
	}	
}
