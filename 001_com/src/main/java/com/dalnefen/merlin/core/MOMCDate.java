package com.dalnefen.merlin.core;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class MOMCDate extends MOMCDateTime {
  /**
   * Create a new instance of a date based upon the given string.  The string is
   * parsed by <code>MOMCDateTime.valueOf()</code> and the time of day is dropped.
   * @param dateString The date string to parse.
   * @return The date represented by the string.
   */
  public static MOMCDateTime valueOf(String dateString) throws MOMCDateFormatException {
    // Parses the full date and time, then builds a new date at midnight from its year, month and
    // day.
    MOMCDateTime  date = MOMCDateTime.valueOf(dateString);
    return new MOMCDate(date.get(Calendar.YEAR),
                        date.get(Calendar.MONTH),
                        date.get(Calendar.DAY_OF_MONTH));
  }

  public MOMCDate() {
    _init();
  }
  public MOMCDate(Date date) {
    super(date);
    _init();
  }
  public MOMCDate(int year, int month, int day) {
    super(year, month, day, 0, 0, 0);
    _init();
  }
  public MOMCDate(Locale locale) {
    super(locale);
    _init();
  }
  public MOMCDate(TimeZone timezone) {
    super(timezone);
    _init();
  }
  public MOMCDate(TimeZone timezone, Locale locale) {
    super(timezone, locale);
    _init();
  }
  
  /* (non-Javadoc)
   * @see java.lang.Object#clone()
   */
  public Object clone() {
    // Goes through the Date constructor, so _init() zeroes the time again on the copy.
    return new MOMCDate(getTime());
  }

  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  public String toString() {
    return getDateString();
  }
  
  /**
   * Zeroes hours, minutes and seconds after each constructor; milliseconds are left as they are.
   */
  private void _init() {
    set(Calendar.HOUR_OF_DAY, 0);
    set(Calendar.MINUTE, 0);
    set(Calendar.SECOND, 0);
  }
}
