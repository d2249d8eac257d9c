package com.dalnefen.util;

import java.util.HashMap;
import java.util.Map;

/** Contains static methods that make it possible to interpret proxy
 * properties indicating that a proxy must be used for a protocol.
 */
public class MOProxyPropertyInterpreter {

  public static final String PROXY_HOST_PROP = "proxyHost";
  public static final String PROXY_PORT_PROP = "proxyPort";
  public static final String PROXY_EXCLUDE_LOCAL_PROP = "excludeLocal";

  /** Returns a Map containing the following three entries deciphered
   * from the properties in system properties:
   * <ul>
   * <li>proxyHost, {@link String} - The host used for proxying.
   * <li>proxyPort, {@link String} - The port used by the proxy.
   * <li>excludeLocal, {@link String} - True informs use to exclude all queries
   *                                    for local IP addresses.
   * </ul>
   * The following key schema is used to look up the properties:
   * <ul>
   * <li> protocol "." propertyName
   * </ul>
   * protocol specifies the network protocol to which the property applies
   * (like http) and propertyName is one of the property names
   * enumerated above.  Returns null if the protocol or the proxy host
   * is missing or empty.
   */

  public static Map getProxySettingsMapForProtocol(String protocol,
      int defaultProxyPort) {
    if (protocol == null || protocol.length() == 0) return null;
    
    String hostKey = protocol + '.' + PROXY_HOST_PROP;
    // Properties are read from the JVM system properties by prefixing the protocol, e.g.
    // "http.proxyHost".
    String hostVal = System.getProperty(hostKey, null);
    if (hostVal == null || hostVal.length() == 0) return null;
    
    int port = defaultProxyPort;
    String portKey = protocol + '.' + PROXY_PORT_PROP;
    String portVal = System.getProperty(portKey, null);
    if (portVal != null) {
      try {
        // An unparsable port falls back to defaultProxyPort after logging, rather than failing the
        // lookup.
        port = Integer.parseInt(portVal);
      } catch (NumberFormatException nfe) {
        System.err.println("MOProxyPropertyInterpreter.getProxySettingsMapForProtocol(): " +
            "Using default port (" + defaultProxyPort + ")," + 
            " due to invalid string: " + portVal);
            nfe.printStackTrace();
      }
    }

    String excludeLocalKey = protocol + '.' + PROXY_EXCLUDE_LOCAL_PROP;
    boolean excludeLocalFlag = false;
    String excludeLocalVal = System.getProperty(excludeLocalKey, null);
    if (excludeLocalVal != null)
      excludeLocalFlag = "true".equalsIgnoreCase(excludeLocalVal);

    // The map holds three entries; the port and flag are stored as strings, not as Integer or
    // Boolean, in line with the method's doc.
    HashMap retVal = new HashMap(2);
    retVal.put(PROXY_HOST_PROP, hostVal);
    retVal.put(PROXY_PORT_PROP, new Integer(port).toString());
    retVal.put(PROXY_EXCLUDE_LOCAL_PROP, new Boolean(excludeLocalFlag).toString());
    
    return retVal;
  }
}
