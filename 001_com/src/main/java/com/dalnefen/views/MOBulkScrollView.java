package com.dalnefen.views;

import com.dalnefen.app.MOHostColorProfileInterface;
import com.dalnefen.app.MOMutableDelegateInterface;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmViewInterface;
import com.dalnefen.util.MOQuadrantFinder;
import com.dalnefen.views.selection.MOComponentSelectionManager;
import com.dalnefen.views.selection.MOKeyboardSelectableInterface;
import com.dalnefen.views.selection.MOMouseClickSelectionInterpreter;
import com.dalnefen.views.selection.MOSelectionEvent;
import com.dalnefen.views.selection.MOSelectionListenerInterface;
import com.dalnefen.views.selection.MOSelectionManager;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Rectangle2D;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.BoundedRangeModel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/*============================================================================*
 * CLASS DECLARATION
 *============================================================================*/

/*!
    @class			MOBulkScrollView

    @abstract		Displays bulk data model.

    @discussion		<p>This kind of view may be used to display bulk data using a
					number of different methods, each appropriate to particular
					circumstances. You can set an object renderer which the
					view uses to display the data. Or you can use a factory to
					have the view display certain temporary components while
					the data is being retrieved.</p>
*/

public class MOBulkScrollView extends JPanel 
									implements ChangeListener,
											   MouseWheelListener,
											   MOBulkScrollListenerInterface,
											   MOViewConstants,
											   MOMutableDelegateInterface,
											   MOUIRealmViewInterface,
											   MORenderDelegateOwnerInterface
{
//#############################################################################
//	CONSTANTS
//#############################################################################

/*============================================================================*
 * CLASS CONSTANT DECLARATIONS
 *============================================================================*/

public static final Dimension DEFAULT_CELL_SIZE = new Dimension(128, 128);

public static final int DEFAULT_LINE_SPACING = 8;

public static final float DEFAULT_SCROLLBAR_FACTOR = 100.0f;

public static final String END_COMMAND = "end";

public static final KeyStroke END_KEYSTROKE = KeyStroke.getKeyStroke(KeyEvent.VK_END, 0);

public static final String HOME_COMMAND = "home";

public static final KeyStroke HOME_KEYSTROKE = KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0);

public static final String PAGEDOWN_COMMAND = "pageDown";

public static final KeyStroke PAGEDOWN_KEYSTROKE = KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0);

public static final String PAGEUP_COMMAND = "pageUp";

public static final KeyStroke PAGEUP_KEYSTROKE = KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0);

/*!
    @field			SCROLLBAR_NEVER
    
    @discussion		Constant indicating that a scroll bar never appears, even
    				under circumstances when it could be useful.
*/
 
public static final int SCROLLBAR_NEVER = 0;

/*!
    @field			SCROLLBAR_ALWAYS
    
    @discussion		Constant indicating that a scroll bar is always displayed,
    				regardless of the size of the displayed data.
*/
 
public static final int SCROLLBAR_ALWAYS = 1;

/*!
    @field			SCROLLBAR_AS_NEEDED
    
    @discussion		Constant indicating that a scroll bar appears when it must
    				be displayed in order to be useful.
*/
 
public static final int SCROLLBAR_AS_NEEDED = 2;

/**
 * Size type codes passed to computeSizeOfType(), computeFixedLineLengthOfType() and
 * getParentSizeOfType(). Any value other than preferred or maximum is treated as minimum.
 */
protected static final int MIN_SIZE_TYPE = 0;

protected static final int MAX_SIZE_TYPE = 1;

protected static final int PREF_SIZE_TYPE = 2;

/**
 * 1/1.33 ≈ 0.75 of a line must show for it to count as displayed.
 */
protected static final float PARTIAL_LINE_DIVISOR = 1.33f;

/**
 * Used for the preferred size when there is no parent, or during a nested request from the parent.
 */
private static final Dimension _DEFAULT_PREF_SIZE = new Dimension(32, 32);



/*============================================================================*
 * STATIC INITIALIZERS
 *============================================================================*/

//#############################################################################
//	PRIVATE VARIABLES
//#############################################################################

	private int _adjustmentDirection = ADJUST_VERTICALLY;
	//
	//	Determines which dimension of this view is scrolled (ADJUST_VERTICALLY
	//	or ADJUST_HORIZONTALLY, as for the scroll bar orientation).
	//
	
	private MOAutoScrollMouseListener _autoScrollListener;

	private Dimension _cellSize = DEFAULT_CELL_SIZE;
	//
	//	Contains the size of the component used to contain an
	//	item retrieved from the model.
	//

	private TreeSet _cachedOrderedComponents = new TreeSet(new _Comparator());
	//
	//	A cache of the components in the container.
	//

	private TreeSet _cachedOrderedRenderables = new TreeSet(new _Comparator());
	//
	//	A cache of the renderable objects displayed via this view.
	//

	private Object _delegate;
	//
	//	Delegate object or null.
	//

	private int _displayedItemCount;
	//
	//	The number of items displayed.
	//

	private int _firstDisplayedIndex;
	//
	//	The index into the data model of the first item displayed.
	//
	
	private boolean _fixedCellSizeFlag = true;
	//
	//	Determines if the cell size is fixed.
	//
	
	private List _invisibleComponentList = new ArrayList();
	//
	//	Collection of components that will need to be removed from the
	//	view, but that should not be removed until they are out of
	//	view.
	//

	private boolean _isGettingParentSize = false;
	//
	//	<code>true</code> if parent size is being retrieved.
	//	
	
	private boolean _isPartialLastLine;
	//
	//	<code>true</code> when the last line is shown partially.
	//

	private int _itemsPerLine = 0;
	//
	//	A count of the number of bulk data items that can fit on a single line.
	//	We determine this during layout.
	//

	private MOKeyboardSelectableInterface _keyboardSelectable;
	//
	//	A <code>MOKeyboardSelectableInterface</code> implementation that handles
	//	keyboard selection in this component.
	//

	private Component _leadingCompanion;
	//
	//	An optional <code>Component</code> to lay out just above the
	//	vertical scroll bar, or just to its left when the horizontal orientation
	//	is used.
	//

	private int _lineSpacing = DEFAULT_LINE_SPACING;
	//
	//	The spacing between each cell (in the direction perpendicular to the
	//	location of the scroll bar).
	//

	private float _linesPerPage = 1.0f;
	//
	//	The number of lines displayed in the view. We can have a fractional
	//	value here during layout, if the last line is only partially shown.
	//

	private int _maxItemsPerLine = -1;
	//
	//	A negative value means that DEFAULT_MAX_SIZE.width is used instead.
	//

	private MOBulkScrollModelInterface _model;
	//
	//	The <code>MOBulkScrollModelInterface</code> implementation which is the
	//	source for bulk data.
	//
	
	private SelectedItemInfo _mostRecentlySelected;
	//
	//	The most recently selected item.
	//

	private boolean _needsPrep = true;
	//
	//	Indicates when prepareToRetrieveItemsFromIndex() should be called.
	//

	private MOQuadrantFinder _quadrantFinder;
	//
	//	An internally used quadrant finder allowing us to find components
	//	by position.
	//

	private MOUIRealm _realm;
	//
	//	Realm which can be used for color lookups, etc.
	//

	private _MOBSVRefresher _refresher;
	//
	//	Runnable which refreshes the view when necessary.
	//

	private Collection _renderables = new LinkedList();
	//
	//	Collection of objects that will need to be displayed via an
	//	object renderer provided via setRenderer().
	//
	
	private Collection _renderDelegates;
	//
	//	Optional collection of <code>MORenderDelegateInterface</code>
	//	implementing objects we use to render the actual view.
	//

	private MOObjectRendererInterface _renderer;
	//
	//	An optional delegate that renders objects on our behalf.
	//

	private Frame _rendererWindow;
	//
	//	Used with our renderer.
	//

	private JScrollBar _scrollBar;
	//
	//	The scroll bar whose value (scaled by the scroll bar factor)
	//	indicates the first displayed line.
	//

	private float _scrollBarFactor = DEFAULT_SCROLLBAR_FACTOR;
	//
	//	The factor by which line values are scaled to scroll bar values.
	//

	private int _scrollBarPolicy = SCROLLBAR_ALWAYS;
	//
	//	Indicates the scroll bar policy. Default is always show it.
	//

	private int _scrolledToFirstItemIndex = 0;
	//
	//	Index of first visible item the last time we scrolled somehow.
	//

	private _SelectionListener _selectionListener;
	//
	//	Listens to this view's selection manager.
	//

	private MOSelectionManager _selectionManager;
	//
	//	Manages selection within the view in the usual way.
	//

	private boolean _shouldAutoscroll;
	//
	//	Whether autoscrolling is enabled.
	//
	
	private Component _trailingCompanion;
	//
	//	An optional <code>Component</code> to lay out just below the
	//	vertical scroll bar, or just to its right when the horizontal orientation
	//	is used.
	//

	private MOComponentFactoryInterface _unknownItemFactory;
	//
	//	An optional delegate that deals with creating components that
	//	represent objects we don't recognize.
	//

	private MOComponentPool _unknownItemPool;
	//
	//	An optional pool that allocates and releases components generated
	//	by the unknown factory.
	//

	/*
	 * Cached classes for the instance checks below.
	 */

	static Class mouseClickInterpreterClass;
	/**
	 * Shared by all instances and filled lazily by classForName(). Every thread would store the
	 * same Class object.
	 */
	static Class selectionManagerClass;
	static Class componentClass;
	static Class renderableClass;
//#############################################################################
//	CONSTRUCTORS
//#############################################################################

/*============================================================================*
 * CREATION
 *============================================================================*/

/*!
	@method			MOBulkScrollView()
	
	@discussion		Creates a new <code>MOBulkScrollView</code> object with
					default settings.
*/
 
public MOBulkScrollView()
{
	super();
	this._init(null, null, null);
}	//MOBulkScrollView

/*!
	@method			MOBulkScrollView(MOUIRealm, MOBulkScrollModelInterface)
	
	@discussion		Constructs a scrollable view and passes in an
					<code>MOUIRealm</code> and a reference to the
					<code>MOBulkScrollModelInterface</code> implementor.

	@param			realm		<code>MOUIRealm</code> used by this view's
								<code>MOSelectionManager</code> and possibly
								other objects.
	@param			model		<code>MOBulkScrollModelInterface</code>
								implementor that is used to generate items
								for display in the view.
*/
 
public MOBulkScrollView(MOUIRealm realm,
						 MOBulkScrollModelInterface model)
{
	super();
	this._init(realm, model, null);
}	//MOBulkScrollView

/*!
	@method			MOBulkScrollView(MOUIRealm,
									 MOBulkScrollModelInterface,
									 MOComponentFactoryInterface)
	
	@discussion		Constructs a scrollable view and passes in an
					<code>MOUIRealm</code>, a reference to the
					<code>MOBulkScrollModelInterface</code> implementor, and a
					factory that it should use for its "unknown item factory"
					if the model is likely to return items it doesn't recognize
					(such as placeholders).

	@param			realm		<code>MOUIRealm</code> used by this view's
								<code>MOSelectionManager</code> and possibly
								other objects.
	@param			model		<code>MOBulkScrollModelInterface</code>
								implementor that is used to generate items
								for display in the view.
	@param			uItemFactory
								<code>MOComponentFactoryInterface</code>
								implementor that will create temporary components
								for items it doesn't recognize.
*/
 
public MOBulkScrollView(MOUIRealm realm,
						 MOBulkScrollModelInterface model,
						 MOComponentFactoryInterface uItemFactory)
{
	super();
	this._init(realm, model, uItemFactory);
}	//MOBulkScrollView

//#############################################################################
//	GETTER/SETTER METHODS
//#############################################################################

/*============================================================================*
 * GETTER/SETTER METHODS
 *============================================================================*/

/*!
	@method			uiRealm()

	@abstract		Returns the UI realm.

	@discussion		This view may use the UI realm to look up colors by name.

	@result			Returns an <code>MOUIRealm</code> instance.
*/

public MOUIRealm uiRealm()
{
	return(this._realm);
}	//uiRealm

/*!
	@method			setUIRealm(MOUIRealm)

	@abstract		Sets the UI realm.

	@discussion		Also sets the selection manager's UI realm and
					reconfigures the view.

	@param			realm		The <code>MOUIRealm</code> instance, or
								<code>null</code> to clear the setting.
*/

public void setUIRealm(MOUIRealm realm)
{
	// Setting the same realm again does nothing. A new realm reaches the selection manager and
	// redoes the border and colours.
	if (realm != this._realm)
	{
		MOSelectionManager selMgr = this.selectionManager();

		this._realm = realm;
		if (selMgr != null)
			selMgr.setUIRealm(realm);

		this.configureView();
	}	//if (realm != this._realm)
}	//setUIRealm

/*!
	@method			model()
	
	@discussion		Returns the model from which this object renders data.
	
	@result			Instance that implements
					<code>MOBulkScrollModelInterface</code>.
*/
 
public MOBulkScrollModelInterface model()
{
	return(this._model);
}	//model

/*!
	@method			setModel(MOBulkScrollModelInterface)
	
	@discussion		Sets the model for this view.

	@param			model		<code>MOBulkScrollModelInterface</code>
								implementor.
*/
 
public void setModel(MOBulkScrollModelInterface model)
{
	if (model != this._model)
	{
		// The old model's items leave the view before it is unhooked, so none of its components
		// stay behind.
		if (this._model != null)
		{
			this.removeAllVisibleItems();

			this._model.removeBulkScrollListener(this);
		}	//if (this._model != null)

		this._model = model;

		if (model != null)
		{
			model.addBulkScrollListener(this);
		}	//if (model != null)

		// The refresh is queued because setModel() also runs from the constructor, before the view
		// is fully built.
		SwingUtilities.invokeLater(
				new Runnable()
				{
					public void run()
					{
						MOBulkScrollView.this.refresh();
					}	//run
				});	//Runnable()
	}	//if (model != this._model)
}	//setModel

/*!
	@method			renderer
	
	@discussion		Returns the renderer this object uses. The renderer is
					used to generate a component that displays renderable
					objects.
	
	@result			Instance that implements
					<code>MOObjectRendererInterface</code>.
*/
 
public MOObjectRendererInterface renderer()
{
	return(this._renderer);
}	//renderer

/*!
	@method			setRenderer
	
	@discussion		Sets the renderer for this view.

	@param			renderer	<code>MOObjectRendererInterface</code>
								implementor. May be nil to remove the
								renderer.
*/
 
public void setRenderer(MOObjectRendererInterface renderer)
{
	// The frame is never shown. pack() makes it displayable, so renderer components added to it
	// can be validated and painted.
	if (renderer != this._renderer)
	{
		this._renderer = renderer;

		if (renderer != null)
		{
			/*
			 * We provide a frame window as a "host" to our renderer's
			 * components.
			 */

			if (this._rendererWindow == null)
			{
				this._rendererWindow = new Frame();
				this._rendererWindow.setLayout(null);
				this._rendererWindow.setBackground(this.getBackground());
				this._rendererWindow.pack();
			}	//if (this._rendererWindow == null)
			else
			{
				// A new renderer reuses the existing frame, which is emptied of the old renderer's
				// components.
				this._rendererWindow.removeAll();
			}	//if (this._rendererWindow != null)
		}	//if (renderer != null)
		else
		{
			// Without a renderer there is no frame, and renderables cannot be added.
			// addVisibleItemAtIndex() throws for them.
			this._rendererWindow = null;
		}	//if (renderer == null)
	}	//if (renderer != this._renderer)
}	//setRenderer

/*!
	@method			getScrollBarCompanion
	
	@discussion		Returns the companion component requested, or nil if there
					isn't one.
	
	@param			relativePosCode
							<code>SwingConstants.LEADING</code> for the top or near (left) edge.
							<code>SwingConstants.TRAILING</code> for the bottom or far (right) edge.
	@result			Instance of <code>java.awt.Component</code>.
*/
 
public Component getScrollBarCompanion(int relativePosCode)
{
	Component retVal = null;

	if (relativePosCode == SwingConstants.LEADING)
		retVal = this._leadingCompanion;
	else
		if (relativePosCode == SwingConstants.TRAILING)
			retVal = this._trailingCompanion;

	return(retVal);
}	//getScrollBarCompanion

/*!
	@method			setScrollBarCompanion
	
	@discussion		Places an auxiliary component into the view specifically
					associated with our scrollbar. A previous companion at the
					same position is removed from the view, and the new one
					(if not nil) is added and laid out next to the scroll bar.

	@param			relativePosCode
							<code>SwingConstants.LEADING</code> for the top or near (left) edge.

							<code>SwingConstants.TRAILING</code> for the bottom or far (right) edge.
	@param			companion
							Instance of <code>java.awt.Component</code>.
							May be nil.
*/
 
public void setScrollBarCompanion(int relativePosCode, Component companion)
{
	// An unknown position code changes nothing, not even the existing companions.
	if (relativePosCode == SwingConstants.LEADING)
	{
		if (this._leadingCompanion != null)
			this.remove(this._leadingCompanion);

		this._leadingCompanion = companion;
	}	//if (relativePosCode == SwingConstants.LEADING)
	else
		if (relativePosCode == SwingConstants.TRAILING)
		{
			if (this._trailingCompanion != null)
				this.remove(this._trailingCompanion);

			this._trailingCompanion = companion;
		}	//if (relativePosCode == SwingConstants.TRAILING)
		else
			return;

	// The companion is placed during the next real layout, at the bar's leading or trailing end.
	if (companion != null)
		this.add(companion);

	this.invalidate();
}	//setScrollBarCompanion

/*!
	@method			selectionManager
	
	@discussion		Returns the <code>MOSelectionManager</code> which handles
					selection of objects in this view.
	
	@result			Instance of <code>MOSelectionManager</code>.
*/
 
public MOSelectionManager selectionManager()
{
	return(this._selectionManager);
}	//selectionManager

/*!
	@method			keyboardSelectable()
	
	@discussion		Returns the <code>MOKeyboardSelectableInterface</code>
					implementor which handles going to nearby keyboard
					selectable items.
	
	@result			Instance of <code>MOKeyboardSelectableInterface</code>.
*/
 
public MOKeyboardSelectableInterface keyboardSelectable()
{
	if (this._keyboardSelectable == null)
		this._keyboardSelectable = this.createKeyboardSelectable();

	return(this._keyboardSelectable);
}	//keyboardSelectable

/*!
	@method			getItemsIntersectingBounds(Rectangle)
	
	@discussion		Returns a <code>Set</code> containing references to all
					items whose bounds intersect with the rectangle passed in.
	
	@param			bounds		Rectangle describing the region in
								<code>MOBulkScrollView</code> coordinates
								which you wish to find items intersecting.

	@result			Instance of <code>Set</code>, empty if none found.
*/
 
public Set getItemsIntersectingBounds(Rectangle bounds)
{
	Set retVal = new HashSet();
	Rectangle2D [] quads = this.quadrantFinder().quadrantsIntersectingRectangle(bounds);

	if ((quads != null) && (quads.length > 0))
		for (int cnt = 0; cnt < quads.length; cnt++)
		{
			Object item = ((_MOBSVQuad) quads[cnt]).item();

			// Quadrants whose item has been collected are pruned as they are found.
			if (item != null)
				retVal.add(item);
			else
				this.quadrantFinder().removeQuadrant(quads[cnt]);
		}	//for (int cnt = 0; cnt < quads.length; cnt++)

	return(retVal);
}	//getItemsIntersectingBounds

/*!
	@method			unknownItemFactory()
	
	@discussion		Returns the unknown item factory this object uses. The
					unknown item factory is used to generate a component that
					displays objects we don't understand.
	
	@result			Instance that implements
					<code>MOComponentFactoryInterface</code>.
*/
 
public MOComponentFactoryInterface unknownItemFactory()
{
	return(this._unknownItemFactory);
}	//unknownItemFactory

/*!
	@method			setUnknownItemFactory
	
	@discussion		Sets the unknown item factory for this view.

	@param			factory		<code>MOComponentFactoryInterface</code>
								implementor. May be nil to remove the
								factory.
*/
 
public void setUnknownItemFactory(MOComponentFactoryInterface factory)
{
	if (factory != this._unknownItemFactory)
	{
		// Replacing the factory drops the old pool, and its components are not released here.
		this._unknownItemPool = null;

		this._unknownItemFactory = factory;

		if (factory != null)
			this._unknownItemPool = new MOComponentPool(factory);
	}	//if (factory != this._unknownItemFactory)
}	//setUnknownItemFactory

/*!
	@method			adjustmentDirection
	
	@discussion		Returns a value indicating whether the view adjusts
					vertically (<code>ADJUST_VERTICALLY</code>) or horizontally
					(<code>ADJUST_HORIZONTALLY</code>).
	
	@result			An <code>int</code> value.
*/
 
public int adjustmentDirection()
{
	return(this._adjustmentDirection);
}	//adjustmentDirection

/*!
	@method			setAdjustmentDirection
	
	@discussion		Sets the direction in which the view adjusts its content.
					Allowable values are <code>ADJUST_VERTICALLY</code> or
					<code>ADJUST_HORIZONTALLY</code>.

	@param			direction	An <code>int</code> value.
*/
 
