package com.dalnefen.merlin.client.outputui;

import com.dalnefen.app.MONotificationManager;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.util.MOTaskRunner;
import com.dalnefen.views.MOPropertyOwner;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EventListener;
import java.util.EventObject;
import java.util.List;
import java.util.TreeMap;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

/** Interface to a filesystem preferences node.  The targets list node is the
 * preferences node to which all filesystem targets are added using their hashCodes
 * as names. Filesystem target creation is delegated to the target class via the
 * createFilesystemTarget() method.
 * 
 */
public class MOMCFilesystemTargetPreferences extends MOPropertyOwner {


	// constants
	public static final String PATH_KEY = "path";
	public static final String IS_LOADED_PROPERTY = "isLoaded";

	/** Load states of the filesystem targets list.  Loading is done in the
	 * background by my MOTaskRunner.
	 */
	private static final int loadStateNotLoaded = 0;
	private static final int loadStateLoading = 1;
	private static final int loadStateLoaded = 2;

	
	// Prefs event object
	public static class PrefsEvent extends EventObject {
		public static final int TARGETS_CHANGED = 1;

		public PrefsEvent (Object source,int eventID,Object[] targets) {
			super (source);
			_eventId = eventID;
			_targets = targets;
		}

		public int getID() {
			return _eventId;
		}

		public Object[] getTargets() {
			return _targets;
		}
		
		private int _eventId;
		private Object[] _targets;
	}


	// event listener
	public interface PrefsListener extends EventListener {
		public void targetsChanged (PrefsEvent event);
	}


	// methods
	public MOMCFilesystemTargetPreferences(MOUIRealm uiRealm,Class targetClass,Preferences rootPrefs,String filesystemPrefsNode,String targetsListNode) {
		super(uiRealm);
		_init(targetClass,rootPrefs,filesystemPrefsNode,targetsListNode);
	}


	public Preferences rootPreferences() {
		return _rootPrefs;
	}

	
	/** Filesystem object type accessors.
	 * 
	 * @return my filesystem object type.
	 */
	public Class filesystemObjectType() {
		return _fsObjectType;
	}


	/** Get my filesystem preferences for this target.
	 * 
	 * @return my filesystem preferences for this target.
	 */
	public Preferences preferences() {
		if (_fsTargetPrefs == null) {
			_fsTargetPrefs = rootPreferences().node(_filesystemPrefsNode);
		}
		return _fsTargetPrefs;
	}


	/** Test whether or not my filesystem targets list has been loaded.
	 * 
	 * @return true if my filesystem has been loaded.
	 */
	public boolean isLoaded() {
		return getLoadState() == loadStateLoaded;
	}

	
	/** Get the current list of FilesystemTargets in this folder.
	 * If the list has already been loaded, return it. Otherwise, start
	 * loading the list asynchronously and return an empty array.
	 */
	public Object[] getFilesystemTargets() {
		boolean isLoaded = isLoaded();
		if (isLoaded) {
			if (_cachedTargets == null) {
				// The array is built with the runtime target class so callers can cast it to that
				// class's array type. It is cached until the next add, remove or load-state
				// change.
				Object array = _targets.values().toArray(createFilesystemTargetArrayOfSize(_targets.size()));
				_cachedTargets = (Object[])array;
			}
			return _cachedTargets;
		}

		// start loading the target list in the background
		loadFilesystemTargetsInBackground(getTargetListPrefs());

		// Not loaded yet: triggers a background load, which does nothing if one has already
		// started, and returns an empty array for now.
		return createFilesystemTargetArrayOfSize(0);
	}


	public void addTarget(MOMCFilesystemTarget target) {
		if (target == null) {
			return;
		}
		// The in-memory map key is the lower-cased absolute path, while the stored prefs node is
		// named by hashCode(). The two keys can disagree for paths that differ only in case.
		String key = target.path().getAbsolutePath().toLowerCase();
		if (!_targets.containsKey(key)) {
			try {
				// Writes to the store first, so the map changes only if storing succeeded.
				storeFilesystemTarget(getTargetListPrefs(), target);
				_targets.put(key, target);
				_cachedTargets = null;
				notifyListeners();
			}
			catch (BackingStoreException bse) {
				bse.printStackTrace();
			}
		}
	}


