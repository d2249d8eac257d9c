package com.dalnefen.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * MODateFormat extends a standard DateFormat applying additional 4-digit years.
 * This subclass also bounds the valid dates, rejecting any parsed date on or after
 * February 1, 3000.
 * 
 */
public class MODateFormat extends SimpleDateFormat {
  public MODateFormat() { _init(DateFormat.getDateInstance(DateFormat.SHORT)); }
  public MODateFormat(DateFormat aFormat) { _init(aFormat); }
  public MODateFormat(String dateFormatString) {
    super(dateFormatString);
    // A pattern string has no template, so parsing uses this format's own pattern unchanged.
    _init(null);
  }
  
  public Date parse(String source) throws ParseException {
    if (_template != null) {
      // Parsing goes through the template when present, so the widened four-digit pattern applied
      // here is only used when no template exists.
      return confirmValidDate(_template.parse(source));
    } else {
      return confirmValidDate(super.parse(source));
    }
  }
  
  public Date parse(String source, ParsePosition pos) {
      try {
    	  if (_template != null) {
    		  return confirmValidDate(_template.parse(source, pos));
    	  } else {
    		  return confirmValidDate(super.parse(source, pos));
    	  }
      }
      catch (ParseException pe) {
    	  // The ParsePosition variants report rejection as null, not an exception.
    	  return null;
      }
  }
  
  public Object parseObject(String source) throws ParseException {
    if (_template != null) {
      return confirmValidDate(_template.parseObject(source));
    } else {
      return confirmValidDate(super.parseObject(source));
    }
  }
  
  public Object parseObject(String source, ParsePosition pos) {
      try {
	  if (_template != null) {
	      return confirmValidDate(_template.parseObject(source, pos));
	  } else {
	      return confirmValidDate(super.parseObject(source, pos));
	  }
      }
      catch (ParseException pe) {
	  return null;
      }
  }
  
  /**
   * Validates the given date object, clearing its seconds and rejecting dates on or after MAX_DATE.
   * Returns the validated date or throws a ParseException if the date is invalid.
   */
  protected Date confirmValidDate(Object date) throws ParseException {
    if (date == null) {
      return null;
    }
    Calendar cal = new GregorianCalendar();
    cal.setTime((Date)date);
    // Seconds are zeroed on every parsed date, so parsed seconds are always discarded;
    // milliseconds are left as they were.
    cal.set(Calendar.SECOND, 0);
    date = cal.getTime();
    Date retVal = (Date)date;
    // The bound is exclusive: a date equal to MAX_DATE is rejected.
    if (retVal != null && retVal.compareTo(MAX_DATE) >= 0) {
      throw new ParseException("Invalid date: " + date.toString(), 0);
    }
    return retVal;
  }
  
  /**
   * Returns the pattern of the given template with a 2-digit year specification widened to the
   * 4-digit year specification, or null if the template is not a SimpleDateFormat.
   */
  protected String getFourYearDatePattern(DateFormat template) {
    String retVal = null;
    if (template instanceof SimpleDateFormat) {
      SimpleDateFormat sdf = (SimpleDateFormat)template;
      String pattern = sdf.toPattern();
      int strlen = pattern.length();
      boolean didReplace;
      int i = 0;
      do {
	  didReplace = false;
	  if (i < strlen) {
	      // Once a "yyyy" is found at or after i the loop stops, so any "yy" after it stays
	      // two-digit.
	      int patternIndex = pattern.indexOf("yyyy", i);
	      if (patternIndex < 0) {
		  patternIndex = pattern.indexOf("yy", i);
		  if (patternIndex >= 0) {
		      String firstHalf = pattern.substring(0, patternIndex);
		      String secondHalf;
		      if (patternIndex + 2 < strlen) {
			  secondHalf = pattern.substring(patternIndex + 2);
		      }
		      else {
			  secondHalf = "";
		      }
		      pattern = (firstHalf + "yyyy") + secondHalf;
		      strlen += 2;
		      // Skipping past the new "yyyy" keeps it from being matched as "yy" again; "MM/dd/yy"
		      // becomes "MM/dd/yyyy".
		      i += 4;
		      didReplace = true;
		  }
	      }
	  }
    } while (didReplace);
      retVal = pattern;
    }
    return retVal;
  }
  
  /**
   * Initializes the internal state of this MODateFormat instance associating it with the given DateFormat template (if any).
   */
  private void _init(DateFormat template) {
    _template = template;
    String template4Pattern = getFourYearDatePattern(template);
    if (template4Pattern != null) {
      applyPattern(template4Pattern);
    }
  }
  
  static {
    Calendar maxDateCalendar = new GregorianCalendar();
    // Calendar fields other than the date keep the current time of day, so the exact cutoff
    // instant varies with load time.
    maxDateCalendar.set(3000, Calendar.FEBRUARY, 1);
    MAX_DATE = maxDateCalendar.getTime();
  }
  
  private DateFormat _template;
  
  private static Date MAX_DATE;
  
}
