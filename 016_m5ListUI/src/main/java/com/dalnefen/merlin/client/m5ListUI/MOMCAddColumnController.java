package com.dalnefen.merlin.client.m5ListUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

/**
 * A helper object that manages the button that appears as a component in the column
 * header, after all table columns. Pressing the button shows a popup menu that lists the
 * columns that are not currently visible; choosing one makes it visible after the
 * selected column.
 *
 */
public class MOMCAddColumnController extends MOUIRealmOwner
{
	public static final String NONE_TEXT = "none";
	
	public MOMCAddColumnController(MOUIRealm uiRealm,
			MOMCRecordTable table)
	{
		super(uiRealm);
		_init(table);
	}
	
	/**
	 * Get the {@link MOMCRecordTable} instance that is remote-controlled by this object.
	 */
	public MOMCRecordTable getTable()
	{
		return (_table);
	}
	
	/**
	 * Get the table's column model.
	 */
	public MOMCRecordTableColumnModel getColumnModel()
	{
		return ((MOMCRecordTableColumnModel) getTable().getColumnModel());
	}
	
	/**
	 * Get the component that appears at the end of the column header.
	 */
	public MOMCAddColumnHeaderComponent getAddColumnComponent()
	{
		return (_addComponent);
	}
	
	/**
	 * Get the value of the <code>isColumnSelectorPopupVisible</code> property, which indicates 
	 * whether the popup menu that is shown next to the add column button is currently
	 * visible.
	 */
	public boolean isColumnSelectorPopupVisible()
	{
		return (_isPopupVisible && _popup != null && _popup.isVisible());
	}
	
	/**
	 * Assign the visibility state of the popup menu that appears next to the add column 
	 * button.
	 */
	public void setColumnSelectorPopupVisible(boolean flag)
	{
		// A repeat request for the current state is ignored, so the popup is never built twice or
		// hidden when already null.
		if (flag != isColumnSelectorPopupVisible())
		{
			_isPopupVisible = flag;
			
			if (flag)
			{
				_popup = createPopupMenu();
				
				Component   addComp = getAddColumnComponent();
				
				// The popup opens at the button's center, 8 pixels below its vertical midpoint.
				_popup.show(addComp, addComp.getWidth() / 2, 8 + addComp.getHeight() / 2);
			}
			else
			{
				// Only the menu opened by this controller is hidden. If Swing closes the menu on
				// its own, it no longer counts as visible, so the next press opens it again.
				_popup.setVisible(false);
				_popup = null;
			}
		}
	}
	
