/*
 * A per-document controller that owns the advanced settings state and its preferences controller,
 * each created once on first request and then reused. Construction registers the preferences
 * controller with the document's preferences window controller. terminate clears that link before
 * the base class shuts down, so the page stays attached only while this controller lives. The
 * document realm is looked up from the current UI realm on each call rather than cached.
 */
package com.dalnefen.merlin.client.m5AdvancedSettingsUI;

import com.dalnefen.app.MOResponderInterface;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindow;
import com.dalnefen.merlin.client.kernel.MOMCWindowBasedController;

public class m5AdvancedSettingsUIController extends MOMCWindowBasedController implements MOResponderInterface {

    private MOMCAdvancedSettingsPrefsController _prefsController;
    private MOMCAdvancedSettingsPrefsState _state;

    public m5AdvancedSettingsUIController(MOMCConnectionDocWindow window) throws Exception {
        // The document realm is resolved from the window's own realm before the base class is
        // constructed.
        super(MOMCConnectionDocRealm.connectionDocRealmForRealm(window.uiRealm()));
        _init();
    }

    public MOMCAdvancedSettingsPrefsState getAdvancedSettingsPrefsState() {
        if (_state == null) {
            _state = new MOMCAdvancedSettingsPrefsState(connectionDocRealm());
        }
        return _state;
    }


    public MOMCAdvancedSettingsPrefsController getAdvancedSettingsPrefsController() {
        if (_prefsController == null) {
            _prefsController = new MOMCAdvancedSettingsPrefsController(uiRealm(), connection(), 
                getAdvancedSettingsPrefsState());
        }
        return _prefsController;
    }

    public void terminate() {
        getAdvancedSettingsPrefsController().setPreferencesWindowController(null);
        super.terminate();
    }

    protected MOMCConnectionDocRealm connectionDocRealm() {
        return MOMCConnectionDocRealm.connectionDocRealmForRealm(uiRealm());
    }
    private void _init() {
        MOMCConnectionDocRealm docRealm = connectionDocRealm();
        getAdvancedSettingsPrefsController().setPreferencesWindowController(docRealm.preferencesWindowController());
    }
}
