package com.dalnefen.merlin.client.views;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.views.MOAutoScrollMouseListener;
import com.dalnefen.views.MOAutoScroller;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Point;
import java.awt.Transparency;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceAdapter;
import java.awt.dnd.DragSourceContext;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.InvalidDnDOperationException;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectOutputStream;
import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.JViewport;

/**
 * Base implementation for managing support for drag and drop of records.
 * Records are assumed to be identified by an instance of {@link MOMCArchiveSelectionManager}.
 *
 */
public abstract class MOMCAbstractDragRecordsAdapter extends MOUIRealmOwner
{
    //////// Constants ////////

    /** Default integer for SUN drag actions. Copy or Move. */
    public static final int DEFAULT_DRAG_ACTIONS = DnDConstants.ACTION_COPY_OR_MOVE;

    //////// Members ////////

    /** The SUN defined DragSource */
    private DragSource  _dragSource;
    private DragGestureRecognizer  _gestureRecognizer;
    /** The component that is the source of a drag. A JTable for ex. */
    private JComponent _dragFromComp;
    /** The _dragSourceListener associated with our _dragSource */
    private _DragSourceListener _dragSourceListener;
    /** Integer constant of SUN drag actions */
    private int _dragActions;

    /** Current drag component */
    private Component _draggingComp;
    /** Archive Selection Manager */
    private MOMCArchiveSelectionManager _selMgr;

    /** The DataFlavor to use for the records involved in drag operations. */
    private DataFlavor _primaryFlavor;

    //////// Static Methods ////////

    /** Creates the default primary flavor for the records passed by this
        class. This is a MIME type for an 'Local' JVM reference.
    */
    public static DataFlavor createPrimaryDataFlavor()
    {
        String  mimeType = DataFlavor.javaJVMLocalObjectMimeType;
        Class   classObj = MOMCArchiveSelectionManager.class;

        // Append the class of the referenced object.
        String  mimeSuffix = ";class=" + classObj.getName();
        // The class parameter is appended to the base MIME type. For example, the result reads
        // "...;class=com.dalnefen.merlin.client.views.MOMCArchiveSelectionManager".
        mimeType += mimeSuffix;

        // The MIME type names the selection manager class, so the flavor only matches drops within
        // the same JVM that expect that class.
        return new DataFlavor(mimeType, classObj.getName());
    }

    /** Creates the default DataFlavor's for the records passed by this
        class. This is a Local JVM reference.
    */
    public static DataFlavor[] createDataFlavors()
    {
        return new DataFlavor[] {createPrimaryDataFlavor()};
    }

    /** Creates a Transferable with a data flavor based on the given archive
        objects
    */
    public static Transferable createTransferableForSelections(
        MOMCArchiveSelectionManager selMgr)
    {
        return new _Transferable(selMgr, createDataFlavors());
    }

    //////// Methods ////////

    /** Constructor using the default drag actions. */
    public MOMCAbstractDragRecordsAdapter(MOUIRealm uiRealm,
        MOMCArchiveSelectionManager selMgr, JComponent dragFromComp)
    {
        super(uiRealm);
        _init(selMgr, dragFromComp, DEFAULT_DRAG_ACTIONS);
    }

    /** Constructor with drag actions. */
    public MOMCAbstractDragRecordsAdapter(MOUIRealm uiRealm,
        MOMCArchiveSelectionManager selMgr, JComponent dragFromComp, int dragActions)
    {
        super(uiRealm);
        _init(selMgr, dragFromComp, dragActions);
    }

    /** Should be called when finished with this object. */
    public void dispose()
    {
        // Passing null detaches the recognizer and drops the drag source, so no drag can start
        // after dispose.
        setDragFromComponent(null);
    }

    /** Returns the archive selection manager which is the basis of
        the drag data
    */
    public MOMCArchiveSelectionManager archiveSelectionManager()
    {
        return _selMgr;
    }

    /** Returns the component we are dragging from. */
    public JComponent getDragFromComponent()
    {
        return _dragFromComp;
    }

    /** Returns the drag source we use. */
    public DragSource getDragSource()
    {
        return _dragSource;
    }

