package com.dalnefen.merlin.core;

/**
 * An interface for the abstract data type VideoEdit, which has a title, an
 * annotation and an edit time.
 */
public interface MOMCVideoEditInterface
  extends MOMCEditInterface {

  /**
   * Provides the title of a video edit.
   */
  public String getTitle();

  /**
   * Sets the title of a video edit.
   *
   * @param title the new title
   */
  public void setTitle(String title) throws MOMCConnectionException, MOMCCanceledException;

  /**
   * The annotation can contain more detailed hints or workflow information.
   */
  public String getAnnotation();

  /**
   * Set the annotation.
   *
   * @param annotation new annotation for edit
   */
  public void setAnnotation(String annotation) throws MOMCConnectionException, MOMCCanceledException;

  /**
   * The time of the edit.
   */
  public MOMCTimeCodeInterface getEditTime();

  /**
   * Set the time of the edit.
   *
   * @param editTime the time of the edit
   */
  public void setEditTime(MOMCTimeCodeInterface editTime) throws MOMCConnectionException, MOMCCanceledException;

}
