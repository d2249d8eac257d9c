package com.dalnefen.views;

import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.LinkedList;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * The <code>MOPopupContainer</code> class is a panel that shows itself in a
 * <code>{@link MOPopup}</code> positioned below a <i>relative to</i>
 * component, in the manner of a combo box popup list. It:
 * <ul>
 * <li>positions and sizes the popup so that it stays within the screen;
 * <li>installs mouse event forwarders on added components;
 * <li>cancels itself when the <i>relative to</i> component loses focus or
 * when its root pane is clicked, and follows that component when it is
 * moved or resized;
 * <li>paints its background with the background color of its first child;
 * <li>notifies registered <code>PopupMenuListener</code>s.
 * </ul>
 *
 * @see     javax.swing.JPopupMenu
 * @see     javax.swing.JComboBox
 */
public class MOPopupContainer extends JPanel {
    
    /** The leading alignment indicator. */  
    public static final int	LEADING		= 10;

    /** The trailing alignment indicator. */  
    public static final int	TRAILING	= 11;
    
    /**
     * Client property key under which setVisible publishes each change of visibility as a Boolean.
     */
    public static final String	VISIBLE_PROPERTY	= "visible";

    
    protected static int	MOUSE_LISTENERS			= 1;
    protected static int	MOUSE_MOTION_LISTENERS		= 2;

    protected static int	POPUP_MENU_CANCELED_EVENT		= 1;

    protected static int	POPUP_MENU_WILL_BECOME_VISIBLE_EVENT	= 2;
    protected static int	POPUP_MENU_WILL_BECOME_INVISIBLE_EVENT	= 3;
    
    /**
     * Any value other than TRAILING behaves as LEADING, since positionRelativeTo only checks for
     * TRAILING.
     */
    private int			_alignment		= LEADING;
    private Dimension		    _additionalSize = new Dimension(0, 0); // extra size
    private Dimension		    _computedPrefSize;
    /**
     * Holds PopupMenuListener instances; null is never added.
     */
    private LinkedList		    _listeners	    = new LinkedList();
    private Component		    _monitorFocusOf; // watched for focus loss
    private MOPopup		    _popup;		// active popup
    private Point			_popupLoc;	// MOPopup location
    private Dimension		    _popupSize;	// MOPopup size
    private Dimension		    _prefSize;	// specified pref size
    private Component		    _relativeTo;
    private ComponentListener	_relativeToComponentListener;
    private FocusListener	    _relativeToFocusListener;
    private MouseListener	    _relativeToMouseListener;
    
    static Class jComponentClass;
    static Class containerClass;
    static Class windowClass;
        
        
        
    /**
     * Creates an instance of a <code>MOPopupContainer</code> that is positioned
     * relative to the indicated <var>relativeTo</var> <code>Component</code>,
     * which may be <code>null</code>. The new container is not visible.
     */
    public MOPopupContainer(Component relativeTo) {
	_init(relativeTo);
	return;
    }
        
	
    /**
     * Returns the <i>component</i> relative to which we are positioned or
     * <code>null</code> if not set.
     */
    public Component getRelativeToComponent() {
	return _relativeTo;
    }
        
    /**
     * Returns the alignment code indicating whether or not we are
     * <i>left</i> or <i>right</i> aligned.
     */
    public int getRelativeToAlignment() {
	return _alignment;
    }
        
    /**
     * Sets the alignment code to the indicated <var>alignmentCode</var>.
     * The accepted values are either <code>LEADING</code> or <code>TRAILING</code>.
     */
    public void setRelativeToComponentAlignment(int alignmentCode) {
	_alignment = alignmentCode;
	return;
    }

    /**
     * Returns all pop-up menu listeners currently registered.
     */
    public PopupMenuListener[] getPopupMenuListeners() {
	// A snapshot array is returned, so listeners can add or remove themselves during dispatch
	// without disturbing the loop in dispathEvent.
	return (PopupMenuListener[])
	_listeners.toArray(
	    new PopupMenuListener[_listeners.size()]);
    }

