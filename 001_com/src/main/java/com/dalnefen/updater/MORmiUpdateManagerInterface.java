/*
 * Remote entry point that answers an update request for a package and a user login.
 */
package com.dalnefen.updater;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface MORmiUpdateManagerInterface extends Remote {
    public MORmiUpdateResponseInterface requestUpdateFor(MOUpdatablePackageInfo pathInfo, String userLogin)
        throws RemoteException;
}
