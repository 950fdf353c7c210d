package com.galvenor.draco.fit;

import com.galvenor.draco.datamodel.StatTableModel;
import com.galvenor.draco.fit.functions.LikelihoodFunction;
import com.galvenor.draco.fit.functions.LogitLikelihood;
import com.galvenor.draco.fit.functions.ProbitLikelihood;
import com.galvenor.draco.fit.statistics.ExtendedStatistic;
import com.galvenor.draco.io.XMLio.AnalysisLoadStore;
import com.galvenor.draco.math.MatrixSupport;
import com.galvenor.draco.math.VectorSupport;

import java.util.List;

import org.netlib.blas.DAXPY;
import org.netlib.blas.DDOT;
import org.netlib.blas.DSCAL;
import org.netlib.lapack.DGETRF;
import org.netlib.lapack.DGETRI;
import org.netlib.util.intW;

/**
 *  SimpleMLEFit is a class that performs MLE regressions in 
 *  a very iterative fashion.  Each iteration performed by 
 *  this class give an increased understanding of the behavior
 *  of the likelihood function and and more accurate estimate
 *  of the coefficient values.
 */
public class SimpleMLEFit implements LSIterative {

    /**
     *  Use the secant technique to find minimum/maximum
     */
    public static final int TECHNIQUE_SECANT = 1;

    /**
     * Determine how much should the initial slope be
     */
    private static final double INITIAL_SLOPE_PERCENTAGE = 0.05;

    /**
     *  The function to evaluate the likelihood
     */
    private LikelihoodFunction evaluator = null;

    /**
     * The model to use in the regression
     */
    private StatTableModel model = null;
    
    /**
     * The name of the dependent variable
     */
    private String dependent_var = null;

    /**
     * The names of the independent variables
     */
    private String independent_var[] = null;

    /**
     * Relaxation factor applied to the step on each iteration
     */
    private double relaxation = 1.0;

    /**
     * The reason for failure
     */
    private String failure_message = null;

    /**
     * The current iteration number
     */
    private int iteration = 0;

    /**
     * The change in the parameters for this iteration
     */
    private double change = Double.POSITIVE_INFINITY;

    /**
     * The current parameter values
     */
    private double[] parameters = null;

    /**
     * The old parameter values
     */
    private double[] old_parameters = null;

    /**
     * The variance-covariance matrix
     */
    private double[][] covariance_matrix = null;

    /**
     * The optimization technique
     */
    private int technique = TECHNIQUE_SECANT;

    /**
     * Whether or not there was success
     */
    private boolean success = true;

    /**
     * Whether or not to use a row.  Each linear fit involves looking
     * at data in the model.  It might be messed up in columns,
     * but there exists a set of rows for which data is complete
     * between all columns being used -- we specify which ones
     * we can use, and ignore others.
     */
    private int use_row[] = null;

    /**
     * Results string
     */
    private String results = null;

    /**
     * List of extended statistics for this analysis
     */
    private List<ExtendedStatistic> estats = null;

    /**
     * Creates analysis information based on a loaded analysis
     *
     * @param c the loaded analysis
     * @param model the model
     */
    public void setLoadedAnalysis(final AnalysisLoadStore c, final StatTableModel model) {
        this.model = model;
        this.independent_var = c.getIndependentVariables();
        this.dependent_var = c.getDependentVariable();
        this.use_row = determineUsable();
        this.results = c.getResults();
        this.parameters = c.getCoef();
        this.covariance_matrix = c.getCovarianceMatrix();
        // Matched by exact class name; any other subtype leaves evaluator null.
        if (c.getAnalysisSubType().compareTo(LogitLikelihood.class.getName()) == 0) {
            this.evaluator = new LogitLikelihood();
        } else if (c.getAnalysisSubType().compareTo(ProbitLikelihood.class.getName()) == 0) {
            this.evaluator = new ProbitLikelihood();
        }

        // Marked successful from the stored coefficients and covariance, without iterating.
        this.success = true;
    }

    /**
     * Null constructor -- used when an analysis is loaded
     */
    public SimpleMLEFit() {

    }