public void setAdjustmentDirection(int direction)
{
	if (direction != this._adjustmentDirection)
	{
		this._adjustmentDirection = direction;
		// The direction is passed straight to JScrollBar.setOrientation(), which rejects anything
		// other than its VERTICAL or HORIZONTAL.
		this.scrollBar().setOrientation(direction);
		this.validate();
	}	//if (direction != this._adjustmentDirection)
}	//setAdjustmentDirection

/*!
	@method			cellSize
	
	@discussion		Returns the size of a cell into which items retrieved
					from the model are placed.
	
	@result			Instance of <code>java.awt.Dimension</code>.
*/
 
public Dimension cellSize()
{
	return(this._cellSize);
}	//cellSize

/*!
	@method			setCellSize
	
	@discussion		Sets the size of our cell.

	@param			cellSize	<code>java.awt.Dimension</code>
								instance.
*/
 
public void setCellSize(Dimension cellSize)
{
	if ((this._cellSize == null) || (!this._cellSize.equals(cellSize)))
	{
		/*
		 * Retain the original scrolled-to index.
		 */

		int firstItemIndex = this.scrolledToFirstItemIndex();

		// The index is read before the new size takes effect, so the same first item can be
		// restored afterwards.
		this._cellSize = cellSize;

		MOBulkScrollModelInterface model = this.model();

		if (model != null)
			this.layoutComponentForBounds(this.innerBounds(),
										  model.getItemCount(),
										  true);

		float knobPos = ((float) firstItemIndex)/this.itemsPerLine();

		this.setScrollBarKnobValue(knobPos);
		this.doLayout();
	}	//if ((this._cellSize == null) || (!this._cellSize.equals(cellSize)))
}	//setCellSize

/*!
	@method			isFixedCellSize
	
	@discussion		Returns <code>true</code> if all items are sized to
					<code>cellSize()</code>, or <code>false</code> if the
					preferred size of each item is used.
	
	@result			Boolean <code>true</code> or <code>false</code>.
*/
 
public boolean isFixedCellSize()
{
	return(this._fixedCellSizeFlag);
}	//isFixedCellSize

/*!
	@method			setFixedCellSize
	
	@discussion		Determines the interpretation of <code>cellSize()</code>.
					Set this to <code>true</code> and all items are sized
					to <code>cellSize()</code> during layout.
	
	@param			flag		Boolean <code>true</code> or <code>false</code>.
*/
 
public void setFixedCellSize(boolean flag)
{
	// Takes effect at the next layout.
	this._fixedCellSizeFlag = flag;
}	//setFixedCellSize

/*!
	@method			lineSpacing
	
	@discussion		Returns the spacing between each line of items.
	
	@result			Int value indicating the spacing between each
					line of items.
*/
 
public int lineSpacing()
{
	return(this._lineSpacing);
}	//lineSpacing

/*!
	@method			setLineSpacing
	
	@discussion		Sets the line spacing for items in this view.

	@param			spacing		The amount of space between each line of items.
*/
 
public void setLineSpacing(int spacing)
{
	if (spacing != this._lineSpacing)
	{
		this._lineSpacing = spacing;
		this.validate();
	}	//if (spacing != this._lineSpacing)
}	//setLineSpacing

/*!
	@method			maximumItemsPerLine
	
	@discussion		Returns the maximum number of items
					to display on a line in the view.
	
	@result			Int value indicating the maximum
					number of items per line.
*/
 
public int maximumItemsPerLine()
{
	int retVal = this._maxItemsPerLine;

	if (retVal < 0)
		retVal = DEFAULT_MAX_SIZE.width;

	return(retVal);
}	//maximumItemsPerLine

/*!
	@method			setMaximumItemsPerLine
	
	@discussion		Sets the maximum number of items
					to display on a line in a view.

	@param			maxItems	Number of items.
*/
 
public void setMaximumItemsPerLine(int maxItems)
{
	// Takes effect at the next layout. A negative value means DEFAULT_MAX_SIZE.width items.
	this._maxItemsPerLine = maxItems;
}	//setMaximumItemsPerLine

/*!
	@method			scrolledToFirstItemIndex
	
	@discussion		Returns the index of the first item we were scrolled to
					the last time the scroll bar value changed.
	
	@result			Int value indicating the last scrolled-to item.
*/
 
public int scrolledToFirstItemIndex()
{
	return(this._scrolledToFirstItemIndex);
}	//scrolledToFirstItemIndex

/*!
	@method			indexOfFirstDisplayedItem
	
	@discussion		Returns the index of the first displayed item in the
					model.
	
	@result			Int value indicating the first displayed item
					index.
*/
 
public int indexOfFirstDisplayedItem()
{
	return(this._firstDisplayedIndex);
}	//indexOfFirstDisplayedItem

/*!
	@method			displayedItemCount
	
	@discussion		Returns the number of items actually displayed starting
					at <code>indexOfFirstDisplayedItem()</code>.
	
	@result			Int value indicating how many items are displayed.
*/
 
public int displayedItemCount()
{
	return(this._displayedItemCount);
}	//displayedItemCount

/*!
	@method			scrollBar()
	
	@discussion		Returns the <code>JScrollBar</code> instance we use,
					creating it if necessary.
	
	@result			<code>javax.swing.JScrollBar</code> instance.
*/
 
public JScrollBar scrollBar()
{
	// The bar is created on first use. isRequiredControl() and the size methods may therefore
	// create it before _init() adds it.
	if (this._scrollBar == null)
	{
		this._scrollBar = this.createScrollBar();
		// Wheel events over the bar scroll the view like wheel events over the view itself.
		this._scrollBar.addMouseWheelListener(this);
		this._scrollBar.setMinimum(0);

		/*
		 * We add the change listener to the scroll bar's model.
		 */

		this._scrollBar.getModel().addChangeListener(this);

		/*
		 * The scroll bar should NEVER have the focus.
		 */

		this._scrollBar.setFocusable(false);
	}	//if (this._scrollBar == null)

	return(this._scrollBar);
}	//scrollBar

/*!
	@method			scrollBarFactor()
	
	@discussion		This is the factor by which line values are multiplied
					to obtain scroll bar values, allowing fractional line
					positions.

	@result			<code>float</code> value.
*/
 
public float scrollBarFactor()
{
	return(this._scrollBarFactor);
}	//scrollBarFactor

/*!
	@method			setScrollBarFactor(float)
	
	@discussion		This method sets the factor by which line values are
					multiplied to obtain scroll bar values.

	@param			factor		<code>float</code> value.
*/
 
public void setScrollBarFactor(float factor)
{
	// Takes effect at the next conversion. Values already in the scroll bar are not rescaled.
	this._scrollBarFactor = factor;
}	//setScrollBarFactor

/*!
	@method			scrollBarPolicy()
	
	@discussion		This method returns the specified scroll bar
					policy as one of the values 
					<code>MOBulkScrollView.SCROLLBAR_NEVER</code>,
					<code>MOBulkScrollView.SCROLLBAR_ALWAYS</code>, or
					<code>MOBulkScrollView.SCROLLBAR_AS_NEEDED</code>.

	@result			The specified scroll bar policy
*/
 
public int scrollBarPolicy()
{
	return(this._scrollBarPolicy);
}	//scrollBarPolicy

/*!
	@method			setScrollBarPolicy(int)
	
	@discussion		This method sets the scroll bar policy.

	@param			policyCode 	an integer indicating the policy for
								the scroll bar. The values for the 
								policy are
								<code>MOBulkScrollView.SCROLLBAR_NEVER</code>,
								<code>MOBulkScrollView.SCROLLBAR_ALWAYS</code>, or
								<code>MOBulkScrollView.SCROLLBAR_AS_NEEDED</code>.
*/
 
public void setScrollBarPolicy(int policyCode)
{
	// Takes effect at the next real layout.
	this._scrollBarPolicy = policyCode;
}	//setScrollBarPolicy

/*!
	@method			scrollBarPosition()
	
	@discussion		Returns the value of the scroll bar used by this object
					adjusted to represent an index in the model.

	@result			Int value representing the scroll bar's position.
*/
 
public int scrollBarPosition()
{
	// Example: knob 3.25 at 4 per line gives index 13, which need not be a line start.
	return((int) (this.scrollBarKnobValue() * this.itemsPerLine()));
}	//scrollBarPosition

/*!
	@method			setScrollBarPosition
	
	@discussion		Sets the scroll bar's position to the start of the line
					containing the item (screen refresh may be deferred
					until the event queue is processed).

	@param			itemNumber	Int value representing a particular
								item index.
*/
 
public void setScrollBarPosition(int itemNumber)
{
	int itemsPerLine = this.itemsPerLine();

	if (itemsPerLine > 0)
		this.setScrollBarKnobValue(itemNumber/itemsPerLine);
	else
		this.setScrollBarKnobValue(0.0f);
}	//setScrollBarPosition

/*!
	@method			scrollToRevealItem
	
	@discussion		Scrolls the scrollbar, if necessary, to show the item at
					<code>itemNumber</code>. If the item is already completely
					visible, it does nothing.

	@param			itemNumber	Int value representing a particular item number.
*/
 
public void scrollToRevealItem(int itemNumber)
{
	// Negative indexes, such as the -1 returned for unknown items, are ignored.
	if (itemNumber < 0)
		return;

	DisplayedItemInfo info = this.getCompletelyVisibleItemInfo();
	int pageSize = info.pageSize;
	int firstItemIndex = info.firstItemIndex;

	// An item already completely visible leaves the view where it is.
	if ((itemNumber >= firstItemIndex) && (itemNumber < (firstItemIndex + pageSize)))
		return;

	float max = this.scrollBarMaximumValue(),
		  newSbarVal;
	int itemsPerLine = this.itemsPerLine();

	// Before the first layout the count of items per line is 0. Layout is run once here, and 1 is
	// used if it is still 0, so the division below cannot fail.
	if (itemsPerLine == 0)
	{
		this.doLayout();

		max = this.scrollBarMaximumValue();
		itemsPerLine = this.itemsPerLine();
	}	//if (itemsPerLine == 0)

	if (itemsPerLine == 0)
		itemsPerLine = 1;

	int lineNum = itemNumber / itemsPerLine;
	float numLinesPerScreen = this.linesPerPage();
	float curLine = this.scrollBarKnobValue();
	int curMidLine = ((int) (curLine + numLinesPerScreen/2 - 1));

	//
	//	Determine whether the new value should put the line as close
	//	to the top or bottom as possible (based on where we are now)
	//	including hanging a partial line off the bottom.
	//

	if (lineNum > curMidLine)
		newSbarVal = lineNum - (numLinesPerScreen - 1);
	else
		newSbarVal = lineNum;

	//
	//	Validate the new scrollbar value.
	//

	if (newSbarVal < 0.0f)
		newSbarVal = 0.0f;
	else
		if (newSbarVal > max)
			newSbarVal = max;

	//
	//	Go to the new position.
	//

	this.setScrollBarKnobValue(newSbarVal);

}	//scrollToRevealItem

//#############################################################################
//	INSTANCE METHODS
//#############################################################################

/*============================================================================*
 * INSTANCE METHODS
 *============================================================================*/

/*!
	@method			stateChanged(ChangeEvent)
	
	@discussion		Implements
					<code>javax.swing.event.ChangeListener.stateChanged()</code>.
					Listens to our scroll bar's model and responds
					accordingly.
	
	@param			evt			A <code>ChangeEvent</code> instance.
*/

public void stateChanged(ChangeEvent evt)
{
	// Only events from the bar's current model are acted on.
	if (evt.getSource() == this.scrollBar().getModel())
		this.scrollBarValueDidChange();
}	//stateChanged

/*!
	@method			mouseWheelMoved(MouseWheelEvent)
	
	@discussion		Implements
					<code>java.awt.event.MouseWheelListener.mouseWheelMoved()</code>.
					Scrolls the associated scroll bar in response to rotation
					of a scroll wheel mouse.
	
	@param			mwe			A <code>MouseWheelEvent</code> instance.
*/

public void mouseWheelMoved(MouseWheelEvent mwe)
{
	// A block scroll moves one page per notch. A unit scroll moves (amount × factor / 10) / 2 per
	// notch. With amount 3 and factor 100 that is 15, or 0.15 of a line. The scroll bar clamps the
	// result into its range.
	JScrollBar sb = this.scrollBar();
	int scrollType = mwe.getScrollType(),
		wheelRotation = mwe.getWheelRotation(),
		increment;

	if (scrollType == MouseWheelEvent.WHEEL_BLOCK_SCROLL)
		increment = sb.getBlockIncrement();
	else
		increment = ((int) ((mwe.getScrollAmount() * (this.scrollBarFactor()/10))/2));

	// Negative rotation scrolls toward the start.
	int delta = increment * wheelRotation;

	sb.setValue(sb.getValue() + delta);
}	//mouseWheelMoved

/*!
	@method			bulkScrollModelDataSourceDidChange
	
	@discussion		This implements <code>MOBulkScrollListenerInterface</code>
					to listen for when the model's data source is changed.

	@param			event		<code>MOBulkScrollModelEvent</code> containing
								information about the changes.
*/
 
public void bulkScrollModelDataSourceDidChange(MOBulkScrollModelEvent event)
{
	/*
	 * Force a value change so the view scrolls back to the start.
	 */

	this.scrollBar().setValue(1);
	// BoundedRangeModel fires only when the value actually changes. Setting 0 while already at 0
	// would send no event, so stepping through 1 makes sure scrollBarValueDidChange() runs.
	this.scrollBar().setValue(0);

	this.doLayout();
	this.invalidate();
	this.revalidate();
	this.repaint();

	// The selection is cleared after the view is back at the start. Items of the old data source
	// can no longer be matched to indexes.
	MOSelectionManager selMgr = this.selectionManager();

	if (selMgr != null)
		selMgr.removeSelectedItems(selMgr.selectedItems());
}	//bulkScrollModelDataSourceDidChange

/*!
	@method			bulkScrollModelDidUpdate
	
	@discussion		This implements <code>MOBulkScrollListenerInterface</code>
					to listen for indicated changes in part of the model, often
					as a result of an arrival of previously requested data.

	@param			event		<code>MOBulkScrollModelEvent</code> containing
								information about the changes.
*/
 
public void bulkScrollModelDidUpdate(MOBulkScrollModelEvent event)
{
	// A hidden view ignores updates entirely, including any requested scroll position.
	if (this.isVisible())
	{
		Number scrollToIndex = event.scrollToItemIndex();
		int firstIndex = event.affectedFirstItemIndex(),
			lastIndex = event.affectedLastItemIndex();

		this.doLayout();

		// An invalid range, or a range that starts and ends at the same index, repaints the whole
		// view.
		if ((firstIndex < 0) || (firstIndex > lastIndex) || (firstIndex == lastIndex))
		{
			this.validate();
			this.repaint();
		}	//if ((firstIndex < 0) || (firstIndex > lastIndex) || (firstIndex == lastIndex))
		else
			for (int cnt = firstIndex; cnt <= lastIndex; cnt++)
			{
				// An index in range whose item is not loaded gives a null item. That item is
				// located at 0,0 with zero size, so its repaint covers nothing.
				if (this.isItemAvailableForIndex(cnt))
				{
					Object item = this.getItemForIndex(cnt);
					Point loc = this.getLocationOfItem(item);
					Dimension size = this.getSizeOfItem(item);

					this.repaint(loc.x, loc.y, size.width, size.height);
				}	//if (this.isItemAvailableForIndex(cnt))
				else
				{
					/*
					 * Fall back on refreshing everything and stop looping.
					 */

					this.validate();
					this.repaint();
					// Setting the counter to the last index ends the loop after one full repaint.
					cnt = lastIndex;
				}	//if (!this.isItemAvailableForIndex(cnt))
			}	//for (int cnt = firstIndex; cnt <= lastIndex; cnt++)

		// The scroll is queued so it runs after the layout and repaints requested above.
		if (scrollToIndex != null)
			SwingUtilities.invokeLater(
				new _MOBSVRunSetScrollBar(scrollToIndex.intValue()));
	}	//if (this.isVisible())
}	//bulkScrollModelDidUpdate

/*!
	@method			delegate
	
	@discussion		Returns the object we delegate to for certain operations.
	
	@result			Delegate object or null.
*/
 
public Object delegate()
{
	return(this._delegate);
}	//delegate

/*!
	@method			setDelegate
	
	@discussion		Sets the object we delegate to for certain operations.

	@param			delegate	Delegate object or null.
*/
 
public void setDelegate(Object delegate)
{
	this._delegate = delegate;
}	//setDelegate

/*!
	@method			addRenderDelegate(MORenderDelegateInterface)
	
	@discussion		Adds an <code>MORenderDelegateInterface</code> implementor
					that will paint something for this view after its content
					has been painted. (See
					<code>MORenderDelegateOwnerInterface</code> for more
					information.)
	
	@param			delegate	Instance of
								<code>MORenderDelegateInterface</code>.
*/
 
public void addRenderDelegate(MORenderDelegateInterface delegate)
{
	this.getRenderDelegates().remove(delegate);
	this.getRenderDelegates().add(delegate);
}	//addRenderDelegate

/*!
	@method			removeRenderDelegate(MORenderDelegateInterface)
	
	@discussion		Removes an <code>MORenderDelegateInterface</code>
					implementor previously added by
					<code>addRenderDelegate()</code>.
	
	@param			delegate	Instance of
								<code>MORenderDelegateInterface</code>.
*/
 
public void removeRenderDelegate(MORenderDelegateInterface delegate)
{
	this.getRenderDelegates().remove(delegate);
}	//removeRenderDelegate

/*!
	@method			doGoToEnd(Object)
	
	@discussion		Response to moving to the end of the model. We currently
					position the scroll bar to show the absolute end.

	@param			sender		The sender of this message.
*/
 
public void doGoToEnd(Object sender)
{
	JScrollBar sBar = this.scrollBar();

	// The scroll bar clamps this to maximum minus extent, which shows the last page.
	if (sBar != null)
		sBar.setValue(sBar.getMaximum());
}	//doGoToEnd

/*!
	@method			doGoToHome(Object)
	
	@discussion		Response to moving to the beginning of the model.

	@param			sender		The sender of this message.
*/
 
public void doGoToHome(Object sender)
{
	JScrollBar sBar = this.scrollBar();

	if (sBar != null)
		sBar.setValue(sBar.getMinimum());
}	//doGoToHome

/*!
	@method			doPageDown(Object)
	
	@discussion		Response to moving down one page in the model.

	@param			sender		The sender of this message.
*/
 
public void doPageDown(Object sender)
{
	JScrollBar sBar = this.scrollBar();

	if (sBar != null)
	{
		int max = sBar.getMaximum(),
			extent = sBar.getVisibleAmount(),
			value = sBar.getValue();

		// The scroll bar model also keeps the value below maximum minus extent.
		value += extent;
		if (value > max)
			value = max;

		sBar.setValue(value);
	}	//if (sBar != null)
}	//doPageDown

/*!
	@method			doPageUp(Object)
	
	@discussion		Response to moving up one page in the model.

	@param			sender		The sender of this message.
*/
 
public void doPageUp(Object sender)
{
	JScrollBar sBar = this.scrollBar();

	if (sBar != null)
	{
		int min = sBar.getMinimum(),
			extent = sBar.getVisibleAmount(),
			value = sBar.getValue();

		value -= extent;
		if (value < min)
			value = min;

		sBar.setValue(value);
	}	//if (sBar != null)
}	//doPageUp

/*!
	@method			addMouseListener(MouseListener)
	
	@discussion		Overrides
					<code>java.awt.Component.addMouseListener()</code>.
					We intercept anything of type
					<code>com.dalnefen.views.selection.MOMouseClickSelectionInterpreter</code>
					and install it in our selection manager if that is a
					<code>com.dalnefen.views.selection.MOComponentSelectionManager</code>
					(or a subclass) which already has a mouse click
					interpreter. Otherwise, we pass it along normally.

	@param			l			<code>MouseListener</code> instance.
*/
 
public void addMouseListener(MouseListener l)
{
	// Only a click interpreter is intercepted, and only when the selection manager is an
	// MOComponentSelectionManager that already has one. In every other case the listener is added
	// normally.
	boolean passThru = true;

	// Classes are looked up by name once and cached in static fields.
	if (mouseClickInterpreterClass == null)
	{
		mouseClickInterpreterClass = classForName("com.dalnefen.views.selection.MOMouseClickSelectionInterpreter");
	}	//if (mouseClickInterpreterClass == null)

	if (mouseClickInterpreterClass.isInstance(l))
	{
		MOSelectionManager selMgr = this.selectionManager();
		MOMouseClickSelectionInterpreter mi = null;

		if (selectionManagerClass == null)
		{
			selectionManagerClass = classForName("com.dalnefen.views.selection.MOComponentSelectionManager");
		}	//if (selectionManagerClass == null)

		if (selectionManagerClass.isInstance(selMgr))
		{
			mi = ((MOComponentSelectionManager) selMgr).mouseClickInterpreter();

			// The old interpreter is cleared before the new one is set. Without an existing
			// interpreter, the new one becomes an ordinary mouse listener.
			if (mi != null)
			{
				((MOComponentSelectionManager) selMgr).setMouseClickInterpreter(null);
				((MOComponentSelectionManager) selMgr).setMouseClickInterpreter((MOMouseClickSelectionInterpreter) l);
				passThru = false;
			}	//if (mi != null)
		}	//if (selMgr instanceof MOComponentSelectionManager)
	}	//if (l instanceof MOMouseClickSelectionInterpreter)

	if (passThru)
	{
		super.addMouseListener(l);
	}	//if (passThru)
}	//addMouseListener

