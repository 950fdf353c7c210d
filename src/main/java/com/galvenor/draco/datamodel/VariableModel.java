package com.galvenor.draco.datamodel;

import com.galvenor.draco.math.CustomSort;
import com.galvenor.draco.math.VectorSupport;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Vector;

/**
 * A VariableModel is a class that represents a single vector within a
 * matrix or set or collection of vectors.  It provides basic operations
 * and manipulations to handle the vector.
 *
 * Each VariableModel has an associated name that is used to identify it.
 *
 * @see WorksheetModel
 */
public class VariableModel extends Vector<Number> implements Cloneable
{
	private Class classid = null;
	private String name = null;
	private String equation = null;
        private String description = null;
        private DecimalFormat decimalFormat = null;

	/**
	 * Empty VariableModel with the specified size.
	 *
	 * @param name The name of the variable.
	 * @param size The number of elements in the vector.
	 */
	public VariableModel(String name, int size)
	{
		// The size only sets the initial capacity; the vector starts with no elements.
		super(size);
		classid = Double.class;
		this.name = name;
                this.decimalFormat = null;
	}

	/**
	 * Vector initialized to a single value.
	 *
	 * @param name The name of the vector.
	 * @param size The number of elements in the vector.
	 * @param value The value to initialize each element to.
	 */
	public VariableModel(String name, int size, double value)
	{
		this(name, size);
		
		// Unlike the two-argument form, this one really adds size elements.
		for (int i = 0; i < size; i++)
			add(new Double(value));
	}


  /**
   * Vector initialized with a set of data.
   *
   * @param name The name of the vector.
   * @param values The values (set) used to initialize the vector
   */
  public VariableModel(String name, double[] values)
  {
    super(values.length);

    for (int i = 0; i < values.length; i++)
    {
      super.add(new Double(values[i]));
    }

    classid = Double.class;
    this.name = name;
  }


	/**
   * Vector initialized with a set of data of any object type.
   *
   * @param name The name of the vector.
   * @param values The values (set) used to initialize the vector
   */
  public VariableModel(String name, Object[] values)
  {
    super(values.length);

    for (int i = 0; i < values.length; i++)
    {
      // Non-Number objects are stored as null, the same as null entries.
      if (values[i] == null)
        super.add(null);
      else if (values[i] instanceof Number)
        super.add((Number)values[i]);
      else
	super.add(null);
    }

    // Double is set before the reset so an empty input array keeps Double, since the reset leaves
    // empty vectors alone.
    classid = Double.class;
    resetContentsClass();
    this.name = name;
  }

        /**
         * Determines whether an element can be edited in a model or not
         *
         * @param index The index of the element to check for editability
         * @return true if the element can be edited, false otherwise (e.g.
         *         the row doesn't exist or the data in the row cannot be
         *         edited)
         */
        public boolean isEntryEditable(int index)
        {
          try
          {
            // Vector.get throws ArrayIndexOutOfBoundsException for a negative index or one at or
            // past size, which the catch turns into false.
            Number number = this.get(index);
            if (number == null)
              return true; //empty entries can be filled in

            // DateObject entries are never editable.
            if (number instanceof DateObject)
              return false; //No dates allowed here - timestamp isn't editable either

            return true;
          }
          catch (ArrayIndexOutOfBoundsException e)
          {
            return false; //row doesn't exist
          }
        }

	/**
	 * Gets a value
	 */
	public Number getValueAt(int index)
	{
		try {
			return super.get(index);
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			//Index outside the vector
		}

		return null;		
	}

  /**
   * Gets a series of values
   */
  public Number[] getValues(int start, int end)
  {
    if (start > end)
      return null;

    // Both bounds are inclusive: start 2 and end 4 return three elements. Any invalid range
    // returns null instead of throwing.
    if (start < 0 || start > super.size())
      return null;

    if (end >= super.size())
      return null;

    Number[] numbers = new Number[(end - start) + 1];

    for (int i = start; i <= end; i++)
    {
      numbers[i - start] = super.get(i);
    }

    return numbers;
  }

	public Number[] getValues()
	{
		return super.toArray(new Number[] {});
	}

	public int getObservationCount()
	{
		int validCount = 0;

		for (int i = 0; i < super.size(); i++)
		{
			if (super.get(i) != null)
				validCount++;
		}

		return validCount;
	}

	/**
	 * Gets the class of the contents of the vector.  Class can be either
   * an Integer, Double, or DateObject.
	 */
	public Class getContentsClass()
	{
		return classid;
	}

  /**
   * Returns the type of this vector as a string
   */
  public String getContentType()
  {
    return classid.toString();
  }



