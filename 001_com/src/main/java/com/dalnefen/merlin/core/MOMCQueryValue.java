package com.dalnefen.merlin.core;

/**
 Basic implementation of the MOMCQueryValueInterface.
 */

public class MOMCQueryValue implements MOMCQueryValueInterface {
  public MOMCQueryValue(Object value) {
    _init(value);
  }
  
  public Object getValueObject() {
    return _value;
  }
  
  public Number getValueAsNumber()
  throws NumberFormatException {
    Object value = getValueObject();
    
    // Parses the string form as a double, so "12" gives 12.0. Non-numeric text throws
    // NumberFormatException, and a null value gives null.
    return (value != null)?Double.valueOf(value.toString()):null;
  }
  
  public String toString() {
    return (_value != null)?_value.toString():null;
  }
  
  public int hashCode() {
    // With a value present, the identity hash is replaced by the value's hash. With null, the
    // identity hash is kept.
    int retVal = super.hashCode();
    if (_value != null)
      retVal = _value.hashCode();
    
    return retVal;
  }
  
  public boolean equals(Object object) {
    boolean retVal = super.equals(object);
    if (!retVal && object != null) {
      // Compares the stored value with another query value's stored value, or otherwise with the
      // other object's string form. For example, a value "Movie" equals any object whose
      // toString() is "Movie".
      Object otherName = (object instanceof MOMCQueryValue)?((MOMCQueryValue)object).getValueObject():object.toString();
      if (_value != null)
        retVal = _value.equals(otherName);
      else
        retVal = (otherName == null);
    }
    
    return retVal;
  }
  
  private void _init(Object stringValue) {
    _value = stringValue;
  }
  
  private Object _value;
}
