/*
 * Pairs a record with the name of a field and that field's text that did not fit. The record is
 * fixed at construction; the field and the text can be set later.
 */
package com.dalnefen.merlin.client.m5PrintUI;

import com.dalnefen.merlin.core.MOMCRecordInterface;

public class MOMCPrintOverflowInfo {

	public MOMCPrintOverflowInfo(MOMCRecordInterface rec) {
		_init(rec);
	}

	public void setOverflow(String fieldName, String overflowText) {
		this.fieldName = fieldName;
		this.overflowText = overflowText;
	}
	
	public long identifier() {
		MOMCRecordInterface rec = record();
		// Returns -1 when built without a record, otherwise the record's own identifier.
		if (rec != null)
			return rec.identifier();
		else
			return -1;
	}

	public void setField(String field) {
		fieldName = field;
	}

	public String getField() {
		return fieldName;
	}

	public String getOverflowText() {
		return overflowText;
	}

	public MOMCRecordInterface record() {
		return _record;
	}

    protected String overflowText = null;
    protected String fieldName = null;
    protected MOMCRecordInterface record = null;

    private void _init(MOMCRecordInterface rec) {
    	_record = rec;
	}

	private MOMCRecordInterface _record = null;

}
