package com.galvenor.draco.fit;

import com.galvenor.draco.datamodel.StatTableModel;
import com.galvenor.draco.fit.statistics.ExtendedStatistic;
import com.galvenor.draco.math.EquationEvaluation;
import com.galvenor.draco.math.VectorSupport;
import com.galvenor.draco.utility.ResultsUtilities;

import java.util.List;

/**
 * Contains methods to easily generate results from a fit.  These results include:
 *
 *  Sum of squares of the error
 *  Root mean squared error
 *  R squared
 *  Adjusted R squared
 *
 * Along with string results, variable estimates will also be available.
 *
 */
public class LSFitResultsGen {

    /**
     * The failure report leaves out the statistics and coefficients, which may not exist for a
     * failed fit.
     */
    public static StringBuffer GenerateFailureResults(LSFit fit, String message, String title) {
        StringBuffer sb = new StringBuffer();

        sb.append(ResultsUtilities.GenHTMLHeader());
        sb.append(ResultsUtilities.GetTitle(title));
        sb.append(LSFitResultsGen.BuildFailure(fit, message));
        sb.append(ResultsUtilities.GenHTMLFooter());

        return sb;
    }

    public static StringBuffer GenerateResults(LSFit fit, String title)
    {
        StringBuffer sb = new StringBuffer();

        sb.append(ResultsUtilities.GenHTMLHeader());
        sb.append(ResultsUtilities.GetTitle(title));
        sb.append(LSFitResultsGen.BuildSuccess(fit));
        sb.append(ResultsUtilities.GenHTMLFooter());

        return sb;
    }

    /**
     * In a linear fit, this is the RMSE
     */
    public static double GetFitStdError(LSFit fit) {
        double sse = fit.getResidualSumSqared();
        // Divides by the degrees of freedom n - p. For example, SSE 12 with 10 residuals and 4
        // coefficients gives 12/6 = 2 and an error of about 1.414. When n equals p, the double
        // division gives Infinity or NaN rather than throwing.
        double r = sse / (fit.getResiduals().length - fit.getCoef().length);
        double sqRootMSE = Math.sqrt(r);

        return sqRootMSE;
    }

    /**
     * R squared
     */
    public static double GetRSquared(LSFit fit) {
        double SSE    = fit.getResidualSumSqared();
        double totalSS = fit.getTotalSumSqared();
        // For example, SSE 20 and SST 100 give 0.8. A constant dependent variable makes totalSS
        // zero, so the result is NaN or negative infinity.
        double rSquared = 1 - (SSE / totalSS);

        return rSquared;
    }

    /**
     * Adjusted R squared
     */
    public static double GetRSquaredAdjusted(LSFit fit) {
        double rSquared = LSFitResultsGen.GetRSquared(fit);
        double one_minus_rSquared = 1 - rSquared;
        double df = fit.getResiduals().length - fit.getCoef().length;
        // Computes 1 - (1-R^2)(n-1)/(n-p), where p counts the constant if there is one. For
        // example, R^2 0.8, n 10 and p 4 give 1 - 0.2*9/6 = 0.7.
        double rSquaredAdj = 1 -((one_minus_rSquared)*(fit.getResiduals().length-1))/(df);

        return rSquaredAdj;
    }

    /**
     * Returns the t scores of each coefficient.
     */
    public static double[] GetCoefTScores(LSFit fit) {
        //t=Coef/StdError
        return VectorSupport.DivideElements(fit.getCoef(), VectorSupport.SqrtElements(fit.getCoefVariances()));
    }

    /**
     * Generates an equation based on a LSFit object's coefficients and independent variables.
     * The data for the evaluation comes from the fit's own model, which must have
     * the names of the variables as columns.
     *
     * @param fit A LSFit object which has had perform() called on it.
     * @param targetModel Model to set to.  This should be the same model, or an exact copy, of the model used by the fit.
     * @return The estimates based on the data, or null if they cannot be determined.
     */
    public static Number[] GetEstimates(LSFit fit, StatTableModel targetModel) {
        String[] indies  = fit.getIndependentVariables();
        double[]      coef  = fit.getCoef();
        int           coefOffset = 0;   //Hang on to this as some coefficients are not the same number as the indies

        //build the equation for evaluation
        StringBuffer estimateEquation = new StringBuffer();

        //If there are more coefficients than independent variables, we know that we must start with the zero-line (a constant)
        if (coef.length > indies.length) {
            // coef[0] is taken as the constant whenever there are more coefficients than
            // variables. For example, coefficients [2.0, 0.5, 3.0] with variables [x, y] build
            // "2.0+0.5*x+3.0*y". Fewer coefficients than variables throws an index exception in
            // the loop.
            estimateEquation.append(new Double(coef[0]).toString());
            estimateEquation.append("+");
            coefOffset++;
        }

        for (int i=0; i < indies.length; i++) {

            // Double.toString writes very small or very large values in exponent form, such as
            // "1.0E-5", so the evaluator receives them in that form.
            estimateEquation.append(new Double(coef[i+coefOffset]).toString());
            estimateEquation.append("*");
            estimateEquation.append(indies[i]);

            //unless it's the last one, add a +
            if (i < (indies.length-1)) {
                estimateEquation.append("+");
            }

        }

        // The equation is evaluated against the fit's own model, so its column names must match
        // the independent variable names.
        EquationEvaluation eqEval = new EquationEvaluation(fit.getModel(), estimateEquation.toString());
        if (!eqEval.processValues()) {
            return null;
        } else {
            return eqEval.getResults();
        }

    }

