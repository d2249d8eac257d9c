package com.dalnefen.merlin.client.singleui.movieeditor;

import com.dalnefen.merlin.core.MOMCQueryHitDetailsInterface;
import com.dalnefen.merlin.core.MOMCQueryHitInterface;
import com.dalnefen.merlin.core.MOMCRecordFieldValueAuthorityInterface;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractListModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

/**
 * List model over a hit collection, with a 20-entry FIFO index cache. While the text field's
 * document is loading, edits to it trigger refreshes.
 */
public class MOMCMovieHitsModel extends AbstractListModel {
////////////////////////////////////////////////////////////////////////////////
//// Static
////////////////////////////////////////////////////////////////////////////////
	public static final String TEXT_EXTRACTION_FIELD = "text";


////////////////////////////////////////////////////////////////////////////////
////  Instance - private
////////////////////////////////////////////////////////////////////////////////
	// the cache; maps index to MOMCQueryHitInterface
	private Map _cache = new HashMap();
	
	// the upstream document listener
	private DocumentListener _docListener;
	
	// the primary value authority for the 'text' field - this is the
	// field that we listen to for updates to refresh the list content
	private MOMCRecordFieldValueAuthorityInterface _fieldValueAuthority;
	
	// the hit collection
	private Collection _hitCollection;

	// the hit details for which this model is providing access to data
	private MOMCQueryHitDetailsInterface _hitDetails;

	// the cached indices in the order they were added; oldest first
	private List _cacheOrder = new LinkedList();
	
	// weak ref to this instance
	private WeakReference _weakThis;
	

////////////////////////////////////////////////////////////////////////////////
////  Constructor / Setup
////////////////////////////////////////////////////////////////////////////////
    public MOMCMovieHitsModel() {
    	this(null);
	}

    public MOMCMovieHitsModel(MOMCQueryHitDetailsInterface hitDetails) {
    	_init(hitDetails);
	}


////////////////////////////////////////////////////////////////////////////////
////  MOMCMovieHitsModel implementation
////////////////////////////////////////////////////////////////////////////////
	public MOMCQueryHitDetailsInterface queryHitDetails() {
		return _hitDetails;
	}


////////////////////////////////////////////////////////////////////////////////
////  ListModel implementation
////////////////////////////////////////////////////////////////////////////////
	/**
	 * Returns the # of hits
	 */
    public int getSize() {
		int retVal = 0;
		Collection c = getHitCollection();

		if (c != null){
			retVal = c.size();
		}

		return retVal;
    }
	
    /**
	 * Returns the MOMCQueryHitInterface at the given index, if one exists.
	 */
    public Object getElementAt(int index) {
		MOMCQueryHitInterface hit = getHitAtIndex(index);
		
		if (hit != null){
			return hit;
		}

		return null;
    }
	
    /**
	 * Disconnects this model from listening to updates to the given 
	 * record and its text field.
	 */
    protected void finalize() throws Throwable {
    	setFieldValueAuthority(null);
    	super.finalize();
	}


////////////////////////////////////////////////////////////////////////////////
////  Protected
////////////////////////////////////////////////////////////////////////////////
	/**
	 * Adds a hit at the given index, removing the oldest entry (FIFO) if the
	 * cache size has been reached.
	 */
	protected void addHitToCache(int index, MOMCQueryHitInterface hit){
		if (hit != null){
			// Keeps the cache at getCacheSize() entries or fewer, evicting the oldest index.
			// Re-adding the same index adds a duplicate order entry.
			if (_cache.size()+1 > getCacheSize()){
				_cache.remove(_cacheOrder.get(0));
				_cacheOrder.remove(0);
			}

			Integer indexObj = new Integer(index);
			_cache.put(indexObj,hit);
			_cacheOrder.add(indexObj);
		}
	}
	
	/**
	 * Returns the # of objects storable in this list model's internal
	 * cache.
	 */
	protected int getCacheSize(){
		return 20;
	}
	
