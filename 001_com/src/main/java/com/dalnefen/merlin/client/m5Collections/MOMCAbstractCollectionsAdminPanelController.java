package com.dalnefen.merlin.client.m5Collections;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.core.MOMCConnectionInterface;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.prefs.Preferences;

public abstract class MOMCAbstractCollectionsAdminPanelController
        extends MOUIRealmOwner
        implements MOMCCollectionsPreferencesConstants {

    //=========================================================================
    // INITIALIZERS
    //=========================================================================

    public MOMCAbstractCollectionsAdminPanelController(
                       MOUIRealm uiRealm,
                       MOMCConnectionInterface connection,
                       MOMCAbstractCollectionsAdminPanel panel,
                       Preferences rootCollectionsPrefs) {
        super(uiRealm);
        _init(connection, panel, rootCollectionsPrefs);
    }

    //=========================================================================
    // ABSTRACT METHODS
    //=========================================================================

    public abstract MOMCAbstractCollectionsContainerController
            createPrimaryEditorController();
    public abstract MOMCAbstractCollectionsContainerController
            createSecondaryEditorController();
    public abstract MOMCAbstractFilteredTreeController
            createFilteredTreeControllerForEditorController(
                        MOMCAbstractCollectionsContainerController editorController);

    //=========================================================================
    // BUSINESS METHODS
    //=========================================================================

    //      connection
    //-------------------------------------------------------------------------
    // Return the MOMCConnectionInterface that owns this
    // MOMCAbstractCollectionsAdminPanelController. If the receiver's
    // connection has not yet been set, null will be returned.

    public MOMCConnectionInterface connection() { return _connection; }

    //      Preferences nodes for the collections trees.

    public Preferences getRootPreferences() { return _rootCollectionsPrefs; }

    public Preferences getPrivateTreeModelPreferences() {
        // This is a child node of the root preferences. node() creates it if it is absent, and a
        // null root throws NullPointerException.
        return getRootPreferences().node("TreePrivate");
	}

	public Preferences getSharedTreeModelPreferences() {
        return getRootPreferences().node("TreePublic");
	}

    //      getAdminPanel
    //-------------------------------------------------------------------------

    public MOMCAbstractCollectionsAdminPanel getAdminPanel() { 
        return _adminPanel; 
    }

    //      getPrimaryEditorController
    //-------------------------------------------------------------------------
    // Return our primary content editor controller.  If the editor
    // controller has not already been created, we will create it now.

    public MOMCAbstractCollectionsContainerController
            getPrimaryEditorController() {
        // On first creation, the matching filtered tree controller is also created and registered.
        // Only the side effect is wanted here; the return value is dropped.
        if (_primaryEditorController == null) {
            _primaryEditorController = createPrimaryEditorController();
            // Fire-up the associated MOMCAbstractFilteredTreeController
            getFilteredTreeControllerForEditorController(
                        _primaryEditorController);
        }
        return _primaryEditorController;
    }

    //      getSecondaryEditorController
    //-------------------------------------------------------------------------
    // Return our secondary content editor controller.  If the editor
    // controller has not already been created, we will create it now.

    public MOMCAbstractCollectionsContainerController
            getSecondaryEditorController() {
        if (_secondaryEditorController == null) {
            _secondaryEditorController = createSecondaryEditorController();
            // Fire-up the associated MOMCAbstractFilteredTreeController
            getFilteredTreeControllerForEditorController(
                        _secondaryEditorController);
        }
        return _secondaryEditorController;
    }

    //      getFilteredTreeControllerForEditorController(MOMCAbstractCollectionsContainerController)
    //-------------------------------------------------------------------------
    // Each editor controller is associated with its own
    // MOMCAbstractFilteredTreeController.  This method will provide the
    // MOMCAbstractFilteredTreeController for the provided editor
    // controller, creating one if necessary.

    public MOMCAbstractFilteredTreeController
            getFilteredTreeControllerForEditorController(
                        MOMCAbstractCollectionsContainerController editorController) {
        // Lookup is by the editor controller's equals/hashCode. The WeakHashMap drops an entry
        // once its editor controller is no longer strongly held, and a later call then creates a
        // fresh tree controller.
        MOMCAbstractFilteredTreeController retVal =
                (MOMCAbstractFilteredTreeController)
                _filteredTreeControllersByEditorController.get(editorController);

        if (retVal == null) {
            // Controllers are created once per editor controller. A null result is not cached, so
            // creation is retried on every call.
            retVal = createFilteredTreeControllerForEditorController(
                        editorController);

            _filteredTreeControllersByEditorController.put(editorController,
                        retVal);
        }
        return retVal;
    }

    //=========================================================================
    // HELPERS
    //=========================================================================

    //      setAdminPanel
    //-------------------------------------------------------------------------
    // Set the admin panel for this controller.  The admin panel, with
    // its subcomponents, will be managed by this controller.

    protected void setAdminPanel(MOMCAbstractCollectionsAdminPanel panel) {
        // Only a different panel replaces the current one. Re-setting the same panel does nothing.
        if (panel != _adminPanel) {
            if (_adminPanel != null) {
                // NYI: Clean up...
            }
            _adminPanel = panel;
        }
    }

    //=========================================================================
    // EXPERIMENTAL METHODS
    //=========================================================================

    //      _init
    //-------------------------------------------------------------------------

    private void _init(
                 MOMCConnectionInterface connection,
                 MOMCAbstractCollectionsAdminPanel panel,
                 Preferences rootCollectionsPrefs) {
        _connection = connection;
        _rootCollectionsPrefs = rootCollectionsPrefs;
        // The connection and preferences are stored before the panel, so anything triggered
        // through setAdminPanel can already see them.
        setAdminPanel(panel);
    }

    //=========================================================================
    // MEMBER VARIABLES
    //=========================================================================

    private Map                                     _filteredTreeControllersByEditorController = new WeakHashMap(2);
    private MOMCAbstractCollectionsAdminPanel       _adminPanel;
    private MOMCConnectionInterface                 _connection;
    private MOMCAbstractCollectionsContainerController
                                                    _primaryEditorController;
    private Preferences                             _rootCollectionsPrefs;
    private MOMCAbstractCollectionsContainerController
                                                    _secondaryEditorController;

}
