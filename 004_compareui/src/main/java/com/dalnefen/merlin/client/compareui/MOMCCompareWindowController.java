/*
 * Drives a window that shows a set of records side by side in a grid of image wells, alongside a
 * thumbnail list of the same records and a previous/next counter. showComparisonOfRecordsInSet
 * builds a fetched record cache, a collection record set holding the compared records and a
 * selection manager bound to that cache. It then fills the wells from a saved row layout and wires
 * key, mouse, selection, container and previous/next listeners. Thumbnail navigation copies the
 * selected record into the grid controller's active well, and a well receiving a new record adds
 * that record to the thumbnail set and selects it. close or terminate saves the layout, detaches
 * the listeners and releases the cache and window.
 */
package com.dalnefen.merlin.client.compareui;

import com.dalnefen.app.MOMessageValidationInterface;
import com.dalnefen.app.MOPreferencesManager;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.osnative.MOWindowConfigurationFactory;
import com.dalnefen.merlin.client.fetchers.MOMCCollectionRecordSet;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordCache;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.fetchers.MOMCRecordInterfaceSet;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindow;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.kernel.MOMCRecordAutoSelector;
import com.dalnefen.merlin.client.views.MOMCArchiveSelectionManager;
import com.dalnefen.merlin.client.views.MOMCRecordListModel;
import com.dalnefen.merlin.client.views.MOMCThumbnailList;
import com.dalnefen.merlin.client.views.MOMCThumbnailModel;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCRecordSetInterface;
import com.dalnefen.merlin.core.event.MOMCRecordSetEvent;
import com.dalnefen.merlin.core.event.MOMCRecordSetListenerInterface;
import com.dalnefen.views.MOPreviousOrNextControl;
import com.dalnefen.views.selection.MOSelectionEvent;
import com.dalnefen.views.selection.MOSelectionListenerInterface;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.prefs.Preferences;

import javax.swing.DefaultListModel;

/**
 * Controller for one compare window, set as the delegate of both the window and its thumbnail
 * list. Most collaborators are created lazily by their getters and set back to null on teardown,
 * so the next show builds fresh ones.
 */
public class MOMCCompareWindowController implements MOMessageValidationInterface {

  // preferences members
  public static final String GRID_NODENAME      = "m5CompareUI/comparewin/comparegrid\t";
  /**
   * Key under GRID_NODENAME in user preferences. The value is a space-separated list of column
   * counts, one per row, and the default "2" gives a single row of two wells.
   */
  public static final String GRID_LAYOUT        = "gridLayout";
  public static final String GRID_LAYOUT_DEFAULT = "2";

  /**
   * selectRecordInDirection tests only the sign: a negative value moves back, and any other value
   * moves forward.
   */
  protected static final int PREVIOUS_DIR = -1;
  protected static final int NEXT_DIR = 1;

  // members
  private MOMCConnectionDocWindow _compareDocWindow;
  /**
   * The set passed to showComparisonOfRecordsInSet. Its elements are cast to MOMCFetchedRecordInfo
   * when the wells are filled.
   */
  private Set _comparisonRecords;
  private MOMCCompareWindow _compareWindow;
  private MOMCCompareGridController _compareGridController;
  /**
   * Changed only through setFetchedRecordCache, which rebuilds the selection record set, thumbnail
   * model, list model and selection manager. While it is null, getThumbSelectionManager and
   * getThumbRecordAutoSelector return null.
   */
  private MOMCFetchedRecordCache _fetchedRecordCache;
 
  // Cached First / Last Compare records 
  private MOMCFetchedRecordInfo _firstCompare;
  /**
   * Recomputed lazily by the first/last getters whenever null, and cleared when the comparison set
   * changes or the window closes. validateMessage compares the selection against these to disable
   * previous/next at the ends.
   */
  private MOMCFetchedRecordInfo _lastCompare;
  
  // thumb list members
  private MOMCArchiveSelectionManager _thumbSelectionManager;
  private MOMCRecordAutoSelector _recordAutoSelector;
  
  // Layers of indirection for thumbnail list
  // One maintains records filtered by comparison set
  // other can have specific model (for sort, etc) 
  private MOMCCollectionRecordSet _selectionRecordSet;
  /**
   * The selection record set sits on the window controller's record set and holds the compared
   * records. The cache is pointed at it, so the cache's indices follow this set.
   */
  private MOMCThumbnailModel _thumbnailModel;

  private _ImageWellListener _wellListener;
  private _KeyAdapter _keyAdapter;
  private _MouseAdapter _mouseAdapter;
  /**
   * Created once in _init and kept for the controller's lifetime. It is registered again on each
   * new selection record set.
   */
  private _RecordSetListener _recordSetListener;
  private _MOSelectionListener _selectionListener;
  private _CompareContainerListener _compareContainerListener;
  private ActionListener _prevnextListener;

