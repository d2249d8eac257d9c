/*
 * Lays out Swing children in a single row or column along an adjustable axis, stretching every
 * child across the other (fixed) axis and separating neighbours with a divider gap. doLayout
 * measures how far the children's summed lengths miss the inner length and spreads that difference
 * by resize priority: first toward preferred lengths, then toward maximum or minimum lengths.
 * adjustLengthOfChildrenByPushing moves one divider by growing one child and taking the change
 * from the children on the other side. Children can collapse to a one-pixel strip and reopen to a
 * stored size, and the constraints map, the priority cache and the preferences manager are shared
 * across these paths. After a layout or a push, a save is scheduled through a one-shot timer.
 */
package com.dalnefen.views;

import com.dalnefen.app.MODelegateInterface;
import com.dalnefen.util.MORunnable;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ContainerEvent;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.prefs.Preferences;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.Border;

public class MOViewRack extends JPanel implements MOViewConstants, MODelegateInterface {
	/*
	 * _CONSTANTS_________________________________________
	 */
	public static final int COLLAPSE_DISTANCE = 20;
	/**
	 * Direction codes used by uncollapse and returned by getCollapseDirectionForComponents: back
	 * pairs a child with, or acts on, the lower-index side and forward the higher-index side.
	 */
	public static final int COLLAPSE_BACK = -1;
	public static final int COLLAPSE_FORWARD = 1;

	/**
	 * Length a collapsed child occupies along the adjustable axis; getAdjustableCurrentLength
	 * reports it for any collapsed child, whatever its real size.
	 */
	protected static final int COLLAPSED_PIXEL_LENGTH = 1;
	protected static final int COLLAPSED_LENGTH = 3;
	/**
	 * Length type codes are ordered minimum 0 < preferred 1 < maximum 2;
	 * computeContainerSizeOfType relies on code minus one naming the next smaller type, and codes
	 * outside this set make the lookup helpers return 0.
	 */
	protected static final int MAXIMUM_LENGTH = 2;
	protected static final int MINIMUM_LENGTH = 0;
	protected static final int PREFERRED_LENGTH = 1;

	/*
	 * _PRIVATE_STATIC_VARS____________________________________
	 */
	private static final Component[] _EMPTY_COMPONENT_ARRAY = new Component[0];

	/*
	 * _PRIVATE_VARS______________________________PREFIX_"_"
	 */
	private int _adjustMode = ADJUST_VERTICALLY;
	/**
	 * Constraints objects supplied at add time, keyed by component; entries exist only for
	 * constraints implementing MOViewRackableInterface and are dropped in remove(int).
	 */
	private Map _constraintsByComponent = new HashMap();
	/**
	 * Last scheduled save task; a new one is made only when this one is absent or no longer
	 * reports running.
	 */
	private _DeferSaveStateTask _deferSaveStateTask;
	private Object _delegate;
	private int _dividerSize = 2;
	/**
	 * Largest resize priority seen while building the priority map; the grow and shrink passes
	 * start their descending priority loop from it.
	 */
	private int _highestResizePriority = 0;
	/**
	 * Explicit size overrides; when one is null, the matching getter computes the size from the
	 * children.
	 */
	private Dimension _maximumSize;
	private Dimension _minimumSize;
	private Dimension _preferredSize;
	private MOViewRackPreferencesManager _prefsManager;
	/**
	 * Lazy cache from Integer priority to the children with that priority, in index order; it is
	 * cleared on every add or remove and rebuilt by componentPriorityMap.
	 */
	private Map _priorityCompsListMap = null;

	/*
	 * _CONSTRUCTORS________________________________
	 */

	public MOViewRack() {
		super();
		_init();
	}

	/*
	 * _ACCESSORS________________________________
	 */

	public Preferences getPreferences() {
		Preferences retVal = null;
		if (_prefsManager != null)
			retVal = _prefsManager.preferences();
		return retVal;
	}

	public void setPreferences(Preferences prefs) {
		// A new manager is built only when none exists or the given preferences differ from the
		// current ones, and the new manager restores saved state right away; passing null with an
		// existing manager leaves none attached.
		if ((_prefsManager == null)
			|| (!(getPreferences().equals(prefs)))) {
			if (_prefsManager != null)
				_prefsManager = null;
			if (prefs != null) {
				_prefsManager = new MOViewRackPreferencesManager(this, prefs);
				_prefsManager.restoreState();
			}
		}
	}

	public void restoreState() {
		if (_prefsManager != null) {
			_prefsManager.restoreState();
			// invalidate marks this rack stale and revalidate queues a layout pass, so the
			// restored lengths are applied by doLayout.
			invalidate();
			revalidate();
		}
	}

	public int adjustmentDirection() {
		return _adjustMode;
	}

	public void setAdjustmentDirection(int adjustMode) {
		// Relayout happens only on a real change of direction.
		if (adjustMode != _adjustMode) {
			_adjustMode = adjustMode;
			validate();
		}
	}

	public int dividerThickness() {
		return _dividerSize;
	}

	public void setDividerThickness(int thickness) {
		// Nothing is relaid here; the new gap shows on the next doLayout.
		_dividerSize = thickness;
	}

	/*
	 * _DOMAIN_METHODS________________________________
	 */

	public boolean isCollapsed(Component comp) {
		MOViewRackableInterface constraints = constraintsForComponent(comp);
		if (constraints != null)
			return constraints.isCollapsed();
		return false;
	}

	public void collapse(Component child) {
		// Only marks the child collapsed; its length becomes the collapsed pixel length when
		// doLayout next measures it.
		if (!(isCollapsed(child))) {
			collapseChild(child);
			invalidate();
		}
	}

	public void uncollapse(Component child) {
		if (child != null) {
			// Pairs the child with its next neighbour, or with its previous one when it is last,
			// and lets getCollapseDirectionForComponents choose the direction. A child not in the
			// rack, or a rack of one, yields no pair, and nothing happens.
			int[] separatedComps = null;
			int childIndex = getIndexOfComponent(child);
			int numComps = getComponentCount();
			if ((childIndex >= 0) && ((childIndex + 1) < numComps))
				separatedComps = new int[] { childIndex, (childIndex + 1)};
			else if ((childIndex - 1) >= 0)
				separatedComps =
					new int[] { (childIndex - 1), childIndex };
			if (separatedComps != null)
				uncollapse(child, getCollapseDirectionForComponents(separatedComps));

		}
	}

