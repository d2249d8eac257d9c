/*
 * Mirrors unit and resampling preferences into the keyed initial and current value slots inherited
 * from the abstract preferences state, and writes edited current values back. Values come from two
 * stores: the connection's measurement preferences object (point and pica style, default
 * resolution, column width and gutter) and a user Preferences node holding crop resample settings.
 * Construction fills the unit lookup map and then loads initial values. commitCurrentValues pushes
 * current values to both stores and then reloads current values from them, so later reads reflect
 * what was actually stored.
 */
package com.dalnefen.merlin.client.kernel;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.core.MOMCCentimeterMeasurementUnit;
import com.dalnefen.merlin.core.MOMCColumnSpecInterface;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCInchMeasurementUnit;
import com.dalnefen.merlin.core.MOMCMeasurement;
import com.dalnefen.merlin.core.MOMCMeasurementInterface;
import com.dalnefen.merlin.core.MOMCMeasurementPrefsInterface;
import com.dalnefen.merlin.core.MOMCMeasurementUnitInterface;
import com.dalnefen.merlin.core.MOMCResolution;
import com.dalnefen.merlin.core.MOMCResolutionInterface;

import java.util.HashMap;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class MOMCUnitPreferencesState extends MOMCAbstractPreferencesState  {
    /**
     * Loading happens inside _init once the fields are set, so the realm and connection must
     * already be usable at construction time.
     */
    public MOMCUnitPreferencesState(MOUIRealm uiRealm,MOMCConnectionInterface connection)  {
	super(IDENTIFIER);
	_init(uiRealm,connection);
    }

    public MOUIRealm uiRealm()  {
	return _realm;
    }

    public MOMCConnectionInterface connection()  {
	return _connection;
    }

    public MOMCMeasurementPrefsInterface getMeasurementPreferences()  {
	return connection().measurementPreferences();
    }

    /**
     * Resample settings are written to the Preferences node first, whether or not measurement
     * preferences exist. Returns true only when measurement preferences exist and the default
     * resolution, column width and gutter are all present. A missing resolution or measurement
     * leaves that setting untouched, but the other settings are still applied.
     */
    public boolean commitCurrentValues() throws BackingStoreException {
        boolean retVal = false;

        Preferences resamplePrefsNode = getResamplePrefsNode();
        // The Boolean casts rely on loadValuesOfType having stored a Boolean under each of these
        // keys; a null current value here would throw.
        boolean isResampleAllowed = ((Boolean)getCurrentValueForKey(CROP_RESAMPLE_ALLOWED_KEY)).booleanValue();
        resamplePrefsNode.putBoolean(PERMIT_RESAMPLE_PROP, isResampleAllowed);

        boolean isResampleEnabled = ((Boolean)getCurrentValueForKey(DEFAULT_RESAMPLE_RESOLUTION_ENABLED_KEY)).booleanValue();
        resamplePrefsNode.putBoolean(RESAMPLE_ENABLED_DEFAULT_PROP, isResampleEnabled);

        MOMCResolutionInterface cropResampleRes = (MOMCResolutionInterface)getCurrentValueForKey(DEFAULT_RESAMPLE_RESOLUTION_KEY);
        if (cropResampleRes!=null) {
            // The resolution is stored as a bare number plus the unit abbreviation, which
            // loadValuesOfType later uses to find the unit again.
            float prefsDots = cropResampleRes.getPixelCount().floatValue();

            MOMCMeasurementUnitInterface prefUnits = cropResampleRes.getUnit();

            resamplePrefsNode.putFloat(RESAMPLE_VALUE_PROP, prefsDots);
            resamplePrefsNode.put(RESAMPLE_UNITS_PROP, prefUnits.getAbbreviation());
        } // end if - got crop resample resolution key

        MOMCMeasurementPrefsInterface prefs = getMeasurementPreferences();
        if (prefs!=null)  {
            retVal = true;
            prefs.setUseTraditionalPoints(((Boolean)getCurrentValueForKey(TRADITIONAL_POINTS_TYPE_KEY)).booleanValue());
            prefs.setUseDecimalPicas(((Boolean)getCurrentValueForKey(DECIMAL_PICAS_TYPE_KEY)).booleanValue());

            MOMCResolutionInterface res = (MOMCResolutionInterface) getCurrentValueForKey(DEFAULT_RESOLUTION_KEY);
            if (res!=null)  {
                prefs.setDefaultResolution(res);
            } else  {
                retVal = false;
            }

            MOMCMeasurementInterface colWidth = (MOMCMeasurementInterface)getCurrentValueForKey(COLUMN_WIDTH_MEASUREMENT_KEY);
            MOMCMeasurementInterface gutterWidth = (MOMCMeasurementInterface)getCurrentValueForKey(GUTTER_MEASUREMENT_KEY);

            if (colWidth!=null && gutterWidth!=null)  {
                MOMCColumnSpecInterface colSpec = prefs.getColumnDefinition();

                colSpec.setWidth(colWidth);
                colSpec.setGutter(gutterWidth);
            } else  {
                retVal = false;
            }

            // Reloading replaces the edited current values with what the measurement preferences
            // now report, together with the resample values just written to the node.
            loadValuesOfType(CURRENT_VALUE_TYPE);
        } // end if - got measurement prefs object

        return retVal;
    } // end commitCurrentValues

    public static final String IDENTIFIER = MOMCUnitPreferencesState.class.getName();

    public static final String COLUMN_WIDTH_MEASUREMENT_KEY = "columnWidthMeasurement";
    public static final String CROP_RESAMPLE_ALLOWED_KEY = "cropResampleAllowed";
    public static final String DEFAULT_RESOLUTION_KEY = "defaultResolution";
    public static final String DEFAULT_RESAMPLE_RESOLUTION_ENABLED_KEY = "defaultResampleResEnabled";
    public static final String DEFAULT_RESAMPLE_RESOLUTION_KEY = "defaultResampleRes";
    public static final String GUTTER_MEASUREMENT_KEY = "gutterMeasurement";
    public static final String DECIMAL_PICAS_TYPE_KEY = "decimalPicasType";
    public static final String TRADITIONAL_POINTS_TYPE_KEY = "traditionalPointsType";

    /**
     * This is an absolute node path, so node() resolves it from the root of the user preference
     * tree.
     */
    public static final String CROP_PREFS_NODE = "/SINGLEUI/IMAGEEDITOR/CROP";
    public static final String PERMIT_RESAMPLE_PROP = "permitResample";
    public static final String RESAMPLE_ENABLED_DEFAULT_PROP = "resampleEnabled";
    public static final String RESAMPLE_VALUE_PROP = "resampleValue";
    public static final String RESAMPLE_UNITS_PROP = "resampleUnits";

    /**
     * Selects which slot _setValueOfTypeForKey writes; any value other than INITIAL_VALUE_TYPE
     * goes to the current slot.
     */
    private static final int INITIAL_VALUE_TYPE = 0;
    private static final int CURRENT_VALUE_TYPE = 1;

    private MOMCConnectionInterface _connection;
    /**
     * Maps a unit abbreviation to a unit instance. _init fills it with inch and centimeter only,
     * and loading uses it to turn the stored resample unit string back into a unit.
     */
    private HashMap _measurementUnitsByAbbreviation;
    private MOUIRealm _realm;

    protected Preferences getResamplePrefsNode()  {
        return uiRealm().preferencesManager().userPreferences().node(CROP_PREFS_NODE);
    } // end getResamplePrefsNode

    protected void loadInitialValues()  {
        loadValuesOfType(INITIAL_VALUE_TYPE);
    } // end loadInitialValues

    /**
     * Fills every key of this state for the given slot, so each getCurrentValueForKey cast in
     * commitCurrentValues finds a value after either kind of load.
     */
    protected void loadValuesOfType(int valueType)   {
	MOMCMeasurementPrefsInterface prefs = getMeasurementPreferences();

	// Without measurement preferences, the fallback values are a zero-inch column width and
	// gutter, a resolution of 200 per inch, and both style flags set to true.
	if (prefs!=null)  {
	    _setValueOfTypeForKey(TRADITIONAL_POINTS_TYPE_KEY,new Boolean(prefs.useTraditionalPoints()),valueType);
	    _setValueOfTypeForKey(DECIMAL_PICAS_TYPE_KEY,new Boolean(prefs.useDecimalPicas()),valueType);

	    MOMCResolutionInterface res = prefs.getDefaultResolution();
	    _setValueOfTypeForKey(DEFAULT_RESOLUTION_KEY,res,valueType);

	    MOMCColumnSpecInterface colSpec = prefs.getColumnDefinition();

	    MOMCMeasurementInterface width = colSpec.getWidth();
	    MOMCMeasurementInterface gutter = colSpec.getGutter();
	    _setValueOfTypeForKey(COLUMN_WIDTH_MEASUREMENT_KEY,width,valueType);
	    _setValueOfTypeForKey(GUTTER_MEASUREMENT_KEY,gutter,valueType);
	}
	else  {
	    // Set some values so we don't get a null pointer exception
	    // when the UI attempts to load
	    _setValueOfTypeForKey(COLUMN_WIDTH_MEASUREMENT_KEY,new MOMCMeasurement(0.0, new MOMCInchMeasurementUnit()),valueType);
	    _setValueOfTypeForKey(DEFAULT_RESOLUTION_KEY,new MOMCResolution(200.0, new MOMCInchMeasurementUnit()),valueType);
	    _setValueOfTypeForKey(GUTTER_MEASUREMENT_KEY,new MOMCMeasurement(0.0, new MOMCInchMeasurementUnit()),valueType);
	    _setValueOfTypeForKey(DECIMAL_PICAS_TYPE_KEY,new Boolean(true),valueType);
	    _setValueOfTypeForKey(TRADITIONAL_POINTS_TYPE_KEY,new Boolean(true),valueType);
	}

	Preferences resamplePrefsNode = getResamplePrefsNode();

	// Absent entries default to resampling permitted but not enabled by default.
	boolean isResampleAllowed = resamplePrefsNode.getBoolean(PERMIT_RESAMPLE_PROP, true);
        boolean isResampleEnabled = resamplePrefsNode.getBoolean(RESAMPLE_ENABLED_DEFAULT_PROP, false);

        float prefDots = 72.0f; // Default to 72 dots per inch
        MOMCMeasurementUnitInterface inchUnit = new MOMCInchMeasurementUnit();
        String prefUnitStr = resamplePrefsNode.get(RESAMPLE_UNITS_PROP, inchUnit.getAbbreviation());

        // If the stored abbreviation matches neither map entry, the unit falls back to inches and
        // the stored number is ignored, giving 72 per inch. With a known unit the stored number is
        // used, and it is still 72 when no number was stored.
        MOMCMeasurementUnitInterface prefUnit = (MOMCMeasurementUnitInterface)_measurementUnitsByAbbreviation.get(prefUnitStr);

        if (prefUnit==null) {
            prefUnit = inchUnit;
        } else {
            // Resample value is only valid if unit is valid
            prefDots = resamplePrefsNode.getFloat(RESAMPLE_VALUE_PROP, prefDots);
        } // end if-else used default prefs unit

        _setValueOfTypeForKey(CROP_RESAMPLE_ALLOWED_KEY, new Boolean(isResampleAllowed), valueType);
        _setValueOfTypeForKey(DEFAULT_RESAMPLE_RESOLUTION_ENABLED_KEY, new Boolean(isResampleEnabled), valueType);
        _setValueOfTypeForKey(DEFAULT_RESAMPLE_RESOLUTION_KEY, new MOMCResolution(prefDots,prefUnit), valueType);
    } // end loadValuesOfType

    /**
     * The abbreviation map must exist before loadInitialValues runs, since loading the resample
     * settings looks units up in it.
     */
    private void _init(MOUIRealm uiRealm,MOMCConnectionInterface connection)  {
	_realm = uiRealm;
	_connection = connection;
        _measurementUnitsByAbbreviation = new HashMap();

        MOMCMeasurementUnitInterface unit = new MOMCInchMeasurementUnit();
        _measurementUnitsByAbbreviation.put(unit.getAbbreviation(),unit);

        unit = new MOMCCentimeterMeasurementUnit();
        _measurementUnitsByAbbreviation.put(unit.getAbbreviation(),unit);

	loadInitialValues();
    } // end _init

    /**
     * Routes a value to the base class's initial or current slot, so one loader serves both
     * loadInitialValues and commitCurrentValues.
     */
    private void _setValueOfTypeForKey(Object key, Object value,int valueType)  {
	if (valueType==INITIAL_VALUE_TYPE)  {
	    setInitialValueForKey(key,value);
	} else  {
	    setCurrentValueForKey(key,value);
	}
    } // end _setValueOfTypeForKey
}
