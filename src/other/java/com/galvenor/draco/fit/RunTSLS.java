package com.galvenor.draco.fit;

import com.galvenor.draco.datamodel.StatTableModel;
import com.galvenor.draco.fit.statistics.ExtendedStatistic;
import com.galvenor.draco.io.XMLio.AnalysisLoadStore;
import com.galvenor.draco.utility.ResultsUtilities;

import java.util.List;

/**
 * <p>Title: RunTSLS</p>
 * <p>Description: An implementation of the Two-Stage Least Squares Regression</p>
 */
public class RunTSLS extends AbstractFit implements LSFit
{
  private static final String
  RESULTS_TITLE =
    "Results of the Two-Stage Least Squares Regression\n";
  /**
   * Stage one always fits a constant, whatever include_constant says for stage two.
   */
  private boolean INCLUDE_CONSTANT_ON_STAGE_1 = true;

  private String[] indep_names = null;
  private String[] instrument_names = null;
  private String dep_name = null;

  private int variance_type = RunLS.VAR_OLS;
  private boolean include_constant = true;

  private String results_message = null;

  private boolean[] extended_statistics = null;

  //our most recently retrieved results, used as the basis of the polymorphic methods
  private RunLS results = null;

  private boolean ignore_conditioning = false;

  private List<ExtendedStatistic> estats = null;

  /**
   * Class constructor
   *
   * @param model StatTableModel
   */
  public RunTSLS(StatTableModel model)
  {
    super(model);

    this.failure_message = "No data provided...";
  }

  /**
   * Class constructor
   *
   * @param indep_names String[] The list of independent variable columns (excluding constant term)
   * @param dep_name String The dependent variable column
   * @param instrument_names String[] The instrumental variable columns
   * @param model StatTableModel The model with all the data
   * @param variance_type int SS calculation type
   * @param include_constant boolean Specifies inclusion of constant term
   */
  public RunTSLS(String[] indep_names, String dep_name, String[] instrument_names,
                 StatTableModel model, int variance_type,
                 boolean include_constant)
  {
    this(model);

    this.indep_names = indep_names;
    this.dep_name = dep_name;
    this.instrument_names = instrument_names;
    this.variance_type = variance_type;
    this.include_constant = include_constant;
  }

  /**
   * Class constructor
   *
   * @param indep_names String[] The list of independent variable columns (excluding constant term)
   * @param dep_name String The dependent variable column
   * @param instrument_names String[] The instrumental variable columns
   * @param model StatTableModel The model with all the data
   * @param variance_type int SS calculation type
   * @param include_constant boolean Specifies inclusion of constant term
   * @param ignore_conditioning boolean Passed on to each underlying least squares regression
   */
  public RunTSLS(String[] indep_names, String dep_name, String[] instrument_names,
                 StatTableModel model, int variance_type,
                 boolean include_constant, boolean ignore_conditioning)
  {
    this(model);

    this.indep_names = indep_names;
    this.dep_name = dep_name;
    this.instrument_names = instrument_names;
    this.variance_type = variance_type;
    this.include_constant = include_constant;

    this.ignore_conditioning = ignore_conditioning;
  }

  /**
   * Stage one regresses each independent that is not an instrument on all instruments and adds its
   * fitted values to model as a new column. Stage two regresses dep_name on those fitted columns
   * plus the independents that are also instruments.
   */
  private boolean regress()
  {
    String[] stage_names = new String[indep_names.length];
    int i;

    //this contains all the original data, and then the new "synth" variables
    StatTableModel model;

    for (i=0; i<stage_names.length; i++)
      stage_names[i] = new String(indep_names[i]);

    // Stage-one fits read getModel(). Only the stage-two regression reads model with its added
    // columns.
    model = new StatTableModel(getModel());

    for (i = 0; i < indep_names.length; i++)
    {
      if (! this.is_one(indep_names[i], instrument_names))
      //we only do the first stage on independent variables that are not part of the instruments
      {
        RunLS ls = new RunLS (instrument_names, indep_names [i], getModel(), RunLS.VAR_OLS,
                          INCLUDE_CONSTANT_ON_STAGE_1, this.ignore_conditioning);

        ls.perform();

        if (! ls.isSuccessful ())
        {
          this.failure_message = new String("Regression failed on stage 1: " + indep_names[i] +
          "\n\nRunLS Output:\n" + ls.getFailureMessage());

          // Returns with results still null, so getResults keeps this stage-one message instead of
          // replacing it with a stage-two one.
          return (false);
        }

        // For example, price becomes price_HAT, which is also the label stage two reports.
        stage_names [i] = new String(indep_names [i] + "_HAT");

        model.addColumn (ls.generate_data_from_fit(), stage_names[i]);
      }
    }

    //now, we can perform the second stage regression using the data stored in model
    this.results = new RunLS(stage_names, dep_name, model, variance_type, include_constant, this.ignore_conditioning);
    this.results.perform();

    return (this.results.isSuccessful());
  }

