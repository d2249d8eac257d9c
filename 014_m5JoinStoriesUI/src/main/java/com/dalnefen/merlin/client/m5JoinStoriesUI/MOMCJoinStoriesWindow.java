package com.dalnefen.merlin.client.m5JoinStoriesUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOWindow;

import java.awt.Dimension;

/**
 * Join Stories window, displaying the join stories panel as its content.
 *
 */
public class MOMCJoinStoriesWindow extends MOWindow	{
	// Constants
	/**
     * Title when the displayed window is giving the user the ability to
     * join stories (records) together.
     * 
     */
	public static final String				JOIN_STORIES_TITLE = "Join Stories";
	
	// Instance Variables
    /**
     * View with which the user interacts while viewing the join stories window
     * that allows the user to join stories together.
     * 
     */
	private MOMCJoinStoriesPanel			_joinStoriesPanel;
	
	public MOMCJoinStoriesWindow()	{
		this._init();
	}
	
	/** Returns the panel in which the user can join stories.
	  *
	  * @return {@link MOMCJoinStoriesPanel} created for join stories
	  */
	public MOMCJoinStoriesPanel getJoinStoriesPanel()	{
		return this._joinStoriesPanel;
	}
	
	/** Set the panel in which the user can join stories.
	  *
	  * @param panel {@link MOMCJoinStoriesPanel} created for join stories
	  */
	public void setJoinStoriesPanel(MOMCJoinStoriesPanel panel)	{
		// Passing null clears the field but leaves the old content pane in place.
		if (this._joinStoriesPanel != panel)	{
			this._joinStoriesPanel = panel;
			if (panel != null)	{
				this.setContentPane(panel);
			}
		}
	}
	
	// MOWindow
	public void setTitle(String title)	{
		MOUIRealm uiRealm = this.uiRealm();
		// The localized "Join Stories" suffix is added only to a non-empty title when a realm is
		// present. For example, "Archive" becomes "Archive: Join Stories".
		if (uiRealm != null &&
			title != null &&
			title.length() > 0)	{
			title = title + ": " + uiRealm.localizer().localize(this, MOMCJoinStoriesWindow.JOIN_STORIES_TITLE);
		}
		super.setTitle(title);
	}

	public Dimension getPreferredSize()	{
		Dimension retVal = super.getPreferredSize();
		// A preferred size set by hand is returned as is; otherwise the size is raised to at least
		// 640 by 480.
		if (this.isPreferredSizeSet())	{
			return retVal;
		}
		//else
		if (retVal.width < 640)	{
			retVal.width = 640;
		}
		if (retVal.height < 480)	{
			retVal.height = 480;
		}
		return retVal;
	}
	
	public void requestFocus() {
		// Focus is passed to the panel, which throws if no panel has been set.
		this.getJoinStoriesPanel().requestFocus();
	}
	
	// Private methods
	private void _init()	{
		// The 660 by 500 size set here counts as set by hand, so the 640 by 480 minimum in
		// getPreferredSize does not apply unless this is cleared.
		this.setPreferredSize(new Dimension(660, 500));
		this.setName("MOMCJoinStoriesWindow");
	}
}
