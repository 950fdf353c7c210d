/*
 * Fits a linear model y = Xb by least squares with LAPACK's DGELS, reading the dependent and
 * independent columns by name from a StatTableModel. Construction stores names, model and options,
 * and perform() runs regress(). That call runs builddata() to fetch row-aligned arrays, builds X
 * with an optional leading column of ones, checks the conditioning of X'X, solves, and stores the
 * coefficients and residual sum of squares. Accessors then derive residuals, coefficient variances
 * (OLS or White), t-scores and report text, caching covariance, residuals and results. perform()
 * or setLoadedAnalysis() must come before these accessors, since they read coef and the data
 * arrays; the static SimpleLS shares no state with instances.
 */
package com.galvenor.draco.fit;

import com.galvenor.draco.datamodel.StatTableModel;
import com.galvenor.draco.fit.statistics.ExtendedStatistic;
import com.galvenor.draco.io.XMLio.AnalysisLoadStore;
import com.galvenor.draco.math.MatrixSupport;
import com.galvenor.draco.math.VectorSupport;
import com.galvenor.draco.utility.ResultsUtilities;

import java.util.ArrayList;
import java.util.List;

import org.netlib.blas.DAXPY;
import org.netlib.blas.DGEMM;
import org.netlib.blas.DGEMV;
import org.netlib.blas.DSCAL;
import org.netlib.lapack.DGELS;
import org.netlib.lapack.DGETRF;
import org.netlib.lapack.DGETRI;
import org.netlib.util.intW;

/**
 *  Performs a least-squares ordinary multiple linear regression on
 * the provided data.  An opportunity to specify variance type is given.
 *
 */

public class RunLS implements LSFit {

    /**
     * Selects how calculate_coef_variances scales (X'X)^-1: VAR_OLS multiplies by the residual
     * variance, VAR_WHITE builds the sandwich estimate; any other value leaves the plain inverse.
     */
    public static final int VAR_OLS = 1;
    public static final int VAR_WHITE = 2;

    /**
     * regress only solves when the reciprocal condition of X'X is above this value, unless
     * ignore_conditioning is set.
     */
    public static final double MINIMUM_R_CONDITION = 1e-15;

    /**
     * Size of extended_statistics; valid indices for the extended-statistic getters and setters
     * run from 0 to this minus one.
     */
    private static final int NUMBER_EXTENDED_STATISTICS = 1;

    //constants for extended statistics
    public static final int EXTSTAT_DURBIN_WATSON = 0;

    private double[][] indep_data = null;
    /**
     * Two entries: [0] is the number of rows used, [1] is the number of columns of X, which counts
     * the constant column when include_constant is true.
     */
    private int[] indep_size = null;
    private double[] dep_data = null;

    private String[] indep_names = null;
    private String dep_name = null;

    private boolean success = false;
    /**
     * Filled by regress from the first indep_size[1] rows of the DGELS solution; with a constant,
     * coef[0] is the intercept.
     */
    private double[] coef = null;
    /**
     * Diagonal of covariance_matrix; null until calculate_coef_variances runs or an analysis is
     * loaded.
     */
    private double[] coef_var = null;
    private double[][] covariance_matrix = null;
    /**
     * Sum of squares of DGELS solution rows from indep_size[1] onward, which hold the residual
     * components when rows exceed columns.
     */
    private double residualsumsq = 0.0;

    /**
     * Cache for getResiduals; generate_residuals itself recomputes on every call.
     */
    private double[] residuals = null;

    private int variance_type = VAR_OLS;

    private boolean include_constant = true;

    private String failure_message = null;
    /**
     * Cached report text; once set by getResults or setLoadedAnalysis, it is returned unchanged.
     */
    private String results = null;

    private boolean[] extended_statistics = null;

    private boolean ignore_conditioning = false;

    private StatTableModel base_model = null;

    private List<ExtendedStatistic> estats = null;

