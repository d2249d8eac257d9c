/*
 * Keeps one label UI delegate shared by all labels. On construction it registers itself with the
 * shared style manager under "laf.label", so the style can set its foreground, background and
 * font. Those values are copied onto each label when the UI is installed, and useAsDefault maps
 * "LabelUI" to this class through the integration registry.
 */
package com.dalnefen.views.laf;

import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalLabelUI;

/**
 * MOShinyLabelUI simply provides an interface through which the shared
 * StyleManager can be notified of the existence of a group of
 * javax.swing.JLabel class components and adjust their Colors and Fonts
 * accordingly.
 * <p>
 * 
 * @see MOStyleManager
 * @see MOStyleInterface
 * 
 */
public class MOShinyLabelUI extends MetalLabelUI {
    
    /**
     * The argument is ignored; the first call creates the instance and every later call returns
     * that same object.
     */
    public static ComponentUI createUI(JComponent c) {
      if(_sharedInstance == null) {
        _sharedInstance = new MOShinyLabelUI();
      }
      return _sharedInstance;
    }
    
    public static void useAsDefault() {
        MOShinyLafIntegration.registerComponentUI("LabelUI", labelUIClass.getName());
    }
    
    /**
     * Instantiate an MOShinyLabelUI instance.
     *
     */
    public MOShinyLabelUI() {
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
    
    public Font getFont() {
        return _font;
    }
    
    public void setFont(Font f) {
        _font = f;
    }
    
    /**
     * Values are copied only at install time, and the setters merely store fields, so labels
     * installed earlier keep their old colors and font.
     */
    public void installUI(JComponent c) {
        super.installUI(c);
        c.setForeground(this.getForeground());
        c.setBackground(this.getBackground());
        c.setFont(this.getFont());
    }
    
    /**
     * A MOStyleException is printed and construction continues, leaving all three values null
     * until something sets them.
     */
    protected void configureStyle() {
        try {
            MOStyleInterface style = 
                MOStyleManager.sharedStyleManager().getStyleForPath("laf.label");
            style.addComponent(this);
        } catch(MOStyleException se) {
            se.printStackTrace();
        }
    }
    
    private void _init() {
        this.configureStyle();
    }
    
    private static MOShinyLabelUI _sharedInstance;
    
    private Color _bgColor;
    private Color _fgColor;
    private Font _font;
    
    private static final Class labelUIClass = MOShinyLabelUI.class;

}
