/*
 * Lays out image wells on a Swing panel in rows of differing length, and keeps the row lists in
 * step with the panel's child components on every insert and removal. A shared selection manager
 * is limited to one item and gets its keyboard movement from an inner navigator. It takes each
 * newly inserted well, and after a removal it takes a neighbour of the removed well. During a
 * drag, setDropTargetAppearance calls determineTargetBounds, which records the hot row and column
 * and the rectangle that paintComponent draws as a thin insertion bar. processImport then reads
 * those fields, so a drop lands where the last drag-over location put it. Additions and removals
 * reach registered listeners through dispatchEvent.
 */
package com.dalnefen.merlin.client.compareui;

import com.dalnefen.app.MODelegateInterface;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.views.MOMCArchiveSelectionManager;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.views.selection.MOComponentSelectionManager;
import com.dalnefen.views.selection.MOKeyboardSelectableAdapter;
import com.dalnefen.views.selection.MOSelectionManager;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Positions are passed around as a Point whose x is the column and y the row, in every helper
 * below.
 */
public class MOMCCompareContainer extends JPanel implements MODelegateInterface{
	/**
	 * Built on first request and then reused. It is a JVM-local object flavor whose representation
	 * class is MOMCArchiveSelectionManager, so a drag within the same JVM hands over the selection
	 * manager object itself.
	 */
	private static DataFlavor _selectionsFlavor;
	
	public static DataFlavor getSelectedRecordsDataFlavor() {
		if (_selectionsFlavor == null) {
			String mimeType = DataFlavor.javaJVMLocalObjectMimeType;
			mimeType += ";class=" + (MOMCArchiveSelectionManager.class.getName());
			_selectionsFlavor = new DataFlavor( mimeType, "Selected Records");
		}
		
		return _selectionsFlavor;
	}
	
	public MOMCCompareContainer(MOUIRealm uiRealm, MOMCDatabaseViewWindowControllerInterface winController) {
		_init(uiRealm, winController);
	}
	
	public MOUIRealm uiRealm() { return _uiRealm; }
	public MOMCDatabaseViewWindowControllerInterface getWindowController() { return _winController; }
	public MOMCConnectionInterface connection() { return getWindowController().connection(); }  //replace with delegate?
	
	/**
	 * Created on first call and reused; it allows one selected item and takes its keyboard
	 * navigation from GetKeyboardSelectable. A failed lookup of the "selection" style is printed
	 * and the manager is still returned, so this never returns null.
	 */
	public MOSelectionManager getSelectionManager() {
		if (_selectionManager == null) {
			_selectionManager = new MOComponentSelectionManager(this,GetKeyboardSelectable());
			_selectionManager.setUIRealm(uiRealm());
			_selectionManager.setMaximumNumberOfSelections(1);
			try {
				MOStyleManager sMgr = MOStyleManager.sharedStyleManager();
				MOStyleInterface style = sMgr.getStyleForPath("selection");
				style.addComponent(_selectionManager);
			} catch ( MOStyleException se ) { se.printStackTrace(); }
		}
		
		return _selectionManager;
	}
	
	/**
	 * Produces one column count per row, separated by spaces; rows of 2 and 3 wells give "2 3",
	 * and an empty container gives an empty string.
	 */
	public String getLayoutFormat() {
		String layout = "";
		Iterator rowIter = getListOfRows().iterator();
		while (rowIter.hasNext()) {
			ArrayList thisRow = (ArrayList)rowIter.next();
			int numCols = thisRow.size();
			layout += (layout.length() > 0 ? " " : "") + numCols;
		}
		return layout;
	}
	
	/**
	 * The index counts wells row by row across the whole grid. An index past the last well maps to
	 * a row that does not exist, so the result is null; updateDisplayForRecord ends its scan on
	 * that null.
	 */
	public MOMCCompareImageWell getImageWellAtIndex(int index) {
		Point coordinates = _translateIndexToRowColumn(index);
		return (MOMCCompareImageWell)getComponentAtRowAndColumn(coordinates.y, coordinates.x);
	}
	
	public MOMCCompareImageWell getImageWellAtRowAndColumn(int row, int column) {
		return (MOMCCompareImageWell)getComponentAtRowAndColumn(row, column);
	}
	
	/**
	 * A row or column out of range, negatives included, yields null instead of an exception; the
	 * keyboard navigator and the removal fallback depend on this.
	 */
	public JComponent getComponentAtRowAndColumn(int row, int column) {
		if ((0 <= row) && (row < getListOfRows().size())) {
			ArrayList rowList = (ArrayList)getListOfRows().get(row);
			if ((0 <= column) && (column < rowList.size()))
				return (JComponent)rowList.get(column);
		}
		return null;
	}

