package com.dalnefen.views;

import com.dalnefen.app.MODelegateInterface;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ComponentEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;

import javax.swing.JComponent;
import javax.swing.border.Border;

//########################################################################

/**
* Similar to a JLabel but with an image as the content.  It provides the
* same kind of behaviour but without the text-layout.  You may also set
* if the image can be scaled or not. 
*/

public class MOImageComponent extends JComponent implements MODelegateInterface
{
	private Object _delegate;
	/**
	 * Drawn through imageTransform(); any change of image size, bounds or border must clear the
	 * cached transform and bounds.
	 */
	private BufferedImage _image;
	private Rectangle _imageBounds;
	/**
	 * Null means opacity was never set explicitly, so isOpaque derives it from the background.
	 */
	private Boolean _isOpaqueObj;

//########################################################################

	public MOImageComponent ()
	{
		super ();

		_init (null);
	}

//=========================================================================

	public MOImageComponent (BufferedImage image)
	{
		super ();

		_init (image);
	}

//########################################################################
//	Public Methods
//########################################################################

	public BufferedImage image ()
	{
		return (_image);
	}

//=========================================================================

	public void setImage (BufferedImage image)
	{
		if (_image != image)
		{
		 	// The cached transform is dropped only when the size changes or either image is null;
		 	// an image of identical size reuses it.
		 	if 
		 	(
		 		(_image == null) ||
		 		(image == null) ||
		 		(_image.getWidth (null) != image.getWidth (null)) ||
		 		(_image.getHeight (null) != image.getHeight (null))
			)
			{
				// Invalidate cached image values.
				resetImageData ();
			}

			_image = image;
			validate ();
			repaint ();
		}
	}

//=========================================================================

	/**
	* Used when you have a known size and want the image to conform to
	* that size but maintain proportions.
	*/
	public boolean shouldScaleProportionally ()
	{
		return (_scaleProportionalFlag);
	}

//=========================================================================
	
	public void setShouldScaleProportionally (boolean flag)
	{
		if (flag != _scaleProportionalFlag)
		{
			_scaleProportionalFlag = flag;
			resetImageData ();
			repaint ();
		}
	}

//=========================================================================

	/**
	* When false, prevents the image from being scaled up beyond its
	* natural size.
	*/
	public boolean shouldUpscale ()
	{
		return (_upscaleFlag);
	}

//=========================================================================

	public void setShouldUpscale (boolean flag)
	{
		// No repaint here, and the cached transform is not cleared, so a change shows only after
		// the next bounds, border or image-size change.
		_upscaleFlag = flag;
	}

//=========================================================================

	/**
	* Useful when you need a scaled version of this image for resizing
	* to a different entity, size-wise.
	*/
	public Image getScaledImageOfSize (Dimension size)
	{
		Image scaledImage = null;
		Image image = image ();
		
		if (size != null && image != null)
		{
			Dimension imageSize = new Dimension(image.getWidth(null), image.getHeight(null));
			int hDelta;
			int wDelta;

			// Do we need to shrink the image ?
			hDelta = imageSize.height - size.height;
			wDelta = imageSize.width - size.width;

			// Shrinks when either side exceeds the target; an image that fits in both directions
			// keeps its natural size and is never scaled up.
			if (hDelta > 0 || wDelta > 0)
			{
				// Scaling down.
				if (shouldScaleProportionally ())
				{
					float scale;
					Dimension newSize;
					
					// The side with the smaller target-to-image ratio is chosen. For example, a
					// 400x300 image into 200x200 has ratios 0.5 (width) and 0.67 (height), so
					// scale = 200/400 = 0.5, giving 200x150.
					if (((float)size.height/(float)imageSize.height) < ((float)size.width/(float)imageSize.width))
					{
						// Height most out of range, so scale against height.
						scale = ((float)size.height/(float)imageSize.height);
					}
					else
					{
						// Width most out of range, so scale against width.
						scale = ((float)size.width/(float)imageSize.width);
					}

					newSize = new Dimension((int)(imageSize.width*scale), (int)(imageSize.height*scale));
					// Clamp to the requested size to absorb rounding errors.
					if (newSize.width > size.width)
					{
						newSize.width = size.width;
					}
					if (newSize.height > size.height)
					{
						newSize.height = size.height;
					}
					size = newSize;
				}
			}
			else
			{
				// Already fits in both directions, so the natural size is kept and no scaled copy
				// is made.
				size = imageSize;
			}
			
			if (imageSize.equals(size))
			{
				scaledImage = image;
			}
			else
			{
				// Without proportional scaling, the image is stretched straight to the requested
				// size.
				scaledImage = image.getScaledInstance(size.width, size.height, Image.SCALE_FAST);
			}
		}
		
		return scaledImage;
	}

//=========================================================================

