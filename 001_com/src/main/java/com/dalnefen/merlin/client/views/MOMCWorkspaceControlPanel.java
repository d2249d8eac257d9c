/*
 * Lays out a workspace selector control centered at its preferred size between a left and a right
 * side view, each placed in the space on its side and centered vertically. doLayout places the
 * selector first and derives the side areas from its bounds, using computeBoundsForComponent to
 * clamp each child to its area and align it. Minimum and preferred sizes are computed from the
 * children unless fixed through the setters, with both sides sized as wide as the widest side
 * child so the selector stays centered. Construction adds two side containers made by the
 * overridable createSideContainer.
 */
package com.dalnefen.merlin.client.views;

import com.dalnefen.views.MOTrimPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class MOMCWorkspaceControlPanel
	extends MOTrimPanel
	{
	/**
	 * Selectors for computeSizeOfType: MIN_SIZE reads the children's minimum sizes, any other
	 * value their preferred sizes.
	 */
	protected final static int MIN_SIZE			= 0;
	protected final static int PREF_SIZE		= 2;
	
	public MOMCWorkspaceControlPanel()
		{
		super();
		
		_init();
		}
	
	////////////////////////////////////////////////////////////////////////////
	
	/*
	 * Instance methods
	 */
	
	public JComponent getWorkspaceSelectorControl()
		{ return _selectorControl; }
	
	/**
	 * Any previous control is removed first, and the new one is inserted at index 0 while side
	 * views are appended.
	 */
	public void setWorkspaceSelectorControl(JComponent control)
		{
		if (control != _selectorControl)
			{
			if (_selectorControl != null)
				remove(_selectorControl);
			_selectorControl = control;
			if (control != null)
				add(control, 0);
			}
		}
	
	public JComponent getLeftSideView()
		{ return _leftSideView; }
	
	public void setLeftSideView(JComponent view)
		{
		if (view != _leftSideView)
			{
			if (_leftSideView != null)
				remove(_leftSideView);
			_leftSideView = view;
			if (view != null)
				add(view);
			}
		}
	
	public JComponent getRightSideView()
		{ return _rightSideView; }
	
	public void setRightSideView(JComponent view)
		{
		if (view != _rightSideView)
			{
			if (_rightSideView != null)
				remove(_rightSideView);
			_rightSideView = view;
			if (view != null)
				add(view);
			}
		}
	
	/*
	 * Public overrides (view messages)
	 */

	@Override
	public void doLayout()
		{
		// The selector control is centered at its preferred size; the side
		// views get the space to its left and right, each vertically centered.
		Dimension size = getSize();
		Insets insets = getInsets();
		Rectangle layoutBounds = new Rectangle(insets.left, insets.top,
											   size.width - (insets.left + insets.right),
											   size.height - (insets.top + insets.bottom));
		Component comp = getWorkspaceSelectorControl();
		Rectangle compBounds;
		// With no selector, a zero-width strip at the center stands in for its bounds, so the two
		// sides split the space into equal halves.
		if (comp != null)
			{
			compBounds = computeBoundsForComponent(layoutBounds, comp, SwingConstants.CENTER);
			comp.setBounds(compBounds);
			}
		else
			compBounds = new Rectangle(layoutBounds.x + (layoutBounds.width / 2), layoutBounds.y, 0, layoutBounds.height);
		
		comp = getLeftSideView();
		if (comp != null)
			{
			Rectangle sideBounds = new Rectangle(layoutBounds);
			
			// The left area runs from the left inset to the selector's x. E.g. layout x 3 and
			// width 194 with an 80-wide selector puts it at x 3 + 97 - 40 = 60, leaving 57 on the
			// left and, from x 140 to 197, 57 on the right.
			sideBounds.width = compBounds.x - layoutBounds.x;
			sideBounds = computeBoundsForComponent(sideBounds, comp, SwingConstants.LEFT);
			comp.setBounds(sideBounds);
			}
		
		comp = getRightSideView();
		if (comp != null)
			{
			Rectangle sideBounds = new Rectangle(layoutBounds);
			
			sideBounds.x = compBounds.x + compBounds.width;
			sideBounds.width = (layoutBounds.x + layoutBounds.width) - sideBounds.x;
			sideBounds = computeBoundsForComponent(sideBounds, comp, SwingConstants.RIGHT);
			comp.setBounds(sideBounds);
			}
		}
	
	@Override
	public Dimension getMinimumSize()
		{
		// A size fixed by setMinimumSize is returned as a copy, so callers cannot change the
		// stored value.
		if (_minSize != null)
			return new Dimension(_minSize);
		
		return computeSizeOfType(MIN_SIZE);
		}
	
	@Override
	public Dimension getPreferredSize()
		{
		if (_prefSize != null)
			return new Dimension(_prefSize);
		
		return computeSizeOfType(PREF_SIZE);
		}
	
	/**
	 * Stores a copy that replaces the computed size from then on.
	 */
	@Override
	public void setMinimumSize(Dimension size)
		{ _minSize = new Dimension(size); }
	
	@Override
	public void setPreferredSize(Dimension size)
		{ _prefSize = new Dimension(size); }
	
	////////////////////////////////////////////////////////////////////////////
	
	/*
	 * Protected instance methods
	 */
	
	protected Rectangle computeBoundsForComponent(Rectangle boundingRect, Component comp, int alignment)
		{
		// A preferred size at least as large as the area fills that dimension; a smaller one is
		// aligned horizontally by alignment and always centered vertically. E.g. area x 0, width
		// 100, preferred width 40: CENTER gives x 30, RIGHT gives x 60, LEFT keeps x 0.
		Rectangle retVal = new Rectangle(boundingRect);
		Dimension prefSize = comp.getPreferredSize();
		
		if (prefSize.width >= retVal.width)
			prefSize.width = retVal.width;
		else
			{
			if (alignment == SwingConstants.CENTER)
				retVal.x += (retVal.width / 2) - (prefSize.width / 2);
			else if (alignment == SwingConstants.RIGHT)
				retVal.x += retVal.width - prefSize.width;
			retVal.width = prefSize.width;
			}
		
		if (prefSize.height >= retVal.height)
			prefSize.height = retVal.height;
		else
			{
			// E.g. area height 30 with preferred height 20 shifts y by 15 - 10 = 5.
			retVal.y += (retVal.height / 2) - (prefSize.height / 2);
			retVal.height = prefSize.height;
			}
		
		return retVal;
		}
	
	/**
	 * Height is the tallest child plus insets; width gives each side the widest non-selector
	 * child's width. E.g. sides 50 and 80, selector 120, 3-pixel insets: 2*80 + 120 + 6 = 286. Any
	 * child other than the selector counts as a side.
	 */
	protected Dimension computeSizeOfType(int sizeType)
		{
		Dimension retVal = new Dimension(0, 0);
		Insets insets = getInsets();
		Component[] comps = getComponents();
		int sideWidth = 0;
		int controlWidth = 0;
		
		for (int i = 0; i < comps.length; i++)
			{
			Dimension compSize;
			if (sizeType == MIN_SIZE)
				compSize = comps[i].getMinimumSize();
			else
				compSize = comps[i].getPreferredSize();
			
			if (compSize.height > retVal.height)
				retVal.height = compSize.height;
			
			if (comps[i] != getWorkspaceSelectorControl())
				{
				if (compSize.width > sideWidth)
					sideWidth = compSize.width;
				}
			else
				controlWidth = compSize.width;
			}
		
		// Each side component gets the same space
		retVal.width = 2 * sideWidth + controlWidth;
		
		retVal.width += insets.left + insets.right;
		retVal.height += insets.top + insets.bottom;
		
		return retVal;
		}
	
	// This method is meant to be overridden to change side
	// container creation. What this container looks like or how
	// it works isn't important, as long as it fits inside the
	// size requirements.
	protected JComponent createSideContainer()
		{
		JPanel retVal = new JPanel();
		
		retVal.setOpaque(false);
		retVal.setLayout(new BorderLayout());
		
		return retVal;
		}
	
	/*
	 * Private methods
	 */

	private void _init()
		{
		// Side views come from createSideContainer, so a subclass override runs during
		// construction, before the subclass's own field initializers have run.
		setOpaque(true);
		setBorder(new EmptyBorder(3,3,3,3));
		setLeftSideView(createSideContainer());
		setRightSideView(createSideContainer());
		}
	
	/*
	 * Instance variables
	 */

	private JComponent _leftSideView;
	private Dimension _minSize, _prefSize;
	private JComponent _rightSideView;
	private JComponent _selectorControl;
	}
