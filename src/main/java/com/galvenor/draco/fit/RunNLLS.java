package com.galvenor.draco.fit;

import com.galvenor.draco.datamodel.StatTableModel;
import com.galvenor.draco.fit.estimation.ArbitraryNonLinearEstimationProblem;
import com.galvenor.draco.fit.statistics.ExtendedStatistic;
import com.galvenor.draco.io.XMLio.AnalysisLoadStore;
import com.galvenor.draco.math.MatrixSupport;
import com.graphbuilder.math.ExpressionParseException;

import java.util.List;

import org.apache.commons.math.estimation.EstimatedParameter;
import org.apache.commons.math.estimation.EstimationException;
import org.apache.commons.math.estimation.LevenbergMarquardtEstimator;
import org.netlib.blas.DAXPY;
import org.netlib.blas.DDOT;

/**
 * Solves a Non-Linear Least Squares system
 *
 * This solver performs a multiple regression using an arbitrary user-defined equation
 */
public class RunNLLS implements LSFit {
    
    private StatTableModel model = null;
    String dependent_var = null;
    String[] parameters = null;
    double[] estimates = null;
    String equation = null;
    String[] derivative_eqns = null;
    
    String results = null;
    boolean success = true;
    
    int[] use_row = null;
    
    double relaxation = 1;
    
    String failure_message = null;
    
    double[][] covariance_matrix = null;
    
    private int iteration = 0;
    private double change = Double.POSITIVE_INFINITY;
    
    private List<ExtendedStatistic> estats = null;
    
    ArbitraryNonLinearEstimationProblem eProblem = null;
    LevenbergMarquardtEstimator estimator = null;
    
    /**
     * Shell constructor.  Sub-classes can use this to handle data validation
     * themselves.
     */
    public RunNLLS() {
        // Starts in the failed state. model, use_row and parameters stay null until a subclass
        // supplies them.
        this.success = false;
        this.failure_message = "No data provided...";
    }    
    
    /**
     * Constructor.  Sets up the fit.
     *
     * @param model The StatTableModel
     * @param dependent_var The name of the dependent variable
     * @param equation      The equation to use
     * @param derivative_eqns   The partial derivative equations
     * @param parameters    The parameter names
     * @param estimates     The current estimates
     */
    public RunNLLS(StatTableModel model, String dependent_var, String equation, String[] derivative_eqns, String[] parameters, double[] estimates) {
        this.model = model;
        this.parameters = parameters;
        // The caller's array is kept as is, and a successful perform overwrites it with the fitted
        // values.
        this.estimates = estimates;
        this.dependent_var = dependent_var;
        this.equation = equation;
        this.derivative_eqns = derivative_eqns;
        
        determine_allowable_rows();
        
        // Equal row and parameter counts pass this check but leave zero degrees of freedom for
        // getResidualVariance. Example: 3 usable rows with 4 parameters fail here.
        if (this.use_row == null) {
            this.success = false;
            this.failure_message = "Unable to determine usable rows from the data model.";
        } else if (this.use_row.length < parameters.length) {
            this.success = false;
            this.failure_message = "Too few degrees of freedom to continue with regression.";
        }
    }
    
    /**
     * Delegates to the numerical-differentiation constructor, so derivative_eqns stays null.
     */
    public RunNLLS(StatTableModel model, String dependent_var, String equation, String[] parameters, double[] estimates, double relaxation) {
        this(model, dependent_var, equation, parameters, estimates);
        this.relaxation = relaxation;
    }
    
    /**
     * Constructor.  Sets up the fit.  This uses numerical differentiation
     *
     * @param model The StatTableModel
     * @param dependent_var The name of the dependent variable
     * @param equation      The equation to use
     * @param parameters    The parameter names
     * @param estimates     The current estimates
     */
    public RunNLLS(StatTableModel model, String dependent_var, String equation, String[] parameters, double[] estimates) {
        this.model = model;
        this.parameters = parameters;
        this.estimates = estimates;
        this.dependent_var = dependent_var;
        this.equation = equation;
        
        determine_allowable_rows();
        
        if (this.use_row == null) {
            this.success = false;
            this.failure_message = "Unable to determine usable rows from the data model.";
        } else if (this.use_row.length < parameters.length) {
            this.success = false;
            this.failure_message = "Too few degrees of freedom to continue with regression.";
        }
    }
    
