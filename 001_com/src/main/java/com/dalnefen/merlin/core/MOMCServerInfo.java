package com.dalnefen.merlin.core;

import com.dalnefen.util.MOVersion;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
	Data holder class which can be configured for connections to
	Merlin/DalneFen servers.
*/
public class MOMCServerInfo implements MOMCServerInfoInterface
{

	// Creation Methods

	/**
		Creates an instance with no server name, network address
		or username; the ports take their default values.
	*/
	public MOMCServerInfo() {
		super();
		// Ports take defaults here; passive FTP mode is off.
		_init(null, null, DEFAULT_HTTP_PORT,
				DEFAULT_FTP_PORT, false, null, null);
	}


	/**
		Creates an instance by reading all access properties
		from an object implementing the interface passed in.
	*/
	public MOMCServerInfo( MOMCServerInfoInterface info ) {
		super();
		_init(info.serverName(), info.networkAddress(),
		   		info.httpPort(), info.ftpPort(), info.useFtpPassiveMode(),
		   		info.username(), info.uniqueName());
		// Protocol and server version are not _init parameters, so they are copied separately.
		this.setProtocol(info.protocol());
		this.setServerVersion(info.serverVersion());
	}


	/**
		Convenience constructor using the default FTP port in passive mode.
	*/
	public MOMCServerInfo(String serverName, String networkAddress, Number httpPort, String username) {
		super();
		// Unlike the other constructors, this one turns passive FTP mode on.
		_init(serverName, networkAddress, httpPort, DEFAULT_FTP_PORT, true, username, null);
	}


	public MOMCServerInfo( String serverName, String networkAddress, Number httpPort,
			Number ftpPort, boolean useFtpPassiveMode ) {
		super();
		_init(serverName, networkAddress, httpPort, ftpPort,
			useFtpPassiveMode, null, null);
	}


	public MOMCServerInfo( String serverName, String networkAddress,
			Number httpPort, Number ftpPort, boolean useFtpPassiveMode, String username ) {
		super();
		_init(serverName, networkAddress, httpPort, ftpPort,
			useFtpPassiveMode, username, null);
	}


	// ConnectionParams

	/**
		Returns the resolved address of the network address string,
		caching it after the first lookup.
	*/
	public InetAddress internetAddress() throws UnknownHostException {
		if (_inetAddr == null) {
			// The lookup can block on DNS. The cached result is reset when setNetworkAddress
			// changes the address.
			_inetAddr = InetAddress.getByName(networkAddress());
		}
		return _inetAddr;
	}


	public void setServerVersion( MOVersion ver ) {
		_serverVersion = ver;
	}


	public MOVersion serverVersion() {
		return _serverVersion;
	}


	public String serverName() {
		// With no server name, the network address is shown instead.
		if (_serverName != null) {
			return _serverName;
		}
		return networkAddress();
	}

	/**
		Indicates the network server's IP number/host name.
	*/
	public String networkAddress() {
		return _networkAddress;
	}


	public int protocol() {
		return _protocolID;
	}


	public void setProtocol( int protocol ) {
		_protocolID = protocol;
	}


	public Number httpPort() {
		return _httpPort;
	}


	public Number ftpPort() {
		return _ftpPort;
	}


	public boolean useFtpPassiveMode() {
		return _useFtpPassiveMode;
	}


	public String uniqueName() {
		return _uniqueName;
	}


	public void setServerName( String serverName ) {
		_serverName = serverName;
	}


	public void setNetworkAddress( String networkAddressStr ) {
		_networkAddress = networkAddressStr;
		_inetAddr = null;
	}


	public void setHttpPort( Number httpPort ) {
		_httpPort = httpPort;
	}


	public void setFtpPort( Number ftpPort ) {
		_ftpPort = ftpPort;
	}


	public void setUseFtpPassiveMode( boolean flag ) {
		_useFtpPassiveMode = flag;
	}


	public String username() {
		return _username;
	}


	public void setUsername( String username ) {
		_username = username;
	}


	public void setUniqueName( String uniqueName ) {
		_uniqueName = uniqueName;
	}


