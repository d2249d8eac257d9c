/*
 * Presents a non-leaf subject node of the server as a read-only collections group. getChildren
 * asks the subject manager of the connection's bridged server for this node's child subjects,
 * wraps each one as a leaf or a further group, sorts them by name in the node's sort order, and
 * announces them with a children-did-load event. Every attempt to create, add or remove nodes
 * throws a collections exception.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCCollectionsException;
import com.dalnefen.merlin.core.MOMCCollectionsGroupInterface;
import com.dalnefen.merlin.core.MOMCCollectionsNodeInterface;
import com.dalnefen.merlin.core.MOMCException;
import com.dalnefen.merlin.core.MOMCSubjectGroupInterface;
import com.dalnefen.merlin.core.MOMCSubjectNodeInterface;
import com.dalnefen.merlin.core.event.MOMCCollectionsNodeEvent;
import com.dalnefen.util.MOSortedList;

import java.util.Comparator;

/**
 * A JNI wrapper for Subject groups of Merlin Enterprise Servers. 
 */
class MOMerSubjectGroup extends MOMerSubjectNode
	implements MOMCSubjectGroupInterface {
	
	/**
	 * Any exception while reaching the server is printed and turned into null, which getChildren
	 * treats as having no children.
	 */
	public MOMerSubjectMgr bridgedSubjectMgr() {
		try {
			MOMerServer server = connection().getBridgedServer();
			if ( server == null ) {
				return null;
			}
			else {
				return server.getSubjectMgrRef();
			}
		}
		catch( Exception e ) {
			e.printStackTrace();
		}
		return null;
	}
	
	public MOMCCollectionsNodeInterface createCollectionsNodeForSubject( MOMerSubject subNode ) {
		if ( subNode == null ) {
			return null;
		}
		MOMCCollectionsNodeInterface retVal;
		// terminate() marks the last level of the hierarchy, so such subjects become leaf nodes;
		// all others become groups that load their own children.
		if ( subNode.terminate() ) {
			retVal = new MOMerSubjectNode( connection(), this, subNode );
		}
		else {
			retVal = new MOMerSubjectGroup( connection(), this, subNode );			
		}
		return retVal;
	}

	public MOMerSubjectGroup( MOMerConnection connection,
							  MOMCSubjectGroupInterface parent,
							  MOMerSubject bridgeSubjectNode ) {
		super( connection, parent, bridgeSubjectNode );
		_init();
	}
	
	/**
	 * The value comes from the native subject, where MOMerSubject.SortOrder defines 0 as
	 * alphabetical and 1 as reversed.
	 */
	public int getSortOrder() {
		return bridgedSubjectNode().sortOrder();
	}
	
	/**
	 * You can't create new Subject nodes for a Merlin Enterprise Server.
	 */
	public MOMCCollectionsGroupInterface createGroup( String name ) throws MOMCCanceledException, MOMCException {
		throw new MOMCCollectionsException( "Cannot create Subject groups from the client." );
	}

	/**
	 * Retrieve the children of this Subject group using JNI calls.
	 */
	public MOMCCollectionsNodeInterface[] getChildren() throws MOMCException, MOMCCanceledException {
		MOMCCollectionsNodeInterface[] children = null;
		// The cache lookup and the native fetch run under this object's lock, so callers on the
		// same group do not fetch at the same time; the event is fired after the lock is released.
		synchronized ( this ) {
			children = (MOMCCollectionsNodeInterface[])
				collectionsCache().getCachedObjectForNode( this, "children" );
			MOMerSubjectMgr subMgr = bridgedSubjectMgr();
			if ( (children == null) &&
				 (subMgr != null) ) {
				MOMerCancelIdler idler = cancelIdler();
				try {
					// The idler is flagged busy for the length of the native fetch, and the
					// finally block clears it even when the fetch is cancelled or fails.
					idler.setIsPerformingOperation( true );
					MOMerSubject[] subNodes = subMgr.fetchSubjectList(
						(int)getIdentifier(), idler, null );
					MOSortedList sortedChildren =
						new MOSortedList( subNodes.length, new _Comparator(), getSortOrder() );
					for ( int index = 0; index < subNodes.length; ++index ) {
						sortedChildren.add( createCollectionsNodeForSubject( subNodes[index] ) );
					}
					children = (MOMCCollectionsNodeInterface[])
						sortedChildren.toArray(
							new MOMCCollectionsNodeInterface[sortedChildren.size()] );
				}
				finally {
					idler.setIsPerformingOperation( false );
				}
			}
		}
		// The event reports an empty original list and is sent for cached and freshly fetched
		// results alike. A missing result becomes an empty array rather than null.
		if ( children != null ) {
			fireChildrenDidLoad( new MOMCCollectionsNodeInterface[0], children );
		}
		else {
			children = new MOMCCollectionsNodeInterface[0];
		}
		return children;
	}

	public boolean isAddable( MOMCCollectionsNodeInterface addNode ) {
		return false;
	}

	/**
	 * You can't add children to a Subject hierarchy from the client.
	 */
	public void addChild( MOMCCollectionsNodeInterface newNode )
		throws MOMCException, MOMCCanceledException {
		throw new MOMCCollectionsException( "Cannot add Subject nodes from the client." );
	}


	/**
	 * You can't remove Subject nodes from the client.
	 */
	public void removeChild( MOMCCollectionsNodeInterface oldChild )
		throws MOMCException, MOMCCanceledException {
		throw new MOMCCollectionsException( "Cannot remove Subject nodes from the client." );
	}

	public void addChildren( MOMCCollectionsNodeInterface[] addChildren )
		throws MOMCException, MOMCCanceledException {
		// Because addChild always throws, a non-empty array fails on its first element, and a null
		// or empty array does nothing.
		if ( (addChildren != null) &&
			 (addChildren.length != 0) ) {
			for ( int index = 0; index < addChildren.length; ++index ) {
				addChild( addChildren[index] );
			}
		}
	}

	public void removeChildren( MOMCCollectionsNodeInterface[] killChildren )
		throws MOMCException, MOMCCanceledException {
		if ( (killChildren != null) &&
			 (killChildren.length != 0) ) {
			for ( int index = 0; index < killChildren.length; ++index ) {
				removeChild( killChildren[index] );
			}
		}
	}

	public void fireChildrenDidLoad( MOMCCollectionsNodeInterface[] orgChilds,
							 		 MOMCCollectionsNodeInterface[] newChilds ) {
		MOMCCollectionsNodeEvent nodeEvent =
			new MOMCCollectionsNodeEvent( this,
										  MOMCCollectionsNodeEvent.CHILDREN_DID_LOAD,
										  orgChilds,
										  newChilds );
		dispatchEvent( nodeEvent );
	}
	

	
	private void _init() {
		
	}
	


	/**
	 * Child node comparator default: does an alphabetical sort.
	 */
	private static class _Comparator
		implements Comparator {

		/**
		 * Subject nodes sort by name with String.compareTo, so "Arts" comes before "Biology". A
		 * node with a null name sorts after a named one, and objects that are not subject nodes
		 * sort after subject nodes.
		 */
		public int compare( Object left,
							Object right ) {
			int retVal = 0;
			if ( left == right ) {
				retVal = 0;
			}
			else if ( left instanceof MOMCSubjectNodeInterface ) {
				if ( right instanceof MOMCSubjectNodeInterface ) {
					String leftName = ((MOMCSubjectNodeInterface)left).getName();
					String rightName = ((MOMCSubjectNodeInterface)right).getName();
					if ( leftName == rightName ) {
						retVal = 0;
					}
					else if ( leftName != null ) {
						retVal = leftName.compareTo( rightName );
					}
					else {
						retVal = 1;
					}
				}
				else {
					retVal = -1;
				}
			}
			else {
				retVal = 1;
			}
			return retVal;
		}
	}
	
}