  private MOUIRealm _uiRealm;


  public MOMCCompareWindowController(MOUIRealm uiRealm, MOMCConnectionDocWindow thewindow) {
    _init(uiRealm, thewindow);
  }

  public MOUIRealm uiRealm() {
    return _uiRealm;
  }

  public MOMCConnectionInterface connection() {
    // The connection comes from the owning window controller, reached through the doc window.
    return getWindowController().connection();
  }

  public MOMCDatabaseViewWindowControllerInterface getWindowController() {
    return connectionDocWindow().getWindowController();
  }

  public MOMCConnectionDocWindow connectionDocWindow() {
    return _compareDocWindow;
  }

  public MOMCArchiveSelectionManager getThumbSelectionManager() {
    // The manager is built only once a cache exists, because it is bound to that cache; before
    // then this returns null. setFetchedRecordCache clears the field so that a new cache gets a
    // new manager.
    if(_thumbSelectionManager == null) {
      MOMCFetchedRecordCache cache = getFetchedRecordCache();
      if(cache != null) {
        _thumbSelectionManager = new MOMCArchiveSelectionManager(uiRealm(), cache);
        _thumbSelectionManager.setMaximumNumberOfSelections(-1);
      }
    }
    return _thumbSelectionManager;
  }

  public MOMCRecordAutoSelector getThumbRecordAutoSelector() {
    // The auto selector also needs the cache and the thumb selection manager, so it stays null
    // until a cache is set.
    if(_recordAutoSelector == null) {
      MOMCFetchedRecordCache cache = getFetchedRecordCache();
      if(cache != null) {
        _recordAutoSelector = new MOMCRecordAutoSelector(cache, getThumbSelectionManager());
      }
    }
    return _recordAutoSelector;
  }

  public MOMCCompareWindow getCompareWindow() {
    // Without a connection no window is created, and callers get null.
    if(connection() == null)
      return null;
    if(null == _compareWindow) {
      _compareWindow = createCompareWindow();
      // Clearing the field on close makes the next call create a new window instead of returning
      // the closed one.
      _compareWindow.addWindowListener(new WindowAdapter() {
          public void windowClosed(WindowEvent we) {
            _compareWindow = null;
          }
      });
      _compareWindow.setDelegate(this);
    }
    return _compareWindow;
  }

  public MOMCCompareGridController getCompareGridController() {
    if(null == _compareGridController) {
      // A failed construction leaves the field null, so each later call tries again and callers
      // may receive null.
      try {
        _compareGridController = new MOMCCompareGridController(connectionDocWindow());
      } catch(Exception ex) {
      }
    }
    return _compareGridController;
  }

  public MOMCComparePanel getComparePanel()
  {
    return getCompareWindow().getComparePanel();
  }

  /** The preferences are in string format: "2 2 1 0 0"
   */
  public String getComparePreference()
  {
    // Any null along the preferences chain falls back to the default. For example, a stored "2 2 1
    // 0 0" means rows of 2, 2 and 1 wells followed by two empty rows.
    String value = GRID_LAYOUT_DEFAULT;
    MOPreferencesManager prefsMgr;

    if(null != (prefsMgr = uiRealm().preferencesManager())) 
    {
      Preferences rootPrefs;
      if (null != (rootPrefs = prefsMgr.userPreferences())) 
      {
          Preferences gridNode;
          if (null != (gridNode = rootPrefs.node(GRID_NODENAME)))
          {
              value = gridNode.get(GRID_LAYOUT, GRID_LAYOUT_DEFAULT);
          }
      }
    }
    return value;
  }

  public void setComparePreference()
  {
    MOPreferencesManager prefsMgr;

    // Writes the container's current layout format under the same node and key that
    // getComparePreference reads. Nothing is stored if any link in the chain is null.
    if (null != getComparePanel())
    {
      if(null != (prefsMgr = uiRealm().preferencesManager())) 
      {
        Preferences rootPrefs;
        if (null != (rootPrefs = prefsMgr.userPreferences())) 
        {
          Preferences gridNode;
          if (null != (gridNode = rootPrefs.node(GRID_NODENAME)))
          {
            if (null != getComparePanel().getCompareContainer())
            {
              gridNode.put(GRID_LAYOUT, getComparePanel().getCompareContainer().getLayoutFormat());
            }
          }
        }
      }
    }
  }

  public Set getComparisonRecords() {
    return _comparisonRecords;
  }

