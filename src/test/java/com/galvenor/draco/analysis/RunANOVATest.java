/*
 * Checks one-factor ANOVA output on a small table, and one chi-squared CDF value against its
 * closed form.
 */
package com.galvenor.draco.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galvenor.draco.analysis.statistics.ChiSquared;
import com.galvenor.draco.datamodel.StatTableModel;

import org.junit.Test;

/**
 * One-factor ANOVA through RunANOVA and the distributions it rests on
 */
public class RunANOVATest {

    @Test
    public void job28ThreeGroups() {
        StatTableModel model = new StatTableModel(new double[][] {{1, 4, 7}, {2, 5, 8}, {3, 6, 9}}, new String[] {"A", "B", "C"});
        RunANOVA anova = new RunANOVA(model, new String[] {"A", "B", "C"});
        String results = anova.getResults().replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ");
        assertTrue(anova.getFailureMessage(), anova.isSuccessful());
        assertTrue(results, results.contains("F-Statistic: 27 "));
        assertTrue(results, results.contains("Confidence Interval: 99.9%"));
        // Columns A, B and C hold 1-3, 4-6 and 7-9, with means 2, 5 and 8 around a grand mean of
        // 5. That gives 3*(9+0+9) = 54 on 2 df, a mean square of 27. Each group adds 1+0+1 within,
        // so error is 6 on 6 df with a mean square of 1, F = 27, and the total is 60 on 8 df.
        assertTrue(results, results.contains("Groups 2 54 27 Error 6 6 1 Total 8 60"));
    }

    @Test
    public void chiSquaredCdf() {
        // With 2 degrees of freedom the CDF is 1 - exp(-x/2), so x = 2 gives 1 - e^-1.
        assertEquals(1 - Math.exp(-1), ChiSquared.getCDF(2, 2.0), 1e-9);
    }
}
