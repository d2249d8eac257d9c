package com.dalnefen.merlin.client.m5SlideshowUI;

import com.dalnefen.app.MOPreferencesManager;
import com.dalnefen.app.osnative.MOWindowConfigurationFactory;
import com.dalnefen.merlin.client.fetchers.MOMCCollectionRecordSet;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordCache;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.fetchers.MOMCRecordInterfaceSet;

import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.prefs.Preferences;

/**
 * Controller that manages the sequencing of records that are viewed by the {@link MOMCSlideshowPanel}.
 * The controller provides a mechanism for obtaining the current fetched record info and moving to 
 * new records within the supplied Set.
 */
public class MOMCSlideshowSequenceController {

	/** contains the slideshow customized preferences for the sequence controller */
	public final static String SEQUENCE_NODENAME						= "m5SlideshowUI/slideshowwin/sequence";
	/** key for the value that determines whether to display text objects during the slideshow */
	public final static String SEQUENCE_DISPLAY_TEXT					= "seqDisplayTextObjects";
	/** default value for whether to display text objects or not */
	public final static boolean SEQUENCE_DISPLAY_TEXT_DEFAULT			= true;
	
	/**
	 * Initializer
	 * @param thePanel the slideshow panel being controlled
	 */
	public MOMCSlideshowSequenceController(
					MOMCSlideshowPanel thePanel)
	{
		// The constructor only stores the panel and decides whether the text-object flag is fixed
		// now or loaded from preferences later.
		_init(thePanel);
	}
	
	public MOMCSlideshowPanel slideshowPanel() { return(_slideshowPanel); }
	
	/**
	 * Closes the sequence controller.
	 */
	public void close()
	{
		// release the fetched record cache
		setFetchedRecordCache(null);
		// The cache is cleared before the records because clearing it drops the selection record
		// set that was built from those records.
		setSlideshowRecords(null);
	}
	
	/**
	 * Returns the original set of records supplied to the slideshow.
	 * @return the Set of records or null if the set has not been initialized yet
	 */
	public Set getSlideshowRecords() { return(_slideshowRecords); }
	
	/**
	 * Returns the iterator over the slideshow records, creating it on first use.
	 * @return a _BidirectionalIterator instance or null if no records have been set
	 */
	public _BidirectionalIterator getSlideshowIterator()
	{
		// The iterator is created once, on first use after records are set. Later calls to
		// setSlideshowRecords do not replace an iterator that already exists.
		if ((null == _slideshowRecordIterator) && (null != getSlideshowRecords()))
		{
			_slideshowRecordIterator = new _BidirectionalIterator(getSlideshowRecords().iterator());
		}
		return(_slideshowRecordIterator);
	}
	
	/**
	 * Prepares the slideshow for the panel.  Sets up the triple needed to drive the panel and creates
	 * the iterator for moving through the slideshow.
	 * @param theSet the records that can be displayed in the slideshow
	 * @return false if the first record could not be obtained, true otherwise
	 */
	public boolean prepSlideshowForPanel(Set theSet)
	{
		MOMCFetchedRecordInfo  thisRecInfo			= null;
		MOMCFetchedRecordInfo  nextRecInfo 			= null;

		// The records must be set before the cache because setFetchedRecordCache calls
		// createSelectionRecordSet, which reads getSlideshowRecords.
		setSlideshowRecords(theSet);
		setFetchedRecordCache(createFetchedRecordCache());
		
		// load this and next
		if (getSlideshowIterator().hasNext()) {
			// On a fresh iterator, head() pulls the first displayable record from the base
			// iterator. It gives null when every record is a text record that is being skipped.
			thisRecInfo = (MOMCFetchedRecordInfo)getSlideshowIterator().head();
			if (null == thisRecInfo)
				return(false);
		}
		// Peeking caches the following record without moving off the head. The previous slot stays
		// null because the tail is not known yet.
		if (getSlideshowIterator().hasNext())
			// locate the next triple to be displayed
			nextRecInfo = (MOMCFetchedRecordInfo)getSlideshowIterator().peeknext();

		if (null != thisRecInfo)
			slideshowPanel().setsmartRecordInfo(null, thisRecInfo, nextRecInfo);
			
		// An empty set also returns true, and the panel is left unchanged.
		return(true);
	}
	
