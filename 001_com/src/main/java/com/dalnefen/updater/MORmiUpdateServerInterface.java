/*
 * Remote lookup that returns an update manager for an operating system name and version.
 */
package com.dalnefen.updater;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface MORmiUpdateServerInterface extends Remote {
    public MORmiUpdateManagerInterface getUpdateManagerForOperatingSystem(String osName, String osVersion)
        throws RemoteException;
}
