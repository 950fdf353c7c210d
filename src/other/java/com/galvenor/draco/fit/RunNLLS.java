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

/**
 * Runs a Non Linear Least Squares regression on a model using the Apache Commons
 * Math package.  This class does not perform weighted least-squares and therefore
 * does not require partial derivatives to be passed along.
 * 
 * This class also implicitly filters all rows with null values prior to the regression,
 * because no allowances are made for missing data in a regression equation.
 * 
 */
public class RunNLLS extends AbstractFit {

	private String dependent_var = null;
	private String[] parameters = null;
	private double[] estimates = null;
	private String equation = null;
	private String[] derivative_eqns = null;
	/**
	 * Indices of model rows with no null in any column. Every per-row array in this class follows
	 * this order.
	 */
	private int[] use_row = null;
	/**
	 * Only stored, returned and handed on to the next iteration by the copy constructor.
	 */
	private double relaxation = 1.0;
	
	private double[][] covariance_matrix = null;
	
	private int iteration = 0;
	/**
	 * Stays infinite until assignEstimates first runs.
	 */
	private double change = Double.POSITIVE_INFINITY;
	
	private List<ExtendedStatistic> estats = null;
	
	//Apache Commons Math related objects
	private ArbitraryNonLinearEstimationProblem eProblem = null;
	private LevenbergMarquardtEstimator estimator = null;
	
	/**
	 * Constructs an empty Non-Linear Regression model</p>
	 * 
	 * This constructor is typically used for loaded models, though can be used for any model.
	 * Before the model can be successfully analyzed, an equation
	 * and estimate set must be given to the model
	 * 
	 * @param model The data model to use for the non-linear regression
	 */
	public RunNLLS(StatTableModel model) {

		super(model);

		// perform only regresses while success is true.
		success = false;
		failure_message = "No data provided...";

	}
	
	/**
	 * Create an instance to run a non-linear regression given a data model, the data
	 * column to use as a dependent column, an equation to regress to, the derivative equations
	 * (to perform weighted analysis / to compute covariance), the parameters of the regression
	 * equation, and a set of parameter estimates.
	 * 
	 * @param model The data model to use for the non-linear regression
	 * @param dependent_var The dependent variable to regress to
	 * @param equation The equation to regress to
	 * @param derivative_eqns The partial derivative equations from the equation 'equation' (*not yet supported in this class)
	 * @param parameters The labels of the parameters used in 'equation', a, b, c, etc.
	 * @param estimates the estimates for each parameter
	 */
	public RunNLLS(StatTableModel model, String dependent_var, String equation, String[] derivative_eqns, 
			String[] parameters, double[] estimates) {
		
		this(model);
		
		this.parameters = parameters;
		this.estimates = estimates;
		this.dependent_var = dependent_var;
		this.equation = equation;
		this.derivative_eqns = derivative_eqns;
		
		// dependent_var must already be set, because the row filter asks getIndependentVariables,
		// which leaves that column out.
		determine_allowable_rows();
		
		if (use_row == null) {
			success = false;
			failure_message = "Unable to determine usable rows from the data model.";
		} else if ( use_row.length < parameters.length ) {
			success = false;
			failure_message = "Too few degrees of freedom to continue with regression.";
		}
		
	}
	
	/**
	 * Create an instance to run a non-linear regression given a data model, the data
	 * column to use as a dependent column, an equation to regress to, the derivative equations
	 * (to perform weighted analysis / to compute covariance), the parameters of the regression
	 * equation, and a set of parameter estimates.
	 * 
	 * @param model The data model to use for the non-linear regression
	 * @param dependent_var The dependent variable to regress to
	 * @param equation The equation to regress to
	 * @param derivative_eqns The partial derivative equations from the equation 'equation' (*not yet supported in this class)
	 * @param parameters The labels of the parameters used in 'equation', a, b, c, etc.
	 * @param estimates the estimates for each parameter
	 * @param relaxation The desired relaxation factor
	 */
	public RunNLLS(StatTableModel model, String dependent_var, String equation, String[] derivative_eqns, 
			String[] parameters, double[] estimates, double relaxation) {
		
		this(model, dependent_var, equation, derivative_eqns, parameters, estimates);
		// Assigned after the delegated constructor, which leaves the field at its default of 1.0.
		this.relaxation = relaxation;
		
	}
	
