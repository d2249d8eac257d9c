package com.dalnefen.merlin.client.kernel;

import com.dalnefen.app.MOLocalizer;
import com.dalnefen.merlin.client.fetchers.MOMCCollectionRecordSet;
import com.dalnefen.merlin.client.fetchers.MOMCRecordInterfaceSet;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.merlin.core.MOMCRecordSetInterface;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
  * The view containing or initially backed by the currently selected records.
  */

public class MOMCSelectedRecordsDatabaseView extends MOMCAbstractDatabaseView {

	/**
	  * Text for label displayed in the title bar when only one item is being displayed.
	  * @see #updateDocumentTitle
	  */
	public static final String ITEM_TEXT = "specific item";

	/**
	  * Text for label displayed in the title bar when more than one item is being displayed.
	  * @see #updateDocumentTitle
	  */
	public static final String ITEMS_TEXT = "specific items";

	/**
	  * Text for label displayed in the title bar when only one item is being displayed.
	  * @see #updateDocumentTitle
	  */
	public static final String ITEM_FROM_TEXT = "item from";

	/**
	  * Text for label displayed in the title bar when more than one item is being displayed.
	  * @see #updateDocumentTitle
	  */
	public static final String ITEMS_FROM_TEXT = "items from";

	/**
	  * Type identifer for the <code>getTypeIdentifier</code> method: selectedRecords.
	  * @see #getTypeIdentifier
	  */
	public static final String SELECTED_RECORDS_TYPE_IDENTIFIER = "selectedRecords";

	/**
	  * Creates a new instance with the view controller and initial collection of
	  * records.  The <code>parentView</code> from which the selected records are
	  * chosen should also be provided.
	  * @see #getParentDatabaseView
	  * @see #getCollectionRecordSet
	  */
	public MOMCSelectedRecordsDatabaseView(MOMCDatabaseViewWindowControllerInterface winController, MOMCDatabaseViewInterface parentView, Collection selectedRecords) {
		// parentView must be non-null. The trash-search mode is taken from the parent once, at
		// construction.
		super(winController, parentView.isSearchingTrash());
		_init(parentView, selectedRecords);
	}

	/**
	  * Parent database view from which the selected records are chosen.
	  */
	public MOMCDatabaseViewInterface getParentDatabaseView() {
		return _parentDbView;
	}


	/**
	  * The receiver's record set, useful for reorganizing items into categories.
	  */
	public MOMCCollectionRecordSet getCollectionRecordSet() {
		return _collectionRecordSet;
	}


	/** 
	  * Returns the unique type identifier of the receiver class.  Usually this value is set to
	  * the class name.  However, for DatabaseView of a particular type that are not subclasses, 
	  * e.g., SearchResultsDatabaseView, ClipObjectDatabaseView.
	  */
	public String getTypeIdentifier() {
		return SELECTED_RECORDS_TYPE_IDENTIFIER;
	}


	/** 
	  * Sent when view is activated, i.e. becomes the active database view in a controller (will be
	  * first responder).  This is overridden here to update the title.
	  * @see #updateDocumentTitle
	  */
	public void activate() {
		super.activate();
		updateDocumentTitle();
	}

	/**
	  * The record set for the receiver.
	  */
	public MOMCRecordSetInterface getRecordSet() {
		return getCollectionRecordSet();
	}


	/** 
	  * Delete the specified records.  This is overridden here to delete the records
	  * through the parent database view and remove them from the receiver's collection.
	  */
	public void deleteRecords(Set records) {
		// The parent deletes first, then each record is removed from this view's collection.
		getParentDatabaseView().deleteRecords(records);
		Iterator iter = new MOMCRecordInterfaceSet(records).iterator();
		while (iter.hasNext()) {
			MOMCRecordInterface rec = (MOMCRecordInterface) iter.next();
			getCollectionRecordSet().removeRecordFromCollection(rec);
		}
	}

	/**
	  * Update the document title from the <code>DatabaseViewWindowController</code> with
	  * the number of items and the parent view's description.
	  */
	protected void updateDocumentTitle() {
		// Builds "title (N items from parentDesc)". For example, title "Archive", 3 records and
		// parent "Search" give "Archive (3 items from Search)", with the item text localized.
		MOMCDatabaseViewWindowControllerInterface conDoc = getWindowController();
		MOLocalizer l = conDoc.uiRealm().localizer();
		String title = conDoc.title();
		StringBuffer projName = new StringBuffer(255);

		projName.append(title);
		projName.append(" (");
		// Zero uses the plural form, giving "0 items from ...".
		int numItems = getRecordSet().size();

		String parentDesc = getParentDatabaseView().getDescription();
		// A null parent description uses ITEM_TEXT or ITEMS_TEXT instead, giving e.g. "Archive (1
		// specific item)".
		if (parentDesc != null) {
			if (numItems == 1) {
				projName.append("1 ");
				projName.append(l.localize(this, ITEM_FROM_TEXT));
			} else {
				projName.append(numItems + "");
				projName.append(' ');
				projName.append(l.localize(this, ITEMS_FROM_TEXT));
			}
			projName.append(' ');
			projName.append(parentDesc);
		} else {
			if (numItems == 1) {
				projName.append("1 ");
				projName.append(l.localize(this, ITEM_TEXT));
			} else {
				projName.append(numItems + "");
				projName.append(' ');
				projName.append(l.localize(this, ITEMS_TEXT));
			}
		}

		projName.append(')');

		conDoc.setTitle(projName.toString());
	}


	private void _init(MOMCDatabaseViewInterface parentDbView, Collection selectedRecords) {
		_parentDbView = parentDbView;
		// The LinkedHashSet keeps the selection order and drops duplicates. Copying means later
		// changes to the caller's collection do not reach this view.
		Set selectedRecordsCopy = new LinkedHashSet(selectedRecords.size());
		selectedRecordsCopy.addAll(selectedRecords);
		selectedRecordsCopy = new MOMCRecordInterfaceSet(selectedRecordsCopy);
		// wrap existing record set in a collection
		_collectionRecordSet = new MOMCCollectionRecordSet(parentDbView.getRecordSet(), selectedRecordsCopy);
	}


	private MOMCCollectionRecordSet _collectionRecordSet;
	private MOMCDatabaseViewInterface _parentDbView;
}
