/*
 * Static helpers on double[] vectors: element sums, filled vectors, extremes, element-wise
 * division, multiplication and square roots, the Euclidean norm, the mean and the sample standard
 * deviation. The norm and the standard deviation rely on BLAS routines, and StandardDeviation
 * builds on Mean, VectorOfOnes, DAXPY and DNRM2.
 */
package com.galvenor.draco.math;

import org.netlib.blas.DAXPY;
import org.netlib.blas.DNRM2;
import org.netlib.blas.IDAMAX;

/**
 * Vector Support Class
 * 
 */

public class VectorSupport {

	public static double VectorElementSum(double[] vec)
	{
		double sum = 0.0;
		
		for(int loop1 = 0; loop1 < vec.length; loop1++) 
		{
			sum += vec[loop1];
		}
		
		return sum;
	}

	public static double[] VectorOfZeros(int n)
	{
		double[] out = new double[n];
		
		for(int loop1 = 0; loop1 < n; loop1++)
		{
			out[loop1] = 0;
		}
		
		return out;
	}

	public static double[] VectorOfOnes(int n)
	{
		double[] out = new double[n];
		
		for(int loop1 = 0; loop1 < n; loop1++)
		{
			out[loop1] = 1.0;
		}
		
		return out;
	}
		
	public static double MaximumValue(double[] in)
	{
		// IDAMAX returns the 1-based index of the largest absolute value, so minus that value is a
		// floor no element falls below; for example, [3, -7, 5] starts at -7 and ends at 5.
		int max = IDAMAX.IDAMAX(in.length, in, 1);
		double maxval = -1.0 * Math.abs(in[max - 1]);
		
		for(int loop = 0; loop < in.length; loop++)
		{
			if(in[loop] > maxval) maxval = in[loop];
		}
		
		return maxval;	
	}

	public static double MinimumValue(double[] in)
	{
		int min = IDAMAX.IDAMAX(in.length, in, 1);
		// Starting at the largest absolute value puts the start at or above every element; for
		// example, [3, -7, 5] starts at 7 and ends at -7.
		double minval = Math.abs(in[min - 1]);
		
		for(int loop = 0; loop < in.length; loop++)
		{
			if(in[loop] < minval) minval = in[loop];
		}
		
		return minval;	
	}

	public static double[] DivideElements(double[] sum, double[] count)
	{
		double out[] = sum.clone();
		
		if(sum.length != count.length) return null;
		
		for(int x = 0; x < out.length; x++)
		{
			out[x] /= count[x];
		}
		
		return out;
	}	

	public static double[] MultiplyElements(double[] b, double[] x)
	{
		double out[] = b.clone();
		
		if(b.length != x.length) return null;
		
		for(int loop = 0; loop < out.length; loop++)
		{
			out[loop] *= x[loop];
		}
		
		return out;
	}
	
	public static double[] SqrtElements(double x[])
	{
		double out[] = x.clone();
		
		for(int loop = 0; loop < out.length; loop++)
		{
			if(out[loop] >= 0.0) {
				out[loop] = Math.sqrt(out[loop]);
			} else {
				out[loop] = -1.0;
				System.err.println("Negative Sqrt in VectorSupport.SqrtElements");
				// The first negative element ends the whole call with an exception, so no partial
				// result is returned.
				throw new java.lang.IllegalArgumentException("Negative Sqrt in VectorSupport.SqrtElements");
			}
		}
		
		return out;
	}
	
	public static double Magnitude(double[] a)
	{
		return (DNRM2.DNRM2(a.length, a, 1));
	}
	
	public static double Mean(double[] x)
	{
		if(x == null) return Double.NaN;
		return (VectorElementSum(x) / (double)x.length);
	}
	
	public static double StandardDeviation(double[] x)
	{
		if(x == null) return Double.NaN;
		double[] src = x.clone();
		double[] v_of_ones = VectorOfOnes(x.length);
		
		// DAXPY adds -mean times a vector of ones to the copy, leaving each element's deviation
		// from the mean.
		DAXPY.DAXPY(x.length, -1.0 * Mean(x), v_of_ones, 1, src, 1);
		
		double factor = 0.0;
		if(src.length == 1) factor = 1.0;
		else {
			// Dividing the deviation norm by sqrt(n - 1) gives the sample standard deviation. For
			// [2, 4], the deviations are [-1, 1], the norm is sqrt(2) and the factor is 1, so the
			// result is about 1.414; a single element gives 0.
			factor = Math.sqrt((src.length - 1) / 1.0);
		}
		return (new Double(DNRM2.DNRM2(src.length, src, 1) / factor));
	}	
	
}
