package com.dalnefen.merlin.core;

import com.dalnefen.util.MODateFormat;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

/**
 * Static helpers that convert field values between their stored string form and the typed objects
 * named by a field schema's data type. The date formatters are created lazily and shared by all
 * callers.
 */
public class MOMCCoercionUtilities {

    /**
     * <code>END_OF_TAG_CHAR</code> is the delimiter for tags in a tag string.
     */
    public static final char END_OF_TAG_CHAR = '\n';

    protected static final String XREC_OPEN_TAG = "<xrec>";
    protected static final String XREC_CLOSE_TAG = "</xrec>";

    /**
     * Created on first use by the synchronized getters; read them only through those getters.
     */
    private static DateFormat _dateFormat;
    private static DateFormat _timestampFormat;


    /**
     * <code>coerceStringValueToObject</code> converts the given String to an object having the type
     * defined by the FieldSchema.
     *
     * @param stringValue a <code>String</code> value
     * @param schema a <code>MOMCFieldSchemaInterface</code> value
     * @return an <code>Object</code> value
     */
    public static Object coerceStringValueToObject (String stringValue, MOMCFieldSchemaInterface schema) {

        if (stringValue == null)
            return null;

        Object retVal = null;
        Class fieldClass = null;

        if (schema != null) {
            fieldClass = schema.getDataType();
        }

        Object [] outParsed = new Object[1];

        // The taxonomy check runs first, so a "person" or "taxonomy" field always becomes a set of
        // tags, whatever its declared data type.
        if (MOMCCoercionUtilities.coerceTaxonomyMarkupToObject (schema, stringValue, outParsed)) {
            retVal = outParsed[0];
        }

        else if (MOMCCoercionUtilities.coerceNonDateStringToObject (fieldClass, stringValue, outParsed)) {
            retVal = outParsed[0];
        }

        else if (fieldClass == MOMCJulianDate.class) {
            try {
                // Julian date strings shorter than three characters become null instead of being
                // parsed. If parsing fails the exception is swallowed and the result is null.
                if (stringValue == null || stringValue.length() < 3)
                    retVal = null;
                else
                    retVal = MOMCJulianDate.valueOf(stringValue);
            }
            catch (MOMCDateFormatException e) {
                // Ignored...
            }
        } else if (fieldClass == MOMCDateTime.class) {
            try {
                // An empty string gives null. A string that fails to parse also leaves the result
                // null.
                if (stringValue == null || stringValue.length() <= 0) {
                    retVal = null;
                } else
                    retVal = MOMCDateTime.valueOf(stringValue);
            } catch (MOMCDateFormatException e) {
                // Ignore...
            }
        } else if (fieldClass == MOMCDate.class) {
            try {
                retVal = MOMCDate.valueOf(stringValue);
            } catch (MOMCDateFormatException e) {
                // Ignore...
            }
        }

        // Otherwise just assume string...
        else {
            retVal = stringValue;
        }

        return retVal;
    }

    /**
     * <code>coerceFormattedStringValueToObject</code> converts the given String to an object
     * having the type defined by the FieldSchema.
     *
     * @param stringValue a <code>String</code> value
     * @param schema a <code>MOMCFieldSchemaInterface</code> value
     * @return an <code>Object</code> value
     */
    public static Object coerceFormattedStringValueToObject(String stringValue,
            MOMCFieldSchemaInterface schema) {
        if (stringValue == null)
            return null;

        Object retVal = null;
        Class fieldClass = null;

        if (schema != null) {
            fieldClass = schema.getDataType();
        }

        Object [] outParsed = new Object[1];

        // Unlike coerceStringValueToObject, this version has no taxonomy branch, so taxonomy
        // markup comes back as a plain string.
        if (MOMCCoercionUtilities.coerceNonDateStringToObject (fieldClass, stringValue, outParsed)) {
            retVal = outParsed[0];
        }

        else if (fieldClass == MOMCJulianDate.class) {
            // Julian dates and date-times are parsed with the short locale date/time format, and
            // plain dates with the short date-only format. A string that does not match gives null.
            Date dateObj = MOMCCoercionUtilities.coerceStringToDate (stringValue, _getDateTimeFormat());

            if (dateObj != null)
                retVal = new MOMCJulianDate(dateObj);
        }

        else if (fieldClass == MOMCDateTime.class) {
            Date dateObj = MOMCCoercionUtilities.coerceStringToDate (stringValue, _getDateTimeFormat());

            if (dateObj != null)
                retVal = new MOMCDateTime(dateObj);
        }

        else if (fieldClass == MOMCDate.class) {
            Date dateObj = MOMCCoercionUtilities.coerceStringToDate (stringValue, _getDateFormat());

            if (dateObj != null)
                retVal = new MOMCDate(dateObj);
        }
        // Otherwise just assume string...
        else {
            retVal = stringValue;
        }

        return retVal;
    }

