/*
 * Provides a spinner whose model steps a date by one unit of a chosen calendar field within
 * optional bounds, and whose editor shows the value as a right-aligned short date. The spinner
 * installs a lenient SpinnerDateModel subclass and replaces the default date editor. That editor
 * swaps in its own formatter factory and adds a focus listener to its text field. Arrow steps go
 * through the model's getNextValue and getPreviousValue, which reuse one Calendar and return null
 * at a bound so the value stays put.
 */
package com.dalnefen.views;

import com.dalnefen.util.MODateFormat;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerModel;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.text.JTextComponent;

/**
 * A spinner for messing around with dates
 */
public class MODateSpinner extends MOSpinner {

    // ------------------------------------------------
    //	Construction/Initialization
    // ------------------------------------------------

    public MODateSpinner ()
    {
        // With no time given, the model starts at the moment Calendar.getInstance captured, with
        // no bounds, stepping by day of month.
        super (new _MODSSpinnerDateModel (Calendar.getInstance(),
                                          null, null, null, Calendar.DAY_OF_MONTH));
        _init ();
    }

    /**
     * The bounds must be comparable with Date values; SpinnerDateModel rejects an initial date
     * outside them with an IllegalArgumentException.
     */
    public MODateSpinner (Date initialDate, Comparable lowerBound, Comparable upperBound, int dateFieldToAdjust)
    {
        super (new _MODSSpinnerDateModel (Calendar.getInstance(), initialDate,
                                          lowerBound, upperBound, dateFieldToAdjust));
        _init ();
    }

    // ------------------------------------------------
    // 	Overrides
    // ------------------------------------------------

    // Measures the preferred size using a sample date text as wide as the short date format
    public Dimension getPreferredSize ()
    {
        JSpinner.DefaultEditor editor = (JSpinner.DefaultEditor)getEditor ();
        JTextComponent textField = editor.getTextField ();
        // The current text is saved so the sample text is shown only for the measurement and then
        // put back, leaving the displayed date unchanged.
        String text = textField.getText ();
        textField.setText ("99/99/9999");
        Dimension retVal = super.getPreferredSize ();
        textField.setText (text);
        return (retVal);
    }

    protected JComponent createEditor (SpinnerModel model)
    {
        // The model argument is not consulted; the editor reads the model from this spinner, and
        // the DateEditor constructor requires that model to be a SpinnerDateModel.
        return (new _MODSJSpinnerDateEditor (this));
    }

    // ------------------------------------------------
    //	Private Methods
    // ------------------------------------------------

    private void _init ()
    {
    }

    // ------------------------------------------------
    //	Inner Classes
    // ------------------------------------------------

    private class _MODSJSpinnerDateEditor extends JSpinner.DateEditor {

        public _MODSJSpinnerDateEditor (JSpinner spinner)
        {
            super (spinner);
            // Runs after the superclass has set up the text field, so the formatter factory
            // installed here replaces the one DateEditor installed.
            _init ();
        }

        public _MODSJSpinnerDateEditor (JSpinner spinner, String dateFormat)
        {
            super (spinner, dateFormat);
            _init ();
        }

        /**
         * Returns null instead of a SimpleDateFormat; the displayed text comes from
         * __JSDEFormatter instead.
         */
        public SimpleDateFormat getFormat ()
        {
            return (null);
        }

        // Selects the whole text shortly after the field gains focus
        private class __FocusListener implements FocusListener {

            public void focusGained (FocusEvent fe)
            {
                // The one timer is restarted on each focus gain, so quick refocusing leads to a
                // single select-all 100 ms after the last gain.
                _getSelectAllTimer ().start ();
            }

            public void focusLost (FocusEvent fe)
            {
            }

            private Timer _getSelectAllTimer ()
            {
                if (_timer == null)   {
                    _timer = new Timer (100, new ActionListener () {
                        public void actionPerformed (ActionEvent ae)
                        {
                            getTextField ().selectAll ();;
                        }
                    });
                    // Non-repeating, so each start fires one select-all and then stops.
                    _timer.setRepeats (false);
                }
                return (_timer);
            }

            private Timer _timer;
        }

