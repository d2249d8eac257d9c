/*
 * A list cell renderer for edit-item rows that also edits a row in place. It lays out one editor
 * component per column in a single GridBag row, in the order given to setFieldEditors. Column
 * values move between the row object, treated as a Map, and the editors under each editor's id.
 * They are loaded when the value object is set and written back by commitEdits. The editing
 * column, -1 when idle, picks which editor is in editing mode and has focus; the focus policy and
 * double clicks move that column.
 */
package com.dalnefen.merlin.client.singleui.movieeditor;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.views.MODiscreteLineBorder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;

public class MOMCEditItemEditorsPanel extends JPanel implements ListCellRenderer
{
	public MOMCEditItemEditorsPanel(MOUIRealm uiRealm)
	{
		super();

		_realm = uiRealm;
		_editors = new ArrayList();

		// A null colour or font makes the component inherit it from its parent, so an unselected
		// row shows through.
		setBackground(null);
		setForeground(null);
		setFont(null);

		setLayout(new GridBagLayout());
		// Making the panel a focus cycle root keeps Tab and Shift-Tab among the editors, under the
		// policy installed next.
		setFocusCycleRoot(true);

		setFocusTraversalPolicy(createFocusTraversalPolicy());
	}

	public MOUIRealm uiRealm()
	{
		return _realm;
	}

	/***************** Rendering *****************/
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		if (list instanceof MOMCEditItemJList) {
			boolean isPaintingSelectionsOnly = ((MOMCEditItemJList) list).isPaintingSelectionsOnly();
			// In selections-only mode, unselected rows are not painted at all; paint checks this
			// flag.
			setShouldPaint( (!isPaintingSelectionsOnly) || isSelected );
			setUnderlineColor( ((MOMCEditItemJList) list).getPanelBackgroundColor() );
		}

		if ( isSelected ) {
            // A list that is not a MOMCEditItemJList is always treated as focused, so the casts to
            // MOMCEditItemJList below run only on that type.
            boolean hasFocus = list.hasFocus() || !(list instanceof MOMCEditItemJList);

            Color c;
            if (hasFocus) {
            	c = list.getSelectionBackground();
            } else {
            	c = ((MOMCEditItemJList) list).getInactiveSelectionBackground();
            }
    		// Rebuilding the colour from its RGB parts gives an opaque Color, dropping any alpha
    		// and any subclass of the list's colour.
    		setBackground(new Color(c.getRed(), c.getGreen(), c.getBlue()));
            if (hasFocus) {
            	c = list.getSelectionForeground();
            } else {
            	c = ((MOMCEditItemJList) list).getInactiveSelectionForeground();
            }
    		setForeground(new Color(c.getRed(), c.getGreen(), c.getBlue()));
		} else {
    		setBackground(null);
    		setForeground(null);
		}

		// The test is by identity: while this same object is being edited, reloading would
		// overwrite what the user typed into the editors, so only a different row or the idle
		// state reloads.
		if ( (!isEditing())||(value != getValueObject()) ) {
			setValueObject(value);
		}

