/*
 * Wraps a crop settings container in a scroll pane that never scrolls horizontally and switches
 * its vertical scroll bar on or off after every layout and bounds change. The container comes from
 * an overridable factory during construction and becomes the viewport view. Width is pinned:
 * preferred width is the viewport's preferred width plus the insets and the scroll bar width.
 * Minimum and maximum widths copy that value unless they are set explicitly. Focus requests are
 * passed on to the container.
 */
package com.dalnefen.merlin.client.singleui.imageeditor;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.imagetools.MOMCImageDetailView;
import com.dalnefen.merlin.client.imagetools.MOMCImageOverviewPanel;
import com.dalnefen.merlin.client.imagetools.MOMCImageRegionBox;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

/**
 * Scrolls the MOMCCropSettingsContainer vertically, showing the vertical scroll bar only when needed.
 */
public class MOMCCropSettingsScrollPane extends JScrollPane {

	private MOMCCropSettingsContainer _cropSettingsContainer;
	
	public MOMCCropSettingsScrollPane(MOUIRealm uiRealm, MOMCImageDetailView imgDetailView, MOMCImageRegionBox regionBox) {
		super();
		_init(uiRealm, imgDetailView, regionBox, null);
	}
	
	public MOMCCropSettingsScrollPane(MOUIRealm uiRealm, MOMCImageDetailView imgDetailView, MOMCImageRegionBox regionBox, MOMCCropSettingsPanel cropSettingsPanel) {
		super();
		_init(uiRealm, imgDetailView, regionBox, cropSettingsPanel);
	}
	
	public MOMCCropSettingsContainer getCropSettingsContainer() {
		return _cropSettingsContainer;
	}
	
	public MOMCCropSettingsPanel getCropSettingsPanel() {
		return getCropSettingsContainer().getCropSettingsPanel();
	}
		
	public MOMCImageOverviewPanel getImageOverviewPanel() {
		return getCropSettingsContainer().getImageOverviewPanel();
	}
	
	public void configureStyle() {
		try {
			MOStyleManager styleMgr = MOStyleManager.sharedStyleManager();
			MOStyleInterface style = styleMgr.getStyleForPath("scrollpane");
			style.addComponent(this);
		} catch (MOStyleException se) {
			se.printStackTrace();
		}
	}
	
	/**
	 * Re-checked after layout, because laying out the pane can change the viewport height.
	 */
	@Override
	public void doLayout() {
		super.doLayout();
		updateVerticalScrollbar();
	}
	
	@Override
	public Dimension getMinimumSize() {
		Dimension retVal = super.getMinimumSize();
		if (!isMinimumSizeSet()) {
			retVal.width = getPreferredSize().width;
		}
		return retVal;
	}
	
	/**
	 * Reserves room for the scroll bar even while it is hidden, so showing the bar does not
	 * squeeze the content. For example, a viewport preferred width of 300, insets of 1 on each
	 * side and a bar 15 wide give 317. Height is left as the superclass computes it.
	 */
	@Override
	public Dimension getPreferredSize() {
		Dimension retVal = super.getPreferredSize();
		if (!isPreferredSizeSet()) {
			JScrollBar sBar = getVerticalScrollBar();
			if (sBar != null) {
				Insets insets = getInsets();
				retVal.width = getViewport().getPreferredSize().width +
				                 insets.left + insets.right +			                 
				                 sBar.getPreferredSize().width;
			}
		}
		return retVal;
	}
	
	@Override
	public Dimension getMaximumSize() {
		Dimension retVal = super.getMaximumSize();
		if (!isMaximumSizeSet()) {
			retVal.width = getPreferredSize().width;
		}
		return retVal;
	}
	
	@Override
	public void requestFocus() {
		MOMCCropSettingsContainer container = getCropSettingsContainer();
		if (container != null) {
			container.requestFocus();
		} else {
			super.requestFocus();
		}
	}
	
	/**
	 * Re-checked on every resize, since a new height can make the content fit or overflow.
	 */
	@Override
	public void setBounds(int x, int y, int w, int h) {
		super.setBounds(x, y, w, h);		
		updateVerticalScrollbar();
	}
	
	/**
	 * Called from the constructor, so an override runs before any subclass field initializers.
	 */
	protected MOMCCropSettingsContainer createCropSettingsContainer(MOUIRealm uiRealm, MOMCImageDetailView imgDetailView, MOMCImageRegionBox regionBox, MOMCCropSettingsPanel cropSettingsPanel) {
		return new MOMCCropSettingsContainer(uiRealm, imgDetailView, regionBox, cropSettingsPanel);
	}
	
	protected void setCropSettingsContainer(MOMCCropSettingsContainer container) {
		if (container != _cropSettingsContainer) {
			_cropSettingsContainer = container;
			setViewportView(container);
		}
	}
	
	/**
	 * True when the viewport is shorter than either the container's minimum height or its current
	 * height. With a viewport 400 high and a minimum of 450, the bar is shown. Equal heights do
	 * not show it.
	 */
	protected boolean shouldShowVerticalScrollbar() {
		int vpHeight = getViewport().getHeight();
		Container settingsContainer = getCropSettingsContainer(); 
		if ((vpHeight < settingsContainer.getMinimumSize().height) ||
			(vpHeight < settingsContainer.getHeight())) {
			return true;
		}
		return false;
	}
	
	protected void updateVerticalScrollbar() {
		if (shouldShowVerticalScrollbar()) {
			setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		} else {
			setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		}
	}

	/**
	 * The constructor without a panel argument passes null here for the crop settings panel.
	 */
	private void _init(MOUIRealm uiRealm, MOMCImageDetailView imgDetailView, MOMCImageRegionBox regionBox, MOMCCropSettingsPanel cropSettingsPanel) {
		setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		setCropSettingsContainer(createCropSettingsContainer(uiRealm, imgDetailView, regionBox, cropSettingsPanel));
		configureStyle();
	}
	
}