/*!
	@method			doLayout()
	
	@discussion		Performs layout on this container and our children.
*/

public void doLayout()
{
	MOBulkScrollModelInterface model = this.model();

	if (model != null)
		this.layoutComponentForBounds(this.innerBounds(), model.getItemCount(), false);
}	//doLayout

/*!
	@method			getAutoscrolls()
	
	@discussion		Overrides
					<code>java.awt.Component.getAutoscrolls()</code>.
					Indicates whether autoscrolling is supported.
	
	@result			Returns <code>true</code> if autoscrolling is
					enabled, <code>false</code> otherwise.
*/
 
public boolean getAutoscrolls()
{
	return(this._shouldAutoscroll);
}	//getAutoscrolls

/*!
	@method			getComponents()
	
	@discussion		Returns our components ordered by their location in the
					view, caching the ordered list until components are
					added or removed.
					
					@result		Array of <code>java.awt.Component</code>
								instances.
*/
 
public Component [] getComponents()
{
	// The order is fixed when the cache fills. addImpl(), remove(int) and
	// clearVisibleItemOrderCache() empty it, but moving a child does not.
	if (this._cachedOrderedComponents.size() == 0)
	{
		Component [] comps = super.getComponents();

		for (int cnt = 0; cnt < comps.length; cnt++)
		{
			this._cachedOrderedComponents.add(comps[cnt]);
		}	//for (int cnt = 0; cnt < comps.length; cnt++)
	}	//if (this._cachedOrderedComponents.size() == 0)

	return((Component []) this._cachedOrderedComponents.toArray(new Component[this._cachedOrderedComponents.size()]));
}	//getComponents

/*!
	@method			getMaximumSize()
	
	@discussion		Overrides
					<code>java.awt.Component.getMaximumSize()</code>.
					Returns the maximum size of this component,
					<code>DEFAULT_MAX_SIZE</code> if not otherwise specified.
	
	@result			Instance of <code>java.awt.Dimension</code>.
*/
 
public Dimension getMaximumSize()
{
	if (!this.isMaximumSizeSet())
	{
		// Without an explicit maximum, the parent's maximum size is the fallback, or
		// DEFAULT_MAX_SIZE when there is no parent.
		return(this.computeSizeOfType(MAX_SIZE_TYPE,
									  this.getParentSizeOfType(MAX_SIZE_TYPE, DEFAULT_MAX_SIZE),
									  this.model().getItemCount()));
	}	//if (!this.isMaximumSizeSet())
	else
		return(super.getMaximumSize());
}	//getMaximumSize

/*!
	@method			getMinimumSize()
	
	@discussion		Overrides
					<code>java.awt.Component.getMinimumSize()</code>.
					Returns the minimum size of this component,
					enough for a single item if not otherwise specified.
	
	@result			Instance of <code>java.awt.Dimension</code>.
*/
 
public Dimension getMinimumSize()
{
	if (!this.isMinimumSizeSet())
	{
		// One cell is enough for the minimum, or none for an empty model.
		int minItemCount = 1;

		/*
		 * XXX -- If the objects have a defined minimum size, here
		 * is where we could retrieve it.
		 */

		if (minItemCount > this.model().getItemCount())
			minItemCount = 0;

		return(this.computeSizeOfType(MIN_SIZE_TYPE,
									 this.computeSizeForNumberOfItemsInLines(1, 1),
									 minItemCount));
	}	//if (!this.isMinimumSizeSet())
	else
		return(super.getMinimumSize());
}	//getMinimumSize

/*!
	@method			getPreferredSize()
	
	@discussion		Overrides
					<code>java.awt.Component.getPreferredSize()</code>.
					Returns the preferred size of this component,
					<code>_DEFAULT_PREF_SIZE</code> if not otherwise specified.
	
	@result			Instance of <code>java.awt.Dimension</code>.
*/
 
public Dimension getPreferredSize()
{
	if (!this.isPreferredSizeSet())
	{
		// Without an explicit preferred size, the parent's preferred size is the fallback, or
		// _DEFAULT_PREF_SIZE when there is no parent.
		return(this.computeSizeOfType(PREF_SIZE_TYPE,
									  this.getParentSizeOfType(PREF_SIZE_TYPE, _DEFAULT_PREF_SIZE),
									  this.model().getItemCount()));
	}	//if (!this.isPreferredSizeSet())
	else
		return(super.getPreferredSize());
}	//getPreferredSize

/*!
	@method			paint(Graphics)
	
	@discussion		Overrides
					<code>java.awt.Component.paint()</code>.
					Calls <code>super.paint(Graphics)</code>,
					then <code>paintRenderDelegates(Graphics)</code>.

	@param			g			Instance of <code>java.awt.Graphics</code>
								which we are currently using with certain
								settings like the foreground color, etc.
*/
 
public void paint(Graphics g)
{
	// super.paint() covers the background, border and children, so render delegates draw on top of
	// everything.
	super.paint(g);

	// Delegates paint in the order they were added. Adding one again moves it to the end.
	this.paintRenderDelegates(g);
}	//paint

/*!
	@method			remove(int)
	
	@discussion		Overrides
					<code>java.awt.Container.remove(int)</code> to handle
					resetting any caches, etc.

	@param			index		Int (zero based) index of the component
								to remove.
*/
 
public void remove(int index)
{
	// The child is fetched before removal, while its index is still valid.
	Component obj = this.getComponent(index);
	MOComponentPool uPool = this.unknownItemPool();

	super.remove(index);

	// Every removed child is offered to the unknown item pool, whether or not it came from there.
	if (uPool != null)
		if (uPool.releaseToPool(obj))
		{
		}	//if (uPool.releaseToPool(obj))

	/*
	 * Adding components is handled in addImpl(); this mirrors that.
	 */

	this._cachedOrderedComponents.clear();
}	//remove

/*!
	@method			removeAll()
	
	@discussion		Overrides
					<code>java.awt.Container.removeAll()</code> to keep
					the required controls.
*/
 
public void removeAll()
{
	// Children are removed one by one through remove(), so the scroll bar and companions stay.
	Component [] children = this.getComponents();

	for (int incr = 0; incr < children.length; incr++)
	{
		if (!this.isRequiredControl(children[incr]))
			this.remove(children[incr]);
	}	//for (int incr = 0; incr < children.length; incr++)
}	//removeAll

/*!
	@method			setAutoscrolls(boolean)
	
	@discussion		Overrides
					<code>java.awt.Component.setAutoscrolls(boolean)</code>.
					Indicates whether autoscrolling is supported. This
					impacts the ability to scroll when selecting a component we
					place inside.
	
	@param			flag		<code>true</code> or <code>false</code>.
*/
 
public void setAutoscrolls(boolean flag)
{
	if (flag != this._shouldAutoscroll)
	{
		this._shouldAutoscroll = flag;

		if (flag)
			this.addAutoScrollListeners();
		else
			this.removeAutoScrollListeners();
	}	//if (flag != this._shouldAutoscroll)
}	//setAutoscrolls

/*!
	@method			setBackground(Color)
	
	@discussion		Passes the value along to our renderer window, if we
					have one.

	@param			color		Instance of <code>java.awt.Color</code>.
*/
 
public void setBackground(Color color)
{
	super.setBackground(color);

	// Before any renderer is set the frame is null.
	if (this._rendererWindow != null)
		this._rendererWindow.setBackground(color);
}	//setBackground

/*!
	@method			setVisible(boolean)
	
	@discussion		Implements
					<code>java.awt.Component.setVisible()</code>.
					Connects to the selection manager if <code>true</code>, and
					disconnects if <code>flag</code> is <code>false</code>.

	@param			flag		<code>true</code> or <code>false</code>.
*/
 
public void setVisible(boolean flag)
{
	// Visibility is read before the change, so only real transitions connect or disconnect.
	boolean wasVisible = this.isVisible();

	super.setVisible(flag);

	if (flag != wasVisible)
	{
		MOSelectionManager selMgr = this.selectionManager();

		if (selMgr != null)
		{
			// The listener is removed in both cases, so showing the view never registers it twice.
			selMgr.removeSelectionListener(this._selectionListener);

			if (flag)
			{
				selMgr.addSelectionListener(this._selectionListener);
			}	//if (flag)
			else
			{
				/*
				 * Preserve the index of the most recent selection for the
				 * next time we are displayed.
				 */

				this.setMostRecentlySelectedItem(new SelectedItemInfo(null,
														this.getMostRecentlySelectedIndex()));
			}	//if (!flag)
		}	//if (selMgr != null)
	}	//if (flag != wasVisible)
}	//setVisible

//#############################################################################
//	PROTECTED METHODS
//#############################################################################

/*============================================================================*
 * PROTECTED METHODS
 *============================================================================*/

/*!
	@method			autoScrollMouseListener()

	@abstract		Returns (and creates if necessary) the listener we use to
					automatically scroll when mouse events
					occur that would take us outside our current bounds.
	
	@result			Returns an <code>MOAutoScrollMouseListener</code> instance.
*/

protected MOAutoScrollMouseListener autoScrollMouseListener()
{
	if (this._autoScrollListener == null)
		this._autoScrollListener = new MOAutoScrollMouseListener(this.scrollBar());

	return(this._autoScrollListener);
}	//autoScrollMouseListener

/*!
	@method			addAutoScrollListeners
	
	@discussion		Adds the autoscroll listeners required.
					Called by {@link #setAutoscrolls}.
*/
 
protected void addAutoScrollListeners()
{
    this.addMouseListener(this.autoScrollMouseListener());
    this.addMouseMotionListener(this.autoScrollMouseListener());
}	//addAutoScrollListeners

/*!
	@method			removeAutoScrollListeners
	
	@discussion		Removes the autoscroll listeners.
					Called by {@link #setAutoscrolls}.
*/
 
protected void removeAutoScrollListeners()
{
    this.removeMouseListener(this.autoScrollMouseListener());
    this.removeMouseMotionListener(this.autoScrollMouseListener());
}	//removeAutoScrollListeners

/*!
	@method			addKeyListeners()
	
	@discussion		Adds the keyboard listener that handles navigation keys.
*/
 
protected void addKeyListeners()
{
	this.addKeyListener(new _KeyListener());
}	//addKeyListeners

/*!
	@method			addMouseListeners()
	
	@discussion		Adds the mouse listeners to this component.
*/
 
protected void addMouseListeners()
{
	this.addMouseListener(new _MOBSVMouseListener());
}	//addMouseListeners

/*!
	@method			createKeyboardSelectable()
	
	@discussion		Creates and returns an
					<code>MOKeyboardSelectableInterface</code> implementor which
					finds items near a given item.
	
	@result			An <code>MOKeyboardSelectableInterface</code> object.
*/
 
protected MOKeyboardSelectableInterface createKeyboardSelectable()
{
	return(new MOBulkScrollView.KeyboardSelectable());
}	//createKeyboardSelectable

/*!
	@method			createSelectionManager()
	
	@discussion		Creates and returns the <code>MOSelectionManager</code>
					used to select items in this view.

					<p><b>NOTE:</b> This registers the new instance with the
					shared "selection" style of <code>MOStyleManager</code>.
					</p>
	
	@result			Instance of <code>MOSelectionManager</code>.
*/
 
protected MOSelectionManager createSelectionManager()
{
	MOSelectionManager retVal = new _SelectionManager(this, this.keyboardSelectable());

	try
	{
		MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("selection");

		style.addComponent(retVal);
	}	//try
	catch (MOStyleException se)
	{
		// A missing "selection" style is reported, and the manager is still used.
		se.printStackTrace();
	}	//catch

	return(retVal);
}	//createSelectionManager

/*!
	@method			createUnknownItemComponent()
	
	@discussion		Allocates a component from the unknown item pool, if
					we have one.
	
	@result			<code>java.awt.Component</code> subclass instance or nil if
					we can't create one.
*/
 
protected Component createUnknownItemComponent()
{
	Component retVal = null;
	MOComponentPool pool = this.unknownItemPool();

	if (pool != null)
		retVal = pool.allocateFromPool();

	return(retVal);
}	//createUnknownItemComponent

/*!
	@method			componentHidden(ComponentEvent)
	
	@discussion		We currently do nothing with this event, but this method
					is provided for subclasses. See
					<code>java.awt.event.ComponentListener</code>.

	@param			evt			Instance of <code>java.awt.event.ComponentEvent</code>.
*/

protected void componentHidden(ComponentEvent evt)
{
}	//componentHidden

/*!
	@method			componentMoved(ComponentEvent)
	
	@discussion		We currently do nothing with this event, but this method
					is provided for subclasses. See
					<code>java.awt.event.ComponentListener</code>.

	@param			evt			Instance of <code>java.awt.event.ComponentEvent</code>.
*/

protected void componentMoved(ComponentEvent evt)
{
}	//componentMoved

/*!
	@method			componentResized(ComponentEvent)
	
	@discussion		We adjust the scroll value. See
					<code>java.awt.event.ComponentListener</code>.

	@param			evt			Instance of <code>java.awt.event.ComponentEvent</code>.
*/

protected void componentResized(ComponentEvent evt)
{
	// Keeps the same first item in view after a resize. With itemsPerLine 0 the division gives
	// NaN, which rounds to 0, or infinity, which the scroll bar model clamps to its largest
	// allowed value.
	this.setScrollBarKnobValue(((float) this.scrolledToFirstItemIndex())/this.itemsPerLine());
}	//componentResized

/*!
	@method			componentShown(ComponentEvent)
	
	@discussion		We currently do nothing with this event, but this method
					is provided for subclasses. See
					<code>java.awt.event.ComponentListener</code>.

	@param			evt			Instance of <code>java.awt.event.ComponentEvent</code>.
*/

protected void componentShown(ComponentEvent evt)
{
}	//componentShown

/*!
	@method			computeSizeForNumberOfItemsInLines
	
	@discussion		Computes the size that displays <code>items</code>
					items per line over <code>lines</code> lines.

	@param			items		Int value.
	@param			lines		Int value.
	@result			<code>java.awt.Dimension</code> instance.
*/
 
protected Dimension computeSizeForNumberOfItemsInLines(int items, int lines)
{
	Dimension retVal = new Dimension(0, 0);
	Dimension cellSize = this.cellSize();
	Insets insets = this.getInsets();
	int lineSpacing = this.lineSpacing();
	JScrollBar sb = this.scrollBar();
	Dimension sbMin = sb.getMinimumSize();

	if (this.adjustmentDirection() == ADJUST_VERTICALLY)
	{
		// Example with 4 items, 3 lines, 128 px cells, spacing 8 and 1 px insets: height 2 + 8 + 3
		// × 136 = 418, width 2 + 8 + 4 × 136 plus the scroll bar's minimum width.
		retVal.height = insets.top + insets.bottom +
		                  (lineSpacing + (lines * (cellSize.height + lineSpacing)));
		retVal.width = insets.left + insets.right +
		                 (lineSpacing + (items * (cellSize.width + lineSpacing)))
						 + sbMin.width;
	}	//if (this.adjustmentDirection() == ADJUST_VERTICALLY)
	else
	{
		retVal.width = insets.left + insets.right +
		                 (lineSpacing + (lines * (cellSize.width + lineSpacing)));
		retVal.height = insets.top + insets.bottom +
		                  (lineSpacing + (items * (cellSize.height + lineSpacing)))
						  + sbMin.height;
	}	//if (this.adjustmentDirection() != ADJUST_VERTICALLY)

	return(retVal);
}	//computeSizeForNumberOfItemsInLines

/*!
	@method			computeSizeOfType
	
	@discussion		Computes the size based on the type of size requested
					(min, max, preferred) and falls back to the default if it
					can't be computed.

	@param			sizeTypeCode
							Int value one of <code>MIN_SIZE_TYPE</code>,
							<code>MAX_SIZE_TYPE</code>, or
							<code>PREF_SIZE_TYPE</code>.
	@param			defaultSize	The value to fall back on if it can't
								otherwise be computed.
	@param			itemCount	Int value indicating how many objects
								we're accounting for.
	@result			<code>java.awt.Dimension</code> instance.
*/
 
protected Dimension computeSizeOfType(int sizeTypeCode,
									  Dimension defaultSize,
									  int itemCount)
{
	// The raw field is used here, not maximumItemsPerLine(). With the default -1, min, max and
	// preferred sizes come from defaultSize, which is the parent's size where there is one.
	int maxItemsPerLine = this._maxItemsPerLine;

	if (this.isFixedCellSize())
	{
		if (maxItemsPerLine > 0)
		{
			return(this.computeSizeForNumberOfItemsInLines(maxItemsPerLine, itemCount));
		}	//if (maxItemsPerLine > 0)
		else
			return(defaultSize);
	}	//if (this.isFixedCellSize())
	else
	{
		/*
		 * We determine the line length based on the variable sizes of the
		 * content, then lay out the view for the bounds of this length
		 * and the maximum size in the other direction.
		 */

		if (maxItemsPerLine > 0)
		{
			Insets insets = this.getInsets();
			int length = this.computeFixedLineLengthOfType(sizeTypeCode, maxItemsPerLine);
			Rectangle bounds;

			if (this.adjustmentDirection() == ADJUST_VERTICALLY)
			{
				// The content is laid out for the line length against an unbounded other
				// dimension, and only measured. Insets are added afterwards because these bounds
				// start at 0,0 without them.
				bounds = new Rectangle(0, 0, length, DEFAULT_MAX_SIZE.height);
			}	//if (this.adjustmentDirection() == ADJUST_VERTICALLY)
			else
			{
				bounds = new Rectangle(0, 0, DEFAULT_MAX_SIZE.width, length);
			}	//if (this.adjustmentDirection() != ADJUST_VERTICALLY)

			Dimension retVal = this.layoutComponentForBounds(bounds, itemCount, true);

			retVal.width += insets.left + insets.right;
			retVal.height += insets.top + insets.bottom;

			return(retVal);
		}	//if (maxItemsPerLine > 0)
		else
			return(defaultSize);
	}	//if (!this.isFixedCellSize())
}	//computeSizeOfType

/*!
	@method			computeFixedLineLengthOfType(int, int)
	
	@discussion		Returns the length of the longest line when the items
					of the model are placed <code>itemsPerLine</code> per
					line, using the item sizes of the requested type, along
					the dimension perpendicular to
					<code>adjustmentDirection()</code>.
	
	@param			sizeTypeCode
							Int value one of <code>MIN_SIZE_TYPE</code>,
							<code>MAX_SIZE_TYPE</code>, or
							<code>PREF_SIZE_TYPE</code>.
	@param			itemsPerLine
							Int value indicating the maximum number of
							items we may assume will be placed on a line.
	@result			The Int length of the longest line.
*/
 
protected int computeFixedLineLengthOfType(int sizeTypeCode,
										   int itemsPerLine)
{
	// The result includes the scroll bar's minimum breadth and spacing at both ends. Example with
	// 2 per line, widths 100 and 120, spacing 8 and bar 15: 23 + 108 + 128 = 259. The whole model
	// is walked, calling getItem() for every index.
	int length = 0;
	int adjDir = this.adjustmentDirection(),
		lineSpacing = this.lineSpacing();
	Dimension sbMin = this.scrollBar().getMinimumSize();
	int itemCount = this.model().getItemCount();
	int beginEndLinePadding;

	if (adjDir == ADJUST_VERTICALLY)
	{
		beginEndLinePadding = lineSpacing + sbMin.width;
	}	//if (adjDir == ADJUST_VERTICALLY)
	else
	{
		beginEndLinePadding = lineSpacing + sbMin.height;
	}	//if (adjDir != ADJUST_VERTICALLY)

	for (int index = 0; index < itemCount;)
	{
		int lineLength = beginEndLinePadding;

		for (int cntThisLine = 0; (index < itemCount) &&
		 						  (cntThisLine < itemsPerLine);
							index++, cntThisLine++)
		{
			Object item = this.getItemForIndex(index);
			Dimension itemSize;

			if (sizeTypeCode == PREF_SIZE_TYPE)
				itemSize = this.getPreferredSizeOfItem(item);
			else
				if (sizeTypeCode == MAX_SIZE_TYPE)
					itemSize = this.getMaximumSizeOfItem(item);
				else
					itemSize = this.getMinimumSizeOfItem(item);

			// Items that are not available come back as null. They measure as DEFAULT_MAX_SIZE for
			// preferred and maximum sizes, and as DEFAULT_MIN_SIZE for minimum sizes.
			if (itemSize == null)
				itemSize = this.getSizeOfItem(item);

			if (adjDir == ADJUST_VERTICALLY)
			{
				/*
				 * Lines run across, so add the widths of the items,
				 * including their spacing.
				 */

				lineLength += itemSize.width + lineSpacing;
			}	//if (adjDir == ADJUST_VERTICALLY)
			else
			{
				/*
				 * Lines run down, so add the heights of the items,
				 * including their spacing.
				 */

				lineLength += itemSize.height + lineSpacing;
			}	//if (adjDir != ADJUST_VERTICALLY)
		}	//for (int cntThisLine = 0; ...)

		if (lineLength > length)
			length = lineLength;
	}	//for (int index = 0; index < itemCount;)

	return(length);
}	//computeFixedLineLengthOfType

/*!
	@method			configureView()
	
	@discussion		Sets the border and, without a realm, the selection
					colors.
*/
 
