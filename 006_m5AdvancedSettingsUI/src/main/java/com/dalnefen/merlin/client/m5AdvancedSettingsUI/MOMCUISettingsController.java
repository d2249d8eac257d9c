/*
 * Reads and writes the dialog style code as an int under the key "sheetType" in the sheet
 * preferences node obtained from the application's root realm, returning 0 when nothing is stored.
 * setSheetType ignores null, stores the code and then calls activateSheetType, a hook that
 * subclasses may override.
 */
package com.dalnefen.merlin.client.m5AdvancedSettingsUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.views.MOSheetController;

import java.util.prefs.Preferences;

public class MOMCUISettingsController extends MOUIRealmOwner {

    public static final String EDITOR_PREFS_NODE = "editor";
    public static final String PARAGRAPH_PREFS_NODE = "paragraph";

    public static final String STYLE_NAME_PREFS_PROP = "styleName";

    public MOMCUISettingsController(MOMCConnectionDocRealm docRealm) {
        super(docRealm);
        _init();
    }

    public MOUIRealm getAppRealm() {
        // The root realm, not this document's realm, is what selects the preferences node.
        return uiRealm().root();
    }

    public Preferences getSheetPreferences() {
        return MOSheetController.getSheetPreferences(getAppRealm());
    }

    public Number getSheetType() {
        Integer sheetType = new Integer(getSheetPreferences().getInt("sheetType", 0));
        return sheetType;
    }

    public void setSheetType(Number sheetType) {

        if (sheetType == null) { return; }

        int sheetTypeCode = sheetType.intValue();
        getSheetPreferences().putInt("sheetType", sheetTypeCode);

        activateSheetType(sheetTypeCode);
    }

    /* no-op; the stored sheet type is applied on the next connection. */
    protected void activateSheetType(int sheetType) {
    }

    private void _init() {

    }
}