    /**
     * <code>coerceValueObjectToString</code> converts the given object (assumed to be of the
     * type specifice in the FieldSchema) to its string representation.
     *
     * @param value an <code>Object</code> value
     * @param schema a <code>MOMCFieldSchemaInterface</code> value
     * @return a <code>String</code> value
     */
    public static String coerceValueObjectToString (Object value, MOMCFieldSchemaInterface schema) {
        if (value == null)
            return null;

        if (value instanceof String)
            return (String)value;

        String retVal = "";

        if (value != null) {
            // A Calendar is reduced to its Date so that the date branches below can handle it.
            if (Calendar.class.isInstance(value)) {
                value = ((Calendar)value).getTime();
            }

            Object[] outParsed = new Object[1];

            // Taxonomy markup is checked before the Date branch, so a taxonomy field's value is
            // never formatted as a date.
            if (MOMCCoercionUtilities.coerceTaxonomyObjectToMarkup (schema, value, outParsed)) {
                retVal = outParsed[0].toString();
            }

            else if (Date.class.isInstance(value)) {
                Class fieldClass = null;

                if (schema != null) {
                    fieldClass = schema.getDataType();
                }

                if (fieldClass == MOMCJulianDate.class) {
                    retVal = (new MOMCJulianDate((Date)value)).toString();
                } else if (fieldClass == MOMCDateTime.class) {
                    retVal = (new MOMCDateTime((Date)value)).toString();
                } else if (fieldClass == MOMCDate.class) {
                    retVal = (new MOMCDate((Date)value)).toString();
                } else {
                    retVal = value.toString();
                }
            } else if (Boolean.class.isInstance(value)) {
                // Booleans are written in upper case, for example "TRUE". Boolean.valueOf reads
                // that case-insensitively on the way back in.
                retVal = value.toString().toUpperCase();
            } else {
                // Otherwise just assume value.toString() is good enough...
                retVal = value.toString();
            }
        }
        return retVal;
    }

    /**
     * <code>coerceValueObjectToFormattedString</code> converts the given object (assumed to be
     * of the type specifice in the FieldSchema) to its string representation formatted according
     * to the current locale specific formatting using Date and Date/Time formatters.
     *
     * @param value an <code>Object</code> value
     * @param schema a <code>MOMCFieldSchemaInterface</code> value
     * @return a <code>String</code> value
     */
    public static String coerceValueObjectToFormattedString(Object value,
            MOMCFieldSchemaInterface schema) {
        if (value == null)
            return null;

        if (value instanceof String)
            return (String)value;

        String retVal = "";

        if (value != null) {
            if (Calendar.class.isInstance(value)) {
                value = ((Calendar)value).getTime();
            }

            if (Date.class.isInstance(value)) {
                Class fieldClass = null;

                if (schema != null) {
                    fieldClass = schema.getDataType();
                }

                if (fieldClass == MOMCJulianDate.class
                        || fieldClass == MOMCDateTime.class) {
                    // Julian dates and date-times share the short date/time format. Plain dates
                    // use the short date-only format.
                    synchronized (MOMCCoercionUtilities.class) {
                        retVal = _getDateTimeFormat().format((Date) value);
                    }
                } else if (fieldClass == MOMCDate.class) {
                    synchronized (MOMCCoercionUtilities.class) {
                        retVal = _getDateFormat().format((Date) value);
                    }
                } else {
                    retVal = value.toString();
                }
            } else {
                // Otherwise just assume value.toString() is good enough...
               retVal = value.toString();
            }
        }
        return retVal;
    }


