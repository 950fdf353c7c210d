/*
 * Models a binary dependent value with a probit row term. The base class sums the per-row values
 * into the likelihood, each built from z = params[0] + params[j+1]*inrow[j].
 */
package com.galvenor.draco.fit.functions;

import com.galvenor.draco.math.functions.ErrorFunction;

public class ProbitLikelihood extends SimpleLikelihood implements LikelihoodFunction {

	private static final String FUNCTION_NAME = "Probit";
	
	public ProbitLikelihood() {
		super();
	}
	
	public ProbitLikelihood(double[][] independent, double[] dependent) {
		super(independent, dependent);
	}
	
	public double evaluateFunction(double[] params, double[] inrow) {
		return 1;
	}
	
	public double evaluateLikelihoodRow(double[] params, double[] inrow, double result) {
		double pi;
		
		pi = .5*(1 + ErrorFunction.Erf(calculateLinearTerm(params, inrow) / Math.sqrt(2)));
		
		// A row with y = 1 adds ln pi, and a row with y = 0 adds ln(1 - pi).
		return result*Math.log(pi) + (1 - result)*Math.log(1 - pi);
	}
	
	public String getLikelihoodType() {
		return FUNCTION_NAME;
	}

	public double evaluatePDF(double[] params, double[] inrow) {
		double z = calculateLinearTerm(params, inrow);
		
		// This is the standard normal density of z: at z = 0 it is 1/√(2π) ≈ 0.399, and at z = 1
		// about 0.242.
		return Math.exp(-(z*z)/2.0) / Math.sqrt(2*Math.PI);
	}

	public double evaluateCDF(double[] params, double[] inrow) {
		double z = calculateLinearTerm(params, inrow);
		
		return .5*(1 + ErrorFunction.Erf(z / Math.sqrt(2)));
	}

}
