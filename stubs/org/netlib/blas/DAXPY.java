/*
 * Stand-in for org.netlib.blas.DAXPY of the JLAPACK simplified interface, which no
 * package registry serves. It hands on to the raw f2j routine in
 * arpack_combined_all.
 */
package org.netlib.blas;

/**
 * BLAS DAXPY: y := a*x + y.
 */
public class DAXPY {

    /**
     * Adds a times x to y, in place.
     */
    public static void DAXPY(int n, double a, double[] x, int incx, double[] y, int incy) {
        Daxpy.daxpy(n, a, x, 0, incx, y, 0, incy);
    }
}
