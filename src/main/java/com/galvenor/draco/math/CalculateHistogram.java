package com.galvenor.draco.math;

/**
 * Calculate the frequency of values within
 * various bins - the data necessary to produce
 * a histogram.
 * 
 */
public class CalculateHistogram {

	private String[] bins = null;
	private int[]    frequency = null;
	private int      first_outliers = 0;
	private int      last_outliers  = 0;
	
	/** Create a new histogram based on the given start
	 *  end and and bin_width
	 */
	public CalculateHistogram(double[] values, double start, double end, double bin_width) {
		double tmp = 0;
		
		if(start > end) {
			tmp   = start;
			start = end;
			end   = tmp;
		}
		
		/* Use a rounding here to avoid floating point issues */
		int n_bins = (int)Math.round(Math.abs(end - start)/bin_width) + 1;
		
		// At least two edges are kept so a zero-width range still has a low and a high edge.
		if(n_bins <= 1) n_bins = 2;
		
		bins = new String[n_bins];
		Double[] bin_ends = new Double[n_bins];
		frequency = new int[n_bins];
		
		/* Process bins and range */
		bin_ends[0] = new Double(start);
		bins[0] = bin_ends[0].toString();
		for(int i = 1; i < n_bins; i++)
		{
			// Each edge is built from the previous rounded edge, so that 0.1 + 0.2 shows as 0.3
			// rather than 0.30000000000000004.
			bin_ends[i] = significance_check(bin_ends[i - 1] + bin_width, bin_width);
			bins[i]     = bin_ends[i].toString();
			frequency[i] = 0;
		}
		
		last_outliers = 0;
		first_outliers = 0;
		
		for(int i = 0; i < values.length; i++)
		{
			/* Find the correct bin */
			int location = 0;
			while((values[i] >= bin_ends[location]) && (++location < n_bins));
			
			/* location now points to the slot at/past the bin holding this value */
			--location;
			
			/* If this bin is too low or too high, its an outlier */
			if(values[i] > end) {
				last_outliers++;
			} else if(values[i] < start) {
				first_outliers++;
			} else {
				// Bin i counts values from bins[i] up to bins[i+1]; values equal to the last edge
				// land in the last slot.
				frequency[location]++;
			}
		}
	}
	
	public String[]  getBins() { return bins; }
	public int[]     getFrequency() { return frequency; }
	
	public int getOutliersCount() { return (last_outliers + first_outliers); }
	public int getHighOutliersCount() { return last_outliers; }
	public int getLowOutliersCount()  { return first_outliers; }
	
	/* Double's are *really bad* when it comes to floating
	 * point to display stuff to the user with tons of
	 * trailing zero's
	 */
	private Double significance_check(double val, double bin_width)
	{
		if(bin_width > val) return new Double(val);
		if(bin_width == 0) return new Double(val);
		
		if(bin_width % 1 != 0) {
			int places = 0;
			double tmpval = Math.abs(bin_width);
			while(tmpval > Math.floor(tmpval)) {
				tmpval *= 10.0;
				places++;
			}
			
			tmpval = val;
			// This rounds to one more decimal place than the width has, e.g. width 0.1 rounds to
			// two places.
			for(int i = 0; i <= places; i++) {
				tmpval *= 10;
			}
			
			tmpval = Math.round(tmpval);
			
			for(int i = 0; i <= places; i++) {
				tmpval /= 10;
			}
			
			return new Double(tmpval);
			
		} else {
			return new Double(val);
		}
	}
}
