package com.dalnefen.merlin.core;

/**
* Centimeter measurement unit
*
*/
public class MOMCCentimeterMeasurementUnit extends MOMCMeasurementUnit
{
	/**
	 * Number of centimeters per inch
	 */
	public final static float CENTIMETERS_PER_INCH = 2.54f;
	
	/// Class Public:
	
	/** Value returned from {@link #abbreviation} for this Unit. */
	public final static String ABBREVIATION = "cm";
	
	/** Value returned from {@link #singularName} for this Unit. */
	public final static String SINGULAR_NAME = "centimeter";

	public MOMCCentimeterMeasurementUnit () 
	{
		super (SINGULAR_NAME, ABBREVIATION);
		_init ();
	}
	
	/// Public:
	
	/** Returns the number of inches in the number of centimeters indicated in <I>centimeter</I>. */
	public Number valueAsInches (Number centimeter) 
	{
		// Delegates to the inch unit, so both directions share the same 2.54 factor.
		return (new MOMCInchMeasurementUnit ()).valueFromCentimeters (centimeter);
	}
	
	/** Returns the number of centimeters in the number of inches indicated in <I>inches</I>. */
	public Number valueFromInches (Number inches) 
	{
		// For example 2 inches gives 2 × 2.54 = 5.08 cm; the float constant is widened to double,
		// so the result may carry small rounding digits.
		return new Double (inches.doubleValue () * CENTIMETERS_PER_INCH);
	}
	
	/// Private:
	
	private void _init () 
	{
	}
}