protected void configureView()
{
	MOUIRealm realm = this.uiRealm();

	if (realm != null)
	{
		MOHostColorProfileInterface colorProfile = realm.hostContext().colorProfile();

		this.setBorder(new LineBorder(colorProfile.accentForegroundColor()));
	}	//if (realm != null)
	else
	{
		/*
		 * Fall back on a black border and the Swing list selection
		 * colors.
		 */

		UIDefaults defaults = UIManager.getDefaults();

		// Without a realm, Swing's list selection colours are used. With a realm, only the border
		// is set here.
		this.setBorder(new LineBorder(Color.black));

		this.selectionManager().setSelectionForeground(defaults.getColor("List.selectionForeground"));
		this.selectionManager().setSelectionBackground(defaults.getColor("List.selectionBackground"));
	}	//if (realm == null)
}	//configureView

/*!
	@method			createScrollBar()
	
	@discussion		Creates and returns the <code>JScrollBar</code> used to
					indicate scrolling and permit user-scrolling.
	
	@result			<code>javax.swing.JScrollBar</code> instance.
*/
 
protected JScrollBar createScrollBar()
{
	JScrollBar retVal = new JScrollBar(this.adjustmentDirection());

	// An extent of 0 tells the first real layout to seed the extent from the lines that fit.
	retVal.setVisibleAmount(0);

	return(retVal);
}	//createScrollBar

/*!
	@method			getCompletelyVisibleItemInfo()
	
	@discussion		<p>Returns information about the completely displayed
					items in a <code>DisplayedItemInfo</code> instance.
					The first item has index <code>firstItemIndex</code>, and
					<code>pageSize</code> items starting with it are completely
					displayed.</p>

	@result			<code>MOBulkScrollView.DisplayedItemInfo</code> instance.
*/
 
protected DisplayedItemInfo getCompletelyVisibleItemInfo()
{
	// Example with 4 per line and 2.88 lines per page: the page starts as 12 items. A partial
	// first line removes 4 and moves the first index on by 4. A partial last line removes another
	// 4. The floor of 4 × 2 = 8 then restores it to 8.
	DisplayedItemInfo info = new DisplayedItemInfo();

	info.pageSize = this.itemsPerPage();
	info.firstItemIndex = this.getFirstItemIndex();

	int itemsPerLine = this.itemsPerLine();

	if (this.isDisplayingPartialFirstLine())
	{
		info.pageSize -= itemsPerLine;
		info.firstItemIndex += itemsPerLine;
	}	//if (this.isDisplayingPartialFirstLine())

	if (this.isDisplayingPartialLastLine())
		info.pageSize -= itemsPerLine;

	/*
	 * Don't accept a page size that is less than the whole lines per page...
	 */

	int minPageSize = this.itemsPerLine() * ((int) this.linesPerPage());

	// The page is never smaller than the whole lines per page, so paging always moves at least
	// that far.
	if (info.pageSize < minPageSize)
		info.pageSize = minPageSize;

	return(info);
}	//getCompletelyVisibleItemInfo

/*!
	@method			getItemForIndex(int)
	
	@discussion		Gets the item for the index indicated.

	@param			index		The index (0-based) in the model!
	@result			The item returned by the model if available, else nil.
*/
 
protected Object getItemForIndex(int index)
{
	// Unavailable items come back as null instead of an exception.
	try
	{
		return(this.model().getItem(index));
	}	//try
	catch (MOItemUnavailableException iue)
	{
		return(null);
	}	//catch
}	//getItemForIndex

/*!
	@method			getFirstItemIndex()
	
	@discussion		Returns the index in the model of the first item displayed.
	
	@result			Int value indicating the index of the first
					visible item.
*/
 
protected int getFirstItemIndex()
{
	// The knob is truncated. For example, 3.6 at 4 per line gives index 12.
	int sbValue = (int) this.scrollBarKnobValue();

	return(sbValue * this.itemsPerLine());
}	//getFirstItemIndex

/*!
	@method			getFirstCompleteItemIndex()
	
	@discussion		Returns the index of the first item on the line nearest
					to the scroll bar position, rounding the position to
					the nearest whole line.
	
	@result			Int value indicating the index of the first
					complete visible item.
*/
 
protected int getFirstCompleteItemIndex()
{
	// The knob is rounded. For example, 3.6 at 4 per line gives 16, while 3.4 gives 12.
	int sbValue = Math.round(this.scrollBarKnobValue());

	return(sbValue * this.itemsPerLine());
}	//getFirstCompleteItemIndex

/*!
	@method			getIndexOfComponent
	
	@discussion		Encapsulates finding the index of the component
					which is in this view.

	@param			comp		The item whose index we want.
	@result			Zero based index into the items in the model (or
					-1 if it isn't found).
*/
 
protected int getIndexOfComponent(Object comp)
{
	// The index is the position among the ordered renderables, or, when there are none, among the
	// ordered children not counting the scroll bar or companions. The first displayed index is
	// added to that position. For example, position 2 with first index 12 gives 14. This relies on
	// the location order following the model order.
	int retVal = -1,
		count;

	/*
	 * Try getting this from our list of renderable objects.
	 */

	Collection visibleItems = this.renderableItems();

	if ((visibleItems != null) && (visibleItems.size() > 0))
	{
		Iterator iter = visibleItems.iterator();

		for (count = 0; iter.hasNext() && (retVal < 0); count++)
		{
			Object checkItem = iter.next();

			if ((checkItem != null) && checkItem.equals(comp))
				retVal = count;
		}	//for (count = 0; iter.hasNext() && (retVal < 0); count++)
	}	//if (visibleItems != null)
	else
	{
		Component [] comps = this.getComponents();

		/*
		 * Count only the components which aren't required controls.
		 */

		count = 0;
		// A required control is checked before it is skipped in the count. Only the positions of
		// other children are affected by skipping it.
		for (int cnt = 0; (retVal < 0) && (cnt < comps.length); cnt++)
		{
			if (comps[cnt] == comp)
				retVal = count;

			if (!this.isRequiredControl(comps[cnt]))
				count++;
		}	//for (int cnt = 0; (retVal < 0) && (cnt < comps.length); cnt++)
	}	//if ((visibleItems == null) ||
		//    (visibleItems.size() == 0))

	if (retVal >= 0)
	{
		retVal += this.getFirstItemIndex();
	}	//if (retVal >= 0)

	return(retVal);
}	//getIndexOfComponent

/*!
	@method			getLastSelectedItem
	
	@discussion		Returns the last selected item in this view. May
					return nil if nothing is selected.
	
	@result			Object instance or nil.
*/
 
protected Object getLastSelectedItem()
{
	return(this.selectionManager().lastSelectedItem());
}	//getLastSelectedItem

/*!
	@method			getIndexOfLastSelectedItem
	
	@discussion		Returns the index of the most recently selected item in
					this view, if known, or else the index of the selection
					manager's last selected item. May return a negative value
					if nothing is selected.
	
	@result			Int value or a negative value.
*/
 
protected int getIndexOfLastSelectedItem()
{
	// The remembered index wins, so a position kept while hidden is used over the selection
	// manager's item.
	if (this._mostRecentlySelected != null)
		return(this._mostRecentlySelected.getIndex());
	else
		return(this.getIndexOfComponent(this.getLastSelectedItem()));
}	//getIndexOfLastSelectedItem

/*!
	@method			getMostRecentlySelectedItem
	
	@discussion		Returns the last selected item in this view even if the
					view is no longer visible. May return nil if nothing
					was ever selected.
	
	@result			Object instance or nil.
*/
 
protected Object getMostRecentlySelectedItem()
{
	if (this._mostRecentlySelected != null)
		return(this._mostRecentlySelected.getItem());
	else
		return(null);
}	//getMostRecentlySelectedItem

/*!
	@method			getMostRecentlySelectedIndex
	
	@discussion		Returns the index of the last selected item in this view
					even if the view is no longer visible. May return a
					negative value when nothing was ever selected.
	
	@result			Int value or <code>Integer.MIN_VALUE</code>.
*/
 
protected int getMostRecentlySelectedIndex()
{
	// Integer.MIN_VALUE means nothing was remembered. Callers treat any negative value as none.
	if (this._mostRecentlySelected != null)
		return(this._mostRecentlySelected.getIndex());
	else
		return(Integer.MIN_VALUE);
}	//getMostRecentlySelectedIndex

/*!
	@method			setBoundsOfItem
	
	@discussion		Sets the bounds of an item in this view, regardless of
					whether it is a <code>java.awt.Component</code> or an
					<code>MORenderableInterface</code> implementor.

	@param			item		<code>java.awt.Component</code> or
								<code>MORenderableInterface</code> implementor.
	@param			b			Instance of <code>java.awt.Rectangle</code>.
*/
 
protected void setBoundsOfItem(Object item, Rectangle b)
{
	if (componentClass == null)
	{
		componentClass = classForName("java.awt.Component");
	}	//if (componentClass == null)

	if (componentClass.isInstance(item))
		((Component) item).setBounds(b);
	else
	{
		if (renderableClass == null)
		{
			renderableClass = classForName("com.dalnefen.views.MORenderableInterface");
		}	//if (renderableClass == null)

		if (renderableClass.isInstance(item))
		{
			((MORenderableInterface) item).setBounds(this, b);
		}	//if (item instanceof MORenderableInterface)
	}	//if (!(item instanceof java.awt.Component))
}	//setBoundsOfItem

/*!
	@method			getLocationOfItem
	
	@discussion		Gets the location of an item in this view, regardless of
					whether it is a <code>java.awt.Component</code> or an
					<code>MORenderableInterface</code> implementor.
	
	@param			item		<code>java.awt.Component</code> or
								<code>MORenderableInterface</code> implementor.
	@result			A new instance of <code>java.awt.Point</code>.
*/
 
protected Point getLocationOfItem(Object item)
{
	Point retVal;

	if (componentClass == null)
	{
		componentClass = classForName("java.awt.Component");
	}	//if (componentClass == null)

	if (componentClass.isInstance(item))
		retVal = ((Component) item).getLocation();
	else
	{
		if (renderableClass == null)
		{
			renderableClass = classForName("com.dalnefen.views.MORenderableInterface");
		}	//if (renderableClass == null)

		if (renderableClass.isInstance(item))
			retVal = ((MORenderableInterface) item).getBounds(this).getLocation();
		else
			retVal = new Point(0, 0);
	}	//if (!(item instanceof java.awt.Component))

	return(retVal);
}	//getLocationOfItem

/*!
	@method			setLocationOfItem
	
	@discussion		Sets the location of an item in this view, regardless of
					whether it is a <code>java.awt.Component</code> or an
					<code>MORenderableInterface</code> implementor.
	
	@param			item		<code>java.awt.Component</code> or
								<code>MORenderableInterface</code> implementor.
	@param			location	Instance of <code>java.awt.Point</code>.
*/
 
protected void setLocationOfItem(Object item, Point location)
{
	if (componentClass == null)
	{
		componentClass = classForName("java.awt.Component");
	}	//if (componentClass == null)

	if (componentClass.isInstance(item))
		((Component) item).setLocation(location);
	else
	{
		if (renderableClass == null)
		{
			renderableClass = classForName("com.dalnefen.views.MORenderableInterface");
		}	//if (renderableClass == null)

		if (renderableClass.isInstance(item))
		{
			Rectangle bounds = ((MORenderableInterface) item).getBounds(this);

			bounds.setLocation(location);
			((MORenderableInterface) item).setBounds(this, bounds);
		}	//if (item instanceof MORenderableInterface)
	}	//if (!(item instanceof java.awt.Component))
}	//setLocationOfItem

/*!
	@method			getMaximumSizeOfItem
	
	@discussion		Gets the maximum size of an item in this view, regardless of
					whether it is a <code>java.awt.Component</code> or an
					<code>MORenderableInterface</code> implementor.
	
	@param			item		<code>java.awt.Component</code> or
								<code>MORenderableInterface</code> implementor.
	@result			An instance of <code>java.awt.Dimension</code>
					or <code>DEFAULT_MAX_SIZE</code> if it cannot be
					easily determined.
*/
 
protected Dimension getMaximumSizeOfItem(Object item)
{
	Dimension retVal = DEFAULT_MAX_SIZE;

	if (componentClass == null)
	{
		componentClass = classForName("java.awt.Component");
	}	//if (componentClass == null)

	if (componentClass.isInstance(item))
		retVal = ((Component) item).getMaximumSize();
	else
	{
		if (renderableClass == null)
		{
			renderableClass = classForName("com.dalnefen.views.MORenderableInterface");
		}	//if (renderableClass == null)

		if (renderableClass.isInstance(item))
			retVal = ((MORenderableInterface) item).getMaximumSize();
	}	//if (!(item instanceof java.awt.Component))

	return(retVal);
}	//getMaximumSizeOfItem

/*!
	@method			getMinimumSizeOfItem
	
	@discussion		Gets the minimum size of an item in this view, regardless of
					whether it is a <code>java.awt.Component</code> or an
					<code>MORenderableInterface</code> implementor.
	
	@param			item		<code>java.awt.Component</code> or
								<code>MORenderableInterface</code> implementor.
	@result			An instance of <code>java.awt.Dimension</code>
					or <code>DEFAULT_MIN_SIZE</code> if it cannot be
					easily determined.
*/
 
protected Dimension getMinimumSizeOfItem(Object item)
{
	Dimension retVal = DEFAULT_MIN_SIZE;

	if (componentClass == null)
	{
		componentClass = classForName("java.awt.Component");
	}	//if (componentClass == null)

	if (componentClass.isInstance(item))
		retVal = ((Component) item).getMinimumSize();
	else
	{
		if (renderableClass == null)
		{
			renderableClass = classForName("com.dalnefen.views.MORenderableInterface");
		}	//if (renderableClass == null)

		if (renderableClass.isInstance(item))
			retVal = ((MORenderableInterface) item).getMinimumSize();
	}	//if (!(item instanceof java.awt.Component))

	return(retVal);
}	//getMinimumSizeOfItem

/*!
	@method			getRenderDelegates()
	
	@discussion		Returns the <code>Collection</code> of
					<code>MORenderDelegateInterface</code> objects that
					have been added via a previous call to
					<code>addRenderDelegate(MORenderDelegateInterface)</code>,
					creating the collection if necessary.
	
	@result			Instance of <code>java.util.Collection</code>.
*/
 
protected Collection getRenderDelegates()
{
	if (this._renderDelegates == null)
		this._renderDelegates = new ArrayList();

	return(this._renderDelegates);
}	//getRenderDelegates

/*!
	@method			getParentSizeOfType(int, Dimension)
	
	@discussion		Returns the parent size of type <code>sizeTypeCode</code>
					if it has a parent, or <code>defaultSize</code> instead.

	@param			sizeTypeCode
							Int value one of <code>MIN_SIZE_TYPE</code>,
							<code>MAX_SIZE_TYPE</code>, or
							<code>PREF_SIZE_TYPE</code>.
	@param			defaultSize	The value to substitute if there is no
								parent.
  	@result			Instance of <code>java.awt.Dimension</code>.
*/
 
protected Dimension getParentSizeOfType(int sizeTypeCode, Dimension defaultSize)
{
	Dimension retVal = null;
	Container parent = this.getParent();

	// A parent's size usually depends on its children, this view included. The flag makes a nested
	// request from the parent fall back to defaultSize instead of recursing.
	if ((parent != null) && (!this._isGettingParentSize))
	{
		this._isGettingParentSize = true;

		if (sizeTypeCode == PREF_SIZE_TYPE)
			retVal = parent.getPreferredSize();
		else
			if (sizeTypeCode == MAX_SIZE_TYPE)
				retVal = parent.getMaximumSize();
			else
				retVal = parent.getMinimumSize();

		this._isGettingParentSize = false;
	}	//if (parent != null)

	if (retVal == null)
		retVal = defaultSize;

	return(retVal);
}	//getParentSizeOfType

/*!
	@method			getPreferredSizeOfItem
	
	@discussion		Gets the preferred size of an item in this view, regardless of
					whether it is a <code>java.awt.Component</code> or an
					<code>MORenderableInterface</code> implementor.
	
	@param			item		<code>java.awt.Component</code> or
								<code>MORenderableInterface</code> implementor.
	@result			A new instance of <code>java.awt.Dimension</code>,
					falling back on the maximum, minimum or current size.
*/
 
protected Dimension getPreferredSizeOfItem(Object item)
{
	Dimension retVal = null;

	if (componentClass == null)
	{
		componentClass = classForName("java.awt.Component");
	}	//if (componentClass == null)

	if (componentClass.isInstance(item))
		retVal = ((Component) item).getPreferredSize();
	else
	{
		if (renderableClass == null)
		{
			renderableClass = classForName("com.dalnefen.views.MORenderableInterface");
		}	//if (renderableClass == null)

		if (renderableClass.isInstance(item))
			retVal = ((MORenderableInterface) item).getPreferredSize();
	}	//if (!(item instanceof java.awt.Component))

	// getMaximumSizeOfItem() returns null only when the item itself reports null, so the later
	// fallbacks are rarely reached.
	if (retVal == null)
		retVal = this.getMaximumSizeOfItem(item);

	if (retVal == null)
		retVal = this.getMinimumSizeOfItem(item);

	if (retVal == null)
		retVal = this.getSizeOfItem(item);

	// A copy is returned, so callers may change it without touching the item's own Dimension.
	return(new Dimension(retVal));
}	//getPreferredSizeOfItem

/*!
	@method			getSizeOfItem
	
	@discussion		Gets the size of an item in this view, regardless of
					whether it is a <code>java.awt.Component</code> or an
					<code>MORenderableInterface</code> implementor.
	
	@param			item		<code>java.awt.Component</code> or
								<code>MORenderableInterface</code> implementor.
	@result			An instance of <code>java.awt.Dimension</code>
					which will be zero rather than null, should
					it be inaccessible as a bounds.
*/
 
protected Dimension getSizeOfItem(Object item)
{
	Dimension retVal;

	if (componentClass == null)
	{
		componentClass = classForName("java.awt.Component");
	}	//if (componentClass == null)

	if (componentClass.isInstance(item))
		retVal = ((Component) item).getSize();
	else
	{
		if (renderableClass == null)
		{
			renderableClass = classForName("com.dalnefen.views.MORenderableInterface");
		}	//if (renderableClass == null)

		if (renderableClass.isInstance(item))
		{
			retVal = ((MORenderableInterface) item).getBounds(this).getSize();
		}	//if (item instanceof MORenderableInterface)
		else
			retVal = new Dimension(0, 0);
	}	//if (!(item instanceof java.awt.Component))

	return(retVal);
}	//getSizeOfItem

/*!
	@method			setSizeOfItem
	
	@discussion		Sets the size of an item in this view, regardless of
					whether it is a <code>java.awt.Component</code> or an
					<code>MORenderableInterface</code> implementor.
	
	@param			item		<code>java.awt.Component</code> or
								<code>MORenderableInterface</code> implementor.
	@param			size		<code>java.awt.Dimension</code> instance.
*/
 
protected void setSizeOfItem(Object item, Dimension size)
{
	if (componentClass == null)
	{
		componentClass = classForName("java.awt.Component");
	}	//if (componentClass == null)

	if (componentClass.isInstance(item))
		((Component) item).setSize(size);
	else
	{
		if (renderableClass == null)
		{
			renderableClass = classForName("com.dalnefen.views.MORenderableInterface");
		}	//if (renderableClass == null)

		if (renderableClass.isInstance(item))
		{
			Rectangle bounds = ((MORenderableInterface) item).getBounds(this);

			bounds.setSize(size);
			((MORenderableInterface) item).setBounds(this, bounds);
		}	//if (item instanceof MORenderableInterface)
	}	//if (!(item instanceof java.awt.Component))
}	//setSizeOfItem

/*!
	@method			innerBounds
	
	@discussion		Returns the usable bounds within this view's frame (taking
					the border insets into account).
	
	@result			Instance of <code>java.awt.Rectangle</code>.
*/
 
protected Rectangle innerBounds()
{
	Dimension size = this.getSize();
	Border border = this.getBorder();
	Insets insets = MOViewConstants.ZERO_INSETS;

	if (border != null)
		insets = border.getBorderInsets(this);

	// Only border insets are taken off. A view smaller than its border gives negative sizes here,
	// and layout then still fits one item per line.
	return(new Rectangle(insets.left,
							   insets.top,
							   size.width - (insets.left + insets.right),
							   size.height - (insets.top + insets.bottom)));
}	//innerBounds

/*!
	@method			isDisplayingPartialFirstLine
	
	@discussion		Returns <code>true</code> if less than
					<code>1/PARTIAL_LINE_DIVISOR</code> of the first line
					is visible, <code>false</code> otherwise.
					
	@result			<code>true</code> or <code>false</code>.
*/
 
protected boolean isDisplayingPartialFirstLine()
{
	float curIndexFraction = this.scrollBarKnobValue();

	curIndexFraction -= (float) ((int) curIndexFraction);

	float visibleFraction = 1.0f - curIndexFraction,
		  visibleEnoughFraction = 1.0f/PARTIAL_LINE_DIVISOR;

	// The first line counts as partial when less than 1/1.33 ≈ 0.752 of it is visible. For
	// example, knob 3.3 leaves 0.7 visible and is partial, while 3.2 leaves 0.8 and is not.
	if (visibleFraction < visibleEnoughFraction)
		return(true);
	else
		return(false);
}	//isDisplayingPartialFirstLine

