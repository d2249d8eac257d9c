package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCCollectionsException;
import com.dalnefen.merlin.core.MOMCCollectionsNodeInterface;
import com.dalnefen.merlin.core.MOMCException;
import com.dalnefen.merlin.core.MOMCSubjectGroupInterface;

/**
 * MOMerAbstractSubjectNode is a abstract implementation of MOMCCollectionsNodeInterface, 
 * which is used by the MOMC framework. It is not essential to use in order to implement your
 * own collections (MOMC CollectionsNode nodes), but provides a convenient base class.
 *
 * Subject nodes can be neither renamed nor given an owner.
 *
 * @see MOMCCollectionsNodeInterface
 */
abstract class MOMerAbstractSubjectNode
  extends MOMerAbstractCollectionsNode
{
  /* MOMerAbstractSubjectNode Constructor *************************************/
  public MOMerAbstractSubjectNode(MOMerConnection connection,MOMCSubjectGroupInterface parent,
                                  MOMerSubject bridgedSubjectNode)
  {
  	super(connection);
	  _init(parent, bridgedSubjectNode);
  }

  /* Accessor Methods *********************************************************/
  public MOMerSubject bridgedSubjectNode() { return _bridgedSubjectNode; }

  //---------------------------------------------------------------------------
  // MOMC Interface Methods
  //---------------------------------------------------------------------------
  /* General ******************************************************************/

  public long getIdentifier() { return bridgedSubjectNode().id(); }
  /**
   * Fixed at construction; never changes for the life of the node.
   */
  public MOMCCollectionsNodeInterface getParent() { return _parent; }
  
  /**
   * Subject nodes always refuse renaming, so this matches setName throwing.
   */
  public boolean isRenameable() { return false; }
  
  public String getName() { return bridgedSubjectNode().getName(); }
	public void setName(String newName)
			throws MOMCCanceledException, MOMCCollectionsException, MOMCException {
    // Always throws, whatever the new name.
    throw new MOMCCollectionsException("Cannot change the name of Subject nodes.");
  }
  
  /**
   * Subject nodes have no owner, so this is always null.
   */
  public String getOwner() { return null; }
  public void setOwner(String username)
        throws MOMCCanceledException, MOMCCollectionsException, MOMCException {
    throw new MOMCCollectionsException("Cannot set the owner of Subject nodes.");
  }
  
  /**
   * Does nothing: name and id are read live from the bridged subject, so there is nothing cached
   * to clear.
   */
  public void invalidateCache() { }

  //---------------------------------------------------------------------------
  // Implementational Methods
  //---------------------------------------------------------------------------
  private void _init(MOMCSubjectGroupInterface parent, MOMerSubject bridgedSubjectNode) {
  	_bridgedSubjectNode = bridgedSubjectNode;
	  _parent = parent;
  }
  
  /* Attributes ***************************************************************/
  private MOMerSubject _bridgedSubjectNode;
  private MOMCSubjectGroupInterface _parent;
}
