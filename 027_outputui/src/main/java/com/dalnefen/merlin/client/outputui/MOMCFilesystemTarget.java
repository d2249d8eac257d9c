package com.dalnefen.merlin.client.outputui;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;

import java.io.File;
import java.util.prefs.Preferences;

/** A filesystem-based output directory location target.  
 * 
 */
public class MOMCFilesystemTarget extends MOUIRealmOwner{

	// exceptions
	public static class InvalidFileException extends Exception {
		public InvalidFileException(String message) {
			super(message);
		}
	}

	
	// constants
	public static final String ALIAS_PROP = "alias";


	// methods
	public MOMCFilesystemTarget(MOUIRealm uiRealm,File path) throws InvalidFileException {
		super(uiRealm);
		_init(path);
	}


	/** Get my preferences node.
	 * 
	 * @return my preferences node.
	 */
	public Preferences getPreferences() {
		return _prefsNode;
	}


	/** Set my preferences node.
	 * 
	 * @param prefs - preferences to set.
	 */
	public void setPreferences(Preferences prefs) {
		// When a node is attached, an alias already held in memory overwrites the stored one.
		// Otherwise the alias is read from the node.
		if (prefs != _prefsNode) {
			_prefsNode = prefs;
			if (prefs != null) {
				if (_alias == null) {
					_alias = prefs.get(ALIAS_PROP,null);
				}
				else {
					prefs.put(ALIAS_PROP,_alias);
				}
			}
		}
	}


	/** Get my path as a File object.
	 * 
	 * @return my path as a File object.
	 */
	public File path() {
		return _path;
	}


	
	public String getTargetAlias() {
		return _alias;
	}


	/** Set my target alias.
	 * 
	 * @param alias - new value.
	 */
	public void setTargetAlias(String alias) {
		// A null alias is always treated as changed, so setting null again still removes the key
		// from an attached node.
		if (_alias == null || !_alias.equals(alias)) {
			_alias = alias;
			Preferences prefs = getPreferences();
			if (prefs != null) {
				if (alias == null) {
					prefs.remove(ALIAS_PROP);
				}
				else {
					prefs.put(ALIAS_PROP, alias);
				}
			}
		}
	}


	/**
	 * Consistent with equals(), which compares paths. The preferences class names each target's
	 * node after this hash, so changing it orphans stored nodes.
	 */
	public int hashCode() {
		return path().toString().hashCode();
	}


	public boolean equals(Object o) {
		boolean retVal = o == this;
		if (!retVal) {
			if (MOMCFilesystemTarget.class.isInstance(o)) {
				retVal = path().equals(((MOMCFilesystemTarget)o).path());
			}
		}
		return retVal;
	}


	/**
	 * Display text falls back in order: alias, then the path's last name, then the full path,
	 * which covers roots such as "/" whose name is empty.
	 */
	public String toString() {
		String retVal = getTargetAlias();
		if (retVal == null) {
			retVal = path().getName();
			if (retVal == null || retVal.length() == 0) {
				retVal = path().toString();
			}
		}
		return retVal;
	}


	// methods for the benefit of subclasses
	protected boolean isMacintoshHost() {
		// Compares against the host context's short OS name.
		return uiRealm().hostContext().osShortName().equals("mac");
	}

	public boolean isWindowsHost() {
		return uiRealm().hostContext().osShortName().equals("win");
	}


	/** Set my path.
	 * 
	 * @param path - path to set.
	 */
	protected void setPath(File path) throws InvalidFileException {
		// Does not validate the path. The InvalidFileException in the signature lets subclasses
		// reject paths.
		if (_path == null || !_path.equals(path)) {
			_path = path;
		}
	}


	// internal methods
	private void _init (File path) throws InvalidFileException {
		setPath(path);
	}

	private String _alias;
	private Preferences _prefsNode;
	private File _path;
}
