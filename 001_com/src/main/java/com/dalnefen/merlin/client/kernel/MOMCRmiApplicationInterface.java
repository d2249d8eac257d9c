package com.dalnefen.merlin.client.kernel;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
  * Interface defining the application methods that are exposed over
  * RMI to clients.
  * <p>To start an RMI registry, call the <code>startService()</code> method
  * on the <code>MOMCRmiApplication</code> instance.</p>
  *
  * <p>To stop the RMI registry, which controls the RMI communication
  * between clients and servers, call the <code>stopService()</code>
  * method.</p>
  *
  * <p>The default port on which the service is registered is given by
  * <code>MOMCRmiApplication.servicePort()</code>.</p>
  * @see MOMCCliProgram
  * @see MOMCRmiApplication
  */

public interface MOMCRmiApplicationInterface extends Remote {

	/**
	  * Returns the name of the application.
	  */
	public String getApplicationName() throws RemoteException;

	/**
	  * Returns the version of the application.
	  */
	public String getApplicationVersion() throws RemoteException;

	/**
	  * Process the arguments as if they had been passed on the command
	  * line.
	  */
	public void processCommandLineArguments(String[] args) throws RemoteException;

}
