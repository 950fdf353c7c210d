/*
 * Static helpers for dense matrices held as double[][] rows. They build identity, zero and
 * diagonal matrices; transpose, scale, copy, negate, add and slice matrices; and estimate the
 * reciprocal condition number through LAPACK. Each method that returns an array allocates it
 * fresh, so the inputs are not modified. Sizes come from explicit m and n arguments or from the
 * first row's length, so inputs are expected to be rectangular.
 */
package com.galvenor.draco.math;

import org.netlib.lapack.DGECON;
import org.netlib.lapack.DGETRF;
import org.netlib.lapack.DLANGE;
import org.netlib.util.doubleW;
import org.netlib.util.intW;

/** A group of routines to facilitate common
 * matrix operations.
 */

public class MatrixSupport {
	
	/**
	 * Transpose a matrix
	 * 
	 * @param in double[][] Matrix to transpose
	 * @param m int # of rows
	 * @param n int # of columns
	 * @return double[][] transposed matrix
	 */
	public static double[][] Transpose(double[][] in, int m, int n)
	{
		// Row i, column j of the m-by-n input becomes row j, column i of the n-by-m result; for
		// example, a 2x3 input gives a 3x2 output.
		double[][] aT = new double[n][m];
		
		for(int loop1 = 0; loop1 < m; loop1++)
		{
			for(int loop2 = 0; loop2 < n; loop2++)
			{
				aT[loop2][loop1] = in[loop1][loop2];
			}
		}
		
		return aT;
	}
	
	/**
	 * Create an identity matrix (nxn)
	 * 
	 * @param n int size
	 * @return double[][] identity matrix
	 */
	public static double[][] Identity(int n)
	{
		double[][] out = new double[n][n];
		
		for(int loop1 = 0; loop1 < n; loop1++)
		{
			for(int loop2 = 0; loop2 < n; loop2++)
			{
				if(loop1 == loop2) out[loop1][loop2] = 1.0;
				else out[loop1][loop2] = 0.0;
			}
		}
		
		return out;
	}
	
	public static double[][] ScalarTimesMatrix(double scalar, double[][] in, int m, int n)
	{
		double[][] out = in.clone();
		
		// Copy the rows too so the input matrix is left untouched
		for(int row = 0; row < out.length; row++)
		{
			if(out[row] != null) out[row] = out[row].clone();
		}
		
		for(int loop1 = 0; loop1 < m; loop1++)
		{
			for(int loop2 = 0; loop2 < n; loop2++)
			{
				// Only the first m rows and n columns are scaled; any entries beyond them keep the
				// input's values.
				out[loop1][loop2] *= scalar;
			}
		}
		
		return out;
	}
	
	public static double[][] MatrixofZeros(int n)
	{
		double[][] out = new double[n][n];
		
		for(int loop1 = 0; loop1 < n; loop1++)
		{
			for(int  loop2 = 0; loop2 < n; loop2++)
			{
				out[loop1][loop2] = 0.0;
			}
		}
		
		return out;
	}
	
	public static double[][] MatrixofZeros(int m, int n)
	{
		double[][] out = new double[m][n];
		
		for(int loop1 = 0; loop1 < m; loop1++)
		{
			for(int  loop2 = 0; loop2 < n; loop2++)
			{
				out[loop1][loop2] = 0.0;
			}
		}
		
		return out;
	}
	
	/* Diagonal should be formated as such...
	 * [[v1] [v2]... [vn]]
	 */
	public static double[][] MatrixWithDiagonal(double[] the_diagonal)
	{
		double[][] out = new double[the_diagonal.length][the_diagonal.length];
		
		for(int loop1 = 0; loop1 < the_diagonal.length; loop1++) 
		{
			for(int loop2 = 0; loop2 < the_diagonal.length; loop2++)
			{
				if(loop1 == loop2) out[loop1][loop2] = the_diagonal[loop1];
				else out[loop1][loop2] = 0.0;
			}
		}
		
		return out;
	}
	
	/*Assumes indexes of matrix begin with 0*/
	public static double[][] GetSubMatrix(double[][] A, int m1, int n1, int m2, int n2)
	{
		// Bounds are inclusive at both ends, so m1=1, m2=2, n1=0, n2=0 yields a 2x1 matrix holding
		// A[1][0] and A[2][0].
		double out[][] = new double[m2 - m1 + 1][n2 - n1 + 1];
		
		for(int loop1 = m1; loop1 <= m2; loop1++)
		{
			for(int loop2 = n1; loop2 <= n2; loop2++)
			{
				out[loop1 - m1][loop2 - n1] = A[loop1][loop2];
			}
		}
		
		return out;
	}
	