    /**
     * Returns the residuals (ACTUAL-FITTED) from the estimates.  The data in the targetModel must be the
     * some data originally used to generate the fit.
     * @param fit Regression that has had perform() called on it.
     * @param targetModel The model containing the fitted data as set to this fit object.  If
     * the dependent variable does not exists in this data set, the residuals will not be possible to
     * determine.
     * @return Set of residuals, or null if the data does not match up.
     */
    public static Double[] GetResidualsFromEstimates(LSFit fit, StatTableModel targetModel)
    {
        Number[] estimates = GetEstimates(fit, targetModel);
        if (estimates == null) {
            return null;
        }

        //the dependent (linear-regression) variable
        double[] rv = targetModel.getColumnDouble(targetModel.getColumnNumber(fit.getDependentVariable()));
        if (rv == null) {
            return null;
        }

        Double[] residuals = new Double[estimates.length];

        // Actual values are indexed by estimate position, so rv must have at least as many rows
        // and be in the same row order. A null estimate or a NaN actual leaves a null entry, so
        // later rows keep their positions.
        for (int i=0; i < estimates.length; i++) {
            residuals[i] = null;
            if (estimates[i] != null && !Double.isNaN(rv[i])) {
                residuals[i] = new Double(rv[i] - estimates[i].doubleValue());
            }
        }

        return residuals;
    }

    private static String BuildTextSuccess(LSFit fit)
    {
        StringBuffer sb      = new StringBuffer();

        //regression variable
        sb.append("Regression Variable: ");
        sb.append(fit.getDependentVariable());
        sb.append("\n");

        sb.append(ResultsUtilities.SeparatorLine());

        sb.append("Sum Squared of the Residuals: ");
        sb.append(ResultsUtilities.OutNumber(fit.getResidualSumSqared()));
        sb.append("\n");

        sb.append("Standard Error of the Fit   : ");
        sb.append(ResultsUtilities.OutNumber(LSFitResultsGen.GetFitStdError(fit)));
        sb.append("\n");

        sb.append("R-Squared Value             : ");
        sb.append(ResultsUtilities.OutNumber(LSFitResultsGen.GetRSquared(fit)));
        sb.append("\n");

        sb.append("Adjusted R-Squared Value    : ");
        sb.append(ResultsUtilities.OutNumber(LSFitResultsGen.GetRSquaredAdjusted(fit)));
        sb.append("\n");

        sb.append(ResultsUtilities.SeparatorLine());

        int i;
        double[] coef;
        double[] vc;
        double[] tscores;
        String[] coefLabels;

        coef = fit.getCoef();
        vc = fit.getCoefVariances();
        tscores = LSFitResultsGen.GetCoefTScores(fit);
        coefLabels = fit.getCoefLabels();

        //print coefficient
        for (i = 0; i < coefLabels.length; i++) {

            sb.append(coefLabels[i]);
            sb.append(": ");

            sb.append(ResultsUtilities.OutNumber(coef[i]));

            sb.append("\tStd Err: ");
            sb.append(ResultsUtilities.OutNumber(Math.sqrt(vc[i])));

            sb.append("\tt-Score: ");
            sb.append(ResultsUtilities.OutNumber(tscores[i]));

            sb.append("\n");
        }

        sb.append(ResultsUtilities.SeparatorLine());
        sb.append(LSFitResultsGen.GetExtendedStatisticsTable(fit));

        return sb.toString();
    }

