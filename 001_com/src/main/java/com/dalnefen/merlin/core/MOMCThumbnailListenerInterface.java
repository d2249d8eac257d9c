package com.dalnefen.merlin.core;

import java.util.EventListener;

/**
 * This interface must be implemented by objects that wish to receive
 * thumbnail events.
 */
public interface MOMCThumbnailListenerInterface extends EventListener {
  /**
   * Called when a requested thumbnail has become available.
   *
   * @param thumbnailEvent describes the thumbnail
   */
  public void thumbnailIsAvailable(MOMCThumbnailEvent thumbnailEvent);

  /**
   * Called when a requested thumbnail failed to load.
   *
   * @param thumbnailEvent describes the thumbnail
   */
  public void thumbnailFailedToLoad(MOMCThumbnailEvent thumbnailEvent);
} // end of public interface MOMCThumbnailListenerInterface
