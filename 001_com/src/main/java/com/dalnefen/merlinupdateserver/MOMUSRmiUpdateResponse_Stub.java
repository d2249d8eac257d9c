/*
 * Client-side RMI proxy for an update response. It forwards the three parameterless action getters
 * through the RemoteRef held by RemoteStub and casts each remote result to an action array. The
 * three reflective Methods are looked up once during class initialization and are shared by all
 * instances. The interface Class is resolved on the first lookup and reused by the other two. Each
 * getter invokes with no argument array, passes runtime and remote exceptions through, and wraps
 * any other checked exception in UnexpectedException.
 */
package com.dalnefen.merlinupdateserver;

import com.dalnefen.updater.MORmiUpdateActionInterface;
import com.dalnefen.updater.MORmiUpdateResponseInterface;

import java.rmi.Remote;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class MOMUSRmiUpdateResponse_Stub extends RemoteStub implements MORmiUpdateResponseInterface, Remote {
    private static final long serialVersionUID = 2;
    
    private static java.lang.reflect.Method $method_getInstallActions_0;
    private static java.lang.reflect.Method $method_getPostflightActions_1;
    private static java.lang.reflect.Method $method_getPreflightActions_2;
    
    /**
     * Cached interface Class: the first statement of the static block loads it, and the next two
     * statements find it already set.
     */
    static java.lang.Class responseInterfaceClass;
    
    static {
        try {
            $method_getInstallActions_0 = (responseInterfaceClass != null ? responseInterfaceClass : (responseInterfaceClass = classForName("com.dalnefen.updater.MORmiUpdateResponseInterface"))).getMethod("getInstallActions", new java.lang.Class[] {});
            $method_getPostflightActions_1 = (responseInterfaceClass != null ? responseInterfaceClass : (responseInterfaceClass = classForName("com.dalnefen.updater.MORmiUpdateResponseInterface"))).getMethod("getPostflightActions", new java.lang.Class[] {});
            $method_getPreflightActions_2 = (responseInterfaceClass != null ? responseInterfaceClass : (responseInterfaceClass = classForName("com.dalnefen.updater.MORmiUpdateResponseInterface"))).getMethod("getPreflightActions", new java.lang.Class[] {});
        } catch (java.lang.NoSuchMethodException e) {
            throw new java.lang.NoSuchMethodError(
                "stub class initialization failed");
        }
    }
    
    // constructors
    public MOMUSRmiUpdateResponse_Stub(RemoteRef ref) {
	super(ref);
    }
    
    // methods from remote interfaces
    
    // implementation of getInstallActions()
    public MORmiUpdateActionInterface[] getInstallActions() throws java.rmi.RemoteException {
	try {
	    // null stands for an empty argument list because getInstallActions takes no arguments; the
	    // long is the RMI method hash, which must match the server's hash for this signature.
	    Object $result = ref.invoke(this, $method_getInstallActions_0, null, 1182599861093560418L);
	    // If the remote side returns a different array type, ClassCastException is raised, and the
	    // RuntimeException catch rethrows it unchanged.
	    return ((MORmiUpdateActionInterface[]) $result);
	} catch (java.lang.RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException(
		"undeclared checked exception", e);
	}
    }
    
    // implementation of getPostflightActions()
    public MORmiUpdateActionInterface[] getPostflightActions() throws java.rmi.RemoteException {
	try {
	    // Same call shape as getInstallActions, with its own method hash and Method.
	    Object $result = ref.invoke(this, $method_getPostflightActions_1, null, 2830726187641863038L);
	    return ((MORmiUpdateActionInterface[]) $result);
	} catch (java.lang.RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException(
		"undeclared checked exception", e);
	}
    }
    
    // implementation of getPreflightActions()
    public MORmiUpdateActionInterface[] getPreflightActions() throws java.rmi.RemoteException {
	try {
	    // Same call shape again; each getter must pass its own matching Method and hash, or the
	    // server dispatches the wrong method.
	    Object $result = ref.invoke(this, $method_getPreflightActions_2, null, 84143493577871889L);
	    return ((MORmiUpdateActionInterface[]) $result);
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
     * Turns ClassNotFoundException into NoClassDefFoundError so the static initializer can throw
     * it without declaring a checked exception.
     */
    static java.lang.Class classForName(java.lang.String className) {
        try {
            return java.lang.Class.forName(className);
        } catch (java.lang.ClassNotFoundException e) {
            throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
    }    
    
}
