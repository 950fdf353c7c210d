package com.galvenor.draco.fit;

import com.galvenor.draco.datamodel.StatTableModel;
import com.galvenor.draco.fit.statistics.ExtendedStatistic;
import com.galvenor.draco.io.XMLio.AnalysisLoadStore;
import com.galvenor.draco.math.MatrixSupport;
import com.galvenor.draco.math.VectorSupport;
import com.galvenor.draco.utility.ResultsUtilities;

import java.util.List;

import org.netlib.blas.DAXPY;
import org.netlib.blas.DGEMV;
import org.netlib.blas.DSCAL;

/**
 * Solves a multiple regression where autocorrelation is present in the residuals.
 * The Cochrane-Orcutt procedure is used, with an estimate of the autocorrelation
 * coefficient from the residuals, to iteratively solve the regression.
 */
public class RunLSAutocorrelation implements LSIterative {
    
    /**
     * Indicates the Cochrane-Orcutt Procedure is used
     */
    public static final int CO_METHOD = 1;
    
    /**
     * Indicates the Hildreth-Lu Procedure is used.  IMPLEMENTATION CURRENTLY NOT PROVIDED
     */
    public static final int HL_METHOD = 2;
    
    
    private int ac_method = CO_METHOD;
    private int ac_order = 1;
    private double rho = 0;
    private double last_rho = 0;
    private String[] independent_vars = null;
    private String dependent_var = null;
    private boolean calculate_constant = true;
    private int variance_type = RunLS.VAR_OLS;
    private int iteration_count = 0;
    private double relaxation = 1;
    
    private StatTableModel original = null;
    private RunLS first_iteration = null;
    
    private double[] coef = null;
    private double[] residuals = null;
    private double[][] covariance_matrix = null;
    private double[][] X_matrix = null;
    
    private String results = null;
    private boolean success = true;
    
    private List<ExtendedStatistic> estats = null;
    
    /**
     * Constructor.  Sets up the regression.
     *
     * @param independent_vars  The indepedent variables
     * @param dependent_var     The dependent variable
     * @param original          The data model
     * @param variance_type     Type of variance calculation to make use of (OLS or White's Consistent)
     * @param calculate_constant    True if the fit should have a constant term
     * @param ac_method         Which method to use to work out the autocorrelation
     * @param ac_order          The lag of the autocorrelation
     */
    public RunLSAutocorrelation(String[] independent_vars, String dependent_var, StatTableModel original, int variance_type, boolean calculate_constant, int ac_method, int ac_order) {
        this.original = original;
        this.independent_vars = independent_vars;
        this.dependent_var = dependent_var;
        this.variance_type = variance_type;
        this.ac_method = ac_method;
        this.ac_order = ac_order;
        this.calculate_constant = calculate_constant;
        this.rho = 0;
        // last_rho starts at Double.MAX_VALUE, and rho stays 0 on iteration 0. That makes
        // getIterationChange report a huge change on the first fit instead of 0, so an iterative
        // driver will not stop before any transformation has been fitted.
        this.last_rho = Double.MAX_VALUE;
    }
    
    public RunLSAutocorrelation(String[] independent_vars, String dependent_var, StatTableModel original, int variance_type, boolean calculate_constant, int ac_method, int ac_order, double relaxation) {
        this(independent_vars, dependent_var, original, variance_type, calculate_constant, ac_method, ac_order);
        this.relaxation = relaxation;
    }
    
    /**
     * Constructor.  Takes the previous iteration to set up the analysis for the next iteration.
     *
     * @param autocorrelation   The previous iteration to generate the next iteration from
     */
    public RunLSAutocorrelation(RunLSAutocorrelation autocorrelation) {
        this(autocorrelation.getIndependentVariables(), autocorrelation.getDependentVariable(), autocorrelation.getModel(), autocorrelation.getVarianceType(), autocorrelation.getIncludeConstant(), autocorrelation.getACMethod(), autocorrelation.getACOrder());
        
        // Only the residuals, the last rho and the untransformed base fit carry over. Coefficients
        // and covariance stay null until perform runs the next transformed fit. The extended
        // statistics list passed on is the same list object as the previous iteration's.
        this.iteration_count = autocorrelation.getCurrentIteration() + 1;
        this.residuals = autocorrelation.getResiduals();
        this.last_rho = autocorrelation.getRho();
        this.first_iteration = autocorrelation.getFirstIteration();
        
        setExtendedStatistics(autocorrelation.getExtendedStatisticsWithoutCompute());
    }
    
