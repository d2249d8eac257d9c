package com.dalnefen.merlin.client.singleui;

import com.dalnefen.app.MOMutableDelegateInterface;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordCache;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.fetchers.MOMCFieldUseDescriptorInterface;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.kernel.MOMCResponderMessageConstants;
import com.dalnefen.merlin.client.views.MOMCArchiveSelectionManager;
import com.dalnefen.merlin.client.views.MOMCRecordNavControl;
import com.dalnefen.merlin.client.views.MOMCRecordNavigationProviderInterface;
import com.dalnefen.merlin.client.views.MOMCThumbnailList;
import com.dalnefen.merlin.client.views.MOMCThumbnailListScrollPane;
import com.dalnefen.merlin.client.views.MOMCThumbnailViewControllerInterface;
import com.dalnefen.merlin.client.views.MOMCWorkspaceInterface;
import com.dalnefen.merlin.core.MOMCRecordSetInterface;
import com.dalnefen.views.selection.MOSelectionEvent;
import com.dalnefen.views.selection.MOSelectionListenerInterface;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

/**
 * The MOMCSingleThumbnailViewController is responsible
 * for updating the record navigation buttons when the
 * selection state changes.
 */
public class MOMCSingleThumbnailViewController
	extends MOUIRealmOwner
	implements	MOMCThumbnailViewControllerInterface,
				MOMCResponderMessageConstants
{
		
	public MOMCSingleThumbnailViewController(
						MOMCDatabaseViewWindowControllerInterface winController,
						MOMutableDelegateInterface owner,
						MOMCThumbnailList view,
						MOMCWorkspaceInterface workspace) {
		// The selection manager is taken from the window controller once, here; later changes to
		// the window controller's manager are not seen.
		super(winController.uiRealm());

		_winController = winController;
		_selectionManager = winController.archiveSelectionManager();
		_thumbnailView = view;

		_navControl = createRecordNavControl();
		configureRecordNavControl(_navControl);
		configureThumbnailView(view, _selectionManager, _navControl);
		
		// Inserts this controller into the owner's delegate chain: it takes over the owner's
		// previous delegate and becomes the owner's new delegate.
		if ( owner != null ) {
			setDelegate(owner.delegate());
			owner.setDelegate(this);
		}
	}

	////
	//// Accessors
	////

	/**
	 * Gets the controller for the record navigation
	 * control.
	 */
	public MOMCRecordNavControl getRecordNavControl() {
		return _navControl;
	}
	
	/**
	 * Updates the state of the file navigation control based on the
	 * selection state of the thumbnail view.
	 * <P><B>TODO</B>: rewrite using TV selection only.
	 */
	public void updateNavControlState() {
		// -1 means "no record". The buttons stay disabled and the label stays empty while nothing
		// is selected.
		int index = -1;
		int nextRec = -1;
		int prevRec = -1;

		MOMCArchiveSelectionManager selMgr = getSelectionManager();

		if ( selMgr.hasSelectedRecords() ) {
			MOMCFetchedRecordInfo recInfo = selMgr.selectedRecordInfo();
			if ( recInfo != null ) {
				index = recInfo.index();
			}

			// If record set available, find the next and previous
			// record after the selected record from it
			//
			MOMCFetchedRecordCache cache = selMgr.fetchedRecordCache();
			if ( cache != null ) {
				MOMCRecordSetInterface rs = cache.getRecordSet();
				int rsSize = rs.size();
				// Example: with 10 records and index 9, next stays -1 and previous becomes 8. A
				// selection without a record info keeps index -1, so next becomes 0 whenever the
				// set is not empty.
				if ( index + 1 < rsSize )
					nextRec = index + 1;
				if ( index - 1 >= 0 )
					prevRec = index - 1;
			}
		}

		MOMCRecordNavControl navControl = getRecordNavControl();
		navControl.getNextButton().setEnabled(nextRec >= 0);
		navControl.getPreviousButton().setEnabled(prevRec >= 0);

		// Update the label
		if ( index >= 0 ) {
			// The label is 1-based: index 0 is shown as "1".
			navControl.getRecordIdLabel()
						.setText(new Integer(index+1).toString());
		} else {
			navControl.getRecordIdLabel().setText("");
		}
	}
	
	/**
	 * No field use descriptor is provided here; always returns null.
	 */

	public MOMCFieldUseDescriptorInterface getFieldUseDescriptor() {
		return null;
	}

	public MOMCRecordNavigationProviderInterface getRecordNavigationProvider() {
		return _navProvider;
	}

	public void setRecordNavigationProvider(
						MOMCRecordNavigationProviderInterface provider) {
		_navProvider = provider;
	}

	public JComponent getThumbnailView() {
		return _thumbnailView;
	}

	/**
	 * Moves the thumbnail selection an arbitrary positions away from the current
	 * selection.
	 */
	public boolean selectRecordInDirection(
								int direction,
								boolean requireItemInCache,
								boolean retainSelectedItems) {

		JList view = (JList)getThumbnailView();
		ListSelectionModel selModel = view.getSelectionModel();
		ListModel model = view.getModel();
		Object newSelection = null;
		int index = -1;

		if ( !selModel.isSelectionEmpty() )
			index = selModel.getLeadSelectionIndex();

		if ( index >= 0 ) {
			// $TBD - change this to be dependent on the view layout (row or column oriented).
			//
			index += direction;

			int limit = model.getSize();
			if ( index < 0 )
				return false;
			if ( index >= limit )
				return false;

			// An element inside the list bounds can still be null. Such a slot is treated as not
			// yet fetched.
			newSelection = model.getElementAt(index);
		}

		MOMCArchiveSelectionManager selMgr = getSelectionManager();
		if ( newSelection == null ) {
			if ( requireItemInCache ) {
				return false;
			}
			
			// When the element is missing and caching is not required, a PendingItem is selected
			// instead, pointing at that index in the record set.
			if ( index >= 0 ) {
				newSelection = new MOMCArchiveSelectionManager.PendingItem(
										selMgr.fetchedRecordCache()
													.getRecordSet(),
										index);
			}
		}

		if ( newSelection != null ) {
			view.ensureIndexIsVisible(index);
			// Clears the current selection first unless retainSelectedItems is set, so the new
			// item becomes the only one selected.
			if ( !retainSelectedItems )
				selMgr.removeSelectedItems(selMgr.selectedItems());
			selMgr.addSelectedItem(newSelection);
			return true;
		}
		return false;
	}

	/**
	 * Responder action for selecting the next record in the
	 * thumbnail view.
	 */
	public void nextRecord(Object sender) {
		// A navigation provider, when set, takes over navigation. Otherwise the list selection is
		// moved directly by one position.
		MOMCRecordNavigationProviderInterface navProvider =
												getRecordNavigationProvider();
		if ( navProvider != null ) {
			navProvider.presentNextRecord(0);
		} else {
			selectRecordInDirection(NEXT_DIR, false, false);
		}
	}

	/**
	 * Responder action for selecting the previous record in the
	 * thumbnail view.
	 */
	public void previousRecord(Object sender) {
		MOMCRecordNavigationProviderInterface navProvider =
												getRecordNavigationProvider();
		if ( navProvider != null ) {
			navProvider.presentPreviousRecord(0);
		} else {
			selectRecordInDirection(PREVIOUS_DIR, false, false);
		}
	}

	/**
	 * Forces the thumbnail view to be updated after instructing the
	 * underlying database cache to refresh its display of the archive contents.
	 */
	public void refreshThumbnails(Object sender) {
		_winController.fetchedRecordCache().databaseCache().refresh();
	}

	public Object delegate() {
		return _delegate;
	}

	public void setDelegate(Object delegate) {
		_delegate = delegate;
	}

	////
	//// Setup
	////
	
	/**
	 * Creates and returns the MOMCRecordNavControl used with
	 * the current layout.
	 */
	protected MOMCRecordNavControl createRecordNavControl() {
		return new MOMCRecordNavControl(uiRealm());
	}

	protected void configureRecordNavControl(MOMCRecordNavControl navControl) {
		navControl.getPreviousButton()
			.addActionListener(new _PreviousActionListener());

		navControl.getNextButton()
			.addActionListener(new _NextActionListener());
	}

	protected void configureThumbnailView(
						MOMCThumbnailList view,
						MOMCArchiveSelectionManager selectionManager,
						MOMCRecordNavControl navControl) {
		// Syncronize the paging buttons with the scrollbar position.
		//
		JScrollPane sp = getScrollPaneForView(view);
		// Only the custom scroll pane can keep the paging buttons in step with the scroll bar;
		// plain scroll panes are left alone.
		if ( sp instanceof MOMCThumbnailListScrollPane ) {
			((MOMCThumbnailListScrollPane)sp)
					.setScrollBarCompanion(SwingConstants.LEADING,
					 						navControl);
		}
		
		// Send selection change updates from the selection manager
		// to the record navigation control.
		//
		selectionManager.addSelectionListener(new _SelectionListener());
	}
	
	/**
	 * Returns the scroll pane only when the view sits directly inside a JViewport inside a
	 * JScrollPane, otherwise null.
	 */
	protected JScrollPane getScrollPaneForView(JComponent view) {
		if ( view == null )
			return null;

		Container parent = view.getParent();
		if ( parent instanceof javax.swing.JViewport ) {
			parent = parent.getParent();
			if ( parent instanceof javax.swing.JScrollPane ) {
				return (javax.swing.JScrollPane)parent;
			}
		}
		
		return null;
	}

	/**
	 * Convenience accessor.
	 */
	protected MOMCArchiveSelectionManager getSelectionManager() {
		return _selectionManager;
	}

	////
	//// Support classes
	////

	/**
	 * Event listener for the next button
	 */
	private class _NextActionListener
		implements ActionListener {

		public void actionPerformed(ActionEvent ae) {
			// Sends the message through the responder chain rather than calling nextRecord here,
			// so whichever responder handles it does the work.
			uiRealm().responderContext().rootContext()
				.passMessageFrom("nextRecord", ae.getSource());
		}
	}

	/**
	 * Event listener for the previous button
	 */
	private class _PreviousActionListener
		implements ActionListener {

		public void actionPerformed(ActionEvent ae) {
			uiRealm().responderContext().rootContext()
				.passMessageFrom("previousRecord", ae.getSource());
		}
	}

	/**
	 * A MOMCArchiveSelectionManager listener that updates the record
	 * navigation control when the selection changes.
	 */
	private class _SelectionListener
		implements MOSelectionListenerInterface {
		/**
		 * Only select and deselect events refresh the buttons; other selection updates are
		 * ignored.
		 */
		public void componentSelectionDidUpdate(MOSelectionEvent se) {
		}

		public void componentWasDeselected(MOSelectionEvent se) {
			updateNavControlState();
		}

		public void componentWasSelected(MOSelectionEvent se) {
			updateNavControlState();
		}
	}

	////
	//// Ivars
	////

	private Object _delegate;

	// ivars
	private MOMCRecordNavControl _navControl;
	private MOMCRecordNavigationProviderInterface _navProvider;
	private MOMCArchiveSelectionManager _selectionManager;
	private MOMCThumbnailList _thumbnailView;
	private MOMCDatabaseViewWindowControllerInterface _winController;

	// Movement direction constants
	public static final int PREVIOUS_DIR = -1, NEXT_DIR = 1;
}
