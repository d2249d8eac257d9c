package com.dalnefen.merlin.client.fetchers;

/**
*  Interface that listeners to events from an
*  instance of {@link MOMCThumbnailCache} must implement.
*/
public interface MOMCThumbnailCacheListenerInterface
{
    /** Invoked when a thumbnail becomes available, either automatically or in response to an application request. */
    public void thumbnailIsAvailable(MOMCThumbnailCacheEvent evt);

    /** Invoked when a thumbnail is removed from the cache, either automatically or in response to an application request. */
    public void thumbnailWasRemovedFromCache(MOMCThumbnailCacheEvent evt);

    /** Invoked when a thumbnail cannot be created, most likely by a thread performing a background lookup. */
    public void thumbnailFailedToLoad(MOMCThumbnailCacheEvent evt);
}
