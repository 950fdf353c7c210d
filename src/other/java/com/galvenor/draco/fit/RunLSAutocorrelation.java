package com.galvenor.draco.fit;

import com.galvenor.draco.datamodel.StatTableModel;
import com.galvenor.draco.fit.statistics.ExtendedStatistic;
import com.galvenor.draco.io.XMLio.AnalysisLoadStore;
import com.galvenor.draco.math.MatrixSupport;
import com.galvenor.draco.math.VectorSupport;
import com.galvenor.draco.utility.ResultsUtilities;

import java.util.List;

/**
 * This class performs a least squares regression analysis that is corrected for
 * autocorrelation. The run itself is divided into passes: the first pass is
 * a standard least squares analysis that provides the benchmark for autocorrelation.
 * The autocorrelation coefficient (rho) is calculated, and the dependent and independent
 * data is transformed (or, essentially, is differenced). Another least-squares analysis
 * is then performed.
 */
public class RunLSAutocorrelation extends AbstractFit implements LSIterative {

	//define variables
	public static final int CO_METHOD = 1; //Cochrane Orcutt
	public static final int HL_METHOD = 2; //Hildreth Lu
	
	/**
	 * perform() always runs the Cochrane-Orcutt path whatever value this holds.
	 */
	private int ac_method = CO_METHOD;
	private int ac_order = 1;
	
	private double rho = 0.0;
	private double last_rho = 0.0;
	private String[] independent_vars = null;
	private String dependent_var = null;
	private boolean calculate_constant = true;
	private int variance_type = RunLS.VAR_OLS;
	private int iteration_count = 0;
	private double relaxation = 1.0;
	
	private RunLS first_iteration = null;
	
	private double[] coef = null;
	private double[] residuals = null;
	private double[][] covariance_matrix = null;
	private double[][] X_matrix = null;
	
	private boolean success = true;
	
	private List<ExtendedStatistic> estats = null;
	
	/**
	 * Constructor for a Least Squares Regression run.
	 * 
	 * @param independent_vars  The independent variables in the model
	 * @param dependent_var     The single dependant variable in the model
	 * @param model             The full data model to work with
	 * @param variance_type     The variance type (see RunLS class.  Typically homoskedastic
	 * 								unless unequal variance is expected across different instances)
	 * @param calculate_constant An option dictating whether or not to calculate a constant
	 * 								(used to shift a regression equation from the origin)
	 * @param ac_method         The autocorrelation methodology to use
	 * @param ac_order          The autocorrelation order
	 * 
	 */
	public RunLSAutocorrelation(String[] independent_vars, String dependent_var, StatTableModel model,
			int variance_type, boolean calculate_constant, int ac_method, int ac_order) {
		
		super(model);
		
		this.independent_vars = independent_vars;
		this.dependent_var = dependent_var;
		this.variance_type = variance_type;
		this.ac_method = ac_method;
		this.ac_order = ac_order;
		this.calculate_constant = calculate_constant;
		
		rho = 0.0;
		// The huge starting value makes the first getIterationChange() large, so a fresh run never
		// looks converged.
		last_rho = Double.MAX_VALUE;
		
	}
	
	/**
	 * Constructor for a Least Squares Regression run.
	 * 
	 * @param independent_vars  The independent variables in the model
	 * @param dependent_var     The single dependant variable in the model
	 * @param model             The full data model to work with
	 * @param variance_type     The variance type (see RunLS class.  Typically homoskedastic
	 * 								unless unequal variance is expected across different instances)
	 * @param calculate_constant An option dictating whether or not to calculate a constant
	 * 								(used to shift a regression equation from the origin)
	 * @param ac_method         The autocorrelation methodology to use
	 * @param ac_order          The autocorrelation order
	 * @param relaxation        The relaxation factor for successive iterations
	 * 
	 */
	public RunLSAutocorrelation(String[] independent_vars, String dependent_var, StatTableModel model,
			int variance_type, boolean calculate_constant, int ac_method, int ac_order, 
			double relaxation) {
		
		this(independent_vars, dependent_var, model, variance_type, calculate_constant, ac_method, ac_order);
		this.relaxation = relaxation;
		
	}
	