    /**
     * Calculates the coefficient of autocorrelation from the lagged residuals.
     *
     * @param residuals The residuals from the previous iteration of the Cochrane Orcutt Procedure
     * @return          The calculated autocorrelation coefficient
     */
    private double calculate_rho_estimate(double[] residuals) {
        double numerator = 0;
        double denominator = 0;
        
        // Lag-k estimate: the sum of e[i]*e[i-k] over the sum of e[i-k]^2, for i from k. Example
        // with k = 1 and residuals {2, 1, 0.5}: numerator 2 + 0.5 = 2.5, denominator 4 + 1 = 5, so
        // rho = 0.5. If residuals.length <= ac_order or all lagged residuals are zero, the
        // denominator is 0 and the result is NaN or infinite.
        for (int i=ac_order; i<residuals.length; i++) {
            numerator += residuals[i]*residuals[i-ac_order];
            denominator += residuals[i-ac_order]*residuals[i-ac_order];
        }
        
        return numerator / denominator;
    }
    
    /**
     * Performs an iterative OLS procdure (Cochrane-Orcutt)
     * to determine a transformation matrix for autocorrelation (which approaches a /
     * converges to a stable solution to the autocorrelation problem
     *
     */
    private void perform_co_fit() {
        
        // Iteration 0 is a plain OLS fit on the untransformed data, with rho left at 0. Its RunLS
        // is kept as first_iteration, and every later iteration computes residuals against its X
        // and y. So this branch must have run somewhere in the chain before any later iteration
        // performs.
        if (iteration_count == 0) {
            first_iteration = new RunLS(independent_vars, dependent_var, original, variance_type, calculate_constant);
            first_iteration.perform();
            
            success = first_iteration.isSuccessful();
            coef = first_iteration.getCoef();
            X_matrix = first_iteration.getXMatrix();
            covariance_matrix = first_iteration.getCovarianceMatrix();
            residuals = first_iteration.getResiduals();
            
        } else {
            String dependent_ac = this.dependent_var + "_AC";
            String[] independent_ac = new String[this.independent_vars.length];
            for (int i=0; i<independent_vars.length; i++)
                independent_ac[i] = independent_vars[i] + "_AC";
            
            // rho must come from the residuals carried in from the previous iteration. It is taken
            // before those residuals are replaced at the end of this branch.
            rho = calculate_rho_estimate(residuals);
            
            //Build a new Stattable model that accounts for this transformation
            StatTableModel model = new StatTableModel(original);
            
            // Each variable v becomes v - rho*back(v, lag). The dependent and every independent
            // get the same rho and lag.
            String transformed_dependent = build_equation(this.dependent_var, ac_order, rho);
            String[] transformed_vars = new String[independent_vars.length];
            for (int i=0; i<independent_vars.length; i++)
                transformed_vars[i] = build_equation(independent_vars[i], ac_order, rho);
            
            // The transformed columns are added under the _AC names to the local model, not to
            // original.
            model.addColumn(transformed_dependent, dependent_ac);
            
            for (int i=0; i<independent_vars.length; i++)
                model.addColumn(transformed_vars[i], independent_ac[i]);
            
            RunLS ls = new RunLS(independent_ac, dependent_ac, model, this.variance_type, this.calculate_constant);
            ls.perform();
            
            success = ls.isSuccessful();
            coef = ls.getCoef();
            X_matrix = ls.getXMatrix();
            covariance_matrix = ls.getCovarianceMatrix();
            if (success && calculate_constant) {
                // the transformed fit estimates a(1-rho): scale its row and column of the covariance too
                coef[0] = coef[0] / (1 - rho);
                // Row 0 and column 0 are both divided, so [0][0] ends up divided by (1 - rho)^2.
                // With rho = 0.5 the constant's variance is multiplied by 4 and its covariances
                // with the slopes by 2.
                for (int i = 0; i < coef.length; i++) {
                    covariance_matrix[0][i] /= (1 - rho);
                    covariance_matrix[i][0] /= (1 - rho);
                }
            }
            // Residuals are y - X*coef on first_iteration's untransformed data, using the already
            // rescaled constant, and the next rho is estimated from these. This relies on
            // first_iteration's X having the same column order as the transformed fit, constant
            // first when calculate_constant is set.
            residuals = generate_residuals(first_iteration);
            
            
        }
        
        
        
        
    }
    
    /**
     * A utility method to construct a StringBuffer wereby it calculates
     * the transformation for the regeression with autocorrelation
     *
     * @param variable  The variable being transformed
     * @param lag       The lag to use
     * @param rho   The rho coefficient
     * @return      The constructed transformation
     */
    private String build_equation(String variable, int lag, double rho) {
        
        StringBuffer buffer = new StringBuffer();
        buffer.append(variable);
        buffer.append("-");
        // For rho 0.5 and lag 1 this yields "y-0.5*back(y,1)". rho is written in Double.toString
        // form.
        buffer.append(new Double(rho).toString());
        buffer.append("*");
        buffer.append("back(");
        buffer.append(variable);
        buffer.append(",");
        buffer.append(lag);
        buffer.append(")");
        
        return buffer.toString();
    }
    