    /**
     * Adds the indicated <var>l</var> listener to the list of listeners to
     * receive popup menu events.
     */
    public void addPopupMenuListener(PopupMenuListener l) {
	if (l != null) {
	    _listeners.add(l);
	}
	return;
    }

    /**
     * Removes the indicated <var>l</var> listener from the list of
     * listeners that can receive popup menu events.
     */
    public void removePopupMenuListener(PopupMenuListener l) {
	if (l != null) {
	    _listeners.remove(l);
	}
	return;
    }

    /**
     * Sets the <i>visible</i> state of the <code>MOPopupContainer</code> to the
     * indicated <var>flag</var>. Showing creates the underlying pop-up that hosts
     * this container; hiding removes it.
     */
    public void setVisible(boolean flag) {
	boolean wasVisible = isVisible();
	// The previous state is read before super.setVisible, so the popup work below runs only on an
	// actual change.
	super.setVisible(flag);
	if (flag != wasVisible) {
	    // The root pane is looked up once and reused for both the add and remove paths, keeping
	    // the mouse listener paired as long as the relative to component stays in the same root
	    // pane.
	    JRootPane relToRoot = getRelativeToRootPane();
	    // Order matters when showing: position first so getPopupLocation and the computed size are
	    // current, notify listeners, and only then create the popup at that location.
	    if (flag) {
		// showing me
		if (relToRoot != null) {
		    // cancel on clicks in the root pane
		    relToRoot.addMouseListener(_relativeToMouseListener);
		}
		// place me
		positionRelativeTo(getRelativeToComponent());
		// inform them
		firePopupMenuWillBecomeVisible();
		// pop myself
		setPopup(
		    createPopup());
	    }
	    else {
		// hiding me
		// inform them
		firePopupMenuWillBecomeInvisible();
		// kill the popup
		setPopup(null);
		// The listener is removed only after the popup is gone, mirroring the showing order.
		if (relToRoot != null) {
		    // stop listening for root pane clicks
		    relToRoot.removeMouseListener(_relativeToMouseListener);
		}
	    }
	    // publish the new visible state
	    this.putClientProperty(VISIBLE_PROPERTY, new Boolean(flag));
	}
	return;
    }
        
    /**
     * Returns the location at which the pop-up manifestation of this
     * <code>MOPopupContainer</code> will be located. Falls back to this
     * component's location if no popup location has been set.
     */
    public Point getPopupLocation() {
	if (_popupLoc != null) {
	    return new Point(_popupLoc);
	}
	// Before the first positioning this falls back to the panel's own location, which is in parent
	// coordinates, not screen coordinates.
	return this.getLocation();
    }
        
    /**
     * Sets the location of the <code>MOPopupContainer</code> <B>pop-up</B>
     * to the indicated <code>Point</code>. The indicated <var>loc</var> is
     * specified in the screen coordinate system.
     */
    public void setPopupLocation(Point loc) {
	// The location is stored even with no popup, so the next createPopup uses it.
	_popupLoc = new Point(loc);
	MOPopup popup = getPopup();
	if (popup != null) {
	    popup.setLocation(loc);
	}
	return;
    }
        
    /**
     * Returns the size at which the pop-up manifestation of this
     * <code>MOPopupContainer</code> should appear.
     */
    public Dimension getPopupSize() {
	if (_popupSize != null) {
	    return new Dimension(_popupSize);
	}
	return this.getSize();
    }
        
    /**
     * Sets the size of the <B>pop-up</B> to the indicated <var>size</var>.
     */
    public void setPopupSize(Dimension size) {
	_popupSize = new Dimension(size);
	MOPopup popup = getPopup();
	if (popup != null) {
	    // An existing popup is resized at once; otherwise the size is only remembered.
	    popup.setSize(size);
	}
	return;
    }
        
    /**
     * Returns the extra width and height added to the computed popup size.
     */
    public Dimension getAdditionalWidthAndHeight() {
	return new Dimension(_additionalSize);
    }
        
    /**
     * Sets the extra width and height added to the computed popup size to the
     * indicated <var>addSize</var>.
     */
    public void setAdditionalWidthAndHeight(Dimension addSize) {
	// Only takes effect on the next positionRelativeTo, for example through updatePopup.
	_additionalSize = new Dimension(addSize);
	return;
    }
        
