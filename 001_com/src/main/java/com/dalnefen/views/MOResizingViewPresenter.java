/*
 * Shows one view at a time inside a resizing rack: a bar of buttons is added to the rack first,
 * and a single view container holds whichever view is active. Each added button is registered in
 * an ordered list and a button-to-view map, placed at the same index in the bar, and given an
 * action bound to buttonWasSelected. Selecting a button marks it alone as selected, swaps its view
 * into the view container through setActiveView, and then resizes the target to fit. The bar is
 * set to run across the rack's adjustment direction whenever it is created or that direction
 * changes. The rack's size across that axis is the largest fixed length among the bar and all
 * registered views.
 */
package com.dalnefen.views;

import com.dalnefen.app.MOResponderAction;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * <p>
 * This class combines an <code>MOResizeParentViewRack</code> with a <code>MOViewRack</code>
 * button bar. Each button in the bar is associated with a view; selecting a button makes its view
 * the active view, and the resize target is resized to fit the newly selected view.
 * </p>
 */
public class MOResizingViewPresenter extends MOResizeParentViewRack {
	
	// Instance methods - Factory:
	
	public AbstractButton createButtonWithNameAndIcon(String name, Icon icon) {
	    // Subclasses can override this to supply other buttons; addNewButtonWithNameAndIcon builds
	    // every button it registers through this method.
	    AbstractButton retVal = new MORVPButton(name, icon);
	    return retVal;
	}
	
	// Constants:
	protected static final int BUTTON_BAR_INSET = 8;
	
	// Instance methods - Initialization:
	
	/**
	 * Creates an empty object with no resize target.
	 */
	public MOResizingViewPresenter() {
	    super();
	    // _init runs only after the superclass constructor and the field initializers, so the
	    // button list and map already exist when the bar is built and added.
	    _init();
	}
	
	/**
	 * Initializes an empty object just like the empty constructor, only the resize target is
	 * specified in the {@code resizeTarget} parameter, which is simply passed to 
	 * {@link MOResizeParentViewRack#MOResizeParentViewRack(Container)}, to initialize the new
	 * instance.
	 * @param resizeTarget
	 */
	public MOResizingViewPresenter(Container resizeTarget) {
	    super(resizeTarget);
	    _init();
	}
	
	// Instance methods - Public API:
	
    public Component activeView() {
        return _activeView;
    }
    
    public AbstractButton[] buttons() {
        // Builds a new array in list order, which matches the bar order; changing the array does
        // not change what is registered.
        return (AbstractButton[])_buttonList.toArray(new AbstractButton[0]);
    }
    
    public void addButton(AbstractButton button, Component buttonView) {
        addButtonBeforeButton(button, buttonView, null);
    }
    
    public void addButtonBeforeButton(AbstractButton button, Component buttonView,
            AbstractButton beforeButton) {
        if (button != null && buttonView != null) {
            // count is the size before the insert, so the button is appended by default. For
            // example, with three buttons and beforeButton at index 1, the new button goes to
            // index 1; an unknown beforeButton gives index 3.
            int count = _buttonList.size();
            int index = count;
            
            if (beforeButton != null) {
                index = _buttonList.indexOf(beforeButton);
                if (index < 0)
                    index = count;
            }
            // The list and the bar use the same index, so list order and bar order stay matched.
            _buttonList.add(index, button);
            _buttonMap.put(button, buttonView);
            
            buttonBar().add(button, index);
            configureButtonAction(button);
            
            // This holds only for the very first button, so later additions never change the
            // current selection or active view.
            if (count == 0) {
                // This is the first button added, make it the active button
                button.setSelected(true);
                setActiveView(buttonView);
            }
        }
    }
    
    public void addNewButtonWithNameAndIcon(String name, Icon icon, Component buttonView) {
        addButton(createButtonWithNameAndIcon(name, icon), buttonView);
    }
    
