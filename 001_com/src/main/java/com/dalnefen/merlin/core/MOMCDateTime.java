/*
 * Extends GregorianCalendar with a loose text parser and fixed string forms. valueOf splits a
 * string into runs of digits and sends each run to a date list or a time list, depending on the
 * last separator seen, then builds an instance from the parsed fields. toString joins
 * getDateString and getTimeString into yyyy-MM-dd HH:mm:ss.
 */
package com.dalnefen.merlin.core;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class MOMCDateTime 
    extends GregorianCalendar
{
	/**
	 * Throws MOMCDateFormatException only when neither exactly three date numbers nor at least two
	 * time numbers parse; any field that is not parsed stays 0.
	 */
	public static MOMCDateTime valueOf(String dateString)
		throws MOMCDateFormatException
	{
		boolean						throwException = true;
		List<String>				tokens = null, timeTokens = null;
		boolean						inDateFlag = false;
		int							year = 0, month = 0, day = 0;
		int							hour = 0, minute = 0, second = 0;
		
		tokens = new ArrayList<String>(3);
		timeTokens = new ArrayList<String>(3);
		
		int							len = dateString.length();
		int							startTokenIndex = 0;

		// A run of digits becomes a token when a non-digit or the end of the string closes it. The
		// run goes to tokens if the last separator seen was '/', '-' or '.', and to timeTokens
		// otherwise; a space leaves that choice unchanged. Trace for "2001-03-17 07:12:00": "2001"
		// and "03" close at '-', and "17" closes at the space while the date flag is still set,
		// giving [2001, 03, 17]. Then "07" and "12" close at ':' and "00" closes at the end of the
		// string, giving [07, 12, 00].
		for(int index = startTokenIndex;index < len;index++) {
			char						curChar = dateString.charAt(index);
			boolean						isNumeric = 
				(curChar >= '0' && curChar <= '9');
			boolean						lastCharInString = 
				((index + 1) >= len);
			
			if(isNumeric && (!lastCharInString))continue; // collect digits
			if(curChar == '/' ||
				curChar == '-' ||
				curChar == '.') {
				inDateFlag = true;
			}
			else if(curChar == ':') {
				inDateFlag = false;
			}
			
			int				toIndex = index;

			if(isNumeric && lastCharInString) toIndex++; // include the final digit
			
			// Two non-digits in a row, such as a separator followed by a space, give an empty
			// range, so nothing is added.
			if(startTokenIndex < toIndex) {
				if(inDateFlag) {
					tokens.add(dateString.substring(startTokenIndex,toIndex));
				} else {
					timeTokens.add(dateString.substring(startTokenIndex,toIndex));
				}
			}
			
			startTokenIndex = index + 1; // next token index
		}
		if(tokens.size() == 3) {// valid date exists
			try {
				year = Integer.parseInt(tokens.get(0));
				// Calendar months are zero-based, so "03" becomes 2 for March.
				month = Integer.parseInt(tokens.get(1)) - 1;
				day = Integer.parseInt(tokens.get(2));
				throwException = false;
			} catch(NumberFormatException nfe) { ; }
		}
		if(timeTokens.size() >= 2) {
			try {
				hour = Integer.parseInt(timeTokens.get(0));
				minute = Integer.parseInt(timeTokens.get(1));
				// Seconds are optional; "07:12" gives second 0.
				if(timeTokens.size() > 2) second = Integer.parseInt(timeTokens.get(2));
				throwException = false;
			} catch(NumberFormatException nfe) { ; }
		}
		// Throw only if neither a date nor a time could be parsed.
		if(throwException) throw new MOMCDateFormatException(
			"Could not parse the specified date: " + dateString);
		return new MOMCDateTime(year,month,day,hour,minute,second);
	}

    public MOMCDateTime() {
        super();
        _init();
    }
	public MOMCDateTime(Date date) {
		super();
		setTime(date);
		_init();
	}
	/**
	 * The month is zero-based, as GregorianCalendar expects.
	 */
	public MOMCDateTime(int year,int month,int date,int hour,int minute,int second) {
		super(year,month,date,hour,minute,second);
		_init();
	}
	public MOMCDateTime(Locale locale) {
		super(locale);
		_init();
	}
	public MOMCDateTime(TimeZone timezone) {
		super(timezone);
		_init();
	}
	public MOMCDateTime(TimeZone timezone,Locale locale) {
		super(timezone,locale);
		_init();
	}

	/**
	 * Uses the SHORT style of the default locale, so the pattern varies with the locale.
	 */
	public String getShortDateString() { // 3/17/01
		DateFormat					dFormat = 
			DateFormat.getDateInstance(DateFormat.SHORT);
		return dFormat.format(getTime());
	}

	/**
	 * Leniency is forced and the date resolved under it, so that day 1 rolls back into the
	 * previous year, then the caller's setting is restored.
	 */
	public void setToYesterday() {
		boolean								wasLenient = isLenient();
		
		setLenient(true);
		set(GregorianCalendar.DAY_OF_YEAR,get(GregorianCalendar.DAY_OF_YEAR) - 1);
		complete();
		setLenient(wasLenient);
	}

	/**
	 * Built from the instant alone, so the copy uses the default time zone and locale rather than
	 * this instance's own.
	 */
	public Object clone() {
		return new MOMCDateTime(getTime());
	}
	
    public String toString() {
		return getDateString() + " " + getTimeString();
	}
	
    /**
     * The year is padded to at least four digits with grouping turned off, so 2001 never gets a
     * thousands separator. The month is shifted back to 1-based and padded, so March 7 gives
     * 03-07.
     */
    protected String getDateString() { // 2001-03-17
    	NumberFormat				yearFormat = NumberFormat.getIntegerInstance();
    	NumberFormat				twoDigitFormat = NumberFormat.getIntegerInstance();
    	int							year = get(GregorianCalendar.YEAR);
    	int							month = get(GregorianCalendar.MONTH) + 1;
    	int							day = get(GregorianCalendar.DATE);
    	
    	yearFormat.setMinimumIntegerDigits(4);
    	yearFormat.setGroupingUsed(false);
    	twoDigitFormat.setMinimumIntegerDigits(2);
    	return yearFormat.format((long)year) + "-" +
    		twoDigitFormat.format((long)month) + "-" +
    		twoDigitFormat.format((long)day);
    }
	
	/**
	 * Uses the 24-hour HOUR_OF_DAY field, so 7 pm prints as 19; each field is padded to two
	 * digits.
	 */
	protected String getTimeString() { // 07:12:00
		NumberFormat				twoDigitFormat = NumberFormat.getIntegerInstance();
    	int							hours = get(GregorianCalendar.HOUR_OF_DAY);
    	int							minutes = get(GregorianCalendar.MINUTE);
    	int							seconds = get(GregorianCalendar.SECOND);
    	
    	twoDigitFormat.setMinimumIntegerDigits(2);
    	return twoDigitFormat.format((long)hours) + ":" +
    		twoDigitFormat.format((long)minutes) + ":" +
    		twoDigitFormat.format((long)seconds);
	}
	
	/**
	 * Returns true when every character is a plain space, and also for the empty string. The loop
	 * stops at the first other character, and a tab counts as other.
	 */
	private static boolean _isSpacesString(String checkStr) {
		boolean			retVal = true;
		
		for(int i = 0,size = checkStr.length();retVal && i < size;i++) {
			if(checkStr.charAt(i) != ' ')retVal = false;
		}
		return retVal;
	}
	
	private void _init() {
	}
}