    /**
     * Repositions and resizes the popup relative to the relative to component.
     */
    public void updatePopup() {
	positionRelativeTo(getRelativeToComponent());
	return;
    }
        
    /**
     * Returns the specified preferred size, or, failing that, the preferred
     * size of the superclass, which holds the computed preferred size.
     */
    public Dimension getPreferredSize() {
	Dimension retVal = getSpecifiedPreferredSize();
	if (retVal == null) {
	    // Holds whatever setComputedPreferredSize last stored, or the layout's size once that was
	    // cleared.
	    retVal = super.getPreferredSize();
	}
	return retVal;
    }
        
    /**
     * Sets the specified preferred size to the indicated <var>size</var>;
     * <code>null</code> clears it.
     */
    public void setPreferredSize(Dimension size) {
	setSpecifiedPreferredSize(size);
	return;
    }

    /**
     * Cancels the current pop-up by dispatching <i>popupMenuCanceled</i> to
     * all registered listeners and making this container not visible.
     */
    protected void cancel() {
	// Listeners hear popupMenuCanceled before popupMenuWillBecomeInvisible, which
	// setVisible(false) then sends.
	firePopupMenuCanceled();
	setVisible(false);
	return;
    }
	
    /**
     * Closes the current pop-up by making this container not visible.
     */
    protected void close() {
	setVisible(false);
	return;
    }
        
    /**
     * Creates and returns an <code>MOPopup</code> suitable for having this
     * <code>MOPopupContainer</code> serve as its only contents.
     */
    protected MOPopup createPopup() {
	// The popup is built with an explicit location, so MOPopup's own screen fitting is skipped;
	// positionRelativeTo has already done it.
	return new MOPopup(this, getRelativeToComponent(), getPopupLocation());
    }
        
    /**
     * Creates and returns a borderless <code>JScrollPane</code> for the
     * indicated <var>view</var>, registering this container with the
     * <B>panel style</B>.
     */
    protected JScrollPane createScrollPaneForView(Component view) {
	JScrollPane retVal = new JScrollPane(view);
	try {
	    MOStyleInterface style =
	    MOStyleManager.sharedStyleManager().getStyleForPath("panel");
	    style.addComponent(this);
	} catch (MOStyleException se) { se.printStackTrace(); }
	retVal.setBorder(null);
	return retVal;
    }

    /**
     * Dispatches the indicated <var>e</var> <i>popup menu event</i> according to
     * the indicated <var>eventID</var>. This indicated event ID should be one
     * among the event ID codes declared above.
     */
    protected void dispathEvent(PopupMenuEvent e, int eventID) {
	PopupMenuListener[] listeners = getPopupMenuListeners();
	for (int i=0; i<listeners.length; i++) {
	    // Unknown event IDs call nothing on any listener.
	    if (eventID == POPUP_MENU_CANCELED_EVENT) {
		listeners[i].popupMenuCanceled(e);
	    }
	    else if (eventID == POPUP_MENU_WILL_BECOME_VISIBLE_EVENT) {
		listeners[i].popupMenuWillBecomeVisible(e);
	    }
	    else if (eventID == POPUP_MENU_WILL_BECOME_INVISIBLE_EVENT) {
		listeners[i].popupMenuWillBecomeInvisible(e);
	    }
	}
	return;
    }

    /**
     * Dispatches a <code>popupMenuCanceled</code>
     * event to all registered <i>popup menu</i> listeners.
     */
    protected void firePopupMenuCanceled() {
	dispathEvent(
	    new PopupMenuEvent(this), POPUP_MENU_CANCELED_EVENT);
	return;
    }
        
    /**
     * Dispatches a <code>popupMenuWillBecomeInvisible</code>
     * event to all registered <i>popup menu</i> listeners.
     */
    protected void firePopupMenuWillBecomeInvisible() {
	dispathEvent(
	    new PopupMenuEvent(this),
	    POPUP_MENU_WILL_BECOME_INVISIBLE_EVENT);
	return;
    }
        