/*!
	@method			isDisplayingPartialLastLine
	
	@discussion		Returns whether the last line is partially displayed,
					as noted during the last layout.
	
	@result			<code>true</code> or <code>false</code>.
*/
 
protected boolean isDisplayingPartialLastLine()
{
	return(this._isPartialLastLine);
}	//isDisplayingPartialLastLine

/*!
	@method			isItemAvailableForIndex(int)
	
	@discussion		Returns <code>true</code> if an item is available for the
					index indicated, <code>false</code> otherwise.

	@param			index		The index (0-based) in the model!
	@result			<code>true</code> or <code>false</code>.
*/
 
protected boolean isItemAvailableForIndex(int index)
{
	boolean retVal = false;
	MOBulkScrollModelInterface model = this.model();

	// Only the range is checked. The item itself may still be unavailable.
	if (model != null)
		retVal = ((index >= 0) && (index < model.getItemCount()));

	return(retVal);
}	//isItemAvailableForIndex

/*!
	@method			isRequiredControl
	
	@discussion		Returns <code>true</code> if the object passed in is one
					the view must have (the scroll bar or one of its
					companions), <code>false</code> otherwise.
	
	@param			child		The object to check.
	
	@result			<code>true</code> or <code>false</code>.
*/

 
protected boolean isRequiredControl(Object child)
{
	if (child == null)
		return(false);
	else
		return(child == this.scrollBar() ||
			   child == this.getScrollBarCompanion(SwingConstants.LEADING) ||
			   child == this.getScrollBarCompanion(SwingConstants.TRAILING));
}	//isRequiredControl

/*!
	@method			itemsPerLine()
	
	@discussion		Returns a value indicating how many items fit in one line
					of the view. We determine this value during layout.
	
	@result			Int value indicating how many items fit in one line.
*/

protected int itemsPerLine()
{
	return(this._itemsPerLine);
}	//itemsPerLine

/*!
	@method			setItemsPerLine(int)
	
	@discussion		Sets how many items fit in one line of the view. We
					determine this value during layout.

	@param			itemsPerLine	The new Int value of <code>itemsPerLine</code>.
*/

protected void setItemsPerLine(int itemsPerLine)
{
	this._itemsPerLine = itemsPerLine;
}	//setItemsPerLine

/*!
	@method			linesPerPage()
	
	@discussion		Returns a value indicating how many lines fit in one page
					of the view. It may be a fractional (floating point) value.
	
	@result			Float value indicating how many lines fit on a page.
*/

protected float linesPerPage()
{
	return(this._linesPerPage);
}	//linesPerPage

/*!
	@method			setLinesPerPage(float)
	
	@discussion		Sets the value indicating how many lines fit in one page
					of the view. It may contain a fractional (floating point)
					value. This should only be used internally for book-
					keeping purposes.

	@param			linesPerPage
								The new value.
*/

protected void setLinesPerPage(float linesPerPage)
{
	this._linesPerPage = linesPerPage;
}	//setLinesPerPage

/*!
	@method			itemsPerPage()
	
	@discussion		Returns a value indicating how many items fit in a "page"
					of the view. It is determined by rounding up
					<code>linesPerPage()</code> and multiplying that by
					<code>itemsPerLine()</code>.
	
	@result			Integer value indicating how many items fit on a page.
*/

protected int itemsPerPage()
{
	// Example: 2.88 lines at 4 per line gives ceil(2.88) × 4 = 12.
	int itemsPerLine = this.itemsPerLine();
	float extent = this.linesPerPage();

	/*
	 * NOTE: ceiling incorporates partially displayed items by taking count
	 * of a full line.
	 */

	return((int) (Math.ceil(extent)*itemsPerLine));
}	//itemsPerPage

/*!
	@method			layoutComponentForBounds
	
	@discussion		The main worker during layout; it lays out the
					items of this view based on the position shown in the
					scroll bar.

	@param			innerBounds	<code>java.awt.Rectangle</code> instance
								whose origin, height and width are to be used
								in computing the layout.
	@param			itemCount	Int value with the number of items the model
								gave us. (We use it to set the maximum value of
								the scroll bar as required.)
	@param			calculationOnlyFlag
								Boolean value, <code>true</code> if used merely
								to calculate the size required for layout. If
								set, items are only measured, not sized or
								placed.
	@result			Returns <code>java.awt.Dimension</code> instance holding
					the size needed for the layout.
*/
 
protected Dimension layoutComponentForBounds(Rectangle innerBounds,
											 int itemCount,
											 boolean calculationOnlyFlag)
{
	// Only the size along the scrolled direction is recomputed. The other dimension comes back as
	// given, minus any room reserved for a visible scroll bar. innerBounds itself is narrowed in
	// place for the bar, so the caller's Rectangle changes too.
	Dimension retVal = new Dimension(innerBounds.width, innerBounds.height);
	int adjDir = this.adjustmentDirection(),
		adjPadding = this.lineSpacing();
	Dimension cellSize = this.cellSize();
	int offset = 0,
		fixedPadding = 0;
	boolean isCellSizeFixed = this.isFixedCellSize(),
			isConstantLineSize = true;
	int itemsPerLine = this.itemsPerLine(),
		lineSpacing = this.lineSpacing(),
		maxItemsPerLine = this.maximumItemsPerLine();
	JScrollBar sb = this.scrollBar();
	Dimension sbMin = sb.getMinimumSize();
	int sbPolicy = this.scrollBarPolicy();
	float pageSize = this.scrollBarExtent();
	int startIndex = 0;
	boolean isPartialLastLine = false;

	// The view is detached from the scroll bar model for the whole pass. The knob, extent and
	// maximum set below would otherwise call back into scrollBarValueDidChange() and queue another
	// refresh from inside layout. A pass that only measures stays attached, and it never sets the
	// knob, extent or maximum.
	if (!calculationOnlyFlag)
		sb.getModel().removeChangeListener(this);

	if (adjDir == ADJUST_VERTICALLY)
	{
		int sbarX = innerBounds.x + innerBounds.width,
			sbarY = innerBounds.y,
			sbarWidth = 0,
			sbarHeight = innerBounds.height;

		// Room is reserved for the bar only while it is visible. Otherwise the bar gets zero
		// width, and so do its companions.
		if (sb.isVisible())
		{
			/*
			 * We "reserve" some of the view for the scroll bar.
			 */

			sbarX -= sbMin.width;
			sbarWidth = sbMin.width;
			innerBounds.width -= sbMin.width;
		}	//if (sb.isVisible())

		if (!calculationOnlyFlag)
		{
			Component companion = this.getScrollBarCompanion(SwingConstants.LEADING);

			if (companion != null)
			{
				Dimension prefSize = companion.getPreferredSize();

				// Companions take their preferred length out of the bar's strip. Example: a strip
				// of 400 with 20 px companions at each end leaves the bar at y + 20 with height
				// 360.
				sbarHeight -= prefSize.height;
				sbarY += prefSize.height;
				companion.setBounds(sbarX, innerBounds.y, sbarWidth, prefSize.height);
			}	//if (companion != null)

			companion = this.getScrollBarCompanion(SwingConstants.TRAILING);

			if (companion != null)
			{
				Dimension prefSize = companion.getPreferredSize();

				sbarHeight -= prefSize.height;
				companion.setBounds(sbarX, sbarY + sbarHeight, sbarWidth, prefSize.height);
			}	//if (companion != null)
		}	//if (!calculationOnlyFlag)

		sb.setLocation(sbarX, sbarY);

		if (!calculationOnlyFlag)
			sb.setSize(sbarWidth, sbarHeight);
	}	//if (adjDir == ADJUST_VERTICALLY)
	else
	{
		int sbarX = innerBounds.x,
			sbarY = innerBounds.y + innerBounds.height,
			sbarWidth = innerBounds.width,
			sbarHeight = 0;

		if (sb.isVisible())
		{
			sbarY -= sbMin.height;
			sbarHeight = sbMin.height;
			innerBounds.height -= sbMin.height;
		}	//if (sb.isVisible())

		if (!calculationOnlyFlag)
		{
			Component companion = this.getScrollBarCompanion(SwingConstants.LEADING);

			if (companion != null)
			{
				Dimension prefSize = companion.getPreferredSize();

				sbarWidth -= prefSize.width;
				sbarX += prefSize.width;
				companion.setBounds(innerBounds.x, sbarY, prefSize.width, sbarHeight);
			}	//if (companion != null)

			companion = this.getScrollBarCompanion(SwingConstants.TRAILING);

			if (companion != null)
			{
				Dimension prefSize = companion.getPreferredSize();

				sbarWidth -= prefSize.width;
				companion.setBounds(sbarX + sbarWidth, sbarY, prefSize.width, sbarHeight);
			}	//if (companion != null)
		}	//if (!calculationOnlyFlag)

		sb.setLocation(sbarX, sbarY);

		if (!calculationOnlyFlag)
			sb.setSize(sbarWidth, sbarHeight);
	}	//if (adjDir != ADJUST_VERTICALLY)

	/*
	 * By the time we get here, innerBounds has been adjusted to reflect
	 * the addition of the scroll bar.
	 */

	int fixedIncOffset, adjIncOffset, fixedDirOffset, initialAdjDirOffset,
		minOffset, maxOffset;

	if (adjDir == ADJUST_VERTICALLY)
	{
		// The count of cells across comes from the width left after the scroll bar. Example: width
		// 600, cells 128 and spacing 8 give (600 - 16) / 136 = 4. The result is capped at
		// maximumItemsPerLine() and never falls below 1.
		itemsPerLine = (innerBounds.width - 2*lineSpacing)/(cellSize.width + lineSpacing);

		if (itemsPerLine > maxItemsPerLine)
			itemsPerLine = maxItemsPerLine;

		if (itemsPerLine <= 0)
			itemsPerLine = 1;

		/*
		 * Distribute the remaining room evenly around the cells.
		 */

		int totalCellLen = itemsPerLine * cellSize.width;

		// Spare room is shared evenly between and around the cells. For 4 cells of 128 in 600 px
		// this is (600 - 512) / 5 = 17 px, so cells start at x + 17, x + 162, and so on.
		if (innerBounds.width > totalCellLen)
			fixedPadding = (innerBounds.width - totalCellLen)/(itemsPerLine + 1);

		fixedDirOffset = innerBounds.x;
		initialAdjDirOffset = innerBounds.y + adjPadding;

		minOffset = innerBounds.y;
		maxOffset = innerBounds.y + innerBounds.height;
		fixedIncOffset = cellSize.width;
		adjIncOffset = cellSize.height;
	}	//if (adjDir == ADJUST_VERTICALLY)
	else
	{
		itemsPerLine = ((innerBounds.height - 2*lineSpacing)/(cellSize.height + lineSpacing));

		if (itemsPerLine > maxItemsPerLine)
			itemsPerLine = maxItemsPerLine;

		if (itemsPerLine <= 0)
			itemsPerLine = 1;

		/*
		 * Distribute the remaining room evenly around the cells.
		 */

		int totalCellLen = itemsPerLine * cellSize.height;

		if (innerBounds.height > totalCellLen)
			fixedPadding = (innerBounds.height - totalCellLen)/(itemsPerLine + 1);

		fixedDirOffset = innerBounds.y;
		initialAdjDirOffset = innerBounds.x + adjPadding;

		minOffset = innerBounds.x;
		maxOffset = innerBounds.x + innerBounds.width;
		fixedIncOffset = cellSize.height;
		adjIncOffset = cellSize.width;
	}	//if (adjDir != ADJUST_VERTICALLY)

	Set currentlyVisibleItems = null;
	Set itemsToAdd = null;

	if (!calculationOnlyFlag)
	{
		List visItems = this.getVisibleItems();

		currentlyVisibleItems = new HashSet(visItems);
		itemsToAdd = new LinkedHashSet(currentlyVisibleItems.size() + 2);
		// The ordering caches are sorted by item position, so they are dropped before anything
		// moves. A TreeSet whose elements change position can no longer be searched reliably.
		this.clearVisibleItemOrderCache();

		// itemsPerLine is stored before the pass because setScrollBarExtent() and the knob
		// conversions below read it through itemsPerLine().
		this.setItemsPerLine(itemsPerLine);
		// Layout starts from the index stored by scrollBarValueDidChange(), not from the bar, so
		// that index has to be updated before a refresh is queued.
		startIndex = this.scrolledToFirstItemIndex();
	}	//if (!calculationOnlyFlag)

	/*
	 * The layout pass is repeated when startIndex has to be moved back
	 * so that no empty lines are shown past the end of the model.
	 */

	boolean performLayoutFlag;
	float numberOfLines = 0;
	int adjDirOffset,
		curIndex;

	do
	{
		/*
		 * Reset our state and make sure we get the correct starting
		 * offset!
		 */

		int lineSize = adjIncOffset;

		adjDirOffset = initialAdjDirOffset;
		curIndex = startIndex;

		// The fractional part of the knob shifts the first line partly out of view. For example,
		// knob 3.25 with 128 px lines moves every line up by 32 px, so an offset of 8 becomes -24.
		float curIndexFraction = this.scrollBarKnobValue();

		curIndexFraction -= (float) ((int) curIndexFraction);
		adjDirOffset -= curIndexFraction * adjIncOffset;

		performLayoutFlag = false;

		if (!calculationOnlyFlag)
		{
			this.quadrantFinder().removeAllQuadrants();
			itemsToAdd.clear();

			// The first real layout finds an extent of 0, set by createScrollBar(), and seeds it
			// from the whole lines that fit. setScrollBarExtent() also sizes the unknown item pool
			// before any placeholders are allocated.
			if ((this.scrollBarExtent() == 0.0f) && isCellSizeFixed)
				this.setScrollBarExtent((maxOffset - initialAdjDirOffset)/(lineSize + adjPadding));
		}	//if (!calculationOnlyFlag)

		// A real layout keeps adding lines past the end of the model until the view is full, so
		// numberOfLines also counts empty lines and the start can be pulled back below. A
		// measuring pass stops at the last item, so the returned size covers only the content.
		for (; (adjDirOffset < maxOffset) && ((curIndex < itemCount) || !calculationOnlyFlag);
				adjDirOffset += lineSize + adjPadding)
		{
			/*
			 * Lay out this line starting at <code>fixedDirOffset</code>.
			 * If an item turns out larger than the current line size, the
			 * line size grows and the line is laid out again.
			 */

			int lineIndex = curIndex;
			boolean lineSizeChanged;

			// A line is laid out again whenever one of its items is taller (or wider,
			// horizontally) than the current line size. lineSize only grows and lives for the
			// whole pass, so every later line is at least as large. This loop ends once no item
			// exceeds it.
			do
			{
				/*
			 	 * Reset the initial offset so we're back where we started.
			 	 */

				offset = fixedDirOffset + fixedPadding;
				lineSizeChanged = false;
				curIndex = lineIndex;

				for (int cnt = 0;
						(curIndex < itemCount) && (cnt < itemsPerLine);
						cnt++)
				{
					Object item = this.getItemForIndex(curIndex);

					// An index whose item is not yet available gives null. Its slot is skipped,
					// but the index and offset still advance, so a gap is left where it belongs.
					if (item != null)
					{
						int orgOffset = offset;
						Point itemLoc = this.getLocationOfItem(item);
						Dimension itemSize = null;

						/*
						 * Now calculate this object's size.
						 */

						if (isCellSizeFixed)
						{
							if (!calculationOnlyFlag)
							{
								/*
								 * We size the item to exactly match the cell.
								 */

								this.sizeItemToFitCell(item);
							}	//if (!calculationOnlyFlag)

							itemSize = this.getSizeOfItem(item);
						}	//if (isCellSizeFixed)
						else
						{
							/*
							 * We obtain the preferred size, and set the space
							 * available to allow this much room.
							 */

							int extraSpace = (fixedIncOffset + fixedPadding*2) -
															   lineSpacing*2;

							// Variable-size items take the cell width plus both paddings minus
							// both spacings in the fixed direction. With 128, 17 and 8 that is 146
							// px. The offset moves back by 17 - 8 = 9 px to match.
							// getPreferredSizeOfItem() returns a copy, so the item's own size is
							// not altered here.
							itemSize = this.getPreferredSizeOfItem(item);
							if (adjDir == ADJUST_VERTICALLY)
								itemSize.width = extraSpace;
							else
								itemSize.height = extraSpace;

							offset -= fixedPadding - lineSpacing;
						}	//if (!isCellSizeFixed)

						if (adjDir == ADJUST_VERTICALLY)
						{
							if (itemSize.height > lineSize)
							{
								lineSize = itemSize.height;
								lineSizeChanged = true;
							}	//if (itemSize.height > lineSize)
							else
							{
								// Items smaller than the cell are centred. For example, a 100 px
								// item in a 128 px cell moves 14 px along the line.
								Point loc = new Point(offset, adjDirOffset);

								/*
								 * Center as required.
								 */

								if (itemSize.width < cellSize.width)
									loc.x += (cellSize.width/2) - (itemSize.width/2);

								if (itemSize.height < lineSize)
									loc.y += (lineSize/2) - (itemSize.height/2);

								itemLoc = loc;
							}	//if (itemSize.height <= lineSize)
						}	//if (adjDir == ADJUST_VERTICALLY)
						else
							if (itemSize.width > lineSize)
							{
								lineSize = itemSize.width;
								lineSizeChanged = true;
							}	//if (itemSize.width > lineSize)
							else
							{
								Point loc = new Point(adjDirOffset, offset);

								/*
								 * Center as required.
								 */

								if (itemSize.height < cellSize.height)
									loc.y += (cellSize.height/2) - (itemSize.height/2);

								if (itemSize.width < lineSize)
									loc.x += (lineSize/2) - (itemSize.width/2);

								itemLoc = loc;
							}	//if (itemSize.width <= lineSize)

						if (!calculationOnlyFlag)
						{
							this.setBoundsOfItem(item, new Rectangle(itemLoc, itemSize));
							this._addQuadrantForItem(item);
							itemsToAdd.add(item);
						}	//	if (!calculationOnlyFlag)

						/*
						 * Restore the offset this item started at.
						 */

						offset = orgOffset;
					}	//if (item != null)

					curIndex++;

					/*
					 * Offset for the next item's insertion.
					 */

					offset += (fixedIncOffset + fixedPadding);
				}	//for (int cnt = ...)

				isConstantLineSize = isConstantLineSize && !lineSizeChanged;
			} while (lineSizeChanged);

			// The partial-line test below is rewritten on every line, so the last line laid out
			// decides it. With more than one item per line, a line is partial when less than
			// 1/1.33 of its size fits. For 128 px cells that means the first 96 px do not fit.
			// With one item per line, any cut-off counts.
			numberOfLines++;

			/*
			 * Are we going to draw a partial line?
			 */

			if (itemsPerLine > 1)
				isPartialLastLine = (adjDirOffset +
					((int) (adjIncOffset/PARTIAL_LINE_DIVISOR))) > maxOffset;
			else
				isPartialLastLine = (adjDirOffset + adjIncOffset) > maxOffset;
		}	//for (; adjDirOffset < maxOffset ...)

		// With fixed or constant-size lines, the counted lines are replaced by the whole lines
		// that fit. Example: 400 px at y 0 with spacing 8 and 128 px cells gives (400 - 8) / 136 =
		// 2, so a partly shown line does not count toward the extent.
		if (isCellSizeFixed || isConstantLineSize)
			numberOfLines = (maxOffset - initialAdjDirOffset)/(lineSize + adjPadding);

		/*
		 * If the view would extend past the end of the model, move the
		 * start back by whole lines and lay out again.
		 */

		int viewItemCount = (int) (itemsPerLine * numberOfLines);

		// If the lines in view would run past the end of the model, the start moves back by whole
		// lines and the pass repeats. Example with 10 items, 4 per line, 2 whole lines and start
		// 8: 6 extra spaces give 1 line back, so the start becomes 4. The next pass gives 2 extra
		// spaces, 0 lines, and the loop ends.
		if ((startIndex + viewItemCount) > itemCount)
		{
			int lastStartIndex = startIndex,
				extraSpaces = (startIndex + viewItemCount) - itemCount,
				extraLines = (int) Math.ceil(extraSpaces/itemsPerLine);

			startIndex -= extraLines*itemsPerLine;
			if (startIndex < 0)
				startIndex = 0;

			if (!calculationOnlyFlag)
				this.setScrollBarKnobValue((float) (startIndex/itemsPerLine));

			// startIndex only decreases and stops at 0, so the pass repeats only while it actually
			// moves, and the loop always ends.
			performLayoutFlag = startIndex != lastStartIndex;
		}	//if ((startIndex + viewItemCount) > itemCount)

	} while (performLayoutFlag);

	if (!calculationOnlyFlag)
	{
		this.setDisplayingPartialLastLine(isPartialLastLine);

		/*
		 * We remove all unused items, i.e. the complement of
		 * <code>itemsToAdd</code>.
		 */

		HashSet itemsToRemove = new HashSet(currentlyVisibleItems);

		// itemsToRemove is what was shown before and was not placed in this pass. Companions
		// appear in the visible list, but removeVisibleItem() leaves required controls in place.
		itemsToRemove.removeAll(itemsToAdd);

		// When nothing stays (including when nothing was shown before), everything is cleared at
		// once. This also drops every quadrant and, with a renderer, every renderable before the
		// new items are added back.
		if (itemsToRemove.size() != currentlyVisibleItems.size())
		{
			/*
			 * Some items stay; remove only the others.
			 */

			for (Iterator iter = itemsToRemove.iterator(); iter.hasNext();)
				this.removeVisibleItem(iter.next());
		}	//if (itemsToRemove.size() != currentlyVisibleItems.size())
		else
		{
			/*
			 * Nothing stays, so remove everything.
			 */

			this.removeAllVisibleItems();
		}	//if (itemsToRemove.size() == currentlyVisibleItems.size())

		/*
		 * Now add the newly visible items to the view.
		 */

		Object [] addItems = itemsToAdd.toArray();

		// The array was taken before this removal, so each new item keeps its position in layout
		// order. That position serves as its z-order index. addVisibleItemAtIndex() appends when
		// the position exceeds the child count.
		itemsToAdd.removeAll(currentlyVisibleItems);
		for (int cnt = 0; cnt < addItems.length; cnt++)
		{
			Object item = addItems[cnt];

			if (itemsToAdd.contains(item))
				this.addVisibleItemAtIndex(item, cnt);
		}	//for (int cnt = 0; cnt < addItems.length; cnt++)

		// curIndex is one past the last index reached and never passes itemCount. An empty model
		// therefore records a count of 0.
		this.setDisplayedItemRange(startIndex, curIndex - 1);

		/*
		 * Determine how many lines there are in the entire model.
		 */

		float maxValue = ((float) itemCount)/itemsPerLine;

		// A last line that is only partly filled still counts as a line. For example, 10 items at
		// 4 per line is 2.5, counted as 3, which makes the maximum 300 with factor 100.
		if (maxValue != ((int) maxValue))
			maxValue += 1;

		this.setScrollBarMaximumValue((int) maxValue);
		// The page is measured in cell-sized lines, not grown line sizes, and may be fractional.
		// For example, (400 - 8) / 136 ≈ 2.88.
		float linesPerPage = ((float) (maxOffset - initialAdjDirOffset))/(adjIncOffset + adjPadding);
		this.setLinesPerPage(linesPerPage);

		// The extent is the number of lines counted above. With fixed cells this is whole lines
		// only, so block increments step by whole lines.
		this.setScrollBarExtent(numberOfLines);

		// While the knob is being dragged, the model is not asked to prepare items. _needsPrep
		// makes scrollBarValueDidChange() refresh once more when the drag ends, and that refresh
		// prepares the final range.
		if (!sb.getValueIsAdjusting())
		{
			_needsPrep = false;
			this.prepareToRetrieveItemsFromIndex(startIndex, curIndex - 1);
		}	//if (!sb.getValueIsAdjusting())
		else
		{
			_needsPrep = true;
		}	//if (sb.getValueIsAdjusting())

		/*
		 * Remove any components waiting on the invisible list.
		 */

		this.removeInrenderableItems();

		/*
		 * Should we try to show the scroll bar or not?
		 */

		if ((sbPolicy == SCROLLBAR_ALWAYS) ||
			((sbPolicy == SCROLLBAR_AS_NEEDED) &&
			 (sb.getMaximum() > sb.getVisibleAmount())))
		{
			// Showing or hiding the bar changes the room reserved for it, so layout runs again.
			// The second run finds the bar already in the wanted state and does not recurse
			// further.
			if (!sb.isVisible())
			{
				sb.setVisible(true);
				this.doLayout();
			}	//if (!sb.isVisible())
		}	//if the scroll bar should be shown
		else
			if (sb.isVisible())
			{
				sb.setVisible(false);
				this.doLayout();
			}	//if (sb.isVisible())

		if (!calculationOnlyFlag)
		{
			/*
			 * Reattach ourself as listener to the scroll bar's model.
			 */

			BoundedRangeModel sBarModel = sb.getModel();

			// Removing before adding means the view is registered on the scroll bar model exactly
			// once. This holds however the pass ended.
			sBarModel.removeChangeListener(this);
			sBarModel.addChangeListener(this);
		}	//if (!calculationOnlyFlag)
	}	//if (!calculationOnlyFlag)

	// In the scrolled direction the result is how far the lines reached from the origin. This
	// includes the spacing after the last line.
	if (adjDir == ADJUST_VERTICALLY)
		retVal.height = adjDirOffset - innerBounds.y;
	else
		retVal.width = adjDirOffset - innerBounds.x;

	return(retVal);
}	//layoutComponentForBounds