    /**
     * Unregisters the button and takes it out of the button bar, so the list index and bar index
     * stay equal. Its view stays shown if it is the active view.
     */
    public void removeButton(AbstractButton button) {
        // Only a registered button with a non-null view is removed; an unknown button is ignored.
        if (_buttonMap.get(button) != null) {
            _buttonMap.remove(button);
            _buttonList.remove(button);
            buttonBar().remove(button);
        }
    }
    
    public Component getViewForButton(AbstractButton button) {
        return (Component)_buttonMap.get(button);
    }
    
    public void buttonWasSelected(Object sender) {
        Component view = null;
        
        // A null sender skips the loop and clears the active view, leaving every button's selected
        // flag as it was.
        if (sender != null) {
            AbstractButton button = (AbstractButton)sender;
            Component[] buttons = buttonBar().getComponents();
            
            // Every component in the bar is cast to AbstractButton, and only the sender ends up
            // selected.
            for (int i = 0; i < buttons.length; i++)
                ((AbstractButton)buttons[i]).setSelected(buttons[i] == button);
            
            // A button that is not registered maps to null, which also clears the active view.
            view = getViewForButton(button);
        }
        setActiveView(view);
        // Resizing runs after the view swap, so the target fits the newly shown view.
        resizeTargetToFit();
    }
    
    
    // Instance methods - Public overrides:
    
    public Dimension getMaximumSize() {
        // Along the axis across the rack, the length is the largest fixed length of the bar and
        // every registered view. ADJUST_VERTICALLY sets width; any other direction sets height.
        Dimension retVal = super.getMaximumSize();
        int length = getMaximumFixedLengthOfType(MAXIMUM_LENGTH);

        if (adjustmentDirection() == ADJUST_VERTICALLY)
            retVal.width = length; 
        else
            retVal.height = length;

        return retVal;
    }
    
    public Dimension getMinimumSize() {
        // Same rule as getMaximumSize, using MINIMUM_LENGTH.
        Dimension retVal = super.getMinimumSize();
        int length = getMaximumFixedLengthOfType(MINIMUM_LENGTH);

        if (adjustmentDirection() == ADJUST_VERTICALLY)
            retVal.width = length; 
        else
            retVal.height = length;

        return retVal;
    }
    
    public Dimension getPreferredSize() {
        // Same rule as getMaximumSize, using PREFERRED_LENGTH.
        Dimension retVal = super.getPreferredSize();
        int length = getMaximumFixedLengthOfType(PREFERRED_LENGTH);

        if (adjustmentDirection() == ADJUST_VERTICALLY)
            retVal.width = length; 
        else
            retVal.height = length;

        return retVal;
    }
    
    public void setAdjustmentDirection(int direction) {
        super.setAdjustmentDirection(direction);
        // configureButtonBar reads adjustmentDirection(), so it must run after the superclass has
        // stored the new direction; it turns the bar to run across that direction.
        configureButtonBar(buttonBar());
    }
	
    public void setOpaque(boolean flag) {
        Container viewContainer = viewContainer();
        super.setOpaque(flag);
        buttonBar().setOpaque(flag);
        
        Class compClass;
        // The JComponent class is looked up by name only once and kept in a static field.
        // classForName turns a ClassNotFoundException into a NoClassDefFoundError.
        if (jComponentClass == null) {
            jComponentClass = classForName("javax.swing.JComponent");
        }
        compClass = jComponentClass;
        // The flag reaches the view container only when it is a JComponent. The default
        // _MORVPContainer is a JPanel, but an overriding createViewContainer may return a plain
        // Container.
        if (compClass.isInstance(viewContainer))
            ((JComponent)viewContainer).setOpaque(flag);
    }
    
    // Instance methods - Protected:
    
    protected void setActiveView(Component view) {
        // Setting the same view again does nothing, so the container is not removed and re-added.
        if (_activeView != view) {
            Container viewContainer = viewContainer();
            
            if (_activeView != null) {
                // The view container is taken out of the rack while the old view is removed. It
                // comes back only when there is a new view, so a null view leaves just the button
                // bar in the rack.
                remove(viewContainer);
                viewContainer.remove(_activeView);
                _activeView.setVisible(false);
            }
            _activeView = view;
            if (view != null) {
                // The old view was hidden on removal, so the new view is made visible before it is
                // placed in the container, and the container is then re-added to the rack.
                view.setVisible(true);
                viewContainer.add(view);
                add(viewContainer);
            }
        }
    }
    
