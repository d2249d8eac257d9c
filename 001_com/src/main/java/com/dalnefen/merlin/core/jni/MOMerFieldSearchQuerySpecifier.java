/*
 * Turns a field-based query specifier into a parameter on a MOMerQuery. parameterizeQuery acts
 * only when the attribute is a MOMCQueryFieldAttribute. It looks the field up in the "arch1" table
 * through the connection's schema manager. Taxonomy-searchable fields take the taxonomy parameter
 * path, and every other field, including one whose schema cannot be found, takes the plain field
 * parameter path.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCCoercionUtilities;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCFieldSchemaInterface;
import com.dalnefen.merlin.core.MOMCQueryAttributeInterface;
import com.dalnefen.merlin.core.MOMCQueryConditionInterface;
import com.dalnefen.merlin.core.MOMCQueryFieldAttribute;
import com.dalnefen.merlin.core.MOMCQueryValueInterface;
import com.dalnefen.merlin.core.MOMCSchemaManagerInterface;
import com.dalnefen.merlin.core.MOMCTableSchemaInterface;

import java.util.Collection;
import java.util.Iterator;

class MOMerFieldSearchQuerySpecifier extends MOMerQuerySpecifier
{
  public MOMerFieldSearchQuerySpecifier()
  {
    super();
    _init();
  }

  public MOMerFieldSearchQuerySpecifier(
    MOMCQueryAttributeInterface attribute,
    MOMCQueryConditionInterface condition,
    MOMCQueryValueInterface value
    )
  {
    super(attribute, condition, value);
    _init();
  }

  /**
   * @see MOMerQuerySpecifier#parameterizeQuery(MOMerQuery)
   */
  public void parameterizeQuery(MOMerQuery bridgeQuery)
  {
    MOMCQueryAttributeInterface attr = getAttribute();

    // Attributes of any other type add nothing to the query.
    if (MOMCQueryFieldAttribute.class.isInstance(attr)) {
      MOMCQueryFieldAttribute fieldAttr = (MOMCQueryFieldAttribute)attr;
      MOMCFieldSchemaInterface schema = getFieldSchema(fieldAttr.getFieldName());
      // A null schema, from a missing connection or table, falls through to the plain field
      // parameter branch.
      if (schema != null && schema.getSearchDescriptor().isTaxonomySearchable()) {
        // Taxonomy fields are only added when the value yields at least one tag
        String valStr = createTaxonomyTagStringForValue(getValue());
        if (valStr.length() > 0) {
          // The parameter carries the raw value's string form; the built tag string is used only
          // to decide whether to add the parameter.
          bridgeQuery.addTaxonomyFieldParameter(fieldAttr.getFieldName(), getValue().toString());
        }
      } else {
        bridgeQuery.addFieldParameter(fieldAttr.getFieldName(), getValue().toString());
      }
    }
  }

  //
  // Protected methods
  //

  protected MOMCFieldSchemaInterface getFieldSchema(String fieldName)
  {
    MOMCConnectionInterface connection = connection();
    if (connection == null) {
      return null;
    }
    MOMCSchemaManagerInterface schemaMgr = connection.schemaManager();
    // Field lookups are always made against the "arch1" table, whatever table the query targets.
    MOMCTableSchemaInterface arch1 = schemaMgr.getSchemaForTableWithName("arch1");
    if (arch1 == null) {
      return null;
    }
    return arch1.getSchemaForFieldWithName(fieldName);
  }

  protected String createTaxonomyTagStringForValue(Object val)
  {
    // A null value is treated as empty text, so it yields no tags and an empty result instead of
    // failing.
    if (val == null) {
      val = "";
    }

    Collection tags = MOMCCoercionUtilities.createTagStringCollectionFromText(val.toString());
    StringBuffer buff = new StringBuffer(256);
    for (Iterator iter = tags.iterator(); iter.hasNext();) {
      String tag = (String) iter.next();
      // Empty tags are dropped and each kept tag ends with a newline; tags "a", "" and "b" give
      // "a\nb\n", and an all-empty collection gives "".
      if (tag.length() > 0) {
        buff.append(tag);
        buff.append('\n');
      }
    }
    return (buff.toString());
  }

  //
  // Private methods
  //
  private void _init()
  {
  }
}