	public void uncollapse(Component child, int uncollapseDirection) {
		if (isCollapsed(child)) {
			Component[] comps = getComponents();
			int[] separatedComps = null;
			boolean done = false;
			int pushSign = 1;
			// Finds the child and picks the neighbour to push against: back prefers the previous
			// index and forward the next, each falling back to the other side at the ends and to
			// the child itself when it is alone.
			for (int i = 0; ((!done) && (i < comps.length)); i++) {
				if (comps[i] == child) {
					int otherIndex = -1;
					if (uncollapseDirection == COLLAPSE_BACK) {
						if (i > 0)
							otherIndex = i - 1;
						else
							otherIndex = i + 1;
					} else {
						if ((i + 1) < comps.length)
							otherIndex = i + 1;
						else
							otherIndex = i - 1;
					}
					if ((otherIndex < 0) || (otherIndex >= comps.length))
						otherIndex = i;
					separatedComps = new int[2];
					// The pair is kept in index order; when the neighbour comes before the child,
					// pushSign -1 makes adjustLengthOfChildrenByPushing grow the second slot,
					// which is the child.
					if (otherIndex < i) {
						separatedComps[0] = otherIndex;
						separatedComps[1] = i;
						pushSign = -1;
					} else {
						separatedComps[0] = i;
						separatedComps[1] = otherIndex;
					}

					done = true;
				}
			}
			if (separatedComps != null) {
				// Example: a collapsed child with stored length 120 in the first slot is asked for
				// 1 + 120, adjustLengthOfChild reopens it to 120, and its 119-pixel growth is
				// taken from the children after it.
				adjustLengthOfChildrenByPushing(pushSign * uncollapsedLength(child), separatedComps, false);
				invalidate();
			}
		}
	}

	/*
	 * _DELEGATE_METHODS_______________________ 
	 */

	public Object delegate() {
		return _delegate;
	}

	public void setDelegate(Object delegate) {
		_delegate = delegate;
	}

	/*
	 * _INTERFACE_METHODS_________________________________
	 */

	public void doLayout() {
		Component[] children = getComponents();
		int containerLen = getContainerLength();
		// Raising undersized children to their minimum first makes the measured total reflect
		// lengths that will actually be kept.
		validateAdjustableLengthOfChildren(children);
		int childrenLen = getCurrentAdjustableTotalLength();
		// Example: an inner length of 300 and two children of 100 with a 2-pixel divider total
		// 202, so 98 pixels are handed out, highest priority first, up to preferred lengths and
		// then up to maximums; any remainder stays unused.
		int lengthDelta = (containerLen - childrenLen);
		// Every child is stretched to the full inner extent of the fixed axis.
		setFixedLengthOfChildren(children, getContainerFixedLength());
		if (lengthDelta > 0) {
			// i.e. we have extra space with no guidence, distribute by
			// priority
			lengthDelta = growTowardPreferredLength(lengthDelta);
			lengthDelta = growTowardMaximumLength(lengthDelta);
		} else if (lengthDelta < 0) {
			//we need to shrink.. 
			lengthDelta = shrinkTowardPreferredLength(lengthDelta);
			lengthDelta = shrinkTowardMinimumLength(lengthDelta);
		}
		// Positions are assigned only after the lengths settle, since each offset is the running
		// sum of the earlier lengths and dividers.
		setPositionOfChildren(children);
		deferSaveState();
	}

	public Dimension getMaximumSize() {
		// Returns a copy so callers cannot alter the stored override.
		if (_maximumSize == null)
			return computeContainerSizeOfType(MAXIMUM_LENGTH);
		return new Dimension(_maximumSize);
	}

	public Dimension getMinimumSize() {
		if (_minimumSize == null)
			return computeContainerSizeOfType(MINIMUM_LENGTH);
		return new Dimension(_minimumSize);
	}

	public Dimension getPreferredSize() {
		if (_preferredSize == null)
			return computeContainerSizeOfType(PREFERRED_LENGTH);
		return new Dimension(_preferredSize);
	}

	public void remove(int index) {
		// The constraints entry is dropped before super.remove, while getComponent(index) still
		// names the component being removed.
		_constraintsByComponent.remove(getComponent(index));
		super.remove(index);
	}

	public void setMaximumSize(Dimension size) {
		// Stores a copy; null clears the override so the getter computes from the children again.
		// The minimum and preferred setters follow the same rule.
		if (size != null)
			_maximumSize = new Dimension(size);
		else
			_maximumSize = null;
	}

	public void setMinimumSize(Dimension size) {
		if (size != null)
			_minimumSize = new Dimension(size);
		else
			_minimumSize = null;
	}

	public void setPreferredSize(Dimension size) {
		if (size != null)
			_preferredSize = new Dimension(size);
		else
			_preferredSize = null;
	}

	/*
	 * _PROTECTED_METHODS_____________________________CONVENTION:_PREFIX_"_"
	 */

	protected int adjustLengthOfChild(int requestedLength, Component child, boolean isIncreasing) {
		// Applies one requested length along the adjustable axis and returns the length actually
		// set. A collapsed child asked for more than one pixel reopens to its uncollapsed length
		// rather than the requested one. A request below the minimum collapses the child only when
		// it may collapse, is shrinking and falls more than the collapse distance below the
		// minimum; otherwise it is clamped to the minimum. A request above the maximum is clamped
		// to the maximum.
		int retVal = requestedLength;
		int minLength = getAdjustableMinimumLength(child);
		int maxLength = getAdjustableMaximumLength(child);
		if ((isCollapsed(child)) && (requestedLength > COLLAPSED_PIXEL_LENGTH))
			retVal = uncollapseChild(child);
		else if (requestedLength < minLength) {
			// Example: a minimum of 50 and a current length of 100 give a distance of 20, so a
			// shrinking request of 25 (below 30) collapses the child to 1 pixel, while a request
			// of 35 is clamped to 50.
			int collapseLen = minLength - getCollapseDistanceForComponent(child);
			if (canCollapse(child) && (requestedLength < collapseLen) && (!isIncreasing))
				retVal = collapseChild(child);
			else
				retVal = minLength;
		} else if (requestedLength > maxLength)
			retVal = maxLength;
		// The result is always written, so a collapse also shrinks the component to the collapsed
		// pixel length.
		setAdjustableCurrentLength(child, retVal);
		return retVal;
	}

