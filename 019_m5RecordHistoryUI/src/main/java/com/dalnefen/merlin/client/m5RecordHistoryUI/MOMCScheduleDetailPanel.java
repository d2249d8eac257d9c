package com.dalnefen.merlin.client.m5RecordHistoryUI;

import com.dalnefen.merlin.client.views.MOMCRoundedCornerAccentPanel;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.border.EmptyBorder;

/**
 * Accent panel for all schedule type details. It builds only the background
 * panel for the detail display, configuring its style, but otherwise
 * contains nothing but a subordinate schedule info panel.
 */
public class MOMCScheduleDetailPanel extends MOMCRoundedCornerAccentPanel
{
	public static final int		BORDER_PADDING =
		8;
	private MOMCScheduleInfoPanel	_scheduleInfoPanel;
	
	/**
	 * Constructor.
	 */
	public MOMCScheduleDetailPanel()
	{
		_init();
	}
	/**
	 * Returns the primitive boolean value that indicates whether the panel
	 * should populate itself with sub panels, or simply paint itself as a
	 * blank area.
	 */
	public boolean shouldDisplayContents()
	{
		return _shouldDisplayContents;
	}
	/**
	 * Sets the primitive boolean value that indicates whether the panel
	 * should populate itself with sub panels, or simply paint itself as a
	 * blank area.
	 */
	public void setShouldDisplayContents(boolean flag)
	{
		// Work is done only on a real change, so repeated calls with the same flag do not trigger
		// a repaint.
		if (_shouldDisplayContents != flag)
		{
			_shouldDisplayContents = flag;
			
			Component comp = getScheduleInfoPanel();
			
			if (comp != null)
			{
				comp.setVisible(flag);
			}
			
			repaint();
		}
	}
	/**
	 * Returns the subordinate schedule type details panel.
	 */
	public MOMCScheduleInfoPanel getScheduleInfoPanel()
	{
		return _scheduleInfoPanel;
	}
	/**
	 * Sets the subordinate schedule type details panel.
	 */
	public void setScheduleInfoPanel(MOMCScheduleInfoPanel panel)
	{
		if (panel != _scheduleInfoPanel)
		{
			if (_scheduleInfoPanel != null)
			{
				// The previous info panel is removed before the new one is added, so the panel
				// holds at most one child.
				remove(_scheduleInfoPanel);
			}
			
			_scheduleInfoPanel = panel;
			
			if (panel != null)
			{
				panel.setBorder(new EmptyBorder(BORDER_PADDING, BORDER_PADDING,
												BORDER_PADDING, BORDER_PADDING));
				add(panel);
				// A newly set info panel follows the current display flag, so attaching it while
				// no entry is shown keeps it hidden.
				panel.setVisible(shouldDisplayContents());
			}
			
			invalidate();
			revalidate();
		}
	}

	/**
	 * Configures the style for this component.
	 */
	public void configureStyle()
	{
		try 
		{
			MOStyleInterface style = MOStyleManager.sharedStyleManager().
													getStyleForPath("panel.reorderableitem.addremove");
			
			style.addComponent(this);
		}
		catch (MOStyleException se)
		{
			// A missing style only logs its stack trace; the panel still works without styling.
			se.printStackTrace();
		}
	}
	
	private void _init()
	{		
		setFocusable(false);
		setOpaque(true);
		setPreferredSize(new Dimension(330, 295));
		setLayout(new BorderLayout());
	}
	
	/**
	 * Starts true, so contents are visible until a controller says there is no entry.
	 */
	private boolean _shouldDisplayContents = true;
}
