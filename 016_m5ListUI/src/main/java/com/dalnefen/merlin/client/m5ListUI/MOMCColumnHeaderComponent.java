/*
 * Column header built on the texture panel: a non-focusable label shows the header text or icon
 * over the stretched gradient background, and text colour and font set on the panel are copied to
 * the label. The label is created lazily because the superclass constructor already calls setFont,
 * setForeground and addDefaultComponents before this class's own constructor body runs.
 */
package com.dalnefen.merlin.client.m5ListUI;

import com.dalnefen.views.MOIconButton;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Color;
import java.awt.Font;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class MOMCColumnHeaderComponent 
	extends MOMCColumnHeaderTexturePanel {
		
	private AbstractButton _closeButton;
	private JLabel _headerLabel;
	
	public MOMCColumnHeaderComponent() { _init(); }
	
	public String getText() { return getHeaderLabel().getText(); }
	
	public void setText(String text) { getHeaderLabel().setText(text); }
	
	public Icon getIcon() { return getHeaderLabel().getIcon(); }
	
	public void setIcon(Icon icon) { 
	
		JLabel label = getHeaderLabel();
		label.setIcon(icon);
		// An icon is centred; without one the label falls back to the panel's alignment, which is
		// leading by default.
		if (icon != null) {
			label.setHorizontalAlignment(SwingConstants.CENTER);
		} else {
			label.setHorizontalAlignment(getHorizontalAlignment());
		}
	}
	
	public void setForeground(Color color) {
	
		super.setForeground(color);
		getHeaderLabel().setForeground(color);
	}
	
	public void setFont(Font font) {
	
		super.setFont(font);
		getHeaderLabel().setFont(font);
	}
	
// Protected Methods
	
	protected void addDefaultComponents() {
	
		// Adding the label before the gradient panel puts it first in child order, so Swing paints
		// it over the gradient.
		add(getHeaderLabel());
		super.addDefaultComponents();
	}
	
	protected AbstractButton createCloseButton() {
	
		MOIconButton retVal = new MOIconButton() {};
		try {
			MOStyleInterface style = MOStyleManager.sharedStyleManager().
				getStyleForPath("button.iconbutton.columnheader.close");
			style.addComponent(retVal);
		} catch (MOStyleException se) {
			se.printStackTrace();
		}
		
		return retVal;
	}
	
	protected JLabel getHeaderLabel() {
	
		if (_headerLabel == null) {
			_headerLabel = new JLabel();
			_headerLabel.setFocusable(false);
		}
		return _headerLabel;
	}
	
// Private Methods
	
	private void _init() {
		
		setBorder(new EmptyBorder(2,4,2,4));
	}
}
