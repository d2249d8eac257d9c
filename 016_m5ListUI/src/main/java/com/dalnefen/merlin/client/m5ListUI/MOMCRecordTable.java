/*
 * Shows fetched records as rows of a Swing table inside a scroll pane and asks the record table
 * model to prepare only the rows near the visible area, re-asking whenever the viewport changes.
 * One shared renderer wrapper and one shared editor wrapper sit between the table and the real
 * renderers and editors. The renderer wrapper adds odd-row striping, a focused-cell highlight, a
 * placeholder for pending values and a mode that paints selected rows only. Mouse events go to
 * listeners newest-first and stop once consumed, which lets a press on a selected thumbnail row
 * freeze selection for a drag. Delete keys and messages are routed through the UI realm's
 * responder chain as "deleteRecords".
 */
package com.dalnefen.merlin.client.m5ListUI;

import com.dalnefen.app.MOContextualMenuKit;
import com.dalnefen.app.MOMessageRejectionInterface;
import com.dalnefen.app.MOMessageValidationInterface;
import com.dalnefen.app.MOResponderMessageConstants;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordCache;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.views.MOMCArchiveSelectionManager;
import com.dalnefen.merlin.client.views.MOMCRecordDisplayerInterface;
import com.dalnefen.merlin.client.views.MOMCThumbnailListSelectionModel;
import com.dalnefen.merlin.client.views.MOMCViewResponderMessageConstants;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.views.MOAutoScrollMouseListener;
import com.dalnefen.views.MORenderDelegateInterface;
import com.dalnefen.views.MORenderDelegateOwnerInterface;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.EventObject;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Record table wired to a window controller; the scroll pane and viewport are only known after
 * Swing calls configureEnclosingScrollPane, so scrolling, auto-scroll and refresh do nothing
 * useful before then.
 */