	protected void adjustLengthOfChildrenByPushing(
		int lengthDelta,
		int[] childIndices,
		boolean isIncreasing) {
		// Needs a nonzero delta and at least a pair of indices. A positive delta grows the first
		// child of the pair and takes the space from the second index to the end. A negative delta
		// grows the second child and takes the space from every index before it, the first
		// included.
		if ((lengthDelta != 0) && (childIndices.length >= 2)) {
			Component child;
			int startIndex, count;
			if (lengthDelta < 0) {
				child = getComponent(childIndices[1]);
				startIndex = 0;
				count = childIndices[1];
				lengthDelta = lengthDelta * -1;
			} else {
				child = getComponent(childIndices[0]);
				startIndex = childIndices[1];
				count = getComponentCount() - startIndex;
			}
			List childList = getChildrenListOrderedByPriorityAndLength(startIndex, count);
			int childLen = getAdjustableCurrentLength(child);
			int newLen = childLen + lengthDelta;
			int actual = adjustLengthOfChild(newLen, child, isIncreasing);
			// If the growing child was clamped, collapsed or reopened, the delta becomes what it
			// really changed by.
			if (actual != newLen)
				lengthDelta = actual - childLen;

			// The other side receives the opposite amount. The first pass stops each child at its
			// preferred length. The second pass uses a type code with no length lookup, whose
			// floor of 0 leaves adjustLengthOfChild to clamp at the minimum or collapse.
			int distribute = (lengthDelta * -1);
			distribute =
				_distributeAdjustmentAcrossList(
					distribute,
					childList,
					PREFERRED_LENGTH,
					MAXIMUM_LENGTH,
					isIncreasing);
			distribute =
				_distributeAdjustmentAcrossList(
					distribute,
					childList,
					MAXIMUM_LENGTH + 1,
					MAXIMUM_LENGTH,
					isIncreasing);
			// Whatever the other side could not absorb is given back to the growing child.
			// Example: growing from 100 to 140 when the neighbours can yield only 30 leaves -10,
			// so the child ends at 130.
			if (distribute != 0)
				setAdjustableCurrentLength(child, actual + distribute);
			Component[] componentArray = getComponents();
			// Children are repositioned and revalidated directly here rather than through
			// doLayout.
			setPositionOfChildren(componentArray);
			validateChildren(componentArray);
			deferSaveState();
		}
	}

	/**
	 * Called on every add and remove, so the next componentPriorityMap call rebuilds from the
	 * current children.
	 */
	protected void clearComponentPriorityCache() {
		if (_priorityCompsListMap != null) {
			_priorityCompsListMap.clear();
			_priorityCompsListMap = null;
		}
	}

	protected boolean canCollapse(Component comp) {
		MOViewRackableInterface constraints = constraintsForComponent(comp);
		if (constraints != null)
			return constraints.canCollapse();
		return false;
	}

	/**
	 * Marks the child collapsed and reports the collapsed pixel length; the caller applies the
	 * size.
	 */
	protected int collapseChild(Component child) {
		int retVal = 0;
		setCollapsed(child, true);
		retVal = COLLAPSED_PIXEL_LENGTH;
		return retVal;
	}

	private void configureStyle() {
		try {
			// Registers this rack with the shared style for its path; a style failure is printed
			// and construction continues.
			MOStyleInterface style =
				MOStyleManager.sharedStyleManager().getStyleForPath("panel.viewrack");
			style.addComponent(this);
		} catch (MOStyleException se) {
			se.printStackTrace();
		}
	}

	protected void setCollapsed(Component comp, boolean flag) {
		MOViewRackableInterface constraints = constraintsForComponent(comp);
		// Components without constraints cannot be marked, so they never report collapsed.
		if (constraints != null)
			constraints.setCollapsed(flag);
	}

	protected int uncollapsedLength(Component comp) {
		Dimension size = uncollapsedSize(comp);
		if (adjustmentDirection() == ADJUST_VERTICALLY)
			return (size.height);
		return (size.width);
	}

	protected Dimension uncollapsedSize(Component comp) {
		MOViewRackableInterface constraints = constraintsForComponent(comp);
		if (constraints != null)
			return constraints.uncollapsedSize();
		// Without constraints, the preferred size, or failing that the current size, serves as the
		// reopen size.
		Dimension retVal = comp.getPreferredSize();
		if (retVal == null)
			retVal = comp.getSize(); //this is never good !
		return (retVal);
	}

	/*
	 * _LISTENER_METHODS_______________________ 
	 */
	protected void componentAdded(ContainerEvent event) {
		clearComponentPriorityCache();
	}

	protected void componentRemoved(ContainerEvent event) {
		clearComponentPriorityCache();
	}

