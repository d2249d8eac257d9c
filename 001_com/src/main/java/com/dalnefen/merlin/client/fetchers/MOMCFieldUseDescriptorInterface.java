package com.dalnefen.merlin.client.fetchers;

import java.util.Map;

/**
*  Interface describing some or all of the fields that will be used to
*  display something, like thumbnails, entries in <code>JList</code> instances,
*  etc. It provides a way for clients to determine what fields will be
*  displayed, and optionally provides hints about and restrictions on how
*  those fields will be used.
*/
public interface MOMCFieldUseDescriptorInterface
{
    /**
     * Hint key that asks a thumbnail renderer to apply an enhancement to the image of the field it
     * is attached to.
     */
    public static final String HINT_THUMBNAIL_ENHANCEMENT = "thumbnailEnhancement";

    /** Returns an array of field names to be displayed. */
    public String[] getDisplayedFieldNames();

    /** Adds a field name to the array of names to be displayed.  */
    public void addDisplayedFieldName(String fieldName);

    /** Adds an array of field names to the array of names to be displayed.  */
    public void addDisplayedFieldNames(String[] names);

    /** Adds in the names of the displayed fields in the other descriptor. */
    public void addDisplayedFieldNames(MOMCFieldUseDescriptorInterface descriptor);

    /** Removes a field name from the array of names to be displayed.  */
    public void removeDisplayedFieldName(String fieldName);

    /** Removes an array of field names from the array of names to be displayed.  */
    public void removeDisplayedFieldNames(String[] names);

    /** Removes the names of the displayed fields in the other descriptor. */
    public void removeDisplayedFieldNames(MOMCFieldUseDescriptorInterface descriptor);

    /**
    *  Returns a dictionary of information and restrictions on use provided
    *  for a given field name. For instance, a hint for the history field may
    *  be 'thumbnailEnhancement' which hints to a thumbnail renderer that it
    *  should do some enhancement (like blurring) on the thumbnail image when
    *  rendering it, while a hint for a cover art field called 'cover art' might
    *  indicate a location specifier (where in the thumbnail the field should be
    *  placed) and so on.
    */
    public Map getFieldUseHints(String fieldName);

    /**
    *  Sets hints for a given field. These hints override any existing
    *  hints for that field. The meaning and form of specific hints is
    *  implementation-dependant.
    */
    public void setFieldUseHints(String fieldName, Map hints);
}
