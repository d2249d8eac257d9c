package com.dalnefen.merlin.client.fetchers;

import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.util.MOThreadPool;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * This class lets you do two things: (1) treat thumbnail fetching for a single MOMCDatabaseRecord
 * as a unit of work that can be managed with the multithreaded execution
 * classes, and (2) invoke thumbnail fetching in such a way that the user
 * can only interact with this one thumbnail.
 * 
 * An instance of this class has these options:   
 * (1) submit a request for thumbnail, and get the Image back synchronously
 * (2) submit a request for thumbnail to have a callback called when it has been acquired
 * (3) put this thread into a modal state in which no user interaction is possible, and render the desired
 * thumbnail in that state
 */
public class MOMCDiscreteThumbnailFetcher 
{
    //
    // Initialization
    //
    public MOMCDiscreteThumbnailFetcher(MOMCConnectionInterface connection)
    {
        super();
        _init(connection);
    }
    
    //
    // Accessors
    //
    private MOMCConnectionInterface _connection;

    public MOMCConnectionInterface connection()
    {
        return _connection;
    }
    
    //
    // Modal State
    //
    public void beginModalRequestSequence()
    {
        beginModalRequestSequence(null);
    }
    
    /**
     * Has no effect off the event dispatch thread. The parent is used only when the shared
     * callback is created for the first time; later calls reuse the existing dialog.
     */
    public void beginModalRequestSequence(JFrame dialogParent)
    {
        // must be on AWT event dispatch thread
        if (EventQueue.isDispatchThread()) {
            _getRequestCallback(dialogParent).beginRequestSequence(); }
    }

    public void endModalRequestSequence()
    {
        // must be on AWT event dispatch thread
        if (EventQueue.isDispatchThread()) {
            _getRequestCallback().endRequestSequence(); }
    }
    
    //
    // Thumbnail Fetch Request
    //
    public BufferedImage getThumbnailForRecord(MOMCRecordInterface record, ColorSpace colorSpace)
    {
        return getThumbnailOfSizeForRecord(null, record, colorSpace);
    }
    
    /**
     * On the event dispatch thread this blocks inside a modal dialog while a pool thread fetches
     * the image. On other threads it fetches inline. Returns null for a null record.
     */
    public BufferedImage getThumbnailOfSizeForRecord(Dimension thumbSize, MOMCRecordInterface record, ColorSpace colorSpace)
    {
        BufferedImage retVal = null;
        if (record != null) {
            if (EventQueue.isDispatchThread()) {
                _RequestCallback reqCallback = _getRequestCallback();
                _ThumbnailRequesterTask task;
                task = new _ThumbnailRequesterTask(connection(), 
                  record, thumbSize, colorSpace, reqCallback);
                // A second _getRequestCallback() call returns the same instance as reqCallback,
                // because the callback is created once and reused.
                retVal = _getRequestCallback().submitRequest(task); }
            else {
                _ThumbnailRequesterTask task;
                task = new _ThumbnailRequesterTask(connection(), 
                  record, thumbSize, colorSpace, null);
                task.run();
                retVal = task.thumbnailImage(); } }
        return retVal;
    }

    /**
     * Returns at once. The callback runs on a pool thread, not the event dispatch thread, and the
     * call is ignored if the record or callback is null.
     */
    public void requestThumbnailOfSizeForRecordAndNotify(Dimension thumbSize, MOMCRecordInterface record, ColorSpace colorSpace, ThumbnailFetchCallback callback)
    {
        if (record != null && callback != null) {
            MOThreadPool.sharedThreadPool().start(
              new _ThumbnailRequesterTask(connection(), 
                record, thumbSize, colorSpace, callback)); }
    }

    //
    // finalize
    //
    protected void finalize() throws Throwable
    {
        _connection = null;
        _reqCallback = null;
        super.finalize();
    }
    