	/**
	 * Groups children by resize priority on first use after a change; components without
	 * constraints fall under 0. Example: priorities 2, 0, 2 give {2: [c0, c2], 0: [c1]} and raise
	 * the highest priority to 2.
	 */
	protected Map componentPriorityMap() {
		if (_priorityCompsListMap == null) {
			Map compListMap = new HashMap();
			List compList = null;
			int count = getComponentCount();
			int highest = 0;

			for (int i = 0; i < count; i++) {
				Component comp = getComponent(i);
				int priority = 0;
				priority = getResizePriority(comp);
				if (priority > highest) {
					setHighestResizePriority(priority);
					highest = priority;
				}
				Integer key = new Integer(priority);
				compList = (List) compListMap.get(key);
				if (compList == null) {
					compList = new LinkedList();
					compListMap.put(key, compList);
				}
				compList.add(comp);
			}
			_priorityCompsListMap = compListMap;
		}
		return _priorityCompsListMap;
	}
	/**
	 * Sums the children along the adjustable axis plus one divider per gap between neighbours.
	 * Across the fixed axis it takes the largest child extent, or for maximums the smallest,
	 * seeded from the DEFAULT_MAX_SIZE width. Border insets are then added to each axis.
	 */
	protected Dimension computeContainerSizeOfType(int lengthCode) {
		int adjustMode = adjustmentDirection();
		int dividerThickness = dividerThickness();
		int adjustableLen = 0;
		int fixedLen = 0;
		Component[] children = getComponents();
		boolean favorLargest = true;
		Border border = getBorder();
		Insets insets = ZERO_INSETS;
		if (border != null)
			insets = border.getBorderInsets(this);
		for (int i = 0; i < children.length; i++) {
			Dimension size = null;
			if (lengthCode == PREFERRED_LENGTH) {
				size = children[i].getPreferredSize();
				if (size == null)
					size = children[i].getSize();
			} else if (lengthCode == MINIMUM_LENGTH) {
				size = children[i].getMinimumSize();
				if (size == null)
					size = DEFAULT_MIN_SIZE;
			} else if (lengthCode == MAXIMUM_LENGTH) {
				size = children[i].getMaximumSize();
				if (size == null)
					size = DEFAULT_MAX_SIZE;
				if (favorLargest)
					fixedLen = DEFAULT_MAX_SIZE.width;
				favorLargest = false;
			}
			// Mode 1 treats height as the adjustable axis and width as the fixed one.
			if (adjustMode == 1) {
				adjustableLen += size.height;
				if (favorLargest) {
					if (size.width > fixedLen)
						fixedLen = size.width;
				} else if (size.width < fixedLen)
					fixedLen = size.width;
			} else {
				adjustableLen += size.width;
				if (favorLargest) {
					if (size.height > fixedLen)
						fixedLen = size.height;
				} else if (size.height < fixedLen)
					fixedLen = size.height;
			}
			if ((i + 1) < children.length)
				adjustableLen += dividerThickness;
		}
		Dimension retVal;
		if (adjustMode == 1) {
			fixedLen += insets.left + insets.right;
			adjustableLen += insets.top + insets.bottom;
			retVal = new Dimension(fixedLen, adjustableLen);
		} else {
			adjustableLen += insets.left + insets.right;
			fixedLen += insets.top + insets.bottom;
			retVal = new Dimension(adjustableLen, fixedLen);
		}
		// By recursing on the next smaller code, preferred is raised to at least minimum and
		// maximum to at least preferred, in each dimension. Example: preferred heights 40 and 60
		// with a divider of 2 and no border give a preferred height of 102, unless the minimum
		// computation yields more.
		if (lengthCode >= PREFERRED_LENGTH) {
			Dimension prevSizeType = computeContainerSizeOfType(lengthCode - 1);
			if (prevSizeType.width > retVal.width)
				retVal.width = prevSizeType.width;
			if (prevSizeType.height > retVal.height)
				retVal.height = prevSizeType.height;
		}
		return retVal;
	}

	/**
	 * Constraints passed at add time take precedence. Otherwise a component that itself implements
	 * the interface acts as its own constraints, and null means unconstrained.
	 */
	protected MOViewRackableInterface constraintsForComponent(Component comp) {
		MOViewRackableInterface retVal =
			(MOViewRackableInterface) _constraintsByComponent.get(comp);
		if (retVal == null) {
			if (comp instanceof MOViewRackableInterface) {
				retVal = (MOViewRackableInterface) comp;
			}
		}
		return retVal;
	}

	/**
	 * Schedules a save through a one-shot 250 ms Swing Timer, which calls the task on the event
	 * thread; no new timer starts while the previous task still reports running.
	 */
	protected void deferSaveState() {
		MOViewRackPreferencesManager prefsMgr = preferencesManager();
		if (prefsMgr != null) {
			if ((_deferSaveStateTask == null) || (!_deferSaveStateTask.isRunning())) {
				_deferSaveStateTask = new _DeferSaveStateTask(prefsMgr);
				Timer timer = new Timer(250, _deferSaveStateTask);
				timer.setRepeats(false);
				timer.start();
			}
		}
	}
	/**
	 * Returns the uncollapsed children in the index range, sorted by insertion into descending
	 * priority and then descending current length, with ties kept in index order. Example:
	 * priority and length pairs (1,50), (2,30), (1,80) come out as (2,30), (1,80), (1,50).
	 */
	protected List getChildrenListOrderedByPriorityAndLength(int startIndex, int count) {
		List retVal = new LinkedList();
		int endIndex = startIndex + count;
		for (int i = startIndex; i < endIndex; i++) {
			Component comp = getComponent(i);
			if (!(isCollapsed(comp))) {
				int compPriority = getResizePriority(comp);
				int compLen = getAdjustableCurrentLength(comp);
				int size = retVal.size();
				int index = -1;
				for (int j = 0; ((index < 0) && (j < size)); j++) {
					Component item = (Component) retVal.get(j);
					int itemPriority = getResizePriority(item);
					int itemLen = getAdjustableCurrentLength(item);
					if (compPriority > itemPriority)
						index = j;
					else if (compPriority == itemPriority) {
						if (compLen > itemLen)
							index = j;
					}
				}
				if (index >= 0)
					retVal.add(index, comp);
				else
					retVal.add(comp);

			}
		} //build list.
		return (retVal);
	}