	/**
	 * The row index may be at most the current row count, because ArrayList.add throws beyond
	 * that. The component also becomes a panel child and is handed to the selection manager.
	 */
	public void insertNewRowAndComponentAtRow(int row, JComponent component) {
		ArrayList newRow = new ArrayList();
		newRow.add(component);
		getListOfRows().add(row, newRow);
		add(component);
		getSelectionManager().addSelectedItem(component);
	}
	
	/**
	 * Column -1, or a row index equal to the row count, starts a new row holding only this
	 * component, so the column is ignored when appending below the last row. Otherwise the
	 * component goes into the existing row and later wells shift right.
	 */
	public void insertComponentAtRowAndColumn(int row, int column, JComponent component) {
		if (column == -1) {
			insertNewRowAndComponentAtRow(row, component);
		} else {
			if (getListOfRows().size() == row)
				insertNewRowAndComponentAtRow(row, component);
			else {
				((ArrayList)getListOfRows().get(row)).add(column, component);
				add(component);
				getSelectionManager().addSelectedItem(component);
			}
		}
	}
	
	public MOMCCompareImageWell insertNewImageWellAtRowAndColumn(int row, int column) {
		MOMCCompareImageWell well = createImageWell();
		insertComponentAtRowAndColumn(row, column, well);
		return well;
	}
	
	/**
	 * Each selected item is cast to MOMCCompareImageWell, so the selection may hold only wells;
	 * point keeps the position of the last well removed.
	 */
	public void removeSelectedComponents() {
		Set components = getSelectionManager().selectedItems();
		Iterator iter = components.iterator();
		Point point = null;
		while (iter.hasNext()) {
			MOMCCompareImageWell selectedWell = (MOMCCompareImageWell)iter.next();
			if (selectedWell != null) {
		        point = _getRowColumnOfWell(selectedWell);
		        removeComponentAtRowAndColumn(point.y, point.x);
			}
		}

    	//need to select something after removing selection...
		if (null != point) {
			// Fallback order: first the well that slid into the vacated spot, then its left
			// neighbour, then the well at the same column in the row above. Removing the last of
			// three wells, at column 2, finds nothing at column 2 and selects column 1.
			JComponent targetWell = null;
            if (null == targetWell)
                targetWell	= getComponentAtRowAndColumn(point.y, point.x);
            if (null == targetWell)
                targetWell	= getComponentAtRowAndColumn(point.y, point.x - 1);
            if (null == targetWell)
                targetWell	= getComponentAtRowAndColumn(point.y - 1, point.x);

            if (null != targetWell)
    			getSelectionManager().addSelectedItem(targetWell);
	    }
	}

	/**
	 * A row left empty is dropped, so the rows below it move up one. Listeners receive the
	 * coordinates the well had before removal. An invalid row index makes the list access throw.
	 */
	public void removeComponentAtRowAndColumn(int row, int column) {
		JComponent component = getComponentAtRowAndColumn(row, column);
		((ArrayList)getListOfRows().get(row)).remove(column);
		remove(component);
		if (((ArrayList)getListOfRows().get(row)).size() == 0)
			getListOfRows().remove(row);
		invalidate();
		revalidate();
		
		fireRecordRemoved(row, column);
	}
	
	public ArrayList getListOfRows() {
		if (_listOfRows == null)
			_listOfRows = new ArrayList();
		return _listOfRows;
	}
	
	/**
	 * Returns a snapshot array, so listeners added or removed during dispatch do not disturb the
	 * loop in dispatchEvent.
	 */
	public MOMCCompareContainerListenerInterface[] getCompareContainerListeners() {
		return (MOMCCompareContainerListenerInterface[])_containerListeners.toArray(new MOMCCompareContainerListenerInterface[_containerListeners.size()]);
	}
	
    /** Add a listener to the current list of listeners for this object */
    public void addCompareContainerListener(MOMCCompareContainerListenerInterface listener) {
        // Null is ignored. New listeners go to the front, so the most recently added one is
        // notified first; the same listener can be added more than once.
        if (listener != null)
            _containerListeners.add(0, listener);
    }

    public void removeCompareContainerListener(MOMCCompareContainerListenerInterface listener) {
        if (listener != null)
            _containerListeners.remove(listener);
    }

