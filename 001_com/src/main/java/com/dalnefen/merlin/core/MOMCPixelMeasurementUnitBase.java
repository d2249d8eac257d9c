package com.dalnefen.merlin.core;

/**
 * Base for pixel-type units. The resolution's unit and pixel count fix the pixels per inch used
 * for every conversion.
 */
public abstract class MOMCPixelMeasurementUnitBase
    extends MOMCMeasurementUnit {

  /************************************************************/

// Public Methods
/************************************************************/

  // SubClass API

  public MOMCPixelMeasurementUnitBase(String name,
                                      String abbreviation,
                                      MOMCResolutionInterface res) {
    super(name, abbreviation);
    _init(res);
  }

  /************************************************************/

  // SubClass API

  public MOMCResolutionInterface getResolution() {
    return _resolution;
  }

  /************************************************************/

  public String formatValue(Number value) {
    // Pixels print as a rounded whole number, so 2.5 gives "3".
    return new Integer( (int) Math.round(value.doubleValue())).toString();
  }

  /************************************************************/

  /**
   * <!-- valueAsInches -->
   *  Converts <code>pixels</code> to inches.  This method
   *  calculates inches based on the 2 way unit conversion
   *  of the resolution unit and the appropriate number of
   *  them per inch based on the resolution.
   * <!-- /valueAsInches -->
   *
   * @param pixels the pixel value to convert
   * @return the converted number value in inches
   */
  public Number valueAsInches(Number pixels) {
    MOMCResolutionInterface res = getResolution();
    double dpi = getDotsPerInch(res);

    // A resolution with a zero pixel count gives dpi 0, so the result is infinite or NaN.
    return new Double(pixels.doubleValue() / dpi);
  }

  /************************************************************/

  /**
   * <!-- valueFromInches -->
   *  Converts <code>inches</code> to pixels.  This method
   *  calculates pixels based on the 2 way unit conversion
   *  of the resolution unit and the appropriate number of
   *  them per inch based on the resolution.
   * <!-- /valueFromInches -->
   *
   * @param inches the inch value to convert
   * @return a converted <code>Number</code> object containing the pixels
   */
  public Number valueFromInches(Number inches) {
    MOMCResolutionInterface res = getResolution();
    double dpi = getDotsPerInch(res);

    return new Double(inches.doubleValue() * dpi);
  }

/************************************************************/

  /**
   * <!-- isEqual -->
   *  Retrieves the resolutions for <code>this</code> and
   *  the resolution of <code>object</code>.  If
   *  <code>super.equals</code> is <code>false</code>
   *  this method will return false else the resolutions
   *  will be tested for equivalence and returned.
   * <!-- /isEqual -->
   *
   * @param object the object to compare
   * @return <code>true</code> if <code>object</code> and <code>this</code>
   * are equivalent else <code>false</code>
   */
  public boolean equals(Object object) {
    // The super check compares names only; the cast below is guarded only by that check, so a
    // same-named unit of another class causes a ClassCastException.
    if (!super.equals(object)) {
      return false;
    }

    //get the resolution used by <code>this</code> and
    //the resolution <code>object</code> was made from
    MOMCResolutionInterface thisRes = getResolution();
    MOMCResolutionInterface otherRes = ( (
        MOMCPixelMeasurementUnitBase) object).getResolution();

    //return whether the resolutions are equivalent
    return thisRes.equals(otherRes);
  }

  /************************************************************/

// Protected and Private methods
/************************************************************/

  protected double getDotsPerInch(MOMCResolutionInterface res) {
    //see how many resolution units fit in an inch and how many
    //pixels per unit <code>res</code> represents
    double unitPerIn = res.getUnit().valueFromInches(_ONE).doubleValue();
    // Converting one inch into the resolution unit: 118.11 px/cm times 2.54 cm/in is about 300
    // dpi.
    double pxPerUnit = res.getPixelCount().doubleValue();

    //return the product of the two
    return pxPerUnit * unitPerIn;
  }

  /************************************************************/

/**
 * <!-- init -->
 *  Internal initialization method.  
 * <!-- /init -->
 *
 * @param res the desired resolution of <code>this</code>
 */
private void _init(MOMCResolutionInterface res) {
  _resolution = res;
}

/************************************************************/

  private static final Double _ONE = new Double(1.0);
  private MOMCResolutionInterface _resolution;
}
