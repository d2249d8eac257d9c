/*
 * Tints the background of thumbnails based on the record's rights1 value, using the colors in the
 * rights alert config of the current config context. Before the component paints,
 * paintEnhancementBehindComponent picks the checked or not-checked color, blends it with the
 * thumbnail's own background at the configured alpha, and fills the area. It also temporarily sets
 * the component's background to the blend, and paintEnhancementOnTopOfComponent later puts the
 * saved background back. For each component the two calls must come in that order, because they
 * share one saved-color slot. Blended colors are computed by drawing into a small off-screen image
 * and are cached per source color until the thumbnail background or the alpha changes.
 */
package com.dalnefen.merlin.client.m5ColorCodeUI;

import com.dalnefen.merlin.client.fetchers.MOMCFieldUseDescriptorInterface;
import com.dalnefen.merlin.client.views.MOMCThumbnailComponentInterface;
import com.dalnefen.merlin.client.views.MOMCThumbnailEnhancementInterface;
import com.dalnefen.merlin.core.MOMCInvalidFieldException;
import com.dalnefen.merlin.core.MOMCRecordInterface;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.util.HashMap;

/*  
 *
 * Enhancement class that tints the thumbnail background according to whether
 * the record's rights have been checked.
 *
 */
public class MOMCRightsAlertThumbnailEnhancement implements MOMCThumbnailEnhancementInterface {

   public static final String RIGHTS1_FIELD = "rights1";
  
   /**
    * Construction adds rights1 to the descriptor's displayed field names, so that records fetched
    * through it carry the value isRightsChecked reads.
    */
   public MOMCRightsAlertThumbnailEnhancement( MOMCFieldUseDescriptorInterface fieldUseDescriptor ) {
      super();
      _init(fieldUseDescriptor);
  }

  public MOMCColorCodeConfigContext getConfigContext(){
     return _context;
  }

  public void setConfigContext(MOMCColorCodeConfigContext context){
     _context = context;
  }

  /**
   * Returns null when there is no context, and paintEnhancementBehindComponent then paints
   * nothing.
   */
  public MOMCRightsAlertConfig getRightsAlertConfig(){
     MOMCColorCodeConfigContext context = getConfigContext();
     if( context!=null ) {
        return context.getRightsAlertConfig();
     }
     return null;
  }

  /**
   * Returns false when the record has no value loaded for rights1, or when reading it throws
   * MOMCInvalidFieldException, in which case the trace is printed. Otherwise the field value is
   * read as a Boolean.
   */
  public boolean isRightsChecked( MOMCRecordInterface record ){
     boolean ret = false;
     try{
        String field = RIGHTS1_FIELD;
        if( !record.hasValuesForFields(new String[]{field}) ) {
           return false;
        }
        Object rights1 = record.valueForField(field);
        ret = ((Boolean)rights1).booleanValue();
     } catch(MOMCInvalidFieldException e) {
        e.printStackTrace();
     }
     return ret;
  }

  /**
   * Alpha is stored on a 0–255 scale; the default of 64 gives 64/255, about 0.25.
   */
  public float getBackgroundAlpha() {
     return ((float)_bgAlpha)/255f;
  }
  /**
   * Converts to 0–255 and truncates, so 0.5 becomes 127.5 and then 127. Any change clears the
   * blend cache, because the cached colors were mixed at the old alpha.
   */
  public void setBackgroundAlpha(float alpha) {
     alpha = 255*alpha;
     if(alpha!=_bgAlpha) {
        _bgAlpha = (int)alpha;
        _blendedColorByColor.clear();
     }
  }
   public MOMCFieldUseDescriptorInterface getFieldUseDescriptor() {
      return _fieldUseDescriptor;
   }
  public KeyListener  getKeyEventHandler() {
     return null;
  }

  public Object getMouseEventHandler() {
     return null;
  }

  public Insets getRequiredContentInsets() {
     return ZERO_INSETS;
  }

  /**
   * The checked color wins. If rights are checked but no checked color is configured, nothing is
   * painted, because the not-checked test also requires the rights to be unchecked.
   */
  public void paintEnhancementBehindComponent(
                                              MOMCThumbnailComponentInterface comp, Graphics g) {
     // See if we have rights alerts configured
     MOMCRightsAlertConfig rightsConfig = getRightsAlertConfig();
     if(rightsConfig!=null){
        MOMCRecordInterface record = comp.record();
        if(shouldPaintRightsCheckedBackground(rightsConfig,record)){
           paintBackground(comp, g, rightsConfig.getRightsCheckedBackground());
        } else if(shouldPaintRightsNotCheckedBackground(rightsConfig,record)){
           paintBackground(comp, g, rightsConfig.getRightsNotCheckedBackground());
        }
     }
  }
  public void paintEnhancementOnTopOfComponent(MOMCThumbnailComponentInterface comp, Graphics g) {
     // Restores only after paintBackground has run on this instance, then clears the flag so an
     // untinted thumbnail keeps its own background.
     if(_shouldRestoreState) {
        comp.setBackground(_restoreBgColor);
        _shouldRestoreState = false;
     }
  }

/*------------------------------------------------------------------------------------------
 * Protected methods
 *------------------------------------------------------------------------------------------*/

