/*
 * Stand-in for org.netlib.blas.DGEMM of the JLAPACK simplified interface, which no
 * package registry serves. It hands on to the raw f2j routine in
 * arpack_combined_all.
 */
package org.netlib.blas;

import org.netlib.util.MatConv;

/**
 * BLAS DGEMM: C := alpha*op(A)*op(B) + beta*C, op(X) = X or X'.
 */
public class DGEMM {

    /**
     * Computes the m by n result into C (c[row][column]); k is the inner
     * dimension of op(A)*op(B).
     */
    public static void DGEMM(String ta, String tb, int m, int n, int k, double alpha,
            double[][] A, double[][] B, double beta, double[][] C) {
        double[] a = MatConv.doubleTwoDtoOneD(A);
        double[] b = MatConv.doubleTwoDtoOneD(B);
        double[] c = MatConv.doubleTwoDtoOneD(C);
        Dgemm.dgemm(ta, tb, m, n, k, alpha, a, 0, A.length, b, 0, B.length,
                beta, c, 0, C.length);
        MatConv.copyOneDintoTwoD(C, c);
    }
}
