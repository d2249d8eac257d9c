package com.dalnefen.merlin.client.m5Collections;

/**
 * MOMCCollectionsPreferencesConstants
 *
 * Constants for the values we store in preferences regarding the Collections viewer
 */
public interface MOMCCollectionsPreferencesConstants {

	//  The key under which we store the node we were showing in the public tree
	public static final String PUBLIC_TREE_NODE = "TreePublic";

	//  The key under which we store the node we were showing in the private tree
	public static final String PRIVATE_TREE_NODE = "TreePrivate";

}
