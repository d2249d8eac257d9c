/*
 * Supplies a date-field editor whose text format combines a date and a time, and whose values are
 * MOMCDateTime calendars. Strings given to the editor are first tried as MOMCDateTime values, and
 * only then does the superclass coerce them. TimestampFormat reads a date and then a time through
 * one shared ParsePosition. When only a time matches, it retries the date at the last word of the
 * text. Its time half is a TimeFormat, which tries the platform time format and then falls back to
 * a single word such as 7, 7:15, 7pm or 7:15am. Each format builds its inner formatters lazily and
 * keeps them per instance.
 */
package com.dalnefen.merlin.client.metadata;

import com.dalnefen.merlin.core.MOMCDateFormatException;
import com.dalnefen.merlin.core.MOMCDateTime;
import com.dalnefen.util.MODateFormat;
import com.dalnefen.util.MOStringUtilities;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Concrete subclass of MOMCExpandableDateFieldEditor
 * which uses a TimestampFormat and {@link MOMCDateTime} calendars.
 */
public class MOMCExpandableTimestampFieldEditor
    extends MOMCExpandableDateFieldEditor
{

    //========================================================================
    // Class methods

    public MOMCExpandableTimestampFieldEditor() {
        
        // The superclass receives the format that it uses for both display and parsing, so every
        // text round trip goes through TimestampFormat.
        super(new TimestampFormat());

        _init();
    }

    /**
     * Converts string values to a MOMCDateTime before the superclass
     * coerces the value.
     */
    protected Calendar coerceValueToCalendar(Object value)
    {
        Class stringClass;
        
        // The String class object is looked up only once and then kept in the static field, so
        // later calls skip Class.forName.
        if ((stringClass = class$java$lang$String) == null) {
            stringClass = (class$java$lang$String = class$(
                    "java.lang.String"));
        }

        if (stringClass.isInstance(value)) {
            try {
                // If parsing fails, the original string is passed on unchanged, so the superclass
                // still decides how to treat text that MOMCDateTime rejects.
                value = MOMCDateTime.valueOf((String) value);
            } catch (MOMCDateFormatException sfe) {
                // Leave the value for the superclass to handle.
            }

        } // if (value instanceof String) {

        return super.coerceValueToCalendar(value);
    }

    protected Calendar createCalendar()
    {
        // New calendars are MOMCDateTime instances, which keeps them the same type as the values
        // produced from strings above.
        return new MOMCDateTime();
    }

    
    //========================================================================
    // Private methods

    private void _init() 
    {
    }

    
    // Resolves a class by name, caching it in the static field below
    static Class class$(String className)
    {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            // A missing class surfaces as an Error with the lookup failure attached as its cause,
            // so callers do not need to catch a checked exception.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

    // Cached class used by class$()
    static Class class$java$lang$String;

    
    //========================================================================
    // Inner classes    

    /**
     * This class comprises a date portion and a time portion (in that
     * order). The time portion may be omitted on parsing but must be 
     * supplied by the format.
     */
    public static class TimestampFormat
        extends DateFormat
    {

        /**
         * Both styles stay SHORT and the locale stays the platform default unless another
         * constructor sets them.
         */
        public TimestampFormat() {

        } //  TimestampFormat()

        public TimestampFormat(int dateStyle,
                               int timeStyle)
        {
            _dateStyle = dateStyle;
            _timeStyle = timeStyle;
        } // TimestampFormat()

        public TimestampFormat(int dateStyle,
                               int timeStyle,
                               Locale locale)
        {
            _dateStyle = dateStyle;
            _timeStyle = timeStyle;
            _locale = locale;
        } // TimestampFormat()

        /**
         * Parses the date (if needed) and the time using the date and
         * time formatters.
         */
        public Date parse(String source,
                          ParsePosition pos)
        {
            Date retVal = null;
            int year = 0;
            int month = 0;
            int day = 0;
            int hour = 0;
            int minute = 0;
            int second = 0;

            // Note the call search order here
            
            Calendar dateCal = 
                _parseWithFormatter(_dateFormatter(), source, pos);

            // Time parsing resumes wherever the date parse left the index: just past the date on
            // success, or at the start if the date failed, because DateFormat.parse leaves the
            // index unchanged when it fails.
            Calendar timeCal = 
                _parseWithFormatter(_timeFormatter(), source, pos);

            // This logic supports two different scenarios:
            // 1. A time was parsed but no date. The date is parsed again
            //   starting from the last word.
            // 2. No time was parsed. The date is only kept when nothing
            //   else follows it.
            if (timeCal != null) {
                
                if (dateCal == null) {
                    
                    // The search starts from the final character, so with text such as a time
                    // followed by a date, the index points at the last word, where the date is
                    // tried again.
                    int index =
                        MOStringUtilities.findOffsetOfPriorWord(source,
                                                                source.length() - 1,
                                                                0);
                    
                    // The end of the time is saved so the position can be put back if the retry
                    // finds no date.
                    int timeEnd = pos.getIndex();
                    if (index >= 0) {
                        pos.setIndex(index);
                    }


                    dateCal = _parseWithFormatter(_dateFormatter(), source, pos);
                    if (dateCal == null) {
                        // Without this reset, the index would stay at the last word and callers
                        // would think less text had been consumed than the time parse actually
                        // read.
                        pos.setIndex(timeEnd);
                    }
                }
                
            } else {

                // A date followed by more text that is not a time is treated as not matching at
                // all, so text like a date plus stray words yields null rather than a partial
                // value.
                int nextWord =
                        MOStringUtilities.findOffsetOfNextWordStart(source, pos.getIndex());
                if ( nextWord >= 0 && nextWord < source.length())
                {
                    dateCal = null;
                }
            }

            // If neither part matched, null is returned and pos keeps whatever index the failed
            // parses left.
            if (dateCal != null ||
                timeCal != null)
            {
                if (dateCal != null) {
                    year = dateCal.get(Calendar.YEAR);
                    month = dateCal.get(Calendar.MONTH);
                    day = dateCal.get(Calendar.DATE);
                }

                if (timeCal != null) {
                    hour = timeCal.get(Calendar.HOUR_OF_DAY);
                    minute = timeCal.get(Calendar.MINUTE);
                    second = timeCal.get(Calendar.SECOND);
                }

                // Any part that was not parsed stays zero. A time-only input therefore gets year
                // 0, month 0 and day 0, which the lenient calendar resolves to a date rather than
                // rejecting.
                retVal = new GregorianCalendar(year,
                                               month,
                                               day,
                                               hour,
                                               minute,
                                               second).getTime();
            }

            return retVal;
        }
        
        public StringBuffer format(Date date,
                                   StringBuffer toAppendTo,
                                   FieldPosition fieldPosition)
        {
            // The output is the date, then two spaces, then the time, all appended to the same
            // buffer with the same FieldPosition. Parsing tolerates the spaces because each
            // formatter skips leading whitespace.
            DateFormat formatter = _dateFormatter();

            formatter.format(date, toAppendTo, fieldPosition);

            toAppendTo.append(' ');
            toAppendTo.append(' ');

            formatter = _timeFormatter();

            return formatter.format(date, toAppendTo, fieldPosition);
        }

        //----------------------------------------------------------------------
        // Private methods
    
        private DateFormat _dateFormatter()
        {
            // The date formatter is built on first use from the date style, so a style set in a
            // constructor takes effect before any parse or format.
            if (_dateFormatter == null) {
                _dateFormatter =
                        new MODateFormat(DateFormat.getDateInstance(_dateStyle));
            }

            return _dateFormatter;
        }

        /**
         * @param formatter A DateFormat instance
         * @return A Calendar instance that represents the parsed value.
         * null can return if the date could not be parsed.
         */
        private Calendar _parseWithFormatter(DateFormat formatter,
                                             String source,
                                             ParsePosition pos)
        {
            // A null source gives null instead of reaching the formatter's parse call.
            if (source == null) {
                return null;
            }
            
            Calendar retVal = null;
            Date value = formatter.parse(source, pos);

            if (value != null) {
                // The parsed instant is moved into a fresh GregorianCalendar, so that parse() can
                // read YEAR, HOUR_OF_DAY and similar fields from it.
                retVal = new GregorianCalendar();
                retVal.setTime(value);
            }

            return retVal;
        }

        private DateFormat _timeFormatter()
        {
            if (_timeFormatter == null) {
                // The time half uses TimeFormat rather than a plain platform instance, so parse()
                // also accepts the fallback forms such as 7pm.
                _timeFormatter = new TimeFormat(_timeStyle);
            }

            return _timeFormatter;
        }        
        
        //----------------------------------------------------------------------
        // Private instance variables
    
        private int _dateStyle = DateFormat.SHORT;
        
        private DateFormat _dateFormatter;
        
        private Locale _locale = Locale.getDefault();
        
        private DateFormat _timeFormatter;
        
        private int _timeStyle = DateFormat.SHORT;        
    }

    /**
     * This class comprises a time only portion.
     * Date formats are not supported.
     */
    public static class TimeFormat
        extends DateFormat
    {

        /**
         * Uses the default locale.
         */
        public TimeFormat() {

        } //  TimeFormat()

        public TimeFormat(int timeStyle)
        {
            _timeStyle = timeStyle;
        } // TimeFormat()

        public TimeFormat(int timeStyle,
                          Locale locale)
        {
            _timeStyle = timeStyle;
            _locale = locale;
        } // TimeFormat()

        /**
         * Parses the time using the time formatter, falling back to
         * a plain H, H:MM, Ham or Hpm form.
         */
        public Date parse(String source,
                          ParsePosition pos)
        {
            // The platform time format is tried first, and the fallback runs only when it returns
            // null.
            DateFormat formatter = _timeFormatter();
            Date retVal = formatter.parse(source, pos);
            int hourOffset = 0;
            boolean hasMeridiem = false;

            if (retVal == null) {

                int offset = pos.getIndex();
                
                // The fallback reads exactly one word, starting at or after the current index.
                offset = MOStringUtilities.findOffsetOfNextWordStart(source,
                                                                     offset);
                if (offset >= 0) {

                    int len = MOStringUtilities.findOffsetOfWordEnd(source,
                                                                    offset);

                    // A negative word end means the word runs to the end of the text.
                    if (len < 0) {
                        len = source.length();
                    }

                    // After this line, source holds only the lowercased word, so the suffix checks
                    // also match "PM" and "Am".
                    source = source.substring(offset, len).toLowerCase();

                    // Test for "PM"
                    if (source.endsWith("pm")) {
                        hourOffset = 12;
                        hasMeridiem = true;
                        // Trimming the two suffix letters leaves only digits and an optional
                        // colon. For example, "2:30pm" becomes "2:30" with an hour offset of 12.
                        source = source.substring(0, source.length() - 2);
                        
                    } else {
                        // Test for AM
                        if (source.endsWith("am")) {
                            hasMeridiem = true;
                            source = source.substring(0, source.length() - 2);
                        }
                    }

                    // Try HH:MM
                    String hourStr = null;
                    String minStr = null;
                    int hour = 0;
                    int minute = 0;
                    
                    int colon = source.indexOf(':');

                    try {

                        if (colon >= 0) {

                            hourStr = source.substring(0, colon);
                            minStr = source.substring(colon + 1);
                            
                            // Text without a colon is read entirely as the hour, and the minute
                            // stays 0. Text that is not a number ends up in the catch block and
                            // gives null.
                            minute = Integer.valueOf(minStr).intValue();
                        } else {
                            hourStr = source;
                        }
                        
                        hour = Integer.valueOf(hourStr).intValue();

                        // 12 AM is midnight and 12 PM is noon
                        if (hasMeridiem && hour == 12) {
                            // Before the offset is added, 12 becomes 0. Thus "12am" gives hour 0
                            // and "12pm" gives 0 + 12 = 12, while "2:30pm" gives 2 + 12 = 14.
                            hour = 0;
                        }

                        hour += hourOffset;
                        
                        // Out-of-range values are rejected. For example, "13pm" gives 25 and
                        // "7:75" has minute 75, so both return null without moving the index.
                        if (hour < 24 &&
                            minute < 60)
                        {
                            // Only the hour and minute matter here; the zero date fields just
                            // satisfy the constructor.
                            Calendar cal = new GregorianCalendar(0, 0, 0,
                                                                 hour, minute,
                                                                 0);

                            retVal = cal.getTime();

                            // The index advances past the word only on success, which lets
                            // TimestampFormat measure how much text the time consumed.
                            pos.setIndex(len);
                        }
                        
                    } catch (NumberFormatException nfe) {
                        // Otherwise, return null;
                    }
                }
            }

            return retVal;
        } // parse()
        
        public StringBuffer format(Date date,
                                   StringBuffer toAppendTo,
                                   FieldPosition fieldPosition)
        {
            // Formatting never uses the fallback forms; output always comes from the platform time
            // format.
            return _timeFormatter().format(date, 
                                           toAppendTo, 
                                           fieldPosition);
        }
        
        //----------------------------------------------------------------------
        // Private methods
    
        private DateFormat _timeFormatter()
        {
            if (_timeFormatter == null) {
                // The platform instance is built lazily from the time style in effect on first
                // use.
                _timeFormatter = DateFormat.getTimeInstance(_timeStyle);
            }

            return _timeFormatter;
        }        
        
        //----------------------------------------------------------------------
        // Private instance variables
    
        private Locale _locale = Locale.getDefault();
        
        private DateFormat _timeFormatter;
        
        private int _timeStyle = DateFormat.SHORT;        
    }
    
} /* MOMCExpandableTimestampFieldEditor */
