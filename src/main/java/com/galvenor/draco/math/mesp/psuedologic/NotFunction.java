package com.galvenor.draco.math.mesp.psuedologic;

import com.graphbuilder.math.func.Function;

/**
 * Psuedologic NOT operator.
 *
 * The NOT operator returns 1.0 or 0.0 as a result of the logic operation.
 */
public class NotFunction implements Function {

  public double of(double[] d, int vars) {
    double result = 0.0;

    if (vars > 0) {
        // Zero and negatives are false, matching and/or; NaN fails this test too, so not(NaN)
        // returns 0.0.
        if(d[0]<=0.)
            result = 1.;
    } 
    
    return result;
  }

  public boolean acceptNumParam(int vars) {
    if (vars == 1) {
      return true;
    } else {
      return false;
    }
  }

  public String toString() {
    return "not(x)";
  }
}
