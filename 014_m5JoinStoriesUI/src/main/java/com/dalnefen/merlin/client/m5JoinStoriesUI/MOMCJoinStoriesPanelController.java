package com.dalnefen.merlin.client.m5JoinStoriesUI;

import com.dalnefen.app.MOMessageValidationInterface;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.osnative.MOWindowConfigurationFactory;
import com.dalnefen.merlin.client.fetchers.MOMCCollectionRecordSet;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordCache;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.fetchers.MOMCFieldUseDescriptorImpl;
import com.dalnefen.merlin.client.fetchers.MOMCFieldUseDescriptorInterface;
import com.dalnefen.merlin.client.fetchers.MOMCRecordInterfaceList;
import com.dalnefen.merlin.client.fetchers.MOMCRecordInterfaceSet;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewInterface;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.kernel.MOMCResponderMessageConstants;
import com.dalnefen.merlin.client.views.MOMCAbstractDropRecordsAdapter;
import com.dalnefen.merlin.client.views.MOMCArchiveSelectionManager;
import com.dalnefen.merlin.client.views.MOMCRecordListModel;
import com.dalnefen.merlin.client.views.MOMCThumbnailList;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCDatabaseCacheInterface;
import com.dalnefen.merlin.core.MOMCInvalidFieldException;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.merlin.core.MOMCRecordSetInterface;
import com.dalnefen.views.MOPropertyOwner;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;

/**
 * Controls the behavior of a join stories panel (user interface).<p>
 *
 */
public class MOMCJoinStoriesPanelController extends MOPropertyOwner implements MOMessageValidationInterface, MOMCResponderMessageConstants	{

    /**
     * Name of the property in which the records to join are stored.  The property value is
     * a {@link List} of {@link com.dalnefen.merlin.core.MOMCRecordInterface}.
     */
	public static final String RECORDS_TO_JOIN_PROP = "recordsToJoin";
    /**
     * Name of the property in which the destination or target record is currently stored.
     * The property value is a {@link MOMCFetchedRecordInfo}.
     */
	public static final String TARGET_RECORD_INFO_PROP = "targetRecordInfo";
    /**
     * Name of the property that lists the text field to use for joining records together.
     * <code>TEXT_FIELD</code> has a value of <code>text</code>.
     */
	public static final String TEXT_FIELD = "text";
	
	// Instance Variables
    /**
     * <code>true</code> if the records being joined can be deleted, <code>false</code> if they
     * cannot be deleted.
     * 
     */
	private boolean						_canDeleteRecords;
    /**
     * {@link com.dalnefen.merlin.client.fetchers.MOMCCollectionRecordSet} that collects the
     * records to join into a collection.
     * 
     */
	private MOMCCollectionRecordSet		_collectionRecordSet;
    /**
     * Internal action that performs the actual join behavior.
     * 
     */
	private _JoinRecordsAction			_joinRecordsAction;
    /**
     * Panel for allowing the user to join stories together from the user interface.
     * 
     */
	private MOMCJoinStoriesPanel		_joinStoriesPanel;
    /**
     * {@link PropertyChangeListener} that is notified when the properties on a native
     * window change.
     * 
     */
    private PropertyChangeListener      _nativeWinPropsChangeListener;
    /**
     * {@link com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordCache} for the thumbstrip.
     * 
     */
	private MOMCFetchedRecordCache		_recordCache;
    /**
     * {@link List} of records to join.
     * 
     */
	private List						_recordsToJoin;
    /**
     * Selection manager for the records in the thumbstrip.
     * 
     */
	private MOMCArchiveSelectionManager	_selectionManager;
    /**
     * Information about the target record, the record in which to merge all of
     * the other stories.
     * 
     */
	private MOMCFetchedRecordInfo		_targetRecInfo;
    /**
     * Thumbnail model or data model for use with creating the thumbnail associated
     * with a record.
     * 
     */
	private MOMCRecordListModel			_thumbModel;
    /**
     * The scrollable list of thumbnails for the records being joined into a single record.
     * 
     */
	private MOMCThumbnailList			_thumbStrip;
    /**
     * Current user interface realm in which the panel operates.
     * 
     */
	private MOUIRealm					_uiRealm;
    /**
     * Controller for the database view window in which the panel is used.
     * 
     */
	private MOMCDatabaseViewWindowControllerInterface	_winController;
	
	
	/**
	 * Initialize with the user interface realm and controller.
	 *
	 * @param uiRealm user interface realm in which it is used
	 * @param winController user interface controller responsible for it
	 */
	public MOMCJoinStoriesPanelController(MOUIRealm uiRealm, MOMCDatabaseViewWindowControllerInterface winController)	{
		super(uiRealm);
		// Setup lives in _init so the listener that refreshes the joined text is registered as
		// soon as the controller exists.
		this._init(uiRealm, winController);
	}
	