    /**
     * Copy constructor. Mainy used for sub-classes to generate new iterations of the analysis.
     *
     * @param nlls  The previous non-linear least squares fit
     */
    public RunNLLS(RunNLLS nlls) {
        this.model = nlls.getModel();
        this.parameters = nlls.getCoefLabels();
        // estimates is the previous fit's own coefficient array, which assignEstimates writes into
        // in place. success and failure_message are inherited too. regress returns at once when
        // success is false, so a failed fit only yields failed successors.
        this.estimates = nlls.getCoef();
        this.equation = nlls.getEquation();
        this.dependent_var = nlls.getDependentVariable();
        this.derivative_eqns = nlls.getDerivatives();
        this.success = nlls.isSuccessful();
        this.failure_message = nlls.getFailureMessage();
        this.relaxation = nlls.getRelaxationFactor();
        
        this.iteration = nlls.getCurrentIteration() + 1;
        
        determine_allowable_rows();
        
        if (this.use_row == null) {
            this.success = false;
            this.failure_message = "Unable to determine usable rows from the data model.";
        } else if (this.use_row.length < parameters.length) {
            this.success = false;
            this.failure_message = "Too few degrees of freedom to continue with regression.";
        }
        
        setExtendedStatistics(nlls.getExtendedStatisticsWithoutCompute());
    }
    
    /**
     * Returns a formatted results analysis of the least squares fit
     *
     * @return The analysis text, formatted as required
     */
    public String getResults() {
        
        if (this.results == null) {
            StringBuffer buffer = null;
            
            if (!this.success)
                buffer = LSFitResultsGen.GenerateFailureResults(this, getFailureMessage(), "Results of the Non-Linear Least Squares Regression Model\n");
            else
                buffer = LSFitResultsGen.GenerateResults(this, "Results of the Non-Linear Least Squares Regression Model\n");
            
            this.results = buffer.toString();
        }

        return this.results;
        
    }
    
    /**
     * A PCOV matrix (covariance matrix of the fitted parameters)
     * This has already had the variance residual multiplied in
     *
     * @return The covariance matrix of the parameters
     */
    public double[][] getCovarianceMatrix() {
        if (!this.success)
            return null;
        
        return this.covariance_matrix;
    }
    
    /**
     * A vector of residuals from the fit.
     *
     * @return The residuals from the fitted model
     */
    public double[] getResiduals() {
        // Recomputed on every call from the current estimates as y - f(x). There is one entry per
        // usable row, in use_row order.
        if (!this.success)
            return null;
        
        double[] evaluated = evaluate_eqn();
        
        // evaluate_eqn clears success on failure, so this getter can turn a successful fit into a
        // failed one.
        if (!this.success) {
            this.failure_message = "Could not evaluate base expression.";
            return null;
        }
        
        double[] residuals = get_allowable_dependents();
        // DAXPY adds -1 times evaluated to the copied dependent values.
        DAXPY.DAXPY(evaluated.length,-1,evaluated,1,residuals,1);
        
        return residuals;
    }
    
    /**
     * Returns the residual sum of squares
     *
     * @return RSS
     */
    public double getResidualSumSqared() {
        double[] residuals = getResiduals();
        
        if (residuals == null)
            return 0;
        
        return DDOT.DDOT(residuals.length, residuals, 1, residuals, 1);
    }
    
    /**
     * Returns the total sum of squares
     *
     * @return TSS
     */
    public double getTotalSumSqared() {
        // This is the sum of y^2 about zero, not about the mean. Example y = {1, 2, 3} gives 14.
        double[] dependent = get_allowable_dependents();
        
        if (dependent == null)
            return 0;
        
        return DDOT.DDOT(dependent.length, dependent, 1, dependent, 1);
    }
    
    /**
     * Returns the vector of coefficients
     *
     * @return  The fitted coefficients
     */
    public double[] getCoef() {
        return this.estimates;
    }
    
    /**
     * Returns the parameter labels corresponding to each of the fitted coefficients
     *
     * @return  List of parameter names
     */
    public String[] getCoefLabels() {
        return this.parameters;
    }
    
    /**
     * Returns the list of derivatives that was created for the object.
     *
     * @return Partial Derivatives (if available)
     */
    public String[] getDerivatives() {
        return this.derivative_eqns;
    }
    
    /**
     * Returns the equation that was used
     *
     * @return The equation used
     */
    public String getEquation() {
        return this.equation;
    }
    
    /**
     * Vector of variances from the paramters
     *
     * @return The variances
     */
    public double[] getCoefVariances() {
        return MatrixSupport.GetDiagonal(getCovarianceMatrix());
    }
    