    /**
     * Stateless fit that always adds an intercept: independent[i] is row i, and every row must
     * have at least independent[0].length entries. The result is [intercept, b1, ..., bk], or null
     * for null input or a nonzero DGELS info. Example: points (1,3), (2,5), (3,7) give [1.0, 2.0].
     */
    public static double[] SimpleLS(double[][] independent, double[] dependent) {
        //quick and dirty static-based LS analysis

        if (independent == null || dependent == null)
            return null;

        intW info = new intW(0);
        // Passed as LWORK to DGELS.
        double[] work = new double[dependent.length + independent[0].length + 1];

        //build efficient independent data matrix
        double[][] independent_use = new double[dependent.length][independent[0].length+1];
        // Only dependent.length rows are copied, so independent must supply at least that many
        // rows.
        for (int i=0; i<dependent.length; i++) {
            independent_use[i][0] = 1.0;
            for (int j=0; j<independent[0].length; j++) {
                independent_use[i][j+1] = independent[i][j];
            }
        }

        //build efficient dependent data matrix
        double[][] dependent_use = new double[Math.max(dependent.length, independent[0].length + 1)][1];

        // DGELS needs B to have at least max(M, N) rows; any extra rows stay zero, and on return
        // the first N rows hold the solution.
        for (int i=0; i<dependent.length; i++)
            dependent_use[i][0] = dependent[i];

        // "N" solves the untransposed system; with M >= N this is the least-squares problem
        // minimizing ||y - Xb||, and X is overwritten by its QR factors.
        DGELS.DGELS("N", dependent.length, independent[0].length + 1, 1,
                independent_use, dependent_use, work, work.length, info);

        //TODO: Deal with this later
        if (info.val != 0)
            return null;

        // Length is the number of columns including the intercept.
        double[] theCoef = new double[independent[0].length+1];
        for (int i =0; i<(independent[0].length+1); i++)
            theCoef[i] = dependent_use[i][0];

        return theCoef;
    }

    /**
     *  Don't let anyone call without something provided.
     */
    public RunLS() {
        // Stays as the failure message until regress replaces it, so asking for it before a run
        // reports that no data was given.
        failure_message = "No data provided...";

        // All extended statistics start off; setExtendedStatistic turns them on one by one.
        extended_statistics = new boolean[NUMBER_EXTENDED_STATISTICS];
        for (int i=0; i<NUMBER_EXTENDED_STATISTICS; i++)
            extended_statistics[i] = false;
    }

    /**
     *  This constructor generally should be used.
     */
    public RunLS(String[] indep_names, String dep_name,
                       StatTableModel base_model, int variance_type,
                                                 boolean include_constant) {

        // Chains to the no-argument constructor so the failure message and extended-statistic
        // flags are set up first.
        this();

        this.base_model = base_model;

        this.indep_names = indep_names;
        this.dep_name = dep_name;
        this.variance_type = variance_type;
        this.include_constant = include_constant;
    }

    public RunLS(String[] indep_names, String dep_name,
               StatTableModel base_model, int variance_type,
               boolean include_constant, boolean ignore_conditioning) {
        // Same as the five-argument constructor, except that ignore_conditioning can also force
        // regress to solve an ill-conditioned X'X.
        this();

        this.base_model = base_model;

        this.indep_names = indep_names;
        this.dep_name = dep_name;
        this.variance_type = variance_type;
        this.include_constant = include_constant;
        this.ignore_conditioning = ignore_conditioning;
    }

    /**
     *  This is the main workhorse of the whole class.
     */
    private boolean regress() {

        //build data:
        builddata(base_model, dep_name, indep_names);

        // indep_size must be set before reciprocal_condition, which builds X from it through
        // generate_X_matrix.
        indep_size = new int[2];
        indep_size[0] = dep_data.length;
        if (include_constant) {
            indep_size[1] = indep_names.length+1;
        } else {
            indep_size[1] = indep_names.length;
        }

        double[][] independent_use = null;
        if (include_constant) {
            // With a constant, column 0 is all ones and data column j moves to column j+1; for
            // example two variables give a 3-column X.
            independent_use = new double[dep_data.length][indep_names.length+1];
        } else {
            independent_use = new double[dep_data.length][indep_names.length];
        }
        for (int i=0; i<dep_data.length; i++) {
            if (include_constant) {
                independent_use[i][0] = 1.0;
            }
            for (int j = 0; j<indep_names.length; j++) {
                //y = Mx
                if (include_constant) {
                    independent_use[i][j+1] = indep_data[i][j];
                } else {
                    independent_use[i][j] = indep_data[i][j];
                }
            }
        }

        // Row count max(M, N) meets DGELS's rule for B; solution and residual components come back
        // in this array.
        double[][] dependent_use = new double[Math.max(dep_data.length, indep_size[1])][1];
        for (int i = 0; i < dep_data.length; i++)
            dependent_use[i][0] = dep_data[i];

        // Passed as LWORK; the length is M + N.
        double[] work = new double[dep_data.length + indep_size[1]];

        //make certain this matrix is not ill-conditioned
        double rcond = reciprocal_condition();
        // Either the matrix passes the conditioning check or the caller chose to skip it;
        // otherwise no solve happens and coef stays as before.
        if (rcond > MINIMUM_R_CONDITION || this.ignore_conditioning) {

            intW info = new intW(0);
            // Overwrites independent_use and dependent_use; the X used later is rebuilt from
            // indep_data by generate_X_matrix.
            DGELS.DGELS("N", dep_data.length, indep_size[1], 1,
                    independent_use, dependent_use, work, work.length, info);

            if (info.val == 0) {
                success = true;
            } else {
                success = false;
            }

            // Coefficients and residual sum are read whatever info is; success records whether
            // DGELS reported 0.
            coef = new double[indep_size[1]];
            for (int i=0; i<indep_size[1]; i++)
                coef[i] = dependent_use[i][0];

            residualsumsq = 0.0;
            // Rows N to M-1 of the solution are the residual components, so the sum of their
            // squares is the residual sum of squares; if M equals N it stays 0.
            for (int i=indep_size[1]; i<dep_data.length; i++)
                residualsumsq += dependent_use[i][0]*dependent_use[i][0];

        } else {
            // The message includes the computed value so the caller can see how far it fell below
            // MINIMUM_R_CONDITION.
            failure_message = "Bad conditioning of independent data matrix\n" +
                    "RCOND=" + new Double(rcond).toString();
            success = false;
        }

        return success;
    }

