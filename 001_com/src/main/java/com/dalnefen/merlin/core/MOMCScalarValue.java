/*
 * Pairs a numeric value with a measurement unit. Ordering converts both sides to inches through
 * their units. Equality and hashing use the raw value as a double together with unit equality. So
 * two values that order as equal can still be unequal when their units differ.
 */
package com.dalnefen.merlin.core;

public class MOMCScalarValue implements Comparable
{
	public MOMCScalarValue( Number value, MOMCMeasurementUnitInterface unit ) {
		super();
		_init(value, unit);
	}
	
	
	public Number getValue() {
		return _value;
	}
	
	
	
	public String getValueAsString() {
		return getUnit().formatValue(getValue());
	}
	
	
	public MOMCMeasurementUnitInterface getUnit() {
		return _unit;
	}
	
	
	public int hashCode() {
		// Hash uses the value as a double, matching equals; zero is normalised so 0.0 and -0.0 agree.
		double value = getValue().doubleValue();
		long bits = Double.doubleToLongBits(value == 0.0 ? 0.0 : value);
		// Folds the 64 bits of the double into 32 by XORing the two halves, then mixes in the
		// unit's hash.
		return getUnit().hashCode() ^ (int)(bits ^ (bits >>> 32));
	}

	
	public int compareTo(Object other) {
		// Any object that is not a MOMCScalarValue, including null, gives -1.
		int retVal = -1;
		if (other instanceof MOMCScalarValue) {
			MOMCScalarValue otherScaler = (MOMCScalarValue)other;
			Number otherInches = otherScaler.getUnit().valueAsInches(otherScaler.getValue());
			Number thisInches = this.getUnit().valueAsInches(this.getValue());
			retVal = compareThisValueToOtherAsInches(thisInches.doubleValue(), otherInches.doubleValue());
		}
		return retVal;
	}
	
	
	public boolean equals(Object other) {
		boolean retVal = (other == this);
		// The class object is looked up by name once and cached in a static field. isInstance
		// rejects null, so a null argument is never equal.
		if (!retVal && ((scalarValueClass != null) ? scalarValueClass : (scalarValueClass = loadClass("com.dalnefen.merlin.core.MOMCScalarValue"))).isInstance(other)) {
			// Values compare as doubles, so an Integer 2 and a Double 2.0 with equal units are
			// equal.
			double thisValue = this.getValue().doubleValue();
			double otherValue = ((MOMCScalarValue)other).getValue().doubleValue();
			retVal = (thisValue == otherValue) && this.getUnit().equals(((MOMCScalarValue)other).getUnit());
		}
		return retVal;
	}
	
	
	/**
	 * Compares two values already converted to inches, returning
	 * -1, 0 or 1 for ascending order.
	 */
	protected int compareThisValueToOtherAsInches( double thisInches, double otherInches ) {
		int retVal;
		// For example, 2.5 and 3.0 give a difference of -0.5 and so -1. A NaN difference fails
		// both tests and gives 0.
		double difference = thisInches - otherInches;
		if (difference < 0.0) {
			retVal = -1;
		} else if (difference > 0.0) {
			retVal = 1;
		} else {
			retVal = 0;
		}
		return retVal;
	}
	
	
	private void _init( Number value, MOMCMeasurementUnitInterface unit ) {
		_value = value;
		_unit = unit;
	}
	
	
	//====------------------------------------------------------------------
	//====------------------------------------------------------------------
	// Instance variables
	//====------------------------------------------------------------------
	//====------------------------------------------------------------------
	private MOMCMeasurementUnitInterface _unit;
	private Number _value;

	
	//====------------------------------------------------------------------
	//====------------------------------------------------------------------
	// Class variables
	//====------------------------------------------------------------------
	//====------------------------------------------------------------------
	static Class scalarValueClass;

	
	/**
	 * A missing class is rethrown as NoClassDefFoundError with the original exception as its
	 * cause.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
		}
	}
} // End MOMCScalarValue
