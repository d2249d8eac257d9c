/*
 * Client-side RMI proxy for the update manager. Each requestUpdateFor call packs its two arguments
 * into an array, sends them through the RemoteRef held by RemoteStub, and casts the remote result
 * to the response interface. The reflective Method used for the call is looked up once, when the
 * class initializes, and is shared by every instance. A failed lookup becomes a linkage error, so
 * the class fails to load instead of failing on each call.
 */
package com.dalnefen.merlinupdateserver;

import com.dalnefen.updater.MORmiUpdateManagerInterface;
import com.dalnefen.updater.MORmiUpdateResponseInterface;
import com.dalnefen.updater.MOUpdatablePackageInfo;

import java.rmi.Remote;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class MOMUSRmiUpdateManager_Stub extends RemoteStub implements MORmiUpdateManagerInterface, Remote {
    private static final long serialVersionUID = 2;
    
    /**
     * Resolved in the static block from requestUpdateFor(MOUpdatablePackageInfo, String);
     * ref.invoke needs this Method to describe the call.
     */
    private static java.lang.reflect.Method $method_requestUpdateFor_0;
    
    /**
     * Each Class field is filled on first use by the "field != null ? field : (field =
     * classForName(...))" pattern and reused afterwards.
     */
    static java.lang.Class managerInterfaceClass;
    static java.lang.Class packageInfoClass;
    static java.lang.Class stringClass;
    
    static {
        try {
            $method_requestUpdateFor_0 = (managerInterfaceClass != null ? managerInterfaceClass : (managerInterfaceClass = classForName("com.dalnefen.updater.MORmiUpdateManagerInterface"))).getMethod("requestUpdateFor", new java.lang.Class[] {(packageInfoClass != null ? packageInfoClass : (packageInfoClass = classForName("com.dalnefen.updater.MOUpdatablePackageInfo"))), (stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")))});
        } catch (java.lang.NoSuchMethodException e) {
            throw new java.lang.NoSuchMethodError(
                "stub class initialization failed");
        }
    }
    
    // constructors
    public MOMUSRmiUpdateManager_Stub(RemoteRef ref) {
	super(ref);
    }
    
    // methods from remote interfaces
    
    // implementation of requestUpdateFor(MOUpdatablePackageInfo, String)
    public MORmiUpdateResponseInterface requestUpdateFor(MOUpdatablePackageInfo $param_MOUpdatablePackageInfo_1, java.lang.String $param_String_2) throws java.rmi.RemoteException {
	try {
	    // The long is the method hash that the RMI runtime sends to identify the method, and it
	    // must match the hash the server computes for the same signature.
	    Object $result = ref.invoke(this, $method_requestUpdateFor_0, new java.lang.Object[] {$param_MOUpdatablePackageInfo_1, $param_String_2}, -5515015621182213719L);
	    return ((MORmiUpdateResponseInterface) $result);
	} catch (java.lang.RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException(
		"undeclared checked exception", e);
	}
    }
    
    /**
     * Converts ClassNotFoundException into NoClassDefFoundError, which is unchecked, so the static
     * initializer can throw it.
     */
    static java.lang.Class classForName(java.lang.String className) {
        try {
            return java.lang.Class.forName(className);
        } catch (java.lang.ClassNotFoundException e) {
            throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
    }    
    
}