  public void showComparisonOfRecordsInSet(Set theSet) {
    // The records are stored first because setFetchedRecordCache builds the selection record set
    // from getComparisonRecords. With no cache yet, the first/last records stay null here and are
    // computed later on demand.
    setComparisonRecords(theSet);
    // createFetchedRecordCache already forces the window into existence through getCompareWindow.
    setFetchedRecordCache(createFetchedRecordCache());

    // set the default image wells
    int imageWells = setDefaultImageWellImagesFrom(theSet);

    // attach listeners to the comparison bits - thumb panel and filmstrip
    MOMCCompareContainer container = getComparePanel().getCompareContainer(); 
    // The container listener is attached only after the default wells are inserted. For that
    // reason setDefaultImageWellImagesFrom adds the image-well listener to those wells directly,
    // while wells added later get it through imageWellAdded.
    container.addCompareContainerListener(getCompareContainerListener());
    
    MOMCThumbnailList thumbList = getComparePanel().getThumbnailList();
    thumbList.setDelegate(this);
    thumbList.addKeyListener(getKeyAdapter());
    thumbList.addMouseListener(getMouseAdapter());
    getThumbSelectionManager().addSelectionListener(getSelectionListener());

    MOPreviousOrNextControl prevNextControl = getCompareWindow().getCompareRootPanel().getStatusPanel().getPreviousOrNextControl();
    prevNextControl.addActionListener(getPrevNextListener());

    getThumbRecordAutoSelector().setShouldAutoSelectNext(true);
    // Points the auto selector at the last filled well's index. For example, 2 filled wells give
    // index 1, and no wells give -1.
    getThumbRecordAutoSelector().setIndexOfRecordToAutoSelect(imageWells - 1);
    
    // show the window
    int setSize = theSet.size();
    // The title count is the size of the original set; addCompareRecord updates it later from the
    // selection record set.
    MOMCCompareWindow compareWin = getCompareWindow();
    compareWin.customizeTitle(setSize);
    // size the window to its preferred size
    compareWin.setSize(compareWin.getPreferredSize());
    compareWin.setVisible(true);
    // Focus goes to the thumbnail list so that _KeyAdapter receives key events straight away.
    thumbList.requestFocus();
  }

  // ---------------------------------------------------------------------------
  //  MOMessageValidationInterface implementation
  // ---------------------------------------------------------------------------
  /** The message validation interface is used to test if a UI element should be 
   * enabled and allow the selected message
   */
  public boolean validateMessage(String message) {
    // Messages not named here stay enabled, and selectAll is always disabled.
    boolean retVal = true;

    if(message.equals("selectAll")) {
      retVal = false;
    } else if(message.equals("previousRecord")) {
        MOMCFetchedRecordInfo curRec = getThumbSelectionManager().selectedRecordInfo();
        // The command stays enabled when nothing is selected. It is disabled only when the
        // selected record equals the cached first record; nextRecord does the same with the last
        // record.
        if(curRec != null && curRec.equals(getFirstCompareRecord()))
          retVal = false;
    } else if(message.equals("nextRecord")) {
        MOMCFetchedRecordInfo curRec = getThumbSelectionManager().selectedRecordInfo();
        if(curRec != null && curRec.equals(getLastCompareRecord()))
          retVal = false;
    }
    return retVal;
  }

  // ---------------------------------------------------------------------------
  //  Messaging
  // ---------------------------------------------------------------------------
  /** Standard selector for closing a window
   */
  public void close(Object sender)
  {
    // The doc realm is closed for every sender, but the teardown below runs only when the sender
    // is this compare window.
    MOMCConnectionDocRealm.connectionDocRealmForRealm(uiRealm()).close(sender);
    clearCachedFirstAndLastCompareRecords();
    
    MOMCCompareWindow compWin = getCompareWindow();
    if(sender == compWin) {
      // The layout is saved first, while the panel and its container still exist.
      setComparePreference();
      MOMCCompareContainer container = getComparePanel().getCompareContainer(); 
      // The lazy getters return the same instance that was registered, so each removal matches its
      // add. Each field is then nulled, so the next show creates a fresh listener.
      container.removeCompareContainerListener(getCompareContainerListener());
      _compareContainerListener = null;
      
      MOMCThumbnailList thumbList = getComparePanel().getThumbnailList();
      thumbList.setDelegate(null);
      thumbList.removeKeyListener(getKeyAdapter());
      _keyAdapter = null;
      thumbList.removeMouseListener(getMouseAdapter());
      _mouseAdapter = null;

      getThumbSelectionManager().removeSelectionListener(getSelectionListener());
      _selectionListener = null;

      MOPreviousOrNextControl prevNextControl = getCompareWindow().getCompareRootPanel().getStatusPanel().getPreviousOrNextControl();
      prevNextControl.removeActionListener(getPrevNextListener());
      _prevnextListener = null;

      // Passing null releases the list model, the well records, the selection record set and the
      // thumbnail model while the window is still alive.
      setFetchedRecordCache(null);

      // The field is checked rather than the getter, so closing never constructs a grid controller
      // only to terminate it.
      if(null != _compareGridController) {
        getCompareGridController().terminate();
        _compareGridController = null;
      }
      // The auto selector holds the old cache and manager, so it is dropped and rebuilt on next
      // use.
      _recordAutoSelector = null;
      disposeCompareWindow(compWin);
      _compareWindow = null;
      // Clearing the set also clears the cached first and last records.
      setComparisonRecords(null);
    }
  }