    // Inner classes:
	
	protected class MORVPButton extends JButton {
	    
	    public MORVPButton(String text, Icon icon) {
	        super(text, icon);
	        // No border is painted and the content area is not filled, so the selected background
	        // from paintComponent shows through. The icon is centered with the text below it,
	        // inside 8 pixels of padding, and a null background lets Swing use the parent's
	        // background.
	        setBorderPainted(false);
	        setHorizontalAlignment(SwingConstants.CENTER);
	        setVerticalAlignment(SwingConstants.CENTER);
	        setHorizontalTextPosition(SwingConstants.CENTER);
	        setVerticalTextPosition(SwingConstants.BOTTOM);
	        setBorder(new EmptyBorder(8, 8, 8, 8));
	        setBackground(null);
	        setContentAreaFilled(false);
	        setFont(getFont().deriveFont(11.0f));
	        // The style is registered only after these defaults are set.
	        configureStyle();
	    }
	    
        public Color getSelectedBackgroundBorderColor() {
            return _sbgBorderColor;
        }
        
        public void setSelectedBackgroundBorderColor(Color color) {
            _sbgBorderColor = color;
        }
        
        public Color getSelectedBackgroundFillColor() {
            return _sbgFillColor;
        }
        
        public void setSelectedBackgroundFillColor(Color color) {
            _sbgFillColor = color;
        }
	    
	    public Dimension getMinimumSize() {
	        // The minimum size equals the preferred size, so the bar cannot shrink a button below
	        // its square-ish preferred size.
	        return getPreferredSize();
	    }
        
        public Dimension getPreferredSize() {
            Dimension retVal = super.getPreferredSize();
            // A taller-than-wide size is widened to a square; for example, 40x56 becomes 56x56,
            // while 70x56 is left as it is.
            if (retVal.height > retVal.width)
                retVal.width = retVal.height;
            return retVal;
        }

	    protected void configureStyle() {
            try {
                MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath(
                        "button.iconbar");
                style.addComponent(this);
            }
            catch (MOStyleException se) {
                // If the style lookup fails, the trace is printed and the button keeps its
                // constructor defaults.
                se.printStackTrace();
            }            	        
	    }
	    
        /**
         * Fills the whole button area and draws two edge lines: left and right when the bar
         * direction is ADJUST_HORIZONTALLY, top and bottom otherwise.
         */
        protected void paintSelectedBackground(Graphics g) {
            Color fillColor = getSelectedBackgroundFillColor();
            Color borderColor = getSelectedBackgroundBorderColor();
            Insets insets = MOViewConstants.ZERO_INSETS;
            Rectangle bounds = getBounds();
            MOViewRack bBar = buttonBar();
            
            // getBounds is in the parent's coordinates. Resetting x and y to the zero insets draws
            // in the button's own coordinates and covers its whole area.
            bounds.x = insets.left;
            bounds.y = insets.top;
            bounds.width -= (insets.left + insets.right);
            bounds.height -= (insets.top + insets.bottom);
            
            if (fillColor != null) {
                g.setColor(fillColor);
                g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
            }
            if (borderColor != null) {
                g.setColor(borderColor);
                
                // For a 56x48 button in a horizontal bar, the lines run at x=0 and x=55, from y=0
                // to y=47.
                if (bBar.adjustmentDirection() == ADJUST_HORIZONTALLY) {
                    g.drawLine(bounds.x, bounds.y, bounds.x,
                            bounds.y + bounds.height - 1);
                    bounds.x += (bounds.width - 1);
                    g.drawLine(bounds.x, bounds.y, bounds.x,
                            bounds.y + bounds.height - 1);
                }
                else {
                    g.drawLine(bounds.x, bounds.y, bounds.x + bounds.width - 1, bounds.y);
                    bounds.y += (bounds.height - 1);
                    g.drawLine(bounds.x, bounds.y, bounds.x + bounds.width - 1, bounds.y);
                }
            }
        }
	    
