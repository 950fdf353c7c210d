package com.galvenor.draco.datamodel;

import com.galvenor.draco.math.CustomSort;
import com.galvenor.draco.math.VectorSupport;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Vector;

/**
* Each variable (or column in a table) is represented by an
* instance of the VariableModel class.
* The VariableModel class is a Vector of numerical data with several 
* pieces of descriptive information and methods for retrieving and 
* editing the values contained therein.
* The type of numerical data held within the VariableModel is 
* restricted to a Number type (double, DateObject, etc).
* All descriptive information is stored into internal variables 
* and the decimal format pattern is held within a DecimalFormat.
* Also includes many common methods for finding the max, min, etc 
* as well as sort methods.
*/
public class VariableModel extends Vector<Number> implements Cloneable {
    /**
     * Defaults to Double.class; resetContentsClass() can narrow it to Integer.class or raise it to
     * DateObject.class.
     */
    private Class classid = null; //Number only
    private String name = null;
    private String equation = null;
    private String description = null;
    private DecimalFormat decimalFormat = null;

    /**
    * Constructor allocating space for the number of 
    * observations specified in cap
    * @param cap the number of observations (rows) to allocate
    */
    public VariableModel(String name, int cap) {
        // Only capacity is reserved here, so size() starts at 0. Callers must add entries before
        // get or set will accept an index.
        super(cap);
        this.classid = Double.class;
        this.name = name;
        this.decimalFormat = null;
    }

    /**
    * Constructor allocating space for the number of 
    * observations specified in size
    * And initializing all of those values to that
    * specified by init
    * @param size The number of observations to create with data
    * @param init The value for every data point
    */
    public VariableModel(String name, int size, double init) {
        this(name, size);
        for(int i = 0; i < size; i++) {
            // The delegated constructor reserved capacity but added nothing, so size() equals size
            // after this loop.
            this.add(new Double(init));
        }
    }

    /**
    * A constructor that sets the initial data points to that 
    * contained within data.
    * Any doubles within data which are NaN are stored as 
    * null entries.
    */
    public VariableModel(String name, double[] data) {
        // NaN is stored as null, so getAlldouble() turns it back into NaN.
        super(data.length);
        for(int i = 0; i < data.length; i++) {
            if (Double.isNaN(data[i]))
                super.add(null);
            else
                super.add(new Double(data[i]));
        }
        classid = Double.class;
        this.name = name;
    }

    /**
    * A constructor that recreates the contents of the Vector 
    * based on the contents in the Objects[].
    * Any non-Number values will be initialized to null entries
    * in the VariableModel.
    */
    public VariableModel(String name, Object[] data) {
        super(data.length);
        for(int i = 0; i < data.length; i++) {
            if ((data[i] == null)||
                !(data[i] instanceof Number))
                super.add(null);
            else
                super.add((Number)data[i]);
        }
        // Double is the fallback if data is empty, because resetContentsClass() returns early in
        // that case. An array of only nulls or non-Numbers ends up as Integer.class.
        this.classid = Double.class;
        resetContentsClass();
        this.name = name;
    }

    /**
    * Is the number at index editable?
    * False for DateObjects and invalid indices, true otherwise
    * (including null entries).
    */
    public boolean isEntryEditable(int index) {
        Number i;
        try {
            // Vector.get throws ArrayIndexOutOfBoundsException for negative indices and for
            // indices at or past size().
            i = super.get(index);
        } catch(ArrayIndexOutOfBoundsException ex) {
            return false;
        }
        // A null cell can receive its first value even though there is nothing to edit.
        if (i == null)
            return true; //allows setting of new value ... but not editing
        if (i instanceof DateObject)
            return false;
        return true;
    }

    /**
    * Retrieves the object at index.
    * @param index the index to reference.
    * @return the Number at index, or null if the index is invalid.
    */
    public Number getValueAt(int index) {
        try {
            return super.get(index);
        } catch(ArrayIndexOutOfBoundsException e) {
            return null;
        }
    }

