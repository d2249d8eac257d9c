package com.dalnefen.merlin.client.singleui.movieeditor;

import com.dalnefen.app.MODocWindow;
import com.dalnefen.app.MONotification;
import com.dalnefen.app.MONotificationManager;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.app.osnative.MOWindowConfigurationFactory;
import com.dalnefen.app.osnative.MOWindowConfigurationInterface;
import com.dalnefen.media.MOAbstractMovieContainer;
import com.dalnefen.media.MOAbstractMovieManager;
import com.dalnefen.media.MOMediaControlsPanel;
import com.dalnefen.media.MOMediaException;
import com.dalnefen.media.MOMovieContainerEvent;
import com.dalnefen.media.MOMovieContainerListenerInterface;
import com.dalnefen.media.MOMovieInterface;
import com.dalnefen.media.MOMovieManagerInterface;
import com.dalnefen.media.MORtspStreamHandler;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.fetchers.MOMCFieldUseDescriptorInterface;
import com.dalnefen.merlin.client.fetchers.MOMCRenderableRecord;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.kernel.MOMCQueryDatabaseView;
import com.dalnefen.merlin.client.singleui.MOMCObjectEditorControllerInterface;
import com.dalnefen.merlin.client.singleui.MOMCObjectEditorManager;
import com.dalnefen.merlin.client.views.MOMCProgressOverlayView;
import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCConnectionException;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCInvalidFieldException;
import com.dalnefen.merlin.core.MOMCOutputManagerInterface;
import com.dalnefen.merlin.core.MOMCQueryHitDetailsInterface;
import com.dalnefen.merlin.core.MOMCQueryHitInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.merlin.core.MOMCRecordSetInterface;
import com.dalnefen.merlin.core.MOMCTimeCodeInterface;
import com.dalnefen.merlin.core.MOMCTimeLimitedOperation;
import com.dalnefen.merlin.core.MOMCVideoProxyDescriptionInterface;
import com.dalnefen.merlin.core.MOMCVideoProxyInterface;
import com.dalnefen.util.MOLogger;
import com.dalnefen.util.MORunnable;
import com.dalnefen.util.MOTaskRunner;