    /**
     * Constructor -- used when an analysis is loaded into a model
     *
     * @param model collection of columns of data to use
     */
    public SimpleMLEFit(StatTableModel model) {
        this.model = model;
    }

    /**
     * Constructor for the object, given a model, the class of the
     *  likelihood function to evaluate, dependent and independent variable.
     *
     *  @param model collection of columns of data to use
     *  @param dependent_var dependent variable name
     *  @param independent_var independent variable name(s)
     *  @param evaluationFunction the likelihood function class (LogitLikelihood or ProbitLikelihood)
     */
    public SimpleMLEFit(StatTableModel model,
                        String              dependent_var,
                        String              independent_var[],
                        Class               evaluationFunction)
    {
        // Any class other than ProbitLikelihood.class, null included, selects logit.
        this(model, dependent_var, independent_var, evaluationFunction == ProbitLikelihood.class
                ? (LikelihoodFunction) new ProbitLikelihood() : new LogitLikelihood());
    }

    /**
     *  Constructor for the object, given a model, likelihood function
     *  to evaluate, dependent and independent variable, and optimization
     *  technique.
     * 
     *  @param model collection of columns of data to use
     *  @param dependent_var dependent variable name
     *  @param independent_var independent variable name(s)
     *  @param evaluator the likelihood function used to evaluate the data
     *  @param technique the optimization technique to use
     */
    public SimpleMLEFit(StatTableModel model,
                        String              dependent_var,
                        String              independent_var[],                        
                        LikelihoodFunction  evaluator,
                        int                 technique)
    {
        this.model = model;
        this.evaluator = evaluator;
        this.dependent_var = dependent_var;
        this.independent_var = independent_var;
        this.technique = technique;

        // Must follow the variable assignments, since determineUsable reads both names.
        this.use_row = determineUsable();

        // Initial guesses come only from rows that are complete in every used column. A null
        // result marks the fit failed, and perform then skips regress.
        this.parameters = evaluator.initializeParameters(model.getDataDouble(use_row, model.getColumnNumber(this.dependent_var)),
                                                         model.getDataDouble(use_row, model.getColumnNumber(this.independent_var)));

        if (parameters == null) {
            success = false;
            failure_message = "Failed to generate initial parameter estimates.";
        }
    }

    /**
     * Constructor for the object, given a model, likelihood function
     *  to evaluate, dependent and independent variable.
     * 
     *  @param model collection of columns of data to use
     *  @param dependent_var dependent variable name
     *  @param independent_var independent variable name(s)
     *  @param evaluator the likelihood function used to evaluate the data
     */
    public SimpleMLEFit(StatTableModel model,
                        String              dependent_var,
                        String              independent_var[],                        
                        LikelihoodFunction  evaluator)
    {
        this.model = model;
        this.evaluator = evaluator;
        this.dependent_var = dependent_var;
        this.independent_var = independent_var;

        this.use_row = determineUsable();

        this.parameters = evaluator.initializeParameters(model.getDataDouble(use_row, model.getColumnNumber(this.dependent_var)),
                                                         model.getDataDouble(use_row, model.getColumnNumber(this.independent_var)));

        if (parameters == null) {
            success = false;
            failure_message = "Failed to generate initial parameter estimates.";
        }
    }

    /** 
     *  Special constructor that simplifies the generation of an
     *  iterative object.  This method uses the results from the
     *  previous iteration to create the new iteration, which 
     *  makes computation faster.
     *
     *  @param old_iteration the old iteration that the new object
     *         will "build" off of
     */
    public SimpleMLEFit(SimpleMLEFit old_iteration) {
        this.model           = old_iteration.getModel();
        this.dependent_var   = old_iteration.getDependentVariable();
        this.independent_var = old_iteration.getIndependentVariables();
        // change, covariance_matrix and results are not carried over. Each iteration therefore
        // starts with change at positive infinity and recomputes the covariance and the results
        // text.
        this.iteration       = old_iteration.getCurrentIteration() + 1;
        this.technique       = old_iteration.getOptimizationTechnique();
        this.use_row         = determineUsable();
        this.old_parameters  = old_iteration.getOldParameters();
        // getCoef returns the field itself, so this object and old_iteration share one parameters
        // array. The in-place update in regress also changes what old_iteration reports.
        // old_parameters is carried over so the secant rule continues from the last two points.
        this.parameters      = old_iteration.getCoef();
        this.evaluator       = old_iteration.getFunction();
        // A failed iteration stays failed, and perform on the new object does nothing.
        this.success         = old_iteration.isSuccessful();

	// make sure we get the ones without re-calculating them,
	// because that could be costly
        setExtendedStatistics(old_iteration.getExtendedStatisticsWithoutCompute());
    }

