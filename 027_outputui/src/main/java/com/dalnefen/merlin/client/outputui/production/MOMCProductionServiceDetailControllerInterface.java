/*
 * Contract for a service controller bound to one remote output target, exposing its fields
 * controller and an entry point that starts output.
 */
package com.dalnefen.merlin.client.outputui.production;

import com.dalnefen.merlin.client.m5Service.MOMCServiceControllerInterface;
import com.dalnefen.merlin.core.MOMCRemoteOutputTargetInterface;

public interface MOMCProductionServiceDetailControllerInterface
        extends
            MOMCServiceControllerInterface
{
	MOMCRemoteOutputTargetInterface getServerTarget();

	MOMCProductionTargetFieldsControllerInterface getProductionTargetFieldsController();

	void performOutput();
}
