/*
 * Presents the keyword controls as one pane of the preferences window. The panel, icon and state
 * object are each created on first request and then reused. The state accepts every commit without
 * saving anything, and synchronizeState does nothing, so this pane keeps no preference values of
 * its own.
 */
package com.dalnefen.merlin.client.m5KeywordMaintenance;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.kernel.MOMCAbstractPreferencesState;
import com.dalnefen.merlin.client.kernel.MOMCPreferencesPaneInterface;
import com.dalnefen.merlin.client.kernel.MOMCPreferencesStateInterface;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class MOMCKeywordPrefsPane implements MOMCPreferencesPaneInterface {

    private Icon _icon;
    private MOMCKeywordPrefsContainer _panel;
    private MOMCPreferencesStateInterface _prefsState;
    private MOUIRealm _realm;


    public MOMCKeywordPrefsPane(MOUIRealm uiRealm) {
        _init(uiRealm);
    }


    public MOUIRealm uiRealm() {
        return _realm;
    }

    public MOMCPreferencesStateInterface getState() {

        // Purposefully don't re-create the state if it's already been created
        if (_prefsState == null) {
            // commitCurrentValues always returns true, so committing preferences never fails
            // because of this pane.
            _prefsState = new MOMCAbstractPreferencesState(getClass().getName()) {

                public boolean commitCurrentValues() {
                    return true;
                }
            };
        }

        return _prefsState;
    }

    public void synchronizeState() {
    }

    public Icon getIcon() {

        if (_icon == null) {
            // The icon is loaded from a resource stored next to this class.
            _icon = new ImageIcon(getClass().getResource("KeywordPrefsIcon.png"));
        }

        return _icon;
    }

    public String getName() {
        return uiRealm().localizer().localize(this, "Keywords");
    }

    public Component getPanel() {

        if (_panel == null) {
            _panel = new MOMCKeywordPrefsContainer(uiRealm());
        }

        return _panel;
    }

    public int getPreferredPosition() {
        return -3;
    }

    /**
     * Focus goes to the whole panel, which is created here if it does not exist yet.
     */
    public Component getInitialFocusComponent() {
        return getPanel();
    }

    public boolean isResizable() {
        return true;
    }

    private void _init(MOUIRealm realm) {
        _realm = realm;
    }
}