    /**
     * Calcualtes the residuals in the original model using the new coefficients
     *
     * @param ls    The RunLS object representing the original model.
     * @return      The residuals from the new coefficients
     */
    private double[] generate_residuals(RunLS ls) {
        double[] residuals = ls.getDependentData().clone();
        
        // With alpha -1 and beta 1, DGEMV overwrites the clone in place with y - X*coef, where X
        // has one row per dependent value and coef.length columns. Working on the clone leaves the
        // base fit's dependent data unchanged.
        DGEMV.DGEMV("N", ls.getDependentData().length, coef.length, -1, ls.getXMatrix(), coef, 1, 1, residuals, 1);
        
        return residuals;
    }
    
    /**
     * Gets a detailed Results Analysis of the fit
     *
     * @return The Results analysis
     */
    public String getResults() {
        
        // The text is built once and cached. Later changes to rho or the coefficients are not
        // reflected.
        if (this.results == null) {
            StringBuffer buffer = null;
            
            if (!isSuccessful())
                buffer = LSFitResultsGen.GenerateFailureResults(this, null, "Results of the Multiple Regression Model\nAutocorrelation present\n");
            else {
                buffer = LSFitResultsGen.GenerateResults(this, "Results of the Multiple Regression Model\nAutocorrelation present\n");
                // The footer is cut off so the autocorrelation line lands inside the document,
                // then appended again. This relies on GenerateResults ending exactly with
                // GenHTMLFooter().
                buffer.setLength(buffer.length() - ResultsUtilities.GenHTMLFooter().length());
                buffer.append("Autocorrelation Coeficient (");
                buffer.append(this.ac_order);
                buffer.append(" Order): ");
                buffer.append(ResultsUtilities.OutNumber(rho));
                buffer.append(ResultsUtilities.GenHTMLFooter());
                
            }
            
            this.results = buffer.toString();

        }
        
        return this.results;
    }
    
    /**
     * Gets the covariance matrix for the paramaters
     *
     * @return Covariance matrix
     */
    public double[][] getCovarianceMatrix() {
        return this.covariance_matrix;
    }
    
    /**
     * Gets a list of the residuals from the fit
     *
     * @return List of residuals
     */
    public double[] getResiduals() {
        
        
        return this.residuals;
    }
    
    /**
     * Works out the residual sum squares
     *
     * @return Residual sum squared
     */
    public double getResidualSumSqared() {
        // These are original-scale residuals from generate_residuals, not the transformed
        // regression's. On iteration 0 the two coincide.
        return VectorSupport.VectorElementSum( VectorSupport.MultiplyElements( getResiduals(), getResiduals()) );
    }
    
    /**
     * Works out the total sum squares (for the original data)
     *
     * @return Total sum squares
     */
    public double getTotalSumSqared() {
        // Centred total sum of squares of the untransformed dependent data. It needs
        // first_iteration, which only iteration 0's perform or the copy constructor supplies.
        double mean = VectorSupport.VectorElementSum(first_iteration.getDependentData()) / new Double(first_iteration.getDependentData().length);
        
        double[] deviations = VectorSupport.VectorOfOnes(first_iteration.getDependentData().length);
        // deviations starts as -mean in every slot, and DAXPY then adds y, giving y - mean.
        // Example y = {1, 2, 6}: mean 3, deviations {-2, -1, 3}, total 14.
        DSCAL.DSCAL(deviations.length, -1*mean, deviations, 1);
        DAXPY.DAXPY(deviations.length, 1, first_iteration.getDependentData(), 1, deviations, 1);
        
        return VectorSupport.VectorElementSum( VectorSupport.MultiplyElements(deviations, deviations));
    }
    
    /**
     * Return the coefficients of the fit
     *
     * @return The coeffiecients
     */
    public double[] getCoef() {
        return this.coef;
    }
    
    /**
     * Returns the labels of the coeffficients corresponding to getCoef()
     *
     * @return The list of coeffiecient labels (e.g. "Constant", "Coef 0 (SLOPE)" etc)
     */
    public String[] getCoefLabels() {
        // Example with a constant and variables x, z: {"Constant", "Coef 0 (x)", "Coef 1 (z)"}.
        // Numbering is 0-based and skips the constant.
        String[] independent = this.getIndependentVariables();
        String[] labels = null;
        
        int offset = 0;
        
        if (this.calculate_constant) {
            labels = new String[independent.length + 1];
            labels[0] = "Constant";
            offset = 1;
        } else
            labels = new String[independent.length];
        
        for (int i=0; i<independent.length; i++) {
            StringBuffer buffer = new StringBuffer("Coef ");
            buffer.append(i);
            buffer.append(" (");
            buffer.append(independent[i]);
            buffer.append(")");
            
            labels[i+offset] = buffer.toString();
        }
        
        return labels;
    }
    
