package com.dalnefen.merlin.client.traxui;

import com.dalnefen.merlin.client.fetchers.MOMCFieldUseDescriptorImpl;
import com.dalnefen.merlin.client.fetchers.MOMCFieldUseDescriptorInterface;
import com.dalnefen.merlin.client.fetchers.MOMCRenderableRecord;
import com.dalnefen.merlin.client.views.MOMCThumbnailBadgeEnhancement;
import com.dalnefen.merlin.client.views.MOMCThumbnailComponentInterface;
import com.dalnefen.merlin.core.MOMCInvalidFieldException;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Graphics;
import java.awt.event.KeyListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
Thumbnail enhancement that puts a Trax icon on the thumbnails for records that have an assignment field.
*/
public class MOMCTraxThumbnailEnhancement extends MOMCThumbnailBadgeEnhancement implements MOMCTraxConstants
{
  /* Constants */
  public static final int ICON_POSITION = 4;

  /* iVars */
  private Icon _traxIcon;

  /* Constructor */

  /**
  Constructs a new Trax thumbnail enhancement.
  */
  public MOMCTraxThumbnailEnhancement()
  {
    super(NORTH_EAST, ICON_POSITION);
    _init();
  }

  /**
  Returns the Trax icon used for drawing.
  */
  public Icon getTraxIcon()
  {
    if (_traxIcon == null) {
      // Loaded lazily, relative to this class's package, unless setTraxIcon supplied an icon
      // first.
      _traxIcon = new ImageIcon(MOMCTraxThumbnailEnhancement.class.getResource("DarkTraxThumbIcon.png"));
    }
    return _traxIcon;
  }

  /**
  Sets the Trax icon used for drawing.
  */
  public void setTraxIcon(Icon icon)
  {
    _traxIcon = icon;
  }

  /*
  ENHANCEMENT DELEGATE METHODS
  */

  /**
  Returns true if the record has an assignment field, and thus should display the trax icon.
  */
  public boolean shouldDrawIconForRenderable(MOMCRenderableRecord renderable)
  {
    boolean retVal = false;
    if (renderable != null) {
      MOMCRecordInterface rec = renderable.record();
      try {
        // The field is checked first so that stringValueForField is only called on a record that
        // holds a value. A missing field leaves the result false.
        if (rec.hasValuesForFields(new String[]{TRAXID_FIELD})) {
          String value = rec.stringValueForField(TRAXID_FIELD);
          // A null or empty ID draws no badge, which matches the controller treating an empty ID
          // as none.
          retVal = (value != null && value.length() > 0);
        }
      }
      catch (MOMCInvalidFieldException fieldException) {
      }
    }
    return retVal;
  }

  /**
  Returns the field use descriptor with the "traxid" field as the displayed field.
  */
  public MOMCFieldUseDescriptorInterface getFieldUseDescriptor()
  {
    // Returns a new descriptor on each call, asking for traxid so the badge test has the data it
    // needs.
    return new MOMCFieldUseDescriptorImpl(new String[]{ TRAXID_FIELD });
  }

  /**
  Returns null.
  */
  public KeyListener getKeyEventHandler()
  {
    return null;
  }

  /**
  Returns null.
  */
  public Object getMouseEventHandler()
  {
    return null;
  }

  /**
  Only draws the icon if the record has an assignment field.
  */
  public void paintEnhancementOnTopOfComponent(MOMCThumbnailComponentInterface comp, Graphics g)
  {
    MOMCRenderableRecord renderable = null;
    if (comp != null) {
      renderable = comp.renderableRecord();
    }
    // we draw the icon only if the component record has an assignment ID field

    if (renderable != null && shouldDrawIconForRenderable(renderable)) {
      super.paintEnhancementOnTopOfComponent(comp, g);
    }
  }

  /*
  PRIVATE METHODS
  */

  private void _init()
  {
    // The style is attached before the icon is set, so any style settings apply to this instance
    // before it is first used.
    _configureStyle();
    setIcon(getTraxIcon());
  }

  private void _configureStyle()
  {
    try {
      MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("thumbnail.enhancement.trax");
      style.addComponent(this);
    }
    catch (MOStyleException se) {
      se.printStackTrace();
    }
  }

}
