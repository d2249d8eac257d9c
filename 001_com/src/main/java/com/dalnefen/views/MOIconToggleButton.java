/*
 * A toggle button that hands its icon work to a MOIconButtonBehaviorKit. That covers resource
 * prefix and type, icon loading, preferred size and border checks, all reached through
 * behaviorKit(). The kit is created by _init in each constructor, and behaviorKit() also creates
 * it on first use if a call arrives before _init has run. setBorder reads the field directly, so a
 * border set before the kit exists is applied unchanged. configurePropertiesFromAction wraps the
 * superclass work in begin and end calls on the kit.
 */
package com.dalnefen.views;

import java.awt.Dimension;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JToggleButton;
import javax.swing.border.Border;

//########################################################################

public class MOIconToggleButton extends JToggleButton
{
	private MOIconButtonBehaviorKit _behaviorKit;
	private Class _relativeToClass;

//#########################################################################

	public MOIconToggleButton ()
	{
		super ();

		_init ();
	}

//=========================================================================

	public MOIconToggleButton (Action actionObj)
	{
		super (actionObj);
		_init ();
	}

//########################################################################

	public void loadIconsForResourcePrefixAndType (String prefix, String imageExtension)
	{
		loadIconsForResourcePrefixAndType (prefix, imageExtension, null);
	}

//=========================================================================

	public void loadIconsForResourcePrefixAndType (String prefix, String imageExtension, Class relativeToClass)
	{
		// A null class means the button's own runtime class, so a subclass is used as the anchor
		// instead of MOIconToggleButton.
		if (relativeToClass == null)
		{
			relativeToClass = getClass ();
		}

		behaviorKit ().loadIconsForResourcePrefixAndType (prefix, imageExtension, relativeToClass);
	}

//=========================================================================

	public String getResourcePrefix ()
	{
		return behaviorKit ().getResourcePrefix ();
	}

//=========================================================================

	public void setResourcePrefix (String prefixString)
	{
		behaviorKit ().setResourcePrefix (prefixString);
	}

//=========================================================================

	public String getResourceType ()
	{
		return behaviorKit ().getResourceType ();
	}

//=========================================================================

	public void setResourceType (String typeString)
	{
		behaviorKit ().setResourceType (typeString);
	}

//=========================================================================

	public void setIcon (Icon iconObj)
	{
		super.setIcon (iconObj);
		// The superclass stores and shows the icon first; the kit is then told the same icon so
		// its own state matches the button.
		behaviorKit ().setIcon (iconObj);
	}

//=========================================================================

	public Dimension getPreferredSize ()
	{
		Dimension retVal = super.getPreferredSize ();

		// The kit receives the size JToggleButton computed and returns the size actually reported,
		// so any adjustment is decided there.
		return  behaviorKit ().getPreferredSize (retVal);
	}

//=========================================================================

	public void setBorder (Border b)
	{
		// The kit is not created here on purpose, because a border can be set before _init has
		// run; in that case the border passes through without validation.
		if (_behaviorKit != null)
		{
			super.setBorder (_behaviorKit.validateBorder (b));
		}
		else
		{
			super.setBorder (b);
		}
	}

//#########################################################################

	protected MOIconButtonBehaviorKit behaviorKit ()
	{
		if (_behaviorKit == null)
		{
			// The kit is given this button so it can act back on it; it is built once and reused
			// for the life of the button.
			_behaviorKit = new MOIconButtonBehaviorKit (this);
		}

		return (_behaviorKit);
	}

//=========================================================================

	/**
	* Overridden to postpone updating of images until all properties are set.
	*/
	protected void configurePropertiesFromAction (Action a)
	{
		MOIconButtonBehaviorKit kit = behaviorKit ();

		// The begin and end calls must bracket the superclass call, so that icon updates caused by
		// each copied action property can be held back and applied once at the end.
		kit.beginConfigurePropertiesFromAction (a);
		super.configurePropertiesFromAction (a);
		kit.endConfigurePropertiesFromAction (a);
	}

//#########################################################################

	private void _init ()
	{
		// Forces the kit into existence at construction, so later setBorder calls go through
		// validateBorder.
		behaviorKit ();
	}

//########################################################################
}
