package com.dalnefen.merlin.client.singleui;

import com.dalnefen.app.MODocWindow;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.fetchers.MOMCFieldUseDescriptorInterface;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.views.MOMCObjectDetailControllerInterface;
import com.dalnefen.merlin.client.views.MOMCRecordNavigationProviderInterface;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCDatabaseCacheFactory;
import com.dalnefen.merlin.core.MOMCDatabaseCacheInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.merlin.core.MOMCRecordSetInterface;
import com.dalnefen.util.MODisposer;
import com.dalnefen.util.MORunnable;
import com.dalnefen.util.MOTaskRunner;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.SwingUtilities;

/**
 * This class keeps an object detail (editor) controller for each object detail factory
 * (registered in the MOMCObjectEditorManager) per window;
 */
public class MOMCObjectEditorManager extends MOUIRealmOwner {

	/**
	 * Force refresh (refetch) of single view detail renderer when reselecting a cached Record.
	 */
	public static final String FORCE_SINGLEVIEW_REFETCH_PROP = "com.dalnefen.merlin.client.singleui.forceRefetch";
	
	//*************************************************************************
	// Constructors
	//*************************************************************************
	/**
	 * Constructor
	 * @param winController the parent database view window controller
	 * @param fieldUseDescriptor the field use descriptor
	 * @param navProvider the record navigation provider
	 */
	public MOMCObjectEditorManager(MOMCDatabaseViewWindowControllerInterface winController,
			MOMCFieldUseDescriptorInterface fieldUseDescriptor,
			MOMCRecordNavigationProviderInterface navProvider) {
		// The window controller must be non-null, as its realm is read before any field is set.
		super(winController.uiRealm());
		_init(winController, fieldUseDescriptor, navProvider);
	}
	
	//*************************************************************************
	// Accessors
	//*************************************************************************
	/**
	 * @return the parent database view window controller
	 */
	public MOMCDatabaseViewWindowControllerInterface getWindowController() {
		return _winController;
	}
	
	/**
	 * @return the connection
	 */
	public MOMCConnectionInterface connection() {
		return getWindowController().connection();
	}
	
	/**
	 * @return the field use descriptor
	 */
	public MOMCFieldUseDescriptorInterface getFieldUseDescriptor() {
		return _fieldUseDescriptor;
	}
	
	/**
	 * @return the navigation provider
	 */
	public MOMCRecordNavigationProviderInterface getRecordNavigationProvider() {
		return _navProvider;
	}
	
	/**
	 * @return true if automatic refetch is not suspended and the system property
	 * com.dalnefen.merlin.client.singleui.forceRefetch (FORCE_SINGLEVIEW_REFETCH_PROP)
	 * is equal to "true" (the default).
	 * @see #isAutomaticRefetchSuspended()
	 * @see #FORCE_SINGLEVIEW_REFETCH_PROP
	 */
	public boolean shouldAutomaticallyRefetch() {
		if (isAutomaticRefetchSuspended())
			return false;
		// The property is read on every call; any value other than a case-insensitive "true" turns
		// automatic refetch off.
		return
			Boolean.valueOf(System.getProperty(FORCE_SINGLEVIEW_REFETCH_PROP, "true")).booleanValue();
	}
	
	/**
	 * @return true if automatic refetch has been temporarily avoided through
	 * a call to setAutomaticRefetchSuspended(true).
	 * @see #setAutomaticRefetchSuspended(boolean)
	 */
	public boolean isAutomaticRefetchSuspended() {
		return _suspendRefetch;
	}
	
	/**
	 * Set whether automatic refetch is temporarily suspended.
	 * @param isSuspended
	 * @see #isAutomaticRefetchSuspended()
	 */
	public void setAutomaticRefetchSuspended(boolean isSuspended) {
		_suspendRefetch = isSuspended;
	}
	
	/**
	 * @return true if there are refetch tasks pending. False, otherwise.
	 */
	public boolean isRefetching() {
		return getTaskRunner().pendingTaskCount()>0;
	}
	
	/**
	 * Enqueue a _RefetchTask for the recordInfo if it's not currently being refetched and 
	 * if it's not the most recently added task.
	 * @param recordInfo
	 */
	public void refetchRecordIfNeeded(MOMCFetchedRecordInfo recordInfo) {
		// Skips records that are already queued or running, and the record most recently queued,
		// even after that refetch has finished.
		Long recId = new Long(recordInfo.record().identifier());
		if (isRefetchingRecordID(recId) ||
			(_lastRefetchId != null && _lastRefetchId.equals(recId)))
			return;
		_lastRefetchId = recId;
		MOTaskRunner runner = getTaskRunner();
		// Pending tasks for earlier records are discarded, so only the latest selection is
		// refetched.
		synchronized (_refetchingIdSet) {
			if (_queuedRefetchTask != null && !_queuedRefetchTask._started)
				setRefetchingRecordID(_queuedRefetchTask._recId, false);
		}
		runner.purgeTasks();
		_queuedRefetchTask = new _RefetchTask(recordInfo.recordSet(), recordInfo.record());
		runner.addTask(_queuedRefetchTask);
	}