    /**
     * <code>createTagStringCollectionFromText</code> parses the given tag string (multiple
     * text paragrahps separated by <code>MOMCCoercionUtilities.END_OF_TAG_CHAR</code>) and
     * returns a new Collection that contains a separate <code>String</code> for each paragraph.
     *
     * @param txt a <code>String</code> value
     * @return a <code>Collection</code> value
     */
    public static Collection createTagStringCollectionFromText(String txt) {
        if (txt == null)
            return null;

        // CRLF pairs are first turned into single newlines, so no stray '\r' is left at the end of
        // a tag.
        if (txt.indexOf("\r\n") >= 0)
            txt = txt.replaceAll("\r\n", "\n");

        List<String> retVal = new ArrayList<String>(16);
        int start = 0;
        int len = txt.length();
        int i = 0;
        char thisChar;

        // The loop runs one step past the end (i == len) and treats that position as a delimiter,
        // so the last tag is added even when there is no trailing newline.
        for (i = 0; i <= len; ++i) {
            // The end of the text terminates the last tag
            thisChar = MOMCCoercionUtilities.END_OF_TAG_CHAR;
            if (i < len) {
                thisChar = txt.charAt(i);
            }

            if (thisChar == MOMCCoercionUtilities.END_OF_TAG_CHAR) {
                // Empty paragraphs, such as consecutive newlines or a leading newline, are
                // skipped. For example "a\n\nb" gives ["a", "b"].
                if (i > start) {
                    retVal.add(txt.substring(start,i));
                }
                start = i+1;
            }
        }
        return retVal;
    }

    /**
     * Fills outParsed[0] and returns true when fieldClass is a non-date type it handles, and
     * returns false for any other type. When an Integer or Number value fails to parse, it still
     * returns true but leaves outParsed[0] unchanged.
     */
    private static boolean coerceNonDateStringToObject (Class fieldClass, String stringValue,
                                                        Object[] outParsed) {

        boolean retVal = true;

        if (fieldClass == null || fieldClass == Object.class || fieldClass == String.class) {
            outParsed[0] = stringValue;
        }
        else if (fieldClass == Integer.class) {
            try {
                if (stringValue.length() > 0) {
                    Integer intVal = Integer.valueOf(stringValue);
                    outParsed[0] = intVal;
                } else {
                    // By default integer fields should be set to 0
                    outParsed[0] = new Integer(0);
                }
            }
            catch (NumberFormatException e) {
                // Ignored...
            }
        }
        else if (fieldClass == Number.class) {
            try {
                if (stringValue.length() > 0) {
                    outParsed[0] = Double.valueOf(stringValue);
                }
                else {
                    // By default number fields should be set to 0
                    outParsed[0] = new Double(0.0);
                }

            }
            catch (NumberFormatException e) {
                // Ignored...
            }
        }
        else if (fieldClass == Boolean.class) {
            // Any text other than a case-insensitive "true" becomes FALSE.
            outParsed[0] = Boolean.valueOf(stringValue);
        }
        else {
            // No luck
            retVal = false;

        }

        return retVal;
    }

    /**
     * <code>coerceTaxonomyMarkupToObject</code> treats taxonomy field values as a special case.
     * taxonomy values are stored as a single string with multiple values
     * encoded using xml tags of the form <xrec>[fieldvalue]</xrec>.  On the client the
     * markup is converted to a Set object on the way in and back to a markup string on the
     * way out.  This is the function that converts the string to a Set object.
     *
     * @param schema a <code>MOMCFieldSchemaInterface</code> value
     * @param stringValue a <code>String</code> value
     * @param outParsed an <code>Object[]</code> value
     * @return a <code>boolean</code> value
     */
    protected static boolean coerceTaxonomyMarkupToObject (MOMCFieldSchemaInterface schema,
                                                           String stringValue,
                                                           Object[] outParsed) {

        if (!MOMCCoercionUtilities.isTaxonomyField(schema)) {
            return false;
        }

        // The TreeSet sorts the tags and drops duplicates. Tags are upper-cased, so "a" and "A"
        // collapse to a single "A".
        Collection retVal = new TreeSet();
        String open = MOMCCoercionUtilities.XREC_OPEN_TAG;
        String close = MOMCCoercionUtilities.XREC_CLOSE_TAG;

        // The open and close tags must both be all lower case or both all upper case. The case is
        // decided by the first open tag found, and mixed-case tags are not recognised.
        int index = stringValue.indexOf(open);
        if (index < 0) {
            open = open.toUpperCase();
            index = stringValue.indexOf(open);
            if (index >= 0) {
                close = close.toUpperCase();
            }
        }

        int openLen = open.length();
        int closeLen = close.length();

        while (index >= 0) {
            int start = index+openLen;
            int end = stringValue.indexOf(close, start);
            // Parsing stops at the first unterminated tag, and the tags already collected are
            // kept.
            if (end < 0) {
                // Unterminated tag
                break;
            }
            retVal.add(stringValue.substring(start, end).toUpperCase());

            // The search resumes after the close tag. For example "<xrec>a</xrec><xrec>b</xrec>"
            // gives {A, B}.
            index = stringValue.indexOf(open, end+closeLen);
        }

        outParsed[0] = retVal;
        return true;
    }

