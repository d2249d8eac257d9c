package com.dalnefen.merlin.core;

/**
 * Describes the video proxies of a record.
 */
public interface MOMCVideoProxyDescriptionInterface
	extends MOMCCancelOperationInterface {

	/**
	 * Returns the record object from which this description was created.
	 */
	public MOMCRecordInterface record();

	/**
	 * Returns the video proxies of the record.
	 */
	public MOMCVideoProxyInterface[] getVideoProxies()
		throws MOMCConnectionException, MOMCCanceledException;

}
