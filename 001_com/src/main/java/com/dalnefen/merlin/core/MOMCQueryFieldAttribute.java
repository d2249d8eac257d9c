package com.dalnefen.merlin.core;

/**
 Sub-class of MOMCQueryAttribute that also keeps track of the name of a field within a document to search.
 */

public class MOMCQueryFieldAttribute extends MOMCQueryAttribute implements MOMCAttributeNameConstants {
  public MOMCQueryFieldAttribute(String attributeIdentifier, String fieldName) {
    super(attributeIdentifier);
    _init(fieldName);
  }
  
  public String getFieldName() {
    return _fieldName;
  }
  
  /**
   * XORs the field name into the inherited hash. A null field name leaves the inherited hash
   * unchanged.
   */
  public int hashCode() {
    int retVal = super.hashCode();
    if (_fieldName != null)
      retVal ^= _fieldName.hashCode();
    return retVal;
  }
  
  /**
   * The field names are compared only when the inherited equality already holds. A false result
   * from the superclass is returned as is.
   */
  public boolean equals(Object object) {
    boolean retVal = super.equals(object);
    if (retVal && MOMCQueryFieldAttribute.class.isInstance(object)) {
      MOMCQueryFieldAttribute other = (MOMCQueryFieldAttribute)object;
      if (_fieldName != null)
        retVal = _fieldName.equals(other.getFieldName());
      else
        retVal = (other.getFieldName() == null);
    }
    
    return retVal;
  }
  
  private void _init(String fieldName) {
    _fieldName = fieldName;
  }
  
  private String _fieldName;
}
