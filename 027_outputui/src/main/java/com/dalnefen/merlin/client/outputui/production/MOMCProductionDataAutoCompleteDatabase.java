/*
 * Maps lowercase production-data field names to the preference node names that hold their
 * autocomplete entries. For a field with no mapping, the lowercased field name itself is used. The
 * fixed table is loaded into a hash map once, after the superclass has received the preferences
 * node.
 */
package com.dalnefen.merlin.client.outputui.production;

import com.dalnefen.merlin.client.views.MOMCFieldAutoCompleteDatabase;
import com.dalnefen.merlin.core.MOMCFieldSchemaInterface;

import java.util.HashMap;
import java.util.prefs.Preferences;

class MOMCProductionDataAutoCompleteDatabase extends MOMCFieldAutoCompleteDatabase
{
  public MOMCProductionDataAutoCompleteDatabase(Preferences prefsNode)
  {
    super(prefsNode);
    _init();
  }
  
  /**
   * Lookup ignores case because the argument is lowercased first, so the argument must not be
   * null. For example, "Page_Name" yields "PAGE", while an unmapped "Color" yields "color".
   */
  public String getNodeNameForProductionDataField(String prodDataField)
  {
    String retVal = null;
    prodDataField = prodDataField.toLowerCase();
    retVal = (String)_prefsNodeNamesByFieldName.get(prodDataField);
    if (retVal != null) {
      return retVal;
    }
    return prodDataField;
  }
  
  /**
   * Returns null for a null schema; otherwise the schema's name is resolved the same way as a
   * plain field name.
   */
  public String getNodeNameForFieldSchema(MOMCFieldSchemaInterface fieldSchema)
  {
    String retVal = null;
    if (fieldSchema != null)
    {
      String fieldName = fieldSchema.getName();
      retVal = getNodeNameForProductionDataField(fieldName);
    }
    return retVal;
  }
  
  /**
   * Each row pairs a lowercase field name with its preference node name. Keys must stay lowercase,
   * because lookups lowercase their input.
   */
  public static final String[][] PRODUCATION_DATA_FIELDS_TO_MPREFS_NAMES = { { "imagename", "IMAGENAME" }, { "productname", "PRODNAME" }, { "zone", "ZONE" }, { "edition", "EDITION" }, { "layout_desk", "DESK" }, { "page_name", "PAGE" }, { "article_name", "ARTICLE" } };
  private HashMap _prefsNodeNamesByFieldName;
  
  private void _init()
  {
    _prefsNodeNamesByFieldName = new HashMap(PRODUCATION_DATA_FIELDS_TO_MPREFS_NAMES.length);
    for (int i = 0; i < PRODUCATION_DATA_FIELDS_TO_MPREFS_NAMES.length; i++)
    {
      String[] keyValue = PRODUCATION_DATA_FIELDS_TO_MPREFS_NAMES[i];
      _prefsNodeNamesByFieldName.put(keyValue[0], keyValue[1]);
    }
  }
}
