/*
 * A Swing component that paints a translucent rounded palette with an optional title strip, an
 * optional close button at the title's left edge and one content component laid out below.
 * doLayout and getPreferredSize apply the same vertical rules: a visible title takes a band at
 * least MIN_TITLE_HEIGHT tall, otherwise ROUND_CORNER_RADIUS is reserved at the top, and one more
 * radius is always reserved at the bottom. A press inside the title band starts a drag that moves
 * the draggable component (the panel itself by default) within the parent it had at press time,
 * and a release ends it. While the panel is shown, its component listener is also attached to the
 * parent, so a parent resize can pull the panel back into view.
 */
package com.dalnefen.views;

import com.dalnefen.app.MOUIRealm;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.RoundRectangle2D;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/** 
 * MOTranslucentPalettePanel is a lightweight floating palette
*/
public class MOTranslucentPalettePanel extends JComponent
{
	/** @GETTERS props getter declarations */

	public MOUIRealm uiRealm () {return _realm;}
	
	public String	title ()	{return _title;}
	public Color	getTitleBackground () {return _titleBg;}
	public Color	getBackgroundBorder() {return _backgroundBorder;}
	public JComponent	getContentComponent() {return _contentComp;}

	public boolean isCloseButtonVisible() {return _isCloseButtonVisible;}
	/**
	 * Created on first call and cached, so setCloseButtonVisible, doLayout and getPreferredSize
	 * all act on the same button instance.
	 */
	public AbstractButton getCloseButton()
	{
		if(_closeButton == null)
		{
			MOIconButton		ccb = new MOIconButton();
			ccb.loadIconsForResourcePrefixAndType("/com/dalnefen/views/LightCloseButton", "png");
			
			_closeButton = ccb;
		}
		return _closeButton;
	}

	public Component	getDraggableComponent ()	{return _dragComponent;}
	

	/** @CONSTANTS **/
	public final static int MIN_TITLE_HEIGHT = 20;
	public final static int ROUND_CORNER_RADIUS = 10;
	protected final static int HPADDING = 4;
	protected final static int VPADDING = 1;
	
	/** @ACCESSORS props accessor declarations */
	public void setTitle(String s) {
		// Runs only when the title actually changes. A null title removes and hides the label, so
		// titleLabelBounds becomes empty and layout and painting fall back to the corner-radius
		// offsets. A non-null title re-adds the label at index 0, first in the child order.
		if((_title == null) || (!_title.equals(s))) {
			JLabel tl = titleLabel();
			if(_title != null) {
				this.remove(tl);
				tl.setText("");
				tl.setVisible(false);
			}
			_title = s;
			if(s != null) {
				tl.setText(s);
				tl.setVisible(true);
				this.add(tl, 0);
			}
		}
	}
	public void setTitleBackground(Color c) {_titleBg = c;}
	public void setBackgroundBorder(Color c) {	_backgroundBorder = c;}
	
	public void setContentComponent(JComponent c) {
		// Setting the same instance is a no-op; otherwise the old content is removed before the
		// new one is added, so the panel holds at most one content child.
		if(c != _contentComp) {
			if(_contentComp != null) {
				this.remove(_contentComp);
			}
			_contentComp = c;
			if(c != null) {
				this.add(c);
			}
		}
	}
	
	public void setCloseButtonVisible (boolean b) {
		// Adding or removing the button changes the top offset in doLayout and getPreferredSize,
		// so the panel is revalidated to apply the new layout.
		if(b != _isCloseButtonVisible) {
			_isCloseButtonVisible = b;
			if(b) {
				this.add(getCloseButton());
			}
			else {
				this.remove(getCloseButton());
			}
			invalidate();
			revalidate();
		}
	}
	
