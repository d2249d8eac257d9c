package com.dalnefen.merlin.client.m5RecordHistoryUI;

import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCConnectionException;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCRecordHistoryInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.util.MOTaskRunner;
import com.dalnefen.views.MOInvalidStateException;
import com.dalnefen.views.MOPreviousOrNextControl;
import com.dalnefen.views.MOSheetController;

import java.awt.Color;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.AbstractListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * An object of this class serves as a PICUSE panel controller for each merlin
 * database.
 *
 */
public abstract
class MOMCAbstractPicuseController extends MOUIRealmOwner
{
	public
	MOMCAbstractPicuseController(MOTaskRunner taskRunner,
				  MOMCDatabaseViewWindowControllerInterface
				    winController,
				  MOMCHistoryPrefsManager prefsMgr,
				  MOMCAbstractPicusePanel panel
				 )
	{ super(winController.uiRealm());
	  _init(taskRunner, winController, winController.connection(), prefsMgr,
		panel
	       );
	}
        
        public MOMCDatabaseViewWindowControllerInterface
        getWindowController()
        { return _winController; }

	public MOMCConnectionInterface	connection()
	{ return _connection; }

	public MOMCHistoryPrefsManager	getHistoryPrefsManager()
	{ return _prefsMgr; }
	
	public void	presentPanelForRecords(JRootPane rootPane, Set records)
			    throws MOMCOperationInProgressException
	{ try {
	    MOSheetController sheetController = getSheetController();
	    sheetController.setRootPane(rootPane);
	    if (sheetController.isPresentingSheet())
		throw new MOMCOperationInProgressException("This record information could not be acquired because the application is busy servicing a prior request.");

	    setRecordCollection(records);
	    showPanel();
	} catch (MOInvalidStateException ivse) {
	    throw new MOMCOperationInProgressException(ivse.getMessage());
	}
	}

	/**
	 * Returns the collection of records that are being presented by
	 * the controller or <code>null</code> if no record collection is set.
	 *
	 * @return <code>Collection</code> or <code>null</code>
	 */
	public Collection	getRecordCollection()
	{ return _recordsToPresent; }

	public MOMCAbstractPicusePanel	getPanel()
	{ return _rootPanel; }

	public void		showPanel()
	{ MOMCAbstractPicusePanel panel = getPanel();

	  try {
	      getSheetController().presentSheet(panel);
	  }
	  catch (MOInvalidStateException ise) { ise.printStackTrace(); }
	}
        
        /**
         * Hides the panel if it is currently displayed as a sheet.
         *
	 * <p>The default implementation is suitable for subclasses.</p>
         */
        public void		hidePanel()
        { flushCachedModels();
          setRecordCollection(null);
          getPanel().setRecordInfo(null);
          getSheetController().hideSheet();
        }
        