	/**
	 * Make the argument column visible and move it immediately after the currently selected
	 * column, unless the argument is null. If there is no column currently selected, then
	 * the column is moved to the end of the column list and the table is scrolled to it.
	 */
	public void addColumnAfterSelected(MOMCRecordTableColumn col)
	{
	    if (col != null) {
            MOMCRecordTable table = getTable();
            boolean isLast = false;
            int selectedIndex = table.getSelectedColumn();
            
            // With no selected column, the target becomes the end of the list and the table
            // scrolls there afterward.
            if (selectedIndex < 0) {
                selectedIndex = table.getColumnCount();
                isLast = true;
            }
            
            col.setVisible(true);
            MOMCRecordTableColumnModel model = getColumnModel();
            
            int moveFromIndex = model.getColumnIndex(col.getIdentifier());
            // A negative index means the model does not list the column even after it was made
            // visible, so nothing is moved.
            if (moveFromIndex >= 0) {
                //place the column after the selected one
                if (moveFromIndex > selectedIndex) {
                    selectedIndex++;
                }
                model.moveColumn(moveFromIndex, selectedIndex);
                if (isLast) {
                    // Scrolling is deferred until the layout reflects the moved column, so the
                    // maximum scroll value includes it.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            scrollToLastColumn(getTable());
                        }
                    });
                }
            }
        }
	}
	
	/**
	 * Get the popup menu instance.
	 */
	protected JPopupMenu createPopupMenu()
	{
		JPopupMenu          retVal = new JPopupMenu();
		MOMCRecordTableColumnModel model = getColumnModel();
		MOMCRecordTableColumn[] invisibles = model.getInvisibleColumns();
		
		if (invisibles.length > 0)
		{
			//Create a sorted set of the columns that are not currently visible in the model.
			//Present the columns alphabetically
			Set<MOMCRecordTableColumn> sortedSet = new TreeSet<MOMCRecordTableColumn>(
                    new MOMCColumnNameComparator());
			
			// The comparator decides ordering. Columns it ranks as equal are collapsed into one
			// menu item.
			sortedSet.addAll(Arrays.asList(invisibles));
			
			invisibles = sortedSet.toArray(new MOMCRecordTableColumn[sortedSet.size()]);
			
			for(int i = 0; i < invisibles.length; i++)
			{
			    MOMCRecordTableColumn      col = invisibles[i];
				JMenuItem           item = new JMenuItem(new _AddColumnAction(col));
				
				retVal.add(item);
			}
		}
		else
		{
			// When every column is already visible, a single disabled "none" entry is shown.
			JMenuItem           noneItem = new JMenuItem(uiRealm().localizer().localize(this, NONE_TEXT));
			
			noneItem.setEnabled(false);
			
			retVal.add(noneItem);
		}

		return (retVal);
	}

	protected void scrollToLastColumn(JTable table)
	{
	    JScrollPane sp = null;
	    Container parent = table.getParent();
	    // Scrolls only when the table sits directly in a JScrollPane's viewport. Otherwise this
	    // does nothing.
	    if (parent instanceof JViewport)
	    {
	        parent = parent.getParent();
	        if (parent instanceof JScrollPane)
	        {
	            sp = (JScrollPane) parent;
	        }
	    }
	    if (sp != null)
	    {
            JScrollBar scrollBar = sp.getHorizontalScrollBar();
            scrollBar.setValue(scrollBar.getMaximum());
	    }
	}

	/**
	 * Assign the column header component that will be used as the add column component.
	 */
	protected void setAddColumnComponent(MOMCAddColumnHeaderComponent component)
	{
		if (component != _addComponent)
		{
			// The listener is moved from the old button to the new one, so presses on the old
			// button no longer open the popup.
			if (_addComponent != null)
			{
				_addComponent.getButton().removeActionListener(_showPopupAction);
			}
			
			_addComponent = component;
			
			if (component != null)
			{
				component.getButton().addActionListener(_showPopupAction);
			}
		}
	}
	
	
	/**
	 * Popup menu action for one invisible column.
	 * Selecting it adds the column to the table after the selected column.
	 * <p>
	 * Local parameter names:<br>
	 * <code>col</code> = the invisible {@link MOMCRecordTableColumn} that this action adds.
	 */
	private class _AddColumnAction extends AbstractAction
	{
		public _AddColumnAction(MOMCRecordTableColumn col)
		{
			_column = col;
			
			putValue(Action.NAME, col.toString());
		}
		
		public MOMCRecordTableColumn getColumn()
		{
			return (_column);
		}
		
		public void actionPerformed(ActionEvent ae)
		{
			addColumnAfterSelected(getColumn());
		}
		
		private MOMCRecordTableColumn _column;
	}

	/**
	 * Invoked when the button at the end of the column header component is pressed.
	 */
	private class _ShowPopupAction extends AbstractAction
	{
		public void actionPerformed(ActionEvent ae)
		{
			setColumnSelectorPopupVisible(!isColumnSelectorPopupVisible());
		}
	}
	
	
	private void _init(MOMCRecordTable table)
	{
		_table = table;
		_showPopupAction = new _ShowPopupAction();
		setAddColumnComponent(table.getAddColumnComponent());
	}
	
	private MOMCRecordTable               _table;
	private ActionListener              _showPopupAction;
	private MOMCAddColumnHeaderComponent  _addComponent;
	private boolean                     _isPopupVisible;
	private JPopupMenu                  _popup;
}
