/*
 * A JList subclass that lays one editor component over the row being edited. The editor is a
 * ListCellRenderer set with setCellEditor, and only a MOMCEditItemEditorsPanel editor can start
 * editing. Editing starts from Enter, a double click, or a click the panel accepts. Escape
 * discards the edit; Enter, a change of lead row, a model swap or removal from the window commits
 * it. _editingIndex is the shared state, with -1 meaning idle, and commitEdits must run before
 * stopEditing: stopEditing clears that index and hides the panel, and commitEdits then returns
 * early. doLayout and the selection listener keep the editor placed over the editing row, or over
 * the lead row when idle.
 */
package com.dalnefen.merlin.client.singleui.movieeditor;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.ActionMap;
import javax.swing.DefaultListModel;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class MOMCEditItemJList extends JList
{
    /**
     * Backs the list with an empty DefaultListModel.
     */
    public MOMCEditItemJList(MOUIRealm uiRealm)
    {
        this(uiRealm, new DefaultListModel());
    }
    
    /**
     * Installs the Enter/Escape bindings, applies the shared styles and drops the border, then
     * registers the listeners that drive repainting and editing.
     */
    public MOMCEditItemJList(MOUIRealm uiRealm, ListModel dataModel)
    {
        super(dataModel);
        
        _realm = uiRealm;
        
        configureKeyBindings();
        configureStyle();
        
        //register for events
        addFocusListener(new _FocusListener());
        addMouseListener(new _MouseListener());
        addListSelectionListener(new _ListSelectionListener());
    }
    
    public MOUIRealm uiRealm()
    {
        return _realm;
    }
    
    /**
     * The inactive selection colors are stored as client properties under the public keys below,
     * so the getters return null until a color is set.
     */
    public Color getInactiveSelectionBackground()
    {
        return (Color) getClientProperty (INACTIVE_SELECTION_BACKGROUND_PROP);
    }
    
    public void setInactiveSelectionBackground(Color c)
    {
        putClientProperty(INACTIVE_SELECTION_BACKGROUND_PROP, c);
    }

    public Color getInactiveSelectionForeground()
    {
        return (Color) getClientProperty (INACTIVE_SELECTION_FOREGROUND_PROP);
    }
    
    public void setInactiveSelectionForeground(Color c)
    {
        putClientProperty(INACTIVE_SELECTION_FOREGROUND_PROP, c);
    }
    
    /**
     * Falls back to the list's own background while no panel color is set, so setting null
     * restores the fallback.
     */
    public Color getPanelBackgroundColor()
    {
        if (_panelBackgroundColor == null)
            return getBackground();
        return _panelBackgroundColor;
    }
    
    public void setPanelBackgroundColor(Color c)
    {
        _panelBackgroundColor = c;
    }
    
    public boolean isPaintingSelectionsOnly()
    {
        return _isPaintingSelectionsOnly;
    }
    
    public void setPaintingSelectionsOnly(boolean isPaintingSelectionsOnly)
    {
        _isPaintingSelectionsOnly = isPaintingSelectionsOnly;
    }
    
    /**
     * Matches by reference (==), not equals, and stops at the first hit: in a model [a, b, c],
     * passing b selects row 1. An equal but distinct object, a null element or a null model leaves
     * the selection unchanged.
     */
    public void selectRowForElement(Object element)
    {
        ListModel model = getModel();
        if (model == null || element == null)
            return;
        
        //find the row for the element
        int row = -1;
        for (int i = 0, size = model.getSize(); i < size; i++)
        {
            if (element == model.getElementAt(i))
            {
                row = i;
                break;
            }
        }
        
        if (row >= 0)
            setSelectedIndex(row);
    }
    
    public ListCellRenderer getCellEditor()
    {
        return _cellEditor;
    }
    
    /**
     * Replacing the editor first stops any edit in progress without committing it. It then removes
     * the old editor's component from this list, fetched by asking the old editor for its
     * component with a null value at row 0. Setting the same editor again does nothing.
     */
    public void setCellEditor(ListCellRenderer editor)
    {
        if (editor != _cellEditor)
        {
            if (_cellEditor != null)
            {
                stopEditing();
                Component editorComp = _cellEditor.getListCellRendererComponent(this, null, 0, true, true);
                if (editorComp != null)
                    remove(editorComp);
            }
            
            _cellEditor = editor;
        }
    }
    
    public boolean isEditing()
    {
        return _editingIndex >= 0;
    }
    
    public int getEditingRow()
    {
        return _editingIndex;
    }

    /**
     * A negative col means the editors panel's default column, and the call returns early if there
     * is no panel. Rows past the end of the model are ignored.
     */
    public void startEditingAt(int row, int col)
    {
        if (row < 0)
            return;
        
        if (col < 0)
        {
            //grab the default column from the cell editors
            MOMCEditItemEditorsPanel editorsPanel = getCellEditorsPanel();
            if (editorsPanel == null)
                return;
            col = editorsPanel.getDefaultColumnToStartEditing();
        }
        
        ListModel model = getModel();
        if (row >= model.getSize())
            return;
        
        //position the cell editor component at the row we're editing
        _editingIndex = row;
        setSelectedIndex(row);
        
        Object valueObj = getModel().getElementAt(row);
        ListCellRenderer renderer = getCellEditor();
        if (!(renderer instanceof MOMCEditItemEditorsPanel))
            return;
        
        Component editorComp = renderer.getListCellRendererComponent(this, valueObj, row, true, true);
        editorComp.setVisible(true);
        
        // Index 0 is the top of Swing's z-order, so the editor paints above the rows; an editor
        // that is already a child is only raised.
        if (editorComp.getParent() != this)
            add(editorComp, 0);
        else
            setComponentZOrder(editorComp, 0);
        
        ((MOMCEditItemEditorsPanel)renderer).startEditingAtColumn(valueObj, col);
    }
    
    /**
     * Does nothing unless editing is under way and the editors panel is a visible child of this
     * list. The panel commits its own fields first. This method does not end editing, so callers
     * follow it with stopEditing.
     */
    public void commitEdits()
    {
        if (!isEditing())
            return;
        
        ListCellRenderer editorRenderer = getCellEditor();
        if (!(editorRenderer instanceof MOMCEditItemEditorsPanel))
            return;
        
        MOMCEditItemEditorsPanel editorsPanel = (MOMCEditItemEditorsPanel) editorRenderer;
        if (editorsPanel.getParent() != this || !editorsPanel.isVisible())
            return;
        
        editorsPanel.commitEdits();
        
        ListModel model = getModel();
        if (model instanceof MOMCEditItemListModelInterface)
        {
            //grab the edits from the editors panel, build a representative map, and send it to the list model
            int colCount = editorsPanel.getFieldEditorColumnCount();
            // Keys are each field editor's id and values its current value, one entry per column.
            // If two columns share an id, the later column's value wins.
            Map map = new HashMap(colCount);
            for (int i = 0; i < colCount; i++)
            {
                MOMCEditItemFieldEditorInterface editor = editorsPanel.getFieldEditorForColumn(i);
                map.put(editor.getEditorId(), editor.getValue());
            }
            Object valueObj = editorsPanel.getValueObject();
            ((MOMCEditItemListModelInterface)model).commitElement(editorsPanel.getValueObject(), map);
            // The edited element is reselected by reference. The selection therefore follows the
            // element if the model moved it, and stays unchanged if the model replaced it with a
            // new instance.
            selectRowForElement(valueObj);
        }
    }
    
    /**
     * _editingIndex is cleared first and unconditionally, so the list leaves the editing state
     * even when no visible editors panel is attached. Field values not committed beforehand are
     * dropped.
     */
    public void stopEditing()
    {
        int index = _editingIndex;
        _editingIndex = -1;
        
        ListCellRenderer editorRenderer = getCellEditor();
        if (!(editorRenderer instanceof MOMCEditItemEditorsPanel))
            return;
        
        MOMCEditItemEditorsPanel editorsPanel = (MOMCEditItemEditorsPanel) editorRenderer;
        if (editorsPanel.getParent() != this || !editorsPanel.isVisible())
            return;
        
        // Focus returns to the list before the panel is hidden, so hiding the focused editor does
        // not push focus elsewhere.
        requestFocus();
        editorsPanel.stopEditing();
        editorsPanel.setVisible(false);
        
        //repaint the non-editor component
        getCellRenderer().getListCellRendererComponent(this, getModel().getElementAt(index), index, true, true);
        repaint();
    }
    
    /**
     * Width comes from the superclass. When no maximum size was set, the height is capped at the
     * preferred height: with a preferred height of 120 and a superclass maximum of 32767, the
     * result is 120.
     */
    public Dimension getMaximumSize()
    {
        Dimension sz = super.getMaximumSize();
        if (isMaximumSizeSet())
            return sz;
        
        //the maximumSize was not set explicitly, so limit the height to the preferred height
        Dimension prefSize = getPreferredSize();
        if (sz.height > prefSize.height)
            sz.height = prefSize.height;
        return sz;
    }
    
    /**
     * The mirror of getMaximumSize: an unset minimum height is raised to the preferred height, so
     * layouts that honor both sizes keep the list at exactly its preferred height.
     */
    public Dimension getMinimumSize()
    {
        Dimension sz = super.getMinimumSize();
        if (isMinimumSizeSet())
            return sz;
        
        //the minimumSize was not set explicitly, so raise the height to the preferred height
        Dimension prefSize = getPreferredSize();
        if (sz.height < prefSize.height)
            sz.height = prefSize.height;
        return sz;
    }

    /**
     * After the normal layout, the editor is moved over the editing row, or over the lead row when
     * idle, so it is already in place when editing starts. A row of -1, meaning nothing is
     * selected, places nothing.
     */
    public void doLayout()
    {
        super.doLayout();

        int row = getEditingRow();
        if (row < 0)
            row = getLeadSelectionIndex();
        if (row >= 0)
        {
            ListModel model = getModel();
            ListCellRenderer renderer = getCellEditor();
            if (renderer == null)
                return;
            // Nothing is positioned until a cell editor has been set. Rows without bounds, such as
            // rows not yet laid out, are skipped.
            Component editorComp = renderer.getListCellRendererComponent(this, model.getElementAt(row), row, true, true);
            Rectangle cellBounds = getCellBounds(row, row);
            if (cellBounds != null)
                editorComp.setBounds(cellBounds);
        }
    }
    
    /**
     * Every row is given the preferred height of the renderer's component, fetched with a null
     * value at row 0. The superclass value is used only when the renderer returns no component.
     */
    public int getFixedCellHeight()
    {
        int retVal = super.getFixedCellHeight();
        Component editorComp = getCellRenderer().getListCellRendererComponent(this, null, 0, true, true);
        if (editorComp != null)
            retVal = editorComp.getPreferredSize().height;
        return retVal;
    }
    
    /**
     * Switching to a different model while editing commits to the old model and then stops, so
     * pending values reach the model they came from. Setting the same model keeps the edit open.
     */
    public void setModel(ListModel model)
    {
        if (isEditing() && model != getModel())
        {
            commitEdits();
            stopEditing();
        }
        super.setModel(model);
    }
    
    /**
     * When the renderer is an editors panel, the panel is made visible only while super.paint runs
     * and is hidden again afterwards.
     */
    public void paint(Graphics g)
    {
        MOMCEditItemEditorsPanel rendererComp = null;
        ListCellRenderer renderer = getCellRenderer();
        if (renderer instanceof MOMCEditItemEditorsPanel)
            rendererComp = (MOMCEditItemEditorsPanel) renderer;
        
        if (rendererComp != null)
            rendererComp.setVisible(true);
        super.paint(g);
        if (rendererComp != null)
            rendererComp.setVisible(false);
    }
    
    /**
     * Pending edits are committed before the list leaves the component tree; editing is not
     * stopped, so _editingIndex keeps its value.
     */
    public void removeNotify()
    {
        if (isEditing())
            commitEdits();
        super.removeNotify();
    }
    
    //
    // protected classes
    protected static class ListState
    {
        public static final int normal = 0;
        public static final int editingItem = 1;
    }
    
    /**
     * Holds a row and column; column stays 0 unless a renderer supplies one.
     */
    protected static class RowAndColumn
    {
        //public members
        //
        public int row;
        public int column;
    }
    
    //
    // protected methods
    protected void changeState(int newState)
    {
        switch (newState)
        {
            case ListState.normal:
                break;
                
            case ListState.editingItem:
                break;
        }
    }
    
    /**
     * The bindings go in the WHEN_ANCESTOR_OF_FOCUSED_COMPONENT map, so Enter and Escape reach
     * these actions both while the list has focus and while focus is inside the editor components
     * added as its children.
     */
    protected void configureKeyBindings()
    {
        //set up the ENTER and ESC mappings for this component so that we can start/stop editing
        String cancelEdits = "_cancelEdits";
        String commitEdits = "_commitEdits";
        
        //map the keys to the action names
        InputMap iMap = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        iMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), commitEdits);
        iMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), cancelEdits);
        
        //tie the actions to those mappings on the action map
        ActionMap aMap = getActionMap();
        aMap.put(cancelEdits, new AbstractAction()
        {
            public void actionPerformed(ActionEvent ae)
            {
                if (isEditing())
                    stopEditing();
            }
        });
        // Enter toggles editing: while editing it commits and stops; otherwise it starts editing
        // on the lead row. A lead of -1 makes startEditingAt return without effect.
        aMap.put(commitEdits, new AbstractAction()
        {
            public void actionPerformed(ActionEvent ae)
            {
                if (isEditing())
                {
                    commitEdits();
                    stopEditing();
                }
                else
                {
                    // Column 0 is used when no editors panel is set.
                    int col = 0;
                    MOMCEditItemEditorsPanel editorsPanel = getCellEditorsPanel();
                    if (editorsPanel != null)
                        col = editorsPanel.getDefaultColumnToStartEditing();
                    
                    startEditingAt(getLeadSelectionIndex(), col);
                }
            }
        });    
    }
    
    /**
     * A style lookup failure is printed and skipped, so the list is still built, and the border is
     * removed in either case.
     */
    protected void configureStyle()
    {
        //set fonts and colors
        //
        try
        {
            MOStyleManager sMgr = MOStyleManager.sharedStyleManager();
            MOStyleInterface style = sMgr.getStyleForPath("list.control.jlist.editlist");
            style.addComponent(this);
            
            style = sMgr.getStyleForPath("selectionComponent");
            style.addComponent(this);
        } catch (MOStyleException se)
        {
            se.printStackTrace();
        }
        
        //remove the border
        setBorder(null);
    }
    
    /**
     * Returns null, not an exception, when no editor is set or the editor is another renderer
     * type; callers check for null.
     */
    protected MOMCEditItemEditorsPanel getCellEditorsPanel()
    {
        ListCellRenderer editorRenderer = getCellEditor();
        if (!(editorRenderer instanceof MOMCEditItemEditorsPanel))
            return null;
        return (MOMCEditItemEditorsPanel) editorRenderer;
    }
    
    protected int getState()
    {
        return _state;
    }
    
    /**
     * The row comes from locationToIndex, which gives -1 for an empty list. The column comes from
     * the cell renderer's x mapping and stays 0 when the renderer is not an editors panel.
     */
    protected RowAndColumn getRowAndColumnForPoint(Point loc)
    {
        RowAndColumn retVal = new RowAndColumn();
        retVal.row = locationToIndex(loc);
        ListCellRenderer cellRenderer = getCellRenderer();
        if (cellRenderer instanceof MOMCEditItemEditorsPanel)
            retVal.column = ((MOMCEditItemEditorsPanel)cellRenderer).getColumnForX(loc.x);
        return retVal;
    }

    /**
     * Acts only when the panel accepts the event. After editing starts at the clicked cell, a
     * button editor in that column is clicked programmatically, so one click both opens the editor
     * and presses the button.
     */
    protected void passMouseEventToEditorIfNeeded(MouseEvent me)
    {
        MOMCEditItemEditorsPanel editorsPanel = getCellEditorsPanel();
        if (editorsPanel == null || !editorsPanel.shouldStartEditingFromEvent(me))
            return;
        
        RowAndColumn rowAndCol = getRowAndColumnForPoint(me.getPoint());

        startEditingAt(rowAndCol.row, rowAndCol.column);
        
        MOMCEditItemFieldEditorInterface editor = editorsPanel.getFieldEditorForColumn(rowAndCol.column);
        if (editor != null)
        {
            Component comp = editor.getEditorComponent();
            if (comp instanceof AbstractButton)
                ((AbstractButton)comp).doClick();
        }
    }
    
    /**
     * Returns early for -1, for rows without bounds and for editors that are not panels. The
     * editor is validated so its children lay out at the row's size. It is shown only while
     * editing, so following the lead row while idle positions a hidden editor.
     */
    protected void positionEditorAtRow(int row)
    {
        if (row < 0)
            return;
        
        Object valueObj = getModel().getElementAt(row);
        Rectangle rowBounds = getCellBounds(row, row);
        if (rowBounds == null)
            return;
        ListCellRenderer renderer = getCellEditor();
        if (!(renderer instanceof MOMCEditItemEditorsPanel))
            return;
        
        Component editorComp = renderer.getListCellRendererComponent(this, valueObj, row, true, true);
        if (editorComp.getParent() != this)
            add(editorComp, 0);
        
        editorComp.setBounds(rowBounds);        
        editorComp.validate();
        editorComp.setVisible(isEditing());
        scrollRectToVisible(rowBounds);
    }

    /**
     * A lead of -1, for example after the selection is cleared, also differs from the editing row
     * and so commits and ends the edit.
     */
    protected void stopEditingIfLeadSelectionChanged(int leadSelectionRow)
    {
        if (_editingIndex >= 0 && leadSelectionRow != _editingIndex)
        {
            commitEdits();
            stopEditing();
        }
    }
    
    //
    // inner classes
    private class _FocusListener implements FocusListener
    {
        /**
         * Repaints only on permanent focus changes, so the selection can be redrawn in its active
         * or inactive colors; temporary changes are ignored.
         */
        public void focusGained(FocusEvent fe)
        {
            if (!fe.isTemporary())
                repaint();
        }
        
        public void focusLost(FocusEvent fe)
        {
            if (!fe.isTemporary())
                repaint();
        }
    }
    
    private class _ListSelectionListener implements ListSelectionListener
    {
        /**
         * Runs on every selection change, including those made by startEditingAt and
         * mouseReleased. A moved lead commits the old edit, and the editor follows the new lead.
         */
        public void valueChanged(ListSelectionEvent e)
        {
            stopEditingIfLeadSelectionChanged(getLeadSelectionIndex());
            positionEditorAtRow(getLeadSelectionIndex());
        }
    }
    
    private class _MouseListener extends MouseAdapter
    {
        public void mousePressed(MouseEvent me)
        {
            setInProgressMouseEvent(me);
        }
        
        /**
         * Releases already consumed elsewhere are skipped. A plain left release selects the
         * clicked row and lets the panel start editing. A double click starts editing if nothing
         * did so yet.
         */
        public void mouseReleased(MouseEvent me)
        {
            if (me.isConsumed())
                return;
            
            if (_isSelectionButton(me))
            {
                Point loc = me.getPoint();
                RowAndColumn rowAndCol = getRowAndColumnForPoint(loc);
                setSelectedIndex(rowAndCol.row);
                stopEditingIfLeadSelectionChanged(rowAndCol.row);
                positionEditorAtRow(rowAndCol.row);
                passMouseEventToEditorIfNeeded(me);
                
                if (!isEditing() && me.getClickCount() == 2)
                {
                    //start editing at that location!
                    startEditingAt(rowAndCol.row, rowAndCol.column);
                }
            }
            
            setInProgressMouseEvent(null);
        }
        
        /**
         * Any of Shift, Ctrl, Meta or Alt disqualifies the click: a Ctrl+left click masks to a
         * non-zero value and returns false, so modified clicks never start editing here.
         */
        private boolean _isSelectionButton(MouseEvent me)
        {
            int modMask = MouseEvent.SHIFT_MASK | MouseEvent.CTRL_MASK | MouseEvent.META_MASK | MouseEvent.ALT_MASK;
            return me.getButton() == MouseEvent.BUTTON1 && (me.getModifiers() & modMask) == 0;
        }
    }
    
    //
    // private methods
    private MouseEvent getInProgressMouseEvent()
    {
        return _inProgressMouseEvent;
    }
    
    private void setInProgressMouseEvent(MouseEvent me)
    {
        _inProgressMouseEvent = me;
    }
    
    //
    // private fields
    private int _editingIndex = -1;
    /**
     * Kept apart from JList's cell renderer; its component is the one overlaid on the editing row.
     */
    private ListCellRenderer _cellEditor;
    private MouseEvent _inProgressMouseEvent;
    private Color _panelBackgroundColor;
    private boolean _isPaintingSelectionsOnly;
    private MOUIRealm _realm;
    private int _state = MOMCEditItemJList.ListState.normal;
    
    /**
     * Client-property keys read and written by the inactive selection color accessors.
     */
    public static final String INACTIVE_SELECTION_BACKGROUND_PROP = "inactiveSelectionBackground";
    public static final String INACTIVE_SELECTION_FOREGROUND_PROP = "inactiveSelectionForeground";
}
