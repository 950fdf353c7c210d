package com.galvenor.draco.fit;

import com.galvenor.draco.datamodel.StatTableModel;
import com.galvenor.draco.fit.statistics.ExtendedStatistic;
import com.galvenor.draco.math.EquationEvaluation;
import com.galvenor.draco.math.VectorSupport;
import com.galvenor.draco.utility.ResultsUtilities;

import java.util.List;

/**
 * The LSFitResultsGen (LSFit Results Generator) class provides static methods
 * of getting the results from an LSFit as well as a few useful equations such
 * as R squared, etc.  Not all of these may be applicable to each individual regression.
 * 
 * When getting a table full of parameter information, this means that all parameters
 * must be single-valued, though not all regressions must provide single values for
 * all parameters.
 */
public class LSFitResultsGen 
{
	/**
	 * Generates a <code>StringBuffer</code> containing an HTML-formatted file
	 * with the results of the analysis.  It assumes that the fit <b>FAILED</b>.
	 * 
	 * @param fit the fitted object
	 * @param reason the reason the regression failed
	 * @param title the name to display in the body (HTML) portion of the page at the top
	 * @return a StringBuffer containing the HTML data
	 */
	static public StringBuffer GenerateFailureResults(LSFit fit, String reason, String title)
	{
		StringBuffer data = new StringBuffer();
			
		data.append(ResultsUtilities.GenHTMLHeader()); // Head
			
		data.append(ResultsUtilities.GetTitle(title));
			
		data.append(LSFitResultsGen.BuildFailure(fit, reason)); // Information
			
		data.append(ResultsUtilities.GenHTMLFooter()); // Footer
			
		return data;		
	}
		
	/**
	 * Generates a <code>StringBuffer</code> containing an HTML-formatted file
	 * with the results of the analysis.  It assumes that the fit <b>SUCCEEDED</b>.
	 * 
	 * @param fit the fitted object
	 * @param title the name to display in the body portion (HTML) at the top
	 * @return a StringBuffer containing the HTML data
	 */
	static public StringBuffer GenerateResults(LSFit fit, String title)
	{
		StringBuffer data = new StringBuffer();
		
		data.append(ResultsUtilities.GenHTMLHeader()); // Head
			
		data.append(ResultsUtilities.GetTitle(title));
			
		data.append(LSFitResultsGen.BuildSuccess(fit)); // Information
			
		data.append(ResultsUtilities.GenHTMLFooter()); // Footer
			
		return data;
	}
	
	/**
	 * Gets the Fit Standard Error statistic from this LSFit
	 * 
	 * @param fit the fitted combination
	 * @return a double representing the Fit Standard Error
	 */
	static public double GetFitStdError(LSFit fit)
	{
		// Computed as sqrt(RSS / (n - p)), where n is the residual count and p the coefficient
		// count. For example, RSS 8, n 10 and p 2 give sqrt(8/8) = 1. When n equals p the result
		// is infinite or NaN.
		return Math.sqrt(fit.getResidualSumSqared() / (fit.getResiduals().length - fit.getCoef().length));
	}
	
	/**
	 * Gets the R squared value of a given fitted object.
	 * @param fit the fitted object
	 * @return a double representing the R squared value.
	 */
	static public double GetRSquared(LSFit fit)
	{
		// For example, RSS 2 and TSS 20 give 1 - 0.1 = 0.9. A TSS of zero gives an infinite or NaN
		// result.
		return (1.0 - fit.getResidualSumSqared() / fit.getTotalSumSqared()); // R squared
	}
	
	/**
	 * Gets the adjusted R squared value for a given fit.
	 * @param fit a fitted object
	 * @return a double representing the Adjusted R Squared value
	 */
	static public double GetRSquaredAdjusted(LSFit fit)
	{
		// Computed as 1 - (1 - R²)(n - 1)/(n - p). For example, R² 0.9, n 10 and p 2 give 1 - 0.1
		// * 9 / 8 = 0.8875.
		double na = (1.0 - LSFitResultsGen.GetRSquared(fit));
		double da = fit.getResiduals().length - fit.getCoef().length;
		
		return (1.0 - na * (fit.getResiduals().length - 1) / da);
	}
	
	/**
	 * Gets the t-score values for the coefficients of the fit.
	 * 
	 * @param fit a fitted object
	 * @return double array of t-score values.		
	 */
	static public double [] GetCoefTScores(LSFit fit)
	{
		// Each coefficient is divided by its standard error, the square root of its variance. For
		// example, coefficient 4 with variance 4 gives a t-score of 2.
		double [] coefDivisor = VectorSupport.SqrtElements(fit.getCoefVariances());
		
		return VectorSupport.DivideElements(fit.getCoef(), coefDivisor);
	}
	
