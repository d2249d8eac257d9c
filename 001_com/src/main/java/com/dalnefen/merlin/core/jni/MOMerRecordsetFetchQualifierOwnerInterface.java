/*
 * Declares the getter and setter pair for a recordset's fetch qualifiers.
 */
package com.dalnefen.merlin.core.jni;

interface MOMerRecordsetFetchQualifierOwnerInterface {

	public MOMerRecordsetFetchQualifier getFetchQualifiers();
	
	public void setFetchQualifiers(MOMerRecordsetFetchQualifier qualifiers);
	
}