    /**
     *  Initializes internal data from a table model.
     */
    private void builddata(StatTableModel model, String dependent_name, String[] independent_names) {

        // The dependent name goes first, followed by every independent name, so one row selection
        // covers all columns of the fit.
        String[] iv_notnull = new String[independent_names.length + 1];
        iv_notnull[0] = dependent_name;
        for (int i=0; i<independent_names.length; i++)
            iv_notnull[i+1] = independent_names[i];

        int[] indeps_notnull_nulls = model.getNonNullRows(iv_notnull);

        // The same row index list feeds both calls, which keeps y[i] and X row i from the same
        // table row.
        dep_data = model.getDataDouble(indeps_notnull_nulls, model.getColumnNumber(dependent_name));
        indep_data = model.getDataDouble(indeps_notnull_nulls, model.getColumnNumber(independent_names));
    }

    /**
     *  Checks to see if an index is valid.  Is
     * it in the nulls array or not?
     */
    private boolean isValidIndex(int val, int[] test) {

        // A null list means there are no excluded indices, so every value is accepted.
        if (test == null)
            return true;

        boolean valid1 = true;
        for (int j=0; j<test.length; j++) {
            if (val == test[j]) {
                valid1 = false;
                break;
            }
        }

        return valid1;
    }

    /**
     *  Merges two lists of null indices, skipping duplicates from the second list.
     */
    private int[] mergeNullIndices(int[] list1, int[] list2) {

        // A null list stands for "no nulls", so the other list is returned as is, and two nulls
        // give null.
        if (list1 == null)
            return list2;

        if (list2 == null)
            return list1;

        // Starts at list1's length and grows by one for each list2 entry that is not in list1.
        // Example: [2,5] and [5,7] give [2,5,7]; repeats inside list2 itself are all kept.
        int max_nulls = list1.length;

        ArrayList<Integer> nulls = new ArrayList<Integer>();
        for (int i=0; i<list2.length; i++) {
            boolean is_not_unique = false;
            for (int j=0; j<list1.length; j++) {
                if (list2[i] == list1[j]) {
                    is_not_unique = true;
                    break;
                }
            }
            if (!is_not_unique) {
                max_nulls++;
                nulls.add(new Integer(list2[i]));
            }
        }

        int[] nullratt = new int[max_nulls];

        for (int i=0; i<list1.length; i++)
            nullratt[i] = list1[i];

        for (int i=0; i<nulls.size(); i++)
            nullratt[list1.length + i] = nulls.get(i);

        return nullratt;
    }

    /**
     *  Gets the null indices from a column in a table model.
     */
    private int[] getNullIndices(StatTableModel model, String colname) {
        ArrayList<Integer> nulls = new ArrayList<Integer>();

        // Looks up the column by name and records the position of each null cell.
        Object[] col_vals = model.getColumn(model.findColumn(colname));

        for (int i=0; i<col_vals.length; i++) {
           if (col_vals[i] == null)
               nulls.add(new Integer(i));
        }

        // Returns null instead of an empty array, which matches the null handling in
        // mergeNullIndices and isValidIndex.
        if (nulls.size() == 0)
            return null;

        int[] nullsa = new int[nulls.size()];
        for (int i=0; i<nulls.size(); i++)
            nullsa[i] = nulls.get(i).intValue();

        return nullsa;
    }

