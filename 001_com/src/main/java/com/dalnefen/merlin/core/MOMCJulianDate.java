/*
 * Converts a GregorianCalendar date-time to and from text made of a day number, a dot and a
 * fraction of the day. Day numbers count from year one, with Julian leap rules before 1582 and
 * Gregorian rules after, and are shifted 10 days past OCT_4_1582. The text form offsets them from
 * 31 December 1900 by MERLIN_JULIAN_DELTA. valueOf parses, toString formats, and equals compares
 * the formatted strings.
 */
package com.dalnefen.merlin.core;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class MOMCJulianDate
        extends GregorianCalendar {

    /**
     * Starts from the current time; parsing then sets the date, hour, minute and second and leaves
     * milliseconds as they were.
     */
    public static MOMCJulianDate valueOf(String str)
            throws MOMCDateFormatException
    {
        MOMCJulianDate retVal = new MOMCJulianDate();
        retVal.setFromMerlinJulianDateTime(str);

        return retVal;
    }

    public MOMCJulianDate() {
        super();
        _init();
    }

    public MOMCJulianDate(Date date) {
        super();
        setTime(date);
        _init();
    }

    public MOMCJulianDate(Locale locale) {
        super(locale);
        _init();
    }

    public MOMCJulianDate(TimeZone timezone) {
        super(timezone);
        _init();
    }

    public MOMCJulianDate(TimeZone timezone, Locale locale) {
        super(timezone, locale);
        _init();
    }

    public void setFromMerlinJulianDateTime(String merlinJulian)
            throws MOMCDateFormatException {

        // The input "." splits into no tokens and fails the check below, while a non-numeric day
        // part throws NumberFormatException from parseLong instead.
        String[] tokens = merlinJulian.split("\\.");

        if (tokens.length < 1) {
            throw new MOMCDateFormatException("Parse error with Merlin Julian date-time (\"" +
                    merlinJulian + "\").");
        }

        // parse the date portion of the date / time string
        String dateStr = tokens[0];
        // The day number is now relative to 31 December 1900, and setFromDayNumber turns it into
        // an absolute one.
        long dayNumber = Long.parseLong(dateStr) - MERLIN_JULIAN_DELTA;

        setFromDayNumber(dayNumber);

        String timeStr = "0";
        if (tokens.length > 1) {
            timeStr = tokens[1];
        }

        // The digits after the dot are read as a decimal fraction, so "5" and "50000" both mean
        // half a day: 0.5 * 86400 = 43200 seconds, or 12:00:00.
        String fractionOfDayStr = "0." + timeStr;
        double fractionOfDay = Double.parseDouble(fractionOfDayStr);
        fractionOfDay *= 24 * 60 * 60;

        // get the seconds value
        int seconds = (int)fractionOfDay;
        // now extract the hour
        int hour = seconds / ( 60 * 60);
        seconds -= (hour * 60 * 60);
        // now extract the minutes
        int minute = seconds / 60;
        seconds -= (minute * 60);

        // set the various components into the calendar object
        set(Calendar.HOUR_OF_DAY, hour);
        set(Calendar.MINUTE, minute);
        set(Calendar.SECOND, seconds);
    }

    public String getMerlinJulianDateTime() {
        long dayNumber = getDayNumber(this);
        Calendar to1900Cal = GregorianCalendar.getInstance();
        to1900Cal.set(1900, GregorianCalendar.DECEMBER, 31, 0, 0, 0);
        // The day number is counted from 31 December 1900 and then offset by the delta, so that
        // day at midnight formats as "2415385.00000".
        dayNumber -= getDayNumber(to1900Cal);
        dayNumber += MERLIN_JULIAN_DELTA;

        double timeFraction = get(Calendar.HOUR_OF_DAY) * 60 * 60 +
                get(Calendar.MINUTE) * 60 + get(Calendar.SECOND);
        timeFraction /= (24 * 60 * 60);

        // Truncated to 1/100000 of a day: 00:00:36 is 36/86400 = 0.000416..., so timePart is 41,
        // which is padded below to "00041".
        long timePart = (long)(timeFraction * 100000);

        // the time part is a decimal fraction of the day, so keep its
        // leading zeros
        String timeStr = Long.toString(timePart);
        while (timeStr.length() < 5) {
            timeStr = "0" + timeStr;
        }

        String result = new String(Long.toString(dayNumber) + "." +
                timeStr);

        return result;
    }

    /**
     * Equality compares the formatted strings, so milliseconds and time zone are ignored once the
     * local day and fraction match.
     */
    public boolean equals(Object other) {
        boolean retVal = (other == this);

        if (!retVal) {
            if (other instanceof MOMCJulianDate) {
                retVal = (toString().equals(other.toString()));
            }
        }

        return retVal;
    }

    public String toString() {
        return getMerlinJulianDateTime();
    }

    /**
     * Values below 200 * 365 are taken as relative to 31 December 1900 and made absolute; only the
     * year, month and day are set.
     */
    protected void setFromDayNumber(long day_num) {
        int yy = (int)( day_num / 365L );

        if (yy < 200) {
            Calendar to1900Cal = GregorianCalendar.getInstance();
            to1900Cal.set(1900, GregorianCalendar.DECEMBER, 31, 0, 0, 0);
            long daysTo1900 = getDayNumber(to1900Cal);
            day_num += daysTo1900;
            yy = (int)( day_num / 365L );
        }

        if (day_num > OCT_4_1582) {
            day_num += 10;
        }

        // Estimates the day of the year by removing leap days; past 1700 the century terms and the
        // 12-day correction from getDayNumber are undone.
        long days_left = day_num % 365L;

        days_left -= (yy / 4);

        if (yy > 1700) {
            days_left += (yy / 100);
            days_left -= (yy / 400);
            days_left -= 12;
        }

        // Borrows whole years until the remainder is positive, which leaves yy one too low, hence
        // the increment.
        while (days_left <= 0) {
            if (isYearLeap(yy)) {
                yy--;
                days_left += 366;
            }
            else {
                yy--;
                days_left += 365;
            }
        }

        yy++;
        int dd = (int)days_left;
        // Subtracts month lengths until the remainder fits; mm ends 1-based and is then made
        // 0-based for Calendar.
        int mm = 0;
        if (isYearLeap(yy)) {
            for ( int i = 1 ; i <= 12 ; i++) {
                mm = i;
                if (dd <= _daysInMonthLeap[i]) {
                    break;
                }
                dd -= _daysInMonthLeap[i];
            }
        }
        else {
            for ( int i = 1 ; i <= 12 ; i++) {
                mm = i;
                if (dd <= _daysInMonth[i]) {
                    break;
                }
                dd -= _daysInMonth[i];
            }
        }

        mm--;
        set(yy, mm, dd);
    }

    /**
     * Counts days from the start of year one: 365 for each earlier year, plus leap days, plus
     * earlier months, plus the day of the month.
     */
    protected long getDayNumber(Calendar cal) {
        int yy = cal.get(Calendar.YEAR);
        int mm = cal.get(Calendar.MONTH) + 1;

        long day_num = (yy - 1) * 365L;
        day_num += ((yy - 1) / 4);
        day_num -= ((yy - 1) / 100);
        day_num += ((yy - 1) / 400);

        // After 1582, adding 12 = 1581/100 - 1581/400 = 15 - 3 restores the century leap days kept
        // under the Julian rule; for earlier years the century terms simply cancel.
        if ((yy - 1) > 1582) {
            day_num += 12;
        }
        else {
            day_num += ((yy - 1) / 100);
            day_num -= ((yy - 1) / 400);
        }

        // Adds the lengths of the earlier months, so March in a common year adds 28 + 31 = 59.
        if (mm > 0) {
            if (isYearLeap(yy)) {
                while (--mm != 0) {
                    day_num += _daysInMonthLeap[mm];
                }
            }
            else {
                while (--mm != 0) {
                    day_num += _daysInMonth[mm];
                }
            }
        }

        day_num += cal.get(Calendar.DAY_OF_MONTH);

        if (day_num > OCT_4_1582) {
            day_num -= 10;
        }

        return day_num;
    }

    /**
     * Uses the Julian rule before 1582, so 1500 is leap; from then on the Gregorian rule applies,
     * so 1700 is not leap and 2000 is.
     */
    private boolean isYearLeap(int year) {
        if (year % 4 != 0) {
            return false;
        }
        else {
            if (year < 1582) {
                return true;
            }
            else {
                if (year % 100 != 0) {
                    return true;
                }
                else {
                    if (year % 400 != 0) {
                        return false;
                    }
                    else {
                        return true;
                    }
                }
            }
        }
    }

    private void _init() {
    }

    private static final long MERLIN_JULIAN_DELTA = 2415385L;
    private static final long OCT_4_1582 = 577737L;

    private static final int[] _daysInMonth = {
        0, 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30,
        31, };

    private static final int[] _daysInMonthLeap = {
        0, 31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31,
    };
}