  public void deselectAll(Object sender) {
    MOMCArchiveSelectionManager selMgr = getThumbSelectionManager();
    // Passes the manager's current selection to removeSelectedItems, which leaves nothing
    // selected.
    selMgr.removeSelectedItems(selMgr.selectedItems());
  }

  public void selectAll(Object sender) {
    // Don't support this for now...
  }

  public void nextRecord(Object sender)
  {
    selectRecordInDirection(NEXT_DIR);
  }

  public void previousRecord(Object sender)
  {
    selectRecordInDirection(PREVIOUS_DIR);
  }

  // ---------------------------------------------------------------------------
  //  Termination
  // ---------------------------------------------------------------------------
  /**
   * Terminate the compare window and its controllers
   */
  public void terminate()
  {
    // detach listeners from the compare window
    if(null != _compareWindow)
    {
      // Performs the same detaching as close, but every panel part is null-checked and the window
      // is hidden before disposal. Only the well, container and previous/next listener fields are
      // nulled at the end.
      setComparePreference();
      if(null != getComparePanel())
      {
        MOMCCompareContainer container = getComparePanel().getCompareContainer(); 
        container.removeCompareContainerListener(getCompareContainerListener());

        MOMCThumbnailList thumbList = getComparePanel().getThumbnailList();
        thumbList.removeKeyListener(getKeyAdapter());
        thumbList.removeMouseListener(getMouseAdapter());

        getThumbSelectionManager().removeSelectionListener(getSelectionListener());

      }
      if(null != getCompareWindow().getCompareRootPanel() && 
          null != getCompareWindow().getCompareRootPanel().getStatusPanel())
      {
         MOPreviousOrNextControl prevNextControl = getCompareWindow().getCompareRootPanel().getStatusPanel().getPreviousOrNextControl();
         if(null != prevNextControl)
         {
           prevNextControl.removeActionListener(getPrevNextListener());
         }
      }

      setFetchedRecordCache(null);
    }

    // Runs even when no window exists, so a grid controller created without a window is still
    // terminated.
    if(null != _compareGridController)
    {
      getCompareGridController().terminate();
      _compareGridController = null;
    }

    if(_compareWindow != null)
    {
      _compareWindow.setVisible(false);
      disposeCompareWindow(_compareWindow);
      _compareWindow = null;
    }

    setComparisonRecords(null);

    // clean up the rest of the objects
    _wellListener = null;
    _compareContainerListener = null;
    _prevnextListener = null;
  }

  // ---------------------------------------------------------------------------
  //  Protected Methods
  // ---------------------------------------------------------------------------
  /** Add the record to the selection record set if not already there and update the counters */
  protected void addCompareRecord(MOMCFetchedRecordInfo recInfo) {
      // A null record is ignored, and so is a call made before any cache, and therefore any
      // selection record set, exists.
      if(recInfo == null )
          return;
      MOMCCollectionRecordSet rs = getSelectionRecordSet();
      if(rs == null )
          return;
      try
      {
          // determineIndexOf is negative when the record is absent, so reloading a record that is
          // already compared adds nothing and leaves the counters alone.
          if(rs.determineIndexOf(recInfo.record()) < 0)
          {
              rs.addRecordToCollection(recInfo.record());
              int setSize = rs.size();
              // The position is read back from the set rather than assumed to be the end. For
              // example, if a fourth record lands at index 1, the title shows 4 and the counter
              // reads 2 of 4.
              int thumbIndex = (int)rs.determineIndexOf(recInfo.record());
              getCompareWindow().customizeTitle(setSize);
              // The counter is 1-based and is rewritten only when it shows a different position.
              if(getCompareWindow().getThumbSelectionIndex() != thumbIndex + 1)  {
                  getCompareWindow().customizeThumbSelectionCounter(thumbIndex + 1, setSize);
              }
          }
      }
      catch(Exception ex)
      {
          // A failure is printed and otherwise ignored, leaving the title and counter as they
          // were.
          ex.printStackTrace();
      }

    }
  
