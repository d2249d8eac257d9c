/*
 * Lets the user reorder a JList by dragging one item within the same list, and moves the element
 * in the list's model while the pointer passes over cells. A drag gesture picks the cell under the
 * mouse and selects it. It then wraps the list, value and index in a ValueObjectInfo, which a
 * JVM-local transferable carries. A DragValueHandler is created for that drag and kept in
 * _dragValueHandler until the drag ends. The drop target accepts only transfers whose info names
 * this same list, and on each enter, over and action change it asks the handler to move the
 * element to the insertion point. When the drag ends, a successful drop keeps the new order and a
 * failed one restores the starting index; the handler casts the model to MOMutableListModel
 * throughout.
 */
package com.dalnefen.views;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;

public class MODragToReorderJListHandler {

    /**
     * Creates its own DragSource and installs both the gesture recognizer and the drop target at
     * once, so the list can be reordered as soon as this returns.
     */
    public MODragToReorderJListHandler(JList list) {
	_dragSource = new DragSource();
	_list = list;
	configureListForDragAndDrop(_dragSource,list);
    }
    public JList getList() { return _list; }

    protected void configureListForDragAndDrop(DragSource dragSource,JList list) {
	DragSourceListener dragSourceListener = new DragSourceListener() {
		// Runs once per drag after the drop or abort; the handler is cleared afterwards so the
		// next gesture builds a fresh one.
		public void dragDropEnd(final DragSourceDropEvent dropEvt) {
		    if (dropEvt.getDropSuccess()) {
			_dragValueHandler.stopDragging();
		    } else {
			_dragValueHandler.cancelDragging();
		    }
		    _dragValueHandler = null;
		}

		public void dragEnter(final DragSourceDragEvent dragEvt) {
		}

		public void dragExit(final DragSourceEvent evt) {
		}

		public void dragOver(final DragSourceDragEvent dragEvt) {
		}

		public void dropActionChanged(final DragSourceDragEvent dragEvt) {
		}
	};

	// Only move gestures are recognized; copy or link gestures on the list start nothing.
	dragSource.createDefaultDragGestureRecognizer(list,
						      DnDConstants.ACTION_MOVE,
						      new DragGestureListener() {
							  public void dragGestureRecognized(final DragGestureEvent dge) {
							      // Null when the trigger is not a mouse event or the press lies
							      // outside every cell; createTransferableForDrag then returns
							      // null and no drag starts.
							      ValueObjectInfo valueInfo = getValueObjectInfoForEvent(dge);
							      Transferable xfer = createTransferableForDrag(valueInfo);
							      if (xfer != null) {
								  // With a drag image the default cursor is used and the image
								  // shows the cell; without one the move cursor is used instead.
								  Image dragImg = getDragImage(valueInfo);
								  if (dragImg != null) {
								      Point offset = getDragImageOffset(valueInfo,dge);
								      dge.getDragSource().startDrag(dge,
												    Cursor.getDefaultCursor(),
												    dragImg,
												    offset,
												    xfer,
												    dragSourceListener);
								  } else {
								      dge.startDrag(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR),
										    xfer,
										    dragSourceListener);
								  }// end if
								  // The element is still at its original index here, and
								  // startDragging records that index as the current insert
								  // position.
								  _dragValueHandler = createDragValueHandler(valueInfo);
								  _dragValueHandler.startDragging();
							      }// end if

							  }// end dragGestureRecognized()

						      });// end createDefaultDragGestureRecognizer()

