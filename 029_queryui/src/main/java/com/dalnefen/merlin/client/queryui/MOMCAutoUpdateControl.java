package com.dalnefen.merlin.client.queryui;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.views.MORaisedTextField;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * Implements a simple panel that displays state information related to the auto update
 * facility.  This control allows users to change the auto update delay, uh, online.
 * 
 */
public class MOMCAutoUpdateControl extends JPanel
{
	/*----------------------------------------------------------------------
	|   Constants
	+---------------------------------------------------------------------*/
	public final static String LABEL_TOOLTIP_TEXT = "Click on the counter to change the auto update delay.";
	protected final static int MIN_SIZE = 0;
	protected final static int PREF_SIZE = 2;
	
	
	/*----------------------------------------------------------------------
	|   MOMCAutoUpdateControl
	+---------------------------------------------------------------------*/
	public MOMCAutoUpdateControl(MOUIRealm uiRealm) {
		super();
		_init(uiRealm);
	}
	
	public MOUIRealm uiRealm() {
		return _realm;
	}
	
	
	/*----------------------------------------------------------------------
	|   Other Methods
	+---------------------------------------------------------------------*/
	/**
	 * Returns the status label.
	 * 
	 * @return the status label.
	 */
	public JLabel label() {
		if (_label == null) {
			_label = new JLabel();
			_label.setForeground(Color.darkGray);
			_label.setFont(_label.getFont().deriveFont(11.0f));
			_label.setHorizontalAlignment(SwingConstants.RIGHT);
			_label.setVerticalAlignment(SwingConstants.CENTER);
			_label.setToolTipText(uiRealm().localizer().localize(this, LABEL_TOOLTIP_TEXT));
			try {
				MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("label");
				style.addComponent(_label);
			} catch (MOStyleException se) {
				se.printStackTrace();
			}
		}
		return _label;
	}
	
	/**
	 * Returns a reasonable looking text field that allows you to edit the auto update delay.
	 * 
	 * @return An editor widget.
	 */
	public JTextField editField() {
		if (_editField == null) {
			JLabel label = label();
			_editField = new MORaisedTextField();
			_editField.setFont(label.getFont());
			_editField.setOpaque(false);
			_editField.setBorder(null);
			_editField.setHorizontalAlignment(SwingConstants.CENTER);
			// Sizing the field on a three-wide-letter sample and then pinning that size keeps the
			// field the same width while the countdown text changes, including when it is empty.
			_editField.setText("WWW");
			_editField.setPreferredSize(_editField.getPreferredSize());
			_editField.setText("");
			/*
			 * Now we need to set the status label's border size to match
			 * _editField's.
			 */
			Insets insets = _editField.getInsets();
			// Only top and bottom are copied, so label and field have the same vertical padding
			// and their text lines up when both are centred in the same height.
			label.setBorder(new EmptyBorder(insets.top, 0, insets.bottom, 0));
		}
		return _editField;
	}
	
	/**
	 * Performs the layout operation of the receiver's subcomponents.
	 * 
	 * @see javax.swing.JComponent#doLayout()
	 */
	public void doLayout() {
		Dimension size = getSize();
		Insets insets = getInsets();
		Component[] comps = getComponents();
		Rectangle interior = new Rectangle(insets.left, insets.top, size.width - (insets.left + insets.right), size.height - (insets.top + insets.bottom));
		// Components are placed right to left, starting from the last one added, so the edit field
		// sits at the right edge and the label takes what remains to its left. The loop stops once
		// no width is left.
		for (int i = comps.length - 1; (interior.width > 0) && i >= 0; i--) {
			Rectangle bounds = computeBoundsForComponent(interior, comps[i], SwingConstants.RIGHT);
			comps[i].setBounds(bounds);
			// The width can go negative here. That ends the loop, so any remaining components keep
			// their old bounds.
			interior.width -= (bounds.width + getInterComponentPadding());
		}
	}
	
	/**
	 * Returns the minimum size.
	 * 
	 * @see javax.swing.JComponent#getMinimumSize()
	 */
	public Dimension getMinimumSize() {
		// A size set explicitly wins over the computed one. A copy is returned so callers cannot
		// alter the stored Dimension.
		if (_minSize != null) {
			return new Dimension(_minSize);
		}
		return computeSizeOfType(MIN_SIZE);
	}
	
	/**
	 * Returns the preferred size.
	 * 
	 * @see javax.swing.JComponent#getPreferredSize()
	 */
	public Dimension getPreferredSize() {
		if (_prefSize != null) {
			return new Dimension(_prefSize);
		}
		return computeSizeOfType(PREF_SIZE);
	}
	
