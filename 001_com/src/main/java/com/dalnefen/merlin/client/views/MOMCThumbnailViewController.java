/*
 * Manages one thumbnail bulk scroll view for one workspace. At construction it hides the view,
 * sizes the view's cache from user preferences, and puts itself in as the owner's delegate while
 * keeping the owner's previous delegate as its own. Next and previous record requests go to a
 * record navigation provider when one is set; otherwise they move the selection by one model index
 * through selectRecordInDirection. The notification hooks act only when the notification's
 * "target" realm or "object" workspace matches this controller, and then refresh, repaint, reveal,
 * show or hide the view. Drop configuration shows an insertion marker only for drag-and-drop views
 * whose model has a project and is sorted by "relevance".
 */
package com.dalnefen.merlin.client.views;

import com.dalnefen.app.MOMutableDelegateInterface;
import com.dalnefen.app.MONotification;
import com.dalnefen.app.MOResponderInterface;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.fetchers.MOMCFieldUseDescriptorInterface;
import com.dalnefen.merlin.core.MOMCProjectNodeInterface;
import com.dalnefen.merlin.core.MOMCRecordSetInterface;
import com.dalnefen.views.MOBulkScrollModelInterface;
import com.dalnefen.views.MOItemUnavailableException;
import com.dalnefen.views.selection.MOSelectionManager;

import java.util.Map;
import java.util.prefs.Preferences;

import javax.swing.JComponent;

public class MOMCThumbnailViewController extends MOUIRealmOwner implements

