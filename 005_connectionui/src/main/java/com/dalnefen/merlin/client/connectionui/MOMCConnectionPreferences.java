package com.dalnefen.merlin.client.connectionui;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.core.MOMCServerInfo;
import com.dalnefen.merlin.core.MOMCServerInfoInterface;
import com.dalnefen.util.MOPropertyNode;
import com.dalnefen.util.MOStringUtilities;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.TreeMap;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/** Wrapper for connection preferences

For managing default server lists, as well as
any labels (tags) for servers.  This is a wrapper
around the application preferences file.

<i>See Also: MOMCServerInfoInterface, MOMCServerInfo</i>
*/
public class MOMCConnectionPreferences extends MOUIRealmOwner {
	/** Node for storing preferences related to connections.
<i>See Also: _init(), getConnectionPreferences()</i>*/
	private Preferences _connectionPrefs;


	/** if this system property exists, it contains the path to
		a java .properties file with the default servers listed. */
	public static final String DEFAULT_PREFS_PATH_PROP = "merlin.defaultPrefsPath";

	/** Name of the node where all of these preferences are stored.
<i>See Also: getConnectionPreferences(), _init()</i>*/
	public static final String CONNECTION_PREFS = "MOMCConnectionPreferences";

	/** Name of the preference branch which stores all of the information about
the servers for the current default group.
<i>See Also: serverListPreferences()</i>*/
	public static final String SERVERLIST_PREFS = "ServerList";

	/** Name of the preferences branch which stores the top level flags for
whether we warn the user upon deleting items.
<i>See Also: SERVERLIST_PREFS</i>*/
	public static final String DELETE_WARNING_PREFS = "DeleteWarning";


	/**
	 * Key for holding the pref value for last selected server
	 */
	public static final String LAST_SELECTED_INDEX_ATTR = "lastSelectedIndex";

	/**
	 * Key for holding the pref value for ftpPort
	 */
	public static final String FTP_PORT_ATTR = "ftpPort";

	/**
	 * Key for holding the pref value for httpPort
	 */
	public static final String HTTP_PORT_ATTR = "httpPort";

	/**
	 * Key for holding the pref value for netAddress
	 */
	public static final String NET_ADDRESS_ATTR = "netAddress";

	/**
	 * Key for holding the pref value for nickname
	 */
	public static final String NICKNAME_ATTR = "nickname";

	/**
	 * Key for holding the pref value for protocol (http/https)
	 */
	public static final String PROTOCOL_ATTR = "protocol";

	/**
	 * Key for holding the pref value for passive flag (useFtpPassiveMode)
	 */
	public static final String USE_PASSIVE_FTP_ATTR = "usePassiveFtp";

	/**
	 * Key for holding the pref value for username
	 */
	public static final String USERNAME_ATTR = "username";

	/** Construct the connetion prefs manager
<i>See Also: MOMCUIPlugin, _init()</i>*/
	public MOMCConnectionPreferences (MOUIRealm uiRealm) {
		super(uiRealm);

		_init();
	}

	/** Invoked by public, subclass & local initializers to initialize
an instance of this class.<i>See Also: getConnectionPreferences()</i>*/
	private void _init() {
		_connectionPrefs =
			uiRealm().preferencesManager().userPreferences().node(CONNECTION_PREFS);
	}

	/** GETTER: connection preferences

Returns the connection preferences for this
application.

<i>See Also: MOMCUIRealm</i>
*/
	public Preferences getConnectionPreferences() {
		return _connectionPrefs;
	}

	/**
	 * Retrieves the last selected server preference.
	 * @return MOMCServerInfoInterface or null
	 */
	public MOMCServerInfoInterface getLastSelectedServer() {
		// The default of 0 applies when the index was never stored or was removed, so the first
		// server in the list is returned when one exists.
		int lastSelectedIdx = getConnectionPreferences().getInt(LAST_SELECTED_INDEX_ATTR, 0);

		try {
			// The index refers to the merged list with defaults first, so any change to the
			// default prefs file can shift which server it points to.
			MOMCServerInfoInterface[] servers = loadServerList();

			// Stored index is outside the current server list
			if (lastSelectedIdx < 0 || lastSelectedIdx >= servers.length) {
				return null;
			}

			return servers[lastSelectedIdx];
        } catch (BackingStoreException e) {
            //TODO fix exception handling.
            e.printStackTrace();
            return null;
        }
	}