    //
    // Internal State
    //
    public static interface ThumbnailFetchCallback
    {
        public void thumbnailRequestCompleted(MOMCRecordInterface record, Dimension thumbSize, BufferedImage thumbImage);
    }
    
    /**
     * Owns the modal dialog. A parent frame it creates itself is shown only while the count of
     * nested begin/end sequences is above zero.
     */
    private static class _RequestCallback implements ThumbnailFetchCallback
    {
        public _RequestCallback(JFrame parent)
        {
            Dimension dialogSize = new Dimension(128, 128);
            if (parent == null) {
                int w = 128, h = 128, x = 0, y = 0;
                parent = new JFrame("");
                _didCreateParentFrame = true;
                parent.setBounds(x, y, w, h); }
            _frame = parent;
            _dialog = new Dialog(_frame, "", true);
            JLabel label = new JLabel("Loading Item (XXXXXXXXX)");
            label.setBorder(new EmptyBorder(32, 32, 32, 32));
            label.setHorizontalAlignment(SwingConstants.CENTER);
            label.setForeground(null);
            label.setBackground(null);
            _dialog.add(label);
            _dialog.pack();
            dialogSize = _dialog.getSize(dialogSize);
            // Centers the dialog horizontally and places it at one third of the parent's height.
            // For example, a 128x128 frame and a 100x60 dialog give the position (14, 12).
            _dialog.setLocation((parent.getWidth() / 2) - (dialogSize.width / 2), (parent.getHeight() / 3) - (dialogSize.height / 2));
        }
        
        public void beginRequestSequence()
        {
            // Only the first begin shows the created frame, and only the matching last end hides
            // it, so begin and end calls must be paired.
            if (_sequence == 0 && _didCreateParentFrame) {
                _frame.setVisible(true);
                _frame.toFront();
                _requestFocusInFrame(); }
            ++_sequence;
        }
        
        public void endRequestSequence()
        {
            --_sequence;
            if (_sequence == 0 && _didCreateParentFrame) {
                _frame.setVisible(false); }
        }
        