	    protected void paintComponent(Graphics g) {
	        // The selected background is painted before super, so the icon and text draw on top of
	        // it.
	        if (isSelected())
	            paintSelectedBackground(g);
	        super.paintComponent(g);
	    }
	    
	    /**
	     * These default colors apply until the setters replace them; a null color skips the fill
	     * or the edge lines.
	     */
	    private Color _sbgBorderColor = new Color(163, 163, 163);
	    private Color _sbgFillColor = new Color(221, 221, 221);
	}

	
	// Instance methods - Overrideables:
	
	protected MOViewRack buttonBar() {
	    // The bar is created on the first call, and configureContainer makes that call during
	    // construction.
	    if (_buttonBar == null)
	        _buttonBar = createButtonBar();
	    
	    return _buttonBar;
	}

	protected MOViewRack createButtonBar() {
	    MOViewRack retVal = new MOViewRack();
	    // The bar gets a fixed background first and is then registered with the panel.iconbar
	    // style. A style failure is printed and the bar is still returned.
	    retVal.setBackground(new Color(247, 247, 247));
	    configureButtonBar(retVal);
	    
	    try {
	        MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath(
	                "panel.iconbar");
	        style.addComponent(retVal);
	    }
	    catch (MOStyleException se) {
	        se.printStackTrace();
	    }
	    
	    return retVal;
	}
	
	protected void configureButtonAction(AbstractButton button) {
	    String name = button.getText();
	    Icon icon = button.getIcon();
	    // setAction copies the action's properties onto the button and can overwrite its text and
	    // icon, so the values saved above are put back afterwards.
	    MOResponderAction action = new MOResponderAction("buttonWasSelected", this);
	    button.setAction(action);
	    button.setText(name);
	    button.setIcon(icon);
	}
	
	protected void configureButtonBar(MOViewRack bBar) {
	    int direction = adjustmentDirection();
	    
	    // The bar runs across this rack's direction, with a BUTTON_BAR_INSET margin at both ends.
	    if (direction == ADJUST_HORIZONTALLY) {
	        bBar.setAdjustmentDirection(ADJUST_VERTICALLY);
	        bBar.setBorder(new EmptyBorder(BUTTON_BAR_INSET, 0, BUTTON_BAR_INSET, 0));
	    }
	    else {
	        bBar.setAdjustmentDirection(ADJUST_HORIZONTALLY);
	        bBar.setBorder(new EmptyBorder(0, BUTTON_BAR_INSET, 0, BUTTON_BAR_INSET));
	    }
	}
	
	protected void configureContainer() {
	    setBackground(new Color(142, 142, 142));
	    setDividerThickness(1);
	    // The bar is added during construction, before any view, so it precedes the view container
	    // in the rack.
	    add(buttonBar());
	}
	
	protected void configureStyle() {
	    try {
	        MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath(
	                "panel.window");
	        style.addComponent(this);
	    }
	    catch (MOStyleException se) {
	        se.printStackTrace();
	    }
	}
	
	protected Container viewContainer() {
	    // Like the bar, the container is created on first use and reused for every view.
	    if (_viewContainer == null)
	        _viewContainer = createViewContainer();
	    return _viewContainer;	    
	}
	
    protected Container createViewContainer() {
        Container retVal = new _MORVPContainer();

        return retVal;
    }
    
    protected int getMaximumFixedLengthOfType(int lengthType) {
        // The bar's length is the starting value, and each registered view, active or not, can
        // raise it. For example, a bar at 40 with views at 120 and 90 gives 120.
        int retVal = getFixedLengthOfType(buttonBar(), lengthType);
        Iterator buttonIter = _buttonList.iterator();
        
        while (buttonIter.hasNext()) {
            Object button = buttonIter.next();
            Component view = (Component)_buttonMap.get(button);
            int length = getFixedLengthOfType(view, lengthType);
            if (length > retVal)
                retVal = length;
        }
        
        return retVal;
    }

