// Stand-in (not project code): the natives of MOMerUrlMgr from the missing library MOMerlinCoreJni:
// the process-wide HTTP/HTTPS proxy settings of the native network layer.
package com.dalnefen.merlin.core.jni;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in natives of {@link MOMerUrlMgr}. The stand-in archive is on this machine and needs no proxy;
 * the settings are kept (and shown with the agent's trace option).
 */
final class MOMerUrlMgrStandIn
{
	private MOMerUrlMgrStandIn()
	{
	}

	static synchronized void nativeGlobalInit(Map httpSettings, Map httpsSettings)
	{
		_http = copy(httpSettings);
		_https = copy(httpsSettings);
		if (standin.agent.StandInTrace.isEnabled())
		{
			System.err.println("[standin] proxy settings http=" + _http + " https=" + _https);
		}
	}

	static synchronized void nativeGlobalClose()
	{
		_http = Collections.emptyMap();
		_https = Collections.emptyMap();
	}

	@SuppressWarnings("unchecked")
	private static Map<Object, Object> copy(Map settings)
	{
		return (settings == null) ? Collections.<Object, Object>emptyMap()
				: Collections.unmodifiableMap(new HashMap<Object, Object>(settings));
	}

	private static Map<Object, Object> _http = Collections.emptyMap();
	private static Map<Object, Object> _https = Collections.emptyMap();
}
