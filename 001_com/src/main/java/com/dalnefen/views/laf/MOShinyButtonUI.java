/*
 * Supplies a Swing button look that paints a textured background through a renderer, lays a mask
 * over pressed buttons, and recolors text and texture when the button is its root pane's default
 * button. createUI hands every button the same instance, so the colors and the renderer's baseline
 * color are state shared by all buttons. paint switches that baseline color for the default button
 * and restores it afterward. installUI sets margins, an empty border, transparency and colors
 * before delegating to the Metal implementation, then registers the component with a style when
 * the look is enabled.
 */
package com.dalnefen.views.laf;

import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalButtonUI;

/**
 *  MetalButtonUI implementation
 *
 */
public class MOShinyButtonUI extends MetalButtonUI {

  /**
   * Extra width added to the minimum and preferred sizes of JButtons whose border is painted.
   */
  public static final int PADDING = 8;

  /**
   * Created on the first createUI call and reused, so the color setters affect every button using
   * this UI.
   */
  private static MOShinyButtonUI _sharedInstance;

  public static ComponentUI createUI(JComponent jComponent) {
    if (_sharedInstance == null) {
      _sharedInstance = new MOShinyButtonUI();
    }
    return _sharedInstance;
  }

  public static void useAsDefault() {
    MOShinyLafIntegration.registerComponentUI("ButtonUI", MOShinyButtonUI.class.getName());
  }

  public MOShinyButtonUI() {
    super();
    _init();
  }

  public Color getForeground() {
    return _fgColor;
  }

  public void setForeground(Color color) {
    _fgColor = color;
  }

  public Color getBackground() {
    return _bgColor;
  }

  public void setBackground(Color color) {
    _bgColor = color;
  }

  /**
   * The field starts non-null, so the fallback to the normal background applies only after
   * setDefaultButtonBackground(null).
   */
  public Color getDefaultButtonBackground() {
    if (_defBgColor != null) {
      return _defBgColor;
    }
    return getBackground();
  }

  /**
   * _defFgColor starts null, so by default the default button draws its text in the normal
   * foreground.
   */
  public Color getDefaultButtonForeground() {
    if (_defFgColor != null) {
      return _defFgColor;
    }
    return getForeground();
  }

  public void setDefaultButtonForeground(Color color) {
    _defFgColor = color;
  }

  public void setDefaultButtonBackground(Color color) {
    _defBgColor = color;
  }

  public boolean isPressed(AbstractButton button) {
    ButtonModel model = button.getModel();
    return model.isPressed();
  }

  /**
   * Padding is added only when no explicit minimum size was set; for example, a 60-wide result
   * from the superclass becomes 68 when the border is painted.
   */
  public Dimension getMinimumSize(JComponent jComponent) {
    Dimension retVal;
    retVal = super.getMinimumSize(jComponent);
    if ((jComponent instanceof JButton) && !jComponent.isMinimumSizeSet()) {
      JButton button = (JButton) jComponent;
      if (button.isBorderPainted()) {
        retVal.width += PADDING;
      }
    }
    return retVal;
  }

  /**
   * The cast requires an AbstractButton; for example, a 70-wide result with left and right margins
   * of 4 and a painted border becomes 70+8+8 = 86.
   */
  public Dimension getPreferredSize(JComponent jComponent) {
    Dimension retVal;
    retVal = super.getPreferredSize(jComponent);
    if (!jComponent.isPreferredSizeSet()) {
      Insets margin;
      margin = ((AbstractButton) jComponent).getMargin();
      retVal.width += (margin.left + margin.right);
      if ((jComponent instanceof JButton) && ((JButton) jComponent).isBorderPainted()) {
        retVal.width += PADDING;
      }

    }
    return retVal;
  }

  public void installUI(JComponent c) {
    ((AbstractButton) c).setMargin(getRenderer().getInsetsForComponent(c));
    ((AbstractButton) c).setBorder(new EmptyBorder(6, 6, 6, 6));

    ((AbstractButton) c).setOpaque(false);

    // The colors are set before super.installUI; Swing's default installation replaces only null
    // or UIResource colors, so these plain Colors stay in place.
    c.setForeground(getForeground());
    c.setBackground(getBackground());

    super.installUI(c);
    // A style failure is printed and ignored; the button remains installed.
    if (MOShinyLafIntegration.isLafEnabled()) {
      try {
        MOStyleInterface s =
          MOStyleManager.sharedStyleManager().getStyleForPath("button.pushbutton");
        s.addComponent(c);
      } catch (MOStyleException se) {
        se.printStackTrace();
      }
    }

  }

