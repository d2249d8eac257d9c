/*
 * Wraps two Number bounds, either of which may be null, in a RangeObject stored as the
 * MOMCQueryValue's value. Query-value hashing and equality therefore go through RangeObject, and
 * getValueAsNumber, which parses the bracketed toString, throws NumberFormatException.
 */
package com.dalnefen.merlin.core;

/**
 Subclass of MOMCQueryValue that represents a range of 2 values.
 */

public class MOMCQueryValueRange extends MOMCQueryValue {
  public static class RangeObject {
    public RangeObject(Number lowerBound, Number upperBound) {
      _lowerBound = lowerBound;
      _upperBound = upperBound;
    }
    
    public Number lowerBound() {
      return _lowerBound;
    }
    
    public Number upperBound() {
      return _upperBound;
    }
    
    /**
     * With Integer bounds 1 and 10 the hash is 1 ^ 10 = 11, and a null bound contributes 0.
     */
    public int hashCode() {
      int lowerHash = 0;
      int upperHash = 0;
      
      if (_lowerBound != null)
        lowerHash = _lowerBound.hashCode();
      if (_upperBound != null)
        upperHash = _upperBound.hashCode();
      return lowerHash ^ upperHash;
    }
    
    /**
     * Bounds compare with Number.equals, which is type-sensitive, so an Integer 1 bound does not
     * equal a Double 1.0 bound.
     */
    public boolean equals(Object other) {
      boolean retVal = super.equals(other);
      
      if (!retVal && RangeObject.class.isInstance(other)) {
        RangeObject otherRange = (RangeObject)other;
        Number thisLower = lowerBound();
        
        if (thisLower != null)
          retVal = thisLower.equals(otherRange.lowerBound());
        else
          retVal = (otherRange.lowerBound() == null);
        if (retVal) {
          Number thisUpper = upperBound();
          
          if (thisUpper != null)
            retVal = thisUpper.equals(otherRange.upperBound());
          else
            retVal = (otherRange.upperBound() == null);
        }
      }
      
      return retVal;
    }
    
    /**
     * new RangeObject(1, 10) prints "[1, 10]". A lone bound prints as "[5]" whichever side it is
     * on, and no bounds print as "[]".
     */
    public String toString() {
      String retVal = "[";
      Number lowerBound = lowerBound();
      Number upperBound = upperBound();
      
      if (lowerBound != null) {
        retVal += lowerBound.toString();
        if (upperBound != null)
          retVal += ", ";
      }
      if (upperBound != null)
        retVal += upperBound.toString();
      retVal += "]";
      return retVal;
    }
    
    private Number _lowerBound;
    private Number _upperBound;
  }
  
  public MOMCQueryValueRange(Number lowerBound, Number upperBound) {
    super(new RangeObject(lowerBound, upperBound));
    
    _init();
  }
  
  private void _init() {
  }
}