    private static String BuildSuccess(LSFit fit)
    {
        StringBuffer sb = new StringBuffer();

        //regression variable
        sb.append(LSFitResultsGen.GetRegressionVar(fit));

        sb.append(ResultsUtilities.SeparatorLine());

        // The row order here is the order shown in the report.
        String[][] statsTable = new String[4][2];
        statsTable[0][0] = "Sum Squared of the Residuals: ";
        statsTable[0][1] = ResultsUtilities.OutNumber(fit.getResidualSumSqared());
        statsTable[1][0] = "Standard Error of the Fit: ";
        statsTable[1][1] = ResultsUtilities.OutNumber(LSFitResultsGen.GetFitStdError(fit));
        statsTable[2][0] = "R-Squared Value: ";
        statsTable[2][1] = ResultsUtilities.OutNumber(LSFitResultsGen.GetRSquared(fit));
        statsTable[3][0] = "Adjusted R-Squared Value: ";
        statsTable[3][1] = ResultsUtilities.OutNumber(LSFitResultsGen.GetRSquaredAdjusted(fit));

        sb.append(ResultsUtilities.GenerateTable(statsTable, false));

        sb.append(ResultsUtilities.SeparatorLine());

        double[] coef;
        double[] vc;
        double[] tscores;
        String[] coefLabels;

        coef = fit.getCoef();
        vc = fit.getCoefVariances();
        tscores = LSFitResultsGen.GetCoefTScores(fit);
        coefLabels = fit.getCoefLabels();

        // Row 0 holds the headers, so data row i reads coefficient i-1. coef, vc and tscores must
        // each be at least as long as coefLabels.
        String[][] coefTable = new String[coefLabels.length+1][4];
        coefTable[0][0] = "Coefficient";
        coefTable[0][1] = "Value";
        coefTable[0][2] = "Std. Err.";
        coefTable[0][3] = "t-Score";
        //print coefficient
        for (int i = 1; i <= coefLabels.length; i++) {
            coefTable[i][0] = coefLabels[i-1];
            coefTable[i][1] = ResultsUtilities.OutNumber(coef[i-1]);
            // The standard error is the square root of the variance; a negative variance shows as
            // NaN.
            coefTable[i][2] = ResultsUtilities.OutNumber(Math.sqrt(vc[i-1]));
            coefTable[i][3] = ResultsUtilities.OutNumber(tscores[i-1]);
        }

        sb.append(ResultsUtilities.GenerateTable(coefTable, true, true));

        sb.append(ResultsUtilities.SeparatorLine());
        sb.append(LSFitResultsGen.GetExtendedStatisticsTable(fit));
        sb.append(LSFitResultsGen.BuildMessages(fit));

        return sb.toString();
    }

    private static String BuildFailure(LSFit fit, String message)
    {
        StringBuffer sb = new StringBuffer();

        //regression variable
        sb.append(LSFitResultsGen.GetRegressionVar(fit));

        sb.append(ResultsUtilities.SeparatorLine());

        sb.append("<BR>");
        sb.append("Regression Failed!");
        sb.append("</BR>");

        //append the message to the end
        if (message != null) {
            sb.append("<BR>");
            sb.append(message);
            sb.append("</BR>");
        }

        sb.append(BuildMessages(fit));

        return sb.toString();
    }

    private static String GetRegressionVar(LSFit fit)
    {
        String[][] table = new String[1][2];
        table[0][0] = "Regression Variable:";
        table[0][1] = "<B>" + fit.getDependentVariable() + "</B>";

        return ResultsUtilities.GenerateTable(table, false);
    }

    private static String GetExtendedStatisticsTable(LSFit fit)
    {
        StringBuffer sb = new StringBuffer();
        List<ExtendedStatistic> extendedStats = fit.getExtendedStatistics();

        // A null list and an empty list both omit the whole section, including its heading.
        if (extendedStats == null)
        {
            return "";
        }

        if (extendedStats.size() == 0)
        {
            return "";
        }

        sb.append("<h3>Extended Statistics</h3><br>");

        String[][] table = new String[extendedStats.size()][2];

        int i = 0;
        for (ExtendedStatistic es : extendedStats)
        {
            table[i][0] = es.getName();
            // A NullPointerException while reading or formatting one value marks only that row as
            // Error, and the other statistics still render.
            try
            {
                table[i][1] = ResultsUtilities.OutNumber(es.getValue());
            }
            catch (NullPointerException npe)
            {
                table[i][1] = "Error";
            }
            i++;
        }

        sb.append(ResultsUtilities.GenerateTable(table, false, false));

        return sb.toString();
    }

    private static String BuildMessages(LSFit fit)
    {
        // getMessages may return null (AbstractFit returns null before any message is added); null
        // and an empty list both add nothing.
        if (fit.getMessages() != null)
        {
            StringBuffer sb = new StringBuffer();

            if (fit.getMessages().size() > 0)
            {
                sb.append("<h3>Messages</h3>");

                sb.append("<ul>");

                for (String msg : fit.getMessages())
                {
                    sb.append("<li>");
                    sb.append(msg);
                    sb.append("</li>");
                }

                sb.append("</ul>");
            }

            return sb.toString();
        }
        else
        {
            return "";
        }
    }

}