    /**
     *  Returns the optimization technique used
     *
     *  @return the optimization technique
     */
    public int getOptimizationTechnique() {
        return technique;
    }

    /**
     *  Returns the current iteration number
     *
     *  @return the iteration number
     */
    public int getCurrentIteration() {
        return iteration;
    }

    /**
     *  Returns the change per iteration
     *
     *  @return the change during this iteration
     */
    public double getIterationChange() {
        return change;
    }

    /**
     * Returns the likelihood function
     *
     * @return likelihood function
     */
    public LikelihoodFunction getFunction() {
        return evaluator;
    }

    /**
     * Performs the next iteration of the method
     *
     * @return next iteration of the object, which can be used to 
     *         perform analysis on
     */
    public LSIterative getNextIteration() {
        // Returns a new object one iteration further on; the caller still has to call perform on
        // it.
        return new SimpleMLEFit(this);
    }
        
    /**
     * Generates a text-string (with HTML) of the results
     *
     * @return results string
     */
    public String getResults() {
        String summary   = null;        
        
        // Built once and cached; setLoadedAnalysis pre-fills it with the stored text.
        if (results == null) {            
            StringBuffer buffer = null;
            summary = "Results of the " + evaluator.getLikelihoodType() + " MLE Regression Model" + "\n";

            if (!success) {
                buffer = LSFitResultsGen.GenerateFailureResults(this, getFailureMessage(), summary);                
            } else {
                // If results generation throws, the fit is reported as failed and success turns
                // false for good.
                try {
                    buffer = LSFitResultsGen.GenerateResults(this, summary);                    
                } catch (Exception e) {
                    // The break tag is used because the results text is HTML.
                    failure_message = "Unintelligible results: " + e.getMessage() + "<br>Convergence probably did not occur.";
                    buffer = LSFitResultsGen.GenerateFailureResults(this, getFailureMessage(), summary);
                    success = false;
                }
            }

            results = buffer.toString();
        }

        return results;
    }

    /**
     * Generates the variance-covariance matrix for the parameters of
     * the function by inverting the negated Hessian
     *
     * @return variance-covariance matrix
     */
    public double[][] getCovarianceMatrix() {
        // Computed once and cached. A later perform that moves parameters does not refresh it, and
        // a loaded analysis supplies it directly.
        if (covariance_matrix != null) {
           return covariance_matrix;
        }

        if (!success) {
            return null;
        }

        // The information matrix is the negated Hessian from the likelihood function at the
        // current parameters.
        double[][] information = MatrixSupport.Negate(generate_Hessian_matrix());
        
        // A reciprocal condition at or below RunLS.MINIMUM_R_CONDITION is treated as singular. An
        // all-zero matrix is returned instead, so coefficient variances read 0 rather than the
        // inversion being attempted.
        if (MatrixSupport.GetRecipricolCondition(information) > RunLS.MINIMUM_R_CONDITION) {
            intW info = new intW(0);
            
            int[]      pivots  = new int[parameters.length];                    
            // A work length of n meets DGETRI's minimum workspace of max(1, n).
            double[]   work    = new double[parameters.length];
            // LU factorization followed by in-place inversion
            DGETRF.DGETRF(parameters.length, parameters.length, information, pivots, info);
            // DGETRF overwrites information with its LU factors, and DGETRI then replaces those
            // with the inverse, which becomes the covariance.
            DGETRI.DGETRI(parameters.length, information, pivots, work, work.length, info);
            covariance_matrix  = information;
        } else {          
            covariance_matrix  = MatrixSupport.MatrixofZeros(parameters.length, parameters.length);
        }

        return covariance_matrix;
    }