	/**
	 * The event carries no value object; row and column give where the new well sits.
	 */
	public void fireRecordAdded(int row, int column) {
		Object valueObject = null;
		// IMAGE_WELL_ADDED means a well was added, and dispatchEvent maps it to imageWellAdded.
		dispatchEvent(new MOMCCompareContainerEvent(this, MOMCCompareContainerEvent.IMAGE_WELL_ADDED, valueObject, row, column));
	}
	
	public void fireRecordRemoved(int row, int column) {
		Object valueObject = null;
		// IMAGE_WELL_REMOVED means a well was removed, and dispatchEvent maps it to
		// imageWellRemoved.
		dispatchEvent(new MOMCCompareContainerEvent(this, MOMCCompareContainerEvent.IMAGE_WELL_REMOVED, valueObject, row, column));
	}

	/**
	 * Besides storing the colour, this passes it to the selection manager as that manager's
	 * inactive selection background.
	 */
	public void setInactiveLeadSelectionBackground(Color color) {
		_inactiveLeadSelectionBg	= color;
		MOSelectionManager sMgr	= getSelectionManager();
		if (null != sMgr)
			sMgr.setInactiveSelectionBackground(color);
	}

    public void setInactiveSelectionBackground(Color color) {
    	_inactiveSelectionBg	= color;
    }
    
    /**
     * Stored and also passed to the selection manager as its selection background; the non-lead
     * setters below only store.
     */
    public void setLeadSelectionBackground(Color color) {
    	_leadSelectionBg	= color;
		MOSelectionManager sMgr	= getSelectionManager();
		if (null != sMgr)
			sMgr.setSelectionBackground(color);
    }

    public void setSelectionBackground(Color color) {
    	_selectionBg	= color;
    }

    /**
     * Opacity is not supported: the getter returns null and the setter discards its argument.
     */
    public Object getSelectionBackgroundOpacity() { return null; }
    public void setSelectionBackgroundOpacity(Object value) {}
    
	/**
	 * A colour set explicitly wins; otherwise the selection manager's inactive selection
	 * foreground is used, and Color.lightGray only if the manager were null.
	 */
	public Color getInactiveLeadSelectionBackground() {
		if (null != _inactiveLeadSelectionBg)
			return _inactiveLeadSelectionBg;

		Color retVal	= Color.lightGray;
		MOSelectionManager sMgr	= getSelectionManager();
		if (null != sMgr)
			retVal	= sMgr.getInactiveSelectionForeground();
		return retVal;
	}
	
	/**
	 * Falls back to the manager's inactive selection background; setDropTargetAppearance uses this
	 * colour around repainting the previous drop area.
	 */
	public Color getInactiveSelectionBackground() {
		if (null != _inactiveSelectionBg)
			return _inactiveSelectionBg;

		Color retVal	= Color.darkGray;
		MOSelectionManager sMgr	= getSelectionManager();
		if (null != sMgr)
			retVal	= sMgr.getInactiveSelectionBackground();
		return retVal;
	}
	
	/**
	 * With no lead colour set, falls back to the manager's selection foreground, not its
	 * background; setDropTargetAppearance uses it around repainting the new drop area.
	 */
	public Color getLeadSelectionBackground() {
		if (null != _leadSelectionBg)
			return _leadSelectionBg;

		Color retVal	= Color.black;
		MOSelectionManager sMgr	= getSelectionManager();
		if (null != sMgr)
			retVal	= sMgr.getSelectionForeground();
		return retVal;
	}
	
	public Color getSelectionBackground() {
		if (null != _selectionBg)
			return _selectionBg;

		Color retVal	= Color.darkGray;
		MOSelectionManager sMgr	= getSelectionManager();
		if (null != sMgr)
			retVal	= sMgr.getSelectionBackground();
		return retVal;
	}


	/****************************
	/** Delegate Implementation
	/****************************/
	public Object delegate() { return _delegate; }
	public void setDelegate( Object object ) { _delegate = object; }

	/*************************
	/** DropTargetAdapter
     *************************/
	private class DropDelegate implements MOMCDropAdapter.DropTargetDelegateInterface {
		
		/** this is called by the DropTargetAdapter to notify us that the dragged object was over out container
		 * but it is now leaving. We probably need to remove our drag and drop indicator that the drop target is
		 * active
		 */
		public void	dragWasRejected(MOMCDropAdapter adapter) { setDropTargetAppearance( null ); }