	/**
	 * <p>If <code>setRecordCollection</code> has not yet been called,
	 * this method will return <code>null</code>.</p>
	 *
	 * @return <code>MOMCFetchedRecordInfo</code> or <code>null</code>
	 */
	public MOMCFetchedRecordInfo	getCurrentRecordInfo()
	{ return _currentRecInfo; }
	/** <p>If the provided record info does not match the current record info,
	 * this method shows the argument in the panel and updates the cached
	 * entries models and the sequence control accordingly.</p>
	 *
	 * <p>If this method is called with the current record info, it results
	 * in a no-op.</p>
	 */
	public void	setCurrentRecordInfo(MOMCFetchedRecordInfo recInfo)
	{
	  // Passing the record already shown, or calling before a collection is set, changes nothing,
	  // including the sequence control.
	  if (recInfo != _currentRecInfo && _recordSequence != null) {
	      // The old index is kept because the adjacency tests below compare the incoming record
	      // with its neighbours in the sequence.
	      int	lastSequenceIndex = _recordSequenceIndex;
              int       sequenceSize = 0;
              int       sequenceValue = 0;
	      
	      if (_currentRecInfo != null) {
		  // Pending edits on the old record are suspended before the index is reset and the panel
		  // switches records.
		  getListController().suspendEditing();
		  _recordSequenceIndex = -1;
	      }
	      _currentRecInfo = recInfo;
              getPanel().setRecordInfo(recInfo);
              if (recInfo != null) {
		  synchronized (getHistoryInfoCacheLock()) {
		      /* If the incoming record entry is the one right after
		       * the current record entry, then release the previous
		       * entries model, shuffle each model down one level and
		       * set the next model to null.
		       */
		      if ((lastSequenceIndex+1) < _recordSequence.size() &&
			  _recordSequence.get(lastSequenceIndex+1) == recInfo
			 )
		      {	    _recordSequenceIndex = lastSequenceIndex+1;
			    // When moving forward one step, the model two steps behind falls out of the
			    // three-slot cache and is flushed once the slots have been shifted.
			    MOMCAbstractPicuseEntriesModel dropModel =
				(MOMCAbstractPicuseEntriesModel)
				  getHistoryInfo(PREV_KEY);
		
			    putHistoryInfo(PREV_KEY, getHistoryInfo(CURRENT_KEY));
			    putHistoryInfo(CURRENT_KEY, getHistoryInfo(NEXT_KEY));
			    putHistoryInfo(NEXT_KEY, null);

			    if (dropModel != null)
				dropModel.flush();
		      }
		      /* If the incoming record entry is the one right before
		       * the current record entry, then release the next
		       * entries model, shuffle each model up one level and
		       * set the prev model to null.
		       */
		      else if ((lastSequenceIndex-1) >= 0 &&
			       lastSequenceIndex < _recordSequence.size() &&
			       _recordSequence.get(lastSequenceIndex-1) ==
			       recInfo
			      )
		      {	    _recordSequenceIndex = lastSequenceIndex-1;

			    // When moving back one step, the model ahead falls out of the cache and is
			    // flushed, mirroring the forward case.
			    MOMCAbstractPicuseEntriesModel dropModel =
				(MOMCAbstractPicuseEntriesModel)
				  getHistoryInfo(NEXT_KEY);

			    putHistoryInfo(NEXT_KEY, getHistoryInfo(CURRENT_KEY));
			    putHistoryInfo(CURRENT_KEY, getHistoryInfo(PREV_KEY));
			    putHistoryInfo(PREV_KEY, null);

			    if (dropModel != null)
				dropModel.flush();
		      } else
			// Sequence has jumped to a non-adjacent record
			{ _recordSequenceIndex = _recordSequence.indexOf(recInfo);
			  // A jump discards every cached model without flushing it.
			  clearHistoryInfoCache();
			}
			
			// After a forward shift the current slot holds the old next model, which may be null,
			// so a new model is built only when none is cached.
			MOMCAbstractPicuseEntriesModel model = getCurrentEntriesModel();
			if (model == null)
			    putHistoryInfo(CURRENT_KEY,
					   configurePicuseEntriesModel(createPicuseEntriesModel(recInfo))
					  );
		  }
		  // The control counts from one, so index 0 shows as 1, and an index of -1 from a record
		  // not in the sequence shows as 0.
		  sequenceValue = _recordSequenceIndex + 1;
		  Collection c = getRecordCollection();
		  if (c != null)
		    sequenceSize = c.size();
	      }
              // A null record leaves size and value at 0, which empties the sequence control.
              MOPreviousOrNextControl seqControl =
                  getPanel().getSequenceControl();
              seqControl.setSequenceSize(sequenceSize);
              seqControl.setSequenceValue(sequenceValue);
	  }
	}
	
	/**
	 * Returns the <code>MOMCAbstractPicuseEntriesModel</code> instance that
	 * is being used to display the PICUSE information for the current
	 * record by the sheet associated with this instance, or <code>null</code> if the
	 * information has not yet been acquired.
	 */
	public MOMCAbstractPicuseEntriesModel	getCurrentEntriesModel() 
	{ synchronized (getHistoryInfoCacheLock()) {
	      return (MOMCAbstractPicuseEntriesModel)
			getHistoryInfo(CURRENT_KEY);
	  }
	}

