package com.dalnefen.merlin.client.views;

/** 
  * An interface giving access to an object's thumbnail size.
  */

public interface MOMCThumbnailSizeOwnerInterface
{
  /**
    * Gets the current thumbnail size.
    */
  int getThumbnailSize();
}
