/*
 * Remote result of an update request, grouping its actions into three arrays: preflight, install
 * and postflight.
 */
package com.dalnefen.updater;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface MORmiUpdateResponseInterface extends Remote {
    public MORmiUpdateActionInterface[] getPreflightActions()
        throws RemoteException;

    public MORmiUpdateActionInterface[] getInstallActions()
        throws RemoteException;

    public MORmiUpdateActionInterface[] getPostflightActions()
        throws RemoteException;

}
