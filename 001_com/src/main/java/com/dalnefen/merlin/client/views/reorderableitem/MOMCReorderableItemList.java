package com.dalnefen.merlin.client.views.reorderableitem;

import com.dalnefen.app.MOFocusTraversalPolicy;
import com.dalnefen.app.MOMessageValidationInterface;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.views.MOMCViewResponderMessageConstants;
import com.dalnefen.views.MOBulkScrollModelInterface;
import com.dalnefen.views.MOBulkScrollView;
import com.dalnefen.views.MOViewConstants;
import com.dalnefen.views.selection.MOComponentSelectionManager;
import com.dalnefen.views.selection.MOMouseClickSelectionInterpreter;
import com.dalnefen.views.selection.MOSelectionManager;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;

import javax.swing.border.EmptyBorder;

/**
 *  
 * A reorderable item list may be used to display and reorder items
 * in a bulk scroll view.
 */

public class MOMCReorderableItemList
extends MOBulkScrollView 
implements MOMessageValidationInterface, MOMCViewResponderMessageConstants
{
	public MOMCReorderableItemList(
			MOUIRealm uiRealm, MOBulkScrollModelInterface model) {
		super(uiRealm, model);
		_init();
	}
	
	/**
	 * Obtain the selected reorderable item container.
	 * If there are multiple selections,
	 * the last selected is returned.
	 */

	public MOMCReorderableItemContainer
	getSelection() {
		return (MOMCReorderableItemContainer)selectionManager().
		lastSelectedItem();
	}
	/**
	 * Whether items may be reordered by dragging.
	 * 
	 * @return boolean
	 */

	public boolean isReorderable() {
		return _isReorderable;
	}

	/**
	 * Set whether items may be reordered by dragging.
	 * 
	 * @param flag boolean
	 */

	public void setReorderable(boolean flag) {
		_isReorderable = flag;
	}
	
	/**
	 * Try to scroll so that the given reorderable item is in view.
	 * If no items per line are known yet, the list is laid out first.
	 * @param item reorderable item
	 */
	public void scrollToItem(Object item) {
		int index =
			((MOMCReorderableItemModel)model()).getIndexOfReorderableItem(item);
		if (index >= 0) {
			float max = scrollBarMaximumValue();
			// The item count per line is zero until the first layout, so the layout is forced once
			// before the line is worked out.
			int itemsPerLine = itemsPerLine();
			if (itemsPerLine == 0) {
				doLayout();
				max = scrollBarMaximumValue();
				itemsPerLine = itemsPerLine();
			}
			if (itemsPerLine == 0) {
				itemsPerLine = 1;
			}
			int lineNum = index / itemsPerLine;
			// Backs up half a page of lines so the item ends near the middle; for example index
			// 20, 1 per line and 10 per page give line 15.
			lineNum -= (itemsPerPage() / itemsPerLine) / 2;
			if (lineNum < 0) {
				lineNum = 0;
			}
			else {
				// The knob value is clamped to 0..max, so items near either end scroll only as far
				// as the list allows.
				if (lineNum > max) {
					lineNum = (int)max;
				}
			}
			setScrollBarKnobValue(lineNum);
		}
	}
	
	/**
	 * Get the reorderable item container after a given
	 * reorderable item container, or
	 * null if at the end of the list.
	 * @param eic the given reorderable item container
	 * @return the following reorderable item container or null
	 */
	public MOMCReorderableItemContainer
	getItemAfter(MOMCReorderableItemContainer eic) {
		MOMCReorderableItemContainer retVal = null;
		MOMCReorderableItemModel model =
			(MOMCReorderableItemModel)model();
		// An eic not in the model gives index -1, so getItemAfter returns the first item and
		// getItemBefore returns null.
		int index = model.getIndexOf(eic);
		if (index + 1 < model.getItemCount()) {
			retVal =
				(MOMCReorderableItemContainer)
				model.getItem(index + 1);
		}
		return retVal;
	}
	/**
	 * Get the reorderable item container before a given
	 * reorderable item container, or
	 * null if no previous item is found.
	 * @param eic the given reorderable item container
	 * @return the preceding reorderable item container or null
	 */
	public MOMCReorderableItemContainer
	getItemBefore(MOMCReorderableItemContainer eic) {
		MOMCReorderableItemContainer retVal = null;
		MOMCReorderableItemModel model =
			(MOMCReorderableItemModel)model();
		int index = model.getIndexOf(eic);
		if (index - 1 >= 0) {
			retVal =
				(MOMCReorderableItemContainer)
				model.getItem(index - 1);
		}
		return retVal;
	}
	
	/**
	 * Get the reorderable item container that overlays the
	 * given point.
	 * @param loc the given point
	 * @return the reorderable item container or null
	 */
	public MOMCReorderableItemContainer
	getReorderableItemContainerAt(Point loc) {
		MOMCReorderableItemContainer retVal = null;
		Component comp = getComponentAt(loc.x, loc.y);
		if (MOMCReorderableItemContainer.class.isInstance(comp)) {
			retVal = (MOMCReorderableItemContainer)comp;
		}
		return retVal;
	}
	/**
	 * Move a reorderable item container to the position
	 * of another one, or to the end of the list if that
	 * one is null, and select it.
	 * @param item container whose position is taken, or null
	 * @param withItem container to move
	 * @return true if the replacement occurred
	 */
	public boolean replaceItemWithItem(
			MOMCReorderableItemContainer item,
			MOMCReorderableItemContainer withItem) {
		boolean retVal = false;
		MOMCReorderableItemModel model =
			(MOMCReorderableItemModel)this.model();
		// The reorderable item is kept before the move, because the model may give it a new
		// container that has to be selected afterwards.
		Object target = withItem.getReorderableItem();
		int importIndex;
		if (item != null) {
			importIndex = model.getIndexOfItemContainer(item);
		}
		else {
			// With item null, importIndex is the last position, so the dragged item moves to the
			// end; an empty model gives -1 and nothing happens.
			importIndex = model.getItemCount() - 1;
		}
		if (importIndex >= 0) {
			model.setIndexOfItem(importIndex, withItem);
			MOSelectionManager selMgr = selectionManager();
			// All selections are cleared first, so only the moved item stays selected.
			selMgr.removeSelectedItems(selMgr.selectedItems());
			selMgr.addSelectedItem(
				model.getReorderableItemContainerForObject(target));
			invalidate();
			revalidate();
			repaint();
			retVal = true;
		}
		return retVal;
	}
	/*
	 * Respond to the add message
	 */
	public void addItem(Object sender) {
		((MOMCReorderableItemModel)model()).addItem();
	}
	/*
	 * Respond to the remove message only if there
	 * is a selected item
	 */
	public void removeItem(Object sender) {
		MOMCReorderableItemContainer selection = getSelection();
		if (selection != null) {
			((MOMCReorderableItemModel)model()).removeItem(selection);
		}
	}
	/*
	 * Validate messages for item. Make the
	 * methods require a selection to work
	 */
	public boolean validateMessage(String message) {
		boolean retVal = true;
		if ("removeItem".equals(message)) {
			// Remove is enabled only while something is selected; every other message is always
			// allowed.
			retVal = getSelection() != null;
		}
		return retVal;
	}
    /*
     * Override to establish a visible minimum of up to three items
     */
	public Dimension getMinimumSize() {
		int minItemCount = 3;
		// The minimum size covers up to 3 items; with fewer it covers all of them, and with none
		// it covers a zero item count.
		if (minItemCount > model().getItemCount()) {
			minItemCount = model().getItemCount();
		}
		return this.computeSizeOfType(MIN_SIZE_TYPE,
					this.computeSizeForNumberOfItemsInLines(
							minItemCount, minItemCount), minItemCount);
	}
	/**
	 * Process the paint, and if there is an item we are dragging,
	 * draw its image over the list.
	 */
	public void paint(Graphics g) {
		super.paint(g);
		if (_mouseListener != null) {
			_mouseListener.paintDragImage(g);
		}
	}
	/**
	 * Adds a key listener to the list.
	 * @param l listener 
	 */
	public void addKeyListener(KeyListener l) {
		super.addKeyListener(l);
	}
	/*
	 * Private section
	 */
	// inner classes
	/**
	 * FocusPolicy for the reorderable item list requires that
	 * focus traverse only when we travel from one
	 * item in the list to another. Otherwise, we
	 * exit the list as a value so that we can determine whether
	 * focus is in the list or not
	 */
	protected static class ListFocusPolicy
	extends MOFocusTraversalPolicy {
		
		public ListFocusPolicy(MOMCReorderableItemList list) {
			_list = list;
		}
		
		public MOMCReorderableItemList getList() {
			return _list;
		}
		public MOMCReorderableItemContainer
		getItemContainerForComponent(Component comp) {
			Component retVal = comp;
			MOMCReorderableItemList list = getList();
			// Walks up the parents until it finds an item container; stopping at the list itself
			// means the component belongs to no item.
			while ((retVal != null) &&
					(!MOMCReorderableItemContainer.class.isInstance(retVal)) &&
					(retVal != list)) {
				retVal = retVal.getParent();
			}
			if (retVal == list) {
				retVal = null;
			}
			return (MOMCReorderableItemContainer)retVal;
		}
		public Component getComponentAfter(
				Container focusCycleRoot, Component comp) {
			// The counter makes only the outermost call check the container, so nested calls
			// through super get the plain result.
			_findingAfter++;
			Component retVal = super.getComponentAfter(focusCycleRoot, comp);
			if (_findingAfter == 1) {
				MOMCReorderableItemContainer orgContainer =
					getItemContainerForComponent(comp);
				// Tab moves within one item only; leaving that item returns focus to the list
				// instead of the next item.
				if (orgContainer != getItemContainerForComponent(retVal)) {
					retVal = getList();
				}
			}
			_findingAfter--;
			return retVal;
		}
		
		public Component getComponentBefore(
				Container focusCycleRoot, Component comp) {
			_findingBefore++;
			Component retVal = super.getComponentBefore(
					focusCycleRoot, comp);
			if (_findingBefore == 1) {
				MOMCReorderableItemContainer orgContainer =
					getItemContainerForComponent(comp);
				if (orgContainer != getItemContainerForComponent(retVal)) {
					retVal = getList();
				}
			}
			_findingBefore--;
			return retVal;
		}

		/**
		 * The default component is the initial component,
		 * which is the list itself.
		 */
		
		public Component getDefaultComponent(Container focusCycleRoot) {
			return getInitialComponent(focusCycleRoot);
		}
		
		public Component getFirstComponent(Container focusCycleRoot) {
			return getList();
		}
		/**
		 * Get the component to show initially
		 * when the list gains focus.
		 * @param focusCycleRoot container to wrap
		 * @return first component
		 */
		
		public Component getInitialComponent(Container focusCycleRoot) {
			return getFirstComponent(focusCycleRoot);
		}
		
		public Component getLastComponent(Container focusCycleRoot) {
			return getList();
		}
		private MOMCReorderableItemList _list;
		private int _findingAfter;
		private int _findingBefore;
	}
	/**
	 * Create a mouse click selection interpreter
	 * @return mouse interpreter
	 */
	
	protected MOMouseClickSelectionInterpreter
	createMouseClickSelectionInterpreter() {
		MOMouseClickSelectionInterpreter retVal =
			new MOMouseClickSelectionInterpreter(uiRealm(),
					selectionManager(), keyboardSelectable());
		retVal.setInterpretOnMouseDown(true);
		return retVal;
	}
	/**
	 * Get the inner bounds of the reorderable item list.  This is
	 * the bounds minus the insets.
	 * @return inner bounds in list coordinates
	 */
	
	protected Rectangle getInnerBounds() {
		Rectangle retVal = getBounds();
		Insets insets = getInsets();
		retVal.x = insets.left;
		retVal.y = insets.top;
		retVal.width -= insets.left + insets.right;
		retVal.height -= insets.top + insets.bottom;
		return retVal;
	}
	/**
	 * Get the mouse click selection interpreter, created on first use.
	 * @return mouse interpreter
	 */
	
	protected MOMouseClickSelectionInterpreter
	getMouseClickInterpreter() {
		if (_mouseInterpreter == null) {
			_mouseInterpreter = createMouseClickSelectionInterpreter();
		}
		return _mouseInterpreter;
	}
	protected void
	processDropAtHighlightedItem(
			MOMCReorderableItemContainer dragItem,
			MOMCReorderableItemContainer highlightItem) {
		//gets called automatically on a mouse up with the two items
		if ((dragItem != null) && (highlightItem != null)) {
			// 2 = highlighted above, 1 = highlighted below
			int flags = 2;
			MOMCReorderableItemContainer.DividerLineBorder border =
				highlightItem.getDividerLineBorder();
			if (border != null) { 
				flags = border.getHighlightFlags();
			}
			if ((flags & 2) != 0) {
				replaceItemWithItem(highlightItem, dragItem);
			}
			else {
				MOMCReorderableItemContainer next = getItemAfter(highlightItem);
				replaceItemWithItem( next, dragItem);
			}
		}
	}
	/**
	 * Install the mouse click selection interpreter as mouse listener.
	 */
	protected void addMouseListeners() {
		addMouseListener(getMouseClickInterpreter());
	}
	/*
	 * Mouse handler that drags items to reorder them
	 */
	private class _MouseListener
	extends MouseAdapter
	implements MouseMotionListener {
		/**
		 * Get dragging item.
		 * 
		 * @return MOMCReorderableItemContainer
		 */

		public MOMCReorderableItemContainer getDraggingItem() {
			return _draggingItem;
		}
		/**
		 * Set draggingItem.
		 * 
		 * @param item MOMCReorderableItemContainer
		 */

		public void setDraggingItem(MOMCReorderableItemContainer item) {
			// Turning off reordering makes every drag start set no item, so no drag begins.
			if (!isReorderable()) {
				item = null;
			}
			if (_draggingItem != item) {
				if (_draggingItem != null) {
					repaintInBounds(this.getDragImageBounds());
					setDragImage(null);
					setDragImageBounds(null);
					setDragLocation(null);
					MOMCReorderableItemList.this.repaint();
					// The click interpreter is off during a drag, so mouse events do not change
					// the selection while the item moves, and it is turned back on once the drag
					// ends.
					MOMCReorderableItemList.this.getMouseClickInterpreter().setEnabled(true);
				}
				_draggingItem = item;
				if (item != null) {
					MOMCReorderableItemList.this.getMouseClickInterpreter().setEnabled(false);
					setDragImage(createDragImageForComponent(item));
				}
			}
		}
		
		/**
		 * @return the _dragImage
		 */
	
		public Image getDragImage() {
			return _dragImage;
		}
		/**
		 * @param image the _dragImage to set
		 */
	
		public void setDragImage(Image image) {
			_dragImage = image;
		}
		/**
		 * @return the _dragImageBounds
		 */
	
		public Rectangle getDragImageBounds() {
			return _dragImageBounds;
		}
		/**
		 * @param b the _dragImageBounds to set
		 */
	
		public void setDragImageBounds(Rectangle b) {
			_dragImageBounds = b;
		}
		/**
		 * @return the _dragLocation
		 */
	
		public Point getDragLocation() {
			return _dragLocation;
		}
		/**
		 * @param loc the _dragLocation to set
		 */
	
		public void setDragLocation(Point loc) {
			_dragLocation = loc;
		}
		/**
		 * @return the _lastHighlighted
		 */
	
		public MOMCReorderableItemContainer getLastHighlighted() {
			return _lastHighlighted;
		}
		/**
		 * @param eic the _lastHighlighted to set
		 */
	
		public void setLastHighlighted(MOMCReorderableItemContainer eic) {
			if (eic != _lastHighlighted) {
				if (_lastHighlighted != null) {
					clearLastHighlighted();
				}
				_lastHighlighted = eic;
			}
		}
		public void highlightComponentAt(Point loc) {
			MOMCReorderableItemContainer eic = getReorderableItemContainerAt(loc);
			if (eic != null) {
				Rectangle b = eic.getBounds();
				int flags = 0;
				// 2 = upper half (above), 1 = lower half (below)
				if (loc.y <= b.y + b.height / 2) {
					flags = 2;
				}
				else {
					flags = 1;
				}
				MOMCReorderableItemContainer last = getLastHighlighted();
				MOMCReorderableItemContainer.DividerLineBorder border = eic.getDividerLineBorder();
				if (border != null) { 
					if (last != eic || flags != border.getHighlightFlags()) {
						if (last != null && last != eic) {
							repaintInBounds(last.getBounds());
						}
						border.setHighlightFlags(flags);
						repaintInBounds(eic.getBounds());
					}
				}
				setLastHighlighted(eic);
			}
		}
		/**
		 * Paint the drag image on the graphics if there is one
		 */
		
		public void paintDragImage(Graphics g) {
			Image image = getDragImage();
			Rectangle imageBounds = getDragImageBounds();
			if ((imageBounds != null) && (image != null)) {
				paintDragImageInBounds(g, image, imageBounds);
			}
		}
		
		public void mouseDragged(MouseEvent me) {
			if (getDraggingItem() == null) {
				if (isReorderable()) {
					Point loc = me.getPoint();
					MOMCReorderableItemContainer eic = getReorderableItemContainerAt(loc);
					setDraggingItem(eic);
				}
			}
			else {
				//mouse is in process of dragging
				repaintInBounds(this.getDragImageBounds());
				Point loc = me.getPoint();
				setDragLocation(loc);
				Rectangle b = getBoundsForDragImage(this.getDragImage(), loc);
				this.setDragImageBounds(b);
				repaintInBounds(b);
				highlightComponentAt(loc);
			}
		}
		
		public void mouseMoved(MouseEvent me) {
			//not worrying about mouse moves
		}
		
		public void mousePressed(MouseEvent me) {
			setDraggingItem(null);
			Component focusOwner =
				KeyboardFocusManager.
					getCurrentKeyboardFocusManager().getPermanentFocusOwner();
			// Clicking in the list takes focus only if it is outside both the list and its
			// children, so a child editor that holds focus keeps it.
			if ((focusOwner != MOMCReorderableItemList.this) &&
					!isAncestorOf(focusOwner)) {
				requestFocus();
			}
		}
		
		public void mouseReleased(MouseEvent me) {
			MOMCReorderableItemContainer dragItem = getDraggingItem();
			//reset
			if (dragItem != null) {
				// The drop uses the last highlighted item; if nothing was highlighted,
				// processDropAtHighlightedItem does nothing.
				MOMCReorderableItemList.this.processDropAtHighlightedItem(
					dragItem, getLastHighlighted());
				setLastHighlighted(null);
				setDraggingItem(null);
				// Consumed so later listeners do not treat the drop release as a click.
				me.consume();
			}
		}
		/**
		 * Clear the border highlight of the last highlighted value
		 * 
		 */
		
		protected void clearLastHighlighted() {
			if (_lastHighlighted != null) {
				MOMCReorderableItemContainer.DividerLineBorder border =
					_lastHighlighted.getDividerLineBorder();
				if (border != null) { 
					border.setHighlightFlags(0);
				}
				_lastHighlighted.repaint();
				_lastHighlighted = null;
			}
		}
		/**
		 * Create a drag image for the given component using the
		 * list's graphics configuration
		 * @param comp component to draw
		 * @return image of component
		 */
		
		protected Image createDragImageForComponent(Component comp) {
			BufferedImage retVal = null;
			GraphicsConfiguration gc = MOMCReorderableItemList.this.
				getGraphicsConfiguration();
			Dimension size = comp.getSize();
			// The container is painted at 33% opacity into a translucent image, so the list shows
			// through the dragged copy.
			retVal = gc.
				createCompatibleImage(size.width, size.height,
						Transparency.TRANSLUCENT);
			Graphics2D g2d = (Graphics2D)retVal.getGraphics();
			g2d.setComposite(AlphaComposite.getInstance(
					AlphaComposite.SRC_OVER, 0.33f));
			comp.paint(g2d);
			return retVal;
		}
		/**
		 * Get the bounds for the drag image given
		 * the drag location and the current reorderable
		 * view bounds.
		 * @return drag image bounds
		 */
		
		protected Rectangle getBoundsForDragImage(Image dragImage, Point dragLocation) {
			Rectangle retVal = null;
			if((dragImage != null) && (dragLocation != null)) {
				Rectangle innerBounds = getInnerBounds();
				Dimension imageSize =
					new Dimension(dragImage.getWidth(null),
							dragImage.getHeight(null));
				Point loc = new Point(dragLocation);
				// The drag image sticks to the left inner edge and is at most the inner width;
				// only y follows the mouse.
				if (imageSize.width > innerBounds.width) {
					imageSize.width = innerBounds.width;
				}
				loc.x = innerBounds.x;
				// Centred on the pointer vertically, then clamped inside the top and bottom
				// insets; for a taller image the bottom clamp wins.
				loc.y -= imageSize.height / 2;
				if (loc.y < innerBounds.y) {
					loc.y = innerBounds.y;
				}
				int maxY = innerBounds.y + innerBounds.height;
				if (loc.y + imageSize.height >= maxY) {
					loc.y = maxY - imageSize.height;
				}
				retVal = new Rectangle(loc.x, loc.y, imageSize.width, imageSize.height); 
			}
			return retVal;
		}
		/**
		 * Paint a drag image specified by the drag
		 * image bounds.
		 */
		
		protected void paintDragImageInBounds(
				Graphics g, Image image, Rectangle imageBounds) {
			g.drawImage(image, imageBounds.x, imageBounds.y, null);
		}
		
		/**
		 * If bounds are given, repaint
		 * the list in those bounds.
		 * @param b invalid bounds
		 */
		
		protected void repaintInBounds(Rectangle b) {
			if (b != null) {
				MOMCReorderableItemList.this.
					repaint(b.x, b.y, b.width, b.height);
			}
		}
		//local state
		private Image _dragImage;
		private Rectangle _dragImageBounds;
		private MOMCReorderableItemContainer _draggingItem;
		private Point _dragLocation;
		private MOMCReorderableItemContainer _lastHighlighted;
	}
	private void _init() {
		setBackground(null);
		setForeground(null);
		setFont(null);
		// The click interpreter sees presses first, so selecting happens on mouse down.
		setScrollBarPolicy(SCROLLBAR_AS_NEEDED);
		setOpaque(false);
		setBorder(new EmptyBorder(2,4,2,4));
		setCellSize(new Dimension(18, 18));
		setMaximumItemsPerLine(1);
		setLineSpacing(1);
		setFixedCellSize(false);
		setMaximumSize(MOViewConstants.DEFAULT_MAX_SIZE);
		setFocusCycleRoot(true);
		setFocusTraversalPolicy(new ListFocusPolicy(this));
		_mouseListener = new _MouseListener();
		// The drag listener is added here and the click interpreter only through
		// addMouseListeners, and the two are kept apart by turning the interpreter off.
		addMouseListener(_mouseListener);
		addMouseMotionListener(_mouseListener);
		MOComponentSelectionManager selMgr =
			(MOComponentSelectionManager)selectionManager();
		// Only one item can be selected at a time, which getSelection, removeItem and the drop
		// selection rely on.
		selMgr.setMaximumNumberOfSelections(1);
		_configureStyle();
	}
	/**
	 * Hook for configuring the list's style; currently does nothing.
	 *
	 */
	
	private void _configureStyle() {
		//no op
	}
	private boolean _isReorderable = true;
	private _MouseListener _mouseListener;
	//support for mouse
	private MOMouseClickSelectionInterpreter _mouseInterpreter;
}