	public void doGoToHead()
	{
		MOMCFetchedRecordInfo  thisRecInfo = null;
		MOMCFetchedRecordInfo  prevRecInfo = null;
		MOMCFetchedRecordInfo  nextRecInfo = null;

		thisRecInfo = (MOMCFetchedRecordInfo)getSlideshowIterator().head();
		// peektail is null until the whole sequence has been read once, so the previous slot is
		// empty on early trips to the head.
		prevRecInfo = (MOMCFetchedRecordInfo)getSlideshowIterator().peektail();
		nextRecInfo = (MOMCFetchedRecordInfo)getSlideshowIterator().peeknext();
		if (null != thisRecInfo)
			slideshowPanel().setsmartRecordInfo(prevRecInfo, thisRecInfo, nextRecInfo);
	}
	
	public void doGoToPrev()
	{
		MOMCFetchedRecordInfo  prevRecInfo = null;
		MOMCFetchedRecordInfo  thisRecInfo = null;
		MOMCFetchedRecordInfo  nextRecInfo = null;

		// The record being left becomes the next neighbour once we step back.
		nextRecInfo = (MOMCFetchedRecordInfo)getSlideshowIterator().current();
		if (getSlideshowIterator().hasPrev()) 
			thisRecInfo = (MOMCFetchedRecordInfo)getSlideshowIterator().prev();
		else {
			// we are cycling around to the end
			thisRecInfo = (MOMCFetchedRecordInfo)getSlideshowIterator().tail();
			// Stepping back from the head wraps to the tail. tail() reads every remaining record
			// the first time it runs.
			Toolkit.getDefaultToolkit().beep();
		}
		// After a wrap to the tail, hasPrev is true unless the sequence holds a single record.
		if (getSlideshowIterator().hasPrev()) 
			prevRecInfo = (MOMCFetchedRecordInfo)getSlideshowIterator().peekprev();
		else
			prevRecInfo = (MOMCFetchedRecordInfo)getSlideshowIterator().peektail();
		if (null != thisRecInfo)
			slideshowPanel().setsmartRecordInfo(prevRecInfo, thisRecInfo, nextRecInfo);
	}

	public void doPlayReverse()
	{
		int i = 0;
	}

	public void doDoStop()
	{
		int i = 0;
	}

	public void doDoPause()
	{
		int i = 0;
	}

	public void doPlayForward()
	{
		int i = 1;
	}

	public void doGoToNext()
	{
		MOMCFetchedRecordInfo  prevRecInfo = null;
		MOMCFetchedRecordInfo  thisRecInfo = null;
		MOMCFetchedRecordInfo  nextRecInfo = null;

		// The record being left becomes the previous neighbour once we advance.
		prevRecInfo = (MOMCFetchedRecordInfo)getSlideshowIterator().current();
		if (getSlideshowIterator().hasNext()) 
			thisRecInfo = (MOMCFetchedRecordInfo)getSlideshowIterator().next();
		else {
			// we are cycling back to start
			thisRecInfo = (MOMCFetchedRecordInfo)getSlideshowIterator().head();
			// Moving past the tail wraps to the head, with an audible beep.
			Toolkit.getDefaultToolkit().beep();
		}
		if (getSlideshowIterator().hasNext()) 
			nextRecInfo = (MOMCFetchedRecordInfo)getSlideshowIterator().peeknext();
		else
			nextRecInfo = (MOMCFetchedRecordInfo)getSlideshowIterator().peekhead();
		if (null != thisRecInfo)
			slideshowPanel().setsmartRecordInfo(prevRecInfo, thisRecInfo, nextRecInfo);
	}

	public void doGoToTail()
	{
		MOMCFetchedRecordInfo  thisRecInfo = null;
		MOMCFetchedRecordInfo  prevRecInfo = null;
		MOMCFetchedRecordInfo  nextRecInfo = null;

		// tail() moves the index, so the peekprev call below sees the record just before the tail.
		thisRecInfo = (MOMCFetchedRecordInfo)getSlideshowIterator().tail();
		prevRecInfo = (MOMCFetchedRecordInfo)getSlideshowIterator().peekprev();
		nextRecInfo = (MOMCFetchedRecordInfo)getSlideshowIterator().peekhead();
		if (null != thisRecInfo)
			slideshowPanel().setsmartRecordInfo(prevRecInfo, thisRecInfo, nextRecInfo);
	}
	
