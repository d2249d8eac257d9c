/*
 * Drives a native tree of project and query nodes through one collections handle, plus a server
 * handle used only to build member recordsets. Each operation calls its native method with the
 * handle, an idler for cancellation, and out-parameters: one-element arrays carry back a node ID,
 * a node or a node array, and StringBuffers collect member text and the error message. Callers
 * then get a result, an empty or null value, or an exception rather than a raw code; the six
 * root-node getters are the exception, returning native integers unchecked. Neither handle is
 * created or released here.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCException;

/**
 * Java wrapper over the native collections tree. Every mutating or fetching call reports errors
 * through an int code. Zero means success, MOMerConstants.kUserCanceled becomes
 * MOMCCanceledException, and any other code becomes MOMCException with the native message appended.
 */
class MOMerCollections {

public MOMerCollections(long serverNativeRef, long collectionsNativeRef) {
	this._init(serverNativeRef, collectionsNativeRef);
}

public long nativeReference() {
	return _nativeRef;
}

/**
 * Root, shared and user IDs for projects and for queries come from the handle alone and take no
 * idler, so these calls cannot be canceled.
 */
public int projectsRootNode() {
	return this.nativeProjectsRootNode(this.nativeReference());
}
public int projectsSharedNode() {
	return this.nativeProjectsSharedNode(this.nativeReference());
}
public int projectsUserNode() {
	return this.nativeProjectsUserNode(this.nativeReference());
}

public int queriesRootNode() {
	return this.nativeQueriesRootNode(this.nativeReference());
}
public int queriesSharedNode() {
	return this.nativeQueriesSharedNode(this.nativeReference());
}
public int queriesUserNode() {
	return this.nativeQueriesUserNode(this.nativeReference());
}

/**
 * Returns the ID the native call writes for the new node; nodeType, members and the idler
 * parameter pass through untouched.
 */
public int addNode(String nodeName, int parentId, int nodeType, String members, MOIIdler idler, Object idlerParam)
	throws MOMCException, MOMCCanceledException
{
	int retVal = 0;
	// One-slot out-parameter; if the native side reports success without writing it, the Java
	// default gives ID 0.
	int[] outIndirectNodeId = new int[1];
	// Read only to build the exception text when the call fails.
	StringBuffer outErrMsg = new StringBuffer();
	int err = this.nativeAddNode(this.nativeReference(), nodeName, parentId, nodeType, members, outIndirectNodeId, idler, idlerParam, outErrMsg);
	if (err != 0) {
		// The cancel code is tested before any other nonzero code, so a canceled call never
		// surfaces as a plain MOMCException.
		if (err == MOMerConstants.kUserCanceled) {
			throw new MOMCCanceledException("The operation was canceled.");
		} else {
			throw new MOMCException("Could not add the node named '" + nodeName + "' to the parent node with ID: " + parentId + ". " + outErrMsg.toString());
		}
	} else {
		retVal = outIndirectNodeId[0];
	}
	return retVal;
}

/**
 * Deletes by ID only; nothing is returned, so success is signaled by the absence of an exception.
 */
public void deleteNode(int nodeId, MOIIdler idler, Object idlerParam)
	throws MOMCException, MOMCCanceledException
{
	StringBuffer outErrMsg = new StringBuffer();
	int err = this.nativeDeleteNode(this.nativeReference(), nodeId, idler, idlerParam, outErrMsg);
	if (err != 0) {
		if (err == MOMerConstants.kUserCanceled) {
			throw new MOMCCanceledException("The operation was canceled.");
		} else {
			throw new MOMCException("Could not delete the node: " + nodeId + ". " + outErrMsg.toString());
		}
	}
}

/**
 * Reparents nodeId under parentId in one native call.
 */
public void moveNode(int nodeId, int parentId, MOIIdler idler, Object idlerParam)
	throws MOMCException, MOMCCanceledException
{
	StringBuffer outErrMsg = new StringBuffer();
	int err = this.nativeMove(this.nativeReference(), nodeId, parentId, idler, idlerParam, outErrMsg);
	if (err != 0) {
		if (err == MOMerConstants.kUserCanceled) {
			throw new MOMCCanceledException("The operation was canceled.");
		} else {
			throw new MOMCException("Could not move the node: " + nodeId + ". " + outErrMsg.toString());
		}
	}
}

public void renameNode(int nodeId, String name, MOIIdler idler, Object idlerParam)
	throws MOMCException, MOMCCanceledException
{
	StringBuffer outErrMsg = new StringBuffer();
	int err = this.nativeRename(this.nativeReference(), nodeId, name, idler, idlerParam, outErrMsg);
	if (err != 0) {
		if (err == MOMerConstants.kUserCanceled) {
			throw new MOMCCanceledException("The operation was canceled.");
		} else {
			throw new MOMCException("Could not rename the node: " + nodeId + ". " + outErrMsg.toString());
		}
	}
}


/**
 * Returns null, not an exception, when the call succeeds but leaves the slot empty; the cast
 * assumes the native side stored a MOMerCollectionsNode.
 */
public MOMerCollectionsNode fetchSpecificNode(int inNodeId, MOIIdler idler, Object idlerParam)
	throws MOMCException, MOMCCanceledException
{
	MOMerCollectionsNode retVal = null;
	Object[] outIndirectCollectionsNode = new Object[1];
	StringBuffer outErrMsg = new StringBuffer();
	int err = this.nativeFetchSpecificNode(this.nativeReference(), inNodeId, outIndirectCollectionsNode, idler, idlerParam, outErrMsg);
	if (err != 0) {
		if (err == MOMerConstants.kUserCanceled) {
			throw new MOMCCanceledException("The operation was canceled.");
		} else {
			throw new MOMCException("Could not fetch the node: " + inNodeId + ". " + outErrMsg.toString());
		}
	} else {
		if (outIndirectCollectionsNode[0] != null) {
			retVal = (MOMerCollectionsNode) outIndirectCollectionsNode[0];
		}
	}
	return retVal;
}


/**
 * Starts from the shared empty array, so an empty result gives length 0, never null; e.g. a
 * successful call that stores nothing returns _EMPTY_COLLECTIONS_NODE_ARRAY.
 */
public MOMerCollectionsNode[] fetchNodes(int parentId, int fetchDepth, MOIIdler idler, Object idlerParam)
	throws MOMCException, MOMCCanceledException
{
	MOMerCollectionsNode[] retVal = _EMPTY_COLLECTIONS_NODE_ARRAY;
	Object[] outIndirectCollectionsArray = new Object[1];
	StringBuffer outErrMsg = new StringBuffer();
	int err = this.nativeFetchNodes(this.nativeReference(), parentId, fetchDepth, outIndirectCollectionsArray, idler, idlerParam, outErrMsg);
	if (err != 0) {
		if (err == MOMerConstants.kUserCanceled) {
			throw new MOMCCanceledException("The operation was canceled.");
		} else {
			throw new MOMCException("Could not fetch relative to the node: " + parentId + ". " + outErrMsg.toString());
		}
	} else {
		if (outIndirectCollectionsArray[0] != null) {
			// The stored object must be a MOMerCollectionsNode[]; any other type throws
			// ClassCastException here.
			retVal = (MOMerCollectionsNode[]) outIndirectCollectionsArray[0];
		}
	}
	return retVal;
}

/**
 * Looks up the project nodes holding one item by its long ID, with the same empty-array default as
 * fetchNodes; its failure text carries only the item ID.
 */
public MOMerCollectionsNode[] fetchProjectProjectNodesStoringItem(long inItemId, MOIIdler idler, Object idlerParam)
	throws MOMCException, MOMCCanceledException
{
	MOMerCollectionsNode[] retVal = _EMPTY_COLLECTIONS_NODE_ARRAY;
	Object[] outIndirectCollectionsArray = new Object[1];
	StringBuffer outErrMsg = new StringBuffer();
	int err = this.nativeFetchProjectNodesStoringItem(this.nativeReference(), inItemId, outIndirectCollectionsArray, idler, idlerParam, outErrMsg);
	if (err != 0) {
		if (err == MOMerConstants.kUserCanceled) {
			throw new MOMCCanceledException("The operation was canceled.");
		} else {
			throw new MOMCException("Could not fetch nodes storing the item: " + inItemId);
		}
	} else {
		if (outIndirectCollectionsArray[0] != null) {
			retVal = (MOMerCollectionsNode[]) outIndirectCollectionsArray[0];
		}
	}
	return retVal;
}


/**
 * All four arguments reach the native call unchanged, and the failure text quotes the members
 * string.
 */
public void reorderItems(int nodeId, int recordsetId, int afterId, String members, MOIIdler idler, Object idlerParam)
	throws MOMCException, MOMCCanceledException
{
	StringBuffer outErrMsg = new StringBuffer();
	int err = this.nativeReorderItems(this.nativeReference(), nodeId, recordsetId, afterId, members, idler, idlerParam, outErrMsg);
	if (err != 0) {
		if (err == MOMerConstants.kUserCanceled) {
			throw new MOMCCanceledException("The operation was canceled.");
		} else {
			throw new MOMCException("Could not reoder the items: " + members+ ". " + outErrMsg.toString());
		}
	}
}


/**
 * Adds the members string to nodeId; deleteMemberList below mirrors it with the same argument
 * shape.
 */
public void addMemberList(int nodeId, String members, MOIIdler idler, Object idlerParam) throws MOMCException, MOMCCanceledException {
	StringBuffer outErrMsg = new StringBuffer();
	int err = this.nativeAddMemberList(this.nativeReference(), nodeId, members, idler, idlerParam, outErrMsg);
	if (err != 0) {
		if (err == MOMerConstants.kUserCanceled) {
			throw new MOMCCanceledException("The operation was canceled.");
		} else {
			throw new MOMCException("Could not add the members: " + members + ". " + outErrMsg.toString());
		}
	}
}

public void deleteMemberList(int nodeId, String members, MOIIdler idler, Object idlerParam) throws MOMCException, MOMCCanceledException {
	StringBuffer outErrMsg = new StringBuffer();
	int err = this.nativeDeleteMemberList(this.nativeReference(), nodeId, members, idler, idlerParam, outErrMsg);
	if (err != 0) {
		if (err == MOMerConstants.kUserCanceled) {
			throw new MOMCCanceledException("The operation was canceled.");
		} else {
			throw new MOMCException("Could not delete the members: " + members + ". " + outErrMsg.toString());
		}
	}
}


/**
 * The recordset is created first, bound to the stored server handle, and the native call fills it
 * through its handle; on failure it is dropped and an exception thrown instead.
 */
public MOMerRecordset getMemberRecordset(int nodeId, MOIIdler idler, Object idlerParam) throws MOMCException, MOMCCanceledException {
	MOMerRecordset recordset = new MOMerRecordset(_serverRef);
	StringBuffer outErrMsg = new StringBuffer();
	int err = this.nativeGetMemberRecordset(this.nativeReference(), nodeId, recordset.nativeReference(), idler, idlerParam, outErrMsg);
	if (err != 0) {
		if (err == MOMerConstants.kUserCanceled) {
			throw new MOMCCanceledException("The operation was canceled.");
		} else {
			throw new MOMCException("Could not get the recordset for the node: " + nodeId + ". " + outErrMsg.toString());
		}
	}
	return recordset;
}

/**
 * Returns the text the native call appended to outMembers, or an empty string if it wrote nothing.
 */
public String getMemberText(int nodeId, MOIIdler idler, Object idlerParam) throws MOMCException, MOMCCanceledException {
	StringBuffer outMembers = new StringBuffer();
	StringBuffer outErrMsg = new StringBuffer();
	int err = this.nativeGetMemberText(this.nativeReference(), nodeId, outMembers, idler, idlerParam, outErrMsg);
	if (err != 0) {
		if (err == MOMerConstants.kUserCanceled) {
			throw new MOMCCanceledException("The operation was canceled.");
		} else {
			throw new MOMCException("Could not get the members field for the node: " + nodeId + ". " + outErrMsg.toString());
		}
	}
	return outMembers.toString();
}



/**
 * These read node IDs from the handle with no error channel.
 */
private native int nativeProjectsRootNode(long nativeRef);
private native int nativeProjectsSharedNode(long nativeRef);
private native int nativeProjectsUserNode(long nativeRef);

private native int nativeQueriesRootNode(long nativeRef);
private native int nativeQueriesSharedNode(long nativeRef);
private native int nativeQueriesUserNode(long nativeRef);

/**
 * Every fallible native method returns an int code, treated as success only when 0, and takes the
 * idler and its parameter just before the error buffer.
 */
private native int nativeAddNode(long nativeRef, String nodeName, int parentNodeId, int nodeType, String members, int[] outIndirectNodeId, MOIIdler idler, Object idlerParam, StringBuffer outErrMsg);
private native int nativeDeleteNode(long nativeRef, int nodeId, MOIIdler idler, Object idlerParam, StringBuffer outErrMsg);
private native int nativeMove(long nativeRef, int nodeId, int parentNodeId, MOIIdler idler, Object idlerParam, StringBuffer outErrMsg);
private native int nativeRename(long nativeRef, int nodeId, String name, MOIIdler idler, Object idlerParam, StringBuffer outErrMsg);

private native int nativeFetchSpecificNode(long nativeRef, int inNodeId, Object[] outIndirectCollectionsNode, MOIIdler idler, Object idlerParam, StringBuffer outErrMsg);
private native int nativeFetchNodes(long nativeRef, int parentNodeId, int fetchDepth, Object[] outIndirectCollectionsArray, MOIIdler idler, Object idlerParam, StringBuffer outErrMsg);
private native int nativeFetchProjectNodesStoringItem(long nativeRef, long inItemId, Object[] outIndirectCollectionsArray, MOIIdler idler, Object idlerParam, StringBuffer outErrMsg);

private native int nativeReorderItems(long nativeRef, int nodeId, int recordsetId, int afterId, String members, MOIIdler idler, Object idlerParam, StringBuffer outErrMsg);
private native int nativeAddMemberList(long nativeRef, int nodeId, String members, MOIIdler idler, Object idlerParam, StringBuffer outErrMsg);
private native int nativeDeleteMemberList(long nativeRef, int nodeId, String members, MOIIdler idler, Object idlerParam, StringBuffer outErrMsg);
private native int nativeGetMemberRecordset(long nativeRef, int nodeId, long recordsetNativeRef, MOIIdler idler, Object idlerParam, StringBuffer outErrMsg);
private native int nativeGetMemberText(long nativeRef, int nodeId, StringBuffer outMembers, MOIIdler idler, Object idlerParam, StringBuffer outErrMsg);


/**
 * Parameter names differ from the constructor's but the order matches: server handle first, then
 * collections handle.
 */
private void _init(long serverRef, long nativeRef) {
	_nativeRef = nativeRef;
	_serverRef = serverRef;
}


static {
	// Loads MOMerlinCoreJni, as MOMerByteBuffer also does, when the class is initialized and
	// before any native call.
	System.loadLibrary("MOMerlinCoreJni");
}

/**
 * Shared by both array fetchers; a zero-length array has no slots to change, so one instance can
 * be handed to every caller.
 */
private static final MOMerCollectionsNode[] _EMPTY_COLLECTIONS_NODE_ARRAY = new MOMerCollectionsNode[0];

/**
 * Collections handle passed to every native call.
 */
private long _nativeRef;
/**
 * Server handle, used only to construct recordsets in getMemberRecordset.
 */
private long _serverRef;
}