/*!
	@method			prepareToRetrieveItemsFromIndex
	
	@discussion		We forward this to our model.
	
	@param			startIndex	Int value, always positive or zero.
	@param			lastIndex	Int value.
*/

protected void prepareToRetrieveItemsFromIndex(int startIndex, int lastIndex)
{
	MOBulkScrollModelInterface model = this.model();

	// Example: indexes 12 to 23 ask for 12 items with a page of itemsPerPage(). An empty model
	// passes 0 to -1, which is a count of 0.
	model.prepareItemsForDisplay(startIndex,
								 lastIndex,
								 this.itemsPerPage(),
								 (lastIndex - startIndex) + 1);
}	//prepareToRetrieveItemsFromIndex

/*!
	@method			quadrantFinder
	
	@discussion		Returns the quadrant finder we use to find items by
					location.
	
	@result			Returns an <code>MOQuadrantFinder</code> instance.
*/

protected MOQuadrantFinder quadrantFinder()
{
	if (this._quadrantFinder == null)
		this._quadrantFinder = new MOQuadrantFinder();

	return(this._quadrantFinder);
}	//quadrantFinder

/*!
	@method			refresh()
	
	@discussion		Enqueues our refresher unless one is already pending. 
*/
 
protected void refresh()
{
	// At most one refresher is queued at a time. Further refresh requests before it runs are
	// absorbed.
	if (!this._refresher.isPending())
	{
		this._refresher.setPending(true);
		SwingUtilities.invokeLater(this._refresher);
	}	//if (!this._refresher.isPending())
}	//refresh

/*!
	@method			scrollBarKnobValue
	
	@discussion		Returns the scroll bar value divided by
					<code>scrollBarFactor()</code>, i.e. the (possibly
					fractional) line at the leading edge of the view.
	
	@result			float value.
*/

protected float scrollBarKnobValue()
{
	return(((float) this.scrollBar().getValue())/this.scrollBarFactor());
}	//scrollBarKnobValue

/*!
	@method			setScrollBarKnobValue
	
	@discussion		Sets the <code>scrollBarKnobValue()</code>, i.e. the
					(possibly fractional) line at the leading edge of the
					view.

	@param			value		float value (<code>0 <= value</code>).
*/

protected void setScrollBarKnobValue(float value)
{
	this.scrollBar().setValue(Math.round(value*this.scrollBarFactor()));
}	//setScrollBarKnobValue

/*!
	@method			scrollBarMaximumValue
	
	@discussion		Returns the scroll bar maximum divided by
					<code>scrollBarFactor()</code>.
	
	@result			float value.
*/

protected float scrollBarMaximumValue()
{
	return(((float) this.scrollBar().getMaximum())/this.scrollBarFactor());
}	//scrollBarMaximumValue

/*!
	@method			setScrollBarMaximumValue
	
	@discussion		Sets the <code>scrollBarMaximumValue()</code>.

	@param			value		<code>float</code> value, which is multiplied
								by the <code>scrollBarFactor()</code>, rounded
								downward, and used as the argument to the
								<code>setMaximum()</code> scroll bar method.
*/

protected void setScrollBarMaximumValue(float value)
{
	// Example: 3 lines at factor 100 gives a maximum of 300.
	this.scrollBar().setMaximum((int) (value*this.scrollBarFactor()));
}	//setScrollBarMaximumValue

/*!
	@method			scrollBarExtent
	
	@discussion		Returns the visible amount of the scroll bar divided
					by <code>scrollBarFactor()</code>.
	
	@result			float value.
*/

protected float scrollBarExtent()
{
	return(((float) this.scrollBar().getVisibleAmount())/this.scrollBarFactor());
}	//scrollBarExtent

/*!
	@method			setScrollBarExtent
	
	@discussion		Sets the <code>scrollBarExtent()</code>.

	@param			value		<code>float</code> value, which is multiplied
								by the <code>scrollBarFactor()</code>, rounded
								downward, and used as both the block increment
								and the visible amount of the scroll bar. It
								also sizes the unknown item pool, if any.
*/

protected void setScrollBarExtent(float value)
{
	JScrollBar sb = this.scrollBar();
	MOComponentPool pool = this.unknownItemPool();

	// A negative extent is treated as 0.
	if (value < 0.0f)
		value = 0.0f;

	// The pool holds one page of placeholders. For example, 2.88 lines at 4 per line gives 11.
	if (pool != null)
		pool.setPoolSize((int) (value*this.itemsPerLine()));

	// Example: 2.88 lines at factor 100 gives 288. The same value serves as block increment and
	// visible amount, so a block click moves one page.
	int extent = (int) (value*this.scrollBarFactor());
	sb.setBlockIncrement(extent);
	sb.setVisibleAmount(extent);
}	//setScrollBarExtent

/*!
	@method			scrollBarValueDidChange()
	
	@discussion		Responds to the user scrolling or some other action taken
					that causes the scroll bar to adjust.
*/
 
protected void scrollBarValueDidChange()
{
	boolean shouldRefresh = false;
	int itemsPerLine = this.itemsPerLine();
	float scrolledToLine = this.scrollBarKnobValue(),
		  curLine = ((float) this.scrolledToFirstItemIndex())/itemsPerLine;

	if (scrolledToLine != curLine)
	{
		/*
		 * Our location has changed!
		 */

		int scrolledToItem = ((int) this.scrollBarKnobValue())*itemsPerLine,
			curItemScrollPos = this.scrolledToFirstItemIndex();

		// The stored index is always a line start. For example, knob 2.5 at 4 per line gives item
		// 8, so a scroll within a line keeps the index and only repaints.
		if (curItemScrollPos != scrolledToItem)
			this.setScrolledToFirstItemIndex(scrolledToItem);

		shouldRefresh = true;
	}	//if (scrolledToLine != curLine)
	else
		if ((!this.scrollBar().getValueIsAdjusting()) && _needsPrep)
		{
			// Releasing a drag on the same line changes only the adjusting flag, which still fires
			// a change event. This branch then gives the pending preparation its refresh.
			shouldRefresh = true;
		}	//if (!this.scrollBar().getValueIsAdjusting() && _needsPrep)

	if (shouldRefresh)
	{
		this.invalidate();
		this.refresh();
	}	//if (shouldRefresh)
}	//scrollBarValueDidChange

/*!
	@method			setDisplayedItemRange
	
	@discussion		Maintains information about the first index displayed
					and the number of items displayed up to the last index.
*/

protected void setDisplayedItemRange(int firstIndex, int lastIndex)
{
	this._firstDisplayedIndex = firstIndex;
	// Example: 12 to 23 gives 12 items. A last index one below the first gives 0.
	this._displayedItemCount = lastIndex - firstIndex + 1;
}	//setDisplayedItemRange

/*!
	@method			setDisplayingPartialLastLine
	
	@discussion		Indicates whether the last line is only partially
					displayed or not.

	@param			isPartial	<code>true</code> or <code>false</code>.
*/

protected void setDisplayingPartialLastLine(boolean isPartial)
{
	this._isPartialLastLine = isPartial;
}	//setDisplayingPartialLastLine

/*!
	@method			setMostRecentlySelectedItem
	
	@discussion		Sets the most recently selected item.

	@param			itemInfo	Instance of
								<code>MOBulkScrollView.SelectedItemInfo</code>.
*/

protected void setMostRecentlySelectedItem(SelectedItemInfo itemInfo)
{
	this._mostRecentlySelected = itemInfo;
}	//setMostRecentlySelectedItem

/*!
	@method			setScrolledToFirstItemIndex
	
	@discussion		Sets the first item we were scrolled to. This should be
					set only after the scroll bar has changed!

	@param			index		Int value, greater or equal to zero.
*/

protected void setScrolledToFirstItemIndex(int index)
{
	this._scrolledToFirstItemIndex = index;
}	//setScrolledToFirstItemIndex

/*!
	@method			setSelectionManager
	
	@discussion		Sets the manager we need to select in our view.

	@param			selMgr		<code>MOSelectionManager</code>
								instance.
*/

protected void setSelectionManager(MOSelectionManager selMgr)
{
	// Setting the same manager again does nothing. A replaced manager loses this view's listener
	// and its realm.
	if (selMgr != this._selectionManager)
	{
		if (this._selectionManager != null)
		{
			this._selectionManager.removeSelectionListener(this._selectionListener);
			this._selectionManager.setUIRealm(null);
		}	//	if (this._selectionManager != null)

		this._selectionManager = selMgr;

		if (selMgr != null)
		{
			selMgr.setUIRealm(this.uiRealm());

			/*
			 * We listen for any kind of selection change.
			 */

			selMgr.addSelectionListener(this._selectionListener);
		}	//	if (selMgr != null)
	}	//	if (selMgr != this._selectionManager)
}	//	setSelectionManager

/*!
	@method			sizeItemToFitCell
	
	@discussion		Resizes the item to <code>cellSize()</code>.

	@param			item		<code>java.awt.Component</code> or
								<code>MORenderableInterface</code> implementor
								to resize.
*/

protected void sizeItemToFitCell(Object item)
{
	Dimension cellSize = this.cellSize();
	// The result always equals cellSize().
	Dimension itemSize = new Dimension(this.getPreferredSizeOfItem(item));

	itemSize.width = cellSize.width;
	itemSize.height = cellSize.height;

	this.setSizeOfItem(item, itemSize);
}	//sizeItemToFitCell

/*!
	@method			unknownItemPool()
	
	@discussion		Returns the unknown item pool we use to allocate and
					release components generated by the unknown item factory.
	
	@result			Returns an <code>MOComponentPool</code> instance.
*/

protected MOComponentPool unknownItemPool()
{
	return(this._unknownItemPool);
}	//unknownItemPool

/*!
	@method			addVisibleItem(Object)
	
	@discussion		Adds the object passed in as a visible item. We add the
					item either as a component or to the renderables
					collection, depending on whether the item is an
					<code>MORenderableInterface</code> implementor.

	@param			item		<code>java.awt.Component</code> or
								<code>MORenderableInterface</code> implementor.
*/

protected void addVisibleItem(Object item)
{
	this.addVisibleItemAtIndex(item, -1);
}	//addVisibleItem

/*!
	@method			addVisibleItemAtIndex(Object, int)
	
	@discussion		Adds the object passed in as a visible item. We add the
					item either as a component or to the renderables
					collection, depending on whether the item is an
					<code>MORenderableInterface</code> implementor. If
					the index specified is not negative and not greater than
					the component count, we add it at that position.
					
	@param			item		<code>java.awt.Component</code> or
								<code>MORenderableInterface</code> implementor.
	@param			index		Int value indicating the position in the
								z-order of the object.
*/

protected void addVisibleItemAtIndex(Object item, int index)
{
	if (renderableClass == null)
	{
		renderableClass = classForName("com.dalnefen.views.MORenderableInterface");
	}	//if (renderableClass == null)

	if (renderableClass.isInstance(item))
	{
		if (this.renderer() == null)
			throw new MOMissingRendererError("Could not render the object, " +
							item + ", because no renderer has been defined for the view.");

		// Re-adding a renderable moves it to the end, and the ordered cache is rebuilt on next
		// use.
		this._cachedOrderedRenderables.clear();
		this._renderables.remove(item);
		this._renderables.add(item);
		this._addQuadrantForItem(item);
	}	//if (item instanceof MORenderableInterface)
	else
	{
		Component comp = (Component) item;

		if (comp.getParent() != this)
		{
			/*
			 * We may place the item at a particular z-order.
			 */

			if ((index < 0) || (index > this.getComponentCount()))
				this.add(comp);
			else
				this.add(comp, index);

			this._addQuadrantForItem(item);
		}	//if (comp.getParent() != this)
		else
		{
			// A child that is already present only leaves the invisible list.
			this._invisibleComponentList.remove(item);
		}	//if (comp.getParent() == this)
	}	//if (!(item instanceof MORenderableInterface))
}	//addVisibleItemAtIndex

/*!
	@method			clearVisibleItemOrderCache
	
	@discussion		Clears our ordered component and renderable item caches.
*/

protected void clearVisibleItemOrderCache()
{
	this._cachedOrderedComponents.clear();
	this._cachedOrderedRenderables.clear();
}	//clearVisibleItemOrderCache

/*!
	@method			getVisibleItems()
	
	@discussion		Returns a <code>List</code> of the items displayed as a
					result of the last layout.
	
	@result			<code>java.util.List</code> instance.
*/

protected List getVisibleItems()
{
	LinkedList retVal = new LinkedList();

	if (this._renderables.size() > 0)
	{
		retVal.addAll(this._renderables);
	}	//if (this._renderables.size() > 0)

	if (this.getComponentCount() > 0)
	{
		// Companions are included here. Only the scroll bar is left out.
		Component [] comps = this.getComponents();

		for (int cnt = 0; cnt < comps.length; cnt++)
			if (!comps[cnt].equals(this.scrollBar()))
				retVal.add(comps[cnt]);
	}	//if (this.getComponentCount() > 0)

	return(retVal);
}	//getVisibleItems

/*!
	@method			shouldPaint(Graphics)
	
	@discussion		Should be called at the start of a paint operation, this
					returns <code>false</code> when we shouldn't paint this
					panel.

	@param			g			Instance of <code>java.awt.Graphics</code>.
	
	@result			<code>true</code> or <code>false</code>.
*/

protected boolean shouldPaint(Graphics g)
{
	if (!this.isVisible())
		return(false);
	else
		if ((this.getWidth() <= 1) || (this.getHeight() <= 1))
			return(false);
		else
			return(true);
}	//shouldPaint

/*!
	@method			shouldPaintVisibleItem(Object)
	
	@discussion		Returns <code>true</code> if the visible item should be
					painted, <code>false</code> if not. Components are
					painted only when they are visible.

	@param			item		<code>java.awt.Component</code> or
								<code>MORenderableInterface</code> implementor.
	
	@result			<code>true</code> or <code>false</code>.
*/

protected boolean shouldPaintVisibleItem(Object item)
{
	boolean retVal = true;

	if (componentClass == null)
		componentClass = classForName("java.awt.Component");

	if (componentClass.isInstance(item))
		retVal = ((Component) item).isVisible();

	return(retVal);
}	//shouldPaintVisibleItem

/*!
	@method			paintRenderDelegates(Graphics)
	
	@discussion		Allows each render delegate
					(<code>MORenderDelegateInterface</code> implementor)
					to do its rendering.

	@param			g			Instance of <code>java.awt.Graphics</code>.
*/

protected void paintRenderDelegates(Graphics g)
{
	if ((this._renderDelegates != null) && (this._renderDelegates.size() > 0))
	{
		Iterator iter = this._renderDelegates.iterator();

		while (iter.hasNext())
		{
			MORenderDelegateInterface renderer = (MORenderDelegateInterface) iter.next();

			renderer.paint(this, g, null);
		}	//while (iter.hasNext())
	}	//if (this._renderDelegates.size() > 0)
}	//paintRenderDelegates

/*!
	@method			paintVisibleItems(Graphics)
	
	@discussion		Paints the <code>MORenderableInterface</code> items we
					contain using our renderer. Components are painted by our
					superclass.

	@param			g			Instance of <code>java.awt.Graphics</code>.
*/

protected void paintVisibleItems(Graphics g)
{
	/*
	 * Paint the items for which we have no component.
	 */

	MOObjectRendererInterface renderer = this.renderer();
	// The clip limits which renderables are painted. Without a clip, every renderable is painted.
	Rectangle clipBounds = g.getClipBounds();

	if (renderer != null)
	{
		Component lastRenderComp = null;
		Iterator iter = this.renderableItems().iterator();
		int cnt = 0;

		while (iter.hasNext())
		{
			MORenderableInterface item = (MORenderableInterface) iter.next();

			if (this.shouldPaintVisibleItem(item))
			{
				Rectangle bounds = item.getBounds(this);

				if ((clipBounds == null) || (bounds.intersects(clipBounds)))
				{
					// One renderer component may serve many items. It is moved into the host frame
					// only when a different component is returned.
					Component renderComp = renderer.getObjectRendererComponent(this, item, cnt);

					if (renderComp != lastRenderComp)
					{
						if (lastRenderComp != null)
							this._rendererWindow.remove(lastRenderComp);

						this._rendererWindow.add(renderComp);
						// The Graphics below is translated to the item's bounds, so the component
						// is painted at its own origin.
						renderComp.setLocation(0, 0);
						lastRenderComp = renderComp;
					}	//if (renderComp != lastRenderComp)

					renderComp.setSize(bounds.getSize());
					renderComp.setForeground(item.getForeground());
					renderComp.setBackground(item.getBackground());

					/*
					 * Validate the renderer component so it is laid out
					 * for its new size before painting.
					 */
					renderComp.validate();
					renderComp.paint(g.create(bounds.x,
										    bounds.y,
										    bounds.width,
										    bounds.height));
				}	//if (bounds.intersects(clipBounds))
			}	//if (this.shouldPaintVisibleItem(item))

			// The counter follows every renderable, painted or not, so the renderer sees each
			// item's position in the ordered collection.
			cnt++;
		}	//while (iter.hasNext())

		// The host frame holds no renderer component between paints.
		if (lastRenderComp != null)
			this._rendererWindow.remove(lastRenderComp);
	}	//if (renderer != null)
}	//paintVisibleItems

