/*
 * Looks up preferences categories by class name, either alone or within a named group.
 */
package com.dalnefen.merlin.core;

public interface MOMCPreferencesManagerInterface {
    public MOMCPreferencesCategoryInterface categoryWithName(
        String prefsClassName);

    public MOMCPreferencesCategoryInterface categoryWithNameForGroup(
        String prefsClassName, String groupName);

}
