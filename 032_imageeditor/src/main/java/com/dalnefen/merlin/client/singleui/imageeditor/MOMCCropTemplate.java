package com.dalnefen.merlin.client.singleui.imageeditor;

import com.dalnefen.merlin.core.MOMCCentimeterMeasurementUnit;
import com.dalnefen.merlin.core.MOMCColumnMeasurementUnit;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCInchMeasurementUnit;
import com.dalnefen.merlin.core.MOMCMeasurement;
import com.dalnefen.merlin.core.MOMCMeasurementInterface;
import com.dalnefen.merlin.core.MOMCMeasurementUnitInterface;
import com.dalnefen.merlin.core.MOMCPicaMeasurementUnit;
import com.dalnefen.merlin.core.MOMCPixelMeasurementUnit;
import com.dalnefen.merlin.core.MOMCPointMeasurementUnit;
import com.dalnefen.merlin.core.MOMCResampledPixelMeasurementUnit;
import com.dalnefen.merlin.core.MOMCResolution;
import com.dalnefen.merlin.core.MOMCResolutionInterface;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
Represents a crop template, which is a named collection
of crop information. Crop templates have several support
methods to retrieve and store crop state in
{@link java.util.prefs.Preferences}.
**/

public class MOMCCropTemplate
implements MOMCCropStateConstants, Comparable {
/** A key which, when used in the {@link java.util.prefs.Preferences}
  * node for a crop template, returns the name of that crop template. **/
public static final String NAME_KEY = "name";
protected static final String UNIT_SUFFIX = "PrefUnit";
private MOMCConnectionInterface _connection;
private Preferences _templatePrefsNode;

/** Creates a new MOMCCropTemplate object that uses the values in
  * the given Preferences node to generate its values. **/

public MOMCCropTemplate(MOMCConnectionInterface connection, Preferences persistentStorage) {
	_init(connection, persistentStorage);
}

/** Returns the associated connection of this
  * crop template. **/
public MOMCConnectionInterface connection() {
	return _connection;
}

/** Returns the {@link java.util.prefs.Preferences} node in
  * which this crop template reads and writes user prefs. **/
public Preferences persistentStorage() {
	return _templatePrefsNode;
}

/**
Returns the crop template identifier. This identifier is used to
distinguish crop templates. The returned identifier is the name
of the template's Preferences node.

@see #templateName()
**/

public Object templateIdentifier() {
	return persistentStorage().name();
}

/**
Returns the crop template name stored under {@link #NAME_KEY},
or an empty string if no name is stored.
**/

public String templateName() {
	return persistentStorage().get(NAME_KEY, "");
}


/**
Returns a hashtable that contains the crop state stored in this
template's Preferences node, keyed by property name.
**/
public Hashtable getCropState() throws BackingStoreException {
	PropertyDescriptor[] cropProperties =
		MOMCCropStateConstantsSupport.getCropTemplatePropertyDescriptors();
	Hashtable retVal = new Hashtable(cropProperties.length);
	Preferences storage = persistentStorage();

	for (int i = 0; i < cropProperties.length; i++) {
		PropertyDescriptor descriptor = cropProperties[i];
		String key = descriptor.getName();
		String valueStr = storage.get(key, null);

		// Keys absent from the node are left out of the result rather than mapped to null, since a
		// Hashtable cannot hold null values.
		if (valueStr != null) {
			try {
				Class propType = descriptor.getPropertyType();
				Object value = null;

				// Measurements and resolutions span two keys (value plus unit), so they are read
				// through dedicated loaders instead of a single valueOf call.
				if (MOMCMeasurementInterface.class.isAssignableFrom(propType)) {
					value = loadMeasurementFromPrefsNode(storage, key);
				}
				else if (MOMCResolutionInterface.class.isAssignableFrom(propType)) {
					value = loadResolutionFromPrefsNode(storage, key);
				}
				else {
					// Primitive property types have no static valueOf(String); mapping them to
					// their wrapper classes lets the reflective lookup below work for every type
					// the descriptors use.
					if (propType == Boolean.TYPE)
						propType = Boolean.class;
					else if (propType == Integer.TYPE)
						propType = Integer.class;
					else if (propType == Long.TYPE)
						propType = Long.class;
					else if (propType == Float.TYPE)
						propType = Float.class;
					else if (propType == Double.TYPE)
						propType = Double.class;

					// Any other property type must declare a public static valueOf(String); a type
					// without one fails here and ends the whole load with a BackingStoreException.
					Method valueOfMethod = propType.getMethod("valueOf", new Class[] {
						String.class
					});
					value = valueOfMethod.invoke(null, new Object[] {
						valueStr
					});
				}
				retVal.put(key, value);
			}
			catch (Exception e) {
				e.printStackTrace();
				// Any single bad value aborts the load; no partial state is returned.
				throw new BackingStoreException(
						"Could not invoke 'valueOf()' for the property " + key +
						" with a string value of " + valueStr);
			}
		}
	}
	return retVal;
}

/**
Stores crop state in this template's Preferences node. Properties
missing from the given hashtable are removed from the node. An
example of valid state can be obtained by calling
{@link #getCropState()}.

@param state A hashtable containing all the crop properties
that we want to save.

@see #getCropState()
**/
public void setCropState(Hashtable state) throws BackingStoreException {
	Preferences storage = persistentStorage();
	PropertyDescriptor[] cropProperties =
		MOMCCropStateConstantsSupport.getCropTemplatePropertyDescriptors();

	for (int i = 0; i < cropProperties.length; i++) {
		PropertyDescriptor descriptor = cropProperties[i];
		String key = descriptor.getName();
		Object value = state.get(key);

		// A missing or null entry deletes the key, so setCropState replaces the stored state
		// rather than merging into it. Paired unit keys of removed measurements are not removed.
		if (MOMCMeasurementInterface.class.isInstance(value))
			storeMeasurementInPrefsNode(storage, key, (MOMCMeasurementInterface) value);
		else if (MOMCResolutionInterface.class.isInstance(value))
			storeResolutionInPrefsNode(storage, key, (MOMCResolutionInterface) value);
		else if (value != null)
			storage.put(key, value.toString());
		else
			storage.remove(key);
	}
	// Flushing forces the written values to the backing store before returning; a failure surfaces
	// as BackingStoreException.
	storage.flush();
}

/**
Compares this object to the given comparable object.
This method compares based on template names.

@return If the given object is not a MOMCCropTemplate object,
this method always returns -1. Otherwise, it returns the result
of the {@link String#compareTo(String) compareTo()} method on the
template names of each object.

@see #templateName()
**/

@Override
public int compareTo(Object other) {
	// Non-template objects always compare as less, so this ordering is not symmetric with other
	// types and two templates with equal names compare as 0 even if they are not equal.
	int retVal = -1;

	if (MOMCCropTemplate.class.isInstance(other))
		retVal = templateName().compareTo(((MOMCCropTemplate) other).templateName());
	return retVal;
}

@Override
public int hashCode() {
	// Equality and hashing use the node name, not the display name, so two templates with the same
	// display name stay distinct in hashed collections.
	return templateIdentifier().hashCode();
}

@Override
public boolean equals(Object other) {
	boolean retVal = (other == this);

	if (!retVal && MOMCCropTemplate.class.isInstance(other))
		retVal = templateIdentifier().equals(((MOMCCropTemplate) other).templateIdentifier());
	return retVal;
}

@Override
public String toString() {
	return templateName();
}

protected MOMCMeasurementInterface loadMeasurementFromPrefsNode(Preferences node, String key)
throws NumberFormatException {
	MOMCMeasurementInterface retVal = null;
	// The unit for a key is read from the key with "PrefUnit" appended, e.g. "width" pairs with
	// "widthPrefUnit".
	Object[] valueAndUnit = loadScalarValueFromPrefsNode(node, key, key + UNIT_SUFFIX);

	if (valueAndUnit != null)
		retVal = new MOMCMeasurement((Number) valueAndUnit[0],
				(MOMCMeasurementUnitInterface) valueAndUnit[1]);
	return retVal;
}

protected MOMCResolutionInterface loadResolutionFromPrefsNode(Preferences node, String key)
throws NumberFormatException {
	MOMCResolutionInterface retVal = null;
	Object[] valueAndUnit = loadScalarValueFromPrefsNode(node, key, key + UNIT_SUFFIX);

	if (valueAndUnit != null)
		retVal = new MOMCResolution((Number) valueAndUnit[0],
				(MOMCMeasurementUnitInterface) valueAndUnit[1]);
	return retVal;
}

protected Object[] loadScalarValueFromPrefsNode(Preferences node, String valueKey, String unitKey)
throws NumberFormatException {
	Object[] retVal = null;
	String valueStr = node.get(valueKey, null);

	if (valueStr != null) {
		// this is a number; should be stored as
		// <number string> <space> <unit abbreviation>
		retVal = new Object[2];
		// The stored string is always in inches (see storeScalarValueInPrefsNode), so the unit
		// suffix is ignored; e.g. "2.54 in" parses to 2.54 whatever the stored unit name.
		Double inches = valueFromValueAndUnits(valueStr);
		String prefUnit = node.get(unitKey, null);
		MOMCMeasurementUnitInterface unit = unitForUnitName(prefUnit);

		// Converts the stored inch value back into the saved unit, so a round trip keeps the
		// caller's unit while the node holds a unit-independent number.
		retVal[0] = unit.valueFromInches(inches);
		retVal[1] = unit;
	}
	return retVal;
}

protected void storeMeasurementInPrefsNode(Preferences node, String key, MOMCMeasurementInterface measurement) {
	Number value = measurement.getValue();
	MOMCMeasurementUnitInterface unit = measurement.getUnit();
	String unitKey = key + UNIT_SUFFIX;

	storeScalarValueInPrefsNode(node, key, value, unitKey, unit);
}

protected void storeResolutionInPrefsNode(Preferences node, String key, MOMCResolutionInterface res) {
	// Resolutions are stored by their pixel count, converted to inches with the resolution's unit
	// just as measurements are.
	Number value = res.getPixelCount();
	MOMCMeasurementUnitInterface unit = res.getUnit();
	String unitKey = key + UNIT_SUFFIX;

	storeScalarValueInPrefsNode(node, key, value, unitKey, unit);
}

protected void storeScalarValueInPrefsNode(Preferences node, String valueKey, Number value,
String unitKey, MOMCMeasurementUnitInterface unit) {
	// Values are normalized to inches before storing so that loading can rebuild them in any unit;
	// only the unit name is kept separately under the "PrefUnit" key.
	Number inches = unit.valueAsInches(value);
	String valueStr = inches.toString() + " in";

	node.put(valueKey, valueStr);
	node.put(unitKey, unit.getName());
}

protected MOMCMeasurementUnitInterface unitForUnitName(String unitName) {
	Object unit = null;

	if (unitName != null) {
		// Names are matched case-insensitively, so "Pixel" and "pixel" select the same unit.
		unitName = unitName.toLowerCase();
		if (unitName.equals("inch"))
			unit = new MOMCInchMeasurementUnit();
		else if (unitName.equals("centimeter"))
			unit = new MOMCCentimeterMeasurementUnit();
		else if (unitName.equals("pixel"))
			unit = new MOMCPixelMeasurementUnit(connection().measurementPreferences().getDefaultResolution());
		else if (unitName.equals("resampled pixel"))
			unit = new MOMCResampledPixelMeasurementUnit(connection().measurementPreferences().getDefaultResolution());
		else if (unitName.equals("pica"))
			unit = new MOMCPicaMeasurementUnit(connection().measurementPreferences());
		else if (unitName.equals("point"))
			unit = new MOMCPointMeasurementUnit(connection().measurementPreferences());
		else if (unitName.equals("column"))
			unit = new MOMCColumnMeasurementUnit(connection().measurementPreferences().getColumnDefinition());
	}
	if (unit != null)
		return (MOMCMeasurementUnitInterface) unit;
	// Unknown, missing or misspelled unit names fall back to inches, which matches the inch form
	// of the stored value, so a load never fails for lack of a unit.
	return new MOMCInchMeasurementUnit();
}

/**
Parses a value string and returns the number that precedes
the first space, or the whole string if it has no space.

@throws NumberFormatException If the number portion of the
given string is not correctly formatted.
**/
protected Double valueFromValueAndUnits(String valueAndUnits)
throws NumberFormatException {
	// Only the text before the first space is parsed; "3.5 in" gives 3.5 and "3.5" gives 3.5. An
	// empty or non-numeric prefix throws NumberFormatException.
	int spaceIndex = valueAndUnits.indexOf(' ');

	if (spaceIndex < 0)
		spaceIndex = valueAndUnits.length();
	return Double.valueOf(valueAndUnits.substring(0, spaceIndex));
}

private void _init(MOMCConnectionInterface connection, Preferences node) {
	_connection = connection;
	_templatePrefsNode = node;
}

}
