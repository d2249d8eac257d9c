package com.dalnefen.merlin.core;

/**
 * An interface for the abstract data type MOMCTimeCode, the base type for
 * specifying in and out point times for clips.
 */

public interface MOMCTimeCodeInterface
  extends Comparable {

  /**
   * The seconds offset of the receiver.  This offset may be non-integral.
   *
   * @return the floating-point seconds offset of the time code
   */
  public float getOffsetSeconds();
}
