package com.dalnefen.merlin.core;

/**
 * Mutable wrapper around an immutable MOMCResolution; each change replaces the wrapped instance
 * instead of altering it.
 */
public class MOMCMutableResolution implements MOMCResolutionInterface {

/************************************************************/

  /**
   * Constructs a default resolution with a pixelsPerUnit value of 0
   * and an inch measurement unit.
   */
  public MOMCMutableResolution() {
    // A zero pixel count makes any pixel unit built on this resolution divide by zero when
    // converting pixels to inches.
    this(new Double(0), new MOMCInchMeasurementUnit());
  }

/************************************************************/

  /**
   * Constructs a <code>MOMCResolutionInterface</code> identical to and
   * independent of <code>res</code>.
   *
   * @see #MOMCMutableResolution(Number, MOMCMeasurementUnitInterface)        
   * @param res The resolution to copy
   */
  public MOMCMutableResolution(MOMCResolutionInterface res) {
    // Copies the pixel count and unit references; later changes to this object replace its own
    // inner resolution and do not touch res.
    this(res.getPixelCount(), res.getUnit());
  }

/************************************************************/

  /**
   * Constructs a resolution with the given number of pixels per
   * the given unit type.
   *
   * @param pixelsPerUnit the pixels per unit
   * @param unitType an object implementing the 
   * <code>MOMCMeasurementUnitInterface</code> interface
   */
  public MOMCMutableResolution(Number pixelsPerUnit,
                               MOMCMeasurementUnitInterface unitType) {
    _init(pixelsPerUnit, unitType);
  }

/************************************************************/

  /**
   * @see #MOMCMutableResolution(Number, MOMCMeasurementUnitInterface)
   * @see MOMCMeasurementUnitInterface
   */
  public MOMCMutableResolution(double pixelsPerUnit,
                               MOMCMeasurementUnitInterface unitType) {
    this(new Double(pixelsPerUnit), unitType);
  }

/************************************************************/

  /**
   * Set the number of pixels per display unit. If the pixel count is
   * null or equal to the current one, this call has no effect.
   *
   * @param pixelsPerUnit The new number of pixels/unit. 
   */
  public void setPixelCount(Number pixelsPerUnit) {
    // Null is ignored and an equal count skips the rebuild. The equals test is type-sensitive, so
    // an Integer 72 differs from a Double 72.0 and triggers a rebuild.
    if( pixelsPerUnit != null &&
        !_resolution.getPixelCount().equals(pixelsPerUnit) )
      updateResolution(pixelsPerUnit, getUnit());
  }

/************************************************************/

  /**
   * Equivalent to <code>setPixelCount(Number pixelCount)</code>.
   */
  public void setPixelCount(double pixelsPerUnit) {
    setPixelCount(new Double(pixelsPerUnit));
  }

/************************************************************/

  /**
   * Set the display unit. If the unitType argument is null or
   * equal to the current unit, this call has no effect.
   * <i>Note:</i> This call does not adjust the pixelCount value
   * to the default value for this unit type. If desired for new
   * resolution values with the newly set <code>unitType</code>,
   * the pixel count should be explicitely set with a call to
   * <code>setPixelCount</code>.
   *
   * @param unitType The new unit type
   */
  public void setUnit(MOMCMeasurementUnitInterface unitType) {
    // Unit equality is by name, so a different unit instance with the same name is treated as no
    // change.
    if( unitType != null &&
        !_resolution.getUnit().equals(unitType) )
      updateResolution(getPixelCount(), unitType);
  }

/************************************************************/

  /**
   * Compare two resolution objects.
   * @param other the other resolution.
   * @return the result of <code>MOMCResolution.compareResolutionToOther</code>,
   * or -1 if the argument is not a MOMCResolutionInterface.
   */
  public int compareTo(Object other) {
    // Any other type gives -1, so this ordering is not symmetric for mixed types.
    if( other instanceof MOMCResolutionInterface )
      return MOMCResolution.compareResolutionToOther(this,
                                                     (MOMCResolutionInterface)other);
    else
      return -1;
  }

/************************************************************/

  /**
   * Get the pixel count represented by this resolution
   *
   * @return the current pixel count
   */
  public Number getPixelCount() {
    return _resolution.getPixelCount();
  }

/************************************************************/

  /**
   * Get this resolutions unit of measurement type
   *
   * @return the measurement unit type
   * @see MOMCMeasurementUnitInterface
   */
  public MOMCMeasurementUnitInterface getUnit() {
    return _resolution.getUnit();
  }

/************************************************************/

  /**
   * Get a description of this object.
   */
  public String toString() {
    return _resolution.toString();
  }

/************************************************************/

  public boolean equals(Object other) {
    // Delegates to the wrapped resolution, so the result follows MOMCResolution.equals for the
    // argument given.
    return _resolution.equals(other);
  }

/************************************************************/

  public int hashCode() {
    return _resolution.hashCode();
  }

/************************************************************/

  /* Implementation */

/************************************************************/

  protected void updateResolution(Number pixelsPerUnit,
                                  MOMCMeasurementUnitInterface unitType) {
    // Always builds a new immutable instance; earlier results of getPixelCount and getUnit keep
    // their old values.
    _resolution = new MOMCResolution(pixelsPerUnit, unitType);
  }

/************************************************************/

  /* Init */

/************************************************************/

  /**
   * Initializes an instance of the MOMCMutableResolution class.
   */
  private void _init(Number pixelsPerUnit,
                     MOMCMeasurementUnitInterface unitType) {
    updateResolution(pixelsPerUnit, unitType);
  }

/************************************************************/

  private MOMCResolution _resolution;

}