  /** Add the record to the selection record set and update the counters */
  protected void addCompareRecordOld(MOMCFetchedRecordInfo recInfo) {
    // Unlike addCompareRecord, this adds without a membership check. It takes the size from the
    // comparison set and the position from recInfo.index().
    if(recInfo != null) {
      MOMCCollectionRecordSet rs = getSelectionRecordSet();
      if(rs != null) {
        rs.addRecordToCollection(recInfo.record());
        int setSize = getComparisonRecords().size();
        int thumbIndex = recInfo.index();
        getCompareWindow().customizeTitle(setSize);
        if(getCompareWindow().getThumbSelectionIndex() != thumbIndex + 1)  
          getCompareWindow().customizeThumbSelectionCounter(thumbIndex + 1, setSize);
      }
    }
  }
  
  protected void clearCachedFirstAndLastCompareRecords() {
    _firstCompare = null;
    _lastCompare = null;
  }
  
  protected MOMCCompareWindow createCompareWindow() {
    try {
      MOMCConnectionDocRealm docRealm = MOMCConnectionDocRealm.connectionDocRealmForRealm(uiRealm());

      // The doc realm constructs the window by class. The window then gets the doc realm as its UI
      // realm and the owning window controller.
      MOMCCompareWindow newWindow = (MOMCCompareWindow)docRealm.createDocWindowOfClass(MOMCCompareWindow.class);
      newWindow.setUIRealm(docRealm);
      newWindow.setWindowController(getWindowController());
      // Called before any cache exists, this passes null; setFetchedRecordCache later supplies the
      // real manager.
      newWindow.setThumbSelectionManager(getThumbSelectionManager());
      
      return newWindow;
      }
    catch(Exception ex) {
      // Any failure prints the trace, and the method returns null.
      ex.printStackTrace();
    }
    return null;
  }

  protected MOMCFetchedRecordCache createFetchedRecordCache() {
    // The cache uses the doc window's UI realm and the current connection. Its thumbnail cache is
    // then registered for changes to the compare window's native window properties, which requires
    // the window to exist.
    MOMCFetchedRecordCache retVal = new MOMCFetchedRecordCache(connectionDocWindow().uiRealm(), connection());
    (MOWindowConfigurationFactory.sharedWindowConfiguration()).getWindowPropertiesForComponent(getCompareWindow())
	      .addPropertyChangeListener(retVal.thumbnailCache().createNativeWindowPropertyChangeListener());
    return retVal;
  }

  /** Creates a record set holding a copy of the records set from
   * showComparisonOfRecordsInSet, on top of the window controller's record set.
   * The sort field is set to relevance.
   */
  protected MOMCCollectionRecordSet createSelectionRecordSet() {
    // copy the comparison records into a list
    Collection compRecs = new MOMCRecordInterfaceSet(getComparisonRecords());
    // The capacity leaves room for 16 more records before the list grows; for example, 4 records
    // give a capacity of 20.
    ArrayList recList = new ArrayList(compRecs.size() + 16);
    recList.addAll(compRecs);

    // The collection set sits on the window controller's record set, with the copied list as its
    // members. Records added later by addCompareRecord go into this set, and the comparison set
    // itself is left unchanged.
    MOMCCollectionRecordSet retVal = new MOMCCollectionRecordSet(getWindowController().recordSet(), recList);
    retVal.setSortField("relevance"); // default to relevance for the selection set
    return retVal;
  }
  
  protected void disposeCompareWindow(MOMCCompareWindow win) {
    // Unregisters the window from the doc realm and clears its realm. Callers null their own
    // reference afterwards.
    MOMCConnectionDocRealm docRealm = MOMCConnectionDocRealm.connectionDocRealmForRealm(uiRealm());
    docRealm.removeDocWindow(win);
    win.setUIRealm(null);
  }

  protected MOMCFetchedRecordCache getFetchedRecordCache() {
    return _fetchedRecordCache;
  }

  /** The cached first record of the record set in the fetched record cache.
   */
  protected MOMCFetchedRecordInfo getFirstCompareRecord() {
    // If no cache with records was present when the set was stored, both values stay null, so each
    // call retries until the cache's record set has records.
    if(_firstCompare == null)
      updateFirstAndLastCompareRecords(getComparisonRecords());
    return _firstCompare;
  }

  /** The cached last record of the record set in the fetched record cache.
   */
  protected MOMCFetchedRecordInfo getLastCompareRecord() {
    if(_lastCompare == null)
      updateFirstAndLastCompareRecords(getComparisonRecords());
    return _lastCompare;
  }

  protected MOMCCompareImageWellListenerInterface getImageWellListener() {
    // Each listener getter keeps one lazily created instance, so every add and remove call passes
    // the same object.
    if(_wellListener == null)
      _wellListener = new _ImageWellListener();
    return _wellListener;
  }

