/*
 * Stand-in for org.netlib.blas.IDAMAX of the JLAPACK simplified interface, which no
 * package registry serves. It hands on to the raw f2j routine in
 * arpack_combined_all.
 */
package org.netlib.blas;

/**
 * BLAS IDAMAX: position of the element of largest absolute value.
 */
public class IDAMAX {

    /**
     * @return the 1-based index of the element of x with largest absolute
     *         value (0 if n is less than 1)
     */
    public static int IDAMAX(int n, double[] x, int incx) {
        return Idamax.idamax(n, x, 0, incx);
    }
}
