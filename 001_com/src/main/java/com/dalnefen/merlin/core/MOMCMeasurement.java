/*
 * Pairs a number with a measurement unit. Comparison converts both sides to inches through their
 * units, and the text form is the value, a space and the unit abbreviation.
 */
package com.dalnefen.merlin.core;

public class MOMCMeasurement 
        extends MOMCScalarValue 
        implements MOMCMeasurementInterface {
    
    public MOMCMeasurement(Number value, MOMCMeasurementUnitInterface unit) {
        super(value, unit);
        _init();
    }

    public MOMCMeasurement(double value, MOMCMeasurementUnitInterface unit) {
        this(new Double(value), unit);
    }

    /**
     * Returns -1 for null or a non-measurement, and also when the difference is NaN; otherwise it
     * returns the sign of the inch difference, so 3 in against 2 in gives 1.
     */
    public int compareTo(Object o) {
        int retVal = -1;

        if (MOMCMeasurementInterface.class.isInstance(o)) {
            MOMCMeasurementInterface other = (MOMCMeasurementInterface)o;

            Number normalValue = getUnit().valueAsInches(getValue());
            Number otherValue = other.getUnit().valueAsInches(other.getValue());

            double diff = normalValue.doubleValue() - otherValue.doubleValue();

            if (diff > 0) {
                retVal = 1;
            }
            else if (diff == 0) {
                retVal = 0;
            }
        }

        return retVal;
    }

    public String toString() {
        return (getValue().toString() + " " + getUnit().getAbbreviation());
    }

    private void _init() {
    }
}