	/**
	 * Chooses which child of a neighbour pair to act on. If only the first can collapse the answer
	 * is back, and if only the second, forward. When both or neither can, back is chosen only if
	 * the first is strictly shorter. Example: lengths 80 and 80 with neither collapsible give
	 * forward.
	 */
	protected int getCollapseDirectionForComponents(int[] separatedComps) {
		int[] visibleComps = separatedComps;
		Component comp1 = getComponent(visibleComps[0]);
		Component comp2 = getComponent(visibleComps[1]);
		int comp1Len = getAdjustableCurrentLength(comp1);
		int comp2Len = getAdjustableCurrentLength(comp2);
		int direction = 0;

		if (canCollapse(comp1)) {
			if (canCollapse(comp2) == false)
				direction = COLLAPSE_BACK;
		} else if (canCollapse(comp2) == true)
			direction = COLLAPSE_FORWARD;

		if (direction == 0) {
			if (comp1Len < comp2Len)
				direction = COLLAPSE_BACK;
			else
				direction = COLLAPSE_FORWARD;
		}

		return direction;
	}

	protected int getCollapseDistanceForComponent(Component comp) {
		int retVal = COLLAPSE_DISTANCE;
		int len = getAdjustableCurrentLength(comp);
		// The distance is 20 percent of the current length, truncated; 97 pixels give 19.
		retVal = (int) ((float) len * 0.2f);
		return (retVal);

	}

	protected int getContainerFixedLength() {
		if (adjustmentDirection() == ADJUST_VERTICALLY)
			return innerBounds().width;
		return innerBounds().height;
	}

	protected int getContainerLength() {
		if (adjustmentDirection() == ADJUST_VERTICALLY)
			return innerBounds().height;
		return innerBounds().width;
	}

	/**
	 * Total current length, including one divider per gap, with collapsed children counted as one
	 * pixel. Example: lengths 100, collapsed and 50 with a divider of 2 total 155.
	 */
	protected int getCurrentAdjustableTotalLength() {

		int retVal = 0;
		int count = getComponentCount();
		int thickness = dividerThickness();
		for (int i = 0; i < count; i++) {
			Component comp = getComponent(i);
			retVal += getAdjustableCurrentLength(comp);
			if ((i + 1) < count)
				retVal += thickness;
		}
		return retVal;
	}

	/**
	 * Works like the current total but uses the preferred length for children that are not yet
	 * valid.
	 */
	protected int getDesiredAdjustableTotalLength() {
		int retVal = 0;
		int count = getComponentCount();
		int thickness = dividerThickness();
		for (int i = 0; i < count; i++) {
			Component comp = getComponent(i);
			if (comp.isValid())
				retVal += getAdjustableCurrentLength(comp);
			else
				retVal += getAdjustablePreferredLength(comp);

			if ((i + 1) < count)
				retVal += thickness;
		}
		return retVal;
	}

	protected int getAdjustableCurrentLength(Component comp) {
		if (isCollapsed(comp))
			return COLLAPSED_PIXEL_LENGTH;
		if (adjustmentDirection() == ADJUST_VERTICALLY)
			return comp.getSize().height;
		return comp.getSize().width;
	}

	protected void setAdjustableCurrentLength(Component comp, int length) {
		Dimension current = comp.getSize();
		if (adjustmentDirection() == ADJUST_VERTICALLY)
			comp.setSize(new Dimension(current.width, length));
		else
			comp.setSize(new Dimension(length, current.height));
	}

	protected void setFixedCurrentLength(Component comp, int fixedLength) {
		Dimension current = comp.getSize();
		if (adjustmentDirection() == ADJUST_VERTICALLY)
			comp.setSize(new Dimension(fixedLength, current.height));
		else
			comp.setSize(new Dimension(current.width, fixedLength));
	}

	protected int getAdjustableCurrentOffset(Component comp) {
		if (adjustmentDirection() == ADJUST_VERTICALLY)
			return comp.getY();
		return comp.getX();
	}

	protected void setAdjustableCurrentOffset(Component comp, int offset) {
		Point current = comp.getLocation();
		if (adjustmentDirection() == ADJUST_VERTICALLY)
			comp.setLocation(new Point(current.x, offset));
		else
			comp.setLocation(new Point(offset, current.y));
	}

	/**
	 * Non-container components report 0 here and in the minimum lookup.
	 */
	protected int getAdjustableMaximumLength(Component comp) {
		if (comp instanceof Container) {
			Dimension size = ((Container) comp).getMaximumSize();
			if (size == null)
				size = DEFAULT_MAX_SIZE;
			if (adjustmentDirection() == ADJUST_VERTICALLY)
				return size.height;
			return size.width;
		}
		return 0;
	}

	protected int getAdjustableMinimumLength(Component comp) {
		if (comp instanceof Container) {
			Dimension size = ((Container) comp).getMinimumSize();
			if (size == null)
				size = DEFAULT_MIN_SIZE;
			if (adjustmentDirection() == ADJUST_VERTICALLY)
				return size.height;
			return size.width;
		}
		return 0;
	}

	protected int getAdjustablePreferredLength(Component comp) {
		if (comp instanceof Container) {
			Dimension size = ((Container) comp).getPreferredSize();
			if (size != null) {
				if (adjustmentDirection() == ADJUST_VERTICALLY)
					return size.height;
				return size.width;
			}
		}
		// Without a preferred size, an even share of this rack's own current length is used.
		return (getAdjustableCurrentLength(this) / getComponentCount());

	}

	protected int[] getBorderingUncollapsedComponentIndices(int[] separatorComps) {
		// Widens the pair in place to the nearest uncollapsed neighbours outward, the first index
		// walking down and the second up; the caller's array is modified and returned.
		int[] retVal = separatorComps;
		retVal[0] = _getIndexOfNearestNonCollapsedComponentFrom(retVal[0], -1);
		retVal[1] = _getIndexOfNearestNonCollapsedComponentFrom(retVal[1], 1);
		return retVal;
	}

	protected int getFixedLengthOfType(Component comp, int lengthType) {
		if (lengthType == MAXIMUM_LENGTH)
			return getFixedMaximumLength(comp);
		else if (lengthType == MINIMUM_LENGTH)
			return getFixedMinimumLength(comp);
		else if (lengthType == PREFERRED_LENGTH)
			return getFixedPreferredLength(comp);
		return 0; //bogus
	}

	protected int getFixedMaximumLength(Component comp) {
		if (comp instanceof Container) {
			Dimension size = ((Container) comp).getMaximumSize();
			if (size == null)
				size = DEFAULT_MAX_SIZE;
			if (adjustmentDirection() == ADJUST_VERTICALLY)
				return size.width;
			return size.height;
		}
		return 0;
	}