	/**
	 * Returns the user interface realm for this object.
	 *
	 * @return user interface realm
	 */
	public MOUIRealm uiRealm()	{
		return this._uiRealm;
	}
	
	/**
	 * Returns the view controller for this object.
	 *
	 * @return view controller
	 */
	public MOMCDatabaseViewWindowControllerInterface getWindowController()	{
		return this._winController;
	}
	
	/**
	 * Returns the connection in which the panel is being used.
	 *
	 * @return connection in which it is being used
	 */	
	public MOMCConnectionInterface connection()	{
		return this.getWindowController().connection();
	}
	
	/**
	 * Returns descriptor for the field whose text should be joined.
	 *
	 * @return field use descriptor
	 */
	public MOMCFieldUseDescriptorInterface getFieldUseDescriptor()	{
		// A new descriptor is built on each call and always names only the "text" field.
		MOMCFieldUseDescriptorImpl retVal = new MOMCFieldUseDescriptorImpl(new String[] {MOMCJoinStoriesPanelController.TEXT_FIELD});
		return retVal;
	}
	
	/**
	 * Returns whether records can be deleted based on thumbnail selection in the thumbnail strip.
	 *
     * @return <code>true</code> records can be deleted, <code>false</code> records cannot be deleted
	 */
	public boolean canDeleteRecords()	{
		return this._canDeleteRecords;
	}
	
	/**
	 * Updates whether records can be deleted based on thumbnail selection in the thumbnail strip.
	 *
	 * @param flag flag indicating whether records can be deleted
	 */
	public void setCanDeleteRecords(boolean flag)	{
		// The delete button is shown or hidden only when the flag actually changes, so repeated
		// calls with the same value leave the panel untouched.
		if (flag != this._canDeleteRecords)	{
			this._canDeleteRecords = flag;
			this.getJoinStoriesPanel().getDeleteButton().setVisible(flag);
		}
	}
	
	/**
	 * Returns whether user wants to delete the records being joined.
	 *
     * @return <code>true</code> if user wants to delete the records, <code>false</code> if not
	 */
	public boolean wantsToDeleteRecords()	{
		return this.getJoinStoriesPanel().getDeleteButton().isSelected();
	}
	
	/**
	 * Indicates whether user wants to delete the records being joined.
	 *
     * @param flag <code>true</code> if user wants to delete the records, <code>false</code> if not
	 */
	public void setWantsToDeleteRecords(boolean flag)	{
		// The delete choice lives in the button's selected state rather than in a field, so the
		// panel is the single place where the choice is kept.
		if (flag != this.wantsToDeleteRecords())	{
			AbstractButton deleteButton = this.getJoinStoriesPanel().getDeleteButton();
			deleteButton.setSelected(flag);
			deleteButton.invalidate();
			deleteButton.revalidate();
		}
	}
		
	/** Returns the list of records to join.
	  *
	  * @return {@link List} of {@link MOMCRecordInterface} 
	  */
	public List getRecordsToJoin()	{
		// With no list set yet, a fresh empty list is returned each time; adding to it does not
		// change the records to join.
		if (this._recordsToJoin != null)	{
			return this._recordsToJoin;
		}
		//else
		return new ArrayList(1);
	}
	
