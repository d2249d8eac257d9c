/*
 * Runs the production output sheet for a batch of server-target output tasks. Construction runs
 * the superclass, then _init. _init stores the window controller and target, and takes the fields
 * controller from the production service detail controller that the service registry supplies for
 * the target. It then sets _initialized, builds the sheet panel and prepares per-task field
 * resources. setOutputTasks builds one shared production output context for all tasks and one
 * field resource object per task, kept in a weak map keyed by task. populateInfoForTask loads a
 * task's resources into the fields controller. doOutput asks that controller whether output may
 * proceed and only then commits values and passes output to the superclass.
 */
package com.dalnefen.merlin.client.outputui.production;

import com.dalnefen.app.MODocWindow;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.fetchers.MOMCFieldUseDescriptorInterface;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.m5Service.MOMCServiceControllerFactoryInterface;
import com.dalnefen.merlin.client.m5Service.MOMCServiceKeyConstants;
import com.dalnefen.merlin.client.m5Service.MOMCServicePrefsConstants;
import com.dalnefen.merlin.client.m5Service.MOMCServiceRegistryInterface;
import com.dalnefen.merlin.client.outputui.MOMCAbstractOutputTaskInfoSheetController;
import com.dalnefen.merlin.client.outputui.MOMCAbstractProductionTargetFieldsPanel;
import com.dalnefen.merlin.client.outputui.MOMCOutputTask;
import com.dalnefen.merlin.client.outputui.MOMCServerTargetOutputTask;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCRemoteOutputTargetInterface;
import com.dalnefen.views.MOImageComponent;
import com.dalnefen.views.MOPreviousOrNextControl;

import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;

