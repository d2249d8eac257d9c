package com.dalnefen.merlin.client.m5SlideshowUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.osnative.MOWindowConfigurationFactory;
import com.dalnefen.app.osnative.MOWindowConfigurationInterface;
import com.dalnefen.merlin.client.fetchers.MOMCDiscreteThumbnailFetcher;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordCache;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.views.MOMCTextView;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCDateTime;
import com.dalnefen.merlin.core.MOMCInvalidFieldException;
import com.dalnefen.merlin.core.MOMCRecordSetInterface;
import com.dalnefen.util.MORunnable;
import com.dalnefen.util.MOTaskRunner;
import com.dalnefen.views.MOImageComponent;
import com.dalnefen.views.MOViewRackableAdapter;
import com.dalnefen.views.laf.MOShinyScrollBarUI;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.ScrollBarUI;

/**
 * MOMCSlideshowPanel is the heart of the M5 client's Slideshow window.
 * MOMCSlideshowPanel manages all of the prefetching of thumbnails, caches the
 * prev/current/next MOMCFetchedRecordInfo's (records), BufferedImage's
 * (thumbs) and indexes, and provides accessor and setter methods to the
 * MOImageComponent and MOMCSlideshowDataPanel.
 */
public class MOMCSlideshowPanel extends MOMCSlideshowViewRack {

    // CONSTANTS
    private static final String _EMPTY_LABEL = " ";

    // I18N
    private static final String ITEM_TEXT = "item";
    private static final String OF_TEXT = "of";
    private static final String ID_TEXT = "ID:";

    // instance variables
    private MOMCDatabaseViewWindowControllerInterface _winController;
    private MOImageComponent _imageComponent;
    private MOMCTextView _captionPanel;
    private MOMCSlideshowDataPanel _dataPanel;

    private MOMCFetchedRecordInfo _recordInfo;

    private MOTaskRunner _taskRunner;

    private boolean _shouldFetchIndex;

    private MOMCFetchedRecordInfo _prevRecordInfo;
    private MOMCFetchedRecordInfo _currRecordInfo;
    private MOMCFetchedRecordInfo _nextRecordInfo;
    private BufferedImage _prevThumb;
    private BufferedImage _currThumb;
    private BufferedImage _nextThumb;
    private long _prevIndex;
    private long _currIndex;
    private long _nextIndex;

    /**
     * @param winController a MOMCDatabaseViewWindowControllerInterface.
     */
    public MOMCSlideshowPanel(MOMCDatabaseViewWindowControllerInterface winController) {
        super(winController.uiRealm().resourceManager());
        _init(winController);
    }

    /**
     * @return the MOUIRealm.
     */
    public MOUIRealm uiRealm() {
        return getWindowController().uiRealm();
    }

    /**
     * @return the MOMCDatabaseViewWindowControllerInterface.
     */
    public MOMCDatabaseViewWindowControllerInterface getWindowController() {
        return _winController;
    }

    /**
     * @return the MOMCConnectionInterface.
     */
    public MOMCConnectionInterface connection() {
        return getWindowController().connection();
    }

    /**
     * @return the MOMCFetchedRecordInfo.
     */
    public MOMCFetchedRecordInfo getRecordInfo() {
        return _recordInfo;
    }

    /**
     * @param image the image to be used.
     */
    public void setImage(BufferedImage image) {
        getImageComponent().setImage(image);
    }

    /**
     * @param index index.
     * @param size the size.
     * @param merlinid merlinid.
     */
    public void setRecordID(long index, long size, long merlinid) {
        String sequence = "";
        // Either value at -1 drops the sequence part. For index 4 and size 20 the text reads "item
        // #5 of 20", because the index is zero-based.
        if (-1L != size && -1L != index) {
            sequence = uiRealm().localizer().localize(this, ITEM_TEXT) + " #" + (index + 1) + " " + uiRealm().localizer().localize(this, OF_TEXT) + " " + size;
        }
        String id = "";
        // A merlinid of -1 leaves out the "(ID: n)" part. With all three at -1 the label is just
        // blank text.
        if (-1L != merlinid) {
            id = " (" + uiRealm().localizer().localize(this, ID_TEXT) + " " + merlinid + ")";
        }

        getDataPanel().setRecordID(sequence + " " + id);
    }

    /**
     * @param captionText the caption to display.
     */
    public void setCaption(String captionText) {
        getDataPanel().setCaption(captionText);
    }

