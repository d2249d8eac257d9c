/*
 * Declares a video edit marked by an in point and an out point, each given as a time code.
 */
package com.dalnefen.merlin.core;

/**
 * An interface for the abstract data type VideoClip.
 */

public interface MOMCVideoClipInterface
  extends MOMCVideoEditInterface {

  public MOMCTimeCodeInterface getInPoint();

  /**
   * Setters can throw connection or cancellation exceptions; getters cannot.
   */
  public void setInPoint(MOMCTimeCodeInterface inPoint)
    throws MOMCConnectionException, MOMCCanceledException;

  public MOMCTimeCodeInterface getOutPoint();

  public void setOutPoint(MOMCTimeCodeInterface outPoint)
    throws MOMCConnectionException, MOMCCanceledException;  

}