	/**
	 * @return the registered factories
	 */
	public MOMCObjectEditorControllerFactoryInterface[] getObjectEditorFactories() {
		// Returns a copy, so callers may unregister factories while iterating over it.
		return (MOMCObjectEditorControllerFactoryInterface[]) _editorFactories.toArray(new MOMCObjectEditorControllerFactoryInterface[_editorFactories.size()]);
	}
	
	/**
	 * Add a factory.
	 * @param factory the factory to add
	 */
	public void registerObjectEditorFactory(MOMCObjectEditorControllerFactoryInterface factory) {
		_editorFactories.add(factory);
	}
	
	/**
	 * Remove a factory.
	 * @param factory the factory to remove
	 */
	public void unregisterObjectEditorFactory(MOMCObjectEditorControllerFactoryInterface factory) {
		// Editors are terminated before the factory so that none outlives it, and the factory is
		// removed from the list last.
		terminateObjectEditorForFactory(factory);
		factory.terminate();
		_editorFactories.remove(factory);
	}
	
	/**
	 * Returns the editors created for the specified doc window. 
	 * @param docWindow doc window
	 * @return a MOMCObjectEditorControllerInterface array of editors for the
	 * specified doc window
	 */
	public MOMCObjectEditorControllerInterface[] getObjectDetailControllersForWindow(MODocWindow docWindow) {
		// Creates and registers an empty map for a window that has none yet, so the result is
		// never null.
		Map editorsByFactoryMap = getEditorsByFactoryForWindow(docWindow);
		return (MOMCObjectEditorControllerInterface[]) editorsByFactoryMap.values().toArray(new MOMCObjectEditorControllerInterface[editorsByFactoryMap.size()]);
	}

	/**
	 * Return the MOMCObjectEditorControllerInterface which should render the fetched record specified. 
	 * We loop through the factories to get one that implements
	 * isPreferredEditorForRecordInfo(MOMCFetchedRecordInfo info) to return true. If we don't find
	 * any, we use the first compatible factory (one whose canDisplayRecordInfo(MOMCFetchedRecordInfo info)
	 * returns true). 
	 * @param info fetched record
	 * @return the editor, or null if no factory can display the record
	 */
	public MOMCObjectEditorControllerInterface getObjectDetailControllerForRecordInfo(MODocWindow docWindow, MOMCFetchedRecordInfo info) {
		if (docWindow == null || info == null) 
			return null;
		MOMCObjectEditorControllerInterface retVal = null;
		MOMCObjectEditorControllerFactoryInterface preferredFactory = null, compliantFactory = null;
		MOMCObjectEditorControllerFactoryInterface[] factories = getObjectEditorFactories();
		// The loop stops at the first preferred factory; a compliant factory is only remembered
		// when it comes before any preferred one.
		for (int i=0; i<factories.length && preferredFactory == null; i++) {
			MOMCObjectEditorControllerFactoryInterface factory = factories[i];
			if (factory.isPreferredEditorForRecordInfo(info))
				preferredFactory = factory;
			else if (compliantFactory == null 
					 && factory.canDisplayRecordInfo(info))
				compliantFactory = factory;
		}
		if (preferredFactory != null) {
			// we have found an editor that claims preference for the display of
			// the specified fetch info. We are going to cache it. If it has already 
			// been cached, we use it.
			retVal = 
				getEditorControllerForFactory(preferredFactory, docWindow);
		} else if (compliantFactory != null) {
			// no preference was expressed for an editor: let's use the first compliant
			// editor (either already cached, or create and cache a new one).
			retVal = 
				getEditorControllerForFactory(compliantFactory, docWindow);			
		}
		return retVal;
	}
	
	/**
	 * Release (get rid of) all the editors for the specified doc window.
	 * @param window the window
	 */
	public void releaseObjectDetailControllersForWindow(MODocWindow window) {
		Map editorsByFactoryMap = getEditorsByFactoryForWindow(window);
		if (editorsByFactoryMap != null) 
			terminateEditors(editorsByFactoryMap);
	}
	
