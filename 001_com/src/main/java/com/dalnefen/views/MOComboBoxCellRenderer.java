/*
 * Renders combo box list rows by asking an inner renderer for each row's component and styling it
 * with the list item or selected-item style. Each row is returned inside one shared wrapper
 * component. Because the same wrapper serves every row, each call replaces its child and resets
 * its border, opacity and background before painting.
 */
package com.dalnefen.views;

import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;

public class MOComboBoxCellRenderer implements ListCellRenderer {

	
	// Ivars
	private _CellBorderWrapper _wrapperComp;
	private ListCellRenderer _defaultRenderer;
	private JComboBox _comboBox;
	private JList _list;
	private MOStyleInterface _style;
	private MOStyleInterface _selectedStyle;	

	public MOComboBoxCellRenderer(JComboBox cb, ListCellRenderer defaultRenderer) {
		super();
		_comboBox = cb;
		_defaultRenderer = defaultRenderer;
		_wrapperComp = new _CellBorderWrapper(cb);
		try {
			MOStyleManager sMgr = MOStyleManager.sharedStyleManager();
			_style = sMgr.getStyleForPath("list.item");
			// If style lookup fails, these fields stay null and rows are rendered without styling.
			_selectedStyle = sMgr.getStyleForPath("list.item.selected");
		}
		catch (MOStyleException se) {
			se.printStackTrace();
		}

	}

	public JComboBox comboBox() {
		return _comboBox;
	}

	public ListCellRenderer defaultRenderer() {
		return _defaultRenderer;
	}
	
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		_configureList(list);
		Component comp = _defaultRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

		_wrapperComp.setWrappedComponent(comp);
		// A row is opaque when selected or when the box is editable; otherwise the wrapper skips
		// its fill and its child is made transparent too.
		_wrapperComp.setOpaque(isSelected || 
				comboBox().isEditable());
		
		// Styles are applied to the inner component, not the wrapper; a null style leaves the row
		// as the inner renderer made it.
		if (isSelected) {
			if (_selectedStyle != null)
				_selectedStyle.configureForStyle(comp);
		}
		else if (_style != null)
			_style.configureForStyle(comp);
		return _wrapperComp;
	}

	// **********************************************************************
	// ************************** Private Methods ***************************
	// **********************************************************************

	private void _configureList(JList list) {
		if (list != _list) {
			if (_list != null) {
			}
			_list = list;
		}
	}
	
	// **********************************************************************
	// ************************** MOComboBoxCellRenderer._CellBorderWrapper *
	// **********************************************************************

	private static class _CellBorderWrapper extends JComponent {
		private JComboBox _comboBox;
		
		public _CellBorderWrapper(JComboBox cb) {
			super();
			_comboBox = cb;
			setLayout(new BorderLayout());
			setOpaque(true);
		}

		public JComboBox comboBox() {
			return _comboBox;
		}

		public Component wrappedComponent() {
			if (getComponentCount() > 0) return getComponent(0);
			return null;
		}

		/**
		 * Reports the current child's font, or null with no child, so font queries follow the row
		 * being drawn.
		 */
		public Font getFont() {
			Component comp = wrappedComponent();
			if (comp != null) return comp.getFont();
			return null;
		}
		
		public void setWrappedComponent(Component comp) {
			// An editable box gets a 1-pixel top and bottom, 4-pixel side empty border if none is
			// set, and a non-editable box loses any border; a border already on an editable box is
			// kept.
			if (getBorder() == null) {
				if (comboBox().isEditable()) 
					setBorder(new EmptyBorder(1, 4, 1, 4));
			}
			else if (!comboBox().isEditable()) {
				setBorder(null);
			}
			
			removeAll();
			add(comp);
			// The wrapper takes the child's background so its own fill in paintComponent matches
			// the row.
			setBackground(comp.getBackground());
		}

		public void setEnabled(boolean flag) {
			super.setEnabled(flag);
			wrappedComponent().setEnabled(flag);
		}

		public void setFont(Font font) {
			wrappedComponent().setFont(font);
		}

		/**
		 * Laying out on every bounds change sizes the child to the wrapper, since renderer
		 * components are painted without the normal validation pass.
		 */
		public void setBounds(int x, int y, int w, int h) {
			super.setBounds(x, y, w, h);
			doLayout();
		}

		protected void paintChildren(Graphics g) {
			// Children take the wrapper's opacity just before painting, so an opaque child can't
			// fill a row meant to be transparent.
			boolean isOpaque = isOpaque();
			Component[] children = getComponents();
			for (int i = 0; i < children.length; i++) {
				if (JComponent.class.isInstance(children[i])) {
					JComponent comp = (JComponent) children[i];
					comp.setOpaque(isOpaque);
				}
			}
			super.paintChildren(g);
		}
		
		protected void paintComponent(Graphics g) {
			Color bg = getBackground();
			
			// Fills the whole area only when opaque, then lets the superclass paint.
			if (isOpaque()) {
				Dimension size = getSize();
				g.setColor(bg);
				g.fillRect(0, 0, size.width, size.height);
			}
			
			super.paintComponent(g);
		}
		
	}
}