    /**
     * Sets the list of records to join together.
     *
     * @param records list of records
     */
	public void setRecordsToJoin(List records)	{
        Object recordsObj = records;
        // A plain List is wrapped in a MOMCRecordInterfaceList; a list that already is one is kept
        // as given, so later inserts and removes change the caller's list.
        if  (recordsObj != null &&
            !MOMCRecordInterfaceList.class.isInstance(recordsObj))  {
            recordsObj = new MOMCRecordInterfaceList(records);
        }
        // The old record set, thumbnail model and collection set are dropped before the new list
        // is stored, so the strip never shows the previous records.
        if  (this._recordsToJoin != null)   {
            this.getJoinStoriesCache().setRecordSet(null);
            this.getThumbStrip().setModel(new DefaultListModel());
            this._thumbModel = null;
            this._collectionRecordSet = null;
        }
		this._recordsToJoin = (List)recordsObj;
        if  (recordsObj != null)    {
            this._collectionRecordSet = new MOMCCollectionRecordSet(
                this.getWindowController().recordSet(), (Collection)recordsObj);
            // The collection set is built over the window's record set, limited to the records to
            // join and sorted by "relevance".
            this._collectionRecordSet.setFetchDirection(MOMCRecordSetInterface.FROM_TOP);
            this._collectionRecordSet.setSortField("relevance");
            this.getJoinStoriesCache().setRecordSet(this._collectionRecordSet);
            MOMCFetchedRecordCache cache = this.getJoinStoriesCache();
            this._thumbModel = new MOMCRecordListModel(this.uiRealm(), cache);
            cache.setRecordSet(this._collectionRecordSet);
            this.getThumbStrip().setModel(this._thumbModel);
        }
        // The old value is passed as null so the event always fires, even when the same list is
        // set again; listeners then rebuild the joined text.
        this.firePropertyChange(MOMCJoinStoriesPanelController.RECORDS_TO_JOIN_PROP, null, recordsObj);
	}
	
	/** Returns information about the record in which to put the joined data.
	  *
	  * @return {@link MOMCFetchedRecordInfo} for target record
	  */
	public MOMCFetchedRecordInfo getTargetRecordInfo()	{
		return this._targetRecInfo;
	}
	
	/** Accepts a value for the target record.  After changing the value, properties are updated and a
	 * respective {@link PropertyChangeEvent} is posted.
	  *
	  * @param recInfo {@link MOMCFetchedRecordInfo} for target record
	  */
	public void setTargetRecordInfo(MOMCFetchedRecordInfo recInfo)	{
        // The native window listener is added only once, on the first target set, and never
        // removed here.
        if  ((this._targetRecInfo == null ||
            !this._targetRecInfo.equals(recInfo)))    {
            MOMCFetchedRecordInfo oldInfo = this._targetRecInfo;
            this._targetRecInfo = recInfo;
            if  (this._nativeWinPropsChangeListener == null) {
                this._nativeWinPropsChangeListener = this.getJoinStoriesCache().thumbnailCache().createNativeWindowPropertyChangeListener();
				Component comp = this.getJoinStoriesPanel();
				MOWindowConfigurationFactory.sharedWindowConfiguration().getWindowPropertiesForComponent(comp).addPropertyChangeListener(this._nativeWinPropsChangeListener);
            }
            // The target well is updated before the event fires, so listeners see a well that
            // already shows the new record.
            this.getJoinStoriesPanel().getTargetThumbWell().setRecordInfo(recInfo);
            firePropertyChange(MOMCJoinStoriesPanelController.TARGET_RECORD_INFO_PROP, oldInfo, recInfo);
        }
	}
	
	/**
	 * Accesses the cache of thumbnails associated with the records to merged into a single record.
	 *
     * @return {@link com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordCache}
	 */
	public MOMCFetchedRecordCache getJoinStoriesCache()	{
		if (this._recordCache == null)	{
			this._recordCache = new MOMCFetchedRecordCache(this.uiRealm(), this.connection());
		}
		return this._recordCache;
	}
	