	public boolean isOpaque ()
	{
		if (_isOpaqueObj != null)
		{
			// Has been set explicitly to something.
			return (_isOpaqueObj.booleanValue ());
		}

		// With no explicit setting, the component counts as opaque whenever a background colour
		// exists.
		return (getBackground () != null);
	}

//=========================================================================

	public Object delegate ()
	{
		return (_delegate);
	}

//=========================================================================

	public void setDelegate (Object delegate)
	{
		_delegate = delegate;
	}

//########################################################################

	public Dimension getPreferredSize ()
	{
		Image image = image ();

		// An explicit preferred size wins; otherwise the image's natural size plus the insets is
		// used.
		if (image != null && !isPreferredSizeSet ())
		{
			Insets insets = getInsets ();

			return (new Dimension (image.getWidth (null) + insets.left + insets.right, image.getHeight (null) + insets.top + insets.bottom));
		}
		else
		{
			return (super.getPreferredSize ());
		}
	}

//########################################################################

	public void setBorder (Border border)
	{
		// Recompute our bounds AND transform.
		resetImageData ();

		super.setBorder (border);
	}

//########################################################################

	public void setBounds (int x, int y, int width, int height)
	{
		// recompute image transform
		resetImageData ();

		super.setBounds (x, y, width, height);
	}

//########################################################################

	public void setOpaque (boolean flag)
	{
		// Stored only in the local override; JComponent's own opaque field is left untouched.
		_isOpaqueObj = new Boolean (flag);
	}

//########################################################################
//	Protected Methods
//########################################################################

	protected void componentResized (ComponentEvent ce)
	{
	}

//=========================================================================

	protected Rectangle imageBounds ()
	{
		if (_imageBounds == null)
		{
			// Measure the image in the context of our component.
			_computeImageData ();
		}

		return (_imageBounds);
	}

//=========================================================================

	protected AffineTransform imageTransform ()
	{
		if (_xform == null)
		{
			_computeImageData ();
		}
	
		return (_xform);
	}

//########################################################################

	protected void paintBackground (Graphics g)
	{
		Color bg;

		if (!isOpaque ())
		{
			return;
		}

		if ((bg = getBackground ()) != null)
		{
			Dimension size = getSize ();

			g.setColor (bg);
			g.fillRect (0, 0, size.width, size.height);
		}
	}

//=========================================================================

