/*
 * Sorts an Object array in place into ascending compareTo order, with nulls first, and returns an
 * index array that gives, for each sorted slot, that element's position before sorting. The public
 * entry seeds the shared random generator and runs a recursive quicksort whose Partition picks a
 * random pivot. If the recursion overflows the stack, it falls back to a bubble sort over the
 * partly sorted array. Swap moves values and indices together, so the index array stays matched
 * through both passes.
 */
package com.galvenor.draco.math;

import java.util.Random;

/**
 * Static sorting routines - provides a Quick Sort algorithm
 * for arrays of Comparable objects that also reports the
 * original index of each sorted element.
 * 
 */

public class CustomSort {

	private static final int METHOD = 3;	// Pivot selection scheme, 3 is random
	private static Random random_gen = null;	// Only used if using a RANDOM scheme to find the pivot	
	
	/**
	 * Example: input [c, a, b] becomes [a, b, c] and the method returns [1, 2, 0].
	 */
	public static int[] QuickSort(Object[] to_sort)
	{
		int[] track_ndx = new int[to_sort.length];
		for(int i = 0; i < track_ndx.length; i++) track_ndx[i] = i;
		
		// Partition reads this shared field, so it must be set before the recursive sort starts.
		random_gen = new Random();
		
		try {
			QuickSort(to_sort, 0, to_sort.length - 1, 0, track_ndx);
		} catch (StackOverflowError soe) {
			// The array and index array may be left mid-sort here but are still paired, so bubble
			// sorting them from that state gives the same final result.
			BubbleSort(to_sort, track_ndx);
		}
		
		random_gen = null;
		
		return track_ndx;
	}
	
	private static void Swap(Object[] arr, int a, int b, int ndx[])
	{
		Object temp = arr[a];
		arr[a] = arr[b];
		arr[b] = temp;
		
		int tempndx = ndx[a];
		ndx[a] = ndx[b];
		ndx[b] = tempndx;
	}
	
	private static int FindPivot(Object[] arr, int low, int high)
	{
		switch (METHOD)
		{
		case 1:
			return 1;
		case 2:
			return 1;
		case 3:
			return (low + random_gen.nextInt(high - low + 1));
		default:
			return low;
		}
	}
	
	private static int Partition(Object[] arr, int low, int high, int ndx[])
	{
		int i = 0;
		int pivot = FindPivot(arr, low, high);
		Swap(arr, low, pivot, ndx);
		
		i = low;
		Object partvalue = arr[i];
		
		for(int j = low + 1; j <= high; j++)
		{
			try {
				// A null element is moved left of a non-null pivot, so nulls end up first; when
				// the pivot itself is null, nothing moves.
				if(arr[j] == null && partvalue != null) {
					i++;
					Swap(arr, i, j, ndx);
				} else if (partvalue != null && ((Comparable)arr[j]).compareTo(partvalue) < 0) { 
					i++;
					Swap(arr, i, j, ndx);
				}
			} catch (ClassCastException cce) {
				System.err.println("Error in CustomSort - cannot cast as Comparable - Partition routine");
				System.err.print("Element: "); System.err.println(j);
				cce.printStackTrace();
			}
			
		}
		
		Swap(arr, low, i, ndx);
		return i;
	}
	
	private static void QuickSort(Object[] arr, int low, int high, int insert_start, int ndx[])
	{
		
		if(high - low > insert_start) {
			
			int partition = Partition(arr, low, high, ndx);
			
			QuickSort(arr, low, partition - 1, insert_start, ndx);
			
			QuickSort(arr, partition + 1, high, insert_start, ndx);
			
		}
	}
	
	private static void BubbleSort(Object[] arr, int ndx[])
	{
		for(int m = arr.length - 1; m >= 0; m--) {
			for(int n = 0; n < m; n++) {
				if(arr[n] != null && arr[n + 1] == null) {
					Swap(arr, n, n + 1, ndx);
	        	} else if(arr[n] != null && ((Comparable)arr[n]).compareTo(arr[n+1]) > 0) {
	        		Swap(arr, n, n + 1, ndx);
	        	}
			}
		}
	}
}