  public void resetContentsClass()
  {
    //An empty vector keeps its current class
    if (super.size() == 0)
      return;

    // DateObject outranks Double, which outranks Integer. A non-empty vector holding only nulls,
    // or only other Number types, ends up as Integer.
    classid = Integer.class;

    for (Number num : this)
    {
      if (num == null)
        continue;
      else if (num instanceof DateObject)
      {
        classid = DateObject.class;
        break; //Highest importance
      }
      else if (num instanceof Double)
      {
        classid = Double.class;
      }
      //else -- Integer, don't reset
    }
  }

	public void resetContentsClass(Class classid)
	{
		this.classid = classid;
	}



  /**
	 * Sets the value of a particular element
	 * @param index The index of the element
	 * @param value The new value; anything other than a Number is stored as null
	 * @exception ArrayIndexOutOfBoundsException If index is larger than the vector size
	 */
	public void setValueAt(int index, Object value) throws ArrayIndexOutOfBoundsException
	{
		// The content class is not recomputed here, unlike setAllValues.
		if (value instanceof Number)
			super.set(index, (Number)value);
		else
			super.set(index, null);

	}

	/**
	 * Assigns new values to all elements of a vector.  Input must be directly castable to Numbers or null.
	 *
	 * @param value An array of values.
	 * @throws ArrayIndexOutOfBoundsException If index is larger than the vector size
	 */
	public void setAllValues(Object[] value) throws ArrayIndexOutOfBoundsException
	{
		// On a length mismatch the vector is left unchanged, with only a message on stderr.
		if (value.length != super.size())
		{
			System.err.println("New values are not sized the same as original");
			System.err.println("Ignoring set request");
			return;
		}

		for (int i = 0; i < value.length; i++)
		{
			if (value[i] instanceof Number)
				super.set(i, (Number)value[i]);
			else
				super.set(i, null);

		}

		this.resetContentsClass();		
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getEquation()
	{
		return this.equation;
	}
	
	public void setEquation(String equation)
	{
		this.equation = equation;
	}

	/**
	 * Returns the entire vector in integer format
	 */
	public int[] getAllint()
	{
		int target[] = new int[super.size()];

		for (int i = 0; i < super.size(); i++)
		{
			try {
				// A null entry becomes 0; intValue truncates non-integers.
				target[i] = super.get(i).intValue();
			}
			catch (NullPointerException e)
			{
				target[i] = 0;
			}

		}

		return target;
	}

  /**
   * Returns the entire vector in doubles, with all null values removed.  Use to get lists of valid data in
   * cases where null values will cause problems.  The getAlldouble method
   * assigns all null values to NaN, which pollutes the dataset without notice while this method only returns
   * valid data.
   */
  public double[] getAllNonNulldouble()
  {
    int nonNullCount = 0;

    // The first pass counts the non-null entries so the result array can be sized exactly.
    for (int i = 0; i < super.size(); i++)
    {
      if (this.get(i) != null)
        nonNullCount++;
    }

    double[] results = new double[nonNullCount];

    for (int i = 0, j = 0; i < super.size() && j < results.length; i++)
    {
      if (this.get(i) != null)
      {
        results[j] = this.get(i).doubleValue();
        j++;
      }
    }

    return results;
  }

	/**
	 * returns a vector in double format
	 */
	public double[] getAlldouble()
	{
		double target[] = new double[super.size()];

		for (int i = 0; i < super.size(); i++)
		{
			try
			{
				target[i] = super.get(i).doubleValue();
			}
			catch (NullPointerException e)
			{
				// A null entry becomes NaN, which stays in the array and affects any later
				// arithmetic.
				target[i] = Double.NaN;
			}

		}

		return target;
	}

  /**
   * returns the maximum value of a vector
   */
  public Number getMaximumValue()
  {
    // Negated MAX_VALUE is the sentinel for "nothing seen", so a vector of only nulls or NaNs
    // returns null rather than a number.
    double greatest = -1*Double.MAX_VALUE;

    for (Number number : this)
    {
      try
      {
        // A null entry throws here and is skipped by the empty catch; NaN entries are skipped
        // explicitly.
        if (!Double.isNaN(number.doubleValue()))
          greatest = Math.max(greatest, number.doubleValue());
      }
      catch (NullPointerException e)
      {
      }
    }

    if (greatest != -1*Double.MAX_VALUE)
      return new Double(greatest);
    else
    {
      return null;
    }
  }

  /**
   * returns the minimum value of a vector
   */
  public Number getMinimumValue()
  {
    // MAX_VALUE is the sentinel for "nothing seen"; only nulls or NaNs yield null.
    double least = Double.MAX_VALUE;
    
    for (Number number : this)
    {
      try
      {
        if (!Double.isNaN(number.doubleValue()))
          least = Math.min(least, number.doubleValue());
      }
      catch (NullPointerException e)
      {
      }
    }

    if (least != Double.MAX_VALUE)
      return new Double(least);
    else
    {
      return null;
    }
  }

  /**
   * returns the arithmetic mean of a vector
   */
  public Double getMean()
  {
    double[] entry = getAllNonNulldouble();

    if (entry == null)
    {
      return null;
    }
    else if (entry.length == 0)
    {
      // An empty or all-null vector has no mean, so null is returned.
      return null;
    }
    else
    {
      double mean = VectorSupport.Mean(entry);
      return new Double(mean);
    }
  }

  /**
   * returns the median of a vector
   */
  public Double getMedian()
  {
    double[] entry = getAllNonNulldouble();

    if (entry == null)
    {
      return null;
    }
    else if (entry.length == 0)
    {
      return null;
    }
    else
    {
      Arrays.sort(entry);

      int median = 0;
      median = (entry.length/2);

      //Keep the index inside the array
      if (median < 0 || median >= entry.length)
        median = 0;

      // For an even count the median is the mean of the two middle values: with four sorted values
      // 1, 2, 3, 4, median is 2 and the result is (2 + 3) / 2 = 2.5. For five values the index is
      // 2, the middle one.
      return new Double(entry.length % 2 == 0 ? (entry[median - 1] + entry[median]) / 2 : entry[median]);
    }
  }

  /**
   * returns the standard deviation
   */
  public Double getColumnStandardDeviation()
  {
    double[] entry = getAllNonNulldouble();

    if (entry == null)
    {
      return null;
    }
    else if (entry.length == 0)
    {
      return null;
    }
    else
    {
      double std = VectorSupport.StandardDeviation(entry);
      return new Double(std);
    }
  }
  

	/**
	 * Returns a copy of the object
	 */
	@Override
	public VariableModel clone()
	{
		VariableModel clone = null;
		// Only the name, elements and content class are copied; the equation, description and
		// decimal format are not. The Number elements themselves are shared, not duplicated.
		clone = new VariableModel(name, this.size());

		for (Number num : this)
		{
			clone.add(num);
		}

		// The class is copied as it stands rather than recomputed from the elements.
		clone.resetContentsClass(this.classid);


		return clone;
	}

  /**
   * Returns the description of the VariableModel
   */
  public String getDescription()
  {
    return this.description;
  }

  /**
   * Sets the description of the VariableModel
   */
  public void setDescription(String description)
  {
    this.description = description;
  }

  /**
   * Sets the decimal formatting for the VariableModel model contents
   */
  public boolean setDecimalFormatting(String newFormat)
  {
    // Date content never carries a decimal format, so it is cleared whatever pattern is given.
    if (newFormat == null || getContentsClass() == DateObject.class)
    {
      decimalFormat = null;
      return true;
    }

    // The DecimalFormat is created on first use and kept even when the pattern is rejected.
    if (decimalFormat == null)
      decimalFormat = new DecimalFormat();

    try
    {
      decimalFormat.applyPattern(newFormat);
      return true;
    }
    catch (IllegalArgumentException e)
    {
      return false;
    }
  }

  /**
   * Returns the decimal formatting for the VariableModel model contents
   */
  public DecimalFormat getDecimalFormatting()
  {
    return decimalFormat;
  }

  /**
   * Sorts the contents in an ascending order.
   * Returns the new ordering of the dataset as an array of indices
   */
  public int[] sortAscending()
  {
    //Get the order of data and data
    Number[] data = getValues();
    int[] sortIndices = CustomSort.QuickSort(data);

    //Reset the data in the data model
    this.setAllValues(data);

    return sortIndices;
  }

  /**
   * Sorts the contents in an descending order.
   * Returns the new ordering of the dataset as an array of indices
   */
  public int[] sortDescending()
  {
    //Sort it ascending and invert the results
    int[] sortIndices = sortAscending();
    Object[] data = getValues();
    
    // Reversing the ascending result swaps both the indices and the values pairwise from the ends.
    // With five elements, 0 swaps with 4 and 1 with 3, and the middle stays put.
    int last = sortIndices.length-1;
    for (int i = 0; i < (sortIndices.length)/2; i++)
    {
      //Swap array elements
      int swap = sortIndices[i];
      sortIndices[i] = sortIndices[last-i];
      sortIndices[last-i] = swap;

      Object swapData = data[i];
      data[i] = data[last-i];
      data[last-i] = swapData;
    }

    //Reset the data
    this.setAllValues(data);

    return sortIndices;
  }

  /**
   * Reorders the data so that element i becomes the element previously at
   * newOrder[i]
   */
  public void setNewOrder(int[] newOrder)
  {
    // Values are gathered into a separate array first, so every read sees the old order; writing
    // in place would overwrite entries still to be read. newOrder must hold at least size()
    // indices, and an index outside the vector yields null.
    Object[] data = new Object[this.size()];

    for (int i = 0; i < this.size(); i++)
    {
      data[i] = getValueAt(newOrder[i]);
    }

    this.setAllValues(data);
  }
}
