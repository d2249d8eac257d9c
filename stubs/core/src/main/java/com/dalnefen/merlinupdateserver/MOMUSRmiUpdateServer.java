// Stand-in (not project code): the update server that the client's MOMCAppUpdater asks for application
// updates over RMI (port 31114 of the address the user connects to). It answers from the update the
// stand-in archive offers (standin.archive.UpdateOffer).
package com.dalnefen.merlinupdateserver;

import com.dalnefen.updater.MORmiUpdateManagerInterface;
import com.dalnefen.updater.MORmiUpdateServerInterface;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;

import standin.archive.Archive;

/**
 * The object bound in the update server's RMI registry under the name of MORmiUpdateServerInterface. The
 * registry and the remote objects listen on one port of the connect address only.
 */
public final class MOMUSRmiUpdateServer implements MORmiUpdateServerInterface
{
	/** The port the client asks (MOMCAppUpdater.updateServerPort()). */
	public static final int PORT = 31114;

	/**
	 * Starts the update server on the connect address, once per program (at the first login); the
	 * offered files are downloaded from the thumbnail server on httpPort. A failure is reported and
	 * leaves the login alone.
	 */
	public static synchronized void startOnce(Archive archive, String address, int httpPort)
	{
		if (_server != null)
		{
			return;
		}
		try
		{
			InetAddress inet = InetAddress.getByName((address == null || address.trim().length() == 0) ? "127.0.0.1" : address.trim());
			Sockets sockets = new Sockets(inet);
			Registry registry = LocateRegistry.createRegistry(PORT, sockets, sockets);
			MOMUSRmiUpdateManager manager = new MOMUSRmiUpdateManager(archive, inet.getHostAddress(), httpPort, sockets);
			// exported, the manager and its responses travel as their MOMUSRmiUpdate..._Stub classes
			UnicastRemoteObject.exportObject(manager, PORT, sockets, sockets);
			MOMUSRmiUpdateServer server = new MOMUSRmiUpdateServer(manager);
			registry.rebind(MORmiUpdateServerInterface.class.getName(), UnicastRemoteObject.exportObject(server, PORT, sockets, sockets));
			_registry = registry;
			_server = server;
		}
		catch (IOException e)
		{
			System.err.println("[standin] the update server could not start on " + address + ":" + PORT + ": " + e);
		}
	}

	private MOMUSRmiUpdateServer(MOMUSRmiUpdateManager manager)
	{
		_manager = manager;
	}

	@Override
	public MORmiUpdateManagerInterface getUpdateManagerForOperatingSystem(String osName, String osVersion)
	{
		return _manager;
	}

	/**
	 * Sockets on the connect address: the server side listens there only, and the client side connects
	 * there whatever host name the remote references carry (that of this machine, which need not be
	 * the loopback address listened on).
	 */
	static final class Sockets implements RMIClientSocketFactory, RMIServerSocketFactory, Serializable
	{
		private static final long serialVersionUID = 1L;

		Sockets(InetAddress address)
		{
			_address = address;
		}

		@Override
		public Socket createSocket(String host, int port) throws IOException
		{
			return new Socket(_address, port);
		}

		@Override
		public ServerSocket createServerSocket(int port) throws IOException
		{
			return new ServerSocket(port, 50, _address);
		}

		@Override
		public boolean equals(Object other)
		{
			return (other instanceof Sockets) && ((Sockets) other)._address.equals(_address);
		}

		@Override
		public int hashCode()
		{
			return _address.hashCode();
		}

		private final InetAddress _address;
	}

	/** Kept so that the registry and the bound server stay exported. */
	private static Registry _registry;
	private static MOMUSRmiUpdateServer _server;

	private final MOMUSRmiUpdateManager _manager;
}