	protected int getFixedMinimumLength(Component comp) {
		if (comp instanceof Container) {
			Dimension size = ((Container) comp).getMinimumSize();
			if (size == null)
				size = DEFAULT_MIN_SIZE;
			if (adjustmentDirection() == ADJUST_VERTICALLY)
				return size.width;
			return size.height;
		}
		return 0;
	}

	protected int getFixedPreferredLength(Component comp) {
		if (comp instanceof Container) {
			Dimension size = ((Container) comp).getPreferredSize();
			if (size != null) {
				if (adjustmentDirection() == ADJUST_VERTICALLY)
					return size.width;
				return size.height;
			}
		}
		return (getAdjustableCurrentLength(this) / getComponentCount());

	}

	protected int getIndexOfComponent(Component comp) {
		int retVal = -1;
		Component[] comps = getComponents();
		for (int i = 0; ((retVal < 0) && (i < comps.length)); i++) {
			if (comps[i] == comp)
				retVal = i;
		}
		return retVal;
	}

	protected int getResizePriority(Component comp) {
		MOViewRackableInterface constraints = constraintsForComponent(comp);
		if (constraints != null)
			return constraints.resizePriority();
		return 0;
	}

	/**
	 * The separator is the gap between the end of the first child and the start of the second,
	 * spanning the first child's fixed extent; a collapsed first child is measured as one pixel
	 * long.
	 */
	protected Rectangle getSeparatorBounds(Component beforeChild, Component afterChild) {
		Rectangle beforeRect = beforeChild.getBounds();
		Rectangle afterRect = afterChild.getBounds();
		Rectangle sRect = new Rectangle(0, 0, 0, 0);
		if (adjustmentDirection() == ADJUST_VERTICALLY) {
			beforeRect.height = getAdjustableCurrentLength(beforeChild);
			sRect.x = beforeRect.x;
			sRect.width = beforeRect.width;
			sRect.y = beforeRect.y + beforeRect.height;
			sRect.height = afterRect.y - sRect.y;
		} else {
			beforeRect.width = getAdjustableCurrentLength(beforeChild);
			sRect.y = beforeRect.y;
			sRect.height = beforeRect.height;
			sRect.x = beforeRect.x + beforeRect.width;
			sRect.width = afterRect.x - sRect.x;
		}
		return (sRect);
	}

	protected int growTowardPreferredLength(int lengthToGrow) {
		return (_growTowardLengthOfType(lengthToGrow, PREFERRED_LENGTH));
	}

	protected int growTowardMaximumLength(int lengthToGrow) {
		return (_growTowardLengthOfType(lengthToGrow, MAXIMUM_LENGTH));
	}

	protected int highestResizePriority() {
		return _highestResizePriority;
	}

	protected void setHighestResizePriority(int priority) {
		_highestResizePriority = priority;
	}

	/**
	 * Interior rectangle left after subtracting the border insets; children are placed and
	 * stretched within it.
	 */
	protected Rectangle innerBounds() {
		Dimension size = getSize();
		Border border = getBorder();
		Insets insets = ZERO_INSETS;
		if (border != null)
			insets = border.getBorderInsets(this);

		return new Rectangle(
			insets.left,
			insets.top,
			size.width - (insets.left + insets.right),
			size.height - (insets.top + insets.bottom));

	}

	/**
	 * Collapsed children are drawn over the others as thin strips in the foreground colour, on a
	 * copy of the graphics, so the clip and colour changes do not carry into later painting. A
	 * strip lying at or past the far edge is moved back one pixel.
	 */
	protected void paintCollapsedChildren(Graphics g) {
		Component[] children = getComponents();
		g = g.create();
		g.setColor(getForeground());
		for (int i = 0; i < children.length; i++) {
			if (isCollapsed(children[i])) {
				Rectangle bounds = children[i].getBounds();
				if (adjustmentDirection() == ADJUST_VERTICALLY) { //its collapsed to bottom of view 
					if (bounds.y >= getSize().height)
						bounds.y -= COLLAPSED_PIXEL_LENGTH;
					if (bounds.height > 0)
						bounds.height = 0;
				} else { //its collapsed to the right edge of view.
					if (bounds.x >= getSize().width)
						bounds.x -= COLLAPSED_PIXEL_LENGTH;
					if (bounds.width > 0)
						bounds.width = 0;
					if (bounds.width < COLLAPSED_PIXEL_LENGTH)
						bounds.width = COLLAPSED_PIXEL_LENGTH;
				}
				if (bounds.height < COLLAPSED_PIXEL_LENGTH)
					bounds.height = COLLAPSED_PIXEL_LENGTH;

				g.setClip(bounds.x, bounds.y, bounds.width, bounds.height);
				g.fillRect(
					bounds.x,
					bounds.y,
					(bounds.x + bounds.width),
					(bounds.y + bounds.height));
			}
		}
	}

	protected MOViewRackPreferencesManager preferencesManager() {
		return _prefsManager;
	}

	/**
	 * Handles a divider collapse request. In the back direction, a collapsed first child is
	 * reopened by pushing forward. Otherwise the first child is asked for zero length, which
	 * collapses it or clamps it to its minimum, and the freed length goes to the nearest
	 * uncollapsed child at or after the second index. The forward direction mirrors this on the
	 * second child.
	 */
	protected void processCollapseDividerInDirection(int[] separatedComps, int collapseDirection) {
		if (separatedComps != null) {
			Component child1, child2;
			int numComps = getComponentCount();
			if (collapseDirection == COLLAPSE_BACK) {
				child1 = getComponent(separatedComps[0]);
				if (isCollapsed(child1)) {
					adjustLengthOfChildrenByPushing(
						uncollapsedLength(child1),
						separatedComps,
						false);
				} else {
					child2 = getComponent(_getIndexOfNearestNonCollapsedComponentFrom(separatedComps[1], 1));

					int child1Length = getAdjustableCurrentLength(child1);
					int child2Length = getAdjustableCurrentLength(child2);
					int delta = child1Length - adjustLengthOfChild(0, child1, false);
					setAdjustableCurrentLength(child2, child2Length + delta);

				}
			} else {
				child2 = getComponent(separatedComps[1]);
				if (isCollapsed(child2)) {
					adjustLengthOfChildrenByPushing(
						-1 * uncollapsedLength(child2),
						separatedComps,
						false);
				} else {
					child1 = getComponent(_getIndexOfNearestNonCollapsedComponentFrom(separatedComps[0], -1));
					int child1Length = getAdjustableCurrentLength(child1);
					int child2Length = getAdjustableCurrentLength(child2);
					int delta = child2Length - adjustLengthOfChild(0, child2, false);
					setAdjustableCurrentLength(child1, child1Length + delta);

				}
			}
			Component[] componentArray = getComponents();
			setPositionOfChildren(componentArray);
			validateChildren(componentArray);

		}
	}

