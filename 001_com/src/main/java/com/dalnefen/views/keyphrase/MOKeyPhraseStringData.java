package com.dalnefen.views.keyphrase;

import java.util.HashMap;
import java.util.Map;

/**
 * A key phrase string data is a specific implementation using java Strings.
 */

public class MOKeyPhraseStringData implements MOKeyPhraseDataInterface {
	/**
	 * Returns true if the phrase starts with the startsWith key phrase.
	 * Search for matches ignoring case.
	 */
	public static boolean doesKeyPhraseStartWithPhrase(
			MOKeyPhraseDataInterface keyphrase,
			MOKeyPhraseDataInterface startsWith) {
		String keyPhraseStr = keyphrase.getKeyPhraseString();
		// A phrase with no string never matches.
		if (keyPhraseStr == null) {
			return false;
		}
		String startsWithStr = startsWith.getKeyPhraseString();
		int len = startsWithStr.length();
		if (len > keyPhraseStr.length()) {
			return false;
		}
		// For example, "Baseball" starts with "base", because only the first len characters are
		// compared, ignoring case.
		return startsWithStr.equalsIgnoreCase(keyPhraseStr.substring(0, len));
	}

	/* The string */
	private String _str;

	/* The lazy loaded attributes */
	private Map _attrs;

	/* The cached hash code */
	private int _hashCode;

	/**
	 * Initialize the key phrase string data.
	 */
	public MOKeyPhraseStringData(String str) {
		_str = str;
		// A null string throws here, so every instance has a non-null string.
		String lowerStr = _str.toLowerCase();
		// The hash is computed from the lower-cased string, so phrases that equal each other
		// ignoring case share a hash code, as equals requires.
		_hashCode = lowerStr.hashCode();
	}

	/**
	 * Get the key phrase string.
	 */
	public String getKeyPhraseString() {
		return _str;
	}

	/**
	 * Get the attributes associated with the key phrase string represented by a
	 * map. By default, this returns an empty map that is lazy loaded. However,
	 * subclassers should extend this method to return a map containing objects
	 * useful for the data.
	 */
	public Map getKeyPhraseAttributes() {
		// By default, return an empty map.
		if (_attrs == null) {
			_attrs = new HashMap();
		}
		return _attrs;
	}

	/**
	 * Returns true if this key phrase starts with the key phrase.
	 */
	public boolean startsWith(MOKeyPhraseDataInterface data) {
		return doesKeyPhraseStartWithPhrase(this, data);
	}

	/**
	 * Returns the key phrase string.
	 */
	public String toString() {
		return this.getKeyPhraseString();
	}

	/**
	 * Return the hash code for the data object.
	 */
	public int hashCode() {
		return _hashCode;
	}

	/**
	 * Returns true if the other object is functionally equivalent. Returns true
	 * if the two objects refer to the same natural phrase.
	 */
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if (other instanceof MOKeyPhraseDataInterface) {
			String otherStr = ((MOKeyPhraseDataInterface) other)
					.getKeyPhraseString();
			// This also makes two null strings equal.
			if (_str == otherStr) {
				return true;
			}
			// Any MOKeyPhraseDataInterface with the same text, ignoring case, counts as equal, not
			// only MOKeyPhraseStringData.
			if (_str != null && _str.equalsIgnoreCase(otherStr)) {
				return true;
			}
		}
		return false;
	}

}
