/*
 * Base for length units that convert through inches: subclasses supply valueAsInches and
 * valueFromInches, and the shared conversions (from another measurement, from centimeters, picas
 * or points) first turn the input into inches, then call valueFromInches. Parsing lowercases the
 * text, strips one trailing abbreviation and passes the rest to an overridable parseMeasurement.
 * Formatting prints two decimals, and units compare equal by name alone.
 */
package com.dalnefen.merlin.core;

import java.text.DecimalFormat;
import java.text.ParsePosition;

public abstract class MOMCMeasurementUnit extends MOMCNamedObject
  implements MOMCMeasurementUnitInterface {

/************************************************************/

  public MOMCMeasurementUnit(String singularName, String abbreviation) {
    super(singularName);

    _init(abbreviation);
  }

/************************************************************/

  public String getPluralName() {
    // Appends 's' to the singular name, so "point" becomes "points"; toString returns this form.
    return getName() + 's';
  }

/************************************************************/

  public String getAbbreviation() {
    return _abbreviation;
  }

/************************************************************/

  public Number parseValue(String valueString) {
    Number retVal;

    try {
      String abbreviation = getAbbreviation();
      int abbreviationLen = abbreviation.length();

      // Lowercasing before the suffix test lets "12PX" match "px". A null string throws
      // NullPointerException here, which the catch below does not handle.
      valueString = valueString.toLowerCase();

      // Only one trailing abbreviation is cut, and any space before it stays, so "12 pt" becomes
      // "12 ".
      if( valueString.endsWith(abbreviation) ) {
	valueString = valueString.substring(0, valueString.length() -
					    abbreviationLen);
      }

      // The base parser returns null instead of throwing when nothing parses, so a null result can
      // come from either path.
      retVal = parseMeasurement(valueString);
    }
    catch( NumberFormatException nfe ) {
      retVal = null;
    }

    return retVal;
  }

/************************************************************/

  public String formatValue(Number value) {
    // Always prints two fraction digits and at least one integer digit: 3.14159 gives "3.14" and
    // 0.5 gives "0.50".
    DecimalFormat numFormat = new DecimalFormat("#####0.00");

    return numFormat.format(value);
  }

/************************************************************/

  /**
   * <!-- isEqual -->
   *  Specifies whether two objects are equal.  They are equal if
   *  they are identical, or if <code>object</code> is a
   *  <code>MOMCMeasurementUnitInterface</code> whose name equals
   *  the name of this unit (two null names count as equal).
   * <!-- /isEqual -->
   *
   * @param object the object to compare with this
   * @return true if the object is equal to this instance, else false
   */
  public boolean equals(Object object) {
    boolean retVal = (this==object);

    // Any implementation of the interface qualifies, even one of another class, so two different
    // unit types that share a name compare equal.
    if( !retVal &&
        MOMCMeasurementUnitInterface.class.isInstance(object) ) {
      String otherName = ((MOMCMeasurementUnitInterface)object).getName();
      String name = getName();
      
      if( name!=null )
        retVal = name.equals(otherName);
      else
        retVal = otherName==null;
    }

    return retVal;
  }

/************************************************************/

  public abstract Number valueAsInches(Number value);

/************************************************************/

  // API
  public Number valueFromMeasurement(MOMCMeasurementInterface measurement) {
    Number retVal;

    // For example, 144 pixels at 72 pixels per inch give 2 inches, which a PostScript point unit
    // turns back into 144 points.
    Number inches = measurement.getUnit().valueAsInches(measurement.getValue());

    retVal = valueFromInches(inches);

    return retVal;
  }

/************************************************************/

  // API
  public Number valueFromCentimeters(Number value) {
    // There are 2.54 cm per inch. The float literal widens to a double just below 2.54, so 5.08 cm
    // gives about 2 inches.
    return valueFromInches(new Double(value.doubleValue()/
                                      2.54f));
  }

/************************************************************/

  public abstract Number valueFromInches(Number value);

/************************************************************/

  // API
  public Number valueFromPicas(Number value, boolean useTraditionalPoints) {
    // Six picas with PostScript points give 6 × 12/72 = 1 inch.
    return valueFromInches(new Double(value.doubleValue()*
                                      MOMCPicaMeasurementUnit.getInchesPerPica(useTraditionalPoints)));
  }

/************************************************************/

  // API
  public Number valueFromPoints(Number value, boolean useTraditionalPoints) {
    if( useTraditionalPoints )
      return valueFromInches(new Double(value.doubleValue()/
                                        MOMCPointMeasurementUnit.TRADITIONAL_POINTS_PER_INCH));
    else
      return valueFromInches(new Double(value.doubleValue()/
                                        MOMCPointMeasurementUnit.POSTSCRIPT_POINTS_PER_INCH));
  }

/************************************************************/

  public String toString() {
    return getPluralName();
  }

/************************************************************/

  protected Number parseMeasurement(String measurement) throws NumberFormatException {
    // Uses the default locale's symbols. Parsing from position 0 reads the longest numeric prefix
    // and returns null rather than throwing when there is none.
    DecimalFormat decFormat = new DecimalFormat();

    return decFormat.parse(measurement, new ParsePosition(0));
  }

/************************************************************/

  private void _init(String abbreviation) {
    _abbreviation = abbreviation;
  }

/************************************************************/

  private String _abbreviation;
}