	/**
	 * Gets the estimated y values for each matching independent row, evaluated
	 * against the fit's own model.  If the evaluation cannot be done, due to
	 * problems with the independent variable columns, this function returns null.
	 * @param fit the fitted LSFit
	 * @param stm the table model
	 * @return a Number[] array with the estimates, or null
	 */
	static public Number [] GetEstimates(LSFit fit, StatTableModel stm)
	{
		String [] rpt = fit.getIndependentVariables();
		StringBuffer poss = new StringBuffer();
		
		int addin = 0;
		
		// If there are more coefficients than independent variables, the first one is taken as the
		// intercept. The variable coefficients then start at index 1. For example, coefficients
		// {2.0, 3.0} with variables {x} build "2.0+3.0*x".
		if (fit.getCoef().length > rpt.length)
		{
			// Must be intercept
			poss.append(new Double(fit.getCoef()[0]).toString());
			poss.append("+");
			addin = 1;
		}
		
		for(int i = 0; i < rpt.length; i++)
		{
			poss.append(new Double(fit.getCoef()[i+addin]).toString());
			poss.append("*");
			poss.append(rpt[i]);
			if (i < rpt.length -1)
				poss.append("+");
		}

		EquationEvaluation ee = new EquationEvaluation(fit.getModel(), poss.toString());
		
		if (ee.processValues() == false)
			return null;
		
		return ee.getResults();
	}

	/**
	 * Gets the residual values between the estimate and the actual data in the regression
	 * @param fit the fitted LSFit
	 * @param stm the table model holding the dependent variable
	 * @return the residuals, with null where no residual exists, or null on failure
	 */
	static public Double [] GetResidualsFromEstimates(LSFit fit, StatTableModel stm)
	{
		Number [] estimates = GetEstimates(fit, stm);
		if (estimates == null)
			return null;
		
		// Residuals are paired with estimates by row index, so this column must have at least as
		// many rows as there are estimates.
		double [] actuals = stm.getColumnDouble(stm.getColumnNumber(fit.getDependentVariable()));
		if (actuals == null)
			return null;
		
		Double [] residuals = new Double[estimates.length];
		
		for (int i = 0; i < estimates.length; i++)
		{
			residuals[i] = null;
			// A row with no estimate or a NaN actual keeps a null residual instead of being
			// dropped, so indices still match table rows. For example, actual 5.0 and estimate 4.2
			// give 0.8.
			if (estimates[i] == null || Double.isNaN(actuals[i]))
				continue;
			
			residuals[i] = new Double(actuals[i] - estimates[i].doubleValue());
		}
		
		return residuals;
	}

	/**
	 * Builds a text table of the success of a fit in text-mode
	 * 
	 * @param fit the fit from which to work
	 * @return a text table
	 */
	static private String BuildTextSuccess(LSFit fit)
	{
		StringBuffer text = new StringBuffer();
		text.append("Regression Variable: ");
		text.append(fit.getDependentVariable());
		text.append("\n");
		text.append(ResultsUtilities.SeparatorLine());
		text.append("Sum Squared of the Residuals: ");
		text.append(ResultsUtilities.OutNumber(fit.getResidualSumSqared()));
		text.append("\n");
		text.append("Standard Error of the Fit   : ");
		text.append(ResultsUtilities.OutNumber(GetFitStdError(fit)));
		text.append("\n");
		text.append("R-Squared Value             : ");
		text.append(ResultsUtilities.OutNumber(GetRSquared(fit)));
		text.append("\n");
		text.append("Adjusted R-Squared Value    : ");
		text.append(ResultsUtilities.OutNumber(GetRSquaredAdjusted(fit)));
		text.append("\n");
		text.append(ResultsUtilities.SeparatorLine());
		
		double [] coefs = fit.getCoef();
		double [] valsNC = fit.getCoefVariances();
		double [] tscores = GetCoefTScores(fit);
		String [] names = fit.getCoefLabels();
		
		// Coefficients, variances and t-scores are indexed by label position, so each array must
		// be at least as long as the label array.
		for(int i = 0; i < names.length; i++)
		{
			text.append(names[i]);
			text.append(": ");
			text.append(ResultsUtilities.OutNumber(coefs[i]));
			text.append("\tStd Err: ");
			text.append(ResultsUtilities.OutNumber(Math.sqrt(valsNC[i])));
			text.append("\tt-Score: ");
			text.append(ResultsUtilities.OutNumber(tscores[i]));
			text.append("\n");
		}	

		text.append(ResultsUtilities.SeparatorLine());
		
		text.append(LSFitResultsGen.GetExtendedStatisticsTable(fit));
		
		return text.toString();		
	}