	protected void setAdjustableLengthOfChildren(Component[] children, int len) {
		for (int i = 0; i < children.length; i++) {
			setAdjustableCurrentLength(children[i], len);
		}
	}

	protected void setFixedLengthOfChildren(Component[] children, int fixedLength) {
		for (int i = 0; i < children.length; i++)
			setFixedCurrentLength(children[i], fixedLength);

	}

	/**
	 * Places the children end to end from the inner origin, each offset advancing by the child's
	 * adjustable length and one divider. Example: an inner top of 5, lengths 100 and 50 and a
	 * divider of 2 give offsets 5 and 107.
	 */
	protected void setPositionOfChildren(Component[] children) {
		Rectangle bounds = innerBounds();
		int dividerSize = dividerThickness();
		int adjDir = adjustmentDirection();
		int adjOffset, fixedOffset;
		if (adjDir == ADJUST_VERTICALLY) {
			adjOffset = bounds.y;
			fixedOffset = bounds.x;
		} else {
			adjOffset = bounds.x;
			fixedOffset = bounds.y;
		}
		for (int i = 0; i < children.length; i++) {
			if (adjDir == ADJUST_VERTICALLY)
				children[i].setLocation(new Point(fixedOffset, adjOffset));
			else
				children[i].setLocation(new Point(adjOffset, fixedOffset));
			adjOffset += getAdjustableCurrentLength(children[i]);
			adjOffset += dividerSize;
		}
	}

	protected int shrinkTowardPreferredLength(int lengthToShrink) {
		return (_shrinkTowardLengthOfType(lengthToShrink, PREFERRED_LENGTH));
	}

	protected int shrinkTowardMinimumLength(int lengthToShrink) {
		return (_shrinkTowardLengthOfType(lengthToShrink, MINIMUM_LENGTH));
	}

	protected void validateAdjustableLengthOfChildren(Component[] children) {
		for (int i = 0; i < children.length; i++) {
			// Collapsed children are skipped, so they keep their one-pixel length.
			if (!isCollapsed(children[i])) {
				int curLen = getAdjustableCurrentLength(children[i]);
				int minLen = getAdjustableMinimumLength(children[i]);
				if (curLen < minLen)
					setAdjustableCurrentLength(children[i], minLen);
			}
		}
	}

	protected void validateChildren(Component[] children) {
		for (int i = 0; i < children.length; i++)
			children[i].validate();
	}

	/**
	 * Returns the stored reopen length and clears the flag; the caller writes the length to the
	 * component.
	 */
	protected int uncollapseChild(Component child) {
		int retVal = uncollapsedLength(child);
		setCollapsed(child, false);
		return retVal;
	}

	/**
	 * Constraints are kept only when they implement MOViewRackableInterface. After the component
	 * joins, its saved state is restored from the preferences manager, if one is attached.
	 */
	protected void addImpl(Component comp, Object constraints, int index) {
		if (constraints != null) {
			if (constraints instanceof MOViewRackableInterface) {
				_constraintsByComponent.put(comp, constraints);
			}
		}
		super.addImpl(comp, constraints, index);
		MOViewRackPreferencesManager prefsMgr = preferencesManager();
		if (prefsMgr != null) {
			prefsMgr.getPreferencesForComponent(comp).restoreState();
		}
	}

	/**
	 * Collapsed strips are painted after the children so they sit on top.
	 */
	protected void paintChildren(Graphics g) {
		super.paintChildren(g);
		paintCollapsedChildren(g);
	}

	protected void paintComponent(Graphics g) {
		// When opaque, the whole area is filled with the background before the superclass paints.
		if (isOpaque()) {
			Color bgColor = getBackground();
			if (bgColor != null) {
				Dimension size = getSize();
				g.setColor(bgColor);
				g.fillRect(0, 0, size.width, size.height);
			}
		}
		super.paintComponent(g);
	}

	/**
	 * Container events arrive here because _init enabled them; the priority cache is cleared
	 * before super dispatches the event to any listeners.
	 */
	protected void processContainerEvent(ContainerEvent event) {
		int eventCode = event.getID();
		switch (eventCode) {
			case ContainerEvent.COMPONENT_ADDED :
				componentAdded(event);
				break;
			case ContainerEvent.COMPONENT_REMOVED :
				componentRemoved(event);
				break;
		}
		super.processContainerEvent(event);
	}
	private void _init() {
		// Enabling container events lets processContainerEvent see adds and removes without a
		// registered listener.
		enableEvents(AWTEvent.CONTAINER_EVENT_MASK);
		setForeground(new Color(96, 96, 96));
		configureStyle();
	}

	/**
	 * Counts the first contiguous run of components with the given priority at or after
	 * startIndex. Example: priorities 0, 2, 2, 1, 2 searched for 2 from index 0 give 2.
	 */
	private int _determineCountOfItemsWithPriority(Component[] comps, int startIndex, int priority) {
		int retVal = 0;
		boolean foundFlag = false;
		boolean done = false;
		for (int i = startIndex; ((!done) && (i < comps.length)); i++) {
			Component comp = comps[i];
			int compPriority = getResizePriority(comp);
			if (compPriority == priority) {
				retVal++;
				foundFlag = true;
			} else if (foundFlag == true) {
				done = true;
			}
		}
		return retVal;
	}