	/**
	 * Stores the last slected server preference.
	 * @param serverInfo MOMCServerInfoInterface can be null
	 */
	public void setLastSelectedServer(MOMCServerInfoInterface serverInfo) {
		boolean removeLastIdxPref = true;

		if (serverInfo != null) {
            try {
                // Compares copies with username and unique name cleared, so the same server saved
                // under another user still matches. The caller's object is never modified.
                serverInfo = new MOMCServerInfo(serverInfo);
                serverInfo.setUsername(null);
                serverInfo.setUniqueName(null);

                //Search for the given server info in the server list
                MOMCServerInfoInterface[] servers = loadServerList();

			    int i;
			    for (i = 0; i < servers.length; i++) {
				    MOMCServerInfo curInfo = new MOMCServerInfo(servers[i]);
					curInfo.setUsername(null);
					curInfo.setUniqueName(null);

				    if (curInfo.equals(serverInfo)) {
					    break;
				    }
			    }

			    // i equals servers.length only when no entry matched. In that case the stored
			    // index is removed rather than kept pointing at a different server.
			    if (i < servers.length) {
				    getConnectionPreferences().putInt(LAST_SELECTED_INDEX_ATTR, i);

				    removeLastIdxPref = false;
			    }
            } catch (BackingStoreException e) {
                //TODO fix exception handling.
                e.printStackTrace();
            }
        }

		// Also reached for a null argument or a backing store failure, so any of these cases
		// clears the last selection.
		if (removeLastIdxPref) {
			getConnectionPreferences().remove(LAST_SELECTED_INDEX_ATTR);
		}
	}

	/** Retrieves the server list from disk, and returns it.
Callers of this method must call checkInServerList()
after making any changes to elements in the returned array.<i>See Also: loadServerList()</i>*/
	public MOMCServerInfoInterface[] checkOutServerList()
		throws BackingStoreException {
		return loadServerList();
	}

	/** Stores <i>serverList</i> to disk.<i>See Also: storeServerList()</i>*/
	public void checkInServerList(MOMCServerInfoInterface[] serverList)
		throws BackingStoreException {
		storeServerList(serverList);
	}

	/** little wrapper class that lets you instantiate your default server
prefs, by passing in a properties file.
<i>See Also: _createServerInfoForNode(), MOMCServerInfo</i>*/
	protected static class DefaultServerPrefs {

		/** the array of servers that were loaded, based on the default
prefs.
<i>See Also: getServerList()</i>*/
		private MOMCServerInfoInterface[] _serverList;

		/** creates a new loader for the default server prefs
*/
		public DefaultServerPrefs(File defaultPrefsFile) throws IOException {
			InputStream inStream = new BufferedInputStream(
				new FileInputStream(defaultPrefsFile));
			Properties props = new Properties();
			// If load throws, the stream is never closed, because close() is only reached on
			// success.
			props.load(inStream);

			_serverList = _parseProperties(props);

			inStream.close();
		}

		/** returns the list of servers, parsed from this instance's default
prefs file.
*/
		public MOMCServerInfoInterface[] getServerList() {
			return _serverList;
		}

		/** internal method to create an MOMCServerInfo object out of an
MOPropertyNode object, which is one of the node children within the
"ServerList" bundle.
*/
		protected MOMCServerInfoInterface _createServerInfoForNode(
			MOPropertyNode infoNode) throws NumberFormatException {
			MOMCServerInfo retVal = null;

			if (infoNode != null) {
				// next, get all of the (possibly blank) values, and parse

				// values set in prefs file: default 80
				int httpPort = 80;
				// values set in prefs file: default 21
				int ftpPort = 21;
				// Protocol is kProtocolHttps only for "https" in any case. Any other value, or no
				// value, gives kProtocolHttp, matching the default in loadServerInfoForNode().
				int protocol = MOMCServerInfoInterface.kProtocolHttp;
				boolean usePassiveFtp = true;

				String value = _getValueString(infoNode, HTTP_PORT_ATTR);

				if (value != null) {
					// A non-numeric port throws NumberFormatException, which _parseProperties
					// catches; that discards every default server, including ones already parsed.
					httpPort = Integer.parseInt(value);
				}

				value = _getValueString(infoNode, FTP_PORT_ATTR);

				if (value != null) {
					ftpPort = Integer.parseInt(value);
				}

				value = _getValueString(infoNode, PROTOCOL_ATTR);

				if (value != null && value.equalsIgnoreCase("https")) {
					protocol = MOMCServerInfoInterface.kProtocolHttps;
				}

				value = _getValueString(infoNode, USE_PASSIVE_FTP_ATTR);

				if (value != null) {
					usePassiveFtp = Boolean.parseBoolean(value);
				}

				// the address string can't be left blank, otherwise
				// we consider this node "wiped out" for the purpose of default
				// prefs
				String netAddress = _getValueString(infoNode, NET_ADDRESS_ATTR);

				// With no address the node yields null, and _parseProperties skips it. Every other
				// field has a fallback.
				if (netAddress == null) {
					return null;
				}

				String nickname = _getValueString(infoNode, NICKNAME_ATTR);

				if (nickname == null) {
					nickname = netAddress;
				}

				String username = _getValueString(infoNode, USERNAME_ATTR);

				retVal = new MOMCServerInfo(nickname, netAddress, new Integer(
					httpPort), new Integer(ftpPort), usePassiveFtp, username);
				retVal.setProtocol(protocol);
			}

			return retVal;
		}

