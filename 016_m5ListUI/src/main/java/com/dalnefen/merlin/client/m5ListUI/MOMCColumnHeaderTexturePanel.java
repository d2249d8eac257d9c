/*
 * Paints a column header background: a gradient panel stretched over the whole area, one colour
 * pair for normal and one for selected appearance, and bevel lines and a bottom divider drawn over
 * the children. Colour and selection setters push the active pair into the gradient panel at once.
 * The constructor registers the panel with the shared style manager before adding default
 * components, and subclasses can override addDefaultComponents to put their own children in front.
 */
package com.dalnefen.merlin.client.m5ListUI;

import com.dalnefen.views.MOGradientPanel;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class MOMCColumnHeaderTexturePanel 
	extends JPanel {
		
	/**
	 * Opacity of both bevel lines, 0.2 meaning 20 percent.
	 */
	public static final float BEVEL_ALPHA = 0.2f;
	
	private Color _darkLineColor;
	private Color _dividerLineColor;
	private Color _endColor = new Color(0xbb,0xbb,0xbb);
	private MOGradientPanel _gradientPanel;
	private boolean _isSelected;
	private Color _lightLineColor;
	private Color _selEndColor = new Color(0x7d,0x92,0xb3);
	private Color _selStartColor = new Color(0xc0,0xcf,0xdd);
	private Color _startColor = new Color(0xdb,0xdb,0xdb);
	
	public MOMCColumnHeaderTexturePanel() { _init(); }
	
	public boolean isSelectedAppearance() { return _isSelected; }
	
	public void setSelectedAppearance(boolean flag) { 
		
		if (flag != _isSelected) {
			_isSelected = flag; 
			updateGradientPanel();
		}
	}
	
	public Color getDividerLineColor() {
	
		return _dividerLineColor;
	}
	
	public void setDividerLineColor(Color color) {
	
		_dividerLineColor = color;
	}
	
	public Color getGradientStartColor() { return _startColor; }

	public void setGradientStartColor(Color color) {
		
		// Colours are compared by reference, so an equal but distinct Color object still triggers
		// an update.
		if (color != _startColor) {
			_startColor = color;
			updateGradientPanel();
		}
	}

	public Color getGradientEndColor() { return _endColor; }

	public void setGradientEndColor(Color color) {
		
		if (color != _endColor) {
			_endColor = color;
			updateGradientPanel();
		}
	}
	
	public Color getGradientSelectedStartColor() { return _selStartColor; }
	
	public void setGradientSelectedStartColor(Color color) {
		
		if (color != _selStartColor) {	
			_selStartColor = color;;
			updateGradientPanel();
		}
	}
	
	public Color getGradientSelectedEndColor() { return _selEndColor; }

	public void setGradientSelectedEndColor(Color color) {
		
		if (color != _selEndColor) {
			_selEndColor = color;;
			updateGradientPanel();
		}
	}
	
	public void doLayout() {
	
		super.doLayout();
		MOGradientPanel gPanel = getGradientPanel();
		// The gradient panel sits in the south slot with zero preferred size, so after normal
		// layout its bounds are reset to cover the panel; a 100 by 20 header gives it bounds
		// 0,0,100,20.
		gPanel.setBounds(0,0,getWidth(),getHeight());
	}
	
// Protected Methods
	
	protected void addDefaultComponents() {
	
		add(getGradientPanel(),BorderLayout.SOUTH);
	}
	
	protected void configureStyle() {
	
		try {
			MOStyleInterface style = MOStyleManager.sharedStyleManager().
				getStyleForPath("texturepanel.columnheader");
			style.addComponent(this);
		} catch (MOStyleException se) {
			se.printStackTrace();
		}
	}
	
	protected Color getDarkBevelColor() {
	
		if (_darkLineColor == null) {
			_darkLineColor = new Color(0f,0f,0f,BEVEL_ALPHA);
		}
		return _darkLineColor;
	}
	
	protected MOGradientPanel getGradientPanel() {
	
		if (_gradientPanel == null) {
			_gradientPanel = new MOGradientPanel();
			// Zero preferred size keeps the background from adding to the header's own preferred
			// size.
			_gradientPanel.setPreferredSize(new Dimension(0,0));
			updateGradientPanel();
		}
		return _gradientPanel;
	}

	protected int getHorizontalAlignment() { 
	
		return SwingConstants.LEADING; 
	}
	
	protected Color getLightBevelColor() {
	
		if (_lightLineColor == null) {
			_lightLineColor = new Color(1f,1f,1f,(1f * BEVEL_ALPHA));
		}
		return _lightLineColor;
	}

	protected void paintBevelLineAt(Graphics g, Color color, int height, int x) {

		g.setColor(color);
		g.drawLine(x,0,x,height-1);
	}
	
	protected void paintDividerLine(Graphics g, Dimension viewSize) {
	
		g.setColor(getDividerLineColor());
		// Drawn on the last pixel row, so a 20 pixel high panel gets its divider at y 19 from x 0
		// to width minus 1.
		int y = viewSize.height - 1;
		g.drawLine(0,y,(viewSize.width-1),y);
	}
	
	protected void updateGradientPanel() {
	
		MOGradientPanel panel = getGradientPanel();
		// The foreground carries the start colour and the background the end colour of whichever
		// pair is active.
		if (isSelectedAppearance()) {
			panel.setForeground(getGradientSelectedStartColor());
			panel.setBackground(getGradientSelectedEndColor());
		} else {
			panel.setForeground(getGradientStartColor());
			panel.setBackground(getGradientEndColor());
		}
	}

	protected void paintChildren(Graphics g) {

		super.paintChildren(g);
		Dimension size = getSize();
		// Drawn after the children so the lines lie on top of the gradient and label: light at the
		// left edge, dark at x = width - 1.
		paintBevelLineAt(g,getLightBevelColor(),size.height, 0);
		paintBevelLineAt(g,getDarkBevelColor(),size.height,(size.width - 1));
		paintDividerLine(g, size);
	}
	
// Private Methods
	
	private void _init() { 
	
		setLayout(new BorderLayout());
		setFont(getFont().deriveFont(11f).deriveFont(Font.BOLD));
		setDividerLineColor(new Color(0x55,0x55,0x55));
		setForeground(new Color(0x4f,0x20,0x20));
		// Style registration runs before components are added; a missing style is only printed.
		configureStyle();
		addDefaultComponents();
	}
}
