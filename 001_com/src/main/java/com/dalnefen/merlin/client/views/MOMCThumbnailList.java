package com.dalnefen.merlin.client.views;

import com.dalnefen.app.MOContextualMenuKit;
import com.dalnefen.app.MOMessageValidationInterface;
import com.dalnefen.app.MOMutableDelegateInterface;
import com.dalnefen.app.MONotification;
import com.dalnefen.app.MOResponderAction;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordCache;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.fetchers.MOMCFieldUseDescriptorInterface;
import com.dalnefen.merlin.client.fetchers.MOMCThumbnailCache;
import com.dalnefen.merlin.core.MOMCDatabaseCacheInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.views.MOAutoScrollMouseListener;
import com.dalnefen.views.MOAutoScroller;
import com.dalnefen.views.MORenderDelegateInterface;
import com.dalnefen.views.MORenderDelegateOwnerInterface;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BoundedRangeModel;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.ListUI;
import javax.swing.text.Position;

//			=============================================================================
//			MOMCThumbnailList
//			=============================================================================

/**
 *	Merlin view for displaying a set of images in an archive.
 *	MOMCThumbnailList is a JList subclass designed to display
 *	large numbers of images very efficiently.  It must be used
 *	with a MOMCRecordListModel and MOMCThumbnailCellRenderer in
 *	order to realize its potential.
 *	<p>
 *	It also supports a few different input methods like normal
 *	clicking and shift+clicking for doing multiple selections, as
 *	well as paging up and down through paged records.  It can
 *	request a detail view by double clicking an item, hitting the
 *	ENTER key, etc.  MOMCThumbnailList requests details using a
 *	custom notification posted by its "requestDetail" action.
 *	<p>
 *	==== Keys
 *	<table border="1" cellspacing="0" cellpadding="4"
 *		style="border-collapse: collapse; border: 1px solid black;">
 *	<thead><tr><th>Keys</th><th>Behavior</th></tr></thead>
 *	<tbody>
 *	<tr><td>Left</td><td>Moves selection to previous item and
 *		replaces selection.</td></tr>
 *	<tr><td>Shift-Left, Cmd-Left on Mac<br/>Ctrl-Left elsewhere</td>
 *		<td>Moves selection to previous item &mdash; preserving
 *			existing selection.</td></tr>
 *	<tr><td>Right</td><td>Moves selection to next item and
 *		replaces selection.</td></tr>
 *	<tr><td>Shift-Right, Cmd-Right on Mac<br/>Ctrl-Right elsewhere</td>
 *		<td>Moves selection to next item &mdash; preserving
 *			existing selection.</td></tr>
 *	<tr><td valign="top">Page Down</td><td>Moves a single
 *		selection forward by one visible page.</td></tr>
 *	<tr><td valign="top">Page Up</td><td>Moves a single
 *		selection back by one visible page.</td></tr>
 *	<tr><td>Home</td><td>Selects first item.</td>
 *		</tr>
 *	<tr><td>ENTER</td><td>Requests detail view for selection.</td>
 *		</tr>
 *	</table>
 */
