package com.dalnefen.merlin.client.kernel;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.rmi.AccessException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.RemoteServer;
import java.rmi.server.ServerNotActiveException;
import java.rmi.server.UnicastRemoteObject;

/**
  * Class that represents the RMI implementation of a Merlin
  * CLI application.  This class is an RMI <code>UnicastRemoteObject</code>
  * servant that defines interfaces that clients can use in order to
  * instruct the CLI application to process command line arguments.
  *
  * <p>To start an RMI registry, call the <code>startService()</code> method
  * on the <code>MOMCRmiApplication</code> instance.</p>
  *
  * <p>To stop the RMI registry, which controls the RMI communication
  * between clients and servers, call the <code>stopService()</code>
  * method.</p>
  *
  * <p>The default port on which the service is registered is 31113.</p>
  * @see MOMCCliProgram
  */

class MOMCRmiApplication extends UnicastRemoteObject implements MOMCRmiApplicationInterface {

	/** Creates a new instance with <code>cliProgram</code> and <code>hostAddress</code>
	  * as specified.
	  * @see #cliProgram
	  * @see #hostAddress
	  */
	public MOMCRmiApplication(MOMCCliProgram cliProgram, InetAddress hostAddress) throws RemoteException {
		_init(cliProgram, hostAddress);
	}

	/** The CLI program whose RMI implementation is represented by the
	  * receiver.  This value is set upon initialization. */
	public MOMCCliProgram cliProgram() {
		return _cli;
	}

	/** The host address on which the service is registered.  This value is 
	  * set upon initialization. */
	public InetAddress hostAddress() {
		return _hostAddress;
	}

	/**
	  * The port on which the service is available. Clients
	  * and servers should use this value (or the value retrieved from
	  * this method) to locate the service.
	  * @see #serviceName
	  */
	public int servicePort() {
		// Fixed port, used by both serviceName and startService.
		return 31113;
	}

	/** The service name that this object will register under. */
	public String serviceName() {
		return "//" + hostAddress().getHostAddress() + ":" + servicePort() + '/' + MOMCRmiApplicationInterface.class.getName();
	}

	/**
	  * Start a service on the port returned by <code>servicePort()</code>
	  * with the name <code>serviceName()</code>.  This method must be
	  * called in order for clients and servers to be able to interact with
	  * this server application.
	  * @see #servicePort
	  * @see #serviceName
	  */
	public void startService() throws RemoteException, AccessException, MalformedURLException {
		// Creates the registry inside this JVM. It throws a RemoteException if the port is already
		// in use. Rebind then replaces any object already bound under the same name.
		LocateRegistry.createRegistry(servicePort());
		Naming.rebind(serviceName(), this);
	}

	/**
	  * Stops a service running on the port returned by <code>servicePort()</code>
	  * with the name <code>serviceName()</code>.
	  * @see #servicePort
	  * @see #serviceName
	  */
	public void stopService() throws RemoteException, AccessException, NotBoundException, MalformedURLException {
		// Only removes the name binding. The registry created by startService keeps running and
		// this object stays exported.
		Naming.unbind(serviceName());
	}

	/**
	  * Returns the name of the application.
	  */
	public String getApplicationName() throws RemoteException {
		return cliProgram().programName();
	}

	/**
	  * Returns the version of the application.
	  */
	public String getApplicationVersion() throws RemoteException {
		return cliProgram().programVersion();
	}

	/**
	  * Process the arguments as if they had been passed on the command
	  * line.
	  */
	public void processCommandLineArguments(String[] args) throws RemoteException {
		// Callers whose address is neither loopback nor one of this machine's interfaces get an
		// AccessException before any arguments are run.
		if (!_isLocalClient()) {
			throw new AccessException("Command line processing is only available to the local host.");
		}
		cliProgram().run(args);
	}



	protected boolean setRMIClassLoaderIfPossible(ClassLoader loader) {
		boolean retVal = false;

		// if an RMI class loader is available a RMI class loader SPI
		// provider will be specified in java.rmi.server.RMIClassLoaderSpi.
		String rmiLoaderSpiName = System.getProperty("java.rmi.server.RMIClassLoaderSpi");
		// An unset or empty property returns false without trying anything.
		if (rmiLoaderSpiName != null && rmiLoaderSpiName.length() > 0) {
			try {
				Class rmiLoaderSpiClass = Class.forName(rmiLoaderSpiName);
				Method setClassLoaderMethod = rmiLoaderSpiClass.getMethod("setDefaultClassLoader", new Class[] { ClassLoader.class });
				// Invoked with a null target, so setDefaultClassLoader must be static. Any
				// failure, including a missing class or method, yields false instead of
				// propagating.
				setClassLoaderMethod.invoke(null, new Object[] { loader });

				retVal = true;
			} catch (Exception e) {
				retVal = false;
			}
		}

		return retVal;
	}


	// instance variables
	private MOMCCliProgram _cli;
	private InetAddress _hostAddress;

	// private methods
	private void _init(MOMCCliProgram cliProgram, InetAddress hostAddress) {
		_cli = cliProgram;
		_hostAddress = hostAddress;

		// The result is ignored, so construction succeeds whether or not the loader was set.
		setRMIClassLoaderIfPossible(MOMCRmiApplication.class.getClassLoader());
	}

	private boolean _isLocalClient() {
		try {
			InetAddress client = InetAddress.getByName(RemoteServer.getClientHost());
			return client.isLoopbackAddress() || NetworkInterface.getByInetAddress(client) != null;
		} catch (ServerNotActiveException e) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
