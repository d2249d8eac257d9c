/*
 * Plugin controller for a connection document window that answers the "showSlideshow" message,
 * which is enabled only while the window's record set is nonempty. showSlideshow builds the
 * records to show from the current selection and hands them to a lazily created slideshow window
 * controller. The computed set is cached, and a selection listener drops the cache whenever
 * something is selected or deselected. _init registers this controller as a responder and as a
 * selection listener; terminate removes both.
 */
package com.dalnefen.merlin.client.m5SlideshowUI;

import com.dalnefen.app.MOMessageValidationInterface;
import com.dalnefen.app.MOResponderInterface;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordCache;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindow;
import com.dalnefen.merlin.client.kernel.MOMCWindowBasedController;
import com.dalnefen.merlin.client.views.MOMCArchiveSelectionManager;
import com.dalnefen.merlin.client.views.MOMCSelectionInterpreterSupport;
import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCConnectionException;
import com.dalnefen.merlin.core.MOMCRecordSetInterface;
import com.dalnefen.views.selection.MOSelectionEvent;
import com.dalnefen.views.selection.MOSelectionListenerInterface;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class m5SlideshowUIController extends MOMCWindowBasedController 
implements MOMessageValidationInterface, MOResponderInterface, MOMCSlideshowMessageConstants
{
	/**
	 * Only selection and deselection clear the cache; componentSelectionDidUpdate leaves it as is.
	 */
	private class _SelectionListener implements MOSelectionListenerInterface
	{	

        @Override
		public void componentSelectionDidUpdate ( MOSelectionEvent se ) {}
		
		@Override
		public void componentWasDeselected (MOSelectionEvent se)
        {
            _selectedRecordsCache = null;
        }

        @Override
		public void componentWasSelected ( MOSelectionEvent se )
        {
            _selectedRecordsCache = null;
        }
    }
	
    //=============================================================
    // CONSTRUCTORS
    //=============================================================

    public m5SlideshowUIController(MOMCConnectionDocWindow window) throws Exception
    { 
		super(window);
        _init();
	}
	
	//=============================================================
    // OPERATIONS
    //=============================================================
    
    public void showSlideshow( Object sender )
    {
        // getSelectedRecords can return null when fetching fails or is cancelled, in which
        // case there is nothing to show.
        Set selectionSet = getSelectedRecords();
        // A null or empty set means nothing to show, so no slideshow window is touched.
        if (( selectionSet != null ) && ( selectionSet.size() > 0 ))
        {
            getSlideshowWindowController().showSlideshowForWindow( selectionSet );
        }
    }
    
    public boolean areThereRecordsToShow()
    {
        boolean retVal = false;
        
        // Validation uses the window controller's record set, while getSelectedRecords reads the
        // fetched record cache's record set.
        MOMCRecordSetInterface rs = getWindowController().recordSet();
        if (( rs != null ) && ( rs.size() > 0 ))
            retVal = true;
            
        return retVal;
    }
    
    //=============================================================
    // ACCESSING
    //=============================================================
	
	public Set getSelectedRecords()
	{
        // A null cache also covers an earlier null result, so a failed or cancelled fetch is
        // retried on the next call.
        if ( _selectedRecordsCache == null )
        {
            MOMCArchiveSelectionManager selMgr = selectionManager();
            Set selectionSet = selMgr.selectedItems();
            
            MOMCFetchedRecordCache recordCache = getWindowController().fetchedRecordCache();
            MOMCRecordSetInterface rs = recordCache.getRecordSet();
            // The index of the last record, for example 9 for a set of 10 records, or -1 for an
            // empty set.
            int lastIndex = rs.size() - 1;
            
             // SINGLE SELECTION? You have to do some fancy parsing here, to get the right contextual selection.
            Collection retVal = null;
            
            switch( selectionSet.size() )
            {
                // With nothing selected, every record from index 0 through the last becomes the
                // slideshow. A cancelled fetch leaves retVal null, and a connection error is
                // printed and also leaves it null.
                case 0: // No selection, so run the selection from the beginning to the end of the table.
                    try
                    {
                        MOMCFetchedRecordInfo firstRec = recordCache.fetchRecordAtIndex(0);
                        MOMCFetchedRecordInfo lastRec = recordCache.fetchRecordAtIndex(lastIndex);
                        MOMCSelectionInterpreterSupport interpreterSupport = new MOMCSelectionInterpreterSupport(selMgr);
                        Collection recs = interpreterSupport.getRecordsFromRecordToRecord(firstRec, lastRec);
                        retVal = recs;
                    }
                    catch (MOMCCanceledException e) { }
                    catch (MOMCConnectionException ce)
                    { ce.printStackTrace(); }
                    
                    break;
                    
                // Builds two ranges: head runs from the selected record to the last record, and
                // tail runs from the first record up to the selected one. This way records above
                // the selection are kept rather than lost. If selectedRecordInfo is null, head
                // starts at index 0. Any exception here yields null, so nothing is shown.
                case 1: // It may be that we have a single selection, but there may be prior unselected records above.
                    try
                    {
                        MOMCFetchedRecordInfo firstRec =  selMgr.selectedRecordInfo();
                        if (firstRec == null)
                          {
                            firstRec = recordCache.fetchRecordAtIndex(0);
                          }

                        MOMCFetchedRecordInfo lastRec = recordCache.fetchRecordAtIndex(lastIndex);
                        MOMCSelectionInterpreterSupport interpreterSupport = new MOMCSelectionInterpreterSupport(selMgr);
                        Collection head = interpreterSupport.getRecordsFromRecordToRecord(firstRec, lastRec);
                        
                        firstRec = recordCache.fetchRecordAtIndex(0);
                        lastRec =  selMgr.selectedRecordInfo();
                        Collection tail = interpreterSupport.getRecordsFromRecordToRecord(firstRec, lastRec);
                        // Drops the selected record from tail so that it appears in only one of
                        // the two ranges.
                        tail.remove(lastRec);
                        // LinkedHashSet keeps the fetched order and drops duplicates before both
                        // halves go into MOMCSlideShowConsolidatedSet.
                        Set headSet = new LinkedHashSet ( head.size() );
                        headSet.addAll(head);
                        Set tailSet = new LinkedHashSet ( tail.size() );
                        tailSet.addAll(tail);

                        retVal = new MOMCSlideShowConsolidatedSet (headSet, tailSet);
                    }
                    catch (Exception ie)
                    { retVal = null; }
                    
                    break;
                    
                // Two or more selected items are used as is; that set is already a Set, so the
                // check below leaves it uncopied.
                default: // Greater than 1 object is selected, so that's our set. Run with it!
                    retVal = selectionSet;
                    break;
            }

            // A non-Set collection, such as the range from the no-selection case, is copied into a
            // LinkedHashSet that keeps its order.
            if ((retVal != null) && (!(retVal instanceof Set)))
              {
                Set set = new LinkedHashSet (retVal.size());
                set.addAll(retVal);
                retVal = set;
              }
            _selectedRecordsCache = (Set) retVal;
        }
        
        return _selectedRecordsCache;
    }
	
	private Set _selectedRecordsCache;
    
    public MOMCSlideshowWindowController getSlideshowWindowController()
    { 
        // Created once and reused for every slideshow shown from this document window.
        if ( null == _slideshowWindowController )
            _slideshowWindowController = new MOMCSlideshowWindowController( connectionDocWindow() );
        return _slideshowWindowController;
    }
    
    public Object nextResponder()
    {
        return _nextResponder;
    }
    
    public void setNextResponder( Object responder )
    {
        _nextResponder = responder;
    }
    
    /**
     * Every message other than "showSlideshow" is reported valid.
     */
    public boolean validateMessage( String message )
    {
        boolean retVal = true;
        
        if ( "showSlideshow".equals(message) )
            retVal = areThereRecordsToShow();
        
        return retVal;
    }
    
    @Override
    public void terminate()
    {
        // Undoes both registrations made in _init before the superclass terminates.
        connectionDocWindow().removeResponder( this );
        selectionManager().removeSelectionListener( _selectionListener );
        super.terminate();
    }
    
    //=============================================================
    // IMPLEMENTATION
    //=============================================================
    
    protected int getMaxSelectedRecords ()
    { return 100; }

    protected int getMinSelectedRecords ()
    { return 0; }
    
    //=============================================================
    // INITIALIZATION
    //=============================================================

    private void _init()
    {
        // Registration as a responder and as a selection listener is what lets the selection cache
        // be invalidated from this point on.
        connectionDocWindow().addResponder(this);
        _selectionListener = new _SelectionListener();
        selectionManager().addSelectionListener( _selectionListener );
    }
    
    //=============================================================
    // INSTANCE VARIABLES
    //=============================================================
	private Object _nextResponder;
	private _SelectionListener _selectionListener;
    private MOMCSlideshowWindowController _slideshowWindowController;
}
