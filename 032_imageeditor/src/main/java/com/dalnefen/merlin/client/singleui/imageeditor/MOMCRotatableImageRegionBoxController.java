package com.dalnefen.merlin.client.singleui.imageeditor;

import com.dalnefen.merlin.client.imagetools.MOMCImageDetailView;
import com.dalnefen.merlin.client.imagetools.MOMCImageEditorController;
import com.dalnefen.merlin.client.imagetools.MOMCImageRegionBox;
import com.dalnefen.merlin.client.imagetools.MOMCMutableImageRegionBox;
import com.dalnefen.merlin.client.imagetools.MOMCMutableImageRegionBoxController;
import com.dalnefen.merlin.client.imagetools.MOMCProportionPoint;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javax.swing.BoundedRangeModel;
import javax.swing.ImageIcon;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public class MOMCRotatableImageRegionBoxController
  extends MOMCMutableImageRegionBoxController
{
  /**
   * Creates a controller for the given region box that rotates the image of the given
   * image editor controller when a rotate handle of the box is dragged.
   */
  public MOMCRotatableImageRegionBoxController(MOMCImageEditorController imageEditorController,
                                               MOMCMutableImageRegionBox regionBox)
  {
    super(regionBox);

    _init(imageEditorController);
  }

  /**
   * Returns the image editor controller that is associated with this box controller.
   */
  public MOMCImageEditorController
  getImageEditorController()
  {
    return _imageEditorController;
  }
  

  /**
   * Returns the image detail view associated with the associated editor controller.
   */
  public MOMCImageDetailView 
  getImageDetailView()
  {
    return getImageEditorController().getImageDetailView();
  }

  /**
   * Returns the image detail scroll pane that the detail view is housed inside of.
   */
  public JScrollPane
  getImageDetailScrollPane()
  {
    return (JScrollPane) getImageEditorController().getImageEditorView().getImageView();
  }


  /**
   * Computes the current angle at which the given point is from the center of the 
   * image region box. The current angle is determined by taking the original angle,
   * subtracting the angle at which the original angle pointed to and then adding
   * the angle thru which the given point has rotated about the center.
   */
  public double
  getCurrentAngleFromPoint(Point2D point)
  {
    // Both the center and the point are moved into normalized coordinates so the angle is measured
    // in one frame. The center is only set while a rotate drag is starting.
    Point2D center = getOriginalNormalizedBoxCenter();
    point = computeNormalizedPositionOf(point);

    double fromAngle = getRotateFromAngle();
    double atAngle = computeAngleForHypotenuse(center, point);
    
    // The drag rotates by how far the pointer has swept around the center since the drag began,
    // added to the angle in force at that moment. Example: start at 0.2 rad, pointer swept from
    // 0.5 to 0.8 rad, so the result is 0.5 rad. No wrap is applied, so crossing the -pi/pi seam
    // jumps by 2pi.
    double rotateAngle = atAngle - fromAngle;
    double retVal = getOriginalAngleOfRotation() + rotateAngle;

    return retVal;
  }       
  
  /**
   * Exposes the super implementation of the hit bounds, which are the hit bounds
   * used for resizing.
   */
  public Rectangle2D
  getResizeHitBoundsForHandle(int handleId)
  {
    return super.getHitBoundsForHandle(handleId);
  }

  /**
   * Returns a rotation cursor to be used for the given rotate handle ID or null if no
   * rotation cursor should be displayed for the given ID.
   */
  public Cursor
  getRotationCursorForHandle(int handle)
  {
    return (Cursor) _getCursorsByHandle().get(new Integer(handle));
  }

  /**
   * Retrieves the current angle of rotation associated with the image editor
   * controller.
   */
  public double
  getAngleOfRotation()
  {
    return getImageEditorController().getAngleOfRotation();
  }

  /**
   * Retrieves the current origin of rotation used by the editor controller.
   */
  public MOMCProportionPoint
  getOriginOfRotation()
  {
    return getImageEditorController().getOriginOfRotation();
  }

  /**
   * Changes the angle and origin of rotation for the attached controller, updating 
   * the location of the region box, if necessary.
   */
  public void
  setAngleOfRotation(double angleInRadians,
                     MOMCProportionPoint originOfRotation)
  {
    double oldAngleOfRotation = getAngleOfRotation();

    // Captured before the controller rotates the image, since the margins below must be rebuilt
    // from bounds that still belong to the old rotation.
    Rectangle2D origBoxBounds = getOriginalBoxBounds();

    if (origBoxBounds == null)
    {
      origBoxBounds = getImageRegionBoxBounds();
    }

    // This must run before the margins are recomputed, because getOriginOfRotationPointForAngle
    // and the overlayed image bounds reflect the new rotation.
    getImageEditorController().setAngleOfRotation(angleInRadians, originOfRotation);

    if (origBoxBounds != null)
    {
      //
      // The original box bounds haven't been adjusted to accommodate for the new
      // rotation. Technically, they are still defined relative to the old rotation.
      // So, this value must be used to set the new box margins.
      //

      if (angleInRadians == 0 && oldAngleOfRotation == 0)
      {
        //
        // Retrieve the normal image bounds and set the margins to be proportioned to them.
        //

        MOMCImageRegionBox imageRegionBox = getImageRegionBox();
        Rectangle2D normalImageBounds = imageRegionBox.getOverlayedImageNormalBounds();

        // Example: box x=150, image x=100, width=400 gives a left margin of 0.125.
        double leftMarginProportion = (origBoxBounds.getX() - normalImageBounds.getX()) / normalImageBounds.getWidth();
        double topMarginProportion = (origBoxBounds.getY() - normalImageBounds.getY()) / normalImageBounds.getHeight();

        imageRegionBox.setLeftMarginProportion(leftMarginProportion);
        imageRegionBox.setTopMarginProportion(topMarginProportion);
      }
      else
      {
        //
        // Center the box on the origin of rotation for the new angle.
        //

        adjustLocationOfCropBoxToAccommodateRotation(origBoxBounds,
                                                     getImageDetailView().getOriginOfRotationPointForAngle(angleInRadians),
                                                     getImageRegionBox().getOverlayedImageNormalBounds());
      }
      // Called with the new bounds as the second argument, so the scroll pane centers on the box
      // where it now lies.
      adjustScrollBarsToAccommodateNewRegionBoxBounds(origBoxBounds,
                                                      getImageRegionBoxBounds());
    }
  }

  /**
   * Resets the angle of rotation to zero and then clears the box.
   */
  @Override
  public void
  clearBox()
  {
    MOMCImageRegionBox imageRegionBox = getImageRegionBox();
    // The changing flag brackets both steps so the reset rotation and the clear are seen as one
    // change. setAngleOfRotation runs first, while the box still has bounds to reposition.
    imageRegionBox.setBoxChanging(true);

    setAngleOfRotation(0, null);
    super.clearBox();

    imageRegionBox.setBoxChanging(false);
  }

  /**
   * Analyzes the given mouse location for the presence of rotation handles. If one is
   * detected, the corresponding rotation cursor for that handle is set as the cursor 
   * for the associated box.
   */
  @Override
  public void
  mouseMovedToPoint(Point2D point)
  {
    super.mouseMovedToPoint(point);
    
    int rotateHandle = getRotateHandleForPoint(point);
    
    if (rotateHandle != MOMCMutableImageRegionBox.NO_HANDLE)
    {
      setActiveHandle(rotateHandle);
      
      Cursor rotateCursor = getRotationCursorForHandle(rotateHandle);
      
      getMutableImageRegionBox().setCursor(rotateCursor);
    }
    else
    {
      //
      // Check the box cursor to see if it's still the rotation cursor of the active
      // handle. If so, the active handle is reset so that the cursor gets refreshed.
      //
      int activeHandle = getActiveHandle();
      
      Cursor controllerCursor = getRotationCursorForHandle(activeHandle);
      Cursor boxCursor = getMutableImageRegionBox().getCursor();
      
      // Cursors are compared by identity, which works because the map below hands out the same
      // Cursor instance for each handle.
      if (controllerCursor != null && boxCursor == controllerCursor)
      {
        //
        // The box still shows a rotation cursor, even though there is no rotate
        // handle. So, the active handle is turned off and set again here.
        //
        setActiveHandle(MOMCMutableImageRegionBox.NO_HANDLE);
        // Switching to NO_HANDLE and back forces the active handle setter to refresh the cursor,
        // which setting the same value again might skip.
        setActiveHandle(activeHandle);
      }
    }
  }
  
  /**
   * Overridden to add padding on the hit bounds for rotation handles so that they are 
   * easier to hit.
   */
  @Override
  public Rectangle2D 
  getHitBoundsForHandle(int handleId) 
  {
    Rectangle2D.Double retVal = createRectangle2DDouble(super.getHitBoundsForHandle(handleId));
    
    if (retVal != null)
    {
      //
      // Corner handles are combinations of two handle bits; each corner is padded
      // outward.
      //
      
      int padding = ROTATE_PADDING;
      
      // Corner ids combine two edge bits, e.g. NORTHWEST_HANDLE is WEST_HANDLE|NORTH_HANDLE and
      // SOUTHEAST_HANDLE is EAST_HANDLE|SOUTH_HANDLE. The corners are tested first, so the
      // single-edge ids NORTH_HANDLE, SOUTH_HANDLE, EAST_HANDLE and WEST_HANDLE get no padding.
      // Padding moves x or y out by 4 but widens by only 4, so the far edge stays put.
      if ((handleId & MOMCMutableImageRegionBox.NORTHWEST_HANDLE) == MOMCMutableImageRegionBox.NORTHWEST_HANDLE)
      {
        retVal.x -= padding;
        retVal.width += padding;
        retVal.y -= padding;
        retVal.height += padding;
      }
      else if ((handleId & MOMCMutableImageRegionBox.SOUTHWEST_HANDLE) == MOMCMutableImageRegionBox.SOUTHWEST_HANDLE)
      {
        retVal.x -= padding;
        retVal.width += padding;
        retVal.height += padding;
      }
      else if ((handleId & MOMCMutableImageRegionBox.SOUTHEAST_HANDLE) == MOMCMutableImageRegionBox.SOUTHEAST_HANDLE)
      {
        retVal.width += padding;
        retVal.height += padding;
      }
      else if ((handleId & MOMCMutableImageRegionBox.NORTHEAST_HANDLE) == MOMCMutableImageRegionBox.NORTHEAST_HANDLE)
      {
        retVal.width += padding;
        retVal.y -= padding;
        retVal.height += padding;
      }
    }
        
    return retVal;
  }
  
  /**
   * Returns the rotation handle id for the given point, or NO_HANDLE if there is no rotate
   * handle for the given point.
   *
   * The rotation handle must be in the rotation hit bounds yet NOT in the resize hit bounds.
   */
  public int
  getRotateHandleForPoint(Point2D point)
  {
    int retVal = MOMCMutableImageRegionBox.NO_HANDLE;

    MOMCMutableImageRegionBox mutableImageRegionBox = getMutableImageRegionBox();

    // A zero-sized box has no rotate handles, so NO_HANDLE is returned.
    if (mutableImageRegionBox.getWidthProportion() != 0 &&
        mutableImageRegionBox.getHeightProportion() != 0)
    {

      // Because the loop stops at the first hit, single-edge ids come before corners. Single-edge
      // bounds are not padded, so a point inside them is also in the resize bounds and never
      // counts as a rotate hit.
      int[] toCheck = ALL_HANDLE_IDS;

      for (int i = 0; retVal == MOMCMutableImageRegionBox.NO_HANDLE && i < toCheck.length; i++)
      {
        int handleId = toCheck[i];
        Rectangle2D hitBounds = getHitBoundsForHandle(handleId);

        // The rotate zone is the padded ring around a corner: inside the rotation bounds but
        // outside the resize bounds.
        if (hitBounds.contains(point))
        {
          hitBounds = getResizeHitBoundsForHandle(handleId);

          if (!hitBounds.contains(point))
          {
            retVal = handleId;
          }
        }
      }
    }

    
    return retVal;
  }  

  /**
   * If the drag operation is a rotate drag operation, then (assuming the from point
   * is the original rotate from point), the current angle of rotation will be
   * determined and set on the associated controller.
   */
  @Override
  public void
  mouseDraggedFromTo(Point2D from,
                     Point2D to)
  {
    if (getTypeOfDragOperation() == ROTATE_BOX_DRAG)
    {
      double angle = getCurrentAngleFromPoint(to);

      // The origin is the center proportion recorded when the drag started, so every drag step
      // rotates about the same point.
      setAngleOfRotation(angle, getOriginalCropBoxCenterProportion());
    }

    super.mouseDraggedFromTo(from, to);
  }

  /**
   * Restores the scrollbar behavior that was changed when a rotate drag started.
   */
  @Override
  public void
  mouseFinishedDraggingFromTo(Point2D from,
                              Point2D to)
  {
    if (getTypeOfDragOperation() == ROTATE_BOX_DRAG)
    {
      // Undoes the forced scroll bars and the disabled auto positioning set up in
      // mouseStartedDraggingFrom; this must stay in step with that setup.
      setDisplaysScrollBarsByDefault(/*shouldDisplayBars*/false);
      getImageEditorController().setScrollBarAutoPositioningEnabled(/*shouldAuto*/true);
    }
    
    super.mouseFinishedDraggingFromTo(from, to);
  }

  /**
   * Overridden to determine if the given from point falls in a rotate handle. If so,
   * a rotate drag operation is initiated and the amount of current rotation (from the 
   * center of the image region box) is determined. Any other drag operations are
   * delegated to super.
   */
  @Override
  public void
  mouseStartedDraggingFrom(Point2D from)
  {
    int activeHandle = getActiveHandle();
    
    if (activeHandle != MOMCMutableImageRegionBox.NO_HANDLE)
    {
      Rectangle2D handleBounds = getResizeHitBoundsForHandle(activeHandle);
      
      // Within the resize bounds a drag resizes, unless the cursor is already a rotation cursor.
      // This keeps the rotate drag shown to the user.
      if (handleBounds.contains(from) && !isRotationCursor(getMutableImageRegionBox().getCursor()))
      {
        super.mouseStartedDraggingFrom(from);
      }
      else
      {
        MOMCProportionPoint originProportion = getOriginOfRotation();
        
        Rectangle2D boxBounds = getImageRegionBoxBounds();
  
        // This override also records the center proportion, which the origin of rotation below may
        // replace.
        setOriginalBoxBounds(boxBounds);
        setOriginalAngleOfRotation(getAngleOfRotation());
        setTypeOfDragOperation(ROTATE_BOX_DRAG);
    
        // Scroll bars are forced on during the rotate so the viewport does not jump as the bars
        // appear and disappear.
        setDisplaysScrollBarsByDefault(/*shouldDisplayBars*/true);
        getImageEditorController().setScrollBarAutoPositioningEnabled(/*shouldAuto*/false);
        
        adjustScrollBarsToAccommodateNewRegionBoxBounds(getOriginalBoxBounds(), getOriginalBoxBounds());
  
        // Must run while the box still has its pre-drag bounds, since the starting angle is
        // measured from its current center.
        setRotateFromAngleWithPoint(from);
    
        //
        // Remember normalized center.
        //
        setOriginalNormalizedBoxCenter(computeNormalizedPositionOf(new Point2D.Double(boxBounds.getX() + boxBounds.getWidth() / 2.0,
                                                                                      boxBounds.getY() + boxBounds.getHeight() / 2.0)));
        
        // The origin of rotation is kept when one exists, so a later drag continues about the same
        // origin rather than the new box center.
        if (originProportion != null)
        {
          setOriginalCropBoxCenterProportion(originProportion);
        }
      }
    }
    else
    {
      super.mouseStartedDraggingFrom(from);
    }
  }

  public static final int[] ALL_HANDLE_IDS = 
  {
    MOMCMutableImageRegionBox.NORTH_HANDLE, 
    MOMCMutableImageRegionBox.SOUTH_HANDLE,
    MOMCMutableImageRegionBox.EAST_HANDLE,
    MOMCMutableImageRegionBox.WEST_HANDLE,
    MOMCMutableImageRegionBox.NORTHEAST_HANDLE,
    MOMCMutableImageRegionBox.NORTHWEST_HANDLE,
    MOMCMutableImageRegionBox.SOUTHEAST_HANDLE,
    MOMCMutableImageRegionBox.SOUTHWEST_HANDLE
  };
  
  /**
   * Drag operation type of a rotate drag.
   */
  public static final int ROTATE_BOX_DRAG = 4;
  
  public static final int ROTATE_PADDING = 4;
  
  private double
  _fromAngle;
  
  private double
  _originalRotation;
  
  private Point2D
  _originalCenter;
  
  private MOMCProportionPoint
  _originalCenterProportion;
  
  private MOMCImageEditorController
  _imageEditorController;
  
  private void
  _init(MOMCImageEditorController imageEditorController)
  {
    _imageEditorController = imageEditorController;
  }
 
  /**
   * Used to map handle IDs to their corresponding rotation cursors. Built lazily the first 
   * time a rotate cursor query occurs.
   */
  private Map
  _cursorsByHandle;
  
  private Map
  _getCursorsByHandle()
  {
    // The map is filled on first use. A cursor whose image is missing is stored as null, and those
    // handles then show no rotation cursor.
    if (_cursorsByHandle == null)
    {
      _cursorsByHandle = new HashMap(4);
      
      _cursorsByHandle.put(new Integer(MOMCMutableImageRegionBox.NORTHWEST_HANDLE), 
                           loadRotateCursorWithPrefix("RotateCursorTopLeft"));  
      _cursorsByHandle.put(new Integer(MOMCMutableImageRegionBox.NORTHEAST_HANDLE), 
                           loadRotateCursorWithPrefix("RotateCursorTopRight"));  
      _cursorsByHandle.put(new Integer(MOMCMutableImageRegionBox.SOUTHWEST_HANDLE), 
                           loadRotateCursorWithPrefix("RotateCursorBottomLeft"));  
      _cursorsByHandle.put(new Integer(MOMCMutableImageRegionBox.SOUTHEAST_HANDLE), 
                           loadRotateCursorWithPrefix("RotateCursorBottomRight"));  
    }
    
    return _cursorsByHandle;
  }
  
  /**
   * Returns the angle, in radians, of the line from the given origin to the given point.
   */
  protected double
  computeAngleForHypotenuse(Point2D origin,
                            Point2D to)
  {
    double deltaX = to.getX() - origin.getX();
    double deltaY = to.getY() - origin.getY();
    double piOver2 = Math.PI / 2.0;

    // A vertical line has no finite slope, so it is answered directly as +pi/2 or -pi/2. When both
    // deltas are zero the result is +pi/2.
    if (deltaX == 0.0)
    {
      if (deltaY < 0.0)
      {
        return -1.0 * piOver2;
      }
      return piOver2;
    }

    // Math.atan only yields -pi/2..pi/2, so the right half plane is already correct; only
    // left-half points need remapping. Dividing by deltaX is safe here because zero was handled
    // above.
    double retVal = Math.atan(deltaY / deltaX);

    //
    // Map the left half plane onto the proper quadrants.
    //
    if (deltaX < 0.0 && deltaY < 0.0)
    {
      // Example: deltaX=-1, deltaY=-1 gives atan=pi/4, so pi/2+(pi/2-pi/4)=3pi/4, negated to
      // -3pi/4, the third-quadrant angle in the range -pi..pi.
      retVal = piOver2 + (piOver2 - retVal);
      retVal *= -1.0;
    }
    else if (deltaX < 0.0 && deltaY >= 0.0)
    {
      // Example: deltaX=-1, deltaY=1 gives atan=-pi/4, so -pi/2-(pi/2-pi/4)=-3pi/4, negated to
      // 3pi/4. With deltaY=0 the result is pi.
      retVal = -1.0 * piOver2 - (piOver2 + retVal);
      retVal *= -1.0;
    }

    return retVal;
  }

  /**
   * Converts a normalized point back into a point relative to the image detail view.
   */
  protected Point2D
  computeImagePositionFromNormalized(Point2D normalizedPoint)
  {
    Rectangle2D boxBounds = getImageDetailView().getBounds();

    return new Point2D.Double(normalizedPoint.getX() - boxBounds.getX(),
                              normalizedPoint.getY() - boxBounds.getY());
  }

  /**
   * Converts a point relative to the image detail view into a normalized point.
   */
  protected Point2D
  computeNormalizedPositionOf(Point2D pointInImage)
  {
    Rectangle2D boxBounds = getImageDetailView().getBounds();

    return new Point2D.Double(pointInImage.getX() + boxBounds.getX(),
                              pointInImage.getY() + boxBounds.getY());
  }

  /**
   * Gets original center location of crop box (without angle of rotation having been
   * set).
   */
  protected Point2D
  getOriginalNormalizedBoxCenter()
  {
    return _originalCenter;
  }
  
  protected double
  getOriginalAngleOfRotation()
  {
    return _originalRotation;
  }
  
  protected MOMCProportionPoint
  getOriginalCropBoxCenterProportion()
  {
    return _originalCenterProportion;
  }

  /**
   * Retrieves the angle at which the from point was from the center of the box when
   * the rotation operation commenced.
   */
  protected double
  getRotateFromAngle()
  {
    return _fromAngle;
  }

  private HashSet
  _rotationCursorSet;
  
  protected boolean
  isRotationCursor(Cursor cursor)
  {
    boolean retVal = false;
    
    if (cursor != null)
    {
      if (_rotationCursorSet == null)
      {
        // Built from the map values; it may include null, but a null cursor returns false before
        // this lookup.
        Collection col = _getCursorsByHandle().values();
        
        _rotationCursorSet = new HashSet(col.size());
        
        _rotationCursorSet.addAll(col);
      }
      
      retVal = _rotationCursorSet.contains(cursor);
    }
    
    return retVal;
  }
  
  /**
   * Loads the rotate cursor image with the given prefix, using the 16x16 image when
   * running on MRJ and the 32x32 image otherwise. Returns null if the image is missing.
   */
  protected Cursor
  loadRotateCursorWithPrefix(String prefix)
  {
    Cursor retVal = null;

    // The mrj.version property being present selects the 16x16 images; otherwise the 32x32 images
    // are used.
    String mrjVersion = System.getProperty("mrj.version");

    if (mrjVersion != null)
    {
      prefix = prefix + "16x16.png";
    }
    else
    {
      prefix = prefix + "32x32.png";
    }

    URL cursorUrl = getClass().getResource(prefix);

    if (cursorUrl != null)
    {
      ImageIcon icon = new ImageIcon(cursorUrl);
      Image image = icon.getImage();
      int width = icon.getIconWidth();
      int height = icon.getIconHeight();

      // The hotspot sits at the image center, e.g. (16,16) for a 32x32 icon.
      retVal = Toolkit.getDefaultToolkit().createCustomCursor(image, new Point(width / 2, height / 2), "rotate");
    }

    return retVal;
  }
  
  protected void
  adjustLocationOfCropBoxToAccommodateRotation(Rectangle2D origBoxBounds,
                                               Point2D curOriginOfRotationPoint,
                                               Rectangle2D normalImageBounds)
  {
    //
    // Center the original box size on the current origin of rotation to determine
    // what the margins should be under the current rotation.
    //
    double leftMarginProportion = (curOriginOfRotationPoint.getX() - (origBoxBounds.getWidth() / 2d) - normalImageBounds.getX()) / normalImageBounds.getWidth();
    double topMarginProportion = (curOriginOfRotationPoint.getY() - (origBoxBounds.getHeight() / 2d) - normalImageBounds.getY()) / normalImageBounds.getHeight();
    
    MOMCImageRegionBox imageRegionBox = getImageRegionBox();
    imageRegionBox.setLeftMarginProportion(leftMarginProportion);
    imageRegionBox.setTopMarginProportion(topMarginProportion);
  }
  
  /**
   * Shows the scroll bars of the detail scroll pane always if the flag is set, or only
   * as needed otherwise.
   */
  protected void
  setDisplaysScrollBarsByDefault(boolean shouldDisplayBars)
  {
    JScrollPane detailImageScrollPane = getImageDetailScrollPane();
    int horizontalScrollBarPolicy = ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED;
    int verticalScrollBarPolicy = ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED;
    
    
    if (shouldDisplayBars)
    {
      horizontalScrollBarPolicy = ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS;
      verticalScrollBarPolicy = ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS;
    }
    
    detailImageScrollPane.setHorizontalScrollBarPolicy(horizontalScrollBarPolicy);
    detailImageScrollPane.setVerticalScrollBarPolicy(verticalScrollBarPolicy);
  }

  /**
   * Scrolls the detail scroll pane so that the center of the current box bounds is
   * centered in the view, as far as the scroll bars allow.
   */
  protected void
  adjustScrollBarsToAccommodateNewRegionBoxBounds(Rectangle2D origBoundsResultingInLastScrollBarPositionValues,
                                                  Rectangle2D normalImageBounds)
  {

    // Despite the parameter name, this is the center of the bounds passed in; the first parameter
    // is unused.
    Point2D.Double origBoxCenter 
      = new Point2D.Double(normalImageBounds.getX() + normalImageBounds.getWidth() / 2.0,
                           normalImageBounds.getY() + normalImageBounds.getHeight() / 2.0);

    //
    // Vertical scrollbar
    //     

    JScrollPane sPane = getImageDetailScrollPane();
    JScrollBar vBar = sPane.getVerticalScrollBar();
    BoundedRangeModel model = vBar.getModel();
    int visibleAmount = model.getExtent(); 
    // Extent/2 is integer division. The bounds are clamped to [minimum, maximum-extent], the
    // largest value a bar can hold, so the value is always valid.
    double value = origBoxCenter.getY() - (visibleAmount / 2);

    int min = vBar.getMinimum();
    int max = vBar.getMaximum() - visibleAmount;

    if (value < min)
    {
      value = min;
    }
    else if (value > max)
    {
      value = max;
    }

    vBar.setValue((int) Math.round(value));

    //
    // Horizontal scrollbar
    //     

    JScrollBar hBar = sPane.getHorizontalScrollBar();
    model = hBar.getModel();
    visibleAmount = model.getExtent(); 
    value = origBoxCenter.x - (visibleAmount / 2);

    min = hBar.getMinimum();
    max = hBar.getMaximum() - visibleAmount;

    if (value < min)
    {
      value = min;
    }
    else if (value > max)
    {
      value = max;
    }

    hBar.setValue((int) Math.round(value));
  }
  

  /**
   * Sets original center of crop box (without angle of rotation having been
   * set).
   */
  protected void
  setOriginalNormalizedBoxCenter(Point2D point)
  {
    _originalCenter = point;
  }

  /**
   * Defines the point from which the box is rotating. The center of the box is used to 
   * define the starting angle.
   */
  protected void
  setRotateFromAngleWithPoint(Point2D point)
  {
    Rectangle2D boxBounds = getImageRegionBoxBounds();

    Point2D.Double boxCenter = new Point2D.Double(boxBounds.getX() + boxBounds.getWidth() / 2.0,
                                                  boxBounds.getY() + boxBounds.getHeight() / 2.0);

    _fromAngle = computeAngleForHypotenuse(boxCenter, point);
  }
  
  protected void
  setOriginalAngleOfRotation(double angle)
  {
    _originalRotation = angle;
  }
  
  protected void
  setOriginalCropBoxCenterProportion(MOMCProportionPoint proportionPoint)
  {
    _originalCenterProportion = proportionPoint;
  }        
  
  /**
   * Associates the given original box bounds and then updates the original center
   * proportion based on those values and the bounds of the image.
   */
  @Override
  protected void
  setOriginalBoxBounds(Rectangle2D originalBoxBounds)
  {
    super.setOriginalBoxBounds(originalBoxBounds);
                              
    if (originalBoxBounds != null)
    {
      // Stored as a fraction of the image bounds so the center keeps its place on the image when
      // the view changes size.
      Rectangle2D normalImageBounds = getImageRegionBox().getOverlayedImageNormalBounds();
      
      //
      // Track the center of the box as a proportion of the normal image bounds.
      //
      
      double xVal = originalBoxBounds.getX() + originalBoxBounds.getWidth() / 2.0 - normalImageBounds.getX();
      double yVal = originalBoxBounds.getY() + originalBoxBounds.getHeight() / 2.0 - normalImageBounds.getY();
      
      setOriginalCropBoxCenterProportion(new MOMCProportionPoint(xVal / normalImageBounds.getWidth(), 
                                                                 yVal / normalImageBounds.getHeight()));
    }
    else
    {
      // Cleared together with the bounds so a stale center is not reused as the origin of
      // rotation.
      _originalCenterProportion = null;
    }
  }
}