	/**
	 * Iterator that can move forwards and backwards over the slideshow records.  It keeps a
	 * simple array of the items encountered so far to track the movement separately from the
	 * base iterator's position.  Text records are skipped unless text objects are displayed.
	 */
	private class _BidirectionalIterator 
	{
		/**
		 * The cache array is created lazily. Index and tail both start at -1, meaning nothing has
		 * been read and the end is unknown.
		 */
		public _BidirectionalIterator(Iterator iterator) 
		{ 
			_baseIterator 	= iterator; 
			_headArray 		= null; // create that when needed
			_headArrayIndex	= -1;
			_headArrayTail 	= -1;
		}
		
		/**
		 * Returns whether there is a next object in the list
		 * @return true if there is a next object, false if not
		 */
		public boolean hasNext() 
		{
			// at the last known record, ask the base iterator
			if ((headArray().size() - 1) == _headArrayIndex)
				return(_baseIterator.hasNext());
			
			return(_headArrayIndex < (headArray().size() - 1));
		}

		/**
		 * Returns whether there is a previous object in the list
		 * @return true if there is a prev object, false if not
		 */
		public boolean hasPrev() { return(_headArrayIndex > 0); }
		
		/**
		 * Returns the head item and moves the current position to it.
		 * @return an MOMCFetchedRecordInfo instance representing the head (and initial record) that the iterator started with
		 */
		public Object head() 
		{
			// set index to head
			if (headArray().size() == 0)
				return(next());
			// With a non-empty cache the head is always index 0, so this only moves the index and
			// reads nothing new.
			_headArrayIndex = 0;
			return(headArray().get(_headArrayIndex));
		}
		
		public Object prev() 
		{
			if (0 == _headArrayIndex)
				return(null);
			
			_headArrayIndex--;
			return(headArray().get(_headArrayIndex));
		}
		
		public Object current() 
		{
			if (-1 == _headArrayIndex)
				return(null);
			
			return(headArray().get(_headArrayIndex));
		}
		
		public Object next() 
		{
			boolean 				itemAdded = false;
			MOMCFetchedRecordInfo 	thisRecInfo = null;
			MOMCFetchedRecordInfo 	nextRecInfo = null;
			boolean 				lastItem = false;
			
			// The base iterator is read only when the index sits on the last cached item.
			// Otherwise the next item comes from the cache, which makes going back and then
			// forward again repeat the same records.
			if ((headArray().size() - 1) == _headArrayIndex) {
				nextRecInfo = null;
				
				while (_baseIterator.hasNext()) {
					thisRecInfo = (MOMCFetchedRecordInfo)_baseIterator.next();
					// Text records are consumed and dropped unless text objects are displayed. A
					// dropped record is never revisited, because the base iterator only moves
					// forward.
					if (getDisplayTextObjects() || (false == thisRecInfo.record().getTypeDescriptor().isTextData())) {
						nextRecInfo = thisRecInfo;
						break;
					}
				}
				if (null != nextRecInfo) {
					headArray().add(nextRecInfo);
					itemAdded = true;
					if (!_baseIterator.hasNext())
						lastItem = true;
				} else {
					// we are at the tail, mark the spot
					_headArrayTail = _headArrayIndex;
				}
			}
			// At the known tail with nothing new, null is returned and the index stays put.
			if ((_headArrayIndex == _headArrayTail) && (!itemAdded))
				return(null);
			_headArrayIndex++;
			// The tail is recorded as soon as the base iterator runs dry. This lets peekprev and
			// peektail wrap without reading again.
			if (lastItem)
				_headArrayTail = _headArrayIndex;
			
			return(headArray().get(_headArrayIndex));
		}
		
		/**
		 * Returns the tail item and moves the current position to it.  If the tail is not known
		 * yet, the remaining records are read until the end of the base iterator.
		 * @return an MOMCFetchedRecordInfo instance representing the tail of the iterator
		 */
		public Object tail() 
		{ 
			// Reading forward until hasNext fails leaves _headArrayTail set by next().
			if (-1 == _headArrayTail) {
				// ensure that the tail is set
				while (this.hasNext())
					this.next();
			}
			_headArrayIndex = _headArrayTail;
			return(headArray().get(_headArrayIndex)); 
		}
		
		public Object peekhead() 
		{ 
			if (headArray().size() == 0)
				return(next());
			return(headArray().get(0)); 
		}
		
		public Object peekprev() 
		{ 
			// At the head, the previous record wraps to the tail, but only once the tail is known;
			// until then the result is null.
			if (_headArrayIndex > 0)
				return(headArray().get(_headArrayIndex - 1)); 
			else if (-1 == _headArrayTail)
				return(null);
			return(headArray().get(_headArrayTail)); 
		}
		