	/**
	 * Drag moves are applied to this component; pointing it at an enclosing component makes
	 * dragging the title move that component instead.
	 */
	public void setDraggableComponent(Component c) {_dragComponent = c;}
	/** @CONSTRUCTION */
	public MOTranslucentPalettePanel(MOUIRealm aUiRealm)
	{
        super();
		_init(aUiRealm);
	}

	
	/** @UTILITIES */
	public void doLayout()
	{
		Component					contentComp = getContentComponent();
		Rectangle					bounds = new Rectangle(new Point(0, 0), getSize());
		Dimension					size = getSize();
		Rectangle					titleBounds = titleLabelBounds();
		boolean						isShowingCloseButton = isCloseButtonVisible();
		Dimension					closeButtonSize = new Dimension(0, 0);
		int							topOffset = MOTranslucentPalettePanel.ROUND_CORNER_RADIUS;
		int							bottomOffset = MOTranslucentPalettePanel.ROUND_CORNER_RADIUS;
		
		// With a title of height 20 and a button 18 tall, 18 + 2 padding is not above 20, so the
		// band stays 20 and the button is centred at y = 10 - 9 = 1. A taller button grows the
		// band, and this grown height is also applied to the label and the content offset.
		if(isShowingCloseButton) {
			AbstractButton			cb = getCloseButton();
			int						netPadding = 2 ;
			closeButtonSize = cb.getPreferredSize();
			
			if(titleBounds.height >= MOTranslucentPalettePanel.ROUND_CORNER_RADIUS) {
				if(titleBounds.height < (closeButtonSize.height + netPadding)) {
					titleBounds.height = (closeButtonSize.height + netPadding);
				}
				cb.setBounds(
					MOTranslucentPalettePanel.HPADDING,
					(titleBounds.y + (titleBounds.height / 2)) 
							- (closeButtonSize.height / 2),
					closeButtonSize.width,
					closeButtonSize.height);
			}
			else {
				// With no title, the band is empty, so the button sits at the top-left padding and
				// the content is pushed down to button height + 2 whenever that exceeds the corner
				// radius. For example, an 18 px button gives a topOffset of 20.
				int				diff;
				diff = (closeButtonSize.height + netPadding);
				if(diff > MOTranslucentPalettePanel.ROUND_CORNER_RADIUS) {
					topOffset = diff;
				}
				cb.setBounds(
					MOTranslucentPalettePanel.HPADDING,
					MOTranslucentPalettePanel.VPADDING,
					closeButtonSize.width,
					closeButtonSize.height);
			}
		}
		titleLabel().setBounds(titleBounds);
		
		if(contentComp != null) {

			// The content starts below whichever is taller, the title band or the top offset, and
			// loses one corner radius at the bottom. For a 130 px panel with a 20 px title, the
			// content gets y = 20 and height = 100.
			if(titleBounds.height < topOffset) {
				bounds.height -= (topOffset);
				bounds.y += (topOffset);
			}
			else {
				bounds.height -= (titleBounds.height);
				bounds.y += (titleBounds.height);
			}

			bounds.height -= (bottomOffset);
			contentComp.setBounds(bounds);
		}
	}
	
