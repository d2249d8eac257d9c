/*
 * Exposes the output tasks held by a production output context.
 */
package com.dalnefen.merlin.client.outputui.production;

import com.dalnefen.merlin.client.outputui.MOMCServerTargetOutputTask;

public interface MOMCProductionOutputContextInterface
{
	MOMCServerTargetOutputTask[] getAllOutputTasks();
}