    /**
     * <code>coerceTaxonomyObjectToMarkup</code> converts the value for a Taxonomy field
     * from its Set representation (Collection, Set, or array) to the xml markup.
     * <p>
     * For details see <code>MOMCCoercionUtilities.coerceTaxonomyMarkupToObject</code>.
     * <p>
     *
     * @param schema a <code>MOMCfieldSchemaInterface</code> for the taxonomy field
     * @param valueObj the Set, Collection, or array to be converted to markup
     * @param outParsed receives the markup string
     * @return a <code>boolean</code> value
     */
    protected static boolean coerceTaxonomyObjectToMarkup (MOMCFieldSchemaInterface schema,
                                                           Object valueObj,
                                                           Object[] outParsed) {
        if (!MOMCCoercionUtilities.isTaxonomyField(schema)) {
            return false;
        }

        if (valueObj == null) {
            outParsed[0] = null;
        } else {
            // Only arrays of object type can be cast here. A value that is neither an array nor a
            // Collection gives null markup, but the method still reports it as handled.
            if (valueObj.getClass().isArray()) {
                valueObj = Arrays.asList((Object[]) valueObj);
            } else if (!(valueObj instanceof Collection)) {
                outParsed[0] = null;
                return true;
            }
            Iterator iter = ((Collection) valueObj).iterator();
            StringBuffer buff = new StringBuffer(512);
            while (iter.hasNext()) {
                Object val = iter.next();
                // Output always uses lower-case tags, and element text is written without
                // escaping.
                buff.append(XREC_OPEN_TAG);
                buff.append(val.toString());
                buff.append(XREC_CLOSE_TAG);
            }

            outParsed[0] = buff.toString();
        }
        return true;
    }

    /**
     * A field counts as taxonomy purely by its name, "person" or "taxonomy", compared
     * case-insensitively.
     */
    protected static boolean isTaxonomyField (MOMCFieldSchemaInterface schema) {
        if (schema == null)
            return false;

        String fieldName = schema.getName();

        if (fieldName != null &&
            (fieldName.equalsIgnoreCase("person") ||
             fieldName.equalsIgnoreCase("taxonomy"))) {
            return true;
        }

        return false;
    }

    /**
     * Synchronized because the shared DateFormat is not thread-safe. The formatting calls in
     * coerceValueObjectToFormattedString take the same class lock.
     */
    private static synchronized Date coerceStringToDate(String text, DateFormat format) {
        Date retVal = null;

        try {
            retVal = format.parse(text);
        } catch (ParseException e) {
            // ignored
        }
        return retVal;
    }

    private static synchronized DateFormat _getDateFormat() {
        if (_dateFormat == null) {
            // Uses the default locale at first use. Later changes to the locale do not affect the
            // cached formatter.
            _dateFormat = new MODateFormat (DateFormat.getDateInstance(DateFormat.SHORT));
        }
        return _dateFormat;
    }

    private static synchronized DateFormat _getDateTimeFormat() {
        if (_timestampFormat == null) {
            _timestampFormat = new MODateFormat (DateFormat.getDateTimeInstance(DateFormat.SHORT,
                                                                          DateFormat.SHORT));
        }
        return _timestampFormat;
    }

}
