/*
 * Supplies application colors by looking them up in the shared UIManager defaults, first under an
 * application key and then under a look-and-feel key. The constructor calls
 * createDefaultProperties, which resolves each color through its accessor and writes it back under
 * the application key. From then on, lookups return those stored values. The accent colors are
 * derived from the panel background when nothing is stored. Subclasses override the protected
 * hooks, which run during this constructor.
 */
package com.dalnefen.app.host;

import com.dalnefen.app.MOHSLAdjustment;
import com.dalnefen.app.MOHostColorProfileInterface;

import java.awt.Color;

import javax.swing.UIDefaults;
import javax.swing.UIManager;

/**
 *  MOGenericHostColorProfile
 *
 *  Description:
 *    Defines the system color profile for the 'generic' operating
 *    system environment.
 */
public class MOGenericHostColorProfile implements MOHostColorProfileInterface {


  public MOGenericHostColorProfile() {
    super();
    _init();
  }


  // Accessor methods
  public Color accentBackgroundColor() {
    // A stored value under the application key wins; otherwise the color is derived from the panel
    // background with level 235. After construction the derived value is stored, so later calls
    // read it back.
    Color retVal
      = getColorPropertyWithName("com.dalnefen.app.accentBackgroundColor",
                                 null);

    if (retVal == null) {
      retVal = computeAccentBackgroundColor(_ACCENT_BG_LEVEL);
    }

    return retVal;
  }


  public Color accentForegroundColor() {
    Color retVal
      = getColorPropertyWithName("com.dalnefen.app.accentForegroundColor",
                                 null);

    // Without a stored value, the foreground is computed by darkening the accent background.
    if (retVal == null) {
      retVal = computeAccentForegroundColor(_ACCENT_FG_OFFSET);
    }

    return retVal;
  }
  

  public Color activeHighlightBackgroundColor() {
    return getColorPropertyWithName("com.dalnefen.app.activeHighlightBackgroundColor",
                                    "TextField.selectionBackground");
  }

  public Color activeHighlightForegroundColor() {
    return getColorPropertyWithName("com.dalnefen.app.activeHighlightForegroundColor",
                                    "TextField.selectionForeground");
  }
  
  
  public Color activeSelectionBackgroundColor() {
    return getColorPropertyWithName("com.dalnefen.app.activeSelectionBackgroundColor",
                                    "List.selectionBackground");
  }
  
  
  public Color activeSelectionForegroundColor() {
    // This key lacks the dot after "dalnefen", so it does not match the key pattern used
    // elsewhere and normally falls through to the List default.
    return getColorPropertyWithName("com.merlinoneapp.activeSelectionForegroundColor",
                                    "List.selectionForeground");
  }
  
  
  public Color alternateBackgroundAccentColor() {
    // The fallback is the stored accent background rather than a look-and-feel key;
    // createDefaultProperties writes both keys.
    return getColorPropertyWithName("com.dalnefen.app.alternateAccentBackgroundColor",
                                    "com.dalnefen.app.accentBackgroundColor");
  }
  
  
  public Color alternateBackgroundColor() {
    return getColorPropertyWithName("com.dalnefen.app.alternateBackgroundColor",
                                    "Panel.background");
  }
  
  
  public Color alternateBackgroundTextColor() {
    return getColorPropertyWithName("com.dalnefen.app.alternateBackgroundTextColor",
                                    "TextField.foreground");    
  }

  public Color inactiveHighlightBackgroundColor() {
    return getColorPropertyWithName("com.dalnefen.app.inactiveHighlightBackgroundColor",
                                    "TextField.highlight");
  }

  public Color inactiveHighlightForegroundColor() {
    return getColorPropertyWithName("com.dalnefen.app.inactiveHighlightForegroundColor",
                                    "TextField.selectionForeground");
  }
  
  
  public Color inactiveSelectionBackgroundColor() {
    return getColorPropertyWithName("com.dalnefen.app.inactiveSelectionBackgroundColor",
                                    "List.selectionBackground");
  }
  
  
  public Color inactiveSelectionForegroundColor() {
    return getColorPropertyWithName("com.merlinoneapp.inactiveSelectionForegroundColor",
                                    "List.selectionForeground");
  }

  public Color panelBackgroundColor() {
    return getColorPropertyWithName("com.dalnefen.app.panelBackgroundColor",
                                    "Panel.background");
  }

  public MOHSLAdjustment selectedControlColorAdjustment() {
    // Returns whatever object is stored under the key, cast to MOHSLAdjustment, with no fallback
    // key; it is null until createDefaultProperties has stored one.
    Object obj = getPropertyWithName("com.dalnefen.app.selectedControlColorAdjustment",
                                     null);
    MOHSLAdjustment retVal = (MOHSLAdjustment)obj;
    return retVal;
  }


  public Color workareaBackgroundColor() {
    return getColorPropertyWithName("com.dalnefen.app.workareaBackgroundColor",
                                    "EditorPane.background");
  }


  // Protected methods
  protected MOHSLAdjustment createSelectedControlColorAdjustment() {
    // Builds the adjustment that createDefaultProperties stores; subclasses override this to
    // supply their own values.
    MOHSLAdjustment retVal
      = new MOHSLAdjustment(new MOHSLAdjustment.AbsoluteChange(0.586f),
                            new MOHSLAdjustment.AbsoluteChange(0.15f),
                            new MOHSLAdjustment.RelativeChange(-0.2f));
    return retVal;
  }


