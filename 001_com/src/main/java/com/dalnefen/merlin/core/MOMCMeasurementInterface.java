/*
 * A numeric value with its unit, comparable, with the value available both as a Number and as a
 * string.
 */
package com.dalnefen.merlin.core;

public interface MOMCMeasurementInterface 
        extends Comparable {
    
    public Number getValue();
    public String getValueAsString();

    public MOMCMeasurementUnitInterface getUnit();

    public String toString();
}
