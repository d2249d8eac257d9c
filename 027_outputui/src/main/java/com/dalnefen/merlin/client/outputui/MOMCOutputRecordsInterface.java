/*
 * Joins the application, folder and remote output target interfaces into one type and adds nothing
 * of its own.
 */
package com.dalnefen.merlin.client.outputui;

public interface MOMCOutputRecordsInterface extends
	MOMCOutputToApplicationTargetInterface,
	MOMCOutputToFolderTargetInterface,
	MOMCOutputToRemoteTargetInterface
{
}
