package com.dalnefen.merlin.client.m5CustomMenusUI.prefspane;

import com.dalnefen.merlin.client.kernel.MOMCApplyCancelOkPreferencesController;
import com.dalnefen.merlin.client.kernel.MOMCApplyCancelOkPreferencesPane;
import com.dalnefen.merlin.client.m5CustomMenusUI.MOMCCustomMenuModel;
import com.dalnefen.merlin.client.m5CustomMenusUI.MOMCDefaultMutableCustomMenuDefinition;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JList;
import javax.swing.ListModel;

/**
 * The custom menus preferences panel controller.
 */
public class MOMCCustomMenusPrefsPaneController extends
        MOMCApplyCancelOkPreferencesController {

    private MOMCCustomMenusPrefsPane _customMenusPrefsPane;
    private MOMCCustomMenusPrefsPaneState _customMenusPrefsPaneState;
    private MOMCCustomMenuModel _model;

    /**
     * Constructs an instance using the UI realm and connection of the provided model.
     */
    public MOMCCustomMenusPrefsPaneController(MOMCCustomMenuModel model) {
        super(model.uiRealm(), model.getConnection());
        _model = model;
    }

    public MOMCApplyCancelOkPreferencesPane createPreferencesPane() {
        return (getCustomMenusPrefsPane());
    }

    /**
     * Adds a new list item after the provided index.
     */
    private void addListItemAt(JList list, int index) {
        //We know what type of list self is--it's what we will create:
        MOMCCustomMenusListModel model = (MOMCCustomMenusListModel) list
                .getModel();

        MOMCDefaultMutableCustomMenuDefinition mDef = new MOMCDefaultMutableCustomMenuDefinition(
                null, true, null, null, null, null);

        // Inserts after the lead selection; with no selection the lead index is -1, so the item
        // goes to position 0.
        index++; // add after the lead sel index
        // Clamped here as well as in addElementAt so the selection set below matches the insert
        // position.
        if (index > model.getSize()) {
            index = model.getSize();
        }
        model.addElementAt(mDef, index);
        // Selects the new item so it can be edited at once.
        list.setSelectedIndex(index);
    }

    /**
     * Commits edited values in the panel to the state.
     */
    private void commitEdits() {
        // The panel commits its pending edits first so the definitions read below include them.
        this.getCustomMenusPrefsPane().getCustomMenusPrefsPanel().commitEdits();

        JList list = this.getCustomMenusPrefsPane().getCustomMenusPrefsPanel()
                .getCustomMenusList();
        ListModel model = list.getModel();
        // A model of another type stores null, which commitCurrentValues treats as an empty set.
        MOMCCustomMenusPrefsPaneState.CustomMenusValue customMenusVal = model instanceof MOMCCustomMenusListModel ? new MOMCCustomMenusPrefsPaneState.CustomMenusValue(
                ((MOMCCustomMenusListModel) model).getCustomMenuDefinitions())
                : null;

        this.getCustomMenusPrefsPaneState().setCurrentValueForKey(
                MOMCCustomMenusPrefsPaneState.CUSTOM_MENUS_KEY, customMenusVal);
    }

    /**
     * Configures the provided prefs panel with the appropriate listeners to
     * support the add and remove actions.
     */
    private void configureAddRemoveSupport(MOMCCustomMenusPrefsPanel prefsPanel) {
        if (prefsPanel == null) {
            return;
        }

        final JList list = prefsPanel.getCustomMenusList();
        prefsPanel.getAddButton().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addListItemAt(list, list.getLeadSelectionIndex());
            }
        });
        prefsPanel.getRemoveButton().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                removeListItemAt(list, list.getLeadSelectionIndex());
            }
        });
    }

    private MOMCCustomMenusPrefsPane getCustomMenusPrefsPane() {
        if (_customMenusPrefsPane == null) {
            _customMenusPrefsPane = new MOMCCustomMenusPrefsPane(uiRealm(),
                    getCustomMenusPrefsPaneState());
            // Listeners are attached only when the pane is first built, so they are never added
            // twice.
            this.configureAddRemoveSupport(_customMenusPrefsPane
                    .getCustomMenusPrefsPanel());
        }
        return _customMenusPrefsPane;
    }

    private MOMCCustomMenusPrefsPaneState getCustomMenusPrefsPaneState() {
        if (_customMenusPrefsPaneState == null) {
            // The state calls back into commitEdits before it commits, so panel edits reach the
            // model even without an explicit apply.
            _customMenusPrefsPaneState = new MOMCCustomMenusPrefsPaneState(_model, new Runnable() {
                public void run() {
                    MOMCCustomMenusPrefsPaneController.this.commitEdits();
                }
            });
        }
        return _customMenusPrefsPaneState;
    }

    /**
     * Removes the list item at the provided index if it is valid. If the index
     * is beyond the end of the list, the selection is set to the last item.
     */
    private void removeListItemAt(JList list, int index) {
        //We know what type of list self is--it's what we will create:
        MOMCCustomMenusListModel model = (MOMCCustomMenusListModel) list
                .getModel();
        model.removeElementAt(index);

        // After removing the last item the selection moves to the new last item; an emptied list
        // leaves no selection.
        if (index >= model.getSize()) {
            index = model.getSize() - 1;
        }
        if (index >= 0) {
            list.setSelectedIndex(index);
        }
    }

}
