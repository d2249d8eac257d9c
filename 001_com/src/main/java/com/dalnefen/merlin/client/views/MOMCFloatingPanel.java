package com.dalnefen.merlin.client.views;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.views.MOTranslucentPalettePanel;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.lang.ref.WeakReference;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

/**
 * Abstract panel that "floats" over the layered pane of a root pane.
 * Allows the panel to be positioned relative to a given component.
 */
public abstract class MOMCFloatingPanel extends MOTranslucentPalettePanel {

  ///////////////////////////////  Constants  ///////////////////////////////
  /**Key in position hints map for the horizontal position.*/
  public static final String HPOSITION_HINT = "hposition";
  /**Key in position hints map for the vertical position.*/
  public static final String VPOSITION_HINT = "vposition";
  /**
   * One of the possible values for the horizontal or vertical position hints.
   * Indicates that the panel is to be positioned to the right (of an horizontal
   * position) or below (vertical position) a given bounding rectangle.
   */
  public static final String AFTER_POSITION_CODE  = "after";
  /**
   * One of the possible values for the horizontal or vertical position hints.
   * Indicates that the panel is to be positioned to the left (of an horizontal
   * position) or above (vertical position) a given bounding rectangle.
   */
  public static final String BEFORE_POSITION_CODE = "before";
  /**
   * One of the possible values for the horizontal or vertical position hints.
   * Indicates that the panel is to be placed at the horizontal or vertical
   * center of a given bounding rectangle.
   */
  public static final String CENTER_POSITION_CODE = "center";

  ///////////////////////////////  Ivars  ///////////////////////////////
  private JRootPane _rootPane;
  private Component _relativeTo;
  private _RelativeToComponentListener _relativeToListener;

  /**
   * WeakReference to the <code>Component</code> that owned the focus when
   * the floating panel was presented.
   */
  private WeakReference _prevFocusOwnerRef;
  
  ///////////////////////////////  Constructors & Initializers  ///////////////////////////////
  /**
  * The designated constructor.
  */
  public MOMCFloatingPanel(MOUIRealm realm, JRootPane rootPane, Component relativeTo)
  {
    // The superclass runs first, so overridden methods called from _init see a fully built palette
    // panel but not subclass fields set after this constructor.
    super(realm);

    // The relative-to component is set here, so it must exist before any positioning; passing null
    // leaves the panel unpositioned until one is set.
    _init(rootPane, relativeTo);
  }
  
  ///////////////////////////////  Accessing  ///////////////////////////////
  public JRootPane getRootPane()                 {return _rootPane;}
  public JLayeredPane getLayeredPane()           {return getRootPane().getLayeredPane();}
  public Component getRelativeToComponent()      {return _relativeTo;}

  ///////////////////////////////  Positioning  ///////////////////////////////
  /**
  * Positions the receiver relative to the indicated component using the default position hints.
  */
  public void positionRelativeTo(Component comp)
  {
    if (comp == null) return; //############We should remove the panel here!
    positionRelativeTo(comp, null, null);
  }

  /**
   * Positions the receiver relative to the given component, using the given
   * bounds and position hints.
   * The position and size of the receiver are in the receiver's layered pane
   * coordinates.
   */
  public void positionRelativeTo(Component comp, Rectangle bounds, Map hints)
  {
    // With no bounds, the whole component is used, in its own coordinates starting at 0,0.
    if (bounds == null) bounds = new Rectangle(0, 0, comp.getWidth(), comp.getHeight());

    //Convert the bounds to the layered pane's coordinates.
    Point compLoc = getPointInLayeredPane(comp, bounds.getLocation());

    // Defaults place the panel centred horizontally and just below the bounds.
    String   hPosCode = CENTER_POSITION_CODE;
    String   vPosCode = AFTER_POSITION_CODE;
    if (hints != null) {
      String hint = (String) hints.get(HPOSITION_HINT);
      if (hint != null) hPosCode = hint;
      hint = (String) hints.get(VPOSITION_HINT);
      if (hint != null) vPosCode = hint;
    }
    // The rectangle passed on is the bounds moved into layered pane coordinates; its size is
    // unchanged.
    Rectangle b       = getBoundsOfRelativeToComponent(hPosCode, vPosCode, new Rectangle(compLoc.x, compLoc.y, bounds.width, bounds.height));

    JLayeredPane  lp     = getLayeredPane();
    Dimension     lpSize = lp.getSize();

    // Clip so the panel does not run past the layered pane's bottom or right edge.
    if (b.y + b.height > lpSize.height) b.height = lpSize.height - b.y;
    if (b.x + b.width  > lpSize.width)  b.width  = lpSize.width - b.x;
    // Make sure we're at least as large as the minimum size!
    Dimension minSize = getMinimumSize();
    // The minimum size wins over clipping, so the panel may still extend past the layered pane
    // edge.
    if (b.width < minSize.width) b.width = minSize.width;
    if (b.height < minSize.height) b.height = minSize.height;

    setBounds(b);
  }

