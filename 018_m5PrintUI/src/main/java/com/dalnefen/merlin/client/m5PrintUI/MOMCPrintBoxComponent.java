/*
 * Swing component that paints a black rectangular outline filling its own bounds, drawn with a
 * configurable stroke width. Only the stroke is saved, and it is restored after painting.
 */
package com.dalnefen.merlin.client.m5PrintUI;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;

import javax.swing.JComponent;

public class MOMCPrintBoxComponent extends JComponent {

	MOMCPrintBoxComponent() {
		_initialize(1);
	}

	MOMCPrintBoxComponent(float weight) {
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

		// The box is always drawn in black
		Graphics2D g2d = (Graphics2D) g;
		Stroke saveStroke = g2d.getStroke();
		BasicStroke s = null;
		s = new BasicStroke(getLineWeight());
		g2d.setStroke(s);
		g2d.setColor(Color.BLACK);

		int linewt = Math.round(getLineWeight());
		// Width and height are reduced by the rounded line weight so the right and bottom edges
		// stay within the component; e.g. a 100x50 component with weight 2 draws a 98x48 rectangle
		// from the origin.
		g2d.drawRect(0, 0, width - linewt, height - linewt);

		g2d.setStroke(saveStroke);

	}

	private void _initialize(float weight) {
		setBackground(Color.WHITE);
		setForeground(Color.BLACK);
		_weight = weight;
	}

	float _weight = 1;



}