		/** this is called by the DropTargetAdapter to see if we want targetAppearance set in our view */
		public boolean	dragWithFlavorsWillBeAccepted(MOMCDropAdapter adapter, DataFlavor[] flavors, Point location ) {
			// Accepts any offered flavors and moves the indicator to the pointer, which also
			// refreshes the hot row and column that processImport reads.
			setDropTargetAppearance( location );
			return true;
		}
		
	    /** This is called where we must absorb or reject the drop.
	     */
		public boolean processImport(MOMCDropAdapter adapter, Transferable t) {
			// Returns true only when the transfer yields a selection manager and no record in the
			// range taken is null. Any exception, a flavor mismatch included, is printed and
			// yields false, and the indicator is not cleared.
			boolean retVal = false;
			int refFails = 0;	//Nbr of refs that could not be resolved
			try {
				MOMCArchiveSelectionManager selMgr = (MOMCArchiveSelectionManager)t.getTransferData(getSelectedRecordsDataFlavor());
		        if (selMgr != null) {
					// Takes at most getMaxDropRecords entries. A null record still uses one slot
					// and one column offset, because continue still runs counter++.
					int maxSelectedRecords = getMaxDropRecords();
					Set records = selMgr.selectedItems();
					Iterator iter = records.iterator();
					for (int counter = 0; (iter.hasNext() && counter < maxSelectedRecords); counter++) {
						//Fetch Archive Record Info
						MOMCFetchedRecordInfo recInfo = (MOMCFetchedRecordInfo)iter.next();
						if (recInfo == null) { 
							refFails++;
							continue;
						}
						
						// With _hotDropCol at -1, the first insertion (column -1 + 0) starts a new
						// row at _hotDropRow. Resetting the column to 0 below then puts the later
						// records at columns 1, 2 and so on, so three records dropped into a row
						// gap make one new row of three wells.
						insertComponentAtRowAndColumn(_hotDropRow, _hotDropCol + counter, createImageWell());

						if (_hotDropCol == -1)
							_hotDropCol = 0;

						MOMCCompareImageWell well = getImageWellAtRowAndColumn(_hotDropRow, _hotDropCol + counter);

						// Listeners hear of the well before its record info is set.
						fireRecordAdded(_hotDropRow, _hotDropCol + counter);

						well.setRecordInfo(recInfo);
					} //for
					retVal = refFails == 0;
		        }
				// A null location clears the indicator.
				setDropTargetAppearance( null );
			} catch (Exception ufe) {
				ufe.printStackTrace();
			}
			return retVal;
		}
    }

	/****************************
	/** MouseAdapter
	/****************************/
	private class _MouseAdapter extends MouseAdapter {
		/**
		 * e.getComponent() is this panel, the only component the adapter is attached to, so a
		 * click gives the container focus.
		 */
		public void mousePressed(MouseEvent e) { 
			e.getComponent().requestFocus();
		}
	}
	
	/****************************
	/** _KeySelectable 
	/****************************/
	private class _KeySelectable extends MOKeyboardSelectableAdapter {
		/**
		 * Moves within the same row only: at either end getComponentAtRowAndColumn returns null,
		 * so movement does not wrap to another row. A well not in the grid also gives null.
		 */
		public Object getSelectableAfter(Object refObj) {
			Point point = _getRowColumnOfWell((MOMCCompareImageWell)refObj);
			if (point != null) {
				return getComponentAtRowAndColumn(point.y, point.x + 1);
			}
			return null;
		}

		public Object getSelectableBefore(Object refObj) {
			Point point = _getRowColumnOfWell((MOMCCompareImageWell)refObj);
			if (point != null) {
				return getComponentAtRowAndColumn(point.y, point.x - 1);
			}
			return null;
		}
		
		/**
		 * Maps the column's proportional centre onto the next row. Column 1 of a 2-well row has
		 * centre 1.5/2 = 0.75, and 0.75*3 - 0.51 = 1.74 rounds to column 2 of a 3-well row. Column
		 * 1 of a 3-well row gives 0.5*2 - 0.51 = 0.49, column 0 of a 2-well row. The -0.51 sends
		 * exact midpoints to the lower column.
		 */
		public Object getSelectableOnFollowingLine(Object refObj) {
			Point point = _getRowColumnOfWell((MOMCCompareImageWell)refObj);
			if (point != null) {
				try {
					ArrayList thisRow = (ArrayList)getListOfRows().get(point.y);
					// On the last row this get throws, and the catch turns that into null.
					ArrayList nextRow = (ArrayList)getListOfRows().get(point.y + 1);
					if ((thisRow == null) || (nextRow == null))
						return null;
					float thisRowSize = (float)thisRow.size();
					float nextRowSize = (float)nextRow.size();
					float sourceCentre = ((float)point.x + 0.5f) / thisRowSize;
					int targetColumn = Math.round(sourceCentre * nextRowSize - 0.51f);
					return getComponentAtRowAndColumn(point.y + 1, targetColumn);
				} catch (IndexOutOfBoundsException ie) {
					return null;
				}
			}
			return null;
		}
		
