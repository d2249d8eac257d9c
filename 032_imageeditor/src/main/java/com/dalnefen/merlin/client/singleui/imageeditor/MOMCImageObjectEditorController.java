/*
 * Drives the image detail view of an object editor. When a fetched record is set, it can show the
 * record's small thumbnail at once, then queues a thumbnail fetch for that record on its own task
 * runner and shows the result on the event dispatch thread. A set of record identifiers,
 * synchronized on itself, stops a second fetch for the same record from being queued while one is
 * pending. A field listener fetches again when the record's bitflags value changes, and a
 * window-property listener fetches again in place when the window color profile changes. The state
 * moves to loading for each fetch and back to ready from a paint task queued when an image is
 * shown.
 */
package com.dalnefen.merlin.client.singleui.imageeditor;

import com.dalnefen.app.MODocWindow;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.app.osnative.MOWindowConfigurationFactory;
import com.dalnefen.app.osnative.MOWindowConfigurationInterface;
import com.dalnefen.merlin.client.fetchers.MOMCDiscreteThumbnailFetcher;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.fetchers.MOMCFieldUseDescriptorInterface;
import com.dalnefen.merlin.client.imagetools.MOMCImageEditorView;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindow;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.singleui.MOMCObjectEditorControllerInterface;
import com.dalnefen.merlin.client.singleui.MOMCObjectEditorManager;
import com.dalnefen.merlin.client.singleui.MOMCSingleViewWindowPropertyConstants;
import com.dalnefen.merlin.client.views.MOMCProgressOverlayView;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.merlin.core.event.MOMCFieldValueAdapter;
import com.dalnefen.merlin.core.event.MOMCFieldValueEvent;
import com.dalnefen.util.MORunnable;
import com.dalnefen.util.MOTaskRunner;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.prefs.Preferences;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 *  Collects and manages all the parts for the object editor based on the
 *  MOMCImageEditor class.
 */
