package com.dalnefen.merlin.client.views;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.views.MOAdjustableViewRack;
import com.dalnefen.views.MOViewConstants;
import com.dalnefen.views.MOViewRack;
import com.dalnefen.views.MOViewRackableAdapter;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * MOMCSidebarController is responsible for adding, removing, and ordering
 * views within a MOAdjustableViewRack, which is itself added to an existing
 * MOViewRack at a fixed position.
 */
public class MOMCSidebarController extends MOUIRealmOwner {

	/**
	 * Creates a new MOMCSidebarController in the given view rack. This view
	 * rack represents the view rack into which the sidebar will get added.
	 *
	 */
	public MOMCSidebarController(MOUIRealm realm, MOViewRack parentViewRack) {
		super(realm);
		// Without an explicit position, the sidebar goes at index 0 of the parent.
		_init(parentViewRack, 0);
	}

	/**
	 * Creates a new MOMCSidebarController in the given view rack at the specified
	 * position.
	 *
	 * @see MOViewRack#add(Component, Object, int)
	 */
	public MOMCSidebarController(
		MOUIRealm realm,
		MOViewRack parentViewRack,
		int sidebarPosition
	) {
		super(realm);
		_init(parentViewRack, sidebarPosition);
	}

	/**
	 * Returns the view specified by the constructor where a sidebar will be
	 * placed.
	 */
	public MOViewRack parentViewRack() {
		return _parentViewRack;
	}
	
	/**
	 * Returns the sidebar container that is inserted into the parentViewRack.
	 * If no sidebar currently exists, it is created.
	 */
	public MOAdjustableViewRack getSidebarContainer() {
		// The container is created lazily on first use and kept for the life of this controller.
		if (_sidebarContainer == null) {
			_sidebarContainer = createSidebarContainer();
		}
		return _sidebarContainer;
	}

	/**
	 * Returns ADJUST_HORIZONTALLY when the parent view rack's adjustment direction is
	 * ADJUST_VERTICALLY, otherwise returns ADJUST_VERTICALLY, so the sidebar runs across the
	 * parent's direction.
	 */
	public int getAdjustmentDirection() {
		// The sidebar runs across the parent.
		int retVal = MOViewConstants.ADJUST_VERTICALLY;
		if (parentViewRack().adjustmentDirection() == MOViewConstants.ADJUST_VERTICALLY) {
			retVal = MOViewConstants.ADJUST_HORIZONTALLY;
		}
		return retVal;
	}
	
	/**
	 * Returns the components currently in the sidebar view.
	 */
	public Component[] getSidebarViews() {
		return getSidebarContainer().getComponents();
	}
	
	/**
	 * Adds the given view to the sidebar in the order given by the position, 
	 * 0-based, along with the specified view constraints. A negative position
	 * places the view last. Valid constraints are the same as the
	 * MOAdjustableViewRack.
	 */
	public void addSidebarView(
		Component view,
		int position,
		Object constraints
	) {
		if (view != null) {
			MOAdjustableViewRack sidebar = getSidebarContainer();
			int countBeforeAdd = sidebar.getComponentCount();
			
			// A negative position becomes a key from Integer.MAX_VALUE / 2 up, one past the last
			// stored key, so the view sorts after every view added so far and after the numbered
			// positions; two views added this way both stay, the later one last.
			if (position < 0) {
				position = Integer.MAX_VALUE / 2;
				if (!_viewsByPosition.isEmpty()) {
					position = Math.max(position, ((Integer) _viewsByPosition.lastKey()).intValue() + 1);
				}
			}
			
			addSidebarChildViewInOrder(sidebar, view, position, constraints);
			
			// The sidebar joins the parent only when its first view arrives, so an empty sidebar
			// never takes up space in the parent.
			if (countBeforeAdd == 0) {
				addSidebarToParent(sidebar);
			}
		}	
	}

	/**
	 * Removes the given view from the sidebar.
	 */
	public void removeSidebarView(Component view) {
		if (view != null) {
			MOAdjustableViewRack sidebar = getSidebarContainer();
			removeSidebarChildView(sidebar, view);

			// Once the last view is removed, the sidebar is detached from the parent; the same
			// container is reused if views are added again.
			if (sidebar.getComponentCount() == 0) {
				removeSidebarFromParent(sidebar);
			}
		}	
	}
	