/*!
	@method			removeAllVisibleItems()
	
	@discussion		Removes all visible items. Call this (or
					<code>removeVisibleItem()</code>) instead of simply
					calling <code>remove(Component)</code> or
					<code>remove(int)</code>, because otherwise the quadrants
					and renderables will not be reset.
*/

protected void removeAllVisibleItems()
{
	Component [] children = this.getComponents();

	// Quadrants are cleared first, because removed components are not reinserted individually.
	this.quadrantFinder().removeAllQuadrants();

	for (int incr = 0; incr < children.length; incr++)
	{
		this.removeVisibleItem(children[incr]);
	}	//for (int incr = 0; incr < children.length; incr++)

	/*
	 * If we have a renderer, we also clear the collection of objects we
	 * have been rendering lest we end up displaying them again!
	 */

	if (this.renderer() != null)
	{
		// Without a renderer there are no renderables to clear.
		this._cachedOrderedRenderables.clear();
		this._renderables.clear();
	}	//if (this.renderer() != null)
}	//removeAllVisibleItems

/*!
	@method			removeInrenderableItems()
	
	@discussion		Removes the components on the invisible component list
					from this view and empties the list.
*/

protected void removeInrenderableItems()
{
	for (Iterator iterator = this._invisibleComponentList.iterator(); iterator.hasNext();)
	{
		Component comp = (Component) iterator.next();

		this.remove(comp);
		// The iterator removes the entry, so the list is not changed behind its back.
		iterator.remove();
	}	//for (Iterator iterator = ...)
}	//removeInrenderableItems

/*!
	@method			removeVisibleItem(Object)
	
	@discussion		Removes the object passed in as a visible item, along
					with its quadrant. Required controls are not removed.

	@param			item		<code>java.awt.Component</code> or
								<code>MORenderableInterface</code> implementor.
*/

protected void removeVisibleItem(Object item)
{
	// The quadrant is removed first, while the item still has the bounds it was registered with.
	this._removeQuadrantForItem(item);

	if (renderableClass == null)
	{
		renderableClass = classForName("com.dalnefen.views.MORenderableInterface");
	}	//if (renderableClass == null)

	if (renderableClass.isInstance(item))
	{
		this._cachedOrderedRenderables.clear();
		this._renderables.remove(item);
	}	//if (item instanceof MORenderableInterface)
	else
		if (!this.isRequiredControl(item))
			this.remove((Component) item);
}	//removeVisibleItem

/*!
	@method			renderableItems
	
	@discussion		Returns our <code>MORenderableInterface</code> items,
					ordered by location.

	@result			An instance of <code>java.util.Collection</code>.
*/

protected Collection renderableItems()
{
	// An empty cache is rebuilt from the renderables in location order.
	if (this._cachedOrderedRenderables.size() == 0)
	{
		if (this._renderables.size() > 0)
			this._cachedOrderedRenderables.addAll(this._renderables);
	}	//if (this._cachedOrderedRenderables.size() == 0)

	return(this._cachedOrderedRenderables);
}	//renderableItems

/*!
	@method			visibleItemCount
	
	@discussion		Returns the number of visible items.

	@result			Int value.
*/

protected int visibleItemCount()
{
	int retVal = 0;
	Collection renderables = this.renderableItems();

	// Without renderables, one child is taken off for the scroll bar, which is always present.
	if ((renderables != null) && (renderables.size() > 0))
		retVal = renderables.size();
	else
		retVal = this.getComponentCount() - 1;

	return(retVal);
}	//visibleItemCount

/*!
	@method			addImpl(Component,Object,int)
	
	@discussion		This receives notification when an object has been added
					to the panel. Here is where we clear the cache of
					ordered components.

	@param			comp		The component being added.
	@param			constraints	Constraints to be respected.
	@param			index		Position in the z-order.
*/

protected void addImpl(Component comp,
					   Object constraints,
					   int index)
{
	// Every form of add() ends here, so the order cache is always cleared on adding.
	this._cachedOrderedComponents.clear();

	super.addImpl(comp, constraints, index);
}	//addImpl

/*!
	@method			processComponentEvent(ComponentEvent)
	
	@discussion		Handles the component event passed in and calls the
					appropriate callback method:
					<code>componentHidden()</code>,
					<code>componentMoved()</code>,
					<code>componentResized()</code> or
					<code>componentShown()</code>.

	@param			evt			<code>java.awt.event.ComponentEvent</code> instance,
								of any kind.
*/

protected void processComponentEvent(ComponentEvent evt)
{
	int eventCode = evt.getID();

	if (eventCode == ComponentEvent.COMPONENT_SHOWN)
		this.componentShown(evt);
	else
		if (eventCode == ComponentEvent.COMPONENT_HIDDEN)
			this.componentHidden(evt);
		else
			if (eventCode == ComponentEvent.COMPONENT_RESIZED)
				this.componentResized(evt);
			else
				if (eventCode == ComponentEvent.COMPONENT_MOVED)
					this.componentMoved(evt);

	// The hooks run before super, so they act before any registered ComponentListener.
	// enableEvents() in _init() delivers these events even with no listener added.
	super.processComponentEvent(evt);
}	//processComponentEvent

/*!
	@method			processMouseWheelEvent(MouseWheelEvent)
	
	@discussion		Forwards mouse wheel event to our method
					<code>mouseWheelMoved(MouseWheelEvent)</code>.

	@param			evt			Instance of
								<code>java.awt.event.MouseWheelEvent</code>.
*/

protected void processMouseWheelEvent(MouseWheelEvent evt)
{
	// Wheel events over the view arrive here, because the wheel mask is enabled in _init(). Events
	// over the scroll bar reach mouseWheelMoved() through its listener. super runs afterwards, so
	// registered wheel listeners still get the event.
	this.mouseWheelMoved(evt);
	super.processMouseWheelEvent(evt);
}	//processMouseWheelEvent

/*!
	@method			paintChildren(Graphics)
	
	@discussion		Overrides the behavior of
					<code>javax.swing.JComponent.paintChildren(Graphics)</code>
					to also draw any objects we contain in the list of
					renderables.

	@param			g			Instance of <code>java.awt.Graphics</code>
								indicating the settings and drawing surface
								we're currently using.
*/

protected void paintChildren(Graphics g)
{
	// An invisible view, or one only a pixel wide or high, paints no children.
	if (!this.shouldPaint(g))
		return;

	/*
	 * Renderable items are painted below the components.
	 */

	/*
	 * Clip the renderable items to the area inside our insets.
	 */

	Insets insets = this.getInsets();
	Dimension size = this.getSize();
	Dimension clipSize = new Dimension(size.width - (insets.left + insets.right),
									   size.height - (insets.top + insets.bottom));
	Graphics useGraph = g;


	// A clipped copy is made only when there are insets, so renderables never draw over the
	// border.
	if (!clipSize.equals(size))
	{
		useGraph = g.create();

		useGraph.clipRect(insets.left, insets.top, clipSize.width, clipSize.height);
	}	//if (clipSize != size)

	// Renderables are painted first, so components paint over them.
	this.paintVisibleItems(useGraph);

	/*
	 * Temporarily set each component's visibility to whether it should be
	 * painted, paint, then restore the previous visibility.
	 */

	Component [] comps = this.getComponents();
	boolean [] wasVisible = new boolean[comps.length];

	for (int cnt = 0; cnt < comps.length; cnt++)
	{
		Component comp = comps[cnt];

		wasVisible[cnt] = comp.isVisible();

		// shouldPaintVisibleItem() returns a component's own visibility. Nothing is switched
		// unless an override decides otherwise, and the loop below restores every flag.
		boolean shouldPaint = this.shouldPaintVisibleItem(comp);

		if (shouldPaint != wasVisible[cnt])
		{
			comp.setVisible(shouldPaint);
		}	//if (component not currently into appropriate state)
	}	//for

	super.paintChildren(g);

	/*
	 * Adjust our items to the state they were previously in.
	 */

	for (int cnt = 0; cnt < comps.length; cnt++)
	{
		Component comp = comps[cnt];

		comp.setVisible(wasVisible[cnt]);
	}	//for (int cnt = 0; cnt < comps.length; cnt++)
}	//paintChildren

//#############################################################################
//	METHODS (PRIVATE)
//#############################################################################

/*============================================================================*
 * INSTANCE METHODS
 *============================================================================*/

/*!
	@method			_init(MOUIRealm, MOBulkScrollModelInterface, MOComponentFactoryInterface)

	@abstract		Initializes the view.

	@param			realm		<code>MOUIRealm</code> used by this view's
								<code>MOSelectionManager</code> and possibly
								other objects.
	@param			model		<code>MOBulkScrollModelInterface</code>
								implementor that is used to generate items
								for display in the view.
	@param			uItemFactory
								<code>MOComponentFactoryInterface</code>
								implementor that will create temporary components
								for items it doesn't recognize.
*/
 
private void _init(MOUIRealm realm,
					MOBulkScrollModelInterface model,
					MOComponentFactoryInterface uItemFactory)
{
	// The refresher must exist before setModel() queues a refresh below.
	this._refresher = new _MOBSVRefresher();

	// The listener must exist before setSelectionManager() registers it.
	this._selectionListener = new _SelectionListener();
	this.setSelectionManager(this.createSelectionManager());

	// configureView() sets colours on the selection manager when there is no realm, so the manager
	// is created first.
	this.setUIRealm(realm);

	/*
	 * If the caller doesn't supply a data model, use an empty one.
	 */

	if (model == null)
		model = new _MOBSVDefaultBulkScrollModel();

	// A missing model is replaced by an empty one, so model() is not null after construction.
	this.setModel(model);

	/*
	 * The scroll bar is always added.
	 */

	this.add(this.scrollBar());

	this.configureView();

	/*
	 * Receive component and mouse wheel events.
	 */

	this.enableEvents(	AWTEvent.COMPONENT_EVENT_MASK |
						AWTEvent.MOUSE_WHEEL_EVENT_MASK);

	// The pool must exist before the first layout sizes it through setScrollBarExtent().
	this.setUnknownItemFactory(uItemFactory);

	// Queued on the event thread, so when the view is built there these run after the constructor
	// returns, including a subclass constructor.
	SwingUtilities.invokeLater(
		new Runnable()
		{
			public void run()
			{
				MOBulkScrollView.this.addKeyListeners();
				MOBulkScrollView.this.addMouseListeners();
			}	//run
		});	// Runnable()
}	//_init

/*!
	@method			_addQuadrantForItem(Object)
	
	@discussion		Adds the item passed to our quadrant finder.

	@param			item		Instance of
								<code>com.dalnefen.views.MORenderableInterface</code>
								or <code>java.awt.Component</code>.
*/

private void _addQuadrantForItem(Object item)
{
	// The quadrant copies the item's current bounds, so moving the item later does not move its
	// quadrant.
	if (renderableClass == null)
	{
		renderableClass = classForName("com.dalnefen.views.MORenderableInterface");
	}	//if (renderableClass == null)

	if (renderableClass.isInstance(item))
		this.quadrantFinder().addQuadrant(
				new _MOBSVQuad(((MORenderableInterface) item).getBounds(this),
							   item));
	else
		this.quadrantFinder().addQuadrant(
				new _MOBSVQuad(((Component) item).getBounds(), item));
}	//_addQuadrantForItem

/*!
	@method			_removeQuadrantForItem(Object)
	
	@discussion		Removes the quadrant corresponding directly to the item
					passed from our quadrant finder.

	@param			item		Instance of
								<code>com.dalnefen.views.MORenderableInterface</code>
								or <code>java.awt.Component</code>.
*/

private void _removeQuadrantForItem(Object item)
{
	// The quadrant is found by its rectangle, so this must run while the item still has the bounds
	// it was registered with. Only the first quadrant holding this item is removed.
	Rectangle2D thisQuad = null;

	if (renderableClass == null)
	{
		renderableClass = classForName("com.dalnefen.views.MORenderableInterface");
	}	//if (renderableClass == null)

	if (renderableClass.isInstance(item))
		thisQuad = ((MORenderableInterface) item).getBounds(this);
	else
		if (!this.isRequiredControl(item))
			thisQuad = ((Component) item).getBounds();

	if (thisQuad != null)
	{
		MOQuadrantFinder qFinder = this.quadrantFinder();
		Rectangle2D [] quads = qFinder.quadrants();

		for (int cnt = 0; cnt < quads.length; cnt++)
		{
			Rectangle2D q = quads[cnt];

			// _MOBSVQuad inherits Rectangle.equals(), so this compares bounds only. The item is
			// then checked separately.
			if (q.equals(thisQuad))
			{
				_MOBSVQuad bsvQaud = (_MOBSVQuad) q;

				if (bsvQaud.item().equals(item))
				{
					qFinder.removeQuadrant(q);
					return;
				}	//if (bsvQaud.item().equals(item))
			}	//if (q.equals(thisQuad))
		}	//for (int cnt = 0; cnt < quads.length; cnt++)
	}	//if (thisQuad != null)
}	//_removeQuadrantForItem

//#############################################################################
//	METHODS
//#############################################################################

/*============================================================================*
 * CLASS METHODS
 *============================================================================*/

/*!
	@method			classForName

	@abstract		Finds a class from its name.

	@param			className	A string with the class's given name.

	@result			A class instance.
*/

static Class classForName(String className)
{
	try
	{
		return(Class.forName(className));
	}	//try
	catch (ClassNotFoundException e)
	{
		// A class that is not found becomes an error carrying the original exception as its cause.
		// Callers do not need to handle it.
		throw((NoClassDefFoundError) new NoClassDefFoundError().initCause(e));
	}	//catch
}	//classForName

/*============================================================================*
 * NESTED CLASSES
 *============================================================================*/

/*============================================================================*
 * _MOBSVRunSetScrollBar CLASS DECLARATION
 *============================================================================*/

/*!
	@private
	
    @class			_MOBSVRunSetScrollBar

    @abstract		Runnable which sets the scroll bar position to an item.
*/

private class _MOBSVRunSetScrollBar implements Runnable
{
	private int _position;

	public _MOBSVRunSetScrollBar(int scrollBarPosition)
	{
		super();
		this._position = scrollBarPosition;
	}	//_MOBSVRunSetScrollBar

	public void run()
	{
		MOBulkScrollView.this.setScrollBarPosition(this._position);
	}	//run

}	//_MOBSVRunSetScrollBar Class Declaration

/*============================================================================*
 * _MOBSVRefresher CLASS DECLARATION
 *============================================================================*/

/*!
	@private
	
    @class			_MOBSVRefresher

    @abstract		Runnable which validates and repaints the view.

    @discussion		-
*/

private class _MOBSVRefresher implements Runnable
{
/*============================================================================*
 * INSTANCE VARIABLES
 *============================================================================*/

	private boolean _isPending = false;
	
	/**
	 * isPending(), setPending() and run() share this lock.
	 */
	private Object _isPendingLock = new Object();

/*============================================================================*
 * CREATION
 *============================================================================*/

/*!
	@method			_MOBSVRefresher()
	
	@discussion		Creates a refresher with no refresh pending.
*/
 
public _MOBSVRefresher()
{
	super();

	return;
}	//_MOBSVRefresher

/*============================================================================*
 * GETTER/SETTER METHODS
 *============================================================================*/

/*!
	@method			isPending
	
	@discussion		Returns <code>true</code> if a refresh of the view
					is queued for this refresher.
	
	@result			True if a pending refresh is queued, false otherwise.
*/
 
public boolean isPending()
{
	boolean retVal;

	synchronized (this._isPendingLock)
	{
		retVal = this._isPending;
	} //synchronized

	return(retVal);
}	//isPending

/*!
	@method			setPending
	
	@discussion		Sets whether a refresh of the view is queued for
					this refresher.

	@param			flag	True if a pending refresh is queued, false
							otherwise.
*/
 
public void setPending(boolean flag)
{
	synchronized (this._isPendingLock)
	{
		this._isPending = flag;
	} //synchronized

	return;
}	//setPending

/*============================================================================*
 * INSTANCE METHODS
 *============================================================================*/

/*!
	@method			run()
	
	@discussion		Validates and repaints the view, then clears the
					pending flag.
*/

public void run()
{
	// The pending flag is cleared only after validate and repaint. A refresh requested during
	// run() is absorbed by this one.
	synchronized (this._isPendingLock)
	{
		MOBulkScrollView.this.validate();
		MOBulkScrollView.this.repaint();

		this._isPending = false;
	} //synchronized
}	//run

}	//_MOBSVRefresher Class Declaration

/*============================================================================*
 * _MOBSVQuad CLASS DECLARATION
 *============================================================================*/

/*!
    @class			_MOBSVQuad

    @abstract		A <code>java.awt.Rectangle</code> bounds with an
    				associated object, held weakly. Used in a quadrant finder
    				for finding objects by position within the view.

    @discussion		-
*/

private static class _MOBSVQuad extends Rectangle
{
/*============================================================================*
 * INSTANCE VARIABLES
 *============================================================================*/

	/*!
		@field			_itemRef
		
		@discussion		The object being "quadrantized", that is positioned
						within an <code>MOQuadrantFinder</code> rectangle.
	*/
	 
	private Reference _itemRef;

/*============================================================================*
 * CREATION
 *============================================================================*/

/*!
	@method			_MOBSVQuad(Rectangle, Object)
	
	@discussion		Initializes this quadrant, given an existing
					<code>java.awt.Rectangle</code> instance and the item
					with which this quadrant is associated.

	@param			rect		<code>java.awt.Rectangle</code> instance.
	@param			item		Instance of <code>java.lang.Object</code>.
*/
 
public _MOBSVQuad(Rectangle rect, Object item)
{
	super(rect);

	// The item is held weakly, so the quadrant finder alone does not keep a removed item
	// reachable. item() may then return null.
	this._itemRef = new WeakReference(item);

	return;
}	//_MOBSVQuad

/*============================================================================*
 * GETTER/SETTER METHODS
 *============================================================================*/

/*!
	@method			item
	
	@discussion		Returns the object passed into our constructor, or
					null if it has been garbage collected.
	
	@result			Instance of <code>java.lang.Object</code>.
*/
 
public Object item()
{
	return(this._itemRef.get());
}	//item

}	//_MOBSVQuad Class Declaration

/*============================================================================*
 * _MOBSVMouseListener CLASS DECLARATION
 *============================================================================*/

/*!
	@class			_MOBSVMouseListener

    @abstract		A mouse listener that handles focus for the view.

    @discussion		-
*/

private class _MOBSVMouseListener extends MOPropagatingMouseListener
{
/*!
	@method			mouseReleased(MouseEvent)
	
	@discussion		Requests the focus for the view unless the permanent
					focus owner is already inside it.

	@param			me			Instance of
								<code>java.awt.event.MouseEvent</code>.
*/

	public void mouseReleased(MouseEvent me)
	{
		KeyboardFocusManager fmgr = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		Component focussed = fmgr.getPermanentFocusOwner();

		// isAncestorOf() is false for the view itself, so focus is requested again when the view
		// already holds it.
		if ((focussed == null) ||
			(!MOBulkScrollView.this.isAncestorOf(focussed)))
		{
			MOBulkScrollView.this.requestFocus();
		}	//if (focussed == null)

		super.mouseReleased(me);
	}	//mouseReleased

}	//_MOBSVMouseListener Class Declaration

/*============================================================================*
 * _KeyListener CLASS DECLARATION
 *============================================================================*/

/*!
	@private
	
    @class			_KeyListener

    @abstract		Listener that responds to key presses.

    @discussion		Navigation keys move the most recently selected index
    				and scroll the view to keep it visible.
*/

private class _KeyListener implements KeyListener
{
/*============================================================================*
 * CLASS CONSTANTS
 *============================================================================*/

	private static final int _TO_END_AMOUNT = Integer.MAX_VALUE;

	private static final int _BACKWARDS = -1;

	private static final int _NONE = 0;

