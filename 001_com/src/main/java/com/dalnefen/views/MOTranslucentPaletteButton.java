/*
 * A Swing button that draws its own translucent, pill-shaped background and outline in place of
 * the look-and-feel border and content area. _init sets the default colours, centres the content
 * with the text below the icon, turns off the border, content fill and focus painting, and makes
 * the button non-opaque. It also adds a listener that repaints on every model change, so pressed
 * and selected states redraw. paintComponent paints the background first and then lets JButton
 * paint the text and icon on top. The outline colour is derived lazily from the foreground and
 * cached until setForeground clears it.
 */
package com.dalnefen.views;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.RoundRectangle2D;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MOTranslucentPaletteButton extends JButton {

    //
    // ************* CONSTRUCTORS ***********
    //

    public MOTranslucentPaletteButton () {
    
        super();
        
        _init();
    }

    public MOTranslucentPaletteButton (String text)
    {
        super(text);
        
        _init();
    }
    
    public MOTranslucentPaletteButton (Icon icon)
    {
        super(icon);
        
        _init();
    }

    public MOTranslucentPaletteButton (String text, Icon icon)
    {
        super(text, icon);
        
        _init();
    }

    //
    // ************* PUBLIC API *******************
    //

    public Color getSelectedBackground ()
    {
        return _selectedBgColor;
    }
    
    public void setSelectedBackground (Color selectedColor)
    {
        _selectedBgColor = selectedColor;
    }
    
    public Dimension getPreferredSize ()
    {
       Dimension       retVal;
       Insets          insets;
       
       retVal = super.getPreferredSize();
       // An explicitly set preferred size is returned unchanged; otherwise 8 px are added on the
       // left and right and 4 px on the top and bottom, so a computed 60x20 becomes 76x28.
       if (isPreferredSizeSet())
          return retVal;
       
       else {
          
          insets = new Insets(4, 8, 4, 8);
          
          retVal.width += (insets.left + insets.right);
          retVal.height += (insets.top + insets.bottom);
       }
       
       return retVal;
    }
    
    public void setForeground (Color newColor)
    {
       super.setForeground(newColor);
       
       //
       //  Force our perimeter color to be recalc'd. We need to have a perimeterColor.
       //   that is a flavor of the foreground color.
       //
       _perimeterColor = null;       
    }
    
    //
    // ************* CONVENIENCE METHODS *******************
    //
    
    protected Color getPerimeterColor ()
    {       
		// The outline colour is cached here until setForeground clears it. Each channel is
		// darkened by 62 and clamped at 0, with alpha kept, so white (255,255,255) gives
		// (193,193,193). With a null foreground it stays null.
		if (_perimeterColor == null) {
		
         Color              fg;
         int                r, g, b;
			
			fg = getForeground();
         if (fg != null) {
			
            r = fg.getRed() - 62;
            if (r < 0)
               r = 0;
            
            g = fg.getGreen() - 62;
            if (g < 0)
               g = 0;
            
            b = fg.getBlue() - 62;
            if (b < 0)
               b = 0;
            
            _perimeterColor = new Color(r, g, b, fg.getAlpha());
         }
		}
      
      return _perimeterColor;
    }
      
    protected void paintBackground (Graphics g)
    {
       Insets                    insets;
       Dimension                 size;
       Graphics2D                g2d;
       Shape                     perimeter;
       Stroke                    stroke;
       int                       diameter, x, y, width, height;
       Color                     pColor;
       float                     strokeSize = 1.2f;
       int                       roundPad;

       insets = getInsets();
		 size = new Dimension(getSize());
		 g2d = (Graphics2D) g;

       // Math.round(0.6f) is 1, so the shape is inset 1 px on every side to leave room for the
       // stroke.
       roundPad = Math.round(strokeSize / 2.0f);
		 stroke = new BasicStroke(strokeSize, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
		 
		 width = size.width - (insets.left + insets.right + (2 * roundPad));
		 height = size.height - (insets.top + insets.bottom + (2 * roundPad));
       // The arc diameter equals the inner height, which makes the ends fully rounded. For 80x30
       // with zero insets the shape sits at (1,1), is 77x27 after the decrements below, and uses a
       // 28 px arc.
       diameter = height;
       
       x = insets.left + roundPad;
       y = insets.top + roundPad;
       // Shrinking by one pixel keeps the stroke on the right and bottom edges inside the
       // component bounds.
       width--;
       height--;
       perimeter = new RoundRectangle2D.Float((float) x, (float) y, (float) width, (float) height, (float) diameter, (float) diameter);
         
       g2d.setStroke(stroke);
       // The fill uses the selected background while the model is pressed or the button is
       // selected, and the normal, translucent by default, background otherwise.
       if ((!getModel().isPressed() && !isSelected()))
         g2d.setColor(getBackground());
       else
         g2d.setColor(getSelectedBackground());
       
       g2d.fill(perimeter);
		 
		 //
		 //  Paint the frame with a single color.
		 //
       pColor = getPerimeterColor();
       g2d.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
       g2d.setColor(pColor);
       // The outline is drawn twice, first solid at width 1.0 and then with a slightly wider
       // stroke in the same RGB at alpha 64, which softens the edge.
       g2d.draw(perimeter);
       
       g2d.setStroke(new BasicStroke(1.1f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
       g2d.setColor(new Color(pColor.getRed(), pColor.getGreen(), pColor.getBlue(), 64));
       g2d.draw(perimeter);
    }

    protected void paintComponent (Graphics g)
    {
       // The background goes first so that JButton's text and icon are painted over it;
       // content-area filling is off, so the fill is not painted over.
       paintBackground(g);
       super.paintComponent(g);
    }    
    
    //
    // ************* INNER CLASSES **********************
    //
    
    private class _MOTPBChangeListener implements ChangeListener {
       
       /**
        * Fires on every button model change (rollover, armed, pressed, selected), so the fill
        * colour switches as soon as the state does.
        */
       public void stateChanged (ChangeEvent ce)
       {
          repaint();
       }
    }


    //
    // ************* INITIALIZATION METHODS *******************
    //
    
    private void _init ()
    {
       _changeListener = new _MOTPBChangeListener();
       addChangeListener(_changeListener);
       
       //
       //  Make sure we only paint the icon and bg in terms of the size we want to occupy. Make it translucent.
       //   And get rid of our border, plus make sure we never paint a default one.
       //
       setForeground(Color.white);
       // The default background is dark grey at alpha 128, half transparent, while the selected
       // background is an opaque lighter grey.
       setBackground(new Color(64, 64, 64, 128));
       setSelectedBackground(new Color(96, 96, 96));
       
       //
       //  Center the content and place the text below the icon.
       //
       setHorizontalAlignment(SwingConstants.CENTER);
       setVerticalAlignment(SwingConstants.CENTER);
       setHorizontalTextPosition(SwingConstants.CENTER);
       setVerticalTextPosition(SwingConstants.BOTTOM);
       
       setBorder(new EmptyBorder(0, 0, 0, 0));
       setBorderPainted(false);
       setContentAreaFilled(false);
       setIconTextGap(0);
       setFocusPainted(false);
       
       // Keeps the current font family and derives a plain 11-point face for the palette label.
       setFont(getFont().deriveFont(Font.PLAIN, 11.0f));
       
       // Non-opaque, so the parent shows through the translucent fill and the rounded corners.
       setOpaque(false);
    }
    
    //
    // ************* DATA MEMBERS *************************
    //
    
    private ChangeListener   _changeListener;
    private Color            _perimeterColor;
    private Color            _selectedBgColor;

}