    /**
     * @param record the MOMCFetchedRecordInfo of the "prev" record.
     * @param image the BufferedImage of the "prev" record.
     * @param index the recordIndex of the "prev" record.
     */
    public void setPrevCache(MOMCFetchedRecordInfo record, BufferedImage image, long index) {
        if (null != record) {
            _prevRecordInfo = record;
        }
        if (null != image) {
            _prevThumb = image;
        }
        // -2147483648L (Integer.MIN_VALUE as a long) means "keep the cached index". Null record or
        // image arguments likewise keep the old value, so callers can update one field alone. A
        // real index, or -1 for unknown, is stored.
        if (-2147483648L != index) {
            _prevIndex = index;
        }
    }

    /**
     * Clears the "prev" record/thumb/index cache.
     */
    public void clearPrevCache() {
        _prevRecordInfo = null;
        _prevThumb = null;
        // -1 marks the index as unknown. The index lookups and setShouldFetchIndex test for this
        // value.
        _prevIndex = -1L;
    }

    /**
     * @param record the MOMCFetchedRecordInfo of the "current" record.
     * @param image the BufferedImage of the "current" record.
     * @param index the recordIndex of the "current" record.
     */
    public void setCurrCache(MOMCFetchedRecordInfo record, BufferedImage image, long index) {
        if (null != record) {
            _currRecordInfo = record;
        }
        if (null != image) {
            _currThumb = image;
        }
        // Same sentinel rule as setPrevCache. Only an index other than -2147483648L replaces
        // _currIndex.
        if (-2147483648L != index) {
            _currIndex = index;
        }
    }

    /**
     * Clears the "current" record/thumb/index cache.
     */
    public void clearCurrCache() {
        _currRecordInfo = null;
        _currThumb = null;
        _currIndex = -1L;
    }

    /**
     * @param record the MOMCFetchedRecordInfo of the "next" record.
     * @param image the BufferedImage of the "next" record.
     * @param index the recordIndex of the "next" record.
     */
    public void setNextCache(MOMCFetchedRecordInfo record, BufferedImage image, long index) {
        if (null != record) {
            _nextRecordInfo = record;
        }
        if (null != image) {
            _nextThumb = image;
        }
        // Same sentinel rule as setPrevCache. Only an index other than -2147483648L replaces
        // _nextIndex.
        if (-2147483648L != index) {
            _nextIndex = index;
        }
    }

    /**
     * Clears the "next" record/thumb/index cache.
     */
    public void clearNextCache() {
        _nextRecordInfo = null;
        _nextThumb = null;
        _nextIndex = -1L;
    }