    /**
     * Dispatches a <code>popupMenuWillBecomeVisible</code>
     * event to all registered <i>popup menu</i> listeners.
     */
    protected void firePopupMenuWillBecomeVisible() {
	dispathEvent(
	    new PopupMenuEvent(this),
	    POPUP_MENU_WILL_BECOME_VISIBLE_EVENT);
	return;
    }
        
    /**
     * Returns the component monitored for <i>focus lost</i>, which cancels
     * the pop-up.
     */
    protected Component getMonitorFocusOf() {
	return _monitorFocusOf;
    }
        
    /**
     * Returns the stored <i>computed preferred size</i>, which may be
     * <code>null</code>.
     */
    protected Dimension getComputedPreferredSize() {
	return _computedPrefSize;
    }

    /**
     * Returns the <var>relativeTo</var> component's enclosing
     * <code>JRootPane</code> if it is a <code>JComponent</code>, otherwise
     * <code>null</code>.
     */
    protected JRootPane getRelativeToRootPane() {
	//@see javax.swing.SwingUtilities#getRootPane
	JRootPane retVal = null;
	Component relTo = getRelativeToComponent();
	// The Class object is loaded once and cached; isInstance returns false for a null relative to
	// component, giving a null root pane.
	if ((jComponentClass == null ? (jComponentClass = loadClass("javax.swing.JComponent")) :
	    jComponentClass).isInstance(relTo)) {
	    
	    retVal = ((JComponent)relTo).getRootPane();
	}
	return retVal;
    }

    /**
     * Returns the active pop-up if such a thing exists. This is <code>null</code>
     * while this container is not visible.
     */
    protected MOPopup getPopup() {
	return _popup;
    }
        
    /**
     * This method returns the <i>specified</i> preferred size or <code>null</code>.
     * This will be <code>null</code> if <code>setSpecifiedPreferredSize(null)</code>
     * has been invoked.
     */
    protected Dimension getSpecifiedPreferredSize() {
	if (_prefSize != null) {
	    return new Dimension(_prefSize);
	}
	return null;
    }
        
    /**
     * Positions and sizes the popup below the indicated <var>comp</var>.
     * The height is capped so the popup ends at the bottom of the screen,
     * the popup is moved left if it would extend past the right edge, it is
     * made at least as wide as <var>comp</var>, and the additional width and
     * height are added. With <code>TRAILING</code> alignment the popup's right
     * edge is aligned with that of <var>comp</var>.
     */
    protected void positionRelativeTo(Component comp) {
	if (comp != null) {
	    // Clearing the computed size lets getPreferredSize fall back to the layout's size, so an
	    // earlier result never feeds into a new calculation; a specified size still takes
	    // precedence.
	    setComputedPreferredSize(null);	// to force a fresh calc
	    
	    Dimension size = getPreferredSize(); // container size
	    Dimension compSize = comp.getSize();
	    Point	compScrnLoc = new Point(0, 0);
	    Point	loc = new Point(0, 0);
	    
	    SwingUtilities.convertPointToScreen(compScrnLoc, comp);
	    
	    loc.x = compScrnLoc.x;		// offset X
	    // The popup's top edge starts at the component's bottom edge.
	    loc.y = compScrnLoc.y + compSize.height; // offset Y
	    
	    GraphicsConfiguration gc = comp.getGraphicsConfiguration();
	    if (gc != null) {
		Rectangle scrnBounds = gc.getBounds();
		Insets scrnInsets =
		    Toolkit.getDefaultToolkit().getScreenInsets(gc);
		
		// inset the bounds
		scrnBounds.x += scrnInsets.left;
		scrnBounds.width -= (scrnInsets.left + scrnInsets.right);
		scrnBounds.y += scrnInsets.top;
		scrnBounds.height -= (scrnInsets.top + scrnInsets.bottom);
		
		int maxY = scrnBounds.y + scrnBounds.height;
		// Unlike MOPopup, the popup is never flipped above; its height is capped to the space
		// below. For example, maxY 1040 and y 900 leave 140, which is negative if the component is
		// below the usable area.
		int lowerExtent = maxY - loc.y;
		if (size.height > lowerExtent) {
		    // takes too much space, cap to remaining extent
		    size.height = lowerExtent;
		}
		int maxX = scrnBounds.x + scrnBounds.width;
		if (loc.x + size.width > maxX) {
		    // width takes us off the screen
		    // back x from edge relative to width
		    loc.x = maxX - size.width;
		}
	    }
	    
	    // final popup size, which might change yet
	    Dimension popupSize;
	    
	    // The popup is never narrower than the component, e.g. a 120 wide preferred size under a
	    // 200 wide field gives 200.
	    if (size.width < compSize.width) {
		// widen to component width
		popupSize = new Dimension(compSize.width, size.height);
	    }
	    else {
		popupSize = new Dimension(size);
	    }
	    
	    Dimension addSize = getAdditionalWidthAndHeight();
	    
	    popupSize = new Dimension(
		    popupSize.width + addSize.width,
		    popupSize.height + addSize.height);
	    
	    // The stored value becomes what getPreferredSize returns, unless a specified preferred
	    // size is set.
	    setComputedPreferredSize(popupSize); // update getPreferredSize()
	    setPopupSize(popupSize);
	    
	    if (getRelativeToAlignment() == TRAILING) {
		// TRAILING aligns right edges, e.g. component x 500, width 200 and popup width 300 give x
		// 400. This replaces the earlier right-edge shift, so it may leave the screen.
		loc.x += compSize.width;
		loc.x -= popupSize.width;
	    }
	    
	    setPopupLocation(loc);
	}
	return;
    }
        