        /**
         * The task starts from a later event because setVisible(true) on the modal dialog blocks
         * here, while still pumping events, until the completion handler hides it. The image is
         * read after that.
         */
        public BufferedImage submitRequest(_ThumbnailRequesterTask requestTask)
        {
            final _ThumbnailRequesterTask bgtask = requestTask;
            // AWT event dispatch thread:  show dialog and start the task
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    MOThreadPool.sharedThreadPool().start(bgtask); } });
            JLabel label = (JLabel)(_dialog.getComponentCount() > 0 ? _dialog.getComponent(0) : null);
            if (label != null && requestTask.record() != null) {
                label.setText("Loading Item (" + requestTask.record().identifier() + ")"); }
            _dialog.setVisible(true);
            _requestFocusInFrame();
            return _thumbImage;
        }
        
        public void thumbnailRequestCompleted(MOMCRecordInterface record, Dimension thumbSize, BufferedImage thumbImage)
        {
            // hide the dialog overlay and return
            SwingUtilities.invokeLater(new Runnable() {
                public void run() { 
                    synchronized(this) {
                        _thumbImage = thumbImage; }
                    _dialog.setVisible(false); } });
        }
        
        protected void finalize() throws Throwable
        {
            if (_didCreateParentFrame) {
                _frame.dispose();
                _didCreateParentFrame = false; }
            _dialog.dispose();
            _dialog = null;
            _frame = null;
            _thumbImage = null;
        }
        
        private void _requestFocusInFrame()
        {
            if (_frame.isVisible()) {
                _frame.getContentPane().requestFocus(); }
        }
        
        private Dialog _dialog;
        private JFrame _frame;
        private int _sequence;
        private boolean _didCreateParentFrame;
        private BufferedImage _thumbImage;
    }
    
    private static class _ThumbnailRequesterTask implements Runnable
    {
        public _ThumbnailRequesterTask(MOMCConnectionInterface connection, MOMCRecordInterface record, Dimension thumbSize, ColorSpace colorSpace, ThumbnailFetchCallback callback)
        {
            super();
            _callback = callback;
            _connection = connection;
            _record = record;
            _thumbSize = thumbSize;
            _colorSpace = colorSpace;
        }
        
        public MOMCConnectionInterface connection()
        {
            return _connection;
        }
        
        public MOMCRecordInterface record()
        {
            return _record;
        }
        
        public Dimension thumbnailSize()
        {
            return _thumbSize;
        }
        
        public BufferedImage thumbnailImage()
        {
            synchronized(this) {
                return _thumbImage; }
        }
        
        /**
         * Each request uses its own single-entry thumbnail cache. The listener wakes this thread
         * when the load succeeds or fails.
         */
        public void run()
        {
            BufferedImage image;

            // set up a cache to fetch this one record
            
            // Wait for the thumbnail to be loaded.  The first request may return null; in that
            // case the listener wakes us once the cache has loaded the thumbnail or failed to.
            Object waitLock = new Object();
            MOMCThumbnailCache cache = new MOMCThumbnailCache(connection());
            cache.setDesiredThumbnailSize(thumbnailSize());
            cache.setCacheSize(1);
            cache.addListener(new _ThumbnailCacheListener(waitLock));
            
            {
                // set up a text renderer when a thumbnail size was requested
                Dimension thumbSize = thumbnailSize();
                if (thumbSize != null) {
                    cache.addThumbnailRenderer(new MOMCTextThumbnailRenderer()); } }

            // get the thumbnail the first time; it may be okay
            image = cache.getThumbnailForRecord(record(), _colorSpace);
            if (image == null) {
                // wait for the cache to tell us we've got a good image
                synchronized(waitLock) {
                    try
                    {
                        image = cache.getThumbnailForRecord(record(), _colorSpace);
                        if (image == null) {
                            waitLock.wait(); } }
                    catch (InterruptedException ex) { } }
                // fetch the thumbnail now that the cache has it
                image = cache.getThumbnailForRecord(record(), _colorSpace); }

            synchronized(this) {
                _thumbImage = image; }
            // The image is stored before the callback runs, so thumbnailImage() agrees with what
            // the callback received.
            if (_callback != null) {
                _callback.thumbnailRequestCompleted(record(), thumbnailSize(), _thumbImage); }
        }
        
        // state
        private MOMCConnectionInterface _connection;
        private MOMCRecordInterface _record;
        private Dimension _thumbSize;
        private ColorSpace _colorSpace;
        private ThumbnailFetchCallback _callback;
        private BufferedImage _thumbImage;
    }
    
    /**
     * Wakes waiters when the thumbnail cache reports that a thumbnail loaded or failed to load.
     * We don't care what the content was.
     */
    private static class _ThumbnailCacheListener implements MOMCThumbnailCacheListenerInterface
    {
        private Object _waitLock;
        public _ThumbnailCacheListener(Object waitLock)
        {
            super();
            _waitLock = waitLock;
        }
        public void thumbnailIsAvailable(MOMCThumbnailCacheEvent e) { notifyWaiters(); }
        public void thumbnailFailedToLoad(MOMCThumbnailCacheEvent e) { notifyWaiters(); }
        public void thumbnailWasRemovedFromCache(MOMCThumbnailCacheEvent e) { }
        private void notifyWaiters()
        {
            synchronized(_waitLock) {
                _waitLock.notifyAll(); }
        }
    }
    
    private void _init(MOMCConnectionInterface connection)
    {
        _connection = connection;
    }
    
    private _RequestCallback _reqCallback;
    private _RequestCallback _getRequestCallback()
    {
        return _getRequestCallback(null);
    }
    
    /**
     * Creates the shared callback lazily. The parent argument matters only on this first call.
     */
    private _RequestCallback _getRequestCallback(JFrame parent)
    {
        if (_reqCallback == null) {
            _reqCallback = new _RequestCallback(parent); }
        return _reqCallback;
    }
}
