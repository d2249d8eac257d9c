package com.dalnefen.merlin.core;

/**
 A MOMCQueryHitInterface describes a single "hit" in a search operation as performed by MOMCQueryManagerInterface search api. 
 A hit records the field in which it was found, the matching text, its character offset and length, and, for hits found in a transcript, the time code in the media object.
 */

public interface MOMCQueryHitInterface {
  /**
   Return the record with which this query hit is associated.
   The record will be one of the records returned from executing the query for which this hit was found.
   */
  public MOMCRecordInterface record();
  /**
   Returns the name of the field in which this hit was found.
   */
  public String getFieldName();
  /**
   Returns the actual text of the hit.
   */
  public String getText();
  /**
   Returns the location of the hit within the text content of the associated field (returned by getFieldName).
   */
  public int getCharacterOffset();
  /**
   Returns the length of the hit.
   */
  public int getLength();
  /**
   If a hit was found in the transcript, returns the offset in the media that the transcript represents of the transcript hit.
   Returns null if the hit was not found in the transcript.
   */
  public MOMCTimeCodeInterface getTimeCode();
}
