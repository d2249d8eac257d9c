package com.dalnefen.merlin.core;

import java.util.LinkedList;

/**
 * <p>This class is available to provide useful tools for working with MOM client preferences.</p>
 */

public class MOMCPreferencesUtilities {
    /**
     * Start value used to identify the start of an item a stringbuffer
     */
    protected static final String OPEN_ITEM_TAG = "<ITEM>";

    /**
     * Close value used to identify the end of an item a stringbuffer
     */
    protected static final String CLOSE_ITEM_TAG = "</ITEM>";

    public MOMCPreferencesUtilities() {
    }

    /**
     * Parses the "<ITEM>..</ITEM>" form made by flattenStringArray. Null or empty input gives an
     * empty array.
     */
    public static String [] buildStringArray(String source) {
        if (source != null && source.length() > 0) {
            LinkedList list = new LinkedList();
            String item = null;
            int len = source.length();
            String open = OPEN_ITEM_TAG;
            String close = CLOSE_ITEM_TAG;
            int start = 0, end = 0;
            do {
                start = source.indexOf(open, start);
                if (start >= 0) {
                    start += open.length();
                    end = source.indexOf(close, start);
                    // A missing close tag makes the item run to the end of the input.
                    if (end < 0) {
                        end = len;
                    }

                    item = source.substring(start, end);
                    list.add(item);
                    // Resumes after the close tag; when it was missing, start goes past len and
                    // the loop ends.
                    start = end + close.length();
                }else {
                    // flat string content
                    list.add(source);
                }
            } while (start >= 0 && start < len);

            return (String [])list.toArray(new String[list.size()]);
        }
        return new String[0];
    }

    /**
     * Inverse of buildStringArray. Empty strings are dropped, so their positions are lost on the
     * round trip, and a null element throws. Items holding the tag text are not escaped.
     */
    public static String flattenStringArray(String [] states) {
        if (states != null && states.length > 0) {
            StringBuffer buffer = new StringBuffer(512);
            String str = null;
            for (int i = 0; i < states.length; i++) {
                str = states[i];
                if (str.length() > 0) {
                    buffer.append(OPEN_ITEM_TAG);
                    buffer.append(str);
                    buffer.append(CLOSE_ITEM_TAG);
                }
            }
            return buffer.toString();
        }
        return "";
    }
}
