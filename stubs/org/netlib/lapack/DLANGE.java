/*
 * Stand-in for org.netlib.lapack.DLANGE of the JLAPACK simplified interface, which no
 * package registry serves. It hands on to the raw f2j routine in
 * arpack_combined_all.
 */
package org.netlib.lapack;

import org.netlib.util.MatConv;

/**
 * LAPACK DLANGE: a norm of a general matrix.
 */
public class DLANGE {

    /**
     * @return the norm ("M", "1"/"O", "I" or "F"/"E") of the m by n matrix A
     *         (a[row][column]); work needs m elements for "I"
     */
    public static double DLANGE(String norm, int m, int n, double[][] A, double[] work) {
        double[] a = MatConv.doubleTwoDtoOneD(A);
        return Dlange.dlange(norm, m, n, a, 0, A.length, work, 0);
    }
}
