package com.dalnefen.merlin.client.views.reorderableitem;

import com.dalnefen.views.selection.MOSelectionEvent;
import com.dalnefen.views.selection.MOSelectionListenerInterface;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;

/**
 * Base view for one row of a reorderable list. It recolors itself on selection events aimed at it
 * and draws a bottom divider through DividerLineBorder.
 */
public abstract class MOMCReorderableItemContainer extends JPanel
	implements MOSelectionListenerInterface
{
	public MOMCReorderableItemContainer()
	{
		_init();
	}
	
	/**
	 * Returns the model object associated with the container.
	 */
	public abstract Object getReorderableItem();
	
	/**
	 * Set the reorderableItem the container is associated with.
	 */
	public abstract void setReorderableItem(Object item);

	/**
	 * The default implementation returns false indicating the container view
	 * doesn't need to be reloaded.
	 * @return 'true' if the container view needs to be reloaded
	 */
	public boolean refresh()
	{
		return(false);
	}

	/**
	 * Method which returns the DividerLineBorder assoc. with the component or
	 * (null) if one isn't present.
	 *
	 * @return The divider line border or (null) if the item container doesn't use
	 * a DividerLineBorder.
	 */
	public DividerLineBorder getDividerLineBorder()
	{
		Border retVal = getBorder();
		return (DividerLineBorder.class.isInstance(retVal) ? (DividerLineBorder)retVal : null);
	}

	// Callbacks

	public void componentSelectionDidUpdate(MOSelectionEvent se)
	{
		// A selection update is handled the same way as a new selection.
		componentWasSelected(se);
	}

	public void componentWasDeselected(MOSelectionEvent se)
	{
		// The selection manager broadcasts to every listener, so only events targeting this
		// container recolor it.
		if (se.getTarget() == this) {
			setBackground(se.getBackground());
			setForeground(se.getForeground());
		}
	}

	public void componentWasSelected(MOSelectionEvent se)
	{
		if (se.getTarget() == this) {
			setBackground(se.getSelectionBackground());
			setForeground(se.getSelectionForeground());
		}
	}

	public void configureStyle()
	{
		try {
			MOStyleInterface style = MOStyleManager.sharedStyleManager().
				getStyleForPath("panel.reorderableitem");
			style.addComponent(this);
		}
		catch (MOStyleException se) {
			se.printStackTrace();
		}
	}

	public void doLayout()
	{
		super.doLayout();
		// The divider color is synced from the enclosing panel only once, and only when a panel
		// ancestor with a non-null color is found. Until then, every layout tries again.
		if (!_didSetDividerLineColor) {
			Border border = getBorder();
			if (DividerLineBorder.class.isInstance(border)) {
				// Update border colors now.
				updateDividerLineColorIfNeeded((DividerLineBorder)border,getDesiredDividerLineColor());
				_didSetDividerLineColor = true;
			}
		}
	}

	protected Color getDesiredDividerLineColor()
	{
		Color retVal = null;
		Component parent = this;
		// This walks up the ancestors to the nearest add/remove panel. If there is none, the
		// result is null and no recolor happens.
		do {
			parent = parent.getParent();
		} while (parent != null && !MOMCReorderableItemAddRemovePanel.class.isInstance(parent));

		if (parent != null) {
			retVal = ((MOMCReorderableItemAddRemovePanel)parent).getPanelBackgroundColor();
		}
		return (retVal);
	}
	
	protected void updateDividerLineColorIfNeeded(DividerLineBorder border, Color color)
	{
		// The comparison dereferences the border's current foreground, so that foreground must be
		// non-null.
		if (border != null && color != null && !border.getForeground().equals(color)) {
			border.setForeground(color);
			repaint();
		}
	}

	private void _init()
	{
		setLayout(null);
		setBorder(new DividerLineBorder());
		configureStyle();
	}

	private boolean _didSetDividerLineColor;

/**
 * A border that represents the end of a reorderable container view item (i.e., a divider)
 */
public static class DividerLineBorder extends AbstractBorder
{
	private final static int bottomPadding = 1;
	public static final int BOTTOM_BIT = 1 << 0;
	public static final int TOP_BIT = 1 << 1;

	/**
	 * The panel background is used as the default line color so the divider blends in until
	 * doLayout syncs it. Black is used if the look and feel has no such color.
	 */
	public DividerLineBorder()
	{
		this(UIManager.getDefaults().getColor("Panel.background"));
	}
	
	public DividerLineBorder(Color fgColor)
	{
		if (fgColor == null) {
			fgColor = Color.black;
		}
		_fgColor = fgColor;
		_hlColor = Color.white;
		
		try {
			MOStyleInterface style = MOStyleManager.sharedStyleManager().
				getStyleForPath("border.reorderableitemcontainer");
			style.addComponent(this);
		}
		catch (MOStyleException se) {
			se.printStackTrace();
		}
	}
	
	public boolean isBorderOpaque()
	{
		return(true);
	}

	public Color getHighlightColor()
	{
		return(_hlColor);
	}
	
	public void setHighlightColor(Color color)
	{
		_hlColor = color;
	}
		
	public Color getForeground()
	{
		return(_fgColor);
	}
	
	public void setForeground(Color color)
	{
		_fgColor = color;
	}

	public Insets getBorderInsets(Component c)
	{
		return(getBorderInsets(c,new Insets(0,0,0,0)));
	}

	public Insets getBorderInsets(Component c, Insets insets)
	{
		// Only the bottom inset is reserved, one pixel, for the divider line.
		insets.top = 0;
		insets.bottom = bottomPadding;
		insets.left = 0;
		insets.right = 0;
		return(insets);
	}

	public int getHighlightFlags()
	{
		return(_highlightFlags);
	}
	
	public void setHighlightFlags(int flags)
	{
		_highlightFlags = flags;
	}
	
	public void paintBorder(Component c, Graphics g, int x, int y, int w, int h)
	{
		Shape orgClip = g.getClip();
		Rectangle curClip = orgClip.getBounds();
		// The current clip is grown by one row before the containment test, so a border area one
		// pixel taller than the clip still counts as contained.
		curClip.height++;
		Rectangle newClip = new Rectangle(0,0,w,h + 1);
		if (!curClip.contains(newClip)) {
			// sanity check the clip region against the current clipping region. The idea
			// here is we don't try to clip against a clip rectangle which extends beyond the
			// current one.
			curClip.height--;
			if (newClip.width > curClip.width) {
				newClip.width = curClip.width;
			}
			if (newClip.height > curClip.height) {
				newClip.height = curClip.height;
			}
		}
		// The clip is set in the graphics' own coordinates from (0,0), not from x and y.
		g.setClip(newClip.x,newClip.y,newClip.width,newClip.height);
		g.setColor(getForeground());
		// The divider is drawn on the last row of the border area, which is the single pixel of
		// bottom inset.
		int by = y + h - 1;
		g.drawLine(x,by,x+w,by);
		
		paintHighlight(c,g,x,y,w,h);
		
		g.setClip(orgClip);
	}
	
	protected void paintHighlight(Component c, Graphics g, int x, int y, int w, int h)
	{
		int hlFlags = getHighlightFlags();
		if (hlFlags != 0) {
			g.setColor(getHighlightColor());
			if ((hlFlags & TOP_BIT) != 0) {
				g.drawLine(x,y,x+w,y);
			}
			if ((hlFlags & BOTTOM_BIT) != 0) {
				// The bottom highlight is drawn over the same row as the divider line, so it
				// covers the divider.
				y += h - 1;
				g.drawLine(x,y,x+w,y);
			}
		}
	}

	private Color _fgColor;
	private Color _hlColor;
	private int _highlightFlags;
}

}
