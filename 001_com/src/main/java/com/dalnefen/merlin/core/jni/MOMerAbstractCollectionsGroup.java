package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCCollectionsGroupInterface;
import com.dalnefen.merlin.core.MOMCCollectionsNodeInterface;
import com.dalnefen.merlin.core.MOMCException;

/**
 * MOMerAbstractCollectionsGroup is an abstract collections node that holds child nodes,
 * which is used by the MOMC framework. It is not essential to use in order to implement your
 * own collections (MOMC CollectionsGroup nodes), but provides a convenient base class.
 *
 * @see MOMCCollectionsGroupInterface
 */
abstract class MOMerAbstractCollectionsGroup
  extends MOMerAbstractCollectionsNode
{
  // ==========================================================================
  // Public Interface
  // ==========================================================================
  /**
   * Creates a MOMerAbstractCollectionsGroup instance for the specified connection.
   * @param connection the connection this group belongs to
   */
  public MOMerAbstractCollectionsGroup(MOMerConnection connection) {
		// The superclass is built first, so connection() is ready before _init runs.
		super(connection);
		
		_init();
	}

  //---------------------------------------------------------------------------
  // Hierarchy Methods
  //---------------------------------------------------------------------------

  /**
   * Returns a new child collections group of this group.
   * @param name the name of the new child
   */
  public abstract MOMCCollectionsGroupInterface createGroup(String name)
    throws MOMCCanceledException, MOMCException;

  /**
   * Returns an array of the children of this node.
   */
  public abstract MOMCCollectionsNodeInterface[] getChildren()
    throws MOMCException, MOMCCanceledException;

  /**
   * Indicates whether the specified node can be added to this group.
   */
  public abstract boolean isAddable(MOMCCollectionsNodeInterface child);
  
  /**
   * Adds the specified child node to this node.
   */
  public abstract void addChild(MOMCCollectionsNodeInterface child)
    throws MOMCException, MOMCCanceledException;

  /**
   * Removes the specified child node from this node.
   */
  public abstract void removeChild(MOMCCollectionsNodeInterface child)
    throws MOMCException, MOMCCanceledException;

  /**
   * Adds each of the specified children to this node.
   */
  public void addChildren(MOMCCollectionsNodeInterface[] children)
    throws MOMCException, MOMCCanceledException
  {
    // A null or empty array does nothing. Otherwise children are added one by one, and the first
    // exception stops the loop, so children already added stay added.
    if ((children != null) && (children.length != 0)) {
      for (int i = 0; i < children.length; i++) {
        addChild(children[i]);
      }
    }
  }

  /**
   * Removes the specified children from this node.
   */
  public void removeChildren(MOMCCollectionsNodeInterface[] children)
    throws MOMCException, MOMCCanceledException
  {
    // Same as addChildren: null or empty does nothing, and a failure partway leaves earlier
    // removals in place.
    if ((children != null) && (children.length != 0)) {
      for (int i = 0; i < children.length; i++) {
        removeChild(children[i]);
      }
    }
  }
  
  // ==========================================================================
  // Implementational Methods
  // ==========================================================================
	private void _init() {}
}
