/*
 * A named preferences category that exposes a java.util.prefs node and can be reloaded.
 */
package com.dalnefen.merlin.core;

import java.util.prefs.Preferences;

public interface MOMCPreferencesCategoryInterface {


    public String categoryName();


    public Preferences preferences();


    public void reload();


}
