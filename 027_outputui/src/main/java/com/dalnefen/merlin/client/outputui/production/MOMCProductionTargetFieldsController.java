/*
 * Default controller that links a production task's field resources to a production target fields
 * panel. setProductionTaskFieldResources is the main entry. When the resources change, the old
 * editors are detached from their parameter set and the panel is cleared; the new editors get the
 * task's production data, the panel gets the new field resources, and an empty "pub_date" field
 * receives tomorrow's date. commitFieldValuesToCache instead deactivates each editor's current
 * data source and leaves the parameter set attached. isReadyToOutput reports ready at once and
 * notifies the callback synchronously. Connection, target, config manager and panel are set at
 * construction.
 */
package com.dalnefen.merlin.client.outputui.production;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.client.outputui.MOMCAbstractProductionTargetFieldsPanel;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCDateTime;
import com.dalnefen.merlin.core.MOMCRemoteOutputTargetInterface;

import java.util.Calendar;

/**
 * This is the default implementation of MOMCProductionTargetFieldsControllerInterface.
 * It can be used "as is", but you may customize this class so that it better
 * meets the needs of your client.
 *
 */
public class MOMCProductionTargetFieldsController extends MOUIRealmOwner
                implements MOMCProductionTargetFieldsControllerInterface {


    /**
     * Name looked up in populateDefaultFieldValues; if the task's field resources have no field by
     * this name, the lookup returns null and no default is set.
     */
    public static final String PUBDATE_FIELD = "pub_date";

    public MOMCProductionTargetFieldsController(MOUIRealm realm,
                    MOMCConnectionInterface connection,
                    MOMCRemoteOutputTargetInterface target,
                    MOMCProductionDataConfigManager prodDataCfgMgr,
                    MOMCAbstractProductionTargetFieldsPanel fieldsPanel) throws Exception {
        super(realm);
        _init(connection, target, prodDataCfgMgr, fieldsPanel);
    }

    public MOMCConnectionInterface connection() {
        return _connection;
    }

    /**
     * @return MOMCRemoteOutputTargetInterface
     */
    public MOMCRemoteOutputTargetInterface getServerTarget() {
        return _serverTarget;
    }

    /**
     * @return MOMCAbstractProductionTargetFieldsPanel
     */
    public MOMCAbstractProductionTargetFieldsPanel getFieldsPanel() {
        return _fieldsPanel;
    }

    /**
     * @return MOMCProductionDataConfigManager
     */
    public MOMCProductionDataConfigManager getProductionDataConfigManager() {
        return _prodDataCfgMgr;
    }

    /**
     * @return MOMCProductionTaskFieldResourcesInterface
     */
    public MOMCProductionTaskFieldResourcesInterface getProductionTaskFieldResources() {
        return _productionTaskFieldResources;
    }

    /**
     * @param taskFieldResources
     *            MOMCProductionTaskFieldResourcesInterface
     */
    public void setProductionTaskFieldResources(MOMCProductionTaskFieldResourcesInterface taskFieldResources) {
        // Identity check: passing the current resources again does not reload data or reapply
        // defaults.
        if (taskFieldResources != _productionTaskFieldResources) {

            // Cleanup / deactivate all data sources in the old editor:
            if (_productionTaskFieldResources != null) {
                // true makes each old editor drop its parameter set, which is a different step
                // from the commit path.
                storeProductionFieldData(_productionTaskFieldResources, true);
                getFieldsPanel().setParameterFieldResources(null);
            }

            // Stored before the defaults are filled, because populateDefaultFieldValues reads the
            // resources back through the getter.
            _productionTaskFieldResources = taskFieldResources;

            if (taskFieldResources != null) {
                // Load data into newly initialized field editors:
                loadProductionFieldData(taskFieldResources);
                getFieldsPanel().setParameterFieldResources(taskFieldResources.getProductionDataFieldResources());
                // Runs after the editors hold the task's data, so a field the task already filled
                // counts as non-empty and keeps its value.
                populateDefaultFieldValues();
            }
        }
    }

    /**
     * Implements
     * MOMCProductionTargetFieldsControllerInterface.commitFieldValuesToCache
     */
    public void commitFieldValuesToCache() {
        storeProductionFieldData(getProductionTaskFieldResources(), false);
    }

    /**
     * Implements
     * MOMCProductionTargetFieldsControllerInterface.isReadyToOutput
     *
     * @return boolean
     * @param callWhenReadyOrNull com.dalnefen.merlin.client.outputui.production.MOMCProductionTargetFieldsControllerInterface.ReadyToOutputCallback
     */
    public boolean isReadyToOutput(ReadyToOutputCallback callWhenReadyOrNull) {
        if (callWhenReadyOrNull != null) {
            // Called synchronously before returning true; this implementation never calls
            // notReadyToOutput.
            callWhenReadyOrNull.readyToOutput(this);
        }
        return true;
    }


    /**
     * getTodaysDate
     *
     * @return java.util.Calendar
     */
    protected Calendar getTodaysDate() {

        // A fresh instance on each call, so getTomorrowsDate can change it without affecting any
        // other caller.
        Calendar retVal = new MOMCDateTime();

        return retVal;
    }


    /**
     * getTomorrowsDate
     *
     * @return java.util.Calendar
     */
    protected Calendar getTomorrowsDate() {

        Calendar retVal = getTodaysDate();
        // Lenient mode lets the day overflow into the next month. For example, day 31 + 1 = 32 in
        // January becomes February 1, and December 31 becomes January 1 of the next year, with the
        // time of day unchanged.
        retVal.setLenient(true);

        retVal.set(Calendar.DAY_OF_MONTH, retVal
                        .get(Calendar.DAY_OF_MONTH) + 1);

        return retVal;
    }


    /**
     * isFieldEmpty
     *
     * @return boolean
     * @param fieldResources com.dalnefen.merlin.client.outputui.production.MOMCProductionDataFieldResources
     */
    protected boolean isFieldEmpty(MOMCProductionDataFieldResources fieldResources) {
        // Delegates to the static check on MOMCProductionTaskFieldResources; override this to
        // change what counts as empty.
        return (MOMCProductionTaskFieldResources.isFieldEmpty(fieldResources));
    }


    /**
     * Every editor controller must be a MOMCProductionDataFieldEditorController, or the cast
     * throws ClassCastException. All editors receive the same parameter set object from the task.
     */
    public void loadProductionFieldData(MOMCProductionTaskFieldResourcesInterface taskFieldResources) {
        if (taskFieldResources == null) {
            return;
        }

        // Initialize field editor with existing data:
        MOMCProductionDataParameterSet prodData = taskFieldResources.getOutputTask().getProductionData();
        MOMCProductionDataFieldResources[] resources = taskFieldResources.getProductionDataFieldResources();

        for (int i=0; i < resources.length; i++) {
            MOMCProductionDataFieldResources fieldResources = resources[i];
            MOMCProductionDataFieldEditorController editorController
                    = (MOMCProductionDataFieldEditorController) fieldResources
                            .fieldEditorController();
            editorController.setParameterSet(prodData);
        }
    }

    /**
     * Fills in default values for empty fields of the current task field resources.
     */
    protected void populateDefaultFieldValues() {

        // Set values for publication date/time field:
        MOMCProductionTaskFieldResourcesInterface prodTaskFieldResources =
                getProductionTaskFieldResources();
        // This is the default behavior: populate pubdate with tomorrows date
        setEditorValueForFieldIfEmpty(prodTaskFieldResources, PUBDATE_FIELD,
                        getTomorrowsDate());
    }


    /**
     * set editor value for field if empty
     *
     * @param prodTaskFieldResources taskFieldResources
     * @param prodDataFieldName java.lang.String
     * @param value java.lang.Object
     */
    protected void setEditorValueForFieldIfEmpty(MOMCProductionTaskFieldResourcesInterface prodTaskFieldResources,
                    String prodDataFieldName, Object value) {

        // Expects non-null task resources, which holds when it is called from
        // setProductionTaskFieldResources. For example, a pub_date field already holding a date is
        // left as is, while an empty one gets the given value through its editor controller.
        MOMCProductionDataFieldResources fieldResources = prodTaskFieldResources
                .getProductionDataFieldResourcesForField(prodDataFieldName);

        if (fieldResources != null && isFieldEmpty(fieldResources)) {
            fieldResources
                    .fieldEditorController()
                    .storeValue(value);
        }
    }


    protected void setProductionDataConfigManager(MOMCProductionDataConfigManager cfgMgr) {
        this._prodDataCfgMgr = cfgMgr;
    }

    /**
     * The throws clause lets an override fail construction, since _init calls this setter.
     */
    protected void setServerTarget(MOMCRemoteOutputTargetInterface target) throws Exception {
        this._serverTarget = target;
    }


    protected void storeProductionFieldData(MOMCProductionTaskFieldResourcesInterface taskFieldResources,
                    boolean shouldClearField) {
        // Null resources make this a no-op, so committing before any task is set does nothing.
        if (taskFieldResources == null) {
            return;
        }

        // Finish field editing:
        MOMCProductionDataFieldResources[] resources = taskFieldResources.getProductionDataFieldResources();
        for (int i=0; i < resources.length; i++) {
            MOMCProductionDataFieldEditorController editorController
                    = (MOMCProductionDataFieldEditorController) resources[i]
                            .fieldEditorController();
            // Clearing detaches the editor from its parameter set; otherwise the editor's current
            // data source is deactivated and the parameter set stays attached.
            if (shouldClearField) {
                editorController.setParameterSet(null);
            }else {
                editorController.deactivateDataSource(editorController.getDataSource());
            }
        }
    }

    private void _init(MOMCConnectionInterface connection,
                    MOMCRemoteOutputTargetInterface target,
                    MOMCProductionDataConfigManager prodDataCfgMgr,
                    MOMCAbstractProductionTargetFieldsPanel fieldsPanel) throws Exception {
        this._connection = connection;
        this._fieldsPanel = fieldsPanel;
        // Goes through the setters so that overrides apply during construction, before any
        // subclass fields are initialized.
        setServerTarget(target);
        setProductionDataConfigManager(prodDataCfgMgr);
    }

    private MOMCConnectionInterface _connection;
    private MOMCAbstractProductionTargetFieldsPanel _fieldsPanel;
    private MOMCProductionDataConfigManager _prodDataCfgMgr;
    /**
     * Null until setProductionTaskFieldResources is first called with non-null resources.
     */
    private MOMCProductionTaskFieldResourcesInterface _productionTaskFieldResources;
    private MOMCRemoteOutputTargetInterface _serverTarget;

}
