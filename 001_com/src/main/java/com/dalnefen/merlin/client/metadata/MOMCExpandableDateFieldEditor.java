/*
 * Edits a date as text in the short date style, with spinner buttons that move the value one day
 * forward or back. Each value that is set is coerced into a fresh MOMCDate calendar held in
 * _calendar, which getValue returns after committing the typed text. Text goes through the
 * superclass parser, with MOMCDate.valueOf as a fallback in coerceValueToCalendar, and parsed
 * dates earlier than MIN_DATE are rejected.
 */
package com.dalnefen.merlin.client.metadata;

import com.dalnefen.merlin.core.MOMCDate;
import com.dalnefen.merlin.core.MOMCDateFormatException;
import com.dalnefen.util.MODateFormat;
import com.dalnefen.views.MOSpinnerButtonsPanel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.text.DateFormat;
import java.text.Format;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import javax.swing.AbstractAction;

public class MOMCExpandableDateFieldEditor extends MOMCExpandableFormattedFieldEditor implements MOMCMetadataConstants {
    private Calendar _calendar;
    private MOSpinnerButtonsPanel _spinnerControl;

    public MOMCExpandableDateFieldEditor() {
        super(new MODateFormat(
                DateFormat.getDateInstance(DateFormat.SHORT)));
        _init();
    }

    /**
     * Built on first call. The panel is not focusable, and each button click steps the date by one
     * day and then signals that editing is complete.
     */
    public MOSpinnerButtonsPanel getSpinnerControl() {
        if (_spinnerControl == null) {
            _spinnerControl = new MOSpinnerButtonsPanel();
            _spinnerControl.setFocusable(false);
            _spinnerControl.getUpButton().addActionListener(new AbstractAction() {
                public void actionPerformed(ActionEvent ae) {
                    doIncreaseDate();
                }
            });
            _spinnerControl.getDownButton().addActionListener(new AbstractAction() {
                public void actionPerformed(ActionEvent ae) {
                    doDecreaseDate();
                }
            });
        }

        return _spinnerControl;
    }

    public Component getOptionalEditorControl() {
        return getSpinnerControl();
    }

    public Object getValue() {
        if (!isFiringActionPerformed())
            commitCurrentValue();

        return _calendar;
    }

    /**
     * A date that parses but falls before MIN_DATE throws ParseException at offset 0; a null
     * result passes through.
     */
    public Object parseValue(String valueString) throws ParseException {
        Calendar retVal = coerceValueToCalendar(super.parseValue(valueString));

        if (retVal != null && retVal.getTime().compareTo(MIN_DATE.getTime()) < 0)
            throw new ParseException("The given date " + valueString + " falls before " + MIN_DATE.toString(), 0);

        return retVal;
    }

    /**
     * A value that cannot be coerced clears both the stored calendar and the text.
     */
    public void setValue(Object value) {
        Calendar cal = coerceValueToCalendar(value);

        _calendar = cal;

        if (cal != null)
            setText(formatter().format(cal.getTime()));
        else
            setText("");
    }

    /**
     * Lets subclasses supply a different formatter.
     */
    protected MOMCExpandableDateFieldEditor(Format formatter) {
        super(formatter);
        _init();
    }

    /**
     * Works on the committed calendar in place and leniently, so out-of-range fields roll over.
     * With dayOffset 1 on 31 January 2001, DAY_OF_MONTH becomes 32 and the next get normalizes it
     * to 1 February. Each get between the sets recomputes the fields, so the month offset applies
     * first and the year offset last; setValue then stores a copy.
     */
    protected void changeCurrentDateValueWithYearMonthDayOffsets(int yearOffset, int monthOffset, int dayOffset) {
        Calendar curValue = (Calendar) getValue();

        if (curValue == null)
            curValue = createCalendar();

        curValue.setLenient(true);
        curValue.set(Calendar.MONTH, (curValue.get(Calendar.MONTH) + monthOffset));
        curValue.set(Calendar.DAY_OF_MONTH, (curValue.get(Calendar.DAY_OF_MONTH) + dayOffset));
        curValue.set(Calendar.YEAR, (curValue.get(Calendar.YEAR) + yearOffset));
        setValue(curValue);
    }

    /**
     * Returns a new calendar or null. A String is tried with parseValue and then with
     * MOMCDate.valueOf; if both fail it stays a String and gives null. A Calendar or Date is
     * copied by its time into the new calendar, so the caller's object is not kept, and any other
     * type gives null.
     */
    protected Calendar coerceValueToCalendar(Object value) {
        Calendar retVal = null;
        Calendar cal = createCalendar();

        if ((stringClass == null ? stringClass = classForName("java.lang.String") : stringClass).isInstance(value)) {
            try {
                value = parseValue((String) value);
            } catch (ParseException pe) {
                try {
                    value = MOMCDate.valueOf((String) value);
                } catch (MOMCDateFormatException ade) {}
            }
        }

        if ((calendarClass == null ? calendarClass = classForName("java.util.Calendar") : calendarClass).isInstance(value)) {
            retVal = cal;
            retVal.setTime(((Calendar) value).getTime());
        } else if ((dateClass == null ? dateClass = classForName("java.util.Date") : dateClass).isInstance(value)) {
            retVal = cal;
            retVal.setTime((Date) value);
        }

        return retVal;
    }

    protected Calendar createCalendar() {
        return new MOMCDate();
    }

    protected void doIncreaseDate() {
        changeCurrentDateValueWithYearMonthDayOffsets(0, 0, 1);
        editingDidComplete();
    }

    protected void doDecreaseDate() {
        changeCurrentDateValueWithYearMonthDayOffsets(0, 0, -1);
        editingDidComplete();
    }

    /**
     * The spinner is shown only when the value is editable and an optional control is offered, and
     * is enabled only when the popup trigger should be.
     */
    protected void updatePopupTriggerState() {
        MOSpinnerButtonsPanel spinnerButtons = getSpinnerControl();

        if (spinnerButtons != null) {
            spinnerButtons.setVisible(isValueEditable() && hasOptionalEditorControl());
            spinnerButtons.setEnabled(shouldEnablePopupTrigger() && hasOptionalEditorControl());
        }
    }

    private void _init() {}

    static Class stringClass;
    static Class calendarClass;
    static Class dateClass;

    /**
     * A missing class becomes NoClassDefFoundError, with the original exception as its cause.
     */
    static Class classForName(String _className) {
        try {
            return Class.forName(_className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

}