    /**
     * Sets the MOMCFetchedRecordInfo's for this MOMCSlideshowPanel and then will spawn
     * off a new _ThumbnailFetcher1 that does the actual fetching or
     * re-rendering of the next and prev adjacent thumbnails. If the
     * "this" MOMCFetchedRecordInfo is not currently cached, that image
     * is fetched as well.
     * 
     * @param prevRecordInfo the MOMCFetchedRecordInfo of the previous record.
     * @param thisRecordInfo the MOMCFetchedRecordInfo of the current record.
     * @param nextRecordInfo the MOMCFetchedRecordInfo of the next record.
     */
    public void setsmartRecordInfo(MOMCFetchedRecordInfo prevRecordInfo, MOMCFetchedRecordInfo thisRecordInfo, MOMCFetchedRecordInfo nextRecordInfo) {
        // If the current image was not the last one set in the local cache
        if (_recordInfo == null || !_recordInfo.equals(thisRecordInfo)) {

            // If we've got aything queued up, we need to clear it as it's no longer
            // necessary.
            if (_recordInfo != null) {
                // Purging comes first so that queued tasks for the old record cannot run after the
                // new one is shown. Tasks already running stop at their next isRunning() check.
                getTaskRunner().purgeTasks(); // purge _ThumbnailFetcher tasks
                getImageComponent().setImage(null); // reset the image object
                setCaption(_EMPTY_LABEL); // reset the title
                // Passing -1 for every argument blanks both the sequence and the ID in the data
                // panel.
                setRecordID(-1, -1, -1);
            }

            // Set a reference to the last record being displayed onscreen.
            _recordInfo = thisRecordInfo;

            // Look through the thumbnails we have cached to see if we have
            // a local copy of the image we're looking for.
            if (thisRecordInfo == _prevRecordInfo) {
                // Setting the 'next' record to the 'currently displayed' record.
                clearNextCache();
                setNextCache(_currRecordInfo, _currThumb, _currIndex);

                // Setting the 'current' record to the 'previous' record.
                clearCurrCache();
                setCurrCache(_prevRecordInfo, _prevThumb, _prevIndex);

                // clear PREV record
                clearPrevCache();
            } else if (thisRecordInfo == _nextRecordInfo) {
                // Setting the 'prev' record to the 'currently displayed' record.
                clearPrevCache();
                setPrevCache(_currRecordInfo, _currThumb, _currIndex);

                // Setting the 'current' record to the 'next' record.
                clearCurrCache();
                setCurrCache(_nextRecordInfo, _nextThumb, _nextIndex);

                // clear NEXT record
                clearNextCache();
            } else {

                // This is a new set of record tuples to display so dump the
                // existing thumbnails.
                clearPrevCache();
                // Neither neighbor matched by reference. Together with the line above and the one
                // below, this drops all three slots so that no stale thumbs or indexes are reused.
                clearCurrCache();
                clearNextCache();
            }

            // Each of prevRecord, thisRecord and nextRecord stays null when its slot is already
            // cached. A null tells _ThumbnailFetcher1_Image and _ThumbnailFetcher3_Neighbors to
            // skip that fetch.
            MOMCFetchedRecordInfo prevRecord = null;
            if (null != prevRecordInfo) {
                if (null == _prevRecordInfo || null == _prevThumb) {
                    prevRecord = prevRecordInfo;
                }
            }

            MOMCFetchedRecordInfo thisRecord = null;
            if (null != thisRecordInfo) {
                // The rotation above may already have moved a cached thumb into the current slot.
                // In that case it is shown at once and nothing is fetched.
                if (null != _currRecordInfo && null != _currThumb) {
                    getImageComponent().setImage(_currThumb);
                } else {
                    // A provisional thumbnail from the record's renderable is shown while the real
                    // one is fetched in the background. thisRecord is set, so the fetch still
                    // happens.
                    getImageComponent().setImage(thisRecordInfo.getRenderable().thumbnail(getColorSpace()));
                    thisRecord = thisRecordInfo;
                }
            }

            MOMCFetchedRecordInfo nextRecord = null;
            if (null != nextRecordInfo) {
                if (null == _nextRecordInfo || null == _nextThumb) {
                    nextRecord = nextRecordInfo;
                }
            }

            // set the title/caption of the displayed image.
            setCaption(_fieldValueForLabel(thisRecordInfo, "capt2120"));

            // determine the number of images we're dealing with
            long size = -1L;
            long merinID = -1L;
            // Size and index stay -1 when there is no cache. setRecordID then leaves out the
            // sequence text.
            MOMCFetchedRecordCache recordCache = getWindowController().fetchedRecordCache();
            if (null != recordCache) {
                MOMCRecordSetInterface recordSet = recordCache.getRecordSet();
                if (null != recordSet) {
                    size = recordSet.size();
                }

                // use the cache's FRI/index
                if (-1L == _currIndex) {
                    // The cache lookup runs only when rotation did not already supply an index.
                    // Without a hit the index stays -1, and _ThumbnailFetcher2_Index looks it up
                    // later.
                    _currIndex = recordCache.fetchIndexForRecordInfo(thisRecordInfo);
                }
            }
            // thisRecordInfo must not be null at this point, because its record identifier is read
            // unconditionally.
            setRecordID(_currIndex, size, thisRecordInfo.record().identifier());

            // _ThumbnailFetcher1 will fetch images as needed...
            getTaskRunner().addTask(new _ThumbnailFetcher1_Image(prevRecord, thisRecord, nextRecord));
        }
    }

    /**
     * @param shouldFetch fetches index IFF shouldFetch == true AND there is no
     *          current index value (also if the previous call to this method was
     *          'false', otherwise it is already fetching...)
     */
    public void setShouldFetchIndex(boolean shouldFetch) {
        boolean indexRequired = false;
        // An index task is queued only when the index is unknown and the flag turns from false to
        // true. If the flag is already true, a fetch is assumed to be pending.
        if (-1L == _currIndex && !_shouldFetchIndex && shouldFetch) {
            indexRequired = true;
        }

        _shouldFetchIndex = shouldFetch;
        if (indexRequired) {
            // The cache slots are passed as the fetch targets. Null slots are skipped by the
            // fetcher tasks.
            getTaskRunner().addTask(new _ThumbnailFetcher2_Index(_prevRecordInfo, _currRecordInfo, _nextRecordInfo));
        }
    }

    /**
     * @return shouldFetchIndex
     */
    public boolean shouldFetchIndex() {
        return _shouldFetchIndex;
    }