	/**
	 * Create an instance to run a non-linear regression given a data model, the data
	 * column to use as a dependent column, an equation to regress to, the 
	 * parameters of the regression equation, and a set of parameter estimates.
	 * 
	 * @param model The data model to use for the non-linear regression
	 * @param dependent_var The dependent variable to regress to
	 * @param equation The equation to regress to
	 * @param parameters The labels of the parameters used in 'equation', a, b, c, etc.
	 * @param estimates the estimates for each parameter
	 */
	public RunNLLS(StatTableModel model, String dependent_var, String equation, String[] parameters, 
				double[] estimates) {
		
		this(model);
		
		this.parameters = parameters;
		this.estimates = estimates;
		this.dependent_var = dependent_var;
		this.equation = equation;
		
		determine_allowable_rows();
		
		if (use_row == null) {
			success = false;
			failure_message = "Unable to determine usable rows from the data model.";
		} else if ( use_row.length < parameters.length ) {
			success = false;
			failure_message = "Too few degrees of freedom to continue with regression.";
		}
		
	}
	
	/**
	 * Creates a new RunNLLS object based on a previous RunNLLS
	 * for iterative least-squares regressions.<p>
	 * 
	 * The new run starts from the previous run's parameter estimates.
	 * 
	 * @param nlls The previous iteration
	 */
	public RunNLLS(RunNLLS nlls) {
		
		this(nlls.getModel());
		
		this.parameters = nlls.getCoefLabels();
		// getCoef returns the previous run's array itself, so assignEstimates in the new run also
		// overwrites the previous run's coefficients.
		this.estimates = nlls.getCoef();
		this.equation = nlls.getEquation();
		this.dependent_var = nlls.getDependentVariable();
		this.derivative_eqns = nlls.getDerivatives();
		
		// A failure in the previous run carries over, and perform then does nothing.
		this.success = nlls.isSuccessful();
		this.failure_message = nlls.getFailureMessage();
		
		this.relaxation = nlls.getRelaxationFactor();
		this.iteration = nlls.getCurrentIteration() + 1;
		
		determine_allowable_rows();
		
		if (use_row == null) {
			success = false;
			failure_message = "Unable to determine usable rows from the data model.";
		} else if ( use_row.length < parameters.length ) {
			success = false;
			failure_message = "Too few degrees of freedom to continue with regression.";
		}
        
        // Shares the same statistic list and does not recompute it.
        this.setExtendedStatistics(nlls.getExtendedStatisticsWithoutCompute());
		
	}
	
	/**
	 * Returns a string containing the result of the regression analysis.
	 * 
	 */
	public String getResults() {
		
		// Built once. Later calls return the cached text, including text restored by
		// setLoadedAnalysis.
		if (results == null) {
			
			StringBuffer buffer = null;
			
			if (!success) {
				
				buffer = LSFitResultsGen.GenerateFailureResults(this, getFailureMessage(), 
						"Results of the Non-Linear Least Squares Regression Model\n");
				
			} else {
				
				buffer = LSFitResultsGen.GenerateResults(this, 
						"Results of the Non-Linear Least Squares Regression Model\n");
				
			}
			
			results = buffer.toString();
			
		}
		
		return results;
		
	}

	/**
	 * Return the covariance matrix of the parameters of the regression
	 * 
	 * If the analysis was not successful, null is returned.  
	 */
	public double[][] getCovarianceMatrix() {
		
		if (!success) {
			return null;
		}
		
		return covariance_matrix;
		
	}

	/**
	 * Residuals are observed minus fitted, in use_row order. Null when the run failed or the
	 * equation could not be evaluated.
	 */
	public double[] getResiduals() {
		
		if (!success) {
			return null;
		}
		
		double[] base_eqn = evaluate_eqn();
		
		if (!success) {
			failure_message = "Could not evaluate base expression.";
			return null;
		}
		
		double[] dependent_values = get_allowable_dependents();
		
		// DAXPY computes y = -1·fitted + y in place on the freshly built dependent array. For
		// example, observed 5.0 and fitted 3.2 give 1.8.
		org.netlib.blas.DAXPY.DAXPY(base_eqn.length, -1.0, base_eqn, 1, dependent_values, 1);
		
		return dependent_values;
	}
	
