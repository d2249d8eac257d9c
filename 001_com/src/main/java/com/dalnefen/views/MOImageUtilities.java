/*
 * Static helpers that fit an image or a size inside a target box while keeping the aspect ratio.
 * Both take the smaller of the width and height ratios and apply it to both axes, so ratios above
 * 1 enlarge the result. createScaledImageFromImage renders into a new screen-compatible image only
 * when the fitted size differs from the original; otherwise it returns the original object.
 */
package com.dalnefen.views;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

//########################################################################

public class MOImageUtilities
{

//########################################################################

	public static BufferedImage createScaledImageFromImage (BufferedImage original, Dimension desiredSize)
	{
		// Returned as is when either argument is null or no scaling is needed.
		BufferedImage retVal = original;
	
		if (original != null && desiredSize != null)
		{
			Dimension originalSize = new Dimension (original.getWidth (null), original.getHeight (null));
			Dimension scaleSize = new Dimension (originalSize);
			GraphicsConfiguration gc;
			// For example, a 400x300 image into 200x200 gives ratios 0.5 and 0.667; both become
			// 0.5, so the result is 200x150.
			float hScale = ((float)desiredSize.width / (float)scaleSize.width);
			float vScale = ((float)desiredSize.height / (float)scaleSize.height);
	
			// Isotropic scaling.
			if (hScale < vScale)
			{
				vScale = hScale;
			}
			else
			{
				hScale = vScale;
			}
			
			scaleSize.width = (int)((float)scaleSize.width * hScale);
			scaleSize.height = (int)((float)scaleSize.height * vScale);

			// only scale if we have to!
			if (!scaleSize.equals (originalSize))
			{
				gc = GraphicsEnvironment.
					getLocalGraphicsEnvironment ().
					getDefaultScreenDevice ().
					getDefaultConfiguration ();
	
				// BITMASK transparency keeps pixels either opaque or fully transparent, and the
				// new image matches the default screen's configuration.
				retVal = gc.createCompatibleImage (scaleSize.width, scaleSize.height, Transparency.BITMASK);
	
				((Graphics2D)retVal.getGraphics ()).drawRenderedImage (original, AffineTransform.getScaleInstance (hScale, vScale));
			}
		}
		
		return (retVal);
	}

//=========================================================================

	/**
	* Given an original size of an image, return the size it should be to fit into 
	* containerSize.
	*/
	public static Dimension scaleSizeToFit (Dimension originalSize, Dimension containerSize)
	{
		// Stays 0x0 when either argument is null.
		Dimension retVal = new Dimension (0, 0);
	
		if (originalSize != null && containerSize != null)
		{
			float hScale = ((float)containerSize.width / (float)originalSize.width);
			float vScale = ((float)containerSize.height / (float)originalSize.height);
	
			// Isotropic scaling.
			if (hScale < vScale)
			{
				vScale = hScale;
			}
			else
			{
				hScale = vScale;
			}
			
			// The int cast truncates; for example, 300x200 into 100x100 uses a scale of one third
			// and yields 100x66.
			retVal.width = (int)((float)originalSize.width * hScale);
			retVal.height = (int)((float)originalSize.height * vScale);
		}
		
		return (retVal);
	}

//########################################################################
}