	/**
	 * Get rid of all the factories (and any editor instances hanging from them) 
	 * for this manager.
	 */
	public void terminate() {
		// Iterates over a copy, since unregistering removes entries from the list.
		MOMCObjectEditorControllerFactoryInterface[] factories = getObjectEditorFactories();
		for (int i=0; i<factories.length; i++) {
			unregisterObjectEditorFactory(factories[i]);
		}
	}
	
	/**
	 * Cause the receiver to instantiate a controller for every registered
	 * Controller factory.
	 */
	public void cacheControllersForWindow(MODocWindow docWindow) {
		MOMCObjectEditorControllerFactoryInterface[] factories = getObjectEditorFactories();
		for (int i=0; i<factories.length; i++)
			getEditorControllerForFactory(factories[i], docWindow);
	}
	
	//*************************************************************************
	// Implementation
	//*************************************************************************
	synchronized protected MOMCDatabaseCacheInterface getBackgroundTaskCache() {
		if (_bgDbCache == null)
			_bgDbCache = MOMCDatabaseCacheFactory.createDatabaseCacheForConnection(connection());
		return _bgDbCache;
	}

	/**
	 * Get the controller list by factory for the specified window.
	 * @param window doc window whose controller list needs to be obtained
	 * @return the controller list by factory 
	 */
	protected Map getEditorsByFactoryForWindow(MODocWindow window) {
		Map retVal = (Map) _editorsMapByWindow.get(window);
		if (retVal == null) {
			final Map editorsByFactoryMap = new HashMap();
			// The map's editors are terminated when the window is disposed; the window is held
			// only as a weak key, so the map can also vanish once the window is collected. The task
			// keeps only the map: through this manager it would keep the window itself.
			MODisposer.sharedDisposer().registerDisposalTask(window, () -> terminateEditors(editorsByFactoryMap));
			_editorsMapByWindow.put(window, editorsByFactoryMap);
			retVal = editorsByFactoryMap;
		}
		return retVal;		
	}
	
	/**
	 * Gets an editor given its factory instance and window.
	 * @param factory the factory instance
	 * @param docWindow the window
	 * @return the editor
	 */
	protected MOMCObjectEditorControllerInterface getEditorControllerForFactory(MOMCObjectEditorControllerFactoryInterface factory,
			MODocWindow docWindow) {
		Map editorsByFactoryMap = getEditorsByFactoryForWindow(docWindow);
		MOMCObjectEditorControllerInterface retVal = (MOMCObjectEditorControllerInterface) editorsByFactoryMap.get(factory);
		if (retVal == null) {
			// The created controller is cast to the editor interface, so factories must return
			// objects that implement it.
			retVal = (MOMCObjectEditorControllerInterface) factory.createObjectDetailController(uiRealm(), getWindowController(), docWindow, getFieldUseDescriptor());
			editorsByFactoryMap.put(factory, retVal);
		}
		return retVal;
	}
	
	/**
	 * @return the task runner
	 */
	protected MOTaskRunner getTaskRunner() {
		if (_taskRunner == null) {
			// Created lazily; the name includes the connection for identification.
			_taskRunner = new MOTaskRunner("MOMCController task runner: "+connection().toString());
		}
		return _taskRunner;
	}
	
	/**
	 * @param recId identifier
	 * @return true if recId is among the list of recordIds being refetched.
	 */
	protected boolean isRefetchingRecordID(Number recId) {
		synchronized (_refetchingIdSet) {
			return _refetchingIdSet.contains(recId);
		}
	}
	
	
	/**
	 * Either adds or removes recId to and from the list of recordIds being refetched.
	 * @param recId
	 * @param isRefetching true for add, false for remove.
	 */
	protected void setRefetchingRecordID(Number recId, boolean isRefetching) {
		synchronized (_refetchingIdSet) {
			if (isRefetching)
				_refetchingIdSet.add(recId);
			else
				_refetchingIdSet.remove(recId);
		}		
	}
	
	/**
	 * Get rid of all the editors represented in the editorsByFactory Map.
	 * @param editorsByFactoryMap a Map of editors by factory
	 */
	protected static void terminateEditors(final Map editorsByFactoryMap) {
		if (editorsByFactoryMap == null)
			return;
		Collection values = editorsByFactoryMap.values();
		final MOMCObjectDetailControllerInterface[] editors;
		// Snapshot and clear under the map lock, so editors are terminated once, outside the lock.
		synchronized(editorsByFactoryMap) {
			editors =
				(MOMCObjectDetailControllerInterface[]) values.toArray(new MOMCObjectDetailControllerInterface[values.size()]);
			editorsByFactoryMap.clear();
		}
		if (editors != null && editors.length > 0) {
			Runnable terminateTask = new Runnable() {
				public void run() {
					for (int i=0; i<editors.length; i++) {
						MOMCObjectDetailControllerInterface editor = editors[i];
						editor.setRecordInfo(null);
						editor.terminate();
					}
				}
			};
			// Editors are always terminated on the event dispatch thread, inline when already
			// there.
			if (SwingUtilities.isEventDispatchThread())
				terminateTask.run();
			else
				SwingUtilities.invokeLater(terminateTask);
		}
	}
	
