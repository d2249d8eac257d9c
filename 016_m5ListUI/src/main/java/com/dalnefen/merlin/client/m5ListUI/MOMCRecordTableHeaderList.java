package com.dalnefen.merlin.client.m5ListUI;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.Autoscroll;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

public class MOMCRecordTableHeaderList extends JList
												implements Autoscroll
{
	/**
	 * Looked up by MIME type; if construction throws, this stays null and every flavor check below
	 * is made against null.
	 */
	public static DataFlavor COLUMN_TRANSFERABLE_FLAVOR = null;
	static { try { COLUMN_TRANSFERABLE_FLAVOR = new DataFlavor("application/x-java-jvm-local-objectref"); } catch (Exception e) { e.printStackTrace(); } }

	/** begin Autoscroll implementation. */
	private AutoscrollSupport _autoScroll;

	/**
	 * Delegates to the support object built in _init, so calling this before a constructor
	 * finishes throws a NullPointerException.
	 */
	public void autoscroll(Point cursorLoc)
	{
		_autoScroll.autoscroll(cursorLoc);
	}

	public Insets getAutoscrollInsets()
	{
		return _autoScroll.getAutoscrollInsets();
	}

	/**
	 * An Autoscroll implementation backend.  Used by MOMCRecordTableHeaderList to support
	 * autoscroll in list during drag operations.
	 */
	protected class AutoscrollSupport
		implements Autoscroll
	{
		private Component comp;
		private Insets insets;
		private Insets scrollUnits;

		/**
		 * Create a new AutoscrollSupport object for the specified component.  The insets
		 * parameter is used as both the autoscroll insets and the autoscroll unit.
		 *
		 * @param comp The component to interface with.
		 * @param insets The insets from all four edges that determine when autoscroll should
		 * commence.
		 */
		public AutoscrollSupport(Component comp, Insets insets)
		{
			this(comp, insets, insets);
		}

		/**
		 * Create a new AutoscrollSupport object for the specified component.
		 *
		 * @param comp The component to interface with.
		 * @param insets The insets from all four edges that determine when autoscroll should
		 * commence.
		 *
		 * @param scrollUnits The number of pixels to scroll  from all four edges when autoscroll
		 * is happening.
		 */
		public AutoscrollSupport(Component comp, Insets insets, Insets scrollUnits)
		{
			this.comp = comp;
			this.insets = insets;
			this.scrollUnits = scrollUnits;
		}

		/**
		 * Performs the autoscroll based upon the mouse at cursorLoc if necessary.
		 * This method is typically called repeatedly as the user holds the mouse
		 * at a particular location (ex: during an MOMCRecordTableHeaderList drag and drop op).
		 *
		 * @param cursorLoc The coordinates of the mouse.
		 */
		public void autoscroll(Point cursorLoc)
		{
			// Only one edge scrolls per call: top wins over bottom, and both win over left and
			// right.
			Point viewPos;
			JViewport	viewport = getViewport();

			// Outside a scroll pane there is nothing to scroll, so the call does nothing.
			if (viewport == null)
			{
				return;
			}

			viewPos = viewport.getViewPosition();

			// The visible size has to be asked of the viewport's extent, not its
			// getHeight() and getWidth().
			int viewHeight = viewport.getExtentSize().height;
			int viewWidth = viewport.getExtentSize().width;

				// Close to the top: scroll up by scrollUnits.top, or to zero, whichever is greater.
				if (cursorLoc.y - viewPos.y < insets.top)
				{
					// Clamped at 0 so the view never moves above the top; with viewPos.y 20 and
					// top unit 32 it lands at 0, not -12.
					viewport.setViewPosition(new Point(viewPos.x, Math.max(viewPos.y - scrollUnits.top, 0)));
				}

				// else close to the bottom: scroll down by scrollUnits.bottom, or to the bottom, whichever is less
				else if ((viewPos.y + viewHeight - cursorLoc.y) < insets.bottom)
				{
					// Clamped so the view's bottom never passes the component's; with height 500,
					// extent 200, y 290 and unit 32 it lands at 300.
					viewport.setViewPosition(new Point(viewPos.x, Math.min(viewPos.y + scrollUnits.bottom, comp.getHeight() - viewHeight)));
				}
				// else close to the left edge
				else if (cursorLoc.x - viewPos.x < insets.left)
				{
					viewport.setViewPosition(new Point(Math.max(viewPos.x - scrollUnits.left, 0), viewPos.y));
				}
				// else close to the right edge
				else if (viewPos.x + viewWidth - cursorLoc.x < insets.right)
				{
					// Same clamp horizontally: the view's right edge stays within comp's width.
					viewport.setViewPosition(new Point(Math.min(viewPos.x + scrollUnits.right, comp.getWidth() - viewWidth), viewPos.y));
				}
		}

		/**
		 * Returns the insets used for determining whether to autoscroll.
		 *
		 * @return the insets used for determining whether to autoscroll.
		 */
		public Insets getAutoscrollInsets()
		{
			int top;
			int left;
			int bottom;
			int right;
			Insets ai;

			// The reported insets equal the component's whole size on every side, not the
			// constructor's insets, so the cursor always counts as near an edge; whether to scroll
			// is decided in autoscroll against the stored insets.
			top = comp.getHeight();
			left = comp.getWidth();
			bottom = top;
			right = left;

			ai = new Insets(top, left, bottom, right);

			return ai;
		}

		/**
		 * Returns the first JViewport ancestor of comp.
		 *
		 * @return the first JViewport ancestor of comp, or null if there is none.
		 */
		public JViewport getViewport()
		{
			return (JViewport) SwingUtilities.getAncestorOfClass(JViewport.class, comp);
		}
	}
	/** end Autoscroll implementation. */

	/**
	 * The component used to render a single column entry: the column name at the
	 * left and its visibility check box at the right.
	 */
	protected static class ColumnListCellComponent
		extends JPanel
	{
		private JLabel _textComp;
		private JCheckBox _visibilitySelector;

		public ColumnListCellComponent()
		{
			// Null colors make the panel and its children inherit, so the renderer can recolor
			// them by setting the panel's colors alone.
			setBackground(null);
			setForeground(null);
			setLayout(new GridBagLayout());
			add(getTextComponent(), getTextConstraints());
			add(getVisibilitySelector(), getVisibilitySelectorConstraints());
		}

		public JLabel getTextComponent()
		{
			if (_textComp == null)
			{
				_textComp = new JLabel();
				_textComp.setBackground(null);
				_textComp.setForeground(null);
			}

			return _textComp;
		}

		public JCheckBox getVisibilitySelector()
		{
			if (_visibilitySelector == null)
			{
				_visibilitySelector = new JCheckBox();
				// The preferred size is asked for and dropped.
				_visibilitySelector.getPreferredSize();
				_visibilitySelector.setHorizontalAlignment(SwingConstants.TRAILING);
				_visibilitySelector.setVerticalAlignment(SwingConstants.CENTER);
				// Text goes before the box, so the box sits at the right edge of its cell.
				_visibilitySelector.setHorizontalTextPosition(SwingConstants.LEADING);
				_visibilitySelector.setBackground(null);
				_visibilitySelector.setForeground(null);
			}

			return _visibilitySelector;
		}

		protected Object getTextConstraints()
		{
			GridBagConstraints _constraints;

			_constraints = new GridBagConstraints();
			_constraints.gridx = 0;
			_constraints.gridy = 0;
			_constraints.gridwidth = 1;
			_constraints.gridheight = 1;
			_constraints.fill = GridBagConstraints.HORIZONTAL;
			_constraints.insets.top = 0;
			_constraints.insets.left = 2;
			_constraints.insets.bottom = 0;
			_constraints.insets.right = 2;
			_constraints.ipadx = 0;
			_constraints.ipady = 0;
			_constraints.anchor = GridBagConstraints.LINE_START;
			// The label takes all spare width, which pins the check box to the right of the row.
			_constraints.weightx = 1.0;
			_constraints.weighty = 0.0;

			return _constraints;
		}

		protected Object getVisibilitySelectorConstraints()
		{
			GridBagConstraints _constraints;

			_constraints = new GridBagConstraints();
			_constraints.gridx = 1;
			_constraints.gridy = 0;
			_constraints.gridwidth = 1;
			_constraints.gridheight = 1;
			_constraints.fill = GridBagConstraints.HORIZONTAL;
			_constraints.insets.top = 0;
			_constraints.insets.left = 2;
			_constraints.insets.bottom = 0;
			_constraints.insets.right = 2;
			_constraints.ipadx = 0;
			_constraints.ipady = 0;
			_constraints.anchor = GridBagConstraints.LINE_END;
			_constraints.weightx = 0.0;
			_constraints.weighty = 0.0;

			return _constraints;
		}
	}

	/**
	 * A ListCellRenderer (and JComponent for that matter) adapter for displaying
	 * an MOMCRecordTableHeaderConfig and performing associated visibility operations in a JList.  Configures
	 * an underlying default ListCellRenderer for appearance consistency.
	 *
	 * Visibility of the respective column is reflected by check boxes located at the right
	 * of each list cell.  Individual clicks on the check boxes will toggle the associated
	 * visibility check box.
	 */
	protected static class ColumnListCellRenderer
											implements ListCellRenderer
	{
		private ListCellRenderer _defaultRenderer;
		private ColumnListCellComponent _listCellRendererComponent;

		public ColumnListCellRenderer(ListCellRenderer defaultRenderer)
		{
			_defaultRenderer = defaultRenderer;
		}

		/**
		 * One shared component stamps every row, and the mouse listener reads its check box bounds
		 * to hit-test clicks.
		 */
		public ColumnListCellComponent getListCellRendererComponent()
		{
			if (_listCellRendererComponent == null) _listCellRendererComponent = new ColumnListCellComponent();
			return _listCellRendererComponent;
		}

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			MOMCRecordTableHeaderConfig colConfig;
			ColumnListCellComponent renderComp;
			String name;
			Component defComp;

			colConfig = (MOMCRecordTableHeaderConfig) value;
			renderComp = getListCellRendererComponent();
			// A null name shows as an empty label rather than failing on toLowerCase.
			name = colConfig.toString();
			if ( name == null)
			{
				name = "";
			}
			renderComp.getTextComponent().setText(name.toLowerCase());
			// The default renderer is asked only for its colors and font, so rows keep the look's
			// selection highlighting.
			defComp = _defaultRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			renderComp.setForeground(defComp.getForeground());
			renderComp.setBackground(defComp.getBackground());
			renderComp.setFont(defComp.getFont());
			// Every item must have a Boolean "isVisible" property, or this throws.
			renderComp.getVisibilitySelector().setSelected(((Boolean) colConfig.getConfigProperty("isVisible")).booleanValue());

			return renderComp;
		}
	}

	/**
	 * At a minimum, we need a default constructor.
	 */
	public MOMCRecordTableHeaderList()
	{
		super();
		_init();
	}

	/**
	 * An overloaded constructor taking the list's model.
	 * @param model is a ListModel that implements the
	 * MOMCRecordTableHeaderViewModel interface.
	 */
	public MOMCRecordTableHeaderList(MOMCRecordTableHeaderViewModel model)
	{
		super(model);
		_init();
	}

	/**
	 * Get the index at which dragged columns are to be inserted if they're
	 * dropped.  This property is expected to be accessed exclusively via
	 * the respective setter and getter methods.
	 *
	 * @return the index before which dragged columns are to be inserted.
	 */
	public int getInsertBeforeIndex()
	{
		return _insertBeforeIndex;
	}

	/**
	 * Set the index before which dragged columns are to be inserted if they're
	 * dropped.  This property is expected to be accessed exclusively via
	 * the respective setter and getter methods.
	 *
	 * @param newVal The index before which new columns are to be inserted.
	 */
	public void setInsertBeforeIndex(int newVal)
	{
		// Repaints only on a real change, since this runs for every drag-over event.
		if (newVal != _insertBeforeIndex)
		{
			_insertBeforeIndex = newVal;
			repaint();
		}

		return;
	}

	/**
	 * insertItemsAtIndex requires that we specify the index at which row items are to be
	 * inserted.  We do not currently support the nonsense notion of inserting rows to, let's
	 * say, the middle of row 123; only at the beginnings of rows.
	 *
	 * @param colConfigs The items to be inserted.
	 * @param index The index before which new items are to be inserted.
	 */
	public void insertColumnsAtIndex(MOMCRecordTableHeaderConfig colConfigs[], int index)
	{
		MOMCRecordTableHeaderViewModel model;
		int actualIndex;

		// An empty or null drop does nothing and leaves the selection alone.
		if (colConfigs == null || colConfigs.length == 0) return;

		model = (MOMCRecordTableHeaderViewModel) getModel();
		// A negative result means nothing was inserted, and the selection is then left as it is.
		actualIndex = model.insertItemsAtIndex(colConfigs, index);

		if (actualIndex >= 0)
		{
			// The inserted block is added to the current selection; with actualIndex 3 and 2
			// items, rows 3 and 4.
			addSelectionInterval(actualIndex, ((actualIndex + colConfigs.length) - 1));
		}

		return;
	}

	/**
	 * A MouseAdapter for implementing column visibility toggle support.
	 */
	protected class VisibilityCheckboxMouseListener
		extends MouseAdapter
	{
		public void mouseReleased(MouseEvent me)
		{
			Object target;
			JList list;
			ColumnListCellRenderer cellRender;
			ColumnListCellComponent cellComponent;
			MOMCRecordTableHeaderConfig colConfig;
			boolean isVisible;
			Rectangle checkBoxBounds;
			int index;
			Point mouseLoc;

			// A consumed release, for example one that ended a drag, does not toggle.
			if (me.isConsumed()) return;

			target = me.getSource();

			if ( !(target instanceof MOMCRecordTableHeaderList) ) return;

			list = (JList) target;
			// locationToIndex returns the nearest row, so a click outside that row's bounds is
			// ignored.
			index = list.locationToIndex(me.getPoint());

			if (index < 0 || !list.getCellBounds(index, index).contains(me.getPoint())) return;

			colConfig = (MOMCRecordTableHeaderConfig) list.getModel().getElementAt(index);

			if (colConfig == null) return;

			cellRender = (ColumnListCellRenderer) list.getCellRenderer();
			cellComponent = cellRender.getListCellRendererComponent();
			checkBoxBounds = cellComponent.getVisibilitySelector().getBounds();
			mouseLoc = me.getPoint();

			// Only x is compared, with the shared renderer's check box bounds; any y within the
			// row counts.
			if (mouseLoc.x >= checkBoxBounds.x && mouseLoc.x < checkBoxBounds.getMaxX())
			{
				isVisible = false;

				if ( ((Boolean) colConfig.getConfigProperty("isVisible")).booleanValue() ) isVisible = true;

				// Flips the stored property; the list shows it only after the repaint below.
				colConfig.putConfigProperty("isVisible", new Boolean( ! isVisible));
				list.repaint();
			}

			return;
		}
	}

	/**
	 * ColumnListDropTargetListener acts as our adapter between an OS level drop and MOMCRecordTableHeaderList, or, for that
	 * matter, any JList.  It deals with the potential receipt of our respective column data flavor.
	 * If there, it unwraps the contents and adds it to MOMCRecordTableHeaderList.
	 */
	protected class ColumnListDropTargetListener
												implements DropTargetListener
	{
		/**
		 * Not used in the context of our scenario.
		 */
		public void dragEnter(DropTargetDragEvent de)
		{
		}

		/**
		 * Used to set the insertion index back to -1
		 */
		public void dragExit(DropTargetEvent de)
		{

			// -1 means no insertion point and hides the insertion bar.
			setInsertBeforeIndex(-1);
		}

		/**
		 * Used to determine if we should accept or deny a user drop under the mouse cursor at
		 * the location indicated
		 */
		public void dragOver(DropTargetDragEvent de)
		{
			Point mouseLoc;
			Transferable t;

			t = de.getTransferable();

			// reject drop outright if we can't consume the data's flavor
			if (t.isDataFlavorSupported(COLUMN_TRANSFERABLE_FLAVOR))
			{
				mouseLoc = de.getLocation();
				// Tracks the insertion point while dragging, so drop uses the index from the last
				// dragOver.
				mouseDragged(MOMCRecordTableHeaderList.this, mouseLoc);
				de.acceptDrag(DnDConstants.ACTION_MOVE);
			}
			else
			{
				setInsertBeforeIndex(-1);
				de.rejectDrag();
			}

			return;
		}

		/**
		 * Final action for a drop.  if we can unwrap the Transferable and its
		 * data put it into this list at the insertion index.
		 */
		public void drop(DropTargetDropEvent de)
		{
			MOMCRecordTableHeaderConfig[] cols = null;
			Object data;
			Transferable t;

			t = de.getTransferable();
			// reject drop outright if we can't consume the data's flavor
			if (t.isDataFlavorSupported(COLUMN_TRANSFERABLE_FLAVOR))
			{
				try
				{
					data = t.getTransferData(COLUMN_TRANSFERABLE_FLAVOR);

					// Any other payload leaves cols null and the drop is rejected.
					if (data instanceof MOMCRecordTableHeaderConfig[])
					{
						cols = (MOMCRecordTableHeaderConfig[]) data;
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			if (cols != null)
			{
				// The dropped items are inserted at the new index; nothing here removes the
				// dragged originals from their old positions.
				insertColumnsAtIndex(cols, getInsertBeforeIndex());
				de.acceptDrop(DnDConstants.ACTION_MOVE);
				de.dropComplete(true);
			}
			else
			{
				de.rejectDrop();
				de.dropComplete(false);
			}

			// Clears the bar whether the drop was accepted or not.
			setInsertBeforeIndex(-1);
			return;
		}

		/**
		 * Not used in the context of our scenario.
		 */
		public void dropActionChanged(DropTargetDragEvent dtde)
		{
		}

		protected void mouseDragged(JList list, Point mouseLoc)
		{
			int index;
			Rectangle cellBounds;

			index = list.locationToIndex(mouseLoc);
			// On an empty list the index is -1 and getCellBounds returns null, so the drop goes
			// at index 0.
			cellBounds = list.getCellBounds(index, index);

			if (cellBounds == null)
			{
				setInsertBeforeIndex(0);
				return;
			}

			// The lower half of a row inserts after it, the upper half before it; with a row at y
			// 40 and height 20, y 50 gives index + 1.
			if (mouseLoc.y >= (cellBounds.y + cellBounds.height / 2))
			{
				setInsertBeforeIndex(index + 1);
			}
			else
			{
				setInsertBeforeIndex(index);
			}

			return;
		}
	}

	/**
	 * An adapter between the data bearing transferable data and the actual
	 * OS level drop.
	 */
	protected class ColumnTransferable
		implements Transferable
	{
		private MOMCRecordTableHeaderConfig _colConfigs[];
		private DataFlavor _flavor;

		/**
		 * Stores the array as given; receivers share it with the source.
		 */
		public ColumnTransferable(MOMCRecordTableHeaderConfig colConfigs[])
			throws ClassNotFoundException
		{
			_colConfigs = colConfigs;
			_flavor = COLUMN_TRANSFERABLE_FLAVOR;

			return;
		}

		public DataFlavor[] getTransferDataFlavors()
		{
			return new DataFlavor[] { _flavor };
		}

		public boolean isDataFlavorSupported(DataFlavor flavor)
		{
			return flavor.equals(_flavor);
		}

		public Object getTransferData(DataFlavor flavor)
			throws UnsupportedFlavorException, IOException
		{
			// An unsupported flavor yields null rather than the declared exception.
			return (isDataFlavorSupported(flavor)) ? _colConfigs : null;
		}
	}

	/**
	 * an adapter for creating ColumnTransferable objects from the selection of
	 * MOMCRecordTableHeaderList, which carry our custom column flavor.
	 *
	 * This is a specialized TransferHandler, which is used when creating
	 * a drag from MOMCRecordTableHeaderList.
	 */
	protected class ColumnTransferHandler
		extends TransferHandler
	{
		/**
		 * Pass-through to the default implementation.
		 */
		public void exportAsDrag(JComponent comp, InputEvent e, int action)
		{
			super.exportAsDrag(comp, e, action);
		}

		/**
		 * Returns the actions we support.  For now, we only support
		 * one - move - so that items in our list can not be duplicated.
		 *
		 * Using TransferHandler.LINK or COPY would produce dupes, requiring
		 * further safeguards to prevent duping.  For instance, we can not
		 * allow a single column configuration to be added twice.
		 */
		public int getSourceActions(JComponent c)
		{
			// Move only, so the list offers no copy of a column.
			return MOVE;
		}

		/**
		 * Creates a ColumnTransferable from the selected MOMCRecordTableHeaderList objects.
		 */
		protected Transferable createTransferable(JComponent c)
		{
			Object vals[];
			JList list;
			MOMCRecordTableHeaderConfig configs[];

			list = (JList) c;
			vals = list.getSelectedValues();

			try
			{
				// vals' elements must all be MOMCRecordTableHeaderConfig or the cast fails, is
				// caught, and no transferable is made.
				configs = new MOMCRecordTableHeaderConfig[vals.length]; 

				for (int i = 0; i < vals.length; i++)
				{
					configs[i] = (MOMCRecordTableHeaderConfig) vals[i];
				}

				return new ColumnTransferable(configs);
			}
			catch (Exception e)
			{
				e.printStackTrace(); // should not occur
			}

			return null;
		}

		/**
		 * Pass-through to the default implementation; the dragged items are
		 * not removed from the list here.
		 */
		protected void exportDone(JComponent comp, Transferable data, int action)
		{
			super.exportDone(comp, data, action);

			return;
		}
	}

	/**
	 * Sets up our custom drop target.
	 */
	protected void configureCustomDropTarget()
	{
		DropTarget dropTarget;
		ColumnListDropTargetListener l;

		/**
		* The following all configure our custom DropTargetListener for accepting
		* drops from the OS and subsequently our own List. See ColumnListDropTargetListener
		* javadoc for further details.
		*/
		l = new ColumnListDropTargetListener();
		// The DropTarget attaches itself to this list on construction, replacing the drop handling
		// that the TransferHandler would install.
		dropTarget = new DropTarget(this, DnDConstants.ACTION_MOVE, l);

		// Toggling off then on resets autoscroll so it is active after the new drop target is set.
		setAutoscrolls(false);
		setAutoscrolls(true);
	}

	/**
	 * Draws an otherwise plain insertion bar at the appropriate index laterally above
	 * the cell at the given index... to let the user know where the insertion would take place...
	 *
	 * @param g Our drawing context.
	 */
	protected void paintInsertionBar(Graphics g)
	{
		int index;
		Rectangle b;
		Color fg;

		index = getInsertBeforeIndex();

		if (index < 0) return;

		// getCellBounds is null past the last row, which is where index + 1 after the last row
		// ends up.
		b = getCellBounds(index, index);

		if (b == null)
		{
			// insertion after the last cell: draw the bar below it
			b = getCellBounds(index - 1, index - 1);

			if (b == null) return;

			b.y += b.height;
		}

		fg = g.getColor();
		g.setColor(getForeground());
		// A 2-pixel bar at the top of the target row, in the list's foreground color; the old
		// color is restored after.
		g.fillRect(b.x, b.y,  b.width, 2);
		g.setColor(fg);

		return;
	}

	/**
	 * @see JComponent#paintComponent(Graphics)
	 */
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);

		// Drawn after the cells so the bar stays on top of them.
		paintInsertionBar(g);
	}

	/**
	 * Housekeeping shared by constructors.
	 */
	private void _init()
	{
		// Scrolling starts within 8 pixels of an edge and moves 32 pixels per step.
		_autoScroll = new AutoscrollSupport(this, new Insets(8, 8, 8, 8), new Insets(32, 32, 32, 32));
		// Wraps the list's current renderer, so the list's default must already be in place.
		setCellRenderer(new ColumnListCellRenderer(getCellRenderer()));
		setTransferHandler(new ColumnTransferHandler());
		setDragEnabled(true);
		configureCustomDropTarget();
		addMouseListener(new VisibilityCheckboxMouseListener());
	}

	/**
	 * -1 means no insertion in progress.
	 */
	private int _insertBeforeIndex = -1;
}
