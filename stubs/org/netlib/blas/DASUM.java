/*
 * Stand-in for org.netlib.blas.DASUM of the JLAPACK simplified interface, which no
 * package registry serves. It hands on to the raw f2j routine in
 * arpack_combined_all.
 */
package org.netlib.blas;

/**
 * BLAS DASUM: sum of absolute values of x.
 */
public class DASUM {

    /**
     * @return the sum of the absolute values of x
     */
    public static double DASUM(int n, double[] x, int incx) {
        return Dasum.dasum(n, x, 0, incx);
    }
}