public class MOMCThumbnailList
		extends JList
		implements
		MOMCViewNotificationConstants,
		MOMCDragRecordsCapableInterface,
		MOMCDropRecordsCapableInterface,
		MOMCMutableThumbnailSizeOwnerInterface,
		MOMCRecordDisplayerInterface,
		MOMCThumbnailEnhancementsOwnerInterface,
		MOMCViewResponderMessageConstants,
		MORenderDelegateOwnerInterface,
		MOMessageValidationInterface,
		MOMutableDelegateInterface
{
	//	---------------------------------------------------------------------------
	//	Types
	//	---------------------------------------------------------------------------

	////

	/**
	 *	Listener notified after a MOMCThumbnailList has
	 *	navigated home.
	 */
	public interface NavigateHomeListener
			extends NavigationListener {
		/**
		 *	Message sent to listeners to indicate list is handling its
		 *	special key action, after which it has navigated home.
		 */
		void didNavigateHome(MOMCThumbnailList origin);
	}

	////

	/**
	 *	Indicates that an object is interested in being notified of
	 *	navigation events within the thumbnail list.
	 */
	public interface NavigationListener {
	}

	////

	/**
	 *	Interface implemented by objects that participate in
	 *	rendering behaviors for dropping drags into the container.
	 */
	public interface DropBehavior {
		/**
		 *	Asks if the drop destination is ready, relatively,
		 *	from the DropBehavior's point of view.
		 */
		boolean isDropDestinationReady(MOMCThumbnailList origin);

		////

		/**
		 *	Called from the drag adapter's
		 *	shouldShowInsertionMarker() to ask if the DropBehavior
		 *	wants the insertion marker visible based on its criteria.
		 */
		boolean isInsertionMarkerVisible(MOMCThumbnailList origin);
	}

	////

	/**
	 *	Interface implemented by objects that want to paint above
	 *	or below the thumbnail list.
	 */
	public interface Painter {
		/**
		 *	Tells the painter to paint below the thumbnails.  Invoked
		 *	from the list's paintComponent() method.
		 */
		void paintBehind(Graphics g);

		////

		/**
		 *	Tells the painter to paint above the thumbnails.  Invoked
		 *	from the list's paintChildren() method.
		 */
		void paintAbove(Graphics g);
	}

	////

	/**
	 *	Constructor method for new instances.
	 */
	public MOMCThumbnailList(
			MOUIRealm uiRealm,
			MOMCArchiveSelectionManager selManager,
			MOMCFieldUseDescriptorInterface fieldUseDescriptor) {
		// The selection listener must exist before setSelectionModel, because the override
		// attaches it to the new model.
		_realm = uiRealm;
		_selectionListener = new _SelectionListener();
		setSelectionModel(new MOMCThumbnailListSelectionModel(selManager));
		setCellRenderer(new MOMCThumbnailCellRenderer(selManager, fieldUseDescriptor));
		_MouseListener ml = new _MouseListener();
		addMouseListener(ml);
		addMouseMotionListener(ml);
		addMouseListener(new _DrillDownMouseListener());
		_preemptingKeyListener = new _KeyListener();
		// The adapters take the selection manager from the selection model installed just above,
		// so this order must hold.
		_dragAdapter = new _DragRecordsAdapter(uiRealm(), getSelectionManager(), this);
		_dropAdapter = new _DropRecordsAdapter(uiRealm(), getSelectionManager(), this);
		configureContextualMenu();
		configureStyle();
		configureList();
	}

	////

	//	---------------------------------------------------------------------------
	//	Accessors
	//	---------------------------------------------------------------------------

	public static final float DEFAULT_CACHE_SIZE_FACTOR = 3;
	public static final String CACHE_SIZE_PROP = "cachePages";
	public static final String THUMBNAIL_VIEW_PREFS_PATH =
			"thumbnailBulkScrollView";
	public static final String REQUEST_DETAIL_ACTION = "requestDetail";
	public static final int THUMB_PADDING = 2;
	public static final int THUMBNAIL_SIZE_LIMIT = 1024;

	////

	/**
	 *	Returns the gateway object into the system hosting this
	 *	thumbnail list.
	 */
	public MOUIRealm uiRealm() { return _realm; }

	////

	/**
	 *	Touches the model elements around the visible range (or
	 *	around the lead selection if nothing is visible yet) so
	 *	that they get fetched ahead of painting.
	 */
	public void preCacheItems() {
		// Touching elements through the model makes them fetched ahead of painting. The lead
		// selection stands in for the view when nothing is laid out yet.
		int MIN_PRECACHE_COUNT = 8;
		int first = getFirstVisibleIndex();
		int last = getLastVisibleIndex();
		ListModel model = getModel();
		if (first < 0) { first = getLeadSelectionIndex(); }
		if (first < 0) { return; }
		// With no usable last index, a minimum of 8 items is assumed. Example: first 5 gives last
		// 12.
		if (last <= 0) { last = first + MIN_PRECACHE_COUNT - 1; }
		int size = model.getSize();
		// Keeps the range within the model. An empty model gives last 0.
		if (last >= size) {
			last = (size > 0) ? size - 1 : 0;
		}
		for (int i = first; i < last; i++) {
			model.getElementAt(i);
		}
		requestNearbyItems(first, last);
	}

	////

	/**
	 *	Disables the list's prefix type-ahead matching.
	 */
	public int getNextMatch(String prefix, int startIndex, Position.Bias bias) {
		// Always -1, so typing never jumps the selection to a matching item.
		return -1;
	}

	////

	//	---------------------------------------------------------------------------
	//	MOMCMutableThumbnailSizeOwnerInterface Methods
	//	---------------------------------------------------------------------------

	public int getThumbnailSize() {
		return _thumbSize;
	}

	////

	public void setThumbnailSize(int size) {
		setThumbnailSizeWithReductionFlag(size, true);
	}

	////

	/**
	 *	Style/skinning override for the background color of the
	 *	thumbnail cell renderer backing this view.
	 */
	public Color getMissingThumbnailBackground() {
		Color retVal = null;
		ListCellRenderer renderer = getCellRenderer();
		if (renderer instanceof MOMCThumbnailCellRenderer) {
			retVal = ((MOMCThumbnailCellRenderer)renderer)
					.getMissingThumbnailBackground();
		} else {
			retVal = getBackground();
		}
		return retVal;
	}

	////

	public void setMissingThumbnailBackground(Color c) {
		ListCellRenderer renderer = getCellRenderer();
		if (renderer instanceof MOMCThumbnailCellRenderer) {
			((MOMCThumbnailCellRenderer)renderer)
					.setMissingThumbnailBackground(c);
		}
	}

	////

	/**
	 *	Returns true if the thumbnail list should only paint
	 *	painted selections, but nothing else.
	 */
	public boolean getShouldPaintSelectedRowsOnly() {
		return _paintOnlySelections;
	}

	////

	/**
	 *	Sets the thumbnail list so that it will only paint
	 *	selection rows, but nothing else, for optimizing
	 *	drag behavior.
	 */
	public void setShouldPaintSelectedRowsOnly(boolean paintOnlySelections) {
		_paintOnlySelections = paintOnlySelections;
	}

	////

	/**
	 *	Convenience cover for getDragRecordsAdapter().
	 */
	public MOMCAbstractDragRecordsAdapter getDragAdapter() { return _dragAdapter; }

	////

	/**
	 *	Indicates the drag adapter responsible for marshaling
	 *	thumbnail list drag behavior.
	 */
	public MOMCAbstractDragRecordsAdapter getDragRecordsAdapter() {
		return _dragAdapter;
	}

	////

	/**
	 *	Indicates the drop adapter reponsible for marshaling
	 *	thumbnail list drop behavior.
	 */
	public MOMCAbstractDropRecordsAdapter getDropRecordsAdapter() {
		return _dropAdapter;
	}

	////

	//	---------------------------------------------------------------------------
	//	Targeted Mutators
	//	---------------------------------------------------------------------------

	/**
	 *	Tries to ensure that the current lead selection (if
	 *	any) is visible on screen.
	 */
	public void scrollToLeadSelection() {
		if (!isShowing()) { return; }
		ListSelectionModel selModel = getSelectionModel();
		if (selModel.isSelectionEmpty()) { return; }
		int leadIndex = selModel.getLeadSelectionIndex();
		if (leadIndex >= 0) {
			ensureIndexIsVisible(leadIndex);
		}
	}

	////

	/**
	 *	Adds a DropBehavior to the list.
	 */
	public void addDropBehavior(DropBehavior behavior) {
		_dropBehaviors.add(behavior);
	}

	////

	/**
	 *	Removes a DropBehavior from the list.
	 */
	public void removeDropBehavior(DropBehavior behavior) {
		_dropBehaviors.remove(behavior);
	}

	////

	/**
	 *	Returns a list of the currently added NavigationListener
	 *	objects, restricted to instances of the supplied
	 *	subclass of NavigationListener.
	 */
	public NavigationListener[] getNavigationListenersOfType(
			Class type) {
		ArrayList retVal = new ArrayList(_navListeners.size());
		Iterator iter = _navListeners.iterator();
		while (iter.hasNext()) {
			Object l = iter.next();
			if (type.isAssignableFrom(l.getClass())) {
				retVal.add(l);
			}
		}
		return (NavigationListener[])
				retVal
						.toArray(new NavigationListener[retVal.size()]);
	}

	////

	/**
	 *	Adds a NavigationListener to the list.
	 */
	public void addNavigationListener(NavigationListener l) {
		_navListeners.add(l);
	}

	////

	/**
	 *	Removes a NavigationListener from the list.
	 */
	public void removeNavigationListener(NavigationListener l) {
		_navListeners.remove(l);
	}

	////

	/**
	 *	Adds a painter supplying objects that want to paint either
	 *	above or below the thumbnails.
	 */
	public void addPainter(Painter painter) {
		// Removing first prevents duplicates and moves an existing painter to the end, so it
		// paints last.
		_painters.remove(painter);
		_painters.add(painter);
	}

	////

	/**
	 *	Removes a painter.
	 */
	public void removePainter(Painter painter) {
		_painters.remove(painter);
	}

	////

	//	---------------------------------------------------------------------------
	//	MORenderDelegateOwnerInterface Methods
	//	---------------------------------------------------------------------------

	/**
	 *	Forwards the enhancement to the cell renderer.
	 */
	public void addThumbnailEnhancement(MOMCThumbnailEnhancementInterface e) {
		ListCellRenderer renderer = getCellRenderer();
		if (renderer instanceof MOMCThumbnailEnhancementsOwnerInterface) {
			((MOMCThumbnailEnhancementsOwnerInterface)renderer)
					.addThumbnailEnhancement(e);
		}
	}

	////

	/**
	 *	Forwards the enhancement removal to the cell renderer.
	 */
	public void removeThumbnailEnhancement(MOMCThumbnailEnhancementInterface e) {
		ListCellRenderer renderer = getCellRenderer();
		if (renderer instanceof MOMCThumbnailEnhancementsOwnerInterface) {
			((MOMCThumbnailEnhancementsOwnerInterface)renderer)
					.removeThumbnailEnhancement(e);
		}
	}

	////

	/**
	 *	Adds an MORenderDelegateInterface to the list.
	 */
	public void addRenderDelegate(MORenderDelegateInterface delegate) {
		// Same rule as painters: no duplicates, and the latest add paints last.
		getRenderDelegates().remove(delegate);
		getRenderDelegates().add(delegate);
	}

	////

	/**
	 *	Removes an MORenderDelegateInterface from the list.
	 */
	public void removeRenderDelegate(MORenderDelegateInterface delegate) {
		getRenderDelegates().remove(delegate);
	}

	////

	//	---------------------------------------------------------------------------
	//	MOMessageValidationInterface Methods
	//	---------------------------------------------------------------------------

	/**
	 *	Validates record navigation and delete messages against
	 *	the current selection; other messages are always valid.
	 */
	public boolean validateMessage(String message) {
		if ("previousRecord".equals(message)
				|| "nextRecord".equals(message)) {
			ListSelectionModel selModel = getSelectionModel();
			if (selModel.isSelectionEmpty()) { return false; }
			int leadIndex = selModel.getLeadSelectionIndex();
			if ("previousRecord".equals(message)) {
				// Previous is valid only when the lead is past index 0, and next only when the
				// lead is before the last item.
				return leadIndex > 0;
			} else if ("nextRecord".equals(message)) {
				return leadIndex + 1 < getModel().getSize();
			}
		} else if (message.equals("delete")
				|| message.equals("removeItem")) {
			// Delete is enabled only while this list holds permanent focus, something is selected,
			// and a responder for deleteRecords exists.
			return isPermanentFocusOwner()
					&& getSelectionManager().selectedItems().size() > 0
					&& (uiRealm()
					.responderContext()
					.rootContext()
					.findResponderForMessage(this,
							"deleteRecords")
							!= null);
		}
		return true;
	}

	////

	//	---------------------------------------------------------------------------
	//	MOMCViewResponderMessageConstants Methods
	//	---------------------------------------------------------------------------

	/**
	 *	Pass delete/removal message up higher in the responder
	 *	chain.
	 */
	public void delete(Object sender) {
		uiRealm().responderContext().rootContext().passMessageFrom(
				"deleteRecords", sender);
	}

	////

	/**
	 *	Pass delete/removal message up higher in the responder
	 *	chain.
	 */
	public void removeItem(Object sender) {
		delete(sender);
	}

	////

	public void previousRecord(Object sender) {
		ListSelectionModel selModel = getSelectionModel();
		if (selModel.isSelectionEmpty()) { return; }
		int index = selModel.getLeadSelectionIndex() - 1;
		if (index >= 0) {
			selModel.setSelectionInterval(index, index);
		}
	}

	////

	public void nextRecord(Object sender) {
		ListSelectionModel selModel = getSelectionModel();
		if (selModel.isSelectionEmpty()) { return; }
		int index = selModel.getLeadSelectionIndex() + 1;
		if (index < getModel().getSize()) {
			selModel.setSelectionInterval(index, index);
		}
	}

	////

	public void selectAll() {
		ListModel model = getModel();
		int size = model.getSize();
		// An empty model leaves the selection alone.
		if (size <= 0) { return; }
		ListSelectionModel selModel = getSelectionModel();
		selModel.setSelectionInterval(0, size - 1);
	}

	////

	//	---------------------------------------------------------------------------
	//	MOMutableDelegateInterface Methods
	//	---------------------------------------------------------------------------

	/**
	 *	Returns the delegate object.
	 */
	public Object delegate() { return _delegate; }

	////

	/**
	 *	Sets the delegate object.
	 */
	public void setDelegate(Object delegate) {
		_delegate = delegate;
	}

	////

	//	---------------------------------------------------------------------------
	//	Overrides
	//	---------------------------------------------------------------------------

	/**
	 *	A JList, when used in a JScrollPane acting as its
	 *	viewport view, is created using the list's preferred
	 *	size.  If these sizes are smaller than the container,
	 *	we end up with a blank area beside the list.  To avoid
	 *	this, the scrollable viewport size is grown to the
	 *	parent's size along the orientation's minor axis.
	 */
	public Dimension getPreferredScrollableViewportSize() {
		// Negative sizes from the base class are capped before the size is grown to fill the
		// parent.
		Dimension retVal = validateDimension(super.getPreferredScrollableViewportSize());
		JComponent parent = (JComponent)getParent();
		if (parent != null) {
			Insets parentInsets = parent.getInsets();
			if (isVerticalOrientation()) {
				int parentWidth = parent.getWidth() -
						(parentInsets.left + parentInsets.right);
				if (retVal.width < parentWidth) {
					retVal.width = parentWidth;
				}
			} else {
				int parentHeight = parent.getHeight() -
						(parentInsets.top + parentInsets.bottom);
				if (retVal.height < parentHeight) {
					retVal.height = parentHeight;
				}
			}
		}
		return retVal;
	}

	////

	/**
	 *	Returns the opposite value of
	 *	getScrollableTracksViewportWidth().
	 */
	public boolean getScrollableTracksViewportHeight() {
		return !getScrollableTracksViewportWidth();
	}

	////

	/**
	 *	Tracks the viewport width in vertical orientation.
	 */
	public boolean getScrollableTracksViewportWidth() {
		return isVerticalOrientation();
	}

	////

	/**
	 *	Use arbitrary 16 pixel unit increments for now.
	 */
	public int getScrollableUnitIncrement(
			Rectangle visibleRect,
			int orientation,
			int direction) {
		return 16;
	}

	////

	/**
	 *	Returns the rectangle that corresponds to the cell
	 *	bounds of the supplied record in terms of the JList's
	 *	coordinates.  This method respects a negative
	 *	horizontal offset of the list to produce absolute
	 *	location values.
	 */
	public Rectangle getDisplayBoundsForRecord(
			MOMCRecordInterface record) {
		if (record == null) { return null; }
		ListModel listModel = getModel();
		if (!(listModel instanceof MOMCRecordListModel)) {
			return null;
		}
		MOMCRecordListModel recListModel = (MOMCRecordListModel)listModel;
		MOMCFetchedRecordCache cache = recListModel.getRecordCache();
		MOMCFetchedRecordInfo info = cache.infoForRecord(record);
		// Index -1 means the record is not placed in the list, and null is returned.
		int index = info.index();
		if (index >= 0) {
			Rectangle bounds = getCellBounds(index, index);
			Rectangle viewBounds =
					getBounds();
			//	If the view is shifted in the left direction, that
			//	tells us how much we should shift things by.
			if (viewBounds.x < 0) {
				bounds.x -= viewBounds.x;
			}
			return bounds;
		} else {
			return null;
		}
	}

	////

	public void addNotify() {
		super.addNotify();
		//	A JList is often directly used as the viewport view
		//	of a JScrollPane.  In order to work correctly,
		//	we need a reference to the scroll pane, so if it's
		//	accessible from here, cache it.
		Component parent = getParent();
		if (parent instanceof JViewport) {
			parent = parent.getParent();
			if (parent instanceof JScrollPane) {
				JScrollPane sp = (JScrollPane)parent;
				setScrollPane(sp);
			}
		}
	}

	////

	public void doLayout() {
		adjustFixedCellSizeIfNeeded();
		super.doLayout();
		//	Grow the cache if more items are visible at once
		//	than it currently holds.
		int amtToCache = getLastVisibleIndex() - getFirstVisibleIndex() + 1;
		if (amtToCache > getAmountToCache()) {
			setAmountToCache(amtToCache);
		}
	}

	////

	public int getFixedCellWidth() {
		int retVal = super.getFixedCellWidth();
		ListCellRenderer renderer = getCellRenderer();
		if (renderer instanceof MOMCThumbnailCellRenderer) {
			// With the thumbnail renderer, the fixed cell size always follows the renderer's
			// current preferred size, whatever was set.
			retVal = ((Component)renderer).getPreferredSize().width;
		}
		return retVal;
	}

	////

	public int getFixedCellHeight() {
		int retVal = super.getFixedCellHeight();
		ListCellRenderer renderer = getCellRenderer();
		if (renderer instanceof MOMCThumbnailCellRenderer) {
			retVal = ((Component)renderer).getPreferredSize().height;
		}
		return retVal;
	}

	////

	public Dimension getPreferredSize() {
		Dimension retVal = validateDimension(super.getPreferredSize());
		// Only the width is grown to the parent's width. The height stays as computed.
		Component parent = getParent();
		if (parent != null) {
			Dimension parentSize = parent.getSize();
			if (retVal.width < parentSize.width) {
				retVal.width = parentSize.width;
			}
		}
		return retVal;
	}

	////

	public Dimension getMaximumSize() {
		Dimension retVal = super.getMaximumSize();
		// An explicitly set maximum size wins over the computed one.
		if (isMaximumSizeSet()) { return retVal; }
		retVal.width = getMaxWidth();
		retVal.height = getMaxHeight();
		//	We add a bit of padding to the max size value
		//	in order to allow a wrapped flow layout for
		//	the contents
		if (sizeTracksMinorDimension()) {
			Insets insets = getInsets();
			ListCellRenderer cellRenderer = getCellRenderer();
			Component renderComp;
			if (cellRenderer instanceof MOMCThumbnailCellRenderer) {
				renderComp = (MOMCThumbnailCellRenderer)cellRenderer;
			} else {
				renderComp = cellRenderer.
						getListCellRendererComponent(this,
								getPrototypeCellValue(), 0, false, false);
			}
			Dimension compMaxSize = renderComp.getMaximumSize();
			int visRowCount = getVisibleRowCount();
			// Two pixels between each pair of visible rows. When the size tracks the minor
			// dimension, the row count is 1, so this padding is 0.
			int totalPadding = 2 * (visRowCount - 1);
			if (isVerticalOrientation()) {
				// The max width is narrowed to one renderer's max width plus insets only when that
				// is smaller than the current max.
				if (compMaxSize.width < retVal.width - (insets.left + insets.right)) {
					retVal.width = insets.left + insets.right +
							compMaxSize.width + totalPadding;
				}
			} else {
				if (compMaxSize.height < retVal.height - (insets.top + insets.bottom)) {
					retVal.height = insets.top + insets.bottom +
							compMaxSize.height + totalPadding;
				}
			}
		}
		return retVal;
	}

	////

	public void paint(Graphics g) {
		// The cache is paused under this list as requester before painting and resumed after, so
		// no fetching competes with the paint.
		beginPaint(g);
		super.paint(g);
		endPaint(g);
	}

	////

	public void removeNotify() {
		//	Since we cache a reference to the scrollpane, if
		//	it releases us, we should release the reference.
		setScrollPane(null);
		super.removeNotify();
	}

	////

	public void setUI(ListUI compUI) {
		// Installing a UI replaces the input and action maps, so the custom bindings are added
		// again after each UI change.
		super.setUI(compUI);
		configureKeyBindings();
	}

	////

	public void setBounds(int x, int y, int w, int h) {
		// The previous size is read before the call, so the work below runs only on a real change
		// of size.
		Dimension lastSize = getSize();
		Dimension newSize = validateDimension(
				new Dimension(w, h));
		w = newSize.width;
		h = newSize.height;
		super.setBounds(x, y, w, h);
		if (lastSize.width != w || lastSize.height != h) {
			configureCellRendererForViewSize(w, h);
			updateThumbnailSize(getThumbnailSize(), !sizeTracksMinorDimension());
			//	Schedule scrolling to the lead "later" if we don't
			//	have one pending, since we can get multiple calls
			//	to this in a short period of time.
			if (_scrollToLeadTask == null) {
				_scrollToLeadTask = _deferScrollToLead;
				System.err.println("MOMCThumbnailList.setBounds():"
						+ " Scrolling to lead for size changing from "
						+ lastSize + " to width=" + w
						+ " height=" + h);
				SwingUtilities.invokeLater(_scrollToLeadTask);
			}
		}
	}

	////

	/**
	 *	Our scrollpane supports being able to tell it to scroll
	 *	by "rows" and "columns".  We tell it what to do every
	 *	time the orientation changes.
	 */
	public void setLayoutOrientation(int orientationCode) {
		super.setLayoutOrientation(orientationCode);
		JScrollPane sp = getScrollPane();
		if (sp instanceof MOMCThumbnailListScrollPane) {
			((MOMCThumbnailListScrollPane)sp)
					.setOrientation(isVerticalOrientation() ? SwingConstants.VERTICAL
							: SwingConstants.HORIZONTAL);
		}
	}

	////

	public void setModel(ListModel model) {
		super.setModel(model);
		updateThumbnailSize(getThumbnailSize(), !sizeTracksMinorDimension());
	}

	////

	public void setSelectionModel(ListSelectionModel selModel) {
		ListSelectionModel lastModel = getSelectionModel();
		if (lastModel != null) {
			lastModel.removeListSelectionListener(_selectionListener);
		}
		super.setSelectionModel(selModel);
		if (selModel != null) {
			selModel.addListSelectionListener(_selectionListener);
		}
	}

	////

	/**
	 *	Performs the configuration of the JList.
	 */
	protected void configureList() {
		setLayoutOrientation(JList.HORIZONTAL_WRAP);
		//	-1 lets the list wrap as many cells per row as fit.
		setVisibleRowCount(-1);
		// A prototype value makes the cell size come from the renderer, not from each element.
		setPrototypeCellValue(new Object());
		Dimension cellSize = getCellSizeForThumbnailSize(getThumbnailSize());
		setFixedCellWidth(cellSize.width);
		setFixedCellHeight(cellSize.height);
	}

	////

	protected void adjustFixedCellSizeIfNeeded() {
		//	If we're dependent on viewport size, then make sure that
		//	we update our "best" thumbnail size for the current
		//	fixed cell height or width.
		if (sizeTracksMinorDimension()) {
			Dimension cellSize = null;
			if (isVerticalOrientation()) {
				cellSize = new Dimension(getWidth(), 0);
			} else {
				cellSize = new Dimension(0, getHeight());
			}
			if (cellSize != null) {
				int thumbSize = getThumbnailSizeForCellSize(cellSize);
				if (thumbSize > 0) {
					// Passes false so a size derived from the view can only grow the cached
					// thumbnails, never shrink them.
					setThumbnailSizeWithReductionFlag(thumbSize, false);
				}
			}
		}
	}

	////

	/**
	 *	Pauses the database cache and stops fetching while
	 *	painting.
	 */
	protected void beginPaint(Graphics g) {
		ListModel model = getModel();
		if (model instanceof MOMCRecordListModel) {
			MOMCDatabaseCacheInterface dbCache = ((MOMCRecordListModel)model)
					.getRecordCache().databaseCache();
			dbCache.setPaused(this, true);
			dbCache.stopFetching();
		}
	}

	////

	/**
	 *	Configure context kit.
	 */
	protected void configureContextualMenu() {
		//	Tag as 'record' for selection type.
		_contextKit = new MOContextualMenuKit(uiRealm(), this, "record");
	}

	////

	protected void configureCellRendererForViewSize(int w, int h) {
		ListCellRenderer cellRenderer = getCellRenderer();
		if (cellRenderer instanceof MOMCThumbnailCellRenderer) {
			if (isVerticalOrientation()) {
				((MOMCThumbnailCellRenderer)cellRenderer)
						.configureForWidth(w, getThumbnailSize());
			} else {
				((MOMCThumbnailCellRenderer)cellRenderer)
						.configureForHeight(h, getThumbnailSize());
			}
		}
	}

	////

	/**
	 *	Adds custom key bindings so we can work "right".
	 */
	protected void configureKeyBindings() {
		InputMap iMap;
		ActionMap aMap;

		iMap = getInputMap(JComponent.WHEN_FOCUSED);
		iMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false),
				REQUEST_DETAIL_ACTION);

		aMap = getActionMap();
		aMap.put(REQUEST_DETAIL_ACTION, new _RequestDetailAction());
		//	Get key for default "home" keystroke
		Object scrollToHomeCmd =
				iMap.get(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0));
		// The Home action chains to the default Home binding's action, then selects item 0.
		aMap.put(scrollToHomeCmd, new _HomeAction(aMap.get(scrollToHomeCmd)));

		//	Pass the "scrollUp"/"scrollDown" commands on to the
		//	same-named actions of our scroll pane.
		aMap.put("scrollDown", new _PassPageNavigationCommand("scrollDown"));
		aMap.put("scrollUp", new _PassPageNavigationCommand("scrollUp"));

		//	Bindings for delete key
		Action action = new MOResponderAction("delete", this);
		registerKeyboardAction(action, "delete",
				KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), WHEN_FOCUSED);
		registerKeyboardAction(action, "delete",
				KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), WHEN_FOCUSED);
	}

	////

	/**
	 *	Applies the "panel.thumbnail" style to this list.
	 */
	protected void configureStyle() {
		try {
			MOStyleInterface style = MOStyleManager
					.sharedStyleManager().getStyleForPath("panel.thumbnail");
			style.addComponent(this);
		} catch (MOStyleException se) {
			se.printStackTrace();
		}
	}

	////

	/**
	 *	Caches some information about the state of the list
	 *	model so that it can be paused during a scroll gesture.
	 *	Drawing thumbnails is much better when you don't have
	 *	to contend with cache misses and other processing
	 *	overhead.
	 */
	protected ChangeListener createPauseModelChangeListener() {
		HashMap lastState = new HashMap();
		return new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				ListModel model = getModel();
				if (model instanceof MOMCRecordListModel) {
					boolean isAdjusting =
							((BoundedRangeModel)e.getSource()).getValueIsAdjusting();
					Boolean wasAdjusting = (Boolean)lastState.get("valueIsAdjusting");
					// Only changes in the adjusting state pause or resume the model. Steady
					// scroll-bar changes are ignored. Each listener keeps its own last state.
					if (wasAdjusting == null
							|| wasAdjusting.booleanValue() != isAdjusting) {
						setModelPaused(e.getSource(), isAdjusting);
						lastState.put("valueIsAdjusting",
								(isAdjusting) ? Boolean.TRUE : Boolean.FALSE);
						// Painting while paused may have skipped fetches, so the view is repainted
						// once adjusting ends.
						if (!isAdjusting) {
							repaint();
						}
					}
				}
			}
		};
	}

	////

	/**
	 *	Resumes the database cache after painting and requests
	 *	the items around the visible range.
	 */
	protected void endPaint(Graphics g) {
		ListModel model = getModel();
		if (model instanceof MOMCRecordListModel) {
			MOMCDatabaseCacheInterface dbCache = ((MOMCRecordListModel)model)
					.getRecordCache().databaseCache();
			dbCache.setPaused(this, false);
		}
		// Fetching around the view is requested once per paint, after the cache has been resumed.
		requestNearbyItems(getFirstVisibleIndex(), getLastVisibleIndex());
	}

	////

	/**
	 *	Determines the amount we'll cache: the database cache
	 *	size divided by the cache size factor, or the number of
	 *	visible items if the model is not a record list model.
	 */
	protected int getAmountToCache() {
		// Example: a database cache size of 300 with factor 3 gives 100.
		ListModel model = getModel();
		if (model instanceof MOMCRecordListModel) {
			MOMCDatabaseCacheInterface dbCache = ((MOMCRecordListModel)model)
					.getRecordCache().databaseCache();
			int amt = dbCache.getCacheSize();
			amt = (int)(amt / getCacheSizeFactor());
			return amt;
		} else {
			// Without a record list model, the amount is just the number of visible items.
			return getLastVisibleIndex() - getFirstVisibleIndex() + 1;
		}
	}

	////

	protected MOAutoScrollMouseListener getAutoScrollMouseListener() {
		return _autoScrollMouseListener;
	}

	////

	//	---------------------------------------------------------------------------
	//	Preferences Proxies
	//	---------------------------------------------------------------------------

	/**
	 *	Caches the value so that we don't have to keep asking
	 *	the prefs for it.
	 */
	protected float getCacheSizeFactor() {
		// The factor is read from the preferences only once per list. Later preference changes are
		// not seen.
		if (_cacheSizeFactor != null) {
			return _cacheSizeFactor.floatValue();
		}
		float retVal = DEFAULT_CACHE_SIZE_FACTOR;
		Preferences node = getThumbnailViewPrefsNode();
		if (node != null) {
			retVal = node.getFloat(CACHE_SIZE_PROP, retVal);
			// Zero or negative stored values fall back to the default of 3, so the cache amounts
			// never become zero or negative.
			if (retVal <= 0) {
				retVal = DEFAULT_CACHE_SIZE_FACTOR;
			}
		}
		_cacheSizeFactor = new Float(retVal);
		return retVal;
	}

	////

	//	---------------------------------------------------------------------------
	//	Paging Modifications
	//	---------------------------------------------------------------------------

	/**
	 *	Returns the desired cell size for the supplied thumbnail
	 *	size, taken from the renderer's preferred size.
	 */
	protected Dimension getCellSizeForThumbnailSize(int thumbSize) {
		Component comp = getCellRenderer().getListCellRendererComponent(this,
				getPrototypeCellValue(), 0, false, false);
		Dimension retVal = comp.getPreferredSize();
		return retVal;
	}

	////

	protected ChangeListener getHorizontalScrollBarListener() {
		if (_hScrollListener == null) {
			_hScrollListener = createPauseModelChangeListener();
		}
		return _hScrollListener;
	}

	////

	/**
	 *	Approximates max width that a box list would have with
	 *	stacked cells of a fixed cell width.  Provides an over
	 *	estimate that approaches infinity but leaves room to
	 *	breathe.
	 */
	protected int getMaxWidth() {
		// Example: a fixed cell width of 100 gives sz 200 and a max of Integer.MAX_VALUE - 400.
		// That leaves headroom so adding extents or insets does not overflow.
		int sz = 2 * getFixedCellWidth();
		if (sz <= 0) { sz = 512; }
		return Integer.MAX_VALUE - (2 * sz);
	}

	////

	protected int getMaxHeight() {
		int sz = getFixedCellHeight();
		// With no fixed height, 512 is used, so the max is Integer.MAX_VALUE - 1024.
		if (sz <= 0) { sz = 512; }
		return Integer.MAX_VALUE - (2 * sz);
	}

	////

	protected JScrollBar getPrimaryScrollBar(JScrollPane sp) {
		if (sp == null) { return null; }
		if (isVerticalOrientation()) {
			return sp.getVerticalScrollBar();
		} else {
			return sp.getHorizontalScrollBar();
		}
	}

	////

	/**
	 *	Returns the render delegate list, creating it on first
	 *	use.
	 */
	protected List getRenderDelegates() {
		if (_renderDelegates == null) {
			_renderDelegates = new ArrayList(8);
		}
		return _renderDelegates;
	}

	////

	/**
	 *	Returns the scroll pane, which serves as the container
	 *	for the list.  If the scrollpane is not set, this method
	 *	returns null.
	 */
	protected JScrollPane getScrollPane() {
		return _scrollPane;
	}

	////

	/**
	 *	Returns the selection manager backing this list.
	 */
	protected MOMCArchiveSelectionManager getSelectionManager() {
		ListSelectionModel selModel = getSelectionModel();
		if (selModel instanceof MOMCThumbnailListSelectionModel) {
			return ((MOMCThumbnailListSelectionModel)selModel)
					.getSelectionManager();
		}
		return null;
	}

	////

	protected int getThumbnailSizeForCellSize(Dimension cellSize) {
		JComponent renderComp = (JComponent)getCellRenderer().
				getListCellRendererComponent(this,
						getPrototypeCellValue(), 0, false, false);
		// Only the height is used. The renderer's minimum size plus 2 pixels of padding on each
		// side is overhead. Example: cell height 200 with a minimum height of 40 gives 200 - 44 =
		// 156.
		Dimension overhead = renderComp.getMinimumSize();
		Insets insets = new Insets(0, 0, 0, 0);
		int padding = 2;
		overhead.width += insets.left + insets.right + (2 * padding);
		overhead.height += insets.top + insets.bottom + (2 * padding);
		int thumbHeight = cellSize.height - overhead.height;
		// Never negative. A result of 0 makes adjustFixedCellSizeIfNeeded skip the update.
		if (thumbHeight < 0) { thumbHeight = 0; }
		return thumbHeight;
	}

	////

	protected Preferences getThumbnailViewPrefsNode() {
		Preferences userPrefs = uiRealm().preferencesManager().userPreferences();
		return userPrefs.node(THUMBNAIL_VIEW_PREFS_PATH);
	}

	////

	protected ChangeListener getVerticalScrollBarListener() {
		if (_vScrollListener == null) {
			_vScrollListener = createPauseModelChangeListener();
		}
		return _vScrollListener;
	}

	////

	protected boolean isModelPaused() {
		ListModel model = getModel();
		if (model instanceof MOMCRecordListModel) {
			return ((MOMCRecordListModel)model).getRecordCache()
					.databaseCache().isPaused();
		}
		return false;
	}

	////

	protected boolean isPermanentFocusOwner() {
		Component owner =
				KeyboardFocusManager.
						getCurrentKeyboardFocusManager().getPermanentFocusOwner();
		// True only when this list is the permanent focus owner. There is no focus owner at all
		// gives false.
		if (owner != null) { return owner.equals(this); }
		return false;
	}

	////

	/**
	 *	Returns true if the cell at the given index intersects
	 *	the scroll pane viewport's view rect, or if there is no
	 *	scroll pane.
	 */
	protected boolean isSelectionVisible(int index) {
		if (index >= 0) {
			JScrollPane sp = getScrollPane();
			if (sp != null) {
				JViewport vp = sp.getViewport();
				Rectangle visibleRect = vp.getViewRect();
				Rectangle selectionRect = getCellBounds(index, index);
				// A cell with no bounds, or one outside the view, counts as not visible. Without a
				// scroll pane, any non-negative index counts as visible.
				if (selectionRect == null
						|| !visibleRect.intersects(selectionRect)) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	////

	protected boolean isVerticalOrientation() {
		int orientation = getLayoutOrientation();
		return (orientation == JList.VERTICAL
				|| orientation == JList.HORIZONTAL_WRAP);
	}

	////

	protected void paintRenderDelegates(Graphics g) {
		if (_renderDelegates != null && _renderDelegates.size() > 0) {
			Insets insets = new Insets(0, 0, 0, 0);
			JScrollPane sp = getScrollPane();
			if (sp != null) {
				JViewport vp = sp.getViewport();
				Rectangle viewRect = vp.getViewRect();
				insets.left = viewRect.x;
				// The insets give the distance from each list edge to the visible view rectangle,
				// so delegates can paint relative to what is on screen.
				insets.right = getWidth() - (viewRect.x
						+ viewRect.width);
				insets.top = viewRect.y;
				insets.bottom = getHeight() - (viewRect.y
						+ viewRect.height);
			}
			Iterator iter = _renderDelegates.iterator();
			while (iter.hasNext()) {
				MORenderDelegateInterface renderer =
						(MORenderDelegateInterface)iter.next();
				renderer.paint(this, g, insets);
			}
		}
	}

	////

	protected void requestNearbyItems(int first, int last) {
		//	Cache a few items on both sides of the view.
		int numDisplayed = last - first + 1;
		//	Compute the number we should fetch which is some
		//	multiple of the displayed items.
		float cacheSizeFactor = getCacheSizeFactor();
		// Worked example with factor 3 and visible indexes 10..19: 10 shown, 30 to cache, 20
		// extra. That is 10 before, plus 10 after with one more added when the factor exceeds 1,
		// giving 11.
		int amtToCache = (int)(cacheSizeFactor * numDisplayed);
		int totalExtra = amtToCache - numDisplayed;
		int halfExtra = totalExtra / 2;
		int amtBefore = halfExtra;
		int amtAfter = totalExtra - halfExtra;
		//	Adjust before/after amounts to correct for off size
		//	factors.
		if (cacheSizeFactor > 1) {
			amtAfter++;
		}
		ListModel model = getModel();
		//	Touch the visible and after-view elements first.
		for (int i = Math.min(last + amtAfter, model.getSize()) - 1; i >= first && i >= 0; i--) {
			model.getElementAt(i);
		}
		// Then touches the items before the view, clamped at index 0. In the example this is 0..9.
		for (int i = ((amtBefore <= first) ? (first - amtBefore) : 0);
		     i < first; i++) {
			model.getElementAt(i);
		}
	}

	////

	protected void setAmountToCache(int amt) {
		ListModel model = getModel();
		if (model instanceof MOMCRecordListModel) {
			MOMCDatabaseCacheInterface dbCache = ((MOMCRecordListModel)model)
					.getRecordCache().databaseCache();
			// The page size only ever grows, here to at least the number of visible items. It is
			// never reduced.
			if (dbCache.getPageSize() == null || amt > dbCache.getPageSize()
					.intValue()) {
				dbCache.setPageSize(new Integer(amt));
			}
			// The cache holds factor times the visible count, for example 40 visible with factor 3
			// gives 120.
			amt = (int)(getCacheSizeFactor() * amt);
			dbCache.setCacheSize(amt);
		}
	}

	////

	protected void setModelPaused(Object requester, boolean isPaused) {
		ListModel model = getModel();
		if (model instanceof MOMCRecordListModel) {
			((MOMCRecordListModel)model).
					getRecordCache().databaseCache().setPaused(requester, isPaused);
		}
	}

	////

	/**
	 *	Caches the scroll pane and installs our own page up/down
	 *	actions on it, chaining to the scroll pane's originals,
	 *	along with scroll bar listeners and auto scrolling.
	 */
	protected void setScrollPane(JScrollPane sp) {
		// Re-setting the same scroll pane does nothing, so listeners and actions are not installed
		// twice.
		if (sp != _scrollPane) {
			ActionMap aMap = null;
			InputMap iMap = null;
			Object pageUpCmd = null;
			Object pageDownCmd = null;
			String defaultPageUpCmd = "scrollUp";
			String defaultPageDownCmd = "scrollDown";
			//	Bind an object that does custom stuff to
			//	the new scroll pane.
			if (sp != null) {
				aMap = sp.getActionMap();
				iMap = sp.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
				pageUpCmd = iMap.get(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0));
				if (pageUpCmd == null) { pageUpCmd = defaultPageUpCmd; }
				pageDownCmd = iMap.get(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0));
				if (pageDownCmd == null) { pageDownCmd = defaultPageDownCmd; }
				// The page actions are created once, chaining to the first pane's original
				// actions, and then reused for later panes.
				if (_pageUpAction == null) {
					_pageUpAction = new _PageNavigationAction(KeyEvent.VK_PAGE_UP,
							aMap.get(pageUpCmd));
				}
				if (_pageDownAction == null) {
					_pageDownAction = new _PageNavigationAction(KeyEvent.VK_PAGE_DOWN,
							aMap.get(pageDownCmd));
				}
			}
			//	Unbind the old scrollpane.
			if (_scrollPane != null) {
				getActionMap().remove(pageUpCmd);
				getActionMap().remove(pageDownCmd);
				if (pageUpCmd == null) {
					pageUpCmd = _scrollPane.getInputMap(
							JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).
							get(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0));
					if (pageUpCmd == null) { pageUpCmd = defaultPageUpCmd; }
				}
				if (pageDownCmd == null) {
					pageDownCmd = _scrollPane.getInputMap(
							JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).
							get(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0));
					if (pageDownCmd == null) { pageDownCmd = defaultPageDownCmd; }
				}
				// The old pane gets back the original actions the page actions were chaining to.
				if (_pageUpAction != null) {
					_scrollPane.getActionMap()
							.put(pageUpCmd, _pageUpAction.getChainAction());
				}
				if (_pageDownAction != null) {
					_scrollPane.getActionMap()
							.put(pageDownCmd, _pageDownAction.getChainAction());
				}
				if (_autoScrollMouseListener != null) {
					removeMouseListener(_autoScrollMouseListener);
					removeMouseMotionListener(_autoScrollMouseListener);
					_autoScrollMouseListener = null;
				}
				// The listener getters return the same instance each time, so the remove matches
				// the earlier add.
				_scrollPane.getVerticalScrollBar().getModel()
						.removeChangeListener(getVerticalScrollBarListener());
				_scrollPane.getHorizontalScrollBar().getModel()
						.removeChangeListener(getHorizontalScrollBarListener());
			}
			_scrollPane = sp;
			if (sp != null) {
				if (sp instanceof MOMCThumbnailListScrollPane) {
					((MOMCThumbnailListScrollPane)sp).setOrientation(isVerticalOrientation()
							? SwingConstants.VERTICAL : SwingConstants.HORIZONTAL);
				}
				JScrollBar sbar = sp.getVerticalScrollBar();
				sbar.getModel().addChangeListener(getVerticalScrollBarListener());
				sbar = sp.getHorizontalScrollBar();
				sbar.getModel().addChangeListener(getHorizontalScrollBarListener());
				sbar = getPrimaryScrollBar(sp);
				//	Autoscrolls as a function of the primary scroll bar.
				if (sbar != null) {
					// Auto-scrolling follows the scroll bar along the orientation's major axis.
					_autoScrollMouseListener = new MOAutoScrollMouseListener(sbar);
					addMouseListener(_autoScrollMouseListener);
					addMouseMotionListener(_autoScrollMouseListener);
				}
				//	Rebind the scroll pane's page up/down keys to our
				//	page navigation actions.
				iMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0), pageUpCmd);
				iMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0), pageDownCmd);
				// The page keys now run the list's page navigation, which calls the pane's
				// original action first.
				aMap.put(pageUpCmd, _pageUpAction);
				aMap.put(pageDownCmd, _pageDownAction);
			}
		}
	}

	////

	//	---------------------------------------------------------------------------
	//	DynamicData Manipulation
	//	---------------------------------------------------------------------------

	//	Applies a changed thumbnail size to the cache, the renderer
	//	and the fixed cell size.
	protected void setThumbnailSizeWithReductionFlag(int size,
	                                                 boolean allowsReductionFlag) {
		// Re-setting the same size does nothing, which keeps the bounds nudge below from running
		// needlessly.
		if (size != _thumbSize) {
			_thumbSize = size;
			updateThumbnailSize(size, allowsReductionFlag);
			configureCellRendererForViewSize(getWidth(),
					getHeight());
			Dimension cellSize =
					getCellSizeForThumbnailSize(size);
			setFixedCellWidth(cellSize.width);
			setFixedCellHeight(cellSize.height);
			//	Nudge the bounds to force the list to redo
			//	its layout.
			int x = getX();
			int y = getY();
			int w = getWidth();
			int h = getHeight();
			// The bounds are set to a different size and back so the list redoes its layout for
			// the new fixed cell size. super.setBounds is used to avoid this class's override,
			// with its validation and its deferred scroll.
			super.setBounds(x, y, w + 1, h + 1);
			super.setBounds(x, y, w, h);
			invalidate();
			revalidate();
			repaint();
		}
	}

	////

	protected boolean sizeTracksMinorDimension() {
		int orientation = getLayoutOrientation();
		int rowCount = getVisibleRowCount();
		if (orientation == JList.VERTICAL_WRAP && rowCount == 1) {
			return true;
		} else {
			return false;
		}
	}

	////

	//	---------------------------------------------------------------------------
	//	Overrides/Paint Proxies
	//	---------------------------------------------------------------------------

	/**
	 *	Used to set the desired thumbnail size for the list's
	 *	records.
	 */
	protected void updateThumbnailSize(int thumbSize,
	                                   boolean allowSizeReduction) {
		ListModel model = getModel();
		if (model instanceof MOMCRecordListModel) {
			MOMCRecordListModel recListModel = (MOMCRecordListModel)model;
			MOMCFetchedRecordCache recCache = recListModel.getRecordCache();
			MOMCThumbnailCache thumbCache = recCache.thumbnailCache();
			// Without reduction allowed, a request smaller than the cache's current size is
			// ignored, so thumbnails already fetched larger are kept.
			if (!allowSizeReduction) {
				int curSz = thumbCache.getDesiredThumbnailSize().width;
				if (curSz > thumbSize) { return; }
			}
			// Requests are capped at 1024 pixels square.
			if (thumbSize > THUMBNAIL_SIZE_LIMIT) {
				System.err.println("MOMCThumbnailList.updateThumbnailSize():"
						+ " Out of range requested thumbnail size"
						+ " of " + thumbSize
						+ " is being limited to " + THUMBNAIL_SIZE_LIMIT);
				thumbSize = THUMBNAIL_SIZE_LIMIT;
			}
			thumbCache.setDesiredThumbnailSize(
					new Dimension(thumbSize, thumbSize));
			System.err.println("MOMCThumbnailList.updateThumbnailSize():"
					+ " Set desired thumbnail size to " + thumbSize);
		}
	}

	////

	/**
	 *	Skips border painting while only selected rows are
	 *	painted.
	 */
	protected void paintBorder(Graphics g) {
		if (!getShouldPaintSelectedRowsOnly()) {
			super.paintBorder(g);
		}
	}

	////

	/**
	 *	Override painting method so we can easily paint
	 *	a drop-shadow or other markup over the thumbnails.
	 */
	protected void paintChildren(Graphics g) {
		if (!getShouldPaintSelectedRowsOnly()) {
			super.paintChildren(g);
			Iterator iter;
			iter = _painters.iterator();
			while (iter.hasNext()) {
				((Painter)iter.next()).paintAbove(g);
			}
			paintRenderDelegates(g);
		}
	}

	////

	/**
	 *	Disables opacity (opaquness) states if the list is
	 *	set to paint only row selections.  Also paints
	 *	an optional custom component below the thumbnail
	 *	rows.
	 */
	protected void paintComponent(Graphics g) {
		Graphics2D g2d = (Graphics2D)g;
		g2d.setRenderingHint(
				RenderingHints.KEY_RENDERING,
				RenderingHints.VALUE_RENDER_QUALITY);
		boolean wasOpaque = isOpaque();
		boolean paintSelectedOnly = getShouldPaintSelectedRowsOnly();
		boolean wantsOpaque = !paintSelectedOnly;
		// Opacity is only ever switched off, for selected-only painting, and is restored after the
		// paint.
		if (!wantsOpaque && wantsOpaque != wasOpaque) {
			setOpaque(wantsOpaque);
		}
		// Painters are skipped while painting only the selection, for example during a drag.
		if (!paintSelectedOnly) {
			Iterator iter = _painters.iterator();
			while (iter.hasNext()) {
				((Painter)iter.next()).paintBehind(g);
			}
		}
		super.paintComponent(g);
		if (wantsOpaque != wasOpaque) {
			setOpaque(wasOpaque);
		}
	}

	////

	/**
	 *	Lets the preempting key listener see key events before
	 *	the base class' behavior.
	 */
	protected void processKeyEvent(KeyEvent ke) {
		// The preempting listener sees the event first. The base class still processes it
		// afterwards.
		if (!ke.isConsumed() && _preemptingKeyListener != null) {
			int eventID = ke.getID();
			switch (eventID) {
				case KeyEvent.KEY_TYPED:
					_preemptingKeyListener.keyTyped(ke);
					break;
				case KeyEvent.KEY_PRESSED:
					_preemptingKeyListener.keyPressed(ke);
					break;
				case KeyEvent.KEY_RELEASED:
					_preemptingKeyListener.keyReleased(ke);
					break;
			}
		}
		super.processKeyEvent(ke);
	}

	////

	/**
	 *	Dispatches mouse events to the listeners in reverse
	 *	order of registration, stopping once the event has been
	 *	consumed.
	 */
	protected void processMouseEvent(MouseEvent me) {
		// Mouse events go to the listeners in reverse order of registration, so listeners added
		// later see an event first. Once any listener consumes the event, the remaining ones are
		// skipped. JList's own dispatch is not used here, so this loop is the only path a mouse
		// event takes to the listeners.
		int eventID = me.getID();
		MouseListener[] listeners = getMouseListeners();
		for (int i = listeners.length - 1; !me.isConsumed() && i >= 0; i--) {
			switch (eventID) {
				case MouseEvent.MOUSE_ENTERED:
					listeners[i].mouseEntered(me);
					break;
				case MouseEvent.MOUSE_EXITED:
					listeners[i].mouseExited(me);
					break;
				case MouseEvent.MOUSE_PRESSED:
					listeners[i].mousePressed(me);
					break;
				case MouseEvent.MOUSE_RELEASED:
					listeners[i].mouseReleased(me);
					break;
				case MouseEvent.MOUSE_CLICKED:
					listeners[i].mouseClicked(me);
					break;
				default:
					break;
			}
		}
	}

	////

	/**
	 *	Dispatches mouse motion events to the listeners in
	 *	reverse order of registration, stopping once the event
	 *	has been consumed.
	 */
	protected void processMouseMotionEvent(MouseEvent me) {
		// Motion events follow the same rule as processMouseEvent: last-registered listener first,
		// stopping at the first consumer. Both the drag handling and the auto-scroll listener
		// depend on this ordering.
		int eventID = me.getID();
		MouseMotionListener[] listeners = getMouseMotionListeners();
		for (int i = listeners.length - 1; !me.isConsumed() && i >= 0; i--) {
			switch (eventID) {
				case MouseEvent.MOUSE_MOVED:
					listeners[i].mouseMoved(me);
					break;
				case MouseEvent.MOUSE_DRAGGED:
					listeners[i].mouseDragged(me);
					break;
				default:
					break;
			}
		}
	}

	////

	/**
	 *	Negative dimensions can cause attempts to build huge
	 *	allocations or overflow when the scroll pane adds the
	 *	extent.  So we validate the values: -1 becomes 0 and
	 *	other negative values become the maximum size.
	 */
	protected Dimension validateDimension(Dimension d) {
		// Returns the argument itself when both sides are non-negative. Otherwise a copy is
		// changed, so the caller's Dimension is left as it was.
		if (d == null) { return null; }
		if (d.width >= 0 && d.height >= 0) { return d; }
		Dimension old = null, maxSize = null;
		d = new Dimension(d.width, d.height);
		if (d.width < 0) {
			// getMaximumSize does not call back into this method, so looking up the cap here
			// cannot recurse.
			maxSize = getMaximumSize();
			old = new Dimension(d.width, d.height);
			//	See if it was a default-indicating value
			//	or a minimum value.
			if (d.width == -1) {
				//	See if it's -1 which can be used as a
				//	default value by some layout managers.
				d.width = 0;
			} else {
				//	Take the max
				d.width = maxSize.width;
			}
		}
		if (d.height < 0) {
			maxSize = maxSize == null
					? getMaximumSize()
					: maxSize;
			old = old == null
					? new Dimension(d.width, d.height) : old;
			if (d.height == -1) {
				//	See if it's -1 which can be used as a
				//	default value by some layout managers.
				d.height = 0;
			} else {
				//	Take the max
				d.height = maxSize.height;
			}
		}
		// A message is logged only when a value was actually capped.
		if (old != null) {
			System.err.println("MOMCThumbnailList.validateDimension(): Capped "
					+ old + " at " + d);
		}
		return d;
	}

	////

	//	---------------------------------------------------------------------------
	//	Globals
	//	---------------------------------------------------------------------------

	private MOUIRealm _realm;
	private int _thumbSize = 128;
	private _SelectionListener _selectionListener;
	private Runnable _scrollToLeadTask;
	private boolean _paintOnlySelections;
	private _DragRecordsAdapter _dragAdapter;
	private _DropRecordsAdapter _dropAdapter;
	private Number _cacheSizeFactor = null;
	private _PageNavigationAction _pageUpAction,
			_pageDownAction;
	private LinkedList _painters = new LinkedList(),
			_navListeners = new LinkedList();
	private MOContextualMenuKit _contextKit;
	private ChangeListener _hScrollListener,
			_vScrollListener;
	private JScrollPane _scrollPane;
	private MOAutoScrollMouseListener _autoScrollMouseListener;
	private List _renderDelegates;
	private KeyListener _preemptingKeyListener;
	private Object _delegate;
	private List _dropBehaviors = new LinkedList();


	////