	/**
	 * The width is the larger of the title band width and the content's preferred width. Because
	 * the title band spans the current width, the preferred width is never below the current width
	 * while a title is visible.
	 */
	public Dimension getPreferredSize()
	{
		Dimension				retVal = new Dimension(0, 0);
		Component				contentComp = getContentComponent();
		Rectangle				titleBounds = titleLabelBounds();
		int						verticalOffset = MOTranslucentPalettePanel.ROUND_CORNER_RADIUS;
		
		retVal.width = titleBounds.width;
		
		if(contentComp != null) {
			Dimension			prefSize = contentComp.getPreferredSize();
			
			// Height mirrors doLayout: top band or radius, plus content, plus any close-button
			// growth, plus the bottom radius. With a 20 px title, 100 px content and an 18 px
			// button, that is 20 + 100 + 0 + 10 = 130. With no title and no content it is 10 + 10
			// = 20.
			if(titleBounds.height < verticalOffset) {
				retVal.height += (verticalOffset);
			}
			else {
				retVal.height += (titleBounds.height);
			}
			
			if(prefSize.width > retVal.width) {
				retVal.width = prefSize.width;
			}
			retVal.height += prefSize.height;
		}
		else {
			retVal.height += verticalOffset;
		}
		
		if(isCloseButtonVisible()) {
			AbstractButton			cb = getCloseButton();
			
			if(cb != null) {
				Dimension			closeButtonSize = cb.getPreferredSize();
				int					netPadding = 2;
				
				// Adds only the amount by which the button plus padding exceeds the band that is
				// already counted, matching how doLayout grows the band or the top offset.
				if(titleBounds.height >= verticalOffset) {
					if(titleBounds.height < (closeButtonSize.height + netPadding)) {
						retVal.height += ((closeButtonSize.height + netPadding) - titleBounds.height);
					}
				}
				else if((closeButtonSize.height + netPadding) > verticalOffset) {
					retVal.height += ((closeButtonSize.height + netPadding) - verticalOffset);
				}
			}
		}
		
		retVal.height += verticalOffset;
		
		return retVal;
	}
	
	public void setFont(Font aFont)	{
		// The title label follows the panel's font, and the next method does the same for the
		// foreground colour.
		super.setFont(aFont);
		titleLabel().setFont(aFont);
	}
	
	public void setForeground(Color aColor)	{
		super.setForeground(aColor);
		titleLabel().setForeground(aColor);
	}

	/**
	 * Called once from _init, before the listeners are attached. Turning opacity off lets Swing
	 * paint what lies behind the rounded corners and the partly transparent fills.
	 */
	protected void configurePanel()
	{
		float			dkGray = 0.1f;
		
		setBackground( new Color(0.0f, 0.0f, 0.0f, 0.85f) );
		setBackgroundBorder(new Color(0.25f, 0.25f, 0.25f, 1.0f));
		setTitleBackground( new Color(dkGray, dkGray, dkGray, 0.85f) );
		setForeground( new Color( 215, 215, 215 ) );
		// titleLabel() creates the label here if needed, and an 11 pt font is derived from the
		// label's default font.
		setFont(titleLabel().getFont().deriveFont(11.0f));
		
		setOpaque(false);
	}

	
	/** @UTILITIES **/
	/** Dragging utilities **/
	protected void draggedPaletteWithinContainer(MouseEvent dragEvent) {
		Component dragComp = getDraggableComponent();
		Point loc = new Point(dragComp.getLocation());
		Point mouseLoc = SwingUtilities.convertPoint(dragEvent.getComponent(), dragEvent.getPoint(), dragComp);
		
		Dimension size = dragComp.getSize();
		Dimension containerSize = draggingWithinContainer().getSize();
		loc.x += mouseLoc.x + _dragOffset.width;
		loc.y += mouseLoc.y + _dragOffset.height;
		/** Dragged out of container **/
		if(
			((loc.x + size.width) <= 0) ||
			(loc.x >= containerSize.width) ||
			((loc.y + MOTranslucentPalettePanel.MIN_TITLE_HEIGHT) <= 0) ||
			(loc.y >= containerSize.height)) {
			return;
		}

		dragComp.setLocation(loc);
	}
	
	protected Container draggingWithinContainer() {return _draggingWithinContainer;}

	protected boolean isDraggablePoint(Point p) {
		// When no title is visible the rectangle is empty and contains no point, so the panel
		// cannot be dragged.
		Rectangle tb = titleBounds();
		return tb.contains(p);
	}
	protected boolean isDraggingPalette() {return _isDraggingFlag;}
	protected void startDraggingPalette(MouseEvent dragEvent) {
		Component dragComp = getDraggableComponent();
		dragComp.getLocation();
		Point mouseLoc = SwingUtilities.convertPoint(dragEvent.getComponent(), dragEvent.getPoint(), dragComp);
		
		// The offset is kept negated so draggedPaletteWithinContainer can add it directly. The
		// parent is recorded as the container that bounds later moves.
		_isDraggingFlag = true;
		_dragOffset.width = (0 - mouseLoc.x);
		_dragOffset.height = (0 - mouseLoc.y);
		
		_draggingWithinContainer = dragComp.getParent();
	}
	