	/**
	 * Passes the remaining adjustment through the list in order, each child taking what its limits
	 * allow, and returns what is left; the loop stops early once nothing remains.
	 */
	private int _distributeAdjustmentAcrossList(
		int adjustment,
		List list,
		int minLengthType,
		int maxLengthType,
		boolean isIncreasing) {
		Component[] comps = (Component[]) list.toArray(_EMPTY_COMPONENT_ARRAY);
		int index = 0;
		for (int i = 0; ((adjustment != 0) && (i < comps.length)); i++) {
			adjustment =
				_distributeSpaceForComponent(
					adjustment,
					comps[i],
					minLengthType,
					maxLengthType,
					isIncreasing);
		}
		return adjustment;
	}

	/**
	 * Grows a child toward its maxLengthType length, or shrinks it toward its minLengthType
	 * length, and returns the unplaced remainder. Example: length 100, maximum 120 and adjustment
	 * +50 set 120 and return 30; length 100, minimum 80 and adjustment -50 set 80 and return -30.
	 * A child already beyond the relevant limit is left alone.
	 */
	private int _distributeSpaceForComponent(
		int adjustment,
		Component comp,
		int minLengthType,
		int maxLengthType,
		boolean isIncreasing) {
		if (!isCollapsed(comp)) {
			int compLen = getAdjustableCurrentLength(comp);
			boolean adjustFlag = true;
			int newLen = compLen + adjustment;
			if (adjustment > 0) {
				int maxLen = _getComponentLengthOfType(comp, maxLengthType);
				if ((compLen <= maxLen) && (!isCollapsed(comp))) {
					if (newLen > maxLen) {
						adjustment = newLen - maxLen;
						newLen = maxLen;
					} else
						adjustment = 0;
				} else
					adjustFlag = false;
			} else {
				int minLen = _getComponentLengthOfType(comp, minLengthType);
				if (compLen >= minLen) {
					if (newLen < minLen) {
						adjustment = newLen - minLen;
						newLen = minLen;
					} else
						adjustment = 0;
				} else
					adjustFlag = false;
			}
			if (adjustFlag) {
				int actual = adjustLengthOfChild(newLen, comp, isIncreasing);
				// Any difference between the asked and the applied length, from clamping or
				// collapsing, goes back into the remainder.
				adjustment += (newLen - actual);
			}
		}
		return adjustment;
	}

	private int _getComponentLengthOfType(Component comp, int lengthType) {
		if (lengthType == MAXIMUM_LENGTH)
			return getAdjustableMaximumLength(comp);
		else if (lengthType == MINIMUM_LENGTH)
			return getAdjustableMinimumLength(comp);
		else if (lengthType == PREFERRED_LENGTH)
			return getAdjustablePreferredLength(comp);
		return 0; //bogus
	}

	/**
	 * Stops at the first uncollapsed index or at the edge, so the result can still be collapsed
	 * when every component in that direction is.
	 */
	private int _getIndexOfNearestNonCollapsedComponentFrom(int fromIndex, int direction) {
		int retVal = fromIndex;
		Component[] comps = getComponents();
		while (isCollapsed(comps[retVal])) {
			int next = retVal + direction;
			if ((next < comps.length) && (next >= 0))
				retVal = next;
			else
				break;
		}
		return retVal;
	}

	/**
	 * Walks the priorities from the highest down to 0, offering the surplus to each group until
	 * none remains; the 0 passed as the minimum type plays no part when growing.
	 */
	private int _growTowardLengthOfType(int lengthToGrow, int lengthType) {
		int retVal = lengthToGrow;
		Map compMap = componentPriorityMap();
		int priority = highestResizePriority();

		if (lengthToGrow > 0) {
			for (int i = priority; ((i >= 0) && (retVal > 0)); i--) {
				List compList = (List) compMap.get(new Integer(i));
				if (compList != null)
					retVal =
						_distributeAdjustmentAcrossList(retVal, compList, 0, lengthType, true);
			}
		}
		return retVal;
	}

	/**
	 * Uses the same descending walk as growing, with a negative amount and each child floored at
	 * the given length type.
	 */
	private int _shrinkTowardLengthOfType(int lengthToShrink, int lengthType) {
		int retVal = lengthToShrink;
		Map compMap = componentPriorityMap();

		int priority = highestResizePriority();

		if (lengthToShrink < 0) {
			for (int i = priority; ((i >= 0) && (retVal < 0)); i--) {
				List compList = (List) compMap.get(new Integer(i));
				if (compList != null)
					retVal =
						_distributeAdjustmentAcrossList(
							retVal,
							compList,
							lengthType,
							MAXIMUM_LENGTH,
							false);
			}
		}
		return retVal;
	}

	/*
	 * _INNER_CLASSES_________________________________ 
	 */
	private static class _DeferSaveStateTask extends MORunnable implements ActionListener {

		/**
		 * Manager whose state this task saves, fixed when the save is scheduled.
		 */
		private MOViewRackPreferencesManager _prefsMgr;

		public _DeferSaveStateTask(MOViewRackPreferencesManager prefsMgr) {
			_prefsMgr = prefsMgr;
		}

		/**
		 * Swing Timer entry point: saves at once, the timer having already supplied the delay.
		 */
		public void actionPerformed(ActionEvent e) {
			_saveState();
		}

		/**
		 * Thread entry point: when running, it waits up to 250 ms on _waitObj, stops, then saves.
		 */
		public void run() {
			try {
				if (isRunning()) {
					synchronized (_waitObj) {
						_waitObj.wait(250L);
						stop();
					}
					_saveState();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * The save is posted to the Swing event thread, then the task stops.
		 */
		private void _saveState() {

			if (_prefsMgr != null) {
				// the save itself runs on the Swing event thread
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						_prefsMgr.saveState();
					}
				});
			}
			stop();
		}

		/**
		 * Lock for the wait in run; field initializers run at construction whatever their place in
		 * the class.
		 */
		private Object _waitObj = new Object();
	}
}