    /**
    * Retrieves an array of values between start and end
    * inclusive into a Number array.
    * Null is returned if the index range is invalid.
    * Note that the array size will be 
    *     end - start + 1 elements.
    * @param start the beginning of the range
    * @param end the end (inclusive) of the range
    * @return an array of objects in order, array[0] being the value at start
    */
    public Number[] getValues(int start, int end) {
        if (start > end)
            return null;
        if ((start < 0)||(start > super.size()))
            return null;
        if (end >= super.size())
            return null;
        // The range is inclusive at both ends. For example, start 2 and end 4 give a 3-element
        // array holding entries 2, 3 and 4.
        Number[] ret = new Number[end - start + 1];
        for(int i = start; i <= end; i++) {
            ret[i - start] = super.get(i);
        }
        return ret;
    }
    /**
    * Returns the entire set of values.
    * Equivalent to calling getValues(0, #entries - 1);
    */
    public Number[] getValues() {
        // The array is sized to size(), and null entries stay null in it.
        return this.toArray(new Number[0]);
    }

    /**
    * Returns the number of non-null values in the variable (rows).
    * In otherwords, this is the number of data points.
    */
    public int getObservationCount() {
        int ret = 0;
        for(int i =0; i < super.size(); i++) {
            if (super.get(i) != null)
                ret++;
        }
        return ret;
    }

    /**
    * Retrieve the class representing this column's contents as a class.
    * These classes are represented by their DecimalFormat and properties
    * describing how their toString methods behave ... not as a list of 
    * methods.
    * Thus differences between DateObjects and Doubles are not implemented 
    * due to generics but instead function through overridden toString
    * methods, p.e.
    */
    public Class getContentsClass() {
        return this.classid;
    }

    /**
    * Returns the column content type as a String.
    * @return the string representation of this column's contents class.
    */
    public String getContentType() {
        return classid.toString();
    }

    /**
    * Determines the class for Number contents in the array.
    * Finds highest resolution class among contents (double or Date currently).
    */
    public void resetContentsClass() {
        // An empty column keeps whatever contents class it already had.
        if (super.size() == 0)
            return;
        // Integer is the lowest resolution. A DateObject wins and stops the scan, and any Double
        // raises the result to Double. Other Number types and null entries leave it at Integer, so
        // a column of only nulls reports Integer.
        classid = Integer.class;
        for(Number temp: this) {
            if (temp == null) continue;
            if (temp instanceof DateObject) {
                classid = DateObject.class;
                break;
            }
            if (temp instanceof Double)
                classid = Double.class;
        }
    }

    /**
    * Resets the contents class by imposing a new resolution element.
    */
    public void resetContentsClass(Class resolution) {
        classid = resolution;
    }

    /**
    * Sets the value at index to new value.
    * @param index the index to change
    * @param newvalue the new value to replace what is in the index
    * @throw ArrayIndexOutOfBoundsException if the index is invalid
    */
    public void setValueAt(int index, Object newvalue) throws ArrayIndexOutOfBoundsException {
        // Anything that is not a Number, null included, is stored as null. The contents class is
        // not recomputed here.
        if (newvalue instanceof Number)
            super.set(index, (Number)newvalue);
        else
            super.set(index, null);
    }

    /**
    * Change all of the values to those in values argument.
    * Non-Number values are stored as null; the request is ignored
    * if the sizes differ.
    */
    public void setAllValues(Object[] newvalues) throws ArrayIndexOutOfBoundsException {
        // A length mismatch is only logged, and the caller gets no return value or exception to
        // detect it.
        if (newvalues.length != super.size()) {
            System.err.println("New values are not sized the same as original");
            System.err.println("Ignoring set request");
            return;
        }
        for(int i = 0; i < newvalues.length; i++) {
            if (newvalues[i] instanceof Number)
                super.set(i, (Number)newvalues[i]);
            else
                super.set(i, null);
        }
        resetContentsClass(); //changing all values is a good time to reset the best class for the values
        return;
    }

    /**
    * Retrieve the column name (header) associated with this variable
    */
    public String getName() {
        return this.name;
    }

    /**
    * Set the label for what the column's variable name will be
    * @param newname the new label (name) for this variable
    */
    public void setName(String newname) {
        this.name = newname;
    }

    /**
    * Get the mathematical information about this variable.
    * This should be used to retrieve the parsable equation 
    * that describes this variable.
    */
    public String getEquation() {
        return this.equation;
    }

    /**
    * Set the parsable equation that describes this variable.
    * This should recreate this variable if possible.
    * @param equation a parsable equation that can be put in a string
    *        that defines how this variable is created
    */
    public void setEquation(String equation) {
        this.equation = equation;
    }

