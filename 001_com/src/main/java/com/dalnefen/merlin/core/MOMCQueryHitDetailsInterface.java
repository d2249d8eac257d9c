package com.dalnefen.merlin.core;

import java.util.Collection;

/**
 Gives access to the query hits, including transcript hits, for a particular record within a record set returned from a query.
 */

public interface MOMCQueryHitDetailsInterface {
  /**
   Return the record associated with this set of hits.
   This record is one of the records returned from executing the query for which these hits were gathered.
   */
  public MOMCRecordInterface record();
  
  /**
   Returns a collection containing all of the MOMCQueryHitInterface objects associated with this record.
   */
  public Collection getAllHits();
  
  /**
   Returns a collection containing all of the MOMCQueryHitInterface objects associated with a particular field within this record.
   */
  public Collection getHitsForField(String fieldName);
  
  /**
   Returns the field name to which transcript search terms were constrained.
   */
  public String getTranscriptField();
  
  /**
   Returns a collection containing all of the MOMCQueryHitInterface objects associated with the transcript for this record.
   */
  public Collection getTranscriptFieldHits();
}