		/**
		 * Mirrors the following-line case; on the first row get(-1) throws and the catch returns
		 * null.
		 */
		public Object getSelectableOnPriorLine(Object refObj) {
			Point point = _getRowColumnOfWell((MOMCCompareImageWell)refObj);
			if (point != null) {
				try {
					ArrayList thisRow = (ArrayList)getListOfRows().get(point.y);
					ArrayList prevRow = (ArrayList)getListOfRows().get(point.y - 1);
					if ((thisRow == null) || (prevRow == null))
						return null;
					int thisRowSize = thisRow.size();
					int prevRowSize = prevRow.size();
					float sourceCentre = ((float)point.x + 0.5f) / thisRowSize;
					int targetColumn = Math.round(sourceCentre * prevRowSize - 0.51f);
					return getComponentAtRowAndColumn(point.y - 1, targetColumn);
				} catch (IndexOutOfBoundsException ie) {
					return null;
				}
			}
			return null;
		}
	}
	
	/****************************
	/** Configuration
	/****************************/
	private void _init(MOUIRealm uiRealm, MOMCDatabaseViewWindowControllerInterface winController) {
		_uiRealm = uiRealm;
		_winController = winController;

		getSelectionManager();
		setFocusable(true);

		_configureStyle();

		_mouseAdapter = new _MouseAdapter();
		addMouseListener(_mouseAdapter);

		_dropAdapter = new MOMCDropAdapter(this, new DropDelegate(), new DataFlavor[] {MOMCArchiveSelectionManager.getSelectedRecordsDataFlavor()}, DnDConstants.ACTION_COPY);

		_targetAppearanceFlag = false;
		_lastDropPoint = null;
		_hotDropRect = null;
	}
	
	/**
	 * A style failure is printed and skips any registration still pending.
	 */
	private void _configureStyle() {
		try {
			MOStyleManager sMgr = MOStyleManager.sharedStyleManager();
			MOStyleInterface style1 = sMgr.getStyleForPath("panel.comparecontainer");
			style1.addComponent(this);
			MOStyleInterface style2 = sMgr.getStyleForPath("thumbnail.component");
			style2.addComponent(this);
		} catch ( MOStyleException se ) { se.printStackTrace(); }
	}

	/****************************
	/** Helper Routines
	/****************************/
	private Point _getRowColumnOfWell(MOMCCompareImageWell targetWell) {
		int numRows = getListOfRows().size();
		if (numRows != 0) {
			int row = 0;
			Iterator rowIter = getListOfRows().iterator();
			while (rowIter.hasNext()) {
				ArrayList thisRow = (ArrayList)rowIter.next();
				int numCols = thisRow.size();
				if (numCols != 0) {
					int col = 0;
					Iterator colIter = thisRow.iterator();
					while (colIter.hasNext()) {
						MOMCCompareImageWell thisWell = (MOMCCompareImageWell)colIter.next();
						if (targetWell == thisWell)
							return new Point(col, row);
						col++;
					}
				}
				row++;
			}
		}
		return null;
	}
	
	private int _translateRowColumnToIndex(int row, int column) {
		int index = 0;
		int numRows = getListOfRows().size();
		if (numRows != 0) {
			int rowCount = 0;
			Iterator rowIter = getListOfRows().iterator();
			while (rowIter.hasNext()) {
				ArrayList thisRow = (ArrayList)rowIter.next();
				if (rowCount < row) {
					index += thisRow.size();
					return index;
				} else {
					if (column < thisRow.size())
						index += column;
					else
						index += thisRow.size();
				}
				rowCount++;
			}
		}
		return index;
	}
	