    /**
     * Determines the residuals of the regression
     *
     * @return the residuals
     */
    public double[] getResiduals() {
        double[][] x_data  = model.getDataDouble(use_row, model.getColumnNumber(independent_var));
        double[]   y_data  = model.getDataDouble(use_row, model.getColumnNumber(dependent_var));
        
        for (int i = 0; i < y_data.length; i++) {
            // Residual is observed minus predicted, over usable rows only and in use_row order.
            y_data[i] -= evaluator.evaluateFunction(parameters, x_data[i]);
        }

        return y_data;
    }

    /**
     * Determines the regression residual sum squared
     *
     * @return the residual sum squared
     */
    public double getResidualSumSqared() {
        double[] residuals = getResiduals();

        if (residuals == null) {
            return 0;
        }

        // Dot product of the residuals with themselves, which is the sum of their squares.
        return DDOT.DDOT(residuals.length, residuals, 1, residuals, 1);
    }
 
    /**
     * Calculates the total sum squared of the data 
     *
     * @return the total sum squared
     */
    public double getTotalSumSqared() {
        double[] dep_data =  model.getDataDouble(use_row, model.getColumnNumber(dependent_var));

        if (dep_data == null) {
            return 0;
        }

        // Uncentred: the plain sum of y squared, not of deviations from the mean. For y = {0, 1,
        // 1} this is 2.
        return DDOT.DDOT(dep_data.length, dep_data, 1, dep_data, 1);
    }

    /**
     * Gets the coefficients for the function
     *
     * @return array of coefficients
     */
    public double[] getCoef() {
        return parameters;
    }

    /**
     * Returns the labels for the coefficients (in the right order)
     */
    public String[] getCoefLabels() {
        // Equal counts mean there is no constant. Otherwise exactly one extra leading parameter is
        // taken as the constant, matching the column order generate_X_matrix builds.
        if (parameters.length == independent_var.length) {
            return getIndependentVariables();
        } else {
            // need to add the constant term in front
            String full[] = new String[independent_var.length + 1];
            final String CONST = "Constant";
            full[0] = CONST;
            for (int i = 0; i < independent_var.length; i++) {
                full[i + 1] = independent_var[i];
            }
            return full;
        }
    }

    /**
     * Generates the variance on the coefficients
     *
     * @return variance of the coefficients
     */
    public double[] getCoefVariances() {
        return MatrixSupport.GetDiagonal(getCovarianceMatrix());
    }

    /**
     * Gets the independent variable being used
     *
     * @return the independent variable
     */
    public String[] getIndependentVariables() {
        return this.independent_var;
    }

    /**
     * Gets the dependent variable being used
     *
     * @return the dependent variable
     */
    public String getDependentVariable() {
        return this.dependent_var;
    }
    
    /**
     * Indicates whether the function was a success
     *
     * @return True if it was a success, false otherwise
     */
    public boolean isSuccessful() {
        return success;
    }

    /**
     * Generates an array of the same size as the model, with values
     * filled in where the regression computed the fit.
     *
     * @return the fitted data
     */
    public Double[] getFittedData() {
        Double fitted_data[]            = new Double[model.getRowCount()];
        double x_data[][]               = model.getDataDouble(use_row, model.getColumnNumber(independent_var));        

        for (int i = 0; i < model.getRowCount(); i++) {
            fitted_data[i] = null;
        }

        for (int i = 0; i < use_row.length; i++) {
            // use_row[i] maps the i-th usable row back to its model row. With use_row = {0, 2, 3}
            // in a 4-row model, entry 1 stays null.
            fitted_data[use_row[i]] = evaluator.evaluateFunction(parameters, x_data[i]);
        }

        return fitted_data;
    }

