package com.dalnefen.views.parameter;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;

/**
 * Models a simple time value.
 */
public class MOTimeValue extends MOUIRealmOwner {

    /**
     * Constant representing the hours time unit.
     * Has an integer representation of 0.
     */
    public static final int HOURS = 0;

    /**
     * The string constant we encode for hours.
     * Has a value of "hours".
     */
    public static final String HOURS_STRING = "hours";

    /**
     * Constant representing the days time unit.
     * Has an integer representation of 1.
     */
    public static final int DAYS = 1;

    /**
     * The string constant we encode for days.
     * Has a value of "days".
     */
    public static final String DAYS_STRING = "days";

    /**
     * Constant representing the months time unit.
     * Has an integer representation of 2.
     */
    public static final int MONTHS = 2;

    /**
     * The string constant we encode for months.
     * Has a value of "months".
     */
    public static final String MONTHS_STRING = "months";

    /**
     * Constant representing the years time unit.
     * Has an integer representation of 3.
     */
    public static final int YEARS = 3;

    /**
     * The string constant we encode for years.
     * Has a value of "years".
     */
    public static final String YEARS_STRING = "years";

    private Number _time;
    private int _units;


    /**
     * Parses strings like "3 days", splitting at the first space. Returns null for an empty
     * string, no space, an empty part on either side, or a non-integer count. An empty valueStr
     * yields null, while a null valueStr throws.
     */
    public static MOTimeValue fromValueString(MOUIRealm uiRealm, String valueStr) {
        MOTimeValue retVal = null;
        int len = valueStr.length();

        if (len > 0) {
            int index = valueStr.indexOf(' ');

            if (index >= 0) {
                String timeStr = null;
                String unitStr = null;

                timeStr = valueStr.substring(0, index);
                unitStr = valueStr.substring(index+1, len);

                if ((timeStr.length() > 0) && (unitStr.length() > 0)) {
                    try {
                        Integer time = Integer.valueOf(timeStr);
                        // Any unit word that is not recognised silently becomes HOURS.
                        int unit = HOURS;

                        unitStr = unitStr.toLowerCase();

                        if (unitStr.equals(DAYS_STRING)) {
                            unit = DAYS;
                        } else if (unitStr.equals(MONTHS_STRING)) {
                            unit = MONTHS;
                        } else if (unitStr.equals(YEARS_STRING)) {
                            unit = YEARS;
                        }

                        retVal = new MOTimeValue(uiRealm, time, unit);
                    } catch (NumberFormatException nfe) {
                        nfe.printStackTrace();
                    }
                }
            }
        }
        
        return retVal;
    }

    public MOTimeValue(MOUIRealm realm, Number timeValue, String unitsName) {
        this(realm, timeValue, getUnitCodeForName(unitsName));
    }

    public MOTimeValue(MOUIRealm realm, Number timeValue, int unitsCode) {
        super(realm);

        _init(timeValue, unitsCode);
    }

    public Number time() {
        return _time;
    }

    public int units() {
        return _units;
    }

    public String unitsName() {
        String retVal;
        int units = units();

        if (units == DAYS) {
            retVal = DAYS_STRING;
        } else if (units == MONTHS) {
            retVal = MONTHS_STRING;
        } else if (units == YEARS) {
            retVal = YEARS_STRING;
        } else {
            retVal = HOURS_STRING;
        }

        return retVal;
    }

    public String unitsText() {
        String retVal = unitsName();

        retVal = uiRealm().localizer().localize(this, retVal);

        return retVal;
    }

    /**
     * Produces the inverse of fromValueString for integer times, for example 3 and DAYS give "3
     * days".
     */
    public String toValueString() {
        return time().toString() + " " + unitsName();
    }

    public int hashCode() {
        // Consistent with equals, since both use the time value and the unit code.
        return time().hashCode() ^ units();
    }

    public boolean equals(Object other) {
        boolean retVal = (other == this);

        if (!retVal && MOTimeValue.class.isInstance(other)) {
            MOTimeValue otherValue = (MOTimeValue) other;

            // Number.equals is type-sensitive, so an Integer 3 and a Long 3 are not equal here.
            if ((time().equals(otherValue.time())) && (units() == otherValue.units())) {
                retVal = true;
            }
        }

        return retVal;
    }

    /**
     * Display form drops the sign: -3 days shows as "3" plus the localized unit, so only
     * toValueString keeps direction. Floating values keep their fraction, for example 1.5.
     */
    public String toString() {
        String timeStr;
        Number time = time();

        if (Float.class.isInstance(time) ||
            Double.class.isInstance(time)) {
            timeStr = "" + Math.abs(time.doubleValue());
        } else {
        	long timeVal = time.longValue();
        	
        	if (timeVal < 0) {
        		timeVal *= -1;
        	}
        	
        	timeStr = "" + timeVal;
        }

        return timeStr + " " + unitsText();
    }

    /**
     * Case-insensitive. Unknown names map to HOURS, and a null name throws.
     */
    protected static int getUnitCodeForName(String unitsName) {
        int retVal = HOURS;

        unitsName = unitsName.toLowerCase();

        if (DAYS_STRING.equals(unitsName)) {
            retVal = DAYS;
        } else if (MONTHS_STRING.equals(unitsName)) {
            retVal = MONTHS;
        } else if (YEARS_STRING.equals(unitsName)) {
            retVal = YEARS;
        }

        return retVal;
    }

 
    private void _init(Number timeValue, int unitsCode) {
        _time = timeValue;
        _units = unitsCode;
    }
}