    /**
     * Gives a list of independent variables
     *
     * @return The list of independent variables
     */
    public String[] getIndependentVariables() {
        String[] totals = model.getColumnNames();
        // Every column except the dependent one counts as independent. The array is one shorter
        // than the column count, so the dependent name must appear exactly once among the columns.
        String[] independent = new String[model.getColumnCount() - 1];
        
        int count = 0;
        
        for (int i=0; i<totals.length; i++) {
            if (totals[i].compareTo(this.dependent_var) != 0) {
                independent[count] = totals[i];
                count++;
            }
        }
        
        return independent;
    }
    
    /**
     * Returns the relaxation factor
     *
     * @return The Relaxation factor.  1.0 is for no Relaxation Factor
     */
    public double getRelaxationFactor() {
        return this.relaxation;
    }
    
    /**
     * Returns the dependent variable.
     *
     * @return The dependent variable name
     */
    public String getDependentVariable() {
        return this.dependent_var;
    }
    
    /**
     * Returns a measure of success for the fit
     *
     * @return True if the fit was completed successfully
     */
    public boolean isSuccessful() {
        return this.success;
    }
    
    /**
     * Returns a list of data estimates
     *
     * @return The data set's estimates if it was a successful fit; null otherwise.
     */
    public Double[] getFittedData() {
        // Rows outside use_row stay null, so the array lines up with the model's rows.
        Double[] fitted = new Double[model.getRowCount()];
        double[] values = evaluate_eqn();
        
        if (values == null)
            return null;
        
        for (int i=0; i<use_row.length; i++)
            fitted[use_row[i]] = new Double(values[i]);
        
        return fitted;
    }
    
    /**
     * Returns a list of data residuals
     *
     * @return The data set's residuals if it was a successful fit; null otherwise.
     */
    public Double[] getResidualData() {
        Double[] residual_data = new Double[model.getRowCount()];
        double[] residuals = getResiduals();
        
        if (residuals == null)
            return null;
        
        for (int i=0; i<use_row.length; i++)
            residual_data[use_row[i]] = new Double(residuals[i]);
        
        return residual_data;
    }
    
    /**
     * Gets the data model this analysis was based on
     *
     * @return The data model
     */
    public StatTableModel getModel() {
        return this.model;
    }
    
    
    /**
     * Constructs an eProblem from the class data
     *
     */
    private void constructProblem() {
       
        // Only usable rows are passed, in use_row order, which matches get_allowable_dependents.
        double[][] data = getModel().getDataDouble( use_row, getIndependentVariables() );
        
        try {
            eProblem = new ArbitraryNonLinearEstimationProblem( equation, data , getIndependentVariables(), get_allowable_dependents(), getDependentVariable(), getModel().getConstants() );
            eProblem.addParameters( getCoefLabels() , estimates );
        } catch (ExpressionParseException epe) {
            this.success = false;
            this.failure_message = "Expression failed to parse properly: " + epe.getDescription();
        }
        
    }
    
    /**
     * Performs the regression using a Levenberg-Marquardt estimation setup.
     * Convergence may be reached when a local optimum is found but not necessarily the global optimum.
     *
     * @return True if the regression was completed successfully.
     */
    private boolean regress() {
        
        constructProblem();
        
        if (!this.success)
            return false;
        
        estimator = new LevenbergMarquardtEstimator();
        
        try {
            estimator.estimate( eProblem );
            this.covariance_matrix = estimator.getCovariances( eProblem );
            // The estimator's covariances are scaled by RSS / (n - p), with RSS evaluated through
            // eProblem after estimate has run. Example: RSS 12 over 10 rows and 4 parameters gives
            // 2, so every element doubles.
            this.covariance_matrix = MatrixSupport.ScalarTimesMatrix(getResidualVariance(), this.covariance_matrix, this.parameters.length, this.parameters.length);
            this.success = true;
        } catch (EstimationException ee) {
            this.failure_message = "Error executing the Levenberg-Marquardt Estimator - Convergence Failed\n" + ee.getLocalizedMessage();
            this.success = false;
        }
        
        // estimates changes only on success. On failure it keeps its starting values.
        if (this.success)
            assignEstimates();
        
        return this.success;
    }
    
    /**
     * Assigns the estimated parameters correctly from eProblem to this.estimates
     */
    private void assignEstimates() {
        EstimatedParameter[] ep = eProblem.getAllParameters();
        
        // Copies by position, only as many values as both arrays hold.
        for (int i=0; i<Math.min(ep.length, this.estimates.length); i++ ) {
            this.estimates[i] = ep[i].getEstimate();
        }
    }
    
    /**
     * Evaluates the eqation using the estimated parameters and independent vars.
     *
     * @return The evaluation of the equation at each data point
     */
    private double[] evaluate_eqn() {
        if (!this.success)
            return null;
        
        // Built lazily so that loaded or copied analyses can evaluate without perform. It then
        // uses the estimates array as it stands.
        if ( eProblem == null )
            constructProblem();
        
        try {
            return eProblem.evaluateAll();
        } catch (NullPointerException npe) {
            this.success = false;
            this.failure_message = "An internal error has occured...";
            return null;
        }
    }
    