	protected void paintImage (Graphics g)
	{
		RenderedImage rimg;
		
		rimg = image ();

		if (rimg != null)
		{
			Graphics2D g2d = (Graphics2D)g;
			
			g2d.setRenderingHint (RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			// The transform already holds the inset offset, centering and scale computed by
			// _computeImageData.
			g2d.drawRenderedImage (rimg, imageTransform ());
		}
	}

//=========================================================================

	protected void resetImageData ()
	{
		// Invalidate the image transform.
		_xform = null;
		_imageBounds = null;
	}

//=========================================================================

	protected void paintBorder (Graphics g)
	{
		Border border = getBorder ();

		if (border != null)
		{
			// A copy, so that growing it for the insets leaves the cached _imageBounds untouched.
			Rectangle b = new Rectangle (imageBounds ());
			Insets insets;
			
			// Skip empty image bounds, otherwise the border would be drawn
			// around nothing.
			if (b.width != 0 && b.height != 0)
			{
				// The border is drawn hugging the scaled image, grown by the border insets, not
				// around the component edge.
				insets = border.getBorderInsets (this);
				b.x -= insets.left;
				b.width += (insets.left + insets.right);
				b.y -= insets.top;
				b.height += (insets.top + insets.bottom);

				border.paintBorder (this, g, b.x, b.y, b.width, b.height);
			}
		}
	}

//=========================================================================

	protected void paintComponent (Graphics g)
	{
		paintBackground (g);
		paintImage (g);
	}

//=========================================================================

	protected void processComponentEvent (ComponentEvent ce)
	{
	
		int code = ce.getID ();

		if (code == ComponentEvent.COMPONENT_RESIZED)
		{
			// Handled before the superclass passes the event to its listeners.
			componentResized (ce);
		}
		
		super.processComponentEvent (ce);
	}

//########################################################################
//	Private Methods
//########################################################################

	private void _init (BufferedImage image)
	{
		// No point in double buffering this object!
		setDoubleBuffered (false);
		setImage (image);

		// We want to get resize notifications so we can manage the state
		// of our border and image transform.
		enableEvents (AWTEvent.COMPONENT_EVENT_MASK);
	}

//=========================================================================

	/**
	* Scales the image to fit into the size of the component, and
	* positions it so it is centered within the component minus the insets.
	*/
	private void _computeImageData ()
	{
		RenderedImage rimg;
		Dimension cSize;
		Insets insets;
		float hScale;
		float vScale;

		rimg = image ();
		cSize = getSize ();
		insets = getInsets ();

		// Normalize values.
		hScale = vScale = 1.f;
		// With no image, the bounds stay empty at the inset origin and the transform stays
		// identity.
		_imageBounds = new Rectangle (insets.left, insets.top, 0, 0);
		_xform = new AffineTransform ();
		cSize.width -= (insets.left + insets.right);
		cSize.height -= (insets.top + insets.bottom);

		if (rimg != null)
		{
			_imageBounds.width = rimg.getWidth ();
			_imageBounds.height = rimg.getHeight ();
			// Here the scale is computed per axis. For example, a 100x50 image in a 200x200 area
			// gives hScale 2 and vScale 4; with upscaling off both become 1, while proportional
			// scaling with upscale on uses 2 for both.
			hScale = (float)cSize.width / (float)_imageBounds.width;

			if (hScale > 1.f && !shouldUpscale ())
			{
				// Don't allow scaling up.
				hScale = 1.f;
			}

			vScale = (float)cSize.height / (float)_imageBounds.height;

			if (vScale > 1.f && !shouldUpscale ())
			{
				// Again, don't allow scaling up.
				vScale = 1.f;
			}

			// Takes the smaller factor so the whole image fits in both directions.
			if (shouldScaleProportionally ())
			{
				// Make the scaling equal for both directions.
				if (hScale < vScale)
				{
					vScale = hScale;

				} // if
				else
				{
					hScale = vScale;

				} // else
			} // if

			// Finally, set the image bounds to the actual bounds.
			_imageBounds.width = (int)((float)_imageBounds.width * hScale);
			_imageBounds.height = (int)((float)_imageBounds.height * vScale);

			if (_imageBounds.width < cSize.width)
			{
				// Centres within the area inside the insets; an image wider than that area stays
				// pinned at the left inset.
				_imageBounds.x += ((cSize.width / 2) - (_imageBounds.width / 2));
			}

			if (_imageBounds.height < cSize.height)
			{
				_imageBounds.y += ((cSize.height / 2) - (_imageBounds.height / 2));
			}

			if (hScale == 1.f && vScale == 1.f)
			{
				// Just translate the image.  Scaling equal 1.
				_xform.setToTranslation (_imageBounds.x, _imageBounds.y);
			}
			else
			{
				// Need to apply scaling to the image.
				_xform.setToTranslation (_imageBounds.x, _imageBounds.y);
				_xform.concatenate (AffineTransform.getScaleInstance (hScale, vScale));
			}

		} // if
	}

//########################################################################
//	Instance Variables
//########################################################################

	private boolean _scaleProportionalFlag = true;
	private boolean _upscaleFlag;
	private AffineTransform _xform;

//########################################################################
}
