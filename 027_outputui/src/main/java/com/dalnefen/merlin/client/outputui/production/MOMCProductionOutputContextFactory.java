/*
 * Picks which production output context to build for a set of output tasks, based on a string
 * saved in the user's preferences under the "services/output" node. When the "productionUiType"
 * value is "NYT_CCI_OUTPUT_UI", the context also receives the connection given at construction.
 * Any other value, including a missing one, yields the plain context.
 */
package com.dalnefen.merlin.client.outputui.production;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.client.m5Service.MOMCServiceKeyConstants;
import com.dalnefen.merlin.client.m5Service.MOMCServicePrefsConstants;
import com.dalnefen.merlin.client.outputui.MOMCServerTargetOutputTask;
import com.dalnefen.merlin.client.outputui.production.nyt.MOMCNytProductionOutputContext;
import com.dalnefen.merlin.core.MOMCConnectionInterface;

import java.util.prefs.Preferences;

public class MOMCProductionOutputContextFactory extends MOUIRealmOwner implements MOMCServicePrefsConstants, MOMCServiceKeyConstants
{

	private MOMCConnectionInterface _connection;

	public MOMCProductionOutputContextFactory(MOUIRealm uiRealm, MOMCConnectionInterface connection)
	{
		super(uiRealm);
		_connection = connection;
	}

	public MOMCProductionOutputContextInterface createProductionOutputContext(MOMCServerTargetOutputTask outputTasks[])
	{
		String productionServiceKey = getProductionOutputServiceKey();
		// The constant is on the left, so a null key from getProductionOutputServiceKey falls
		// through to the default context instead of throwing.
		if ("NYT_CCI_OUTPUT_UI".equals(productionServiceKey))
		{
			return new MOMCNytProductionOutputContext(uiRealm(), _connection, outputTasks);
		}
		else
		{
			return new MOMCProductionOutputContext(uiRealm(), outputTasks);
		}
	}

	private String getProductionOutputServiceKey()
	{
		Preferences prefsNode = getOutputServicesPreferences();
		if (prefsNode == null)
		{
			// Returning null here makes createProductionOutputContext choose the default context.
			return null;
		}

		// Grab the service key that was saved to prefs
		return prefsNode.get("productionUiType", null);
	}

	private Preferences getOutputServicesPreferences()
	{
		Preferences prefs = uiRealm().preferencesManager().userPreferences();
		return prefs.node("services/output");

	}

}
