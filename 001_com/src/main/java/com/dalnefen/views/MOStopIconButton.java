/*
 * An icon button that loads its images from the "stopButton" png resources, whichever constructor
 * builds it.
 */
package com.dalnefen.views;

import javax.swing.Action;

public class MOStopIconButton extends MOIconButton
{
	public MOStopIconButton()
	{
		super();
		_init();
	}

	public MOStopIconButton(Action a)
	{
		super(a);
		_init();
	}

	private void _init()
	{
		loadIconsForResourcePrefixAndType("stopButton", "png");
	}
}