//			=============================================================================
//			_MouseListener
//			=============================================================================

	/**
	 *	Implementation of MouseListener required to do handle
	 *	drag-and-drop properly.  It handles auto scrolling, and
	 *	other goodies
	 */
	private class _MouseListener
			extends MouseAdapter
			implements MouseMotionListener {
		public boolean _isDragging;
		//	We "consume" a press event sometimes until we can
		//	determine if we have to drag.  This is used to "defer"
		//	processing of press behavior.
		public MouseEvent _consumedPress;

		////

		public void mouseDragged(MouseEvent me) {
			if (_isDragMouseEvent(me)) {
				_isDragging = true;
				me.consume();
			}
			//	Forward the drag to the auto scroller, if any.
			MOAutoScrollMouseListener autoScroller =
					getAutoScrollMouseListener();
			if (autoScroller != null) { autoScroller.mouseDragged(me); }
		}

		////

		public void mouseMoved(MouseEvent me) { }

		////

		public void mousePressed(MouseEvent me) {
			// A press with the same timestamp as the held-back press is let through untouched, so
			// it is not held back a second time.
			if (_consumedPress != null
					&& me.getWhen() == _consumedPress.getWhen()) {
				//	Deferred press is being re-issued, so let it
				//	go through.
				return;
			}
			if (me.getButton() == MouseEvent.BUTTON1) {
				if (!MOMCThumbnailList.this.hasFocus()) {
					MOMCThumbnailList.this.requestFocus();
				}
				int allModKeys =
						MouseEvent.SHIFT_DOWN_MASK
								| MouseEvent.CTRL_DOWN_MASK
								| MouseEvent.META_DOWN_MASK
								| MouseEvent.ALT_DOWN_MASK;
				// Shift must be the only modifier down. Shift plus Ctrl, Meta or Alt takes the
				// normal path below.
				if ((me.getModifiersEx() & allModKeys) == MouseEvent.SHIFT_DOWN_MASK) {
					//	Redirect to selection of current lead to
					//	new location for this event
					ListSelectionModel selModel = MOMCThumbnailList.this.getSelectionModel();
					if (!selModel.isSelectionEmpty()) {
						int targetIndex = MOMCThumbnailList.this.locationToIndex(me.getPoint());
						// Extends the selection from the anchor to the clicked cell without
						// clearing what is already selected. The press is consumed so the list's
						// own press handling does not replace the selection.
						selModel.addSelectionInterval(selModel.getAnchorSelectionIndex(), targetIndex);
						me.consume();
						return;
					}
				} else {
					boolean isMac = MOMCThumbnailList.this.uiRealm().hostContext().osShortName()
							.equals("mac");
					// On the Mac, a primary-button press with only Ctrl down is consumed here, so
					// it never reaches the selection logic below.
					if (isMac && (me.getModifiersEx() & allModKeys) == MouseEvent.CTRL_DOWN_MASK) {
						me.consume();
						return;
					}
				}
			}

			if (_isDragMouseEvent(me)) {
				//	If we're on a selected cell, hold back the press
				//	so a drag can start; otherwise the press is
				//	handled normally.
				if (_isDraggingSelectedCell(me)) {
					me.consume();
					_consumedPress = me;
				}
			}
			//	Apply a "right-click" selection at the event location.
			else if (MOContextualMenuKit.isContextualMenuTrigger(me)) {
				_rightClickedCellAtEventLocation(me);
			}
		}

		////

		public void mouseReleased(MouseEvent me) {
			// After a drag, the release is consumed so it does not also act as a click on the
			// list.
			if (_isDragging) { me.consume(); }
			else if (_consumedPress != null) {
				int mods = _consumedPress.getModifiersEx();
				boolean hasModifierKeys =
						(mods & (MouseEvent.SHIFT_DOWN_MASK
								| MouseEvent.CTRL_DOWN_MASK
								| MouseEvent.META_DOWN_MASK
								| MouseEvent.ALT_DOWN_MASK)) != 0;
				// Only a plain primary-button press is re-applied as a selection here. With any
				// modifier held, the selection is left to the re-injected press below.
				if (!hasModifierKeys && _consumedPress.getButton() == MouseEvent.BUTTON1) {
					//	We want selection to occur if we are on a selected
					//	object.  In this case, we do so by extension.
					int clickedIndex =
							MOMCThumbnailList.this.locationToIndex(_consumedPress.getPoint());
					MOMCArchiveSelectionManager selMgr = MOMCThumbnailList.this.getSelectionManager();
					MOMCFetchedRecordInfo info =
							selMgr.fetchedRecordCache().infoForIndex(clickedIndex);
					// Releasing on a cell that was already selected adds it again instead of
					// replacing the selection. This keeps the rest of the selection, and the event
					// is consumed so no press is re-injected.
					if (info != null && selMgr.selectedItems().contains(info)) {
						MOMCThumbnailList.this.getSelectionModel()
								.addSelectionInterval(clickedIndex, clickedIndex);
						me.consume();
					}
				}
				//	Only re-inject into processing here if it hasn't
				//	been consumed.
				if (!me.isConsumed()) {
					//	Now inject the press back in, substituting
					//	the current location...
					long when = me.getWhen();
					Point loc = me.getPoint();
					// The held press is replayed through JList's own processing, not through this
					// class's reversing dispatcher. It keeps the original modifiers, button and
					// click count, but takes the release's time and location.
					MOMCThumbnailList.super.processMouseEvent(new MouseEvent(
							_consumedPress.getComponent(), MouseEvent.MOUSE_PRESSED,
							when, mods, loc.x, loc.y, _consumedPress.getClickCount(),
							_consumedPress.isPopupTrigger(), _consumedPress.getButton()));
				}
				// The held press is cleared on every release path, so it can never be replayed
				// twice.
				_consumedPress = null;
			}
			_isDragging = false;
			MOAutoScrollMouseListener autoScroller =
					MOMCThumbnailList.this.getAutoScrollMouseListener();
			if (autoScroller != null) {
				autoScroller.mouseReleased(me);
			}
		}

		//	--------------------------------
		//	Private
		//	--------------------------------

		private boolean _isDragMouseEvent(MouseEvent me) {
			int button = me.getButton();
			// NOBUTTON counts as a drag button because drag events may report no button.
			if ((button == MouseEvent.BUTTON1
					|| button == MouseEvent.NOBUTTON)
					&& !me.isConsumed()) {
				return true;
			}
			return false;
		}

		////

		private boolean _isDraggingSelectedCell(MouseEvent me) {
			boolean retVal = false;
			MOMCThumbnailList thumbList =
					(MOMCThumbnailList)me.getSource();
			int index = thumbList.locationToIndex(me.getPoint());
			if (index >= 0) {
				ListSelectionModel selModel =
						thumbList.getSelectionModel();
				// True only when the cell under the pointer is already selected. A point off all
				// cells gives index -1 and false.
				return selModel.isSelectedIndex(index);
			}
			return retVal;
		}

		////

		private void _rightClickedCellAtEventLocation(MouseEvent me) {
			MOMCThumbnailList thumbList =
					(MOMCThumbnailList)me.getSource();
			int index = thumbList.locationToIndex(me.getPoint());
			if (index >= 0) {
				ListSelectionModel selModel =
						thumbList.getSelectionModel();
				// On a right-click, a cell that is already selected keeps the whole selection and
				// just moves the anchor. An unselected cell replaces the selection.
				if (selModel.isSelectedIndex(index)) {
					//	Selection - set the anchor to the clicked position.
					selModel.addSelectionInterval(index, index);
				} else {
					//	No selection - replace existing selection and set
					//	the anchor to the clicked position.
					selModel.setSelectionInterval(index, index);
				}
			}
		}
	}

	////

	//			=============================================================================
	//			_KeyListener
	//			=============================================================================

	/**
	 *	Preempting key listener that moves the selection with
	 *	the left and right arrow keys.
	 */
	private class _KeyListener
			extends KeyAdapter {
		/**
		 * This runs before the base class sees the event. The arrow keys are consumed so the UI's
		 * own arrow bindings do not also move the selection.
		 */
		public void keyPressed(KeyEvent ke) {
			if (ke.isConsumed()) { return; }
			int keyCode = ke.getKeyCode();
			switch (keyCode) {
				case KeyEvent.VK_LEFT:
					_processSelectOneRecordInDirection(ke, -1);
					ke.consume();
					break;
				case KeyEvent.VK_RIGHT:
					_processSelectOneRecordInDirection(ke, 1);
					ke.consume();
					break;
			}
		}

		////

		//	--------------------------------
		//	Private
		//	--------------------------------

		private void _processSelectOneRecordInDirection(KeyEvent ke, int direction) {
			int singleSelectMask =
					Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
			// Shift or the platform menu-shortcut key (Cmd on Mac, Ctrl elsewhere) extends the
			// selection. Without either, the selection is replaced.
			int addToSelectionMask = InputEvent.SHIFT_MASK | singleSelectMask;
			boolean preserveCurrentlySelected = true;
			if ((ke.getModifiers() & addToSelectionMask) == 0) {
				preserveCurrentlySelected = false;
			}
			int max = MOMCThumbnailList.this.getModel().getSize() - 1;
			int index = MOMCThumbnailList.this.getLeadSelectionIndex();
			index = index + direction;
			// Clamps to the model's ends. With no lead, -1 plus 1 selects index 0.
			if (index < 0) { index = 0; }
			else if (index > max) { index = max; }
			ListSelectionModel selModel = MOMCThumbnailList.this.getSelectionModel();
			if (preserveCurrentlySelected) {
				selModel.addSelectionInterval(index, index);
			} else {
				selModel.setSelectionInterval(index, index);
			}
		}
	}

	////

