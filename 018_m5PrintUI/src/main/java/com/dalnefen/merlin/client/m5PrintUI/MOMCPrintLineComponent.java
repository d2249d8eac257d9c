/*
 * Swing component that paints one black line along its top or left edge, whichever side is longer,
 * with a configurable stroke width, and then restores the previous stroke.
 */
package com.dalnefen.merlin.client.m5PrintUI;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;

import javax.swing.JComponent;

public class MOMCPrintLineComponent extends JComponent {

	MOMCPrintLineComponent() {
		_initialize(1);
	}

	MOMCPrintLineComponent(float weight) {
		_initialize(weight);
	}

	public float getLineWeight() {
		return _weight;
	}

	public void setLineWeight(float weight) {
		_weight = weight;
	}

	public void paint(Graphics g) {

		int width = getWidth();
		int height = getHeight();

		// The line is always drawn in black
		Graphics2D g2d = (Graphics2D) g;
		Stroke saveStroke = g2d.getStroke();
		BasicStroke s = null;
		s = new BasicStroke(getLineWeight());
		g2d.setStroke(s);
		g2d.setColor(Color.BLACK);
		
		int x1, x2, y1, y2;
		x1 = y1 = x2 = y2 = 0;
		
		// Wider than tall gives a horizontal line from (0,0) to (width,0); otherwise, a square
		// included, it draws a vertical line to (0,height). E.g. 200x3 draws horizontally and
		// 3x200 vertically.
		if (width > height)
			x2 = width;
		else
			y2 = height;

		g2d.drawLine(x1, y1, x2, y2);

		g2d.setStroke(saveStroke);

	}

	private void _initialize(float weight) {
		setBackground(Color.WHITE);
		setForeground(Color.BLACK);
		_weight = weight;
	}

	float _weight = 1;



}