  /**
   * Returns an <code>Action</code> that is bound to the "cancel" keystroke and
   * can be used as the action for the internal close button.
   *
   */
  public abstract Action getCancelAction();

  /**
   * Applies the "panel.hud" style to the receiver; may be overridden by
   * subclasses to configure the Swing components of the receiver.
   */
  public void configureStyle()
  {
    MOStyleManager      mgr   = MOStyleManager.sharedStyleManager();
    MOStyleInterface    style = null;

    try {
      style = mgr.getStyleForPath("panel.hud");
      style.addComponent(this);
    } catch (MOStyleException se) {se.printStackTrace();}
  }

  /**Disposes of resources used by the receiver.*/
  public void dispose()
  {
    this.setRootPane(null);
    this.setRelativeToComponent(null);
    this.setVisible(false);
  }

  /**
   * Sets the <code>JComponent</code> to be displayed in the panel.
   */
  public void setContentComponent(JComponent comp)
  {
    super.setContentComponent(comp);
    if (comp != null) {
      setSize(getPreferredSize());
      invalidate();
      revalidate();
    }
  }

  /**
   * Shows or hides the panel, and sets the appropriate component to the focus.
   */
  public void setVisible(boolean flag)
  {
    // Repeated calls with the same state are ignored, so the stored focus owner is not overwritten
    // by the panel itself.
    if (flag == isVisible()) return;
    
    // NOTE:  MUST set the focus owner BEFORE calling the superclass method
    if (flag)
      setPreviousFocusOwner(KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner());
    
    // The focus owner is captured before this call because showing the panel can move the
    // permanent focus.
    super.setVisible(flag);
    
    if (flag)
      this.requestFocus();
    else {
      // Set focus to previous focus owner if necessary
      Component prevFocusOwner = getPreviousFocusOwner();
      if (prevFocusOwner != null)
        prevFocusOwner.requestFocus();
      
      // Clear the previous focus owner
      setPreviousFocusOwner(null);
    }
  }
  
  ///////////////////////////////  Protected  ///////////////////////////////
  protected int computePositionOffset(String positionCode, int offset, int length)
  {
    int retVal;

    // Example: offset 10, length 40 gives 30 for center, -32 for before and 52 for after; any
    // unknown code is treated as after.
    if (positionCode.equals(CENTER_POSITION_CODE))
      retVal = offset + (length / 2);

    else if (positionCode.equals(BEFORE_POSITION_CODE))
      retVal = offset - length - 2;

    else
      retVal = offset + length + 2;

    return retVal;
  }

