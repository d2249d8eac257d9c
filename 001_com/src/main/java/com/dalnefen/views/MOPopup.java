package com.dalnefen.views;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.lang.reflect.Method;

import javax.swing.Popup;
import javax.swing.SwingUtilities;

/**
 * The <code>MOPopup</code> class is a <code>Popup</code> that can position and
 * size its wrapped component after it has been created. It is used by the
 * <code>{@link MOPopupContainer}</code> class.
 *
 * @see     javax.swing.Popup
 */
class MOPopup extends Popup {
    
    private    Component	_contentComp;	// the wrapped component
    private    Point	_location;
    private    Component	_relativeTo;
    private    Dimension	_size;
    private    boolean		_visible;	// cache
    
    /**
     * Creates a <code>MOPopup</code> instance initialized with the indicated
     * <var>contentComponent</var> and <var>relativeTo</var> component. The
     * <var>contentComponent</var> must not be <code>null</code>. The popup's
     * location will be relative to its <var>relativeTo</var> component's
     * location on the screen, offset downward by the height of the
     * <var>relativeTo</var> component itself, and moved to stay within the
     * screen. If <var>relativeTo</var> is <code>null</code> this popup's
     * location is <code>(0, 0)</code>.
     */
    public MOPopup(Component contentComponent, Component relativeTo) {
	// The preferred size of the content is read before the popup exists, so the placement fits the
	// content's own size rather than any later setSize call.
	this(contentComponent, relativeTo,
	    _computeOffsetForComponent(
		relativeTo, contentComponent.getPreferredSize()));
	return;
    }   //constructor
        
    /** 
     * Creates a <code>MOPopup</code> instance initialized with the indicated
     * <var>contentComponent</var>, <var>relativeTo</var> and
     * <var>location</var> for the popup. The <var>location</var> must not be
     * <code>null</code> and is given in screen coordinates.
     */
    public MOPopup(
	Component contentComponent, Component relativeTo, Point location) {
	// Popup's constructor needs the final screen position up front; _init then records the same
	// location so getLocation agrees with where the popup was placed.
	super(relativeTo, contentComponent, location.x, location.y);
	_init(contentComponent, relativeTo, location);
	return;
    }   //constructor
        
    /**
     * Returns the wrapped content component of this popup.
     */
    public Component getContentComponent() {
	return _contentComp;
    }   //getContentComponent
        
    /** 
     * Returns the component relative to which this popup determines its
     * location on the screen.
     */
    public Component getRelativeToComponent() {
	return _relativeTo;
    }   //getRelativeToComponent
        
    /** Returns whether or not this popup is visible. */
    public boolean isVisible() {
	return _visible;
    }   //isVisible
        
    /**
     * Sets whether or not this popup should be visible based on <var>flag</var>.
     */
    public void setVisible(boolean flag) {
	// show and hide are only called when the cached state changes, so repeated calls with the same
	// flag do not re-show or re-hide the popup.
	if (flag != _visible) {
	    _visible = flag;
	    if (flag) show();
	    else hide();
	}
	return;
    }   //setVisible
        
    /**
     * Returns the location of this popup as a new <code>Point</code> instance.
     * The point is returned in the screen coordinate system.
     */
    public Point getLocation() {
	// Stays (0, 0) only if no location was ever recorded; each call returns a copy, so callers
	// cannot move the stored point.
	if (_location == null) _location = new Point(0, 0);
	return new Point(_location);
    }   //getLocation
        
    /**
     * Sets the location of this popup to the indicated <var>location</var>.
     * The <var>location</var> is specified in the screen coordinate system.
     */
    public void setLocation(Point loc) {
	setLocation(loc.x, loc.y);
	return;
    }   //setLocation
        
    /**
     * Sets the location of this popup to the indicated <var>x</var> and
     * <var>y</var> coordinate. The coordinates are specified in the
     * screen coordinate system.
     */
    public void setLocation(int x, int y) {
	_location = new Point(x, y);
	// The host component is moved directly; if reflection fails, getParentComponent returns null
	// and this call throws a NullPointerException after _location has already been updated.
	getParentComponent().setLocation(x, y);
	return;
    }   //setLocation
        
    /**
     * Returns the preferred size of the wrapped component.
     */
    public Dimension getPreferredSize() {
	return getContentComponent().getPreferredSize();
    }   //getPreferredSize
        
    /**
     * Returns the size of this popup. If <code>setSize</code> has never
     * been invoked, assumes a size of <code>(0, 0)</code>.
     */
    public Dimension getSize() {
	if (_size == null) {
	    _size = new Dimension(0, 0);
	}
	return new Dimension(_size);
    }   //getSize
        
    /**
     * Sets the size of the popup to the indicated <var>size</var>.
     */
    public void setSize(Dimension size) {
	setSize(size.width, size.height);
	return;
    }   //setSize
        