  protected _KeyAdapter getKeyAdapter() {
    if(_keyAdapter == null)
      _keyAdapter = new _KeyAdapter();
    return _keyAdapter;
  }

  protected _MouseAdapter getMouseAdapter() {
    if(_mouseAdapter == null)
      _mouseAdapter = new _MouseAdapter();
    return _mouseAdapter;
  }

  protected _MOSelectionListener getSelectionListener() {
    if(_selectionListener == null)
      _selectionListener = new _MOSelectionListener();
    return _selectionListener;
  }

  protected MOMCCompareContainerListenerInterface getCompareContainerListener() {
    if(_compareContainerListener == null)
      _compareContainerListener = new _CompareContainerListener();
    return _compareContainerListener;
  }

  protected ActionListener getPrevNextListener() {
    if(_prevnextListener == null)
      _prevnextListener = new _PrevNextListener();
    return _prevnextListener;
  }

  protected MOMCCollectionRecordSet getSelectionRecordSet() {
    return _selectionRecordSet;
  }

  protected void setCompareGridControllerThumbSelectionManager() {
    getCompareGridController().setThumbSelectionManager(getThumbSelectionManager());
  }

  protected void setCompareGridControllerContainer() {
    getCompareGridController().setCompareContainer(getComparePanel().getCompareContainer());
  }
  
  protected void setComparisonRecords(Set records) {
    // Sets are compared by identity, so passing the current set again does nothing. A replacement
    // clears the cached ends, and a non-null set recomputes them; this finds values only if a
    // cache already exists.
    if(records != _comparisonRecords) {
      if(_comparisonRecords != null)
        clearCachedFirstAndLastCompareRecords();
      _comparisonRecords = records;
      if(records != null)
        updateFirstAndLastCompareRecords(records);
    }
  }

  /**
   * Add all images to the default sub windows.
   * The caller might have supplied more images than fill up the grid,
   * and so, return the number successfully added assuming no error.
   */
  protected int setDefaultImageWellImagesFrom(Collection c)
  {
    // Fills wells row by row, following the layout. With "2 2 1 0 0" and 3 records, row 0 gets
    // wells (0,0) and (0,1), row 1 gets (1,0), and the method returns 3. With the default "2" and
    // 5 records, only 2 are placed, and a row of 0 places nothing.
    int itemsAdded = 0;
    int rowIndex, colIndex;

    Iterator iter = c.iterator();

    MOMCFetchedRecordInfo recInfo = null;

    MOMCCompareImageWell well;
    MOMCComparePanel cPanel = getComparePanel();

    String defaultLayout = getComparePreference();

    // "2 2 1 0 0" --> each number is the column count of one row
    String[] rowSizes = defaultLayout.split(" ");

    int rowCount = rowSizes.length;


    for (rowIndex=0; iter.hasNext() && rowIndex < rowCount; rowIndex++)
    {
      // A token that is not an integer makes parseInt throw NumberFormatException, which this
      // method does not catch.
      int colCount = Integer.parseInt(rowSizes[rowIndex]);

      for (colIndex=0; iter.hasNext() && colIndex < colCount; colIndex++)
      {
        recInfo = (MOMCFetchedRecordInfo)iter.next();
        well = cPanel.insertNewImageWellAtRowAndColumn(rowIndex, colIndex);
        // The record is set before this controller's well listener is attached.
        well.setRecordInfo(recInfo);
        well.addImageWellListener(getImageWellListener());
        ++itemsAdded;
      }
    }

    return itemsAdded;
    }

    protected void setFetchedRecordCache(MOMCFetchedRecordCache cache) {
    // Runs when no cache is held or when the new cache differs by equals, so setting the same
    // cache again does nothing. Setting null while none is held only fetches or creates the
    // window.
    if(_fetchedRecordCache == null || !_fetchedRecordCache.equals(cache)) { 
      MOMCCompareWindow win = getCompareWindow();
      if(_fetchedRecordCache != null) {
        // The old cache is released in this order. First the list gets an empty model so it stops
        // reading from the old cache. Next, each well is cleared by index until
        // getImageWellAtIndex returns null. Last, the selection set is dropped and the thumbnail
        // model disposed.
        DefaultListModel model = new DefaultListModel();
        getComparePanel().getThumbnailList().setModel(model);
        MOMCCompareImageWell well;
        MOMCComparePanel cPanel = win.getComparePanel();
        for(int index=0; ; index++) {
          well = cPanel.getImageWellAtIndex(index);
          if(well == null)
            break;
          well.setRecordInfo(null);
          well.removeImageWellListener(getImageWellListener());
        }
        
        win.setThumbSelectionManager(null);
        _fetchedRecordCache.setRecordSet(null);
        _selectionRecordSet.removeRecordSetListener(_recordSetListener);
        _selectionRecordSet.drop();
        _selectionRecordSet = null;
        _thumbnailModel.setRecordSet(null);
        _thumbnailModel.dispose();
        _thumbnailModel = null;
        // Clearing the manager makes getThumbSelectionManager build one for the new cache below.
        _thumbSelectionManager = null;
      }
      // This assignment must precede getThumbSelectionManager, which returns null while no cache
      // is held.
      _fetchedRecordCache = cache;
      if(cache != null) {
        _selectionRecordSet = createSelectionRecordSet();
        _selectionRecordSet.addRecordSetListener(_recordSetListener);
        _thumbnailModel = new MOMCThumbnailModel(cache);
        win.setThumbSelectionManager(getThumbSelectionManager());
        // The grid controller receives the same selection manager and the panel's container.
        setCompareGridControllerThumbSelectionManager();
        setCompareGridControllerContainer();
        win.getComparePanel();
        getComparePanel().getThumbnailList().setModel(new MOMCRecordListModel(uiRealm(), cache));
        // The cache is pointed at the selection set last, after the list model that reads from the
        // cache is installed.
        cache.setRecordSet(_selectionRecordSet);
      }
    }
  }

