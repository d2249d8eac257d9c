/*
 * Checks, after text has been inserted into a Swing Document, that the whole text still parses as
 * a value of a given type. It does this by calling a static single-String Method reflectively, and
 * it undoes or repairs the insertion when parsing fails. isValidValue decides validity and allows
 * a lone minus sign or decimal separator as a number in progress. repairValue strips separators
 * from integer input, and the caller beeps when no repair is possible.
 */
package com.dalnefen.views;

import java.awt.Toolkit;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

// Helpers for validating document text against an editable value type

public class MODocumentModelUtilities extends Object {

    // ------------------------------------------------
    //	Public Class Methods
    // ------------------------------------------------

    public static void validateEditableValueTypeFollowingInsertion (
        Document doc, Class editableValueType,
        Method editableValueTypeValueOfMethod,
        int offset,
        String newText)
    throws BadLocationException
    {
        // We need to determine the value represented by the new document text
        // and validate it relative to editableValueType.

        int currentLen = doc.getLength ();
        // An empty document or a missing method skips validation entirely.
        if ( (editableValueTypeValueOfMethod == null) || (currentLen == 0)) return;
        String currentText = doc.getText (0, currentLen);
        boolean isValid = isValidValue (editableValueType,
                                        editableValueTypeValueOfMethod,
                                        currentText);
        // offset and newText must describe the text just inserted, because exactly that span is
        // removed before any repaired text goes back in.
        if (!isValid)    {
            // Add in the incremental value, repair it if necessary
            doc.remove (offset, newText.length ());
            newText = repairValue (editableValueType, editableValueTypeValueOfMethod,
                                   newText);
            // A null repair means the insertion is dropped and only a beep remains.
            if (newText != null)
                doc.insertString (offset, newText, null);
            else
                Toolkit.getDefaultToolkit ().beep ();
        }
    }

    // ------------------------------------------------
    //	Private Class Methods
    // ------------------------------------------------

    private static boolean isValidValue (
        Class editableValueType,
        Method editableValueTypeValueOfMethod,
        String text)
    {
        boolean isValid = false;
        try  {
            text = stripTailingWhitespaceChars (text);
            // Invoked with a null receiver, so the method must be static; any return without an
            // exception counts as valid.
            editableValueTypeValueOfMethod.invoke (null, new Object[] {text});
            isValid = true;
        }
        catch (InvocationTargetException ite)  {
            Throwable t = ite.getTargetException ();
            // For an Integer field the text '-' alone is accepted; for Float or Double, '.' and
            // ',' are accepted as well.
            if (t instanceof NumberFormatException)    {
                // A single unparsable character may still be valid when the user is starting
                // to type a minus sign or a decimal separator
                if (text.length () == 1)    {
                    char curChar = text.charAt (0);
                    isValid = (Number.class.isAssignableFrom (editableValueType)) &&
                        (curChar == '-');
                    if (!isValid && (Float.class.isAssignableFrom (editableValueType) ||
                        (Double.class.isAssignableFrom (editableValueType))))
                        isValid = (curChar == '.') || (curChar == ',');
                }
            }
            else
                ite.printStackTrace ();
        }
        catch (Exception e)    {
            // Other failures are printed and the text counts as invalid.
            e.printStackTrace ();
        }
        return (isValid);
    }

    private static String repairValue (
        Class editableValueType,
        Method editableValueTypeValueOfMethod,
        String text)
    {
        String retVal = null;
        // Only Integer and Long input is repaired; every other type gets null.
        if (Integer.class.isAssignableFrom (editableValueType) ||
            Long.class.isAssignableFrom (editableValueType))   {
            // Get rid of spurious characters
            int textLen = text.length ();
            StringBuffer buff = new StringBuffer (textLen);
            for (int i = 0; i < textLen; i++) {
                char aChar = text.charAt (i);
                // Drop decimal/grouping separator chars
                if ( (aChar == '.') || (aChar == ','))
                    ;
                // Sanity check
                else if ( (aChar < '0') || (aChar > '9'))
                    return (null);
                else
                    buff.append (aChar);
            }
            // Null also comes back when nothing was dropped, since the text would be unchanged:
            // '1,000' repairs to '1000', while '12' gives null and '1a' gives null at the 'a'.
            if (buff.length () != textLen)   {
                retVal = buff.toString ();
            }
        }
        return (retVal);
    }

    static private String stripTailingWhitespaceChars (String text)
    {
        if (text == null) return (null);
        // Scans from the end for the last non-whitespace character, leaving leading spaces alone;
        // text made only of tabs, newlines, carriage returns or spaces comes back unchanged rather
        // than empty.
        for (int i = ((text.length ()) - 1); i >= 0; i--) {
            char thisChar = text.charAt (i);
            if ( (thisChar != '\t') &&
                 (thisChar != '\n') &&
                 (thisChar != '\r') &&
                 (thisChar != ' '))    {
                return (text.substring (0, i + 1));
            }
        }
        return (text);
    }
}
