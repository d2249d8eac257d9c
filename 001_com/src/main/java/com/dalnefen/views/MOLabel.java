/*
 * A JLabel that cannot take focus and whose shown text can come from any value object. At
 * construction it registers itself with the shared style manager under the "label" path. getText
 * prefers the value's toString over the text stored by JLabel, and falls back only when the value
 * is null.
 */
package com.dalnefen.views;

import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import javax.swing.JLabel;

//########################################################################

public class MOLabel extends JLabel
{

//########################################################################

	public MOLabel ()
	{
		super ();

		_init (null);
	}

//=========================================================================

	public MOLabel (Object valueObj)
	{
		super ();

		_init (valueObj);
	}

//########################################################################

	public Object getValue ()
	{
		return (_value);
	}

//=========================================================================

	public void setValue (Object value)
	{
		_value = value;
	}

//########################################################################

	public String getText ()
	{
		Object valueObj = getValue ();

		if (valueObj != null)
		{
			// Overrides any setText call; for example, a value of Integer 42 shows "42" whatever
			// text was set.
			return (valueObj.toString ());
		}

		return (super.getText ());
	}

//########################################################################

	protected void configureStyle ()
	{
		try
		{
			// The style is looked up by the fixed path "label" for every label built.
			MOStyleInterface style = MOStyleManager.sharedStyleManager ().getStyleForPath ("label");

			style.addComponent (this);
		}
		catch (MOStyleException se)
		{
			// A lookup failure is only printed, and the label keeps its default look.
			se.printStackTrace ();
		}
	}

//########################################################################

	private void _init (Object value)
	{
		// Keeps the label out of keyboard focus traversal.
		setFocusable (false);
		setValue (value);
		// Runs last, after the value is in place, so the style is applied to a fully set up label.
		configureStyle ();
	}

//########################################################################
//	Instance Variables
//########################################################################

	private Object _value;

//########################################################################
}
