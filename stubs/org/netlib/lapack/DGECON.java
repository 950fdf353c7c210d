/*
 * Stand-in for org.netlib.lapack.DGECON of the JLAPACK simplified interface, which no
 * package registry serves. It hands on to the raw f2j routine in
 * arpack_combined_all.
 */
package org.netlib.lapack;

import org.netlib.util.MatConv;
import org.netlib.util.doubleW;
import org.netlib.util.intW;

/**
 * LAPACK DGECON: reciprocal condition number estimate from LU factors.
 */
public class DGECON {

    /**
     * Estimates the reciprocal condition of a matrix whose DGETRF factors
     * are in A (a[row][column]); work needs 4*n and iwork n elements.
     */
    public static void DGECON(String norm, int n, double[][] A, double anorm,
            doubleW rcond, double[] work, int[] iwork, intW info) {
        double[] a = MatConv.doubleTwoDtoOneD(A);
        Dgecon.dgecon(norm, n, a, 0, A.length, anorm, rcond, work, 0, iwork, 0, info);
    }
}
