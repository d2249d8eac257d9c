/*
 * Edits a date parameter by switching among three lazily built child controls, chosen by the
 * selected qualifier's name: a lower/upper date range, a recency selector (a whole number plus a
 * unit), or a single date spinner. setSelectedQualifier picks which control is shown.
 * getValueDescription reads whichever control is current into VALUE_KEY as a custom parameter
 * value. setValueDescription takes the qualifier from the incoming map, not from the current
 * child, and writes the stored value back into the matching control. Recency counts are negated on
 * the way out and negated again on the way in, so the control always shows a positive number.
 */
package com.dalnefen.views.parameter;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.util.MOStringUtilities;
import com.dalnefen.views.MOAutoCompleteComboBox;
import com.dalnefen.views.MODateSpinner;
import com.dalnefen.views.MOLabel;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Date;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MOParameterValueEditorDate extends MOParameterValueContainer implements MOParameterNotificationConstants {

    private JComponent _dateRangeView;

    /**
     * Cached widest preferred size; assigned only on the first call to
     * getLargestPreferredSizeOfChildComponent and reused after that.
     */
    private Dimension _largestSize;

    private RecencySelector _recentView;

    private JComponent _specificDateView;

    public MOParameterValueEditorDate(MOUIRealm uiRealm, MOParameterInterface parameter) {
        super(uiRealm, parameter);
        _init();
    }


    /**
     * Creates all three controls if needed and keeps the size of the widest one, taking its height
     * as well. Ties keep the earlier entry because the test is strict. For example, widths 200
     * (range), 150 and 120 give the range's size. The first array entry repeats the starting
     * value, so it never replaces it.
     */
    public Dimension getLargestPreferredSizeOfChildComponent() {
        if (_largestSize == null) {
            Dimension retVal;
            retVal = getDateRangeControl().getPreferredSize();
            Dimension[] others = new Dimension[] { getDateRangeControl().getPreferredSize(),
                    getRecentControl().getPreferredSize(), getSpecificDateControl().getPreferredSize()};
            for (int i = 0; i < others.length; i++) {
                if (others[i].width > retVal.width) {
                    retVal.width = others[i].width;
                    retVal.height = others[i].height;
                }
            }
            _largestSize = retVal;
        }
        return _largestSize;
    }


    /**
     * Finds the current child by identity against the lazily created controls, which creates any
     * that do not exist yet. If the child matches none of them, for example when no qualifier has
     * chosen one, VALUE_KEY is left as the superclass set it.
     */
    public Map getValueDescription() {
        Map retVal = super.getValueDescription();
        JComponent control = childComponent();
        if (control == getDateRangeControl()) {
            MOPVEDDateRange rangeControl = (MOPVEDDateRange) control;
            Object[] values = new Object[2];
            values[0] = rangeControl.lowerBoundDateSpinner().getValue();
            values[1] = rangeControl.upperBoundDateSpinner().getValue();
            // The stored value is a two-element array in the order lower bound, upper bound.
            retVal.put(VALUE_KEY, new MOCustomParameterValue(uiRealm(), values));
        } else if (control == getRecentControl()) {
            // getValue first commits the field's text, so digits typed but not yet committed are
            // included. For example, 3 with HOURS is stored as time -3 with units "HOURS", and
            // non-numeric text is stored as 0.
            RecencySelector recentControl = (RecencySelector) control;
            // recency is stored as a negative offset from now
            retVal.put(VALUE_KEY, new MOCustomParameterValue(uiRealm(), new MOTimeValue(uiRealm(), new Integer(-1 * recentControl.getValue()), recentControl.getUnits())));
        } else if (control == getSpecificDateControl()) {
            retVal.put(VALUE_KEY, new MOCustomParameterValue(uiRealm(), ((JSpinner) control).getValue()));
        }
        return retVal;
    }


    /**
     * Reacts only when the qualifier object differs by identity from the previous one. Objects
     * that are not qualifiers leave the child as it is. A qualifier whose name matches none of the
     * three groups sets the child to null. For a recency qualifier, the unit choices are rebuilt
     * from its "units" attribute on every switch.
     */
    public void setSelectedQualifier(Object qualifier) {
        Object oldQualifier = selectedQualifier();
        super.setSelectedQualifier(qualifier);
        if (qualifier != oldQualifier) {
            if (MOParameterQualifierInterface.class.isInstance(qualifier)) {
                MOParameterQualifierInterface q = (MOParameterQualifierInterface) qualifier;
                JComponent child = null;
                if (isDateRangeQualifier(q)) {
                    child = getDateRangeControl();
                } else if (isRecentQualifier(q)) {
                    RecencySelector selector = getRecentControl();
                    selector.setUnitChoices(getUnitNamesForQualifier(q));
                    child = selector;
                } else if (isSpecificDateQualifier(q)) {
                    child = getSpecificDateControl();
                }
                setChildComponent(child);
            }
        }
    }


    /**
     * Expects a qualifier under QUALIFIER_KEY, because the name checks call getName on it. For the
     * three known kinds it also expects a MOCustomParameterValue under VALUE_KEY whose content
     * fits that kind.
     */
    public void setValueDescription(Map valueDesc) {
        super.setValueDescription(valueDesc);
        MOParameterQualifierInterface q = (MOParameterQualifierInterface) valueDesc.get(MOParameterValueEditorInterface.QUALIFIER_KEY);
        if (isDateRangeQualifier(q)) {
            MOPVEDDateRange rangeControl = (MOPVEDDateRange) getDateRangeControl();
            MOCustomParameterValue custom = (MOCustomParameterValue) valueDesc.get(VALUE_KEY);
            Object[] values = (Object[]) custom.getValue();
            // Bounds missing from a short array leave their spinner unchanged. Setting a spinner
            // fires stateChanged, so the order matters. A stored lower of the 10th against a
            // current upper of the 5th first pushes the upper to the 10th. The stored upper of the
            // 7th then replaces it.
            if (values.length > 0) {
                rangeControl.lowerBoundDateSpinner().setValue(values[0]);
            }
            if (values.length > 1) {
                rangeControl.upperBoundDateSpinner().setValue(values[1]);
            }
        } else if (isRecentQualifier(q)) {
            RecencySelector recentControl = getRecentControl();
            MOCustomParameterValue custom = (MOCustomParameterValue) valueDesc.get(VALUE_KEY);
            MOTimeValue value = (MOTimeValue) custom.getValue();
            // Undoes the negation done in getValueDescription, so a stored -3 shows as 3. The unit
            // is matched by name, so "hours" selects "HOURS".
            recentControl.setValue(((value.time()).intValue()) * -1);
            recentControl.setUnits(value.unitsName());
        } else if (isSpecificDateQualifier(q)) {
            JSpinner dateControl = (JSpinner) getSpecificDateControl();
            MOCustomParameterValue custom = (MOCustomParameterValue) valueDesc.get(VALUE_KEY);
            dateControl.setValue(custom.getValue());
        }
    }


    /**
     * Created on first request and reused, so identity comparisons against the child stay valid.
     */
    protected JComponent getDateRangeControl() {
        if (_dateRangeView == null) {
            _dateRangeView = new MOPVEDDateRange();
        }
        return _dateRangeView;
    }


    protected RecencySelector getRecentControl() {
        if (_recentView == null) {
            _recentView = new RecencySelector();
        }
        return _recentView;
    }


    protected JComponent getSpecificDateControl() {
        if (_specificDateView == null) {
            _specificDateView = new MODateSpinner();
        }
        return _specificDateView;
    }


    /**
     * Takes the "units" attribute text from the offset given by findOffsetOfNextWordStart up to
     * the one given by findOffsetOfWordEnd, or up to the end if that end offset is negative, then
     * splits it on commas. If that span is "hours,days" the result is {"hours","days"}. It returns
     * null for a null qualifier, a missing attribute or a negative start, and setUnitChoices then
     * falls back to its defaults.
     */
    protected String[] getUnitNamesForQualifier(MOParameterQualifierInterface q) {

        String[] retVal = null;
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
     * Qualifier names are compared exactly and case-sensitively, and the qualifier must not be
     * null.
     */
    protected boolean isDateRangeQualifier(MOParameterQualifierInterface qualifier) {
        return qualifier.getName().equals("Range");
    }


    /**
     * Both "Relative" and "ExcludeRelative" use the same recency control and produce the same
     * value shape.
     */
    protected boolean isRecentQualifier(MOParameterQualifierInterface qualifier) {
        String name = qualifier.getName();
        return name.equals("Relative") || name.equals("ExcludeRelative");
    }


    protected boolean isSpecificDateQualifier(MOParameterQualifierInterface qualifier) {
        String name = qualifier.getName();
        return name.equals("Equals") || name.equals("LessThan") || name.equals("GreaterThan");
    }


    private void _init() {
    }


    /**
     * Two date spinners separated by a "-" label. The pair keeps lower <= upper by moving the
     * bound that was not edited.
     */
    protected class MOPVEDDateRange extends JComponent implements FocusListener, ChangeListener {

        private MODateSpinner _lowerBoundDate;

        private MODateSpinner _upperBoundDate;


        public MOPVEDDateRange() {
            _lowerBoundDate = _createDateSpinner();
            _lowerBoundDate.addChangeListener(this);
            _upperBoundDate = _createDateSpinner();
            _upperBoundDate.addChangeListener(this);

            setLayout(_createFlowLayout());
            add(_lowerBoundDate);
            add(_createThroughLabel());
            add(_upperBoundDate);
            addFocusListener(this);
            setFocusable(false);
        }


        public MODateSpinner lowerBoundDateSpinner() {
            return _lowerBoundDate;
        }


        public MODateSpinner upperBoundDateSpinner() {
            return _upperBoundDate;
        }


        public Dimension getPreferredSize() {
            Dimension retVal = super.getPreferredSize();
            retVal.width += 20; // account for the distance between the two controls and added label
            return retVal;
        }


        /**
         * The edited spinner always wins. If the lower bound is set to the 8th while the upper is
         * the 5th, the upper becomes the 8th. That nested set fires stateChanged again, but the
         * dates are now equal, so it stops there.
         */
        public void stateChanged(ChangeEvent e) {
            MODateSpinner lowerBoundSpinner = lowerBoundDateSpinner();
            MODateSpinner upperBoundSpinner = upperBoundDateSpinner();
            Date lowerDate = ((Date) lowerBoundSpinner.getValue());
            Date upperDate = ((Date) upperBoundSpinner.getValue());
            if (e.getSource() == lowerBoundSpinner) {
                if (lowerDate.after(upperDate)) {
                    upperBoundSpinner.setValue(lowerDate);
                }
            } else if (e.getSource() == upperBoundSpinner) {
                if (upperDate.before(lowerDate)) {
                    lowerBoundSpinner.setValue(upperDate);
                }
            }
        }


        /**
         * The container is not focusable itself but still listens for focus. Focus arriving from
         * one of its own children means focus is moving backward out of it, so it passes focus on
         * instead of trapping it. Focus from outside is redirected to the lower spinner after the
         * current focus event has finished.
         */
        public void focusGained(FocusEvent fe) {
            if (isAncestorOf(fe.getOppositeComponent())) {
                transferFocusBackward();
            } else {
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        lowerBoundDateSpinner().requestFocus();
                    }
                });
            }
        }


        public void focusLost(FocusEvent fe) {
        }


        /**
         * Focus requests on the composite go to the lower spinner, its first editable part.
         */
        public void requestFocus() {
            lowerBoundDateSpinner().requestFocus();
        }


        private FlowLayout _createFlowLayout() {
            FlowLayout retVal;
            retVal = new FlowLayout();
            retVal.setHgap(4);
            retVal.setVgap(0);
            return retVal;
        }


        private MODateSpinner _createDateSpinner() {
            MODateSpinner retVal;
            retVal = new MODateSpinner();
            return retVal;
        }


        private JLabel _createThroughLabel() {
            JLabel retVal;
            // The label is not focusable, so Tab moves directly from one spinner to the other.
            retVal = new MOLabel("-");
            retVal.setFocusable(false);
            return retVal;
        }
    }


    /**
     * A text field for a whole-number count next to a combo box of units. _value holds the last
     * number taken from the field, either by a commit or by setValue.
     */
    protected class RecencySelector extends JComponent implements FocusListener {

        /**
         * Also used as index 0: the first entry of whatever unit model is installed is the default
         * selection, whatever its name.
         */
        public static final int HOURS = 0;

        public static final int DAYS = 1;

        private JComboBox _unitsSelector;

        private int _value;

        private JTextField _valueField;


        public RecencySelector() {
            super();
            _valueField = _createValueField();
            _valueField.addFocusListener(this);
            _unitsSelector = _createUnitsSelector();
            _unitsSelector.addFocusListener(this);
            setLayout(_createFlowLayout());
            add(_valueField);
            add(_unitsSelector);
            addFocusListener(this);
            setFocusable(false);
            // Starts on the first default unit, so getUnits has a unit before any qualifier
            // supplies choices.
            _unitsSelector.setSelectedIndex(HOURS);
        }


        /**
         * A null or empty list falls back to the HOURS/DAYS defaults. Installing a new model
         * always reselects its first entry.
         */
        public void setUnitChoices(String[] unitNames) {
            Object[] choices;
            if ((unitNames == null) || (unitNames.length == 0)) {
                choices = _createDefaultChoices();
            } else {
                choices = _createUnitChoices(unitNames);
            }
            _unitsSelector.setModel(new DefaultComboBoxModel(choices));
            _unitsSelector.setSelectedItem(choices[HOURS]);
        }


        /**
         * If the selection is not a unit, for example when nothing is selected, it falls back to
         * the first model entry and also selects it. It returns the upper-cased name, not the
         * localized display text.
         */
        public String getUnits() {
            JComboBox selector = getUnitsSelector();
            Object selection = selector.getSelectedItem();
            if (!(selection instanceof RecencySelector.__HODUnit)) {
                selection = selector.getModel().getElementAt(HOURS);
                selector.setSelectedItem(selection);
            }
            return ((RecencySelector.__HODUnit) selection).name();
        }


        /**
         * Builds a fresh unit for the name. Selection still works because units are equal when
         * their upper-cased names match, so "days" finds "DAYS".
         */
        public void setUnits(String unitsName) {
            _unitsSelector.setSelectedItem(_createUnitForName(unitsName));
        }


        /**
         * Commits the field first, so the result reflects the text on screen rather than the last
         * focus-loss commit.
         */
        public int getValue() {
            _commitValue();
            return _value;
        }


        /**
         * Rewrites the field only when the number differs from the cached _value.
         */
        public void setValue(int value) {
            if (value != _value) {
                _value = value;
                _representValue(value);
            }
        }


        public JComboBox getUnitsSelector() {
            return _unitsSelector;
        }


        public JTextField getValueField() {
            return _valueField;
        }


        public void actionPerformed(ActionEvent e) {
            e.getActionCommand();
        }


        /**
         * This listener is registered on the composite, the field and the combo box, so the event
         * source decides the branch. Focus on the composite is handled as in the date range: it
         * passes focus backward or redirects it to the value field.
         */
        public void focusGained(FocusEvent fe) {
            Component component = (Component) fe.getSource();
            if (component == this) {
                if (isAncestorOf(fe.getOppositeComponent())) {
                    transferFocusBackward();
                } else {
                    SwingUtilities.invokeLater(new Runnable() {

                        public void run() {
                            getValueField().requestFocus();
                        }
                    });
                }
            } else if (component == getUnitsSelector()) {

            }
        }


        /**
         * Leaving the value field commits its text, so _value follows what the user typed.
         */
        public void focusLost(FocusEvent fe) {
            Component component = fe.getComponent();
            if (component == getValueField()) {
                _commitValue();
            }
        }


        public void requestFocus() {
            getValueField().requestFocus();
        }


        /**
         * A combo box entry whose identity is its upper-cased name. toString returns the display
         * word localized through the UI realm, so the combo box shows localized text. equals and
         * hashCode both depend only on the name.
         */
        private class __HODUnit {

            private String _display;

            private String _name;


            public __HODUnit(String name, String display) {
                _name = name;
                _display = display;
            }


            public String name() {
                return _name;
            }


            public String toString() {
                return uiRealm().localizer().localize(this, _display);
            }


            public int hashCode() {
                return name().hashCode();
            }


            /**
             * Anything that is not a unit, including null, compares unequal, because
             * name().equals(null) is false.
             */
            public boolean equals(Object other) {
                String otherName = null;
                if (other instanceof RecencySelector.__HODUnit) {
                    otherName = ((RecencySelector.__HODUnit) other).name();
                }
                return name().equals(otherName);
            }
        }


        /**
         * Parses the whole text as a decimal int, so "12" gives 12. An empty string, "abc", " 5"
         * or a number beyond int range gives 0 and clears the field.
         */
        private void _commitValue() {
            JTextField field = getValueField();
            try {
                _value = Integer.valueOf(field.getText());
            } catch (NumberFormatException nfe) {
                _value = 0;
                field.setText("");
            }
        }


        private Object[] _createDefaultChoices() {
            // Default units: names HOURS and DAYS, display words hours and days. The first is the
            // index-0 default.
            return new Object[] { new RecencySelector.__HODUnit("HOURS", "hours"), new RecencySelector.__HODUnit("DAYS", "days")};
        }


        private FlowLayout _createFlowLayout() {
            FlowLayout retVal;
            retVal = new FlowLayout();
            retVal.setHgap(4);
            retVal.setVgap(0);
            return retVal;
        }


        private Object[] _createUnitChoices(String[] unitNames) {
            Object[] retVal = new Object[unitNames.length];
            for (int i = 0; i < unitNames.length; i++) {
                String name = unitNames[i];
                retVal[i] = _createUnitForName(name);
            }
            return retVal;
        }


        private RecencySelector.__HODUnit _createUnitForName(String name) {
            return new RecencySelector.__HODUnit(name.toUpperCase(), name.toLowerCase());
        }


        /**
         * Auto-completing combo box that rejects values not in its model. Its maximum size is
         * pinned to its preferred size so the flow layout does not stretch it.
         */
        private JComboBox _createUnitsSelector() {
            MOAutoCompleteComboBox retVal;
            retVal = new MOAutoCompleteComboBox(_createDefaultChoices());
            retVal.setActionCommand("hoursOrDays");
            retVal.setMaximumSize(retVal.getPreferredSize());
            retVal.setShouldAllowCustomValues(false);
            return retVal;
        }


        /**
         * The preferred size is measured with a four-character placeholder and frozen before the
         * text is cleared. This keeps the empty field wide enough for about four digits. The
         * "textfield.control" style is attached if it can be found; a style failure is printed and
         * the field is still returned.
         */
        private JTextField _createValueField() {
            JTextField retVal;
            retVal = new JTextField();
            retVal.setText("====");
            retVal.setActionCommand("value");
            retVal.setPreferredSize(retVal.getPreferredSize());
            retVal.setSize(retVal.getPreferredSize());
            retVal.setHorizontalAlignment(JTextField.RIGHT);
            retVal.setText("");
            try {
                MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("textfield.control");
                style.addComponent(retVal);
            } catch (MOStyleException se) {
                se.printStackTrace();
            }
            return retVal;
        }


        /**
         * Writes the number as plain decimal text, for example -3 becomes "-3".
         */
        private void _representValue(int value) {
            JTextField field = getValueField();
            field.setText(new Integer(value).toString());
        }
    }
}