		private String _getValueString(MOPropertyNode infoNode, String propName) {
			String value = infoNode.get(propName);

			// Blank and whitespace-only values count as absent, so a key like "ftpPort=   " falls
			// back to the default port.
			value = MOStringUtilities.trim(value);

			if (value == null || value.length() == 0) {
				value = null;
			}

			return value;
		}

		/** internal method to parse a properties set, and return the
MOMCServerInfo array split out from it.
*/
		private MOMCServerInfoInterface[] _parseProperties(Properties props) {
			// we need to put the IDs into a sorted map in order to store
			// the data in an ordered fashion in the return value
			TreeMap itemsByID = new TreeMap();

			MOPropertyNode propRoot = new MOPropertyNode(props);
			MOPropertyNode serverList = propRoot.childWithName(SERVERLIST_PREFS);

			if (serverList != null) {
				// if there is no serverList prefs, we have NO defaults
				try {
					MOPropertyNode[] serverItems = serverList.children();

					for (int i = 0; i < serverItems.length; i++) {
						MOPropertyNode serverItem = serverItems[i];
						// Keys under ServerList must be integers. Ordering is numeric through the
						// TreeMap, so ids 2, 10, 1 come out as 1, 2, 10.
						Integer id = Integer.valueOf(serverItem.name());
						MOMCServerInfoInterface serverInfo = _createServerInfoForNode(serverItem);

						// if !serverInfo, we have no defaults for this node
						if (serverInfo != null) {
							// A repeated id overwrites the earlier entry, so only the last server
							// seen for that id is kept.
							itemsByID.put(id, serverInfo);
						}
					}
				} catch (NumberFormatException nfe) {
					// the server key was malformed, we have no defaults
					nfe.printStackTrace();
				}
			}

			// put the contents of itemsByID into the return array
			MOMCServerInfoInterface[] retVal;

			// Always returns an array, empty when ServerList is missing or a key is malformed,
			// never null.
			retVal = (MOMCServerInfoInterface[]) itemsByID.values().toArray(
				new MOMCServerInfoInterface[itemsByID.size()]);

			return retVal;
		}

	}

	/** Removes all server information saved in the current server group.<i>See
Also: SERVERLIST_PREFS, serverListPreferences(), loadServerList()</i>*/
	protected void clearServerList() throws BackingStoreException {
		// Removes the node and all its children. Later calls to serverListPreferences() create the
		// node again empty.
		serverListPreferences().removeNode();
	}

	/** Returns <i>aString</i> if it is non-nil, the empty string "" otherwise.
Helper method for storing fields to the preferences system.
<i>See Also: loadServerInfoForNode(), storeServerList()</i>*/
	protected String checkString(String aString) {
		if (aString == null) {
			return "";
		} else {
			return aString;
		}
	}