	/**
	 * Returns the hit at the given index, if one exists.
	 */
	protected MOMCQueryHitInterface getHitAtIndex(int index){
		// On a cache miss the collection is walked from the start, which is O(index); null results
		// are not cached, so out-of-range lookups walk again each time.
		MOMCQueryHitInterface retVal = (MOMCQueryHitInterface)_cache.get(new Integer(index));
			
		if (retVal == null){
			Collection c = getHitCollection();
			
			if (c != null){
				Iterator iter = c.iterator();

				for (int i=0; i<index && iter.hasNext();i++){
					iter.next();
				}

				// grab the object
				if (iter.hasNext()){
					retVal = (MOMCQueryHitInterface)iter.next();
				}
				
				// add to cache
				addHitToCache(index, retVal);
				iter = null;
			}
		}

		return retVal;
    }
	
	protected Collection getHitCollection(){
		// lazily retrieve the transcript field hits, or use an empty
		// collection if there are no hit details
		if (_hitCollection == null){
			MOMCQueryHitDetailsInterface details = queryHitDetails();

			if (details != null){
				_hitCollection = details.getTranscriptFieldHits();
			} else {
				// An empty immutable list, so getSize is 0 when there are no details.
				_hitCollection = Arrays.asList(new Object[0]);
			}
		}

		return _hitCollection;
	}

	/**
	 * Returns whether the given document is currently loading.
	 */
	protected boolean isDocumentLoading(Document doc){
		Boolean isLoading = (Boolean)doc.getProperty("isLoading");
		return Boolean.TRUE.equals(isLoading);
	}

	/** 
	 * Refreshes, or marks dirty, the list of hits cached by this model (i.e., it
	 * clears the cache and _hitCollection, and causes the JList that works off this
	 * model to redisplays it's entire contents).
	 */
	protected void refreshHitsList(){
		_cache.clear();
		_cacheOrder.clear();
		_hitCollection = null;
		// With an empty collection this fires with the range 0 to -1.
		fireContentsChanged(this, 0, getSize()-1);
	}

	/**
	 * Sets the field value authority of the record's text field; while its
	 * document is loading, this model listens to it and refreshes the hits.
	 */
	protected void setFieldValueAuthority(MOMCRecordFieldValueAuthorityInterface fva) {
		// Identity comparison: re-setting the same authority does nothing. Registration uses the
		// weak reference so the authority does not keep this model alive.
		if (fva != _fieldValueAuthority){
			if (_fieldValueAuthority != null){
				_fieldValueAuthority.getFieldValueDocument().removeDocumentListener(_docListener);
				_fieldValueAuthority.removeFieldDisplayer(_weakThis);
			}

			_fieldValueAuthority = fva;

			if (fva != null){
				fva.addFieldDisplayer(_weakThis);
				Document doc = fva.getFieldValueDocument();
				
				// The listener is attached only if the document is loading at this moment;
				// otherwise no refreshes occur.
				if (isDocumentLoading(doc)){
					fva.getFieldValueDocument().addDocumentListener(_docListener);
				}
			}			
		}
	}


////////////////////////////////////////////////////////////////////////////////
//// private inline classes 
////////////////////////////////////////////////////////////////////////////////
	private class _DocumentListener implements DocumentListener {
		public void changedUpdate(DocumentEvent de) {
			_updateHitsIfLoading(de.getDocument());
		}
		
		public void insertUpdate(DocumentEvent de) {
			_updateHitsIfLoading(de.getDocument());
		}
		public void removeUpdate(DocumentEvent de) {
			_updateHitsIfLoading(de.getDocument());
		}
		
		private void _updateHitsIfLoading(Document doc){
			// The first event after loading ends detaches the listener and the authority.
			if (isDocumentLoading(doc)){
				// force a refresh of our hit-list, since caching is outdated
				// after load (save)
				MOMCMovieHitsModel.this.refreshHitsList();
			} else {
				// stop listening - load (save) is complete (or never started,
				// if doc isn't loading yet)
				MOMCMovieHitsModel.this.setFieldValueAuthority(null);
			}
		}
	}
	
	
////////////////////////////////////////////////////////////////////////////////
////  _init
////////////////////////////////////////////////////////////////////////////////
    private void _init(MOMCQueryHitDetailsInterface hitDetails) {
		// The listener and the weak reference must exist before setFieldValueAuthority uses them
		// below.
		_docListener = new _DocumentListener();
    	_hitDetails = hitDetails;
    	_weakThis = new WeakReference(this);

		if (hitDetails != null){
			setFieldValueAuthority(hitDetails.record().acquireFieldValueAuthorityForField(TEXT_EXTRACTION_FIELD));
		}
    }
}
