/*
 * Paints a BufferedImage scaled to fit the component, with its aspect ratio kept and the result
 * centered, then outlines an optional crop box over it. setImage and setCropBox only store state,
 * and paint reads both each time it runs. It draws nothing without an image, and no outline when
 * there is no crop box or when the drawn image is 300 pixels or smaller on both sides. The crop
 * outline is placed by proportions of the drawn image and rotated about its own center.
 */
package com.dalnefen.merlin.client.m5PrintUI;

import com.dalnefen.merlin.core.MOMCCropBoxInterface;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

public class MOMCImagePrintPanel extends JComponent
{

  protected BufferedImage image = null;
  /**
   * Margins and size are read as fractions of the drawn image, so the outline follows the image at
   * any panel size.
   */
  protected MOMCCropBoxInterface cropBox = null;


  public MOMCImagePrintPanel()
  {
    setBackground(Color.WHITE);
    setForeground(Color.BLACK);
  }


  public void setImage(BufferedImage img)
  {
    image = img;
  }

  
  public Image getImage()
  {
    return image;
  }
  

  public void setCropBox(MOMCCropBoxInterface cropBox)
  {
    this.cropBox = cropBox;
  }
  
  
  public MOMCCropBoxInterface getCropBox()
  {
    return cropBox;
  }


  public void paint(Graphics g)
  {
    if (image == null) return;
    
    Graphics2D g2d = (Graphics2D)g;
    g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
    g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g2d.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);


    // Scale and center the image into the component...
    int width      = getWidth();
    int height     = getHeight();
    int imgWidth   = image.getWidth();
    int imgHeight  = image.getHeight();
    double xscale = (double)width  / (double)imgWidth;
    double yscale = (double)height / (double)imgHeight;
    
    System.out.println("#### Image info: width=" + Integer.toString(imgWidth) + 
                       " height=" + Integer.toString(imgHeight) +
                       " panel width=" + Integer.toString(width) +
                       " panel height=" + Integer.toString(height));
    
    // Determine if the image will be scaled down in height or width. Use the smaller scale factor.
    double scale = 1.0;
    // The smaller factor makes the whole image fit; e.g. an 800x600 panel and a 1600x1000 image
    // give xscale 0.5 and yscale 0.6, so 0.5 is used and the drawn size is 800x500.
    if (xscale < yscale)
    {
      // Scale down or up based on width, if larger than the available region...
      scale = xscale;
    }
    else
    {
      scale = yscale;
    }
    
    double dim = imgWidth * scale;
    int dstWidth = (int)dim;
    dim = imgHeight * scale;
    int dstHeight = (int)dim;
    
    // Centers the drawn image; continuing the example, dstX is 400 - 400 = 0 and dstY is 300 - 250
    // = 50.
    int dstX = (width / 2) - (dstWidth / 2);
    int dstY = (height / 2) - (dstHeight / 2);
    AffineTransform xform = AffineTransform.getTranslateInstance(dstX, dstY);
    // Concatenating puts the scale before the translation, so image pixels are scaled first and
    // then moved to the centered origin.
    xform.concatenate(AffineTransform.getScaleInstance(scale, scale));
    g2d.drawImage(image, xform, null);
    
    // Draw the crop box only when the image is drawn large enough.
    if (dstWidth > 300 || dstHeight > 300)
    {
      drawCrop(g, dstX, dstY, dstWidth, dstHeight);
    }
  }
  
  
  protected void drawCrop(Graphics g, int xPos, int yPos, int dstWidth, int dstHeight)
  {
    if (cropBox == null) return;
    
    Graphics2D g2d = (Graphics2D)g;
    double widthProp = cropBox.getWidthProportion();
    double heightProp = cropBox.getHeightProportion();
    double leftProp = cropBox.getLeftMarginProportion();
    double topProp = cropBox.getTopMarginProportion();
    double angle = cropBox.getAngleOfRotation();
    // Proportions are applied to the drawn size and offset by its origin; e.g. leftProp 0.1 with
    // dstWidth 800 and xPos 0 gives cropX 80.
    int cropX = ((int)(leftProp * dstWidth)) + xPos;
    int cropY = ((int)(topProp * dstHeight)) + yPos;
    int cropWidth = (int)(widthProp * dstWidth);
    int cropHeight = (int)(heightProp * dstHeight);
    
    Stroke saveStroke = g2d.getStroke();
    AffineTransform saveTransform = g2d.getTransform();
    g2d.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER));
    Polygon cropPoly = new Polygon();
    cropPoly.addPoint(cropX, cropY);
    cropPoly.addPoint(cropX + cropWidth, cropY);
    cropPoly.addPoint(cropX + cropWidth, cropY + cropHeight);
    cropPoly.addPoint(cropX, cropY + cropHeight);
    // Moving the polygon so its center sits at the origin, then translating the graphics to that
    // center before rotate, turns the box about its own center instead of the component's corner.
    cropPoly.translate(-(cropX + (cropWidth / 2)), -(cropY + (cropHeight / 2)));
    g2d.translate(cropX + (cropWidth / 2), cropY + (cropHeight / 2));
    g2d.rotate(angle);
    g2d.setColor(Color.YELLOW);
    g2d.drawPolygon(cropPoly);
    
    // Reset Graphics object to its original state.
    g2d.setTransform(saveTransform);
    g2d.setStroke(saveStroke);
    g2d.setColor(Color.BLACK);
  }
  
  
}