public class MOMCRecordTable extends JTable
	implements MOResponderMessageConstants,
		MOMessageRejectionInterface,
		MOMCViewResponderMessageConstants,
		MOMessageValidationInterface,
		MOMCRecordDisplayerInterface,
		MORenderDelegateOwnerInterface {

	/**
	 * An interface for painting behind and above the contents of the
	 * receiver.
	 */
	public static interface Painter {
		/**
		 * Called by paint before the table draws its cells; paintAbove runs after the cells, both
		 * in the order painters were added.
		 */
		public void paintBehind(Graphics g);
		public void paintAbove(Graphics g);
	}

	/**
	 * Enter is mapped to this name in configureKeyBindings, but no action is stored under it here,
	 * so whatever the inherited action map holds for this name runs.
	 */
	public static final String START_EDITING_ACTION = "startEditing";


	/**
	 * The column model comes from the table model itself, so both are given to JTable together
	 * before any setup runs.
	 */
	public MOMCRecordTable(MOMCDatabaseViewWindowControllerInterface winController,
			MOMCConnectionInterface connection,
			MOMCRecordTableModel tableModel) {
		super(tableModel, tableModel.getTableColumnModel());
		// Setup happens after the superclass constructor, because JTable's constructor must finish
		// creating the models first.
		_init(winController);
	}


	public MOMCDatabaseViewWindowControllerInterface getWindowController() {
		return _winController;
	}
	public MOMCRecordTableModel getRecordTableModel() {
		return (MOMCRecordTableModel)getModel();
	}
	public MOMCRecordTableColumnModel getRecordTableColumnModel() {
		return (MOMCRecordTableColumnModel)getColumnModel();
	}

	/**
	 * Depends on the window controller, so it only works once _init has stored it.
	 */
	public MOUIRealm uiRealm() {
		return getWindowController().uiRealm();
	}

	public MOMCConnectionInterface connection() {
		return getRecordTableModel().connection();
	}


	/**
	 * A null color turns striping off: getCellRenderer then returns the plain renderer instead of
	 * the wrapper.
	 */
	public Color getOddRowBackgroundColor() {
		return _oddRowBg;
	}
	public void setOddRowBackgroundColor(Color c) {
		_oddRowBg = c;
	}

	/**
	 * Derived lazily from the selection color by adding 24 to each channel modulo 255, e.g. (100,
	 * 150, 200) becomes (124, 174, 224) and a channel of 240 becomes 264 % 255 = 9.
	 */
	public Color getFocusedCellBackgroundColor() {
		if ( _focusedBg == null ) {
			final Color hlBg = getSelectionBackground();
			int r = hlBg.getRed();
			int g = hlBg.getGreen();
			int b = hlBg.getBlue();
			int offset = 24;
			r = (r + offset) % 255;
			g = (g + offset) % 255;
			b = (b + offset) % 255;
			setFocusedCellBackgroundColor( new Color(r, g, b) );
		}
		return _focusedBg;
	}
	public void setFocusedCellBackgroundColor(Color c) {
		_focusedBg = c;
	}


	public float getCacheSizeFactor() {
		return _cacheSizeFactor;
	}
	/**
	 * Values below 1 are raised to 1, so the cache never asks for fewer rows than are visible;
	 * e.g. 0.5 is stored as 1.0.
	 */
	public void setCacheSizeFactor(float factor) {
		if ( factor < 1.0f ) {
			factor = 1.0f;
		}
		_cacheSizeFactor = factor;
	}



	/**
	 * Measures the tallest renderer and uses it as the row height and as the scroll unit, so one
	 * arrow click moves one row. Called from _init before any scroll pane exists; only the row
	 * height is set then.
	 */
	public void recalculateRowHeight() {
		int rowHeight = getMaxCellHeight();
		setRowHeight( rowHeight );
		JScrollPane sp = getScrollPane();
		if ( sp != null ) {
			JScrollBar sbar = sp.getVerticalScrollBar();
			sbar.setUnitIncrement( rowHeight );
			_viewportListener.isEnabled();
			// Validating the pane can move the viewport; turning the listener off keeps that from
			// calling refresh in mid-layout, and refresh runs once at the end instead.
			_viewportListener.setEnabled( false );
			sp.validate();
			_viewportListener.setEnabled( true );
			// A new row height changes the total height, so the selected record is scrolled back
			// into view before the visible rows are prepared.
			scrollToItem( ((MOMCThumbnailListSelectionModel)getSelectionModel()).
								getSelectionManager().selectedRecordInfo() );

			refresh();
		}
	}

	/**
	 * The table's own y is the negated scroll offset when it sits in a viewport;
	 * prepareItemsForDisplayedHeight converts it to the first visible pixel.
	 */
	public void refresh() {
		prepareItemsForDisplayedHeight( getY(), getHeight() );
	}


	/**
	 * A fetched record is looked up in the selection manager's cache for its row and ignored if
	 * not found (index < 0); a pending item already carries its row; any other object is ignored.
	 */
	public void scrollToItem(Object item) {
		if ( item instanceof MOMCFetchedRecordInfo ) {
			MOMCFetchedRecordInfo recInfo = null;
			recInfo = (MOMCFetchedRecordInfo)item;
			int index = ((MOMCThumbnailListSelectionModel)getSelectionModel())
					.getSelectionManager().fetchedRecordCache().
					indexForRecordInfo(recInfo);
			if ( index >= 0 ) {
				scrollToRow( index );
			}
		}
		else if (item instanceof MOMCArchiveSelectionManager.PendingItem) {
			MOMCArchiveSelectionManager.PendingItem pending = (MOMCArchiveSelectionManager.PendingItem)item;
			scrollToRow(pending.getIndex());
		}
	}

	/**
	 * Maps the middle of the scrollbar thumb to a row in proportion: min 0, max 1000, value 400,
	 * extent 200 gives 500 / 1000 = 0.5, which is row 50 of 100. Returns -1 when there is no
	 * scroll pane.
	 */
	public int getScrolledToRow()
	{
		int retVal = -1;
		JScrollPane sp = getScrollPane();
		if (sp != null)
		{
			JScrollBar vbar = sp.getVerticalScrollBar();
			int min = vbar.getMinimum();
			int max = vbar.getMaximum();
			int value = vbar.getValue();
			value = value + (vbar.getModel().getExtent() / 2);
			float rowProportion = (float)(value - min) / (max - min);
			retVal = (int)(rowProportion * this.getRowCount());
		}
		return retVal;
	}

	/**
	 * Inverse of getScrolledToRow: sets the scrollbar in proportion to the row, e.g. row 25 of 100
	 * with range 0..2000 gives value 500. Rows past the end are clamped to the maximum.
	 */
	public void scrollToRow(int row) {
		JScrollPane sp = getScrollPane();
		if (sp != null)
		{
			JScrollBar vbar = sp.getVerticalScrollBar();
			int min = vbar.getMinimum();
			int max = vbar.getMaximum();
			float rowProportion = (float)row / getRowCount();
			if (rowProportion > 1f)
				rowProportion = 1f;
			vbar.setValue((int)(rowProportion * (max - min)) + min);
		}
	}


	/**
	 * Created on first use; configureEnclosingScrollPane puts it in the scroll pane's upper-right
	 * corner.
	 */
	public MOMCAddColumnHeaderComponent getAddColumnComponent() {
		if ( _addColComp == null ) {
			_addColComp = new MOMCAddColumnHeaderComponent();
		}
		return _addColComp;
	}



	/**
	 * Cut, copy and paste are refused here, and configureKeyBindings also maps their keys to no-op
	 * actions.
	 */
	public boolean isRejectedMessage(Object sender, String message) {
		boolean retVal = false;
		if ( "cut".equals(message) ||
				"copy".equals(message) ||
				"paste".equals(message) ) {
			retVal = true;
		}
		return retVal;
	}


	/**
	 * Delete and removeItem are only allowed while this table holds permanent focus, the selection
	 * manager has at least one selected item, and some responder handles "deleteRecords". Every
	 * other message is reported valid.
	 */
	public boolean validateMessage(String message) {
		boolean retVal = true;
		if (message.equals("delete") ||
			message.equals("removeItem") ) {
			retVal = this.isPermanentFocusOwner() &&
				((MOMCThumbnailListSelectionModel)getSelectionModel())
					.getSelectionManager().selectedItems().size() > 0 &&
				uiRealm().responderContext().rootContext().
					findResponderForMessage(this, "deleteRecords") != null;
		}
		return retVal;
	}


	/**
	 * The table removes nothing itself; the root responder context carries "deleteRecords" from
	 * the sender to whatever responder handles it.
	 */
	public void delete(Object sender) {
		uiRealm().responderContext().rootContext().passMessageFrom(
				"deleteRecords", sender);
	}


	public void removeItem(Object sender) {
		// Delegates to delete()
		delete(sender);
	}


	/**
	 * Null or already-present painters are ignored. Clearing the cache makes paint rebuild its
	 * array from the list.
	 */
	public void addPainter(Painter p) {
		if ( p == null  || _painterList.indexOf(p) >= 0 ) {
			return;
		}
		_painterList.add(p);
		_paintersCache = null;
	}

	public void removePainter(Painter p) {
		if ( p != null ) {
			_painterList.remove(p);
			_paintersCache = null;
		}
	}

	/**
	 * Any change to the listener list clears the snapshot that processMouseEvent uses;
	 * processMouseMotionEvent relies on the motion-listener snapshot in the same way.
	 */
	public void addMouseListener(MouseListener ml) {
		_cachedMouseListeners = null;
		super.addMouseListener(ml);
	}
	public void addMouseMotionListener(MouseMotionListener ml) {
		_cachedMouseMotionListeners = null;
		super.addMouseMotionListener(ml);
	}

	/**
	 * Focus is returned after the editor closes so the WHEN_FOCUSED key bindings, such as Enter
	 * and Delete, work again at once.
	 */
	public void editingStopped(ChangeEvent e) {
		super.editingStopped(e);
		// Give focus back to the record table
		requestFocus();
	}

	/**
	 * Every cell gets the same wrapper object, pointed at the editor for the cell just asked
	 * about, so its forwarding calls always reach the most recently fetched editor.
	 */
	public TableCellEditor getCellEditor(int row, int col) {
		TableCellEditor editor = super.getCellEditor(row, col);
		_cellEditorWrapper.setWrappedComponentSource(editor);
		return _cellEditorWrapper;
	}

	/**
	 * With striping on, one shared wrapper is reused for every cell, so its target and background
	 * must be set on every call. Odd rows (row & 1 != 0, e.g. row 3) get the stripe color, and
	 * even rows get null, which makes configureComponent fall back to the table background.
	 */
	public TableCellRenderer getCellRenderer(int row, int col) {
		TableCellRenderer renderer = super.getCellRenderer(row, col);
		Color oddRowBg = getOddRowBackgroundColor();
		if ( oddRowBg != null ) {
			_cellRendererWrapper.setWrappedComponentSource(renderer);
			if ( (row & 1) != 0) {
				_cellRendererWrapper.setBackground(oddRowBg);
			}
			else {
				_cellRendererWrapper.setBackground(null);
			}
			return _cellRendererWrapper;
		}
		return renderer;
	}

	/**
	 * Unless a size was set explicitly, the table grows to at least the viewport size, e.g. 300
	 * pixels of rows in a 500-pixel viewport report 500. Painters and the background therefore
	 * cover the whole visible area.
	 */
	public Dimension getPreferredSize() {
		Dimension retVal = super.getPreferredSize();
		if ( !isPreferredSizeSet() ) {
			JViewport vp = getViewport();
			if ( vp != null ) {
				Dimension vpSize = vp.getSize();
				if ( retVal.width < vpSize.width ) {
					retVal.width = vpSize.width;
				}
				if ( retVal.height < vpSize.height ) {
					retVal.height = vpSize.height;
				}
			}
		}
		return retVal;
	}

	/**
	 * Changes the selection only while selection changes are allowed,
	 * then repaints the previous lead row.
	 *
	 * @param row the row index where the selection should start
	 * @param col the column index where the selection should start
	 * @param toggle passed on to the superclass
	 * @param extend passed on to the superclass
	 */
	public void changeSelection(int row, int col, boolean toggle, boolean extend) {
		// The lead row is read before the change so its old row can be repainted afterwards;
		// otherwise the focused-cell highlight could remain on the old row.
		if ( canChangeSelection() ) {
			int lastSelectedRow = getSelectionModel().getLeadSelectionIndex();
			super.changeSelection(row, col, toggle, extend);
			if ( lastSelectedRow >= 0 ) {
				_repaintRow(lastSelectedRow);
			}
		}
	}

	/**
	 * Cleared by the mouse listener when a press lands on a selected thumbnail row, and set again
	 * on every mouse release.
	 */
	public boolean canChangeSelection() {
		return _canChangeSelection;
	}
	public void setCanChangeSelection(boolean flag) {
		_canChangeSelection = flag;
	}

	/**
	 * Makes the table clear and transparent only for this paint and restores both values
	 * afterwards. Cells that are not selected come back from the renderer wrapper as an empty
	 * clear panel, so only selected rows show.
	 */
	public void paintSelectedRowsOnly(Graphics g) {
		boolean wasOpaque = isOpaque();
		Color bg = getBackground();
		setOpaque( false );
		setBackground(new Color(1.0f, 1.0f, 1.0f, 0.0f));
		super.paint(g);
		setBackground(bg);
		setOpaque( wasOpaque );
	}

	/**
	 * Null whenever no scroll pane is attached.
	 */
	public MOAutoScrollMouseListener getAutoScrollMouseListener() {
		return _autoScrollMouseListener;
	}


	/**
	 * Returns the first-column cell of the record's row, or null for a null record or a record
	 * with a negative row. When the table is scrolled left (x = -50, say), the x is shifted right
	 * by 50.
	 */
	public java.awt.Rectangle getDisplayBoundsForRecord(MOMCRecordInterface record) {
		if ( record == null ) {
			return null;
		}
		MOMCFetchedRecordCache cache = getRecordTableModel().getFetchedRecordCache();
		MOMCFetchedRecordInfo info = cache.infoForRecord(record);
		int row = info.index();
		if ( row >= 0 ) {
			Rectangle bounds = getCellRect(row, 0, true);
			Rectangle viewBounds = getBounds();
			if ( viewBounds.x < 0 ) {
				bounds.x -= viewBounds.x;
			}
			return bounds;
		}
		return null;
	}

	/**
	 * Removing before adding keeps each delegate in the list once and moves a re-added delegate to
	 * the end, so it paints last.
	 */
	public void addRenderDelegate(com.dalnefen.views.MORenderDelegateInterface delegate) {
		getRenderDelegates().remove(delegate);
		getRenderDelegates().add(delegate);
	}
	public void removeRenderDelegate(com.dalnefen.views.MORenderDelegateInterface delegate) {
		getRenderDelegates().remove(delegate);
	}

	public void removeMouseListener(MouseListener ml) {
		_cachedMouseListeners = null;
		super.removeMouseListener(ml);
	}
	public void removeMouseMotionListener(MouseMotionListener ml) {
		_cachedMouseMotionListeners = null;
		super.removeMouseMotionListener(ml);
	}

	public boolean shouldPaintSelectedRowsOnly() {
		return _shouldPaintOnlySelections;
	}
	public void setShouldPaintSelectedRowsOnly(boolean flag) {
		_shouldPaintOnlySelections = flag;
	}


	/**
	 * Order of painting: painters behind, then the cells, then painters above, then render
	 * delegates. The painter array is rebuilt only after an add or remove. In selected-rows-only
	 * mode neither painters nor delegates run.
	 */
	public void paint(Graphics g) {
		if ( shouldPaintSelectedRowsOnly() ) {
			paintSelectedRowsOnly(g);
		}
		else {
			if ( _paintersCache == null ) {
				_paintersCache = (Painter[])
						_painterList.toArray(new Painter[_painterList.size()]);
			}

			for ( int i=0; i<_paintersCache.length; i++ ) {
				_paintersCache[i].paintBehind(g);
			}
			super.paint(g);
			for ( int i=0; i<_paintersCache.length; i++ ) {
				_paintersCache[i].paintAbove(g);
			}
			paintRenderDelegates(g);
		}
	}


	/**
	 * JTable's own constructor calls this before this class's fields are set, so the listener is
	 * created on first use and a null old model is allowed. The listener is moved from the old
	 * model to the new one so only the current model repaints the table.
	 */
	public void setSelectionModel(javax.swing.ListSelectionModel model) {
		if ( _selectionListener == null ) {
			_selectionListener = new javax.swing.event.ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					ListSelectionModel model = (ListSelectionModel)e.getSource();
					if ( model.isSelectionEmpty() ) {
						// changeSelection repaints only the old lead row, so clearing the
						// selection needs a full repaint to remove every highlight.
						MOMCRecordTable.this.repaint();
					}
				}
			};
		}
		ListSelectionModel oldModel = getSelectionModel();
		if ( oldModel != null ) {
			oldModel.removeListSelectionListener(_selectionListener);
		}
		super.setSelectionModel(model);
		if ( model != null ) {
			model.addListSelectionListener(_selectionListener);
		}
	}


	/**
	 * Installs the table's key bindings and actions.
	 */
	protected void configureKeyBindings() {
		// A bare Meta press while the table or a child has focus is bound to a no-op so nothing
		// else acts on it.
		final String consumeMetaCmd = "consumeMeta";

		InputMap inputMap = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		inputMap.put(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_META,
					java.awt.event.InputEvent.META_DOWN_MASK|java.awt.event.InputEvent.META_MASK, false), consumeMetaCmd);

		// Menu shortcut plus Right or Left goes to the inherited actions named selectLastColumn
		// and selectFirstColumn.
		int menuModMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

		inputMap.put(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_RIGHT, menuModMask, false),
							"selectLastColumn");
		inputMap.put(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_LEFT,  menuModMask, false),
							"selectFirstColumn");

		final String cancelCmd = "cancel";
		inputMap.put(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_ESCAPE, 0, false), cancelCmd);

		getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(
			 java.awt.event.KeyEvent.VK_ENTER, 0, false), START_EDITING_ACTION);
		getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(
			 java.awt.event.KeyEvent.VK_DELETE, 0, false), "deleteRecords");
		getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(
			 java.awt.event.KeyEvent.VK_BACK_SPACE, 0, false), "deleteRecords");

		ActionMap map = getActionMap();
		map.allKeys();

		map.put("consumeMeta", new AbstractAction() {
			public void actionPerformed(ActionEvent ae) {
			}
		});
		// The existing cancel action, which may be null, is wrapped so that focus comes back to
		// the table after it runs.
		map.put(cancelCmd, new _CancelAction(map.get(cancelCmd)));
		/** Replace the 'cut', 'copy', and 'paste' actions with no-ops */
		final javax.swing.Action kNoOpAction = new AbstractAction() {
					public void actionPerformed(ActionEvent ae) {}
				};
		map.put("cut", kNoOpAction);
		map.put("copy", kNoOpAction);
		map.put("paste", kNoOpAction);

		// Shared by Delete and Backspace: it runs only when validateMessage allows deletion and
		// beeps otherwise.
		final Action deleteRecordsAction = new AbstractAction() {
				public void actionPerformed(ActionEvent ae) {
					if ( validateMessage("delete") ) {
						delete(this);
					}
					else {
						Toolkit.getDefaultToolkit().beep();
					}
				}
			};
		map.put("deleteRecords", deleteRecordsAction);

		final String scrollToEndCmd = "scrollToEnd";
		getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(
			 java.awt.event.KeyEvent.VK_END, 0, false), scrollToEndCmd);
		// -1 tells _JumpToRowAction to use the last row; Home below uses row 0.
		map.put(scrollToEndCmd, new _JumpToRowAction(-1));

		final String scrollToHomeCmd = "scrollToHome";
		getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(
			 java.awt.event.KeyEvent.VK_HOME, 0, false), scrollToHomeCmd);
			 map.put(scrollToHomeCmd, new _JumpToRowAction(0));

	}


	/**
	 * Registers the table with the "table.record" style. When that fails the trace is printed and
	 * the table keeps the settings from _init.
	 */
	protected void configureStyle() {
		try {
			final MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath(
								"table.record");
			style.addComponent(this);
		}
		catch (MOStyleException se) {
			se.printStackTrace();
		}
	}

	/**
	 * Builds a new event on the same component with the same time and point but the given id,
	 * modifiers, button and click count; popupTrigger is always false.
	 */
	protected MouseEvent copyMouseEventToButton1(MouseEvent src,
				int eventID, int modifiersEx, int button, int clickCount) {
		Point p = src.getPoint();
		MouseEvent retVal = new MouseEvent( src.getComponent(), eventID, src.getWhen(),
				modifiersEx, p.x, p.y, clickCount, false, button);
		return retVal;
	}

	/**
	 * The component's area inside its insets, e.g. a 100x40 component with insets of 2 on each
	 * side gives (2, 2, 96, 36).
	 */
	protected Rectangle getInteriorBoundsFor(JComponent comp) {
		Insets insets = comp.getInsets();
		Dimension size = comp.getSize();
		return new Rectangle( insets.left, insets.top,
				size.width - (insets.left + insets.right),
				size.height - (insets.top + insets.bottom));
	}

	/**
	 * Renders a sample "0" in row 0 of each column through getCellRenderer, so wrappers and styles
	 * affect the result. A table with no columns, or with shorter cells, gets 20.
	 */
	protected int getMaxCellHeight() {
		// Tallest preferred renderer height across all columns
		int retVal = 0;
		int colCount = getColumnCount();
		for ( int i=0; i<colCount; i++ ) {
			final TableCellRenderer renderer = getCellRenderer(0, i);
			Component renderComp = renderer.getTableCellRendererComponent(
				this, "0", false, false, 0, i);
			Dimension prefSize = renderComp.getPreferredSize();
			if ( prefSize.height > retVal ) {
				retVal = prefSize.height;
			}
		}
		// A sensible minimum
		final int min = 20;
		if (retVal < min)
			retVal = min;
		return retVal;
	}

	/**
	 * Created on first use; paintRenderDelegates reads the field directly, so a null field means
	 * there is nothing to paint.
	 */
	protected java.util.List getRenderDelegates() {
		if (_renderDelegates == null) {
			_renderDelegates = new java.util.ArrayList(8);
		}
		return _renderDelegates;
	}

	protected JScrollPane getScrollPane() {
		return _scrollPane;
	}
	protected JViewport getViewport() {
		return _viewport;
	}

	/**
	 * Returns -1 without a viewport, and prepareItemsForDisplayedHeight then keeps the height it
	 * was given.
	 */
	protected int getViewportHeight() {
		int retVal = -1;
		javax.swing.JViewport parent = getViewport();
		if ( parent != null  ) {
			retVal = parent.getHeight();
		}
		return retVal;
	}

	/**
	 * Uses the permanent focus owner, so a temporary focus change, such as an open menu, still
	 * counts as this table having focus.
	 */
	protected boolean isPermanentFocusOwner() {
		Component owner =
			java.awt.KeyboardFocusManager.
				getCurrentKeyboardFocusManager().getPermanentFocusOwner();
		if ( owner != null ) {
			return owner.equals(this);
		}
		return false;
	}


	/**
	 * The insets give how much of the table lies outside the visible view rect, so delegates can
	 * keep to the visible part. A 1000-pixel table showing y 300 to 700 gets top 300 and bottom
	 * 300. Without a scroll pane all insets are 0.
	 */
	protected void paintRenderDelegates(Graphics g) {
		if ( _renderDelegates != null && _renderDelegates.size() > 0 ) {
			Insets insets = new Insets(0, 0, 0, 0);

			JScrollPane sp = getScrollPane();
			if ( sp != null ) {
				JViewport vp = sp.getViewport();
				Rectangle viewRect = vp.getViewRect();
				insets.left = viewRect.x;
				insets.right = getWidth() - (viewRect.x + viewRect.width);
				insets.top = viewRect.y;
				insets.bottom = getHeight() - (viewRect.y + viewRect.height);
			}
			for ( java.util.Iterator iter = _renderDelegates.iterator(); iter.hasNext() ; ) {
				MORenderDelegateInterface renderer = (MORenderDelegateInterface)iter.next();
				renderer.paint(this, g, insets);
			}
		}
	}


	protected void prepareItemsForDisplayedHeight(int y, int h) {
		Insets insets = getInsets();
		int rowHeight = getRowHeight();
		// A negative y is the scroll offset, so it is flipped and the hidden part is taken off the
		// height, e.g. y -600, h 5000 becomes y 600, h 4400.
		if ( y < 0 ) {
			h += y;
			y *= -1;
		}
		// When a viewport exists its height replaces h, because only the visible rows matter.
		int vpHeight = getViewportHeight();
		if ( vpHeight >= 0 ) {
			h = vpHeight;
		}

		// Example with top inset 0, row height 20, y 600 and viewport 400: firstRow 30, lastRow
		// 50, numItems 22 and, with factor 5, cacheSize 110.
		int firstRow = (y - insets.top) / rowHeight;

		int lastRow = (y + h - insets.top) / rowHeight;
		int numItems = (lastRow - firstRow) + 2;
		int cacheSize = (int)(getCacheSizeFactor() * numItems);

		getRecordTableModel().prepareItemsForDisplay(firstRow, lastRow,
														numItems, cacheSize);
	}

	/**
	 * The auto-scroll listener is bound to one scrollbar, so it is dropped along with the old pane
	 * and rebuilt for the new one. These add and remove calls go through this class's overrides,
	 * which clear the listener snapshots.
	 */
	protected void setScrollPane(JScrollPane sp) {
		if ( sp == _scrollPane ) {
			return;
		}
		if ( _scrollPane != null ) {
			removeMouseListener(_autoScrollMouseListener);
			removeMouseMotionListener(_autoScrollMouseListener);
			_autoScrollMouseListener = null;
		}
		_scrollPane = sp;
		if ( sp != null ) {
			JScrollBar sbar = sp.getVerticalScrollBar();
			sbar.setUnitIncrement(getRowHeight());
			_autoScrollMouseListener = new MOAutoScrollMouseListener(sbar);
			addMouseMotionListener(_autoScrollMouseListener);
			addMouseListener(_autoScrollMouseListener);
		}
	}
	/**
	 * The change listener stays on the current viewport only, so refresh follows scrolling in the
	 * pane the table now lives in.
	 */
	protected void setViewport(JViewport viewport) {
		if ( viewport == _viewport ) {
			return;
		}
		if ( _viewport != null ) {
			_viewport.removeChangeListener(_viewportListener);
		}
		_viewport = viewport;
		if ( viewport != null ) {
			JScrollPane sp = (JScrollPane)viewport.getParent();
			viewport.addChangeListener(_viewportListener);
		}
	}


	/**
	 * Called by Swing when the table is added to a container. The viewport is recorded even if its
	 * parent is not a scroll pane; the border removal and the add-column corner apply only inside
	 * a JScrollPane.
	 */
	protected void configureEnclosingScrollPane() {
		super.configureEnclosingScrollPane(); // communication up the chain
		Container parent = getParent();
		if ( parent != null  && JViewport.class.isInstance(parent) ) {
			setViewport( (JViewport)parent );
			parent = parent.getParent();
			if ( parent instanceof JScrollPane ) {
				final JScrollPane scrollPane = (JScrollPane)parent;
				setScrollPane( scrollPane );
				scrollPane.setBorder(null);
				scrollPane.setCorner( JScrollPane.UPPER_RIGHT_CORNER,
										getAddColumnComponent() );
			}
		}
	}

	// dispatch to listeners in reverse order, stopping once the event is consumed
	protected void processMouseEvent(MouseEvent me) {
		final int eventID = me.getID();
		MouseListener[] listeners = _cachedMouseListeners;
		if (listeners == null) {
			listeners = getMouseListeners();
			_cachedMouseListeners = listeners;
		}

		for (int i = listeners.length-1; !me.isConsumed() && i >= 0; i--) {
			switch (eventID) {
				case MouseEvent.MOUSE_PRESSED:
					listeners[i].mousePressed(me);
					break;
				case MouseEvent.MOUSE_RELEASED:
					listeners[i].mouseReleased(me);
					break;
				case MouseEvent.MOUSE_CLICKED:
					listeners[i].mouseClicked(me);
					break;
				case MouseEvent.MOUSE_ENTERED:
					listeners[i].mouseEntered(me);
					break;
				case MouseEvent.MOUSE_EXITED:
					listeners[i].mouseExited(me);
					break;
			}
		}
	}

	/**
	 * Same newest-first dispatch for drags and moves, sharing the consume rule and snapshot
	 * refresh of processMouseEvent.
	 */
	protected void processMouseMotionEvent(MouseEvent me) {
		final int eventID = me.getID();
		MouseMotionListener[] listeners = _cachedMouseMotionListeners;
		if (listeners == null) {
			listeners = getMouseMotionListeners();
			_cachedMouseMotionListeners = listeners;
		}

		for (int i = listeners.length-1; !me.isConsumed() && i >= 0; i--) {
			switch (eventID) {
				case MouseEvent.MOUSE_DRAGGED:
					listeners[i].mouseDragged(me);
					break;
				case MouseEvent.MOUSE_MOVED:
					listeners[i].mouseMoved(me);
					break;
			}
		}
	}

	/**
	 * The corner is cleared while the pane is still known; viewport and pane are then forgotten,
	 * which unhooks the viewport and auto-scroll listeners before Swing's own unconfiguring.
	 */
	protected void unconfigureEnclosingScrollPane() {
		final JScrollPane sp = getScrollPane();
		if ( sp != null ) {
			sp.setCorner( JScrollPane.UPPER_RIGHT_CORNER, null );
		}
		setViewport( null );
		setScrollPane( null );
		super.unconfigureEnclosingScrollPane();
	}


	private static final Insets _ZERO_INSETS = new Insets(0, 0, 0, 0);

	private MOAutoScrollMouseListener _autoScrollMouseListener;
	/**
	 * Snapshots used by processMouseEvent and processMouseMotionEvent; null means they must be
	 * read again.
	 */
	private MouseListener[] _cachedMouseListeners;
	private MouseMotionListener[] _cachedMouseMotionListeners;
	/**
	 * One wrapper instance serves every cell, so each call to getCellEditor or getCellRenderer
	 * re-targets it.
	 */
	private _CellEditorWrapper _cellEditorWrapper;
	private _CellRendererWrapper _cellRendererWrapper;
	private MOContextualMenuKit _contextKit;
	private Color _focusedBg;
	private Color _oddRowBg;
	private java.util.LinkedList _painterList = new java.util.LinkedList();
	/**
	 * Array copy of _painterList for paint; null after any add or remove.
	 */
	private Painter[] _paintersCache;
	private java.util.List _renderDelegates;
	private JScrollPane _scrollPane;
	private ListSelectionListener _selectionListener;
	private boolean _shouldPaintOnlySelections;
	private javax.swing.JViewport	_viewport;
	private _ViewportChangeListener	_viewportListener;
	// Disabled while selected rows are being dragged
	private boolean _canChangeSelection = true;

	private MOMCAddColumnHeaderComponent _addColComp;


	/**
	 * With the default of 5, the model is asked to keep about five times as many rows as are
	 * visible.
	 */
	private float _cacheSizeFactor = 5.0f;
	private MOMCDatabaseViewWindowControllerInterface _winController;


	/**
	 * Refreshes the displayed items whenever the viewport changes.
	 */
	private class _ViewportChangeListener implements ChangeListener {

		/**
		 * Only recalculateRowHeight turns this off, and only for the duration of one validate.
		 */
		private boolean _enabled = true;
		public boolean isEnabled() {
			return _enabled;
		}
		public void setEnabled(boolean flag) {
			_enabled = flag;
		}

		/**
		 * The viewport reports both scrolling and resizing here; either one changes which rows are
		 * visible.
		 */
		public void stateChanged(ChangeEvent e) {
			if ( isEnabled() ) {
				MOMCRecordTable.this.refresh();
			}
		}
	}


	/**
	 * The controller is stored first because uiRealm, used by the contextual menu kit, reads it.
	 * The wrappers, the stripe color, the style and the font must be in place before
	 * recalculateRowHeight measures renderers. The mouse listener is added last, after the UI's
	 * listeners, so it sees events before them.
	 */
	private void _init(MOMCDatabaseViewWindowControllerInterface winController) {
		_winController = winController;

		_cellEditorWrapper = new _CellEditorWrapper();
		_cellRendererWrapper = new _CellRendererWrapper();

		_contextKit = new MOContextualMenuKit(uiRealm(), this, "record");
		_viewportListener = new _ViewportChangeListener();

		setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
		setOddRowBackgroundColor(new Color(241, 245, 250));

		setIntercellSpacing(new Dimension(0, 0));

		setDoubleBuffered(false);
		setOpaque(true);
		setShowHorizontalLines(false);
		setShowVerticalLines(false);
		setShowGrid(false);
		setRowMargin(1);
		setFont(getFont().deriveFont(11.0f));

		// Swing's JTable reads this client property; false keeps typing from starting an edit, so
		// Enter starts one instead.
		putClientProperty("JTable.autoStartsEdit", Boolean.FALSE);

		configureStyle();
		configureKeyBindings();

		recalculateRowHeight();

		final _MouseListener ml = new _MouseListener();
		addMouseListener(ml);
		addMouseMotionListener(ml);
	}


	/**
	 * Repaints the whole width of the row, using the height of its first-column cell.
	 */
	private void _repaintRow(int row) {
		Rectangle b = getCellRect(row, 0, true);
		b.width = getWidth();
		b.x = 0;
		repaint( b.x, b.y, b.width, b.height );
	}


	/**
	 * Static forwarder: every TableCellEditor call goes to whichever editor was last set as the
	 * wrapped source.
	 */
	private static class _CellEditorWrapper extends _RendererWrapper implements TableCellEditor {

		private _CellEditorWrapper() {
			super();
		}


		public TableCellEditor getCellEditor() {
			return (TableCellEditor) getWrappedComponentSource();
		}


		public void addCellEditorListener(CellEditorListener l) {
			getCellEditor().addCellEditorListener(l);
		}
    	public void cancelCellEditing() {
			getCellEditor().cancelCellEditing();
		}
    	public Object getCellEditorValue() {
			return getCellEditor().getCellEditorValue();
		}
    	public boolean isCellEditable(EventObject anEvent) {
			return getCellEditor().isCellEditable(anEvent);
		}
    	public void removeCellEditorListener(CellEditorListener l) {
			getCellEditor().removeCellEditorListener(l);
		}
    	public boolean shouldSelectCell(EventObject anEvent) {
			return getCellEditor().shouldSelectCell(anEvent);
		}
    	public boolean stopCellEditing() {
			return getCellEditor().stopCellEditing();
		}


		/**
		 * Editor components must be JComponents; each one is given the table's font before it is
		 * shown.
		 */
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
														int row, int column) {
			JComponent retVal = (JComponent) ((TableCellEditor)getWrappedComponentSource()).
					getTableCellEditorComponent( table, value, isSelected, row, column );
			retVal.setFont(table.getFont());
			return retVal;
		}

	}


	/**
	 * Puts the real renderer component inside one fixed panel and returns that panel to the table,
	 * swapping in an empty clear panel for unselected cells in selected-rows-only mode, or a
	 * dashed placeholder for pending values.
	 */
	private class _CellRendererWrapper extends _RendererWrapper implements TableCellRenderer {

		private Insets _insets;
		private JComponent _containerComp;
		private JComponent _emptyComp; // used instead of having 'null' comp in container

		public _CellRendererWrapper() {
			super();
			JComponent containerComp = new JPanel();
			containerComp.setLayout(new java.awt.BorderLayout());
			containerComp.setOpaque(false);
			_containerComp = containerComp;
			_emptyComp = new JPanel();
			_emptyComp.setOpaque(false);
		}


		public Component getTableCellRendererComponent(JTable table, Object value,
									boolean isSelected, boolean hasFocus, int row, int column) {
			JComponent renderComp = null;

			if ((! isSelected) && MOMCRecordTable.this.shouldPaintSelectedRowsOnly()) {
				// Return a dummy (non-null) component!
				renderComp = _emptyComp;
			} else {
				Object useVal = value;
				// The real renderer is given "" instead of the pending marker, and its bounds,
				// colors and border are then copied to the placeholder so it fits the row.
				if ( value == MOMCRecordTableModel.PENDING_VALUE ) {
					useVal = "";
				}

				renderComp = (JComponent) ((TableCellRenderer)getWrappedComponentSource()).
										getTableCellRendererComponent(table, useVal, isSelected,
																		hasFocus, row, column);
				if ( value == MOMCRecordTableModel.PENDING_VALUE ) {
					final JComponent pComp = getPendingValueComponent();
					pComp.setBounds(renderComp.getBounds());
					pComp.setBackground(renderComp.getBackground());
					pComp.setForeground(renderComp.getForeground());
					pComp.setBorder(renderComp.getBorder());
					renderComp = pComp;
				}

				// Background first comes from selection, stripe or table; the focused-cell color
				// below overrides it for the focused selected cell.
				configureComponent(table, isSelected, renderComp);
				// ensure that the table's font is used
				renderComp.setFont(MOMCRecordTable.this.getFont());

				// Highlight the focused cell
				if ( hasFocus && isSelected ) {
					renderComp.setBackground(((MOMCRecordTable)table).getFocusedCellBackgroundColor());
				}
			}

			// The child is replaced only when a different component comes back; a renderer that
			// returns the same label for every cell causes no add or remove.
			int containedComps = _containerComp.getComponentCount();
			if ( containedComps == 0  || _containerComp.getComponent(0) != renderComp ) {
				if ( containedComps > 0 ) {
					_containerComp.removeAll();
				}
				_containerComp.add(renderComp);
			}

			// One pixel of side padding only when vertical grid lines show (_init turns them off,
			// so 0), and the border is changed only when the current insets differ.
			int hInset = table.getShowVerticalLines() ? 1 : 0;
			Insets insets = _containerComp.getInsets(_insets);
			if (insets.left != hInset || insets.right != hInset) {
				if (hInset == 0) {
					_containerComp.setBorder(null);
				} else {
					_containerComp.setBorder(new EmptyBorder(0, hInset, 0, hInset));
				}
			}

			return _containerComp;
		}
	}

	/**
	 * Draws a faint dashed line across the middle of a cell whose value is still pending.
	 */
	private static class _PendingValueComponent extends JPanel {
		private Color _dimmedForeground;
		private Rectangle _span;
		private java.awt.Stroke _stroke;

		public _PendingValueComponent() {
			// FixMe -- should be settable or derived from style
			setBorder( new EmptyBorder(2, 2, 2, 2) );
			_span = new Rectangle(0, 0, 0, 0);
			// A dash pattern of 1 on and 4 off with a 4-pixel butt-capped stroke gives short marks
			// spaced 5 pixels apart.
			final float strokeWidth = 4.0f;
			_stroke = new java.awt.BasicStroke(strokeWidth,
							java.awt.BasicStroke.CAP_BUTT,
							java.awt.BasicStroke.JOIN_ROUND,
							10.0f, new float[] { 1.0f, strokeWidth }, 0);
		}

		/**
		 * Keeps the foreground's RGB with alpha 16 out of 255, and is rebuilt after the foreground
		 * changes.
		 */
		public Color getDimmedForeground() {
			if ( _dimmedForeground == null ) {
				final Color c = getForeground();
				_dimmedForeground = new Color(c.getRed(), c.getGreen(), c.getBlue(), 16);
			}
			return _dimmedForeground;
		}

		/**
		 * The cached dimmed color is dropped only when the color really changes; null always goes
		 * to the superclass.
		 */
		public void setForeground(Color c) {
			if ( c == null  || !c.equals(getForeground()) ) {
				super.setForeground(c);
				_dimmedForeground = null;
			}
		}

		protected void paintComponent(Graphics g) {
			super.paintComponent(g);

			Insets insets = getInsets();
			Dimension size = getSize();

			final Graphics2D g2d = (Graphics2D)g;
			final java.awt.Stroke orgStroke = g2d.getStroke();

			g.setColor(getDimmedForeground());
			g2d.setStroke(_stroke);

			// Example: a 100x20 panel with its 2-pixel border gives left and right 4, y = 2 + 16 /
			// 2 = 10, and a zero-height span from x 4, 92 wide.
			insets.left += 2;
			insets.right += 2;
			int y = insets.top + (size.height - (insets.top + insets.bottom))/2;
			_span.x = insets.left;
			_span.y = y;
			_span.width = size.width - (insets.left + insets.right);
			_span.height = 0;
			g2d.draw(_span);

			// The original stroke is put back because the same Graphics goes on to paint other
			// cells.
			g2d.setStroke(orgStroke);
		}

	}


	/**
	 * Common state for both wrappers: the wrapped renderer or editor, a background chosen per
	 * call, and one placeholder created on demand.
	 */
	private static class _RendererWrapper {
		private Color _curBackground;
		private _PendingValueComponent _pendingValueComp;
		private Object _wrappedSource;

		public Object getWrappedComponentSource() {
			return _wrappedSource;
		}
		public void setWrappedComponentSource(Object s) {
			if ( s != _wrappedSource ) {
				_wrappedSource = s;
			}
		}

		/**
		 * Stores the stripe color for configureComponent rather than coloring anything; null means
		 * use the table background.
		 */
		public void setBackground(Color c) {
			_curBackground = c;
		}

		public JComponent getPendingValueComponent() {
			if ( _pendingValueComp == null ) {
				_pendingValueComp = new _PendingValueComponent();
			}
			return _pendingValueComp;
		}


		protected Component configureComponent(JTable table, boolean isSelected, Component comp) {
			if ( isSelected ) {
				comp.setBackground(table.getSelectionBackground());
			}
			else {
				if ( _curBackground != null ) {
					comp.setBackground(_curBackground);
				}
				else {
					comp.setBackground(table.getBackground());
				}
			}
			return comp;
		}

	}

	/**
	 * Lets a button-1 press on an already-selected thumbnail row start a drag without the table
	 * changing the selection. It also passes drags and releases to the auto-scroller.
	 */
	private class _MouseListener extends MouseAdapter implements MouseMotionListener {
		public boolean _isDragging;
		/**
		 * Button-1 drags not yet consumed are consumed here, so earlier listeners skip them. The
		 * auto-scroller is then called directly, so it still gets consumed drags.
		 */
		public void mouseDragged(MouseEvent me) {
			if ( _isDragMouseEvent(me) ) {
				_isDragging = true;
				me.consume();
			}

			MOAutoScrollMouseListener autoScroller = getAutoScrollMouseListener();
			if ( autoScroller != null ) {
				autoScroller.mouseDragged(me);
			}
		}

		public void mouseMoved(MouseEvent me) { }

		/**
		 * A press on a selected thumbnail row is consumed so the UI's selection handling never
		 * sees it. A contextual-menu press selects the row under the pointer first.
		 */
		public void mousePressed(MouseEvent me) {
			if ( _isDragMouseEvent(me) ) {
				if ( _isDraggingSelectedRow(me) ) {
					me.consume();
					_isDragging = true;
				}
			}
			else if ( MOContextualMenuKit.isContextualMenuTrigger(me) ) {
				_rightClickedRowAtEventLocation(me);
			}
		}


		/**
		 * Every release resets dragging and allows selection changes again. The release ending a
		 * drag is consumed so earlier listeners do not treat it as a click.
		 */
		public void mouseReleased(MouseEvent me) {
			if ( _isDragging ) {
				me.consume();
			}
			_isDragging = false;
			final MOMCRecordTable table = (MOMCRecordTable)me.getSource();
			table.setCanChangeSelection(true);

			MOAutoScrollMouseListener autoScroller = getAutoScrollMouseListener();
			if ( autoScroller != null ) {
				autoScroller.mouseReleased(me);
			}
		}


		private TableColumn _getTableColumnForEvent(JTable table, MouseEvent me) {
			TableColumnModel colModel = table.getColumnModel();
			return colModel.getColumn(colModel.getColumnIndexAtX(me.getPoint().x));
		}

		private boolean _isDragMouseEvent(MouseEvent me) {
			return me.getButton() == MouseEvent.BUTTON1 &&
							!me.isConsumed();
		}


		/**
		 * Only in a thumbnail column, on a row already selected, does the press make that row the
		 * lead, set the editing column, freeze selection and report true.
		 */
		private boolean _isDraggingSelectedRow(MouseEvent me) {
			boolean retVal = false;
			MOMCRecordTable table = (MOMCRecordTable)me.getSource();
			final TableColumn col = _getTableColumnForEvent(table, me);

			if (col instanceof MOMCRecordTableThumbnailColumn) {
				int rowNum = table.rowAtPoint(me.getPoint());
				if (rowNum >= 0) {
					if ( table.isRowSelected(rowNum) ) {
						table.getSelectionModel().setLeadSelectionIndex(rowNum);
						table.setEditingColumn(table.getColumnModel().
														getColumnIndex(col.getIdentifier()));
						table.setCanChangeSelection(false);

						retVal = true;
					}
				}
			}
			return retVal;
		}

		/**
		 * A row already in the selection is left alone, so a multi-row selection survives the
		 * menu; any other row becomes the single selection.
		 */
		private void _rightClickedRowAtEventLocation(MouseEvent me) {
			MOMCRecordTable table = (MOMCRecordTable)me.getSource();
			int rowNum = table.rowAtPoint(me.getPoint());
			if ( rowNum >= 0  && !table.isRowSelected(rowNum) ) {
				// Select the row as a single selection
				ListSelectionModel model = table.getSelectionModel();
				model.clearSelection();
				model.addSelectionInterval(rowNum, rowNum);
			}
		}

	}

	/**
	 * Runs the cancel action that was in the map before, if there was one, and then always puts
	 * focus back on the table.
	 */
	private class _CancelAction extends AbstractAction {
		private Action _wrappedAction;

		public _CancelAction(Action wrapped) {
			_wrappedAction = wrapped;
		}

		public void actionPerformed(ActionEvent ae) {
			if (_wrappedAction != null) {
			  _wrappedAction.actionPerformed(ae);
			}
			MOMCRecordTable.this.requestFocus();
		}
	}


	/**
	 * Clears the selection, scrolls, and adds the target row to the selection in a later
	 * event-queue turn, after the scroll has been applied. A negative row means the model's last
	 * row.
	 */
	private class _JumpToRowAction extends AbstractAction {
		// zero-based; negative means last row
		private int _row;
		public _JumpToRowAction(int row) {
			_row = row;
		}
		public void actionPerformed(ActionEvent ae) {
			final javax.swing.ListSelectionModel model =
						MOMCRecordTable.this.getSelectionModel();
			model.clearSelection();
			final int toRow;
			if ( _row >= 0 ) {
				toRow = _row;
			}
			else {
				toRow = MOMCRecordTable.this.getModel().getRowCount() - 1;
			}
			MOMCRecordTable.this.scrollToRow(toRow);
			javax.swing.SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					model.addSelectionInterval(toRow, toRow);
				}
			});
		}
	}

}
