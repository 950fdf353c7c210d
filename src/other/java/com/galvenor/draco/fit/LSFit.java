package com.galvenor.draco.fit;

import com.galvenor.draco.analysis.MinimalAnalysis;
import com.galvenor.draco.datamodel.StatTableModel;
import com.galvenor.draco.fit.statistics.ExtendedStatistic;
import com.galvenor.draco.io.XMLio.AnalysisLoadStore;

import java.util.List;

/**
 * Provides a common method of accessing fit behavior.  This interface should
 * provide the ability for both types of statistical fitting: linear regression
 * and non-linear programming.  Regardless of implementation, this interface
 * should be easy to use by a client class.  However, due to the differences
 * between linear and non-linear, a common set of operations may not be ideal
 * (as these may require different procedure to be followed).
 *
 */
public interface LSFit extends MinimalAnalysis {

    /**
     * Causes an analysis procedure to be executed.  This procedure will preform
     * the attempted fit.  It is expected that results will either be produced or
     * an error message can be displayed.
     */
    public void perform();

    /**
     * Returns the results of performing the analysis.
     */
    public String getResults();
    /**
     * Returns the covariance matrix of the fit.
     */
    public double[][] getCovarianceMatrix();

    /**
     * Returns the errors of each observation after a fit is attempted.
     * Array element indexes correspond to observations.
     */
    public double[] getResiduals();

    /**
     * Returns the sum of the squares of the residual (errors).
     */
    public double getResidualSumSqared();

    /**
     * The total sum of squares about the mean of the regression
     * variable.
     *
     * SST = SSE+SSR
     * SST is the total sum of squares about the mean of the
     * regression variable.
     * SSE is the sum-squared error and SSR is the sum of squares
     * due to regression.
     */
    public double getTotalSumSqared();

    /**
     * Returns the fitted coeffient estimates of the regression.
     */
    public double[] getCoef();

    /**
     * Labels of the coefficients.
     */
    public String[] getCoefLabels();

    /**
     * Returns the estimated variances of the estimated coefficients.
     */
    public double[] getCoefVariances();

    /**
     * Indicates the names of the independent variables (X-axis).
     */
    public String[] getIndependentVariables();

    /**
     * Indicates the name of the dependent (or regression) variables (Y-axis).
     */
    public String getDependentVariable();

    /**
     * Indicates if the fit was successful or not.
     *
     * @return True if the regression was successful, false otherwise.
     */
    public boolean isSuccessful();
    
    /**
     * Returns the fitted values as points suitable for rendering.
     *
     * @return The Y values of the fitted data for the dependent variable.
     */
    public Number[] getFittedData();

    /**
     * Returns the residuals of the fit as a small array suitable for high-level view.
     *
     * @return A very simple array of the fit rediduals.
     */
    public Double[] getResidualData();

    /**
     * Returns the StatTableModel model that was used to fit this object's data.
     *
     * @return StatTableModel representing the data fit by this object.
     */
    public StatTableModel getModel();

    /*** METHODS USED FOR FILE LOADING ***/

    /**
     * Sets the data (residuals, coefficients, etc...) from an existing
     * AnalysisLoadStore object.
     *
     * @param loadStore The data to use to load this object.
     * @param model An optional model to use.  If a model is being used then
     * this one should be used to obtain data rather than accessing a
     * potentially lengthing object storage area.  If no model is present,
     * this parameter should be null.
     */
    public void setLoadedAnalysis(AnalysisLoadStore loadStore, StatTableModel model);

    /**
     * Assigns the extended statistics to the object. This is also called
     * when the analysis data is first loaded.
     * @param eStats A list of ExtendedStatistic objects that contain
     * information and perhaps a way to compute those statistics.
     */
    public void setExtendedStatistics(List<ExtendedStatistic> eStats);

    /**
     * Returns a list of extended statistics that may be available once an
     * analysis has been successfully performed.  This array may contain only
     * text information (naming the statistic) or may contain applets that may
     * be executed to obtain the desired statistics.
     *
     * @return A list of one or more extended statistics.
     */
    public List<ExtendedStatistic> getExtendedStatistics();

    /**
     * Returns a list of messages, as Strings, that may have been added during
     * the course of this analysis.
     *
     * @return A list of messages logged from the analysis engine.
     */
    public List<String> getMessages();

}
