/*
 * Callback contract for overlays that are told the size, rotation angle and transform of the image
 * beneath them, with a nested interface supplying the rotation origin.
 */
package com.dalnefen.merlin.client.imagetools;

import java.awt.geom.AffineTransform;
import java.awt.geom.Dimension2D;
import java.awt.geom.Point2D;

public interface MOMCImageOverlayInterface
{

	// public instance methods

	public void overlayingImageOfSize(Dimension2D size,double angleOfRotation,AffineTransform transformer,ImagePropertiesInterface props );

	public static interface ImagePropertiesInterface
	{
		public MOMCProportionPoint getOriginOfRotation();

		public double getAngleOfRotation();

		public Point2D getOriginOfRotationPointForAngle( double angleOfRotation );
	}


}