	/**
	 * Accesses the selection manager for use with the thumbnail strip showing the thumbnails
	 * for the records to be joined.
	 *
     * @return {@link MOMCArchiveSelectionManager}
	 */
	public MOMCArchiveSelectionManager getJoinStoriesSelectionManager()	{
		if (this._selectionManager == null)	{
			this._selectionManager = new MOMCArchiveSelectionManager(this.uiRealm(), this.getJoinStoriesCache());
		}
		return this._selectionManager;
	}
	
	/**
	 * Accesses (creating if necessary) the panel on which the records are joined.
	 *
     * @return <code>MOMCJoinStoriesPanel</code> instance
	 */
	public MOMCJoinStoriesPanel getJoinStoriesPanel()	{
		if (this._joinStoriesPanel == null)	{
			this._joinStoriesPanel = new MOMCJoinStoriesPanel(this.uiRealm(), this.getWindowController(), this.getThumbStrip());
			this._joinStoriesPanel.getJoinButton().addActionListener(this._joinRecordsAction);
            this._joinStoriesPanel.setDelegate(this);
            // The panel and its listeners are made once on first use; the join button and the
            // target well are wired only here.
            this._joinStoriesPanel.getTargetThumbWell().addPropertyChangeListener(new _JoinTargetPropertyChangeListener());
		}
		return this._joinStoriesPanel;
	}
	
	/**
	 * Accesses the scrollable list of thumbnails for the records being joined together.
	 *
     * @return {@link MOMCThumbnailList}
	 */
	public MOMCThumbnailList getThumbStrip()	{
		if (this._thumbStrip == null)	{
			// The strip is a single row that wraps vertically, held at 176 pixels high unless a
			// size was set by hand.
			final int MIN_HEIGHT = 176;
			this._thumbStrip = new MOMCThumbnailList(this.uiRealm(), this.getJoinStoriesSelectionManager(), null)	{
			
			public Dimension getPreferredSize()	{
				Dimension retVal = super.getPreferredSize();
				if (!this.isPreferredSizeSet())	{
					retVal.height = MIN_HEIGHT;
				}
				return retVal;
			}
			
			public Dimension getMinimumSize()	{
				Dimension retVal = super.getMinimumSize();
				if (!this.isMinimumSizeSet())	{
					retVal.height = MIN_HEIGHT;
				}
				return retVal;
			}
			};
			
			// Setup our thumbStrip
			this._thumbStrip.setLayoutOrientation(JList.VERTICAL_WRAP);
			this._thumbStrip.setVisibleRowCount(1);
            // Drops are always accepted and the insertion marker is always shown, so dragging
            // works whatever the selection is.
            this._thumbStrip.addDropBehavior(new MOMCThumbnailList.DropBehavior() {
                public boolean isInsertionMarkerVisible(MOMCThumbnailList thumbList) {
                    return true;
                }

                public boolean isDropDestinationReady(MOMCThumbnailList thumbList) {
                    return true;
                }
            });

        // Add augmentation behaviors for drop target verification and processing
        this._thumbStrip.getDropRecordsAdapter().addDropAugmenter(new MOMCAbstractDropRecordsAdapter.IsDropDestinationReadyAugmentationInterface() {
            public boolean isDropDestinationReady(Component dropComponent) {
                return true;
            }
        });

        this._thumbStrip.getDropRecordsAdapter().addDropAugmenter(new MOMCAbstractDropRecordsAdapter.ProcessDropAugmentationInterface() {
            public boolean processInsertionAt(Transferable transferable, Component dropComponent, Point loc) {
                // A drop onto the strip reorders or adds records through insertRecordsToJoinAfter
                // instead of changing the cache directly.
                MOMCAbstractDropRecordsAdapter.RecordInsertionInfo info = MOMCJoinStoriesPanelController.this._thumbStrip.getDropRecordsAdapter().getRecordInsertionInfo(transferable, loc);
                MOMCJoinStoriesPanelController.this.insertRecordsToJoinAfter(info.records, info.atRecord);
                return true;
            }

        });
		}
		return this._thumbStrip;
	}