import java.awt.Component;
import java.awt.Image;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.color.ColorSpace;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class MOMCMovieObjectEditorController extends MOUIRealmOwner implements MOMCObjectEditorControllerInterface {

    /***************************************************************************
     * CONSTANTS
     **************************************************************************/
 
    // stream preference property key strings
    public static final String STREAM_PREFS_NODE = "/singleui_MovieView/Stream";
    public static final String PROXYURLFIELD_PROP = "ProxyUrlField";
    public static final String PROXYURLHTTP_FIELD = "proxyurlhttp";
    public static final String PROXYURL_FIELD = "proxyurl";
    public static final String PROXYURLFIELD_SYS_PROP = "singleui_movieview.stream.proxyurlfield";

    /***************************************************************************
     * CONSTRUCTION
     **************************************************************************/
	
    /**
     * DESIGNATED CONSTRUCTOR.
     *
     * @param winController
     * @param docWindow
     * @param fieldUseDescriptor
     */
    public MOMCMovieObjectEditorController(MOMCDatabaseViewWindowControllerInterface winController, MODocWindow docWindow, MOMCFieldUseDescriptorInterface fieldUseDescriptor) {
	super(winController.uiRealm());
	
	//---------- Initialize State
	_init(winController, docWindow, fieldUseDescriptor);
    }

    /**
     * Get the record window controller for this object editor controller.
     */
    public MOMCDatabaseViewWindowControllerInterface getWindowController() {
	return _winController;
    }

    /**
     * Get the connection associated with this object editor controller.
     */
    public MOMCConnectionInterface connection() {
	return getWindowController().connection();
    }

    /**
     * Get the merlin object editor manager for this object editor controller.
     */
    public MOMCObjectEditorManager getObjectEditorManager() {
	return (MOMCObjectEditorManager)getWindowController().uiRealm().getProperty("objectEditorManager");
    }

    /**
     * Get the movie controller preferences object for this object editor controller's connection.
     */
    public MOMCMovieControllerPreferences getPreferences() {
	if (_prefsObj == null)
	    _prefsObj = new MOMCMovieControllerPreferences(uiRealm());
	return _prefsObj;
    }

    /**
     * Get the field use descriptor for the object editor controller.
     */
    public MOMCFieldUseDescriptorInterface getFieldUseDescriptor() {
        return _fieldUseDescriptor;
    }
    
    /** Get the current state of the object editor controller. */
    public int getState() {
	return _state;
    }

    /** Get the value associated with a client property of this controller. */
    public Object getClientProperty(String key) {
	return _getPropertiesMap().get(key);
    }
	
    /** Set a value for a client property on this controller. */
    public void putClientProperty(String key, Object value) {
	// A null value removes the key, so a stored null never shows up as a present entry.
	if (value != null)
	    _getPropertiesMap().put(key, value);
	else
	    _getPropertiesMap().remove(key);
    }

    //**************************************************************************
    //********************** MOMCObjectEditorControllerInterface methods *******
    //**************************************************************************

    /**
     * Returns a component which displays this object editor
     * controller's interface to the contents of a record.
     */
    public JComponent detailView() {
	return movieView();
    }

    /**
     * Get the record info object currently being displayed by the object editor controller.
     */
    public MOMCFetchedRecordInfo recordInfo() {
	return _recInfo;
    }

    /**
     * Set the record info object for the object editor controller to display.
     */
    public void setRecordInfo(MOMCFetchedRecordInfo recordInfo) {
	// A null record info resets everything: the state, the hit details, the movie (which cancels
	// any output request) and the poster.
	if (recordInfo == null) {
	    _state = NOT_READY_STATE;
	    _recInfo = null;
	    setQueryHitDetails(null);
	    configureViewForData(null);
	    getPosterLoader().setRecordInfo(null);
	} else if ((_recInfo == null) || (! _recInfo.equals(recordInfo))) {
	    _recInfo = recordInfo;
	    // The old hit listener is detached before the list model is cleared, so clearing the model
	    // fires no navigation.
	    if (_hitSelectionListener != null) {
		movieHitNavigator().movieHitsList().getSelectionModel().removeListSelectionListener(_hitSelectionListener);
		_hitSelectionListener = null;
	    }
	    movieHitNavigator().movieHitsList().setModel(null);
	    getPosterLoader().setRecordInfo(recordInfo);
	    acquireMovieForRecord(recordInfo);
	}
    }

    //**************************************************************************
    //******************************** Movie Editor Methods ********************
    //**************************************************************************
    
    public MOMovieInterface getMovie() { return _movie; }

    public void setMovie(MOMovieInterface movie) {
	MOAbstractMovieContainer movieContainer = getMovieContainer();
	if (movieContainer == null)
	    return;

	// Nothing is replaced when the same movie is set again. Visibility and the container's movie
	// are still reapplied below.
	if (movie != _movie) {
	    MOMCMovieView movieView = movieView();
	    if (movieView == null)
		return;

	    if (_movie != null) {
		if (movie != null) {
		    // The volume is saved only when one movie replaces another, and it is restored onto
		    // the container for the new movie.
		    getPreferences().setMovieVolume(_movieContainer.getVolume());
		    movieEditorController().setMovieContainer(null);
		    movieView.setEditControlsView(null);
		}
		// The outgoing movie is always terminated, including when it is cleared to null.
		_movie.terminate();
	    }
	    _movie = movie;
	    if (movie != null) {
		_state = READY_STATE;
		MOMCMovieEditorController controller = movieEditorController();

		// A non-null movie assumes a current record info. recordInfo() must not be null here.
		controller.setRecord(recordInfo().record());
		movieView.setEditControlsView(controller.getMovieEditorPanel());
		try {
		    movieContainer.setVolume(getPreferences().getMovieVolume());
		} catch (MOMediaException me) {
		    me.printStackTrace();
		}
	    } else {
		_state = NOT_READY_STATE;
		movieView.setEditControlsView(null);
		movieContainer.setVisible(false);
	    }
	    // The container is handed to the editor controller only after the edit controls view has
	    // been installed.
	    if (movie != null)
		movieEditorController().setMovieContainer(movieContainer);
	}
	movieContainer.setVisible(movie != null);
	movieContainer.setMovie(movie);
    }

    //********************** Cleanup Methods *********************************

    public void terminate() {
	if (_movieEditorController != null)
	    _movieEditorController.terminate();
	// Clearing the movie before the container lets the movie be terminated while its container
	// still exists.
	setMovie(null);
	setMovieContainer(null);
	unregisterNotificationListener();
    }

    //******************************** Movie Editor UI Methods **********************

    public MOMCMovieView movieView() {
	if (_movieView == null) {
	    _movieView = new MOMCMovieView(uiRealm());
	    _movieView.invalidate();
	}
	return _movieView;
    }

    public MOMCMovieEditorController movieEditorController() {
	if (_movieEditorController == null) {
	    _movieEditorController = new MOMCMovieEditorController(uiRealm(), getWindowController(), movieManager());
	    // From here on, movieManager() returns the editor controller's manager.
	    setMovieManager(_movieEditorController.getMovieManager());
	}
	return _movieEditorController;
    }

    //******************************** Movie Editor Methods **********************

    public MOMCMovieHitsView movieHitNavigator() {
	if (_hitNavigator == null)
	    _hitNavigator = new MOMCMovieHitsView(uiRealm());
	return _hitNavigator;
    }

    public MOAbstractMovieContainer getMovieContainer() { return _movieContainer; }

    public MOMCQueryHitDetailsInterface getQueryHitDetails() { return _queryHitDetails; }

    public void setQueryHitDetails(MOMCQueryHitDetailsInterface hitDetails) {
	if ((_queryHitDetails == null) || (! _queryHitDetails.equals(hitDetails))) {
	    MOMCMovieView mView = movieView();
	    MOMCMovieHitsView navigator = movieHitNavigator();

	    if (_queryHitDetails != null) {
		if (_hitSelectionListener != null) {
		    navigator.movieHitsList().getSelectionModel().removeListSelectionListener(_hitSelectionListener);
		    _hitSelectionListener = null;
		}
		navigator.movieHitsList().setModel(null);
		navigator.setMovieContainer(null);
		mView.setHitNavigationView(null);
	    }
	    _queryHitDetails = hitDetails;
	    if (hitDetails != null) {
		navigator.movieHitsList().setModel(new MOMCMovieHitsModel(hitDetails));
		navigator.setMovieContainer(getMovieContainer());
		mView.setHitNavigationView(navigator);
		
		navigator.movieHitsList().clearSelection();
		_hitSelectionListener = new _HitSelectionListener();
		navigator.movieHitsList().getSelectionModel().addListSelectionListener(_hitSelectionListener);
	    }
	}
    }

    public void navigateToHit(MOMCQueryHitInterface hit) {
	// A null hit, or a hit without a time code, leaves the play position unchanged.
	if (hit == null)
	    return;
	
	MOAbstractMovieContainer movieContainer = getMovieContainer();
	MOMCTimeCodeInterface timeCode = hit.getTimeCode();
	
	if ((movieContainer != null) && (timeCode != null)) {
	    try {
		movieContainer.setPlayTime(getPlayTimeForTimeCode(timeCode));
	    } catch (MOMediaException me) {
		me.printStackTrace();
	    }
	}
    }

    //**************************************************************************
    //*************************** Subclassable Methods *************************
    //**************************************************************************

    // AUXILIARY CLASS

    private static class _MoviePreparer extends MORunnable {

	public _MoviePreparer(MOMCMovieObjectEditorController controller, MOMCConnectionInterface connection, MOMCRecordSetInterface recordSet, MOMCFetchedRecordInfo recordInfo, MOMovieManagerInterface movieMgr, boolean shouldFetchHits) {
	    _connection = connection;
	    _controller = controller;
	    _movieMgr = movieMgr;
	    _recordInfo = recordInfo;
	}

	public MOMCConnectionInterface getConnection() { return _connection; }
	public MOMovieManagerInterface getMovieManager() { return _movieMgr; }
	public MOMCFetchedRecordInfo getRecordInfo() { return _recordInfo; }
	public MOMCRecordInterface getRecord() { return getRecordInfo().record(); }

	public void abort() {
	    stop();
	}
	
	public void stop() {
	    super.stop();
	    _OutputRequester requester = _requester;
	    if (requester != null)
		requester.stop();
	}

	public URL getMovieURL() throws InterruptedException {
	    URL retVal = null;
	    MOMCRecordInterface record = getRecord();

	    try {	
		String urlPath = _controller.getProxyURLForRecord(record);
		if (urlPath != null)
		    retVal = createURL(urlPath);
	    } catch (MalformedURLException mue) {
		mue.printStackTrace();
	    }
	    return retVal;
	}
	
	public void run() {
	    // A task that was stopped before the runner started it does nothing, not even show the
	    // progress indicator.
	    if (! isRunning())
		return;
	    // Swing components are touched only on the event thread, so the progress indicator is
	    // turned on through invokeLater.
	    SwingUtilities.invokeLater(new Runnable() {
            public void run() {
        	_controller.setDisplayProgressIndicator(true);
            }});
	    try {
		//---------- Always re-fetch proxy URL
		_recordInfo.record().clearValueForField(PROXYURL_FIELD);
		_recordInfo.record().clearValueForField(PROXYURLHTTP_FIELD);
		// Blocks until the editor manager finishes refetching, so the cleared fields are filled
		// again before they are read.
		_controller.awaitRefetch();

		//---------- Attempt to get URL through ordinary fetch process
		_url = getMovieURL();
		// The task may have been stopped while the URL was being fetched. In that case no movie is
		// created and nothing is handed to the UI.
		if (isRunning()) {
		    if (_url != null) {
			try {
			    final MOMovieInterface movie = createMovieWithURL(getMovieManager(), _url);
			    MOMCQueryHitDetailsInterface details = null;
			    
			    //---------- Try to attach query hit details to the movie
			    try {
				// Failing to get the hit details is reported but does not stop the movie. The
				// movie is then shown with no hit navigator.
				details = _controller.getWindowController().recordSet().getQueryHitDetailsForRecord(_recordInfo.record());
			    } catch (Exception e) {
				e.printStackTrace();
				MOUIRealm uiRealm = _controller.uiRealm();
				MONotificationManager.postGeneralErrorNotification(uiRealm, uiRealm, e.getMessage());
			    }
			    
			    final MOMCQueryHitDetailsInterface queryHitDetails = details;
			    //---------- Configure the movie view for the movie
			    SwingUtilities.invokeLater(new Runnable() {
				public void run() {
				    // The bounds are set before the handoff so the view is laid out at the proxy's
				    // size.
				    movie.setMovieBounds(_controller.getBoundsOfMovie(movie));
			    	    _controller.outputCompleteAtURL(_MoviePreparer.this, movie, queryHitDetails);
				}});
			} catch (Exception e) {
			    e.printStackTrace();
			    SwingUtilities.invokeLater(new Runnable() {
				public void run() { _controller.outputFailed(getRecord()); }});
			}
		    } else {  // launch streaming output request
			_OutputRequester requester = new _OutputRequester(_controller, getConnection(), getRecordInfo(), getMovieManager());
			requester._preparer = this;
			_requester = requester;
			if (! isRunning())
			    requester.stop();
			// This does not return until the movie becomes available
			requester.run();
		    }
		}
	    } catch (Throwable t) {
		t.printStackTrace();
	    }
	}

	private MOMCConnectionInterface _connection;
	private MOMCMovieObjectEditorController _controller;
	private MOMovieManagerInterface _movieMgr;
	private MOMCFetchedRecordInfo _recordInfo;
	private URL _url;
	private volatile _OutputRequester _requester;
    }

    // AUXILIARY CLASS

    private static class _OutputRequester extends MORunnable {

	public _OutputRequester(MOMCMovieObjectEditorController controller, MOMCConnectionInterface connection, MOMCFetchedRecordInfo recordInfo, MOMovieManagerInterface movieMgr) {
	    _controller = controller;
	    _movieMgr = movieMgr;
	    _outputManager = connection.outputManager();
	    _recordInfo = recordInfo;
	}

	public MOMovieManagerInterface getMovieManager() { return _movieMgr; }
	public MOMCFetchedRecordInfo getRecordInfo() { return _recordInfo; }
	public MOMCRecordInterface getRecord() { return getRecordInfo().record(); }
	public MOMCOutputManagerInterface outputManager() { return _outputManager; }
	
	public void run() {
	    if (! isRunning())
		return;
	    
	    MOMCOutputManagerInterface om = outputManager();
	    
	    try {
		// The output request is made once. Only creating the movie is retried.
		URL url = om.requestOutputForRecord(getRecord(), om.getStreamOutputTarget());
		// The worker keeps trying the same streaming URL until a movie opens or the task is
		// stopped. Failed attempts are separated by getDelayBetweenOutputAttempts().
		while (isRunning()&& (_movie == null)) {
		    _url = url;
		    
		    //---------- Attempt to create movie at streaming URL
		    try {
			_movie = createMovieWithURL(getMovieManager(), _url);
			MOMCQueryHitDetailsInterface details = null;
			
			//---------- Try to attach query hit details to the movie
			try {
			    details = _controller.getWindowController().recordSet().getQueryHitDetailsForRecord(_recordInfo.record());
			} catch (Exception e) {
			    e.printStackTrace();
			    MOUIRealm uiRealm = _controller.uiRealm();
			    MONotificationManager.postGeneralErrorNotification(uiRealm, uiRealm, e.getMessage());
			}
			
			final MOMCQueryHitDetailsInterface queryHitDetails = details;
			
			//---------- Configure the movie view for the movie
			SwingUtilities.invokeAndWait(new Runnable() {
			    // invokeAndWait keeps this worker blocked until the UI thread has installed the
			    // movie, so the loop ends only after the handoff.
			    public void run() { _controller.outputCompleteAtURL(_preparer, _movie, queryHitDetails); }});
		    } catch (MOMediaException me) {
			me.printStackTrace();
		    }
		    //---------- If media failed to start, wait and re-try
		    if (_movie == null) {
			MOMCMovieObjectEditorController.logger().warning("MOMCMovieObjectEditorController._OutputRequester.run(): WAITING FOR RETRY...");
			_waitForRetry();
		    }
		}
	    } catch (MOMCCanceledException ce) {
		ce.printStackTrace();
		SwingUtilities.invokeLater(new Runnable() {
                    public void run() { _controller.outputRequestWasCanceled(getRecord()); }});
	    } catch (Exception e) {
		e.printStackTrace();
		SwingUtilities.invokeLater(new Runnable() {
	            public void run() { _controller.outputFailed(getRecord()); }});
	    }
	}

	//**************************************************************************
	//********************** Private Methods ***********************************
	//**************************************************************************

	private void _waitForRetry() throws MOMCCanceledException, InterruptedException {
		MOMCOutputManagerInterface om = outputManager();
		int delayMs = _controller.getDelayBetweenOutputAttempts();
		long startTime = System.currentTimeMillis();

		 while (true) {
		     // A cancel from the output manager ends the retry wait with MOMCCanceledException,
		     // which run() reports as a canceled request.
		     if (om.shouldCancel())
			 throw new MOMCCanceledException("The movie output request was canceled.");
		     
		     // Waiting on the run lock in 100 ms slices lets cancellation and stop be noticed
		     // quickly. With the default 10000 ms delay this is about 100 slices.
		     synchronized (runLock()) { runLock().wait(100); }
		     int elapsedTime = (int)(System.currentTimeMillis() - startTime);
		     
		     if (! isRunning() || (elapsedTime >= delayMs))
			 break;
		 }
	}

	private MOMCOutputManagerInterface _outputManager;
	private MOMCMovieObjectEditorController _controller;
	private MOMovieManagerInterface _movieMgr;
	private MOMCFetchedRecordInfo _recordInfo;
	private URL _url;
	private MOMovieInterface _movie;
	private _MoviePreparer _preparer;
    }

    // AUXILIARY CLASS: handles selection events in the hits table
    private class _HitSelectionListener implements ListSelectionListener {
	
	public void valueChanged(ListSelectionEvent e) {
	    // Intermediate events fired while the selection is being dragged are ignored.
	    if (! e.getValueIsAdjusting()) {
		MOMCMovieHitsList list = movieHitNavigator().movieHitsList();
		MOMCMovieHitsModel model = (MOMCMovieHitsModel)list.getModel();
		int index = list.getSelectionModel().getLeadSelectionIndex();
		// The lead index can be -1 when nothing is selected. The model is asked for that element
		// as it is.
		MOMCQueryHitInterface hit = (MOMCQueryHitInterface)model.getElementAt(index);
		long curTime = System.currentTimeMillis();
		    
		navigateToHit(hit);
		// A second selection of the same hit within 500 ms counts as a double click and starts
		// playback. Every selection seeks to the hit first.
		if ((hit != null) && hit.equals(_lastHit) && (curTime - _lastHitTime < 500)) {
		    _startPlayingMovie();
		    // Clearing the last hit makes a third quick selection start a new pair rather than
		    // count again.
		    _lastHit = null;
		} else {
		    _lastHit = hit;
		    _lastHitTime = curTime;
		}
	    }
	}
	
	private void _startPlayingMovie() {
            try {
    		MOAbstractMovieContainer movieContainer = getMovieContainer();
		if (movieContainer != null)
		    movieContainer.setPlaying(true);
            } catch (MOMediaException me) {
        	me.printStackTrace();
            }
	}
	private MOMCQueryHitInterface _lastHit;
	private long _lastHitTime;
    }
	
    // AUXILIARY CLASS
    
    private class _MovieContainerListener implements MOMovieContainerListenerInterface {

	public void movieError(MOMovieContainerEvent event) {
	    String msg = event.getArgument().toString();   // !@#$%^&* Hack, need better UI message
	    MOUIRealm uiRealm = uiRealm();
	    
	    MONotificationManager.postGeneralErrorNotification(uiRealm, uiRealm, msg);
	}
    }
    
    private class _NotificationListener {

	/**  
	 * Respond to the notification that a sheet may be shown.
	 * When the first sheet appears, stop the movie and show
	 * only the poster frame.
	 */
	public void sheetWillBePresented(MONotification notification) {
	    // Sheets can nest, so a counter is kept. Only the first sheet freezes the movie, and only
	    // closing the last one restores it.
	    if (isForRelatedRealm(notification)) {
		if (_nesting == 0)
		    setShowMovieFrameOnly(true);
		_nesting++;
	    }
	}

	/**  
	 * Respond to the notification that sheet presentation
	 * has finished.  Reverse the process defined in
	 * sheetWillBePresented()
	 */
	public void sheetWasHidden(MONotification notification) {
	    if (isForRelatedRealm(notification)) {
		_nesting--;
		if (_nesting == 0)
		    setShowMovieFrameOnly(false);
	    }
	}

	//**************************************************************************
	//********************** Private Methods ***********************************
	//**************************************************************************

	private boolean isForRelatedRealm(MONotification notification) {
	    boolean retVal = false;
	    // Only sheets whose target realm is inside this controller's realm count. A missing target
	    // is ignored.
	    MOUIRealm realm = (MOUIRealm)notification.info().get("target");
	    
	    if (realm != null)
		retVal = realm.isDescendantOf(uiRealm());
	    return retVal;
	}
	
	private int _nesting = 0;
    }

    /**
     * Create a movie for the given URL using the given movie manager.
     */
    protected static MOMovieInterface createMovieWithURL(MOMovieManagerInterface movieMgr, URL url) throws MOMediaException {
	MOMovieInterface retVal = movieMgr.createMovieWithURL(url);
	return retVal;
    }

    /**
     * Create a URL from the given string.  RTSP URLs get a dedicated
     * stream handler.
     */
    protected static URL createURL(String urlStr) throws MalformedURLException {
	URL retVal = null;

	if (urlStr != null) {
	    String protocol = null;
	    // Without a colon there is no protocol, and the string goes to the URL constructor
	    // unchanged, which throws MalformedURLException.
	    int colon = urlStr.indexOf(':');
	    boolean isRtsp = false;

	    if (colon >= 0)
		protocol = urlStr.substring(0, colon);
	    if ((protocol != null) && protocol.equalsIgnoreCase("rtsp")) {
		// parse as http, then rebuild with the rtsp handler
		urlStr = "http" + urlStr.substring(colon);
		isRtsp = true;
	    }
	    retVal = new URL(urlStr);
	    if (isRtsp)
		retVal = new URL("rtsp", retVal.getHost(), retVal.getPort(), retVal.getFile(), new MORtspStreamHandler());
	}
	return retVal;
    }

    /**
     * Start acquiring the movie for the given record.
     */
    protected void acquireMovieForRecord(MOMCFetchedRecordInfo recordInfo) {
	// _state values used here: NOT_READY_STATE means no movie, READY_STATE means a movie is shown,
	// and LOADING_STATE means a movie is being acquired.
	_state = LOADING_STATE;
	startOutputRequestForRecord(recordInfo);
    }
	
    /**
     * This method blocks until we no longer know that we need to
     * refetch the current record.
     */
    protected void awaitRefetch() throws InterruptedException {
	MOMCObjectEditorManager editorManager = getObjectEditorManager();

	// Polls every 50 ms. The loop ends only when refetching stops or the thread is interrupted.
	while (editorManager.isRefetching())
	    Thread.sleep(50);
    }
    
    /**
     * This changes the GUI state of the controller for the given data.
     * If the data is a movie, it is displayed; otherwise any ongoing
     * output request is canceled and the movie is cleared.
     */
    protected void configureViewForData(Object data) {
	MOMovieInterface movie = null;
	
	if (MOMovieInterface.class.isInstance(data)) {
	    movie = (MOMovieInterface)data;
	} else {
	    // cancel any ongoing output request
	    abortOutputRequest(_currentTask);
	    connection().outputManager().cancelOperation();
	    setDisplayProgressIndicator(false);
	}
	setMovie(movie);

	// Deal with the case where the focus used to be in a text field.
	Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
	JComponent mv = movieView();

	// If focus was inside the movie view, for example in a text field of the old editor, it moves
	// back to the view itself.
	if ((mv != null) && mv.isAncestorOf(focusOwner))
	    movieView().requestFocus();
    }

    /** 
     * To provide a customized movie container (JMF or other), simply
     * override this method.
     */
    protected MOAbstractMovieContainer createMovieContainer() {
	MOAbstractMovieContainer movieContainer = null;
	
	try {
	    Class lastClass = MOMediaControlsPanel.getMediaControlsPanelClass();
	    
	    // The controls panel class is a global setting. It is swapped only while this container is
	    // created and then put back, so other containers keep the previous class.
	    MOMediaControlsPanel.setMediaControlsPanelClass(MOMCEditMediaControlsPanel.class);
	    try {
		movieContainer = movieManager().createMovieContainer();
	    } finally {
		MOMediaControlsPanel.setMediaControlsPanelClass(lastClass);
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return movieContainer;
    }

    /**
     * Stop the specified preparer task.  If this stops the current
     * output request, set it to null.  This should always be invoked
     * when a movie preparation has finished.
     */
    protected void finishOutputRequestForRecord(_MoviePreparer moviePrepTask) {
	setDisplayProgressIndicator(false);	
	stopOutputRequest(moviePrepTask);
    }

    /**
     * Return the aspect ratio of the given movie.  If the aspect ratio
     * of the given movie cannot be determined, return null.  Subclasses
     * may override this behavior.
     */
    protected Float getAspectRatioOfMovie(MOMovieInterface movie) {
	Float retVal = null;
	MOMCVideoProxyInterface videoProxy = getVideoProxyForRecord(recordInfo().record());

        if (videoProxy != null) {
	    // !@#$%^&* may need to adjust field name
            logger().info("Video proxy XML follows:\n" + videoProxy.toString());
            try {
        	String w = videoProxy.getValueOfField("width");
        	String h = videoProxy.getValueOfField("height");
        	
        	// A missing width or height, or one that is not an integer, gives null.
        	if ((w != null) && (h != null)) {
        	    int width = Integer.valueOf(w).intValue();
        	    int height = Integer.valueOf(h).intValue();
        	    
        	    // A zero height gives null rather than an infinite ratio. For example, 1920 by
        	    // 1080 gives about 1.778.
        	    if (height != 0)
        		retVal = new Float((float)width / (float)height);
        	}
            } catch (MOMCInvalidFieldException ife) {
        	ife.printStackTrace();
            } catch (NumberFormatException nfe) {
        	nfe.printStackTrace();
            }
        }
        return retVal;
    }

    /**
     * Return the dimensions of the given movie.  If the dimensions
     * of the given movie cannot be determined, return null.  Subclasses
     * may override this behavior.
     */
    protected Rectangle getBoundsOfMovie(MOMovieInterface movie) {
	Rectangle retVal = null;
	MOMCVideoProxyInterface videoProxy = getVideoProxyForRecord(recordInfo().record());

        if (videoProxy != null) {
	    // !@#$%^&* may need to adjust field name
            logger().info("Video proxy XML follows:\n" + videoProxy.toString());
            try {
        	String w = videoProxy.getValueOfField("width");
        	String h = videoProxy.getValueOfField("height");
        	
        	// Non-numeric values give null. The rectangle always has its origin at 0,0.
        	if ((w != null) && (h != null)) {
        	    int width = Integer.valueOf(w).intValue();
        	    int height = Integer.valueOf(h).intValue();
        	    
		    retVal = new Rectangle(0, 0, width, height);
        	}
            } catch (MOMCInvalidFieldException ife) {
        	ife.printStackTrace();
            } catch (NumberFormatException nfe) {
        	nfe.printStackTrace();
            }
        }
        return retVal;
    }

    /**
     * Return the aspect ratio of the current record's thumbnail.  If the
     * aspect ratio cannot be determined, return null.  Subclasses
     * may override this behavior.
     */
    protected Float getAspectRatioOfThumbnail(MOMovieInterface movie) {
	Float retVal = null;
	MOMCFetchedRecordInfo recInfo = recordInfo();

	if (recInfo != null) {
	    // The record is looked up again in the fetched record cache so its current renderable is
	    // used. Either lookup may give null.
	    recInfo = getWindowController().fetchedRecordCache().infoForRecordIdentifier(recInfo.record().identifier());
	    if (recInfo != null) {
		MOMCRenderableRecord renderable = recInfo.getRenderable();
		
		if (renderable != null) {
		    Image thumb = renderable.thumbnail(getColorSpace());
		    
		    // The ratio is taken from the thumbnail's pixel size, for example 160 by 90 gives
		    // about 1.778.
		    if (thumb != null)
			retVal = new Float((float)thumb.getWidth(null) / (float)thumb.getHeight(null));
		}
	    }
	}
	return retVal;
    }

    /**
     * Return the number of milliseconds to delay between output
     * attempts.  Default delay is 10 seconds.
     */
    protected int getDelayBetweenOutputAttempts() {
	return 10000;
    }

    /**
     * Return the play time associated with the given timecode.
     * The play time is the specified timecode offset, in seconds,
     * reduced by 1 second but never below zero.
     */
    protected float getPlayTimeForTimeCode(MOMCTimeCodeInterface timeCode) {
	float retVal = timeCode.getOffsetSeconds();

	// Playback starts one second before the hit so its start is not cut off. An offset of 5.0
	// gives 4.0, and an offset of 0.4 is clamped to 0.
	retVal -= 1.0f;
	if (retVal < 0)
	    retVal = 0;
	return retVal;
    }
    
    /**
     * Get the poster image loader for the object editor controller.
     */
    protected MOMCMoviePosterLoader getPosterLoader() {
	if (_posterLoader == null)
	    _posterLoader = new MOMCMoviePosterLoader(uiRealm(), connection());
	return _posterLoader;
    }

    /**
     * Return the progress indicator for this movie object editor controller.
     */
    protected MOMCProgressOverlayView getProgressOverlay() {
	if (_progressOverlay == null)
	    _progressOverlay = new MOMCProgressOverlayView();
	return _progressOverlay;
    }
	
    /**
     * Return a proxy URL for the given media record.  The field is taken
     * from the stream preferences or the system property, falling back
     * to the plain proxy URL field.
     */
    protected String getProxyURLForRecord(MOMCRecordInterface record) {
	String retVal = null;
	
	try {
	    // The field name comes from the stream preferences, defaulting to "proxyurlhttp". A system
	    // property, if set, overrides it.
	    String prefProxyField = getStreamPreferences().get(PROXYURLFIELD_PROP, PROXYURLHTTP_FIELD);

	    prefProxyField = System.getProperty(PROXYURLFIELD_SYS_PROP, prefProxyField);
	    if (prefProxyField != null)
		retVal = record.stringValueForField(prefProxyField);
            // The plain "proxyurl" field is used whenever the chosen field has no value.
            if (retVal == null)
	        // fall back to plain old "proxyurl"
	        retVal = record.stringValueForField(PROXYURL_FIELD);
	} catch (MOMCInvalidFieldException e) {}
	return retVal;
    }

    /**
     * Return the movie viewer's stream preference node.
     */
    protected Preferences getStreamPreferences() {
	return uiRealm().preferencesManager().userPreferences().node(STREAM_PREFS_NODE);
    }

    /**
     * Return the task runner for the object editor controller.
     */
    protected MOTaskRunner getTaskRunner() {
	if (_taskRunner == null)
	    _taskRunner = new MOTaskRunner(toString());
	return _taskRunner;
    }
	
    /**
     * Get the video proxy for the specified record.  By default,
     * this returns the first video proxy of the record's video
     * proxy description.
     */
    protected MOMCVideoProxyInterface getVideoProxyForRecord(MOMCRecordInterface record) {
	MOMCVideoProxyInterface retVal = null;
	    
	if (record != null) {
	    final MOMCVideoProxyDescriptionInterface proxyDesc = record.getVideoProxyDescription();
	    try {
		MOMCConnectionDocRealm docRealm = MOMCConnectionDocRealm.connectionDocRealmForRealm(uiRealm());				
		// The time limit covers only the proxy lookup and is aborted as soon as the proxies are
		// read. A canceled lookup returns null silently.
		final MOMCTimeLimitedOperation limit = new MOMCTimeLimitedOperation(proxyDesc, docRealm.merlinApplication().getUIOperationTimeout());				
		MOMCVideoProxyInterface[] proxies = proxyDesc.getVideoProxies();
		
		// An empty proxy list gives null, and callers then treat the size as unknown.
		if (proxies.length > 0)
		    retVal = proxies[0];
		limit.abort();
	    } catch (MOMCConnectionException ce) {
		ce.printStackTrace();
	    } catch (MOMCCanceledException ce) {
	    }
	}
	return retVal;
    }

    /**
     * Return whether this controller's progress indicator is displayed.
     */
    protected boolean isDisplayingProgressIndicator() { return getProgressOverlay().isVisible(); }

    /**
     * Return the object editor's logger.
     */
    protected static Logger logger() {
	return MOLogger.sharedLogger();
    }

    /**
     * Get the MOMovieManagerInterface associated with the UI realm of this fetched record editor.
     */
    protected MOMovieManagerInterface movieManager() {
	// The shared manager is looked up only once. If it is null, the error is reported and every
	// later call looks it up and reports again.
	if (_movieManager == null) {
	    MOMovieManagerInterface mgr = MOAbstractMovieManager.sharedMovieManager();
	    
	    setMovieManager(mgr);
	    if (mgr == null) {
		// The notification message falls back to an empty string when neither a throwable nor its
		// message is available.
		String msg = "";
		Throwable t = MOAbstractMovieManager.getSharedMovieManagerThrowable();

		if (t != null)
		    msg = t.getMessage();
		if (msg == null)
		    msg = "";

		MOUIRealm uiRealm = this.uiRealm();
		MONotificationManager.postGeneralErrorNotification(uiRealm, uiRealm, msg);
	    }
	}
	return _movieManager;
    }

    /**
     * Register the notification listener object for this object editor controller at the notification manager.
     */
    protected void registerNotificationListener() {
	uiRealm().notificationManager().addListener(_notificationListener);
    }

    /** Enable or disable the display of the progress control. */
    protected void setDisplayProgressIndicator(boolean flag) {
	// The overlay changes only when the requested state differs from the current one, so repeated
	// calls are harmless.
	if (flag != isDisplayingProgressIndicator()) {
	    if (flag)
	        getProgressOverlay().showAboveComponent(movieView().getMovieEditorContainer());
            else
        	getProgressOverlay().setVisible(false);
	}
    }

    protected void setMovieContainer(MOAbstractMovieContainer movieContainer) {
	if (movieContainer != _movieContainer) {
	    MOMCMovieView movieView = movieView();
	    
	    if (_movieContainer != null) {
		// The old container is terminated before its listener is removed, so error events raised
		// while it shuts down are still reported.
		_movieContainer.terminate();
		_movieContainer.removeMovieContainerListener(_movieContainerListener);
	    }
	    _movieContainer = movieContainer;
	    if (movieContainer != null) {
		movieContainer.addMovieContainerListener(_movieContainerListener);
		// Clearing to null leaves the view's current editor in place. Only a new container
		// replaces it.
		movieView.setMovieEditor(movieContainer);
	    }
	}
    }

    /**
     * Set the MOMovieManagerInterface associated with the UI realm of this fetched record editor.
     */
    protected void setMovieManager(MOMovieManagerInterface movieMgr) {
	_movieManager = movieMgr;
    }

    /**
     * Stop the movie and show only the poster frame, or restore
     * the normal movie display.
     */
    protected void setShowMovieFrameOnly(boolean flag) {
        MOAbstractMovieContainer movieContainer = getMovieContainer();
        
        if (flag) {
            // The movie is paused and the poster shown only while the container is on screen.
            if (movieContainer.isShowing()) {
        	try {
        	    movieContainer.setPlaying(false);
        	} catch (MOMediaException me) {
        	    me.printStackTrace();
        	}
        	movieContainer.showFrameImage(getPosterLoader().getPosterImage());
            }
        } else
            movieContainer.showFrameImage(null);
    }

    /**
     * Un-register the notification listener object for this object editor controller at the notification manager.
     */
    protected void unregisterNotificationListener() {
	uiRealm().notificationManager().removeListener(_notificationListener);
    }

    private void _init(MOMCDatabaseViewWindowControllerInterface winController, MODocWindow docWindow, MOMCFieldUseDescriptorInterface fieldUseDescriptor) {
	_winController = winController;
	_fieldUseDescriptor = fieldUseDescriptor;
	_movieContainerListener = new _MovieContainerListener();
	_notificationListener = new _NotificationListener();
	registerNotificationListener();
	// Creating the editor controller also replaces this controller's movie manager with the editor
	// controller's own. That manager is the one used to build the container on the next line.
	movieEditorController();   // force creation of the movie editor controller
	setMovieContainer(createMovieContainer());
    }

    private void abortOutputRequest(_MoviePreparer moviePrepTask) {
	// The current task is aborted even when a different task is passed in. The given task is then
	// stopped as well.
	if (_currentTask != null)
	    _currentTask.abort();
	stopOutputRequest(moviePrepTask);
    }
    
    protected ColorSpace getColorSpace() { 
	MOWindowConfigurationInterface.WindowProperties winProps = MOWindowConfigurationFactory.sharedWindowConfiguration().getWindowPropertiesForComponent(getWindowController().getConnectionDocWindow());
	
	return (winProps != null) ? winProps.getColorSpace() : null;
    }

    private Map _getPropertiesMap() {
	if (_propsMap == null)
	    _propsMap = new HashMap();
	return _propsMap;
    }
    
    private void outputCompleteAtURL(_MoviePreparer moviePrepTask, MOMovieInterface movie, MOMCQueryHitDetailsInterface hitDetails) {
	// A completion from a preparer that is no longer current is discarded along with its movie.
	if (moviePrepTask != _currentTask) {
	    movie.terminate();
	    return;
	}
	// The order is fixed. The task is finished and the indicator hidden first, then the movie is
	// installed, and only then are hit details attached, because the navigator picks up the movie
	// container when the details are set.
	finishOutputRequestForRecord(moviePrepTask);
	configureViewForData(movie);
	setQueryHitDetails(hitDetails);
    }

    private void outputFailed(MOMCRecordInterface record) {
	// A late failure of an earlier record's request leaves the current request and view alone.
	if ((_currentTask == null) || (_currentTask.getRecord() != record))
	    return;
	finishOutputRequestForRecord(_currentTask);
	configureViewForData(null);
    }

    private void outputRequestWasCanceled(MOMCRecordInterface record) {
	if ((_currentTask == null) || (_currentTask.getRecord() != record))
	    return;
	finishOutputRequestForRecord(_currentTask);
    }

    private void startOutputRequestForRecord(MOMCFetchedRecordInfo recordInfo) {
	stopOutputRequest(_currentTask);
	// Only one preparer is current at a time. The previous one is stopped before its replacement
	// is created.
	_currentTask = new _MoviePreparer(this, connection(), getWindowController().recordSet(), recordInfo, movieManager(), MOMCQueryDatabaseView.class.isInstance(getWindowController().getDatabaseView()));
	MOTaskRunner runner = getTaskRunner();
	// Purging queued tasks keeps a stale preparer for an earlier record from starting after this
	// one.
	runner.purgeTasks();
	runner.addTask(_currentTask);
    }

    private void stopOutputRequest(_MoviePreparer moviePrepTask) {
	if (moviePrepTask == null)
	    return;
	moviePrepTask.stop();
	// The current task is cleared only if it is the one being stopped, so a late finish from an
	// older task cannot drop a newer request.
	if (_currentTask == moviePrepTask)
	    _currentTask = null;
    }

    private Map _propsMap;
    private MOMCMovieControllerPreferences _prefsObj;
    private MOMCDatabaseViewWindowControllerInterface _winController;
    private MOMCFetchedRecordInfo _recInfo;
    private MOMCMoviePosterLoader _posterLoader;
    private MOMCMovieView _movieView;
    private MOAbstractMovieContainer _movieContainer;
    private MOMCMovieEditorController _movieEditorController;
    private _MovieContainerListener _movieContainerListener;
    private _HitSelectionListener _hitSelectionListener;
    private Object _notificationListener;
    
    //----- Support for Movies
    private MOMovieManagerInterface _movieManager;
    private MOMCProgressOverlayView _progressOverlay;
    private MOTaskRunner _taskRunner;
    private _MoviePreparer _currentTask;
    private MOMCFieldUseDescriptorInterface _fieldUseDescriptor;
    private int _state = NOT_READY_STATE;
    private MOMCQueryHitDetailsInterface _queryHitDetails;
    private MOMCMovieHitsView _hitNavigator;
    private MOMovieInterface _movie;
}