  //simple test to see if the string is in the list of Strings.
  private boolean is_one(String name, String[] names)
  {
    // Exact, case-sensitive match. A null entry in names throws.
    boolean found = false;

    for (int i = 0; i < names.length; i++)
    {
      if (names[i].compareTo(name) == 0)
      {
        found = true;
        break;
      }
    }

    return (found);
  }

  /**
   * Retrieves instrumental variables
   *
   * @return the instrument_names String[]
   */
  public String[] getInstruments()
  {
    return instrument_names;
  }

  /**
   * This and the accessors below delegate to the stage-two RunLS, so perform or setLoadedAnalysis
   * must have set results first.
   */
  public double[] getCoef()
  {
    return (this.results.getCoef());
  }

  public String[] getCoefLabels()
  {
    return this.results.getCoefLabels();
  }

  public double[] getCoefVariances()
  {
    return (this.results.getCoefVariances());
  }

  public double[][] getCovarianceMatrix()
  {
    return(this.results.getCovarianceMatrix());
  }

  public String getDependentVariable()
  {
    return dep_name;
  }

  public Number[] getFittedData()
  {
    return (this.results.getFittedData());
  }

  /**
   * Returns the stage-two names, so non-instrument columns appear with the _HAT suffix.
   */
  public String[] getIndependentVariables()
  {
    return (this.results.getIndependentVariables());
  }

  public Double[] getResidualData()
  {
    return (this.results.getResidualData());
  }

  public double getResidualSumSqared()
  {
    return(this.results.getResidualSumSqared());
  }

  public double[] getResiduals()
  {
    return(this.results.getResiduals());
  }

  public String getResults()
  {
    // Built once. On failure, the message is wrapped as a stage-two failure only when a stage-two
    // run exists, and is then prepared for output.
    if (this.results_message == null)
    {
      //generate and store the results
      if (! this.success)
      {
        if (this.results != null)
          this.failure_message = new String("Regression failed on stage 2:\n\nRunLS output:\n" + this.results.getFailureMessage());
        this.failure_message = ResultsUtilities.PrepStringForOutput(this.failure_message);

        this.results_message = LSFitResultsGen.GenerateFailureResults(this, this.failure_message,
                                                                      RESULTS_TITLE).toString();
      }
      else
        this.results_message = LSFitResultsGen.GenerateResults(this, RESULTS_TITLE).toString();
    }

    return(this.results_message);
  }

  public double getTotalSumSqared()
  {
    return (this.results.getTotalSumSqared());
  }

  public void setLoadedAnalysis(AnalysisLoadStore store, StatTableModel model)
  {
    this.setModel(model);

    // Loads the stage-two RunLS from the same store, so the delegating accessors work without a
    // rerun.
    this.results = new RunLS(model);
    this.results.setLoadedAnalysis(store, model);

    indep_names = store.getIndependentVariables();
    dep_name = store.getDependentVariable();
    instrument_names = store.getInstruments();

    this.results_message = store.getResults();

    this.success = true;
  }

  /**
   * Runs the regression analysis
   */
  public void perform()
  {
    // Unlike RunNLLS, this always regresses, whatever success held before.
    this.success = this.regress();
  }
  
  /**
   * {@inheritDoc}
   */
  public List<ExtendedStatistic> getExtendedStatistics()
  {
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
}
