/*
 * Wraps two Calendar bounds in a DateRangeObject and stores it as the MOMCQueryValue's value, so
 * hashing and equality of the query value go through DateRangeObject. getValueAsNumber parses the
 * bracketed toString and so throws NumberFormatException.
 */
package com.dalnefen.merlin.core;

import java.util.Calendar;

/**
 Subclass of MOMCQueryValue that represents a range of 2 dates.
 */

public class MOMCQueryValueDateRange extends MOMCQueryValue {
  public static class DateRangeObject {
    public DateRangeObject(Calendar lowerBound, Calendar upperBound) {
      _lowerBound = lowerBound;
      _upperBound = upperBound;
    }
    
    public Calendar lowerBound() {
      return _lowerBound;
    }
    
    public Calendar upperBound() {
      return _upperBound;
    }
    
    /**
     * A null bound hashes as 0 and the two hashes are XORed, so a range whose bounds are equal
     * Calendars hashes to 0.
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
     * Identity is checked first through Object.equals. Otherwise each bound matches only an equal
     * Calendar, or, when it is null, only a null bound.
     */
    public boolean equals(Object other) {
      boolean retVal = super.equals(other);
      
      if (!retVal && DateRangeObject.class.isInstance(other)) {
        DateRangeObject otherRange = (DateRangeObject)other;
        Calendar thisLower = lowerBound();
        
        if (thisLower != null)
          retVal = thisLower.equals(otherRange.lowerBound());
        else
          retVal = (otherRange.lowerBound() == null);
        if (retVal) {
          Calendar thisUpper = upperBound();
          
          if (thisUpper != null)
            retVal = thisUpper.equals(otherRange.upperBound());
          else
            retVal = (otherRange.upperBound() == null);
        }
      }
      
      return retVal;
    }
    
    /**
     * Two bounds print as "[lower, upper]" and no bounds print as "[]". A single bound prints as
     * "[bound]" on either side, so a lower-only range and an upper-only range with the same date
     * print alike.
     */
    public String toString() {
      String retVal = "[";
      Calendar lowerBound = lowerBound();
      Calendar upperBound = upperBound();
      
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
    
    private Calendar _lowerBound;
    private Calendar _upperBound;
  }
  
  public MOMCQueryValueDateRange(Calendar lowerBound, Calendar upperBound) {
    super(new DateRangeObject(lowerBound, upperBound));
    
    _init();
  }
  
  private void _init() {
  }
}