	/**
	 * Returns the record that follows the argument in the collection
	 * of records that is being presented. If the complete set of records
	 * has not yet been visited, this call might result in iteration
	 * processing on the record fetch iterator.
	 *
	 * @return <code>MOMCFetchedRecordInfo</code> or <code>null</code> if
	 *         the argument is the last record in the collection
	 */
	public MOMCFetchedRecordInfo	getRecordAfter(MOMCFetchedRecordInfo rec)
	{ int nextIndex;
	
	  // For the record shown, the cached index avoids a linear search; other records are looked up
	  // with indexOf, and a missing record gives -1+1 = 0, the first record.
	  if (rec == _currentRecInfo)
	    nextIndex = _recordSequenceIndex+1;
	  else
	    nextIndex = _recordSequence.indexOf(rec)+1;
	  if (nextIndex < _recordSequence.size())
	    return (MOMCFetchedRecordInfo) _recordSequence.get(nextIndex);
	  else if (_recordIter != null && _recordIter.hasNext()) {
	    rec = (MOMCFetchedRecordInfo) _recordIter.next();
	    _recordSequence.add(rec);
	    return rec;
	  } else
	    return null;
	}

	/**
	 * Returns the record that precedes the argument in the collection
	 * of records that is being presented.
	 *
	 * @return <code>MOMCFetchedRecordInfo</code> or <code>null</code> if
	 *         the argument does not exist in the current collection or is
	 *         the first record in the collection
	 */
	public MOMCFetchedRecordInfo	getRecordBefore(MOMCFetchedRecordInfo rec)
	{ int previousIndex;
	
	  // A record that is not in the sequence gives indexOf -1, so previousIndex is -2 and the
	  // method returns null.
	  if (rec == _currentRecInfo)
	    previousIndex = _recordSequenceIndex-1;
	  else
	    previousIndex = _recordSequence.indexOf(rec)-1;
	  if (previousIndex >= 0 && previousIndex < _recordSequence.size())
	    return (MOMCFetchedRecordInfo) _recordSequence.get(previousIndex);
	  return null;
	}
	
	/**
	 * Returns an array of MOMCRecordHistoryInterface objects, if any, that
	 * are associated with the specified record.
	 *
	 * @throws MOMCCanceledException If the user has canceled the operation.
	 * @throws MOMCConnectionException If a connection error occurred.
	 */
	public abstract MOMCRecordHistoryInterface[]
	    getPicuseEntriesForRecord(MOMCRecordInterface record)
		throws MOMCCanceledException, MOMCConnectionException;

	/**
	 * Creates a PICUSE record history entry whose parent is the
	 * specified record.
	 *
	 * @param rec The record for which to create the entry.
	 * @throws MOMCCanceledException If the user has canceled the operation.
	 * @throws MOMCConnectionException If a connection error occurred.
	 */
	public abstract MOMCRecordHistoryInterface
	    createPicuseEntryForRecord(MOMCRecordInterface rec)
		throws MOMCCanceledException, MOMCConnectionException;

	/**
	 * Submits the given entry to the database.
	 *
	 * @param entry
	 * Object representing the record history interface instance
	 * to add to the database.
	 * @param parentRecord The parent record of the history interface instance.
	 * @throws MOMCCanceledException If the user has canceled the operation.
	 * @throws MOMCConnectionException If a connection error occurred.
	 */
	public abstract void
	    submitPicuseEntryForRecord(MOMCRecordHistoryInterface entry,
			    MOMCRecordInterface parentRecord
			   )
		throws MOMCCanceledException, MOMCConnectionException;
        
        /**
         * Creates a list controller object suitable for the subclass.
         */
        public abstract MOMCAbstractPicuseEntriesListController
                            createListController();
        
        /**
         * Creates and returns the entry list controller for this instance. The
	 * default implementation satisfies the needs of subclasses.
         */
        public MOMCAbstractPicuseEntriesListController getListController()
        { if (_listController == null)
            _listController = createListController();
          return _listController;
        }
        
        /**
         * Returns an object that is suitable for controlling the detail panel
         * for an entry in the list. The return value comes from the list
         * controller.
	 *
	 * @see MOMCAbstractPicuseEntriesListController
         */
        public MOMCAbstractPicuseDetailController getDetailController()
        { return getListController().getDetailController(); }

	protected abstract MOMCAbstractPicuseEntriesModel
	    createPicuseEntriesModel(MOMCFetchedRecordInfo recInfo);

