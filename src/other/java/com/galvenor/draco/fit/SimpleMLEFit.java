/*
 * Fits a binary-response model by maximum likelihood, using a logit or probit likelihood function,
 * a Nelder-Mead simplex optimizer and the negated Hessian for the coefficient covariance.
 * checkAndInitializeEvaluator builds the likelihood function and loads it with the rows whose
 * dependent and independent values are all present. regress maximizes it from the function's own
 * starting point, and perform then caches the covariance matrix. The accessors that need the data
 * reload it into the evaluator and free it again after use. setLoadedAnalysis restores stored
 * coefficients, covariance and results text without running the optimizer.
 */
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

import org.apache.commons.math.FunctionEvaluationException;
import org.apache.commons.math.optimization.GoalType;
import org.apache.commons.math.optimization.MultivariateRealOptimizer;
import org.apache.commons.math.optimization.OptimizationException;
import org.apache.commons.math.optimization.RealPointValuePair;
import org.apache.commons.math.optimization.direct.NelderMead;
import org.netlib.blas.DDOT;

public class SimpleMLEFit extends AbstractFit implements LSFit
{
  /**
   * While this is true, getCovarianceMatrix skips the condition check and always inverts the
   * negated Hessian, so the identity-matrix fallback is not taken.
   */
  private static boolean OVERRIDE_HESSIAN_SAFETY = true;
  
  /**
   * Created from evaluationFunction, or on load from the stored sub-type name; it holds data only
   * between setData and free.
   */
  private LikelihoodFunction evaluator = null;

  private String dependent_var = null;
  private String[] independent_var = null;

  private double[] parameters = null;
  private double[][] covariance_matrix = null;

  /**
   * Only LogitLikelihood and ProbitLikelihood are accepted; any other class makes
   * checkAndInitializeEvaluator fail.
   */
  private Class evaluationFunction = null;

  /**
   * Set by regress; getResults reads its class name and iteration count.
   */
  private MultivariateRealOptimizer optimizer = null;

  /**
   * Model row indices with no nulls in the used columns; row i of every extracted array belongs to
   * model row use_row[i].
   */
  private int[] use_row = null;
  
  private List<ExtendedStatistic> estats = null;

  /**
   * Because results and covariance_matrix are filled here, getResults and getCovarianceMatrix
   * return the stored values instead of recomputing them. The sub-type is matched against the
   * fully qualified class name, and a null or unmatched sub-type leaves evaluator unset.
   */
  public void setLoadedAnalysis(AnalysisLoadStore store, StatTableModel model)
  {
    this.independent_var = store.getIndependentVariables();
    this.dependent_var = store.getDependentVariable();
    // Must come after the variable names are read, since determineUsable builds its column list
    // from them.
    this.use_row = this.determineUsable();
    this.results = store.getResults();
    this.parameters = store.getCoef();
    this.covariance_matrix = store.getCovarianceMatrix();

    if (store.getAnalysisSubType() != null)
    {
      if (store.getAnalysisSubType().compareTo(LogitLikelihood.class.getName()) == 0)
        this.evaluator = new LogitLikelihood();
      else if (store.getAnalysisSubType().compareTo(ProbitLikelihood.class.getName()) == 0)
        this.evaluator = new ProbitLikelihood();
    }

    this.success = true;
  }

  public SimpleMLEFit(StatTableModel model)
  {
    super(model);
  }

  public SimpleMLEFit(StatTableModel model,
               String dependent_var, String[] independent_var,
               Class evaluationFunction)
  {
    this(model);

    this.dependent_var = dependent_var;
    this.independent_var = independent_var;
    this.evaluationFunction = evaluationFunction;
  }

  public LikelihoodFunction getFunction()
  {
    return (this.evaluator);
  }

  /**
   * Returns false only for an unrecognised likelihood class. An evaluator that already exists is
   * kept, and its data are reloaded only when it reports not ready.
   */
  private boolean checkAndInitializeEvaluator()
  {
    if (this.getFunction() == null && this.evaluationFunction != null)
    {
      if (evaluationFunction == LogitLikelihood.class)
      {
        this.evaluator = new LogitLikelihood();
      }
      else if (evaluationFunction == ProbitLikelihood.class)
      {
        this.evaluator = new ProbitLikelihood();
      }
      else
      {
        this.success = false;
        this.failure_message = "Unknown functional evaluation";

        return false;
      }
    }

    // Callers free the evaluator after each use, so this branch re-extracts the usable rows on
    // nearly every call.
    if (! this.evaluator.isReady())
    {
      //we need to configure the likelihood function
      this.use_row = this.determineUsable();
      double[][] indep_var = this.getModel().getDataDouble(this.use_row,
                                   this.getModel().getColumnNumber(this.independent_var));
      double[] dep_var = this.getModel().getDataDouble(this.use_row,
                                this.getModel().getColumnNumber(this.dependent_var));

      this.evaluator.setData(indep_var, dep_var);
    }

    return true;
  }

