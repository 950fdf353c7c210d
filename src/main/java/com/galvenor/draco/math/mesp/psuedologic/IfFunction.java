package com.galvenor.draco.math.mesp.psuedologic;

import com.graphbuilder.math.func.Function;

/**
 * Psuedologic IF operator.
 *
 * The IF operator chooses between two values, depending on the evaluation
 * of the first value.  If the first value is >0.0, the second value is
 * returned; otherwise the third value is returned, or NaN if there is none.
 */
public class IfFunction implements Function {

  public double of(double[] d, int vars) {
    double result = Double.NaN;

    if (vars > 0) {
        // A NaN condition fails both tests, so NaN is returned even with three arguments; one
        // argument, or a false test with no third, also returns NaN.
        if(vars>1 && d[0]>0.) {
            result = d[1];
        } else if(vars>2 && d[0]<=0.) {
            result = d[2];
        }
    } 
    
    return result;
  }

  public boolean acceptNumParam(int vars) {
    if (vars == 2 || vars == 3) {
      return true;
    } else {
      return false;
    }
  }

  public String toString() {
    return "if(x,y,[z])";
  }
}
