package com.dalnefen.merlin.client.kernel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
  * Class to manage the saving of objects that implement the <code>MOMCSavableInterface</code>.
  * @see MOMCSavableInterface
  * @see MOMCDirtyMarkController
  */

public class MOMCSaveController {

	/**
	 * Supplies a fresh savable each time the controller repopulates. A null result is ignored by
	 * addSavable.
	 */
	public interface SavableFactoryInterface {
		public MOMCSavableInterface createSavable();
	}


	/**
	  * Create a new <code>MOMCSaveController</code> instance.  All default values.
	  */
	public MOMCSaveController() {
		_init(null);
	}


	/**
	  * Create a new <code>MOMCSaveController</code> instance.  The instances in the array will
	  * be used to repopulate the receiver after a save operation has completed.
	  * @see MOMCSavableInterface
	  * @see #save
	  */
	public MOMCSaveController(SavableFactoryInterface[] repopulateFactories) {
		_init(repopulateFactories);
	}


	/**
	  * The current <code>MOMCSavableInterface</code> instances associated with the receiver.
	  * If no instances are available, the array will have zero items.
	  * @see MOMCSavableInterface
	  * @see #addSavable
	  * @see #removeSavable
	  * @see #save
	  */
	public MOMCSavableInterface[] getPendingSavables() {
		// Returns a snapshot, so changing the array does not change the pending set.
		return (MOMCSavableInterface[]) _savableSet.toArray(new MOMCSavableInterface[_savableSet.size()]);
	}


	/**
	  * Add a <code>MOMCSavableInterface</code> instance to the receiver.
	  * @see MOMCSavableInterface
	  * @see #getPendingSavables
	  * @see #removeSavable
	  * @see #save
	  */
	public void addSavable(MOMCSavableInterface savable) {
		if (savable != null) {
			// If an equal savable is already present, the set keeps the old one, but _lastAdded
			// still points to the new instance.
			_savableSet.add(savable);
			_lastAdded = savable;
		}
	}


	/**
	  * Remove a <code>MOMCSavableInterface</code> instance from the receiver.
	  * @see MOMCSavableInterface
	  * @see #getPendingSavables
	  * @see #addSavable
	  * @see #save
	  */
	public void removeSavable(MOMCSavableInterface savable) {
		if (savable != null) {
			// Cleared on an equal match so that canSave does not consult a removed object.
			if (_lastAdded != null && _lastAdded.equals(savable))
				_lastAdded = null;

			_savableSet.remove(savable);
		}
	}

	
	/**
	  * Indicates whether any of the instances added to the receiver
	  * using <code>addSavable</code> can be saved.  True
	  * is returned if at least one instance can be saved, otherwise
	  * returns false.
	  * @see MOMCSavableInterface
	  * @see #save
	  */
	public boolean canSave() {
		boolean retVal = false;

		// The most recently added savable is asked first as a shortcut.
		if (_lastAdded != null)
			retVal = _lastAdded.canSave();

		if (!retVal) {
			int size = _savableSet.size();
			// A full scan runs only if the set may hold something other than _lastAdded. For
			// example, size 1 with _lastAdded set means that one item was already asked.
			if ((_lastAdded == null && size > 0) || (size > 1)) {
				Iterator iter = _savableSet.iterator();
				while (!retVal && iter.hasNext()) {
					MOMCSavableInterface savable = (MOMCSavableInterface) iter.next();
					retVal = savable.canSave();
				}
			}
		}

		return retVal;
	}


	/**
	  * Save all of the pending instances.  Afterwards, even if a save fails, the pending
	  * instances are cleared and the receiver is repopulated from its factories.
	  * @see MOMCSavableInterface
	  * @see MOMCSavableInterface#canSave
	  * @see MOMCSavableInterface#save
	  * @see #canSave
	  */
	public void save() throws Exception {
		try {
			// One options map is shared by every savable in this pass.
			Boolean shouldSaveAsynchronously = (shouldSaveAsynchronously()) ? Boolean.TRUE : Boolean.FALSE;
			HashMap options = new HashMap(1);
			options.put(MOMCSavableInterface.ASYNC_OPT, shouldSaveAsynchronously);

			// Iterates a copy, so savables that add or remove during save do not disturb the loop.
			Object[] savables = _savableSet.toArray();
			for (int i=0; i < savables.length; i++) {
				MOMCSavableInterface savable = (MOMCSavableInterface) savables[i];
				// The first exception stops the loop. Remaining savables are not saved but are
				// still cleared below.
				savable.save(options);
			}
		} finally {
			// Runs even when a save fails. Repopulating comes last so that the factory items
			// become the new pending set.
			_savableSet.clear();
			_lastAdded = null;
			repopulateFactories();
		}
	}


	/**
	  * Indicates whether save operations are performed asynchronously.
	  * @see #setSaveAsynchronously
	  */
	public boolean shouldSaveAsynchronously() {
		return _saveAsynchronously;
	}


	/**
	  * Indicates whether save operations should be performed asynchronously.
	  * @see #shouldSaveAsynchronously
	  */
	public void setSaveAsynchronously(boolean shouldSaveAsynchronously) {
		_saveAsynchronously = shouldSaveAsynchronously;
	}
	

	protected void repopulateFactories() {
		if (_factories != null) {
			for (int i=0; i < _factories.length; i++) {
				addSavable(_factories[i].createSavable());
			}
		}
	}

	// private methods
	private void _init(SavableFactoryInterface[] factories) {
		_factories = factories;
		// Null factories leave the controller empty.
		repopulateFactories();
	}

	// instance variables
	private SavableFactoryInterface[] _factories;
	/**
	 * Saves are asynchronous unless turned off.
	 */
	private boolean _saveAsynchronously = true;
	private HashSet _savableSet = new HashSet();
	private MOMCSavableInterface _lastAdded;

}
