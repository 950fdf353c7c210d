package com.galvenor.draco.math;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.galvenor.draco.datamodel.StatTableModel;

import org.junit.Test;

/**
 * Column equations through the graphbuilder (MESP) path
 */
public class EquationEvaluationTest {

    @Test
    public void evaluatesColumnEquation() {
        StatTableModel model = new StatTableModel(new double[][] {{1}, {2}, {3}, {4}, {5}}, new String[] {"x"});
        EquationEvaluation ev = new EquationEvaluation(model, "2*x+1");
        assertTrue(ev.mespProcessValues());
        assertArrayEquals(new Number[] {3.0, 5.0, 7.0, 9.0, 11.0}, ev.getResults());
    }
}