	/**
		Returns true if the argument uses the same HTTP port and its
		network address resolves to the same host address as this one.
		Server names are not compared.
	*/
	public boolean isTargetingSameServer( MOMCServerInfoInterface otherInfo ) {
		boolean retVal = false;
		InetAddress thisAddr = null;
		InetAddress otherAddr = null;
		try {
			// Both sides must have equal ports, including both null. Name lookup errors are logged
			// and reported as false.
			if (areObjectsEqual(this.httpPort(), otherInfo.httpPort())) {
				thisAddr = this.internetAddress();
				otherAddr = InetAddress.getByName(otherInfo.networkAddress());
				if (thisAddr != null && otherAddr != null) {
					retVal = thisAddr.getHostAddress().equals(otherAddr.getHostAddress());
				}
			}
		} catch( UnknownHostException uke ) {
			uke.printStackTrace();
		}
		return retVal;
	}


	public boolean equals( Object other ) {
		boolean retVal = (this == other);
		if (!retVal && (serverInfoInterfaceClass != null ? serverInfoInterfaceClass : (serverInfoInterfaceClass = loadClass("com.dalnefen.merlin.core.MOMCServerInfoInterface"))).isInstance(other)) {
			MOMCServerInfoInterface oInfo = (MOMCServerInfoInterface)other;
			// Compares the effective server name, so an unset name equals a name set to the
			// address. Passive mode, username and protocol are ignored.
			if (this.areObjectsEqual(this.serverName(), oInfo.serverName()) &&
						this.areObjectsEqual(this.networkAddress(), oInfo.networkAddress()) &&
						this.areObjectsEqual(this.httpPort(), oInfo.httpPort()) &&
						this.areObjectsEqual(this.ftpPort(), oInfo.ftpPort()) &&
						this.areObjectsEqual(this.uniqueName(), oInfo.uniqueName())) {
				retVal = true;
			}
		}
		return retVal;
	}


	/**
	 * Uses only address and HTTP port, both part of equals, so equal objects hash the same.
	 */
	public int hashCode() {
		int retVal;
		Number port = this.httpPort();
		int portValue = 0;
		if (port != null) {
			portValue = port.intValue();
		}
		String address = this.networkAddress();
		retVal = (address != null) ? address.hashCode() : 0;
		retVal = retVal ^ portValue;
		return retVal;
	}


	public String toString() {
		return serverName() + " (" + networkAddress() + ")";
	}


	/**
	 * Null-safe equality: two nulls are equal.
	 */
	protected boolean areObjectsEqual( Object first, Object second ) {
		boolean retVal = (first == second);
		if (!retVal && first != null) {
			retVal = first.equals(second);
		}
		return retVal;
	}


	private void _init( String serverName, String networkAddress, Number httpPort,
			Number ftpPort, boolean useFtpPassiveMode, String lastUsername, String uniqueName ) {
		this.setServerName(serverName);
		this.setNetworkAddress(networkAddress);
		this.setHttpPort(httpPort);
		this.setFtpPort(ftpPort);
		this.setUseFtpPassiveMode(useFtpPassiveMode);
		this.setUsername(lastUsername);
		this.setUniqueName(uniqueName);
	}


	//====------------------------------------------------------------------
	//====------------------------------------------------------------------
	// Instance variables
	//====------------------------------------------------------------------
	//====------------------------------------------------------------------
	private InetAddress _inetAddr;
	private MOVersion _serverVersion;
	/**
			Human readable name for server
	*/
	private String _serverName;

	/**
			Network-readable identity of server
	*/
	private String _networkAddress;

	/**
			Application-level protocol
	*/
	private int _protocolID = kProtocolHttp;


	/**
			Holds the TCP port for FTP, if appropriate.
	*/
	private Number _ftpPort;


	/**
			Holds the TCP port for HTTP or HTTPS, if appropriate.
	*/
	private Number _httpPort;


	private boolean _useFtpPassiveMode;

	/**
			Holds the login username.
	*/
	private String _username;

	/**
	 * Optional extra identity that takes part in equals.
	 */
	private String _uniqueName;
	static Class serverInfoInterfaceClass;


	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
		}
	}
	
	
} // End MOMCServerInfo
