/*
 * Answers whether a file extension names a JPG for a record type. It accepts the base type's own
 * check plus a list of aliases read from the connection's preferences. The alias list is found by
 * category, node path and key, then split and lowercased. It is cached in the descriptor after the
 * first lookup, so later preference changes are not seen by the same instance.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCPreferencesCategoryInterface;
import com.dalnefen.merlin.core.MOMCRecordTypeDescriptor;

import java.util.HashSet;
import java.util.Set;
import java.util.prefs.Preferences;

class MOMerRecordTypeDescriptor extends MOMCRecordTypeDescriptor {
	
	// Constants for referencing JPG-related configuration
	public static final String DEFAULT_JPG_ALIASES = "ANP";
	
	/**
	 * Category name, node path and key are used together by getJpgAliases to locate the alias
	 * list. DEFAULT_JPG_ALIASES is used when the key is absent.
	 */
	public static final String JPEG_CFG_CAT = "CFG";
	public static final String JPEG_CFG_PATH = "/FILES/TYPES/JPG";
	public static final String JPEG_ALIASES_NODE = "ALIASES";
	
	public MOMerRecordTypeDescriptor(MOMerRecord record) {
		super(record);
		this._init();
	} 
	
	public MOMerConnection connection() {
		// Casts the record handed to the constructor back to MOMerRecord to reach its connection.
		MOMerRecord rec = (MOMerRecord)((MOMCRecordTypeDescriptor)this).record();
		return rec.connection();
	} 
	
	public boolean isJpgAlias(String extension) {
		// Null or empty input is never an alias. A leading dot is stripped, so .JPEG is passed to
		// the base check as JPEG and looked up in the cached set as jpeg.
		if ((extension == null) || (extension.length() == 0)) return false;
		if (extension.startsWith(".")) {
			extension = extension.substring(1);
		} 
	
		// Check if the provided extension is the primary JPG extension/alias
		if (super.isJpgAlias(extension)) return true;
		
		// Otherwise, check if the given string is in the set of alternate JPG aliases
		Set aliases = this.getJpgAliases();
		return aliases.contains(extension.toLowerCase()); 
	} 
	
	protected Set getJpgAliases() {
		if (_jpgAliases == null) {
			MOMerConnection connection = this.connection();
			MOMCPreferencesCategoryInterface prefsCat = connection.preferencesManager().categoryWithName(MOMerRecordTypeDescriptor.JPEG_CFG_CAT);
			Preferences prefs = prefsCat.preferences(); 
			Preferences jpgCfg = prefs.node(MOMerRecordTypeDescriptor.JPEG_CFG_PATH);
			String aliases = jpgCfg.get(MOMerRecordTypeDescriptor.JPEG_ALIASES_NODE, MOMerRecordTypeDescriptor.DEFAULT_JPG_ALIASES);
			if (aliases.length() > 0) {
				// Splits on each comma or each single space, so a list written as a, b yields a,
				// an empty piece and b. The empty pieces are skipped below.
				String[] aliasesArray = aliases.split(",| ");
				_jpgAliases = new HashSet(aliasesArray.length);
				for (int i = 0; i < aliasesArray.length; i++) {
					String alias = aliasesArray[i];
					if ((alias != null) && (alias.length() > 0)) {
						_jpgAliases.add(alias.toLowerCase());
					}
				}
			} else {
				// A configured empty string gives an empty set, so only the base check can match.
				_jpgAliases = new HashSet(0);
			}
		}
		return _jpgAliases;
	} 
	
	private void _init() {
	} 
	
	private Set _jpgAliases;
}
