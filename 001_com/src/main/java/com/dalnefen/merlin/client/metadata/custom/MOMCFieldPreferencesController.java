/*
 * Drives the field preferences pane for one connection document realm, where the static lookup
 * caches it as a realm property. It tracks which configuration key is being edited. The first time
 * a key is selected, it seeds a lazily created preferences state with that key's config manager
 * from the prefs manager. It then hands the state's current value to a lazily built editor
 * controller tied to the pane's panel. Users with administrator access also get a combo box whose
 * model lists the current-user key, the server key, a separator and any further group keys;
 * picking an entry retargets editing, and apply or accept re-select the current key.
 */
package com.dalnefen.merlin.client.metadata.custom;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.kernel.MOMCApplyCancelOkPreferencesController;
import com.dalnefen.merlin.client.kernel.MOMCApplyCancelOkPreferencesPane;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.metadata.MOMCMetadataConfigManager;
import com.dalnefen.merlin.client.metadata.MOMCMetadataPrefsManager;
import com.dalnefen.merlin.core.MOMCConnectionInterface;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JSeparator;

public class MOMCFieldPreferencesController extends MOMCApplyCancelOkPreferencesController
{
    static public final String      METADATA_FIELD_PREFERENCES_CONTROLLER_PROP = "metadataFieldPreferencesController";

    public static MOMCFieldPreferencesController getFieldPreferencesControllerForRealm(MOUIRealm realm)
    {
        MOMCFieldPreferencesController      retVal;
        MOMCFieldPreferencesController      prefController;
        MOMCConnectionDocRealm              docRealm;

        retVal = null;

        //  Walk up to the enclosing connection document realm
        while ((realm != null) && !(MOMCConnectionDocRealm.class.isInstance(realm)))
        {
            realm = realm.parent();
        }

        if (realm != null)
        {
            docRealm = (MOMCConnectionDocRealm)realm;

            prefController = (MOMCFieldPreferencesController)docRealm.getProperty(METADATA_FIELD_PREFERENCES_CONTROLLER_PROP);

            // Only the first request creates the controller, so later calls from any realm under
            // the same document realm get the same instance.
            if (prefController == null)
            {
                prefController = new MOMCFieldPreferencesController(docRealm, docRealm.connection(), MOMCMetadataPrefsManager.getMetadataPrefsManagerForRealm(docRealm));

                docRealm.setProperty(METADATA_FIELD_PREFERENCES_CONTROLLER_PROP, prefController);
                prefController.setPreferencesWindowController(docRealm.preferencesWindowController());
            }

            retVal = prefController;
        }

        return(retVal);
    }

    public MOMCFieldPreferencesController(MOUIRealm uiRealm, MOMCConnectionInterface connection, MOMCMetadataPrefsManager prefsMgr)
    {
        super(uiRealm, connection);

        _init(prefsMgr);
    }

    public MOMCMetadataPrefsManager getMetadataPrefsManager()
    {
        return(_prefsMgr);
    }

    public MOMCFieldPreferencesState getPreferencesState()
    {
        // Created on first use; the listener is registered only that once.
        if (_state == null)
        {
            _state = new MOMCFieldPreferencesState(uiRealm(), getMetadataPrefsManager());
            _state.addFieldPreferencesStateListener(new _FieldPrefsStateListener());
        }

        return(_state);
    }

    public MOMCCustomMetadataEditorController getCustomMetadataEditorController()
    {
        if (_customEditorController == null)
        {
            MOMCFieldPreferencesPane        fieldPrefsPane;

            // The cast relies on createPreferencesPane having produced a MOMCFieldPreferencesPane.
            fieldPrefsPane = (MOMCFieldPreferencesPane)getPreferencesPane();

            _customEditorController = new MOMCCustomMetadataEditorController(uiRealm(), connection(), (MOMCCustomMetadataEditorView)fieldPrefsPane.getPreferencesPanel());
        }

        return(_customEditorController);
    }

    public MOMCFieldPreferencesPane getFieldPreferencesPane()
    {
        return((MOMCFieldPreferencesPane)getPreferencesPane());
    }

    public Object getIdentifierOfConfigurationToEdit()
    {
        return(_editGroupId);
    }

