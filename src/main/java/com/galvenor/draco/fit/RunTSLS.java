package com.galvenor.draco.fit;

import com.galvenor.draco.datamodel.StatTableModel;
import com.galvenor.draco.fit.statistics.ExtendedStatistic;
import com.galvenor.draco.io.XMLio.AnalysisLoadStore;
import com.galvenor.draco.utility.ResultsUtilities;

import java.util.List;

/**
 *  This class performs a two-staged least square
 *  regression on a set of data.  In this form, instruments
 *  are defined as well as the two stage regression
 *  is performed.
 */

public class RunTSLS implements LSFit {

    /**
     * Responsible for regression at the core, this class
     * stores the results of the OLS regression.
     */
    private RunLS results;

    /**
     * Flag for whether or not to include a constant on the first (instrument) stage
     */
    private boolean INCLUDE_CONSTANT_ON_STAGE_1 = true;

    /** 
     * Text for the top of the results
     */
    private static final String RESULTS_TITLE = "Results of the Two-Stage Least Squares Regression\n";

    /**
     * Independent (endogenous) variable name
     */
    private String indep_names[] = null;

    /**
     * Instruments
     */
    private String instrument_names[] = null;

    /**
     * Dependent variable name
     */
    private String dep_name = null;

    /**
     * Success flag 
     */
    private boolean success = false;

    /** 
     * Variance estimate
     */
    private int variance_type = RunLS.VAR_OLS;

    /**
     * Whether or not to estimate a constant is the regression
     */
    private boolean include_constant = true;

    /**
     * Results message
     */
    private String results_message = null;

    /**
     * Failure message (if fails)
     */
    private String failure_message = null;

    /**
     * Flag for which extended statistics to compute
     */
    private boolean[] extended_statistics = null;

    /**
     * The model used in the analysis
     */
    private StatTableModel base_model = null;

    /**
     * Whether or not to ignore conditioning problems
     */
    private boolean ignore_conditioning = false;

    /**
     * Extended statistics 
     */
    private List<ExtendedStatistic> estats = null;

    /**
     * Constructor -- does nothing (ie dummy constructor)
     */
    public RunTSLS() {
        // Set here so an instance that never regresses still has a failure reason; the full
        // constructors leave it null.
        failure_message = "No data provided...";
    }

    /**
     * Constructor -- used when an analysis is loaded into a model
     *
     * @param model the model with the data
     */
    public RunTSLS(StatTableModel model) {
        this();
        this.base_model = model;
    }

    /**
     * Constructor
     *
     * @param indep_names list of independent variables
     * @param dep_name the dependent variable name
     * @param instrument_names the instrumental variable names
     * @param model the model with the data
     * @param variance_type type of variance to compute
     * @param include_constant whether or not to include a constant
     */
    public RunTSLS(final String[] indep_names,
                   final String dep_name,
                   final String[] instrument_names,
                   final StatTableModel model,
                   final int variance_type,
                   final boolean include_constant)
    {
        this.base_model = model;
        this.indep_names = indep_names;
        this.dep_name = dep_name;
        this.instrument_names = instrument_names;
        this.variance_type = variance_type;
        this.include_constant = include_constant;
    }

    /**
     * Constructor
     *
     * @param indep_names list of independent variables
     * @param dep_name the dependent variable name
     * @param instrument_names the instrumental variable names
     * @param model the model with the data
     * @param variance_type type of variance to compute
     * @param include_constant whether or not to include a constant
     * @param ignore_conditioning whether or not to let the RunLS class know to ignore conditioning problems
     */
    public RunTSLS(final String[] indep_names,
                   final String dep_name,
                   final String[] instrument_names,
                   final StatTableModel model,
                   final int variance_type,
                   final boolean include_constant,
                   final boolean ignore_conditioning)
    {
        this.base_model = model;
        this.indep_names = indep_names;
        this.dep_name = dep_name;
        this.instrument_names = instrument_names;
        this.variance_type = variance_type;
        this.include_constant = include_constant;
        this.ignore_conditioning = ignore_conditioning;
    }

    /**
     * Perform the 2-Stage regression over the data
     */
    private boolean regress() {
        //Generate instrument regression on the independent variables
        StatTableModel model;
        RunLS regression;
        String[] stage2_names;

        // Stage-2 regressors start as the original names. A regressor that is also an instrument
        // keeps its own column, because regressing it on the instruments would only reproduce it.
        // Only the other regressors are replaced by fitted columns below.
        stage2_names = new String[indep_names.length];
        for (int i = 0; i < stage2_names.length; i++) {
            stage2_names[i] = new String(indep_names[i]);
        }

        // Fitted columns are added to this model, while the stage-1 fits always read base_model.
        model = new StatTableModel(base_model);

        for (int i = 0; i < indep_names.length; i++) {
            if (!is_one(indep_names[i], instrument_names)) {
                // Stage 1 regresses one endogenous regressor on the full instrument list. It
                // always uses OLS variance and the stage-1 constant flag, whatever variance_type
                // and include_constant say.
                regression  = new RunLS(instrument_names, indep_names[i],
                                        base_model, RunLS.VAR_OLS, INCLUDE_CONSTANT_ON_STAGE_1, ignore_conditioning);
                regression.perform();
                if (!regression.isSuccessful()) {
                    // The first failing stage-1 fit stops the run. Setting failure_message here
                    // keeps getResults from replacing it with the stage-2 message.
                    failure_message = new String("Regression failed on stage 1: " + 
                                                 indep_names[i] + "\n\n" +
                                                 "RunLS Output:\n" + 
                                                 regression.getFailureMessage());
                    return false;
                }
                // For example, regressor "price" becomes the column "price_HAT", filled with the
                // stage-1 fitted values.
                stage2_names[i] = new String(indep_names[i] + "_HAT");
                model.addColumn(regression.generate_data_from_fit(), stage2_names[i]);
            }
        }

        // Stage 2 uses the caller's variance type and constant flag. It sees each replaced
        // regressor under its "_HAT" name, so any labels it derives from its names carry that
        // suffix.
        results = new RunLS(stage2_names, dep_name, model, variance_type, include_constant, ignore_conditioning);
        results.perform();

        return results.isSuccessful();
    }

