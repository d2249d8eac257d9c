/*
 * Presents the advanced settings page inside the apply/cancel/OK preferences window and binds its
 * combo box to the shared state. createPanel builds the container, installs a model of sheet type
 * items and attaches a listener that writes the chosen numeric code into the state under the sheet
 * type key. synchronizeState works in the other direction, selecting the item whose code matches
 * the sheet type read from stored preferences.
 */
package com.dalnefen.merlin.client.m5AdvancedSettingsUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.kernel.MOMCApplyCancelOkPreferencesPane;
import com.dalnefen.merlin.client.kernel.MOMCPreferencesStateInterface;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JPanel;

public class MOMCAdvancedSettingsPrefsPane extends MOMCApplyCancelOkPreferencesPane {

    public static final String ADVANCED_SETTINGS_TEXT = "Advanced";

    private MOMCAdvancedSettingsPrefsState _state;

    public MOMCAdvancedSettingsPrefsPane(MOUIRealm uiRealm, MOMCAdvancedSettingsPrefsState state) {
        super(uiRealm);
        _init(state);
    }

    public Icon createIcon() {
        return new ImageIcon(getClass().getResource("AdvancedSettingsPrefsIcon.png"));
    }

    public JPanel createPanel() {
        /* Convenience subclass that offers some generically usable components. */
        MOMCAdvancedSettingsPrefsContainer panel = new MOMCAdvancedSettingsPrefsContainer(uiRealm());

        getAdvancedSettingsPrefsState();

        JComboBox selector = panel.getSheetTypeSelector();
        // This replaces the selector's model with newly built items; the listener stores only
        // their codes, so the state never holds these item instances.
        selector.setModel(new DefaultComboBoxModel(panel.createSheetTypes()));
        selector.addActionListener(new _ControlListener(MOMCAdvancedSettingsPrefsState.SHEET_TYPE_KEY));

        return panel;
    }

    public MOMCPreferencesStateInterface getState() {
        return _state;
    }

    /* casts the abstract state back to the appropriate subclass type. */
    public MOMCAdvancedSettingsPrefsState getAdvancedSettingsPrefsState() {
        return (MOMCAdvancedSettingsPrefsState)getState();
    }

    /* selects the stored sheet type in the selector, then refreshes the panel. */
    public void synchronizeState() {
        MOMCAdvancedSettingsPrefsContainer panel = (MOMCAdvancedSettingsPrefsContainer)getPreferencesPanel();
        MOMCAdvancedSettingsPrefsState state = getAdvancedSettingsPrefsState();
        JComboBox selector = panel.getSheetTypeSelector();

        // The code is read directly from preferences through the UI settings controller, not from
        // the state's current value.
        selector.setSelectedItem(findSheetTypeInModel(selector.getModel(), state.getUISettingsController().getSheetType()));

        // Calling invalidate and then revalidate queues a fresh layout of the panel after the
        // selection changes.
        panel.invalidate();
        panel.revalidate();
    }

    public String getName() {
        return uiRealm().localizer().localize(this, ADVANCED_SETTINGS_TEXT);
    }

    public int getPreferredPosition() {
        return -1;
    }

    public Component getInitialFocusComponent() {
        MOMCAdvancedSettingsPrefsContainer panel = (MOMCAdvancedSettingsPrefsContainer)getPreferencesPanel();
        return panel.getSheetTypeSelector();
    }

    /* returns the item with the given sheet type, or the first item if none matches. */
    protected MOMCAdvancedSettingsPrefsContainer.SheetTypeItem findSheetTypeInModel(ComboBoxModel model, Number sheetType) {
        int count = model.getSize();
        // Comparing int values lets a stored Integer match an item code of any Number class; a
        // null sheetType throws here.
        int type = sheetType.intValue();
        for (int i = 0; i < count; ++i) {
            MOMCAdvancedSettingsPrefsContainer.SheetTypeItem item = (MOMCAdvancedSettingsPrefsContainer.SheetTypeItem)model.getElementAt(i);
            if (item.getValue().intValue() == type) {
                return item;
            }
        }
        // An unknown code, such as 5, falls back to the first item, which is the slide-down sheet
        // in the model built by createPanel.
        return (MOMCAdvancedSettingsPrefsContainer.SheetTypeItem)model.getElementAt(0);
    }

    private class _ControlListener implements ActionListener {

        private String _stateKey;

        public _ControlListener(String stateKey) {
            _stateKey = stateKey;
        }

        public void actionPerformed(ActionEvent ae) {
            MOMCAdvancedSettingsPrefsState state = getAdvancedSettingsPrefsState();
            Object source = ae.getSource();
            if (source instanceof JComboBox) {
                Object value = ((JComboBox)source).getSelectedItem();
                // The item is unwrapped to its Number code, so the state holds 0 or 1 as
                // commitCurrentValues expects; any other selection is stored unchanged.
                if (value instanceof MOMCAdvancedSettingsPrefsContainer.SheetTypeItem) {
                    value = ((MOMCAdvancedSettingsPrefsContainer.SheetTypeItem)value).getValue();
                }
                state.setCurrentValueForKey(_stateKey, value);
            }
        }
    }

    private void _init(MOMCAdvancedSettingsPrefsState state) {
        _state = state;
    }

}