    /**
     * Gets the variances (not standard deviations) of the coeffiecients)
     *
     * @return The vector of variances
     */
    public double[] getCoefVariances() {
        return MatrixSupport.GetDiagonal(this.covariance_matrix);
    }
    
    /**
     * Gets the independent variable names from the data model
     *
     * @return List of the independent variable names
     */
    public String[] getIndependentVariables() {
        return this.independent_vars;
    }
    
    /**
     * Gets the depedent variable name
     *
     * @return Dependent variable name
     */
    public String getDependentVariable() {
        return this.dependent_var;
    }
    
    /**
     * Indicates if the fit was successfully performed and had results
     *
     * @return True if the fit was performed successfully
     */
    public boolean isSuccessful() {
        return this.success;
    }
    
    /**
     * Generates a list of points representing the fitted model
     *
     * @return A list of points for the fitted model
     */
    public Number[] getFittedData() {
        if (this.original == null)
            return null;
        
        return LSFitResultsGen.GetEstimates(this, this.original);
    }
    
    /**
     * Gets the list of residuals from the analysis
     *
     * @return List of residuals
     */
    public Double[] getResidualData() {
        if (this.original == null)
            return null;
        
        return LSFitResultsGen.GetResidualsFromEstimates(this, this.original);
    }
    
    /**
     * Gets the data model
     *
     * @return The data model
     */
    public StatTableModel getModel() {
        return this.original;
    }
    
    /**
     * Returns the current iteration number
     *
     * @return The current iteration number
     */
    public int getCurrentIteration() {
        return this.iteration_count;
    }
    
    /**
     * Gets the change in autocorrelation between this iteration and the last
     *
     */
    public double getIterationChange() {
        // On iteration 0 this is about Double.MAX_VALUE. After that it is |rho - previous
        // iteration's rho|.
        return Math.abs(rho - last_rho);
    }
    
    /**
     * Creates the next iteration of this analysis
     *
     * @return The next iteration in an IterativeLS object
     */
    public LSIterative getNextIteration() {
        return new RunLSAutocorrelation(this);
    }
    
    /**
     * Gets the variance type - OLS or Consistent
     *
     * @return Variance type
     */
    protected int getVarianceType() {
        return this.variance_type;
    }
    
    /**
     * Gets whether or not the constant coefficient is being used.
     *
     * @return True if the constant is being used.
     */
    protected boolean getIncludeConstant() {
        return this.calculate_constant;
    }
    
    /**
     * Gets Related Autocorrelation data - do not use unless you know what you are doing
     *
     */
    protected int getACMethod() {
        return this.ac_method;
    }
    
    /**
     * Gets Related Autocorrelation data - do not use unless you know what you are doing
     *
     */
    protected int getACOrder() {
        return this.ac_order;
    }
    
    /**
     * Gets Related Autocorrelation data - do not use unless you know what you are doing
     *
     */
    protected double getRho() {
        return this.rho;
    }
    
    /**
     * Gets the first iteration of the procedure - do not use unless you know what you are doing
     *
     */
    protected RunLS getFirstIteration() {
        return this.first_iteration;
    }
    
      /**
     * Loads data into RunLSAutocorrelation from a storage area.  This method should only be used
     * by experienced API users.  setLoadedAnalysis should never be called on
     * a calculated RunLSAutocorrelation object.
     *
     * @param saved         The saved data to load
     * @param model         The original data model
     */
    public void setLoadedAnalysis(AnalysisLoadStore saved, StatTableModel model) {
        this.original = model;
        this.coef = saved.getCoef();
        this.covariance_matrix = saved.getCovarianceMatrix();
        this.dependent_var = saved.getDependentVariable();
        this.independent_vars = saved.getIndependentVariables();
        this.residuals = saved.getResiduals();
        // The stored results text is restored, so getResults returns it without regenerating.
        this.results = saved.getResults();
        
        // The constant is inferred from the matrix size. With 3 independent variables, a 4 x 4
        // covariance means a constant was fitted.
        this.calculate_constant = covariance_matrix.length > independent_vars.length;
        
        this.success = true;

    }
    
    /**
     * Runs the analysis and determines a solution
     *
     */
    public void perform() {
        perform_co_fit();
    }

    /**
     * Gets the extended statistics.
     * 
     * @return  A list of extended statistics
     */
    public List<ExtendedStatistic> getExtendedStatistics() {
        if (estats == null)
            return null;
        
        // Each call recomputes every statistic. Because the list can be shared with earlier
        // iterations, each statistic is pointed at this analysis first.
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