//			=============================================================================
//			_DragRecordsAdapter
//			=============================================================================

	private class _DragRecordsAdapter
			extends MOMCAbstractDragRecordsAdapter {
		public _DragRecordsAdapter(MOUIRealm uiRealm,
		                           MOMCArchiveSelectionManager selMgr, MOMCThumbnailList dragFrom) {
			super(uiRealm, selMgr, dragFrom);
		}

		public MOMCThumbnailList getThumbnailList() {
			return (MOMCThumbnailList)getDragFromComponent();
		}

		////

		/**
		 *	Returns true if drop destination is confirmed to be
		 *	safe at the current moment.
		 */
		public boolean isDropDestinationReady() {
			Iterator iter = MOMCThumbnailList.this._dropBehaviors.iterator();
			while (iter.hasNext()) {
				if (((DropBehavior)iter.next()).isDropDestinationReady(
						MOMCThumbnailList.this)) { return true; }
			}
			return false;
		}

		////

		public boolean shouldShowInsertionMarker() {
			Iterator iter = MOMCThumbnailList.this._dropBehaviors.iterator();
			while (iter.hasNext()) {
				if (((DropBehavior)iter.next()).isInsertionMarkerVisible(
						MOMCThumbnailList.this)) { return true; }
			}
			return false;
		}

		////

		/**
		 *	Queries the selection manager to see if there is a
		 *	selected record to drag.  Returns true if so.
		 */
		public boolean confirmDraggableItem(InputEvent ie) {
			boolean retVal = false;
			if (MouseEvent.class.isInstance(ie)) {
				MOMCArchiveSelectionManager sMgr = archiveSelectionManager();
				if (sMgr == null) { return retVal; }
				Object item = sMgr.selectedRecordInfo();
				if (item != null) {
					//	Make sure the dragged item is selected, replacing
					//	the selection if it wasn't part of it.
					Set selSet = sMgr.selectedItems();
					// If the record about to be dragged is not already selected, the selection is
					// replaced by it. Otherwise the existing selection is kept.
					if (!selSet.contains(item)) {
						sMgr.removeSelectedItems(selSet);
					}
					sMgr.addSelectedItem(item);
					retVal = true;
				}
			}
			return retVal;
		}

		////

		/**
		 *	Return the drag component: the viewport that is parent
		 *	to the drag from component.
		 */
		public Component acquireDragComponent() {
			((_DropRecordsAdapter)getDropRecordsAdapter())
					.setMarkerVisible(shouldShowInsertionMarker());
			// This assumes the list's parent is a viewport, which is used as the dragged
			// component.
			JViewport vp = (JViewport)getDragFromComponent().getParent();
			setDraggingComponent(vp);
			return vp;
		}

		////

		public void releaseDragComponent(Component comp) {
			super.releaseDragComponent(comp);
			((_DropRecordsAdapter)getDropRecordsAdapter())
					.setMarkerVisible(false);
		}

		////

		/**
		 *	Limit painting only to selected areas (for speed and
		 *	for clean display).
		 */
		public void beginDragSelectionPaint() {
			getThumbnailList().setShouldPaintSelectedRowsOnly(true);
			((JComponent)getDraggingComponent()).setOpaque(false);
		}

		////

		/**
		 *	End of limited paint start.
		 */
		public void endDragSelectionPaint() {
			getThumbnailList().setShouldPaintSelectedRowsOnly(false);
			((JComponent)getDraggingComponent()).setOpaque(true);
		}

		////

		/**
		 *	Returns the auto-scroller of the list's auto scroll
		 *	mouse listener.
		 */
		protected MOAutoScroller getAutoScrollerForComponent(Component comp) {
			return MOMCThumbnailList.this
					.getAutoScrollMouseListener().autoScroller();
		}
	}

	////

