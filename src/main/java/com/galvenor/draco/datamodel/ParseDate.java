package com.galvenor.draco.datamodel;

/**
 * Splits a free-text date into the parts a DateObject needs. Each getter sets the tokens it
 * consumes to null, so the getters called after it skip them.
 */
public class ParseDate {


/**
 * Parses a date string into its constituent parts
 */
public static DateObject ParseTextToDate(String maintoken, int datatype) {
	String tokens[];
	int Year = 0;
	int Quarter = 0;
	int Month = 0;
	int MonthHalf = 0;
	int Week = 0;
	int Day = 0;
	
	// Splits on any run of whitespace, commas, slashes, hyphens or colons, so "2004-03-15" becomes
	// "2004", "03" and "15".
	tokens = maintoken.split("[\\s , / \\- :]+");
	
	// The year is read first so its token is cleared before the other parts look for numbers.
	Year = GetYear(tokens);

	switch(datatype) {
		case DateObject.QUARTERLY:
			Quarter = GetQuarter(tokens);
			break;
		// In daily mode the day token is cleared before GetMonth takes the first token that is
		// left.
		case DateObject.DAILY: // falls through to also read the month
			Day = GetDay(tokens);
		case DateObject.MONTHLY:
			Month = GetMonth(tokens);
			break;
		case DateObject.BIMONTHLY:
			// The half-month is read first because it may rewrite its token to the plain month
			// number that GetMonth then reads.
			MonthHalf = GetMonthHalf(tokens);
			Month = GetMonth(tokens);
			break;
		case DateObject.WEEKLY:
			Week = GetWeek(tokens);
			break;
		default:
			break;
	}

	// Parts not read for this type stay 0, and parts that could not be read are Integer.MIN_VALUE.
	return new DateObject(datatype, Year, Quarter, Month, MonthHalf, Week, Day);
}

/**
 * Takes the year from the first or last token and clears that token. A lone token must parse as a
 * number, or the exception reaches the caller, and that lone token is not cleared. Non-numeric
 * tokens are marked Integer.MIN_VALUE.
 */
private static int GetYear(String tokenlist[]) {
	/* Single token string: it must be the year. */
	if (tokenlist.length == 1) {
		return new Integer(tokenlist[0]).intValue();	
	}
	
	/* Convert the tokens to numbers where possible. */
	int tokennumericlist[] = new int[tokenlist.length];
	for (int i = 0; i < tokennumericlist.length; i++) {
		try {
			tokennumericlist[i] = new Integer(tokenlist[i]).intValue();
		} catch (NumberFormatException e) {
			tokennumericlist[i] = Integer.MIN_VALUE;
		}
	}

	/* Compare the first and the last token. */
	int [] NumericLeader = new int[2];
	NumericLeader[0] = tokennumericlist[0];
	NumericLeader[1] = tokennumericlist[tokennumericlist.length - 1];
 
	// For example, "Q3 2004" takes 2004 from the right, "2004 Q3" takes it from the left, "2004 3"
	// takes 2004 because it is above 52, and "5 12" falls through to the last token, 12.
	if (NumericLeader[0] == Integer.MIN_VALUE) {
		/* These are probably quarters - grab the year number from the right */
		tokenlist[tokenlist.length - 1] = null;
		return NumericLeader[1];
	}
	if (NumericLeader[1] == Integer.MIN_VALUE) {
		/* This is hopefully a year on the left here, and a quarter on the right. */
		tokenlist[0] = null;
		return NumericLeader[0];
	} else {
		/* Both of these are intact - have to use more complicated logic. */
		if (NumericLeader[0] > 52 || NumericLeader[0] < 0) {
			tokenlist[0] = null;
			return NumericLeader[0]; 
		}
		if (NumericLeader[1] > 52 || NumericLeader[1] < 0) {
			tokenlist[tokenlist.length - 1] = null;
			return NumericLeader[1]; 
		}
		/* Not an easy answer. Let's take the last. */
		tokenlist[tokenlist.length - 1] = null;
		return NumericLeader[1]; 
	}
}	

/**
 * Takes the first token not yet cleared, as a number or else as a month name. An unknown name
 * gives Integer.MIN_VALUE. If every token was cleared, the name lookup receives null and throws.
 */
private static int GetMonth(String tokenlist[]) {
	// Either a single-token string, or a two token string splitting up
	// the number of the month.
	
	String testMonthString = null;

	for (int i = 0; i < tokenlist.length; i++) {
		if (tokenlist[i] != null) {
			testMonthString = tokenlist[i];
			break;
		}
	}

	try {
		return new Integer(testMonthString).intValue();
	} catch (NumberFormatException e) {
		// Probably a month name. Let's use MonthText.
		int MonthNum = MonthText.GetMonthFromText(testMonthString);
		if (MonthNum == -1) {
			MonthNum = Integer.MIN_VALUE;
		} 
		return MonthNum;
	} 

}

private static int GetMonthHalf(String tokenlist[]) {
	// Either a two-token string, or a longer list whose first number
	// gives the half of the month.
	
	int NumericLeader[];

	// With two tokens the year has already been cleared, so the remaining token carries both the
	// month and the half.
	if (tokenlist.length == 2) {
		int Value = Integer.MIN_VALUE;
		int index = 0;
		String checkstring = null;
		if (tokenlist[0] != null) {
			checkstring = tokenlist[0];
			index = 0;
		} else {
			checkstring = tokenlist[1];
			index = 1;
		}

		if (checkstring == null) {
			return Integer.MIN_VALUE;
		}

		// "3.5" leaves the month token as "3" and gives half 2, while "3.0" gives half 1.
		if (checkstring.indexOf('.') != -1) {
			String dtokens[] = checkstring.split("\\.");
			tokenlist[index] = dtokens[0];
			try {
				Value = new Integer(dtokens[1]).intValue();
			} catch (NumberFormatException e) {
				return Integer.MIN_VALUE;
			}
			return DecipherMonthHalf(Value);
		} else {
			try {
				Value = new Integer(checkstring).intValue ();
			} catch (NumberFormatException e) {
				return Integer.MIN_VALUE;
			}
			/* The value encodes the month as Value/2 and the half as the remainder. */
			tokenlist[index] = new Integer(Value/2).toString();
			// "7" leaves the month token as "3" with half 2, and "6" gives month 3 with half 1.
			return (Value % 2) + 1;
		}
	}

	// For longer lists the first numeric token gives the half and is cleared. With no numeric
	// token at all, index 0 is used and the result is Integer.MIN_VALUE.
	int tokennumericlist[] = new int[tokenlist.length];
	for (int i = 0; i < tokennumericlist.length; i++) {
		try {
			tokennumericlist[i] = new Integer(tokenlist[i]).intValue();
		} catch (NumberFormatException e) {
			tokennumericlist[i] = Integer.MIN_VALUE;
		}
	}
	NumericLeader = new int[2];
	int NumericLeaderCount = 0;
	for (int i = 0; i < tokennumericlist.length && NumericLeaderCount < 2; i++) {
		if (tokennumericlist[i] != Integer.MIN_VALUE) {
			NumericLeader[NumericLeaderCount] = i;
			NumericLeaderCount++;
		}
	}

	tokenlist[NumericLeader[0]] = null;
	if (NumericLeaderCount == 1) {
		return DecipherMonthHalf(tokennumericlist[NumericLeader[0]]);
	}

	return DecipherMonthHalf(tokennumericlist[NumericLeader[0]]);
}

/**
 * 0 or 1 gives the first half, 2 or 5 gives the second half, and anything else gives
 * Integer.MIN_VALUE.
 */
private static int DecipherMonthHalf(int input) {
	if (input != 0 && input != 1) {
		if (input == 5 || input == 2) {
			return 2;
		} else {
			return Integer.MIN_VALUE;
		}
	} else {
		return 1;
	}
} 

/**
 * Strips ASCII letters from every live token, so "Q3" becomes "3" and "1st" becomes "1", then
 * returns the first number found. Cleared tokens fail to parse and are skipped. The token used is
 * not cleared.
 */
private static int GetQuarter(String tokenlist[]) {
	// Might be Q1, 1st Quarter, "Quarter 1", etc. Remove the non-numeric
	// elements.
	
	for (int i = 0; i < tokenlist.length; i++) {
		if (tokenlist[i] != null) {
			tokenlist[i] = ClearText(tokenlist[i]);
		}
	}

	int tokennumericlist[] = new int[tokenlist.length];
	for (int i = 0; i < tokennumericlist.length; i++) {
		try {
			tokennumericlist[i] = new Integer(tokenlist[i]).intValue();
		} catch (NumberFormatException e) {
			tokennumericlist[i] = Integer.MIN_VALUE;
		} 
	}

	for (int i = 0; i < tokennumericlist.length; i++) {
		if (tokennumericlist[i] != Integer.MIN_VALUE) {
			return new Integer(tokennumericlist[i]).intValue();
		}
	}
	
	return Integer.MIN_VALUE;
}

/**
 * Uses the same rule as quarters, so "W12" gives 12.
 */
private static int GetWeek(String tokenlist[]) {
	return GetQuarter(tokenlist);
}

/**
 * A single numeric token is the day. Otherwise, of the first two numbers, one above 12 cannot be a
 * month and is taken as the day. When both are 12 or less the configured format decides: "03 04"
 * gives 3 day-first, 4 month-first, and Integer.MIN_VALUE for any other format.
 */
private static int GetDay(String tokenlist[]) {
	// Has to be numbers, so just grab two leading numbers.

	int tokennumericlist[] = new int[tokenlist.length];
	int tokencount = 0;
	for (int i = 0; i < tokennumericlist.length; i++) {
		try {
			tokennumericlist[i] = new Integer(tokenlist[i]).intValue();
			tokencount++;
		} catch (NumberFormatException e) {
			tokennumericlist[i] = Integer.MIN_VALUE;
		}
	}

	if (tokencount == 1) {
		for (int i = 0; i < tokennumericlist.length; i++) {
			if (tokennumericlist[i] != Integer.MIN_VALUE) {
				tokenlist[i] = null;
				return tokennumericlist[i];
			}
		}
	}

	int NumericLeader[] = new int[2];
	int NumericLeaderCount = 0;
	for (int i = 0; i < tokennumericlist.length && NumericLeaderCount < 2; i++) {
		if (tokennumericlist[i] != Integer.MIN_VALUE) {
			NumericLeader[NumericLeaderCount] = i;
			NumericLeaderCount++;
		}
	}

	if (tokennumericlist[NumericLeader[0]] > 12) {
		tokenlist[NumericLeader[0]] = null;
		return tokennumericlist[NumericLeader[0]];
	} else if (tokennumericlist[NumericLeader[1]] > 12) {
		tokenlist[NumericLeader[1]] = null;
		return tokennumericlist[NumericLeader[1]];
	} else {
		// Ambiguous: the configured date format decides which number is the day.
		if (DateObject.getDateFormat() == DateObject.FMT_DAY_FIRST) {
			tokenlist[NumericLeader[0]] = null;
			return tokennumericlist[NumericLeader[0]];
		} else if (DateObject.getDateFormat() == DateObject.FMT_MONTH_FIRST) {
			tokenlist[NumericLeader[1]] = null;
			return tokennumericlist[NumericLeader[1]];
		} else {
			return Integer.MIN_VALUE;
		}
	}

}

private static String ClearText(String input) {
	return input.replaceAll("[a-zA-Z]", "");
}


}