    public void setIdentifierOfConfigurationToEdit(Object key)
    {
        MOMCCustomMetadataEditorConfigSelector      selectorPanel;

        // Keys are compared by reference, so passing the same object again, null included, changes
        // nothing.
        if (key == _editGroupId)
            return;

        if (_editGroupId != null)
        {
            // The editor is detached from the old config manager before switching to the new key.
            getCustomMetadataEditorController().setMetadataConfigManager(null);
        }

        _editGroupId = key;
        getFieldPreferencesPane().setIdentifierOfConfigurationToEdit(key);

        selectorPanel = getConfigurationSelectorPanel();

        if (selectorPanel != null)
        {
            // Selecting in the combo box fires _GroupSelectorListener, which calls back here with
            // the same key; _editGroupId was already assigned, so the identity check ends the
            // recursion.
            selectorPanel.groupSelector().setSelectedItem(key);
        }

        if (key != null)
        {
            MOMCFieldPreferencesState       state;

            state = getPreferencesState();

            // On the first visit, the initial and current values are both set to the same config
            // manager; later visits reuse the state's current value, so changes made to a key
            // survive switching to other keys.
            if (state.getInitialValueForKey(key) == null)
            {
                MOMCMetadataConfigManager   cfgMgr;

                cfgMgr = getMetadataPrefsManager().getConfigManagerForKey(key);

                state.setInitialValueForKey(key, cfgMgr);
                state.setCurrentValueForKey(key, cfgMgr);
            }

            editConfiguration((MOMCMetadataConfigManager)state.getCurrentValueForKey(key));

            // Compared by reference, so user mode turns on only for the same string instance, such
            // as the literal passed in _init.
            getCustomMetadataEditorController().setUserConfigurationModeEnabled(key == "__current_user");
        }
    }

    public MOMCApplyCancelOkPreferencesPane createPreferencesPane()
    {
        MOMCFieldPreferencesPane                retVal;
        MOMCCustomMetadataEditorView            mdEditor;

        retVal = new MOMCFieldPreferencesPane(uiRealm(), connection(), getPreferencesState());
        mdEditor = retVal.getMetadataEditorView();

        // May be null for users without administrator access.
        mdEditor.setConfigurationSelectorPanel(getConfigurationSelectorPanel());

        return(retVal);
    }

    public void acceptPreferences(Object sender)
    {
        super.acceptPreferences(sender);
        // Re-selecting after the superclass accept reloads the editor from the state.
        updateEditedConfiguration();
    }

    public void applyPreferences(Object sender)
    {
        super.applyPreferences(sender);
        updateEditedConfiguration();

        getFieldPreferencesPane().requestFocus();
    }

    protected void editConfiguration(MOMCMetadataConfigManager cfgMgr)
    {
        getCustomMetadataEditorController().setMetadataConfigManager(cfgMgr);

        getFieldPreferencesPane().requestFocus();
    }

    protected MOMCCustomMetadataEditorConfigSelector getConfigurationSelectorPanel()
    {
        if (_configSelectorPanel == null)
        {
            //  Don't initialize if the user doesn't have the right privileges
            if (connection().getAdministratorAccess() != null)
            {
                _configSelectorPanel = new MOMCCustomMetadataEditorConfigSelector(uiRealm());

                _configSelectorPanel.groupSelector().setModel(new _GroupSelectorModel(getMetadataPrefsManager()));
                _configSelectorPanel.groupSelector().addActionListener(new _GroupSelectorListener());
            }
        }

        return(_configSelectorPanel);
    }

    protected void updateEditedConfiguration()
    {
        Object      key;

        key = getIdentifierOfConfigurationToEdit();

        // Clearing to null first gets past the identity check, so the editor is detached and then
        // rebound to the state's current value for the same key.
        setIdentifierOfConfigurationToEdit(null);
        setIdentifierOfConfigurationToEdit(key);
    }

    private void _init(MOMCMetadataPrefsManager prefsMgr)
    {
        _prefsMgr = prefsMgr;

        // _prefsMgr must already be set here, because selecting a key reads config managers from
        // it.
        setIdentifierOfConfigurationToEdit("__current_user");
    }

    private static class _GroupSelectorModel extends AbstractListModel implements ComboBoxModel
    {
        /**
         * Model rows: 0 is the current user, 1 is the server, 2 is a separator when groups exist,
         * then the groups; the first two prefs-manager keys are reserved for the first two rows.
         */
        public static final int         CURRENT_USER_INDEX = 0;
        public static final int         SERVER_INDEX = 1;
        public static final int         RESERVED_INDICES = 2;