    /**
     *  Generates an efficient X matrix for regression.
     */
    private double[][] generate_X_matrix() {
        // Rebuilds X from indep_data on each call, so callers get a fresh array they can
        // overwrite, as the BLAS routines do.
        double[][] X_matrix = new double[indep_size[0]][indep_size[1]];
        for (int i=0; i<indep_size[0]; i++) {
            if (include_constant) {
                X_matrix[i][0] = 1.0;
                for (int j=0; j<indep_size[1]-1; j++)
                    X_matrix[i][j+1] = indep_data[i][j];
            } else {
                for (int j=0; j<indep_size[1]; j++)
                    X_matrix[i][j] = indep_data[i][j];
            }
        }

        return X_matrix;
    }

    /**
     *  Returns a complete list of results.  Invokes
     * generic results generator.
     */
    @Override
    public String getResults() {
        // Built once; a later change to the extended-statistic flags does not change a report
        // already cached.
        if (results == null) {
            String statname = null;
            StringBuffer output = null;

            if (!success) {
                // statname is still null here.
                output = LSFitResultsGen.GenerateFailureResults(this, statname, "Results of the Multiple Regression Model\n");
            } else {

                output = LSFitResultsGen.GenerateResults(this, "Results of the Multiple Regression Model\n");
                // Only a successful run gets the variance-type note and the extended statistics.
                print_special_options(output);
                checkExtendedOutput(output);
            }

            results = output.toString();
        }
        return results;
    }

    /**
     *  If the analysis fails, obtains a failure message.  Will be null
     * if analysis was successful.
     */
    public String getFailureMessage() {
        // Returns null whenever success is true, even if an earlier message was set.
        if (!success)
            return failure_message;
        else
            return null;
    }

    /**
     *  Prints out any unique characteristics of the model, such as variance type.
     */
    private void print_special_options(StringBuffer output) {
        // The separator is appended for any non-OLS type, including values the switch does not
        // name.
        if (variance_type != VAR_OLS) {
            switch (variance_type) {
                case VAR_WHITE:
                    output.append("White's Robust Standard Errors used in calculations\n");
                    break;
            }
            output.append(ResultsUtilities.SeparatorLine());
        }
    }

    /**
     *  Checks the extended output options.
     */
    private void checkExtendedOutput(StringBuffer box) {
        // Built from the current fields; covariance_matrix may still be null here, and the
        // Durbin-Watson value needs only the residuals.
        SupportStatistics supportstats =
                new SupportStatistics(indep_data, indep_size, dep_data,
                                      covariance_matrix, coef, generate_residuals());

        boolean print_extended_label = false;

        for (int i=0; i<NUMBER_EXTENDED_STATISTICS; i++) {
            if (extended_statistics[i]) {
                // The header is written once, before the first enabled statistic; with none
                // enabled, nothing is appended.
                if (!print_extended_label) {
                    box.append(ResultsUtilities.SeparatorLine());
                    box.append("Extended Statistics:\n");
                    print_extended_label = true;
                }
                String expoint = getExtendedStatisticText(i);
                double exdata = getExtendedStatisticValue(i, supportstats);
                box.append(expoint);
                box.append(": ");
                box.append(ResultsUtilities.OutNumber(exdata));
                box.append("\n");
            }
        }
    }

    /**
     *  Generate the y' array for a particular x data vector.  This will be a total
     * of the dot product of the coefficients and the x array.  For simple regression,
     * it is {intercept + coef*x}.
     */
    public double[] generate_data_from_fit(double[] x) {

        // Uses only coef[0] and coef[1], as a single-variable line; for example coef [1,2] and x=3
        // give 7.
        double[] yp = new double[x.length];

        for (int i=0; i<x.length; i++) {
            yp[i] = coef[0] + coef[1]*x[i];
        }

        return yp;
    }

    /**
     *  Generate the y' values for the actual data in the analysis.
     */
    public double[] generate_data_from_fit() {
        // The ones are only an output buffer: with beta 0, DGEMV writes X*coef over them.
        double[] data_out = VectorSupport.VectorOfOnes(dep_data.length);

        DGEMV.DGEMV("N", dep_data.length, coef.length, 1.0,
                generate_X_matrix(), coef, 1, 0.0, data_out, 1);

        return data_out;
    }