	/**
	 * Given a component, creates and returns a list cell renderer that
	 * updates and returns that component for each cell.
	 */
	protected ListCellRenderer
	    createListCellRendererWithComponent(JComponent comp)
	{ return new ListCellRenderer() {
		public Component
		    getListCellRendererComponent(JList list, Object value,
						 int index, boolean isSelected,
						 boolean cellHasFocus
						)
		{
		  // One component is reused for every cell, so both colours are set on every call; null
		  // clears a colour left over from a selected cell.
		  if (isSelected)	/* Use fgs and bkgs from the containing
					 * PICUSE list.
					 */
		  {	Color bkg, fg;
		  
			if (cellHasFocus) {
			    bkg = list.getSelectionBackground();
			    fg = list.getSelectionForeground();
			} else {
			    // The cast assumes the renderer is only installed on a
			    // MOMCAbstractPicuseEntriesJList.
			    bkg =
				((MOMCAbstractPicuseEntriesJList) list).getInactiveSelectionBackground();
			    fg =
				((MOMCAbstractPicuseEntriesJList) list).getInactiveSelectionForeground();
			}

			comp.setBackground(bkg);
			comp.setForeground(fg);
		  } else
		  { comp.setBackground(null);
		    comp.setForeground(null);
		  }

                  ((MOMCAbstractPicuseEntryComponent) comp)
                    .updateStateForElement((MOMCAbstractPicuseEntriesModel.ElementInterface) value);
		  return comp;
		}
	    };
	}

	/**
	 * Discards the collection of cached entry models.
	 */
	protected void			clearHistoryInfoCache()
	{ synchronized (_infoCache) {
	    _infoCache.clear();
	  }
	}

	protected static final String	DONE_COMMAND = "done";
        protected static final String   NEXT_COMMAND = "next-record";
        protected static final String   PREV_COMMAND = "previous-record";
	
        /**
         * Binds the keys for closing the panel and for moving to the next
         * and previous records. The default implementation is suitable for
         * subclasses.
         */
	protected void		configureKeyBindings(JComponent sheetPanel)
	{ int menuModifier =
		Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
          int mapType = JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT;

	  sheetPanel.getInputMap(mapType).put(
				 KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
				 DONE_COMMAND);
	  sheetPanel.getInputMap(mapType).put(
				 KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,
							menuModifier
						       ),
				 DONE_COMMAND
				);
	  // Escape and menu-shortcut-Enter both close the panel.
	  sheetPanel.getActionMap().put(DONE_COMMAND, new _DoneButtonListener());
	  
