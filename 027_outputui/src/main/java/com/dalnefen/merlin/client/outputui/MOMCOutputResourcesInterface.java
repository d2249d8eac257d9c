/*
 * Gives output code what it needs from its host window: the UI realm, the window controller, the
 * server connection, the fetched record cache and the reserve object controller.
 * MOMCOutputProcessor reads the realm, connection, record cache and reserve controller through it.
 */
package com.dalnefen.merlin.client.outputui;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordCache;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.core.MOMCConnectionInterface;

public interface
	MOMCOutputResourcesInterface
{

MOUIRealm	uiRealm();

MOMCDatabaseViewWindowControllerInterface	getWindowController();

MOMCConnectionInterface	connection();

MOMCFetchedRecordCache	getRecordCache();

MOMCReserveObjectController	getReserveObjectController();

}
