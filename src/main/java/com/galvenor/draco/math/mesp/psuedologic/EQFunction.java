package com.galvenor.draco.math.mesp.psuedologic;

import com.graphbuilder.math.func.Function;

/**
 * Psuedologic EQUAL operator.
 *
 * The EQUAL operator returns 1.0 or 0.0 as a result of the comparison
 * operation.
 */
public class EQFunction implements Function {

  public double of(double[] d, int vars) {
    double result = 0.0;

    if (vars == 2) {
        // This is exact double equality: eq(NaN,NaN) gives 0.0, eq(0.0,-0.0) gives 1.0, and tiny
        // rounding differences compare unequal.
        if(d[0]==d[1])
            result = 1.;
    } 
    
    return result;
  }

  public boolean acceptNumParam(int vars) {
    if (vars == 2) {
      return true;
    } else {
      return false;
    }
  }

  public String toString() {
    return "eq(x,y)";
  }
}
