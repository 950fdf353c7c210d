/*
 * Stand-in for org.netlib.blas.DDOT of the JLAPACK simplified interface, which no
 * package registry serves. It hands on to the raw f2j routine in
 * arpack_combined_all.
 */
package org.netlib.blas;

/**
 * BLAS DDOT: dot product of x and y.
 */
public class DDOT {

    /**
     * @return the dot product of x and y
     */
    public static double DDOT(int n, double[] x, int incx, double[] y, int incy) {
        return Ddot.ddot(n, x, 0, incx, y, 0, incy);
    }
}
