package com.dalnefen.merlin.client.m5RecordHistoryUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCRecordHistoryInterface;

/** <p>This is an abstract class. Its subclasses are capable of controlling
 * the detailed view of a PICUSE record history interface object.</p>
 *
 * <p>The subclasses share the creation parameters of connection and
 * prefs manager.</p>
 */
public abstract
class MOMCAbstractPicuseDetailController extends MOUIRealmOwner
{
	/**
	 * Constructs an instance of this class using the parameters
	 * to configure it.
	 */
	public
	MOMCAbstractPicuseDetailController(MOUIRealm uiRealm,
					   MOMCDatabaseViewWindowControllerInterface
					    winController,
					   MOMCHistoryPrefsManager prefsMgr
					  )
	{ super(uiRealm);
	  // The connection is taken from the window controller at construction time and is not
	  // refreshed afterwards.
	  _init(winController, winController.connection(), prefsMgr);
	}
        
        /**
         * Returns the window controller associated with this instance.
         */
        public MOMCDatabaseViewWindowControllerInterface
        getWindowController()
        { return _winController; }

	public MOMCConnectionInterface		connection()
	{ return _connection; }

	public MOMCHistoryPrefsManager		getHistoryPrefsManager()
	{ return _prefsMgr; }
	
	/**
	 * Returns the history configuration manager of this instance.
	 *
	 * <p>The value in the corresponding instance variable is initialized
	 * to be the same as that associated with the history prefs manager
	 * at the time this instance allocated.</p>
	 */
	public MOMCHistoryConfigManager	  getHistoryConfigManager()
	{ return _cfgMgr; }
	public void			  setHistoryConfigManager(MOMCHistoryConfigManager cfgMgr)
	{ _cfgMgr = cfgMgr; }
	
	/**
	 * Returns the history entry controlled by this instance.
	 * May be <code>null</code>.
	 */
	public MOMCRecordHistoryInterface	getHistoryEntry()
	{ return _historyEntry; }
	/**
	 * Sets a new history entry for this instance. If the argument is
	 * identical to the current history entry, this method results in
	 * a no-op.
	 */
	public void				setHistoryEntry(MOMCRecordHistoryInterface entry)
	{ if (entry != _historyEntry) {
	      _historyEntry = entry;
	      // Undo history applies to the previous entry, so it is cleared whenever the entry
	      // changes; setting the same entry keeps it.
	      uiRealm().undoManager().clear();
	  }
	}
	
	///////////////////////////////////////////////////////////////////////
	
	private void	_init(MOMCDatabaseViewWindowControllerInterface
			        winController,
			      MOMCConnectionInterface connection,
			      MOMCHistoryPrefsManager prefsMgr
		     )
	{ _winController = winController;
	  _connection = connection;
	  _prefsMgr = prefsMgr;
	  // The config manager is captured once; later changes to the prefs manager's active config
	  // are not seen unless setHistoryConfigManager is called.
	  setHistoryConfigManager(prefsMgr.getActiveHistoryConfigManager());
	}

	private MOMCDatabaseViewWindowControllerInterface
                                                _winController;
	private MOMCConnectionInterface		_connection;
	private	MOMCHistoryPrefsManager		_prefsMgr;
	private MOMCHistoryConfigManager	_cfgMgr;
	private MOMCRecordHistoryInterface	_historyEntry;
}