    /**
     * Creates a mouse (or mouse motion, according to <var>listenerType</var>)
     * event forwarder for the indicated <var>comp</var> if it has listeners of
     * that type; otherwise recurses into its children. Returns whether a
     * forwarder was created for <var>comp</var> itself.
     */
    protected boolean registerMouseEventForwarders(
	Component comp, int listenerType) {
	boolean done = false;
	Object[] listeners = null;
	// Any other listenerType returns false without touching comp.
	if (listenerType == MOUSE_LISTENERS) {
	    listeners = comp.getMouseListeners();
	}
	else if (listenerType == MOUSE_MOTION_LISTENERS) {
	    listeners = comp.getMouseMotionListeners();
	}
	else {
	    // unknown event type
	    return done;
	}
	
	if (listeners.length > 0) {
	    // create forwarder for this guy
	    if (listenerType == MOUSE_LISTENERS) {
		// The forwarder is created for its effect on comp only; nothing here keeps a reference to
		// it.
		new MOMouseEventForwarder(comp);
	    }
	    else {
		new MOMouseMotionEventForwarder(comp);
	    }
	    // terminate recursion here
	    done = true;
	}
	else if ((containerClass == null ? (containerClass = loadClass("java.awt.Container")) :
	    containerClass).isInstance(comp)) {
	    
	    Container container = (Container) comp; // act upon subcomponents
	    Component[] children = container.getComponents();
	    // done is never set inside the loop, so every child is visited, and results from child
	    // calls are discarded.
	    for (int i=0; !done && i<children.length; i++) {
		registerMouseEventForwarders(children[i], listenerType);
	    }
	}
	return done;
    }

    /**
     * Sets the <B>computed preferred size</B> to the indicated <var>size</var>
     * by setting the <code>super</code> <i>preferred size</i>.
     */
    protected void setComputedPreferredSize(Dimension size) {
	super.setPreferredSize(size);
	return;
    }
        
    /**
     * Establishes the indicated <var>comp</var> as the component whose
     * focus loss cancels the pop-up.
     */
    protected void setMonitorFocusOf(Component comp) {
	// Reassigning the same component is ignored, so the focus listener is never added twice.
	if (_monitorFocusOf != comp) {
	    if (_monitorFocusOf != null) {
		_monitorFocusOf.removeFocusListener(_relativeToFocusListener);
	    }
	    _monitorFocusOf = comp;
	    if (comp != null) {
		comp.addFocusListener(_relativeToFocusListener);
	    }
	}
	return;
    }   //setMonitorFocusOf
        
