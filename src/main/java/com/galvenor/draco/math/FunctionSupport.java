package com.galvenor.draco.math;

import com.galvenor.draco.math.functions.Gamma;

/** Template class that provides access to the
 *  gamma functions, as well as a possible location
 *  for some of the probability distribution
 *  functions.
 */

public class FunctionSupport {

	public static double Gamma(double in)
	{
		return Gamma.Gamma(in);
	}
	
	/**
	 * Arguments are passed to Gamma.IncompleteGamma in the same order.
	 */
	public static double IncompleteGamma(double a, double in)
	{
		return Gamma.IncompleteGamma(a, in);
	}

}