  /** Takes the currently selected thumbnail record and loads it into the
   *  active image selector.
   */
  protected void setWellToSelectedThumb()
  {
    // Nothing changes when no thumbnail is selected or there is no active well.
    MOMCFetchedRecordInfo recInfo = getThumbSelectionManager().selectedRecordInfo();
    MOMCCompareImageWell selectedWell = getCompareGridController().getActiveWell();
    if (null != recInfo && null != selectedWell)
    {
      selectedWell.setRecordInfo(recInfo); 
    }
  }

  /** Moves the thumbnail selection to the previous or next record
   *  and loads the newly selected record into the active image well.
   */
  protected void selectRecordInDirection(int direction) {
    MOMCThumbnailList thumbList = getComparePanel().getThumbnailList();

    // The thumbnail list receives this controller as the sender.
    if(direction < 0)
      thumbList.previousRecord(this);
    else
      thumbList.nextRecord(this);

    // we need to scroll the list and clip
    thumbList.scrollToLeadSelection();

    // copy the selected thumb to the active image well
    setWellToSelectedThumb();
  } 

  /** The cache helps us query to find first and last items  */
  protected void updateFirstAndLastCompareRecords(Collection items) {
    // Both values are reset first, so a missing cache or an empty record set leaves them null.
    // With 5 records in the cache's record set, they become the records at indices 0 and 4.
    _firstCompare = null;
    _lastCompare = null;
    
    MOMCFetchedRecordCache cache = getFetchedRecordCache();
    if(cache != null) {
      MOMCRecordSetInterface rs = cache.getRecordSet();
      int rsSize = rs.size();
      if(rsSize == 0) 
        return;
      _firstCompare = cache.fetchRecordAtIndex(0);
      _lastCompare = cache.fetchRecordAtIndex(rsSize - 1);
    }
  }

  // ---------------------------------------------------------------------------
  //  Status Panel Updating
  // ---------------------------------------------------------------------------
  
  protected void updatePreviousOrNextControl(MOMCRecordSetInterface rs) {
    // The counter is 1-based. For example, a selection at index 2 of 5 shows 3 of 5, and no
    // selection shows 1 of n. A failure is printed and the counter is left unchanged.
    MOMCCompareStatusPanel statusPanel = getCompareWindow().getCompareRootPanel().getStatusPanel(); 
    if(rs != null) {
      try {
        int thumbIndex = 0;
        MOMCFetchedRecordInfo selected = getThumbSelectionManager().selectedRecordInfo();
          if(selected != null)
            thumbIndex = (int)(rs.determineIndexOf(selected.record()));
        statusPanel.customizeThumbSelectionCounter(thumbIndex + 1, rs.size());
      } catch(Exception ex) {
        ex.printStackTrace();
      }
    }
  }

  // ---------------------------------------------------------------------------
  //  Listeners 
  // ---------------------------------------------------------------------------
  /** Monitors the image wells for record changes
   */
  private class _ImageWellListener implements MOMCCompareImageWellListenerInterface {
    public void recordInfoChanged(MOMCCompareImageWellEvent event) {
      MOMCCompareImageWell well = event.getImageWell();
      // The record is added to the thumbnail set before it is selected, so the selection manager
      // can find it in the cache.
      addCompareRecord(well.getRecordInfo());
      
      if(null != well.getRecordInfo()) {
        // make sure the selection tracks the image wells
        MOMCArchiveSelectionManager selMgr = getThumbSelectionManager();
        // Clears the thumbnail selection and selects only this record, so the thumbnail list
        // follows the well.
        selMgr.removeSelectedItems(selMgr.selectedItems());
        selMgr.addSelectedItem(well.getRecordInfo().record());
      }
      // The well becomes selected in the container even when its record is null.
      getComparePanel().getCompareContainer().getSelectionManager().addSelectedItem(well);
    }
  }

