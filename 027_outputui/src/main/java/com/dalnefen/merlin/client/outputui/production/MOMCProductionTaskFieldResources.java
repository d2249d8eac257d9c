/*
 * Holds the production data state for one server-target output task: the window controller,
 * connection, config manager and shared output context it was given, plus field resources built
 * lazily, one per field configuration. Construction stores these and then fills the task's
 * production parameter set with values read from its record for fields that have an arch1Field.
 * Parameters that already have a value are left unchanged. commitCachedValues does nothing here.
 */
package com.dalnefen.merlin.client.outputui.production;

import com.dalnefen.app.MONotificationManager;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.outputui.MOMCServerTargetOutputTask;
import com.dalnefen.merlin.core.MOMCCoercionUtilities;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;

public class MOMCProductionTaskFieldResources extends MOUIRealmOwner implements MOMCProductionTaskFieldResourcesInterface {
    
    /**
     * Counts as empty: null resources, a null data source value, or a zero-length string. A string
     * of spaces or any non-string value counts as filled.
     */
    public static boolean isFieldEmpty( MOMCProductionDataFieldResources fieldResources ) {
        if ( fieldResources == null ) {
            return true;
        }
        Object value = fieldResources.fieldEditorController().getDataSource().getValue();
        if ( value == null || ( value instanceof String && ((String) value).length() == 0 ) ) {
            return true;
        }
        return false;
    }

    public MOMCProductionTaskFieldResources( MOUIRealm realm, MOMCDatabaseViewWindowControllerInterface winController, MOMCConnectionInterface connection, MOMCProductionDataConfigManager prodDataCfgMgr, MOMCProductionOutputContextInterface outputContext, MOMCServerTargetOutputTask outputTask ) {
        super( realm );
        _init( winController, connection, prodDataCfgMgr, outputContext, outputTask );
    }

    public MOMCDatabaseViewWindowControllerInterface getWindowController() {
        return _winController;
    }

    public MOMCConnectionInterface connection() {
        return _connection;
    }

    public MOMCProductionDataConfigManager getProductionDataConfigManager() {
        return _prodDataCfgMgr;
    }

    public MOMCProductionOutputContextInterface getOutputContext() {
        return _outputContext;
    }

    public MOMCServerTargetOutputTask getOutputTask() {
        return _outputTask;
    }

    /**
     * Compares names ignoring case and returns the first match, or null when the name is null or
     * nothing matches; calling it builds the field resources if needed.
     */
    public MOMCProductionDataFieldResources getProductionDataFieldResourcesForField( String fieldName ) {
        if ( fieldName == null ) {
            return null;
        }
        MOMCProductionDataFieldResources[]  allFieldsResources  = getProductionDataFieldResources();
        for ( int i = 0; i < allFieldsResources.length; i++ ) {
            MOMCProductionDataFieldResources curFieldResources = allFieldsResources[ i ];
            if ( fieldName.equalsIgnoreCase( curFieldResources.fieldConfig().fieldName() ) ) {
                return curFieldResources;
            }
        }
        return null;
    }

    /**
     * Built on the first call and cached, so later changes to the config manager's fields are not
     * picked up. The result of configurationsForAllFields must really be a
     * MOMCProductionDataFieldConfig array for the cast to succeed.
     */
    public MOMCProductionDataFieldResources[] getProductionDataFieldResources() {
        if ( _fieldResources == null ) {
            MOMCProductionDataConfigManager         cfgMgr      = getProductionDataConfigManager();
            MOMCProductionDataFieldConfig[]         cfgs        = (MOMCProductionDataFieldConfig[]) cfgMgr.configurationsForAllFields();
            MOMCProductionDataFieldResources[]      resources   = new MOMCProductionDataFieldResources[ cfgs.length ];
            for ( int i = 0; i < cfgs.length; i++ ) {
                resources[ i ] = createFieldResources( uiRealm(), getWindowController(), cfgMgr, cfgs[ i ] ); 
            }
            _fieldResources = resources;
        }
        return _fieldResources;
    }

    /**
     * The sheet controller calls this for every task before output; here there is nothing to
     * commit.
     */
    public void commitCachedValues() {
        // do nothing
    }

    /**
     * Runs during construction through _init, so an override runs before its own subclass's field
     * initializers.
     */
    protected MOMCProductionDataFieldResources createFieldResources( MOUIRealm uiRealm, MOMCDatabaseViewWindowControllerInterface winController, MOMCProductionDataConfigManager cfgMgr, MOMCProductionDataFieldConfig cfg ) {
        return new MOMCProductionDataFieldResources( uiRealm, winController, cfgMgr, cfg );
    }

    /**
     * A default is written only when the parameter set has no value under the field name. The
     * record's value is converted to a string and stored under the field name. A failure is
     * printed and posted, and the parameter stays unset.
     */
    protected void setupProductionDataDefaultsForField( MOMCRecordInterface record, MOMCProductionDataParameterSet paramSet, MOMCProductionDataFieldConfig fieldConfig ) {
        if ( paramSet != null && fieldConfig != null ) {
            String arch1Field = fieldConfig.arch1Field();
            // Only a null value counts as unset; a parameter already holding an empty string is
            // kept.
            if ( arch1Field != null && paramSet.getParameterValue( fieldConfig.fieldName() ) == null ) {
                try {
                    String          stringVal   = MOMCCoercionUtilities.coerceValueObjectToString( record.valueForField( arch1Field ), fieldConfig.fieldSchema() );
                    paramSet.setParameterValue( fieldConfig.fieldName(), stringVal );
                } catch ( Exception e ) {
                    e.printStackTrace();
                    MOUIRealm uiRealm = uiRealm();
                    MONotificationManager.postGeneralErrorNotification( uiRealm, uiRealm, e.getMessage() );
                }
            }
        }
    }

    /**
     * Visits every configured field, which also builds and caches the field resources while the
     * object is being constructed.
     */
    protected void setupProductionDataDefaultsForTask( MOMCServerTargetOutputTask task ) {
        MOMCRecordInterface                     record      = task.record();
        MOMCProductionDataParameterSet          prodData    = task.getProductionData();
        MOMCProductionDataFieldResources[]      resources   = getProductionDataFieldResources();
        for ( int i = 0; i < resources.length; i++ ) {
            MOMCProductionDataFieldResources    fieldResources  = resources[ i ];
            setupProductionDataDefaultsForField( record, prodData, (MOMCProductionDataFieldConfig) fieldResources.fieldConfig() );
        }
    }

    /**
     * Fields are assigned before the defaults are set up, because building the field resources
     * reads the config manager and the window controller.
     */
    private void _init( MOMCDatabaseViewWindowControllerInterface winController, MOMCConnectionInterface connection, MOMCProductionDataConfigManager prodDataCfgMgr, MOMCProductionOutputContextInterface outputContext, MOMCServerTargetOutputTask outputTask ) {
        _winController      = winController;
        _connection         = connection;
        _prodDataCfgMgr     = prodDataCfgMgr;
        _outputContext      = outputContext;
        _outputTask         = outputTask;
        setupProductionDataDefaultsForTask( outputTask );
    }

    private MOMCDatabaseViewWindowControllerInterface       _winController;
    private MOMCConnectionInterface                 _connection;
    private MOMCProductionDataConfigManager         _prodDataCfgMgr;
    private MOMCProductionOutputContextInterface    _outputContext;
    private MOMCServerTargetOutputTask              _outputTask;
    private MOMCProductionDataFieldResources[]      _fieldResources;

}
