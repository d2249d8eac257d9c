/*
 * A database view that shows a record set for one linked record and identifies itself with the
 * type "recordLink". The record set and the linked record are fixed at construction. activate
 * rewrites the window controller's title to name the linked record.
 */
package com.dalnefen.merlin.client.recordlinkui;

import com.dalnefen.merlin.client.kernel.MOMCAbstractDatabaseView;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.merlin.core.MOMCRecordSetInterface;

public class MOMCRecordLinkDatabaseView extends MOMCAbstractDatabaseView {
	
	public static final String RECORD_LINK_TYPE_IDENTIFIER = "recordLink";

	private MOMCRecordInterface _linkedRecord;
	private MOMCRecordSetInterface _recordSet;

	//// public constructors ////

	public MOMCRecordLinkDatabaseView(MOMCDatabaseViewWindowControllerInterface winController, MOMCRecordSetInterface recordSet, MOMCRecordInterface linkedRecord) {
		super(winController);
		_init(recordSet,linkedRecord);
	}
	
	//// public access methods ////

	public MOMCRecordInterface getLinkedRecord() {
		return _linkedRecord;
	}
	
	
	//// public derived access methods ////
	
	public String getTypeIdentifier() {
		return RECORD_LINK_TYPE_IDENTIFIER;
	}
	
	//// public auxillary methods ////

	public void activate() {
		_updateDocumentTitleForLinkedRecord(getWindowController(),getLinkedRecord());
	}

	public MOMCRecordSetInterface getRecordSet() {
		return _recordSet;
	}
	
	//// private methods ////

	private void _init(MOMCRecordSetInterface recordSet, MOMCRecordInterface record) {
		_linkedRecord = record;
		_recordSet = recordSet;
	}

	/**
	 * Appends a localized "Links to Merlin ID" label and the record identifier, in parentheses, to
	 * the window's current title. For a title "Photos" and record 42, with the label unchanged by
	 * localization, the result is "Photos (Links to Merlin ID 42)".
	 */
	private void _updateDocumentTitleForLinkedRecord(MOMCDatabaseViewWindowControllerInterface winController, MOMCRecordInterface record) {
		String title = winController.title();
		StringBuffer linkName = new StringBuffer(80);
		linkName.append(title);
		linkName.append(" (");
		linkName.append(winController.uiRealm().localizer().localize(this,"Links to Merlin ID "));
		linkName.append(new Long(record.identifier()).toString());
		linkName.append(')');
		winController.setTitle(linkName.toString());
	}

}
