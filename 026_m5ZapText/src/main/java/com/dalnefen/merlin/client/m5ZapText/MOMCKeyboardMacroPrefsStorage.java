/*
 * Keeps the function-key macro texts in step between a Preferences node and the text panes of a
 * macro container. The constructor stores the realm, node and container and then loads values, so
 * each pane key starts with its stored string as both its initial and its current value.
 * commitCurrentValues first makes every pane push its pending text, then writes each known key's
 * current value back to the node.
 */
package com.dalnefen.merlin.client.m5ZapText;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.kernel.MOMCAbstractPreferencesState;
import com.dalnefen.views.MOExpandableTextArea;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class MOMCKeyboardMacroPrefsStorage extends MOMCAbstractPreferencesState {
	
	private Preferences _macroPrefsNode;
	private MOMCKeyboardMacroPrefsContainer _prefsContainer;
	private MOUIRealm _realm;

	public MOMCKeyboardMacroPrefsStorage(MOUIRealm realm, Preferences macroPrefsNode, MOMCKeyboardMacroPrefsContainer prefsContainer) {
		super(MOMCKeyboardMacroPrefsStorage.class.getName());
		this._init(realm,macroPrefsNode,prefsContainer);
	}
	    
    public MOUIRealm uiRealm() {
        return this._realm;
    }

	public Preferences getPreferencesNode() {
		return _macroPrefsNode;
	}
	
	public MOMCKeyboardMacroPrefsContainer getKeyboardMacroPrefsContainer() {
		return _prefsContainer;
	}
	
	/* (non-Javadoc)
     * @see com.dalnefen.merlin.client.kernel.MOMCAbstractPreferencesState#loadInitialValues()
     */
    public void loadInitialValues() {
        // Keys come from the container's pane map, so an entry stored in the node that has no pane
        // is never loaded, and a pane key with no stored entry gets null.
        Preferences prefsNode = this.getPreferencesNode();
    	Map fieldMap = this.getKeyboardMacroPrefsContainer().getFkeyTextPanes();
    	Set keySet = fieldMap.keySet();
    	Iterator iter = keySet.iterator();
        while (iter.hasNext()) {
            String key = (String)(iter.next());
            this.setInitialValueForKey(key,prefsNode.get(key, null));
            this.setCurrentValueForKey(key,prefsNode.get(key, null));
        }
    }
    
    /* (non-Javadoc)
     * @see com.dalnefen.merlin.client.kernel.MOMCAbstractPreferencesState#commitCurrentValues()
     */
    public boolean commitCurrentValues() throws BackingStoreException {
        boolean retVal = true;
        Preferences prefsNode = this.getPreferencesNode();
        // A field still being edited (OK or Apply pressed before it lost focus) sends its text first.
        for (Object field : this.getKeyboardMacroPrefsContainer().getFkeyTextPanes().values()) {
            ((MOExpandableTextArea)field).commitValue();
        }
        Object[] keys = this.getKeys();
        // Every known key with a value is written, including ones whose value did not change.
        for (int i = 0; i < keys.length; i++) {
            Object curKey = keys[i];
            String curValue = (String)(this.getCurrentValueForKey(curKey));
            // A null current value writes nothing, so any entry already in the node for that key
            // is left as it was.
            if (curValue != null) {
                prefsNode.put(curKey.toString(), curValue);
            }
        }
        return retVal;
    }
    
    private void _init(MOUIRealm realm, Preferences macroPrefsNode, MOMCKeyboardMacroPrefsContainer prefsContainer) {
       // The node and container are set before loadInitialValues runs, because it reads both
       // through their getters.
       this._macroPrefsNode = macroPrefsNode;
       this._realm = realm;
       this._prefsContainer = prefsContainer;
       this.loadInitialValues();
    }
	
}