    /**
     * Sets the size of the popup according to the indicated <var>w</var> and
     * <var>h</var> parameters.
     */
    public void setSize(int w, int h) {
	_size = new Dimension(w, h);
	// Same ordering as setLocation: the cached size is updated first, then the host is resized,
	// which throws if the host could not be obtained.
	getParentComponent().setSize(w, h);
	return;
    }   //setSize
        
    static Class popupClass;

    /**
     * Returns the component that hosts this popup. It is obtained through
     * reflection from the private <code>getComponent</code> method of
     * <code>Popup</code>; <code>null</code> is returned if that fails.
     */
    protected Component getParentComponent() {
	Component retVal = null;
	try {
	    // The Class object is looked up once and cached in a static field; later calls reuse it.
	    Method getComponentMethod = (popupClass ==
		null ? (popupClass = loadClass("javax.swing.Popup")) :
		popupClass).getDeclaredMethod("getComponent");
	    // getComponent is not public on Popup, so access must be opened before invoking and is
	    // closed again afterwards.
	    getComponentMethod.setAccessible(true);
	    retVal = (Component)getComponentMethod.invoke(this);
	    getComponentMethod.setAccessible(false);
	} catch (Exception e) { e.printStackTrace(); }
	return retVal;
    }   //getParentComponent
        
    /**
     * Sets the content component of this pop-up to the indicated <var>comp</var>.
     */
    protected void setContentComponent(Component comp) {
	_contentComp = comp;
	return;
    }   //setContentComponent
        
    /**
     * Sets the component relative to which the location of this pop-up is
     * determined to the indicated <var>comp</var>.
     */
    protected void setRelativeToComponent(Component comp) {
	_relativeTo = comp;
	return;
    }   //setRelativeToComponent
        
    /**
     * Computes the screen location for a popup of <var>popupPrefSize</var>
     * placed below the indicated <var>comp</var>, kept within the screen.
     */
    private static Point _computeOffsetForComponent(
	Component comp, Dimension popupPrefSize) {
	Point retVal = null;
	if (comp != null) {
	    Dimension compSize = comp.getSize();
	    Point	compScrnLoc = new Point(0, 0);
	    Point	loc = new Point(0, 0);
	    
	    SwingUtilities.convertPointToScreen(compScrnLoc, comp);
	    
	    loc.x = compScrnLoc.x;		// offset left edge
	    // The popup's top edge starts at the bottom edge of the component, e.g. a component at
	    // screen y 100 with height 20 gives y 120.
	    loc.y = compScrnLoc.y + compSize.height; // offset bottom edge
	    
	    GraphicsConfiguration gc = comp.getGraphicsConfiguration();
	    if (gc != null) {
		Rectangle scrnBounds = gc.getBounds();
		Insets scrnInsets =
		    Toolkit.getDefaultToolkit().getScreenInsets(gc);
		
		// account for screen insets
		scrnBounds.x += scrnInsets.left;
		// Usable bounds exclude screen insets such as a taskbar, e.g. a 1080 high screen with a 40
		// bottom inset leaves maxY 1040.
		scrnBounds.width -= (scrnInsets.left + scrnInsets.right);
		scrnBounds.y += scrnInsets.top;
		scrnBounds.height -= (scrnInsets.top + scrnInsets.bottom);
		
		int maxY = scrnBounds.y + scrnBounds.height;
		
		// When there is no room below, the popup is flipped above the component, e.g. y 100 and
		// height 300 gives y -200 with no further clamping.
		if (loc.y + popupPrefSize.height > maxY) {
		    // not space for popup below component
		    loc.y = compScrnLoc.y - popupPrefSize.height;
		}
		
		int maxX = scrnBounds.x + scrnBounds.width;
		
		// Shifted left so the right edge meets the usable area, e.g. maxX 1920 and width 400 puts
		// x at 1520; a popup wider than the screen ends up at a negative x.
		if (loc.x + popupPrefSize.width > maxX) {
		    // not space for popup to extend to comp's right edge
		    loc.x = maxX - popupPrefSize.width;
		}
	    }
	    retVal = loc;
	}
	if (retVal == null) {
	    // A null comp yields the origin, matching the constructor's documented (0, 0) location.
	    retVal = new Point(0, 0);
	}
	return retVal;
    }   //_computeOffsetForComponent
    
    
    /**
     * Initializes this pop-up with the indicated <var>contentComponent</var>
     * <var>relativeTo</var> and <var>location</var>.
     */
    private void _init(
	Component contentComponent, Component relativeTo, Point location) {
	_location = new Point(location);
	setContentComponent(contentComponent);
	setRelativeToComponent(relativeTo);
	return;
    }   //_init

    /**
     * Returns the <code>Class</code> for the indicated <var>className</var>,
     * turning a <code>ClassNotFoundException</code> into a
     * <code>NoClassDefFoundError</code>.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // A missing core class is turned into an Error, so callers do not have to declare the
            // checked exception.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
        
}   //MOPopup
         
/* end class MOPopup */
