/*
 * Stores and fetches cached objects per collections node and caller key on top of
 * MOMerObjectCache, configured with the connection's collections-group expiration in milliseconds.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCCollectionsNodeInterface;

class MOMerCollectionsCache extends MOMerObjectCache {

public MOMerCollectionsCache(MOMerConnection connection) {
	super(connection, connection.getCollectionsGroupCacheExpirationMillis());
	_init();
}


public Object getCachedObjectForNode(MOMCCollectionsNodeInterface node, Object key) {
	return this.getCachedObjectForObject(node, key);
}

public void storeObjectForNode(MOMCCollectionsNodeInterface node, Object key, Object object) {
	this.storeObjectForObject(node, key, object);
}


protected Object getKeyForObject(Object obj) {
	MOMCCollectionsNodeInterface node = (MOMCCollectionsNodeInterface) obj;
	// Keys a node by its identifier boxed as a Long, which compares by value; a non-node argument
	// throws ClassCastException on the cast above.
	return new Long(node.getIdentifier());
}

private void _init() {
}

}