	  // Menu-shortcut Page Down and Page Up step to the next and previous record.
	  sheetPanel.getInputMap(mapType).put(
			    KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN,
						   menuModifier),
			    NEXT_COMMAND
	  );
	  sheetPanel.getActionMap().put(NEXT_COMMAND,
					new _RecordSequenceAction(NEXT_COMMAND)
				       );
	  sheetPanel.getInputMap(mapType).put(
			    KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP,
						   menuModifier),
			    PREV_COMMAND
	  );
	  sheetPanel.getActionMap().put(PREV_COMMAND,
					new _RecordSequenceAction(PREV_COMMAND)
				       );
	}
        
        /**
         * Supplied as the argument a <code>MOMCAbstractPicuseEntriesModel</code>
         * instance, configures it with any needed listeners and returns it
         * for chaining.
	 *
         * <p>The default implementation places the selection on the first
         * item when the whole content of the model has been added.</p>
         */
        protected MOMCAbstractPicuseEntriesModel
		configurePicuseEntriesModel(MOMCAbstractPicuseEntriesModel model)
        { if (model == null)
            return null;
          model.addListDataListener(new ListDataListener() {
              public void intervalAdded(ListDataEvent e)
              { modelDidUpdate(e);
      
		ListModel model = (ListModel) e.getSource();
		int sz = model.getSize();
		
		if (sz <= 0)
		    return;
		// The first row is selected only when a single event adds the whole model, from index 0 to
		// size-1, and not when rows arrive piecemeal.
		if (e.getIndex0() == 0 && e.getIndex1() == (sz-1))
		    getList().setSelectedIndex(0);
              }
              public void intervalRemoved(ListDataEvent e)
              { modelDidUpdate(e); }
              public void contentsChanged(ListDataEvent e)
              { modelDidUpdate(e); }
              
              private void modelDidUpdate(ListDataEvent e)
              { ListModel model = (ListModel) e.getSource();
              }
            });
          return model;
        }

	/**
	 * Discards the cached entries models.
	 *
	 * <p>The default implementation is suitable for subclasses.</p>
	 */
	protected void	  flushCachedModels()
	{ Object[] models;
	  int i;
	  
	  synchronized (_infoCache) {
	      // The models are copied and the cache cleared under the lock, then flushed outside it so
	      // that flush never runs while the cache lock is held.
	      models = _infoCache.values().toArray();
	      _infoCache.clear();
	  }
	  for (i = 0; i < models.length; i++) {
	      MOMCAbstractPicuseEntriesModel model =
		    (MOMCAbstractPicuseEntriesModel) models[i];
	      if (model != null)
		  model.flush();
	  }
	}

	protected Object	getHistoryInfo(Object key)
	{ synchronized (_infoCache) {
	      return _infoCache.get(key);
	  }
	}
	
	/**
	 * Returns the lock of the entries model cache, which is the cache
	 * itself. The lock can be shared safely by subclasses.
	 */
	protected Object	getHistoryInfoCacheLock()
	{ return _infoCache; }

	protected JList		getList()
	{ return getListController().getEditorPanel().getEntriesPanel().getList(); }
		  
	protected int		getRecordSequenceIndex()
	{ return _recordSequenceIndex; }
	
	public MOSheetController	getSheetController()
	{ if (_sheetController == null) {
	    _sheetController =
		new MOSheetController(uiRealm(),
                                      getWindowController().getConnectionDocWindow().getRootPane()
				     );
	  }
	  return _sheetController;
	}

	protected MOTaskRunner	getTaskRunner()
	{ if (_taskRunner == null)
	    _taskRunner = new MOTaskRunner(getClass().getName());
	  return _taskRunner;
	}
	
	/**
	 * Adds the arguments to the model cache and, if the key is "current",
	 * installs the model in the panel and the list.
	 * If the argument is <code>null</code> this results in removal from
	 * the cache.
	 */
	protected void			putHistoryInfo(Object key,
						       Object info
						      )
	{ synchronized (_infoCache) {
	      // Once the record collection is null, the write is dropped and the key is nulled so the
	      // panel and list below are left untouched while the sheet is going away.
	      if (_recordsToPresent != null) {
		if (info != null)
		  _infoCache.put(key, info);
		else
		  _infoCache.remove(key);
	      } else
		// If the collection is null, the sheet is going away
		key = null;
	  }
	  // Keys are compared by identity, so callers must pass the CURRENT_KEY constant itself and
	  // not an equal string.
	  if (key == CURRENT_KEY) {
              ListModel model;
              
	      if (info == null) {
                // An empty model stands in for null because a JList needs a model.
                model = new AbstractListModel() {
                  public int getSize()
                  { return 0; }
                  
                  public Object getElementAt(int index)
                  { return null; }
                };
		getPanel().setPicuseEntriesModel(null);
	      } else {
                model = (ListModel) info;
		getPanel().setPicuseEntriesModel(
                  (MOMCAbstractPicuseEntriesModel) model
		);
	      }
              
	      JList list = getListController().getEditorPanel().getEntriesPanel().getList();
              
	      list.setModel(model);
	      if (model.getSize() > 0)
		list.setSelectedIndex(0);
	  }
	}
        
	protected void		setPanel(MOMCAbstractPicusePanel panel)
	{ if (_rootPanel != panel) {
	      if (_rootPanel != null) {
                  // Listeners and key actions are removed from the old panel so that it no longer
                  // drives this controller.
                  _rootPanel.getSequenceControl().removeActionListener(_seqListener);
		  _rootPanel.getActionMap().put(DONE_COMMAND, null);
		  _rootPanel.getActionMap().put(NEXT_COMMAND, null);
		  _rootPanel.getActionMap().put(PREV_COMMAND, null);
	      }
	      _rootPanel = panel;
	      if (panel != null) {
		  configureKeyBindings(panel);
                  panel.getSequenceControl().addActionListener(_seqListener);
              }
	    }
	}

	/**
	 * Supplied as the argument, a collection of
	 * <code>MOMCFetchedRecordInfo</code> instances, this method gets
	 * the dialog ready to display information relative to the
	 * incoming set.
	 */
	protected void		setRecordCollection(Collection c)
	{ synchronized (_infoCache) {
	      // The old collection is torn down first; setCurrentRecordInfo(null) sees the sequence
	      // still present, so it suspends editing and clears the panel and the sequence control.
	      if (_recordsToPresent != null) {
		  clearHistoryInfoCache();
		  setCurrentRecordInfo(null);
		  _recordIter = null;
		  _recordSequence.clear();
		  _recordSequence = null;
		  _recordSequenceIndex = -1;
	      }
	      _recordsToPresent = c;
	  }
	  if (c != null) {
	      // The first record is pulled right away and shown, so a non-empty collection always
	      // opens on its first record; an empty one leaves nothing current.
	      _recordSequence = new ArrayList(32);
	      _recordIter = c.iterator();
	      if (_recordIter.hasNext()) {
		  MOMCFetchedRecordInfo rec = (MOMCFetchedRecordInfo)
					      _recordIter.next();
		  _recordSequence.add(rec);
		  setCurrentRecordInfo(rec);
	      }
	  }
	}
	
	///////////////////////////////////////////////////////////////////////
	
	static protected final String	CURRENT_KEY = "current";
	static protected final String	NEXT_KEY = "next";
	static protected final String	PREV_KEY = "prev";
	
	private class _DoneButtonListener extends AbstractAction
	{ public void actionPerformed(ActionEvent ae)
	  { hidePanel(); }
	}

	/**
	 * This class acts as an action to move to the record before or
	 * after the current one.
	 */
	private class _RecordSequenceAction extends AbstractAction
	{
	  public _RecordSequenceAction(String cmd) {
	      _command = cmd;
	  }
	
	  public void actionPerformed(ActionEvent ae) {
	      MOMCFetchedRecordInfo recInfo = null;
	      if (PREV_COMMAND.equals(_command))
		recInfo = getRecordBefore(getCurrentRecordInfo());
	      else
		recInfo = getRecordAfter(getCurrentRecordInfo());
	      if (recInfo != null) {
		setCurrentRecordInfo(recInfo);
                // Keep the focus on the panel after switching records.
                getPanel().requestFocus();
              }
	  }

	  private String	_command;
	}

        private class _SequenceListener implements ActionListener
        { public void actionPerformed(ActionEvent ae)
          { MOPreviousOrNextControl seqControl = (MOPreviousOrNextControl) ae.getSource();
            // The control's value starts at 1, so one is subtracted to get a sequence index,
            // clamped at 0.
            int                     seqValue = seqControl.getSequenceValue()-1;
            
            if (seqValue < 0)
                seqValue = 0;

            int                     curIndex = getRecordSequenceIndex();
            MOMCFetchedRecordInfo   recInfo = null;
            
            // The listener moves at most one record per event, towards the requested value,
            // whatever the distance.
            if (seqValue < curIndex)
                recInfo = getRecordBefore(getCurrentRecordInfo());
            else if (seqValue > curIndex)
                recInfo = getRecordAfter(getCurrentRecordInfo());
            
            if (recInfo != null) {
		setCurrentRecordInfo(recInfo);
                // Keep the focus on the panel after switching records.
                getPanel().requestFocus();
              }
          }
        }

	private void	_init(MOTaskRunner taskRunner,
		      	      MOMCDatabaseViewWindowControllerInterface
			        winController,
		      MOMCConnectionInterface connection,
		      MOMCHistoryPrefsManager prefsMgr,
		      MOMCAbstractPicusePanel panel
		     )
	{ _taskRunner = taskRunner;
	  _winController = winController;
	  _connection = connection;
	  _prefsMgr = prefsMgr;
	  _seqListener = new _SequenceListener();
	  setPanel(panel);
	  // _rootPanel is dereferenced here, so the constructor requires a non-null panel.
	  _rootPanel.getDoneButton().addActionListener(new _DoneButtonListener());
          // The list controller is created eagerly so that later calls such as getList find it
          // already built.
          getListController();
	}

	private Collection				_recordsToPresent;
	private	MOMCFetchedRecordInfo			_currentRecInfo;
	private	int					_recordSequenceIndex = -1;
	private MOMCAbstractPicusePanel			_rootPanel;
	private	List					_recordSequence;
	private	Iterator				_recordIter;
	
	private MOMCHistoryPrefsManager			_prefsMgr;
	private _SequenceListener			_seqListener;
	
	private HashMap					_infoCache = new HashMap(3);

	private MOMCAbstractPicuseEntriesListController	_listController;

	private MOTaskRunner				_taskRunner;

	private MOSheetController			_sheetController;
        private MOMCDatabaseViewWindowControllerInterface
                                                        _winController;	
        private MOMCConnectionInterface			_connection;
}
