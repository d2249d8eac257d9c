package com.dalnefen.merlin.core.jni;

/**
 * Provides a means for obtaining and requesting field metadata, such as field length.
 */
public interface MOMerFieldValueBlockRequestInterface
	{
	/**
	 * Returns the field metadata.
	 */
	MOMerFieldValueMetadata getFieldMetadata(String fieldName);

	/**
	 * Sets the field metadata for the specified field.
	 */
	void setFieldMetadata(String fieldName,MOMerFieldValueMetadata md);
	
	/**
	 * Requests a field block fetch for the specified field.
	 */
	void requestBlockFetch(MOMerFieldValueBlockData block);
	}
