package com.dalnefen.merlin.core.net;

/**
 * API for the service piece that converts a full URL to just the action path.
 *
 */
public interface MOMCUrlNormalizerApi {

	/**
	 * Extracts the action + params (no base URL)
	 */
	public String getActionPath(String fullUrl);

}