		return this;
	}

	/***************** Accessing Editors *****************/
	public int getFieldEditorColumnCount()
	{
		return _editors.size();
	}

	public MOMCEditItemFieldEditorInterface getFieldEditorForColumn(int col)
	{
		// Out-of-range columns give null, which the focus policy uses to detect that it ran past
		// either end.
		if ( (col < 0) || (col >= _editors.size()) ) {
			return null;
		}

		return (MOMCEditItemFieldEditorInterface) _editors.get(col);
	}

	public void setFieldEditors(MOMCEditItemFieldEditorInterface[] fieldEditors)
	{
		// Null is treated as an empty array, which removes every editor from the row.
		if (fieldEditors == null) {
			fieldEditors = new MOMCEditItemFieldEditorInterface[0];
		}

		// The old components are detached and their mouse listener removed before the list is
		// replaced, so none stays in the layout.
		removeFieldEditorComponents(_editors);
		_editors = new ArrayList(fieldEditors.length);
		_editors.addAll( Arrays.asList(fieldEditors) );
		addFieldEditorComponents(_editors);
	}

	/**
	 * x is in panel coordinates and each column covers the half-open range [getX, getX + width).
	 * For example, an editor at x=4 with width 50 covers 4 to 53, and x=54 lands in the inset gap
	 * and gives -1.
	 */
	public int getColumnForX(int x)
	{
		int retVal = -1;

		int numCols = getFieldEditorColumnCount();
		for (int i = 0;  i < numCols;  i++) {
			MOMCEditItemFieldEditorInterface fEditor = getFieldEditorForColumn(i);
			JComponent comp = fEditor.getEditorComponent();
			int compx = comp.getX();
			if ( (x >= compx) && (x < compx + comp.getWidth()) ) {
				retVal = i;
				break;
			}
		}

		return retVal;
	}

	public boolean shouldStartEditingFromEvent(MouseEvent me)
	{
		// Returns true as soon as any editor claims the event.
		int count = getFieldEditorColumnCount();
		for (int i = 0;  i < count;  i++) {
			MOMCEditItemFieldEditorInterface editor = getFieldEditorForColumn(i);
			if (editor.shouldBeginEditingFromMouseEvent(me)) {
				return true;
			}
		}

		return false;
	}

	/***************** Editing *****************/
	public boolean isEditing()
	{
		return getEditingAtColumn() >= 0;
	}

	public int getEditingAtColumn()
	{
		return _editingCol;
	}

	/**
	 * Column 0 wins if its editor is eligible; otherwise the first eligible column is used;
	 * otherwise 0. For example, a checkbox in column 0 and an eligible editor in column 1 give 1.
	 */
	public int getDefaultColumnToStartEditing()
	{
		int curCol = 0;
		int firstEditableIndex = -1;
		int colToEditIndex = -1;

		for (final Iterator iter = _editors.iterator();  iter.hasNext();) {
			MOMCEditItemFieldEditorInterface fEditor = (MOMCEditItemFieldEditorInterface) iter.next();
			if ( (firstEditableIndex == -1)&&(fEditor.isEligibleForFirstFocus()) ) {
				firstEditableIndex = curCol;
			}
			if ( (curCol == 0)&&(fEditor.isEligibleForFirstFocus()) ) {
				colToEditIndex = curCol;
			}
			curCol++;
		}

		int editorIndexToUse = -1;
		if (colToEditIndex >= 0){
			editorIndexToUse = colToEditIndex;
		}else if (firstEditableIndex != -1) { // nothing eligible in the first column? At least open the first eligible field
			if (firstEditableIndex >= 0) {
				editorIndexToUse = firstEditableIndex;
			}
		}
	
		if (editorIndexToUse >= 0) {
			return editorIndexToUse;
		}

		return 0;
	}

	/**
	 * A null value leaves all state unchanged. A column of -1, as getColumnForX returns for a gap,
	 * leaves every editor idle and isEditing false.
	 */
	public void startEditingAtColumn(Object valueObj, int col)
	{
		if (valueObj == null) {
			return;
		}

		_editingCol = col;

		int curCol = 0;
		for (final Iterator iter = _editors.iterator();  iter.hasNext();) {
			MOMCEditItemFieldEditorInterface fEditor = (MOMCEditItemFieldEditorInterface) iter.next();

			if (col == curCol) {
				fEditor.setEditing(true);
				fEditor.getEditorComponent().requestFocus();
			} else {
				fEditor.setEditing(false);
			}

			curCol++;
		}
	}

	/**
	 * Writes editor values into the current row without ending editing; does nothing when no row
	 * is set.
	 */
	public void commitEdits()
	{
		final Object valueObj = getValueObject();
		if (valueObj != null) {
            storeEditedValuesInObject(valueObj);
		}
	}

	/**
	 * Values are not written back here; callers that keep the edits call commitEdits first.
	 */
	public void stopEditing()
	{
		_editingCol = -1;
		for (final Iterator iter = _editors.iterator();  iter.hasNext();) {
			MOMCEditItemFieldEditorInterface fEditor = (MOMCEditItemFieldEditorInterface) iter.next();

			fEditor.setEditing(false);
		}
	}

	public Object getColumnValue(Object valueObj, int col)
	{
		final MOMCEditItemFieldEditorInterface fEditor = getFieldEditorForColumn(col);
		if (fEditor != null) {
			// The row must be a Map; the key is the editor's id.
			return ((Map) valueObj).get( fEditor.getEditorId() );
		}

		return null;
	}

	public void setColumnValue(Object valueObj, int col, Object colValue)
	{
		final MOMCEditItemFieldEditorInterface fEditor = getFieldEditorForColumn(col);
		if (fEditor != null) {
			((Map) valueObj).put( fEditor.getEditorId(), colValue );
		}
	}

	/**
	 * Sends focus to the editor being edited instead of the panel itself.
	 */
	public void requestFocus()
	{
		MOMCEditItemFieldEditorInterface fEditor = getActiveFieldEditor();
		if ( null != fEditor ) {
			fEditor.getEditorComponent().requestFocus();
		} else {
			super.requestFocus();
		}
	}

	public void paint(Graphics g)
	{
		// Cleared by the renderer for unselected rows in selections-only mode.
		if (! shouldPaint()) return;

		super.paint(g);
	}

	/**
	 * Moves between editor components column by column and wraps at both ends. While editing, each
	 * move also moves editing mode to the new column.
	 */
	protected class EditorsPanelFocusTraversalPolicy
			extends FocusTraversalPolicy
	{
		public Component getComponentAfter(Container focusCycleRoot, Component aComponent)
		{
			Component retVal = null;

			// An unknown component gives -1 and so column 0. With 3 editors, leaving column 2 asks
			// for column 3, which is null, and wraps to 0.
			int newCol = 1 + getColumnForFieldEditor( getFieldEditorForComponent(aComponent) );
			MOMCEditItemFieldEditorInterface editor = getFieldEditorForColumn(newCol);
			if (null == editor) {
				newCol = 0;
				editor = getFieldEditorForColumn(newCol);
			}
			if (null != editor) {
				retVal = editor.getEditorComponent();
			}

			// Focus moves while editing also move the editing column, so the focused editor is the
			// one being edited.
			if ( (null != retVal)&&(isEditing()) ) {
				startEditingAtColumn( getValueObject(), newCol );
			}

			return retVal;
		}

		public Component getComponentBefore(Container focusCycleRoot, Component aComponent)
		{
			Component retVal = null;

			// Leaving column 0 asks for -1 and wraps to the last column. An unknown component
			// gives -2 and also lands on the last column.
			int newCol = -1 + getColumnForFieldEditor( getFieldEditorForComponent(aComponent) );
			MOMCEditItemFieldEditorInterface editor = getFieldEditorForColumn(newCol);
			if (null == editor) {
				newCol = -1 + getFieldEditorColumnCount();
				editor = getFieldEditorForColumn(newCol);
			}
			if (null != editor) {
				retVal = editor.getEditorComponent();
			}

			if ( (null != retVal)&&(isEditing()) ) {
				startEditingAtColumn( getValueObject(), newCol );
			}

			return retVal;
		}

		public Component getFirstComponent(Container focusCycleRoot)
		{
			// Returns null when there are no editors.
			final MOMCEditItemFieldEditorInterface editor = getFieldEditorForColumn(0);
			if (null != editor) {
				return editor.getEditorComponent();
			}

			return null;
		}

		public Component getLastComponent(Container focusCycleRoot)
		{
			final MOMCEditItemFieldEditorInterface editor = getFieldEditorForColumn( -1 + getFieldEditorColumnCount() );
			if (null != editor) {
				return editor.getEditorComponent();
			}

			return null;
		}

		public Component getDefaultComponent(Container focusCycleRoot)
		{
			return getFirstComponent(focusCycleRoot);
		}

		public Component getInitialComponent(Window window)
		{
			return getDefaultComponent(window);
		}
	}

	/***************** Editor Components *****************/
	protected void addFieldEditorComponents(Collection fieldEditors)
	{
		// Columns are numbered in iteration order, which matches the indexes in _editors.
		int col = 0;
		for (final Iterator iter = fieldEditors.iterator();  iter.hasNext();) {
			MOMCEditItemFieldEditorInterface fieldEditor = (MOMCEditItemFieldEditorInterface) iter.next();

			JComponent editor = fieldEditor.getEditorComponent();
			// This listener drives the double-click column switch and is removed again in
			// removeFieldEditorComponents.
			editor.addMouseListener(_editorMouseListener);

			boolean isFlexibleWidth = false;
			// A negative width marks a flexible column that takes the spare horizontal space.
			if (fieldEditor.getColumnWidth() < 0) {
				isFlexibleWidth = true;
			}
			add(editor, getEditComponentConstraintsForColumn(editor, col, isFlexibleWidth));

			col++;
		}
	}

	protected FocusTraversalPolicy createFocusTraversalPolicy()
	{
		return new EditorsPanelFocusTraversalPolicy();
	}

	protected MOMCEditItemFieldEditorInterface getActiveFieldEditor()
	{
		// No active editor while idle.
		if (_editingCol < 0) {
			return null;
		}

		return getFieldEditorForColumn(_editingCol);
	}

	protected Object getEditComponentConstraintsForColumn(JComponent editor, int col, boolean isFlexibleWidth)
	{
		GridBagConstraints gbc = new GridBagConstraints();

		gbc.gridx = col;
		gbc.gridy = 0;

		gbc.gridwidth = 1;
		gbc.gridheight = 1;

		gbc.fill = GridBagConstraints.HORIZONTAL;

		gbc.insets.top = 0;
		gbc.insets.left = 0;
		gbc.insets.right = 0;
		// Only column 0 gets a left inset, but every column gets a right one, so neighbours are
		// one spacing apart. With spacing 4, column 0 has 4 left and 4 right, and column 1 has 0
		// left and 4 right.
		if (col == 0) {
			gbc.insets.left= getColumnSpacing();
		}
		gbc.insets.right= getColumnSpacing();
		gbc.insets.bottom= 0;

		gbc.ipadx = 0;
		gbc.ipady = 0;

		gbc.anchor = GridBagConstraints.CENTER;

		if (isFlexibleWidth) {
			gbc.weightx = 1;
		} else {
			gbc.weightx = 0;
		}
		// Every column shares spare vertical space, so with HORIZONTAL fill the editor is centred
		// vertically.
		gbc.weighty = 1;

		return gbc;
	}

	protected int getColumnForFieldEditor(MOMCEditItemFieldEditorInterface fEditor)
	{
		if (fEditor == null) {
			return -1;
		}

		// Gives -1 for an editor that is not in this row.
		return _editors.indexOf(fEditor);
	}

	protected int getColumnSpacing()
	{
		// Spacing in pixels between columns and at the row's ends.
		return 4;
	}

	protected MOMCEditItemFieldEditorInterface getFieldEditorForComponent(Component editorComp)
	{
		// Null, or a component that belongs to no editor, gives null.
		if (editorComp == null) {
			return null;
		}

		for (final Iterator iter = _editors.iterator();  iter.hasNext();) {
			MOMCEditItemFieldEditorInterface fEditor = (MOMCEditItemFieldEditorInterface) iter.next();

			if ( editorComp.equals(fEditor.getEditorComponent()) ) {
				return fEditor;
			}
		}

		return null;
	}

	protected Object getValueObject()
	{
		return _valueObj;
	}

	protected void loadValuesToEditFromObject(Object valueObj)
	{
		// A key missing from the Map gives the editor a null value.
		int col = 0;
		for (final Iterator iter = _editors.iterator();  iter.hasNext();) {
			MOMCEditItemFieldEditorInterface fieldEditor = (MOMCEditItemFieldEditorInterface) iter.next();

			fieldEditor.setValue( getColumnValue(valueObj, col) );
			col++;
		}
	}

	protected void removeFieldEditorComponents(Collection fieldEditors)
	{
		for (final Iterator iter = fieldEditors.iterator();  iter.hasNext();) {
			MOMCEditItemFieldEditorInterface fieldEditor = (MOMCEditItemFieldEditorInterface) iter.next();

			JComponent comp = fieldEditor.getEditorComponent();
			comp.removeMouseListener(_editorMouseListener);
			remove(comp);
		}
	}

	protected void setShouldPaint(boolean shouldPaint)
	{
		_shouldPaint = shouldPaint;
	}

	protected void setValueObject(Object valueObj)
	{
        _valueObj = valueObj;

        // A null row is stored, but the editors keep their previous values.
        if (valueObj != null) {
            loadValuesToEditFromObject(valueObj);
        }
	}

	protected void setUnderlineColor(Color c)
	{
		// The border is rebuilt only when the colour changes; a null colour removes it.
		if ( (_underlineColor == null)||(! _underlineColor.equals(c)) ) {
			_underlineColor = c;
			if (c != null) {
				setBorder(new MODiscreteLineBorder(c, 1.0F, 2));
			} else {
				setBorder(null);
			}
		}
	}

	protected boolean shouldPaint()
	{
		return _shouldPaint;
	}

	protected void storeEditedValuesInObject(Object valueObj)
	{
		int col = 0;
		// Each editor's value is put into the row under its id, overwriting what is there.
		for (final Iterator iter = _editors.iterator();  iter.hasNext();) {
			MOMCEditItemFieldEditorInterface fieldEditor = (MOMCEditItemFieldEditorInterface) iter.next();

			setColumnValue(valueObj, col, fieldEditor.getValue());
			col++;
		}
	}

	private class _EditorMouseListener
			extends MouseAdapter
	{
		public void mousePressed(MouseEvent me)
		{
			// Only a left-button double click while editing is already under way switches the
			// column.
			if (me.getButton() != MouseEvent.BUTTON1) {
				return;
			}

			if (me.getClickCount() != 2) {
				return;
			}

			if (isEditing()) {
				Point loc = me.getPoint();
				// The point is converted from the clicked editor's coordinates to the panel's,
				// which getColumnForX expects.
				loc = SwingUtilities.convertPoint( (Component) me.getSource(), loc, MOMCEditItemEditorsPanel.this );
				startEditingAtColumn( getValueObject(), getColumnForX(loc.x) );
			}
		}
	}

	private MOUIRealm _realm;
	/**
	 * Holds the field editors; the list index is the column.
	 */
	private List _editors;
	private boolean _shouldPaint = true;

	/**
	 * -1 means no column is being edited.
	 */
	private int _editingCol = -1;

	/**
	 * The row currently shown or edited, expected to be a Map.
	 */
	private Object _valueObj;
	/**
	 * The last underline colour, kept so the border is not rebuilt on every render.
	 */
	private Color _underlineColor;

	/**
	 * A single shared instance, so the same listener can be removed from components later.
	 */
	private MouseListener _editorMouseListener = new _EditorMouseListener();
}
