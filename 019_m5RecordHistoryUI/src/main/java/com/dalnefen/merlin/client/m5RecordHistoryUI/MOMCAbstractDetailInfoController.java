package com.dalnefen.merlin.client.m5RecordHistoryUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.metadata.MOMCAbstractFieldEditorController;
import com.dalnefen.merlin.client.metadata.MOMCAbstractFieldResources;
import com.dalnefen.merlin.client.metadata.MOMCMetadataFieldConfig;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCFieldSchemaInterface;
import com.dalnefen.merlin.core.MOMCRecordHistoryInterface;
import com.dalnefen.merlin.core.MOMCTableSchemaInterface;

public abstract class MOMCAbstractDetailInfoController extends MOUIRealmOwner {
    private MOMCDatabaseViewWindowControllerInterface _winController;
    private MOMCConnectionInterface _connection;
    private MOMCHistoryPrefsManager _prefsMgr;
    private MOMCHistoryConfigManager _configManager;
    private MOMCHistoryFieldPanelController _fieldPanelController;
    private MOMCRecordHistoryInterface _historyEntry;  // the current entry (could be null)

    /**
     *<p>
     *  C'tor  Passes in the parent window controller, connection, and prefs object.
     *</p>
     * @param winController
     * @param prefsMgr
     */
    public MOMCAbstractDetailInfoController(MOUIRealm uiRealm,
					    MOMCDatabaseViewWindowControllerInterface winController,
					    MOMCHistoryPrefsManager prefsMgr) {
	super(uiRealm);
	// Runs after super(uiRealm), so the realm is in place; winController must be non-null because
	// its connection is read here.
	this._init(winController, winController.connection(), prefsMgr);
    }

    /**
     *<p>
     *  Returns true if the current user can edit the publication history.
     *</p>
     * @return boolean true if yes, false if no
     */
    public boolean canEditHistory() {
	// Privileges come from the connection set in the constructor; no caching, so each call
	// reflects the connection's current privileges.
	return this.connection().privileges().canEditPublicationHistory();
    }

    /**
     * <p>
     * My parent window controller instance. This is assigned in the _init() method.
     * </p>
     *
     * @return MOMCDatabaseViewWindowControllerInterface object
     */
    public MOMCDatabaseViewWindowControllerInterface getWindowController() {
	return this._winController;
    }

    /**
     * <p>
     * Strongly typed reference to the underlying MOMCConnectionInterface object instance associated with this
     * controller.
     * </p>
     *
     * @return MOMCConnectionInterface object
     */
    public MOMCConnectionInterface connection() {
	return this._connection;
    }

    /**
     * <p>
     * My app-specific preferences instance. This is assigned in the _init() method.
     * </p>
     *
     * @return MOMCHistoryPrefsManager object
     */
    public MOMCHistoryPrefsManager getHistoryPrefsManager() {
	return this._prefsMgr;
    }

    /**
     * <p>
     * Returns my MOMCHistoryConfigManager instance, fetching the active one from the prefs manager if none has been
     * assigned yet.
     * </p>
     *
     * @return MOMCHistoryConfigManager object
     */
    public MOMCHistoryConfigManager getHistoryConfigManager() {
	if (this._configManager == null) {
	    // Lazy load: the setter also builds the field resources, so the first read of the config
	    // manager fills the field panel as a side effect.
	    this.setHistoryConfigManager(this.getHistoryPrefsManager().getActiveHistoryConfigManager());
	}

	return this._configManager;
    }

    /**
     * <p>
     * Sets my configuration manager instance.
     * </p>
     *
     * @param cfgMgr
     *            MOMCHistoryConfigManager
     */
    public void setHistoryConfigManager(MOMCHistoryConfigManager cfgMgr) {
	// Identity check only; passing the same manager again does not rebuild the fields.
	if (cfgMgr != this._configManager) {
	    // Clear out the field controllers...
	    if (this._configManager != null) {
		// Need to turn off the field configs...
		this.setFieldsToPresent(null);
	    }

	    // ...and reset them using the new config manager...
	    this._configManager = cfgMgr;
	    // Fields are cleared before the new manager is stored and rebuilt after, so passing null
	    // leaves the panel with no fields.
	    if (cfgMgr != null) {
		// New config manager. Need to toggle the field configs...
		this.setFieldsToPresent(this.createFieldsToPresent());
	    }
	}
    }

    /**
     * <p>
     * Returns my current MOMCRecordHistoryInterface instance.
     * </p>
     *
     * @return MOMCRecordHistoryInterface object or null if one has not yet been set.
     */
    public MOMCRecordHistoryInterface getHistoryEntry() {
	return this._historyEntry;
    }

    /**
     * <p>
     * Sets my history entry. This can be null.
     * </p>
     *
     * @param entry
     *            MOMCRecordHistoryInterface
     */
    public void setHistoryEntry(MOMCRecordHistoryInterface entry) {
	// Check for a change first...
	if (entry != this._historyEntry) {
	    // If we have a change, let the field view (and its fields) know...
	    this._historyEntry = entry;
	    // The field panel is told before updateState, so subclasses see fields already showing the
	    // new entry, including null.
	    this.getFieldPanelController().setHistoryEntry(entry);

	    // Next, let any subclasses know...
	    this.updateState(entry);
	}
    }

