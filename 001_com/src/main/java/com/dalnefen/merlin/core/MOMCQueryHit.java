/*
 * Holds one search hit as plain data. Both constructors funnel into _init, which sets every field
 * once, and no method changes the fields afterward. The hit's length is derived from its text
 * rather than stored. hashCode and equals use the same five parts (record, field name, offset,
 * text and time code), so equal hits of this class hash alike.
 */
package com.dalnefen.merlin.core;

/**
 Basic implementation of MOMCQueryHitInterface.
 */

public class MOMCQueryHit implements MOMCQueryHitInterface {
  public MOMCQueryHit(MOMCRecordInterface record, String fieldName, String hitText, int charOffset) {
    // No time code is passed, so getTimeCode returns null, which the interface reserves for hits
    // not found in a transcript.
    _init(record, fieldName, hitText, charOffset, null);
  }
  
  public MOMCQueryHit(MOMCRecordInterface record, String fieldName, String hitText, int charOffset, MOMCTimeCodeInterface timeCode) {
    _init(record, fieldName, hitText, charOffset, timeCode);
  }
  
  public MOMCRecordInterface record() {
    return _record;
  }
  
  public String getFieldName() {
    return _fieldName;
  }
  
  public String getText() {
    return _text;
  }
  
  public int getCharacterOffset() {
    return _characterOffset;
  }
  
  /**
   * The length comes from the text alone: a hit "cat" gives 3 and a null text gives 0, whatever
   * the offset.
   */
  public int getLength() {
    return (_text != null)?_text.length():0;
  }
  
  public MOMCTimeCodeInterface getTimeCode() {
    return _timeCode;
  }
  
  /**
   * XORs the hash of each part, where a null text or time code adds nothing. The offset enters as
   * its raw value, so an offset of 5 flips the low bits 101.
   */
  public int hashCode() {
    int retVal = record().hashCode();
    String text = getText();
    MOMCTimeCodeInterface timeCode = getTimeCode();
    
    retVal ^= getFieldName().hashCode();
    retVal ^= getCharacterOffset();
    if (text != null)
      retVal ^= text.hashCode();
    if (timeCode != null)
      retVal ^= timeCode.hashCode();
    
    return retVal;
  }
  
  public boolean equals(Object other) {
    // Any MOMCQueryHitInterface can compare equal, not just MOMCQueryHit. The field name is
    // compared as well.
    boolean retVal = (other == this);
    if (!retVal && MOMCQueryHitInterface.class.isInstance(other)) {
      MOMCQueryHitInterface otherHit = (MOMCQueryHitInterface)other;
      retVal = record().equals(otherHit.record()) && (getCharacterOffset() == otherHit.getCharacterOffset())
        && ((getFieldName() == null) ? (otherHit.getFieldName() == null) : getFieldName().equals(otherHit.getFieldName()));
      if (retVal) {
        String text = getText();
        MOMCTimeCodeInterface timeCode = getTimeCode();
        // A null text or time code matches only a null in the other hit.
        retVal = (text == null) ? (otherHit.getText() == null) : text.equals(otherHit.getText());
        if (retVal)
          retVal = (timeCode == null) ? (otherHit.getTimeCode() == null) : timeCode.equals(otherHit.getTimeCode());
      }
    }
    
    return retVal;
  }
  
  private void _init(MOMCRecordInterface record, String fieldName, String hitText, int charOffset, MOMCTimeCodeInterface timeCode) {
    _record = record;
    _fieldName = fieldName;
    _text = hitText;
    _characterOffset = charOffset;
    _timeCode = timeCode;
  }
  
  private MOMCRecordInterface _record;
  private String _fieldName;
  private String _text;
  private int _characterOffset;
  private MOMCTimeCodeInterface _timeCode;
}
