package com.dalnefen.util;

import java.text.DecimalFormat;
import java.text.ParseException;

/** MODataSizeConversionUtilities is a utility class providing ByteSize-related conversion methods
 * 
 */
public class MODataSizeConversionUtilities {
    
    /**
     *  Converts a variable of Integer, BigInteger, Long, Byte, or Double object to
     *  a readable text line.
     */
    public static String dataSizeToString(Number dataSize)
    {
	if (dataSize != null && dataSize instanceof Number) {
	    long bytes = dataSize.longValue();
	    long curBytes = bytes;
	    int numKB = 0;
	    // Counts whole 1024 steps: 3,145,728 bytes divides twice, giving numKB 2.
	    while ((curBytes /= 1024) > 0) {
		numKB++;
	    }
	    // Values under 1 MB (numKB 0 or 1) are printed as plain byte counts, never in KB.
	    if (numKB > 1) {
		int idx = numKB - 1;
		if (idx >= BYTES_UNITS.length) {
		    idx = BYTES_UNITS.length - 1;
		    numKB = BYTES_UNITS.length;
		}
		// 3,145,728 / 1024^2 gives "3.00 MB"; beyond PB the value is still expressed in PB.
		double divisor = Math.pow(1024, numKB);
		double baseValue = bytes / divisor;
		return _baseFormatObj.format(baseValue) + " " + BYTES_UNITS[idx];
	    } else {
		return _valueFormatObj.format(bytes);
	    }
	}
	return null;
    }
    
    /**
     *  Converts a formatted text string into a Number.  Values carrying a unit suffix
     *  (KB, MB, GB, TB, PB or K, M, G, T, P) are scaled accordingly and returned as a Long.
     */
    public static Number stringToDataSize(String value)
	throws ParseException
    {
	if (value == null) {
	    return null;
	} else {
	    int powerOf = 0;
	    value = MOStringUtilities.trim(value.toUpperCase());

	    // KB is tested before K so "5KB" strips both letters; each unit index i scales by
	    // 1024^(i+1).
	    for (int i = 0; i < BYTES_UNITS.length; i++) {
		String endsWith = null;
		if (value.endsWith(BYTES_UNITS[i])) {
		    endsWith = BYTES_UNITS[i];
		} else if (value.endsWith(ALT_BYTES_UNITS[i])) {
		    endsWith = ALT_BYTES_UNITS[i];
		}
		if (endsWith != null) {
		    powerOf = i + 1;
		    value = value.substring(0,value.length() - endsWith.length());
		    break;
		}
	    }
	    
	    if (powerOf > 0) {
		Number baseValue = _baseFormatObj.parse(value);
		double multiplier = Math.pow(1024, powerOf);
		// "1.5 MB" becomes 1.5 * 1,048,576 = 1,572,864, rounded to a Long.
		return new Long(Math.round(baseValue.doubleValue() * multiplier));
	    }
	    
	    return _valueFormatObj.parse(value);
	}
    }
    
    /** Array of "K", "M", "G", "T", "P" suffixes */
    public static final String ALT_BYTES_UNITS[] = { "K", "M", "G", "T", "P" };
    /** Array of "KB", "MB", "GB", "TB", "PB" suffixes */
    public static final String BYTES_UNITS[] = { "KB", "MB", "GB", "TB", "PB" };
    
    private static DecimalFormat _baseFormatObj = new DecimalFormat("#,##0.00");
    private static DecimalFormat _valueFormatObj = new DecimalFormat("#,##0");
    
}