    /**
     *  Gets the name of the system dependent variable.
     */
    public String get_dependent_name() {
        return dep_name;
    }

    /**
     *  Array of system independent variables.
     */
    public String[] get_independent_names() {
        return indep_names;
    }

    /**
     *  Computes the residual Variance.
     */
    public double residual_variance() {
        // Divides the residual sum of squares by degrees of freedom n - p. Example: 10 rows, 3
        // coefficients and a sum of 14 give 2.0. When n equals p, the double division gives
        // Infinity or NaN.
        return residualsumsq/((double)(dep_data.length - coef.length));
    }

    /**
     *  Calculates the reciprocal condition of X'X.
     */
    private double reciprocal_condition() {
        // With beta 0, DGEMM overwrites this identity with X'X, the p-by-p product; the identity's
        // values play no part.
        double[][] X_matrix = MatrixSupport.Identity(indep_size[1]);
        double[][] independent_use = generate_X_matrix();

        DGEMM.DGEMM("T", "N", indep_size[1], indep_size[1],
                                                indep_size[0], 1.0,
                                                independent_use,
                                                independent_use, 0.0,
                                                                   X_matrix);

        // regress compares the value returned here against MINIMUM_R_CONDITION.
        return MatrixSupport.GetRecipricolCondition(X_matrix);
    }

    /**
     *  Calculates the variance of the coefficients.
     */
    public void calculate_coef_variances() {

        // Needs coef and indep_size from a finished regress; OLS scaling also reads residualsumsq
        // through residual_variance.
        double[][] X_matrix = MatrixSupport.Identity(indep_size[1]);
        double[][] independent_use = generate_X_matrix();

        DGEMM.DGEMM("T", "N", indep_size[1], indep_size[1],
                                                indep_size[0], 1.0, 
                                                independent_use,
                                                independent_use, 0.0, 
                                                                   X_matrix);

        //now invert
        int[] pivots = new int[indep_size[1]];
        double[] work = new double[indep_size[1]];
        intW info = new intW(0);

        // LU-factors X'X in place, then DGETRI turns the factors into (X'X)^-1. The info from the
        // factorization is overwritten by the inversion call and is not checked.
        DGETRF.DGETRF(indep_size[1], indep_size[1], X_matrix, pivots, info);
        DGETRI.DGETRI(indep_size[1], X_matrix, pivots, work, work.length, info);

        //rescale by the residual variance
        if (variance_type == VAR_OLS) {
            // OLS covariance is s^2 (X'X)^-1, where s^2 is the residual variance.
            X_matrix = MatrixSupport.ScalarTimesMatrix(residual_variance(), X_matrix,
                                                  indep_size[1], indep_size[1]);
        } else if (variance_type == VAR_WHITE) {
            //White's robust VCV
            X_matrix = calculateWhiteVCVMatrix(X_matrix);
        }

        // Each coefficient's variance is the matching diagonal entry of the covariance matrix.
        coef_var = new double[coef.length];

        //set the covariance array
        for (int i=0; i<coef.length; i++) {
            coef_var[i] = X_matrix[i][i];
        }

        // Cached so getCovarianceMatrix and getCoefVariances do not recompute.
        covariance_matrix = X_matrix;
    }


    /**
     *  Calculates var(b) using White's method.
     */
    private double[][] calculateWhiteVCVMatrix(double[][] varcov) {
        // varcov is B = (X'X)^-1 and the result is B X' W X B, with W = diag(e_i^2) built from the
        // residuals of the current fit.
        double[][] indep = generate_X_matrix();
        double[] residuals = generate_residuals();

        MatrixSupport.MatrixofZeros(indep_size[0]);
        // diag(uu')
        double[][] W = MatrixSupport.MatrixWithDiagonal(
                VectorSupport.MultiplyElements(residuals, residuals));

        //now calculate BXWXB
        double[][] bx = MatrixSupport.MatrixofZeros(indep_size[1], indep_size[0]);
        // Both p-by-n buffers are overwritten by DGEMM with beta 0.
        double[][] bxw = MatrixSupport.MatrixofZeros(indep_size[1], indep_size[0]);
        //B*X'
        DGEMM.DGEMM("N", "T", indep_size[1], indep_size[0], indep_size[1],
                1.0, varcov, indep, 0.0, bx);
        //B*X'*W
        DGEMM.DGEMM("N", "N", indep_size[1], indep_size[0], indep_size[0],
                1.0, bx, W, 0.0, bxw);

        //BXW*X
        double[][] bxwx = MatrixSupport.MatrixofZeros(indep_size[1], indep_size[1]);
        // (p x n)(n x p) gives the p-by-p inner part of the sandwich.
        DGEMM.DGEMM("N", "N", indep_size[1], indep_size[1], indep_size[0],
                1.0, bxw, indep, 0.0, bxwx);

        //*B
        double[][] bxwxb = MatrixSupport.MatrixofZeros(indep_size[1], indep_size[1]);
        // Multiplying by B on the right completes the sandwich; the result is symmetric when B is.
        DGEMM.DGEMM("N", "N", indep_size[1], indep_size[1], indep_size[1],
                1.0, bxwx, varcov, 0.0, bxwxb);

        // calculate_coef_variances uses this in place of the OLS-scaled matrix.
        return bxwxb;
    }

