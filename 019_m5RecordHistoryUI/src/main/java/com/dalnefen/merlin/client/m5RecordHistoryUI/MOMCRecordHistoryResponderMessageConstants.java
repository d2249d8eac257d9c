/*
 * Defines the string names of responder messages as constants on one interface, so every class
 * that implements or refers to it uses identical spellings; most of the names concern batch
 * publish templates, and the last one shows history.
 */
package com.dalnefen.merlin.client.m5RecordHistoryUI;

/**
 * Common responder messages for thumb publishing components.
 */
public interface MOMCRecordHistoryResponderMessageConstants
{
	public static final String LOAD_DEFAULT_BATCH_PUBLISH_TEMPLATE_MESSAGE =
		"loadDefaultBatchPublishTemplate";
	public static final String NEW_BATCH_PUBLISH_TEMPLATE_MESSAGE = 
		"newBatchPublishTemplate";
	public static final String ACTIVATE_BATCH_PUBLISH_TEMPLATE_MESSAGE = 
		"activateBatchPublishTemplate";
	public static final String SAVE_BATCH_PUBLISH_TEMPLATE_MESSAGE =
		"saveBatchPublishTemplate";
	public static final String SAVE_BATCH_PUBLISH_TEMPLATE_AS_MESSAGE =
		"saveBatchPublishTemplateAs";
	public static final String SAVE_BATCH_PUBLISH_TEMPLATE_AS_DEFAULT_MESSAGE =
		"saveBatchPublishTemplateAsDefault";
	/**
	 * Its string is the bare word delete rather than a name built like the others, so any code
	 * that compares against the string must use exactly that value.
	 */
	public static final String DELETE_BATCH_PUBLISH_TEMPLATE_MESSAGE =
		"delete";
	public static final String EDIT_BATCH_PUBLISH_TEMPLATES_MESSAGE =
		"editBatchPublishTemplates";
	public static final String BATCH_PUBLISH_RECORDS_MESSAGE =
		"batchPublishRecords";
	public static final String SHOW_HISTORY_MESSAGE =
		"showHistory";
}
