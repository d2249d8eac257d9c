/*
 * Supplies the apply/cancel/OK preferences framework with the advanced settings page. It keeps the
 * state object given at construction and passes that same instance to every pane it creates, so
 * edits made through any of those panes land in one shared state.
 */
package com.dalnefen.merlin.client.m5AdvancedSettingsUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.kernel.MOMCApplyCancelOkPreferencesController;
import com.dalnefen.merlin.client.kernel.MOMCApplyCancelOkPreferencesPane;
import com.dalnefen.merlin.core.MOMCConnectionInterface;

public class MOMCAdvancedSettingsPrefsController extends MOMCApplyCancelOkPreferencesController {

    private MOMCAdvancedSettingsPrefsState _state;

    public MOMCAdvancedSettingsPrefsController(MOUIRealm realm, MOMCConnectionInterface connection, MOMCAdvancedSettingsPrefsState state) {
        super(realm, connection);
        _init(state);
    }

    public MOMCApplyCancelOkPreferencesPane createPreferencesPane() {
        return new MOMCAdvancedSettingsPrefsPane(uiRealm(), _state);
    }

    private void _init(MOMCAdvancedSettingsPrefsState state) {
        _state = state;
    }
}
