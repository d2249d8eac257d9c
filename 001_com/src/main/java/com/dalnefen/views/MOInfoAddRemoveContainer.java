/*
 * Extends MOAddRemoveContainer with an info button placed just left of the remove button. doLayout
 * lets the superclass lay out first, then positions the info button from the remove button's
 * bounds. It then narrows the child component by the same amount so the two don't overlap. The
 * info button is created on first request from two image names.
 */
package com.dalnefen.views;

import com.dalnefen.app.MOUIRealm;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.AbstractButton;

//########################################################################

public class MOInfoAddRemoveContainer extends MOAddRemoveContainer
{
	private AbstractButton _infoButton;

//########################################################################

	public MOInfoAddRemoveContainer (MOUIRealm uiRealm)
	{
		super (uiRealm);
		_init ();
	}

//=========================================================================

	public MOInfoAddRemoveContainer (MOUIRealm uiRealm, Component childComponent)
	{
		// The childComponent argument is passed on to the superclass.
		super (uiRealm, childComponent);
		_init ();
	}

//########################################################################

	public AbstractButton getInfoButton ()
	{
		if (_infoButton == null)
		{
			_infoButton = createIconButtonWithImage ("InfoButton", "InfoButtonSelected");
		}

		return (_infoButton);
	}

//########################################################################

	public void doLayout ()
	{
		AbstractButton infoButton = getInfoButton ();
		AbstractButton removeButton = getRemoveButton ();
		Component child = childComponent ();
		Dimension size = getSize ();
		Insets insets = getInsets ();

		// Do all the standard positioning including some of the items we want
		// to move.
		super.doLayout ();

		// Place the info button to the left of the remove button.
		Rectangle compBounds = removeButton.getBounds ();
		Rectangle infoBounds = new Rectangle (new Point (compBounds.x, 0), infoButton.getPreferredSize ());
		// Centred on the full height plus the top inset; for example, height 40, top inset 2 and a
		// 16-pixel button give y = 2 + 20 - 8 = 14.
		infoBounds.y = insets.top + ((size.height / 2) - (infoBounds.height / 2));
		// A 5-pixel gap plus the button's own width; a 16-pixel button moves left by 21 from the
		// remove button's x.
		int xOffset = 5 + infoBounds.width;
		infoBounds.x -= xOffset;

		infoButton.setBounds (infoBounds);

		// Patch up the child component
		if (child != null)
		{
			compBounds = child.getBounds ();
			// Only the width shrinks, so the child gives up its right edge to the info button
			// while its x stays put.
			compBounds.width -= xOffset;
			child.setBounds (compBounds);
		}
	}

//########################################################################
	private void _init ()
	{
	}

//########################################################################
}