        public _GroupSelectorModel(MOMCMetadataPrefsManager prefsMgr)
        {
            super();

            _prefsMgr = prefsMgr;
            _separator = new JSeparator();
        }

        public MOMCMetadataPrefsManager metadataPrefsManager()
        {
            return(_prefsMgr);
        }

        public Object getCurrentUserKey()
        {
            return(metadataPrefsManager().getConfigManagerKeys()[CURRENT_USER_INDEX]);
        }

        public Object getCurrentServerKey()
        {
            return(metadataPrefsManager().getConfigManagerKeys()[SERVER_INDEX]);
        }

        public int getCountOfConfigGroups()
        {
            // Example: keys [u, s, g1, g2] give 2 groups, and 2 keys give 0.
            return(metadataPrefsManager().getConfigManagerKeys().length - RESERVED_INDICES);
        }

        public Object getConfigGroupAtIndex(int index)
        {
            return(metadataPrefsManager().getConfigManagerKeys()[index + RESERVED_INDICES]);
        }

        public int getCountOfSeparators()
        {
            if (getCountOfConfigGroups() > 0)
                return(1);
            else
                return(0);
        }

        public int getIndexOfFirstSeparator()
        {
            // With no groups this returns -1, so no row matches the separator.
            if (getCountOfConfigGroups() > 0)
                return(2);
            else
                return(-1);
        }

        //  ListModel methods
        public Object getElementAt(int index)
        {
            Object retVal;

            // Example: keys [u, s, g1, g2] give a size of 5; index 2 is the separator, index 3
            // maps to keys[2] (g1) and index 4 to keys[3] (g2).
            if (index == getIndexOfFirstSeparator())
                retVal = _separator;
            else if (index == 0)
                retVal = getCurrentUserKey();
            else if (index == 1)
                retVal = getCurrentServerKey();
            else
                retVal = getConfigGroupAtIndex(index - (getIndexOfFirstSeparator()+1));

            return(retVal);
        }


        public int getSize()
        {
            int       retVal;

            retVal = getCountOfSeparators();
            retVal += getCountOfConfigGroups();
            retVal += RESERVED_INDICES;

            return(retVal);
        }

        //  ComboBoxModel methods
        public Object getSelectedItem()
        {
            return(_selected);
        }

        public void setSelectedItem(Object item)
        {
             // The separator cannot become the selection; the previous selection is kept instead.
             if (JSeparator.class.isInstance(item) == false)
            {
                _selected = item;
            }
        }

        private Object                  _selected;
        private MOMCMetadataPrefsManager  _prefsMgr;
        private JSeparator              _separator;

    }

    private class _GroupSelectorListener implements ActionListener
    {
        public void actionPerformed(ActionEvent ae)
        {
            JComboBox      cb;

            cb = (JComboBox)ae.getSource();

            // The combo box's new selection becomes the key being edited.
            setIdentifierOfConfigurationToEdit(cb.getSelectedItem());
        }
    }

    private class _FieldPrefsStateListener implements MOMCFieldPreferencesState.FieldPreferencesStateListener
    {
        public void initialValueChanged(MOMCFieldPreferencesState.FieldPreferencesStateEvent event) {}
        public void currentValueChanged(MOMCFieldPreferencesState.FieldPreferencesStateEvent event)
        {
            Object      changedKey;

            changedKey = event.getKey();

            // Only a change to the key being edited refreshes the editor; other keys update just
            // the state.
            if (changedKey.equals(getIdentifierOfConfigurationToEdit()))
            {
                editConfiguration((MOMCMetadataConfigManager)event.getValue());
            }
        }
    }
    /*=====
    Instance Variables
    ======*/
    private MOMCFieldPreferencesState                           _state;
    /**
     * The key currently being edited, compared by reference in setIdentifierOfConfigurationToEdit.
     */
    private Object                                              _editGroupId;
    private MOMCCustomMetadataEditorController                  _customEditorController;
    private MOMCCustomMetadataEditorConfigSelector              _configSelectorPanel;
    private MOMCMetadataPrefsManager                              _prefsMgr;


}
