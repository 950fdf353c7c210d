/*
 * Turns a text token into a month number from 1 to 12, or -1 if it names no month. It lowercases
 * the token, then tests the months in calendar order, returning on the first month with an English
 * name, English abbreviation or Spanish name that appears anywhere in the token.
 */
package com.galvenor.draco.datamodel;

import java.util.Calendar;

public class MonthText {
private final static String [] JANUARY = {
	"january", "jan", "enero"
	};
private final static String [] FEBRUARY = {
	"february", "feb", "febrero"
	};
private final static String [] MARCH = {
	"march", "mar", "marzo"
	};
private final static String [] APRIL = {
	"april", "apr", "abril"
	};
/**
 * May has no separate short form, because "may" is already three letters.
 */
private final static String [] MAY = {
	"may", "mayo"
	};
private final static String [] JUNE = {
	"june", "jun", "junio"
	};
private final static String [] JULY = {
	"july", "jul", "julio"
	};
private final static String [] AUGUST = {
	"august", "aug", "agosto"
	};
private final static String [] SEPTEMBER = {
	"september","sep","sept","septiembre"
	};
private final static String [] OCTOBER = {
	"october","oct", "octubre"
	};
private final static String [] NOVEMBER = {
	"november","nov", "noviembre"
	};
private final static String [] DECEMBER = {
	"december","dec", "diciembre"
	};

/**
 * Matching is by substring, so a token naming two months gets the earlier one, since January is
 * tested first.
 */
public static int GetMonthFromText(String token) {
	String MonthToken = token.toLowerCase();

	if (CheckMonth(MonthToken, JANUARY)) {
		// Calendar month constants start at zero, so adding one gives the usual number:
		// Calendar.JANUARY is 0, so January returns 1.
		return Calendar.JANUARY+1;
	} else if (CheckMonth(MonthToken, FEBRUARY)) {
		return Calendar.FEBRUARY+1;
	} else if (CheckMonth(MonthToken, MARCH)) {
		return Calendar.MARCH+1;
	} else if (CheckMonth(MonthToken, APRIL)) {
		return Calendar.APRIL+1;
	} else if (CheckMonth(MonthToken, MAY)) {
		return Calendar.MAY+1;
	} else if (CheckMonth(MonthToken, JUNE)) {
		return Calendar.JUNE+1;
	} else if (CheckMonth(MonthToken, JULY)) {
		return Calendar.JULY+1;
	} else if (CheckMonth(MonthToken, AUGUST)) {
		return Calendar.AUGUST+1;
	} else if (CheckMonth(MonthToken, SEPTEMBER)) {
		return Calendar.SEPTEMBER+1;
	} else if (CheckMonth(MonthToken, OCTOBER)) {
		return Calendar.OCTOBER+1;
	} else if (CheckMonth(MonthToken, NOVEMBER)) {
		return Calendar.NOVEMBER+1;
	} else if (CheckMonth(MonthToken, DECEMBER)) {
		return Calendar.DECEMBER+1;
	} else {
		// An empty token matches no alias, so it also ends here.
		return -1;
	}
}

/**
 * True if any alias occurs anywhere in the token, so "15-jan" and "marzo" both match.
 */
private static boolean CheckMonth(String token, String [] MonthArray) {
	for (int i = 0; i < MonthArray.length; i++) {
		if (token.indexOf(MonthArray[i]) != -1) {
			return true;
		}
	}
	return false;
}


}