    /**
     * Determine which rows have data.  Only these rows should be used.
     *
     */
    private void determine_allowable_rows() {
        // The columns checked are all independents plus the dependent. Every per-row array in this
        // class is indexed through the resulting use_row.
        String[] name = new String[getIndependentVariables().length + 1];
        
        for (int i=0; i<name.length - 1; i++)
            name[i] = getIndependentVariables()[i];
        
        name[name.length - 1] = this.dependent_var;
        
        this.use_row = model.getNonNullRows(name);
    }
    
    /**
     * Works out the allowable dependent variables for the matrix
     *
     * @return The allowable dependent variables for the expression
     */
    private double[] get_allowable_dependents() {
        double[] full_vector = this.model.getColumnDouble(model.getColumnNumber(this.dependent_var));
        double[] small_vector = new double[this.use_row.length];
        
        for (int i=0; i<use_row.length; i++) {
            // Position i matches position i of evaluateAll's output and of getResiduals.
            small_vector[i] = full_vector[use_row[i]];
        }
        
        return small_vector;
    }
    
    /**
     * Gets the variance for the residuals (residual sum / degrees of freedom)
     *
     * @return  The variance
     */
    private double getResidualVariance() {
        // Equal row and parameter counts give 0 degrees of freedom, and the division then yields
        // an infinite or NaN variance.
        double degrees_freedom = new Integer(this.use_row.length).doubleValue() - new Integer(this.parameters.length).doubleValue();
        
        return getResidualSumSqared() / degrees_freedom;
    }
    
    /**
     * Returns the reason if the analysis was unable to complete
     *
     * @return The failure message.
     */
    public String getFailureMessage() {
        return this.failure_message;
    }
    
    /**
     * Returns the current iteration number.
     *
     * @return The iteration number, 0 being the start.
     */
    public int getCurrentIteration() {
        return this.iteration;
    }
    
    /**
     * No change between iterations is tracked for this fit, so the
     * default value of positive infinity is returned.
     *
     * @return Positive Infinity
     */
    public double getIterationChange() {
        // change is never reassigned, so this always returns positive infinity.
        return this.change;
    }
    
    /**
     * Returns the next iteration of this procedure
     *
     * @return The next iterative step
     */    
    public LSIterative getNextIteration() {
        return (LSIterative) new RunNLLS(this);
    }

    /**
     * Loads data into RunNLLS from a storage area.  This method should only be used
     * by experienced API users.  setLoadedAnalysis should never be called on
     * a calculated RunNLLS object.
     *
     * @param saved         The saved data to load
     * @param model         The original data model
     */
    public void setLoadedAnalysis(AnalysisLoadStore saved, StatTableModel model) {
        this.model = model;
        this.estimates = saved.getCoef();
        this.parameters = saved.getCoefLabels();
        this.covariance_matrix = saved.getCovarianceMatrix();
        this.dependent_var = saved.getDependentVariable();
        this.results = saved.getResults();
        this.equation = saved.getEquation();
        
        // use_row is rebuilt for the loaded model. eProblem stays null until the first evaluation,
        // and derivative_eqns is not restored.
        determine_allowable_rows();
        
        this.success = true;
    }
    
    /**
     * Runs the analysis and determines a solution
     *
     */
    public void perform() {
        this.success = regress();
    }

    /**
     * Gets the extended statistics. This call will trigger an update of the extended statistics results and will be refreshed.
     * To avoid refresh, use getExtendedStatisticsWithoutCompute().
     * 
     * @return  A list of extended statistics
     */
    public List<ExtendedStatistic> getExtendedStatistics() {
        // Each call recomputes every statistic against this analysis. The list may be shared with
        // earlier iterations.
        if (estats == null)
            return null;
        
        for (ExtendedStatistic stat : estats) {
            stat.setAnalysis(this);
            stat.compute();
        }
        
        return estats;
    }

    /**
     * Sets the extended statistics for this analysis.
     * 
     * @param estats    List of extended statistics that needs to be calculated
     */
    public void setExtendedStatistics(List<ExtendedStatistic> estats) {
        this.estats = estats;
    }
    
    /**
     * Gets the extended statistics without triggering a calculation of those statistics
     * 
     * @return  List of cached extended statistics
     */
    public List<ExtendedStatistic> getExtendedStatisticsWithoutCompute() {
        return this.estats;
    }
}
