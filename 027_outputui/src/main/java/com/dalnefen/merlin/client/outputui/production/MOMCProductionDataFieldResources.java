/*
 * Supplies the parts a production-data field needs. It holds the window controller and the
 * configuration manager, takes its autocomplete database from that manager, and creates editor
 * controllers for its field configuration. The superclass receives the window controller's realm
 * and a null second argument.
 */
package com.dalnefen.merlin.client.outputui.production;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.metadata.MOMCAbstractFieldEditorController;
import com.dalnefen.merlin.client.metadata.MOMCAbstractFieldResources;
import com.dalnefen.merlin.client.views.MOMCFieldAutoCompleteDatabase;

public class MOMCProductionDataFieldResources
  extends MOMCAbstractFieldResources
{
  private MOMCProductionDataConfigManager _prodConfigManager;
  private MOMCDatabaseViewWindowControllerInterface _winController;
  
  public MOMCProductionDataFieldResources(MOUIRealm uiRealm, MOMCDatabaseViewWindowControllerInterface winController, MOMCProductionDataConfigManager cfgMgr, MOMCProductionDataFieldConfig fieldConfig)
  {
    super(winController.uiRealm(), null, fieldConfig);
    _init(winController, cfgMgr);
  }
  
  public MOMCDatabaseViewWindowControllerInterface getWindowController()
  {
    return _winController;
  }
  
  public MOMCProductionDataConfigManager productionDataConfigManager()
  {
    return _prodConfigManager;
  }
  
  /**
   * Delegates to the manager, so all field resources sharing one manager share its lazily created
   * database.
   */
  public MOMCFieldAutoCompleteDatabase fieldAutoCompleteDatabase()
  {
    return productionDataConfigManager().fieldAutoCompleteDatabase();
  }
  
  /**
   * Each call creates a new controller. The cast requires the field configuration to be a
   * MOMCProductionDataFieldConfig.
   */
  public MOMCAbstractFieldEditorController createFieldEditorController()
  {
    return new MOMCProductionDataFieldEditorController(getWindowController(), fieldAutoCompleteDatabase(), (MOMCProductionDataFieldConfig)fieldConfig());
  }
  
  private void _init(MOMCDatabaseViewWindowControllerInterface winController, MOMCProductionDataConfigManager cfgMgr)
  {
    _winController = winController;
    _prodConfigManager = cfgMgr;
  }
}