  public void paint(Graphics g, JComponent c) {
    MOShinyButtonRenderer renderer = null;
    Color lastFgColor = null;
    Color lastBgColor = null;
    AbstractButton button = (AbstractButton) c;
    boolean isDefault = false;
    Rectangle bounds = getInteriorBoundsForComponent(c);

    isDefault = isDefaultButton(button);
    // For the default button, the shared renderer's baseline color is switched to the default
    // background for this paint only.
    if (isDefault) {
      renderer = getRenderer();
      lastFgColor = getForeground();
      lastBgColor = getBackground();
      renderer.setBaselineColor(getDefaultButtonBackground());
    }
    // use textured paint 
    if (button.isContentAreaFilled()) {
      // Texture comes first so that super.paint draws the text and icon on top of it.
      paintButtonTexture(g, c, bounds);
    }

    super.paint(g, c);

    // only use the overlay mask for pressed buttons ..
    if (button.isContentAreaFilled() && isPressed(button)) {
      // The mask is drawn after super.paint, so it covers the text and icon as well.
      paintButtonPressedMask(g, button, bounds);
    }
    // lastBgColor is set only on the default-button path; restoring it keeps the next button
    // painted with the shared renderer from inheriting the default color.
    if (lastBgColor != null) {
      renderer.setBaselineColor(lastBgColor);
    }

  } // paint

  /**
   * Runs from the constructor through _init and registers the UI object itself, not a component,
   * under "laf.button.pushbutton".
   */
  protected void configureStyle() {
    try {
      MOStyleInterface s = MOStyleManager.sharedStyleManager().getStyleForPath("laf.button.pushbutton");
      s.addComponent(this);
    } catch (MOStyleException se) {
      se.printStackTrace();
    }

  } // configureStyle

  /**
   * Halves each channel of the foreground, so (224, 224, 224) becomes (112, 112, 112); it requires
   * a non-null foreground.
   */
  protected Color getDisabledTextColor() {
    Color retVal = null;
    Color myFgColor = getForeground();
    int red;
    int green;
    int blue;
    red = myFgColor.getRed();
    green = myFgColor.getGreen();
    blue = myFgColor.getBlue();
    red = red / 2;
    green = green / 2;
    blue = blue / 2;
    retVal = new Color(red, green, blue);
    return retVal;
  } // getDisabledTextColor()

  /**
   * With all-zero insets, the result covers the whole component from 0,0; a 100x30 button gives
   * (0, 0, 100, 30).
   */
  protected Rectangle getInteriorBoundsForComponent(JComponent component) {
    Rectangle retVal;
    Dimension compSize;
    Insets border;
    compSize = component.getSize();
    border = new Insets(0, 0, 0, 0);
    retVal = new Rectangle(border.left,
                           border.right,
                           compSize.width - (border.left + border.right),
                           compSize.height - (border.top + border.bottom));
    return retVal;
  } // getInteriorBoundsForComponent

  /**
   * One renderer per UI instance, so with the shared instance all buttons share it.
   */
  protected MOShinyButtonRenderer getRenderer() {
    if (_renderer == null) {
      _renderer = new MOShinyButtonRenderer();
    }
    return _renderer;
  }

  /**
   * Compares references; a button outside any root pane is never the default.
   */
  protected boolean isDefaultButton(AbstractButton button) {
    boolean retVal = false;
    JRootPane rootPane;
    JButton defaultButton;
    rootPane = button.getRootPane();
    defaultButton = rootPane != null ? rootPane.getDefaultButton() : null;
    if (defaultButton == button) {
      retVal = true;
    }
    return retVal;
  } // isDefaultButton

  /**
   * The default button passes its background explicitly, while other buttons paint with the
   * renderer's current baseline.
   */
  protected void paintButtonTexture(Graphics g, JComponent component, Rectangle bounds) {
    boolean isDefault = isDefaultButton((AbstractButton) component);
    if (isDefault) {
      getRenderer().paintInBounds(component, g, bounds, getDefaultButtonBackground());
    } else {
      getRenderer().paintInBounds(component, g, bounds);
    }
  } // paintButtonTexture

  protected void paintButtonPressedMask(Graphics g, JComponent component, Rectangle bounds) {
    getRenderer().paintMaskInBounds(component, g, bounds);
  } // paintButtonPressedMask

  /**
   * The pressed look comes from the mask drawn in paint, so Metal's pressed fill is suppressed.
   */
  protected void paintButtonPressed(Graphics g, AbstractButton b) {
    // paints nothing
  }

  protected void paintFocus(Graphics g, AbstractButton b, Rectangle viewRect, Rectangle textRect,
                            Rectangle iconRect) {
    // paints nothing
  }

  /**
   * The chosen color is written back to the button only when it differs, so the superclass draws
   * the text in it without needless setForeground calls on every paint.
   */
  protected void paintText(Graphics g, AbstractButton b, Rectangle textRect, String text) {
    Color useFgColor = null;
    g.setFont(b.getFont());
    if (isDefaultButton(b)) {
      useFgColor = getDefaultButtonForeground();
    } else {
      useFgColor = getForeground();
    }
    if (!useFgColor.equals(b.getForeground())) {
      b.setForeground(useFgColor);
    }
    super.paintText(g, b, textRect, text);
  }

  private void _init() {
    configureStyle();
  }

  private MOShinyButtonRenderer _renderer;

  /**
   * Defaults: black background, light gray text and dark blue for the default button.
   */
  private Color _bgColor = Color.black;
  private Color _fgColor = new Color(224, 224, 224);
  private Color _defBgColor = new Color(18, 30, 60);
  private Color _defFgColor;

}