	// The drop target is active at once and uses the default flavor map, so the same list both
	// starts and receives the drag.
	list.setDropTarget(new DropTarget(list,
					  DnDConstants.ACTION_MOVE,
					  new DropTargetListener() {
					      public void dragEnter(final DropTargetDragEvent dragEvt) {
						  processDrag(dragEvt);
					      }

					      public void dragExit(final DropTargetEvent evt) {
						  // Passing null makes processDrag return at once, so leaving the list
						  // leaves the element wherever the last dragOver put it.
						  processDrag(null);
					      }

					      public void dragOver(final DropTargetDragEvent dragEvt) {
						  processDrag(dragEvt);
					      }

					      // The model was already reordered during the drag, so a valid drop only
					      // needs to be accepted and reported complete.
					      public void drop(final DropTargetDropEvent dropEvt) {
						  ValueObjectInfo info = getValueObjectInfoForTransferable(dropEvt.getTransferable());
						  if (info != null) {
						      dropEvt.acceptDrop(DnDConstants.ACTION_MOVE);
						      dropEvt.dropComplete(true);
						  } else {
						      dropEvt.rejectDrop();
						  }

					      }

					      public void dropActionChanged(final DropTargetDragEvent dragEvt) {
						  processDrag(dragEvt);
					      }

					      private ValueObjectInfo getValueObjectInfoForTransferable(Transferable xfer) {
						  if (xfer == null) {return null;}
						  ValueObjectInfo retVal = null;
						  DataFlavor flavor = getDragItemFlavor();
						  if ((xfer != null) &&
						      (xfer.isDataFlavorSupported(flavor))) {
						      try {
							  ValueObjectInfo info = (ValueObjectInfo)xfer.getTransferData(flavor);
							  // Identity check on the list: a drag from another list, even one
							  // using this class, is rejected because its info names a different
							  // JList.
							  if ((info != null) &&
							      (info.list == getList())) {
							      retVal = info;
							  }// end if

						      } catch (Exception e) {
							  // Any failure reading the data is printed and treated as a foreign
							  // transfer, so the caller rejects it.
							  e.printStackTrace();
						      }// end try

						  }// end if

						  return retVal;
					      }// end getValueObjectInfoForTransferable()

					      private void processDrag(final DropTargetDragEvent evt) {
						  if (evt == null) {
						      return;
						  }// end if

						  Transferable xfer = (evt != null) ? evt.getTransferable() : null;
						  ValueObjectInfo info = getValueObjectInfoForTransferable(xfer);
						  if (info != null) {
						      // Moves the dragged element to the slot under the pointer on each
						      // accepted drag event, so the list shows the new order before the
						      // drop.
						      _dragValueHandler.dragToLocation(evt.getLocation());
						      evt.acceptDrag(DnDConstants.ACTION_MOVE);
						  } else {
						      evt.rejectDrag();
						  }
					      }// end processDrag()

					  },
					  true,
					  null));
    }
    /**
     * Hook that supplies the DragValueHandler; it is called once for each drag that starts.
     */
    protected DragValueHandler createDragValueHandler(ValueObjectInfo valueInfo) { return new DragValueHandler(this,valueInfo); }
    protected Transferable createTransferableForDrag(final Object value) {
	if (value == null) return null;
	Transferable xfer = new Transferable() {
		private final DataFlavor _flavor = getDragItemFlavor();

		public Object getTransferData(final DataFlavor flavor) throws UnsupportedFlavorException,IOException {
		    // Returns the carried ValueObjectInfo for the one flavor offered and null for any
		    // other flavor instead of throwing.
		    return (_flavor.equals(flavor)) ? value : null;
		}

		public DataFlavor[] getTransferDataFlavors() {
		    return new DataFlavor[] {_flavor};
		}

		public boolean isDataFlavorSupported(final DataFlavor flavor) {
		    return _flavor.equals(flavor);
		}
	};

	return xfer;
    }
    protected void didStartDragging(ValueObjectInfo valueInfo) {
    }
    protected void didStopDragging(ValueObjectInfo valueInfo) {
    }
    /**
     * Only called after a transferable was made, so info is non-null; returns null when the
     * platform has no drag image support.
     */
    protected Image getDragImage(ValueObjectInfo info) {
	Image image = null;
	if (DragSource.isDragImageSupported()) {
	    Rectangle rect = info.list.getCellBounds(info.index,info.index);
	    GraphicsConfiguration gc = info.list.getGraphicsConfiguration();
	    // The dragged cell is rendered as selected and unfocused into an image the size of its
	    // cell bounds; the renderer's bounds are set to that size while painting and restored
	    // afterwards.
	    BufferedImage imgBuff = gc.createCompatibleImage(rect.width,rect.height);
	    Component renderComp = info.list.getCellRenderer().
		getListCellRendererComponent(info.list,info.value,info.index,true,false);
	    Graphics2D g2d = (Graphics2D)imgBuff.getGraphics();
	    Rectangle orgBounds = renderComp.getBounds();
	    renderComp.setBounds(0,0,rect.width,rect.height);
	    renderComp.paint(g2d);
	    renderComp.setBounds(orgBounds);
	    image = imgBuff;
	}// end if

	return image;
    }// end getDragImage()
    /**
     * Negated position of the mouse within the grabbed cell, so the image keeps the grabbed point
     * under the pointer; a cell at (0,40) pressed at (15,52) gives (-15,-12).
     */
    protected Point getDragImageOffset(ValueObjectInfo info,DragGestureEvent dge) {
	Point mouseLoc = ((MouseEvent)dge.getTriggerEvent()).getPoint();
	Point retVal = new Point(0,0);
	if (mouseLoc != null) {
	    Rectangle selectedRect = info.list.getCellBounds(info.index,info.index);
	    mouseLoc.x -= selectedRect.x;
	    mouseLoc.y -= selectedRect.y;
	    retVal.x = -mouseLoc.x;
	    retVal.y = -mouseLoc.y;
	}// end if

	return retVal;
    }// end getDragImageOffset()
    protected DataFlavor getDragItemFlavor() {
	// Built once per instance and cached; if the DataFlavor constructor throws, the field stays
	// null and the next call tries again.
	if (_dragItemFlavor == null) {
	    try {
		_dragItemFlavor = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType +
						 ";class=" +
						 (valueObjectInfoClass == (null) ?
						  valueObjectInfoClass=classForName("com.dalnefen.views.MODragToReorderJListHandler$ValueObjectInfo") :
						  valueObjectInfoClass).getName());
	    } catch (ClassNotFoundException e) {
		e.printStackTrace();
	    }// end try

	}// end if

	return _dragItemFlavor;
    }// end getDragItemFlavor()
    protected ValueObjectInfo getValueObjectInfoForEvent(DragGestureEvent dge) {
	if (dge == null) {
	    return null;
	}// end if

	InputEvent triggerEvent = dge.getTriggerEvent();
	if (!(triggerEvent instanceof MouseEvent)) {
	    return null;
	}// end if

	MouseEvent me = (MouseEvent)triggerEvent;
	JList list = getList();
	// locationToIndex can return the nearest cell for a point beyond the last one, so the bounds
	// check below rejects presses outside any cell; an empty list gives -1 and null bounds.
	int index = list.locationToIndex(me.getPoint());
	Rectangle cellBounds = list.getCellBounds(index,index);
	if ((cellBounds == null) || !cellBounds.contains(me.getPoint())) {
	    return null;
	}// end if

	// Selecting the cell first makes getSelectedValue return the value at index.
	list.setSelectedIndex(index);

	return new ValueObjectInfo(list,list.getSelectedValue(),index);
    }// end getValueObjectInfoForEvent()

    /**
     * Non-null only between a started drag and dragDropEnd; processDrag and dragDropEnd both call
     * through it.
     */
    protected DragValueHandler _dragValueHandler;
    private DataFlavor _dragItemFlavor;

    private DragSource _dragSource;

    private JList _list;
    /**
     * Shared by all instances and filled on first use by getDragItemFlavor.
     */
    static Class valueObjectInfoClass;

    /**
     * Turns a missing class into NoClassDefFoundError, so this never returns null.
     */
    static Class classForName(String className) { try { return Class.forName(className); } catch (ClassNotFoundException e) { throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e); } }

    /**
     * Fixed payload of one drag: the source list, the dragged value and its index when the drag
     * started.
     */
    protected static class ValueObjectInfo {
	public ValueObjectInfo(JList list,Object value,int index) {
	    this.list = list;
	    this.index = index;
	    this.value = value;
	}// end Constructor

	public final JList list;
	public final Object value;
	public final int index;
    }// end ValueObjectInfo class

    /**
     * Keeps track of where the dragged element now sits in the model and moves it forward or back.
     */
    protected static class DragValueHandler {
	public DragValueHandler(MODragToReorderJListHandler handler,ValueObjectInfo valueInfo) {
	    _handler = handler;
	    if (valueInfo == null) {
		throw new IllegalArgumentException("valueInfo cannot be null.");
	    }// end if

	    _valueInfo = valueInfo;
	}// end DragValueHandler:Constructor

	public void startDragging() {
	    // From here on this holds the index where the element currently sits in the model.
	    _lastInsertIndex = _valueInfo.index;
	    if (_handler != null) {
		_handler.didStartDragging(_valueInfo);
	    }// end if

	}// end DragValueHandler:startDragging()
	/**
	 * Takes the element out of its current slot, reinserts it at its starting index and selects it
	 * there.
	 */
	public void cancelDragging() {
	    if (_handler != null) {
		_handler.didStopDragging(_valueInfo);
	    }// end if

	    MOMutableListModel model = (MOMutableListModel)_valueInfo.list.getModel();
	    if (_lastInsertIndex >= 0) {
		removeElementAt(model,_lastInsertIndex);
		_lastInsertIndex = -1;
	    }// end if

	    model.addElementAt(_valueInfo.value,_valueInfo.index);
	    _valueInfo.list.setSelectedIndex(_valueInfo.index);
	}// end DragValueHandler:cancelDragging()

	public void dragToLocation(Point location) {
	    int dragToIndex = _valueInfo.list.locationToIndex(location);
	    if (dragToIndex >= 0) {
		// Dropping over the lower quarter of a cell inserts after that cell.
		Rectangle rect = _valueInfo.list.getCellBounds(dragToIndex,dragToIndex);
		// For a cell 20 pixels high, hitHeight is 5, so only the bottom 5 pixel rows insert after
		// the cell.
		int hitHeight = (int)(0.25f * (float)rect.height);
		Rectangle hitArea = new Rectangle(rect.x,rect.y + (rect.height - hitHeight),rect.width,hitHeight);
		if (hitArea.contains(location)) {
		    dragToIndex++;
		}// end if

	    } else {
		// When no cell index is found, the element goes to the end.
		dragToIndex = (_valueInfo.list.getModel().getSize());
	    }// end if

	    // The pointer still maps to the same slot, so the model is left untouched.
	    if (dragToIndex == _lastInsertIndex) {
		return;
	    }// end if

	    MOMutableListModel model = (MOMutableListModel)_valueInfo.list.getModel();
	    if (_lastInsertIndex >= 0) {
		// Slots after the old one shift down by one once the element is removed; moving from 2 to
		// a computed 5 removes at 2 and inserts at 4.
		if (dragToIndex >= _lastInsertIndex) {
		    dragToIndex--;
		}// end if

		// Removal is by position, so a duplicate equal value earlier in the list is kept.
		removeElementAt(model,_lastInsertIndex);
	    }// end if

	    model.addElementAt(_valueInfo.value,dragToIndex);
	    _valueInfo.list.setSelectedIndex(dragToIndex);
	    _lastInsertIndex = dragToIndex;
	}// end dragToLocation()

	/**
	 * After a successful drop the element stays where dragToLocation left it; only a negative last
	 * index sends it through cancelDragging, which calls didStopDragging again.
	 */
	public void stopDragging() {
	    if (_handler != null) {
		_handler.didStopDragging(_valueInfo);
	    }// end if

	    if (_lastInsertIndex < 0) {
		cancelDragging();
	    }// end if

	}// end DragValueHandler:stopDragging()

	// Removes the element at index even when equal values precede it, then puts those back.
	private static void removeElementAt(MOMutableListModel model,int index) {
	    // With [A,B,A,C,A] and index 4, the earlier A's at 0 and 2 are recorded, removeElement(A)
	    // is called three times, then A is added at 0 and 2 in ascending order so each index is
	    // still valid.
	    Object target = model.getElementAt(index);
	    List earlierElems = new ArrayList();
	    List earlierIdxs = new ArrayList();
	    for (int i = 0; i < index; i++) {
		Object e = model.getElementAt(i);
		if ((target == null) ? (e == null) : target.equals(e)) {
		    earlierElems.add(e);
		    earlierIdxs.add(Integer.valueOf(i));
		}// end if
	    }// end for
	    for (int i = 0; i <= earlierElems.size(); i++) {
		model.removeElement(target);
	    }// end for
	    for (int i = 0; i < earlierElems.size(); i++) {
		model.addElementAt(earlierElems.get(i),((Integer)earlierIdxs.get(i)).intValue());
	    }// end for
	}// end removeElementAt()

	/**
	 * -1 before startDragging runs and after cancelDragging has removed the element.
	 */
	private int _lastInsertIndex = -1;
	private MODragToReorderJListHandler _handler;
	private ValueObjectInfo _valueInfo;
    }// end DragValueHandler class

}// end MODragToReorderJListHandler class