	/**
	 * Builds a table of the success of a fit using the fit provided
	 * 
	 * @param fit the fit from which to work
	 * @return a table with information from the fit
	 */
	static private String BuildSuccess(LSFit fit)
	{
		StringBuffer text = new StringBuffer();
		text.append(LSFitResultsGen.GetRegressionVar(fit));
		text.append(ResultsUtilities.SeparatorLine());

		String [][] summary = new String[4][2];

		summary[0][0] = "Sum Squared of the Residuals: ";
		summary[0][1] = ResultsUtilities.OutNumber(fit.getResidualSumSqared());
		summary[1][0] = "Standard Error of the Fit: ";
		summary[1][1] = ResultsUtilities.OutNumber(GetFitStdError(fit));

		summary[2][0] = "R-Squared Value: ";
		summary[2][1] = ResultsUtilities.OutNumber(GetRSquared(fit));
		summary[3][0] = "Adjusted R-Squared Value: ";
		summary[3][1] = ResultsUtilities.OutNumber(GetRSquaredAdjusted(fit));

		text.append(ResultsUtilities.GenerateTable(summary, false));
		
		text.append(ResultsUtilities.SeparatorLine());

		double [] coefs = fit.getCoef();
		double [] valsNC = fit.getCoefVariances();
		double [] tscores = GetCoefTScores(fit);
		String [] names = fit.getCoefLabels();
		
		// Row 0 holds the column headings, so coefficient i goes in row i + 1.
		String [][] coefDetail = new String[names.length+1][4];
		// Add the labels
		coefDetail[0][0] = "Coefficient";
		coefDetail[0][1] = "Value";
		coefDetail[0][2] = "Std. Err.";
		coefDetail[0][3] = "t-Score";
		
		for(int i = 0; i < names.length; i++)
		{
			coefDetail[i+1][0] = names[i];
			coefDetail[i+1][1] = ResultsUtilities.OutNumber(coefs[i]);
			coefDetail[i+1][2] = ResultsUtilities.OutNumber(Math.sqrt(valsNC[i]));
			coefDetail[i+1][3] = ResultsUtilities.OutNumber(tscores[i]);
		}
		text.append(ResultsUtilities.GenerateTable(coefDetail, true, true));		
		text.append(ResultsUtilities.SeparatorLine());
		
		text.append(LSFitResultsGen.GetExtendedStatisticsTable(fit));
				
		return text.toString();				
	}
	
	/**
	 * Outputs a failure message - the fit was unsuccessful - in table form
	 * 
	 * @param fit the fit that has failed
	 * @param errMsg the text-based error message
	 * @return a table with failure information
	 */
	static private String BuildFailure(LSFit fit, String errMsg)
	{
		StringBuffer str = new StringBuffer();
		
		str.append(LSFitResultsGen.GetRegressionVar(fit));
		str.append(ResultsUtilities.SeparatorLine());
		
		str.append("<BR>");
		str.append("Regression Failed!");
		str.append("</BR>");
		
		// When errMsg is null, only the generic failure line appears.
		if (errMsg != null)
		{
			str.append("<BR>");
			str.append(errMsg);
			str.append("</BR>");
		}
						
		return str.toString();
	}
	
	/**
	 * Builds a table of the regression variable name
	 * 
	 * @param fit the fit to use
	 * @return a table with the regression variable
	 */
	static private String GetRegressionVar(LSFit fit)
	{
		String [][] regvar = new String[1][2];
		
		regvar[0][0] = "Regression Variable:";
		regvar[0][1] = "<B>" + fit.getDependentVariable() + "</B>";
		
		return ResultsUtilities.GenerateTable(regvar, false);
	}	
	
	/**
	 * Gets the extended statistics information for a fitted object
	 * 
	 * @param fit the fitted object
	 * @return a table with information
	 */
	static private String GetExtendedStatisticsTable(LSFit fit)
	{
		List<ExtendedStatistic> stats = fit.getExtendedStatistics();
		
		// A null or empty list gives an empty string, so no Extended Statistics heading is
		// written.
		if (stats == null)
			return "";
		
		if (stats.size() == 0)
			return "";
		
		StringBuffer es = new StringBuffer();
		es.append("<h3>Extended Statistics</h3><br>");
		
		String [][] daData = new String [stats.size()][2];
		
		int iter = 0;
		
		for(ExtendedStatistic stat : stats)
		{
			daData[iter][0] = stat.getName();
			
			// A NullPointerException while formatting one value shows "Error" in that cell. The
			// rest of the table is still built.
			try {
				daData[iter][1] = ResultsUtilities.OutNumber(stat.getValue());
			} catch (NullPointerException npe) {
				daData[iter][1] = "Error";
			}
			
			iter++;
		}
		
		es.append(ResultsUtilities.GenerateTable(daData, false, false));
		
		return es.toString();
	}

}