public class MOMCProductionTargetSheetController
extends  MOMCAbstractOutputTaskInfoSheetController
implements MOMCServicePrefsConstants, MOMCServiceKeyConstants {

    private final static String   OUTDATE_FIELD        = "outdate";

    /**
     * The output services preference must be non-empty, and the registry must hold a production
     * detail controller factory whose target equals target. Otherwise the loader returns null and
     * the chained call in _init throws, so construction fails.
     */
    public MOMCProductionTargetSheetController( MOUIRealm realm, MOMCDatabaseViewWindowControllerInterface winController, MOMCConnectionInterface connection, MOMCServiceRegistryInterface serviceRegistry, Collection outputTasks, MOMCRemoteOutputTargetInterface target, OutputCallback callback ) throws Exception {
        super( realm, connection, outputTasks, callback );
        _init( winController, serviceRegistry, outputTasks, target );
    }

    public MOMCDatabaseViewWindowControllerInterface getWindowController() {
        return _winController;
    }

    public MOMCRemoteOutputTargetInterface getServerTarget() {
        return _serverTarget;
    }

    /**
     * Skipped until _init sets the flag. The panel is built around the fields controller's panel,
     * so the fields controller must already be set.
     */
    public void initializeUserInterface() {
        if ( _initialized ) {
            setSheetPanel( new MOMCProductionTargetInfoPanel( uiRealm(), connection(), getFieldsPanel() ) );
            super.initializeUserInterface();
        }
    }

    /**
     * The cast holds because initializeUserInterface installs a MOMCProductionTargetInfoPanel as
     * the sheet panel.
     */
    public MOMCProductionTargetInfoPanel getProductionTargetInfoPanel() {
        return (MOMCProductionTargetInfoPanel) sheetPanel();
    }

    public MOMCProductionTargetFieldsControllerInterface getProductionTargetFieldsController() {
        return _fieldsController;
    }

    public MOMCAbstractProductionTargetFieldsPanel getFieldsPanel() {
        return getProductionTargetFieldsController().getFieldsPanel();
    }

    public AbstractButton cancelButton() {
        return getProductionTargetInfoPanel().getCancelButton();
    }

    public AbstractButton outputButton() {
        return getProductionTargetInfoPanel().getOutputButton();
    }

    public MOPreviousOrNextControl sequenceControl() {
        return getProductionTargetInfoPanel().getSequenceControl();
    }

    public MOImageComponent thumbnailDisplay() {
        return getProductionTargetInfoPanel().getThumbnailView().getImageComponent();
    }

    /**
     * Clears both the field resources and the record info before moving focus, so the sheet shows
     * no task data at this point.
     */
    public void collectInfoForTask( MOMCOutputTask task ) {
        getProductionTargetFieldsController().setProductionTaskFieldResources( null );
        getProductionTargetInfoPanel().setRecordInfo( null );
        getProductionTargetInfoPanel().requestFocus();
    }

    /**
     * The task must be a MOMCServerTargetOutputTask. Its resources come from the map filled in
     * setOutputTasks, so a task absent from that map gives null resources.
     */
    public void populateInfoForTask( MOMCOutputTask task ) {
        getProductionTargetInfoPanel().setRecordInfo( task.recordInfo() );
        MOMCProductionTaskFieldResourcesInterface   fieldResources = getProductionTaskFieldResourcesForTask( (MOMCServerTargetOutputTask) task );
        getProductionTargetFieldsController().setProductionTaskFieldResources( fieldResources );
        getFieldsPanel().requestFocus();
   }

    public void configureStyle() {
    }

    /**
     * Output is started only from the ready callback, so whenever the fields controller reports
     * not ready, nothing is committed and the superclass output never runs.
     */
    public void doOutput( Object sender ) {
        MOMCProductionTargetFieldsControllerInterface.ReadyToOutputCallback outputReadyHandler = new MOMCProductionTargetFieldsControllerInterface.ReadyToOutputCallback() {
            public void readyToOutput( MOMCProductionTargetFieldsControllerInterface controller ) {
                // First moves the editor's values into the cache, then asks every task's resources
                // to commit, so each task is committed before output begins.
                getProductionTargetFieldsController().commitFieldValuesToCache();
                MOMCProductionTaskFieldResourcesInterface[] allTaskResources = getAllProductionTaskFieldResources();
                for ( int i = 0; i < allTaskResources.length; i++ ) {
                    MOMCProductionTaskFieldResourcesInterface taskFieldResources = allTaskResources[ i ];
                    // commit cached values one more time, just in case
                    taskFieldResources.commitCachedValues();
                }
                // The qualified super call is needed inside the anonymous callback to reach the
                // superclass output rather than this override, which would ask readiness again.
                MOMCProductionTargetSheetController.super.doOutput( sender );
            }
            public void notReadyToOutput( MOMCProductionTargetFieldsControllerInterface controller ) {
                // do nothing
            }
        };
        getProductionTargetFieldsController().isReadyToOutput( outputReadyHandler );
    }

    public void setThumbnail( BufferedImage thumb ) {
    }

    /**
     * Does nothing before initialization. A null collection skips the rebuild but is still passed
     * to the superclass. Otherwise the map is cleared first, so resources for earlier tasks are
     * dropped.
     */
    public void setOutputTasks( Collection tasks ) {
        if ( _initialized ) {
            if ( tasks != null ) {
                _taskFieldResourcesByTask.clear();
                MOMCProductionOutputContextFactory      prodOutCtxtFactory = new MOMCProductionOutputContextFactory( uiRealm(), connection() );
                // The array store requires every element to be a MOMCServerTargetOutputTask; all
                // tasks share this one output context.
                MOMCProductionOutputContextInterface    outputContext      = prodOutCtxtFactory.createProductionOutputContext( (MOMCServerTargetOutputTask[]) tasks.toArray( new MOMCServerTargetOutputTask[ tasks.size() ] ) );
                Iterator                                iter               = tasks.iterator();
                while ( iter.hasNext() ) {
                    MOMCServerTargetOutputTask task = (MOMCServerTargetOutputTask) iter.next();
                    // Creating each task's resources also writes record-derived defaults into that
                    // task's production data, as done in the resources' constructor.
                    _taskFieldResourcesByTask.put( task, createProductionTaskFieldResourcesForTask( outputContext, task ) );
                }
            }
            super.setOutputTasks( tasks );
        }
    }

    /**
     * The resources share the fields controller's production data config manager, so the
     * controller must be set before tasks are added.
     */
    protected MOMCProductionTaskFieldResourcesInterface createProductionTaskFieldResourcesForTask( MOMCProductionOutputContextInterface outputContext, MOMCServerTargetOutputTask task ) {
        return new MOMCProductionTaskFieldResourcesFactory( uiRealm() ).createProductionTaskFieldResources( getWindowController(), connection(), getProductionTargetFieldsController().getProductionDataConfigManager(), outputContext, task );
    }

    /**
     * A snapshot of the map values; a WeakHashMap gives no particular order.
     */
    protected MOMCProductionTaskFieldResourcesInterface[] getAllProductionTaskFieldResources() {
        return (MOMCProductionTaskFieldResourcesInterface[]) _taskFieldResourcesByTask.values().toArray( new MOMCProductionTaskFieldResourcesInterface[ 0 ] );
    }

    protected MODocWindow getDocWindow() {
        return getWindowController().getConnectionDocWindow();
    }

    protected MOMCFieldUseDescriptorInterface getFieldUseDescriptor() {
        return getWindowController().getFieldUseDescriptor();
    }

    /**
     * Reads the key productionUiType, which defaults to PRODUCTION_OUTPUT_UI when unset; the
     * registry lookup uses the resulting string.
     */
    protected String getProductionOutputServiceKey() {
        Preferences prefsNode = getOutputServicesPreferences();
        if ( prefsNode == null ) {
            return null;
        }
        return prefsNode.get( "productionUiType", "PRODUCTION_OUTPUT_UI" );
    }

    /**
     * Resolves the relative path services/output under the user preferences root; Preferences.node
     * creates the node if it is absent.
     */
    protected Preferences getOutputServicesPreferences() {
        Preferences prefs = uiRealm().preferencesManager().userPreferences();
        return prefs.node( "services/output" );
    }

    protected MOMCProductionTaskFieldResourcesInterface getProductionTaskFieldResourcesForTask( MOMCServerTargetOutputTask task ) {
        return (MOMCProductionTaskFieldResourcesInterface) _taskFieldResourcesByTask.get( task );
    }

    /**
     * Returns a controller from the first factory that is a production detail factory and whose
     * output target equals target. It returns null for a null target, an empty service key or no
     * match.
     */
    protected MOMCProductionServiceDetailControllerInterface   loadProductionServiceDetailControllerForTarget( MOMCServiceRegistryInterface serviceRegistry, MOMCRemoteOutputTargetInterface target ) {
        if ( target == null ) {
            return null;
        }
        // get type of output UI plugin
        String outputServiceKey = getProductionOutputServiceKey();
        if ( outputServiceKey == null || outputServiceKey.length() == 0 ) {
            return null;
        }
        // ask registry for the appropriate plugin
        MOMCServiceControllerFactoryInterface[] factories = serviceRegistry.getFactoriesForServiceKey( outputServiceKey );
        for ( int i = 0; i < factories.length; i++ ) {
            MOMCServiceControllerFactoryInterface curFactory = factories[ i ];
            if ( curFactory instanceof MOMCProductionServiceDetailControllerFactoryInterface ) {
                if ( ((MOMCProductionServiceDetailControllerFactoryInterface) curFactory).getOutputTarget().equals( target ) ) {
                    return (MOMCProductionServiceDetailControllerInterface) curFactory.createServiceController( uiRealm(), getWindowController(), getDocWindow(), getFieldUseDescriptor() );
                }
            }
        }
        return null;
    }

    protected void setProductionTargetFieldsController( MOMCProductionTargetFieldsControllerInterface controller ) {
        _fieldsController = controller;
    }

    /**
     * The fields controller is set before initializeUserInterface because the sheet panel is built
     * from its fields panel, and the flag is set before both calls because each returns early
     * without it.
     */
    private void _init( MOMCDatabaseViewWindowControllerInterface winController, MOMCServiceRegistryInterface serviceRegistry, Collection tasks, MOMCRemoteOutputTargetInterface target ) throws Exception {
        _winController  = winController;
        _serverTarget   = target;
        setProductionTargetFieldsController
        (
            loadProductionServiceDetailControllerForTarget
                ( serviceRegistry, target ).getProductionTargetFieldsController()
        );
        _initialized = true;
        initializeUserInterface();
        setOutputTasks( tasks );
    }

    /**
     * Holds task keys weakly, so a task no longer referenced elsewhere loses its entry; lookups
     * use the tasks' equals and hashCode.
     */
    private Map                                     _taskFieldResourcesByTask   = new WeakHashMap();
    private MOMCDatabaseViewWindowControllerInterface       _winController;
    private MOMCRemoteOutputTargetInterface                 _serverTarget;
    private MOMCProductionTargetFieldsControllerInterface   _fieldsController;
    private boolean                                 _initialized;

}
