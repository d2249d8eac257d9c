package com.dalnefen.merlin.core.net;

import com.dalnefen.merlin.core.MOMCConnectionException;

/**
 * API for the service piece that performs a concurrent GET operation.
 *
 */
public interface MOMCGetApi {

	/**
	 * The receiver supplies the buffer and gets a callback for each arrived block; connection
	 * failures come back as MOMCConnectionException.
	 */
	public void performConcurrentGet(Object requestContext, String actionPath, MOMCHttpReceiveBlockContentInterface receiveBlockContent) throws MOMCConnectionException;

}
