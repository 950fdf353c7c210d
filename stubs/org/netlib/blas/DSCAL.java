/*
 * Stand-in for org.netlib.blas.DSCAL of the JLAPACK simplified interface, which no
 * package registry serves. It hands on to the raw f2j routine in
 * arpack_combined_all.
 */
package org.netlib.blas;

/**
 * BLAS DSCAL: x := a*x.
 */
public class DSCAL {

    /**
     * Scales x by a, in place.
     */
    public static void DSCAL(int n, double a, double[] x, int incx) {
        Dscal.dscal(n, a, x, 0, incx);
    }
}
