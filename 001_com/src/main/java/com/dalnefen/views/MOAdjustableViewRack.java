package com.dalnefen.views;

import com.dalnefen.app.MOResourceManager;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.AWTException;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
	MOAdjustableViewRack
	subclass of MOViewRack, this class allows adjusting the size of the component in the rack.
	
	
**/
public class MOAdjustableViewRack extends MOViewRack implements MOViewConstants {
	/**
	 * Names used both as system custom cursor names and as resource image names in
	 * _loadCursorWithName.
	 */
	public static final String ADJUST_VERTICALLY_CURSOR = "VerticalResizePointer";
	public static final String ADJUST_HORIZONTALLY_CURSOR = "HorizontalResizePointer";
	public static final String ADJUSTMENT_KNOB = "AdjustmentKnob.png";
	/**
	 * Double-click on a separator collapses the neighbors instead of starting a resize.
	 */
	protected static final int COLLAPSE_CLICK_COUNT = 2; //number of times the user needs to click to collapse a component

	/**** INSTANCE VARIABLES ****/
	private Icon _defaultKnobIcon;
	private int[] _adjustingChildIndices = null;
	private Point _buttonPressedPoint = null;
	private Cursor _hResizeCursor = null;
	private boolean _isAwaitingButtonRelease;
	private Icon _knobIcon;
	private int _lastOffset;
	private MOResourceManager _resourceManager;
	private Cursor _vResizeCursor = null;
	
	/**** CONSTRUCTORS ****/
	public MOAdjustableViewRack(MOResourceManager rsrcMgr) {
		this._init(rsrcMgr);
	}
	/**** ACCESSING METHODS ****/
	public MOResourceManager resourceManager() {
		return this._resourceManager;
	}
	public Icon getAdjustmentKnobIcon() {
		if(this._knobIcon == null) {
			this.setAdjustmentKnobIcon(this.getDefaultKnobIcon());
		}
		return this._knobIcon;
	}
	public void setAdjustmentKnobIcon(Icon knobIcon) {
		this._knobIcon = knobIcon;
	}
	
	/**** PROTECTED METHODS ****/
	protected int[] adjustingChildIndices() {
		return this._adjustingChildIndices;
	}
	protected void setAdjustingChildIndices(int[] childIndices) {
		this._adjustingChildIndices = childIndices;
	}
	protected Cursor adjustmentCursor() {
		// ADJUST_VERTICALLY means children are stacked vertically, so the divider moves along y;
		// any other value uses the horizontal cursor.
		if(this.adjustmentDirection() == ADJUST_VERTICALLY) {
			return this._vResizeCursor;
		} else {
			return this._hResizeCursor;
		}
	}
	protected Point buttonPressedPoint() {
		return this._buttonPressedPoint;
	}
	protected void setButtonPressedPoint(Point point) {
		this._buttonPressedPoint = point;
	}
	protected void configureStyle() {
		try {
			MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("panel.viewrack.adjustable");
			style.addComponent(this); //apply style
		} catch(MOStyleException se) {
			se.printStackTrace();
		}
	}
	/**
		findComponentIndicesForSeparatorPoint
		returns an array of indices corresponding to components surrounding the given point.
		@precon point in the view's bounds
		
		returns 0,1 if point is on the separator between the 1st and 2nd child.
		returns null if the point is not on the separator
	**/	
	protected int[] findComponentIndicesForSeparatorPoint(Point point) {
		int[] result = null;
		
		result = this._binarySearchForComponentIndicesForSeparatorPoint(point);
		
		return result;
	}
	protected Icon getDefaultKnobIcon() {
		if(this._defaultKnobIcon == null) {
			URL url = MOAdjustableViewRack.class.getResource(MOAdjustableViewRack.ADJUSTMENT_KNOB);
			this._defaultKnobIcon = new ImageIcon(url);
		}
		return this._defaultKnobIcon;
	}
	protected void mouseClicked(MouseEvent me) {
		if(me.getClickCount() == COLLAPSE_CLICK_COUNT) {
			this.processCollapseComponentAtPoint(me.getPoint());
		}
	}
	protected void mouseDragged(MouseEvent me) {
		if(((me.getModifiersEx() & InputEvent.BUTTON1_DOWN_MASK) != 0) //button is pressed
                &&  (this._isAwaitingButtonRelease)) { //an adjustment was started by a press
			// If the press did not record a point, the drag retries starting the adjustment at the
			// current position.
			if(this.buttonPressedPoint() == null) {
				this.startAdjustment(me.getPoint());
			}
			if(this.buttonPressedPoint() != null) {
				// _lastOffset carries the previous drag coordinate so each step can tell which way
				// the divider is moving.
				this._lastOffset = this.processResizeComponentDrag(me, this._lastOffset);
			}
		}
	}
	protected void mouseEntered(MouseEvent me) {
		//DO NOTHING
	}
	protected void mouseExited(MouseEvent me) {
		if(this.buttonPressedPoint() == null) {
			this.setCursor(Cursor.getDefaultCursor());
		}
	}
	protected void mouseMoved(MouseEvent me) {
		this.processCursorChangeAtPoint(me.getPoint());
		// Any plain mouse move clears the drag state, so every adjustment starts fresh from a
		// press.
		this.setAdjustingChildIndices(null);
		this.setButtonPressedPoint(null);
	}
	protected void mousePressed(MouseEvent me) {
		if((me.getModifiersEx() & InputEvent.BUTTON1_DOWN_MASK) != 0) {
			this.startAdjustment(me.getPoint());
		}
	}