	/**
	 * Used by the RunLSAutocorrelation.getNextIteration method to create a new RunLSAutocorrelation
	 * from an already-run RunLSAutocorrelation
	 * 
	 * @param autocorrelation The previous iteration
	 */
	public RunLSAutocorrelation(RunLSAutocorrelation autocorrelation) {
		this(autocorrelation.getIndependentVariables(), autocorrelation.getDependentVariable(),
				autocorrelation.getModel(), autocorrelation.getVarianceType(), autocorrelation.getIncludeConstant(), 
				autocorrelation.getACMethod(), autocorrelation.getACOrder());
		
		//set additional parameters
		this.iteration_count = autocorrelation.getCurrentIteration() + 1;
		// The previous pass's residuals feed this pass's rho estimate. The previous rho becomes
		// last_rho for the convergence check.
		this.residuals = autocorrelation.getResiduals();
		this.last_rho = autocorrelation.getRho();
		// Every pass shares the pass-0 OLS run, which supplies the untransformed data for the
		// residuals and the total sum of squares.
		this.first_iteration = autocorrelation.getFirstIteration();
        setExtendedStatistics(autocorrelation.getExtendedStatisticsWithoutCompute());
		
	}
	
	/*
	 * (non-JavaDoc)
	 * Estimates the autocorrelation coefficient of the given residuals
	 * at the configured autocorrelation order.
	 */
	private double calculate_rho_estimate(double[] values) {

		//rhoEstimate = [sum(y_i * y_(i-order)]/[sum(y_(i-order)^2)];
		//where y is a series of observations sorted by observation number
		
		double numerator = 0.0;
		double denominator = 0.0;
		
		// For order 1 and residuals [1,2,4], the numerator is 2*1 + 4*2 = 10, the denominator is 1
		// + 4 = 5, and rho = 2. If there are no lagged pairs, or all lagged residuals are zero,
		// the division gives NaN or infinity.
		for (int k = ac_order; k < values.length; k++) {
			numerator += values[k] * values[k-ac_order];
			denominator += values[k-ac_order] * values[k-ac_order];
		}
		
		return numerator / denominator;
		
	}
	
	private void perform_co_fit() {
		
		// Pass 0 is plain least squares, and its result is kept as first_iteration.
		if (iteration_count == 0) {
			//first run - perform a standard least-squares regression
			
			first_iteration = new RunLS(independent_vars, dependent_var, getModel(), variance_type, calculate_constant);
			
			first_iteration.perform();
			success = first_iteration.isSuccessful();
			coef = first_iteration.getCoef();
			X_matrix = first_iteration.getXMatrix();
			covariance_matrix = first_iteration.getCovarianceMatrix();
			
			residuals = first_iteration.getResiduals();
			
		} else {
			
			//following iterations
			
			//create headers for the differenced data
			String acDependent = dependent_var + "_AC";
			String[] acIndependent = new String[independent_vars.length];
			for (int i = 0; i < independent_vars.length; i++) {
				acIndependent[i] = independent_vars[i] + "_AC";
			}
			
			//Get rho
			rho = calculate_rho_estimate(residuals);
			
			//Clone the current model, and add the new variables to it
			StatTableModel model = new StatTableModel(getModel());
			
			// For variable "y", order 1 and rho 0.5, the equation is "y-0.5*back(y,1)".
			String dependentEquation = build_equation(dependent_var, ac_order, rho);
			String[] independentEquations = new String[independent_vars.length];
			for (int i = 0; i < independent_vars.length; i++) {
				independentEquations[i] = build_equation(independent_vars[i], ac_order, rho);
			}
			
			model.addColumn(dependentEquation, acDependent);
			for (int i = 0; i < independent_vars.length; i++) {
				model.addColumn(independentEquations[i], acIndependent[i]);
			}
	
			RunLS ls = new RunLS(acIndependent, acDependent, model, variance_type, calculate_constant);
			ls.perform();
			
			success = ls.isSuccessful();
			coef = ls.getCoef();
			X_matrix = ls.getXMatrix();
			covariance_matrix = ls.getCovarianceMatrix();
			if (success && calculate_constant) {
				// the transformed fit estimates a(1-rho): scale its row and column of the covariance too
				coef[0] = coef[0] / (1 - rho);
				// At i = 0 both statements divide [0][0], so the constant's variance is scaled by
				// (1-rho)^2. With rho 0.5 the constant is doubled and its variance multiplied by
				// 4.
				for (int i = 0; i < coef.length; i++) {
					covariance_matrix[0][i] /= (1 - rho);
					covariance_matrix[i][0] /= (1 - rho);
				}
			}
			
			residuals = generate_residuals(first_iteration); //residuals against the original, untransformed data
			
		}
		
	}
	