    /**
     * Return an instance of MOImageComponent that's configured as a view for
     * our records. If you need to use a subclass of MOImageComponent, you
     * should override createImageComponent().
     * 
     * @return the MOImageComponent.
     */
    public MOImageComponent getImageComponent() {
        // The component is created lazily on first access. Subclasses change it through
        // createImageComponent(), not through this getter.
        if (null == _imageComponent) {
            _imageComponent = createImageComponent();
            _imageComponent.setName("imageComponent");
        }

        return _imageComponent;
    }

    /**
     * @return the MOMCTextView.
     */
    public MOMCTextView getCaptionPanel() {
        if (null == _captionPanel) {
            _captionPanel = createCaptionPanel();
            _captionPanel.setName("captionPanel");
        }

        return _captionPanel;
    }

    /**
     * @return the MOMCSlideshowDataPanel.
     */
    public MOMCSlideshowDataPanel getDataPanel() {
        if (null == _dataPanel) {
            _dataPanel = createDataPanel();
            _dataPanel.setName("dataPanel");
        }

        return _dataPanel;
    }

    /**
     * Set the given bounds
     * 
     * @param x the x position.
     * @param y the y position.
     * @param w the width.
     * @param h the height.
     */
    @Override
    public void setBounds(int x, int y, int w, int h) {
        // Max
        Dimension maxSize = new Dimension(w, (int) ((double) h * 0.25));

        JComponent cp = getDataPanel();
        if (!cp.isPreferredSizeSet()) {
            // A zero preferred size is set only when no caller has set one, so an explicit
            // preferred size survives.
            cp.setPreferredSize(new Dimension(0, 0));
        }
        cp.setMaximumSize(maxSize);

        // Maximum sizes are set before the superclass lays out the bounds, so they apply in this
        // layout pass.
        super.setBounds(x, y, w, h);

    } // end setBounds()

    /**
     * Add all the required subcomponents to this canvas.
     */
    protected void addComponents() {
        Component view = getImageComponent();
        add(view, new MOViewRackableAdapter(view, 1, false));

        // add anything else that's required here.
        view = getDataPanel();
        add(view, new MOViewRackableAdapter(view, 0, true));

    }

    protected MOImageComponent createImageComponent() {
        MOImageComponent retVal = new MOImageComponent();
        // A constructor never returns null, so this block always runs.
        if (null != retVal) {

            retVal.setOpaque(true);
            retVal.setBackground(Color.black);
            retVal.setBorder(new EmptyBorder(2, 2, 2, 2));
            retVal.setShouldUpscale(true);
        }

        return retVal;
    }

    /**
     * @return a MOMCTextView.
     */
    protected MOMCTextView createCaptionPanel() {
        MOMCTextView retVal = new MOMCTextView(uiRealm());
        if (null != retVal) {
            // setup policys
            retVal.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
            retVal.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

            // make the scroll bars "less" obnoxious
            JScrollBar sbar = retVal.getHorizontalScrollBar();
            // Both scroll bars get the shiny UI, even though the horizontal one is never shown.
            sbar.setUI((ScrollBarUI) MOShinyScrollBarUI.createUI(sbar));
            sbar.setOpaque(true);

            sbar = retVal.getVerticalScrollBar();
            sbar.setUI((ScrollBarUI) MOShinyScrollBarUI.createUI(sbar));
            sbar.setOpaque(true);

            retVal.getTextEditor().setBorder(new EmptyBorder(0, 5, 1, 1));
            retVal.getTextEditor().setEditable(false);

            retVal.setMinimumSize(new Dimension(1, 1));

            // A style path that fails is only logged. The caption panel is still returned without
            // that style.
            try {
                MOStyleManager sMgr = MOStyleManager.sharedStyleManager();
                MOStyleInterface paneStyle = sMgr.getStyleForPath("scrollpane.slideshow.caption");
                paneStyle.addComponent(retVal);

                MOStyleInterface textStyle = sMgr.getStyleForPath("textfield.slideshow.caption");
                textStyle.addComponent(retVal.getTextEditor());
            } catch (MOStyleException se) {
                se.printStackTrace();
            }
        }

        return retVal;
    }

    /**
     * @return the MOMCSlideshowDataPanel.
     */
    protected MOMCSlideshowDataPanel createDataPanel() {
        MOMCSlideshowDataPanel retVal = new MOMCSlideshowDataPanel(uiRealm());
        return retVal;
    }

    /**
     * @return the MOTaskRunner.
     */
    protected MOTaskRunner getTaskRunner() {
        if (_taskRunner == null) {
            // The runner is created lazily, and a single one serves all fetcher tasks for this
            // panel. purgeTasks() therefore cancels the whole chain.
            _taskRunner = new MOTaskRunner(this.getClass().getName() + " for " + connection());
        }

        return _taskRunner;
    }