	/**
	 * Walks the rows, subtracting each row's length. With rows of 2 and 3 wells, index 3 passes
	 * row 0 (indexes 0-1) and lands at row 1, column 1. Index 5 runs past both rows and gives
	 * column 0 of row 2, which does not exist.
	 */
	private Point _translateIndexToRowColumn(int index) {
		Point rowcol = new Point(0, 0);
		int currIndex = 0;
		int numRows = getListOfRows().size();
		if (numRows != 0) {
			int rowCount = 0;
			Iterator rowIter = getListOfRows().iterator();
			while (rowIter.hasNext()) {
				ArrayList thisRow = (ArrayList)rowIter.next();
				if (index < (currIndex + thisRow.size())) {
					rowcol.x = index - currIndex;
					return rowcol;
				} else {
					currIndex += thisRow.size();
				}
				rowcol.y++;
			}
		}
		return rowcol;
	}

	/*********************************
	/** Graphics Rendering Helpers
	/*********************************/
	@Override
	public void doLayout() {
		// Every row gets the same height, and each row splits the full width among its own wells,
		// with the 8-pixel _gapSize as margin and spacing. On a 400x300 panel with two rows, the
		// first holding three wells, the height is (292/2) - 8 + 1 = 139 and the width (392/3) - 8
		// = 122. Wells sit at x 8, 138 and 268, and rows at y 8 and 155.
		Dimension size = getSize();
		int numRows = getListOfRows().size();
		if (0 != numRows) {
			int wellHeight = ((size.height - _gapSize) / numRows) - _gapSize + 1;
			int row = 0;
			Iterator rowIter = getListOfRows().iterator();
			while (rowIter.hasNext()) {
				ArrayList thisRow = (ArrayList)rowIter.next();
				int numCols = thisRow.size();
				if (0 != numCols) {
					int wellWidth = ((size.width - _gapSize) / numCols) - _gapSize;
					int col = 0;
					Iterator colIter = thisRow.iterator();
					while (colIter.hasNext()) {
						JComponent thisCell = (JComponent)colIter.next();
						int yPos = _gapSize + (row * (_gapSize + wellHeight));
						int xPos = _gapSize + (col * (_gapSize + wellWidth));
						thisCell.setBounds(xPos, yPos, wellWidth, wellHeight);
						col++;
					}
				}
				row++;
			}
		}
	}
	
	/**
	 * Scans the wells row by row. Left and right edges close in on the pointer's x within the
	 * current row, and top and bottom edges close in on its y across rows. When one row supplies
	 * both a right and a bottom edge, that row becomes the hot drop position, with the first well
	 * that contains the pointer or lies right of it as the column. A null location returns null;
	 * with no rows the whole panel is the target and the hot position stays as it was.
	 */
	protected Rectangle determineTargetBounds(Point location) {
		if (location == null)
			return null;

		Dimension target = getSize();

		//Default to indicator over entire container
		double locX = location.getX();
		double locY = location.getY();
		double targetLeftX = 0.0;
		double targetRightX = target.getWidth();
		double targetTopY = 0.0;
		double targetBottomY = target.getHeight();
		boolean rightXSet	= false; 
		boolean bottomYSet	= false; 
		int numRows = getListOfRows().size();
		if (0 != numRows) {
			int row = 0;
			Iterator rowIter = getListOfRows().iterator();
			while (rowIter.hasNext()) {
				ArrayList thisRow = (ArrayList)rowIter.next();
				int numCols = thisRow.size();
				if (0 != numCols) {
					int col = 0;
					Iterator colIter = thisRow.iterator();
					while (colIter.hasNext()) {
						JComponent thisCell = (JComponent)colIter.next();
						Rectangle cellBounds = thisCell.getBounds();
						
						//Update left bounds
						if (cellBounds.getX() + cellBounds.getWidth() < locX) //Estimated left bounds?
							targetLeftX = cellBounds.getX() + cellBounds.getWidth();
						else if (cellBounds.getX() <= locX) { //Is the cell the untouchable
							targetLeftX = cellBounds.getX();
						}

						//Update right bounds
						if (!rightXSet && cellBounds.getX() >= locX) { //Estimated right bounds?
							targetRightX = cellBounds.getX();
							rightXSet	= true;
						} else if (!rightXSet && (cellBounds.getX() + cellBounds.getWidth() > locX)) {
							//Is the cell the untouchable?
							targetRightX	= cellBounds.getX() + cellBounds.getWidth();
							rightXSet		= true;
						}
						
						//Update top bounds
						if (cellBounds.getY() + cellBounds.getHeight() < locY) //Estimated top bounds?
							targetTopY = cellBounds.getY() + cellBounds.getHeight();
						else if (cellBounds.getY() <= locY) //Is the cell the untouchable
							targetTopY = cellBounds.getY();

						//Update bottom bounds
						if (!bottomYSet && (cellBounds.getY() > locY)) { //Estimated bottom bounds?
							targetBottomY	= cellBounds.getY();
							bottomYSet		= true;
						} else if (!bottomYSet && (cellBounds.getY() + cellBounds.getHeight() >= locY)) {
							//Is the cell the untouchable?
							targetBottomY	= cellBounds.getY() + cellBounds.getHeight();
							bottomYSet		= true;
						}

						// Using the doLayout example, pointer (133, 50) lies in the gap between
						// wells 0 and 1 of row 0. Left becomes 130, top 8, bottom 147 and right
						// 138, giving hot column 1 and a rectangle 8 wide and 139 tall.
						if (rightXSet && bottomYSet) {
							_hotDropRow	= row;
							_hotDropCol	= col;
							break;
						}
						col++;
					}

					//If we reached the end of the row without finding an x position, drop after the last cell
					if (!rightXSet && bottomYSet) {
						// The pointer lies past the last well of a row it overlaps vertically, so
						// the drop goes after that row's last well.
						_hotDropRow	= row;
						_hotDropCol	= col;
						rightXSet	= true;
					}
				}
				
				if (rightXSet && bottomYSet)
					break;

				//Reset. If we got to the bottom and we only found a bottomYSet then targetBoundaries are the whole container
				rightXSet		= false;
				// Horizontal edges belong to one row, so they reset before the next row, while top
				// and bottom keep closing in.
				targetLeftX		= 0.0;
				targetRightX	= target.getWidth();
				
				row++;
			}
			
			//If no bottom bounds have been found, make sure we indicate this to the drop logic
			if (!bottomYSet) {
				// The pointer is below every row: the hot row is the row count and the column -1,
				// so a drop appends a new row.
				_hotDropRow = row;
				_hotDropCol	= -1;
			}
		}
		
		// A target no taller than the gap means the pointer lies between rows; y 150, between a
		// row bottom at 147 and the next top at 155, gives a height of 8. Column -1 then makes the
		// drop insert a new row, and the rectangle spans the width inside the margins.
		if (targetBottomY - targetTopY <= _gapSize) {
			_hotDropCol	= -1;
			targetLeftX	= _gapSize;
			targetRightX= target.getWidth() - _gapSize;
		}

		return new Rectangle((int)targetLeftX, (int)targetTopY, (int)(targetRightX - targetLeftX), (int)(targetBottomY - targetTopY));
	}
	
