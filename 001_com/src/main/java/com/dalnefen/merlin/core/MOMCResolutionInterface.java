/*
 * Pixel count per measurement unit that can be compared with other resolutions.
 */
package com.dalnefen.merlin.core;

public interface MOMCResolutionInterface extends Comparable
{
	public Number getPixelCount();
	public MOMCMeasurementUnitInterface getUnit();
	
	public String toString();
}