  /**
   * Binds Escape and the platform menu shortcut plus W to the cancel action for keys typed
   * anywhere inside the panel; nothing is bound when there is no cancel action.
   */
  private void configureKeyboardShortcuts()
  {
    final Action cancelAction = this.getCancelAction();
    
    if (cancelAction != null) {
      // Bind the escape key to the cancel command.
      final int   mapType  = WHEN_ANCESTOR_OF_FOCUSED_COMPONENT;
      final String command = "cancel";
      this.getInputMap(mapType).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                            command);
      // Also bind command+w to the cancel command.
      int menuModifier
        = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
      this.getInputMap(mapType).put(KeyStroke.getKeyStroke(KeyEvent.VK_W, menuModifier),
                            command);

      this.getActionMap().put(command, cancelAction);
    }
  }

  protected Rectangle getBoundsOfRelativeToComponent(String hPosCode, String vPosCode, Rectangle compBounds)
  {
    String        posCode = CENTER_POSITION_CODE;
    Dimension     prefSize = getPreferredSize();
    // Only the top-left corner depends on the hints; the size is always the preferred size.
    Rectangle     retVal = new Rectangle(computePositionOffset(hPosCode, compBounds.x, compBounds.width), computePositionOffset(vPosCode, compBounds.y, compBounds.height),
                    prefSize.width, prefSize.height);
    return retVal;
  }

  /**
  * Returns a point that is relative to the given container's <code>JLayeredPane</code>.
  */
  protected Point getPointInLayeredPane(Component fromComp, Point point)
  {
    Point                   retVal = new Point(point);

    // Walks up to the nearest JLayeredPane, adding the component's own location and each parent's
    // below that pane; if none is found, the sum covers every ancestor.
    while ((fromComp != null) && !JLayeredPane.class.isInstance(fromComp)) {
      Point   p = fromComp.getLocation();
      retVal.x += p.x;
      retVal.y += p.y;
      fromComp = fromComp.getParent();
    }

    return retVal;
  }

  /**
   * Returns the <code>Component</code> (if any) that previously owned the
   * focus before the panel was shown.
   */
  protected Component getPreviousFocusOwner() {
    Component retVal = null;
    
    // The weak reference lets a discarded focus owner be collected; get() then returns null.
    if (_prevFocusOwnerRef != null)
      retVal = (Component) _prevFocusOwnerRef.get();
    
    return retVal;
  }
  
  /**
   * Stores the <code>Component</code> that is to receive the focus when the panel
   * is no longer displayed.
   */
  protected void setPreviousFocusOwner(Component comp) {
    if (comp != null)
      _prevFocusOwnerRef = new WeakReference(comp);
    else
      _prevFocusOwnerRef = null;
  }
  
  protected void setRootPane(JRootPane rootPane)
  {
    // Reassigning the same root pane does nothing, so the panel is never added twice.
    if (rootPane != _rootPane) {
      if (_rootPane != null) {
        JLayeredPane    lp  = _rootPane.getLayeredPane();
        Rectangle       b   = _rootPane.getBounds();

        lp.remove(this);
        // Repaints the area the panel covered, since removing a component does not repaint by
        // itself.
        lp.repaint(b.x, b.y, b.width, b.height);
      }

      _rootPane = rootPane;

      if (rootPane != null) {
        JLayeredPane    lp = rootPane.getLayeredPane();
        // The panel sits on the palette layer, above the default layer's content.
        lp.add(this, JLayeredPane.PALETTE_LAYER);
      }
    }
  }

  protected void setRelativeToComponent(Component relativeTo)
  {
    // The listener is on both the component and its parent, so moving or resizing either one
    // repositions the panel.
    if (relativeTo != _relativeTo) {
      if (_relativeTo != null) {
        _relativeTo.removeComponentListener(_relativeToListener);
        Component parent = _relativeTo.getParent();
        if (parent != null) parent.removeComponentListener(_relativeToListener);
      }

      _relativeTo = relativeTo;

      if (relativeTo != null) {
        // Positions the panel once now, since the listeners only react to later changes.
        positionRelativeTo(relativeTo);
        _relativeTo.addComponentListener(_relativeToListener);
        Component parent = relativeTo.getParent();
        if (parent != null) parent.addComponentListener(_relativeToListener);
      }
    }
  }

  ///////////////////////////////  Inner Classes  ///////////////////////////////
  private class _RelativeToComponentListener implements ComponentListener {
    public void componentHidden(ComponentEvent e) {}
    public void componentShown(ComponentEvent e) {}
    public void componentMoved(ComponentEvent e) {positionRelativeTo(getRelativeToComponent());}
    public void componentResized(ComponentEvent e) {positionRelativeTo(getRelativeToComponent());}
  }

  //////////////////////////////  PRIVATE  ///////////////////////////////
  private void _init(JRootPane rootPane, Component relativeTo)
  {
    // Must be created before setRelativeToComponent, which registers it.
    _relativeToListener = new _RelativeToComponentListener();
    
    this.setCloseButtonVisible(true);
    // getCancelAction is abstract and runs during construction, so subclass fields may not yet be
    // set.
    this.getCloseButton().setAction(this.getCancelAction());
    this.setRootPane(rootPane);
    this.setRelativeToComponent(relativeTo);

    //make sure the panel can't receive the focus
    this.setFocusable(false);
    
    this.configureKeyboardShortcuts();

    // Runs after setRelativeToComponent so the panel starts hidden even though it already has
    // bounds.
    this.setVisible(false);

    // Styling is applied last, after content, keys and visibility are set.
    this.configureStyle();
  }
}
