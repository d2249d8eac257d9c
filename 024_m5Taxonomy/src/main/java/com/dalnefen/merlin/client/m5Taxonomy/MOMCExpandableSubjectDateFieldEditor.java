/*
 * Converts between displayed subject date text and its value through one MOSubjectDateValueFormat
 * instance. setValue runs a value through the formatter, caches the formatter's value as a string
 * in _subjDate and shows the formatted text. getValue returns that cache after committing the
 * current text, or reads the formatter directly while an action event is being fired.
 */
package com.dalnefen.merlin.client.m5Taxonomy;

import com.dalnefen.merlin.client.metadata.MOMCExpandableFormattedFieldEditor;
import com.dalnefen.merlin.client.metadata.MOMCValueStorageBehaviorInterface;
import com.dalnefen.util.MOSubjectDateValueFormat;

import java.text.ParseException;

public class MOMCExpandableSubjectDateFieldEditor extends MOMCExpandableFormattedFieldEditor implements MOMCValueStorageBehaviorInterface {

    public MOMCExpandableSubjectDateFieldEditor() {
        super(null);
        _init();
    }

    /**
     * Null text is returned as null. Any other text is loaded into the same formatter, so parsing
     * also changes what getValue returns while an action fires.
     */
    public Object parseValue(String valueString) throws ParseException {
        Object value = valueString;
        if (value != null) {
            _formatMgr.setFormattedValue(valueString);
            value = _formatMgr.getValue();
        }
        return value;
    }

    public Object getValue() {
        // Did  one of the textfields commit?
        if (!isFiringActionPerformed()) {
            commitCurrentValue();
            return _subjDate;
        } else {
            return _formatMgr.getValue();
        }
    }

    /**
     * A null value clears the text, the cached subject date string and the format manager's date.
     */
    public void setValue(Object newValue) {
        if (newValue != null) {
            _formatMgr.setValue(newValue);
            _subjDate = _formatMgr.getValue().toString();
            setText( _formatMgr.getFormattedValue());
        } else {
            _subjDate = null;
            _formatMgr.setValue("");
            setText("");
        }
    }

    public boolean shouldStoreOnlyChangedValues() {
        return false;
    }

    private void _init() {
    }


    private MOSubjectDateValueFormat _formatMgr = new MOSubjectDateValueFormat();
    private String _subjDate;
}