    /**
     * Sets the active <i>pop-up</i> containing us to the indicated <var>popup</var>.
     * This can be <code>null</code>. The <B>previous</B> popup is hidden and the
     * new one is shown.
     */
    protected void setPopup(MOPopup popup) {
	// The old popup is hidden before the new one is shown, so two popups are never visible at the
	// same time.
	if (_popup != popup) {
	    if (_popup != null) {
		_popup.setVisible(false);
	    }
	    _popup = popup;
	    if (popup != null) {
		popup.setVisible(true);
	    }
	}
	return;
    }
        
    /**
     * Sets the component relative to which we position ourself to the
     * indicated <var>comp</var>, monitoring it for <i>moves</i> and
     * <i>resizes</i> and establishing it as our <i>focus monitor</i>.
     */
    protected void setRelativeToComponent(Component comp) {
	if (comp != _relativeTo) {
	    if (_relativeTo != null) {
		// Both listeners are detached from the old component before attaching to the new one,
		// keeping them on one component at a time.
		_relativeTo.removeComponentListener(_relativeToComponentListener);
		setMonitorFocusOf(null);
	    }
	    _relativeTo = comp;
	    if (comp != null) {
		setMonitorFocusOf(comp); 			    // [okay to override later]
		comp.addComponentListener(_relativeToComponentListener);
	    }
	}
	return;
    }
        
    /**
     * Sets the <i>specified preferred size</i> to the indicated <var>size</var>;
     * <code>null</code> clears it.
     */
    protected void setSpecifiedPreferredSize(Dimension size) {
	if (size == null) {
	    _prefSize = null;
	}
	else {
	    _prefSize = new Dimension(size);
	}
	return;
    }

    /**
     * Registers <i>mouse event forwarders</i> for the added <var>comp</var>
     * before adding it.
     */
    protected void addImpl(Component comp, Object constraints, int index) {
	// Forwarders are installed before the child is added, based on the listeners it has at that
	// moment; listeners added later are not covered.
	registerMouseEventForwarders(comp, MOUSE_LISTENERS);
	registerMouseEventForwarders(comp, MOUSE_MOTION_LISTENERS);
	super.addImpl(comp, constraints, index);
	return;
    }
        
    /**
     * If we have a child component, fills our whole area with the first
     * child's background color; otherwise paints normally.
     */
    protected void paintComponent(Graphics g) {
	if (getComponentCount() > 0) {
	    Dimension size = getSize();
	    // The first child's background fills the whole area, including any added margin around it.
	    Color bg = getComponent(0).getBackground();
	    g.setColor(bg);
	    g.fillRect(0, 0, size.width, size.height);
	}
	else {
	    super.paintComponent(g);
	}
	return;
    }
        
            
    /**
     * Initializes instance variables from <var>relativeTo</var> component.
     */
    private void _init(Component relativeTo) {
	// create listeners
	_relativeToComponentListener = new _RelativeToComponentListener();
	_relativeToFocusListener = new _RelativeToFocusListener();
	_relativeToMouseListener = new _RelativeToMouseListener();
	// layout and style
	setLayout(new BorderLayout());
	// Opaque is required for paintComponent to fill the background itself.
	setOpaque(true);
	// sink mouse events
	_MouseListener ml = new _MouseListener();
	// Listening on the panel stops mouse events over it from going to anything underneath, except
	// the ones _MouseListener passes on.
	addMouseListener(ml);
	addMouseMotionListener(ml);
	// set relative to and commit
	setRelativeToComponent(relativeTo);
	// The panel starts hidden; isVisible is true at this point, so setVisible(false) takes the
	// hiding branch while there is still no popup.
	setVisible(false);
	return;
    }
        
    /**
     * Returns the <code>Window</code> that is the parent of the indicated
     * <var>rootPane</var> or <code>null</code> if there is no such window.
     */
    private Window _getWindowForRootPane(JRootPane rootPane) {
	Window retVal = null;
	// Returns null when the root pane's parent is not a Window, including when it has no parent.
	Container parent = rootPane.getParent();
	if ((windowClass == null ? (windowClass =
	    loadClass("java.awt.Window")) :
	    windowClass).isInstance(parent)) {
	    retVal = (Window)parent;
	}
	return retVal;
    }
        