	public void setMinimumSize(Dimension size) {
		_minSize = new Dimension(size);
	}
	
	/**
	 * A copy is stored, so later changes to the caller's Dimension have no effect. This override
	 * is also what pins the edit field's width in editField().
	 */
	public void setPreferredSize(Dimension size) {
		_prefSize = new Dimension(size);
	}
	
	/*----------------------------------------------------------------------
	|   Other Methods
	+---------------------------------------------------------------------*/
	/**
	 * Adds the default components: the label and the edit field.
	 */
	protected void addDefaultComponents() {
		add(label());
		add(editField());
	}
	
	/**
	 * Returns a bounds rectangle suitable for the component passed in.
	 * 
	 * @param boundingRect the bounding rectangle
	 * @param comp the component to place
	 * @param alignment a SwingConstants alignment specifier
	 * @return a rectangle describing the bounds for the component
	 */
	protected Rectangle computeBoundsForComponent(Rectangle boundingRect, Component comp, int alignment) {
		Rectangle retVal = new Rectangle(boundingRect);
		Dimension prefSize = comp.getPreferredSize();
		// A component larger than the box is clipped to the box and aligned to its left or top.
		// Only smaller components are moved for alignment.
		if (prefSize.width >= retVal.width) {
			prefSize.width = retVal.width;
		} else {
			if (alignment == SwingConstants.CENTER) {
				// Example: a 100-wide box with a 30-wide component gives x += 50 - 15 = 35.
				retVal.x += (retVal.width / 2) - (prefSize.width / 2);
			} else if (alignment == SwingConstants.RIGHT) {
				retVal.x += (retVal.width - prefSize.width);
			}
			retVal.width = prefSize.width;
		}
		if (prefSize.height >= retVal.height) {
			prefSize.height = retVal.height;
		} else {
			// Vertical placement is always centred, whatever alignment was passed.
			retVal.y += (retVal.height / 2) - (prefSize.height / 2);
			retVal.height = prefSize.height;
		}
		return retVal;
	}
	
	/**
	 * Computes the minimum or preferred size based on the corresponding
	 * sizes of the components.  This method is protected so if you'd like
	 * to modify the way this class computes the size it supports that.
	 * 
	 * @param sizeType MIN_SIZE or PREF_SIZE
	 * @return the computed size.
	 */
	protected Dimension computeSizeOfType(int sizeType) {
		Dimension retVal = new Dimension(0, 0);
		Insets insets = getInsets();
		Component[] comps = getComponents();
		// Widths add up with padding between components but not after the last one, and height is
		// the tallest component. For example, a 40-wide and a 30-wide component give 40 + 4 + 30 =
		// 74 plus the insets.
		for (int i = 0; i < comps.length; i++) {
			Dimension compSize;
			if (sizeType == MIN_SIZE) {
				compSize = getComponentMinimumSize(comps[i]);
			} else {
				compSize = getComponentPreferredSize(comps[i]);
			}
			retVal.width += compSize.width;
			if (compSize.height > retVal.height) {
				retVal.height = compSize.height;
			}
			if ((i + 1) < comps.length) {
				retVal.width += getInterComponentPadding();
			}
		}
		retVal.width += (insets.left + insets.right);
		retVal.height += (insets.top + insets.bottom);
		return retVal;
	}
	
	/**
	 * Returns the minimum size of a component.
	 * 
	 * @param comp the sub-component 
	 * @return the minimum size of comp.
	 */
	protected Dimension getComponentMinimumSize(Component comp) {
		return comp.getMinimumSize();
	}
	
	/**
	 * Returns the preferred size of a component.
	 * 
	 * @param comp the sub-component 
	 * @return the preferred size of comp.
	 */
	protected Dimension getComponentPreferredSize(Component comp) {
		return comp.getPreferredSize();
	}
	
	/**
	 * Returns the number of pixels of padding between individual
	 * components.
	 * 
	 * @return number of pixels of padding between individual components.
	 */
	protected int getInterComponentPadding() {
		return 4;
	}
	
	
	/*----------------------------------------------------------------------
	|   Private Methods
	+---------------------------------------------------------------------*/
	private void _init(MOUIRealm realm) {
		_realm = realm;
		setOpaque(false);
		addDefaultComponents();
	}
	
	
	/*----------------------------------------------------------------------
	|   Ivars
	+---------------------------------------------------------------------*/
	private JTextField _editField;
	private JLabel _label;
	private MOUIRealm _realm;
	private Dimension _minSize, _prefSize;
}