	private static final int _FORWARDS = 1;

/*============================================================================*
 * CREATION
 *============================================================================*/

/*!
	@method			_KeyListener
	
	@discussion		Creates the key listener.
*/
 
public _KeyListener()
{
	super();
	return;
 }	//_KeyListener

/*============================================================================*
 * INSTANCE METHODS
 *============================================================================*/

/*!
	@method			keyPressed(KeyEvent)
	
	@discussion		Implements
					<code>java.awt.event.KeyListener.keyPressed()</code>.
					Processes unmodified navigation keys.
	
	@param			ke			A <code>KeyEvent</code> instance.
*/
 
public void keyPressed(KeyEvent ke)
{
	// Any modifier makes the key pass through untouched.
	if ((ke.getModifiersEx() & (InputEvent.ALT_DOWN_MASK |
								InputEvent.SHIFT_DOWN_MASK |
								InputEvent.CTRL_DOWN_MASK |
								InputEvent.META_DOWN_MASK)) != 0)
		return;

	int code = ke.getKeyCode(),
		itemsPerLine = MOBulkScrollView.this.itemsPerLine(),
		itemsPerPage = MOBulkScrollView.this.getCompletelyVisibleItemInfo().pageSize,
		dir = _NONE,
		inc = 1;

	if (code == KeyEvent.VK_UP)
	{
		dir = _BACKWARDS;

		// Up and down step a whole line only when lines run across, and left and right only when
		// lines run down. Otherwise they step a single item.
		if ((MOBulkScrollView.this.adjustmentDirection() == ADJUST_VERTICALLY))
			inc = itemsPerLine;
	}	//if (code == KeyEvent.VK_UP)
	else
		if (code == KeyEvent.VK_DOWN)
		{
			dir = _FORWARDS;

			if ((MOBulkScrollView.this.adjustmentDirection() == ADJUST_VERTICALLY))
				inc = itemsPerLine;
		}	//if (code == KeyEvent.VK_DOWN)
		else
			if (code == KeyEvent.VK_LEFT)
			{
				dir = _BACKWARDS;

				if ((MOBulkScrollView.this.adjustmentDirection() == ADJUST_HORIZONTALLY))
					inc = itemsPerLine;
			}	//if (code == KeyEvent.VK_LEFT)
			else
				if (code == KeyEvent.VK_RIGHT)
				{
					dir = _FORWARDS;

					if ((MOBulkScrollView.this.adjustmentDirection() == ADJUST_HORIZONTALLY))
						inc = itemsPerLine;
				}	//if (code == KeyEvent.VK_RIGHT)
				else
					if (code == KeyEvent.VK_END)
					{
						dir = _FORWARDS;
						inc = _TO_END_AMOUNT;
					}	//if (code == KeyEvent.VK_END)
					else
						if (code == KeyEvent.VK_HOME)
						{
							dir = _BACKWARDS;
							inc = _TO_END_AMOUNT;
						}	//if (code == KeyEvent.VK_HOME)
						else
							if (code == KeyEvent.VK_PAGE_DOWN)
							{
								dir = _FORWARDS;
								inc = itemsPerPage;
							}	//if (code == KeyEvent.VK_PAGE_DOWN)
							else
								if (code == KeyEvent.VK_PAGE_UP)
								{
									dir = _BACKWARDS;
									inc = itemsPerPage;
								}	//if (code == KeyEvent.VK_PAGE_UP)

	// Only the remembered index and the scroll position change here. The selection manager is not
	// told.
	if (dir != _NONE)
		this._moveInDirectionByAmount(dir, inc);
}	//keyPressed

/*!
	@method			keyReleased(KeyEvent)
	
	@discussion		Implements
					<code>java.awt.event.KeyListener.keyReleased()</code>.
					Does nothing.

	@param			ke			A <code>KeyEvent</code> instance.
*/
 
public void keyReleased(KeyEvent ke)
{
}	//keyReleased

/*!
	@method			keyTyped(KeyEvent)
	
	@discussion		Implements
					<code>java.awt.event.KeyListener.keyTyped()</code>.
					Does nothing.

	@param			ke			A <code>KeyEvent</code> instance.
*/
 
public void keyTyped(KeyEvent ke)
{
}	//keyTyped

/*!
	@private
	
	@method			_moveInDirectionByAmount(int dir, int amount)

	@discussion		Moves forward/backward <code>amount</code>

	@param			dir			Int, one of <code>_FORWARDS</code> or <code>_BACKWARDS</code>
	@param			amount		Int, <code>_TO_END_AMOUNT</code> or > 0.
*/

private void _moveInDirectionByAmount(int dir, int amount)
{
	// Page size and first index come from the completely visible items, so movement and scrolling
	// ignore partly shown lines.
	MOBulkScrollView.DisplayedItemInfo info =
		MOBulkScrollView.this.getCompletelyVisibleItemInfo();
	int visibleItemCount = info.pageSize,
		firstIndex = info.firstItemIndex,
		itemsPerLine = MOBulkScrollView.this.itemsPerLine();

	/*
	 * Constrain the amount...
	 */

	if ((amount != _TO_END_AMOUNT) && (amount > visibleItemCount))
	{
		// A step is never larger than one page, and never smaller than one line.
		amount = visibleItemCount;

		if (amount < itemsPerLine)
			amount = itemsPerLine;
	}	//if (amount > visibleItemCount)

	/*
	 * Ranges.
	 */

	int lastIndex = firstIndex + visibleItemCount - 1,
		index = MOBulkScrollView.this.getMostRecentlySelectedIndex();

	// With nothing remembered, the index is Integer.MIN_VALUE, so movement starts from item 0.
	if (index < 0)
		index = 0;

	if (amount != _TO_END_AMOUNT)
	{
		index += dir*amount;

		if (index < 0)
			index = 0;
	}	//if (amount != _TO_END_AMOUNT)
	else
	{
		// Home and End set the index directly. Adding dir × Integer.MAX_VALUE to an index would
		// overflow. The out-of-range value is clamped below to the first or last item.
		index = amount;

		if (dir == _BACKWARDS)
			index = Integer.MIN_VALUE;
	}	//if (amount == _TO_END_AMOUNT)

	/*
	 * Move the scroll bar.
	 */

	if (index < firstIndex)
	{
		// Moving back past the top puts the target's line at the top of the view. Page-sized moves
		// go to the start of the page holding the index. For example, index 10 with page 8 goes to
		// item 8.
		if ((index < 0) || (amount == _TO_END_AMOUNT))
			index = 0;

		if (amount < visibleItemCount)
			MOBulkScrollView.this.setScrollBarPosition(index);
		else
		{
			/*
			 * Go to the start of the page containing the index.
			 */

			int pageNum = index / visibleItemCount;

			MOBulkScrollView.this.setScrollBarPosition(pageNum*visibleItemCount);
		}	//if (amount >= visibleItemCount)
	}	//if (index < firstIndex)
	else
		if (index > lastIndex)
		{
			// Forward moves never go past the last item. An empty model gives -1, which is raised
			// to 0.
			if ((index >= MOBulkScrollView.this.model().getItemCount()) ||
				(amount == _TO_END_AMOUNT))
				index = MOBulkScrollView.this.model().getItemCount() - 1;

			if (index < 0)
				index = 0;

			if (amount < visibleItemCount)
				MOBulkScrollView.this.setScrollBarPosition(index - visibleItemCount + itemsPerLine);
			else
			{
				/*
				 * Go to the start of the page containing the index.
				 */

				int pageNum = index / visibleItemCount;

				MOBulkScrollView.this.setScrollBarPosition(pageNum*visibleItemCount);
			}	//if (amount >= visibleItemCount)
		}	//if (index > lastIndex)

	/*
	 * Mark this as last selected.
	 */

	MOBulkScrollView.this.setMostRecentlySelectedItem(
		MOBulkScrollView.this.new SelectedItemInfo(null, index));
}	//_moveInDirectionByAmount

}	//_KeyListener Class Declaration

/*============================================================================*
 * _MOBSVDefaultBulkScrollModel CLASS DECLARATION
 *============================================================================*/

/*!
	@private
	
    @class			_MOBSVDefaultBulkScrollModel

    @abstract		Returns no items and does nothing else when prepared.

    @discussion		Used by <code>com.dalnefen.views.MOBulkScrollView</code>
    				if no model is assigned.
*/

private class _MOBSVDefaultBulkScrollModel extends MOAbstractBulkScrollModel
{
	/*!
		@method			getItemCount()
		
		@discussion		Returns zero always.
		
		@result			Int zero.
	*/
	 
	public int getItemCount()
	{
		// With no items, layout never fetches one and the scroll bar maximum stays 0.
		return(0);
	}	//getItemCount
	
	/*!
		@method			getItem(int)
		
		@discussion		Always returns <code>null</code>.

		@param			index		<code>int</code> value as zero based
									index into items.
		
		@result			Always <code>null</code>.
	*/
	 
	public Object getItem(int index)
										throws MOItemUnavailableException
	{
		return(null);
	}	//getItem
	
	/*!
		@method			prepareItemsForDisplay(int, int, int, int)
		
		@discussion		Takes no action.

		@param			startIndex 	<code>int</code> value representing
									the first index to be displayed.
		@param			endIndex	<code>int</code> value representing
									the last index to be displayed.
		@param			pageSize	<code>int</code> value representing
									the number of objects likely to be
									displayed
		@param			cacheSize	<code>int</code> value indicating the
									size of the cache we should use.
	*/

	public void prepareItemsForDisplay(int startIndex, int endIndex,
										int pageSize, int cacheSize)
	{
	}	//prepareItemsForDisplay

}	//_MOBSVDefaultBulkScrollModel Class Declaration

/*============================================================================*
 * SelectedItemInfo CLASS DECLARATION
 *============================================================================*/

/*!
    @class			SelectedItemInfo

    @abstract		Remembers a selected item and its index.
*/

protected class SelectedItemInfo
{
/*============================================================================*
 * VARIABLES
 *============================================================================*/

	/*!
		@field			_item
		
		@discussion		The object selected.
	*/
	 
	private Object _item;

	/*!
		@field			_index
		
		@discussion		The index of the object selected.
	*/
	 
	private int _index;

/*============================================================================*
 * CREATION
 *============================================================================*/

	public SelectedItemInfo(Object selectedItem)
	{
		super();
		this._item = selectedItem;
		// The index depends on the current scroll position and the visible items.
		this._index = MOBulkScrollView.this.getIndexOfComponent(selectedItem);
	}	//SelectedItemInfo

	public SelectedItemInfo(Object selectedItem,
							 int index)
	{
		super();
		this._item = selectedItem;
		this._index = index;
	}	//SelectedItemInfo

/*============================================================================*
 * METHODS
 *============================================================================*/

	/*!
		@method			getItem
		
		@discussion		Returns the object selected, if known.
		
		@result			Instance of <code>java.lang.Object</code> or
						<code>null</code>.
	*/
	 
	public Object getItem()
	{
		return(this._item);
	}	//getItem
	
	/*!
		@method			getIndex
		
		@discussion		Returns the index of the object selected.
		
		@result			<code>int</code> value.
	*/
	 
	public int getIndex()
	{
		return(this._index);
	}	//getIndex

}	//SelectedItemInfo Class Declaration

/*============================================================================*
 * DisplayedItemInfo CLASS DECLARATION
 *============================================================================*/

/*!
    @class			DisplayedItemInfo

    @abstract		Struct for storing information about an index and its
    				pageSize.

    @discussion		-
*/

protected class DisplayedItemInfo
{
/*============================================================================*
 * VARIABLES
 *============================================================================*/

	/*!
		@field			firstItemIndex
		
		@discussion		The zero based index of the first item displayed.
	*/
	 
	public int firstItemIndex;

	/*!
		@field			pageSize
		
		@discussion		The number of items in the display.
	*/
	 
	public int pageSize;

/*============================================================================*
 * CREATION
 *============================================================================*/

	public DisplayedItemInfo()
	{
		super();
	}	//DisplayedItemInfo

	public DisplayedItemInfo(int inFirstItemIndex,
							  int inPageSize)
	{
		super();
		this.firstItemIndex = inFirstItemIndex;
		this.pageSize = inPageSize;
	}	//DisplayedItemInfo

}	//DisplayedItemInfo Class Declaration

/*============================================================================*
 * KeyboardSelectable CLASS DECLARATION
 *============================================================================*/

/*!
    @class			KeyboardSelectable

    @abstract		Finds the items near a given item for keyboard
    				selection.

    @discussion		We implement <code>MOKeyboardSelectableInterface</code>.
*/

public class KeyboardSelectable implements MOKeyboardSelectableInterface
{
	/*!
		@method			getPlaceholderForIndex(int)
		
		@discussion		Returns the object to use for an index whose item
						isn't available. Always <code>null</code> here.

		@param			index		Zero based index into the model.
		@result			<code>null</code>.
	*/

	public Object getPlaceholderForIndex(int index)
	{
		// Override to supply an object for indexes whose item is not loaded.
		return(null);
	}	//getPlaceholderForIndex

	public Object getSelectableAfter(Object referenceObj)
	{
		return(this.findItemRelativeTo(referenceObj, 1));
	}	//getSelectableAfter

	public Object getSelectableBefore(Object referenceObj)
	{
		return(this.findItemRelativeTo(referenceObj, -1));
	}	//getSelectableBefore

	public Object getSelectableOnFollowingLine(Object referenceObj)
	{
		return(this.findItemRelativeTo(referenceObj, MOBulkScrollView.this.itemsPerLine()));
	}	//getSelectableOnFollowingLine

	public Object getSelectableOnPriorLine(Object referenceObj)
	{
		return(this.findItemRelativeTo(referenceObj, -1 * MOBulkScrollView.this.itemsPerLine()));
	}	//getSelectableOnPriorLine

	public Object getSelectableOnFollowingPage(Object referenceObj)
	{
		return(this.findItemRelativeTo(referenceObj,
				MOBulkScrollView.this.getCompletelyVisibleItemInfo().pageSize));
	}	//getSelectableOnFollowingPage

	public Object getSelectableOnPriorPage(Object referenceObj)
	{
		return(this.findItemRelativeTo(referenceObj,
				-1 * MOBulkScrollView.this.getCompletelyVisibleItemInfo().pageSize));
	}	//getSelectableOnPriorPage

	/*!
		@method			determineIndexOf(Object)
		
		@discussion		Searches the model for the item.

		@param			item		The item to look for.
		@result			Zero based index of the item, or -1 if not found.
	*/

	protected int determineIndexOf(Object item)
									throws MOItemUnavailableException
	{
		int notFound = -1;

		if (item == null)
			return(notFound);

		MOBulkScrollModelInterface model = MOBulkScrollView.this.model();

		if (model == null)
			throw new MOItemUnavailableException("Not model has been set.");

		int sz = model.getItemCount();

		// Linear in the model size, calling getItem() for every index. An unavailable item throws,
		// and findItemRelativeTo() turns that into null.
		for (int cnt = 0; cnt < sz; cnt++)
		{
			Object curItem = model.getItem(cnt);

			if ((curItem != null) && curItem.equals(item))
				return(cnt);
		}	//for (int cnt = 0; cnt < sz; cnt++)

		return(notFound);
	}	//determineIndexOf

	/*!
		@method			findItemRelativeTo(Object, int)
		
		@discussion		Returns the item <code>stepsInDirection</code> items
						away from the reference object, its placeholder if
						unavailable, or <code>null</code> if out of range.

		@param			referenceObj	The item to start from.
		@param			stepsInDirection
										Number of items to move (negative
										moves backwards).
		@result			The item found or <code>null</code>.
	*/

	protected Object findItemRelativeTo(Object referenceObj, int stepsInDirection)
	{
		if (referenceObj == null)
			return(null);

		try
		{
			Object retVal = null;
			// The cheap search among visible items is tried first. A miss falls back to scanning
			// the whole model.
			int index = MOBulkScrollView.this.getIndexOfComponent(referenceObj);

			if (index < 0)
			{
				index = this.determineIndexOf(referenceObj);

				if (index < 0)
					return(null);
			}	//if (index < 0)

			index += stepsInDirection;

			if (index < 0)
				return(null);

			if (index >= MOBulkScrollView.this.model().getItemCount())
				return(null);

			// Indexes that are in range but not loaded get the placeholder, which is always null
			// here.
			if (MOBulkScrollView.this.isItemAvailableForIndex(index))
				retVal = MOBulkScrollView.this.getItemForIndex(index);
			else
				retVal = this.getPlaceholderForIndex(index);

			return(retVal);
		}	//try
		catch (MOItemUnavailableException iue)
		{
			return(null);
		}	//catch
	}	//findItemRelativeTo

}	//KeyboardSelectable Class Declaration

/*============================================================================*
 * _SelectionListener CLASS DECLARATION
 *============================================================================*/

/*!
	@private
	
    @class			_SelectionListener

    @abstract		Responds to changes in the selection of this view.

    @discussion		We implement <code>MOSelectionListenerInterface</code>.
*/

private class _SelectionListener implements MOSelectionListenerInterface
{
	/*!
		@private
		
		@method			componentSelectionDidUpdate(MOSelectionEvent)
		
		@discussion		Does nothing.

		@param			se			Instance of
									<code>MOSelectionEvent</code>.
	*/

	public void componentSelectionDidUpdate(MOSelectionEvent se)
	{
	}	//componentSelectionDidUpdate
	
	/*!
		@private
		
		@method			componentWasDeselected(MOSelectionEvent)
		
		@discussion		Does nothing.

		@param			se			Instance of
									<code>MOSelectionEvent</code>.
	*/

	public void componentWasDeselected(MOSelectionEvent se)
	{
	}	//componentWasDeselected

	/*!
		@private
		
		@method			componentWasSelected(MOSelectionEvent)
		
		@discussion		This method scrolls the display to reveal a selected
						item that is not currently in view, and remembers
						it as the most recently selected item.

		@param			se			Instance of
									<code>MOSelectionEvent</code>.
	*/

	public void componentWasSelected(MOSelectionEvent se)
	{
		// The selection is read when the event arrives. Scrolling and remembering the item are
		// queued until the selection processing in progress is done.
		final Object item = MOBulkScrollView.this.getLastSelectedItem();
		int idx = MOBulkScrollView.this.getIndexOfComponent(item);

		if (idx >= 0)
		{
			SelectedItemInfo info = null;

			if ((idx >= 0) || (item != null))
				info = new SelectedItemInfo(item, idx);

			final int index = idx;
			final SelectedItemInfo itemInfo = info;

			SwingUtilities.invokeLater(
					new Runnable()
					{
						public void run()
						{
							if (index >= 0)
								MOBulkScrollView.this.scrollToRevealItem(index);

							if (itemInfo != null)
								MOBulkScrollView.this.setMostRecentlySelectedItem(itemInfo);
						}	//run
					});	//Runnable()
		}	//if (idx >= 0)
	}	//componentWasSelected
	
}	//_SelectionListener Class Declaration

/*============================================================================*
 * _SelectionManager Class Declaration
 *============================================================================*/

/*!
	@private
	
    @class			_SelectionManager

    @abstract		Selection manager that won't allow selection of the scroll
    				bar.

    @discussion		-
*/

private static class _SelectionManager extends MOComponentSelectionManager
{
/*============================================================================*
 * CREATION
 *============================================================================*/

	/*!
		@method _SelectionManager
		
		@discussion		<p>Initializes this object instance with a keyboard
						selectable delegate.</p>

		@param			selectionComp
									<code>MOBulkScrollView</code> instance.
		@param			keySelectable
									<code>MOKeyboardSelectableInterface</code>
									that handles keyboard selection from within
									our container.
	*/
	 
	public _SelectionManager(MOBulkScrollView selectionComp,
							  MOKeyboardSelectableInterface keySelectable)
	{
		super(selectionComp, keySelectable);
	}	//_SelectionManager

	/*!
		@method _SelectionManager

		@discussion		<p>Initializes this object instance with the selection
						colors and a keyboard selectable delegate.</p>

		@param			selectionComp
									<code>MOBulkScrollView</code> instance.
		@param			keySelectable
									<code>MOKeyboardSelectableInterface</code>
									that handles keyboard selection from within
									our container.
		@param			selectedBgColor
									Color to use for the background
									when drawing a selected item.
		@param			selectedFgColor
									Color to use for the foreground
									when drawing a selected item.
	*/
	 
	public _SelectionManager(MOBulkScrollView selectionComp,
							  MOKeyboardSelectableInterface keySelectable,
							  Color selectedBgColor,
							  Color selectedFgColor)
	{
		super(selectionComp, keySelectable, selectedBgColor, selectedFgColor);
	}	//_SelectionManager

/*============================================================================*
 * GETTER/SETTER METHODS
 *============================================================================*/

	public MOBulkScrollView bulkScrollView()
	{
		return((MOBulkScrollView) this.selectionComponent());
	}	//bulkScrollView

/*============================================================================*
 * METHODS
 *============================================================================*/

	/*!
		@method			addSelectedItem(Object)
		
		@discussion		Overrides
						<code>MOComponentSelectionManager.addSelectedItem(Object)</code>
						to prevent the scroll bar from ever being directly
						selected.

		@param			item	<code>java.awt.Component</code> or
								<code>MORenderableInterface</code> implementor.
	*/

	public void addSelectedItem(Object item)
	{
		// Null and the scroll bar are never added to the selection.
		if ((item != null) &&
			(!item.equals(this.bulkScrollView().scrollBar())))
			super.addSelectedItem(item);
	}	//addSelectedItem

}	//_SelectionManager Class Declaration

/*============================================================================*
 * _Comparator Class Declaration
 *============================================================================*/

/*!
	@private
	
    @class			_Comparator

    @abstract		Orders items by their location in the view, along lines
    				first.
*/

private class _Comparator implements Comparator
{
	public int compare(Object first, Object second)
	{
		int retVal = -1;

		// A null first item sorts after anything else, and two nulls compare equal.
		if (first != null)
		{
			Point firstLoc = MOBulkScrollView.this.getLocationOfItem(first),
				  secondLoc = MOBulkScrollView.this.getLocationOfItem(second);

			// When lines run across, items order by row, then by x. When lines run down, they
			// order by column, then by y.
			if (MOBulkScrollView.this.adjustmentDirection() == ADJUST_VERTICALLY)
			{
				retVal = firstLoc.y - secondLoc.y;

				if (retVal == 0)
					retVal = firstLoc.x - secondLoc.x;
			}	//if (MOBulkScrollView.this.adjustmentDirection() == ADJUST_VERTICALLY)
			else
			{
				retVal = firstLoc.x - secondLoc.x;

				if (retVal == 0)
					retVal = firstLoc.y - secondLoc.y;
			}	//if (MOBulkScrollView.this.adjustmentDirection() != ADJUST_VERTICALLY)
		}	//if (first != null)
		else
			if (second == first)
				retVal = 0;
			else
				retVal = 1;

		return(retVal);
	}	//compare

}	//_Comparator Class Declaration
}	//MOBulkScrollView Class Declaration