    /**
     * <p>
     * Returns my MOMCHistoryFieldPanelController object instance
     * </p>
     *
     * @return MOMCHistoryFieldPanelController object. This will never be null.
     */
    public MOMCHistoryFieldPanelController getFieldPanelController() {
	// Created on first use; setHistoryEntry and setFieldsToPresent both go through here, so the
	// panel exists even before any config manager is set.
	if (this._fieldPanelController == null) {
	    this._fieldPanelController = new MOMCHistoryFieldPanelController(this.uiRealm());
	}

	return this._fieldPanelController;
    }

    /**
     * <p>
     * "Factory" method that creates, configures, and returns a MOMCHistoryFieldResources[] instance that will be used to
     * present the individual fields.
     * </p>
     *
     * @return MOMCHistoryFieldResources[] object
     */
    public MOMCHistoryFieldResources[] createFieldsToPresent() {
	// Get my field array config from the subclasses
	MOMCMetadataFieldConfig[] configs = this.getFieldConfigs();

	// Subclasses are to make sure the fields to create are fully configured...
	// All we have to do is create the field panel resources instances...
	MOMCHistoryFieldResources[] retVal = new MOMCHistoryFieldResources[configs.length];
	// One array slot per config, in the same order; an empty config array yields an empty
	// resources array.
	MOUIRealm realm = this.uiRealm();

	for (int i = 0; i < configs.length; i++) {
	    MOMCMetadataFieldConfig fieldConfig = configs[i];

	    // Every resource shares the same window controller and metadata config manager; only the
	    // field config differs.
	    retVal[i] = new MOMCHistoryFieldResources(realm, this.getWindowController(),
		    this.getHistoryPrefsManager().getArch1MetadataConfigManager(), fieldConfig);
	}

	return retVal;
    }

    /**
     * <p>
     * Returns my current field controllers.
     * </p>
     *
     * @return MOMCAbstractFieldResources[] object
     */
    public MOMCAbstractFieldResources[] getFieldsToPresent() {
	// Delegates to the panel controller, so the result reflects whatever setFieldsToPresent last
	// stored there.
	return this.getFieldPanelController().getFieldsToPresent();
    }

    /**
     * <p>
     * Returns the array of configuration objects to be presented in my pane.
     * </p>
     *
     * @return MOMCMetadataFieldConfig [] object.
     */
    public abstract MOMCMetadataFieldConfig[] getFieldConfigs();

    /**
     * <p>
     * A notification sent when my history entry is set. Subclasses are to implement this method as appropriate by
     * updating the contents of their views.
     * </p>
     *
     * @param entry
     *            The entry in play. Note this can be null.
     */
    public abstract void updateState(MOMCRecordHistoryInterface entry);

    /**
     * <p>
     * Suspends the editing of all presented fields.
     * </p>
     */
    public void suspendEditing() {
	// Every resource is assumed to have a non-null field editor controller; nothing here checks
	// for null.
	MOMCAbstractFieldResources[] resources = this.getFieldsToPresent();

	for (int i = 0; i < resources.length; i++) {
	    MOMCAbstractFieldEditorController controller = resources[i].fieldEditorController();

	    controller.suspendEditing();
	}
    }

    /**
     * <p>
     * Returns the "user friendly" name associated with the field schema.
     * </p>
     *
     * @param schema
     *            MOMCFieldSchemaInterface object to reference
     * @return String object
     */
    protected String getDisplayNameForField(MOMCFieldSchemaInterface schema) {
	return schema.getText();
    }

    /**
     * <p>
     * Convenience method that returns the picuse table schema for a field with the given name.
     * </p>
     *
     * @param fieldName
     *            String fieldName to find
     * @return MOMCFieldSchemaInterface object or null if the table or field does not exist.
     */
    protected MOMCFieldSchemaInterface getPicuseFieldSchemaForField(String fieldName) {
	MOMCFieldSchemaInterface retVal = null;
	// The table is looked up by name on every call; a missing table gives null rather than an
	// error.
	MOMCTableSchemaInterface table = this.connection().schemaManager().getSchemaForTableWithName("picuse");

	if (table != null) {
	    retVal = table.getSchemaForFieldWithName(fieldName);
	}

	return retVal;
    }

    /**
     * <p>
     * Sets the given list of field resources to my field panel controller.
     * </p>
     *
     * @param fields
     *            MOMCHistoryFieldResources[] fields to present
     */
    protected void setFieldsToPresent(MOMCHistoryFieldResources[] fields) {
	this.getFieldPanelController().setFieldsToPresent(fields);
    }

    /*
     =========================================================================
      PRIVATE METHODS
     =========================================================================
    */

    /**
     * <p>
     * My class-specific private initializer method.
     * </p>
     */
    private void _init(MOMCDatabaseViewWindowControllerInterface winController, MOMCConnectionInterface connection,
	    MOMCHistoryPrefsManager prefsMgr) {
	// Plain assignment; the connection passed in is the one taken from winController in the
	// constructor.
	this._winController = winController;
	this._connection = connection;
	this._prefsMgr = prefsMgr;
    }

}