    /** Returns the DragGestureRecognizer we use. */
    public DragGestureRecognizer getDragGestureRecognizer()
    {
        return _gestureRecognizer;
    }

    /** Returns the set of drag actions. */
    public int getDragActions()
    {
        return _dragActions;
    }

    /** Returns the primary data flavor used for the image objects involved
        in the drag operation.
    */
    public DataFlavor  getPrimaryDataFlavor()
    {
        // Created lazily on first use.
        if (_primaryFlavor == null) {
            // The flavor is built once and then reused, so repeated calls compare equal against
            // the same flavor.
            _primaryFlavor = createPrimaryDataFlavor();
        }
        return _primaryFlavor;
    }

    /** Returns the array of data flavors we support; just the primary one.
    */
    public DataFlavor[] getDataFlavors()
    {
        return new DataFlavor[] {getPrimaryDataFlavor()};
    }

    /** Returns a Transferable for the selected images we want to drag. Uses the
        selection manager
    */
    public Transferable getTransferableForSelection()
    {
        // The selection manager itself is the transferred data.
        return new _Transferable(archiveSelectionManager(), getDataFlavors());
    }

    /** Returns true if the data under the given event is draggable. Subclasses
        should override.
    */
    abstract public boolean confirmDraggableItem(InputEvent ie);

    /** Called before our drag image is painted. */
    public void beginDragSelectionPaint()
    {
    }
    /** Called after our drag image is painted. */
    public void endDragSelectionPaint()
    {
    }

    /** Called before a drag session is started. This implementation marks the
        drag-from component as the component being dragged and returns it.

        @return The component being dragged
    */
    public Component acquireDragComponent()
    {
        Component  retVal = getDragFromComponent();
        setDraggingComponent(retVal);
        return retVal;
    }

    /** Called after a drag session is stopped. Clears the dragging component
        if it is the given one.
    */
    public void releaseDragComponent(Component comp)
    {
        // The dragging component is cleared only when it matches the caller's component, so a
        // stale release cannot clear a newer drag.
        if (comp == getDraggingComponent())
            setDraggingComponent(null);
    }

    /** Returns the current dragging component, if any. */
    public Component getDraggingComponent()
    {
        return _draggingComp;
    }

    /** Sets the current dragging component. */
    public void setDraggingComponent(Component comp)
    {
        _draggingComp = comp;
    }

    /** Notification of mouse motion. Does nothing by default. */
    public void dragMouseMoved(Point loc)
    {
    }

    /** Initiates a drag operation. */
    public void startDrag(DragGestureEvent trigger, Cursor dragCursor, Image dragImage, Point dragOffset, Transferable transferable, DragSourceListener dsl) throws InvalidDnDOperationException
    {
        getDragSource().startDrag(trigger,
                                  dragCursor,
                                  dragImage,  dragOffset,  transferable,  dsl);
    }

    //////// Methods to override ////////

