package com.dalnefen.merlin.client.fetchers;

import com.dalnefen.app.osnative.MOColorUtilities;
import com.dalnefen.app.osnative.MOWindowConfigurationInterface;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCInvalidFieldException;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.merlin.core.MOMCThumbnailEvent;
import com.dalnefen.merlin.core.MOMCThumbnailListenerInterface;
import com.dalnefen.merlin.core.MOMCThumbnailManagerInterface;
import com.dalnefen.util.MOLogger;
import com.dalnefen.util.MORunnable;
import com.dalnefen.util.MOTaskRunner;
import com.dalnefen.views.MOImageUtilities;
import com.dalnefen.views.laf.MOShinyLafIntegration;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.Window;
import java.awt.color.ColorSpace;
import java.awt.color.ICC_ColorSpace;
import java.awt.color.ICC_Profile;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class MOMCThumbnailCache
{

    /**
     * A property change listener for native windows configured via a
     * {@link MOWindowConfigurationInterface.WindowProperties}.
     */

    public static class NativeWindowPropertyChangeListener implements PropertyChangeListener
    {

        /**
         * Creates a property change listener for native windows using the indicated {@link MOMCThumbnailCache}.
         * 
         * @param cache the {@link MOMCThumbnailCache}.
         */

        protected NativeWindowPropertyChangeListener(MOMCThumbnailCache cache)
        {
            _thumbCacheRef = new WeakReference<MOMCThumbnailCache>(cache);
        }

        /**
         * Returns the {@link MOMCThumbnailCache} associated with this listener.
         * 
         * @return the {@link MOMCThumbnailCache} associated with this listener.
         */

        public MOMCThumbnailCache getThumbnailCache()
        {
            return _thumbCacheRef != null ? _thumbCacheRef.get() : null;
        }

        /**
         * Called when a property fires a property change event. When the window's color profile changes, clears the
         * cache's thumbnails and repaints the window after a short delay. If the cache no longer exists, this listener
         * removes itself.
         * 
         * @param evt a property change event.
         */

        public void propertyChange(PropertyChangeEvent evt)
        {
            // The event source is expected to be the WindowProperties that this listener was
            // registered on, because it is used to unregister.
            MOWindowConfigurationInterface.WindowProperties winProps = (MOWindowConfigurationInterface.WindowProperties) evt
                    .getSource();
            final MOMCThumbnailCache cache = getThumbnailCache();

            // Once the cache has been collected, the listener removes itself at the next event of
            // any kind.
            if (cache == null)
                winProps.removePropertyChangeListener(this);

            else if ("colorProfile".equals(evt.getPropertyName()))
            {
                final Window win = winProps.getWindow();

                if (win == null)
                    return;

                ActionListener repainter = _repaintersByComponent.get(win);

                if (repainter == null)
                {
                    repainter = new ActionListener()
                    {

                        public void actionPerformed(ActionEvent e)
                        {
                            // Clearing the cache drops every entry without removal events. The
                            // repaint then asks for fresh thumbnails in the new profile.
                            cache.clear();
                            win.repaint();
                        }
                    };

                    // A single-shot 100 ms timer delays the clear and repaint, so the repaint
                    // happens after the profile change settles on the event dispatch thread.
                    Timer timer = new Timer(100, repainter);
                    timer.setRepeats(false);
                    timer.start();
                }
            }
        }

        /**
         * A {@link WeakReference} to the {@link MOMCThumbnailCache} associated with this listener.
         */

        private WeakReference<MOMCThumbnailCache> _thumbCacheRef;

        /**
         * Repainters by window.
         */

        private WeakHashMap<Component, ActionListener> _repaintersByComponent = new WeakHashMap<Component, ActionListener>();

    }

    /**
     * A system property key for whether loaded thumbnails are converted into the generic RGB color space. Defaults to
     * <em>false</em>.
     */

    public static final String THUMB_CONVERT_TO_GENERIC_COLORSPACE = "merlin.thumbConvertToGenericColorSpace";

    /**
     * The system property for setting the maximum number of thumbnail request threads.
     */

    public static final String NUM_THUMB_REQ_THREADS_PROP = "merlin.numThumbRequestThreads";

    /**
     * Creates an instance that will fetch thumbnails for MC records using the indicated connection.
     * 
     * @param connection the MC connection to use for fetching thumbnails.
     * @throws IllegalArgumentException if <code>connection</code> is null.
     */

    public MOMCThumbnailCache(MOMCConnectionInterface connection)
    {
        _init(connection);
    }

    /**
     * Creates a native window property change listener for this cache.
     * 
     * @return a property change listener.
     */

    public NativeWindowPropertyChangeListener createNativeWindowPropertyChangeListener()
    {
        return new NativeWindowPropertyChangeListener(this);
    }

    /**
     * Returns the connection associated with this instance.
     */

    public MOMCConnectionInterface connection()
    {
        return _connection;
    }

    /**
     * Returns the thumbnail manager associated with this instance's connection.
     */

    public MOMCThumbnailManagerInterface thumbnailManager()
    {
        return _thumbnailManager;
    }

    /**
     * Returns the descriptor of the fields this instance may need to display thumbnails and which the client may want
     * to ensure are included in any searches. For performance reasons, clients may wish to honor this information when
     * deciding which fields to include in a search.
     * <P>
     * This method is implemented by merging each registered {@link MOMCThumbnailRendererInterface}'s
     * {@link MOMCThumbnailRendererInterface#getFieldUseDescriptor()}.
     * 
     * @return a non-null {@link MOMCFieldUseDescriptorInterface}.
     */

    public MOMCFieldUseDescriptorInterface getFieldUseDescriptor()
    {
        // The descriptor is created lazily and always starts with the four fields that the
        // staleness check and the request code read.
        if (_fieldUseDescriptor == null)
            _fieldUseDescriptor = new MOMCFieldUseDescriptorImpl(new String[] { BITFLAGS_FIELD,
                    THUMB512_FIELD, THUMBWEB_FIELD, REVCOUNT_FIELD });
        return _fieldUseDescriptor;
    }

    /**
     * Returns the number of thumbnails to store in this instance's cache.
     * 
     * @return the number of thumbnails to store in this instance's cache.
     */

    public int getCacheSize()
    {
        int retVal;

        synchronized (_cacheSizeLock)
        {
            retVal = _cacheSize;
        }

        return retVal;
    }

    /**
     * Sets the number of thumbnails to store in this instance's cache.
     * 
     * @param size the number of thumbnails to store in this instance's cache.
     */

    public void setCacheSize(int size)
    {
        synchronized (_cacheSizeLock)
        {
            _cacheSize = size;
            // The cache is pruned while the size lock is still held, so it is trimmed to the size
            // just set.
            pruneCacheToSize(size);
        }
    }

    /**
     * Clears the cache of any thumbnails.
     */

    public void clear()
    {
        // The map lock is taken before the list lock here, the same order used
        // elsewhere. No removal events are fired for the cleared entries.
        synchronized (_infoByRecordMap)
        {
            synchronized (_cacheList)
            {
                _cacheList.clear();
                _infoByRecordMap.clear();
            }
        }
    }

    /**
     * Clears the thumbnail for the given record from the cache
     * 
     * @param record the record
     */

    public void clearThumbnailForRecord(MOMCRecordInterface record)
    {
        // The record must be non-null, because its identifier is read directly.
        removeThumbnailInfoForRecord(record.identifier());
    }

    /**
     * Returns the desired thumbnail size.
     * 
     * @return the desired thumbnail size.
     */

    public Dimension getDesiredThumbnailSize()
    {
        Dimension retVal = null;

        synchronized (_thumbSizeLock)
        {
            // A copy is returned, so callers cannot change the stored size.
            if (_thumbSize != null)
                retVal = new Dimension(_thumbSize);
        }

        return retVal;
    }

    /**
     * Sets the desired thumbnail size. The actual size returned may be smaller due to scaling.
     * 
     * @param size the desired thumbnail size.
     */

    public void setDesiredThumbnailSize(Dimension size)
    {
        synchronized (_thumbSizeLock)
        {
            if (size != null)
                _thumbSize = new Dimension(size);

            else
                _thumbSize = null;
        }

        updateCachedThumbnailsIfNeeded();
    }

    /**
     * Returns the thumbnail for the indicated record at the desired thumbnail size.
     * 
     * @param record the record.
     * @param colorSpace the {@link ColorSpace} in which to view the thumbnail.
     * @return the thumbnail, or null when the thumbnail is not yet available.
     */

    public BufferedImage getThumbnailForRecord(MOMCRecordInterface record, ColorSpace colorSpace)
    {
        return getThumbnailForRecord(record, getDesiredThumbnailSize(), colorSpace);
    }

    /**
     * Gets the thumbnail for the given record. If the cached thumbnail is missing or out of date, it is rendered by a
     * registered renderer when possible, or else requested.
     * 
     * @param record the record about which a caller is inquiring.
     * @param desiredSize the desired size of the thumbnail.
     * @param colorSpace the {@link ColorSpace} in which to view the thumbnail.
     * @return the thumbnail for the given record, or <em>null</em> if a thumbnail is not yet available or the cached
     *         one has an incompatible color space.
     */

    public BufferedImage getThumbnailForRecord(MOMCRecordInterface record, Dimension desiredSize, ColorSpace colorSpace)
    {
        BufferedImage retVal = null;

        if (record != null)
        {
            boolean shouldFetch = true;
            ThumbnailInfo info = getThumbnailInfoForRecord(record.identifier());

            if (info != null)
            {
                // A cached thumbnail whose color space differs from the requested one is discarded
                // and null is returned. This triggers a fresh fetch in the requested space. A null
                // requested color space accepts any cached space.
                if ((colorSpace != null) && !colorSpace.equals(info.getColorSpace()))
                {
                    removeThumbnailInfoForRecord(record.identifier());
                    info = null;
                    retVal = null;
                }

                if (info != null)
                {
                    retVal = info.getThumbnail();

                    if (retVal != null)
                    {
                        Dimension thumbSizeAtTimeOfFetch = info.getDesiredSizeAtTimeOfFetch();

                        // Both sizes being null counts as equal. Equal sizes in different
                        // Dimension objects also count as equal.
                        boolean thumbSizesDiffer = (thumbSizeAtTimeOfFetch != desiredSize)
                                && ((thumbSizeAtTimeOfFetch == null) || !thumbSizeAtTimeOfFetch.equals(desiredSize));

                        boolean thumbStatesDiffer = !info.isThumbStateEqual(record);

                        if (!thumbSizesDiffer && !thumbStatesDiffer)
                            shouldFetch = false;

                        else
                        {
                            // A changed bitflags or revcount value means the cached image is
                            // stale, so the entry is dropped. A size change alone keeps the old
                            // image for display while a new one is fetched.
                            if (thumbStatesDiffer)
                            {
                                removeThumbnailInfoForRecord(record.identifier());
                                info = null;
                            }

                            shouldFetch = true;
                        }
                    }

                    // Since the thumbnail was just requested, reset the
                    // expiration of the cache so it isn't the next to drop off
                    // the list:

                    if (info != null)
                        resetExpirationForThumbnailInfo(info);
                }
            }

            if (shouldFetch)
            {
                // A renderer is tried first. A request goes to the manager only when rendering
                // returns null, which includes every call made off the event dispatch thread.
                retVal = renderThumbnailForRecordIfPossible(record, colorSpace);

                if (retVal == null)
                    requestThumbnailForRecord(record, desiredSize, colorSpace);
            }
        }

        return retVal;
    }

    /**
     * Returns an array of all of the {@link MOMCThumbnailRendererInterface}s in this cache's list of renderers. New
     * renderers are added via {@link #addThumbnailRenderer(MOMCThumbnailRendererInterface)}.
     * 
     * @return an array of all of the {@link MOMCThumbnailRendererInterface}s in this cache's list of renderers.
     */

    public MOMCThumbnailRendererInterface[] thumbnailRenderers()
    {
        MOMCThumbnailRendererInterface[] retVal;

        synchronized (_renderers)
        {
            retVal = _renderers.toArray(new MOMCThumbnailRendererInterface[_renderers.size()]);
        }

        return retVal;
    }

    /**
     * Returns the first thumbnail renderer that advertises that it can render a thumbnail for the given record, or
     * <em>null</em> if no such renderer exists.
     * 
     * @param record the record which a caller wants rendered.
     * @return the first thumbnail renderer that advertises that it can render a thumbnail for the given record, or
     *         <em>null</em> if no such renderer exists.
     */

    public MOMCThumbnailRendererInterface getThumbnailRendererForRecord(MOMCRecordInterface record)
    {
        MOMCThumbnailRendererInterface retVal = null;

        if (record != null)
        {
            synchronized (_renderers)
            {
                Iterator<MOMCThumbnailRendererInterface> iter = _renderers.iterator();

                while ((retVal == null) && iter.hasNext())
                {
                    MOMCThumbnailRendererInterface renderer = iter.next();

                    if (renderer.canRenderThumbnailForRecord(record))
                        retVal = renderer;
                }
            }
        }

        return retVal;
    }

    /**
     * Adds a thumbnail renderer to this instance's list of renderers. The renderer will be used to get the thumbnail
     * for a given record when its {@link MOMCThumbnailRendererInterface#canRenderThumbnailForRecord(MOMCRecordInterface)}
     * method returns <code>true</code>. If no such renderer can be found for a record, the cache will use the thumbnail
     * manager to fetch the thumbnail.
     * 
     * @param renderer the renderer to add.
     */

    public void addThumbnailRenderer(MOMCThumbnailRendererInterface renderer)
    {
        if (renderer != null)
        {
            synchronized (_renderers)
            {
                _renderers.add(renderer);

                ((MOMCFieldUseDescriptorImpl) getFieldUseDescriptor())
                        .addDisplayedFieldNames(renderer.getFieldUseDescriptor());
            }
        }
    }

    /**
     * Removes a thumbnail renderer from this instance's list of renderers (if any exist).
     * 
     * @param renderer the renderer to remove.
     */

    public void removeThumbnailRenderer(MOMCThumbnailRendererInterface renderer)
    {
        if (renderer != null)
        {
            synchronized (_renderers)
            {
                ((MOMCFieldUseDescriptorImpl) getFieldUseDescriptor()).removeDisplayedFieldNames(renderer
                        .getFieldUseDescriptor());

                _renderers.remove(renderer);
            }
        }
    }

    /**
     * Returns an array of {@link MOMCThumbnailCacheListenerInterface}s listening for thumbnail-related events.
     * 
     * @return an array of {@link MOMCThumbnailCacheListenerInterface}s listening for thumbnail-related events.
     */

    public MOMCThumbnailCacheListenerInterface[] getListeners()
    {
        MOMCThumbnailCacheListenerInterface[] retVal;

        synchronized (_listeners)
        {
            retVal = _listeners.toArray(new MOMCThumbnailCacheListenerInterface[_listeners.size()]);
        }

        return retVal;
    }

    /**
     * Adds an {@link MOMCThumbnailCacheListenerInterface} that will be informed of thumbnail-related events.
     * 
     * @param listener the listener to add.
     */

    public void addListener(MOMCThumbnailCacheListenerInterface listener)
    {
        if (listener != null)
        {
            synchronized (_listeners)
            {
                _listeners.add(listener);
            }
        }
    }

    /**
     * Removes an {@link MOMCThumbnailCacheListenerInterface} from this instance's list of thumbnail listeners.
     * 
     * @param listener the listener to remove.
     */

    public void removeListener(MOMCThumbnailCacheListenerInterface listener)
    {
        if (listener != null)
        {
            synchronized (_listeners)
            {
                _listeners.remove(listener);
            }
        }
    }

    /**
     * Fires an event indicating that a thumbnail failed to load for the given record.
     * 
     * @param recordIdentifier the record identifier.
     */

    public void fireThumbnailFailedToLoad(long recordIdentifier)
    {
        ThumbnailInfo info = getThumbnailInfoForRecord(recordIdentifier);

        if (info != null)
            notifyThumbnailFailedToLoad(info);
    }

    /**
     * Fires an event indicating that a thumbnail is available for the given record.
     * 
     * @param recordIdentifier the record identifier.
     */

    public void fireThumbnailIsAvailable(long recordIdentifier)
    {
        ThumbnailInfo info = getThumbnailInfoForRecord(recordIdentifier);

        if (info != null)
            notifyThumbnailAvailable(info);
    }

    /**
     * Fires an event indicating that a thumbnail was removed from the cache.
     * 
     * @param recordIdentifier the record identifier.
     */

    public void fireThumbnailWasRemovedFromCache(long recordIdentifier)
    {
        ThumbnailInfo info = getThumbnailInfoForRecord(recordIdentifier);

        if (info != null)
            notifyThumbnailWasRemoved(info);
    }

    /**************************************************************************************************
     **************************************************************************************************
     *
     * THUMBNAILINFO CLASS
     */

    /**
     * Stores a thumbnail for easy retrieval.
     */

    protected static class ThumbnailInfo
    {

        public ThumbnailInfo(MOMCThumbnailEvent e, ColorSpace colorSpace)
        {
            super();

            _colorSpace = colorSpace;
            _thumbEvent = e;

            try
            {
                MOMCRecordInterface rec = e.getRecord();
                // If parsing fails, both remembered values stay 0.
                _orgBitflags = _getIntValueOfField(rec, BITFLAGS_FIELD);
                _orgRevCount = _getIntValueOfField(rec, REVCOUNT_FIELD);
            }

            catch (Exception ex)
            {
                ex.printStackTrace();
            }

            return;
        }

        public long identifier()
        {
            return _thumbEvent.getRecord().identifier();
        }

        public URL imageURL()
        {
            return _thumbEvent.getImageURL();
        }

        public MOMCRecordInterface record()
        {
            return _thumbEvent.getRecord();
        }

        public ColorSpace getColorSpace()
        {
            return _colorSpace;
        }

        /**
         * A refetch happens only when the new size along the thumbnail's longer side has grown by
         * at least 27.5%. Shrinking never qualifies, because a negative delta gives a negative
         * proportion. For example, from a longest side of 200, a new size of 255 gives 0.275 and
         * triggers a refetch, while 254 does not. With no known size, a refetch is always
         * warranted.
         */
        public boolean isThumbnailSizeDifferentEnoughToWarrantRefetch(Dimension fromSize)
        {
            boolean retVal = true;

            Dimension thumbSize = _getThumbSize();

            if (thumbSize != null)
            {
                int len;
                int delta;

                // A square thumbnail is measured by its height.
                if (thumbSize.width > thumbSize.height)
                {
                    len = thumbSize.width;
                    delta = fromSize.width - thumbSize.width;
                }

                else
                {
                    len = thumbSize.height;
                    delta = fromSize.height - thumbSize.height;
                }

                float diffProportion = (float) delta / (float) len;

                retVal = (diffProportion >= 0.275f);
            }

            return retVal;
        }

        /**
         * Compares the size of this instance's thumbnail to the given size.
         * 
         * @param size the size.
         * @return 0 if the thumbnail has the given size, -1 if the thumbnail is smaller than the given size in both
         *         dimensions, and 1 otherwise, including when no thumbnail size is known.
         */

        public int compareThumbnailSizeToSize(Dimension size)
        {
            int retVal = 1;

            Dimension thumbSize = _getThumbSize();

            if (thumbSize != null)
            {
                // A null size counts as not equal and falls through to the comparison.
                if (thumbSize.equals(size))
                    retVal = 0;

                else if ((thumbSize.width < size.width) && (thumbSize.height < size.height))
                    retVal = -1;
            }

            return retVal;
        }

        /**
         * Returns whether the thumbnail information for the given record is equal to the last time this instance was
         * asked to fetch a thumbnail for it.
         * 
         * @param rec the record.
         * @return whether the thumbnail information for the given record is equal to the last time this instance was
         *         asked to fetch a thumbnail for it.
         */

        public boolean isThumbStateEqual(MOMCRecordInterface rec)
        {
            boolean retVal;

            try
            {
                int curBitflags = _getIntValueOfField(rec, BITFLAGS_FIELD);
                int curRevCount = _getIntValueOfField(rec, REVCOUNT_FIELD);

                // Any failure while reading either field makes the state compare as changed, which
                // forces the entry to be dropped and refetched.
                retVal = (curBitflags == _orgBitflags) && (curRevCount == _orgRevCount);
            }

            catch (Exception e)
            {
                e.printStackTrace();
                retVal = false;
            }

            return retVal;
        }

        public Dimension getDesiredSizeAtTimeOfFetch()
        {
            synchronized (_desiredSizeLock)
            {
                return _desiredSize;
            }
        }

        /**
         * Returns the image.
         * 
         * @return the image, or null if the image hasn't been fetched.
         */

        public BufferedImage getThumbnail()
        {
            BufferedImage retVal;

            synchronized (_thumbImageLock)
            {
                retVal = _thumbImage;
            }

            return retVal;
        }

        /**
         * Sets the image.
         * 
         * @param image the image.
         * @param desiredSize the desired size of this thumbnail.
         */

        public void setThumbnail(BufferedImage image, Dimension desiredSize)
        {
            // The image lock is taken before the size lock, so readers never see a new image
            // paired with the previous desired size.
            synchronized (_thumbImageLock)
            {
                _thumbImage = image;

                synchronized (_desiredSizeLock)
                {
                    if (desiredSize != null)
                        _desiredSize = new Dimension(desiredSize);

                    else
                        _desiredSize = null;
                }
            }
        }

        /**
         * The hash is the record identifier truncated to int. equals compares the records
         * themselves, so identifiers that collide in the low bits only share a bucket.
         */
        public int hashCode()
        {
            return (int) record().identifier();
        }

        public boolean equals(Object other)
        {
            boolean retVal = (other == this);

            if (!retVal && (ThumbnailInfo.class.isInstance(other)))
            {
                ThumbnailInfo oInfo = (ThumbnailInfo) other;
                retVal = oInfo.record().equals(record());
            }

            return retVal;
        }

        private int _getIntValueOfField(MOMCRecordInterface rec, String field) throws Exception
        {
            String strVal = rec.stringValueForField(field);

            if ((strVal != null) && (strVal.length() > 0))
            {
                // The literal ".NULL." and an empty or null field are read as 0. Any other
                // non-numeric text throws, and the callers catch it.
                if (strVal.equalsIgnoreCase(".NULL."))
                    strVal = "0";

                return Integer.valueOf(strVal).intValue();
            }

            return 0;
        }

        /**
         * The loaded image's real size is preferred over the desired size recorded at fetch time.
         */
        private Dimension _getThumbSize()
        {
            Dimension thumbSize = null;

            BufferedImage img = getThumbnail();

            if (img != null)
                thumbSize = new Dimension(img.getWidth(null), img.getHeight(null));

            if (thumbSize == null)
                thumbSize = getDesiredSizeAtTimeOfFetch();

            return thumbSize;
        }

        private MOMCThumbnailEvent _thumbEvent;

        private BufferedImage _thumbImage;

        private Object _thumbImageLock = new Object();

        private Object _desiredSizeLock = new Object();

        private Dimension _desiredSize;

        private int _orgBitflags;

        private int _orgRevCount;

        private ColorSpace _colorSpace;

    }

    /**************************************************************************************************
     **************************************************************************************************
     *
     * ASSORTED PROTECTED METHODS
     */

    /**
     * Clears the outstanding thumbnail request for the given record.
     * 
     * @param identifier the MC record identifier.
     */

    protected void clearThumbnailRequest(long identifier)
    {
        synchronized (_thumbRequests)
        {
            // Removing an identifier that is not pending has no effect.
            _thumbRequests.remove(new Long(identifier));
        }

        logger().fine("MOMCThumbnailCache.clearThumbnailRequest(): Cleared request for record " + identifier);
    }

    /**
     * Sends the given event to the cache's listeners.
     * 
     * @param e the event to fire.
     */

    protected void dispatchEvent(MOMCThumbnailCacheEvent e)
    {
        // The listeners are snapshotted first, so a listener may add or remove listeners while it
        // is being notified.
        MOMCThumbnailCacheListenerInterface[] listeners = getListeners();
        int i;

        int eventID = e.getID();

        for (i = 0; i < listeners.length; i++)
        {
            if (eventID == MOMCThumbnailCacheEvent.THUMBNAIL_IS_AVAILABLE_EVENT)
                listeners[i].thumbnailIsAvailable(e);

            else if (eventID == MOMCThumbnailCacheEvent.THUMBNAIL_WAS_REMOVED_FROM_CACHE_EVENT)
                listeners[i].thumbnailWasRemovedFromCache(e);

            else if (eventID == MOMCThumbnailCacheEvent.THUMBNAIL_FAILED_TO_LOAD_EVENT)
                listeners[i].thumbnailFailedToLoad(e);
        }
    }

    /**
     * Returns an image to display for a thumbnail when the thumbnail manager was unable to load the thumbnail for a
     * certain record.
     * 
     * @return an image to display for a thumbnail when the thumbnail manager was unable to load the thumbnail for a
     *         certain record.
     */

    protected BufferedImage getErrorThumbnail()
    {
        if (_errorThumb == null)
        {
            GraphicsConfiguration gc = getGraphicsConfiguration();
            // The error thumbnail is a single 1x1 image with bitmask transparency, shared by every
            // failed record.
            _errorThumb = gc.createCompatibleImage(1, 1, Transparency.BITMASK);
        }

        return _errorThumb;
    }

    /**
     * Returns the graphics configuration used.
     * 
     * @return the graphics configuration used.
     */

    protected GraphicsConfiguration getGraphicsConfiguration()
    {
        return _graphicsConfig;
    }

    /**
     * Returns the number of tasks that can run at the same time in this cache.
     * 
     * @return the number of tasks that can run at the same time in this cache.
     */

    protected int getMaxConcurrentTasks()
    {
        int retVal;
        Number userReqCount = getUserSpecifiedRequestThreadCount();

        if (userReqCount != null)
        {
            retVal = userReqCount.intValue();

            // An explicit value below 1 still yields one runner. A value of 0, however, separately
            // disables fetching through isThumbFetchingDisabled.
            if (retVal < 1)
                retVal = 1;
        }

        else
        {
            // When the property is unset, the count is the processor count with a minimum of 4.
            // For example, 2 processors give 4 and 8 processors give 8.
            retVal = Runtime.getRuntime().availableProcessors();

            if (retVal < LOADER_THREAD_COUNT)
                retVal = LOADER_THREAD_COUNT;
        }

        return retVal;
    }

    /**
     * Returns the task runner that runs tasks which make the actual thumbnail request (e.g. by calling
     * {@link MOMCThumbnailManagerInterface#requestThumbnailForRecord(Object, MOMCRecordInterface, String)}.
     * 
     * @return the request task runner.
     */

    protected MOTaskRunner getRequestTaskRunner()
    {
        return _requestTaskRunner;
    }

    /**
     * Returns the thumbnail information for the indicated record.
     * 
     * @param identifier the record.
     * @return the thumbnail information, or null if no information is found.
     */

    protected ThumbnailInfo getThumbnailInfoForRecord(long identifier)
    {
        ThumbnailInfo info;

        synchronized (_infoByRecordMap)
        {
            info = _infoByRecordMap.get(new Long(identifier));
        }

        return info;
    }

    /**
     * Returns the maximum number of thumbnail request threads that will run at a time, or <em>null</em> if this was not
     * set via the {@link #NUM_THUMB_REQ_THREADS_PROP} java property.
     * 
     * @return the maximum number of thumbnail request threads that will run at a time, or <em>null</em> if this was not
     *         set via the {@link #NUM_THUMB_REQ_THREADS_PROP} java property.
     */

    protected Number getUserSpecifiedRequestThreadCount()
    {
        return _givenRequestThreadCount;
    }

    /**
     * Returns whether thumbnail fetching is disabled.
     * 
     * @return whether thumbnail fetching is disabled.
     */

    protected boolean isThumbFetchingDisabled()
    {
        boolean retVal;

        Number userReqCount = getUserSpecifiedRequestThreadCount();

        // Only an explicit value of 0 disables fetching. Negative values do not.
        retVal = (userReqCount != null) && (userReqCount.intValue() == 0);

        return retVal;
    }

    /**
     * Returns this cache's logger.
     * 
     * @return this cache's logger.
     */

    protected Logger logger()
    {
        return MOLogger.sharedLogger();
    }

    /**
     * Returns the next task runner to use.
     * 
     * @return the next task runner to use.
     */

    protected MOTaskRunner nextTaskRunner()
    {
        MOTaskRunner retVal = null;
        // The wanted runner count is read before the lock is taken. It depends only on the request
        // thread property and the processor count, with a minimum of 4 when the property is unset.
        int runnerCount = getMaxConcurrentTasks();

        // Synchronize on the list so no other thumbnail can interfere
        // with another attempting to get work done:

        synchronized (_taskRunners)
        {
            MOTaskRunner leastBusyRunner = null;
            int leastBusyCount = 0;

            Iterator<MOTaskRunner> iter = _taskRunners.iterator();

            // Use the first task runner we find that hasn't been given anything:

            while (iter.hasNext() && (retVal == null))
            {
                MOTaskRunner runner = iter.next();

                int taskCount = runner.pendingTaskCount();

                if (taskCount == 0)
                    retVal = runner;

                // Otherwise, track the least-busy task runner:

                else if ((leastBusyRunner == null) || (taskCount < leastBusyCount))
                {
                    leastBusyRunner = runner;
                    leastBusyCount = taskCount;
                }
            }

            // Was every task runner busy? If so, determine whether we need to
            // grow the
            // task runner pool or just use the least-busy runner we found:

            if (retVal == null)
            {
                // Do we have fewer runners than we need?

                if (_taskRunners.size() < runnerCount)
                {
                    retVal = new MOTaskRunner("MOMCThumbnailCache._taskRunner(fetching): " + connection().toString());
                    _taskRunners.add(retVal);
                }

                // No, so use the runner with the least amount of work it had available:

                else if (leastBusyRunner != null)
                    retVal = leastBusyRunner;

                // Finally, try rotating work across each runner:

                else
                {
                    _lastTaskRunnerIndex++;

                    if (_lastTaskRunnerIndex >= _taskRunners.size())
                        _lastTaskRunnerIndex = 0;

                    retVal = _taskRunners.get(_lastTaskRunnerIndex);
                }
            }
        }

        return retVal;
    }

    /**
     * Notifies this instance's listeners that the thumbnail failed to load for the indicated record.
     * 
     * @param info the info.
     */

    protected void notifyThumbnailFailedToLoad(ThumbnailInfo info)
    {
        dispatchEvent(new MOMCThumbnailCacheEvent(this, MOMCThumbnailCacheEvent.THUMBNAIL_FAILED_TO_LOAD_EVENT, info.record()));
    }

    /**
     * Notifies this instance's listeners that a thumbnail is available for the indicated record.
     * 
     * @param info the info.
     */

    protected void notifyThumbnailAvailable(ThumbnailInfo info)
    {
        dispatchEvent(new MOMCThumbnailCacheEvent(this, MOMCThumbnailCacheEvent.THUMBNAIL_IS_AVAILABLE_EVENT, info.record()));
    }

    /**
     * Notifies this instance's listeners that the thumbnail for the indicated record was removed.
     * 
     * @param info the info.
     */

    protected void notifyThumbnailWasRemoved(ThumbnailInfo info)
    {
        dispatchEvent(new MOMCThumbnailCacheEvent(this, MOMCThumbnailCacheEvent.THUMBNAIL_WAS_REMOVED_FROM_CACHE_EVENT, info.record()));
    }

    /**
     * Removes information about records in order to maintain a cache of the indicated size.
     * 
     * @param cacheSize the number of records' thumbnail information to keep.
     */

    protected void pruneCacheToSize(int cacheSize)
    {
        // A negative size disables pruning. A size of 0 evicts every entry.
        if (cacheSize >= 0)
        {
            int i;
            ThumbnailInfo[] removing = EMPTY_THUMBNAIL_INFO;

            // Synchronize on pruneLock - this guards the case where several threads
            // are trying to prune the cache at the same time.

            synchronized (_pruneLock)
            {
                // This synchronizes the list to make a copy of the list so we
                // can iterate
                // through it without any risk:
                synchronized (_cacheList)
                {
                    int size = _cacheList.size();

                    // Remove any references beyond the cache size:

                    if (size > cacheSize)
                    {
                        // Entries at the front of the list are the least recently used, and these
                        // are evicted first. For example, with 65 entries and a size of 60, the
                        // first 5 are removed.
                        removing = new ThumbnailInfo[size - cacheSize];

                        int index;
                        for (index = 0; index < removing.length; index++)
                        {
                            removing[index] = _cacheList.get(index);
                        }
                    }
                }

                // outside sychronization:

                for (i = 0; i < removing.length; i++)
                {
                    removeThumbnailInfoForRecord(removing[i].identifier());
                }
            }
        }
    }

    /**
     * Removes information about the indicated record in this cache.
     * 
     * @param identifier the record.
     */

    protected void removeThumbnailInfoForRecord(long identifier)
    {
        ThumbnailInfo info;

        // The lock order is the map, then the list, the same order storeThumbnailInfoForRecord
        // uses. clear() takes them in the same order.
        synchronized (_infoByRecordMap)
        {
            synchronized (_cacheList)
            {
                info = _infoByRecordMap.get(new Long(identifier));

                if (info != null)
                {
                    _infoByRecordMap.remove(new Long(identifier));
                    _cacheList.remove(info);
                }
            }
        }

        logger().fine("Removed record with id " + identifier);

        // Listeners are notified outside the locks and only when an entry was actually removed.
        if (info != null)
            notifyThumbnailWasRemoved(info);
    }

    /**
     * Renders the thumbnail for the given record if there exists a renderer in this instance's list of renderers that
     * can render it.
     * 
     * @param record the record.
     * @param colorSpace the color space desired.
     * @return the renderered thumbnail, or <em>null</em> if <code>record</code> is null, there is no renderer for the
     *         record, or the current thread is not the event dispatch thread.
     */

    protected BufferedImage renderThumbnailForRecordIfPossible(MOMCRecordInterface record, ColorSpace colorSpace)
    {
        // Renderers are invoked synchronously only on the event dispatch thread. Elsewhere null is
        // returned and the caller falls back to a queued request.
        if (!SwingUtilities.isEventDispatchThread())
            return null;

        BufferedImage retVal = null;
        MOMCThumbnailRendererInterface renderer = getThumbnailRendererForRecord(record);

        if (renderer != null)
        {
            long identifier = record.identifier();
            ThumbnailInfo info = getThumbnailInfoForRecord(identifier);

            if (info == null)
            {
                // A placeholder info with no image URL is created, so that the loader task finds
                // an entry to fill.
                info = new ThumbnailInfo(new MOMCThumbnailEvent(this, this, 0, record, null, null), colorSpace);
                storeThumbnailInfoForRecord(info, identifier);
            }

            _ThumbnailLoaderTask thumbLoader = new _ThumbnailLoaderTask(this, identifier, colorSpace);

            // The loader is run inline rather than queued, so the rendered image is available when
            // this method returns.
            thumbLoader.run();

            retVal = info.getThumbnail();
        }

        return retVal;
    }

    /**
     * Asks the thumbnail manager to request a thumbnail for the given MC record.
     * 
     * @param record the MC record.
     * @param desiredSize the desired size of the thumbnail.
     * @param colorSpace the color space to apply to the thumbnail, or <em>null</em> for no color space conversion.
     */

    protected void requestThumbnailForRecord(MOMCRecordInterface record, Dimension desiredSize, ColorSpace colorSpace)
    {
        // When the request thread count property is 0, thumbnail fetching is disabled and nothing
        // is queued.
        if ((record != null) && !isThumbFetchingDisabled())
        {
            Long identifier = new Long(record.identifier());

            synchronized (_thumbRequests)
            {
                // At most one request per record is outstanding. The identifier is removed only by
                // clearThumbnailRequest, once the load finishes or fails.
                if (!_thumbRequests.contains(identifier))
                {
                    // Small thumbnails come from the thumbweb field, all others from thumb512:
                    String field = THUMB512_FIELD;

                    // Desired widths up to 256 use the thumbweb field and larger ones use
                    // thumb512. Only the width is checked, so a size of 200x400 still uses
                    // thumbweb.
                    if ((desiredSize != null) && (desiredSize.width <= MAX_THUMBWEB_THUMB_SIZE))
                        field = THUMBWEB_FIELD;

                    try
                    {
                        logger().fine(
                                "MOMCThumbnailCache.requestThumbnailForRecord(): Requesting " + field + " for record "
                                        + identifier);

                        getRequestTaskRunner().addTask(
                                new _RequestThumbnailTask(this, record, record.stringValueForField(field), colorSpace));

                        // The identifier is recorded only after the task is queued. If the field
                        // is invalid, nothing is recorded and a later call retries.
                        _thumbRequests.add(identifier);
                    }

                    catch (MOMCInvalidFieldException ife)
                    {
                        ife.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Resets the expiration time of the indicated thumbnail information.
     * 
     * @param info the info.
     */

    protected void resetExpirationForThumbnailInfo(ThumbnailInfo info)
    {
        // The cache list is kept in least-recently-used order. Removing the entry and appending it
        // moves it to the end, farthest from pruning.
        synchronized (_cacheList)
        {
            _cacheList.remove(info);
            _cacheList.add(info);
        }
    }

    /**
     * Stores information about the indicated record to this cache.
     * 
     * @param info the information to store.
     * @param identifier the identifier for the record.
     */

    protected void storeThumbnailInfoForRecord(ThumbnailInfo info, long identifier)
    {
        synchronized (_infoByRecordMap)
        {
            // An existing entry for the identifier is never replaced. The first stored info wins
            // until it is removed.
            if (_infoByRecordMap.get(new Long(identifier)) == null)
            {
                synchronized (_cacheList)
                {
                    _infoByRecordMap.put(new Long(identifier), info);
                    _cacheList.add(info);

                    logger().fine("Stored record with id " + identifier);
                }
            }
        }

        // Every store prunes the cache, so the list never grows past the configured size for
        // longer than one call. The default size is 0, so without setCacheSize each new entry
        // evicts the older ones.
        pruneCacheToSize(getCacheSize());
    }

    /**
     * Refetches cached thumbnails at the new size if the desired thumbnail size changed enough.
     */

    protected void updateCachedThumbnailsIfNeeded()
    {
        Dimension desiredSize = getDesiredThumbnailSize();

        if (desiredSize != null)
        {
            ThumbnailInfo[] thumbs;
            int i;

            synchronized (_cacheList)
            {
                thumbs = _cacheList.toArray(new ThumbnailInfo[_cacheList.size()]);
            }

            // The sizes are checked on a snapshot of the list, so the list lock is not held while
            // requests are queued.
            for (i = 0; i < thumbs.length; i++)
            {
                ThumbnailInfo info = thumbs[i];

                // Ensure that a sufficiently different size has been requested
                // before we fetch
                // a different-sized thumbnail. This keeps MC and/or merlin from
                // suffering
                // performance degradation when the user is resizing a window by
                // fetching a thumbnail
                // for every size increment until settling on one size when the
                // user is satisfied
                // with the window size:

                if (info.isThumbnailSizeDifferentEnoughToWarrantRefetch(desiredSize))
                    requestThumbnailForRecord(info.record(), getDesiredThumbnailSize(), info.getColorSpace());
            }
        }
    }

    /**************************************************************************************************
     **************************************************************************************************
     *
     * REQUEST THUMBNAIL TASK CLASS
     */

    /**
     * Requests thumbnails and creates loader tasks for them as they become available. This allows the requests to queue
     * as fast as possible.
     */

    private class _RequestThumbnailTask extends MORunnable
    {

        /**
         * Creates a task.
         * 
         * @param requester the requester of the task.
         * @param record the record for which to render the thumbnail.
         * @param rawPath the raw path of the thumbnail to fetch.
         * @param colorSpace the color space to apply to the thumbnail, or <em>null</em> for no color space
         *        conversion.
         */

        public _RequestThumbnailTask(Object requester, MOMCRecordInterface record, String rawPath, ColorSpace colorSpace)
        {

            _requester = requester;
            _record = record;
            _path = rawPath;
            _colorSpace = colorSpace;
        }

        /**
         * Fetches the thumbnail of the indicated size for the indicated record.
         */

        public void run()
        {
            // When a renderer claims the record, the manager is skipped and a loader is queued
            // directly.
            MOMCThumbnailRendererInterface renderer = getThumbnailRendererForRecord(_record);

            if (renderer != null)
            {
                long identifier = _record.identifier();
                ThumbnailInfo info = getThumbnailInfoForRecord(identifier);

                if (info == null)
                {
                    info = new ThumbnailInfo(new MOMCThumbnailEvent(this, this, 0, _record, null, null), _colorSpace);
                    storeThumbnailInfoForRecord(info, identifier);
                }

                nextTaskRunner().addTask(new _ThumbnailLoaderTask(MOMCThumbnailCache.this, identifier, _colorSpace));
            }

            else if (isRunning())
            {
                MOMCThumbnailManagerInterface thumbMgr = thumbnailManager();

                thumbMgr.addThumbnailListener(new _ThumbnailListener(MOMCThumbnailCache.this, _record, _colorSpace));

                logger().fine(
                        "MOMCThumbnailCache._RequestThumbnailTask.run(): Requesting " + _path + " for record "
                                + _record.identifier());

                thumbMgr.requestThumbnailForRecord(_requester, _record, _path);
            }
        }

        private Object _requester;

        private MOMCRecordInterface _record;

        private String _path;

        private ColorSpace _colorSpace;

    }

    /**************************************************************************************************
     **************************************************************************************************
     *
     * THUMBNAIL LOADER TASK CLASS
     */

    /**
     * Loads the actual thumbnail image. Thumbnail locations are passed to this cache via the thumbnail listener
     * mechanism.
     */

    private static class _ThumbnailLoaderTask extends MORunnable
    {

        /**
         * Creates a background loading task.
         * 
         * @param thumbCache the thumbnail cache that will spawn this task.
         * @param recordIdentifier the identifier of the record for which to fetch a thumbnail.
         * @param colorSpace the color space to apply to the thumbnail, or <em>null</em> for no color space
         *        conversion.
         */

        public _ThumbnailLoaderTask(MOMCThumbnailCache thumbCache, long recordIdentifier, ColorSpace colorSpace)
        {

            _thumbCacheRef = new WeakReference<MOMCThumbnailCache>(thumbCache);
            _colorSpace = colorSpace;
            _identifier = recordIdentifier;

            return;
        }

        /**
         * Returns the {@link MOMCThumbnailCache} associated with this loader.
         * 
         * @return the {@link MOMCThumbnailCache} associated with this loader.
         */

        public MOMCThumbnailCache getThumbnailCache()
        {
            return _thumbCacheRef != null ? _thumbCacheRef.get() : null;
        }

        /**
         * Renders or synchronously loads the thumbnail image, and then informs the cache whether the thumbnail is
         * available for the indicated record.
         */

        public void run()
        {
            // The cache is weakly held, so queued loaders do not keep a discarded cache alive.
            // Once the cache is collected, the task does nothing.
            MOMCThumbnailCache cache = getThumbnailCache();

            if (cache == null)
                return;

            ThumbnailInfo info = cache.getThumbnailInfoForRecord(_identifier);

            // The info can be missing when it was pruned or cleared after this task was queued. In
            // that case no image is loaded, but the request is still cleared below.
            if ((info != null) && isRunning())
            {
                Dimension desiredSize = cache.getDesiredThumbnailSize();

                BufferedImage thumbImage;
                MOMCThumbnailRendererInterface renderer = cache.getThumbnailRendererForRecord(info.record());

                // Renderers take priority over the URL reported by the thumbnail manager. A
                // renderer receives the desired size but not the color space.
                if (renderer != null)
                    thumbImage = renderer.renderThumbnailOfSizeForRecord(desiredSize, info.record());

                else
                    thumbImage = _waitForImage(info.imageURL(), desiredSize, _colorSpace);

                if (thumbImage != null)
                {
                    // The desired size is stored together with the image. getThumbnailForRecord
                    // compares it later to decide whether to refetch.
                    info.setThumbnail(thumbImage, desiredSize);

                    cache.notifyThumbnailAvailable(info);
                }

                else
                    cache.notifyThumbnailFailedToLoad(info);
            }

            else
            {
                if (info == null)
                    cache
                            .logger()
                            .fine(
                                    "MOMCThumbnailCache._ThumbnailLoaderTask.run(): Thumbnail image could not be created for record "
                                            + _identifier + " because there is no thumbnail info.");

                else
                    cache
                            .logger()
                            .fine(
                                    "MOMCThumbnailCache._ThumbnailLoaderTask.run(): Thumbnail image could not be created for record "
                                            + _identifier + " because this loader was terminated.");
            }

            // The request is cleared on every path, including failure and a missing info.
            // Otherwise requestThumbnailForRecord would skip this record for good.
            cache.clearThumbnailRequest(_identifier);

            return;
        }

        /**
         * A {@link WeakReference} to the {@link MOMCThumbnailCache}.
         */

        private WeakReference<MOMCThumbnailCache> _thumbCacheRef;

        /**
         * The record identifier.
         */

        private long _identifier;

        /**
         * The desired color space.
         */

        private ColorSpace _colorSpace;

        /*******************************************************************************************
         ******************************************************************************************/

        private class _ImageLoaderRunner implements Runnable
        {

            public _ImageLoaderRunner(URL url, Dimension desiredSize, ColorSpace colorSpace)
            {
                super();

                _url = url;
                _desiredSize = desiredSize;
                _colorSpace = colorSpace;

                return;
            }

            public BufferedImage getImage()
            {
                // The caller blocks here until run() has stored a result and set the loaded flag.
                // The flag lets a load that produced null still release the waiter. The check and
                // the wait sit under the same lock that run() holds while storing, so the notify
                // cannot slip in between them.
                synchronized (_waitLock)
                {
                    if ((_image == null) && !_didLoad)
                    {
                        try
                        {
                            _waitLock.wait();
                        }

                        catch (InterruptedException e)
                        {
                            // ignore
                        }
                    }
                }

                return _image;
            }

            public void run()
            {
                synchronized (_waitLock)
                {
                    // The result and the loaded flag are both written under the wait lock before
                    // notify is called. A waiter therefore always sees both values once it wakes.
                    _image = _loadImageAtURL(_url, _desiredSize);
                    _didLoad = true;

                    _waitLock.notify();
                }

                return;
            }

            private BufferedImage _loadImageAtURL(URL url, Dimension desiredSize)
            {
                BufferedImage retVal = null;

                if (url != null)
                {
                    try
                    {
                        // The cache is held only weakly. If it has been collected, nothing is
                        // loaded and null is returned.
                        MOMCThumbnailCache cache = getThumbnailCache();

                        if (cache == null)
                            return null;

                        // Any exception here, including from a stream that cannot be decoded, is
                        // caught below and leaves the result null.
                        BufferedImage image = ImageIO.read(url);

                        Dimension imageSize = new Dimension(image.getWidth(null), image.getHeight(null));

                        // With no desired size the thumbnail keeps the source dimensions.
                        // Otherwise the size is fitted inside the desired box.
                        if (desiredSize == null)
                            desiredSize = new Dimension(imageSize);

                        else
                            desiredSize = MOImageUtilities.scaleSizeToFit(imageSize, desiredSize);

                        retVal = createThumbnailOfSize(cache.getGraphicsConfiguration(), image, desiredSize);

                        image.flush();

                        // The requested color space is applied first. The optional generic RGB
                        // conversion then runs on its result, so the generic space always wins
                        // when enabled.
                        if (_colorSpace != null)
                            retVal = MOColorUtilities.applyColorSpace(retVal, _colorSpace);

                        // Optionally convert to the generic color space:

                        if (_genericColorSpace != null)
                        {
                            ColorConvertOp toGeneric = new ColorConvertOp(_genericColorSpace, null);
                            retVal = toGeneric.filter(retVal, null);
                        }
                    }

                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                return retVal;
            }

            private BufferedImage createThumbnailOfSize(GraphicsConfiguration gc, BufferedImage image, Dimension desiredSize)
            {
                BufferedImage thumb = null;

                // With a zero or negative dimension no image is created and null is returned.
                // Callers treat a null result as a failed load.
                if ((desiredSize.width > 0) && (desiredSize.height > 0))
                {
                    thumb = gc.createCompatibleImage(desiredSize.width, desiredSize.height, Transparency.BITMASK);

                    // A single uniform scale is taken from the width ratio and applied to both
                    // axes. This assumes the desired size keeps the image's aspect ratio, which
                    // holds when it came from scaleSizeToFit or is the image's own size. For
                    // example, a 1024x768 image scaled to 256x192 gives a scale of 0.25.
                    float scale = (float) desiredSize.width / (float) image.getWidth();
                    AffineTransform xform = AffineTransform.getScaleInstance(scale, scale);

                    Graphics2D g = (Graphics2D) thumb.getGraphics();
                    g.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
                    g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

                    g.transform(xform);

                    ColorSpace cs = MOShinyLafIntegration.getScreenColorSpace();

                    // Gray images are drawn without the screen color space conversion; all other
                    // images are converted through it.
                    if ((cs != null) && (image.getColorModel().getColorSpace().getType() != ColorSpace.TYPE_GRAY))
                    {
                        // The screen color space object is used as the lock, so conversions that
                        // share it are serialized.
                        synchronized (cs)
                        {
                            final ColorSpace clonedSpace = cs;
                            g.drawImage(image, new ColorConvertOp(clonedSpace, null), 0, 0);
                        }
                    }

                    else
                    {
                        // Gray images and images without a screen color space are drawn unconverted:

                        g.drawImage(image, null, null);
                    }

                    g.dispose();
                }

                return thumb;
            }

            private Object _waitLock = new Object();

            private BufferedImage _image;

            private boolean _didLoad;

            private URL _url;

            private Dimension _desiredSize;

            private ColorSpace _colorSpace;

        }

        private BufferedImage _waitForImage(URL url, Dimension desiredSize, ColorSpace colorSpace)
        {
            BufferedImage retVal = null;

            _ImageLoaderRunner runner = new _ImageLoaderRunner(url, desiredSize, colorSpace);

            try
            {
                // run() executes on the current thread, so by the time getImage() is called the
                // loaded flag is already set and getImage() returns at once. This method therefore
                // loads synchronously on whichever thread runs the loader task.
                runner.run();
                retVal = runner.getImage();
            }

            catch (Throwable e)
            {
                e.printStackTrace();
            }

            return retVal;
        }

    }

    /**************************************************************************************************
     **************************************************************************************************
     *
     * THUMBNAIL LISTENER CLASS
     */

    /**
     * A class that listens for thumbnail-request events and returns the thumbnail request results to the cache.
     */

    private static class _ThumbnailListener implements MOMCThumbnailListenerInterface
    {

        public _ThumbnailListener(MOMCThumbnailCache thumbCache, MOMCRecordInterface record, ColorSpace colorSpace)
        {
            super();

            _colorSpace = colorSpace;
            _record = record;
            _thumbCacheRef = new WeakReference<MOMCThumbnailCache>(thumbCache);

            return;
        }

        public MOMCThumbnailCache getThumbnailCache()
        {
            return _thumbCacheRef != null ? _thumbCacheRef.get() : null;
        }

        /**
         * Called when the thumbnail manager was unable to load a thumbnail for a certain record.
         * 
         * @param e the event.
         */

        public void thumbnailFailedToLoad(MOMCThumbnailEvent e)
        {
            if (_isEventForRecordInThisCache(e))
            {
                final MOMCThumbnailCache thumbCache = getThumbnailCache();
                final long identifier = e.getRecord().identifier();

                thumbCache.logger().warning(
                        "MOMCThumbnailCache._ThumbnailListener.thumbnailFailedToLoad(): Thumbnail failed to load for record " + identifier);

                // The error info is stored before the error image is set, so the store's pruning
                // can already count the entry. An empty 1x1 image is recorded so that later calls
                // find an image instead of requesting again.
                Runnable failedToLoadTask = new Runnable()
                {

                    public void run()
                    {
                        ThumbnailInfo info = new ThumbnailInfo(e, _colorSpace);

                        thumbCache.storeThumbnailInfoForRecord(info, identifier);
                        info.setThumbnail(thumbCache.getErrorThumbnail(), thumbCache.getDesiredThumbnailSize());

                        thumbCache.clearThumbnailRequest(identifier);

                        thumbCache.notifyThumbnailFailedToLoad(info);
                    }
                };

                // Cache updates from manager callbacks are moved onto the event dispatch thread.
                // When the callback is already on that thread, they run inline.
                if (!SwingUtilities.isEventDispatchThread())
                    SwingUtilities.invokeLater(failedToLoadTask);

                else
                    failedToLoadTask.run();

                // The listener removes itself right after the first matching event. Each request
                // therefore gets exactly one outcome.
                removeThisThumbnailListener(e);
            }
        }

        /**
         * Called when a thumbnail is available for a certain record.
         * 
         * @param e the event.
         */

        public void thumbnailIsAvailable(MOMCThumbnailEvent e)
        {
            if (_isEventForRecordInThisCache(e))
            {
                final MOMCThumbnailCache thumbCache = getThumbnailCache();
                final long identifier = e.getRecord().identifier();

                thumbCache.logger().fine(
                        "MOMCThumbnailCache._ThumbnailListener.thumbnailIsAvailable(): Thumbnail is available for record "
                                + identifier);

                Runnable availableTask = new Runnable()
                {

                    public void run()
                    {
                        // The stored info carries the manager's event, which supplies the image
                        // URL the loader reads. If an info already exists for the record, the
                        // store is skipped, and the loader uses the older info and its URL.
                        thumbCache.storeThumbnailInfoForRecord(new ThumbnailInfo(e, _colorSpace), identifier);
                        thumbCache.nextTaskRunner().addTask(
                                new _ThumbnailLoaderTask(thumbCache, identifier, _colorSpace));
                    }
                };

                if (!SwingUtilities.isEventDispatchThread())
                    SwingUtilities.invokeLater(availableTask);

                else
                    availableTask.run();

                removeThisThumbnailListener(e);
            }

            return;
        }

        /**
         * Returns whether the given thumbnail event is for the same record this instance is holding the thumbnail for
         * in the thumbnail cache.
         * 
         * @param e the event.
         * @return whether the given thumbnail event is for the same record this instance is holding the thumbnail for
         *         in the thumbnail cache.
         */

        private boolean _isEventForRecordInThisCache(MOMCThumbnailEvent e)
        {
            MOMCThumbnailCache thumbCache = getThumbnailCache();

            // If the cache was collected, the listener unregisters itself from the manager so it
            // stops receiving events.
            if (thumbCache == null)
            {
                removeThisThumbnailListener(e);
                return false;
            }

            // Only events this cache requested, for this listener's own record, are handled. Other
            // listeners registered with the same manager ignore the event.
            return ((e.getRequester() == thumbCache) && _record.equals(e.getRecord()));
        }

        private void removeThisThumbnailListener(MOMCThumbnailEvent e)
        {
            MOMCThumbnailManagerInterface thumbMgr = (MOMCThumbnailManagerInterface) e.getSource();
            thumbMgr.removeThumbnailListener(this);
        }

        private MOMCRecordInterface _record;

        private WeakReference<MOMCThumbnailCache> _thumbCacheRef;

        private ColorSpace _colorSpace;
    }

    /**************************************************************************************************
     **************************************************************************************************
     *
     * MISCELLANEOUS STATIC METHODS
     */

    /**
     * Creates the generic RGB color space from the bundled ICC profile.
     * 
     * @return the generic RGB color space.
     */

    private static ColorSpace createGenericColorSpace() throws IOException
    {
        InputStream stream = MOMCThumbnailCache.class.getResourceAsStream("Generic RGB Profile.icc");
        // The whole profile is read from the stream until its end.
        ICC_Profile profile = ICC_Profile.getInstance(stream);
        stream.close();
        ColorSpace genericColorSpace = new ICC_ColorSpace(profile);

        return genericColorSpace;
    }

    /**************************************************************************************************
     **************************************************************************************************
     *
     * VARIABLES
     */

    /**
     * An empty array of {@link ThumbnailInfo}s.
     */

    private static final ThumbnailInfo[] EMPTY_THUMBNAIL_INFO = new ThumbnailInfo[0];

    /**
     * The minimum number of threads used to load thumbnails when {@link Runtime#availableProcessors()} returns a value
     * less than {@link #LOADER_THREAD_COUNT}.
     */

    public static final int LOADER_THREAD_COUNT = 4;

    /**
     * The maximum thumbnail size returned in the 'thumbweb' MC field.
     */

    public static final int MAX_THUMBWEB_THUMB_SIZE = 256;

    /**
     * The MC field name for the thumbnail bit flags.
     */

    public static final String BITFLAGS_FIELD = "bitflags";

    /**
     * The MC field name for the 512-pixel thumbnail.
     */

    public static final String THUMB512_FIELD = "thumb512";

    /**
     * The MC field name for the small thumbnail.
     */

    public static final String THUMBWEB_FIELD = "thumbweb";

    /**
     * The MC field name for the record's revision count.
     */

    public static final String REVCOUNT_FIELD = "revcount";

    /**
     * The generic RGB color space loaded thumbnails are converted into, or <em>null</em> if
     * {@link #THUMB_CONVERT_TO_GENERIC_COLORSPACE} is not enabled.
     */

    private static ColorSpace _genericColorSpace;

    /**
     * The task runner to which all thumbnail requests to the {@link MOMCThumbnailManagerInterface} are given.
     */

    private MOTaskRunner _requestTaskRunner;

    /**
     * The {@link MOTaskRunner}s that handle {@link _ThumbnailLoaderTask}s.
     */

    private List<MOTaskRunner> _taskRunners = new ArrayList<MOTaskRunner>(LOADER_THREAD_COUNT);

    private int _lastTaskRunnerIndex = -1;

    /**
     * A class that generically fetches thumbnails.
     */

    private MOMCThumbnailManagerInterface _thumbnailManager;

    /**
     * The length and width of requested thumbnails.
     */

    private Dimension _thumbSize;

    private Object _thumbSizeLock = new Object();

    /**
     * The cache of thumbnails.
     */

    private List<ThumbnailInfo> _cacheList = new ArrayList<ThumbnailInfo>(60);

    /**
     * The number of {@link ThumbnailInfo}s to keep in {@link #_cacheList} and {@link #_infoByRecordMap}.
     */

    private int _cacheSize;

    private Object _cacheSizeLock = new Object();

    /**
     * A map of {@link ThumbnailInfo}s by their {@link ThumbnailInfo#identifier()}.
     */

    private Map<Long, ThumbnailInfo> _infoByRecordMap = new HashMap<Long, ThumbnailInfo>(20);

    /**
     * The connection.
     */

    private MOMCConnectionInterface _connection;

    /**
     * Guards against several threads pruning the cache at the same time. See {@link #pruneCacheToSize(int)}.
     */

    private Object _pruneLock = new Object();

    /**
     * An description of how this instance uses the displayed fields.
     */

    private MOMCFieldUseDescriptorImpl _fieldUseDescriptor;

    /**
     * The image used when a thumbnail fails to load.
     */

    private BufferedImage _errorThumb;

    /**
     * Any graphics configuration object used for creating images.
     */

    private GraphicsConfiguration _graphicsConfig;

    /**
     * Listeners.
     */

    private List<MOMCThumbnailCacheListenerInterface> _listeners = new LinkedList<MOMCThumbnailCacheListenerInterface>();

    /**
     * Any developer-specified number of threads to use for making thumbnail requests.
     */

    private Number _givenRequestThreadCount;

    /**
     * The registered thumbnail renderers.
     */

    private List<MOMCThumbnailRendererInterface> _renderers = new LinkedList<MOMCThumbnailRendererInterface>();

    /**
     * Requests currently outstanding.
     */

    private Set<Long> _thumbRequests = new HashSet<Long>(20);

    /**************************************************************************************************
     **************************************************************************************************
     *
     * STATIC INITIALIZER
     */

    static
    {
        try
        {
            boolean useGenericColorSpace = false;
            String shouldUseGenericColorSpaceVal = System.getProperty(THUMB_CONVERT_TO_GENERIC_COLORSPACE, null);

            // Only the text "true", in any case, enables the conversion. An empty or unset value
            // leaves it off.
            if ((shouldUseGenericColorSpaceVal != null) && !shouldUseGenericColorSpaceVal.isEmpty())
            {
                try
                {
                    useGenericColorSpace = Boolean.parseBoolean(shouldUseGenericColorSpaceVal);
                }

                catch (Throwable e)
                {
                    e.printStackTrace();
                }
            }

            // This is decided once per class load, so the property must be set before the class is
            // first used.
            if (useGenericColorSpace)
                _genericColorSpace = createGenericColorSpace();

            else
                _genericColorSpace = null;
        }
        
        catch (IOException ioe)
        {
            ioe.printStackTrace();
        }
    }

    /**************************************************************************************************
     **************************************************************************************************
     *
     * PRIVATE METHODS
     */

    /**
     * Initializes this instance.
     * 
     * @param connection the connection associated with this cache.
     */

    private void _init(MOMCConnectionInterface connection)
    {
        if (connection == null)
            throw new IllegalArgumentException("The thumbnail cache cannot be initialized with a NULL connection.");

        _connection = connection;
        // All thumbnails are made compatible with the default screen device, whichever window
        // later shows them.
        _graphicsConfig = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
                .getDefaultConfiguration();
        _requestTaskRunner = new MOTaskRunner("MOMCThumbnailCache._requestTaskRunner: " + connection.toString());
        _thumbnailManager = _connection.thumbnailManager();
        _givenRequestThreadCount = _acquireNumThumbRequestThreads();

        // The error thumbnail is created eagerly, while the graphics configuration is known,
        // rather than on first failure.
        getErrorThumbnail();

        return;
    }

    /**
     * Returns the maximum number of thumbnail request threads that will run at a time, or <em>null</em> if this was not
     * set via the {@link #NUM_THUMB_REQ_THREADS_PROP} java property.
     * 
     * @return the maximum number of thumbnail request threads that will run at a time, or <em>null</em> if this was not
     *         set via the {@link #NUM_THUMB_REQ_THREADS_PROP} java property.
     */

    private Number _acquireNumThumbRequestThreads()
    {
        Number retVal = null;
        String countStr = System.getProperty(NUM_THUMB_REQ_THREADS_PROP, null);

        if ((countStr != null) && (countStr.length() > 0))
        {
            try
            {
                // A value that does not parse is logged and treated as unset, which means the
                // processor-based count is used.
                retVal = Integer.valueOf(countStr);
            }

            catch (NumberFormatException nfe)
            {
                nfe.printStackTrace();
            }
        }

        return retVal;
    }

}
