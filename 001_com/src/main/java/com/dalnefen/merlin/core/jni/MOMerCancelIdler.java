/*
 * Holds the cancel and performing flags for one cancelable owner under a private lock, and reports
 * operation start and end to the owner's connection. Cancel requests only stick while an operation
 * is performing, and starting an operation clears them.
 */
package com.dalnefen.merlin.core.jni;

class MOMerCancelIdler implements MOIIdler {

public MOMerCancelIdler(MOMerCancelableObject owner, MOMerConnection connection) {
	_init(owner, connection);
}

public MOMerCancelableObject owner() { return _owner; }
public MOMerConnection connection() { return _connection; }

public boolean shouldCancel() { synchronized (_cancelFlagLock) { return _cancelFlag; } }
public void setShouldCancel(boolean flag) {
	synchronized (_cancelFlagLock) {
		if (flag) {
			// A cancel request made while nothing is performing is dropped, so it cannot cancel
			// the next operation.
			flag = _isPerformingFlag;
		}
		_cancelFlag = flag;
	}
}

public boolean isPerformingOperation() { synchronized (_cancelFlagLock) { return _isPerformingFlag; } }
public void setIsPerformingOperation(boolean flag) {
	boolean wasPerforming = this.isPerformingOperation();
	// Events fire only on a real change, so repeated calls with the same value are silent.
	if (flag != wasPerforming) {
		synchronized (_cancelFlagLock) {
			_isPerformingFlag = flag;
		}
		if (flag) {
			this.setShouldCancel(false);
			this.notifyCancelableOperationWillBegin();
		} else {
			this.notifyCancelableOperationDidTerminate();
		}
	}
}


public boolean doIdle(Object param) {
	boolean retVal = this.shouldCancel();
	// On a cancel this returns true and ends the operation, firing did-terminate once; e.g. after
	// cancelOperation, doIdle returns true and a later setIsPerformingOperation(false) changes
	// nothing.
	this.setIsPerformingOperation(!retVal);
	return retVal;
}


protected void notifyCancelableOperationWillBegin() {
	MOMerConnection conn = this.connection();
	MOMerCancelableObject owner = this.owner();
	if ((owner != null) && (conn != null)) {
		conn.fireCancelableOperationWillBegin(owner);
	}
}

protected void notifyCancelableOperationDidTerminate() {
	MOMerConnection conn = this.connection();
	MOMerCancelableObject owner = this.owner();
	if ((owner != null) && (conn != null)) {
		conn.fireCancelableOperationDidTerminate(owner);
	}
}

protected void setConnection(MOMerConnection connection) { _connection = connection; }


private void _init(MOMerCancelableObject owner, MOMerConnection connection) {
	_owner = owner;
	this.setConnection(connection);
}



private MOMerCancelableObject _owner;
private boolean _cancelFlag = false;
private Object _cancelFlagLock = new Object();
private boolean _isPerformingFlag;
private MOMerConnection _connection;
}