    /**
     *  Calculates the error associated with each data point.
     */
    public double[] generate_residuals() {

        // Cloned so that DGEMV, which writes into its y argument, leaves dep_data unchanged; alpha
        // -1 and beta 1 give y - Xb.
        double[] residuals = dep_data.clone();

        DGEMV.DGEMV("N", dep_data.length, coef.length, -1.0,
                generate_X_matrix(), coef, 1, 1.0, residuals, 1);

        return residuals;
    }

    /**
     *  Returns the Variance Covariance matrix for all
     * regression coefficients.
     */
    @Override
    public double[][] getCovarianceMatrix() {
        // Computed lazily on first request; a loaded analysis already has it set.
        if (covariance_matrix == null)
            calculate_coef_variances();

        return covariance_matrix;
    }

    /**
     *  Sets the names of the independent columns.
     */
    public void setIndependentColumns(String[] colnames) {
        indep_names = colnames;
    }

    /**
     *  This is no different to getIndependentVariables().
     */
    public String[] getVariableNames() {
        return indep_names;
    }

    /**
     *  Get t-statistic for a coefficient (ratio of coef[i] to coef_var[i])
     */
    public double[] getCoefTScores() {
        //t = b/sqrt(var(b))
        if (coef_var == null)
            calculate_coef_variances();

        // t_i = b_i / sqrt(var_i); for example, a coefficient of 4 with variance 4 gives t = 2.
        return VectorSupport.DivideElements(coef, VectorSupport.SqrtElements(coef_var));
    }

    /**
     *  Get the t-statistic for a particular coefficient.
     */
    public double getCoefTScore(int coef) {
        // The index follows coefficient order, so with a constant, index 0 is the intercept.
        return getCoefTScores()[coef];
    }

    /**
     *  Gets an array of coefficients ([0] is intercept).
     */
    @Override
    public double[] getCoef() {
        return coef;
    }

    /**
     *  Does this fit include a constant coefficient?
     */
    public boolean includesConstant() {
        return include_constant;
    }

    /**
     *  Gets the labels of each coefficient.
     */
    @Override
    public String[] getCoefLabels() {
        // Example: names [x, z] with a constant give [Constant, Coef 0 (x), Coef 1 (z)]; the
        // number follows the variable index, not the coefficient position.
        String[] inep = getIndependentVariables();
        String[] coefl = null;
        int start_point = 0;

        if (include_constant) {
            coefl = new String[inep.length + 1];
            coefl[0] = "Constant";
            start_point = 1;
        } else
            coefl = new String[inep.length];

        for (int i = 0; i < inep.length; i++) {
            StringBuffer cval = new StringBuffer("Coef ");
            cval.append(i);
            cval.append(" (");
            cval.append(inep[i]);
            cval.append(")");

            coefl[i+start_point] = cval.toString();
        }

        return coefl;
    }

    /**
     *  Standard error of the fit is a measure of the total deviation from the true line.
     */
    public double getFitStdError() {
        // Square root of residual_variance, using the same n - p divisor.
        return Math.sqrt(residualsumsq/((double)(dep_data.length - coef.length)));
    }

    /**
     *  The Sum of the Squared Errors, or an overall measure of deviation.
     */
    @Override
    public double getResidualSumSqared() {
        return residualsumsq;
    }

    /**
     *  Set one of the extended statistics on or off.
     */
    public void setExtendedStatistic(int index, boolean sel) {
        // An out-of-range index only logs to standard error; no flag changes.
        if (index < 0 || index >= NUMBER_EXTENDED_STATISTICS) {
            System.err.println("Error: unsupported statistic requested");
        } else {
            extended_statistics[index] = sel;
        }
    }

