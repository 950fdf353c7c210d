/*
 * Stand-in for org.netlib.blas.DNRM2 of the JLAPACK simplified interface, which no
 * package registry serves. It hands on to the raw f2j routine in
 * arpack_combined_all.
 */
package org.netlib.blas;

/**
 * BLAS DNRM2: Euclidean norm of x.
 */
public class DNRM2 {

    /**
     * @return the Euclidean norm of x
     */
    public static double DNRM2(int n, double[] x, int incx) {
        return Dnrm2.dnrm2(n, x, 0, incx);
    }
}