		public Object peeknext() 
		{ 
			boolean 				itemAdded = false;
			MOMCFetchedRecordInfo 	thisRecInfo = null;
			MOMCFetchedRecordInfo 	nextRecInfo = null;
			boolean 				lastItem = false;
			
			// This is the same fetch as next(), but the index is not advanced. The fetched record
			// is cached, so the next call to next() returns it from the array.
			if ((headArray().size() - 1) == _headArrayIndex) {
				nextRecInfo = null;
				
				while (_baseIterator.hasNext()) {
					thisRecInfo = (MOMCFetchedRecordInfo)_baseIterator.next();
					if (getDisplayTextObjects() || (false == thisRecInfo.record().getTypeDescriptor().isTextData())) {
						nextRecInfo = thisRecInfo;
						break;
					}
				}
				if (null != nextRecInfo) {
					headArray().add(nextRecInfo);
					itemAdded = true;
					if (!_baseIterator.hasNext())
						lastItem = true;
				} else {
					// we are at the tail, mark the spot
					_headArrayTail = _headArrayIndex;
				}
			}
			if ((_headArrayIndex == _headArrayTail) && (!itemAdded))
				return(null);
			if (lastItem)
				_headArrayTail = _headArrayIndex + 1;
				 
			return(headArray().get(_headArrayIndex + 1)); 
		}
		
		public Object peektail() 
		{ 
			// This stays null until the end of the base iterator has been reached.
			if (-1 == _headArrayTail)
				return(null);
			return(headArray().get(_headArrayTail)); 
		}
		
		private Iterator 	_baseIterator;		// the base iterator on the set of record info objects
		private ArrayList 	_headArray;			// the array of items we've encountered so far
		private int			_headArrayIndex;	// index of current item
		private int			_headArrayTail;		// index of the last item in the array
		private Object		_currentRecord;
		
		protected ArrayList headArray()
		{
			if (null == _headArray)
				_headArray = new ArrayList();
			return(_headArray);
		}
	}

	/**
	 * Returns whether the sequence controller is displaying text objects as part of the slideshow.
	 * @return true if text objects will be displayed as part of the sequence
	 */
	public boolean getDisplayTextObjects()
	{
		// The first read loads the stored preference, unless _init or setDisplayTextObjects
		// already fixed the value.
		if (false == _displayTextObjectsInitialized)
			loadSlideshowPreference();
		return(_displayTextObjects);
	}

	/**
	 * Sets whether the sequence controller is displaying text objects as part of the slideshow.
	 * @param value if text objects will be displayed as part of the sequence
	 */
	public void setDisplayTextObjects(boolean value)
	{
		// Marking the flag as initialized stops a later preference load from overriding an
		// explicit value.
		_displayTextObjectsInitialized = true; 		
		_displayTextObjects = value;
	}

	public void loadSlideshowPreference()
	{
		MOPreferencesManager 	prefsMgr	= null;
		Preferences				rootPrefs	= null;
		Preferences				seqNode		= null;
		// If any link in the preferences chain is null, the default is kept. The node is read
		// relative to the user preferences root.
		boolean					value		= SEQUENCE_DISPLAY_TEXT_DEFAULT;
		
		prefsMgr = slideshowPanel().uiRealm().preferencesManager();
		if (null != prefsMgr) {
			rootPrefs = prefsMgr.userPreferences();
			if (null != rootPrefs) {
				seqNode = rootPrefs.node(SEQUENCE_NODENAME);
				if (null != seqNode) {
					value = seqNode.getBoolean(SEQUENCE_DISPLAY_TEXT, value);
				}
			}
		}
		
		// Loading always goes through the setter, so later reads skip the preference store.
		setDisplayTextObjects(value);
	}
	
	public void storeSlideshowPreference()
	{
		MOPreferencesManager 	prefsMgr	= null;
		Preferences				rootPrefs	= null;
		Preferences				seqNode		= null;
		
		prefsMgr = slideshowPanel().uiRealm().preferencesManager();
		if (null != prefsMgr) {
			rootPrefs = prefsMgr.userPreferences();
			if (null != rootPrefs) {
				seqNode = rootPrefs.node(SEQUENCE_NODENAME);
				if (null != seqNode) {
					// Because this calls getDisplayTextObjects, the preference is loaded first if
					// it has not been read yet, and the value stored may be the loaded one.
					seqNode.putBoolean(SEQUENCE_DISPLAY_TEXT, getDisplayTextObjects());
				}
			}
		}
	}
	
