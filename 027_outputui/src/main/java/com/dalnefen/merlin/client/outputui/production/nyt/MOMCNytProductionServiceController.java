package com.dalnefen.merlin.client.outputui.production.nyt;

import com.dalnefen.app.MODocWindow;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.outputui.MOMCAbstractProductionTargetFieldsPanel;
import com.dalnefen.merlin.client.outputui.MOMCReserveObjectController;
import com.dalnefen.merlin.client.outputui.production.MOMCProductionDataConfigManager;
import com.dalnefen.merlin.client.outputui.production.MOMCProductionServiceDetailController;
import com.dalnefen.merlin.client.outputui.production.MOMCProductionTargetFieldsControllerInterface;
import com.dalnefen.merlin.core.MOMCRemoteOutputTargetInterface;

/**
 * The MOMCNytProductionServiceController service controller for caption creation via the CCI.  It 
 * is almost similar to the default production service controller, which is inherited.
 * 
 */
public class MOMCNytProductionServiceController extends MOMCProductionServiceDetailController {

	// ============================== Class Variables ===============================

	/**
	 * Name of the node used for the production data configuration.
	 */
	public static final String NYT_CCI_NODE_NAME = "nyt_cci";

	
	// ============================== Instance Variables =============================

	private MOMCAbstractProductionTargetFieldsPanel _fieldsPanel;
	

	// ==================================== Constructors ====================================

	/**
	 * @param winController
	 *            the screen window controller from which this production output
	 *            service controller is started
	 * @param docWin
	 *            the document window of this controller
	 * @param reserveController
	 *            the reserve object controller
	 * @param outputTarget
	 *            the output target that handles the production outputs
	 *            controlled by this object
	 */
	public MOMCNytProductionServiceController(
			MOMCDatabaseViewWindowControllerInterface winController,
			MODocWindow docWin,
			MOMCReserveObjectController reserveController,
			MOMCRemoteOutputTargetInterface outputTarget
			) throws Exception {

		super(winController, docWin, reserveController, outputTarget);
		// Runs after the superclass has finished construction; it does nothing at present.
		this._init();

	}

	
	// =============================== Superclass Overrides =============================

	/**
	 * Overridden to return a production data config manager set up with the 
	 * CCI node name.
	 */
	@Override
	public MOMCProductionDataConfigManager createProductionDataConfigManagerForClass(String prodClass) throws Exception {
		// NYT_CCI_NODE_NAME selects the configuration node, keeping this output's production data
		// apart from other outputs.
		return new MOMCProductionDataConfigManager(this.uiRealm(), 
				this.connection(), prodClass, NYT_CCI_NODE_NAME);

	}
	
	
	@Override
	public MOMCAbstractProductionTargetFieldsPanel getProductionTargetFieldsPanel() {
		// The panel is built once and reused, so every caller shares the same autocomplete
		// database.
		if (_fieldsPanel == null) {
			// The NYT autocomplete database wraps the config manager's database, keeping
			// output-specific completions separate from the global production ones.
			_fieldsPanel = new MOMCNytProductionTargetFieldsPanel(
					this.uiRealm(), new MOMCNytFieldAutoCompleteDatabase(
							this.uiRealm(),
							this.getProductionDataConfigManager().fieldAutoCompleteDatabase()));
		}
		return _fieldsPanel;
	}
	
	
	/**
	 * Overridden to return a MOMCNytProductionTargetFieldsController.
	 */
	@Override
	protected MOMCProductionTargetFieldsControllerInterface createProductionTargetFieldsController() throws Exception {

		// getProductionTargetFieldsPanel() is used here so the controller shares the cached panel
		// instead of building a second one.
		return new MOMCNytProductionTargetFieldsController(this.uiRealm(),
															this.connection(),
															this.getServerTarget(),
															this.getProductionDataConfigManager(), 
															this.getProductionTargetFieldsPanel());

	}

	
	// ============================== Private Implementation Methods =============================

	private void _init() {}

}
