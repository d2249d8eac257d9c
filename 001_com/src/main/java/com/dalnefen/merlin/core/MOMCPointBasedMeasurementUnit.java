/*
 * Shared base for point and pica units. It keeps the measurement prefs given at construction and
 * derives points per inch from their traditional-points flag, and subclasses use this in
 * conversion and parsing.
 */
package com.dalnefen.merlin.core;

public abstract class MOMCPointBasedMeasurementUnit
    extends MOMCMeasurementUnit {

/************************************************************/

// Public Methods
/************************************************************/

  public MOMCPointBasedMeasurementUnit(String singularName,
                                       String abbreviation,
                                       MOMCMeasurementPrefsInterface prefs) {
    super(singularName, abbreviation);

    _init(prefs);
  }

  /************************************************************/

  public MOMCMeasurementPrefsInterface getMeasurementPrefs() {
    return _measurementPrefs;
  }

  /************************************************************/

  public float getPointsPerInch() {
    // Reads the prefs on every call, so flipping the flag on the same prefs object changes later
    // conversions; the result is 72.27 for traditional points, else 72. A null prefs throws
    // NullPointerException here.
    if( getMeasurementPrefs().useTraditionalPoints() )
      return MOMCPointMeasurementUnit.TRADITIONAL_POINTS_PER_INCH;
    else
      return MOMCPointMeasurementUnit.POSTSCRIPT_POINTS_PER_INCH;
  }

  /************************************************************/

// Private Methods
/************************************************************/

  /**
   * <!-- init -->
   *  Internal method to set prefs.
   * <!-- /init -->
   *
   * @param prefs <code>MOMCMeasurementPrefsInterface</code> instance used to compute points
   */
  private void _init(MOMCMeasurementPrefsInterface prefs) {
    // Holds the reference passed in, so later changes to that prefs object are seen here.
    _measurementPrefs = prefs;
  }

/************************************************************/

  private MOMCMeasurementPrefsInterface _measurementPrefs;
}
