package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.merlin.core.MOMCRecordStatusInterface;

/**
 * Holds a record together with a status code. The code is stored as given, and a value other than
 * MerRecordStatusAvailable, MerRecordStatusTrash or MerRecordStatusPurged makes all three
 * queries return false.
 */
class MOMerRecordStatus implements MOMCRecordStatusInterface {
	
	public MOMerRecordStatus(MOMCRecordInterface record, int statusCode) {
		this._init(record, statusCode);
	} 
	
	public MOMCRecordInterface record() {
		return this._record;
	} 
	public boolean isAvailable() {
		return (this._status == MOMerArchiver.MerRecordStatusAvailable);
	} 
	public boolean isTrashed() {
		return (this._status == MOMerArchiver.MerRecordStatusTrash);
	} 
	public boolean isPurged() {
		return (this._status == MOMerArchiver.MerRecordStatusPurged);
	} 
	
	private void _init(MOMCRecordInterface record, int statusCode) {
		this._record = record;
		this._status = statusCode;
	} 
	private MOMCRecordInterface _record;
	private int _status;
}