	/**
	 * Each well made here gets this panel's selection manager, realm, window controller and
	 * connection.
	 */
	protected MOMCCompareImageWell createImageWell() {
		MOMCCompareImageWell well = new MOMCCompareImageWell(uiRealm(), getWindowController(), connection(), getSelectionManager());
		return well;
	}

	/** Return the nbr of records that can be dropped on the target */
	protected int getMaxDropRecords() { return 10; }
	
	/**
	 * Locations and rectangles are compared by reference, and determineTargetBounds builds a new
	 * rectangle for each non-null location, so every change of location reference repaints. The
	 * old area is repainted first, then the new one; a null location leaves no rectangle.
	 */
	public void setDropTargetAppearance(Point location) {
		if (location != _lastDropPoint) {
			_lastDropPoint	= location;
			Rectangle newRect = determineTargetBounds(location);
			if (newRect != _hotDropRect) {
				if (_hotDropRect != null) {
					Color saveBG = getBackground();
					setBackground(getInactiveSelectionBackground());
					repaint((int)_hotDropRect.getX(), (int)_hotDropRect.getY(), (int)_hotDropRect.getWidth(), (int)_hotDropRect.getHeight());
					setBackground(saveBG);
				}
				
				_hotDropRect = newRect;
				if (_hotDropRect != null) {
					Color saveBG = getBackground();
					setBackground(getLeadSelectionBackground());
					repaint((int)_hotDropRect.getX(), (int)_hotDropRect.getY(), (int)_hotDropRect.getWidth(), (int)_hotDropRect.getHeight());
					setBackground(saveBG);
				}
			}
		}
	}
	
	@Override
	public void paintComponent(Graphics g) {		
		super.paintComponent(g);

		// Draws a 2-pixel bar centred in the hot rectangle: vertical when it is narrower than
		// tall, horizontal otherwise. The 8x139 rectangle at (130, 8) gives inset 3 and a bar at x
		// 133 from y 11, 133 pixels tall.
		if (_hotDropRect != null) {
			if (_hotDropRect.getWidth() < _hotDropRect.getHeight()) {
				double inset = (_hotDropRect.getWidth() - 2.0)/2;
				g.fillRect((int)Math.round(_hotDropRect.getX() + inset), (int)Math.round(_hotDropRect.getY() + inset), 2, (int)Math.round(_hotDropRect.getHeight() - (2 * inset)));
			} else {
				double inset = (_hotDropRect.getHeight() - 2.0)/2;
				g.fillRect((int)Math.round(_hotDropRect.getX() + inset), (int)Math.round(_hotDropRect.getY() + inset), (int)Math.round(_hotDropRect.getWidth() - (2 * inset)), 2);
			}
		}
	}

