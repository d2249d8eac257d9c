/*
 * Diamond shape icon whose outline is a four-point polygon drawn by MOMCShapeIcon with its default
 * stroke. The two-color constructor applies the colors after construction.
 */
package com.dalnefen.merlin.client.m5ColorCodeUI;

import java.awt.Color;
import java.awt.Polygon;
import java.awt.Shape;

public class MOMCDiamondIcon extends MOMCShapeIcon {
	
	public MOMCDiamondIcon() {
		super(_createDiamondShape(), MOMCShapeIcon.createDefaultStroke());
		_init();
	}
	
	public MOMCDiamondIcon(Color fg, Color bg) {
		super(_createDiamondShape(), MOMCShapeIcon.createDefaultStroke());
		_init();
		setForeground(fg);
		setBackground(bg);
	}
	
	public String shapeName() {
		return "diamond";
	}

	/**
	 * Returns a new default diamond; colors are not carried over from this instance.
	 */
	protected MOMCShapeIcon createNewInstance() {
		return new MOMCDiamondIcon();
	}
	
	private static Shape _createDiamondShape() {
		// Vertices sit at the midpoints of the sides of a 900-by-900 square.
		final int max = 900;
				
		Polygon retVal = new Polygon();
		
		retVal.addPoint(max / 2, 0);
		retVal.addPoint(0, max / 2);
		retVal.addPoint(max/2, max);
		retVal.addPoint(max, max / 2);
				
		return retVal;
	}

	private void _init() {
	}
	
}