  /** Monitors the thumbnail list to update the selected well as
   * keyboard nav changes thumbnail selection.
   */
  private class _KeyAdapter extends KeyAdapter {
    public void keyReleased(KeyEvent ke) {
      int keyCode = ke.getKeyCode();
      // The menu shortcut mask is the platform's command modifier, Ctrl on most systems and
      // Command on macOS. Enter, or the modifier with an arrow key, copies the selection on key
      // release; plain arrows are not handled here.
      int menuShortcut = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
      boolean metaPressed = (0 != (ke.getModifiers() & menuShortcut));

      if( keyCode == KeyEvent.VK_ENTER 
          || (metaPressed && keyCode == KeyEvent.VK_UP) 
          || (metaPressed && keyCode == KeyEvent.VK_DOWN) 
          || (metaPressed && keyCode == KeyEvent.VK_LEFT) 
          || (metaPressed && keyCode == KeyEvent.VK_RIGHT ) )
      {
        setWellToSelectedThumb();
      }
    }
  }

  /** Attached to the thumbnails; a double click loads the selected
   * thumbnail into the active image well.
   */
  private class _MouseAdapter extends MouseAdapter {
      public void mouseClicked(MouseEvent me) {
        // A click count above 1 means a double click or more.
        if(me.getClickCount() > 1) {
      	  setWellToSelectedThumb();
        }
      }
  }

  /** Monitors the thumbnail selection.
   */
  private class _MOSelectionListener implements MOSelectionListenerInterface {
    public void componentSelectionDidUpdate(MOSelectionEvent se) {
    }

    public void componentWasDeselected(MOSelectionEvent se) {
    }

    /**
     * Only selections refresh the counter; deselection and update events are ignored.
     */
    public void componentWasSelected(MOSelectionEvent se) {
      updatePreviousOrNextControl(getSelectionRecordSet());
    }
  }

  /** Monitors the container
   */
  private class _CompareContainerListener implements MOMCCompareContainerListenerInterface {
    public void imageWellAdded(MOMCCompareContainerEvent event) {
      MOMCCompareContainer container = event.getCompareContainer();
      MOMCCompareImageWell imagewell = container.getImageWellAtRowAndColumn(event.getRowIndex(), event.getColumnIndex());
      if(imagewell != null) {
        imagewell.addImageWellListener(getImageWellListener());
      }
    }

    public void imageWellRemoved(MOMCCompareContainerEvent event) {
      MOMCCompareContainer container = event.getCompareContainer();
      MOMCCompareImageWell imagewell = container.getImageWellAtRowAndColumn(event.getRowIndex(), event.getColumnIndex());
      if(imagewell != null) {
        imagewell.removeImageWellListener(getImageWellListener());
      }
    }
  }

  /** Listens to the previous / next control
   */
  private class _PrevNextListener implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      MOMCThumbnailList thumbList = getComparePanel().getThumbnailList();
      Object newSelection = null;
      // The sequence value is 1-based, so 3 selects list index 2. A value of 0 or less, or an
      // index with no element, changes nothing.
      int index = ((MOPreviousOrNextControl)e.getSource()).getSequenceValue() - 1;
      if(index >= 0)
        newSelection = thumbList.getModel().getElementAt(index);
      if(newSelection != null) {
        thumbList.setSelectedIndex(index);
        thumbList.ensureIndexIsVisible(index);
        setWellToSelectedThumb();
      }
    }
  }

  private class _RecordSetListener implements MOMCRecordSetListenerInterface {

    public void fetchDirectionDidChange(MOMCRecordSetEvent event) {
    }

    public void recordSetDidUpdate(MOMCRecordSetEvent event) {
    }

    /**
     * Size changes, such as addCompareRecord adding a record, refresh the position counter; all
     * other events are ignored.
     */
    public void recordSetSizeDidChange(MOMCRecordSetEvent event) {
        MOMCRecordSetInterface rs = event.getRecordSet();
        updatePreviousOrNextControl(rs);
    }

    public void sortFieldDidChange(MOMCRecordSetEvent event) {
    }
  }

  private void _init(MOUIRealm uiRealm, MOMCConnectionDocWindow thewindow) {
    _uiRealm = uiRealm;
    _compareDocWindow = thewindow;
    // Created here because setFetchedRecordCache adds and removes this listener without a null
    // check.
    _recordSetListener = new _RecordSetListener(); 
  }
}