        // Supports formatting/parsing value types
        private class __JSDEFormatter extends JFormattedTextField.AbstractFormatter {

            public Object stringToValue (String text)
            {
                Object retVal = null;
                try {
                    // Text that does not parse yields null instead of a ParseException.
                    retVal = _formatter ().parse (text);
                }
                catch (ParseException pe)    {
                }
                return (retVal);
            }

            public String valueToString (Object value)
            {
                String retVal = null;
                if (value != null)    {
                    // The value is cast to Date; a null value formats to null.
                    retVal = _formatter ().format ((Date)value);
                }
                return (retVal);
            }

            private DateFormat _formatter ()
            {
                if (_formatter == null)    {
                    // Created on first use and kept for the life of this formatter; each
                    // getFormatter call builds a new formatter, so formats are not shared between
                    // them.
                    _formatter = new MODateFormat (DateFormat.getDateInstance (DateFormat.SHORT));
                }
                return (_formatter);
            }

            private DateFormat _formatter;
        }

        private class __JSDEFormatterFactory extends JFormattedTextField.AbstractFormatterFactory {

            public JFormattedTextField.AbstractFormatter getFormatter (
                JFormattedTextField tf)
            {
                return (new __JSDEFormatter ());
            }
        }

        private void _init ()
        {
            _textField = getTextField ();
            _textField.setFormatterFactory (new __JSDEFormatterFactory ());
            _textField.setHorizontalAlignment (SwingConstants.RIGHT);
            _textField.addFocusListener (new __FocusListener ());
        }

        private JFormattedTextField _textField;
    }

    private static class _MODSSpinnerDateModel extends SpinnerDateModel {

        public _MODSSpinnerDateModel (Calendar calendar, Date time,
                                      Comparable start, Comparable stop, int calendarField)
        {
            // The initial value is the given time, or the time the calendar was created when time
            // is null.
            super ((time != null) ? time : calendar.getTime (), start, stop, calendarField);
            // Lenient mode lets the step methods push a field past its range and roll into the
            // next unit: day 31 of a 31-day month plus one becomes day 1 of the next month, and
            // day 1 minus one becomes the last day of the previous month.
            calendar.setLenient (true);
            // This one Calendar is overwritten by every step call, so it carries nothing between
            // calls but the last computed date.
            _calendar = calendar;
            _calendarField = calendarField;
            if (time != null)
                setValue (time);
        }

        public Calendar getCalendar ()
        {
            return (_calendar);
        }

        public int getCalendarField ()
        {
            return (_calendarField);
        }

        // Overridden to step the calendar field up by one on the lenient calendar; null past the upper bound
        public Object getNextValue ()
        {
            Calendar calendar = getCalendar ();
            int field = getCalendarField ();
            calendar.setTime ((Date)getValue ());
            calendar.set (field, calendar.get (field) + 1);
            // A candidate later than getEnd yields null, which JSpinner treats as having no next
            // value; a null end means no upper limit.
            return (((getEnd () == null) || (getEnd ().compareTo (calendar.getTime ()) >= 0)) ? calendar.getTime () : null);
        }

        // Overridden to step the calendar field down by one on the lenient calendar; null past the lower bound
        public Object getPreviousValue ()
        {
            Calendar calendar = getCalendar ();
            int field = getCalendarField ();
            calendar.setTime ((Date)getValue ());
            calendar.set (field, calendar.get (field) - 1);
            // Mirrors getNextValue: a candidate earlier than getStart yields null, and a null
            // start means no lower limit.
            return (((getStart () == null) || (getStart ().compareTo (calendar.getTime ()) <= 0)) ? calendar.getTime () : null);
        }

        public Object getValue ()
        {
            return (super.getValue ());
        }

        // Overridden to take care of Calendar/Date mapping.
        public void setValue (Object value)
        {
            // SpinnerDateModel accepts only Date values, so a Calendar is reduced to its time
            // before the superclass check.
            if (Calendar.class.isInstance (value))    {
                value = ((Calendar)value).getTime ();
            }
            super.setValue (value);
        }

        private Calendar _calendar;
        private int _calendarField;
    }

}