    /**
     * Returns the associated <code>Class</code> for the indicated
     * <var>className</var> replacing <code>ClassNotFoundException</code>
     * with one of type <code>NoClassDefFoundError</code>.
     */
    static Class loadClass(String className) {
	try {
	    return Class.forName(className);
	} catch (ClassNotFoundException e) {
	    throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
	}
    }   //loadClass
        
    /**
     * Listens for clicks on the root pane of the <i>relative to</i> component
     * and cancels the pop-up on a left click.
     */
    private class _RelativeToMouseListener extends MouseAdapter {
	/**
	 * Invoked when a mouse button is pressed,
	 * then <U>released</U> over a <U>component</U>.
	 */
	public void mouseClicked(MouseEvent me) {
	    // Only left clicks cancel; other buttons leave the popup open.
	    if (me.getButton() == MouseEvent.BUTTON1) {
		MOPopupContainer.this.cancel();
	    }
	    return;
	}
    }   //_RelativeToMouseListener
        
    /**
     * Listens for <i>focus changed</i> notifications
     * on the monitored component.
     */
    private class _RelativeToFocusListener implements FocusListener {
	public void focusGained(FocusEvent fe) {
	}
	/**
	 * Any focus loss cancels, including focus moving into the popup.
	 */
	public void focusLost(FocusEvent fe) {
	    // close this window
	    MOPopupContainer.this.cancel();
	    return;
	}
    }   //_RelativeToFocusListener

    /**
     * Listens for moves and resizes of our <i>relative to</i> component and
     * updates the popup accordingly.
     */
    private class _RelativeToComponentListener extends ComponentAdapter {
	public void componentMoved(ComponentEvent ce) {
	    // Moving or resizing the relative to component positions the popup again, even while it is
	    // hidden.
	    MOPopupContainer.this.updatePopup();
	    return;
	}
	public void componentResized(ComponentEvent ce) {
	    MOPopupContainer.this.updatePopup();
	    return;
	}
    }   //_RelativeToComponentListener

    /**
     * Listens to mouse events on this <i>MOPopupContainer</i>. Left-button
     * drags inside the container that did not start with a press here are
     * passed to the event propagator, and the next left-button release then
     * closes the container.
     */
    private class _MouseListener extends MouseAdapter implements MouseMotionListener {
	private    MOPropagatingMouseListener	_eventPropagator = new MOPropagatingMouseListener();
	private    boolean			_isPressed;
	private    boolean			_shouldCloseOnRelease;
	
	public void mouseClicked(MouseEvent me) {
	    // never send along
	    return;
	}
	
	public void mouseDragged(MouseEvent me) {
	    // getButton is often NOBUTTON during drag events, so the button modifiers are tested.
	    if (SwingUtilities.isLeftMouseButton(me)) {
		Point loc = me.getPoint();
		Dimension size = MOPopupContainer.this.getSize();
		Rectangle validBounds = new Rectangle(0, 0, size.width, size.height);
		// Only drags that did not begin with a press here are passed on, i.e. drags that started
		// in another component.
		if (!_isPressed && validBounds.contains(loc)) {
		    // pass along as dragged mouse of the component we represent
		    _shouldCloseOnRelease = true;
		    _eventPropagator.mouseDragged(me);
		}
	    }
	    return;
	}
	
	public void mouseMoved(MouseEvent me) {
	    // suck them up
	    return;
	}
	
	public void mousePressed(MouseEvent me) {
	    if (me.getButton() == MouseEvent.BUTTON1) {
		// never send along
		_isPressed = true;
	    }
	    return;
	}
	
	public void mouseReleased(MouseEvent me) {
	    if (me.getButton() == MouseEvent.BUTTON1) {
		// Closes only if a drag was passed on since the last release.
		if (_shouldCloseOnRelease) {
		    // only close after a drag was passed along
		    MOPopupContainer.this.close();
		}
		// and pass along to component of interest
		_eventPropagator.mouseDragged(me);
		// State resets on every left release, so each gesture starts clean.
		_isPressed = false;
		_shouldCloseOnRelease = false;
	    }
	    return;
	}
    }   //_MouseListener
        
            
}   //MOPopupContainer

/* end class MOPopupContainer */
