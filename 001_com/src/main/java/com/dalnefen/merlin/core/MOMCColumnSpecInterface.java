package com.dalnefen.merlin.core;

/**
 * Describes a column layout made of a column width plus the gutter between columns.
 */
public interface MOMCColumnSpecInterface extends Comparable {
    /**
     * Property names for the two settable measurements.
     */
    String GUTTER_PROP = "gutter";
    String WIDTH_PROP = "width";

    MOMCMeasurementInterface getWidth ();
    void setWidth (MOMCMeasurementInterface width);

    MOMCMeasurementInterface getGutter ();
    void setGutter (MOMCMeasurementInterface gutter);

    // Converts a column count to a measurement in the given units.
    MOMCMeasurementInterface columnsToMeasurement (double cols, MOMCMeasurementUnitInterface units);

    /**
     * Inverse of columnsToMeasurement. The result may be fractional.
     */
    double measurementToColumns (MOMCMeasurementInterface measurement);
}