	protected void mouseReleased(MouseEvent me) {
		// Acts only once button 1 is no longer held, so releasing another button during a drag
		// does not end it.
		if((me.getModifiersEx() & InputEvent.BUTTON1_DOWN_MASK) == 0) {
			this.stopAdjustment();
			this._isAwaitingButtonRelease = false;
			this._lastOffset = 0;
		}
	}
	protected void paintResizeKnobs(Graphics g) {
		Icon adjKnob = this.getAdjustmentKnobIcon();
		if(adjKnob != null) {
			Component c1, c2;
			MOViewRackableInterface v1, v2;
			Rectangle sRect;
			int i;
			this.adjustmentDirection();
			Component[] children = this.getComponents();
			Point knobLoc;
			Dimension knobSize2 = new Dimension(adjKnob.getIconWidth(), adjKnob.getIconHeight());
			
			for(i = 0; i < (children.length - 1); i++){
				c1 = children[i];
				c2 = children[i+1];
				v1 = this.constraintsForComponent(c1);
				v2 = this.constraintsForComponent(c2);
				
				// Knobs are drawn only where both neighbors are resizable; a null constraint
				// counts as resizable.
				if(((v1 == null) || (v1.canResize()))
                        && ((v2 == null) || (v2.canResize()))) { //check if we can resize
					sRect = this.getSeparatorBounds(c1,c2);
					if((sRect.width >= knobSize2.width)
                            && (sRect.height >= knobSize2.height)) {
						knobLoc = new Point(sRect.x,sRect.y);
						knobLoc.x += (sRect.width / 2) - (knobSize2.width / 2);
						knobLoc.y += (sRect.height / 2) - (knobSize2.height / 2);
						adjKnob.paintIcon(this, g, knobLoc.x, knobLoc.y);					
					} else {
						// Stops drawing any further knobs once a separator is too small to hold
						// one.
						i = children.length; //break out of loop
					}
				}
			}
		}
	}
	protected void processCollapseComponentAtPoint(Point point) {
		int[] separatedComps = this.findComponentIndicesForSeparatorPoint(point);
		if(separatedComps != null) {
			MOViewRackableInterface c1 = this.constraintsForComponent(this.getComponent(separatedComps[0]));
			MOViewRackableInterface c2 = this.constraintsForComponent(this.getComponent(separatedComps[1]));
			// Unlike painting and the resize test, collapsing requires both neighbors to have
			// non-null constraints.
			if((c1 != null) && (c1.canResize())
                    && (c2 != null) && (c2.canResize())) {
				this.processCollapseDividerInDirection(separatedComps, this.getCollapseDirectionForComponents(separatedComps));
			}
		}
	}
	protected void processCursorChangeAtPoint(Point point) {
		Component target = this.getComponentAt(point);
		Cursor nextCursor = null;
		if(target == this) { //check the divisor
			if(this.shouldResizeComponentsAtPoint(point)) {
			//we'll need to get the adjustment direction
				Cursor adjCursor = this.adjustmentCursor();
				if(adjCursor != null) {
					nextCursor = adjCursor;
				}
			}
		}
		if(nextCursor != null) {
			this.setCursor(nextCursor);
		} else {
			this.setCursor(Cursor.getDefaultCursor());
		}
	}
	/**
		processResizeComponentDrag
		check the direction of the drag and resize the components closest to point.
		returns the current offset of the point along the adjustment direction
		
	***/
	protected int processResizeComponentDrag(MouseEvent me, int lastOffset) {
		int curOffset = 0;
		Point currentPoint = me.getPoint();
		int[] separatedComps = this.adjustingChildIndices();
		
		// Indices are resolved once per drag and then kept, so the same separator stays in use
		// even after the pointer leaves it.
		if(separatedComps == null) { //reset it
			separatedComps = findComponentIndicesForSeparatorPoint(currentPoint);
			// locate the uncollapsed sibling if there is one
			if(separatedComps != null) {
				separatedComps = this.getBorderingUncollapsedComponentIndices(separatedComps);
			}
			this.setAdjustingChildIndices(separatedComps); //allows the next set of drags to be resized through the same separator
		}
		if(separatedComps != null) {
			int delta = 0;
			Rectangle sRect = this.getSeparatorBounds(this.getComponent(separatedComps[0]), this.getComponent(separatedComps[1]));
			Point sCenter = new Point(sRect.x + sRect.width / 2, sRect.y + sRect.height / 2);
            
            // delta is 0 if we are still in the middle
			if(this.adjustmentDirection() == ADJUST_VERTICALLY) {
				// Delta is measured from the separator's current center, so it shrinks toward 0 as
				// the children follow the pointer. For example, center y=100 and pointer y=104
				// gives delta 4.
				delta = currentPoint.y - sCenter.y;
				curOffset = currentPoint.y;
			} else {
				delta = currentPoint.x - sCenter.x;
				curOffset = currentPoint.x;
			}
			
			if(delta != 0) {
				// IF HERE, THEN THE ORIGINAL CENTER OF THE DIVISOR HAS BEEN PENETRATED AND RESIZING SHOULD TAKE PLACE.
				boolean isIncreasing = (curOffset > lastOffset); //the first child will grow and the second will shrink
				this.adjustLengthOfChildrenByPushing(delta, separatedComps, isIncreasing);
			}
		}
		return curOffset;
	}
	protected boolean shouldResizeComponentsAtPoint(Point point) {
		// A point on no separator returns true, so presses away from dividers still mark an
		// adjustment as pending.
		boolean shouldResize = true;
		int[] separatedComps = this.findComponentIndicesForSeparatorPoint(point);
		
		if(separatedComps != null) {
		    MOViewRackableInterface c1 = this.constraintsForComponent(this.getComponent(separatedComps[0]));
		    MOViewRackableInterface c2 = this.constraintsForComponent(this.getComponent(separatedComps[1]));
		    
            //if one of the children can not be resized
		    if(((c1 != null) && (!c1.canResize()))
                    || ((c2 != null) && (!c2.canResize()))) {
                shouldResize = false;
		    }
		}
		return shouldResize;
	}
	protected void startAdjustment(Point atPoint) {
		if(this.shouldResizeComponentsAtPoint(atPoint)) {
			this._isAwaitingButtonRelease = true;
			this.setAdjustingChildIndices(null);
			this.setButtonPressedPoint(atPoint);
		}
	}
	protected void stopAdjustment() {
		this.setButtonPressedPoint(null);
		this.setAdjustingChildIndices(null);
		this.setCursor(Cursor.getDefaultCursor());
	}
	/***** OVERRIDDEN METHODS *****/
	/* OVERRIDES MOViewRack */
	protected int collapseChild(Component child) { //override
		// Collapsing mid-drag ends the adjustment so stale indices are not used against the new
		// layout.
		this.stopAdjustment();
		return super.collapseChild(child);
	}
	protected void paintChildren(Graphics g) { //override
		super.paintChildren(g);
		this.paintResizeKnobs(g);
	}
	protected void processMouseEvent(MouseEvent event) { //override
		int eventCode = event.getID();
		
		if(eventCode == MouseEvent.MOUSE_CLICKED) {
			this.mouseClicked(event);
		} else if (eventCode == MouseEvent.MOUSE_ENTERED) {
			this.mouseEntered(event);
		} else if (eventCode == MouseEvent.MOUSE_EXITED) {
			this.mouseExited(event);
		} else if (eventCode == MouseEvent.MOUSE_PRESSED) {
			this.mousePressed(event);
		}else if (eventCode == MouseEvent.MOUSE_RELEASED) {
			this.mouseReleased(event);
		}

		// Handlers run before the superclass dispatch, so this class's state is updated before
		// listeners see the event.
		super.processMouseEvent(event);
	}
	protected void processMouseMotionEvent(MouseEvent event) { //override
		int eventCode = event.getID();
		
		if(eventCode == MouseEvent.MOUSE_DRAGGED) {
			this.mouseDragged(event);
		} else if (eventCode == MouseEvent.MOUSE_MOVED) {
			this.mouseMoved(event);
		}

		super.processMouseMotionEvent(event);
	}
	protected int uncollapseChild(Component child) { //override
		this.stopAdjustment();
		return super.uncollapseChild(child);
	}
	/***** INITIALIZATION METHODS *****/
	private void _init(MOResourceManager rsrcMgr) {	
		this._resourceManager = rsrcMgr;
		this._hResizeCursor = this._loadCursorWithName(ADJUST_HORIZONTALLY_CURSOR);
		this._vResizeCursor = this._loadCursorWithName(ADJUST_VERTICALLY_CURSOR);		
		this.getAdjustmentKnobIcon();
		this.configureStyle();
		// Mouse events are enabled directly so processMouseEvent runs even with no listeners
		// registered.
		this.enableEvents(MouseEvent.MOUSE_EVENT_MASK | MouseEvent.MOUSE_MOTION_EVENT_MASK);
		this.setDividerThickness(8);
	}
	/***** INTERNAL(PRIVATE) METHODS *****/
	private int[] _binarySearchForComponentIndicesForSeparatorPoint(Point point) {
		int[] result = null;
		Component[] children = this.getComponents();
		int adjDir = this.adjustmentDirection();
        
		int rangeStart = 0;
		// Exclusive end; an empty rack starts out done and returns null.
		int rangeEnd = children.length;
		int pointOffset;
		int compOffset;
		Rectangle compBounds;
        
		for(boolean done = rangeStart >= rangeEnd; !done;) {
			int index = rangeStart + ((rangeEnd - rangeStart) / 2);
			compBounds = children[index].getBounds(); //get the component;
			if(!compBounds.contains(point)) { //preclude direct hits(not a separator)
                        
				if(adjDir == ADJUST_VERTICALLY) {
					compBounds.height = this.getAdjustableCurrentLength(children[index]);
					pointOffset = point.y;
					compOffset = compBounds.y + compBounds.height;
				} else {
					compBounds.width = this.getAdjustableCurrentLength(children[index]);
					pointOffset = point.x;
					compOffset = compBounds.x + compBounds.width;
				}

				if(pointOffset >= compOffset) { //point is past the end of this component so go up
					// When the range cannot shrink further, the search stops without a match.
					if(index > rangeStart) {
						rangeStart = index;
					} else {
						done = true;
					}
				} else { //check if the child below this one contains the point
					if(index > 0) { //not the first component
						compBounds = children[index-1].getBounds(); //get the component;
						if(adjDir == ADJUST_VERTICALLY) {
							compBounds.height = this.getAdjustableCurrentLength(children[index-1]);
							pointOffset = point.y;
							compOffset = compBounds.y + compBounds.height;
						} else {
							compBounds.width = this.getAdjustableCurrentLength(children[index-1]);
							pointOffset = point.x;
							compOffset = compBounds.x + compBounds.width;
						}
						// The point lies past the end of the previous child but before the end of
						// this one, so it is in the gap between them.
						if(pointOffset >= compOffset) { //point lies between the previous component and this one
							result = new int[2];
							result[0] = index - 1;
							result[1] = index;
							done = true;
						} else {
							rangeEnd = index;
						}
					} else { //if index is zero and still not in the range, then done.
						done = true;
					}
				}
			} else {
				done = true;
			}
		}
		return result;
	}
	private Cursor _loadCursorWithName(String cursorName) {
		Cursor result = null;
		try {
			result = Cursor.getSystemCustomCursor(cursorName);
		} catch(AWTException ae) {
			ae.printStackTrace();
		}
		if(result == null) {
			// Falls back to an image resource stored with MOViewRack when the platform has no
			// system cursor of that name.
			Image image = this.resourceManager().getImageResourceWithName(MOViewRack.class, cursorName);
			
			if(image != null) {
				Toolkit tk;
				try {
					tk = Toolkit.getDefaultToolkit();
					Dimension bestSize = tk.getBestCursorSize(image.getWidth(null), image.getHeight(null));
					// The hotspot is the center of the best cursor size, not of the source image.
					Point hotspot = new Point(bestSize.width / 2, bestSize.height / 2);
					result = tk.createCustomCursor(image, hotspot, cursorName);
				} catch (IndexOutOfBoundsException ioobe) {
					ioobe.printStackTrace();
				} catch(HeadlessException he) {
					he.printStackTrace();
				}
			}
		}
		return result;
	}
	
}
