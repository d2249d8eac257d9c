package com.dalnefen.merlin.core;

/**
 * Represents a proxy version of a video or audio asset.
 */
public interface MOMCVideoProxyInterface {

	/**
	 * Returns the value corresponding to the given field name.
	 *
	 * @param fieldName the name of the field
	 * @return the value of the field
	 * @throws MOMCInvalidFieldException if the field is not valid
	 */
	public String getValueOfField(String fieldName)
		throws MOMCInvalidFieldException;

}