    /**
     *  Get the status of one of the extended statistics.
     */
    public boolean getExtendedStatistic(int index) {
       // Out of range gives false after logging.
       if (index < 0 || index >= NUMBER_EXTENDED_STATISTICS) {
           System.err.println("Error: unsupported statistic requested");
           return false;
       } else {
           return extended_statistics[index];
       }
    }

    /**
     *  Get the result text for one of the extended statistics.
     */
    public String getExtendedStatisticText(int index) {
        // Out of range gives null after logging.
        if (index < 0 || index >= NUMBER_EXTENDED_STATISTICS) {
            System.err.println("Error: unsupported statistic requested");
            return null;
        }

        String statname = null;

        // Each index constant maps to a display label; EXTSTAT_DURBIN_WATSON is the only case.
        switch (index) {
            case EXTSTAT_DURBIN_WATSON:
                statname = new String("Durbin-Watson Statistic");
                break;
            }

        return statname;
    }

    /**
     *  Get the result value for one of the extended statistics.
     */
    public double getExtendedStatisticValue(int index, SupportStatistics supportstats) {
        // Out of range gives NaN after logging; an in-range index without a case also stays NaN.
        if (index < 0 || index >= NUMBER_EXTENDED_STATISTICS) {
            System.err.println("Error: unsupported statistic requested");
            return Double.NaN;
        }

        double estval = Double.NaN;
        switch (index) {
            case EXTSTAT_DURBIN_WATSON:
                estval = supportstats.getDurbinWatsonStatistic();
                break;
            }

        return estval;
    }

    /**
     *  Name of the dependent variable.
     */
    @Override
    public String getDependentVariable() {
        return dep_name;
    }

    /**
     *  Gets all the independent variables.
     */
    @Override
    public String[] getIndependentVariables() {
        return indep_names;
    }

    /**
     *  Returns the list of all residuals.
     */
    @Override
    public double[] getResiduals() {
        // Computed on first call and then reused; setLoadedAnalysis fills it from the stored
        // analysis.
        if (residuals == null) {
            residuals = generate_residuals();
        }
        return residuals;
    }

    /**
     *  Gets the source data for X values.
     */
    public double[][] getIndependentData() {
        return indep_data;
    }

    /**
     *  Gets the source data for Y values.
     */
    public double[] getDependentData() {
        return dep_data;
    }

    /**
     *  An X matrix of source data.
     */
    public double[][] getXMatrix() {
        return generate_X_matrix();
    }

    /**
     *  Gets the total sum of the squares.
     */
    @Override
    public double getTotalSumSqared() {
        // Mean of y; the later steps form y - mean as (-mean * ones) + y using DSCAL and DAXPY.
        double mean_y = VectorSupport.VectorElementSum(dep_data)/
                new Double(dep_data.length);
        double[] squared_vec = VectorSupport.VectorOfOnes(dep_data.length);
        DSCAL.DSCAL(squared_vec.length, -1*mean_y, squared_vec, 1);
        DAXPY.DAXPY(squared_vec.length, 1.0, dep_data, 1, squared_vec, 1);
        // Squares each deviation before summing. Example: y = [1,2,3] has mean 2, deviations
        // [-1,0,1] and total 2.
        squared_vec = VectorSupport.MultiplyElements(squared_vec, squared_vec);
        return VectorSupport.VectorElementSum(squared_vec);
    }

    /**
     *  Returns the variance of each coefficient.
     */
    @Override
    public double[] getCoefVariances() {
        // Filled on first request from calculate_coef_variances.
        if (coef_var == null)
            calculate_coef_variances();

        return coef_var;
    }

    /**
     *  Was this a successful analysis?
     */
    @Override
    public boolean isSuccessful() {
       // True only after a DGELS call with info 0 or after a load; false before any run.
       return success;
    }

   /**
    *  Obtain data resulting from the fit.
    */
    @Override
    public Number[] getFittedData() {
        // Delegates to LSFitResultsGen using the table model; returns null when no model was
        // given.
        if (base_model != null) {
            return LSFitResultsGen.GetEstimates(this, base_model);
        } else {
            return null;
        }
    }

    /**
     * Same as getFittedData, but returns residuals derived from the estimates.
     */
    @Override
    public Double[] getResidualData() {
         if (base_model != null) {
            return LSFitResultsGen.GetResidualsFromEstimates(this, base_model);
        } else {
            return null;
        }
    }

