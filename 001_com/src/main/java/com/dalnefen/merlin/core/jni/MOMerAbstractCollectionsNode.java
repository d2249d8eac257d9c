package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCCollectionsException;
import com.dalnefen.merlin.core.MOMCCollectionsNodeInterface;
import com.dalnefen.merlin.core.MOMCException;
import com.dalnefen.merlin.core.event.MOMCCollectionsNodeEvent;
import com.dalnefen.merlin.core.event.MOMCCollectionsNodeListenerInterface;

import javax.swing.event.EventListenerList;

/**
 * MOMerAbstractCollectionsNode is an abstract implementation of MOMCCollectionsNodeInterface, 
 * which is used by the MOMC framework. It is not essential to use in order to implement your
 * own collections (MOMC CollectionsNode nodes), but provides a convenient base class.
 *
 * @see MOMCCollectionsNodeInterface
 */
abstract class MOMerAbstractCollectionsNode
  extends MOMerCancelableObject
  implements MOMCCollectionsNodeInterface
{
  /* Property Constants *******************************************************/
  public static final String CHILDREN_KEY = "children";
  // ==========================================================================
  // Public Interface
  // ==========================================================================
  /**
   * Creates a MOMerAbstractCollectionsNode instance for the specified connection.
   * @param connection the connection this node belongs to
   */
  public MOMerAbstractCollectionsNode(MOMerConnection connection) {
		super(connection);
		_init();
	}

  /**
   * The cache is taken from the connection on each call, so nodes on the same connection share one
   * cache.
   */
  public MOMerCollectionsCache collectionsCache() {
	  return connection().getCollectionsCache();
  }
  //---------------------------------------------------------------------------
  // MOMC Interface Methods
  //---------------------------------------------------------------------------
  // General -----------------------------------------------------------------
  	/**
	 * Returns the DB unique identifier of this node.
	 */
	public abstract long getIdentifier();
	
	/**
	 * Returns this node's parent, or null if no parent exists - e.g. the root's parent
	 * would often be null.
	 */
	public abstract MOMCCollectionsNodeInterface getParent();
	
  /**
   * Indicates whether this node can be renamed.
   */
  public abstract boolean isRenameable() ;

	/**
	 * The returned user-visible name
	 */
	public abstract String getName();
	
	/**
	 * The user-visible name to set.
	 */
	public abstract void setName(String newName)
			throws MOMCCanceledException, MOMCCollectionsException, MOMCException;
	

	/**
   * Returns the user name of this node's owner.
   */
  public abstract String getOwner();
  public abstract void setOwner(String username)
        throws MOMCCanceledException, MOMCCollectionsException, MOMCException;
  
	/**
   * Invalidates any cached data associated with this node.
   */
  public abstract void invalidateCache();

  //---------------------------------------------------------------------------
  // Interaction Methods
  //---------------------------------------------------------------------------

  /**
   * Adds the specified listener to the node.
   */
  public void addListener(MOMCCollectionsNodeListenerInterface listener) {
  	// Changes to the listener list are synchronized on the list itself, and dispatchEvent takes
  	// its snapshot under the same lock.
  	synchronized(_listenerList) {
			_listenerList.add(MOMCCollectionsNodeListenerInterface.class, listener);
  	}
  }

  /**
   * Removes the specified listener from the node.
   */
  public void removeListener(MOMCCollectionsNodeListenerInterface listener) {
	 	synchronized(_listenerList) {
			_listenerList.remove(MOMCCollectionsNodeListenerInterface.class, listener);
  	}
  }
  
  //---------------------------------------------------------------------------
  // Object methods
  //---------------------------------------------------------------------------
  public String toString() {
  	// Can be null if getName returns null, for example when an implementation has no name.
  	return getName();
  }
  public int hashCode() {
  	// Truncates the long identifier to an int, so nodes with different ids can share a hash. This
  	// stays consistent with equals, which compares the full id.
  	return (int) getIdentifier();
  }
  public boolean equals(Object other) {
  	boolean retVal = (other == this);
  	// Only an instance of this node's own runtime class (or a subclass of it) can be equal. So
  	// a.equals(b) may be true while b.equals(a) is false when the classes differ.
  	if (!retVal && getClass().isInstance(other)) {
  		retVal = (((MOMCCollectionsNodeInterface) other).getIdentifier() == getIdentifier());
  	}
  	return retVal;
  }
  
  // ==========================================================================
  // Implementational Methods
  // ==========================================================================
  /**
   * Dispatches the specified event.
   * @param event the event to dispatch
   */
	protected void dispatchEvent(MOMCCollectionsNodeEvent event){
		Object[] listeners = null;
		// Takes the listener array under the lock and calls the listeners outside it, so a
		// listener may add or remove listeners without deadlock.
		synchronized (_listenerList) {
			listeners = _listenerList.getListenerList();
		}
		
		int eventID = event.getID();
		// EventListenerList stores class and listener as pairs, so the loop steps by 2. It walks
		// backwards so that listeners added last are notified first.
		for (int i = (listeners.length - 2); i >= 0; i -= 2) {
			if (listeners[i] == MOMCCollectionsNodeListenerInterface.class) {
				// Any other event ID is ignored.
				switch (eventID) {
				case MOMCCollectionsNodeEvent.CHILDREN_DID_LOAD:
					((MOMCCollectionsNodeListenerInterface) listeners[i + 1])
							.childrenDidLoad(event);
					break;
				case MOMCCollectionsNodeEvent.CHILD_WAS_ADDED:
					((MOMCCollectionsNodeListenerInterface) listeners[i + 1])
							.childWasAdded(event);
					break;
				case MOMCCollectionsNodeEvent.CHILD_WAS_REMOVED:
					((MOMCCollectionsNodeListenerInterface) listeners[i + 1])
							.childWasRemoved(event);
					break;
				case MOMCCollectionsNodeEvent.NAME_DID_CHANGE:
					((MOMCCollectionsNodeListenerInterface) listeners[i + 1])
							.nameDidChange(event);
					break;
				}
			}
		}
	}
  //===========================================================================
  // Attributes
  //===========================================================================
  private EventListenerList _listenerList = new EventListenerList();

  //===========================================================================
  // Implementation
  //===========================================================================

	private void _init() {}
}
