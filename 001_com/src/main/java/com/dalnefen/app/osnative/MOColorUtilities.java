package com.dalnefen.app.osnative;

import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.WritableRaster;
import java.util.Hashtable;

public class MOColorUtilities {

	/**
	 * Applies a desired colorspace to the provided buffered image and returns the newly
	 * recolored buffered image with an sRGB colorspace.
	 * 
	 * @param image The initial buffered image from which to derive the new recolored image
	 * @param cs    The desired colorspace (ex: CMYK)
	 * @return      The recolored image with an sRGB colorspace
	 */
	public static BufferedImage applyColorSpace(final BufferedImage image, final ColorSpace cs){

		// Setup the new color conversion operation with the desired colorspace and no hints:
		ColorConvertOp colorConvert = new ColorConvertOp(cs, null);

		// A null destination makes ColorConvertOp allocate an image in the target colour space.
		BufferedImage retVal = colorConvert.filter(image, null /*destination - auto-generated*/);
		// Replace the resulting colorspace with sRGB, or convert to sRGB when the component counts differ:
		ColorSpace sRGB = ColorSpace.getInstance(ColorSpace.CS_sRGB);
		if (retVal.getColorModel().getNumColorComponents() == sRGB.getNumComponents()) {
				retVal = MOColorUtilities.replaceColorSpace(retVal, sRGB);
		} else {
				retVal = new ColorConvertOp(sRGB, null).filter(retVal, null);
		}
		
		return retVal;
	}
	
	/**
	 * Replaces the ColorSpace solely in the image's colormodel. This is useful as an 
	 * additional step to ensure getRGB is unaffected by conversions done in other 
	 * colorspaces than sRGB. Do not call on images that have already had their colorspace
	 * replaced as errant display results will occur.
	 * @param buffImg		The image
	 * @param colorSpace	An instance of desired colorspace. E.g. gray, sRGB etc.
	 * @return				A new image sharing the raster with the replaced colorspace
	 */
	public static BufferedImage replaceColorSpace(final BufferedImage buffImg, ColorSpace colorSpace){
		
		// The new image shares its raster with buffImg, so pixel edits show in both.
		BufferedImage retVal = buffImg;	
		ColorModel cm;

		WritableRaster raster = buffImg.getRaster();
	
		// Handle direct and component color models:
		ColorModel imgColorModel = buffImg.getColorModel();

		// Any colour model that is neither direct nor component fails the cast with
		// ClassCastException.
		if (imgColorModel instanceof DirectColorModel) {
			DirectColorModel buffImgCm = (DirectColorModel)buffImg.getColorModel();	
			cm = new DirectColorModel(colorSpace,
	                buffImgCm.getPixelSize(),
	                buffImgCm.getRedMask(),
	                buffImgCm.getGreenMask(),
	                buffImgCm.getBlueMask(),
	                buffImgCm.getAlphaMask(),
	                buffImgCm.isAlphaPremultiplied(),
	                buffImgCm.getTransferType());
		} else {
			ComponentColorModel buffImgCm = (ComponentColorModel)buffImg.getColorModel();		
			cm = new ComponentColorModel(colorSpace,
	                buffImgCm.hasAlpha(),
	                buffImgCm.isAlphaPremultiplied(),
	                buffImgCm.getTransparency(),
	                buffImgCm.getTransferType());
		}
		
		// Instantiate the new buffered image
        retVal = new BufferedImage(cm, raster,
						 cm.isAlphaPremultiplied(),
						 new Hashtable());
        return retVal;
	}

}