	//builds "variable - rho*back(variable,order)" for the StatTable
	private String build_equation(String variable, int order, double rho_value) {
		
		StringBuffer buffer = new StringBuffer();
		
		buffer.append(variable);
		buffer.append("-");
		buffer.append(new Double(rho_value).toString());
		buffer.append("*");
		buffer.append("back(");
		buffer.append(variable);
		buffer.append(",");
		buffer.append(order);
		buffer.append(")");
		
		return buffer.toString();
		
	}
	
	private double[] generate_residuals(RunLS ls) {
		
		// The dependent data is cloned so that DGEMV overwrites the copy and not the first pass's
		// array.
		double[] generated = ls.getDependentData().clone();
		
		// BLAS DGEMV computes y = alpha*A*x + beta*y. With alpha -1 and beta 1 this gives y -
		// X*coef. coef.length must equal the column count of the pass-0 X matrix.
		org.netlib.blas.DGEMV.DGEMV("N", ls.getDependentData().length, coef.length, -1.0, ls.getXMatrix(), coef, 1, 1.0, generated, 1);
		
		return generated;
		
	}

	public String getResults() {
		
		// The text is built once and cached. setLoadedAnalysis() can supply it directly.
		if (results == null) {
			
			StringBuffer buffer = null;
			
			if (!isSuccessful()) {
				
				buffer = LSFitResultsGen.GenerateFailureResults(this, null, 
						"Results of the Multiple Regression Model\n" +
						"Autocorrelation present\n");
				
			} else {
				
				buffer = LSFitResultsGen.GenerateResults(this, 
						"Results of the Multiple Regression Model\n" + 
						"Autocorrelation present\n");
				
				//add an ac line
				buffer.append("Autocorrelation Coeficient (");
				buffer.append(ac_order);
				buffer.append(" Order): ");
				buffer.append(ResultsUtilities.OutNumber(rho));
				buffer.append("\n");
				
			}
			
			results = buffer.toString();
			
		}
		
		return results;
	}

	public double[][] getCovarianceMatrix() {
		return covariance_matrix;
	}

	public double[] getResiduals() {
		return residuals;
	}
	
	public double getResidualSumSqared() {
		// This is the sum of r_i squared over the current residuals.
		return VectorSupport.VectorElementSum(VectorSupport.MultiplyElements(getResiduals(), getResiduals()));
	}
	
	public double getTotalSumSqared() {
		// Requires first_iteration, which is set by pass 0 and copied into later passes. DSCAL
		// fills the vector with -yAvg and DAXPY adds y, giving y_i - yAvg. For y [1,2,3], the
		// average is 2, the deviations are [-1,0,1] and the total is 2.
		double yAvg = VectorSupport.VectorElementSum(first_iteration.getDependentData()) / 
				first_iteration.getDependentData().length;
		double[] dependent_values = VectorSupport.VectorOfOnes(first_iteration.getDependentData().length);
		org.netlib.blas.DSCAL.DSCAL(dependent_values.length, -1.0*yAvg, dependent_values, 1);
		org.netlib.blas.DAXPY.DAXPY(dependent_values.length, 1.0, first_iteration.getDependentData(), 1, dependent_values, 1);
		return VectorSupport.VectorElementSum(VectorSupport.MultiplyElements(dependent_values, dependent_values));
	}
	
