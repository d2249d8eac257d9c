/*
 * Base for panels that show one fetched record at a time. It holds the UI realm and the connection
 * given at construction. setRecordInfo swaps the current record and calls the subclass hooks,
 * deactivating the old record before activating the new one.
 */
package com.dalnefen.merlin.client.m5AncillaryRecordData;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.core.MOMCConnectionInterface;

import javax.swing.JPanel;

public abstract class MOMCRecordPanel extends JPanel {
	private MOUIRealm _realm;
	private MOMCConnectionInterface _connection;
	private MOMCFetchedRecordInfo _recordInfo;

	public MOMCRecordPanel( MOUIRealm uiRealm, MOMCConnectionInterface connection ) {
		_init( uiRealm, connection );
	}

	public MOUIRealm uiRealm() {
		return _realm;
	}

	public MOMCConnectionInterface connection() {
		return _connection;
	}

	public MOMCFetchedRecordInfo getRecordInfo() {
		return _recordInfo;
	}

	/**
	 * Records are compared by reference, so setting the same object again runs no hook. Passing
	 * null runs only deactivate. The field already holds the new record when activate runs, so
	 * getRecordInfo returns it inside the hook.
	 */
	public void setRecordInfo( MOMCFetchedRecordInfo recInfo ) {
		if ( _recordInfo != recInfo ) {
			if ( _recordInfo != null ) {
                deactivateRecordInfo( _recordInfo );
			}

			_recordInfo = recInfo;

			if ( recInfo != null ) {
                activateRecordInfo( recInfo );
			}
		}
	}

    protected abstract void deactivateRecordInfo( MOMCFetchedRecordInfo recInfo );

    protected abstract void activateRecordInfo(MOMCFetchedRecordInfo recInfo);

	private void _init( MOUIRealm uiRealm, MOMCConnectionInterface connection ) {
		_realm = uiRealm;
		_connection = connection;
	}
}