    /**
     * Determines if an independent variable is part of the 
     * instrument list
     *
     * @param name name of the independent variable
     * @param names the instrument names
     */
    private boolean is_one(final String name, final String[] names) {
        boolean found = false;

        for (int i = 0; i < names.length; i++) {
            // Exact, case-sensitive match.
            if (names[i].compareTo(name) == 0) {
                found = true;
                break;
            }
        }

        return found;
    }

    /**
     * Returns the instruments used in the regression
     *
     * @return instrument names
     */
    public String[] getInstruments() {
        return instrument_names;
    }

    /**
     * Returns the fitted coefficients
     *
     * @return fitted parameters
     */
    public double[] getCoef() {
        // Requires perform() or setLoadedAnalysis() first, because results stays null until one of
        // them runs. The getters below delegate the same way.
        return results.getCoef();
    }

    /**
     * Returns the labels for the coefficients (in the right order)
     */
    public String[] getCoefLabels() {
        return results.getCoefLabels();
    }

    /**
     * Returns the coefficient variances
     *
     * @return coefficient variances
     */
    public double[] getCoefVariances() {
        return results.getCoefVariances();
    }

    /**
     * Returns the variance covariance matrix
     *
     * @return variance covariance matrix
     */
    public double[][] getCovarianceMatrix() {
        return results.getCovarianceMatrix();
    }

    /**
     * Gets the dependent variable
     *
     * @return dependent variable name
     */
    public String getDependentVariable() {
        return dep_name;
    }

    /**
     * Generates the fitted data from the regression
     *
     * @return fitted data
     */
    public Number[] getFittedData() {
        return results.getFittedData();
    }

    /**
     * Determines the independent variable names
     *
     * @return independent variable names
     */
    public String[] getIndependentVariables() {
        // Delegates to the stage-2 fit, which was given stage2_names rather than indep_names.
        return results.getIndependentVariables();
    }

    /**
     * Returns the model used in the regression
     *
     * @return model of the data
     */
    public StatTableModel getModel() {
        return base_model;
    }
    
    /**
     * Generates data with residuals of the regression inserted
     *
     * @return residual data
     */
    public Double[] getResidualData() {
        return results.getResidualData();
    }

    /**
     * Returns the residual sum squared
     *
     * @return residual sum squared
     */
    public double getResidualSumSqared() {
        return results.getResidualSumSqared();
    }

    /**
     * Determines the regression residuals
     *
     * @return residuals
     */
    public double[] getResiduals() {
        return results.getResiduals();
    }

    /**
     * Generates a text-string (with HTML) of the results
     *
     * @return results string
     */
    public String getResults() {
	// The text is built once and cached. setLoadedAnalysis pre-fills it, so a loaded analysis
	// shows its stored text and is never regenerated.
	if (results_message == null) {
            if (!success) {
                if (failure_message == null) {
                    // failure_message is null here only when a run built by the full constructors
                    // passed stage 1, so the failure belongs to stage 2. Instances from the
                    // no-argument constructor keep "No data provided..." instead.
                    failure_message = new String("Regression failed on stage 2:\n\n" + 
                                                 "RunLS output:\n" + 
                                                 results.getFailureMessage());
                }
		failure_message = ResultsUtilities.PrepStringForOutput(failure_message);

		results_message = LSFitResultsGen.GenerateFailureResults(this, 
									 failure_message, 
									 RESULTS_TITLE
									 ).toString();
	    } else {
		results_message = LSFitResultsGen.GenerateResults(this, 
								  RESULTS_TITLE
								  ).toString();
	    }
	}
	return results_message;
    }

    /**
     * Returns the total sum squared
     *
     * @return total sum squared
     */
    public double getTotalSumSqared() {
        return results.getTotalSumSqared();
    }

    /**
     * Determines if the regression was successful
     *
     * @return success or not
     */
    public boolean isSuccessful() {
        return success;
    }

    /**
     * Sets the fit object to a simplified state that represents
     * the results of a loaded analysis.
     *
     * @param c the analysis information
     * @param model the model
     */
    public void setLoadedAnalysis(final AnalysisLoadStore c, final StatTableModel model) {
        this.base_model = model;
        // A RunLS restored from the stored analysis stands in for the stage-2 fit, so the
        // delegating getters work without perform.
        this.results = new RunLS();
        this.results.setLoadedAnalysis(c, this.base_model);
        this.indep_names = c.getIndependentVariables();
        this.dep_name = c.getDependentVariable();
        this.instrument_names = c.getInstruments();
        this.results_message = c.getResults();
        // Marked successful without running either stage.
        this.success = true;
    }

    /**
     * Perform the 2-Stage regression over the data
     */
    public void perform() {
        // Each call reruns both stages and builds a fresh model for the fitted columns.
        success = regress();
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
	
	// Every call rebinds each statistic to this analysis and computes it again.
	for (ExtendedStatistic stat : estats) {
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

}
