package com.dalnefen.merlin.core;

import java.util.Set;

/**
 * A MOMCTrashRecordSetInterface object is a record set whose records can be
 * restored from the trash, in addition to the basic record set operations.
 *
 */

public interface MOMCTrashRecordSetInterface
  extends MOMCRecordSetInterface {

  /**
   * Performs an undelete of the given entities.
   *
   * @param entitySet the entities to undelete.
   */
  public void undelete(Set entitySet)
    throws MOMCCanceledException, MOMCException;

}