	protected void stopDraggingPalette(MouseEvent dropEvent) {
		_draggingWithinContainer = null;
		_isDraggingFlag = false;
	}

	
	/** @TARGET **/
	/** notifications **/
	protected void panelWasHidden(ComponentEvent ce) {
		// This method and panelWasShown add and remove the same listener on the parent; that
		// listener also serves the panel itself and tells the two apart by event source.
		Container parent = this.getParent();
		
		if(parent != null) {
			parent.removeComponentListener(_componentListener);
		}
	}

	protected void panelWasShown(ComponentEvent ce) {
		Container parent = this.getParent();
		
		if(parent != null) {
			parent.addComponentListener(_componentListener);
		}
	}
	/** pull the panel back inside the parent when the parent is resized so it never ends up outside of it **/
	protected void parentWasResized(ComponentEvent ce) {
		// Only a panel whose origin lies beyond the parent's right or bottom edge is moved, to 5
		// px inside that edge. If the parent shrinks to width 400 with the panel at x 450, x
		// becomes 395. A panel at x 390 that is only partly outside is left alone.
		Container parent = this.getParent();
		Dimension pSize = parent.getSize();
		Rectangle panelBounds = new Rectangle(getBounds());
		boolean didChange = false;
		if(panelBounds.x >= pSize.width ) {
			panelBounds.x = pSize.width - 5;
			didChange = true;
		}
		if(panelBounds.y >= pSize.height) {
			panelBounds.y = pSize.height - 5;
			didChange = true;
		}
		if(didChange) {
			setBounds(panelBounds);
		}
	}

