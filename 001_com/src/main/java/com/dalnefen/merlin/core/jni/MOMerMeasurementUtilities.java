/*
 * Converts between the native side's integer unit codes and the measurement-unit objects of the
 * core interface, and builds native measurement objects. Point and pica units are given the
 * connection's measurement preferences and column units its column definition, while inch and
 * centimeter units are built without either. createMeasurement binds each new measurement to the
 * bridged server's native preferences reference.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCCentimeterMeasurementUnit;
import com.dalnefen.merlin.core.MOMCColumnMeasurementUnit;
import com.dalnefen.merlin.core.MOMCInchMeasurementUnit;
import com.dalnefen.merlin.core.MOMCMeasurementPrefsInterface;
import com.dalnefen.merlin.core.MOMCMeasurementUnitInterface;
import com.dalnefen.merlin.core.MOMCPicaMeasurementUnit;
import com.dalnefen.merlin.core.MOMCPixelMeasurementUnit;
import com.dalnefen.merlin.core.MOMCPointMeasurementUnit;
import com.dalnefen.merlin.core.MOMCResolutionInterface;

class MOMerMeasurementUtilities implements MOIMerUnitConstants {
	public MOMerMeasurementUtilities(MOMerConnection connection) {
		_connection = connection;
	} // end ctor()
	
	public MOMerConnection connection() {
		return _connection;
	}
	
	/**
	 * This is read through the connection on each call, not stored here.
	 */
	public MOMCMeasurementPrefsInterface getMeasurementPreferences() {
		return connection().measurementPreferences();
	} // getMeasurementPreferences()
	
	/**
	 * Any exception while getting the preferences reference or setting the value is printed and
	 * becomes a null result, so callers have to check for null.
	 */
	public MOMerMeasurement createMeasurement(MOMerMeasurement inResolution,double value,int unit) {
		MOMerMeasurement retVal = null;
		
		try {
			retVal = new MOMerMeasurement(connection().getBridgedServer().getMeasurementPrefsRef(),inResolution);
			retVal.setMeasurement(value,unit);
		} // end try
		catch (Exception e) {
			e.printStackTrace();
			retVal = null;
		} // end catch
		
		return retVal;
	} // end createMeasurement()
	
	/**
	 * Codes: kUnitInches, kUnitPoints, kUnitPicas, kUnitCentimeters, kUnitPixels, kUnitColumns; any
	 * other code yields null. res is used only for pixels.
	 */
	public MOMCMeasurementUnitInterface measurementUnitForUnitCode(int unitCode,MOMCResolutionInterface res) {
		MOMCMeasurementUnitInterface retVal = null;
		
		// Each call builds a new unit object, so two calls with the same code give distinct
		// instances.
		if (unitCode == kUnitInches)
			retVal = new MOMCInchMeasurementUnit();
		else if (unitCode == kUnitPoints)
			retVal = new MOMCPointMeasurementUnit(getMeasurementPreferences());
		else if (unitCode == kUnitPicas)
			retVal = new MOMCPicaMeasurementUnit(getMeasurementPreferences());
		else if (unitCode == kUnitCentimeters)
			retVal = new MOMCCentimeterMeasurementUnit();
		else if (unitCode == kUnitPixels)
			retVal = new MOMCPixelMeasurementUnit(res);
		else if (unitCode == kUnitColumns)
			retVal = new MOMCColumnMeasurementUnit(getMeasurementPreferences().getColumnDefinition());
		
		return retVal;
	} // end measurementUnitForUnitCode()
	
	/**
	 * Inverse of measurementUnitForUnitCode; null or unknown units give kUnitUnknown.
	 */
	public int unitCodeForMeasurementUnit(MOMCMeasurementUnitInterface unit) {
		int retVal = kUnitUnknown;
		
		// The checks run in this order and the first match wins. An object that is an instance of
		// several of these classes gets the earlier code, for example picas before points.
		if (MOMCInchMeasurementUnit.class.isInstance(unit)) {
			retVal = kUnitInches;
		} // end if
		else if (MOMCCentimeterMeasurementUnit.class.isInstance(unit)) {
			retVal = kUnitCentimeters;
		} // end else if
		else if (MOMCPicaMeasurementUnit.class.isInstance(unit)) {
			retVal = kUnitPicas;
		} // end else if
		else if (MOMCPointMeasurementUnit.class.isInstance(unit)) {
			retVal = kUnitPoints;
		} // end else if
		else if (MOMCPixelMeasurementUnit.class.isInstance(unit)) {
			retVal = kUnitPixels;
		} // end else if
		else if (MOMCColumnMeasurementUnit.class.isInstance(unit)) {
			retVal = kUnitColumns;
		} // end else if
		
		return retVal;
	} // end unitCodeForMeasurementUnit()
	
	
	
	private MOMerConnection _connection;
} // end class MOMerMeasurementUtilities
