package com.dalnefen.merlin.core;

import java.util.Set;

/**
 Record set returned from queries.
 */

public interface MOMCQueryRecordSetInterface extends MOMCRecordSetInterface {
  /**
   Returns a deleter responsible for deleting or undeleting a set of records.
   */
  public MOMCRecordDeleterInterface getDeleterForRecords(Set objectIDs)
  throws MOMCCanceledException, MOMCException;
}
