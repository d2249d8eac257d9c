/*
 * The inch unit passes values through unchanged in both directions. Inches are the common base
 * that MOMCMeasurement converts to when comparing values.
 */
package com.dalnefen.merlin.core;

public class MOMCInchMeasurementUnit
        extends MOMCMeasurementUnit {

    public static final String ABBREVIATION = "in";
    public static final String SINGULAR_NAME = "inch";
    public static final String PLURAL_NAME = "inches";

    public MOMCInchMeasurementUnit() {
        // The singular name and abbreviation go to the superclass; only the plural name is
        // answered here.
        super(SINGULAR_NAME, ABBREVIATION);
        _init();
    }

    public Number valueAsInches(Number retVal) {
        return retVal;
    }
    
    public Number valueFromInches(Number inches) {
        return inches;
    }

    public String getPluralName() {
        return PLURAL_NAME;
    }

    private void _init() {
    }
}
