/*
 * Holds the preferences key for the image editor window's settings.
 */
package com.dalnefen.merlin.client.singleui;

public interface MOMCSingleViewWindowPropertyConstants {
    String IMAGE_EDITOR_WINDOW_PREFS_KEY = "imageEditorPrefs";
}