    /**
     * First task of a new request: fetches or renders the thumbnail of "this"
     * record, then hands off to _ThumbnailFetcher2 (index) or, if "this"
     * record is already cached, directly to _ThumbnailFetcher3 (neighbors).
     */
    private class _ThumbnailFetcher1_Image extends MORunnable {
        private MOMCFetchedRecordInfo _prevRecordInfo;
        private MOMCFetchedRecordInfo _thisRecordInfo;
        private MOMCFetchedRecordInfo _nextRecordInfo;

        private BufferedImage _thisThumb;

        /**
         * Source for thumbnails to be processed by _ThumbnailFetcher2 and
         * _ThumbnailFetcher3, also the THUMBNAIL task of the new request:
         * 
         * @param prevRecord the MOMCFetchedRecordInfo of the "prev" record to fetch.
         * @param thisRecord the MOMCFetchedRecordInfo of the "current" record to fetch.
         * @param nextRecord the MOMCFetchedRecordInfo of the "next" record to fetch.
         *          NOTE: if the prev/curr/next is null, that record has been cached
         *          and does NOT need to be fetched.
         */
        public _ThumbnailFetcher1_Image(MOMCFetchedRecordInfo prevRecord, MOMCFetchedRecordInfo thisRecord, MOMCFetchedRecordInfo nextRecord) {
            _prevRecordInfo = prevRecord;
            _thisRecordInfo = thisRecord;
            _nextRecordInfo = nextRecord;
        }

