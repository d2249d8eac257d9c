/*
 * Adjusts the generic color profile for the Macintosh look and feel. It overrides fixed list
 * selection and alternate background colors after the superclass defaults are stored, and it uses
 * a lower accent level. It picks the selected-control adjustment by testing whether the menu
 * selection color is close to a graphite reference. The closeness test renders a color into a
 * screen-compatible image and compares channels within a percentage tolerance.
 */
package com.dalnefen.app.host;

import com.dalnefen.app.MOHSLAdjustment;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Transparency;
import java.awt.image.BufferedImage;

import javax.swing.UIDefaults;
import javax.swing.UIManager;

/**
 *  MOMacintoshHostColorProfile
 *
 *  Description:
 *    Defines the system color profile for the Macintosh operating
 *    system environment.
 */
public class MOMacintoshHostColorProfile extends MOGenericHostColorProfile {


  public MOMacintoshHostColorProfile() {
    super();
    _init();
  }

  
  public boolean isGraphiteAppearance() {
    // Caches whether Menu.selectionBackground lies within the threshold of the graphite reference;
    // a missing color counts as not graphite.
    if (_isGraphiteTheme == null) {
      final String BG_PROP_NAME = "Menu.selectionBackground";
      Color bgColor = UIManager.getDefaults().getColor(BG_PROP_NAME);

      _isGraphiteTheme = new Boolean(isSimilarColor(bgColor,
                                                    _MAC_GRAPHITE_BG,
                                                    _COLOR_THRESHOLD));
    }
      
    return _isGraphiteTheme.booleanValue();
  }


  // Accessor methods
  public Color accentBackgroundColor() {
    // Repeats the superclass logic so this class's level of 229 is used, since the superclass
    // constant is private.
    Color retVal
      = getColorPropertyWithName("com.dalnefen.app.accentBackgroundColor",
                                 null);

    if (retVal == null) {
      retVal = computeAccentBackgroundColor(_ACCENT_BG_LEVEL);
    }

    return retVal;
  }


  public Color inactiveSelectionBackgroundColor() {
    String PROP_NAME = "List.inactiveSelectionBackground";
    // Falls back to List.inactiveSelectionBackground, which createDefaultProperties sets to (208,
    // 208, 208).
    return getColorPropertyWithName("com.dalnefen.app.inactiveSelectionBackgroundColor",
                                    PROP_NAME);
  }
  

  public Color inactiveSelectionForegroundColor() {
    String PROP_NAME = "List.inactiveSelectionForeground";
    return getColorPropertyWithName("com.merlinoneapp.inactiveSelectionForegroundColor",
                                    PROP_NAME);
  }
  

  // Protected methods
  /**
   *  Creates an opaque image of the given size, compatible with the
   *  default screen configuration.
   **/
  protected BufferedImage createBufferedImageOfSize(Dimension size) {
    GraphicsConfiguration gc = defaultGraphicsConfiguration();

    return gc.createCompatibleImage(size.width,
                                    size.height,
                                    Transparency.OPAQUE);
  }


  protected GraphicsConfiguration defaultGraphicsConfiguration() {
    return GraphicsEnvironment.getLocalGraphicsEnvironment(
      ).getDefaultScreenDevice().getDefaultConfiguration();
  }


  /**
   * Paints first into a 9x9 image compatible with the default screen and reads the centre pixel at
   * (4, 4), so the test uses the color as stored in that image rather than its Color components.
   * Each of the first three samples must lie strictly within delta of second's red, green and
   * blue. With a threshold of 20, delta is (int)(0.2 * 255) / 2 = 25, so against a graphite red of
   * 0x5e (94) only 70 to 118 match.
   */
  protected boolean isSimilarColor(Color first,
                                   Color second,
                                   float thresholdPercent) {
    boolean retVal = false;

    if ( (first != null) && (second != null) ) {
      Dimension size = new Dimension(9, 9);
      BufferedImage image = createBufferedImageOfSize(size);
      Graphics g = image.getGraphics();

      thresholdPercent /= 100f;

      final int f2b = 255;

      int delta = (int)(thresholdPercent * f2b); 
      delta /= 2;
      g.setColor(first);
      g.fillRect(0, 0, size.width, size.height);

      int[] rgb = image.getRaster().getPixel(size.width / 2,
                                             size.height / 2,
                                             (int[])null);
      int sr = second.getRed();
      int sg = second.getGreen();
      int sb = second.getBlue();
        
      if ( (rgb[0] > (sr - delta)) && (rgb[0] < (sr + delta)) &&
           (rgb[1] > (sg - delta)) && (rgb[1] < (sg + delta)) &&
           (rgb[2] > (sb - delta)) && (rgb[2] < (sb + delta)) ) {
        retVal = true;
      }
    }
    return retVal;
  }


  /**
   * The superclass values are written first; then the list selection colors and both alternate
   * background keys are overwritten with fixed values.
   */
  protected void createDefaultProperties() {
    UIDefaults defaults = UIManager.getDefaults();

    super.createDefaultProperties();
      
    defaults.put("List.selectionBackground", new Color(112, 149, 199));
    defaults.put("List.selectionForeground", Color.white);
    defaults.put("List.inactiveSelectionBackground", new Color(208, 208, 208));
    defaults.put("List.inactiveSelectionForeground", Color.black);
    defaults.put("com.dalnefen.app.alternateBackgroundColor",
                 _ALTERNATE_BG_COLOR);
    defaults.put("com.dalnefen.app.alternateAccentBackgroundColor",
                 _ALTERNATE_BG_ACCENT_COLOR);
  }
  

  /**
   * Chooses between two fixed adjustments by the graphite test. Because this runs during the
   * superclass constructor, the cached test result is reset to null afterwards by this class's
   * field initializer, so the next call evaluates it again.
   */
  protected MOHSLAdjustment createSelectedControlColorAdjustment() {
    MOHSLAdjustment retVal = null;

    if ( isGraphiteAppearance() ) {
      retVal = new MOHSLAdjustment(new MOHSLAdjustment.AbsoluteChange(0.586f),
                                   new MOHSLAdjustment.AbsoluteChange(0.15f),
                                   new MOHSLAdjustment.RelativeChange(-0.2f));
    } else {
      retVal = new MOHSLAdjustment(new MOHSLAdjustment.AbsoluteChange(0.597f),
                                   new MOHSLAdjustment.AbsoluteChange(1.0f),
                                   new MOHSLAdjustment.RelativeChange(-0.13f));
    }
    
    return retVal;
  }
  

  private void _init() {}
    

  private static final Color _ALTERNATE_BG_ACCENT_COLOR
    = new Color(197, 197, 196);
  private static final Color _ALTERNATE_BG_COLOR
    = new Color(150, 149, 150);
  private static final Color _MAC_GRAPHITE_BG
    = new Color(0x5e, 0x69, 0x78);
  private static final Color _MAC_AQUA_BG
    = new Color(0x33, 0x6f, 0xcb);
  /**
   * Percentage tolerance passed to isSimilarColor.
   */
  private static final float _COLOR_THRESHOLD = 20f;
  /**
   * Used by this class's accentBackgroundColor instead of the superclass's level of 235.
   */
  private static final int _ACCENT_BG_LEVEL = 229;
  /**
   * Null until isGraphiteAppearance first evaluates the test.
   */
  private Boolean _isGraphiteTheme = null;
}
