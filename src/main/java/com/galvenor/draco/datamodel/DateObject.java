package com.galvenor.draco.datamodel;

/**
 * Represents a human readable date in the form of a Number to facilitate
 * the use of dates in a regression.
 * <p>
 * The numeric value of a <code>DateObject</code> is the number of time steps
 * between it and its base <code>DateObject</code>.
 * <p>
 * There are several possible date types.  Currently, this class supports:
 * <ul>
 * <li>Daily: Day, Month, Year</li>
 * <li>Weekly: Week #, Year</li>
 * <li>Monthly: Month, Year</li>
 * <li>Bi-Monthly: Month (half), Year</li>
 * <li>Quarterly: Quarter, Year</li>
 * <li>Yearly: Year</li>
 * </ul>
 * (<i>Month (half) is a month and a marker to state which half of the month the DateObject
 * represents</i>).
 *
 */
public class DateObject extends Number {
	
	// Date order format private variable.
	public static final int FMT_MONTH_FIRST = 1;
	public static final int FMT_DAY_FIRST   = 2;
	/**
	 * Static, so changing it alters the DAILY string of every DateObject at once.
	 */
	private static int date_format          = FMT_MONTH_FIRST;
	
	private static final char date_separator = '/';
	
	// Constants
	public static final int YEARLY      = 1;
	public static final int QUARTERLY   = 2;
	public static final int MONTHLY     = 3;
	public static final int BIMONTHLY    = 4;
	public static final int WEEKLY      = 5;
	public static final int DAILY       = 6;

	// String representations of labels
	public static final String YEARLY_STR      = "Annual";
	public static final String MONTHLY_STR     = "Monthly";
	public static final String BIMONTHLY_STR   = "Bi-Monthly";
	public static final String QUARTERLY_STR   = "Quarterly";
	public static final String WEEKLY_STR      = "Weekly";
	public static final String DAILY_STR       = "Daily";
	
	private DateObject base = null;

	private int type     = YEARLY;
	private int year;
	private int quarter;
	private int month;
	private int monthhalf;
	private int week;
	private int day;
	
	/**
	 * Set the date format, which specifies the order that dates will
	 * appear throughout the application.
	 * 
	 * @param format		An integer specifying the date format.  Use
	 * 						one of the following parameters:
	 * 						<ul>
	 * 						<li><code>FMT_MONTH_FIRST</code></li>
	 * 						<li><code>FMT_DAY_FIRST</code></li>
	 * 						</ul>
	 */
	public static void setDateFormat(int format)
	{
		// Any int is accepted; every value other than FMT_DAY_FIRST prints month first.
		date_format = format;
	}
	
	/**
	 * Get the current date format.
	 * 
	 * @return				Returns an integer describing the date format of
	 * 						the DateObject.
	 */
	public static int getDateFormat()
	{
		return date_format;
	}

	/**
	 * Get the total number of days in a specified year.
	 *
	 * @param  year		Year to get
	 * @return 			Returns days in a year (<code>int</code>)
	 */
	private static int getDaysInYear(int year)
	{
		// Number of days in the specified month depends
		// on leap year
		
		if(!isLeapYear(year))
		{
			return 365;
		} else {
			return 366;
		}
	}
	