	/** Drawing utilities **/
	protected Rectangle titleBounds() {return titleLabelBounds();}
	protected JLabel titleLabel()
	{
		// Created hidden with an empty text; its visibility, set by setTitle, is what
		// titleLabelBounds uses to decide whether a title band exists.
		if(_titleLabel == null)
		{
			_titleLabel = new JLabel("");
			_titleLabel.setOpaque(false);
			_titleLabel.setHorizontalAlignment(JLabel.CENTER);
			_titleLabel.setVerticalAlignment(JLabel.CENTER);
			_titleLabel.setVisible(false);
		}
		return _titleLabel;
	}
	protected Rectangle titleLabelBounds()
	{
		// Returns an empty rectangle when no title is shown; otherwise a band at the top spanning
		// the full width, with height equal to the label's preferred height but at least
		// MIN_TITLE_HEIGHT.
		Rectangle					retVal = new Rectangle(0, 0, 0, 0);
		JLabel						titleLabel = titleLabel();

		if(titleLabel.isVisible())
		{
			Dimension				labelPrefSize = titleLabel.getPreferredSize();
			Dimension				paletteSize = getSize();
			
			retVal.height = labelPrefSize.height;
			if(retVal.height < MOTranslucentPalettePanel.MIN_TITLE_HEIGHT) {
				retVal.height = MOTranslucentPalettePanel.MIN_TITLE_HEIGHT;
			}
			retVal.width = paletteSize.width;
		}
		return retVal;
	}
	protected void paintPaletteBackground(Graphics g)
	{
		Color bgColor = getBackground();
		if(bgColor != null)
		{
			Dimension				size = getSize();
			if((size.width > 0) && (size.height > 0)) {
				Rectangle			c = g.getClipBounds();
				Point				loc = getLocation();
				Container			parent = getParent();
				Dimension			logicalSize = new Dimension(c.width, c.height);
				Rectangle			titleBounds = titleBounds();
				Dimension			parentSize;
				
				if(parent != null) {
					parentSize = parent.getSize();
				}
				else {
					parentSize = new Dimension(size);
				}
				
				if(loc.x < 0) {
					logicalSize.width -= loc.x;
				}
				if((loc.x + size.width) > parentSize.width) {
					logicalSize.width += ((loc.x + size.width) - parentSize.width);
				}
				if(loc.y < 0) {
					logicalSize.height -= loc.y;
				}
				if((loc.y + size.height) > parentSize.height) {
					logicalSize.height += ((loc.y + size.height) - parentSize.height);
				}

				g.setColor( bgColor );
	
				
				Graphics2D g2d = (Graphics2D)g;
				Stroke			stroke = g2d.getStroke();
				// Unless that system property is "true", a 1.5 px square-cap, bevel-join stroke is
				// set for the border. The original stroke is restored after drawing.
				boolean usingQuartz = Boolean.valueOf( System.getProperty("apple.awt.graphics.UseQuartz", "false") ).booleanValue();
				if ( !usingQuartz ) {
					g2d.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL));
				}
				// The arc size is twice the corner radius, so each corner is a quarter circle of
				// ROUND_CORNER_RADIUS. Width and height are reduced by one so the outline stays
				// inside the bounds.
				RoundRectangle2D roundRect = new RoundRectangle2D.Float(0, 0, size.width - 1, size.height - 1, MOTranslucentPalettePanel.ROUND_CORNER_RADIUS * 2, MOTranslucentPalettePanel.ROUND_CORNER_RADIUS * 2 );
				g2d.fill( roundRect );

				/** Draw border **/
				g.setColor(getBackgroundBorder());
				roundRect = new RoundRectangle2D.Float(0, 0, size.width - 1, size.height - 1, MOTranslucentPalettePanel.ROUND_CORNER_RADIUS * 2, MOTranslucentPalettePanel.ROUND_CORNER_RADIUS * 2 );
				g2d.draw( roundRect );
				g2d.setStroke(stroke);
			}
		}
	}
	protected void paintTitleBackground(Graphics g)
	{
		Color				titleBg = getTitleBackground();
		if(titleBg != null)
		{
			Rectangle bounds = titleBounds();
			if((bounds.width > 0) && (bounds.height > 0)) {
				g.setColor( titleBg );
				// The fill extends one corner radius below the band, so only its top corners are
				// rounded. paintComponent clips this call to the band, cutting off the lower
				// rounded corners and leaving a straight bottom edge.
				g.fillRoundRect(
					bounds.x, bounds.y,
					bounds.width - 1, ((bounds.height + MOTranslucentPalettePanel.ROUND_CORNER_RADIUS) - 1),
					MOTranslucentPalettePanel.ROUND_CORNER_RADIUS * 2, MOTranslucentPalettePanel.ROUND_CORNER_RADIUS * 2);
			}
		}
	}
	
	protected void paintComponent(Graphics g)
	{

		Rectangle titleBounds = titleBounds();
		Dimension size = getSize();
		// The clip is split at the title band: the palette background is painted only below it and
		// the title background only inside it. For a clip from y 0 to 100 with a 20 px band, rows
		// 20 to 100 get the palette fill and rows 0 to 20 get the title fill.
		if((titleBounds.width > 0) && (titleBounds.height > 0)) {
			Rectangle clip = g.getClipBounds();
			Rectangle c = new Rectangle(clip);
			if(c.y < titleBounds.height) {
				c.height-=(titleBounds.height - c.y);
				c.y = titleBounds.height;
			}
			// When the clip lies entirely inside the band, the adjusted height becomes negative,
			// this test fails and the palette fill is skipped.
			if((c.y + c.height) >= titleBounds.height) {
				Graphics clipGraph = g.create();
				clipGraph.setClip(c.x, c.y, c.width, c.height);
				paintPaletteBackground(clipGraph);
			}
			
			c = new Rectangle(clip);
			if(c.y < titleBounds.height) {
				if((c.y + c.height) >= titleBounds.height) {
					c.height = (titleBounds.height - c.y);
				}
				if(c.height > 0) {
					Graphics clipGraph = g.create();
					clipGraph.setClip(c.x, c.y, c.width, c.height);
					paintTitleBackground(clipGraph);
				}
			}
		}
		else {
			paintPaletteBackground(g);
		}

	}

	/** ACCESSOR INSTANCE VARIABLES */
	private Dimension				_dragOffset = new Dimension(0,0);
	private Component				_dragComponent = this;
	private Container				_draggingWithinContainer;
	private JLabel					_titleLabel;
	private AbstractButton			_closeButton;
	private MOUIRealm				_realm;
	private String					_title;
	private Color					_titleBg;
	private Color					_backgroundBorder;
	private JComponent				_contentComp;
	private boolean					_isCloseButtonVisible;

	/** PRIVATE INSTANCE VARIABLES */
	private _MOTPPMouseListener		_mouseListener;
	private ComponentListener		_componentListener;
	private boolean					_isDraggingFlag;
	/**
	 * Holds the outer panel so the listener classes can compare an event's source with it.
	 */
	private MOTranslucentPalettePanel			self;
	
	/**
	 * Registered on the panel and, while it is shown, on its parent; each callback decides by
	 * event source which of the two sent it.
	 */
	private class _MOTPPComponentListener implements ComponentListener {
			public void	componentHidden	(ComponentEvent ce) {
				Component source = ce.getComponent();
				if(source == self) {
					panelWasHidden(ce);
				}
			}
			public void	componentMoved	(ComponentEvent ce) {}
			public void	componentResized(ComponentEvent ce) {
				Component source = ce.getComponent();
				if(source == getParent()) {
					parentWasResized(ce);
				}
			}
			public void	componentShown	(ComponentEvent ce) {
				Component source = ce.getComponent();
				if(source == self) {
					panelWasShown(ce);
				}
			}
	}

	private class _MOTPPMouseListener implements MouseListener, MouseMotionListener {
		public void	mouseClicked(MouseEvent me) {}
		/**
		 * Drags are acted on only for events from the panel while a drag started by mousePressed
		 * is active.
		 */
		public void	mouseDragged(MouseEvent me)
		{
			Component source = me.getComponent();
			if((source == self) &&
				isDraggingPalette()) {
				draggedPaletteWithinContainer(me);
			}
		}
		public void	mouseEntered(MouseEvent me) {}
		public void	mouseExited(MouseEvent me) {
			Component source = me.getComponent();
			// Ends the drag only when the exit event comes from the container recorded when the
			// drag began.
			if(source == draggingWithinContainer()) {
				stopDraggingPalette(me);
			}
		}
		public void	mouseMoved(MouseEvent me) {}
		public void	mousePressed(MouseEvent me) {
			Component source = me.getComponent();
			if((source == self) && isDraggablePoint(me.getPoint())) {
				startDraggingPalette(me);
			}
		}
		public void	mouseReleased(MouseEvent me) {
			// Any release ends an active drag, wherever the pointer is.
			if(isDraggingPalette()) {
				stopDraggingPalette(me);
			}
		}
	}


	/** @UTILITIES */
	private void _init(MOUIRealm aRealm)
	{
		_realm = aRealm;
		// self is assigned before the listeners are registered, so every callback compares against
		// the panel and not null.
		self = this;
		configurePanel();
		_componentListener = new _MOTPPComponentListener();
		this.addComponentListener(_componentListener);
		_mouseListener = new _MOTPPMouseListener();
		this.addMouseListener(_mouseListener);
		this.addMouseMotionListener(_mouseListener);
		/** If this is added to a container upon alloc, then the panelShown() won't tell the parent container to add our listener **/
		SwingUtilities.invokeLater(new Runnable(){
			public void	run() {
				if(isVisible()) {
					panelWasShown(null);
				}
			}
		});
		
	}
}