   protected BufferedImage   getBufferedImage(GraphicsConfiguration gc) {
      // One 8x8 image is created from the first caller's graphics configuration and reused for all
      // later blends.
      if(_buffer==null) {
         _buffer = gc.createCompatibleImage(_BUFFER_SIZE.width, _BUFFER_SIZE.height);
      }
      return _buffer;
   }

   protected Color   getRenderColorForColor(BufferedImage buffer, Color c, Color thumbBgColor) {
      // Determine if need to flush the cached blend colors
      if(_bufferBg==null || !_bufferBg.equals(thumbBgColor)) {
         _blendedColorByColor.clear();
      }
      // Check the cache
      Color ret = (Color)_blendedColorByColor.get(c);
      if(ret==null) {
         // Update background color in buffer
         _bufferBg = thumbBgColor;
         // Let Java deliver the blended color for use in filling rectangles
         Graphics g = buffer.getGraphics();
         g.setColor(thumbBgColor);
         g.fillRect(0,0,_BUFFER_SIZE.width,_BUFFER_SIZE.height);
         // For example, a white background blended with red at alpha 64 gives about (255,191,191),
         // since each channel becomes c*64/255 + bg*191/255.
         g.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), _bgAlpha));
         g.fillRect(0,0,_BUFFER_SIZE.width,_BUFFER_SIZE.height);
         // Retrieve the blended color
         WritableRaster raster = buffer.getRaster();
         // The centre pixel holds the blend. Only its first three bands are used, so the returned
         // color is opaque.
         int[] rgb = raster.getPixel( _BUFFER_SIZE.width/2, _BUFFER_SIZE.height/2, new int[4] );
         ret = new Color(rgb[0],
                         rgb[1],
                         rgb[2]);
        _blendedColorByColor.put(c, ret);
      }
      return ret;
   }

   protected void paintBackground(MOMCThumbnailComponentInterface comp, Graphics g, Color bgColor) {
      // The current background is saved so paintEnhancementOnTopOfComponent can restore it, and it
      // also serves as the base color for the blend.
      _shouldRestoreState = true;
      _restoreBgColor = comp.getBackground();
      Color renderColor = getRenderColorForColor(
                                   getBufferedImage(comp.getGraphicsConfiguration()),
                                   bgColor,
                                   _restoreBgColor);
      // Tell Swing System
      comp.setBackground(renderColor);
      // Draw the color
      g.setColor(renderColor);
      g.fillRect(0,0,comp.getWidth(), comp.getHeight());
   }

   protected boolean shouldPaintRightsCheckedBackground(MOMCRightsAlertConfig config,MOMCRecordInterface record)
   {
      // A component without a record gets no tint.
      if(record==null){ return false;}
      return (config.getRightsCheckedBackground()!=null) && isRightsChecked(record);
   }
   protected boolean shouldPaintRightsNotCheckedBackground(MOMCRightsAlertConfig config,MOMCRecordInterface record){
      if(record==null){ return false; }
      return (config.getRightsNotCheckedBackground()!=null) && ! isRightsChecked(record);
   }
/*-------------------------------------------------------------
* Private methods
*-------------------------------------------------------------*/
	
   private void _init(MOMCFieldUseDescriptorInterface fieldUseDescriptor){
      _fieldUseDescriptor = fieldUseDescriptor;
      getFieldUseDescriptor().addDisplayedFieldName(RIGHTS1_FIELD);
   }

	
/*------------------------------------------------------------------------------------------
 * Private attributes
 *------------------------------------------------------------------------------------------*/

  private MOMCFieldUseDescriptorInterface _fieldUseDescriptor;
  private MOMCColorCodeConfigContext   _context;
  private boolean _shouldRestoreState;
  private Color _restoreBgColor;
  private Color _cachedBgColor;
  private int _bgAlpha = 64;

  private static final Dimension _BUFFER_SIZE = new Dimension(8,8);
  private BufferedImage _buffer;
  private int _bufferOffset;
  private Color _bufferBg;
  private HashMap _blendedColorByColor = new HashMap();

  private static final Insets ZERO_INSETS = new Insets(0,0,0,0);
}
