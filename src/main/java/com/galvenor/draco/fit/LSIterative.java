package com.galvenor.draco.fit;

import com.galvenor.draco.fit.statistics.ExtendedStatistic;

import java.util.List;

/**
 * Defines an <code>LSFit</code> object with iterative capabilites.
 * 
 * Iterative LSFits, when they are performed, should keep track of a number
 * of characteristics.  First, a record throughout the iterative process needs 
 * to be maintained using every method of this class and from the LSFit class,
 * with the exception of <code>getResults()</code> which will be controlled by
 * the last fit in the iterative process.
 * 
 * <code>getCurrentIteration()</code> defines the current iteration, used to
 * choose a specific iteration from a number of iterations.  It always returns
 * a number higher than zero.
 * 
 * Using <code>getCurrentIteration()</code>, we generate <code>getIterationChange()</code>
 * which compares the boundaries of the newest fit with the old one.  This comparison
 * drives the generation process.
 * 
 * When these methods are in place, the actual algorithm must be run.  This occurs
 * in <code>getNextIteration()</code> which processes these factors and returns
 * the next step in the iterative process.  It will return null when there are no
 * more steps to execute (and thus all remaining calls to base class methods will
 * operate on the last iteration.
 */
public interface LSIterative extends LSFit 
{
	/**
	 * Returns an integer representing the current iteration.  This should always
	 * be at least 1, never 0 or negative.
	 * 
	 * @return the current iteration
	 */
	public int getCurrentIteration();
	
	/**
	 * Returns a double representing the percent change in model accuracy from the
	 * last iteration to the current one.
	 * 
	 * Sign is not important (a decrease in fit accuracy results in a positive number).
	 * 
	 * @return the percent change (sign doesn't matter)
	 */
	public double getIterationChange();
	
	/**
	 * This method actually generates the next iteration and returns it.  The new
	 * LSIterative will have it's iteration number at least one greater than before.
	 * If the iterative fit is satisfactorily complete, it will return null.
	 * 
	 * @return the new iteration or null if there are no more iterations
	 */
	public LSIterative getNextIteration();
	
	/**
	 * Returns the extended statistics without computing them; they are
	 * to be computed later on.
	 * @return List of ExtendedStatistic
	 */
	public List<ExtendedStatistic> getExtendedStatisticsWithoutCompute();
}
