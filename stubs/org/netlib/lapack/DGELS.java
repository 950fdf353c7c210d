/*
 * Stand-in for org.netlib.lapack.DGELS of the JLAPACK simplified interface, which no
 * package registry serves. It hands on to the raw f2j routine in
 * arpack_combined_all.
 */
package org.netlib.lapack;

import org.netlib.util.MatConv;
import org.netlib.util.intW;

/**
 * LAPACK DGELS: least squares or minimum norm solution via QR or LQ.
 */
public class DGELS {

    /**
     * Solves op(A)*X = B for the m by n matrix A (a[row][column]); A is
     * overwritten by its factorization and the first rows of B (nrhs
     * columns) by the solution.
     */
    public static void DGELS(String trans, int m, int n, int nrhs, double[][] A,
            double[][] B, double[] work, int lwork, intW info) {
        double[] a = MatConv.doubleTwoDtoOneD(A);
        double[] b = MatConv.doubleTwoDtoOneD(B);
        Dgels.dgels(trans, m, n, nrhs, a, 0, A.length, b, 0, B.length, work, 0, lwork, info);
        MatConv.copyOneDintoTwoD(A, a);
        MatConv.copyOneDintoTwoD(B, b);
    }
}