    /**
     * Generates an array of the same size as the model, with residual
     * data filled in where the regression computed the fit.
     *
     * @return the residual data
     */
    public Double[] getResidualData() {
        Double     residual_data[]     = new Double[model.getRowCount()];
        double     residuals[]         = null;

        
        for (int i = 0; i < residual_data.length; i++) {
            residual_data[i] = null;
        }
        
        residuals = getResiduals();

        for (int i = 0; i < use_row.length; i++) {
            // Same mapping as getFittedData, so rows dropped for nulls stay null.
            residual_data[use_row[i]] = new Double(residuals[i]);
        }

        return residual_data;
    }

    /**
     * Returns the model used in the regression
     *
     * @return model of the data
     */
    public StatTableModel getModel() {
        return model;
    }

    /**
     * Gets the old parameter values
     *
     * @return old parameter values
     */
    protected double[] getOldParameters() {
        return old_parameters;
    }

    /**
     * Attemps to perform the analysis, but
     * it will stop on failure
     */
    public void perform() {
        // Failure is sticky: once success is false, later calls do nothing.
        if (success) {
            success = regress();
        }
    }

    /**
     * Gets the rows in which all data columns are non-null
     *
     * @return indices of usable rows
     */
    private int[] determineUsable() {
        // Dependent variable first, then regressors; a row is usable only when none of these
        // columns is null there.
        String[] full_name_array = new String[independent_var.length + 1];

        full_name_array[0] = dependent_var;

        for (int i = 0; i < independent_var.length; i++) {
            full_name_array[i + 1] = independent_var[i];
        }

        return model.getNonNullRows(full_name_array);
    }

    /**
     *  Secant rule implementation to find the root of the
     *  likelihood derivative.  Determines the step to take
     *  from the current parameter values for the next guess.
     *
     *  @param x_data the independent data that the function
     *         is being minimized over
     *  @param y_data the dependent data that the function
     *         is being minimized over
     *  @param derivative likelihood derivative at the current parameters
     *  @param old_derivative likelihood derivative at the old parameters
     *
     * @return the step to apply to the parameters
     */
    private double[] secant_rule(double[][] x_data, 
                                 double[]   y_data, 
                                 double[]   derivative,
                                 double[]   old_derivative)
        {      
            double[] rhs = new double[parameters.length];

            for (int i = 0; i < rhs.length; i++) {
                double den = (derivative[i] - old_derivative[i]);

                if (den != 0) {
                    // Per-coordinate secant step toward the root of the derivative: -g*(p -
                    // p_old)/(g - g_old). With p = 2, p_old = 2.1, g = 0.4 and g_old = 0.2, den is
                    // 0.2 and the step is 0.2, which moves p to 2.2.
                    rhs[i] = -1 * derivative[i] * (parameters[i] - old_parameters[i]) / den;
                } else {
                    // Equal derivatives would divide by zero, so that coordinate stays put for
                    // this iteration.
                    rhs[i] = 0;
                }                
            }                     
            
            return rhs;
    }

    /**
     *  A method to implement the second-order regression iteratively,
     *  by solving for a bearing and step size in the direction of minimization
     *  of the likelihood function.
     *
     *  @return success of the performance
     */
    private boolean regress() {      
        double[][] x_data      = model.getDataDouble(use_row, model.getColumnNumber(independent_var));
        double[]   y_data      = model.getDataDouble(use_row, model.getColumnNumber(dependent_var));       
        double[]   derivative  = null;
        double[]   step        = null;
        

        derivative = evaluator.evaluateLikelihoodDerivative(parameters, x_data, y_data);        

        if (old_parameters == null) {
            // The secant rule needs two points, but the first iteration has only one. So the
            // previous point is placed 5% above the current one: 2.0 gives 2.1. A parameter
            // starting at exactly 0 also gets 0 as its previous value, so its step is 0.
            old_parameters = parameters.clone();
            DSCAL.DSCAL(old_parameters.length, 1 + INITIAL_SLOPE_PERCENTAGE, old_parameters, 1);
        }
        
        switch (technique) {
            case TECHNIQUE_SECANT:
            default:
                step = secant_rule(x_data, y_data, derivative, 
                                   evaluator.evaluateLikelihoodDerivative(old_parameters, x_data, y_data));
            break;
            
        }

        success = (step != null);

        // Any NaN component fails the iteration and leaves parameters unchanged.
        for (int i = 0; i < step.length && success; i++) {
            if (Double.isNaN(step[i])) {
                success = false;
            }
        }
        
        if (success) {            
            // The pre-update values become the previous point for the next secant step.
            old_parameters = parameters.clone();
            // parameters += relaxation * step, done in place; relaxation is always 1.0 here.
            DAXPY.DAXPY(parameters.length, relaxation, step, 1, parameters, 1);
            // Size of the unrelaxed step, as VectorSupport.Magnitude computes it. It stays at
            // positive infinity until a regress succeeds.
            change = VectorSupport.Magnitude(step);
        }

        return success;
    }
    /**
     * Finds the reason for a failure
     *
     * @return the failure message
     */
    private String getFailureMessage() {
        if (failure_message != null) {
            return failure_message;
        }
        
        return "Error in SimpleMLEFit algorithm";
    }