	/****************************
	/** MOMCRecord Change Support
	 ****************************/
	public void updateDisplayForRecord(MOMCRecordInterface rec) {
		// Scans wells by flat index until getImageWellAtIndex returns null. Each well whose record
		// equals rec has its record info cleared and set again to the same object; rec must be
		// non-null, since equals is called on it.
		MOMCCompareImageWell well;
		for (int i = 0; (well = getImageWellAtIndex(i)) != null; i++) {
			MOMCFetchedRecordInfo recInfo = well.getRecordInfo();
			if ((recInfo != null) && rec.equals(recInfo.record())) {
				well.setRecordInfo(null);
				well.setRecordInfo(recInfo);
			}
		}
	}
	
	/*************************************
	/** Memory Management
    /*************************************/
    protected void finalize() throws Throwable {
		// Empties every row, the row list and the listener list, then drops its references before
		// the superclass finalizer runs.
		Iterator iter = getListOfRows().iterator();
		while (iter.hasNext())
			((ArrayList)iter.next()).clear();
		_listOfRows.clear();
		_listOfRows	= null;
		_containerListeners.clear();
		_containerListeners	= null;

		_keySelectable = null;

		_inactiveLeadSelectionBg	= null;
		_inactiveSelectionBg		= null;
		_leadSelectionBg			= null;
		_selectionBg				= null;

		_lastDropPoint		= null;
		_hotDropRect		= null;

		_selectionManager	= null;

		_dropAdapter		= null;
		_mouseAdapter		= null;
		
		_delegate			= null;
        _winController		= null;
        super.finalize();
    }
	
	/*************************************
	/**   Extended Event Dispatching  
    /*************************************/
	protected _KeySelectable GetKeyboardSelectable() {
		// Created once and shared, because the selection manager is built around it on first use.
		if (null == _keySelectable)
			_keySelectable = new _KeySelectable();
		return _keySelectable;
	}
	
	/**
	 * Only IMAGE_WELL_ADDED and IMAGE_WELL_REMOVED reach listeners; any other id is ignored.
	 */
	protected void dispatchEvent(MOMCCompareContainerEvent event) {
		// Listeners are called from a snapshot, newest first.
		MOMCCompareContainerListenerInterface listeners[] = getCompareContainerListeners();
		int eventID = event.getID();
		for (int i = 0 ; i < listeners.length ; i++) {
			if (eventID == MOMCCompareContainerEvent.IMAGE_WELL_ADDED)
				listeners[i].imageWellAdded(event);
			else if (eventID == MOMCCompareContainerEvent.IMAGE_WELL_REMOVED)
				listeners[i].imageWellRemoved(event);
		}
	}

	/*************************************
	/**   Instance Variables  
    /*************************************/	
	private final int _gapSize = 8;
	private MOUIRealm _uiRealm;
	private MOMCDatabaseViewWindowControllerInterface _winController;
	private Object _delegate;
	private _MouseAdapter _mouseAdapter;
	private MOMCDropAdapter _dropAdapter;
	private MOComponentSelectionManager _selectionManager;	
	/**
	 * Each element is an ArrayList of the wells in one row, all of them panel children as well;
	 * removals never leave an empty row.
	 */
	private ArrayList _listOfRows;
	private boolean _targetAppearanceFlag;
	private _KeySelectable _keySelectable;

	private Color _inactiveLeadSelectionBg;
	private Color _inactiveSelectionBg;
	private Color _leadSelectionBg;
	private Color _selectionBg;

	private Point	_lastDropPoint;
	/**
	 * Area of the current insertion bar; null once a null location has been passed to
	 * setDropTargetAppearance.
	 */
	private Rectangle _hotDropRect;
	/**
	 * _hotDropRow and _hotDropCol are written by determineTargetBounds and read by processImport;
	 * a column of -1 means a new row is inserted.
	 */
	private int _hotDropRow;
	private int _hotDropCol;

	private LinkedList _containerListeners = new LinkedList();	
}
