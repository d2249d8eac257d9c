// Small replacement for the unavailable commercial spelling library (com.wintertree.ssce):
// only what the spell-check plugin uses, written from its calls.
package com.wintertree.ssce;

/**
 * The licence key of the spelling engine. The commercial engine only works with a valid key
 * bought from its maker; the plugin sets a placeholder (0) in its place. This replacement holds
 * no licence data to verify a key against, so it accepts no key at all, the placeholder
 * included: SpellingSession.check then returns SpellingSession.LICENSE_ERROR_RSLT (with the
 * end-of-text bit) and suggest finds nothing.
 */
public class LicenseKey
{
	private static int		_key;
	private static boolean	_isKeySet;

	private LicenseKey()
	{
	}

	/**
	 * Records the key the application holds.
	 */
	public static synchronized void setKey(int key)
	{
		_key = key;
		_isKeySet = true;
	}

	/**
	 * @return why spell checking is refused, for the one-time warning
	 */
	static synchronized String refusalReason()
	{
		if (!_isKeySet)
			return "no licence key was set";
		return "licence key " + _key + " is not accepted (this replacement of the spelling library accepts no key)";
	}
}