	public double[] getCoef() {
		return coef;
	}
	
	public String[] getCoefLabels() {
		
		String[] independent = getIndependentVariables();
		
		String[] labels = null;
		
		int add_on = 0;
		
		// The constant takes slot 0, so the labels line up with coef, where the constant is
		// coef[0].
		if (calculate_constant) {
			
			labels = new String[independent.length + 1];
			labels[0] = "Constant";
			add_on = 1;
			
		} else {
			
			labels = new String[independent.length];
			
		}
		
		for (int i = 0; i < independent.length; i++) {
			
			// Numbering starts at 0 for the first independent variable even when it sits at index
			// 1, for example "Coef 0 (x)".
			StringBuffer buffer = new StringBuffer("Coef ");
			buffer.append(i);
			buffer.append(" (");
			buffer.append(independent[i]);
			buffer.append(")");
			
			labels[i + add_on] = buffer.toString();
	
		}
		
		return labels;
		
	}
	
	public double[] getCoefVariances() {
		return MatrixSupport.GetDiagonal(covariance_matrix);
	}

	public String[] getIndependentVariables() {
		return independent_vars;
	}

	public String getDependentVariable() {
		return dependent_var;
	}

	public boolean isSuccessful() {
		return success;
	}
	
	public Number[] getFittedData() {
		if (getModel() != null) {
			return LSFitResultsGen.GetEstimates(this, getModel());
		} else {
			return null;
		}
	}
	
	public Double[] getResidualData() {
		if (getModel() != null) {
			return LSFitResultsGen.GetResidualsFromEstimates(this, getModel());
		} else {
			return null;
		}
	}
	
	public int getCurrentIteration() {
		return iteration_count;
	}
	
	public double getIterationChange() {
		// This is the convergence measure: how far rho moved since the previous pass.
		return Math.abs(rho - last_rho);
	}
	
	public LSIterative getNextIteration() {
		return new RunLSAutocorrelation(this);
	}

	protected int getVarianceType() {
		return variance_type;
	}
	
	protected boolean getIncludeConstant() {
		return calculate_constant;
	}
	
	protected int getACMethod() {
		return ac_method;
	}
	
	protected int getACOrder() {
		return ac_order;
	}
	
	protected double getRho() {
		return rho;
	}
	
	protected RunLS getFirstIteration() {
		return first_iteration;
	}
	
	public void setLoadedAnalysis(AnalysisLoadStore store, StatTableModel model) {
		
		setModel(model);
		
		this.coef = store.getCoef();
		this.covariance_matrix = store.getCovarianceMatrix();
		this.dependent_var = store.getDependentVariable();
		this.independent_vars = store.getIndependentVariables();
		this.residuals = store.getResiduals();
		this.results = store.getResults();
		// A covariance matrix with one more row than there are independent variables means a
		// constant was fitted.
		this.calculate_constant = (covariance_matrix.length > independent_vars.length);
		
		// A loaded analysis is always reported as successful, and rho and first_iteration are not
		// restored.
		this.success = true;
		
	}

	public void perform() {
		perform_co_fit();
	}

    public List<ExtendedStatistic> getExtendedStatistics() {
        
        if (estats == null) {
            return null;
        }
        
        // Each statistic is rebound to this pass and recomputed on every call.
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
     * The copy constructor uses this to pass the list to the next pass without computing it.
     */
    public List<ExtendedStatistic> getExtendedStatisticsWithoutCompute() {
        return estats;
    }

}
