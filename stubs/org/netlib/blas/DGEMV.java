/*
 * Stand-in for org.netlib.blas.DGEMV of the JLAPACK simplified interface, which no
 * package registry serves. It hands on to the raw f2j routine in
 * arpack_combined_all.
 */
package org.netlib.blas;

import org.netlib.util.MatConv;

/**
 * BLAS DGEMV: y := alpha*op(A)*x + beta*y, op(A) = A or A'.
 */
public class DGEMV {

    /**
     * Multiplies the m by n matrix A (a[row][column]), or its transpose,
     * by x and accumulates into y, in place.
     */
    public static void DGEMV(String trans, int m, int n, double alpha, double[][] A,
            double[] x, int incx, double beta, double[] y, int incy) {
        double[] a = MatConv.doubleTwoDtoOneD(A);
        Dgemv.dgemv(trans, m, n, alpha, a, 0, A.length, x, 0, incx, beta, y, 0, incy);
    }
}
