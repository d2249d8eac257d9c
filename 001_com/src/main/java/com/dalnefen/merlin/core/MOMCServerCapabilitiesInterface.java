package com.dalnefen.merlin.core;

import com.dalnefen.util.MOVersion;

/**
 * Features and limits reported by a connected server.
 */
public interface MOMCServerCapabilitiesInterface {
	/**
	 * Server version reported during connection.
	 */
	public MOVersion getVersion();
	public boolean canExchangeMarkup();
	public boolean canPerformOutputStaging();
	
	
	/**
	 * Returns the maximum number of specific fields that
	 * may be requested at once from this server.
	 */
	public int getMaxNumberOfSpecificFields();
	
	
	/**
	 * Tells whether markup for the given field of the record
	 * should be stored in the record itself.
	 */
	public boolean shouldStoreMarkupInRecordField(MOMCRecordInterface record, String fieldToStore);
	
	/**
	 * Tells whether the server wants text as HTML.
	 */
	public boolean wantsHtmlText();
}
