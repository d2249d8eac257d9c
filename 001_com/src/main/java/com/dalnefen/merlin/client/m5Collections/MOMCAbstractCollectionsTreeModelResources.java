/*
 * Supplies cached collections tree models and keeps per-group display settings in preferences. The
 * private and shared groups, which subclasses provide, map to the two preference nodes given to
 * the constructor, while any other group gets its own MONullPreferences held in a map with weak
 * keys. getTreeModelForCollectionsGroup builds a model once per group through the subclass
 * factory, gives it a comparator from that group's stored sort order, and afterwards returns the
 * cached model. Visibility and sort order are read and written as the visibleByDefault and
 * sortOrder keys of the group's node.
 */
package com.dalnefen.merlin.client.m5Collections;

import com.dalnefen.app.MONotificationManager;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.core.MOMCCollectionsGroupInterface;
import com.dalnefen.util.MONullPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.prefs.Preferences;

public abstract class MOMCAbstractCollectionsTreeModelResources extends MOUIRealmOwner implements
																																					MOMCCollectionsTreeModelResourcesInterface { 
	
	
	/* ----------------------- constructors ------------------------------ */
	
	public MOMCAbstractCollectionsTreeModelResources(
								MOUIRealm uiRealm,
								Preferences privateTreePrefsNode,
								Preferences sharedTreePrefsNode
								) {
		
		super(uiRealm);
		_init(privateTreePrefsNode,sharedTreePrefsNode);
		
	}

	/* -------------------------- accessors/mutators ------------------------ */
	
	public Preferences getPrivateTreePreferences() {
	
		return _privateTreePrefsNode;
	}
	
	public Preferences getSharedTreePreferences() {
	
		return _sharedTreePrefsNode;
	}
	
	public Preferences getPreferencesNodeForCollectionsGroup(MOMCCollectionsGroupInterface collectionsGroup) {
	
		Preferences prefsNode = null;
		// Groups are matched with equals called on the argument, so it must be non-null; the
		// private group is checked before the shared one.
		if (collectionsGroup.equals(getPrivateCollectionsGroup())) {
			prefsNode = getPrivateTreePreferences();
		} else if (collectionsGroup.equals(getSharedCollectionsGroup())) {
			prefsNode = getSharedTreePreferences();
		} else {
			prefsNode = (Preferences)_prefsNodeByGroup.get(collectionsGroup);
			// The fallback node is made once per group and kept in the weak map, so repeated calls
			// return the same node while the group object is still referenced elsewhere.
			if (prefsNode == null) {
				prefsNode = new MONullPreferences();
				_prefsNodeByGroup.put(collectionsGroup,prefsNode);
			}
		}
		return prefsNode;
	}
	
	/* ---------------------- public/private/cached methods --------------------------- */
	
	public abstract MOMCCollectionsGroupInterface getPrivateCollectionsGroup();
	
	public abstract MOMCCollectionsGroupInterface getSharedCollectionsGroup();
	
	public abstract MOMCAbstractCollectionsTreeModel createTreeModelForCollectionsGroup(
							MOMCCollectionsGroupInterface collectionsGroup) throws Exception;
	
	public MOMCAbstractCollectionsTreeModel getDefaultCollectionsNodesTreeModel() {
	
		MOMCCollectionsGroupInterface useGroup = getPrivateCollectionsGroup();
		MOMCCollectionsGroupInterface sharedGroup = getSharedCollectionsGroup();
		// The private group is the default; the shared group is used only when its preferences
		// mark it visible by default, which reads as false when unset.
		if (isCollectionsGroupVisibleByDefault(sharedGroup)) {
			useGroup = sharedGroup;
		}
		// If the chosen group is null, there is no model to return.
		if (useGroup != null) {
			return getTreeModelForCollectionsGroup(useGroup);
		}
		return null;
	}
	
	public MOMCAbstractCollectionsTreeModel getTreeModelForCollectionsGroup(
							MOMCCollectionsGroupInterface collectionsGroup) {
			
		
		MOMCAbstractCollectionsTreeModel model = (MOMCAbstractCollectionsTreeModel)_treeModelsByCollectionsGroup.get(collectionsGroup);
		// A group's sort order is read only here, when its model is first built, so a later
		// setCollectionsGroupSortOrder does not change a model already cached.
		if (model == null) {
			try {
				model = createTreeModelForCollectionsGroup(collectionsGroup);
				model.setSortComparator(new MOMCCollectionsComparator(
																	getCollectionsGroupSortOrder(collectionsGroup)));
				_treeModelsByCollectionsGroup.put(collectionsGroup,model);
			} catch (Exception e) {
				//##M5: Don't throw an exception here...just log the error
				//##      and post a notification.
				e.printStackTrace();
				// On failure nothing is cached and null is returned, so the next call for the same
				// group tries again; the user sees a general error notification instead of an
				// exception.
				MOUIRealm uiRealm = uiRealm();
				MONotificationManager.postGeneralErrorNotification(uiRealm,uiRealm,e.getMessage());
			}
		}
		return model;
	}
	
	public boolean isCollectionsGroupVisibleByDefault(MOMCCollectionsGroupInterface group) {
	
		Preferences prefs = getPreferencesNodeForCollectionsGroup(group);
		if (prefs == null) {
			return false;
		}
		return prefs.getBoolean(VISIBLE_BY_DEFAULT_PROP,false);
	}
	
	public void setCollectionsGroupVisibleByDefault(MOMCCollectionsGroupInterface group,boolean isVisible) {
	
		Preferences prefs = getPreferencesNodeForCollectionsGroup(group);
		if (prefs != null) {
			prefs.putBoolean(VISIBLE_BY_DEFAULT_PROP,isVisible);
		}
	}
	
	public int getCollectionsGroupSortOrder(MOMCCollectionsGroupInterface group) {
	
		// -1 is returned when the group's node has no sortOrder entry and is passed as is to
		// MOMCCollectionsComparator.
		int retVal = -1;
		Preferences prefs = getPreferencesNodeForCollectionsGroup(group);
		if (prefs != null) {
			retVal = prefs.getInt(SORT_ORDER_PROP,retVal);
		}
		return retVal;
	}
	
	public void setCollectionsGroupSortOrder(MOMCCollectionsGroupInterface group,int orderCode) {
		
		Preferences prefs = getPreferencesNodeForCollectionsGroup(group);
		if (prefs != null) {
			prefs.putInt(SORT_ORDER_PROP,orderCode);
		}
	}
	
	/* ---------------------- protected/private/cached methods --------------------------- */
	
	private void _init(Preferences privateTreePrefsNode,Preferences sharedTreePrefsNode) {
			
		_privateTreePrefsNode = privateTreePrefsNode;
		_sharedTreePrefsNode = sharedTreePrefsNode;
	}
	
	
	/* ------------------ private instance variables ------------------------ */
	
	public static final String	VISIBLE_BY_DEFAULT_PROP = "visibleByDefault",
										SORT_ORDER_PROP = "sortOrder";
										
	//##M5: We create a map for preferences nodes based on collections
	//##      group objects. The main reason is because the tree model
	//##      that uses this object is designed to take an arbitrary
	//##      collections group, not just one of the private or shared.
	private Map _prefsNodeByGroup = new WeakHashMap(16);
	
	private Preferences _privateTreePrefsNode,_sharedTreePrefsNode;
	
	/**
	 * Holds strong references keyed by group equals and hashCode, so each built model stays cached
	 * for as long as this object lives.
	 */
	private Map _treeModelsByCollectionsGroup = new HashMap(16);
	
}