	/**
	 * Terminate and get rid of all the editors (one per window) created by the
	 * factory
	 * @param factory the factory
	 */
	protected void terminateObjectEditorForFactory(MOMCObjectEditorControllerFactoryInterface factory) {
		Iterator iter = _editorsMapByWindow.values().iterator();
		while (iter.hasNext()) {
			Map editorsByFactoryMap = (Map) iter.next();
			MOMCObjectDetailControllerInterface controller = (MOMCObjectDetailControllerInterface) editorsByFactoryMap.get(factory);
			if (controller != null) {
				synchronized (editorsByFactoryMap) {
					editorsByFactoryMap.remove(factory);
				}
				controller.setRecordInfo(null);
				controller.terminate();
			}
		}
	}
	
	//*************************************************************************
	// nested types: _RefetchTask
	//*************************************************************************
	private class _RefetchTask extends MORunnable {
		public _RefetchTask(MOMCRecordSetInterface recordSet,
							MOMCRecordInterface record) {
			// The identifier is marked as refetching as soon as the task is built, so duplicate
			// requests are rejected even while it is only queued.
			_recordSet = recordSet;
			_rec = record;
			_recId = new Long(record.identifier());
			setRefetchingRecordID(_recId, true);
		}
		
		public void run() {
			synchronized (_refetchingIdSet) {
				_started = true;
			}
			try {
				// Purged or stopped tasks do nothing but clear their refetching mark.
				if (isRunning()) {
					MOMCDatabaseCacheInterface dbCache = getBackgroundTaskCache();
					_recordSet.beginExecutionContext();
					_recordSet.setShouldFetchDetailedHitData(true);
					dbCache.refetchRecord(_recordSet, _rec);
					_recordSet.endExecutionContext();
				}
			} finally {
				// Always cleared so a later selection of the same record can be refetched.
				setRefetchingRecordID(_recId, false);
			}
		}
		
		/**
		 * Tasks that are purged before running never reach run, so their identifier is cleared
		 * here.
		 */
		protected void finalize() throws Throwable {
			setRefetchingRecordID(_recId, false);
			super.finalize();
		}
		
		/** recordSet belonging to fetchedRecord */
		private MOMCRecordSetInterface _recordSet;
		/** fetchedRecord to be completely refetched */
		private MOMCRecordInterface _rec;
		/** recId, identifier for _rec */
		private Number _recId;
		/** true once run has been entered */
		private boolean _started;
		@SuppressWarnings("unused")
		private MOTaskRunner _taskRunner;
	}
	//*************************************************************************
	// Implementation 
	//*************************************************************************
	private void _init(MOMCDatabaseViewWindowControllerInterface winController,
					   MOMCFieldUseDescriptorInterface fieldUseDescriptor,
					   MOMCRecordNavigationProviderInterface navProvider) {
		_winController = winController;
		_fieldUseDescriptor = fieldUseDescriptor;
		_navProvider = navProvider;
	}
	//*************************************************************************
	// Attributes
	//*************************************************************************
	/** database view window controller */
	private MOMCDatabaseViewWindowControllerInterface _winController;
	/** field use descriptor (all objectEditors share the same instance) */
	private MOMCFieldUseDescriptorInterface _fieldUseDescriptor;
	/** registered factories */
	private LinkedList _editorFactories = new LinkedList();
	/** maps (weakly) doc window to a Map of editors by factory for the window */
	private Map _editorsMapByWindow = new WeakHashMap();
	/** record navigation provider */
	private MOMCRecordNavigationProviderInterface _navProvider;
	/** task runner for refetching record data in the back ground */
	private MOTaskRunner _taskRunner;
	/** database cache used for refetching record in the background */
	private MOMCDatabaseCacheInterface _bgDbCache;
	/** a Set of the identifiers of the records being refetched */
	private Set _refetchingIdSet = new HashSet();
	/** the last recordId for which a refetch task was started */
	private Number _lastRefetchId; 
	/** the most recently queued refetch task */
	private _RefetchTask _queuedRefetchTask;
	/** should autoRefetch be suspended for a while? */
	private boolean _suspendRefetch;
}
