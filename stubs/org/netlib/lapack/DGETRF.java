/*
 * Stand-in for org.netlib.lapack.DGETRF of the JLAPACK simplified interface, which no
 * package registry serves. It hands on to the raw f2j routine in
 * arpack_combined_all.
 */
package org.netlib.lapack;

import org.netlib.util.MatConv;
import org.netlib.util.intW;

/**
 * LAPACK DGETRF: LU factorization with partial pivoting.
 */
public class DGETRF {

    /**
     * Overwrites the m by n matrix A (a[row][column]) with its L and U
     * factors; ipiv receives the 1-based pivot rows.
     */
    public static void DGETRF(int m, int n, double[][] A, int[] ipiv, intW info) {
        double[] a = MatConv.doubleTwoDtoOneD(A);
        Dgetrf.dgetrf(m, n, a, 0, A.length, ipiv, 0, info);
        MatConv.copyOneDintoTwoD(A, a);
    }
}