//			=============================================================================
//			_DropRecordsAdapter
//			=============================================================================

	private class _DropRecordsAdapter
			extends MOMCAbstractDropRecordsToProjectAdapter {
		public _DropRecordsAdapter(MOUIRealm uiRealm, MOMCArchiveSelectionManager selMgr,
		                           MOMCThumbnailList thumbList) {
			super(uiRealm, selMgr.connection(), selMgr, thumbList);
			thumbList.addPainter(new _Painter());
		}

		public MOMCThumbnailList getThumbnailList() {
			return (MOMCThumbnailList)getDropComponent();
		}

		////

		public boolean isMarkerVisible() { return _markerVisible; }

		////

		public void setMarkerVisible(boolean isVisible) {
			_markerVisible = isVisible;
		}

		////

		public Rectangle getBoundsForItem(Object item) {
			int index = getIndexForItem(item);
			if (index < 0) { return null; }
			return getThumbnailList().getCellBounds(index, index);
		}

		////

		public Object getItemAtPoint(Point loc) {
			int index = getThumbnailList().locationToIndex(loc);
			return getItemForIndex(index);
		}

		////

		public Object getItemForIndex(int index) {
			if (index < 0) { return null; }
			return getThumbnailList().getModel().getElementAt(index);
		}

		////

		public int getIndexForItem(Object item) {
			if (!(item instanceof MOMCFetchedRecordInfo)) { return -1; }
			return ((MOMCFetchedRecordInfo)item).index();
		}

		////

		public Image getInsertionMarkerForInsertionAt(Point loc, Object item) {
			Image retVal = null;
			Rectangle itemBounds = getBoundsForItem(item);
			if (itemBounds == null) { return null; }
			// A point in the left half of the cell gets the left marker, and the right half gets
			// the right marker.
			if (loc.x < (itemBounds.x + itemBounds.width / 2)) {
				retVal = getLeftInsertionMarker();
			} else {
				retVal = getRightInsertionMarker();
			}
			return retVal;
		}

		////

		public MOAutoScrollMouseListener autoScrollMouseListener() {
			return getThumbnailList().getAutoScrollMouseListener();
		}

		private boolean _markerVisible = false;

		////

		private class _Painter
				implements Painter {
			public void paintBehind(Graphics g) { }

			////

			public void paintAbove(Graphics g) {
				if (isMarkerVisible()) {
					paintInsertionMarker(g);
				}
			}
		}
	}

	////

