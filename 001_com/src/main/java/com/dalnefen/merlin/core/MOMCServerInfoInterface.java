package com.dalnefen.merlin.core;

import com.dalnefen.util.MOVersion;

/**
 * Provides Merlin server information for external applications: the server
 * version, a display name, the network address, HTTP and FTP ports, the
 * protocol (HTTP or HTTPS), the FTP passive mode setting, the user name and a
 * string that uniquely identifies the server.  To find out whether two server
 * infos point to the same server, use {@link #isTargetingSameServer}.
 */
public interface MOMCServerInfoInterface {

  /**
   * Provides the version of the server interface.
   *
   * @return the version of the server interface
   */
  public MOVersion	serverVersion();

  /**
   * Provides a user friendly display name of this server.  This name may include
   * characters that might not be suitable for use on a disk.
   *
   * @return a user friendly name of this server.
   */
  public String serverName();

  /**
   * Sets the user friendly display name of this server.
   *
   * @param serverName the new display name
   */
  public void setServerName(String serverName);

  /**
   * Returns a DNS hostname or an IP as a string that identifies the host of
   * this server's HTTP or HTTPS connections.
   *
   * @return the network address of this server's HTTP(S) connection
   */
  public String networkAddress();

  /**
   * Sets the DNS hostname or IP of this server's HTTP or HTTPS connections.
   *
   * @param networkAddress the new network address
   */
  public void setNetworkAddress(String networkAddress);

  /**
   * Returns the port number on which an HTTP or HTTPS connection must be made.
   *
   * @return the HTTP connection port
   */
  public Number httpPort();

  /**
   * Sets the port number on which an HTTP or HTTPS connection must be made.
   *
   * @param httpPort the new HTTP connection port
   */
  public void setHttpPort(Number httpPort);

  /** Specifies that HTTP protocol should be used to access this server */
  public static final int 	kProtocolHttp = 0;

  /** Specifies that HTTPS (secure) protocol should be used to access this server */
  public static final int	kProtocolHttps = 1;

  /**
   * Provides the protocol that should be used when connecting to this server.
   * The value of this property is either {@link #kProtocolHttp} or {@link
   * #kProtocolHttps}.
   *
   * @return the protocol to be used for HTTP(S) connections to this server.
   */
  public int protocol();

  /**
   * Sets the protocol that should be used when connecting to this server,
   * either {@link #kProtocolHttp} or {@link #kProtocolHttps}.
   *
   * @param protocol the new protocol
   */
  public void setProtocol(int protocol);

  /**
   * Returns the port number on which an FTP connection must be made.
   *
   * @return the FTP connection port
   */
  public Number ftpPort();

  /**
   * Sets the port number on which an FTP connection must be made.
   *
   * @param ftpPort the new FTP connection port
   */
  public void setFtpPort(Number ftpPort);

  /**
   * Indicates whether passive mode should be used for FTP transfers.
   * In active mode ("port" mode) the client specifies a port for the server to
   * connect back to; in passive mode ("pasv" mode) the server tells the client
   * a port that the client then connects to.
   *
   * @return true if passive mode should be used, false otherwise
   */
  public boolean useFtpPassiveMode();

  /**
   * Sets whether passive mode should be used for FTP transfers.
   *
   * @param useFtpPassiveMode true to use passive mode
   */
  public void setUseFtpPassiveMode(boolean useFtpPassiveMode);

  /**
   * An opaque string that uniquely identifies the server.
   *
   * @return a string that uniquely identifies the server.
   */
  public String uniqueName();

  /**
   * Sets the string that uniquely identifies the server.
   *
   * @param uniqueName the new unique name
   */
  public void setUniqueName(String uniqueName);

  /** Default HTTP port == 80 */
  public static final Integer	DEFAULT_HTTP_PORT = new Integer(80);

  /** Default HTTPS port == 443 */
  public static final Integer 	DEFAULT_HTTPS_PORT = new Integer(443);

  /** Default FTP port == 21 */
  public static final Integer 	DEFAULT_FTP_PORT = new Integer(21);

  /**
   * The username for logging into this server.
   *
   * @return the name of the user logged onto this server
   */
  public String username();

  /**
   * Sets the username for logging into this server.
   *
   * @param username the new user name
   */
  public void setUsername(String username);

  /**
   * Returns a string representation of this server info.
   */
  public String toString();

  /**
   * Checks whether another MOMCServerInfo object is pointing to the same server
   * as this one.
   *
   * @param other another MOMCServerInfo to compare to this one
   * @return true if this server is the same as other
   */
  public boolean isTargetingSameServer(MOMCServerInfoInterface other);

}
