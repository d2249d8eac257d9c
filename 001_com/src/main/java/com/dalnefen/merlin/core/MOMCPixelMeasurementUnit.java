/*
 * Pixel unit tied to a resolution. Conversions to and from inches and whole-pixel formatting come
 * from the resolution-based base class, and reading another pixel measurement skips conversion.
 */
package com.dalnefen.merlin.core;

public class MOMCPixelMeasurementUnit
    extends MOMCPixelMeasurementUnitBase {

/************************************************************/

// Public Constants

/************************************************************/

  public static final String ABBREVIATION = "px";
  public static final String SINGULAR_NAME = "pixel";

/************************************************************/

/**
 * <!-- MOMCPixelMeasurementUnit -->
 *  Constructor   
 * <!-- /MOMCPixelMeasurementUnit -->
 *
 * @param pixelResolution the resolution in pixels of <code>this</code> unit
 */
  public MOMCPixelMeasurementUnit(MOMCResolutionInterface pixelResolution) {
    // Name "pixel" and abbreviation "px", so parseValue strips a trailing "px".
    super(SINGULAR_NAME, ABBREVIATION, pixelResolution);
  }

/************************************************************/

  public Number valueFromMeasurement(MOMCMeasurementInterface measurement) {
    // Any pixel-unit source returns its value unchanged, without the inch round trip, even when
    // its resolution differs from this unit's: 300 px at 300 per inch stays 300 here.
    if( measurement.getUnit() instanceof MOMCPixelMeasurementUnit )
      return measurement.getValue();
    else
      return super.valueFromMeasurement(measurement);
  }

/************************************************************/
}