//			=============================================================================
//			_DeferScrollToLead
//			=============================================================================

	private Runnable _deferScrollToLead = new Runnable() {
		public void run() {
			scrollToLeadSelection();
			_scrollToLeadTask = null;
		}
	};

	////

//			=============================================================================
//			_SelectionListener
//			=============================================================================

	private class _SelectionListener
			implements ListSelectionListener {
		public void valueChanged(ListSelectionEvent e) {
			int leadIndex =
					((ListSelectionModel)e.getSource()).getLeadSelectionIndex();
			// Selection changes before the task runs reuse the pending task, so only one scroll
			// happens per burst. The run reads the current lead, not the stored index.
			if (_deferScrollToLeadSelection == null) {
				_deferScrollToLeadSelection = new DeferScrollToLeadSelection(leadIndex);
				SwingUtilities.invokeLater(_deferScrollToLeadSelection);
			} else {
				_deferScrollToLeadSelection.leadSelectionIndex = leadIndex;
			}
		}

		//	-----------------------------------------------------------------------
		//	Private
		//	-----------------------------------------------------------------------

		/**
		 *	Scrolls the view to the lead selection on a later
		 *	event dispatch, after pending layout has been done.
		 *	Repeated selection changes before it runs share a
		 *	single pending task.
		 */
		private class DeferScrollToLeadSelection
				implements Runnable {
			public int leadSelectionIndex;

			public DeferScrollToLeadSelection(int leadSelectionIndex) {
				this.leadSelectionIndex = leadSelectionIndex;
			}

			public void run() {
				// The field is cleared first, so a selection change during the scroll queues a
				// fresh task.
				_deferScrollToLeadSelection = null;
				if (isShowing()) { scrollToLeadSelection(); }
			}
		}

		////

		private DeferScrollToLeadSelection _deferScrollToLeadSelection;

		////

	}

	////