    /**
    * Returns all of the data values in an int[] array.
    * Errors are silently ignored.
    * Null values are set as 0s.
    * @return an int[] array of values ... null values as 0s
    */
    public int[] getAllint() {
        int[] ret = new int[super.size()];
        for(int i = 0; i < super.size(); i++) {
            try {
                // A null entry throws NullPointerException and is stored as 0. intValue()
                // truncates, so 2.9 becomes 2.
                ret[i] = super.get(i).intValue();
            } catch(NullPointerException ex) {
                ret[i] = 0;
            }
        }
        return ret;
    }

    /**
    * Retrieves all non-null values this variable as a double[] array.
    * @return a double[] array of values that are not null.
    * @throw will not throw any errors ... they're silently ignored.
    */
    public double[] getAllNonNulldouble() {
        //first determine how many non-null values exist
        int nonnull = 0;
        // The first pass counts the non-null entries so the result array has exactly that length.
        for(int i = 0; i < super.size(); i++) {
            if (this.get(i) != null) nonnull++;
        }
        double[] ret = new double[nonnull];
        int counter = 0;
        for(int i = 0; (i < super.size())&&(counter < ret.length); i++) {
            if (this.get(i) != null) {
                ret[counter] = this.get(i).doubleValue();
                counter++;
            }
        }
        return ret;
    }

    /**
    * Retrieve all of the data values including NaNs.
    * @return a double[] array of values where null values are converted to NaNs
    */
    public double[] getAlldouble() {
        double[] ret = new double[super.size()];
        for(int i = 0; i < super.size(); i++) {
            try {
                // A null entry becomes NaN, which matches how the double[] constructor stores NaN
                // as null.
                ret[i] = super.get(i).doubleValue();
            } catch(NullPointerException ex) {
                ret[i] = Double.NaN;
            }
        }
        return ret;
    }

    /**
    * Retrieves the maximum value in this variable's set of values.
    * Null and NaN elements are ignored.
    * @return the Number object containing the max value, or null if none found
    */
    public Number getMaximumValue() {
        // The sentinel also serves as the "nothing found" marker checked below. A column of only
        // nulls and NaNs returns null.
        double max = -Double.MAX_VALUE;
        for(Number temp: this) {
            try {
                // A null entry throws NullPointerException here and is skipped by the empty catch.
                if (!Double.isNaN(temp.doubleValue()))
                    max = Math.max(max, temp.doubleValue());
            } catch(NullPointerException e) {}
        }
        if (max != -Double.MAX_VALUE)
            return new Double(max);
        return null;
    }

    /**
    * Retrieves the minimum value in this variable's set of values.
    * Null and NaN elements are ignored.
    * @return the Number object containing the minimum value, or null if none found
    */
    public Number getMinimumValue() {
        // Same sentinel scheme as getMaximumValue(), mirrored with MAX_VALUE.
        double min = Double.MAX_VALUE;
        for(Number temp: this) {
            try {
                if (!Double.isNaN(temp.doubleValue()))
                    min = Math.min(min, temp.doubleValue());
            } catch(NullPointerException e) {}
        }
        if (min != Double.MAX_VALUE)
            return new Double(min);
        return null;
    }

    /**
    * Retrieves the mean of the variable's entries.
    * Null elements are ignored.
    * @return the Double mean of the variable's values, or null if there are none
    */
    public Double getMean() {
        double[] data = getAllNonNulldouble();
        if (data == null)
            return null;
        // With no non-null values there is no mean, so null is returned.
        if (data.length == 0)
            return null;
        return new Double(VectorSupport.Mean(data));
    }

    /**
    * Retrieves the median of the variable's entries.
    * Null elements are ignored.
    * @return the Double median of the variable's values, or null if there are none
    */
    public Double getMedian() {
        double[] data = getAllNonNulldouble();
        if (data == null)
            return null;
        if (data.length == 0)
            return null;
        Arrays.sort(data);
        // Sorted [1,3,5,7] gives pos 2 and a median of (3+5)/2 = 4. Sorted [1,3,5] gives pos 1 and
        // a median of 3.
        int pos = (data.length/2);
        if ((pos < 0)||(pos >= data.length))
            pos = 0;
        return new Double(data.length % 2 == 0 ? (data[pos - 1] + data[pos]) / 2 : data[pos]);
    }

