/*
 * Adds a getter for the remote output target to the service controller factory contract, visible
 * only inside this package.
 */
package com.dalnefen.merlin.client.outputui.production;

import com.dalnefen.merlin.client.m5Service.MOMCServiceControllerFactoryInterface;
import com.dalnefen.merlin.core.MOMCRemoteOutputTargetInterface;

interface MOMCProductionServiceDetailControllerFactoryInterface
        extends
            MOMCServiceControllerFactoryInterface
{
	MOMCRemoteOutputTargetInterface getOutputTarget();

}
