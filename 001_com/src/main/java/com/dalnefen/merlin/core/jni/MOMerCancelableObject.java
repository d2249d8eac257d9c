/*
 * Base for objects whose long operations can be canceled; each owns one cancel idler, which also
 * supplies the connection.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCCancelOperationInterface;

class MOMerCancelableObject implements MOMCCancelOperationInterface {

public MOMerCancelableObject() {
	this._init(null);
}

public MOMerCancelableObject(MOMerConnection connection) {
	this._init(connection);
}


/**
 * Null when built with the no-argument constructor.
 */
public MOMerConnection connection() {
	return this.cancelIdler().connection();
}


MOMerCancelIdler cancelIdler() { return _cancelIdler; }


//
// Implementation of the MOMCCancelOperationInterface.  These methods merely delegate off to the cancel idler...
//
public boolean isPerformingOperation() {
	return this.cancelIdler().isPerformingOperation();
}

public boolean shouldCancel() {
	return this.cancelIdler().shouldCancel();
}

/**
 * Has effect only while an operation is performing; otherwise the idler drops the request.
 */
public void cancelOperation() {
	this.cancelIdler().setShouldCancel(true);
}



private void _init(MOMerConnection connection) {
	_cancelIdler = new MOMerCancelIdler(this, connection);
}


private MOMerCancelIdler _cancelIdler;
}