  /**
   * Builds the text once and caches it. It first records the final log-likelihood at the current
   * coefficients, the optimizer name and its iteration count. If GenerateResults throws, it falls
   * back to the failure text and marks the fit unsuccessful.
   */
  public String getResults()
  {
    if (this.results == null)
    {
      this.checkAndInitializeEvaluator();

      this.addMessage("Final Likelihood: " + this.getFunction().evaluateLikelihood(this.getCoef()));
      this.addMessage("Optimizer scheme: " + this.optimizer.getClass().getSimpleName());
      this.addMessage("Number of iterations: " + Integer.toString(this.optimizer.getIterations()));

      StringBuffer s = null;

      String t = "Results of the " + this.evaluator.getLikelihoodType() + " MLE Regression Model\n";

      if (!this.success)
      {
        s =
            LSFitResultsGen.GenerateFailureResults(this, this.getFailureMessage(), t);
      }
      else
      {
        try
        {
          s = LSFitResultsGen.GenerateResults(this, t);
        }
        catch (Exception e)
        {
          this.failure_message = "Unintelligible results: " + e.getMessage() +
                                 "<br>Convergence probably did not occur.";
          s =
              LSFitResultsGen.GenerateFailureResults(this, this.getFailureMessage(), t);
          this.success = false;
        }
      }

      // store the results internally for future reference
      this.results = s.toString();
      
      this.evaluator.free();
    }

    return this.results;
  }

  /**
   * Cached after the first computation; null when the fit failed. The covariance is the inverse of
   * the negated Hessian of the log-likelihood at the fitted parameters.
   */
  public double[][] getCovarianceMatrix()
  {
    if (this.covariance_matrix != null)
      return this.covariance_matrix;

    if (!this.success)
      return null;
   
    double[][] neg_hessian =
        MatrixSupport.Negate(this.generate_Hessian_matrix());

    // A reciprocal condition number near zero means the matrix is close to singular; it is
    // compared with the same threshold RunLS uses.
    if ( (MatrixSupport.GetRecipricolCondition(neg_hessian) > RunLS.MINIMUM_R_CONDITION) ||
         OVERRIDE_HESSIAN_SAFETY)
    {
      this.covariance_matrix = MatrixSupport.Invert(neg_hessian);
    }
    else
    {
      //the negative Hessian is not invertible, so return the identity matrix
      //and generate a warning message
      this.covariance_matrix = MatrixSupport.Identity(this.parameters.length);

      this.addMessage(
          "The covariance matrix could not be computed: the negated Hessian is not invertible");
    }

    return this.covariance_matrix;
  }

  /**
   * Each residual is the observed value minus evaluateCDF at that row. For example, y = 1 with a
   * predicted 0.8 gives 0.2. The array follows use_row order, not model row order.
   */
  public double[] getResiduals()
  {
    this.checkAndInitializeEvaluator();

    double[][] indep_vars = this.getModel().getDataDouble(this.use_row,
                                this.getModel().getColumnNumber(this.independent_var));
    double[] dep_vars = this.getModel().getDataDouble(this.use_row,
                            this.getModel().getColumnNumber(this.dependent_var));

    for (int i = 0; i < dep_vars.length; i++)
      dep_vars[i] = dep_vars[i] - this.evaluator.evaluateCDF(this.parameters, indep_vars[i]);

    this.getFunction().free();

    return dep_vars;
  }

  public double getResidualSumSqared()
  {
    double[] residuals = this.getResiduals();
    if (residuals == null)
      return 0;

    // Dot product of the residuals with themselves; residuals 0.2 and -0.3 give 0.04 + 0.09 =
    // 0.13.
    return DDOT.DDOT(residuals.length, residuals, 1, residuals, 1);
  }

  /**
   * Uncentered total: the squares of y are summed without subtracting the mean, so y = 1, 0, 1
   * gives 2.
   */
  public double getTotalSumSqared()
  {
    double[] actualY = this.getModel().getDataDouble(this.use_row,
                            this.getModel().getColumnNumber(this.dependent_var));

    if (actualY == null)
      return 0;

    return DDOT.DDOT(actualY.length, actualY, 1, actualY, 1);
  }

  public double[] getCoef()
  {
    return this.parameters;
  }

  public String[] getCoefLabels()
  {
    // Equal counts mean no constant was fitted; otherwise one leading constant coefficient is
    // assumed.
    if (this.parameters.length == this.independent_var.length)
      return this.getIndependentVariables();

    String[] sa = new String[this.independent_var.length + 1];
    //the constant term goes first
    sa[0] = "Constant";

    for (int i = 0; i < this.independent_var.length; i++)
      sa[i + 1] = this.independent_var[i];

    return sa;
  }

  public double[] getCoefVariances()
  {
    return MatrixSupport.GetDiagonal(this.getCovarianceMatrix());
  }

