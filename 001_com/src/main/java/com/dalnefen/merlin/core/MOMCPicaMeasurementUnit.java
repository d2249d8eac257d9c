package com.dalnefen.merlin.core;

/**
 * <!-- MOMCPicaMeasurementUnit -->
 *  Pica measurement units.
 * <!-- /MOMCPicaMeasurementUnit -->
 */
public class MOMCPicaMeasurementUnit
    extends MOMCPointBasedMeasurementUnit {

/************************************************************/

// Publc Constants

/************************************************************/

    public static final String ABBREVIATION = "pc";
    /**
     * Parsing strips "pc" before reading the "picas p points" form.
     */
    public static final String SINGULAR_NAME = "pica";

/************************************************************/

// Public Methods
/************************************************************/

    /**
     * <!-- MOMCPicaMeasurementUnit -->
     *  Creates a new <code>MOMCPicaMeasurementUnit</code> instance
     *  that can determine the number of points in a pica using
     *  <code>prefs</code>.
     * <!-- /MOMCPicaMeasurementUnit -->
     *
     * @param prefs measurement prefs used to choose the point size
     */
    public MOMCPicaMeasurementUnit(MOMCMeasurementPrefsInterface prefs) {
        super(SINGULAR_NAME, ABBREVIATION, prefs);
        _init();
    }

/************************************************************/

    /**
     * <!-- formatValue -->
     *  Formats the value either as whole picas and points
     *  (e.g. "12p6") or as a decimal number, based on
     *  <code>useDecimalPicas()</code> of the measurement prefs.
     * <!-- /formatValue -->
     *
     * @param value a Number object specifying the value to format
     * @return a String representing the value
     */
    public String formatValue(Number value) {
        MOMCMeasurementPrefsInterface prefs = getMeasurementPrefs();
        // Null prefs fall back to decimal output; the whole-picas branch, however, reads
        // getMeasurementPrefs again and needs prefs to be set.
        if (prefs != null && !prefs.useDecimalPicas() ) {
            double picas = value.doubleValue();

            // The cast truncates toward zero, so negative values split oddly: -1.5 gives whole -1
            // and fraction -0.5.
            int whole = (int) picas;
            double fraction = picas - whole;
            MOMCPointMeasurementUnit pointUnit = new MOMCPointMeasurementUnit(
                getMeasurementPrefs());
            Number points = pointUnit.valueFromPicas(new Double(fraction),
                                                     getMeasurementPrefs().
                                                     useTraditionalPoints());
            // The fraction is rounded to whole points; 12 points is a full pica and rolls over, so
            // 2.99 picas prints "3p0" rather than "2p12".
            int intPoints = (int) Math.round( points.doubleValue());
            if (intPoints >= 12) {
                intPoints -= 12;
                whole++;
            }

            return new StringBuffer().append(whole).append("p").append(
                intPoints).toString();
        }
        else {
            return super.formatValue(value);
        }
    }

/************************************************************/

    /**
     * <!-- valueAsInches -->
     *  Converts <code>value</code> into inches.
     * <!-- /valueAsInches -->
     *
     * @param value the value to convert
     * @return the converted value in inches
     */
    public Number valueAsInches(Number value) {
        MOMCInchMeasurementUnit inchUnit = new MOMCInchMeasurementUnit();
        return inchUnit.valueFromPicas(value,
                                       getMeasurementPrefs().
                                       useTraditionalPoints());
    }

/************************************************************/

    /**
     * <!-- valueFromInches -->
     *  Converts <code>value</code> from inches to picas.
     * <!-- /valueFromInches -->
     *
     * @param value the value (in inches) to convert
     * @return the converted value in picas
     */
    public Number valueFromInches(Number value) {
        // With PostScript points one inch is 6 picas (12/72 = 1/6 inch per pica).
        return new Double(value.doubleValue() / getInchesPerPica());
    }

/************************************************************/

    /**
     * <!-- getInchesPerPica -->
     *  Returns the number of inches per pica based on the
     *  <code>shouldUseTraditionalPoint</code>.
     * <!-- /getInchesPerPica -->
     *
     * @param shouldUseTraditionalPoints
     * <code>true</code> means points are to computed with the 72.27
     * metric else <code>false</code> to use the 72 metric
     * @return the inches per pica
     */
    protected static double getInchesPerPica(boolean shouldUseTraditionalPoints) {
        double pointsPerInch;
        if (shouldUseTraditionalPoints) {
            pointsPerInch = MOMCPointMeasurementUnit.TRADITIONAL_POINTS_PER_INCH;
        }
        else {
            pointsPerInch = MOMCPointMeasurementUnit.POSTSCRIPT_POINTS_PER_INCH;
        }

        // Twelve points per pica in either point system.
        double pointsPerPica = 12;

        // Gives 12/72 inch per pica for PostScript points, about 0.1660 for traditional ones.
        return pointsPerPica / pointsPerInch;
    }

/************************************************************/

  /**
   * <!-- getInchesPerPica -->
   *  Equivalent to calling <code>getInchesPerPica(getMeasurementPrefs().useTraditionalPoints())</code>.
   * <!-- /getInchesPerPica -->
   *
   * @return the inches per pica for <code>this</code>
   */
  protected double getInchesPerPica() {
    return getInchesPerPica(getMeasurementPrefs().useTraditionalPoints());
  }
  
  /**
   * <!-- parseMeasurement -->
   *  Parses a value in picas, either in the "picas p points" form
   *  (e.g. "12p6") or as a plain decimal number.
   * <!-- /parseMeasurement -->
   *
   * @param measurement a String object containing the value
   * @return a Number representation of the value in picas
   * @throws NumberFormatException if the value cannot be read as picas
   */
/************************************************************/
protected Number parseMeasurement(String measurement)
      throws NumberFormatException {
      //if the number looks like: 12p we need to add a zero to the end of it
      if (measurement.endsWith("p")) {
          // "12p" is read as "12p0", which is 12 picas and 0 points.
          measurement = new StringBuffer().append(measurement).append("0").toString();
      }
      //if the string contains a 'p' do some work to deal with it
      if (measurement.indexOf('p') >= 0) {
          //break the value on the 'p' that separates the picas and points
          String [] parts = measurement.split("p");
          // Any count other than two, such as "1p2p3", is rejected. split drops trailing empty
          // parts, so "p6" yields ["", "6"] and then fails on the empty integer.
          if (parts.length == 2) {
              // Integer.valueOf allows only whole numbers, so "1.5p3" throws
              // NumberFormatException, which parseValue turns into null.
              double inches = getInchesPerPica() * Integer.valueOf(parts[0]).intValue();
              inches += (Integer.valueOf(parts[1]).intValue() / getPointsPerInch());

              // Back to picas: for "12p6" that is 12 + 6/12 = 12.5 in either point system. The
              // result is a Float, losing some precision.
              return new Float(inches / getInchesPerPica());
          }
          else {
              throw new NumberFormatException("Could not interpret this value as picas: " +
                                              measurement);
          }
      }
      else {
          // Input without a 'p' is read as a plain decimal number of picas.
          return super.parseMeasurement(measurement);
      }
  }

/************************************************************/

  /**
   * <!-- init -->
   *  Doesn't do anything at the moment.
   * <!-- /init -->
   */
  private void _init() {
  }
}