    /**
     * Inserts the records to join after the specific record.<p>
     * Do not modify the record set without calling this method.
     *
     * @param records records to insert
     * @param after particular record after which to insert the records
     */
    public void insertRecordsToJoinAfter(Collection records, MOMCRecordInterface after)   {
        List recordList = this.getRecordsToJoin();
        MOMCRecordSetInterface rs = this.getActiveRecordSet();
        // Nothing happens when the anchor record is one of the records being moved, because its
        // position would no longer be defined after they are removed.
        if  (recordList != null &&
            rs != null &&
            !records.contains(after))	{
            try	{
                // First remove the records to insert
                MOMCRecordInterface[] insertRecs = (MOMCRecordInterface[])records.toArray(new MOMCRecordInterface[records.size()]);
                for (int i = 0; i < insertRecs.length; i++) {
                    // The moved records are removed first so that duplicates cannot appear and the
                    // anchor index is found after the removal. For example, moving [C] after A in
                    // [A,B,C] gives [A,C,B].
                    recordList.remove(insertRecs[i]);
                }

                // Now add them at their desired position.
                int addAtIndex = 0;
                // A null anchor inserts at the start; an anchor not in the list gives indexOf -1
                // and therefore also index 0.
                if  (after != null) {
                    addAtIndex = recordList.indexOf(after) + 1;
                }
                for (int i = 0; i < insertRecs.length; i++) {
                    recordList.add(addAtIndex, insertRecs[i]);
                    ++addAtIndex;
                }

                // Move the records to their new position in the thumbnail strip cache
                this.getThumbStripRecordCache().removeRecords(insertRecs);
                this.getThumbStripRecordCache().insertRecordsRelativeTo(insertRecs, after, rs.getFetchDirection());
                this.updateRecordSet();

                this.firePropertyChange(MOMCJoinStoriesPanelController.RECORDS_TO_JOIN_PROP, null, recordList);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
        
    /**
	 * Remove records from the list of records to join together.<p>
	 * Do not modify the record set without calling this method.
	 *
     * @param records records to remove
	 */
	public void removeRecordsToJoin(Collection records)	{
		List recordList = this.getRecordsToJoin();
		if (recordList != null)	{
			try	{
				// The records to delete are no longer displayed or included in result
				MOMCRecordInterface[] removeRecs = (MOMCRecordInterface[])records.toArray(new MOMCRecordInterface[records.size()]);
				for (int i = 0; i < removeRecs.length; i++) {
					recordList.remove(removeRecs[i]);
				}
				// The list, the strip cache and the revalidation must change together, in that
				// order, or the strip keeps showing removed records.
				this.getThumbStripRecordCache().removeRecords(removeRecs);
            this.updateRecordSet();

				this.firePropertyChange(MOMCJoinStoriesPanelController.RECORDS_TO_JOIN_PROP, null, recordList);
			}
			catch (Exception e)	{
				e.printStackTrace();
			}
		}
	}
	
    /**
     * Scans the records to join and append their text fields into one field.<p>
     * The <code>records</code> collection is inspected for any records to delete if
     * they are to be deleted after the operation.  If so, then the records are deleted.
     *
     * @param recordsToJoin list of {@link MOMCRecordInterface} to join together
     * @param targetRec record in which to place the joined data
     */
    public void joinRecordsAndStoreInRecord(Collection recordsToJoin, MOMCRecordInterface targetRec)   {
        try {
            // The text stored is what is in the editor, so any edits the user made to the joined
            // text are what get saved.
            String joinedText = this.getTextEditor().getText();
            // A null target, from joinStories with no target set, throws here and ends up in the
            // catch, so nothing is saved or deleted.
            targetRec.setValueForField(this, joinedText, MOMCJoinStoriesPanelController.TEXT_FIELD);
            MOMCConnectionDocRealm.connectionDocRealmForRealm(this.uiRealm()).saveDocument(this);

            // Delete the records if we are supposed to
            if  (this.canDeleteRecords() &&
                this.wantsToDeleteRecords())    {
                // The target is removed from the delete set so the record that receives the joined
                // text is never deleted along with the sources.
                HashSet deleteRecs = new HashSet(recordsToJoin.size());
                deleteRecs.addAll(recordsToJoin);
                deleteRecs.remove(targetRec);
                this.deleteRecords(deleteRecs);
            }

        }
        catch (Exception e)   {
            e.printStackTrace();
            JOptionPane.showMessageDialog(this.getJoinStoriesPanel(), "The stories could not be joined.", "Join Stories", JOptionPane.ERROR_MESSAGE);
        }
    }

    // MOMessageValidationInterface
	public boolean validateMessage(String message)	{
		boolean retVal = true;
		if  ("delete".equals(message) ||
			"removeItem".equals(message) ||
            "deselectAll".equals(message))  {
			// Selection messages are enabled only while something is selected, and selectAll only
			// while there are records; all other messages are always allowed.
			retVal = (this.getJoinStoriesSelectionManager().getSelectedItemCount() > 0);
		}
		else if ("selectAll".equals(message))	{
            retVal = false;
            // Enable selectAll message when the thumbstrip has at least one item
            List recordsToJoin = this.getRecordsToJoin();
            if  (recordsToJoin != null) {
                retVal = recordsToJoin.size() > 0;
            }
		}
		return retVal;
	}

    /**
	 * Handle the delete message from the responder chain.
	 *
	 * @param sender originator of the message
	 */
    public void delete(Object sender)    {
        this.deleteRecords(sender);
    }

    /**
	 * Handle the deleteRecords message from the responder chain.
	 *
	 * @param sender originator of the message
	 */
	public void deleteRecords(Object sender)	{
		// Remove the selected records from the records to join
		MOMCArchiveSelectionManager selMgr = this.getJoinStoriesSelectionManager();
		// Only the selected thumbnails are taken out of the join list; nothing is deleted from the
		// database here.
		Set recs = selMgr.selectedItems();
		if  (recs.size() > 0)	{
			// The selection is copied into a new list first, so removing records cannot change the
			// set that is being iterated.
			this.removeRecordsToJoin(this._copyRecordsToList(new MOMCRecordInterfaceSet(recs)));
		}
	}
	
	/**
	 * Handle the joinStories message from the responder chain.
	 *
	 * @param sender originator of the message
	 */
	public void joinStories(Object sender)	{
        MOMCRecordInterface targetRec = null;
        MOMCFetchedRecordInfo targetInfo = this.getTargetRecordInfo();
        if  (targetInfo != null) {
            targetRec = targetInfo.record();
        }
        this.joinRecordsAndStoreInRecord(this.getRecordsToJoin(), targetRec);
	}
	
	/**
	 * Handle the removeItem message from the responder chain.
	 *
	 * @param sender originator of the message
	 */
	public void removeItem(Object sender)	{
        this.deleteRecords(sender);
	}
	
	/**
	 * Handle the selectAll message from the responder chain.
	 *
	 * @param sender originator of the message
	 */
	public void selectAll(Object sender)	{
		MOMCArchiveSelectionManager selMgr = this.getJoinStoriesSelectionManager();
		selMgr.addSelectedItems(this.getRecordsToJoin());
	}
	
	/**
	 * Handle the deselectAll message from the responder chain.
	 *
	 * @param sender originator of the message
	 */
	public void deselectAll(Object sender)	{
		MOMCArchiveSelectionManager selMgr = this.getJoinStoriesSelectionManager();
		selMgr.removeSelectedItems(selMgr.selectedItems());
	}
	
	// Protected methods
    /**
     * Given a {@link Set} of records, this method deletes them all together.
     *
     * @param recs collection of records to delete
     */
    protected void deleteRecords(Set recs)  {
        // A null or empty set is ignored; otherwise the records are deleted through the window's
        // database view.
        if  (recs != null &&
            recs.size() > 0)    {
            MOMCDatabaseViewInterface dbView = this.getWindowController().getDatabaseView();
            dbView.deleteRecords(recs);
        }
    }

    /**
     * Returns the active record set that uses the join sources as its records or results.
     *
     * @return {@link MOMCRecordSetInterface}
     */
    protected MOMCRecordSetInterface getActiveRecordSet()   {
        return this._collectionRecordSet;
    }

    /**
     * Returns the text component in which the joined text will be rendered.
     *
     * @return {@link JTextComponent}
     */
    protected JTextComponent getTextEditor()  {
        return this.getJoinStoriesPanel().getTextEditor();
    }

    /**
     * Returns the database cache to use to add new records.
     *
     * @return database cache for thumbnail strip
     */
    protected MOMCDatabaseCacheInterface getThumbStripRecordCache()    {
        return this.getJoinStoriesCache().databaseCache();
    }

    /**
     * Lets the desired database cache know that the record set has changed.
     * Problems can occur if this function is not called after making changes
     * to the record set.
     *
     */
    protected void updateRecordSet() {
        this.getJoinStoriesCache().databaseCache().revalidate();
    }

    /**
     * Updates the text editor with the text from the specific records.  The text
     * value is joined together from the text field value of the records.
     *
     * @param recs collection of records whose text should be updated
     */
    protected void updateTextEditorToDisplayJoinedStoriesFrom(List recs)    {
        // An empty or null list clears the editor. Each record's text is followed by a newline, so
        // records A and B give "A\nB\n".
        String joinedText = ""; // Start with something
        if  (recs != null &&
            recs.size() > 0)  {
            StringBuffer joinBuff = new StringBuffer(2048);
            Iterator iter = recs.iterator();
            while (iter.hasNext())    {
                MOMCRecordInterface rec = (MOMCRecordInterface)iter.next();
                try {
                    joinBuff.append(rec.stringValueForField("text"));
                    joinBuff.append('\n');
                }
                catch (MOMCInvalidFieldException ivfe)   {
                    ivfe.printStackTrace();
                }
            }
            joinedText = joinBuff.toString();
        }
        this.getTextEditor().setText(joinedText);
    }
	
	// Inner classes
	private class _JoinRecordsAction extends AbstractAction	{
		public void actionPerformed(ActionEvent ae)	{
			MOMCJoinStoriesPanelController.this.joinStories(this);
		}
	}
	
    private class _JoinSourcePropertyChangeListener implements PropertyChangeListener   {

        public void propertyChange(PropertyChangeEvent pe)    {
            String propName = pe.getPropertyName();
            if (MOMCJoinStoriesPanelController.RECORDS_TO_JOIN_PROP.equals(propName))   {
                // Every change to the records to join rebuilds the editor text, which overwrites
                // anything the user had typed.
                MOMCJoinStoriesPanelController.this.updateTextEditorToDisplayJoinedStoriesFrom((List)pe.getNewValue());
            }
        }

    }

    private class _JoinTargetPropertyChangeListener implements PropertyChangeListener   {

        public void propertyChange(PropertyChangeEvent pe)    {
            String propName = pe.getPropertyName();
            // Only a "recordInfo" change on the target well moves the target; other properties of
            // the well are ignored.
            if ("recordInfo".equals(propName))  {
                MOMCJoinStoriesPanelController.this.setTargetRecordInfo((MOMCFetchedRecordInfo)pe.getNewValue());
            }
        }

    }

	private void _init(MOUIRealm uiRealm, MOMCDatabaseViewWindowControllerInterface winController)	{
		this._uiRealm = uiRealm;
		this._winController = winController;
		this._joinRecordsAction = new _JoinRecordsAction();
        this.addPropertyChangeListener(new _JoinSourcePropertyChangeListener());
	}
	
	private List _copyRecordsToList(Collection records)	{
		// This is a plain copy, so callers may change it while the source collection stays the
		// same.
		ArrayList retVal = new ArrayList(records.size());
		retVal.addAll(records);
		return retVal;
	}
}
