package com.dalnefen.merlin.client.outputui.production.nyt;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.views.MOMCFieldAutoCompleteDatabase;
import com.dalnefen.merlin.client.views.MOMCFieldAutoCompleteInfo;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCFieldSchemaInterface;
import com.dalnefen.merlin.core.MOMCPreferencesCategoryInterface;
import com.dalnefen.merlin.core.MOMCPreferencesManagerInterface;

import java.util.prefs.Preferences;

/**
 * Specialized field autocomplete subdatabase used to distinguish between the global
 * production output field autocompletions and the ones that are specific to this output.
 *
 */
class MOMCNytFieldAutoCompleteDatabase extends MOMCFieldAutoCompleteDatabase {

	// =========================== Instance Variables ===========================
	
	/**
	 * Root preferences node that is the "database" to use for this object's 
	 * field autocompletions, taken from the shortcuts preferences category.
	 */
	private Preferences _dbRootPrefs;
	
	/**
	 * The autocomplete database for the global production output field 
	 * autocompletions. 
	 */
	private MOMCFieldAutoCompleteDatabase _parentDb;

	/**
	 * The UI realm in which this database is used.
	 */
	private MOUIRealm _uiRealm;
	
	
	// =========================== Constructors ===========================
	
	public MOMCNytFieldAutoCompleteDatabase(MOUIRealm uiRealm, MOMCFieldAutoCompleteDatabase parentDb) {
		// The parent's root preferences are passed to the superclass only as a starting point;
		// getDatabaseRootPreferences is overridden below and may return a different node.
		super(parentDb.getDatabaseRootPreferences());
		// Fields are assigned after super() returns, so any superclass constructor call to an
		// override sees a null parent and realm.
		_init(uiRealm, parentDb);
	}
	
	
	// =========================== Accessors ===========================
	
	/**
	 * @see #connection()
	 */
	public MOUIRealm uiRealm() {
		return _uiRealm;
	}
	
	public MOMCConnectionInterface connection() {
		// Looks the connection up through the realm on every call instead of keeping a reference.
		return MOMCConnectionDocRealm.connectionDocRealmForRealm(this.uiRealm()).connection();
	}
	
	
	// =========================== Superclass Overrides ===========================
	
	/**
	 * Overridden to look at the shortcuts preferences category. If there
	 * is none it will return the root preferences of our parent database.
	 */
	@Override
	public Preferences getDatabaseRootPreferences() {
		// Return the preferences set in this context.
		if (_dbRootPrefs == null) {
			// Stays null when the shortcuts category is absent, which makes the method fall back
			// to the parent below.
			Preferences retVal = null;
			MOMCPreferencesManagerInterface prefsMgr = this.connection().preferencesManager();
			// The category is looked up under the group "*".
			MOMCPreferencesCategoryInterface prefsCat = prefsMgr.categoryWithNameForGroup("CCISHORTCUTS", 
					"*");
			if (prefsCat != null) { 
				retVal = prefsCat.preferences();
			}
			// A null result is not cached as "missing": the lookup runs again on every call until
			// the category exists.
			_dbRootPrefs = retVal;
		}
		// Once a category node has been cached it wins over the parent's node for the rest of this
		// object's life.
		if (_dbRootPrefs != null) {
			return _dbRootPrefs;
		}
		// Return the preferences set in our parent.
		return this.getParentDatabase().getDatabaseRootPreferences();
	}
	

	/**
	 * Overridden to delegate all autocompletion retrieval to the parent, unless
	 * the given field is a general / common field.
	 * @param fieldSchema
	 */
	@Override
	public MOMCFieldAutoCompleteInfo getAutoCompleteInfoForField(MOMCFieldSchemaInterface fieldSchema) {
		// Since isGlobalProductionOutputField always returns true here, this branch is always
		// taken and the parent is reached only through a subclass override.
		if (this.isGlobalProductionOutputField(fieldSchema) == true) {
			return super.getAutoCompleteInfoForField(fieldSchema);
		} else {
			return this.getParentDatabase().getAutoCompleteInfoForField(fieldSchema);
		}
	}

	/**
	 * Overridden to delegate all autocompletion creation to the parent, unless
	 * the field is a general / common field.
	 * @param fieldSchema
	 */
	@Override
	public MOMCFieldAutoCompleteInfo addAutoCompleteInfoForField(MOMCFieldSchemaInterface fieldSchema) {
		// Creation follows the same routing as retrieval, so an entry is always added to the
		// database it will later be read from.
		if (this.isGlobalProductionOutputField(fieldSchema) == true) {
			return super.addAutoCompleteInfoForField(fieldSchema); 
		} else {
			return this.getParentDatabase().addAutoCompleteInfoForField(fieldSchema);
		}
	}

	/**
	 * Overridden to delegate all autocompletion destruction to the parent, unless
	 * the field is a general / common field.
	 * @param info
	 */
	@Override
	public void removeAutoCompleteInfo(MOMCFieldAutoCompleteInfo info) {
		// Removal is routed by the info's field, matching where add placed it; changing the
		// routing between add and remove would send removes to the wrong database.
		if (this.isGlobalProductionOutputField(info.getField()) == true) {
			super.removeAutoCompleteInfo(info);
		} else {
			this.getParentDatabase().removeAutoCompleteInfo(info);
		}
	}

	
	// =========================== Extensible Behavior ===========================
	
	/**
	 * The autocomplete database for the global production output fields, 
	 * which is the parent database.
	 */
	protected MOMCFieldAutoCompleteDatabase getParentDatabase() {
		return _parentDb;
	}

	/**
	 * Determines whether the given field is handled by this database
	 * rather than the parent.  Here, every field is.
	 * @param fieldSchema
	 */
	protected boolean isGlobalProductionOutputField(MOMCFieldSchemaInterface fieldSchema) {
		// Subclasses override this to hand selected fields to the parent database.
		return true;
	}
	
	
	// =========================== Initialization ===========================

	private void _init(MOUIRealm uiRealm, MOMCFieldAutoCompleteDatabase parentDb) {
		_parentDb = parentDb;
		_uiRealm = uiRealm;
	}

}