	public void removeTarget(MOMCFilesystemTarget target) {
		if (target == null) {
			return;
		}
		
		String key = target.path().getAbsolutePath().toLowerCase();
		if (_targets.containsKey(key)) {
			try {
				deleteFilesystemTarget(getTargetListPrefs(),target);
				_targets.remove(key);
				_cachedTargets = null;
				notifyListeners();
			}
			catch (BackingStoreException bse) {
				bse.printStackTrace();
			}
		}
	}


	/**
	 * Preferences flush wrapper.
	 */
	public void flush() {
		try {
			preferences().flush();
		} catch (BackingStoreException e) {
			e.printStackTrace();
		}
	}

	
	/** Add a new listener to receive changes to the set of filesystem targets.
	 * 
	 * @param l - event listener.
	 */
	public void addListener(PrefsListener l) {
		_eventListeners.add(PrefsListener.class, l);
	}


	/** Remove a listener from the set of filesystem target listeners.
	 * 
	 * @param l - event listener.
	 */
	public void removeListener(PrefsListener l) {
		_eventListeners.remove(PrefsListener.class, l);
	}

	
	/** Update the target set on all listeners.
	 */
	public void notifyListeners() {
		Object[] targets = getFilesystemTargets();
		firePrefsEvent(new PrefsEvent(this, PrefsEvent.TARGETS_CHANGED, targets));
	}
	