public class MOMCImageObjectEditorController
    extends       MOUIRealmOwner
    implements    MOMCObjectEditorControllerInterface,
                  MOMCSingleViewWindowPropertyConstants,
                  MOMCPreferencesConstants {
    ////////
    //
    //  Constants
    //
    ////////
    /**
     *  Name of the record field holding the bitflags value.
     */
    public static final String BITFLAGS_FIELD = "bitflags";
    
    
    
    
    ////////
    //
    //  Constructors
    //
    ////////
    public MOMCImageObjectEditorController(
                    MOUIRealm                 uiRealm,
                    MOMCDatabaseViewWindowControllerInterface  winController,
                    MODocWindow               docWindow,
                    MOMCFieldUseDescriptorInterface  fieldUseDescriptor) {
        super(uiRealm);
        // _init builds the bitmap editor controller and registers listeners straight away, so a
        // null fieldUseDescriptor fails here with a NullPointerException at
        // addDisplayedFieldNames.
        _init(docWindow, winController, fieldUseDescriptor);
    }
    

    ////////
    //
    //  Accessing
    //
    ////////
    public MOMCDatabaseViewWindowControllerInterface getWindowController() {
        return _winController;
    }
    
    /**
     * Delegates to the window controller each time; _ThumbnailFetcher.run also calls this to build
     * its discrete thumbnail fetcher.
     */
    public MOMCConnectionInterface connection() {
        return getWindowController().connection();
    }
    
    public MODocWindow getDocWindow() {
        return _docWindow;
    }
    
    public MOMCFieldUseDescriptorInterface getFieldUseDescriptor() {
        return _fieldUseDescriptor;
    }
    
    public int getState() {
        return _state;
    }
    
    public Object getClientProperty(
                    String                    key) {
        // The map is created on first use, so a read before any put returns null instead of
        // failing.
        return _getPropertiesMap().get(key);
    }
    
    public void putClientProperty(
                    String                    key,
                    Object                    value) {
        // A null value removes the key, so the map never stores nulls and an absent key and a
        // cleared key both read back as null.
        if (value != null) {
            _getPropertiesMap().put(key, value);
        }
        else {
            _getPropertiesMap().remove(key);
        }
    }
    
    /**
     *  Returns the detail view used for the controller.
     */
    public JComponent detailView() {
        // The detail view is the lazily created image editor, so calling this also creates it and
        // wires its info view.
        return imageEditor();
    }
    
    /**
     *  Returns the last information on the fetched record.
     */
    public MOMCFetchedRecordInfo recordInfo() {
        return _recInfo;
    }
    
    /**
     *  Permits the setting of the recordInfo for the controller from outside.
     */
    public void setRecordInfo(
                    MOMCFetchedRecordInfo     recordInfo) { 
        // The bitmap editor controller hears about every call, even when the record info is
        // unchanged; the rest runs only when the reference differs (compared with !=, not equals).
        getImageEditorController().setRecordInfo(recordInfo);
        if (_recInfo != recordInfo) {
            if (_recInfo != null) {
                // Detaching from the old record and clearing the remembered bitflags means the
                // first bitflags check for the new record compares against null.
                _recInfo.record().removeFieldValueListener(_fieldValueListener);
                setLastBitflags(null);
            }
    
            // The info view is updated after _recInfo changes, so anything it reads back through
            // this controller sees the new record.
            _recInfo = recordInfo;
            
            ((MOMCImageEditor)imageEditor()).getImageInfoView().setRecordInfo(recordInfo);
            
            if (recordInfo != null) {
                // READY_STATE is set first and replaced by LOADING_STATE once the fetch starts;
                // NOT_READY_STATE means no record.
                setState(READY_STATE);
                
                // Only when the preview preference is on (default false) is the renderable's small
                // thumbnail, in the window's color space, shown while the full thumbnail is
                // fetched.
                if (getLoadingPreferences().getBoolean(PREVIEW_SMALL_THUMB_PROP, PREVIEW_SMALL_THUMB_DEFAULT)) {
                    configureViewForData(recordInfo.getRenderable().thumbnail(getColorSpace()));
                }

                fetchRecordDataIfNeeded(recordInfo);

                // The listener is added after the fetch is queued; from then on field events on
                // this record drive bitflagsMightHaveChanged.
                recordInfo.record().addFieldValueListener(_fieldValueListener);
            }
            else {
                // With no record the state is not-ready and any progress overlay is hidden.
                setState(NOT_READY_STATE);
                setDisplayProgressIndicator(false);
            }
        }
    }
    
    public void terminate() {
        // Terminates and drops the bitmap editor controller; a later getImageEditorController call
        // creates a new one.
        if (_imageEditorController != null) {
            _imageEditorController.terminate();
            _imageEditorController = null;
        }
    }
    
    
    ////////
    //
    //  Accessing sub-controllers
    //
    ////////
    /**
     *  Returns the image editor view for the controller. The image editor view
     *  is responsible for the content.
     */
    public MOMCImageEditorView imageEditor() {
        // Created on first use; its info view gets the connection doc window's thumbnail
        // enhancement manager, so connectionDocWindow() must resolve to a window at that point.
        if (_imageEditor == null) {
            _imageEditor = new MOMCImageEditor();

            ((MOMCImageEditor)_imageEditor).getImageInfoView().setThumbnailEnhancementManager(
                                            connectionDocWindow().thumbnailEnhancementManager());
        }
        return _imageEditor;
    }
    
    
    /**
     *  Returns the image editor controller. 
     */
    public MOMCBitmapImageEditorController getImageEditorController() {
        if (_imageEditorController == null) {
            // The save controller comes from the connection doc realm found for this controller's
            // realm, and the navigation provider from the object editor manager on the window
            // controller's realm.
            MOMCConnectionDocRealm docRealm = MOMCConnectionDocRealm.connectionDocRealmForRealm(uiRealm());
            _imageEditorController = new MOMCBitmapImageEditorController(
                        uiRealm(), getWindowController(), getDocWindow(),
                        docRealm.saveController(), imageEditor(), 
                        getImageEditorPreferencesForWindow(getDocWindow()),
                        getObjectEditorManager().getRecordNavigationProvider());
        }
        
        return _imageEditorController;
    }
    
    
    ////////
    //
    //  Subclass overrides
    //
    ////////
    protected void bitflagsMightHaveChanged() {
        // If the bitflags field has a new value then we might need to update
        // the thumbnail. This method is invoked when bitflags might have
        // changed.
        MOMCFetchedRecordInfo recordInfo = recordInfo();
        // A refetch happens only when the live bitflags value is non-null and not equal to the
        // value remembered from the last shown fetch. For example, remembered 4 and now 6 starts a
        // fetch, while now 4 or now null does not. Errors reading the field are printed and
        // swallowed.
        if (recordInfo != null) {
            try {
                Object curBitflags = recordInfo.record().valueForField(BITFLAGS_FIELD);
                if (curBitflags != null && !curBitflags.equals(getLastBitflags())) {
                    fetchRecordDataIfNeeded(recordInfo);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    protected MOMCConnectionDocWindow connectionDocWindow() {
        MODocWindow docWin = getDocWindow();
        // Prefers the editor's own window when it is a connection doc window; otherwise asks the
        // window controller for one.
        if (docWin instanceof MOMCConnectionDocWindow) {
            return (MOMCConnectionDocWindow)docWin;
        }
        return getWindowController().getConnectionDocWindow();
    }
    
    /**
     *  Checks to determine whether a fetch of the data is required, begins one
     *  on a background thread if needed.
     */
    protected void fetchRecordDataIfNeeded(
                    MOMCFetchedRecordInfo     recordInfo) {            
        // The progress overlay and LOADING_STATE are applied on every call, even when a fetch for
        // this record is already running.
        setDisplayProgressIndicator(shouldUseProgressIndicator());
        setState(LOADING_STATE);
        
        // The set holds only the record now being fetched. A new id purges the runner's tasks and
        // clears the set, so only the latest record's fetch stays queued. For example, while
        // record 7 is fetching, selecting 9 purges the runner and leaves {9}, and a repeat request
        // for 9 adds nothing.
        synchronized(_fetchingThumbForRecordIdSet) {
            Long recId = new Long(recordInfo.record().identifier());
            if (!_fetchingThumbForRecordIdSet.contains(recId)) {
                MOTaskRunner runner = taskRunner();
                runner.purgeTasks();
                _fetchingThumbForRecordIdSet.clear();
                _fetchingThumbForRecordIdSet.add(recId);
                runner.addTask(new _ThumbnailFetcher(this, recordInfo.record()));
            }
        }
    }
    
    /**
     *  Returns the value of the "imageEditorPrefs" client property value.
     */
    protected Preferences getImageEditorPreferencesForWindow(MODocWindow window) {
        // A null window yields null preferences; otherwise the content pane's client property is
        // read, which is null if never set, and the cast requires the content pane to be a
        // JComponent.
        if (window == null) {
            return null;
        }
        JComponent contentPane = (JComponent)window.getContentPane();
        Preferences prefs = (Preferences)contentPane.getClientProperty("imageEditorPrefs");
        
        return prefs;
    }
    
    /**
     *  Returns the "lastBitflags" value, the value returned by "bitflags" field
     *  of the recordInfo.record().
     */
    protected Object getLastBitflags() {
        return _lastBitflags;
    }
    
    /**
     *  Returns the preferences for loading.
     */
    protected Preferences getLoadingPreferences() {
        // Looked up from the user preferences on every call, so preference changes take effect on
        // the next record.
        return uiRealm().preferencesManager().userPreferences().node(LOADING_PREFS_NODE);
    }
    
    /**
     *  Returns the object editor manager stored as a property of the window
     *  controller's realm.
     */
    protected MOMCObjectEditorManager getObjectEditorManager() {
        // Read from the window controller's realm, not this controller's own realm, and cast
        // without a type check.
        return (MOMCObjectEditorManager)getWindowController().uiRealm().getProperty("objectEditorManager");
    }
    
    /**
     *  Returns the progress overlay view. Used to indicate the progress.
     */
    protected MOMCProgressOverlayView getProgressOverlay() {
        // Created on first use and reused, so the visibility test in setDisplayProgressIndicator
        // always looks at the same overlay.
        if (_progressOverlay == null) {
            _progressOverlay = new MOMCProgressOverlayView();
        }
        return _progressOverlay;
    }
    
    protected void setState(
                    int                       state) {
        // Known states: NOT_READY_STATE no record, READY_STATE shown or ready, LOADING_STATE
        // fetching.
        System.err.println("MOMCImageObjectEditorController.setState(): STATE = " + state);
        
        // Stored without any check of the value; each change is also printed to standard error.
        _state = state;
    }
    
    /**
     *  The task runner used for background thumbnail fetches.
     */
    protected MOTaskRunner taskRunner() {
        // One runner per controller, created with the instance and shared by record fetches and
        // colour-profile refetches.
        return _taskRunner;
    }
    
    /**
     *  Called on the event dispatch thread when the controller has data to
     *  display. The data is expected to be a BufferedImage (or null).
     */
    protected void configureViewForData(
                    Object                    data) {
        // The data is cast to BufferedImage, so any other non-null type fails with
        // ClassCastException. Null is passed on to the editor controller but skips validation, the
        // ready-state task and the size log.
        MOMCBitmapImageEditorController editorController = getImageEditorController();
        editorController.setImage((BufferedImage)data);
        if (data != null) {
            imageEditor().validate();
            // READY_STATE is set only after the editor has actually painted the new image.
            setReadyStateOnRepaint();
            Image img = (Image)data;
            System.err.println("MOMCImageObjectEditorController.configureViewForData(): "
                                        + "Thumb size = (" + img.getWidth(null)
                                        + ", " + img.getHeight(null) + ")");
        }
    }
    
    /**
     *  Sets the "lastBitflags" value, the value returned by "bitflags" field
     *  of the recordInfo.record(). 
     */
    protected void setLastBitflags(
                    Object                    bitflags) {
        _lastBitflags = bitflags;
    }
    
    /**
     *  Sets whether or not the view displays the progress indicator.
     */
    protected void setDisplayProgressIndicator(
                    boolean                   flag) {
        // Acts only when the requested visibility differs from the overlay's current one; showing
        // places the overlay above the image editor.
        if (flag != getProgressOverlay().isVisible()) {
            if (flag) {
                getProgressOverlay().showAboveComponent(imageEditor());
            }
            else {
                getProgressOverlay().setVisible(false);
            }
        }
    }
    
    protected void setReadyStateOnRepaint() {
        // The record is captured now, and the paint task sets ready only if that record (by
        // equals) is still current when it runs, so a paint after switching records leaves the
        // state alone. A current record info is required here.
        final MOMCImageEditor imgEditor = (MOMCImageEditor)imageEditor();
        final MOMCRecordInterface record = recordInfo().record();
        imgEditor.addPaintTask(new Runnable() {
            public void run() {
                MOMCRecordInterface curRecord = null;
                MOMCFetchedRecordInfo recInfo = recordInfo();
                if (recInfo != null) {
                    curRecord = recInfo.record();
                }
                if (record.equals(curRecord)) {
                    setState(READY_STATE);
                }
            }
        });
        imgEditor.repaint();
    }
    
    /**
     *  Returns the preference for whether or not to display a progress indicator.
     */
    protected boolean shouldUseProgressIndicator() {
        // Defaults to false, so no overlay is shown unless the user preference enables it.
        return getLoadingPreferences().getBoolean(PROGRESS_INDICATOR_PROP, PROGRESS_INDICATOR_DEFAULT);
    }
    
    
    ////////
    //
    //  Inner Classes
    //
    ////////
    /**
     *  Makes sure the controller is properly updated in terms of values in the
     *  fields.
     */
    private class _FieldValueListener extends MOMCFieldValueAdapter {
        /**
         * A bulk update always re-checks bitflags on the event dispatch thread, running inline
         * when already on it and posting otherwise.
         */
        public void allFieldsDidUpdate(
                        MOMCFieldValueEvent   e) {
            if (SwingUtilities.isEventDispatchThread()) {
                bitflagsMightHaveChanged();
            } 
            else {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        bitflagsMightHaveChanged();
                    }
                });
            }
        }
        
        public void fieldValueChanged(
                        final MOMCFieldValueEvent e) {
            // Single-field events take the same thread hop before checking the field name.
            if (SwingUtilities.isEventDispatchThread()) {
                _checkForBitflagsUpdate(e);
            } else {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        _checkForBitflagsUpdate(e);
                    }
                });
            }
        }
        
        private void _checkForBitflagsUpdate(
                        MOMCFieldValueEvent   e) {
            String fieldName = e.getField().getName();
            // The name matches case-insensitively, so a field named BITFLAGS or Bitflags also
            // triggers the check.
            if (BITFLAGS_FIELD.equalsIgnoreCase(fieldName)) {
                bitflagsMightHaveChanged();
            }
        }
    }
    
    /**
     *  Task for fetching the thumbnail image asynchronously with respect to
     *  the main event dispatch thread.
     */
    private static class _ThumbnailFetcher extends MORunnable {
        /**
         * Held weakly so a queued task does not keep a discarded controller alive; run returns at
         * once if it has been collected.
         */
        private   WeakReference<MOMCImageObjectEditorController>   _controllerRef;
        /**
         * True for colour-profile refetches, which replace the image in place instead of
         * reconfiguring the view and clearing the overlay.
         */
        private   boolean         _updateInPlace;
        private   MOMCRecordInterface   _record;
        /**
         * Written in run and read by the callback posted to the event dispatch thread.
         */
        private   BufferedImage   _thumb;
        /**
         * The bitflags value of the record when the task was created.
         */
        private   Object          _bitflags;
        
        
        public _ThumbnailFetcher(
                        MOMCImageObjectEditorController     controller,
                        MOMCRecordInterface                 record) {
            this(controller, record, false);
        }
        
        public _ThumbnailFetcher(
                        MOMCImageObjectEditorController     controller,
                        MOMCRecordInterface                 record,
                        boolean                             updateInPlace) {
            _controllerRef = new WeakReference<MOMCImageObjectEditorController>(controller);
            _record = record;
            _updateInPlace = updateInPlace;
            try {
                // Captured at creation so the bitflags remembered after display match the value
                // the fetch started from; a read error leaves it null.
                _bitflags = record.valueForField(BITFLAGS_FIELD);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        public void run() {
            final MOMCImageObjectEditorController controller = _controllerRef.get();
            if (controller == null) {
                return;
            }
            try {
                // isRunning is checked before the fetch and again after it, so a task stopped in
                // between posts no update.
                if (isRunning()) {
                    // Fetch just the thumbnail.
                    MOMCDiscreteThumbnailFetcher fetcher = new MOMCDiscreteThumbnailFetcher(controller.connection());
                    // The thumbnail is requested in the controller's current color space, resolved
                    // at fetch time.
                    _thumb = fetcher.getThumbnailForRecord(_record, controller.getColorSpace());
                    if (_thumb != null) {
                        Dimension size = new Dimension(_thumb.getWidth(null), _thumb.getHeight(null));
                        System.err.println("MOMCImageController._ThumbnailFetcher.run(): Acquired image of size: " + size);
                    }
                    
                    if (isRunning()) {
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                
                                MOMCFetchedRecordInfo recInfo = controller.recordInfo();
                                MOMCRecordInterface curRecord = null;
                                if (recInfo != null) {
                                    curRecord = recInfo.record();
                                }
                                
                                // The result is applied only if this record is still the one
                                // shown, so a late thumbnail for an earlier selection is dropped.
                                if (_record.equals(curRecord)) {
                                    if (_updateInPlace) {
                                        controller.getImageEditorController().updateImageInPlace(_thumb);
                                    }
                                    else {
                                        // Hiding the overlay before configuring the view means the
                                        // progress indicator disappears as the new image is set.
                                        controller.setDisplayProgressIndicator(false);
                                        controller.configureViewForData(_thumb);
                                    try {
                                            // Records the bitflags this thumbnail was fetched
                                            // with; the check posted next compares the live value
                                            // against it.
                                            controller.setLastBitflags(_bitflags);
                                            // Runs after the record id is released, so a value
                                            // that changed during the fetch is fetched again.
                                            SwingUtilities.invokeLater(new Runnable() {
                                                public void run() {
                                                    controller.bitflagsMightHaveChanged();
                                                }
                                            });
                                    }
                                    catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
            }
            finally {
                // The finally block runs whenever the try is entered, including when the task was
                // stopped or threw, and posts the id release to the event thread after the display
                // callback posted above.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        synchronized(controller._fetchingThumbForRecordIdSet) {
                            Long recId = new Long(_record.identifier());
                            // Removing an id that a newer fetch already cleared from the set has
                            // no effect.
                            controller._fetchingThumbForRecordIdSet.remove(recId);
                        }
                    }
                });
            }
        }
    }
    
    private static class _WindowPropertyChangeListener implements PropertyChangeListener {
        /**
         * Held weakly so the window properties, which keep this listener, do not keep a discarded
         * controller alive.
         */
        private WeakReference<MOMCImageObjectEditorController> _controllerRef;

        public _WindowPropertyChangeListener(
                        MOMCImageObjectEditorController         controller) {
            _controllerRef = new WeakReference<MOMCImageObjectEditorController>(controller);
        }
        
        public void propertyChange(
                        PropertyChangeEvent       evt) {
            MOMCImageObjectEditorController controller = _controllerRef.get();
            MOWindowConfigurationInterface.WindowProperties winProps = (MOWindowConfigurationInterface.WindowProperties)evt.getSource();
            if (controller == null) {
                // Once the controller is collected, the listener unregisters itself from the
                // properties object that fired the event.
                winProps.removePropertyChangeListener(this);
                return;
            }
            
            // Only colorProfile changes act: an in-place refetch for the current record is queued
            // directly on the runner, without the duplicate check of fetchRecordDataIfNeeded.
            if ("colorProfile".equals(evt.getPropertyName())) {
                MOMCFetchedRecordInfo recInfo = controller.recordInfo();
                if (recInfo != null) {
                    controller.taskRunner().addTask(new _ThumbnailFetcher(controller, recInfo.record(), true));
                }
            }
        }
    }
    
    
    ////////
    //
    //  Implementation
    //
    ////////
    private void _init(
                    MODocWindow               docWindow,
                    MOMCDatabaseViewWindowControllerInterface  winController,
                    MOMCFieldUseDescriptorInterface  fieldUseDescriptor) {
        _docWindow = docWindow;
        _winController = winController;
        // Created before any record is set, so setRecordInfo can attach and detach the same
        // listener instance.
        _fieldValueListener = new _FieldValueListener();
        _fieldUseDescriptor = fieldUseDescriptor;
        // Creating the bitmap editor controller here also creates the image editor; its displayed
        // field names are merged into the caller's descriptor.
        _fieldUseDescriptor.addDisplayedFieldNames(getImageEditorController().getFieldUseDescriptor());
        
        // Refetch the thumbnail when the window's color profile changes.
        MOWindowConfigurationInterface.WindowProperties winProps = MOWindowConfigurationFactory.sharedWindowConfiguration().getWindowPropertiesForComponent(_docWindow);
        winProps.addPropertyChangeListener(new _WindowPropertyChangeListener(this));
    }
    
    /**
     *  Returns the color space of the doc window, falling back to that of the
     *  connection doc window.
     */
    protected ColorSpace getColorSpace() {
        MOWindowConfigurationInterface.WindowProperties winProps = MOWindowConfigurationFactory.sharedWindowConfiguration().getWindowPropertiesForComponent(getDocWindow());
        // Tries the doc window's properties first, then the connection doc window's; the result is
        // null when neither has properties or a color space.
        ColorSpace retVal = winProps != null ? winProps.getColorSpace() : null;
        if (retVal != null) {
            return retVal;
        }
        winProps = MOWindowConfigurationFactory.sharedWindowConfiguration().getWindowPropertiesForComponent(connectionDocWindow());
        retVal = winProps != null ? winProps.getColorSpace() : null;
        return retVal;
    }
    
    private Map _getPropertiesMap() {
        // Created on first access so controllers that never use client properties allocate no map.
        if (_propsMap == null) {
            _propsMap = new HashMap();
        }
        return _propsMap;
    }
    
    
    
    ////////
    //
    //  Instance variables
    //
    ////////
    private                   Set               _fetchingThumbForRecordIdSet = new HashSet(4);
    private                   MOMCFieldUseDescriptorInterface       _fieldUseDescriptor;
    private                   _FieldValueListener _fieldValueListener;
    private                   MOMCImageEditorView                   _imageEditor;
    private                   MOMCBitmapImageEditorController                     _imageEditorController;
    /**
     * Bitflags value of the last shown fetch; reset to null whenever the record changes.
     */
    private                   Object            _lastBitflags;
    private                   MOMCProgressOverlayView               _progressOverlay;
    private                   Map               _propsMap;
    private                   MOMCFetchedRecordInfo               _recInfo;
    /**
     * Starts not-ready until a record info is set.
     */
    private                   int               _state = NOT_READY_STATE;
    private                   MOTaskRunner      _taskRunner = new MOTaskRunner();
    private                   MODocWindow       _docWindow;
    private                   MOMCDatabaseViewWindowControllerInterface             _winController;
}
