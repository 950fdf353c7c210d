package com.galvenor.draco.fit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.galvenor.draco.datamodel.StatTableModel;

import org.junit.Test;

/**
 * Non-linear least squares through RunNLLS and an equation over the columns
 */
public class RunNLLSTest {

    @Test
    public void job33ExponentialFit() {
        StatTableModel model = new StatTableModel(new double[][] {{0, 2}, {1, 3.2974}, {2, 5.4366}, {3, 8.9634}, {4, 14.7781}}, new String[] {"x", "y"});
        RunNLLS fit = new RunNLLS(model, "y", "a*exp(b*x)", new String[] {"a", "b"}, new double[] {1, 0.1});
        fit.perform();
        assertTrue(fit.getFailureMessage(), fit.isSuccessful());
        assertArrayEquals(new double[] {2.0, 0.5}, fit.getCoef(), 1e-3);
    }
}
