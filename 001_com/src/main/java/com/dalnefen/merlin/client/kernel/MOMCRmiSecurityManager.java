/*
 * Security manager whose overridden checks all have empty bodies, so each of those checks returns
 * without throwing and the operation it guards is allowed. This covers file reads, writes and
 * deletes, network connect, listen and accept, thread access, exec, exit, library linking,
 * property and package access, and class-loader creation. Because it extends RMISecurityManager,
 * it can be installed wherever that type is expected. The constructor's setup step does nothing.
 */
package com.dalnefen.merlin.client.kernel;

import java.io.FileDescriptor;
import java.rmi.RMISecurityManager;
import java.security.Permission;

class MOMCRmiSecurityManager extends RMISecurityManager {

	public MOMCRmiSecurityManager() {
		_init();
	}

	// these methods disable all security checks

	public void checkAccept(String host, int port) throws SecurityException {
	}

	public void checkAccess(Thread t) throws SecurityException {
	}

	public void checkAccess(ThreadGroup tg) throws SecurityException {
	}

	public void checkConnect(String host, int port) throws SecurityException {
	}

	public void checkConnect(String host, int port, Object context) throws SecurityException {
	}

	public void checkCreateClassLoader() throws SecurityException {
	}

	public void checkDelete(String file) throws SecurityException {
	}

	public void checkExec(String cmd) throws SecurityException {
	}

	public void checkExit(int status) throws SecurityException {
	}

	public void checkLink(String lib) throws SecurityException {
	}

	public void checkListen(int port) throws SecurityException {
	}

	public void checkMemberAccess(Class cls, int which) throws SecurityException {
	}

	public void checkPackageAccess(String pkg) throws SecurityException {
	}

	public void checkPackageDefinition(String pkg) throws SecurityException {
	}

	/**
	 * Both checkPermission overloads are overridden with empty bodies, so any check that reaches
	 * them is allowed instead of being refused.
	 */
	public void checkPermission(Permission p) throws SecurityException {
	}

	public void checkPermission(Permission p, Object context) throws SecurityException {
	}

	public void checkPropertiesAccess() throws SecurityException {
	}

	public void checkPropertyAccess(String key) throws SecurityException {
	}

	public void checkRead(FileDescriptor fd) throws SecurityException {
	}

	public void checkRead(String file) throws SecurityException {
	}

	public void checkRead(String file, Object context) throws SecurityException {
	}

	public void checkSecurityAccess(String target) throws SecurityException {
	}

	public void checkWrite(FileDescriptor fd) throws SecurityException {
	}

	public void checkWrite(String file) throws SecurityException {
	}

	private void _init() {
	}
}