//			=============================================================================
//			_DrillDownMouseListener
//			=============================================================================

	private static class _DrillDownMouseListener
			extends MouseAdapter {
		public void mouseClicked(MouseEvent me) {
			//	If event is in respect to primary button and
			//	has resulted in the requisite number of clicks,
			//	then invoke request for details
			if (me.getButton() == MouseEvent.BUTTON1
					&& me.getClickCount() >= 2) {
				MOMCThumbnailList list =
						(MOMCThumbnailList)me.getSource();
				Action requestDetailAction =
						list.getActionMap().get(REQUEST_DETAIL_ACTION);
				if (requestDetailAction != null) {
					// The request-detail action is called with a null event, so it must not read
					// the event.
					requestDetailAction.actionPerformed(null);
				}
			}
		}
	}

	////

//			=============================================================================
//			_HomeAction
//			=============================================================================

	private class _HomeAction
			extends AbstractAction {
		public _HomeAction(Action chainToAction) {
			_chainAction = chainToAction;
		}

		public void actionPerformed(ActionEvent ae) {
			if (_chainAction != null) { _chainAction.actionPerformed(ae); }
			MOMCThumbnailList.this.getSelectionModel().setSelectionInterval(0, 0);
			// Listeners are told on a later event dispatch, after the selection change has been
			// handled.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					NavigationListener[] listeners =
							getNavigationListenersOfType(NavigateHomeListener.class);
					for (int i = 0; i < listeners.length; i++) {
						((NavigateHomeListener)listeners[i]).didNavigateHome(
								MOMCThumbnailList.this);
					}
				}
			});
		}

		private Action _chainAction;
	}

	////

