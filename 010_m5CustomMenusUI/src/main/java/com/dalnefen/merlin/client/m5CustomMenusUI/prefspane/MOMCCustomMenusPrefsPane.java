/*
 * Supplies the preferences pane for custom menus: its icon, localized title, panel and state. The
 * panel is built on first use and reused afterwards. synchronizeState reads the state's current
 * menu definitions and installs them in a new list model on the panel's list, replacing whatever
 * model the list had before.
 */
package com.dalnefen.merlin.client.m5CustomMenusUI.prefspane;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.kernel.MOMCApplyCancelOkPreferencesPane;
import com.dalnefen.merlin.client.kernel.MOMCPreferencesStateInterface;
import com.dalnefen.merlin.client.m5CustomMenusUI.MOMCMutableCustomMenuDefinitionInterface;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * The preferences pane for the custom menus.
 */

public class MOMCCustomMenusPrefsPane extends MOMCApplyCancelOkPreferencesPane {

    public static final String PANE_TITLE = "Menu Items";

    private MOMCCustomMenusPrefsPanel _panel;
    private MOMCCustomMenusPrefsPaneState _state;

    /**
     * Constructs an instance with the provided UI realm and preferences state.
     */
    public MOMCCustomMenusPrefsPane(MOUIRealm realm,
                                    MOMCCustomMenusPrefsPaneState state) {
        super(realm);
        _state = state;
    }

    public Icon createIcon() {
        // The image is resolved relative to this class's package on the classpath.
        ImageIcon retVal = new ImageIcon(this.getClass().getResource(
                "CustomMenusIcon.png"));
        return retVal;
    }

    public JPanel createPanel() {
        return (getCustomMenusPrefsPanel());
    }

    public MOMCPreferencesStateInterface getState() {
        return _state;
    }

    public void synchronizeState() {
        MOMCPreferencesStateInterface state = getState();
        // The state may hold null under this key. In that case an empty array is used, so the list
        // shows no entries instead of failing.
        MOMCCustomMenusPrefsPaneState.CustomMenusValue customMenusVal = (MOMCCustomMenusPrefsPaneState.CustomMenusValue) state
                .getCurrentValueForKey(MOMCCustomMenusPrefsPaneState.CUSTOM_MENUS_KEY);

        MOMCCustomMenusPrefsPanel panel = getCustomMenusPrefsPanel();
        panel.getCustomMenusList().setModel(
                new MOMCCustomMenusListModel(
                        customMenusVal != null ? customMenusVal
                                .getMenuDefinitions()
                                : new MOMCMutableCustomMenuDefinitionInterface[0]));
    }

    public String getName() {
        // PANE_TITLE is used as a lookup key for the realm's localizer, so the shown name can
        // differ from the constant.
        return uiRealm().localizer().localize(this, PANE_TITLE);
    }

    public int getPreferredPosition() {
        return -1;
    }

    public Component getInitialFocusComponent() {
        // Initial focus goes to the menu list, which also forces the panel to be created if it
        // does not exist yet.
        return (getCustomMenusPrefsPanel().getCustomMenusList());
    }

    /**
     * Built once with the pane's UI realm and then cached. As a result, createPanel,
     * synchronizeState and getInitialFocusComponent all work on the same panel and list.
     */
    public MOMCCustomMenusPrefsPanel getCustomMenusPrefsPanel() {
        if (_panel == null) {
            _panel = new MOMCCustomMenusPrefsPanel(uiRealm());
        }

        return _panel;
    }
}