	/**
	 * Creates an MOMCFetchedRecordCache.  The record set for the fetched 
	 * record cache is empty.  It is expected that the set provided by
	 * the caller will populate the record set.
	 * @return an MOMCFetchedRecordCache
	 */
	protected MOMCFetchedRecordCache createFetchedRecordCache()
	{
		// The cache is returned without a record set. setFetchedRecordCache attaches the selection
		// record set afterwards.
		MOMCFetchedRecordCache	retVal =	new MOMCFetchedRecordCache(
														slideshowPanel().uiRealm(),
														slideshowPanel().connection());
		
		// let the thumbnail cache listen to the native window properties of the slideshow panel
		MOWindowConfigurationFactory.sharedWindowConfiguration().getWindowPropertiesForComponent(slideshowPanel()).addPropertyChangeListener(
				retVal.thumbnailCache().createNativeWindowPropertyChangeListener());
		
		return(retVal);
	}
	
	/**
	 * Creates an MOMCCollectionRecordSet to be used for the sequence administrator fetched record cache.  
	 * It is based on the window controller's record set and holds the slideshow records.
	 * @return an MOMCCollectionRecordSet record set that can be supplied to the sequence administrator's fetched record cache.
	 */
	protected MOMCCollectionRecordSet createSelectionRecordSet()
	{
		// This wraps the slideshow records as a subset of the window controller's record set. It
		// must run after setSlideshowRecords.
		MOMCCollectionRecordSet		retVal		=	new MOMCCollectionRecordSet(
														slideshowPanel().getWindowController().recordSet(), 
														new MOMCRecordInterfaceSet(getSlideshowRecords()));
		
		return(retVal);
	}
	
	/**
	 * Sets the records that the slideshow will fetch record info objects for.
	 * @param ss the set of records that the slideshow can process.
	 */
	protected void setSlideshowRecords(Set ss)
	{
		_slideshowRecords = ss;
	}

	protected void setFetchedRecordCache(MOMCFetchedRecordCache cache)
	{
		// Passing the current cache again does nothing, so its selection record set is not
		// rebuilt.
		if ((_fetchedRecordCache == null) || (_fetchedRecordCache.equals(cache) == false)) 
		{
			if (_fetchedRecordCache != null) 
			{
				// The old cache is detached before its selection record set is dropped. This
				// relies on _selectionRecordSet being non-null whenever a cache is held.
				_fetchedRecordCache.setRecordSet(null);
				_selectionRecordSet.drop();
				_selectionRecordSet = null;
			}
			
			_fetchedRecordCache = cache;
			
			if (cache != null) 
			{
				_selectionRecordSet = createSelectionRecordSet();
				cache.setRecordSet(_selectionRecordSet);
			}
		}
	}
	

	/**
	 * The MOMCSlideshowPanel containing the images.
	 */
	private MOMCSlideshowPanel	_slideshowPanel;	
	
	/**
	 * The set of records that the slideshow iterates over.
	 */
	private Set					_slideshowRecords;			// set of records to slideshow
	
	/**
	 * Bi-directional iterator for traversing forwards or backwards through the slideshow records.
	 */
	private _BidirectionalIterator  _slideshowRecordIterator;
	
	/**
	 * Fetched record cache that maintains the list of records that can be populated by the
	 * fetched record info cache.
	 */
	private MOMCFetchedRecordCache _fetchedRecordCache;
	
	/**
	 * Selection record set that the sequence administrator fetched record cache uses for fetching.
	 */
	private MOMCCollectionRecordSet _selectionRecordSet;	
	
	/**
	 * Whether _displayTextObjects has been set.  If not, the value is loaded
	 * from the preferences on first use.
	 */
	private boolean				_displayTextObjectsInitialized;
	private boolean				_displayTextObjects;			// this is the running value while slideshow is in operation

	private void _init(MOMCSlideshowPanel thePanel)
	{
		_slideshowPanel	= thePanel;
		
		// With phase 1 or 2, the text flag is fixed here and the stored preference is never
		// loaded. Any other value defers to preferences.
		if (1 == __textTestPhase)
		{
			_displayTextObjectsInitialized	= true;
			_displayTextObjects				= true;
		} else if (2 == __textTestPhase) {
			_displayTextObjectsInitialized	= true;
			_displayTextObjects				= false;
		} else {
			_displayTextObjectsInitialized	= false;
			_displayTextObjects				= SEQUENCE_DISPLAY_TEXT_DEFAULT;  // default value
		}
	}

	private int			__textTestPhase = 0;
}
