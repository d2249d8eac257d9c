package com.dalnefen.merlin.core;

/**
 * <!-- MOMCPointMeasurementUnit -->
 *  This class represents a point measurement.  A point occurs
 *  in two forms: the PostScript point (72 per inch) and the
 *  traditional point (72.27 per inch).  Which one is used is
 *  decided by <code>useTraditionalPoints()</code> of the
 *  measurement prefs.
 * <!-- /MOMCPointMeasurementUnit -->
 */
public class MOMCPointMeasurementUnit
    extends MOMCPointBasedMeasurementUnit {

/************************************************************/

// Publc Constants

/************************************************************/

    public final static float POSTSCRIPT_POINTS_PER_INCH = 72.0f;
    /**
     * Floats: 72.27f is not exact in binary, so traditional conversions carry a small rounding
     * error.
     */
    public final static float TRADITIONAL_POINTS_PER_INCH = 72.27f;
    public static final String ABBREVIATION = "pt";
    public static final String SINGULAR_NAME = "point";

/************************************************************/

// Public Methods

/************************************************************/

    /**
     * <!-- MOMCPointMeasurementUnit -->
     *  Constructor
     * <!-- /MOMCPointMeasurementUnit -->
     *
     * @param prefs measurement options that can be used to determine point size
     */
    public MOMCPointMeasurementUnit(MOMCMeasurementPrefsInterface prefs) {
        super(SINGULAR_NAME, ABBREVIATION,
              prefs);
        _init();
    }

/************************************************************/

    /**
     * <!-- useTraditionalPoints -->
     *  Equivalent to calling <code>getMeasurementPrefs().useTraditionalPoints()</code>.
     * <!-- /useTraditionalPoints -->
     *
     * @return <code>true</code> to use TRADITIONAL_POINTS_PER_INCH
     * else <code>false</code> to use POSTSCRIPT_POINTS_PER_INCH
     */

    public boolean useTraditionalPoints() {
        // Read from the prefs on every call, not cached.
        return getMeasurementPrefs().useTraditionalPoints();
    }

/************************************************************/

    /**
     * <!-- formatValue -->
     *  Formats a point value with the specified <code>value</code>.
     *  This call basically returns an integer string version of
     *  the point value since point values are an integer based size.
     * <!-- /formatValue -->
     *
     * @param value a Number object containing the value (in points) to format
     * @return the string representation of the value
     */
    public String formatValue(Number value) {
        // Points print as a rounded whole number, so 10.6 gives "11".
        return new Integer( (int) Math.round(value.doubleValue())).toString();
    }

/************************************************************/

    /**
     * <!-- valueAsInches -->
     *  This call converts the point value into inches, using
     *  TRADITIONAL_POINTS_PER_INCH or POSTSCRIPT_POINTS_PER_INCH as
     *  the case applies.
     * <!-- /valueAsInches -->
     *
     * @param value a Number object specified in points to change
     * @return the converted value in inches
     */
    public Number valueAsInches(Number value) {
        //create an inch unit measurement for <code>this</code>
        MOMCInchMeasurementUnit inchUnit = new MOMCInchMeasurementUnit();

        // The inch unit divides by the points per inch, so 144 PostScript points is 2 inches.
        return inchUnit.valueFromPoints(value, useTraditionalPoints());
    }

/************************************************************/

    /**
     * <!-- valueFromInches -->
     *  Converts the <code>value</code> in inches into points.
     * <!-- /valueFromInches -->
     *
     * @param value a Number object containing the value (in inches) to convert
     * @return the converted point size specified by <code>value</code>
     */
    public Number valueFromInches(Number value) {
        // One inch gives 72 points, or 72.27 with traditional points.
        return new Double(value.doubleValue() * getPointsPerInch());
    }

/************************************************************/

    /**
     * <!-- init -->
     *  Doesn't do anything at the moment.
     * <!-- /init -->
     */
    private void _init() {}
}