    /**
    * Retrieve the standard deviation for this column of data points
    */
    public Double getColumnStandardDeviation() {
        double[] data = getAllNonNulldouble();
        if (data == null)
            return null;
        if (data.length == 0)
            return null;
        double ret = VectorSupport.StandardDeviation(data);
        return new Double(ret);
    }

    /**
    * Creates a copy of this VariableModel with the same name, values
    * and contents class.
    */
    @Override
    public VariableModel clone() {
        Number[] copy = null;
        // This reserves capacity only; the loop then adds the same Number references in order.
        // Equation, description and decimal format are not carried over.
        VariableModel ret = new VariableModel(this.name, this.size());
        for(Number temp: this) {
            ret.add(temp);
        }
        // The contents class is copied as-is rather than recomputed from the values.
        ret.resetContentsClass(this.classid);
        return ret;
    }

    /**
    * Get the description for this variable
    * @return the description of this variable
    */
    public String getDescription() {
        return this.description;
    }

    /**
    * Set the description string for this VariableModel
    * @param desc the new description (should be user readable)
    */
    public void setDescription(String desc) {
        this.description = desc;
    }

    /**
    * Set the decimal format pattern for View components.
    * Returns true if successful or false if the patern is invalid.
    */
    public boolean setDecimalFormatting(String pattern) {
        // A null pattern, or a DateObject column, drops the formatter and still reports success.
        if ((pattern == null)||(this.getContentsClass() == DateObject.class)) {
            this.decimalFormat = null;
            return true;
        }
        // The formatter is created on first use and then reused for later patterns.
        if (this.decimalFormat == null)
            this.decimalFormat = new DecimalFormat();
        try {
            // applyPattern throws IllegalArgumentException for a malformed pattern, which is
            // reported as false.
            this.decimalFormat.applyPattern(pattern);
        } catch(IllegalArgumentException err) {
            return false;
        }
        return true;
    }

    /**
    * Returns the formatter used for ColumnViews.
    */
    public DecimalFormat getDecimalFormatting() {
        return this.decimalFormat;
    }

    /**
    * Sort in ascending order.
    * Returns an array of integers indicating the reordering
    * for all calculations.
    * Uses CustomSort.QuickSort
    * @return the new "index" order so that the items can be sorted the 
    *         same way elsewhere (such as in RowView, etc)
    */
    public int[] sortAscending() {
        Number[] values = this.getValues();
        // The array passed to QuickSort is the same one written back below. The returned index
        // array lets other columns be put in the same order through setNewOrder().
        int[] newindex = CustomSort.QuickSort(values);
        // setAllValues() also recomputes the contents class.
        this.setAllValues(values);
        return newindex;
    }

    /**
    * Sort in decending order.
    * Performs the same algorithm as sortAscending, however inverse 
    * the results to get descending order.
    * Returns an array of integers indicating the reordering.
    */
    public int[] sortDescending() {
        int i;
        int[] newindex = sortAscending();
        // This re-reads the values after the ascending sort. Both arrays are swapped together so
        // that newindex[i] still describes values[i].
        Object[] values = this.getValues();
        //reverse
        int maxindex = newindex.length - 1;
        // Swaps mirror pairs up to the midpoint. For length 5 that is i = 0 and 1, and the middle
        // element stays in place.
        for(i = 0; i < (newindex.length/2); i++) {
            int tempi = newindex[i];
            newindex[i] = newindex[maxindex - i];
            newindex[maxindex - i] = tempi;
            Object tempo = values[i];
            values[i] = values[maxindex - i];
            values[maxindex - i] = tempo;
        }
        this.setAllValues(values);
        return newindex;
    }

    /**
    * Reorders the values.
    * Places the actual values of this variable in the same order 
    * as that in the neworder array.
    * neworder[0] is the index of the value you want at the 0th position, etc.
    * size() must match neworder.length
    * Uses standard getValueAt, setAllValues in this class.
    */
    public void setNewOrder(int[] neworder) {
        Object[] tempvalues = new Object[size()];
        for(int i = 0; i < this.size(); i++) {
            // For values [10,20,30] and neworder [2,0,1], the result is [30,10,20]. An
            // out-of-range neworder entry gives null through getValueAt(). A neworder shorter than
            // size() throws.
            tempvalues[i] = this.getValueAt(neworder[i]);
        }
        this.setAllValues(tempvalues);
    }
}