	/** Reads the system property DEFAULT_PREFS_PATH_PROP for the path to
load a default set of Merlin server preferences.

Returns a DefaultServerPrefs object containing the returned
preferences, if any.

<i>See Also: DefaultServerPrefs</i>
*/
	protected DefaultServerPrefs loadDefaultServerPrefs() {
		try {
			// Read each time the list is loaded, so the file is parsed again and changes to the
			// property or the file take effect at the next load.
			String prefsPath = System.getProperty(DEFAULT_PREFS_PATH_PROP, null);

			if (prefsPath == null || prefsPath.length() == 0) {
				return null;
			}

			File prefsFile = new File(prefsPath);

			if (!prefsFile.exists()) {
				return null;
			}

			DefaultServerPrefs serverPrefs = new DefaultServerPrefs(prefsFile);

			return serverPrefs;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Retrieves all of the current server information from the preferences
system store.<i>See Also: loadServerInfoForNode(), storeServerList()</i>*/
	protected MOMCServerInfoInterface[] loadServerList()
		throws BackingStoreException {
		/*
		 * we need to concatenate all of the list items we pull from prefs,
		 * along with any entries in the default set
		 */
		LinkedHashSet retVal = new LinkedHashSet();

		DefaultServerPrefs defPrefs = loadDefaultServerPrefs();

		if (defPrefs != null) {
			MOMCServerInfoInterface[] defs = defPrefs.getServerList();

			for (int j = 0; j < defs.length; j++) {
				// Defaults go in first, so they lead the list. Because this is a set, a stored
				// server equal to a default is dropped rather than listed twice.
				retVal.add(defs[j]);
			}
		}

		// the node names are numbers, but they are not necessarily
		// sequential, so sort them numerically
		TreeMap sorted = new TreeMap();
		Preferences serverListPrefs = serverListPreferences();
		String[] children = serverListPrefs.childrenNames();

		for (int i = 0; i < children.length; i++) {
			try {
				// A node name that is not an integer is skipped alone; the other stored servers
				// still load.
				sorted.put(new Integer(children[i]), loadServerInfoForNode(
					serverPrefNodeWithNumber(children[i])));
			} catch (NumberFormatException nfe) {
				// whoops there really is a malformed key
				nfe.printStackTrace();
			}
		}

		retVal.addAll(sorted.values());

		MOMCServerInfoInterface[] outVal;

		// The array is rebuilt on every call, so indexes from an earlier call may not line up once
		// the defaults or the stored list change.
		outVal = (MOMCServerInfoInterface[]) retVal.toArray(
			new MOMCServerInfoInterface[retVal.size()]);

		return outVal;
	}

	/** Fills in a new MOMCServerInfo object based on the values found in
<i>prefNode</i>, and returns it.  Returns null if <i>prefNode</i> is nil.
<i>See Also: loadServerList()</i>*/
	protected MOMCServerInfoInterface loadServerInfoForNode(Preferences prefNode) {
		MOMCServerInfo retVal = null;

		if (prefNode != null) {
			retVal = new MOMCServerInfo(prefNode.get(NICKNAME_ATTR, "untitled"),
				prefNode.get(NET_ADDRESS_ATTR, "0.0.0.0"), new Integer(
					prefNode.getInt(HTTP_PORT_ATTR, 80)), new Integer(
					prefNode.getInt(FTP_PORT_ATTR, 21)), prefNode.getBoolean(
					USE_PASSIVE_FTP_ATTR, true), prefNode.get(USERNAME_ATTR,
					""));

			retVal.setProtocol(prefNode.getInt(PROTOCOL_ATTR, MOMCServerInfoInterface.kProtocolHttp));
		}

		return retVal;
	}

	/** Returns the top level preferences node for the server list.
<i>See Also: serverPrefNodeWithNumber(), getConnectionPreferences(), SERVERLIST_PREFS</i>*/
	protected Preferences serverListPreferences() {
		return getConnectionPreferences().node(SERVERLIST_PREFS);
	}

	/** Returns the preferences node for server number <i>serverNum</i> within
the server list.
<i>See Also: serverListPreferences()</i> */
	protected Preferences serverPrefNodeWithNumber(String serverNum) {
		return serverListPreferences().node(serverNum);
	}

	/** Stores all of the fields contained in <i>info</i> into the preferences system node <i>prefNode</i>.  Returns if either of the node <i>prefNode</i> or the object <i>info</i> are nil.
<i>See Also: checkString(), loadServerInfoForNode()</i>*/
	protected void storeServerInfoInNode(Preferences prefNode,
		MOMCServerInfoInterface info) {
		if (prefNode == null || info == null) {
			return;
		}

		// Null strings are stored as "" because the preferences API rejects null values. They
		// therefore load back as "" rather than null.
		prefNode.put(NICKNAME_ATTR, checkString(info.serverName()));
		prefNode.put(NET_ADDRESS_ATTR, checkString(info.networkAddress()));
		prefNode.putInt(HTTP_PORT_ATTR, info.httpPort().intValue());
		prefNode.putInt(FTP_PORT_ATTR, info.ftpPort().intValue());
		prefNode.putInt(PROTOCOL_ATTR, info.protocol());
		prefNode
			.putBoolean(USE_PASSIVE_FTP_ATTR, info.useFtpPassiveMode());
		prefNode.put(USERNAME_ATTR, checkString(info.username()));
	}

	/** Deletes all of the current server information on file for the current
server group.  This is followed by an iterative store of each server in
<i>servers</i>.
<i>See Also: loadServerList(), clearServerList(), storeServerInfoInNode()</i>*/
	protected void storeServerList(MOMCServerInfoInterface[] servers)
		throws BackingStoreException {
		// This call's result is discarded; clearServerList() then removes that node.
		serverListPreferences();

		// first, clear out the old list
		clearServerList();

		// next, out the new list, using a sequential node name.
		for (int i = 0; i < servers.length; i++) {
			// This writes the merged list, so default servers loaded by checkOutServerList() are
			// written back into the user's stored list.
			storeServerInfoInNode(serverPrefNodeWithNumber(new Integer(i)
				.toString()), servers[i]);
		}
	}

	/* ============================ FINALS ================================= */

	/** statically allocated empty server info array */
	protected static final MOMCServerInfoInterface[] EMPTY_SERVERINFO_ARRAY = new MOMCServerInfoInterface[0];
}
