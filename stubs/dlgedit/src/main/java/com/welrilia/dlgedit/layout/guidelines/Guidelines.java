// Small replacement for the unavailable GUI-builder runtime (com.welrilia.dlgedit.layout.guidelines):
// only what the project calls, written from its calls.
package com.welrilia.dlgedit.layout.guidelines;

import java.awt.Component;
import java.awt.Container;
import java.awt.Insets;

import javax.swing.UIManager;

/**
 * Named guidelines: the room a layout leaves between the far edge of its outermost components
 * and the edge of their container (FoamPanel adds it to the right or bottom edge of the
 * components it was given to get its own size).
 */
public class Guidelines
{
	/**
	 * Room used when nothing else names a value for the guideline: the usual space between a
	 * dialog's content and its edge.
	 */
	public static final int DEFAULT_MARGIN = 12;

	private Guidelines()
	{
	}

	/**
	 * Returns the distance, in pixels, from the far edge of the components to the far edge of
	 * target, horizontally (right edge) or vertically (bottom edge). The look and feel may name a
	 * value for the property (an Integer, or Insets whose right or bottom side is used);
	 * otherwise DEFAULT_MARGIN is used. The target's own insets on that side (its border) are
	 * added, since component bounds are measured from the target's outer corner.
	 */
	public static int getGuideline(String property, Component target, boolean horizontal)
	{
		int retVal = DEFAULT_MARGIN;
		Object named = UIManager.get(property);

		if (named instanceof Integer)
		{
			retVal = ((Integer)named).intValue();
		}
		else if (named instanceof Insets)
		{
			retVal = horizontal ? ((Insets)named).right : ((Insets)named).bottom;
		}

		if (target instanceof Container)
		{
			Insets insets = ((Container)target).getInsets();

			retVal += horizontal ? insets.right : insets.bottom;
		}
		return retVal;
	}
}