	// for the benefit of subclasses
	/** Create a filesystem target with the given path.
	 * 
	 * @param uiRealm - my ui realm.
	 * @param path - path to filesystem resource.
	 * @return a filesystem target with the given path.
	 * @exception InvalidFileException - if the ath does not point to an existing filesystem target.
	 */
	protected MOMCFilesystemTarget createFilesystemTarget(MOUIRealm uiRealm,File path) throws MOMCFilesystemTarget.InvalidFileException {
		MOMCFilesystemTarget retVal = null;
		try {
			Class classObj = filesystemObjectType();

			// invoke the constructor that takes in the path
			Class cArg[] = new Class[]{MOUIRealm.class, File.class};
			// The target class must have a public constructor taking (MOUIRealm, File). Any other
			// failure is printed and null is returned.
			Constructor c = classObj.getConstructor(cArg);
			retVal = (MOMCFilesystemTarget)c.newInstance(new Object[]{uiRealm, path});
		}
		catch (InvocationTargetException ite) {
			Throwable te = ite.getCause();
			// An InvalidFileException thrown by the constructor is unwrapped and rethrown, so
			// callers can skip bad paths.
			if (MOMCFilesystemTarget.InvalidFileException.class.isInstance(te)) {
				throw (MOMCFilesystemTarget.InvalidFileException)te;
			}
			ite.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return retVal;
	}


	/** Create an array of filesystem target nodes from the contents of the given preferences.
	 * 
	 * @param targetsPrefs - my preferences node.
	 * @return an array of filesystem target nodes from the contents of the given preferences.
	 * @exception BackingStoreException - if the target preferences could not be accessed.
	 */
	protected MOMCFilesystemTarget[] createFilesystemTargetsArrayFromPreferences(Preferences targetsPrefs) throws BackingStoreException {
		String[] nodeNames = targetsPrefs.childrenNames();
		List targetsList = new ArrayList(nodeNames.length);
		MOMCFilesystemTarget target;
		for (int i = 0; i < nodeNames.length; i++) {
			target = loadFilesystemTarget(targetsPrefs.node(nodeNames[i]));
			if (target != null) {
				targetsList.add(target);
			}
		}
		return (MOMCFilesystemTarget[])targetsList.toArray(new MOMCFilesystemTarget[targetsList.size()]);
	}


	/** Create a receivers-specific target filesystem array of the given size.
	 * 
	 * @param size - size of array to create.
	 * @return an array of my filesystem object type.
	 */
	protected Object[] createFilesystemTargetArrayOfSize(int size) {
		Class classObj = filesystemObjectType();
		Object[] retVal = (Object[])Array.newInstance(classObj, size);
		return retVal;
	}


	/** Delete the given target from the given preferences node.
	 * 
	 * @param prefs - preferences node in which to do the deletion.
	 * @param target - target to delete.
	 * @exception BackingStoreException - if the target preferences could not be deleted.
	 */
	protected void deleteFilesystemTarget(Preferences prefs, Object target) throws BackingStoreException {
		// Node names come from hashCode(), matching storeFilesystemTarget(). node() creates the
		// node if it is missing, and it is then removed.
		Preferences targetNode = prefs.node("" + target.hashCode());
		if (targetNode != null) {
			targetNode.removeNode();
		}
	}


	/** Give the entire set of filesystem target listeners the given event.
	 * 
	 * @param event - event to publish.
	 */
	protected void firePrefsEvent(PrefsEvent event) {
		Object[] listeners = _eventListeners.getListenerList();
		// EventListenerList stores alternating (class, listener) pairs. Walking backwards notifies
		// the most recently added listeners first.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == PrefsListener.class) {
        		((PrefsListener)listeners[i + 1]).targetsChanged(event);
        	}
        }
	}


	/** Get my load state.
	 * 
	 * @return my load state.
	 */
	protected int getLoadState() {
		return _loadState;
	}


	/** Get the filesystem targets list prefs node.  The children of this node
	 * are used to store the filesystem targets.
	 * 
	 * @return the filesystem targets list prefs node.  The children of this node
	 * are used to store the filesystem targets.
	 */
	protected Preferences getTargetListPrefs() {
		// Always re-fetched, which also sets the _targetListPrefs field used by
		// loadFilesystemTargets().
		_targetListPrefs = preferences().node(_targetsListNode);
		return _targetListPrefs;
	}


	/** Get a reference to this folder's task runner.
	 * 
	 * @return a reference to this folder's task runner.
	 */
	protected MOTaskRunner getTaskRunner() {
		if (_taskRunner == null) {
			_taskRunner = new MOTaskRunner(this.toString());
		}
		return _taskRunner;
	}


	/** Load the given filesystem target from the given prefs node.
	 * 
	 * @param node - Preferences node that just contains a filesystem target path key
	 * @return a filesystem target based on the information in the given node.
	 * @exception BackingStoreException - if the information in the node could not be loaded.
	 */
	protected MOMCFilesystemTarget loadFilesystemTarget(Preferences node) throws BackingStoreException {
		MOMCFilesystemTarget retVal = null;
		try {
			// A missing key yields "", not null, so an empty path still reaches
			// createFilesystemTarget().
			String pathName = node.get(PATH_KEY, "");
			if (pathName != null) {
				File path = new File(pathName);
				retVal = createFilesystemTarget(uiRealm(), path);
			}
		}
		catch (MOMCFilesystemTarget.InvalidFileException ife) {
			/* do nothing */
		}
		return retVal;
	}


	/** Replace the contents of the target list prefs node with the given filesystem targets.
	 * 
	 * @param targets - an array of MOMCFilesystemTarget objects
	 */
	protected void loadFilesystemTargets(MOMCFilesystemTarget[] targets) throws BackingStoreException {
		// clear the keys of the target list preferences node
		_targetListPrefs.clear();
		
		// add the targets
		for (int i = 0; i < targets.length; i++) {
			addTarget(targets[i]);
		}
	}


	/** Load this tab's filesystem targets in the background.
	 * 
	 * @param prefs - preferences node from which the targets are loaded.
	 */
	protected void loadFilesystemTargetsInBackground(final Preferences prefs) {
		// Only the first call starts a load. The state is set to loading before the task is
		// queued, so calls made while loading return here.
		if (getLoadState() != loadStateNotLoaded) {
			return;
		}

		// load the filesystem target prefs with a background thread
		Runnable task = new Runnable() {
			public void run()  {
				try {
					// Reading the prefs happens on the task runner's thread. Applying the results
					// and firing events is posted to the Swing event thread.
					final MOMCFilesystemTarget[] targets = createFilesystemTargetsArrayFromPreferences(prefs);
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							try {
								loadFilesystemTargets(targets);
								// Set after the targets are added, so the notifications fired from
								// addTarget() during the load still see the state as not loaded
								// and get empty arrays. Only the final notifyListeners() sends the
								// full set.
								setLoadState(loadStateLoaded);
								notifyListeners();
							}
							catch (BackingStoreException bse) {
								bse.printStackTrace();
								MOUIRealm uiRealm = uiRealm();
								MONotificationManager.postGeneralErrorNotification(uiRealm, uiRealm, bse.getMessage());
							}
						}
					});
				}
				catch (BackingStoreException bse) {
					bse.printStackTrace();
					MOUIRealm uiRealm = uiRealm();
					MONotificationManager.postGeneralErrorNotification(uiRealm, uiRealm, bse.getMessage());
				}
			}
		};

		// execute this task in the background
		setLoadState(loadStateLoading);
		getTaskRunner().addTask(task);
	}


	/** Set my load state.
	 * 
	 * @param state - load state to set.
	 */
	protected void setLoadState(int state) {
		if (state != _loadState) {
			boolean wasLoaded = _loadState == loadStateLoaded;
			// Any state change discards the cached array. A property change fires only when
			// crossing into or out of the loaded state.
			_cachedTargets = null;
			_loadState = state;
			boolean isLoaded = state == loadStateLoaded;
			if (isLoaded != wasLoaded) {
				firePropertyChange(IS_LOADED_PROPERTY,new Boolean(!isLoaded), new Boolean(isLoaded));
			}
		}
	}


	/** Store the given filesystem target in the given prefs node.
	 * 
	 * @param prefs - preferences to receive the target spec.
	 * @param target - target to store.
	 * @exception BackingStoreException - if target cannot be stored.
	 */
	protected void storeFilesystemTarget(Preferences prefs,MOMCFilesystemTarget target) throws BackingStoreException {
		String key = new Integer(target.hashCode()).toString();
		Preferences targetNode = prefs.node(key);
		targetNode.put(PATH_KEY, target.path().toString());
		// Attaching the node makes the target either write its in-memory alias there or read a
		// stored alias from it.
		target.setPreferences(targetNode);
	}


	// filesystem target comparator
	static private class _TargetComparator implements Comparator {
		
		
		/**
		 * Strings are compared as Files. File-like objects sort before all others, and two
		 * non-Files compare equal. Files are ordered by their last name, then by full path
		 * ignoring case.
		 */
		public int compare(Object first,Object second) {
			int retVal = 0;
			if (first instanceof String) {
				first = new File((String)first);
			}
			if (second instanceof String) {
				second = new File((String)second);
			}
			
			if (File.class.isInstance(first)) {
				if (File.class.isInstance(second)) {
					File t1 = (File)first;
					File t2 = (File)second;
					retVal = t1.getName().compareTo(t2.getName());
					if (retVal == 0) {
						retVal = t1.toString().toLowerCase().compareTo(t2.toString().toLowerCase());
					}
				}
				else {
					retVal = -1;
				}
			}
			else if (File.class.isInstance(second)) {
				retVal = 1;
			}
			return retVal;
		}
	}
	
	
	// internal methods 
	private void _init(Class targetClass,Preferences rootPrefs,String filesystemPrefsNode,String targetsListNode) {
		_filesystemPrefsNode = filesystemPrefsNode;
		_fsObjectType = targetClass;
		_rootPrefs = rootPrefs;
		_targetsListNode = targetsListNode;
	}

	
	private List _getLoadCallbacks() {
		if (_loadCallbacks == null) {
			_loadCallbacks = new ArrayList();
		}
		return _loadCallbacks;
	}


	// members
	private EventListenerList _eventListeners = new EventListenerList();
	private String _filesystemPrefsNode;
	private Class _fsObjectType;
	private Preferences _fsTargetPrefs;
	private int _loadState;
	private List _loadCallbacks;
	private Preferences _rootPrefs;
	private TreeMap _targets = new TreeMap(new _TargetComparator());
	private Object[] _cachedTargets;
	private Preferences _targetListPrefs;
	private String _targetsListNode;
	private MOTaskRunner _taskRunner;

}