	public static double[] GetDiagonal(double[][] A)
	{
		int n = A.length;
		// Squareness is judged by the first row only; a non-square matrix yields null.
		if(n != A[0].length) return null;
		
		double[] out = new double[n];
		
		for(int loop = 0; loop < n; loop++)
		{
			out[loop] = A[loop][loop];
		}
		
		return out;
	}
	
	public static double GetRecipricolCondition(double[][] A)
	{
		int n = A.length;
		if(n != A[0].length) return Double.NaN;
		
		// DGECON from LAPACK
		int ipiv[] = new int[n];
		double[] work = new double[n];
		double[] iwork = new double[4*n];
		double anorm = 0;
		intW info = new intW(0);
		
		// This takes the 1-norm of A, its largest absolute column sum, which is the norm DGECON
		// expects when given norm type "1".
		anorm = DLANGE.DLANGE("1", n, n, CopyMatrix(A), work);
		
		// DGETRF overwrites its matrix with the LU factors and fills ipiv, so it runs on a copy
		// and A stays intact.
		double[][] copyM = CopyMatrix(A);
		DGETRF.DGETRF(n, n, copyM, ipiv, info);
		
		doubleW rcond = new doubleW(0.0);

		DGECON.DGECON("1", n, copyM, anorm, rcond, iwork, ipiv, info);
		
		// A nonzero status left in info after DGECON is reported as 0.0 instead of an estimate.
		if(info.val != 0) 
		{
			System.err.println("Error computing intermediate matrix condition...");
			return 0.0;
		}
		
		return (rcond.val);
		
	}
	
	public static double[][] MatrixSum(double[][] A, double[][] B, double scalarB)
	{
		// The result takes A's shape. Where B is shorter or narrower, the loops stop early and
		// those entries stay 0; for example, a 2x2 A with a 1x2 B gives a second row of zeros.
		double[][] out = MatrixofZeros(A.length, A[0].length);
		int m = A.length;
		
		for(int loop1 = 0; loop1 < m; loop1++)
		{
			if(loop1 >= B.length) break;
			for(int loop2 = 0; loop2 < A[loop1].length; loop2++)
			{
				if(loop2 >= B[loop1].length) break;
				out[loop1][loop2] = A[loop1][loop2] + scalarB * B[loop1][loop2];
			}
				
		}
		
		return out;
	}
	
	public static double[][] MatrixSum(double[][] A, double[][] B)
	{
		return (MatrixSum(A, B, 1.0));
	}
	
	public static double[][] MatrixDifference(double[][] A, double[][] B)
	{
		return (MatrixSum(A, B, -1.0));
	}
	
	public static double[][] CopyMatrix(double[][] src)
	{
		// Every row is sized by the first row's length, so the source is expected to be
		// rectangular.
		double[][] out = new double[src.length][src[0].length];
		
		for(int x = 0; x < src.length; x++)
		{
			for(int y = 0; y < src[x].length; y++)
			{
				out[x][y] = src[x][y];
			}
		}
		
		return out;
	}
	
	public static double[][] Negate(double[][] in)
	{
		double[][] out = new double[in.length][in[0].length];
		
		for(int x = 0; x < in.length; x++)
		{
			for(int y = 0; y < in[x].length; y++)
			{
				out[x][y] = -1 * in[x][y];
			}
		}
		
		return out;
	}
	
	public static double[][] GetAboveDiagonal(double[][] in, boolean retainDiagonal)
	{
		double[][] out = null;
		int m = in.length;
		int n = in[0].length;
		
		// The result has min(m, n) rows and n columns; for example, a 4x2 input gives 2x2 and a
		// 2x4 input gives 2x4.
		if(m > n) 
		{
			out = MatrixofZeros(n, n);
		}
		else
		{
			out = MatrixofZeros(m, n); 
		}
		
		for(int loop1 = 0; loop1 < out.length; loop1++) 
		{
			// Only entries strictly right of the diagonal are copied; the diagonal and everything
			// below it stay 0 unless retainDiagonal is set.
			for(int loop2 = (loop1 + 1); loop2 < in[loop1].length; loop2++)
			{
				out[loop1][loop2] = in[loop1][loop2];
			}
		}
		
		if(retainDiagonal) {
			for(int loop1 = 0; loop1 < m; loop1++) 
			{
				if(loop1 >= n) break;
				
				out[loop1][loop1] = in[loop1][loop1];	
			}
		}
		
		return out;
	}
}