	/**
	 * Returns 0.0 when residuals are unavailable, which is the same value a perfect fit gives.
	 */
	public double getResidualSumSqared() {
		double[] residuals = getResiduals();
		
		if (residuals == null) {
			return 0.0;
		}
		
		return org.netlib.blas.DDOT.DDOT(residuals.length, residuals, 1, residuals, 1);
	}
	
	/**
	 * Uncentred: the plain sum of squared observations. For example, 1, 2 and 3 give 14, not the 2
	 * measured about their mean.
	 */
	public double getTotalSumSqared() {
		double[] dependent_values = get_allowable_dependents();
		
		if (dependent_values == null) {
			return 0.0;
		}
		
		return org.netlib.blas.DDOT.DDOT(dependent_values.length, dependent_values, 1, dependent_values, 1);
	}

	public double[] getCoef() {
		return estimates;
	}
	
	public String[] getCoefLabels() {
		return parameters;
	}
	
	public String[] getDerivatives() {
		return derivative_eqns;
	}
	
	public String getEquation() {
		return equation;
	}

	public double[] getCoefVariances() {
		return MatrixSupport.GetDiagonal(getCovarianceMatrix());
	}

	/**
	 * Every model column except dependent_var. The array is one shorter than the column count, so
	 * dependent_var must name exactly one existing column.
	 */
	public String[] getIndependentVariables() {
		
		String[] col_names = getModel().getColumnNames();
		
		String[] independent_vars = new String[getModel().getColumnCount() - 1];
		
		int col_num = 0;
		
		for (int i = 0; i < col_names.length; i++) {
			
			if (col_names[i].compareTo(dependent_var) != 0) {
				
				independent_vars[col_num] = col_names[i];
				col_num++;
				
			}
			
		}
		
		return independent_vars;
		
	}
	
	public double getRelaxationFactor() {
		return relaxation;
	}

	public String getDependentVariable() {
		return dependent_var;
	}

	/**
	 * Rows dropped by use_row stay null. Needs a successful run, since evaluate_eqn returns null
	 * otherwise.
	 */
	public Double[] getFittedData() {
		
		Double[] fit_vals = new Double[getModel().getRowCount()];
		
		double[] obtained_fits = evaluate_eqn();
		
		for (int i = 0; i < use_row.length; i++) {
			fit_vals[use_row[i]] = new Double(obtained_fits[i]);
		}
		
		return fit_vals;
	}
	
	public Double[] getResidualData() {
		
		Double[] residual_data = new Double[getModel().getRowCount()];
		
		double[] obtained_residuals = getResiduals();
		
		for (int i = 0; i < use_row.length; i++) {
			residual_data[use_row[i]] = new Double(obtained_residuals[i]);
		}
		
		return residual_data;
	}
	
	/**
	 * Data rows and dependent values are both taken in use_row order, so row i of each matches. A
	 * parse failure is reported only through success and failure_message.
	 */
	private void constructProblem() {
		
		double[][] data = getModel().getDataDouble(use_row, getIndependentVariables());
		
		try {
		
			eProblem = new ArbitraryNonLinearEstimationProblem(equation, data, getIndependentVariables(), 
			    	get_allowable_dependents(), getDependentVariable(), getModel().getConstants());
	    
    		eProblem.addParameters(getCoefLabels(), estimates);
    		
		} catch (ExpressionParseException e) {
			success = false;
			failure_message = "Expression failed to parse properly: " + e.getDescription();
		}
    	
		
	}
	
	private boolean regress() {
		
		// Reset first because constructProblem reports failure only by clearing success.
		success = true;
		failure_message = null;
		
		constructProblem();
		
		if (!success) {
			return false;
		}
		
		estimator = new LevenbergMarquardtEstimator();
		
		try {
			estimator.estimate(eProblem);
			covariance_matrix = estimator.getCovariances(eProblem);
			// Scales the estimator's covariance by the residual variance RSS / (n − p). For
			// example, RSS 12 over 10 rows and 2 parameters gives 1.5.
			covariance_matrix = MatrixSupport.ScalarTimesMatrix(getResidualVariance(), 
					covariance_matrix, parameters.length, parameters.length);
			success = true;
		} catch (EstimationException e) {
			failure_message = "Error executing the Levenberg-Marquardt Estimator - Convergence Failed\n"+
					e.getLocalizedMessage();
			success = false;
		}
		
		if (success) {
			// Only a converged run copies its estimates back, so a failed run keeps the previous
			// values.
			assignEstimates();
		}
		
		return success;
	}
	
