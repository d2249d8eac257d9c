/*
 * Resolution stored as a pixel count per measurement unit, using the value and unit of
 * MOMCScalarValue. Ordering converts both sides to pixels per inch with a tolerance of one pixel,
 * so resolutions in different units are ranked by density.
 */
package com.dalnefen.merlin.core;

public class MOMCResolution extends MOMCScalarValue implements MOMCResolutionInterface
{
	/**
			@param pixelsPerUnit	The number of pixels per unit
			@param unitType			The measurement unit
	*/
	public MOMCResolution( Number pixelsPerUnit, MOMCMeasurementUnitInterface unitType ) {
		super(pixelsPerUnit, unitType);
		_init();
	}

	
	/**
	 * Copies the count and unit from any resolution implementation.
	 */
	public MOMCResolution( MOMCResolutionInterface res ) {
		super(res.getPixelCount(), res.getUnit());
	}
	
	
	public MOMCResolution( double pixelsPerUnit, MOMCMeasurementUnitInterface unitType ) {
		this(new Double(pixelsPerUnit), unitType);
	}
	
	
	public Number getPixelCount() {
		return getValue();
	}
	
	
	public String toString() {
		// Rounds the count to a whole number for display: a count of 299.6 prints as "300 pixels/"
		// followed by the unit name.
		int vals = (int)Math.round(getPixelCount().doubleValue());
		return new Integer(vals).toString() + " pixels/" + getUnit().getName();
	}
	
	
	/**
	 * Any object that is not a resolution, including null, gives -1.
	 */
	public int compareTo(Object other) {
		if ( other instanceof MOMCResolutionInterface) {
			return compareResolutionToOther(this, (MOMCResolutionInterface)other);
		} else {
			return -1;
		}
	}

	
	/**
	 * Compares both resolutions as pixels per inch; values less than
	 * one pixel per inch apart compare as equal.
	 */
	protected static int compareResolutionToOther(MOMCResolutionInterface first, MOMCResolutionInterface second) {
		// The pixel count is divided by the inches in one unit to give pixels per inch. If one
		// unit is 0.5 inch, 100 per unit becomes 200 per inch.
		Number one = new Integer(1);
		double firstUnitsPerInch = first.getUnit().valueAsInches(one).doubleValue();
		double secondUnitsPerInch = second.getUnit().valueAsInches(one).doubleValue();
		double firstDpi = first.getPixelCount().doubleValue()/firstUnitsPerInch;
		double secondDpi = second.getPixelCount().doubleValue()/secondUnitsPerInch;
		double difference = firstDpi - secondDpi;
		// Densities less than one pixel per inch apart count as equal, for example 72.4 and 72.9.
		if (Math.abs(difference) < 1.0) {
			return 0;
		}
		if (difference < 0.0) {
			return -1;
		}
		return 1;
	}
	
	
	private void _init() {
	}
	
	
} // End MOMCResolution
