/*
 * Measurement unit counting columns; converts to and from inches by delegating to the column spec
 * given at construction.
 */
package com.dalnefen.merlin.core;

public class MOMCColumnMeasurementUnit extends MOMCMeasurementUnit {
    public MOMCColumnMeasurementUnit (MOMCColumnSpecInterface colSpec) {
        super (SINGULAR_NAME, ABBREVIATION);
        _init (colSpec);
    }

    public MOMCColumnSpecInterface getColumnSpecifier () {
        return _columnSpec;
    }

    /**
     * Has the spec express the column count as an inch measurement, then returns that
     * measurement's number.
     */
    public Number valueAsInches (Number value) {
        MOMCMeasurementInterface inchMeasurement =
            getColumnSpecifier().columnsToMeasurement(value.doubleValue(), new MOMCInchMeasurementUnit());
        return inchMeasurement.getValue();
    }

    /**
     * Wraps the inches in a measurement, lets the spec count the columns it spans, and returns
     * them as a Double.
     */
    public Number valueFromInches (Number value) {
        double cols = getColumnSpecifier()
            .measurementToColumns(new MOMCMeasurement(value,
                                                      new MOMCInchMeasurementUnit()));
			return new Double(cols);

    }

	private void _init (MOMCColumnSpecInterface colSpec) {
		_columnSpec = colSpec;
	}

    private MOMCColumnSpecInterface _columnSpec;

    final public static String SINGULAR_NAME = "column";
    final public static String ABBREVIATION = "cols";
}