    /** Creates a drag image from the current selection. If this method cannot,
        one should return null.
    */
    protected Image createDragImage()
    {
        BufferedImage  retVal = null;
        Component  comp = getDragFromComponent();
        if (comp != null) {
            Container parent = comp.getParent();
            // If our parent is a viewport, paint the viewport. Otherwise use
            // the drag from comp
            if (parent instanceof JViewport)
                comp = parent;

            GraphicsConfiguration gc = comp.getGraphicsConfiguration();
            if (gc == null) {
                // Without a graphics configuration no image can be created.
                return null;
            }
            Dimension          size = comp.getSize();
            // A zero sized component cannot provide a drag image.
            if ((size.width == 0) || (size.height == 0))
                return null;
            retVal = gc.createCompatibleImage(size.width, size.height,
                                              Transparency.TRANSLUCENT);
            Graphics2D         g2d = (Graphics2D)retVal.getGraphics();
            // Paint translucently, clipped to the whole image.
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.33f));
            g2d.setClip(0, 0, size.width, size.height);
            // The begin and end hooks bracket the paint so that subclasses can change how the
            // selection draws only in the drag image.
            beginDragSelectionPaint();
            comp.paint(g2d);
            endDragSelectionPaint();
        }

        return retVal;
    }

    /* Override if you want to do something else. Also creates the gesture recognizer. */
    protected DragSource createDragSource()
    {
        DragSource retVal = DragSource.getDefaultDragSource();

        // The recognizer is stored as a side effect here, and setDragFromComponent relies on that
        // to detach it later.
        _gestureRecognizer = retVal.createDefaultDragGestureRecognizer(
            getDragFromComponent(), getDragActions(), new _DragGestureListener());
        return retVal;
    }

    /** Returns the auto scroller of the given component, if any.
    */
    protected MOAutoScroller  getAutoScrollerForComponent(Component comp)
    {
        MOAutoScroller    retVal = null;
        if (comp == null)
            return retVal;

        // Only thumbnail bulk scroll views supply an auto scroller. Any other component, and null,
        // give null.
        if (comp instanceof MOMCThumbnailBulkScrollView) {
            MOAutoScrollMouseListener  autoListener =
                ((MOMCThumbnailBulkScrollView)comp).autoScrollMouseListener();
            retVal = autoListener.autoScroller();
        }
        return retVal;
    }

    /** Returns the appropriate cursor during a drag operation. */

    protected Cursor getCursorForDrag()
    {
        int  dragActions = getDragActions();
        // Copy is checked first, so the copy-or-move default shows the copy cursor. The no-drop
        // variants are used until dragEnter picks a drop cursor.
        if ((dragActions & DnDConstants.ACTION_COPY) != 0)
            return DragSource.DefaultCopyNoDrop;
        else if ((dragActions & DnDConstants.ACTION_MOVE) != 0)
            return DragSource.DefaultMoveNoDrop;
        else
            return new Cursor(Cursor.DEFAULT_CURSOR);
    }

    /** Hides the auto scroll regions of the component, in case they are still
        showing after a drop.
    */
    protected void hideAutoScrollRegions(Component comp)
    {
        MOAutoScroller  as = getAutoScrollerForComponent(comp);
        if (as != null)
            as.hideAutoScrollRegion();
    }

    /** Sets the component we are dragging from. The component is responsible
        for calling dispose on this object to clean up references held by
        the drag and drop implementation.
    */
    protected void setDragFromComponent(JComponent comp)
    {
        // Setting the same component again returns early, so the recognizer and drag source are
        // not rebuilt.
        if (comp == _dragFromComp)
            return;

        // Release previous reference
        if (_dragFromComp != null) {
            if (_gestureRecognizer != null) {
                // Detaching the recognizer from the old component stops it from starting drags
                // there after the switch.
                _gestureRecognizer.setComponent(null);
                _gestureRecognizer = null;
            }
            _dragSource = null;
        }

        // Set new reference
        _dragFromComp = comp;

        // If we have a new comp, build the drag stuff around it.
        if (comp != null) {
            // createDragSource also creates the gesture recognizer, so _dragFromComp must already
            // be set when it runs, because the recognizer is built around getDragFromComponent().
            _dragSource  =  createDragSource();
        }
    }

    //////// Private classes ////////


    /** Our drag source listener.
    */
    private class _DragSourceListener extends DragSourceAdapter
    {
        public Component  getDragComponent()
        {
            return getDraggingComponent();
        }

        public void dragDropEnd(DragSourceDropEvent e)
        {
            // The auto scroll regions may still be showing after the drop, so they are hidden
            // before the dragging component is released.
            hideAutoScrollRegions(getDragFromComponent());

            // Release the component acquired when the drag started.
            releaseDragComponent(getDragComponent());
        }

        public void dragEnter(DragSourceDragEvent e)
        {
            MOMCAbstractDragRecordsAdapter.this.dragMouseMoved(e.getLocation());
            _updateDragCursor(e.getDragSourceContext(), e.getDropAction());
        }

        public void dragExit(DragSourceEvent e)
        {
            MOMCAbstractDragRecordsAdapter.this.dragMouseMoved(e.getLocation());
        }

        public void dragMouseMoved(DragSourceDragEvent dsde)
        {
            MOMCAbstractDragRecordsAdapter.this.dragMouseMoved(dsde.getLocation());
        }

        public void dragOver(DragSourceDragEvent e)
        {
            MOMCAbstractDragRecordsAdapter.this.dragMouseMoved(e.getLocation());
        }

        private void _updateDragCursor(DragSourceContext context, int action)
        {
            // The cursor follows the drop action offered on entry. Copy wins when both bits are
            // set, and any other action falls back to the default cursor.
            if ((action & DnDConstants.ACTION_COPY) != 0) {
                context.setCursor(DragSource.DefaultCopyDrop);
            }
            else if ((action & DnDConstants.ACTION_MOVE) != 0) {
                context.setCursor(DragSource.DefaultMoveDrop);
            }
            else {
                context.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        }
    }


    /** Our drag gesture listener.
     */
    private class _DragGestureListener implements DragGestureListener
    {
        /** Retargets a drag gesture event to another component. */
        private class __DragGestureEventWrapper extends java.awt.dnd.DragGestureEvent
        {
            private Component  _component;

            public __DragGestureEventWrapper(DragGestureEvent wrapped, Component target)
            {
                this(wrapped, target, wrapped.getDragOrigin());
            }

            public __DragGestureEventWrapper(DragGestureEvent wrapped, Component target, Point dragOrigin)
            {
                // Copy the wrapped event's recognizer, action and events.
                super(wrapped.getSourceAsDragGestureRecognizer(),
                      wrapped.getDragAction(),
                      dragOrigin,
                      Arrays.asList((InputEvent[])wrapped.toArray(new InputEvent[0])));
                _component = target;
            }

            public Component getComponent()
            {
                return _component;
            }

            public Point getDragOrigin()
            {
                // Origin translated relative to the target component.
                Point   parentLoc = super.getDragOrigin();
                Point   loc = getComponent().getLocation();
                // The recorded origin is in the coordinates of the target's parent, so subtracting
                // the target's location shifts it into the target's own space. For example, an
                // origin of (120, 80) with the target at (20, 30) gives (100, 50).
                Point   retVal = new Point(parentLoc.x - loc.x, parentLoc.y - loc.y);
                return retVal;
            }
        }

        public void dragGestureRecognized(DragGestureEvent e)
        {
            InputEvent  ie = e.getTriggerEvent();
            int         mods = ie.getModifiersEx();
            // Only a plain first-button drag: no modifier keys, no other buttons.
            if (((mods & 0x1fc0) != InputEvent.BUTTON1_DOWN_MASK)
                || (!confirmDraggableItem(ie))) {
                return;
            }

            Transferable transferable = getTransferableForSelection();
            // The component is acquired before the try block so that a failed start can release it
            // in the catch below.
            Component    comp = acquireDragComponent();
            try {
                if (transferable != null) {
                    Image    dragImage = _getDragImage();
                    Point    mouseLoc = null;
                    if (ie instanceof MouseEvent) {
                        mouseLoc = ((MouseEvent)ie).getPoint();
                    }
                    Point    dragImageOffset = _getDragImageOffset
                        (dragImage, ie.getComponent(), mouseLoc);

                    // Thumbnail scroll views get the gesture event retargeted to themselves.
                    DragGestureEvent     dragEvent = e;
                    // The wrapper reports the thumbnail view as the gesture's component and
                    // translates the origin to match, so the drag starts relative to that view.
                    if (comp instanceof MOMCThumbnailBulkScrollView)
                        dragEvent = new __DragGestureEventWrapper(e, comp);

                    // The listener created in _init always receives the drag events, so
                    // dragDropEnd releases whatever acquireDragComponent marked.
                    startDrag(dragEvent,
                              getCursorForDrag(), dragImage,
                              dragImageOffset, transferable,
                              _dragSourceListener);
                }
            }
            catch (InvalidDnDOperationException idoe) {
                idoe.printStackTrace();
                // A failed start never reaches dragDropEnd, so the cleanup it would do is repeated
                // here.
                hideAutoScrollRegions(getDragFromComponent());
                if (comp != null)
                    releaseDragComponent(comp);
            }
        }


        private Image _getDragImage()
        {
            Image  retVal = null;
            // On platforms without drag image support, null is passed to startDrag and only the
            // cursor shows.
            if(DragSource.isDragImageSupported()){
                // We try to use an image to drag around. If we can't get one, we return null
                retVal = createDragImage();
            }
            return retVal;
        }

        private Point _getDragImageOffset(Image dragImage, Component targetComp, Point mouseLoc)
        {
            Point  retVal = new Point(0,0);

            if (mouseLoc != null) {
                // The offset is the negative of the mouse point, so the image's top-left lands at
                // the component origin instead of under the cursor. For example, a press at (40,
                // 15) gives an offset of (-40, -15).
                retVal.x = -mouseLoc.x;
                retVal.y = -mouseLoc.y;
                Container parent = targetComp.getParent();
                // If we are a component in an scroll pane, our translation relative to the
                // viewport
                if (parent instanceof JViewport){
                    // Inside a viewport the drag image is painted from the viewport, so the offset
                    // also removes the component's scrolled position. For example, a view at (0,
                    // -200) turns an offset of (-40, -15) into (-40, 185).
                    retVal.x -=  targetComp.getX();
                    retVal.y -= targetComp.getY();
                }
            }
            return  retVal;
        }
    }

    /** Performs initialization of this object. Sets the parameters and
        hooks up the drag event handling with the given component.
    */
    private void _init(MOMCArchiveSelectionManager selMgr,
        JComponent dragFromComp, int dragActions)
    {
        _dragActions = dragActions;
        _dragSourceListener = new _DragSourceListener();
        _selMgr = selMgr;
        // The actions and the listener are assigned first, because setDragFromComponent builds the
        // recognizer from getDragActions().
        setDragFromComponent(dragFromComp);
    }
    
    //////// Member class (Transferable) ////////

    /** The basic drag transferable carrying the archive selection manager.
    */
    private static class _Transferable implements Transferable
    {
        /** The object we pass. */
        private Object  _primaryObject;
        /** The primary flavor */
        private DataFlavor  _primaryFlavor;
        /** All the flavors we will support */
        private DataFlavor  _dataFlavors[];

        public _Transferable(MOMCArchiveSelectionManager selMgr,
            DataFlavor flavors[])
        {
            _primaryObject = selMgr;
            // The first flavor is treated as the primary one, so the array must not be empty.
            _primaryFlavor = flavors[0];
            _dataFlavors = flavors;
        }

        ///////// Overriden Transferable methods

        /** Returns an object which represents the data to be transferred,
            or null for an unsupported flavor.
        */
        public Object getTransferData(DataFlavor flavor)
            throws IOException, UnsupportedFlavorException
        {
            Object  retVal = null;
            // Only the primary flavor yields data, and it is the selection manager itself rather
            // than a copy.
            if (flavor.equals(_primaryFlavor)) {
                retVal = _primaryObject;
            }
            return retVal;
        }

        /** Returns an array of DataFlavor objects indicating the flavors the
            data can be provided in. The array should be ordered according to
            preference for providing the data (from most richly descriptive to
            least descriptive).
        */
        public DataFlavor[] getTransferDataFlavors()
        {
            // The array is returned as it is, so callers share it with this object.
            return _dataFlavors;
        }

        /** Returns whether or not the specified data flavor is supported for
            this object.
        */
        public boolean isDataFlavorSupported(DataFlavor flavor)
        {
            return flavor.equals(_primaryFlavor);
        }

        ///////// Overriden Object methods

        /** Prevent serialization.
        */
        private void readObject(ObjectOutputStream out)
            throws IOException
        {
            // Serialization is refused because the carried selection manager is a JVM-local
            // reference.
            throw new NotSerializableException(getClass().getName());
        }

        /** Prevent serialization.
        */
        private void writeObject(ObjectOutputStream out)
            throws IOException
        {
            // Serialization is refused because the carried selection manager is a JVM-local
            // reference.
            throw new NotSerializableException(getClass().getName());
        }
    }
}