    /**
     * Returns the table the analysis reads from, or null if none was set.
     */
    @Override
    public StatTableModel getModel() {
        return base_model;
    }

    /**
     *  Restores a previously stored analysis.
     */
    @Override
    public void setLoadedAnalysis(AnalysisLoadStore loadedanalysis, StatTableModel base_model) {
        // Restores stored results without refitting; dep_data, indep_data and indep_size are not
        // set here.
        this.base_model = base_model;

        coef = loadedanalysis.getCoef();
        covariance_matrix = loadedanalysis.getCovarianceMatrix();
        dep_name = loadedanalysis.getDependentVariable();
        indep_names = loadedanalysis.getIndependentVariables();
        coef_var = MatrixSupport.GetDiagonal(covariance_matrix);
        residuals = loadedanalysis.getResiduals();
        results = loadedanalysis.getResults();
        // The covariance matrix has one row per coefficient, so more rows than variable names
        // means there is a constant. Example: 3 names and a 4x4 matrix give true.
        include_constant = !(covariance_matrix.length <= indep_names.length);

        success = true;
    }

    /**
     *  Runs the regression.
     */
    @Override
    public void perform() {
        // The boolean result of regress is dropped; callers check isSuccessful afterwards.
        System.out.println("Performing...");
        regress();
    }

    /**
     *  Obtains the list of extended statistics.
     */
    @Override
    public List<ExtendedStatistic> getExtendedStatistics() {

        // Each call binds every statistic to this analysis and recomputes it.
        if (estats == null)
            return null;

        for(ExtendedStatistic stat : estats) {
            stat.setAnalysis(this);
            stat.compute();
        }

        return estats;
    }

    /**
     *  Sets a list of statistics.
     */
    @Override
    public void setExtendedStatistics(List<ExtendedStatistic> estats) {
        // The list is kept as given and only used when getExtendedStatistics is called.
        this.estats = estats;
    }

    //support functions (ie, goes behind the scenes)

    private class SupportStatistics {

        /**
         * These mirror the outer fields captured when the helper is built, so they do not follow
         * later changes to the outer instance.
         */
        private double[][] indep_data = null;
        private int[] indep_size = null;
        private double[] dep_data = null;

        double[][] covariance_matrix = null;
        double[] fit_coefficients = null;
        double[] residuals = null;

        /**
         *  Makes certain necessary data available.
         */
        public SupportStatistics(double[][] independent, int[] indep_size, double[] dependent,
                                 double[][] covariance, double[] coefficients, double[] residuals) {
            // Stores references only; the arrays are shared with the outer analysis.
            indep_data = independent;
            this.indep_size = indep_size;
            dep_data = dependent;
            covariance_matrix = covariance;

            this.fit_coefficients = coefficients;
            this.residuals = residuals;
        }

        /**
         *  Durbin-Watson d Statistic
         */
        public double getDurbinWatsonStatistic() {
            // Durbin-Watson d: the sum of squared differences of consecutive residuals over the
            // sum of squared residuals.
            double numerator = 0.0;
            double denominator = 0.0;

            double dw_n = 0.0;

            //sum((e_n-e_(n-1))^2) / sum(e_n^2)
            dw_n = residuals[0];
            // The first residual adds only to the denominator, because it has no predecessor.
            denominator += dw_n*dw_n;

            // Example: residuals [1,-1,1] give numerator 4+4=8 and denominator 3, so d is about
            // 2.67.
            for (int i = 1; i<residuals.length; i++) {
                dw_n = residuals[i] - residuals[i-1];
                numerator += dw_n*dw_n;

                dw_n = residuals[i];
                denominator += dw_n*dw_n;
            }

            // When every residual is zero, -1.0 is returned instead of dividing by zero.
            if (denominator != 0.0)
                return numerator/denominator;
            else
                return -1.0;
        }

        /**
         *  Durbin-Watson h statistic.
         */
        public double getDurbinHStatistic(int coef_node) {
            // Durbin h = (1 - d/2) * sqrt(n / (1 - n * var(b_k))), where var(b_k) is the coef_node
            // diagonal entry; it needs a non-null covariance matrix.
            return (1.0 - getDurbinWatsonStatistic()/2.0)*
                                         Math.sqrt(dep_data.length/(1.0 - dep_data.length*covariance_matrix[coef_node][coef_node]));
        }
    }
}
