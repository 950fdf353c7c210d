package com.galvenor.draco.io;

import com.galvenor.draco.math.MatrixSupport;

import java.util.Arrays;
import java.util.Comparator;

/**
 * This is the main hub for all interpolation methods.
 * 
 * 
 */
public class InterpolationSupport {

	// Method identifiers
	public static final int LINEAR = 1;
	
	/**
	 * Generates interpolated data along the independent axis given by independent_column
	 * 
	 * @param x array of independent values to be interpolated
	 * @param table array of original data to be interpolated
	 * @param independent_column the column containing the independent value in the table array
	 * @param interpolate_method The method of interpolation used
	 * 
	 * @return double[][] representing the new data set
	 */
	public static double[][] Interpolate(double[] x, double[][] table, int independent_column, int interpolate_method){
		
		// Any method other than LINEAR leaves result null, so callers get null rather than an
		// exception for an unknown method.
		double[][] result = null;
		
		if (interpolate_method == LINEAR){
			// The neighbour search in InterpolateOneLinear assumes rows ascend on the independent
			// column, so sorting must happen before lookup.
			result = InterpolateLinear(x, SortAscending(table, independent_column), independent_column);
		}
		
		return result;
	}
	
	/**
	 * Generates linearly interpolated data at all x
	 * 
	 * @param x the independent values to generate interpolations for
	 * @param table the table holding all known values
	 * @param independent_column the column containing the independent values to interpolate at,
	 * also containing the generated interpolations at those values
	 * 
	 * @return double[][] representing the linearly interpolated table
	 */
	private static double[][] InterpolateLinear(double[] x, double[][] table, int independent_column){
		// Every output row has as many columns as the first table row, so an empty table throws
		// here.
		double[][] interpolated = new double[x.length][table[0].length];
		double[] interp;
		
		for (int i = 0; i < x.length; i++){
			interp = InterpolateOneLinear(x[i], table, independent_column);
			
			for (int n = 0; n < interp.length; n++){
				interpolated[i][n] = interp[n];
			}
		}
		
		return interpolated;
	}
	
	/**
	 * Generates a double[] representing one row of a linearly interpolated table
	 * 
	 * @param xpoint an independent value to linearly interpolate in the table at
	 * @param table the table of existing independent and dependent variables
	 * @param independent_column the column number to recognize as the independent column
	 * @return a double[] representing a row of interpolated data
	 */
	private static double[] InterpolateOneLinear(double xpoint, double[][] table, int independent_column){
		
		double[] generated = new double[table[0].length];
		
		// Points at or below the first row are clamped rather than extrapolated: they take that
		// row's dependent values unchanged.
		if (xpoint <= table[0][independent_column]){
			for (int i = 0; i < generated.length; i++){
				if (i == independent_column){
					generated[i] = xpoint;
				} else {
					generated[i] = table[0][i];
				}
			}
		} else if (xpoint > table[table.length-1][independent_column]){
			for (int i = 0; i < generated.length; i++){
				if (i == independent_column){
					generated[i] = xpoint;
				} else {
					generated[i] = table[table.length-1][i];
				}
			}
		} else {
			
			int upper_neighbor;
			int lower_neighbor;
			double denom;
			double numer;
			
			// Stops at the first row whose independent value is at least xpoint. Both clamps above
			// have already run, so this index lies between 1 and the last row.
			for (upper_neighbor = 1; (upper_neighbor < table.length)
				&& table[upper_neighbor][independent_column] < xpoint;
				upper_neighbor++);

			lower_neighbor = upper_neighbor - 1;
			// Example: rows (x=2, y=10) and (x=4, y=20) with xpoint 3 give numer 1, denom 2, and y
			// = 10 + (10 / 2) * 1 = 15.
			numer = xpoint - table[lower_neighbor][independent_column];
			denom = table[upper_neighbor][independent_column]
			        - table[lower_neighbor][independent_column];
			
			//Account for horizontal lines
			while (denom == 0){
				if (upper_neighbor < table.length - 1){
					upper_neighbor++;
				} else if (lower_neighbor > 1){
					lower_neighbor--;
				} else {
					return null; //This table isn't ordered properly
				}
				
				numer = xpoint - table[lower_neighbor][independent_column];
				denom = table[upper_neighbor][independent_column]
		        		- table[lower_neighbor][independent_column];
			}
			
			for (int i = 0; i < generated.length; i++){
				if (i == independent_column){
					generated[i] = xpoint;
				} else {
					// Every dependent column uses the same fraction numer/denom between the two
					// bracketing rows.
					generated[i] = (table[upper_neighbor][i] - table[lower_neighbor][i]) / denom * numer;
					generated[i] += table[lower_neighbor][i];
				}
			}
		}	

		return generated;
	}
	
	/**
	 * Arrays.sort on objects is stable, so rows with equal independent values keep their original
	 * relative order.
	 */
	private static double[][] SortAscending(double[][] a, final int indep_column){
		double[][] transform_table = MatrixSupport.CopyMatrix(a);
		
		Arrays.sort(transform_table, new Comparator<double[]>() {
		    public int compare(double[] d1, double[] d2) {
		    	return (d1[indep_column] > d2[indep_column]) ? 1 : ((d1[indep_column] < d2[indep_column]) ? -1 : 0);
		    }
		});

		return transform_table;
	}
}