        /**
         * If "this" record is not cached, fetch (or render) its thumbnail,
         * display and cache it, and spawn a new _ThumbnailFetcher2 to fetch
         * its index. Otherwise spawn a _ThumbnailFetcher3 for the neighbors.
         */
        @Override
        public void run() {
            try {
                // Each isRunning() check lets a purged task stop before slow work. The
                // InterruptedException is only used to jump to the quiet exit below.
                if (!isRunning()) {
                    throw new InterruptedException();
                }

                MOMCFetchedRecordCache recordCache = getWindowController().fetchedRecordCache();
                recordCache.getRecordSet();
                MOMCDiscreteThumbnailFetcher fetcher = new MOMCDiscreteThumbnailFetcher(connection());

                // fetch "this" image IFF it isn't cached
                if (null != _thisRecordInfo) {
                    // fetch thumb
                    if (!isRunning()) {
                        throw new InterruptedException();
                    }

                    boolean mustFetchThumb = true;
                    // Text records are rendered locally when the renderer accepts them. Otherwise
                    // the thumbnail is fetched from the server.
                    if (_thisRecordInfo.record().getTypeDescriptor().isTextData()) {
                        // attempt to "render" the MOMCRecord
                        MOMCSlideshowTextThumbnailRenderer renderer = new MOMCSlideshowTextThumbnailRenderer();
                        if (renderer.canRenderThumbnailForRecord(_thisRecordInfo.record())) {
                            Dimension size = getImageComponent().getPreferredSize().getSize();
                            // Only the width is cut down to the height. For a preferred size of
                            // 600x400 the render size becomes 400x400; a tall size such as 300x500
                            // is left unchanged.
                            if (size.height < size.width) {
                                size.width = size.height;
                            }
                            _thisThumb = renderer.renderThumbnailOfSizeForRecord(size, _thisRecordInfo.record());
                            mustFetchThumb = false;
                        }
                    }
                    if (mustFetchThumb) {
                        // attempt the normally expected course of action - fetch the thumb
                        _thisThumb = fetcher.getThumbnailForRecord(_thisRecordInfo.record(), getColorSpace());
                    }

                    if (_thisThumb != null) {
                        if (!isRunning()) {
                            throw new InterruptedException();
                        }
                        // Swing state and the cache are touched only on the event thread. The next
                        // task is queued from there, after the cache holds the new thumb.
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                getImageComponent().setImage(_thisThumb);
                                // Pass the "keep" index so only the record and thumb are replaced.
                                // The index is then filled in by _ThumbnailFetcher2_Index.
                                setCurrCache(_thisRecordInfo, _thisThumb, -2147483648L);

                                getTaskRunner().addTask(new _ThumbnailFetcher2_Index(_prevRecordInfo, _thisRecordInfo, _nextRecordInfo));
                            }
                        });
                    } else {
                        // if the thumb was empty, immediately call 2 directly using the
                        // original parameters
                        getTaskRunner().addTask(new _ThumbnailFetcher2_Index(_prevRecordInfo, _thisRecordInfo, _nextRecordInfo));
                        return;
                    }
                } else // this record is already fetched, hence already in the cache...
                {
                    // Because 2 will not have been called yet, we pass along the 'neighbors'
                    // (known cached records) to allow neighbor calculation...
                    getTaskRunner().addTask(new _ThumbnailFetcher3_Neighbors(_prevRecordInfo, _nextRecordInfo));
                    return;
                }
            } catch (InterruptedException ie) {
                // drop out!
            }
        }
    }

    /**
     * INDEX task of the new request: fetches the record index of "this"
     * record when it is not yet known, then hands off to _ThumbnailFetcher3.
     */
    private class _ThumbnailFetcher2_Index extends MORunnable {
        private MOMCFetchedRecordInfo _prevRecordInfo;
        private MOMCFetchedRecordInfo _thisRecordInfo;
        private MOMCFetchedRecordInfo _nextRecordInfo;

        private long _thisRecordIndex;
        private long _recordSetSize;

        /**
         * Second set of thumbnails to be processed by _ThumbnailFetcher3, also the
         * INDEX task of the new request:
         * 
         * @param prevRecord the MOMCFetchedRecordInfo of the "prev" record to fetch.
         * @param thisRecord the MOMCFetchedRecordInfo of the "current" record to fetch.
         * @param nextRecord the MOMCFetchedRecordInfo of the "next" record to fetch.
         */
        public _ThumbnailFetcher2_Index(MOMCFetchedRecordInfo prevRecord, MOMCFetchedRecordInfo thisRecord, MOMCFetchedRecordInfo nextRecord) {
            _prevRecordInfo = prevRecord;
            _thisRecordInfo = thisRecord;
            _nextRecordInfo = nextRecord;
        }

        /**
         * Determines the index of "this" record if it is not yet known,
         * updates the record ID display and the cache, and spawns a
         * _ThumbnailFetcher3 for the neighbors.
         */
        @Override
        public void run() {

            boolean performFetch3 = false;
            // The task starts from the cached index. It keeps that value when the lookup is
            // skipped.
            _thisRecordIndex = _currIndex;

            // attempt to fetch the INDEX
            try {
                if (!isRunning()) {
                    throw new InterruptedException();
                }

                // When index fetching is turned off, the task goes straight on to the neighbors.
                if (shouldFetchIndex()) {
                    MOMCFetchedRecordCache recordCache = getWindowController().fetchedRecordCache();
                    MOMCRecordSetInterface recordSet = recordCache.getRecordSet();
                    new MOMCDiscreteThumbnailFetcher(connection());

                    if (null != _thisRecordInfo) {
                        if (!isRunning()) {
                            throw new InterruptedException();
                        }

                        _recordSetSize = -1L;

                        // attempt to fetch THIS_IMAGE'S index if we're not sure it's cached.
                        if (-1L == _currIndex) {
                            if (null != recordSet) {
                                _recordSetSize = recordSet.size();

                                // get THIS_FETCHED_RECORD_INFO's index, first from the cache,
                                // then from the record set
                                _thisRecordIndex = recordCache.fetchIndexForRecordInfo(_thisRecordInfo);
                                if (-1L == _thisRecordIndex) {

                                    if (null != recordSet) {
                                        try {
                                            _thisRecordIndex = recordSet.determineIndexOf(_thisRecordInfo.record());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            _thisRecordIndex = -1L;
                                        }

                                    }
                                }
                            }
                        }

                        if (-1L == _currIndex) {
                            if (null != recordSet) {

                                if (!isRunning()) {
                                    throw new InterruptedException();
                                }
                                SwingUtilities.invokeLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        // This is checked again on the event thread, because
                                        // _currIndex may have been set while this task ran. The ID
                                        // is only updated when both size and index are known.
                                        if (-1L == _currIndex && -1L != _recordSetSize && -1L != _thisRecordIndex) {
                                            setRecordID(_thisRecordIndex, _recordSetSize, _thisRecordInfo.record().identifier());
                                        }
                                        // A null image keeps the current thumb, so only the index
                                        // is stored, which may be -1.
                                        setCurrCache(_thisRecordInfo, null, _thisRecordIndex);

                                        getTaskRunner().addTask(new _ThumbnailFetcher3_Neighbors(_prevRecordInfo, _nextRecordInfo));
                                    }
                                });
                            } else {
                                // Without a record set no index is posted. The chain moves on to
                                // the neighbors so that prefetching still happens.
                                performFetch3 = true;
                            }
                        } else {
                            performFetch3 = true;
                        }
                    } else {
                        performFetch3 = true;
                    }
                } else {
                    performFetch3 = true;
                }
            } catch (InterruptedException ie) {
                // drop out!
            }

            // try to continue at the very least!
            if (performFetch3) {
                // The chain continues for every exit except interruption. An interrupted task
                // queues nothing further.
                getTaskRunner().addTask(new _ThumbnailFetcher3_Neighbors(_prevRecordInfo, _nextRecordInfo));
            }
        }
    }

    /**
    * NEIGHBOR task of the new request: fetches (or renders) the thumbnails
    * and indexes of the "prev" and "next" records and stores them in the cache.
    */
    private class _ThumbnailFetcher3_Neighbors extends MORunnable {
        private MOMCFetchedRecordInfo _prevRecordInfo;
        private MOMCFetchedRecordInfo _nextRecordInfo;

        private BufferedImage _prevThumb;
        private BufferedImage _nextThumb;

        private long _prevRecordIndex;
        private long _nextRecordIndex;

        /**
         * @param prevRecord the MOMCFetchedRecordInfo of the "prev" record to fetch.
         * @param nextRecord the MOMCFetchedRecordInfo of the "next" record to fetch.
         *          NOTE: if the prev/next is null, that record has been cached and
         *          does NOT need to be fetched.
         */
        public _ThumbnailFetcher3_Neighbors(MOMCFetchedRecordInfo prevRecord, MOMCFetchedRecordInfo nextRecord) {
            _prevRecordInfo = prevRecord;
            _nextRecordInfo = nextRecord;
        }

        /**
         * For each of the non-null neighbor MOMCFetchedRecordInfo instances,
         * fetch the thumbnail and index and store them in the cache.
         */
        @Override
        public void run() {
            // get "known" neighbor info
            _prevRecordIndex = _prevIndex;
            // Indexes already known for the neighbor slots are reused. Only -1 triggers a lookup
            // below.
            _nextRecordIndex = _nextIndex;

            try {
                if (!isRunning()) {
                    throw new InterruptedException();
                }

                MOMCFetchedRecordCache recordCache = getWindowController().fetchedRecordCache();
                MOMCRecordSetInterface recordSet = recordCache.getRecordSet();
                MOMCDiscreteThumbnailFetcher fetcher = new MOMCDiscreteThumbnailFetcher(connection());

                if (!isRunning()) {
                    throw new InterruptedException();
                }

                // fetch NEXT image IFF it isn't cached
                if (null != _nextRecordInfo) {
                    // fetch thumb
                    boolean mustFetchThumb = true;
                    // This uses the same render-or-fetch rule and square-width clamp as
                    // _ThumbnailFetcher1_Image.
                    if (_nextRecordInfo.record().getTypeDescriptor().isTextData()) {
                        // attempt to "render" the MOMCRecord
                        MOMCSlideshowTextThumbnailRenderer renderer = new MOMCSlideshowTextThumbnailRenderer();
                        if (renderer.canRenderThumbnailForRecord(_nextRecordInfo.record())) {
                            Dimension size = getImageComponent().getPreferredSize().getSize();
                            if (size.height < size.width) {
                                size.width = size.height;
                            }
                            _nextThumb = renderer.renderThumbnailOfSizeForRecord(size, _nextRecordInfo.record());
                            mustFetchThumb = false;
                        }
                    }
                    if (mustFetchThumb) {
                        // attempt the normally expected course of action - fetch the thumb
                        _nextThumb = fetcher.getThumbnailForRecord(_nextRecordInfo.record(), getColorSpace());
                    }


                    // fetch index IFF it isn't cached
                    if (!isRunning()) {
                        throw new InterruptedException();
                    }
                    // The index lookup follows the same order as in _ThumbnailFetcher2_Index: the
                    // cache first, then determineIndexOf, with -1 on failure.
                    if (-1L == _nextRecordIndex) {
                        // get NEXT_FETCHED_RECORD_INFO's index
                        _nextRecordIndex = recordCache.fetchIndexForRecordInfo(_nextRecordInfo);
                        if (-1L == _nextRecordIndex) {
                            if (null != recordSet) {
                                try {
                                    _nextRecordIndex = recordSet.determineIndexOf(_nextRecordInfo.record());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    _nextRecordIndex = -1L;
                                }
                            }
                        }
                    }
                }

                // fetch PREV image IFF it isn't cached
                if (!isRunning()) {
                    throw new InterruptedException();
                }
                if (null != _prevRecordInfo) {
                    // fetch thumb
                    boolean mustFetchThumb = true;
                    if (_prevRecordInfo.record().getTypeDescriptor().isTextData()) {
                        // attempt to "render" the MOMCRecord
                        MOMCSlideshowTextThumbnailRenderer renderer = new MOMCSlideshowTextThumbnailRenderer();
                        if (renderer.canRenderThumbnailForRecord(_prevRecordInfo.record())) {
                            Dimension size = getImageComponent().getPreferredSize().getSize();
                            if (size.height < size.width) {
                                size.width = size.height;
                            }
                            _prevThumb = renderer.renderThumbnailOfSizeForRecord(size, _prevRecordInfo.record());
                            mustFetchThumb = false;
                        }
                    }
                    if (mustFetchThumb) {
                        // attempt the normally expected course of action - fetch the thumb
                        _prevThumb = fetcher.getThumbnailForRecord(_prevRecordInfo.record(), getColorSpace());
                    }


                    // fetch index IFF it isn't cached
                    if (!isRunning()) {
                        throw new InterruptedException();
                    }
                    if (-1L == _prevRecordIndex) {
                        // get PREV_FETCHED_RECORD_INFO's index
                        _prevRecordIndex = recordCache.fetchIndexForRecordInfo(_prevRecordInfo);
                        if (-1L == _prevRecordIndex) {
                            if (null != recordSet) {
                                try {
                                    _prevRecordIndex = recordSet.determineIndexOf(_prevRecordInfo.record());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    _prevRecordIndex = -1L;
                                }
                            }
                        }
                    }
                }

                // Neighbor slots are written only on the event thread. A null thumb or the "keep"
                // index leaves the existing slot value in place.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        // cache NEXT neighbor
                        if (null != _nextRecordInfo) {
                            setNextCache(_nextRecordInfo, _nextThumb, _nextRecordIndex);
                        }

                        // cache PREV neighbor
                        if (null != _prevRecordInfo) {
                            setPrevCache(_prevRecordInfo, _prevThumb, _prevRecordIndex);
                        }
                    }
                });
            } catch (InterruptedException ie) {
                // drop out!
            }

        }
    }

    /**
     * 
     * @param winController the MOMCDatabaseViewWindowControllerInterface.
     */
    private void _init(MOMCDatabaseViewWindowControllerInterface winController) {
        // assign controller
        _winController = winController;
        // Index fetching starts enabled, so only a later false-to-true change in
        // setShouldFetchIndex queues an index task.
        _shouldFetchIndex = true;

        // configure the look and feel
        _configureStyle();


        setName("SlideshowPanel");
        // The panel's preferences are stored under the "m5SlideshowUI" node of the user
        // preferences.
        setPreferences(uiRealm().preferencesManager().userPreferences().node("m5SlideshowUI"));

        // create the view hierarchy
        addComponents();

        // make this panel the root of its focus cycle
        setFocusCycleRoot(true);

    }

    private void _configureStyle() {
        try {
            MOStyleManager sMgr = MOStyleManager.sharedStyleManager();
            MOStyleInterface style = sMgr.getStyleForPath("panel.sideshow");
            style.addComponent(this);
        } catch (MOStyleException se) {
            se.printStackTrace();
        }
    }

    /**
     * Get the associated field's value as a string for us. If the record info
     * is null, return a single blank; if the field has no value, return the
     * empty string.
     * 
     * @param recInfo a MOMCFetchedRecordInfo from the cache.
     * @param fieldName the name of the field to search for.
     * 
     * @return the value of the field, if one exists.
     */
    private String _fieldValueForLabel(MOMCFetchedRecordInfo recInfo, String fieldName) {
        // A null record yields the single blank; a field with no value yields "". An invalid field
        // also leaves the single blank.
        String text = _EMPTY_LABEL;

        if (recInfo != null) {
            try {
                // Get the field's value for us to display
                Object value = recInfo.record().valueForField(fieldName);
                if (value == null) {
                    value = "";
                }

                // Date values are shown with their short date form, and all other values use
                // toString().
                if (MOMCDateTime.class.isInstance(value)) {
                    text = ((MOMCDateTime) value).getShortDateString();
                } else {
                    text = value.toString();
                }
            } catch (MOMCInvalidFieldException ife) {
                ife.printStackTrace();
            }
        }

        return text;
    }

    private ColorSpace getColorSpace() {
        ColorSpace cSpace = null;
        // Returns null when no window properties exist. That null is passed on as the color space
        // for thumbnails.
        MOWindowConfigurationInterface.WindowProperties winProps = MOWindowConfigurationFactory.sharedWindowConfiguration().getWindowPropertiesForComponent(_winController.getConnectionDocWindow());

        if (winProps != null) {
            cSpace = winProps.getColorSpace();
        }

        return cSpace;
    }

} // end com.dalnefen.merlin.client.m5SlideshowUI.MOMCSlideshowPanel.java