	// Instance methods - private:
	
	private class _MORVPContainer extends JPanel implements MOViewRackableInterface {
	    public _MORVPContainer() {
	        super();
	    }
	    
	    /**
	     * These fixed answers tell the rack that the container never collapses and can always be
	     * resized, with priority 1; setCollapsed does nothing and the uncollapsed size is just the
	     * current size.
	     */
	    public boolean canCollapse() {
	        return false;
	    }
	    
	    public boolean canResize() {
	        return true;
	    }
	    
	    public boolean isCollapsed() {
	        return false;
	    }
	    
	    public void setCollapsed(boolean flag) {}
	    
	    public Dimension uncollapsedSize() {
	        return getSize();
	    }
	    
	    public int resizePriority() {
	        return 1;
	    }
	    
	    public void doLayout() {
	        // Only the first child is laid out, since setActiveView keeps at most one view in the
	        // container.
	        if (getComponentCount() > 0) {
	            Dimension contSize = getSize();
	            Component child = getComponent(0);
	            Dimension maxSize = child.getMaximumSize();
	            Dimension childSize;

	            // The child fills the container unless the container is larger than the child's
	            // maximum size in either dimension; then the child gets its full maximum size. For
	            // example, a 300x200 container and a 250x150 maximum give a 250x150 child at (25,
	            // 25).
	            if (maxSize != null &&
	                    (contSize.width > maxSize.width || contSize.height > maxSize.height))
	                childSize = maxSize;
	            else
	                childSize = contSize;

	            child.setSize(childSize);
	            // validate lets the child lay out its own contents at the new size before it is
	            // positioned.
	            child.validate();

	            // Keep view centered in its viewport
	            Point location = new Point((contSize.width / 2) - (childSize.width / 2),
	                    (contSize.height / 2) - (childSize.height / 2));
	            child.setLocation(location);
	        }
	    }
	    
	    public Dimension getMinimumSize() {
	        // The container's sizes mirror the active view, so the rack's size queries reach that
	        // view.
	        if (getComponentCount() > 0)
	            return getComponent(0).getMinimumSize();
	        else
	            return super.getMinimumSize();
	    }
	    
	    public Dimension getPreferredSize() {
	        if (getComponentCount() > 0)
	            return getComponent(0).getPreferredSize();
	        else
	            return super.getPreferredSize();
	    }
	}
	
	private void _init() {
	    // The container is configured before the style, so the bar is already in place when this
	    // rack is registered with the panel.window style.
	    configureContainer();
	    configureStyle();
	}

	// Instance variables:
	
	private Component _activeView = null;
	/**
	 * Created lazily by buttonBar; never read directly elsewhere.
	 */
	private MOViewRack _buttonBar = null;
	/**
	 * Registration order of buttons, kept equal to the bar's component order.
	 */
	private List _buttonList = new LinkedList();
	/**
	 * Maps each registered button to its view; a button counts as registered only while it has an
	 * entry here.
	 */
	private Map _buttonMap = new HashMap();
	private Container _viewContainer = null;

    /**
     * @return The <code>Class</code> object representing the named class, as one would
     * expect from <code>Class.forName()</code>, except that any possible
     * <code>ClassNotFoundException</code> is caught and a <code>NoClassDefFoundError</code>
     * with its cause set to the original exception is thrown instead.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException cnfe) {
            // rethrow never returns normally; the throw here only tells the compiler that this
            // path ends.
            throw rethrow(new NoClassDefFoundError().initCause(cnfe));
        }
    }
    /**
     * This method takes any exception <code>e</code> and throws it so that a <code>RuntimeException</code>
     * return value is possible to simplify the calling method.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
        // The cast to T is unchecked and is removed at run time, so the original throwable is
        // thrown as it is, and callers need no throws clause for checked types.
        throw (T)e;
    }
    /**
     * Cache for the JComponent class, filled on the first setOpaque call.
     */
    private static Class jComponentClass;
}
