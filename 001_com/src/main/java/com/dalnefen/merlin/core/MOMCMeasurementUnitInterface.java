/*
 * Contract for a length unit: its names and abbreviation, text parsing and formatting, and
 * converting values from inches, centimeters, picas, points or another measurement, plus
 * converting its own values to inches.
 */
package com.dalnefen.merlin.core;

public interface MOMCMeasurementUnitInterface {


    public String getName();


    public String getPluralName();


    public String getAbbreviation();


    public Number parseValue(String valueString);


    public String formatValue(Number value);


    public String toString();


    public Number valueFromMeasurement(MOMCMeasurementInterface measurement);


    public Number valueFromCentimeters(Number value);


    public Number valueFromInches(Number value);


    public Number valueFromPicas(Number value, boolean useTraditionalPoints);


    public Number valueFromPoints(Number value, boolean useTraditionalPoints);


    public Number valueAsInches(Number value);


}
