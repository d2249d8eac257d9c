/*
 * Holds the pending value of the single advanced preference, the sheet type, between the
 * preferences UI and stored preferences. Its initial value is read from the UI settings controller
 * during construction, and commitCurrentValues writes the current value back through the same
 * controller, which is created on first use and kept for the state's lifetime.
 */
package com.dalnefen.merlin.client.m5AdvancedSettingsUI;

import com.dalnefen.merlin.client.kernel.MOMCAbstractPreferencesState;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;

import java.util.prefs.BackingStoreException;

public class MOMCAdvancedSettingsPrefsState extends MOMCAbstractPreferencesState {

    public static final String IDENTIFIER = MOMCAdvancedSettingsPrefsState.class.getName();

    public static final String SHEET_TYPE_KEY = "sheetType";

    public static final String[] KEYS = {
        SHEET_TYPE_KEY,
    };

    private MOMCConnectionDocRealm _docRealm;
    private MOMCUISettingsController _uiSettingsController;


    public MOMCAdvancedSettingsPrefsState(MOMCConnectionDocRealm docRealm) {
        super(IDENTIFIER);
        _init(docRealm);
    }

    public MOMCConnectionDocRealm connectionDocRealm() {
        return _docRealm;
    }

    public MOMCUISettingsController getUISettingsController() {
        if (_uiSettingsController == null) {
            _uiSettingsController = new MOMCUISettingsController(connectionDocRealm());
        }
        return _uiSettingsController;
    }

    public boolean commitCurrentValues() throws BackingStoreException {
        // A null current value leaves stored preferences untouched, because setSheetType returns
        // early.
        getUISettingsController().setSheetType((Number)getCurrentValueForKey(SHEET_TYPE_KEY));
        return true;
    }

    protected void loadInitialValues() {
        setInitialValueForKey(SHEET_TYPE_KEY, getUISettingsController().getSheetType());
    }


    private void _init(MOMCConnectionDocRealm docRealm) {
        _docRealm = docRealm;

        // This runs after the realm is stored, because the settings controller is built from that
        // realm.
        loadInitialValues();
    }
}
