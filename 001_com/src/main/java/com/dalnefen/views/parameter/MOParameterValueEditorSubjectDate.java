/*
 * Edits a date parameter by showing one of two child controls, picked by the selected qualifier's
 * name: a pair of date fields for a range, or a single date field for comparisons such as equals
 * or less than. setSelectedQualifier swaps the visible child. getValueDescription reads that child
 * into the "value" entry, and setValueDescription writes a stored description back into the
 * control its "qualifier" names. Both controls, and the largest preferred size across them, are
 * built on first request and then cached.
 */
package com.dalnefen.views.parameter;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.util.MOStringUtilities;
import com.dalnefen.views.MOLabel;
import com.dalnefen.views.MOSubjectDateTextField;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class MOParameterValueEditorSubjectDate extends MOParameterValueContainer implements MOParameterNotificationConstants {

    private JComponent _dateRangeView;
    /**
     * Computed once by getLargestPreferredSizeOfChildComponent and then reused, so later size
     * changes in either control are not picked up.
     */
    private Dimension _largestSize;
    private JComponent _specificDateView;


    public MOParameterValueEditorSubjectDate(MOUIRealm uiRealm, MOParameterInterface parameter) {
        super(uiRealm, parameter);

        _init();
    }

    /**
     * Starts from the range control's size and replaces it only with a strictly wider entry,
     * taking that entry's height too. For example, range 300x24 and single date 150x20 give
     * 300x24, not the tallest height.
     */
    public Dimension getLargestPreferredSizeOfChildComponent() {
        if (_largestSize == null) {
            Dimension retVal = getDateRangeControl().getPreferredSize();
            Dimension dimensions[] = new Dimension[] {
                                        getDateRangeControl().getPreferredSize(),
                                        getSpecificDateControl().getPreferredSize()
                                        };

            for (int i=0; i<dimensions.length; i++) {
                if (dimensions[i].width > retVal.width) {
                    retVal.width = dimensions[i].width;
                    retVal.height = dimensions[i].height;
                }
            }

            _largestSize = retVal;
        }

        return _largestSize;
    }

    /**
     * A range is stored as a two-element array {lower, upper}, and a single date as one object. If
     * the current child is neither control, the "value" from super is returned untouched.
     */
    public Map getValueDescription() {
        Map retVal = super.getValueDescription();
        JComponent control = childComponent();

        if (control == getDateRangeControl()) {
            DateRange rangeControl = (DateRange) control;
            Object[] values = new Object[2];

            values[0] = rangeControl.lowerBoundDateField().getValue();
            values[1] = rangeControl.upperBoundDateField().getValue();

            retVal.put("value", new MOCustomParameterValue(this.uiRealm(), values));
        } else if (control == getSpecificDateControl()) {
        	Object value = ((SubjectDateEditor)control).getValue();
        	
        	retVal.put("value", new MOCustomParameterValue(this.uiRealm(), value));
        }

        return retVal;
    }

    public void setSelectedQualifier(Object qualifier) {
        // Read before the super call, because that call replaces what selectedQualifier() returns.
        Object oldQualifier = selectedQualifier();

        super.setSelectedQualifier(qualifier);

        // Compared by reference, and objects that are not qualifiers leave the child as it is.
        if ((qualifier != oldQualifier) && (MOParameterQualifierInterface.class.isInstance(qualifier))) {
        	JComponent child = null;
            MOParameterQualifierInterface q = (MOParameterQualifierInterface) qualifier;

            if (isDateRangeQualifier(q)) {
                child = getDateRangeControl();
            } else if (isSpecificDateQualifier(q)) {
                child = getSpecificDateControl();
            }

            // A qualifier matching neither name set, such as "Relative", passes null here.
            setChildComponent(child);
        }
    }

    public void setValueDescription(Map valueDesc) {
        super.setValueDescription(valueDesc);

        // The description must hold a non-null qualifier, since the name checks below call getName
        // on it.
        MOParameterQualifierInterface q = (MOParameterQualifierInterface) valueDesc.get("qualifier");

        if (isDateRangeQualifier(q)) {
            DateRange rangeControl = (DateRange) getDateRangeControl();
            MOCustomParameterValue custom = (MOCustomParameterValue) valueDesc.get("value");
            Object values[] = (Object[]) custom.getValue();

            // A shorter array leaves the remaining bound fields holding their previous dates.
            if (values.length > 0) {
                rangeControl.lowerBoundDateField().setValue(values[0]);
            }

            if (values.length > 1) {
                rangeControl.upperBoundDateField().setValue(values[1]);
            }
        } else if (isSpecificDateQualifier(q)) {
            SubjectDateEditor dateControl = (SubjectDateEditor) getSpecificDateControl();
            MOCustomParameterValue custom = (MOCustomParameterValue) valueDesc.get("value");

            dateControl.setValue(custom.getValue());
        }
    }

    /**
     * Lazily creates the range control so repeated calls return the same instance, which the
     * identity checks in getValueDescription depend on.
     */
    protected JComponent getDateRangeControl()
    {
        if (_dateRangeView == null) {
            _dateRangeView = new DateRange();
        }

        return _dateRangeView;
    }

    protected JComponent getSpecificDateControl() {
        if (_specificDateView == null) {
        	_specificDateView = new SubjectDateEditor();
        }

        return _specificDateView;
    }

    /**
     * Cuts the "units" attribute between the word offsets found by MOStringUtilities, running to
     * the string's end when no word end is found, then splits that piece on commas. A piece
     * "hours,days" gives {"hours","days"}. Returns null for a null qualifier, a missing attribute
     * or a negative start offset.
     */
    protected String[] getUnitNamesForQualifier(MOParameterQualifierInterface q) {
        String retVal[] = null;

        if (q != null) {
            Object value = q.getAttributeForKey("units");

            if (value != null) {
                String unitsStr = value.toString();
                int startIndex = MOStringUtilities.findOffsetOfNextWordStart(unitsStr, 0);
                int endIndex = MOStringUtilities.findOffsetOfWordEnd(unitsStr, startIndex);

                if (endIndex < 0) {
                    endIndex = unitsStr.length();
                }

                if ((startIndex >= 0) && (endIndex >= 0)) {
                    unitsStr = unitsStr.substring(startIndex, endIndex);
                    retVal = unitsStr.split(",");
                }
            }
        }

        return retVal;
    }

    /**
     * Names are matched exactly and are case-sensitive, so "range" is not a range qualifier.
     */
    protected boolean isDateRangeQualifier(MOParameterQualifierInterface qualifier) {
        return qualifier.getName().equals("Range");
    }

    protected boolean isRecentQualifier(MOParameterQualifierInterface qualifier) {
        String name = qualifier.getName();

        return name.equals("Relative") || name.equals("ExcludeRelative");
    }

    protected boolean isSpecificDateQualifier(MOParameterQualifierInterface qualifier)
    {
        String name = qualifier.getName();

        return name.equals("Equals") || name.equals("LessThan") || name.equals("GreaterThan");
    }

    private void _init()
    {
    }	

    /**
     * Lays out a lower date field, a "-" label and an upper date field in one row, and forwards
     * focus to the lower field.
     */
    protected class DateRange extends JComponent implements FocusListener  {
        private SubjectDateEditor _lowerBoundDate;
        private SubjectDateEditor _upperBoundDate;

        public DateRange() {
            _lowerBoundDate = _createDateEditor();
            _upperBoundDate = _createDateEditor();

            setLayout(_createFlowLayout());

            add(_lowerBoundDate);
            add(_createThroughLabel());
            add(_upperBoundDate);

            addFocusListener(this);
            // The container itself is not focusable, so keyboard traversal lands on the two date
            // fields.
            setFocusable(false);
        }

        public SubjectDateEditor lowerBoundDateField() {
            return _lowerBoundDate;
        }

        public SubjectDateEditor upperBoundDateField() {
            return _upperBoundDate;
        }

        /**
         * Adds 20 pixels to the layout's width, so a 260-pixel row reports 280.
         */
        public Dimension getPreferredSize() {
            Dimension retVal = super.getPreferredSize();

            retVal.width += 20;
            return retVal;
        }

        public void focusGained(FocusEvent fe) {
            // Focus coming from one of its own fields, as with shift-tab, is passed further back
            // rather than returned to the lower field, which would trap traversal.
            if (isAncestorOf(fe.getOppositeComponent())) {
                transferFocusBackward();
            } else {
                // Deferred until the current focus event has been handled before moving focus to
                // the lower field.
                SwingUtilities.invokeLater(new Runnable(){
                    public void run() {
                        lowerBoundDateField().requestFocus();
                    }
                });
            }
        }

        public void focusLost(FocusEvent e) {
        }

        public void requestFocus() {
            lowerBoundDateField().requestFocus();
        }

        private FlowLayout _createFlowLayout() {
            FlowLayout retVal = new FlowLayout();

            retVal.setHgap(4);
            // Zero vertical gap keeps the row exactly as tall as the editors.
            retVal.setVgap(0);

            return retVal;
        }

        private SubjectDateEditor _createDateEditor() {
            SubjectDateEditor retVal = new SubjectDateEditor();

            return retVal;
        }

        private JLabel _createThroughLabel() {
            JLabel retVal = new MOLabel("-");

            retVal.setFocusable(false);

            return retVal;
        }

    }

    /**
     * Adds nothing to its parent, but gives the casts in this editor a distinct type to check
     * against.
     */
    protected static class SubjectDateEditor extends MOSubjectDateTextField {

    }
}
