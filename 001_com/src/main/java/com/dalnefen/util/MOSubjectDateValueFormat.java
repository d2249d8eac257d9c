/*
 * Holds a date as separate day, month and year ints and converts it between a dash-separated
 * year-month-day value and a slash-separated month/day/year display string. Parsing either form
 * resets all three fields, with absent or non-numeric parts becoming zero; the display form drops
 * zero parts and widens short years around the current year.
 */
package com.dalnefen.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;

public class MOSubjectDateValueFormat
{
	private NumberFormat _twoDigitFormat;
	private NumberFormat _fourDigitFormat;
	private int _day;
	private int _month;
	private int _year;


	public MOSubjectDateValueFormat()
	{
		_init();
	}

	/**
	 * Unlike the display form, zero fields are still written, padded as "0000" or "00".
	 */
	public Object getValue()
	{
		return new StringBuffer().append(_fourDigitFormat.format(getYear())).
				append("-").append(_twoDigitFormat.format(getMonth())).
				append("-").append(_twoDigitFormat.format(getDay())).toString();
	}

	/**
	 * Missing or non-numeric parts become 0; for example "2004-7" gives year 2004, month 7, day 0.
	 */
	public void setValue(Object merlinFormat)
	{
		int year = 0;
		int month = 0;
		int day = 0;

		String[] comps = merlinFormat.toString().split("-");
		if (comps.length >= 1)
			year = getIntValue(comps[0]);
		if (comps.length >= 2)
			month = getIntValue(comps[1]);
		if (comps.length >= 3)
			day = getIntValue(comps[2]);

		setMonth(month);
		setDay(day);
		setYear(year);
	}

	public String getFormattedValue()
	{
		return createFormattedDateString(getMonth(),getDay(),getYear());
	}

	public void setFormattedValue(String subjDateStr)
	{
		takeDateComponentsFromFormattedString(subjDateStr);
	}

	public int getMonth()
	{
		return _month;
	}

	public void setMonth(int month)
	{
		_month = month;
	}

	public int getDay()
	{
		return _day;
	}

	public void setDay(int day)
	{
		_day = day;
	}

	public int getYear()
	{
		return _year;
	}

	public void setYear(int year)
	{
		_year = year;
	}

	/**
	 * Zero fields are left out and the remaining ones joined with slashes; for example month 3,
	 * day 0, year 2004 gives "03/2004".
	 */
	protected String createFormattedDateString(int month,int day,int year)
	{
		if (month == 0 && day == 0 && year == 0)
			return "";
	
		StringBuffer buff = new StringBuffer(64);
		if (month != 0)
			buff.append(_twoDigitFormat.format(month));
		if (day != 0)
		{
			if (buff.length() > 0)
				buff.append('/');
			buff.append(_twoDigitFormat.format(day));
		}
		if (year != 0)
		{
			if (buff.length() > 0)
				buff.append('/');
			buff.append(_fourDigitFormat.format(year));
		}
		return buff.toString();
	}

	/**
	 * Uses only the last two digits of the current year: if that is 24, then 29 becomes 1929 and
	 * 28 becomes 2028.
	 */
	protected int fixTwoDigitYear(int year)
	{
		Calendar cal = Calendar.getInstance();
		int thisYear = cal.get(Calendar.YEAR);
		thisYear = thisYear - ((thisYear / 100) * 100);

		if (year >= thisYear + 5)
			year += 1900;
		else
			year += 2000;
		return year;
	}

	protected int getIntValue(String str)
	{
		try
		{
			return Integer.parseInt(str);
		}
		catch (NumberFormatException nfe)
		{
			return 0;
		}
	}

	/**
	 * One part is a year, two are month and year, three or more are month, day and year. A year
	 * part shorter than four characters is widened. Null or empty input sets all fields to zero.
	 */
	protected void takeDateComponentsFromFormattedString(String dateStr)
	{
		int month = 0;
		int day = 0;
		int year = 0;
		if (dateStr != null && dateStr.length() > 0)
		{
			String[] comps = dateStr.split("/");
			if (comps.length == 1)
			{
				year = getIntValue(comps[0]);
				if (comps[0].length() < 4)
					year = fixTwoDigitYear(year);
			}
			else if (comps.length == 2)
			{
				String first = comps[0];
				String second = comps[1];
				month = getIntValue(first);
				year = getIntValue(second);

				if (second.length() < 4)
					year = fixTwoDigitYear(year);
			}
			else if (comps.length >= 3)
			{
				month = getIntValue(comps[0]);
				day = getIntValue(comps[1]);
				year = getIntValue(comps[2]);

				if (comps[2].length() < 4)
					year = fixTwoDigitYear(year);
			}
		}



		setMonth(month);
		setDay(day);
		setYear(year);
	}


	private void _init()
	{
		_twoDigitFormat = new DecimalFormat("00");
		_fourDigitFormat = new DecimalFormat("0000");
	}
}