	/**
	 * Writes the fitted values into estimates in place and sets change to the Euclidean length of
	 * the step. For example, (1, 2) moving to (4, 6) gives 5. The local array shadows the
	 * parameters field, and the shorter of the two lengths bounds the loop.
	 */
	private void assignEstimates() {
		
		EstimatedParameter[] parameters = eProblem.getAllParameters();
		
		int length = parameters.length > estimates.length ? estimates.length : parameters.length;
		
		change = 0.0;
		for (int i = 0; i < length; i++) {
			change += (parameters[i].getEstimate() - estimates[i]) * (parameters[i].getEstimate() - estimates[i]);
			estimates[i] = parameters[i].getEstimate();
		}
		change = Math.sqrt(change);
		
	}
	
	/**
	 * Builds the problem on demand, as after setLoadedAnalysis. If parsing fails, eProblem stays
	 * null and the resulting NullPointerException becomes a recorded failure.
	 */
	private double[] evaluate_eqn() {
		
		if (!success) {
			return null;
		}
		
		if (eProblem == null) {
			constructProblem();
		}
		
		try {
			return eProblem.evaluateAll();
		} catch (NullPointerException e) {
			success = false;
			failure_message = "An internal error has occured...";
			return null;
		}
		
	}
	
	private void determine_allowable_rows() {
		
		// Lists every independent column with dependent_var last, so a null anywhere in a row
		// drops that row.
		String[] col_names = new String[getIndependentVariables().length + 1];
		
		for (int i = 0; i < col_names.length - 1; i++) {
			col_names[i] = getIndependentVariables()[i];
		}
		
		col_names[col_names.length - 1] = dependent_var;
		
		use_row = getModel().getNonNullRows(col_names);
		
	}
	
	/**
	 * Dependent values in use_row order, aligned with the output of evaluate_eqn.
	 */
	private double[] get_allowable_dependents() {
		
		double[] all_vals = getModel().getColumnDouble(getModel().getColumnNumber(dependent_var));
		
		double[] dep_vals = new double[use_row.length];
		
		for (int i = 0; i < use_row.length; i++) {
			dep_vals[i] = all_vals[use_row[i]];
		}
		
		return dep_vals;
		
	}
	
	private double getResidualVariance() {
		// Degrees of freedom, n − p.
		double v = use_row.length - parameters.length;
		return getResidualSumSqared() / v;
	}
	
	/**
	 * Returns an error message describing results of a failed regression.  If no error occurred
	 * during regression, null is returned.
	 * 
	 * @return Error message, or null if no message can be presented.
	 */
	public String getFailureMessage() {
		return failure_message;
	}
	
	public int getCurrentIteration() {
		return iteration;
	}
	
	public double getIterationChange() {
		return change;
	}
	
	public LSIterative getNextIteration() {
		return (LSIterative) new RunNLLS(this);
	}
	
	/**
	 * Restores a saved run. success is forced true and the problem is rebuilt lazily from the
	 * equation. Derivatives and relaxation are not restored.
	 */
	public void setLoadedAnalysis(AnalysisLoadStore store, StatTableModel model) {
		
		setModel(model);
		
		this.estimates = store.getCoef();
		this.parameters = store.getCoefLabels();
		this.covariance_matrix = store.getCovarianceMatrix();
		this.dependent_var = store.getDependentVariable();
		this.results = store.getResults();
		
		this.equation = store.getEquation();
		
		// Needs setModel and dependent_var above to have run first.
		determine_allowable_rows();
		
		this.success = true;
		
	}

	public void perform() {
		if (success) {
			success = regress();
		}
	}

    /**
     * Each call binds every statistic to this run and recomputes it.
     */
    public List<ExtendedStatistic> getExtendedStatistics() {
        
        if (estats == null) {
            return null;
        }
        
        for (ExtendedStatistic stat: estats) {
            //set each statistic, then compute it
            stat.setAnalysis(this);
            stat.compute();
        }
        
        return estats;
        
    }

    public void setExtendedStatistics(List<ExtendedStatistic> estats) {
        this.estats = estats;
    }
    
    /**
     * Returns the list without computing it. The copy constructor relies on this.
     */
    public List<ExtendedStatistic> getExtendedStatisticsWithoutCompute() {
        return estats;
    }

}