	/**
	 * Determine if the specified year is a leap year.
	 *
	 * @param  year		Year to test
	 * @return 			Returns true if the year is a leap year, or false
	 *         			if it is not.
	 */
	private static boolean isLeapYear(int year)
	{
		// Gregorian rule: 1900 is not a leap year, 2000 and 2024 are.
		if (year % 4 != 0)
		{
			return false;
		} else if (year % 100 == 0 && year % 400 != 0)
		{
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Get the total number of days in a particular month of a particular year.
	 *
	 * @param  month	Month to test
	 * @param  year		Year to test
	 * @return			Returns the number of days in the month and year
	 *                	specified.
	 */
	private static int daysInMonth(int month, int year)
	{
		int days = 0;
		switch(month)
		{
		case 2:
			// Number of days in the specified month depends
			// on leap year
			if(isLeapYear(year))
			{
				days = 29;
			} else {
				days = 28;
			}
			break;
		case 4:
		case 6:
		case 9:
		case 11:
			days = 30;
			break;
		// Every month other than 2, 4, 6, 9 and 11, including out-of-range values such as 0 or 13,
		// counts as 31 days; the day roll-over in increment relies on this.
		default:
			days = 31;
		}
		
		return days;
		
	}
	
	/**
	 * Construct a DateObject by copying the attributes of another DateObject, using it as
	 * the base, and subsequently incrementing the copy by amount.
	 *
	 * @param source		This value will be used to make a copy.
	 * @param amount		Add the specified value 
	 */
	public DateObject(DateObject source, int amount)
	{
		// The source becomes the base, so the copy's value is its distance from the source:
		// MONTHLY 11/2000 copied with amount 3 becomes 2/2001, and intValue() gives 12 * 1 + (2 -
		// 11) = 3.
		initialize(source.getType(), source);
		year         = source.getYear();
		quarter      = source.getQuarter();
		month        = source.getMonth();
		monthhalf    = source.getMonthHalf();
		week         = source.getWeek();
		// The getters return -1 for fields the type does not use, so those fields in the copy hold
		// -1.
		day          = source.getDay();
		
		increment(amount);
	}
	
	/**
	 * Construct a DateObject of a given type without regard to its starting label.  This operator will assume that the t=0 value is 0, regardless of what this really represents
	 *
	 * @param type			One of the above constants describing the type of DateObject.
	 * @param label			Description of what the t=0 mark represents
	 */
	public DateObject(int type, String label)
	{
		// The label is not stored; all fields stay 0 and are not normalized.
		initialize(type, null);
	}
	
	/**
	 * Construct a YEARLY, MONTHLY, or DAILY DateObject.
	 * <p>
	 * If a YEARLY type, month and day are discarded.
	 * <p>
	 * If a MONTHLY type, day is discarded.
	 *
	 * @param type			One of the above constants describing the type of DateObject.
	 * @param year			Year of the count described by the DateObject.
	 * @param month			Month of the count described by the DateObject.
	 * @param day			Day of the count described by the DateObject.
	 */
	public DateObject(int type, int year, int month, int day)
	{
		// This constructor does not normalize, so out-of-range values and derived fields such as
		// week stay as given until increment is called.
		initialize(type, null);
		
		switch(type)
		{
		case YEARLY:
			this.year = year;
			break;
		case MONTHLY:
			this.month = month;
			this.year  = year;
			break;
		case DAILY:
			this.day   = day;
			this.month = month;
			this.year  = year;
			break;
		}
		
	}
	
	/**
	 * Construct a QUARTERLY, BIMONTHLY, or WEEKLY DateObject.
	 * <p>
	 * If a QUARTERLY type, month, day, week, and monthhalf are discarded.
	 * <p>
	 * If a BIMONTHLY type, day, week, and quarter are discarded.
	 * <p>
	 * If a WEEKLY type, day, month, quarter, and monthhalf are discarded.
	 *
	 * @param type			One of the above constants describing the type of DateObject.
	 * @param year			Year of the count described by the DateObject.
	 * @param quarter		The current quarter described by the DateObject.
	 * @param month			Month of the count described by the DateObject.
	 * @param monthhalf  	The current monthhalf described by the DateObject.
	 * @param week			The current week described by the DateObject.
	 * @param day			Day of month of count described by the DateObject.
	 */
	public DateObject(int type, int year, int quarter, int month, int monthhalf, int week, int day)
	{
		// Sets year, month and day for YEARLY, MONTHLY and DAILY; the switch below adds the fields
		// of the other three types.
		this(type, year, month, day);
		
		switch(type)
		{
		case QUARTERLY:
			this.quarter = quarter;
			this.year    = year;
			break;
		case BIMONTHLY:
			this.monthhalf = monthhalf;
			this.month = month;
			this.year  = year;
			break;
		case WEEKLY:
			this.week = week;
			this.year = year;
			break;
		}
		
		// Normalizes the given values and fills the derived fields; QUARTERLY quarter 5 of 2000
		// becomes Q1/2001.
		increment(0);
	}
	
	/**
	 * Initialize the DateObject with respect to the initial DateObject type.
	 *
	 * @param type			Type of DateObject
	 * @param base			Date to be used as an offset, if applicable.  Send a <code>null</code>
	 * 						to ignore.
	 */
	private void initialize(int type, DateObject base)
	{
		this.base = base;
		this.type = type;
	}
	
	
	/**
	 * Increment the DateObject by one unit of time, or sampling frequency.
	 */
	public void increment()
	{
		increment(1);
	}
	
	/**
	 * Increment the DateObject by a specified amount for the current measure-of-time
	 * (i.e. time model).
	 * <p>
	 * Sending increment with a negative value results in the equivalent of sending
	 * decrement with the opposite positive value.
	 *
	 * @param amount	Increment by an arbitrary integer value of time, where
	 * 					<code>1</code> is the magnitude of the DateObject's
	 * 					sampling frequency.
	 */
	public void increment(int amount)
	{
		switch(type)
		{
		case YEARLY:
			year += amount;
			break;
		case QUARTERLY:
			quarter += amount;
			break;
		case MONTHLY:
			month += amount;
			break;
		case BIMONTHLY:
			monthhalf += amount;
			break;
		case WEEKLY:
			week += amount;
			break;
		case DAILY:
			day += amount;
			break;
		}
		
		// Consolidate weeks, months, and quarters.  Makes scale relationship less complicated.
		// A DateObject should make no assumptions, but reconfigure itself when necessary.
		boolean flag_adjusted = true;
		
		// Repeats until a pass changes nothing, so amounts spanning several years work: MONTHLY
		// 1/2000 decremented by 13 goes to month -12, then month 0 of 1999, then month 12 of 1998.
		while(flag_adjusted)
		{
			flag_adjusted = false;
			
			switch(type)
			{
			case YEARLY:
				// No adjustments made for yearly DateObjects.
				break;
			case QUARTERLY:
				
				if(quarter > 4)
				{
					year++;
					quarter = quarter - 4;
					flag_adjusted = true;
				} else if(quarter < 1)
				{
					year--;
					quarter = quarter + 4;
					flag_adjusted = true;
				}
				
				break;
			case WEEKLY:
				
				// Every year is treated as exactly 52 weeks, here and in getCountFrom.
				if (this.week > 52)
				{
					this.year++;
					this.week = this.week - 52;
					flag_adjusted = true;
				} else if(week < 1)
				{
					this.year--;
					this.week = this.week + 52;
					flag_adjusted = true;
				}
				
				int weekCount = 0;

				month = 0;
				// month becomes the first month whose running day total divided by 7 reaches week;
				// for week 5, January gives 31 / 7 = 4 and February gives 59 / 7 = 8, so month is
				// 2.
				while((weekCount / 7) < week)
				{
					
					month++;
					weekCount += daysInMonth(month, year);
				}
				
				// Figure out quarter
				quarter = (week - 1) / 13 + 1;
				
				break;
			case DAILY:
				
				// Roll the day over into the neighbouring month when it leaves the current one
				if(day > daysInMonth(month, year))
				{
					// Uses the length of the month being left, so day 32 of January becomes day 1
					// of February.
					day = day - daysInMonth(month, year);
					month++;
					flag_adjusted = true;
				} else if(day < 1)
				{
					// The month is decremented before the days are added, so the previous month's
					// length is used; month 0 counts as 31 days, matching December, and the
					// MONTHLY step below turns it into month 12 of the prior year in the same
					// pass.
					month--;
					day = day + daysInMonth(month, year);
					flag_adjusted = true;
				}
				
				
				// Derived for DAILY: days 1 to 15 are half 1, later days are half 2.
				monthhalf = (day > 15) ? 2 : 1;
				
				// Falls through so the month is normalized as well
			case BIMONTHLY:
				// Only BIMONTHLY steps by halves; for DAILY, monthhalf was just derived and must
				// not roll the month.
				if(type == BIMONTHLY)
				{
					if(monthhalf > 2)
					{
						month++;
						monthhalf = monthhalf - 2;
						flag_adjusted = true;
					} else if(monthhalf < 1)
					{
						month--;
						monthhalf = monthhalf + 2;
						flag_adjusted = true;
					}
		
				}
				// Falls through so the month is normalized as well
			case MONTHLY:
				
				if(month > 12)
				{
					year++;
					month = month - 12;
					flag_adjusted = true;
				} else if(month < 1)
				{
					year--;
					month = month + 12;
					flag_adjusted = true;
				} 
				
				// Adjust other values according to the month change (or lack thereof)
				quarter = (month - 1) / 3 + 1;
				
				// Quarter comes from the month (months 1 to 3 are Q1); week is the day of the year
				// in 7-day blocks, so DAILY 2/3 is day 34 and week (34 - 1) / 7 + 1 = 5. getWeek
				// exposes this value only for DAILY.
				int totalDays = 0;
				for(int nn = 1; nn < month; nn++)
				{
					totalDays += daysInMonth(nn, year);
				}
				totalDays += day;
				
				week = (totalDays - 1) / 7 + 1;
				
				break;
			}
		
		}
	}

	/**
	 * Decrement the DateObject by one unit of time, or sampling frequency.
	 */
	public void decrement()
	{
		decrement(1);
	}
	
	/**
	 * Decrement the DateObject by a specified amount for the current measure-of-time
	 * (i.e. time model).
	 * <p>
	 * Sending decrement with a negative value results in the equivalent of sending
	 * increment with the opposite positive value.
	 *
	 * @param amount	Decrement by an arbitrary integer value of time, where
	 * 					<code>1</code> is the magnitude of the DateObject's
	 * 					sampling frequency.
	 */
	public void decrement(int amount)
	{
		increment(-1 * amount);
	}
	
	/**
	 * Get the relative value of DateObject compared to the t=0 DateObject.  Not necessarily the delta from a past instance.
	 *
	 * @return			Number of time steps past version of this DateObject.
	 */
	public int intValue()
	{	
		// With no base the value is 0; with a base of another type it is Integer.MIN_VALUE.
		return getCountFrom(base);
	}
	
	/**
	 * Get the relative value of DateObject compared to the t=0 DateObject.  Not necessarily the delta from a past DateObject.
	 *
	 * @return			Number of time steps past version of this DateObject.
	 */
	public long longValue()
	{
		return new Integer(getCountFrom(base)).longValue();
	}
	
	/**
	 * Get the relative value of DateObject compared to the t=0 DateObject.  Not necessarily the delta from a past DateObject.
	 *
	 * @return			Number of time steps past version of this DateObject.
	 */
	public float floatValue()
	{
		return new Integer(getCountFrom(base)).floatValue();
	}
	
	/**
	 * Get the relative value of DateObject compared to the t=0 DateObject.  Not necessarily the delta from a past DateObject.
	 *
	 * @return			Number of time steps past version of this DateObject.
	 */
	public double doubleValue()
	{
		return new Integer(getCountFrom(base)).doubleValue();
	}
	
	/**
	 * Get a string representation of the DateObject in human readable format
	 * from the type of DateObject being used and members that were previously
	 * specified.
	 * <p>
	 * YEARLY format is shown as [year]
	 * MONTHLY format is shown as [month]/[year]
	 * DAILY format is shown as [month]/[day]/[year], or [day]/[month]/[year] with FMT_DAY_FIRST
	 * WEEKLY format is shown as [week]/[year]
	 * QUARTERLY format is shown as Q[(1-4)]/[year]
	 * BIMONTHLY format is shown as [month].[month half (1-2)]/[year]
	 * <p>
	 * Notice that DAILY and MONTHLY use forward slashes for separation of numerical
	 * digits.  BIMONTHLY uses a fullstop character.
	 *
	 * @return			Human readable date format.
	 */
	public String stringValue()
	{
		StringBuffer returnString = new StringBuffer();
		switch(type)
		{
		case YEARLY:
			returnString.append(Integer.toString(year));
			break;
		case QUARTERLY:
			returnString.append('Q');
			returnString.append(Integer.toString(quarter));
			returnString.append(date_separator);
			returnString.append(Integer.toString(year));
			break;
		case MONTHLY:
			returnString.append(Integer.toString(month));
			returnString.append(date_separator);
			returnString.append(Integer.toString(year));
			break;
		case BIMONTHLY:
			returnString.append(Integer.toString(month));
			returnString.append('.');
			returnString.append(Integer.toString(monthhalf));
			returnString.append(date_separator);
			returnString.append(Integer.toString(year));
			break;
		case WEEKLY:
			returnString.append(Integer.toString(week));
			returnString.append(date_separator);
			returnString.append(Integer.toString(year));
			break;
		case DAILY:
			switch(date_format)
			{
			case FMT_DAY_FIRST:
				returnString.append(Integer.toString(day));
				returnString.append(date_separator);
				returnString.append(Integer.toString(month));
				break;
			default:
				// DEFAULT format is FMT_MONTH_FIRST
				returnString.append(Integer.toString(month));
				returnString.append(date_separator);
				returnString.append(Integer.toString(day));
				break;
			}
			returnString.append(date_separator);
			returnString.append(Integer.toString(year));
			break;
		default:
			// An unknown type gives null, and so does toString.
			return null;
		}	
		
		return returnString.toString();
		
	}

	/**
	 * Get the DateObject type.
	 *
	 * @return			Type of DateObject
	 */
	public int getType()
	{
		return type;
	}
	
	/**
	 * Get base DateObject
	 * 
	 * @return	Base DateObject instance
	 */
	public DateObject getBase()
	{
		return base;
	}
	
	public void setBase(DateObject base)
	{
		this.base = base;
	}
	
	/**
	 * Determine what DateObject model the DateObject uses as a label
	 * and return it as a string.
	 *
	 * @return 			Time model
	 */
	public String getTypeString()
	{
		return getTypeString(this.getType());
	}
	
	/**
	 * Determine what DateObject model the DateObject uses as a label
	 * and return it as a string.
	 *
	 * @return 			Time model
	 */
	public static String getTypeString(int type)
	{
		switch(type)
		{
		case YEARLY:
			return YEARLY_STR;
		case MONTHLY:
			return MONTHLY_STR;
		case QUARTERLY:
			return QUARTERLY_STR;
		case BIMONTHLY:
			return BIMONTHLY_STR;
		case WEEKLY:
			return WEEKLY_STR;
		case DAILY:
			return DAILY_STR;
		}
		
		return null;
	}
	
	/**
	 * Retrieve integer type from string.  Negative values indicate an error.
	 * 
	 * @param   label    DateObject label type
	 * @return           Integer assigned to label, or -1 if invalid
	 */
	public static int getTypeInt(String label)
	{
		// Exact, case-sensitive match on the labels above, so "Annual" maps to YEARLY and "Yearly"
		// gives -1; a null label throws NullPointerException.
		if(label.compareTo(YEARLY_STR) == 0)
		{
			return YEARLY;
		} else if(label.compareTo(MONTHLY_STR) == 0)
		{
			return MONTHLY;
		} else if (label.compareTo(BIMONTHLY_STR) == 0)
		{
			return BIMONTHLY;
		} else if (label.compareTo(QUARTERLY_STR) == 0)
		{
			return QUARTERLY;
		} else if (label.compareTo(WEEKLY_STR) == 0)
		{
			return WEEKLY;
		} else if (label.compareTo(DAILY_STR) == 0)
		{
			return DAILY;
		}
		
		// Return a negative (invalid) integer if a string was not matched
		return -1;
	}
	
	/**
	 * Get the year specified by the DateObject.
	 *
	 * @return					Year specified by DateObject
	 */
	public int getYear()
	{
			return year;
	}
	
	/**
	 * Get the quarter specified by the DateObject.
	 * <p>
	 * A negative value indicates that this parameter has no effect on the DateObject.
	 *
	 * @return					Quarter specified by DateObject
	 */
	public int getQuarter()
	{
		// Only YEARLY reports no quarter; every other type stores or derives one.
		if(type == YEARLY)
			return -1;
		else
			return quarter;
	}
	
	/**
	 * Get the month specified by the DateObject.
	 * <p>
	 * A negative value indicates that this parameter has no effect on the DateObject.
	 *
	 * @return					Month specified by DateObject
	 */
	public int getMonth()
	{
		if(type == YEARLY || type == QUARTERLY)
		{
			return -1;
		} else {
			return month;
		}
	}
	
	/**
	 * Get the half of the month specified by the DateObject.
	 * <p>
	 * A negative value indicates that this parameter has no effect on the DateObject.
	 *
	 * @return					Month (half) specified by DateObject
	 */
	public int getMonthHalf()
	{
		if(type == YEARLY || type == QUARTERLY || type == MONTHLY)
		{
			return -1;
		} else {
			return monthhalf;
		}
	}
	
	/**
	 * Get the week specified by the DateObject.  If neither a day nor a week was specified, a negative value will result signifying that either field has no effect on the DateObject.
	 *
	 * @return					Week stored by DateObject
	 */
	public int getWeek()
	{
		if ((type == WEEKLY) || (type == DAILY))
			return week;
		else
			return -1;
	}
	
	/**
	 * Get the day of the month specified by the DateObject.
	 * <p>
	 * A negative value indicates that this parameter has no effect on the DateObject.
	 *
	 * @return					Day of month specified by DateObject
	 */
	public int getDay()
	{
		if(type != DAILY)
		{
			return -1;
		} else {
			return day;
		}
	}

	/**
	 * Get the difference, in time steps, of this DateObject from a specified date.  These time steps are in relation to the sampling frequency of this DateObject.
	 *
	 * @param   date		Date to get the count from.
	 * @return  			Delta from specified date, or <code>Integer.MIN_VALUE</code> if the types are incompatible.
	 */
	public int getCountFrom(DateObject date)
	{	
		int delta = 0;
		
		// A null date counts as distance 0, which is what intValue returns for an object without a
		// base.
		if(date == null) return 0;
		
		if(date.getType() != type)
		{
			System.err.print("Incompatible DateObject Types");
			// The message goes to standard error without a trailing newline.
			return Integer.MIN_VALUE;
		}
		
		// Since type was forced to be equal, adjustments can be made reflexively
		switch(type)
		{
		case YEARLY:
			delta = year - date.getYear();
		
			break;
		case QUARTERLY:
			delta = 4 * (year - date.getYear()) + (quarter - date.getQuarter());
		
			break;
		case MONTHLY:
			delta = 12 * (year - date.getYear()) + (month - date.getMonth());
		
			break;
		case BIMONTHLY:
			// 24 halves per year and 2 per month: 3.2/2000 measured from 1.1/2000 is 2 * 2 + 1 =
			// 5.
			delta = 24 * (year - date.getYear()) + 2 * (month - date.getMonth())
			+ (monthhalf - date.getMonthHalf());
		
			break;
		case WEEKLY:
			delta = 52 * (year - date.getYear()) + week - date.getWeek();
		
			break;
		case DAILY:
		{
			long daysOther = 0;
			long daysCurrent = 0; // in relation to same year as daysOther
			
			if((date.getYear() < 0) || (this.getYear() < 0))
			{
				System.err.println("Error: DAILY DateObject types cannot utilize negative years.");
				// Negative years give 0 rather than Integer.MIN_VALUE.
				return 0;
			}
			
			// Both dates are counted in days from year 0, so these loops run once per year; the
			// totals are kept in long, and only their difference is cast to int.
			for(int nn = 0; nn < date.getYear(); nn++)
			{
				daysOther += getDaysInYear(nn);
			}
			
			// Add number of days using months in the previous year of "other"
			for(int nn = 1; nn < date.getMonth(); nn++)
			{
				daysOther += daysInMonth(nn, date.getYear());
			}
			
			// Add days in the month and year of "other"
			daysOther += date.getDay();
			
			for(int nn = 0; nn < this.getYear(); nn++)
			{
				daysCurrent += getDaysInYear(nn);
			}
			
			// Add number of days using months in the previous year of "current"
			for(int nn = 1; nn < this.getMonth(); nn++)
			{
				daysCurrent += daysInMonth(nn, this.getYear());
			}
			
			// Add days in the month and year of "current"
			daysCurrent += this.getDay();
			
			delta = (int)(daysCurrent - daysOther);
		}
			
			
			break;
		}
		
	
		return delta;
	}
	
	/**
	 * Get the human-readable contents of the DateObject, as given by stringValue().
	 */
	public String toString()
	{
		return this.stringValue();
	}
}
