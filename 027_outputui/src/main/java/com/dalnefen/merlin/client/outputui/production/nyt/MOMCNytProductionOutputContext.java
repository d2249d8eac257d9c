package com.dalnefen.merlin.client.outputui.production.nyt;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.outputui.MOMCServerTargetOutputTask;
import com.dalnefen.merlin.client.outputui.production.MOMCProductionOutputContext;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCRemoteOutputTargetInterface;

import java.util.prefs.Preferences;

/**
 * Production output context subclass for a specific implementation/profile.
 * 
 * <p>The production output context groups multiple production output tasks together.
 * 
 *
 */
public class MOMCNytProductionOutputContext extends MOMCProductionOutputContext implements MOMCNytFieldConstants{
	
	// =============================== Class Variables =============================
	
	public static String[] STICKY_FIELD_NAMES = new String[]{
		NYT_LAYOUTDESK_FIELD,
		NYT_SENDER_FIELD,
		NYT_RIGHTS_FIELD,
		NYT_PRODUCTNAME_FIELD,
		NYT_PLATFORM_FIELD
	};

	/**
	 * The sticky cache lives under <user prefs>/services/output/trgt/<target name>/sticky.
	 */
	private static final String STICKY_PREFS_NODE = "sticky";
	private static final String NYT_CCI_PREFERENCES_PATH = "/services/output/trgt";
	
	
	// =============================== Instance Variables =============================

	
	/**
	 * The "sticky" values cache, stored in the preferences of the target.
	 */
	private MOMCValueCacheInterface _stickyValueCache;
	
	/**
	 * The multi-record Picuse loader for the output tasks in this context.
	 */
	private MOMCPicuseMultirecordLoader _picuseLoader;
	


	// =============================== Constructors =============================

	public MOMCNytProductionOutputContext(
			MOUIRealm uiRealm,
			MOMCConnectionInterface connection,
			MOMCServerTargetOutputTask[] tasks) {
		
		super(uiRealm, tasks);
		// The loader receives this context before the constructor finishes, so it must not rely on
		// subclass state set later.
		_picuseLoader = new MOMCPicuseMultirecordLoader(this.uiRealm(), connection, this);
		
	}

	
	// =============================== Accessors =============================

	/**
	 * 
	 * @return the Picuse multi-record loader of this context
	 */
	public MOMCPicuseMultirecordLoader getPicuseLoader() {
		return _picuseLoader;
	}

	/**
	 * Returns the sticky values cache for the target handled by the output
	 * tasks associated with this output context, creating it if it does
	 * not yet exist.
	 * 
	 * <p>The values are stored per target.
	 */
	public MOMCValueCacheInterface getStickyValueCache() {
		// Created lazily once; later changes to the tasks or target do not move an existing cache
		// to a different node.
		if (_stickyValueCache == null) {
			Preferences rootTargetPrefs = this.getTargetPreferences();
			MOMCRemoteOutputTargetInterface serverTarget = this.getServerTarget();
			// Without a server target, values are stored under the fixed node name "CCI_PD",
			// shared by all target-less contexts.
			String targetName = (serverTarget != null) ? serverTarget.getName() : "CCI_PD";
			Preferences thisTargetPrefs = rootTargetPrefs.node(targetName);
			Preferences stickyPrefs = thisTargetPrefs.node(STICKY_PREFS_NODE);
			// Only the fields listed in STICKY_FIELD_NAMES are kept by this cache.
			_stickyValueCache = new MOMCPrefsValueCache(stickyPrefs, STICKY_FIELD_NAMES);
		}
		return _stickyValueCache;
	}
	

	// =============================== Private Implementation Methods =============================
	
	private Preferences getTargetPreferences() {
		return this.uiRealm().preferencesManager().userPreferences().node(NYT_CCI_PREFERENCES_PATH);
	}

	/**
	 * Returns the server target of the first output task of this output context,
	 * or null if it has none.
	 */
	private MOMCRemoteOutputTargetInterface getServerTarget() {
		MOMCServerTargetOutputTask[] tasks = this.getAllOutputTasks();
		MOMCServerTargetOutputTask task = null;
		// Only the first task is consulted; an empty task array gives a null target.
		if (tasks.length > 0) task = tasks[0];
		if (task != null) {
			// The cast assumes every task target here is a remote output target.
			return (MOMCRemoteOutputTargetInterface) task.target();
		}
		return null;
	}

}
