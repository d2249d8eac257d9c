package com.dalnefen.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * MOFormattedTime - UTILITY Class
 *
 * Provides object-based access and representation of Time values
 * (floating point values). It supports the following
 * formats:
 *
 *   HH:MM:SS.ss
 *   [HH]:MM:SS.ss
 *   [[HH:]MM:]SS.ss
 *
 */
public class MOFormattedTime {
  public static final int SHOW_SECONDS=0;
  public static final int SHOW_MINUTES=1;
  public static final int SHOW_HOURS  =2;

  public MOFormattedTime(final double timeValueSecs) {
    _init(timeValueSecs);
  }

  public MOFormattedTime(final String formattedTime) throws NumberFormatException {
    _init(parseTime(formattedTime));
  }

  public int getTimeFormat() {
    return _timeFormat;
  }

  public void setTimeFormat(final int format) {
    _timeFormat = format;
  }

  public int getSubSecondDecimalPlaces() {
    //The fraction pattern holds one '0' per decimal place:
    return _fractionPattern.length();
  }

  public void setSubSecondDecimalPlaces(final int count) {
    // Each decimal place multiplies by 10. For example, 2 places gives 100 and the pattern "00".
    int mult = (int)Math.pow(10.0, count);
    if (mult != _fractionMultiplier) {
      _fractionMultiplier = mult;
      _fractionPattern = "";
      for (int i = 0; i < count; i++)
        _fractionPattern = _fractionPattern + '0';
    }
  }

  /**
   * Returns the time value as a floating point number, representing
   * the number of seconds.
   */
  public double getTime() {
    return _timeSeconds;
  }

  public void setTime(final double timeSecs) {
    if (timeSecs != _timeSeconds) {
      _timeSeconds = timeSecs;
    }
  }

  @Override
  public int hashCode() {
    // Scaled to milliseconds so that times differing only below a second still usually hash
    // differently. Times that are equal always give the same hash.
    return (int)(getTime() * 1000.0);
  }

  @Override
  public boolean equals(final Object other) {
    boolean retVal = (this == other);

    if (!retVal && MOFormattedTime.class.isInstance(other)) {
      retVal = getTime() == ((MOFormattedTime)other).getTime();
    }

    return retVal;
  }

  /**
   * Converts the time value to a string using the current time format.
   */
  public String toString() {
    int f = getTimeFormat();

    // Any value other than SHOW_HOURS and SHOW_MINUTES falls back to seconds only.
    if (f == SHOW_HOURS) {
      return toHourString();
    } else if (f == SHOW_MINUTES) {
      return toMinuteString();
    } else {
      return toSecondString();
    }
  }

  protected String formatHours(final int hours) {
    NumberFormat f = NumberFormat.getInstance();
    ((DecimalFormat)f).applyPattern("#0");
    return f.format((long)hours);
  }

  protected String formatMinutes(final int mins) {
    NumberFormat f = NumberFormat.getInstance();
    String pattern;
    // Minutes are padded to two digits only when an hours field precedes them.
    if (getTimeFormat() > SHOW_MINUTES) {
      pattern = "00";
    } else {
      pattern = "#0";
    }
    ((DecimalFormat)f).applyPattern(pattern);
    return f.format((long)mins);
  }

  protected String formatSeconds(final int secs) {
    NumberFormat f = NumberFormat.getInstance();
    String pattern;
    if (getTimeFormat() > SHOW_SECONDS) {
      pattern = "00";
    } else {
      // When the seconds field stands alone it is padded to four digits, so 75 seconds prints as
      // "0075".
      pattern = "0000";
    }
    ((DecimalFormat)f).applyPattern(pattern);
    return f.format((long)secs);
  }

  protected String formatSubSeconds(final int ss) {
    if (getSubSecondDecimalPlaces() > 0) {
      NumberFormat f = NumberFormat.getInstance();
      ((DecimalFormat)f).applyPattern(_fractionPattern);
      return '.' + f.format((long)ss);
    }
    return "";
  }

  /**
   * Returns the multiplier used to determine the value of a fraction
   * of a second value (such as .00).
   */
  protected float getFractionMultiplier() {
    return (float) _fractionMultiplier;
  }

  /**
   * Parses the time as a string.
   */
  protected double parseTime(final String timeStr) throws NumberFormatException {
    double retVal = 0.0;

    // A null or empty string parses as 0 seconds.
    if (timeStr != null && timeStr.length() > 0) {
      String[] parts = timeStr.split(":");
      if (parts.length > 3) {
        // Only up to three colon-separated fields are accepted. A field that is not a number
        // raises NumberFormatException from valueOf.
        throw new NumberFormatException("Time must be represented as HH:MM:SS.ss");
      }

      int mult = 60;
      // Walks the fields to the left of the seconds from right to left, multiplying by 60 at each
      // step. "1:02:03.5" gives 2*60 + 1*3600 + 3.5 = 3723.5.
      for (int i = parts.length - 2; i >= 0; i--) {
        int val = Integer.valueOf(parts[i]);
        if (val < 0) {
          throw new NumberFormatException("Times cannot be expressed as negative values.");
        }
        retVal += (val * mult);
        mult *= 60;
      }
      if (parts.length > 0) {
        // Only the seconds field may carry a fraction. It is parsed as a float, so precision is
        // limited.
        float ss = Float.valueOf(parts[parts.length - 1]);
        if (ss >= (float)0) {
          retVal += ss;
        } else {
          throw new NumberFormatException("Times cannot be expressed as negative values.");
        }
      }
    }
    return retVal;
  }

  protected String toHourString() {
    double time = getTime();
    int seconds = (int)time;
    double diff = time - Math.floor(seconds);
    double mult = (double)getFractionMultiplier();
    // The fraction is rounded here, while the other formats truncate it. A fraction that rounds
    // up to a whole second is carried into the seconds.
    double wholeNum = Math.round(mult * diff);
    int subSeconds = (int)wholeNum;
    if (subSeconds >= (int)mult) {
      subSeconds -= (int)mult;
      seconds++;
    }

    int hours = seconds/3600;
    seconds -= hours * 3600;
    int mins = seconds/60;
    seconds -= mins * 60;

    return new StringBuffer
        (formatHours(hours)).append(':').
        append(formatMinutes(mins)).append(':').
        append(formatSeconds(seconds)).
        append(formatSubSeconds(subSeconds)).
        toString();
  }

  protected String toMinuteString() {
    double time = getTime();
    int seconds = (int)time;
    // Truncates the fraction: 1.239 with 2 places gives 23.
    int subSeconds = (int)((time - seconds) * getFractionMultiplier());
    int mins = seconds/60;
    seconds -= mins * 60;
    return new StringBuffer
        (formatMinutes(mins)).append(':').
        append(formatSeconds(seconds)).
        append(formatSubSeconds(subSeconds)).
        toString();
  }

  protected String toSecondString() {
    double time = getTime();
    int seconds = (int)time;
    int subSeconds = (int)((time - seconds) * getFractionMultiplier());
    return new StringBuffer
        (formatSeconds(seconds)).
        append(formatSubSeconds(subSeconds)).
        toString();
  }

  private void _init(final double timeValueSecs) {
    // Defaults are two decimal places in the H:MM:SS form.
    setSubSecondDecimalPlaces(2);
    setTimeFormat(SHOW_HOURS);
    setTime(timeValueSecs);
  }

  private double _timeSeconds;
  private int    _timeFormat;
  private int    _fractionMultiplier;
  private String _fractionPattern;
}
