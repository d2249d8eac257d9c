/*
 * Builds a Swing tree model whose root node is made by reflection from a caller-given node class
 * and a collections group. It keeps the view in step by turning the nodes' listener callbacks into
 * tree model events. Every root built gets the same node listener and a comparator provider that
 * defers to this model, so a later setSortComparator reaches all levels without a rebuild. reload
 * swaps in a fresh root after flushing the group's cache, while update asks the existing root to
 * refresh its children.
 */
package com.dalnefen.merlin.client.m5Collections;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.views.MOMCCollectionsTreeExpandedState;
import com.dalnefen.merlin.client.views.MOMCCollectionsTreeExpandedStateInterface;
import com.dalnefen.merlin.core.MOMCCollectionsGroupInterface;
import com.dalnefen.merlin.core.MOMCConnectionInterface;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/** 
* <p>This subclass of javax.swing.tree.DefaultTreeModel is used to
* dynamically show a tree representation of the given collections group passed to the
* constructor </p>
* <p>&nbsp;</p>
* <p>The comparator given to setSortComparator() (if set) is subsequently passed
* to the root MOMCAbstractCollectionsGroupNode through a sort comparator
* provider. In this way, the constructed tree model
* displays a sorted view of the collections at each level in the tree. </p>
*
*/
public class MOMCAbstractCollectionsTreeModel extends
		DefaultTreeModel {

	/* ----------------------- constructors ------------------------------ */

	public MOMCAbstractCollectionsTreeModel(
										MOUIRealm uiRealm,
										MOMCConnectionInterface connection,
										Class rootTreeNodeClass,
										MOMCCollectionsGroupInterface rootGroup,
										Preferences prefsNode
										)
										throws Exception {

		// Starts with no root and asksAllowsChildren set to true, so DefaultTreeModel decides leaf
		// status from each node's getAllowsChildren; the real root is set by _init.
		super(null,true);
		_init(uiRealm,connection,rootTreeNodeClass,rootGroup,prefsNode);
	}

	/* -------------------  length tests and accessors ------------------------ */
	
	public MOUIRealm uiRealm() {
		return _realm;
	}

	public MOMCConnectionInterface connection() {
		return _connection;
	}
	
	public Preferences getPreferences() {

		return _prefsNode;
	}

	/* ---------------------- other accessors/mutators ----------------------------- */
	
	
		
	/**
	* Returns the collections group instance that this object is providing
	* a tree model for . 
	*
	*/
	public MOMCCollectionsGroupInterface getRootCollectionsGroup() {
	
		// Requires the root to be a MOMCAbstractCollectionsNode whose wrapped collections node is
		// a group; any other root fails with ClassCastException.
		MOMCAbstractCollectionsNode rootNode = (MOMCAbstractCollectionsNode)getRoot();
	
		return (MOMCCollectionsGroupInterface)rootNode.getCollectionsNode();
	}
	
	public Class getRootTreeNodeClass() {
	
		return _rootNodeClass;
	}
	
	public MOMCAbstractCollectionsGroupNode createRootNode(
													MOMCCollectionsGroupInterface collectionsGroup) 
													throws Exception {
	
		Class rootNodeClass = getRootTreeNodeClass();
		// The root node class must declare a public constructor taking (MOUIRealm,
		// MOMCCollectionsGroupInterface, MOMCCollectionsNodeListenerInterface, boolean), or
		// getConstructor throws NoSuchMethodException. The parameter Class objects are looked up
		// by name once and then reused from the static fields.
		Constructor c = rootNodeClass.getConstructor(
																				new Class[] {
																												mouiRealmClass == null ?
																													(mouiRealmClass = (loadClass("com.dalnefen.app.MOUIRealm"))) :
																																			mouiRealmClass,
																												collectionsGroupInterfaceClass == null ?
																													(collectionsGroupInterfaceClass = (loadClass("com.dalnefen.merlin.core.MOMCCollectionsGroupInterface"))) :
																																		collectionsGroupInterfaceClass,
																												nodeListenerInterfaceClass == null ?
																													(nodeListenerInterfaceClass = (loadClass("com.dalnefen.merlin.client.m5Collections.MOMCCollectionsNodeListenerInterface"))) :
																																		nodeListenerInterfaceClass,
																												boolean.class
																											}
																					);		
		// Hands the new root this model's single node listener so its callbacks reach
		// _NodeListener; the boolean argument is always true here.
		return (MOMCAbstractCollectionsGroupNode)c.newInstance(
																						new Object[] {
																													uiRealm(),
																													collectionsGroup,
																													getNodeListener(),
																													Boolean.TRUE
																												}
																					);																																												
	}
	
	public MOMCCollectionsTreeExpandedStateInterface getExpandedState() {
	
		// Built lazily on first use from this model and its preferences node; later calls return
		// the same instance.
		if (_expandedState == null) {
			_expandedState = new MOMCCollectionsTreeExpandedState(uiRealm(),this,getPreferences());
		}
		return _expandedState;
	}
	
	public void reload() {
	
		// With a null root there is nothing to rebuild. On any failure the stack trace is printed
		// and the old root stays, because setRoot is reached only after the new node is built.
		MOMCAbstractCollectionsGroupNode oldRoot = (MOMCAbstractCollectionsGroupNode)getRoot();
		if (oldRoot != null) {
			try {
				MOMCCollectionsGroupInterface cGroup = oldRoot.getCollectionsGroup();
				if (cGroup != null) {
					//##M5: Flush the group's cached collections so the new root
					//##       reflects the repository's current contents.
					cGroup.invalidateCache();
				}
				// DefaultTreeModel.setRoot tells listeners that the whole structure changed.
				setRoot(createAndConfigureRootNode(cGroup));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void update() {
	
		MOMCAbstractCollectionsGroupNode rootNode = (MOMCAbstractCollectionsGroupNode)getRoot();
		if (rootNode != null) {
			// Unlike reload, this keeps the existing root node and lets it refresh its own
			// children.
			rootNode.updateChildren();
		}
	}
	
	public Comparator getSortComparator() {
	
		// Without a set comparator a new default MOMCCollectionsComparator is built on every call.
		if (_sortComparator != null) {
			return _sortComparator;
		}
		return new MOMCCollectionsComparator();
	}
	
	public void setSortComparator(Comparator comparator) {
	
		// Passing null clears the comparator, so getSortComparator falls back to the default.
		_sortComparator = (comparator != null) ? comparator : null;
	}
	
	/* ---------------------- protected/private/cached methods --------------------------- */
		
				/**
* These methods are for internal use and should not be called directly.
* 
*/

	protected MOMCAbstractCollectionsGroupNode createAndConfigureRootNode(
																	MOMCCollectionsGroupInterface cGroup) 
																	throws Exception {
		
		MOMCAbstractCollectionsGroupNode retVal = createRootNode(cGroup);
		if (retVal != null) {
			retVal.setSortComparatorProvider(new _SortComparatorProvider());
		}
		return retVal;
	}
	
/* ----- protected/private methods ----- */
	protected MOMCCollectionsNodeListenerInterface getNodeListener() {
		
		// One listener instance serves every root this model builds, including roots made later by
		// reload.
		if (_listener == null) {
			_listener = new _NodeListener();
		}
		return _listener;
	}
	
	protected void initialize(MOMCCollectionsGroupInterface rootGroup) throws Exception {
		
		setRoot(createAndConfigureRootNode(rootGroup));
	}
	
	/* ---------------------- private class and instance methods --------------------------- */
		
	private void _init(MOUIRealm realm,
									MOMCConnectionInterface connection,
									Class rootTreeNodeClass,
									MOMCCollectionsGroupInterface rootGroup,
									Preferences prefsNode
									)
									throws Exception {
											
		_realm = realm;
		_rootNodeClass = rootTreeNodeClass;
		_connection = connection;
		_prefsNode = prefsNode;
		// Must come after the field assignments: initialize builds the root through
		// createRootNode, which reads _rootNodeClass, uiRealm() and the node listener.
		initialize(rootGroup);
	}


	/* ------------------ private instance variables ------------------------ */
	
	private MOUIRealm _realm;
	private MOMCConnectionInterface _connection;
	private MOMCCollectionsTreeExpandedStateInterface _expandedState;
	private _NodeListener _listener;
	/**
	 * Null means a fresh default comparator is used; see getSortComparator.
	 */
	private Comparator _sortComparator;
	private Class _rootNodeClass;
	private Preferences _prefsNode;
	
	/* ------------------- private/protected class definitions --------------------------- */

	private class _SortComparatorProvider implements MOMCAbstractCollectionsNode.SortComparatorProvider {
	
		public Comparator getSortComparator() {
		
			return MOMCAbstractCollectionsTreeModel.this.getSortComparator();
		}
	}
	
	/**
	 * Translates node callbacks into DefaultTreeModel fire calls, each carrying this model as
	 * source and the path from the root down to the affected parent.
	 */
	private class _NodeListener implements MOMCCollectionsNodeListenerInterface {
	
		public void childWasAdded(MOMCCollectionsNodeEvent ne) {
			
			_dispatchChildWasAdded(ne.getSourceNode(),ne.getChildNode(),ne.getIndex());
		}
		
		public void childWasRemoved(MOMCCollectionsNodeEvent ne) {
		
			_dispatchChildWasRemoved(ne.getSourceNode(),ne.getChildNode(),ne.getIndex());
		}
	
		public void childrenWereLoaded(MOMCCollectionsNodeEvent ne) {
			
			TreeNode[] orgChildren = ne.getChildrenPriorToLoad();
			// With no children before the load there is nothing to diff, so reload(TreeNode)
			// reports a structure change under the source node instead.
			if (orgChildren.length > 0) {
				_dispatchChildrenChangedEvent(ne.getSourceNode(),orgChildren,ne.getChildren());
			} else {
				reload(ne.getSourceNode());
			}
		}
		
		public void nodeWasRenamed(MOMCCollectionsNodeEvent ne) {
		
				_dispatchNodeRenamed(ne.getSourceNode(),ne.getOriginalIndex(),ne.getIndex());
		}
		
		private int[] _createIndexArray(Object[] array) {
			
			int[] retVal = new int[array.length];
			for (int i = 0;i < array.length;i++) {
				
				retVal[i] = i;
			}
			return retVal;
		}
						
		private void _dispatchChildrenChangedEvent(TreeNode parent,
								TreeNode[] orgChildren,
								TreeNode[] curChildren
								) {
								
			Object[] path = getPathToRoot(parent);
			List orgList = new ArrayList(orgChildren.length);
			orgList.addAll(Arrays.asList(orgChildren));
			// Declared outside the loop because after it ends it equals curChildren.length, the
			// position where unmatched original children then sit.
			int curIndex = 0;
			for (;curIndex < curChildren.length;curIndex++) {
				
				TreeNode curNode = curChildren[curIndex];
				// Listeners at this point see the current children 0..curIndex-1 followed by what
				// is left of orgList, so an original at orgList position index sits at curIndex +
				// index. Each equal original, repeated for duplicates, is removed there before
				// curNode is inserted at curIndex. Example: original [A,B,C], current [B,A]: B is
				// found at 1, removed at 1 and inserted at 0, giving [B,A,C]; A is found at 0,
				// removed at 1 and inserted at 1; C is left over.
				int index = orgList.indexOf(curNode);
				if (index >= 0) {
					do {
						TreeNode orgNode = (TreeNode)orgList.get(index);
						orgList.remove(orgNode);
						int orgIndex = curIndex + index;
						fireTreeNodesRemoved(MOMCAbstractCollectionsTreeModel.this,
													path,
													new int[] {orgIndex},
													new TreeNode[] {orgNode}
													);
						index = orgList.indexOf(curNode);
					} while (index >= 0);
				}
				fireTreeNodesInserted(MOMCAbstractCollectionsTreeModel.this,
											path,
											new int[] {curIndex},
											new TreeNode[] {curNode}
										);
			}
			// Originals with no match now fill positions curIndex onward and are removed in one
			// event with ascending indices; in the example, C goes at index 2.
			if (orgList.size() > 0) {
				TreeNode[] toRemove = new TreeNode[orgList.size()];
				int[] toRemoveIndices = new int[toRemove.length];
				for (int i = toRemove.length - 1;i >= 0;i--) {
					
					TreeNode orgNode = (TreeNode)orgList.get(i);
					toRemove[i] = orgNode;
					toRemoveIndices[i] = curIndex + i;
				}
				fireTreeNodesRemoved(MOMCAbstractCollectionsTreeModel.this,
										path,
										toRemoveIndices,
										toRemove
									);
			}
		}

		private void _dispatchChildWasAdded(TreeNode parent,TreeNode child,int index) {
		
			Object[] path = getPathToRoot(parent);
			fireTreeNodesInserted(MOMCAbstractCollectionsTreeModel.this,
											path,
											new int[] {index},
											new TreeNode[] {child}
											);
		}

		private void _dispatchChildWasRemoved(TreeNode parent,TreeNode child,int index) {
		
			Object[] path = getPathToRoot(parent);
			// The index from the event is replaced by the child's current position in the parent;
			// when the parent no longer lists the child, nothing is fired.
			index = parent.getIndex(child);
			if (index < 0) {
				return;
			}
			fireTreeNodesRemoved(MOMCAbstractCollectionsTreeModel.this,
										path,
										new int[] {index},
										new TreeNode[] {child}
										);
		}
		
		private void _dispatchNodeRenamed(TreeNode child,int originalIndex,int newIndex) {
		
			TreeNode parent = child.getParent();
			Object[] path = getPathToRoot(parent);
			int lowIndex,highIndex;
			// A rename can move the node within its sorted parent, so every row between the old
			// and new positions, inclusive, is reported as changed. Example: moving from 5 to 2
			// gives indices 2, 3, 4, 5 and a count of 4, with the children read from the parent at
			// those positions as they are now.
			if (newIndex > originalIndex) {
				lowIndex = originalIndex;
				highIndex = newIndex;
			} else {
				lowIndex = newIndex;
				highIndex = originalIndex;
			}
			int count = highIndex - lowIndex + 1;
			int[] indices = new int[count];
			Object[] children = new Object[count];
			int index = lowIndex;
			for (int i = 0;i < count;i++) {
				
				children[i] = getChild(parent,index);
				indices[i] = index;
				index++;
			}
			fireTreeNodesChanged(
								MOMCAbstractCollectionsTreeModel.this,
								path,
								indices,
								children
								);
		}
	}
	
	/* ----- static loader methods ----- */

	static Class loadClass(String className) {
		
		try {
				// Wraps a missing class in NoClassDefFoundError with the original exception as its
				// cause, so callers need not catch a checked exception.
				return Class.forName(className);
			} catch (ClassNotFoundException ex) {
				throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(ex);
			}
	}
	
	/* ----- static variables ----- */
	
	static Class mouiRealmClass,
						collectionsGroupInterfaceClass,
						nodeListenerInterfaceClass;
}