	/**
	 * Adds the given argument to the parent view using the 
	 * MOViewRackableAdapter.
	 */
	protected void addSidebarToParent(MOAdjustableViewRack sidebar) {
		MOViewRack parent = parentViewRack();
		parent.add(sidebar, new MOViewRackableAdapter(sidebar, 0, true),
			getSidebarPosition());
		// Invalidating the parent makes it lay out again around the added sidebar.
		parent.invalidate();
	}

	/**
	 * This method is responsible for arranging the components in the order
	 * that they should appear in the sidebar container.
	 */
	protected void addSidebarChildViewInOrder(
		MOAdjustableViewRack sidebar,
		Component view,
		int position,
		Object constraints
	) {
		storeInfoForView(position, view, constraints);
		// The sidebar is emptied and refilled in ascending position order, because a plain add
		// would only append at the end. For example, with views at 0 and 5, adding one at 2
		// rebuilds the sidebar as 0, 2, 5.
		sidebar.removeAll();
		Component[] views = getOrderedViews();
		for (int i = 0; i < views.length; i++) {
			sidebar.add(views[i], getConstraintsForView(views[i]));
		}
		// Called after the rebuild so the rack can reapply its saved state to the new set of
		// children.
		sidebar.restoreState();
	}

	/**
	 * Creates and configures the view that will be added to the parent 
	 * view rack.
	 */
	protected MOAdjustableViewRack createSidebarContainer() {
		MOAdjustableViewRack retVal =
			new MOAdjustableViewRack(uiRealm().resourceManager());

		// A null background makes the container inherit its parent's background colour.
		retVal.setBackground(null);
		retVal.setAdjustmentDirection(getAdjustmentDirection());
		retVal.setName("sidebarContainer");

		return retVal;
	}

	/**
	 * Returns the view rack constraints for the given view.
	 */
	protected Object getConstraintsForView(Component view) {
		return _constraintsByView.get(view);
	}

	/**
	 * Returns the components of the sidebar ordered by their stored
	 * positions.
	 */
	protected Component[] getOrderedViews() {
		// TreeMap values come back in ascending key order, which gives the display order of the
		// views.
		return (Component[])
		_viewsByPosition.values().toArray(
			new Component[_viewsByPosition.size()]
		);
	}

	/**
	 * Returns the position within the parent view rack where the sidebar 
	 * container was added.
	 */
	protected int getSidebarPosition() {
		return _sidebarPosition;
	}

	/**
	 * Forgets the stored position and constraints of the given view.
	 */
	protected void removeInfoForView(Component view) {
		if (view != null) {
			Number pos = (Number) _positionsByView.get(view);
			// A null position means the view was never stored, so all three maps are left
			// unchanged.
			if (pos != null) {
				_positionsByView.remove(view);		
				_viewsByPosition.remove(pos);
				_constraintsByView.remove(view);
			}
		}
	}

	/**
	 * Responsible for removing the concept of the sidebar from the parent
	 * view.
	 */
	protected void removeSidebarFromParent(MOAdjustableViewRack sidebar) {
		MOViewRack parent = parentViewRack();
		parent.remove(sidebar);
		// Invalidating the parent lets it reclaim the space the sidebar occupied.
		parent.invalidate();
	}

	/**
	 * Responsible for removing the given view from the sidebar.
	 */
	protected void removeSidebarChildView(
		MOAdjustableViewRack sidebar,
		Component view
	) {
		sidebar.remove(view);
		removeInfoForView(view);
	}

	/**
	 * Saves the position (0-based) and Object constraints. Also stores the
	 * inverse mapping.
	 */
	protected void storeInfoForView(
		int position,
		Component view,
		Object constraints
	) {
		if (view != null) {
			removeInfoForView(view);
			Integer pos = new Integer(position);
			_positionsByView.put(view, pos);		
			// The TreeMap is keyed by position, so a second view stored at an already used
			// position replaces the earlier one in the ordering.
			_viewsByPosition.put(pos, view);
			_constraintsByView.put(view, constraints);
		}
	}

	/**
	 * Performs initialization based on the constructor's argument.
	 */
	private void _init(MOViewRack parentViewRack, int position) {
		_parentViewRack = parentViewRack;
		_sidebarPosition = position;
	}
	
	/**
	 * Map of view rack constraints. Keys are Components, values the
	 * Objects.
	 */
	private Map _constraintsByView = new HashMap(5);
	private MOViewRack _parentViewRack;
	private MOAdjustableViewRack _sidebarContainer;
	private int _sidebarPosition;
	private Map _positionsByView = new HashMap(5);
	private SortedMap _viewsByPosition = new TreeMap();
}