//			=============================================================================
//			_PageNavigationAction
//			=============================================================================

	private class _PageNavigationAction
			extends AbstractAction {
		public _PageNavigationAction(int vkPage, Action chainToAction) {
			_vKey = vkPage;
			_chainAction = chainToAction;
		}

		////

		public Action getChainAction() { return _chainAction; }

		////

		/**
		 *	Runs the chained scroll action, then moves a single
		 *	selection by one visible page worth of items.
		 */
		public void actionPerformed(ActionEvent ae) {
			_VisibleExtents extents = getExtents();
			int rows;
			if (extents.firstCompletelyVisibleIndex >= 0
					&& extents.lastCompletelyVisibleIndex >= 0) {
				// The page size is counted in whole rows of fully visible cells, falling back to
				// partly visible cells when none is fully shown. Example: indexes 8..19 fully
				// visible with 4 per row gives ceil(12/4) = 3 rows and a page of 12.
				rows = (int)Math.ceil(
						(float)(extents.lastCompletelyVisibleIndex -
								extents.firstCompletelyVisibleIndex + 1) /
								extents.itemsPerRow);
			} else {
				rows = (int)Math.ceil((float)(extents.lastVisibleIndex
						- extents.firstVisibleIndex + 1) / extents.itemsPerRow);
			}
			int pageSize = rows * extents.itemsPerRow;
			ListSelectionModel selModel =
					MOMCThumbnailList.this.getSelectionModel();
			// The lead is read before the chained scroll action runs, so the move is based on the
			// selection as it was before scrolling.
			int leadIndex = -1;
			if (!selModel.isSelectionEmpty()) {
				leadIndex = selModel.getLeadSelectionIndex();
			}
			// The original scroll-pane page action always runs, even when the selection is then
			// left alone.
			if (_chainAction != null) { _chainAction.actionPerformed(ae); }
			if (leadIndex < 0) { return; }
			//	Do nothing when multiselect present.
			boolean hasMultipleSelections =
					selModel.getMaxSelectionIndex() !=
							selModel.getMinSelectionIndex();
			// Only a single selection is moved by a page. A range keeps its place and only the
			// view scrolls.
			if (hasMultipleSelections) { return; }
			int index = leadIndex;
			if (_vKey == KeyEvent.VK_PAGE_UP) {
				index -= pageSize;
				// Example: lead 20 with a page of 12 moves to 8. A lead below 12 clamps to 0.
				if (index < 0) { index = 0; }
			} else if (_vKey == KeyEvent.VK_PAGE_DOWN) {
				index += pageSize;
				int max = MOMCThumbnailList.this.getModel().getSize();
				// Page down clamps to the last item, for example size 30 with lead 25 plus 12
				// gives 29.
				if (index >= max) { index = max - 1; }
			}
			selModel.setSelectionInterval(index, index);
		}

		////

		private class _VisibleExtents {
			public int firstVisibleIndex = -1,
					firstCompletelyVisibleIndex = -1,
					lastVisibleIndex = -1,
					lastCompletelyVisibleIndex = -1,
					itemsPerRow = 0;
		}

		////

		private _VisibleExtents getExtents() {
			_VisibleExtents retVal = new _VisibleExtents();
			//	Find the first, last visible index.
			retVal.firstVisibleIndex = MOMCThumbnailList.this.getFirstVisibleIndex();
			retVal.lastVisibleIndex = MOMCThumbnailList.this.getLastVisibleIndex();
			//	Get the instantaneous view rectangle.
			Container parent = MOMCThumbnailList.this.getParent();
			JViewport vp = (parent instanceof JViewport)
					? (JViewport)parent : null;
			// This assumes the list sits directly in a JViewport. Page actions are only installed
			// on a scroll pane found through a viewport parent.
			Rectangle viewRect = vp.getViewRect();
			//	Get the first index that's completely inside the view.
			for (int index = retVal.firstVisibleIndex;
			     index <= retVal.lastVisibleIndex;
			     index++) {
				if (isCompletelyVisible(viewRect, index)) {
					retVal.firstCompletelyVisibleIndex = index;
					break;
				}
			}
			//	Get the last index that's completely inside the view
			for (int index = retVal.lastVisibleIndex;
			     index >= retVal.firstVisibleIndex;
			     index--) {
				if (isCompletelyVisible(viewRect, index)) {
					retVal.lastCompletelyVisibleIndex = index;
					break;
				}
			}
			//	Count the items per row by walking the visible cells
			//	and watching for a change of row.
			int itemsThisRow = 0;
			//	Cache "last" bounds so we have something to compare
			//	the "this" time against.  Start with null.
			Rectangle lastBounds = null;
			boolean isVertical = MOMCThumbnailList.this.isVerticalOrientation();
			for (int index = retVal.firstVisibleIndex;
			     index <= retVal.lastVisibleIndex;
			     index++) {
				Rectangle cellBounds =
						MOMCThumbnailList.this.getCellBounds(index, index);
				if (lastBounds != null) {
					boolean isNewRow;
					if (isVertical) {
						isNewRow = cellBounds.y != lastBounds.y;
					} else {
						isNewRow = cellBounds.x != lastBounds.x;
					}
					if (isNewRow) {
						// Cells are walked until a row change reveals a row no longer than the
						// widest one so far. The first complete row is taken as the row length,
						// and a short last row never lowers it.
						if (retVal.itemsPerRow >= itemsThisRow) {
							//	Stop once a row is no longer than the
							//	widest one seen so far.
							break;
						}
						retVal.itemsPerRow = itemsThisRow;
						itemsThisRow = 0;
					}
				}
				itemsThisRow++;
				lastBounds = cellBounds;
			}
			// Falls back to 1 item per row, so the page computation never divides by zero. This
			// applies, for example, when only one cell is visible.
			if (retVal.itemsPerRow == 0) { retVal.itemsPerRow = 1; }
			return retVal;
		}

		////

		private boolean isCompletelyVisible(Rectangle viewRect, int index) {
			// With no view rectangle, every cell counts as fully visible.
			if (viewRect == null) { return true; }
			Rectangle cellBounds =
					MOMCThumbnailList.this.getCellBounds(index, index);
			if (viewRect.contains(cellBounds)) { return true; }
			return false;
		}

		////

		private Action _chainAction;
		private int _vKey;
	}

	////

//			=============================================================================
//			_PassPageNavigationCommand
//			=============================================================================
	private class _PassPageNavigationCommand
			extends AbstractAction {
		public _PassPageNavigationCommand(String cmd) {
			_cmd = cmd;
		}

		////

		/**
		 *	Passes the page navigation command on to the scroll
		 *	pane's action of the same name.
		 */
		public void actionPerformed(ActionEvent ae) {
			JScrollPane sp = getScrollPane();
			if (sp == null) { return; }
			ActionMap aMap = sp.getActionMap();
			Action cmdAction = aMap.get(_cmd);
			if (cmdAction == null) { return; }
			// The command is forwarded with the scroll pane as source, which is what the pane's
			// action expects.
			cmdAction.actionPerformed(new ActionEvent(sp,
					ActionEvent.ACTION_PERFORMED, ae.getActionCommand()));
		}

		////

		private String _cmd;
	}

	////

//			=============================================================================
//			_RequestDetailAction
//			=============================================================================

	private class _RequestDetailAction
			extends AbstractAction {
		public void actionPerformed(ActionEvent ae) {
			int index = MOMCThumbnailList.this.getSelectionModel()
					.getLeadSelectionIndex();
			// Index -1 when nothing is selected is passed on, and _notifyDetailRequest does
			// nothing for a null info.
			_notifyDetailRequest(MOMCThumbnailList.this.
					getSelectionManager().fetchedRecordCache().infoForIndex(index));
		}

		////

		//	--------------------------------
		//	Private
		//	--------------------------------

		private void _notifyDetailRequest(MOMCFetchedRecordInfo recInfo) {
			if (recInfo != null) {
				Map info = new HashMap();
				MOUIRealm realm = MOMCThumbnailList.this.uiRealm();
				info.put("target", realm);
				info.put("object", recInfo);
				realm.notificationManager().postNotification(
						new MONotification(this,
								"detailRequestedForObject", info));
			}
		}
	}

	////

} // end MOMCThumbnailList