  public String[] getIndependentVariables()
  {
    return this.independent_var;
  }

  public String getDependentVariable()
  {
    return this.dependent_var;
  }

  /**
   * The returned array is sized to the whole model, and rows left out of use_row stay null. With
   * three rows and use_row = {0, 2}, data[1] stays null.
   */
  public Double[] getFittedData()
  {
    Double[] data = new Double[this.getModel().getRowCount()];
    double[][] indep_var = this.getModel().getDataDouble(this.use_row,
                                 this.getModel().getColumnNumber(this.independent_var));


    for (int i = 0; i < this.getModel().getRowCount(); i++)
      data[i] = null;

    this.checkAndInitializeEvaluator();

    for (int i = 0; i < this.use_row.length; i++)
      data[this.use_row[i]] = this.evaluator.evaluateCDF(this.parameters, indep_var[i]);

    this.evaluator.free();

    return data;
  }

  public Double[] getResidualData()
  {
    Double[] data = new Double[this.getModel().getRowCount()];

    for (int i = 0; i < data.length; i++)
      data[i] = null;

    double[] residuals = this.getResiduals();

    for (int i = 0; i < this.use_row.length; i++)
      data[this.use_row[i]] = new Double(residuals[i]);

    return data;
  }

  /**
   * The dependent column is listed first, then the independents, and getNonNullRows keeps the rows
   * where all of them are present.
   */
  private int[] determineUsable()
  {
    String[] all = new String[this.independent_var.length + 1];

    all[0] = this.dependent_var;
    for (int i = 0; i < this.independent_var.length; i++)
      all[i + 1] = this.independent_var[i];

    return this.getModel().getNonNullRows(all);
  }

  /**
   * parameters is set to the start point before optimizing, so a failed run leaves the initial
   * guess in place.
   */
  private boolean regress()
  {
    if (!this.checkAndInitializeEvaluator())
      return false;

    //initial configuration
    double[] start = this.evaluator.initializeParameters();
    this.parameters = start;

    // The initial simplex steps are 5% of each starting value, so a start value of 2.0 gets a step
    // of 0.1.
    this.optimizer = new NelderMead();
    ( (NelderMead) this.optimizer).setStartConfiguration(
        VectorSupport.Scale(0.05, start));

    try
    {
      RealPointValuePair results = this.optimizer.optimize(this.evaluator,
          GoalType.MAXIMIZE, start);

      this.success = true;
      // getPointRef hands back the optimizer's own array rather than a copy.
      this.parameters = results.getPointRef();
    }
    catch (FunctionEvaluationException e)
    {
      this.failure_message =
          "An error occurred while attempting to evaluate the regression function.";
      this.success = false;
    }
    catch (OptimizationException e)
    {
      this.failure_message = "The optimizer failed during calculations.";
      this.success = false;
    }
    catch (IllegalArgumentException iae)
    {
      this.failure_message =
          "An internal error has occurred (IllegalArgumentException) within the optimizer.";
      this.success = false;
    }
    finally
    {
      // Runs on success and on every caught failure, so the evaluator's data are always released.
      this.evaluator.free();
    }

    return this.success;
  }

  private String getFailureMessage()
  {
    if (this.failure_message != null)
      return this.failure_message;

    return "Error in SimpleMLEFit algorithm";
  }

  /**
   * Degrees of freedom are usable rows minus parameters; for example, 100 rows and 3 parameters
   * give 97.
   */
  private double getResidualVariance()
  {
    double dof = this.use_row.length - this.parameters.length;

    return this.getResidualSumSqared() / dof;
  }

  /**
   * Loads the data, evaluates the Hessian at the current parameters, then frees the data.
   */
  private double[][] generate_Hessian_matrix()
  {
    this.checkAndInitializeEvaluator();
    double[][] hessian = this.evaluator.getHessian(this.parameters);
    this.evaluator.free();

    return hessian;
  }

  /**
   * Fitting runs only while success is already true. The covariance matrix is computed right away
   * so later calls read the cached value.
   */
  public void perform()
  {
    if (this.success)
    {
      this.success = this.regress();
      this.getCovarianceMatrix(); //make sure the covariance matrix is computed
    }
  }
  
  /**
   * {@inheritDoc}
   */
  public List<ExtendedStatistic> getExtendedStatistics()
  {
    // Returns null if no statistics were set. Otherwise every call rebinds each statistic to this
    // fit and recomputes it.
    if (this.estats == null)
      return null;
    
    for (ExtendedStatistic s : this.estats)
    {
      s.setAnalysis(this);
      s.compute();
    }
    
    return this.estats;
  }
  
  /**
   * {@inheritDoc}
   */
  public void setExtendedStatistics(List<ExtendedStatistic> estats)
  {
    this.estats = estats;
  }
  
  /**
   * Returns the extended statistics without computing them.
   */
  public List<ExtendedStatistic> getExtendedStatisticsWithoutCompute()
  {
    return this.estats;
  }

}