    /**
     * Gets the variance from the regression data
     *
     * @return variance from the regression
     */
    private double getResidualVariance() {
        // n - k: usable rows minus fitted parameters.
        double degrees_of_freedom = (new Integer(use_row.length)).doubleValue() - 
                                    (new Integer(parameters.length)).doubleValue();
        return getResidualSumSqared() / degrees_of_freedom;
    }

    /** 
     * Generate an X matrix for inverting
     *
     * @return X matrix
     */
    private double[][] generate_X_matrix() {
        double[][] x_data      = model.getDataDouble(use_row, model.getColumnNumber(independent_var));
        double[][] x_matrix    = new double[x_data.length][parameters.length];
        int        offset      = 0;

        for (int i = 0; i < x_data.length; i++) {
            offset = 0;

            // One more parameter than regressors means a leading constant: with 2 regressors and 3
            // parameters, a row becomes {1, x1, x2}.
            if (x_data[i].length + 1 == parameters.length) {
                x_matrix[i][0] = 1;
                offset = 1;
            }

            for (int j = offset; j < parameters.length; j++) {
                x_matrix[i][j] = x_data[i][j - offset];
            }
        }

        return x_matrix;
    }

    /**
     * Generates the matrix to be inverted to produce the
     * variance-covariance matrix
     *
     * @return Hessian
     */
    private double[][] generate_Hessian_matrix() {
        double[][] x_data = model.getDataDouble(use_row, model.getColumnNumber(independent_var));
        double[]   y_data = model.getDataDouble(use_row, model.getColumnNumber(dependent_var));

        // Evaluated at the current parameters over the usable rows.
        return evaluator.getHessian(this.parameters, x_data, y_data);
    }

    /**
     * Gets the extended statistics for this analysis.  If no
     * extended statistics are available, this method will
     * return null.  Note that the analysis as a whole is passed
     * to the ExtendedStatistic to be used to calculate the
     * statistics.
     *
     * @return list of extended statistics
     */
    public List<ExtendedStatistic> getExtendedStatistics() {
	// go through each statistic and tell them that the current analysis
	// is the one being referred -- this provides a handy way for
	// the ExtendedStatistic (which is just an interface) to access
	// the data used in the analysis.  Then we ask the statistic
	// to calculate the results.
	if (estats == null) {
	    return null;
	}
	
	for (ExtendedStatistic stat : estats) {
	    // Every call rebinds each statistic to this analysis and computes it again.
	    stat.setAnalysis(this);
	    stat.compute();
	}

	return estats;
    }

    /**
     * Sets the extended statistics for this analysis.  However, this
     * method does not perform any computations -- that is done when
     * getExtendedStatistics() is called
     *
     * @param es the extended statistics
     */
    public void setExtendedStatistics(final List<ExtendedStatistic> es) {
	estats = es;
    }

    /**
     * Similar to getExtendedStatistics(), with the exception
     * that it does not call "compute" on the statistic.
     *
     * @return a list of extended statistics
     */
    public List<ExtendedStatistic> getExtendedStatisticsWithoutCompute() {
	// Used by the iteration constructor so statistics carry forward without being recomputed.
	return estats;
    }
    
}
