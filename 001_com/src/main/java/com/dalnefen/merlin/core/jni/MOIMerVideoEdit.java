/*
 * Property contract for a video edit record, with a read-only id and getter and setter pairs for
 * image, user, category, project, title, annotation and in-timecode. flushToDatabase writes the
 * edit through a MOMerServer, taking an idler and an opaque object alongside, and reports failure
 * as the checked MOMCException.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCException;

interface MOIMerVideoEdit {
  public int id();
  public int imageId();
  public void setImageId(int newValue) ;
  public String getUser();
  public void setUser(String newValue);
  public int categoryId();
  public void setCategoryId(int newValue);
  public int projectId();
  public void setProjectId(int newValue);
  public String getTitle();
  public void setTitle(String newValue);
  public String getAnnotation();
  public void setAnnotation(String newValue);
  public float getInTimecode();
  public void setInTimecode(float newValue);

  public void flushToDatabase(
    MOMerServer args_MOMerServer,
    MOIIdler args_MOIIdler,
    Object args_Object) throws MOMCException ;
}
