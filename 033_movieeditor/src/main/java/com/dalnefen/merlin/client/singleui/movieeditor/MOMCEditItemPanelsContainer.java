package com.dalnefen.merlin.client.singleui.movieeditor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.Scrollable;

/**
 * This container is built to hold multiple MCEditItemPanels that only
 * grow in height. This container is suitable for being placed into a JScrollPane
 * for a variable height vertical list.
 *
 */
public class MOMCEditItemPanelsContainer extends JPanel implements Scrollable {

	/** Creates new MOMCEditItemPanelsContainer */
	public MOMCEditItemPanelsContainer() {
		setBorder(null);
		setLayout(new GridBagLayout());
		setFocusable(false);
		
		configureStyle();
	}
	
	/**
	 * Returns the edit item panels currently registered with this panels container.
	 */
	public MOMCEditItemPanel[] getEditItemPanels() {
		int count = getComponentCount();
		List list = new ArrayList(count);
		for (int i = 0; i < count; i++) {
			Component comp = getComponent(i);
			if (comp instanceof MOMCEditItemPanel) {
				list.add(comp);
			}
		}
		
		// Only MOMCEditItemPanel children are returned, in component order; any other children are
		// skipped.
		return (MOMCEditItemPanel[])list.toArray(new MOMCEditItemPanel[list.size()]);
	}
	
	public void setEditItemPanels(MOMCEditItemPanel[] panels) {
		// Remove existing
		MOMCEditItemPanel[] curPanels = getEditItemPanels();
		for (int i = 0; i < curPanels.length; i++) {
			remove(curPanels[i]);
		}
		
		// Add new
		if (panels != null && panels.length > 0) {
			// Row indices start after the remaining non-panel children, so new panels take the
			// rows below them.
			int offset = getComponentCount();
			for (int i = 0; i < panels.length; i++) {
				// isLastPanel is passed to getPanelConstraints, which currently ignores it;
				// subclasses may use it.
				boolean isLastPanel = (i+1 == panels.length);
				MOMCEditItemPanel panel = panels[i];
				add(panel, getPanelConstraints(panel, offset+i, isLastPanel));
			}
		}
	}
	
	/**
	 * Returns the preferred viewport size, which is the preferred width and
	 * minimum height of this panel
	 */
	public Dimension getPreferredScrollableViewportSize() {
		Dimension minSize = getMinimumSize();
		Dimension prefSize = getPreferredSize();
		// Preferred width with minimum height, so a viewport can start small and scroll.
		return new Dimension(prefSize.width, minSize.height);
	}
	
	public int getScrollableUnitIncrement(Rectangle visibleRect,
			int orientation, int direction) {
		return 18;
	}

	public int getScrollableBlockIncrement(Rectangle visibleRect,
			int orientation, int direction) {
		return visibleRect.height;
	}

	public boolean getScrollableTracksViewportWidth() {
		// Tracks the viewport width but not its height, so the panels wrap to the width and scroll
		// vertically.
		return true;
	}

	public boolean getScrollableTracksViewportHeight() {
		return false;
	}

	// Protected
	protected void configureStyle() {
		setBackground(Color.black);
	}
	
	protected Object getPanelConstraints(MOMCEditItemPanel panel, int idx, boolean isLast) {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0; gbc.gridy = idx; gbc.gridwidth = 1; gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets.top = 0;
		gbc.insets.left = 0;
		gbc.insets.right = 0;
		gbc.insets.bottom = 0;
		
		gbc.ipadx = 0;
		gbc.ipady = 0;
		
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.weightx = 1.0;
		// weighty is 0 for every panel, so extra height goes unused instead of stretching the
		// panels.
		gbc.weighty = 0.0;
		return gbc;
	}
}