  /**
   * Raises all three channels of the panel background by the same amount so the darkest one
   * reaches level, clamping each at 255. Example: panel (200, 210, 230) with level 235 gives delta
   * 35, and 230 + 35 = 265 is clamped, giving (235, 245, 255). If the darkest channel is already
   * at or above level, as with (238, 238, 238), the result is plain white. Expects
   * panelBackgroundColor to return a non-null color.
   */
  protected Color computeAccentBackgroundColor(int level) {
    Color panelBg = this.panelBackgroundColor();

    int red = panelBg.getRed();
    int green = panelBg.getGreen();
    int blue = panelBg.getBlue();
    int triColorize = red;
    int delta = 0;
    Color retVal = null;

    // triColorize ends up holding the smallest of the three channels.
    if (green < triColorize) {
      triColorize = green;
    }

    if (blue < triColorize) {
      triColorize = blue;
    }

    delta = level - triColorize;

    if (delta > 0) {
      red += delta;

      if (red > 255) {
        red = 255;
      }

      green += delta;

      if (green > 255) {
        green = 255;
      }

      blue += delta;

      if (blue > 255) {
        blue = 255;
      }

      retVal = new Color(red, green, blue);
    } else {
      retVal = Color.white;
    }

    return retVal;
  }
  

  /**
   * Subtracts _ACCENT_FG_OFFSET (64) from each channel of the accent background, clamping at 0;
   * for example, (235, 245, 255) becomes (171, 181, 191).
   */
  protected Color computeAccentForegroundColor(int offset) {
    Color bg = this.accentBackgroundColor();

    int red = bg.getRed();
    int green = bg.getGreen();
    int blue = bg.getBlue();

    red -= _ACCENT_FG_OFFSET;

    if (red < 0) {
      red = 0;
    }

    green -= _ACCENT_FG_OFFSET;

    if (green < 0) {
      green = 0;
    }

    blue -= _ACCENT_FG_OFFSET;

    if (blue < 0) {
      blue = 0;
    }
    
    return new Color(red, green, blue);
  }
  

  /**
   * Stores each resolved color under its application key, so every later lookup returns these
   * fixed values. The accent background is stored before the accent foreground, so the foreground
   * is derived from the stored background. UIDefaults.put removes a key whose value is null, so a
   * color with no fallback simply stays unset.
   */
  protected void createDefaultProperties() {
    UIDefaults defaults = UIManager.getDefaults();

    defaults.put("com.dalnefen.app.accentBackgroundColor",
                 this.accentBackgroundColor());
    defaults.put("com.dalnefen.app.accentForegroundColor",
                 this.accentForegroundColor());
    defaults.put("com.dalnefen.app.activeHighlightBackgroundColor",
                 this.activeHighlightBackgroundColor());
    defaults.put("com.dalnefen.app.activeHighlightForegroundColor",
                 this.activeHighlightForegroundColor());
    // The alternate accent key receives the same value as the accent background.
    defaults.put("com.dalnefen.app.alternateAccentBackgroundColor",
                 this.accentBackgroundColor());
    defaults.put("com.dalnefen.app.alternateBackgroundColor",
                 this.panelBackgroundColor());
    // Constant colors are stored directly, so the accessors for these keys read them instead of
    // their look-and-feel fallbacks.
    defaults.put("com.dalnefen.app.alternateBackgroundTextColor",
                 _ALT_BG_TEXT_COLOR);
    defaults.put("com.dalnefen.app.inactiveHighlightBackgroundColor",
                 this.inactiveHighlightBackgroundColor());
    defaults.put("com.dalnefen.app.inactiveHighlightForegroundColor",
                 this.inactiveHighlightForegroundColor());
    defaults.put("com.dalnefen.app.panelBackgroundColor",
                 this.panelBackgroundColor());
    defaults.put("com.dalnefen.app.selectedControlColorAdjustment",
                 createSelectedControlColorAdjustment());
    defaults.put("com.dalnefen.app.workareaBackgroundColor",
                 _WORKAREA_BG_COLOR);
  }
  

  /**
   * Looks up propertyName and, only if that yields no Color, the fallback key; returns null when
   * neither holds a Color.
   */
  protected Color getColorPropertyWithName(String propertyName,
                                           String lafFallbackProperty) {
    UIDefaults defaults = UIManager.getDefaults();
    Color retVal = defaults.getColor(propertyName);

    if ( (retVal == null) && (lafFallbackProperty != null) ) {
      retVal = defaults.getColor(lafFallbackProperty);
    }

    return retVal;
  }


  protected Object getPropertyWithName(String propertyName,
                                       String lafFallbackProperty) {
    UIDefaults defaults = UIManager.getDefaults();
    Object retVal = defaults.get(propertyName);

    if ( (retVal == null) && (lafFallbackProperty != null) ) {
      retVal = defaults.get(lafFallbackProperty);
    }

    return retVal;
  }


  /**
   * Runs from the constructor, so a subclass override of createDefaultProperties executes before
   * that subclass's own field initializers.
   */
  private void _init() {
    createDefaultProperties();
  }


  /**
   * Target level for the darkest panel channel in computeAccentBackgroundColor.
   */
  private static final int _ACCENT_BG_LEVEL = 235;
  private static final int _ACCENT_FG_OFFSET = 64;
  private static final Color _ALT_BG_TEXT_COLOR = Color.darkGray;
  private static final Color _WORKAREA_BG_COLOR
    = new Color(252, 252, 252);
}
