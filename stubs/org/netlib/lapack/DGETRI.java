/*
 * Stand-in for org.netlib.lapack.DGETRI of the JLAPACK simplified interface, which no
 * package registry serves. It hands on to the raw f2j routine in
 * arpack_combined_all.
 */
package org.netlib.lapack;

import org.netlib.util.MatConv;
import org.netlib.util.intW;

/**
 * LAPACK DGETRI: inverse of a matrix from its DGETRF factors.
 */
public class DGETRI {

    /**
     * Overwrites the n by n LU factors in A (a[row][column]) with the
     * inverse of the original matrix.
     */
    public static void DGETRI(int n, double[][] A, int[] ipiv, double[] work, int lwork,
            intW info) {
        double[] a = MatConv.doubleTwoDtoOneD(A);
        Dgetri.dgetri(n, a, 0, A.length, ipiv, 0, work, 0, lwork, info);
        MatConv.copyOneDintoTwoD(A, a);
    }
}
