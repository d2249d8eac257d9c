/*
 * Keeps the custom menu settings under a single key and writes them back to the menu model on
 * commit. At construction it reads the model's definitions into both the initial and the current
 * value. Each non-null value stored under the key is rebuilt as a new CustomMenusValue, whose list
 * holds a new MOMCDefaultMutableCustomMenuDefinition made from each entry. Committing first runs
 * an optional task, which can store pending edits as the current value, then hands the current
 * definitions to the model and flushes it.
 */
package com.dalnefen.merlin.client.m5CustomMenusUI.prefspane;

import com.dalnefen.merlin.client.kernel.MOMCAbstractPreferencesState;
import com.dalnefen.merlin.client.m5CustomMenusUI.MOMCCustomMenuDefinitionInterface;
import com.dalnefen.merlin.client.m5CustomMenusUI.MOMCCustomMenuModel;
import com.dalnefen.merlin.client.m5CustomMenusUI.MOMCDefaultMutableCustomMenuDefinition;
import com.dalnefen.merlin.client.m5CustomMenusUI.MOMCMutableCustomMenuDefinitionInterface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.prefs.BackingStoreException;

public class MOMCCustomMenusPrefsPaneState extends MOMCAbstractPreferencesState {

    public static final String CUSTOM_MENUS_KEY = "customMenus";

    private MOMCCustomMenuModel _model;
    private Runnable _commitTask;

    public MOMCCustomMenusPrefsPaneState(MOMCCustomMenuModel model,
                                         Runnable commitTask) {
        super(MOMCCustomMenusPrefsPaneState.class.getName());
        _model = model;
        _commitTask = commitTask;
        loadValues(model);
    }

    public void setCurrentValueForKey(Object key, Object value) {
        // A null key is dropped silently and never reaches the base class.
        if (key == null) {
            return;
        }
        // Only a non-null value under CUSTOM_MENUS_KEY is rebuilt. A value of any other type
        // throws ClassCastException here. Other keys, and null, pass through unchanged.
        if (key.equals(MOMCCustomMenusPrefsPaneState.CUSTOM_MENUS_KEY)
                && value != null) {
            value = new CustomMenusValue((CustomMenusValue) value);
        }

        super.setCurrentValueForKey(key, value);
    }

    public void setInitialValueForKey(Object key, Object value) {
        if (key == null) {
            return;
        }
        // This matches setCurrentValueForKey, so the initial and current values each get their own
        // rebuilt list.
        if (key.equals(MOMCCustomMenusPrefsPaneState.CUSTOM_MENUS_KEY)
                && value != null) {
            value = new CustomMenusValue((CustomMenusValue) value);
        }

        super.setInitialValueForKey(key, value);
    }

    public boolean commitCurrentValues() throws BackingStoreException {
        // The task runs before the value is read, so anything it stores under the key is what gets
        // committed.
        if (_commitTask != null) {
            _commitTask.run();
        }
        CustomMenusValue customMenus = (CustomMenusValue) getCurrentValueForKey(MOMCCustomMenusPrefsPaneState.CUSTOM_MENUS_KEY);
        // A null current value clears the model by passing an empty array.
        _model
                .setCustomMenuDefinitions(customMenus != null ? customMenus
                        .getMenuDefinitions()
                        : new MOMCMutableCustomMenuDefinitionInterface[0]);
        _model.flush();
        // Returns true on every path that completes without an exception.
        return true;
    }

    private void loadValues(MOMCCustomMenuModel model) {
        MOMCCustomMenuDefinitionInterface[] mDefs = model
                .getCustomMenuDefinitions();
        CustomMenusValue menuDefsValue = new CustomMenusValue(mDefs);

        // Both setters receive the same value, but each one rebuilds it, so the initial and
        // current values never share a list.
        setInitialValueForKey(MOMCCustomMenusPrefsPaneState.CUSTOM_MENUS_KEY,
                menuDefsValue);
        setCurrentValueForKey(MOMCCustomMenusPrefsPaneState.CUSTOM_MENUS_KEY,

                menuDefsValue);
    }

    /**
     * Wraps an ordered list of menu definitions, each converted to a
     * MOMCDefaultMutableCustomMenuDefinition when the value is built.
     */
    public static class CustomMenusValue {

        private List _menuDefs;

        public CustomMenusValue(CustomMenusValue copyFrom) {
            this(copyFrom.getMenuDefinitions());
        }

        public CustomMenusValue(MOMCCustomMenuDefinitionInterface[] menuDefs) {
            // An empty array gives an empty list; a null array throws on length.
            List defsList = new ArrayList(menuDefs.length);
            for (int i = 0; i < menuDefs.length; i++) {
                MOMCDefaultMutableCustomMenuDefinition mDef = new MOMCDefaultMutableCustomMenuDefinition(
                        menuDefs[i]);
                defsList.add(mDef);
            }

            _menuDefs = defsList;
        }

        /**
         * Returns a new array on each call, but its elements are the list's own definition
         * objects, so changing them changes this value.
         */
        public MOMCMutableCustomMenuDefinitionInterface[] getMenuDefinitions() {
            return (MOMCMutableCustomMenuDefinitionInterface[]) _menuDefs
                    .toArray(new MOMCMutableCustomMenuDefinitionInterface[_menuDefs
                            .size()]);
        }

        /**
         * The hash is just the list size. Equal values always share a hash, which keeps it
         * consistent with equals, but unequal lists of the same length collide.
         */
        public int hashCode() {
            return _menuDefs.size();
        }

        /**
         * Two values are equal when the lengths match and the definitions at each position are
         * equal. Order matters, so [a, b] does not equal [b, a].
         */
        public boolean equals(Object other) {
            if (other == this) {
                return true;
            } else if (!(other instanceof CustomMenusValue)) {
                return false;
            }

            MOMCCustomMenuDefinitionInterface[] otherDefs =
                    ((CustomMenusValue) other).getMenuDefinitions();
            List menuDefs = _menuDefs;
            if (otherDefs.length != menuDefs.size()) {
                return false;
            }

            // i advances through otherDefs in step with the iterator; the length check above keeps
            // it in range.
            int i = 0;
            for (Iterator iter = menuDefs.iterator(); iter.hasNext();) {
                MOMCCustomMenuDefinitionInterface curDef =
                        (MOMCCustomMenuDefinitionInterface) iter.next();
                if (!curDef.equals(otherDefs[i++])) {
                    return false;
                }
            }

            return true;
        }

    }

}