MOMCViewNotificationConstants,
		MOMutableDelegateInterface,
		MOResponderInterface
{
    /**
     * Key read from the thumbnail preferences node by getCacheSizeFactor.
     */
    public static final String  CACHE_SIZE_PROP = "cachePages";
    /**
     * Name of the child node under the user preferences that holds thumbnail view settings.
     */
    public static final String  THUMBNAIL_VIEW_PREFS_PATH = "thumbnailBulkScrollView";
    /**
     * Added to the current index in selectRecordInDirection, so -1 steps back one item and 1 steps
     * forward one item.
     */
    public static final int PREVIOUS_DIR = -1;
    public static final int NEXT_DIR = 1;
    
	public MOMCThumbnailViewController(
			MOUIRealm uiRealm,
			MOMutableDelegateInterface owner,
			MOMCThumbnailBulkScrollView view,
			MOMCWorkspaceInterface workspace)
	{
		super(uiRealm);
		// Runs after super so that uiRealm() is available to the preferences lookup done during
		// _init.
		_init(owner, view, workspace);
	}

	public MOMCFieldUseDescriptorInterface getFieldUseDescriptor() { return thumbnailView().getFieldUseDescriptor(); }
	public MOMCArchiveSelectionManager selectionManager() { return (MOMCArchiveSelectionManager) thumbnailView().selectionManager(); }

	public MOMCThumbnailBulkScrollView thumbnailView() { return _thumbnailView; }

	public MOMCRecordNavigationProviderInterface getRecordNavigationProvider()
	{
		return _recordNavProvider;
	}

	public void setRecordNavigationProvider(MOMCRecordNavigationProviderInterface provider)
	{
		_recordNavProvider = provider;
	}

	/**
	 * The view counts as on screen when it is attached to a root pane; with no view the answer is
	 * false.
	 */
	public boolean isThumbnailViewOnScreen()
	{
		boolean retVal = false;

		JComponent view = thumbnailView();

		if (view != null) {
			retVal = (view.getRootPane() != null);
		}

		return retVal;
	}

	/**
	 * Returns null when the view's model is not a MOMCThumbnailModel.
	 */
	public MOMCThumbnailModel thumbnailModel()
	{
		MOBulkScrollModelInterface model = thumbnailView().model();

		if (MOMCThumbnailModel.class.isInstance(model)) {
			return (MOMCThumbnailModel) model;
		}

		return null;
	}

	public MOMCWorkspaceInterface workspace()
	{
		return _workspace;
	}

	/**
	 * Revalidate schedules a layout only when the view sits in a top-level window; when it is
	 * detached, invalidate just marks its layout as stale.
	 */
	public void updateThumbnailView()
	{
		JComponent comp = thumbnailView();

		if (comp.getTopLevelAncestor() != null) {
			comp.revalidate();
		}
		else {
			comp.invalidate();
		}
	}

	/**
	 * Steps from the selected record's index, or from the view's most recently selected index when
	 * the cache isn't required and nothing is selected. With index 4 and NEXT_DIR the target is 5;
	 * with 5 items that is out of range and the method returns false. It returns true only when a
	 * new item is selected.
	 */
	public boolean selectRecordInDirection(int direction,
			boolean requireItemInCache,
			boolean retainSelectedItems)
	{
		MOMCThumbnailBulkScrollView view = thumbnailView();
		MOMCArchiveSelectionManager selMgr = selectionManager();
		Object newSelection = null;

		int index = -1;

		try {
			MOMCFetchedRecordInfo refObj = selMgr.selectedRecordInfo();
			
			if (refObj != null)
				index = refObj.index();
			
			if (!requireItemInCache && (index < 0)) {
				index = view.getMostRecentlySelectedIndex();
			}

			// There is no index to step from, so only the last selection is scrolled into view and
			// no move is reported.
			if (index < 0) {
				// leave it at that.
				int mostRecentlySelectedIndex = view
						.getMostRecentlySelectedIndex();

				view.scrollToRevealItem(mostRecentlySelectedIndex);

				return false;
			}
			index+=direction;
			int limit = view.model().getItemCount();
			if (index < 0)
					return false;
			if (index >= limit)
					return false;
			
			newSelection = view.model().getItem(index);
		} catch (MOItemUnavailableException iue) {
			return false;
		}

		// A null item is an uncached slot; unless the cache is required, a PendingItem holding the
		// record set and index stands in for it.
		if (newSelection == null) {
			if (requireItemInCache) {
				return false;
			}
			else if (index >= 0) {
				newSelection = new MOMCArchiveSelectionManager.PendingItem(selMgr
						.fetchedRecordCache().getRecordSet(), index);
			}
		}

		if (newSelection != null) {
			view.scrollToItem(newSelection);

			// When retainSelectedItems is false the new item replaces the selection; when it is
			// true the new item is added to it.
			if (!retainSelectedItems) {
				selMgr.removeSelectedItems(selMgr.selectedItems());
			}

			selMgr.addSelectedItem(newSelection);

			return true;
		}

		return false;
	}
	
	public void nextRecord(Object sender)
	{
		MOMCRecordNavigationProviderInterface navProvider =
				getRecordNavigationProvider();
		
		if (navProvider != null) {
			// The provider takes precedence over local index stepping; 0 is passed as its
			// argument.
			navProvider.presentNextRecord(0);
		}
		else {
			selectRecordInDirection(NEXT_DIR, false, false);
		}
	}
	
	public void previousRecord(Object sender)
	{
		MOMCRecordNavigationProviderInterface navProvider =
				getRecordNavigationProvider();
		
		if (navProvider != null) {
			navProvider.presentPreviousRecord(0);
		}
		else {
			selectRecordInDirection(PREVIOUS_DIR, false, false);
		}
	}
	
	/**
	 * Refreshes the database cache that sits beneath the model's fetched record cache.
	 */
	public void refreshThumbnails(Object sender)
	{
		thumbnailModel().fetchedRecordCache().databaseCache().refresh();
	}
	
	/**
	 * The default is 1.5 and a stored preference overrides it; a stored value of 0 or -1 falls
	 * back to the view's own factor.
	 */
	public float getCacheSizeFactor()
	{
		float retVal = 1.5f;
		Preferences node = getThumbnailViewPrefsNode();
		
		if (node != null) {
			retVal = node.getFloat(CACHE_SIZE_PROP, retVal);
		}
		
		if (retVal <= 0.0f) {
			retVal = thumbnailView().cacheSizeFactor();
		}
		
		return retVal;
	}
	
	// ------------------------------------------------------------------
	// notification hooks
	// ------------------------------------------------------------------

	public void recordOrderDidChange(MONotification notification)
	{
		// Acts only when this realm is a descendant of the notification's target realm.
		if (isNotificationForRealm(notification)) {
			configureViewForDrop();
			
			refreshView();
		}
	}
		
	public void recordsDidChange(MONotification notification)
	{
		if (isNotificationForRealm(notification)) {
			thumbnailView().repaint();
		}
	}
	
	/**
	 * Ignored while the view is off screen; the item to reveal is under the "object" key.
	 */
	public void revealRecordRequested(MONotification notification)
	{
		if (isNotificationForRealm(notification) &&
				isThumbnailViewOnScreen()) {
			Map info = notification.info();
			Object rec = info.get("object");
			
			if (rec != null) {
				thumbnailView().scrollToItem(rec);
			}
		}
	}
		
	public void databaseViewWasActivated(MONotification notification)
	{
		if (isNotificationForRealm(notification)) {
			configureViewForDrop();
			
			refreshView();
		}
	}

	public void workspaceDidDeactivate(MONotification notification)
	{
		// Workspaces are matched by identity.
		if (isNotificationForWorkspace(notification)) {

			thumbnailView().setVisible(false);
		}
	}

	/**
	 * Restores the view for the workspace. It finds the last selection, unwraps fetched record
	 * info to its renderable so the view can scroll to it, shows the view, scrolls, invalidates
	 * the view's cache and reapplies the drop configuration.
	 */
	public void workspaceWillActivate(MONotification notification)
	{
		if (isNotificationForWorkspace(notification)) {
			MOMCThumbnailBulkScrollView view = thumbnailView();
			MOSelectionManager selMgr = view.selectionManager();
			Object lastSelected;
			
			if (selMgr instanceof MOMCArchiveSelectionManager) {
				lastSelected = ((MOMCArchiveSelectionManager) selMgr).selectedRecordInfo();
			}
			else {
				lastSelected = view.selectionManager().lastSelectedItem();
			}

			if (MOMCFetchedRecordInfo.class.isInstance(lastSelected)) {
				lastSelected = ((MOMCFetchedRecordInfo) lastSelected).getRenderable();
		}

			view.setVisible(true);
			view.scrollToItem(lastSelected);
			view.invalidateCache();
			configureViewForDrop();
		}
	}

	// ------------------------------------------------------------------
	// 'MOMutableDelegateInterface' Implementation
	// ------------------------------------------------------------------

	public Object delegate()
	{
		return _delegate;
	}

	public void setDelegate(Object delegate)
	{
		// _init sets this to the owner's previous delegate.
		_delegate = delegate;
	}

	// ------------------------------------------------------------------
	// 'MOResponderInterface' Implementation
	// ------------------------------------------------------------------

	public Object nextResponder()
	{
		return _nextResponder;
	}

	public void setNextResponder(Object responder)
	{
		_nextResponder = responder;
	}

	// ------------------------------------------------------------------
	// Implementation
	// ------------------------------------------------------------------

	protected void configureViewForDrop()
	{
		// Views that are not drag-and-drop views are left unchanged.
		MOMCThumbnailBulkScrollView view = thumbnailView();

		if (MOMCDnDThumbnailBulkScrollView.class.isInstance(view)) {
			MOMCThumbnailModel model = thumbnailModel();
			MOMCRecordSetInterface rs = model.getRecordSet();
			MOMCProjectNodeInterface proj = model.getProject();
			MOMCDnDThumbnailBulkScrollView dndView =
					(MOMCDnDThumbnailBulkScrollView) view;

			// The marker is shown only when the model has a project and its record set is sorted
			// by the "relevance" field.
			if ((null != proj) && "relevance".equals(rs.getSortField())) {
				dndView.setDisplayInsertionMarker(true);
			} else {
				dndView.setDisplayInsertionMarker(false);
			}
		}
	}

	protected Preferences getThumbnailViewPrefsNode()
	{		
		Preferences userPrefs = uiRealm().preferencesManager().userPreferences();

		// Preferences.node creates the child node if it does not exist yet.
		return userPrefs.node(THUMBNAIL_VIEW_PREFS_PATH);
	}

	protected boolean isNotificationForRealm(MONotification n) {
		boolean retVal = false;
		// The target realm is read from the notification's "target" key.
		MOUIRealm otherRealm = (MOUIRealm)n.info().get("target");
		return uiRealm().isDescendantOf(otherRealm);
	}
	protected boolean isNotificationForWorkspace(MONotification n) {
		MOMCWorkspaceInterface object = (MOMCWorkspaceInterface)n.info().get("object");
		return object == workspace();
	}

	/**
	 * Marks the layout stale, schedules a new layout, then a repaint.
	 */
	protected void refreshView()	{
		MOMCThumbnailBulkScrollView view = thumbnailView();
		view.invalidate();
		view.revalidate();
		view.repaint();
	}

	/**
	 * The view must be assigned before getCacheSizeFactor runs, because that method may read the
	 * view's own factor. The owner's current delegate is captured before this controller replaces
	 * it, which chains the two delegates.
	 */
	private void _init(
		MOMutableDelegateInterface owner,
		MOMCThumbnailBulkScrollView view,
		MOMCWorkspaceInterface workspace)
	{
		_thumbnailView = view;
		_workspace = workspace;
		_thumbnailView.setVisible(false);
		_thumbnailView.setCacheSizeFactor(getCacheSizeFactor());
		
		if (owner != null) {
			setDelegate(owner.delegate());
			owner.setDelegate(this);
		}
		
		configureViewForDrop();
	}

	// ------------------------------------------------------------------
	// Instance Variables
	// ------------------------------------------------------------------

	private Object _delegate;
	/**
	 * Link in the responder chain; it is only stored and returned.
	 */
	private Object _nextResponder;
	/**
	 * When null, record navigation falls back to selectRecordInDirection.
	 */
	private MOMCRecordNavigationProviderInterface _recordNavProvider;
	private MOMCThumbnailBulkScrollView _thumbnailView;
	private MOMCWorkspaceInterface _workspace;
}
