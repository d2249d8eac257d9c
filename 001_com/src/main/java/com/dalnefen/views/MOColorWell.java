package com.dalnefen.views;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.border.Border;

// ---------------------------------------------------------------------------
/** 
* A color well used for displaying and changing the color of a single object.
* Generally, it is good practice to place the label of the object near the
* color well.
* <p>
* A common UI pattern is to use two, stacked color wells to change both the
* foreground and background color of an object.
*/
public class MOColorWell extends JButton
{
    static public final String COLOR_CHANGED_PROPERTY = "color";

    /** Creates a new, initially red color well
     */
    public MOColorWell ()
    {
        _init(Color.red);
    }

    /** Creates a new color well with the specified initial color
     */
    public MOColorWell (Color initialColor)
    {
        _init(initialColor);
    }

    /** Returns the color associated with this color well
     */
    public Color getColor ()
    {
        return _color;
    }

    /** Sets the color of the well
     */
    public void setColor (Color color)
    {
        // A null stored color always counts as a change, so setting null twice still fires an
        // event, each time with old and new values both null.
        if ( _color == null  ||  !_color.equals(color) )
        {
            Color oldColor = _color;
            _color = color;
            firePropertyChange(COLOR_CHANGED_PROPERTY,
                               oldColor, _color);
        }
    }

    /** Returns whether the color well presents a color chooser when it is
     * pressed. This property is true by default.
     */
    public boolean getShouldPresentColorChooser ()
    {
        return _presentColorChooserFlag;
    }

    /** Controls whether the color well presents a color chooser when it is
     * pressed
     */
    public void setShouldPresentColorChooser (boolean flag)
    {
        _presentColorChooserFlag = flag;
    }

    /** Sets the receiver's foreground color. Overridden to set the border
      * color when sent
      */
    public void  setForeground(Color c)
    {
        super.setForeground(c);
        // The border colour follows the foreground, so changing the foreground replaces the border
        // when the well still owns it.
        updateBorder();
    }

    /** Overridden to return the insets of the border.
      */
    public Insets getInsets()
    {
        Border border = getBorder();
        if (border != null)
        {
            // Insets come only from the border, so the color fill covers everything inside it;
            // with a null border the fill reaches the edges.
            return border.getBorderInsets(this);
        }
        return new Insets(0,0,0,0);
    }

    /** Returns the preferred size of the color well
     */
    public Dimension getPreferredSize ()
    {
        if ( _prefSize != null )
            return new Dimension(_prefSize);
        else
            return super.getPreferredSize();
    }

    /** Sets the preferred size of the color well in pixels
     */
    public void setPreferredSize (Dimension aSize)
    {
        // Copying here means a null size throws; the caller's object is never kept.
        _prefSize = new Dimension(aSize);
    }

    /** Returns the border currently used for the color well
     */
    public Border getBorder()
    {
        // The border lives in this class's own field rather than the superclass, so the look and
        // feel never paints or replaces it.
        return _border;
    }

    /** Sets the border used for the color well
     */
    public void setBorder(Border border)
    {
        _border = border;
    }

    /* This method paints the receiving color well by painting it's border and
     * the content color area associated
     */
    public void paint(Graphics g)
    {
        // Only color and border are painted, so the button's text, icon and focus painting are
        // skipped.
        paintComponent(g);
        paintBorder(g);
    }

    /** Creates a line border of the specified color with a small inner
     * spacing
     */
    protected Border createBorderWithColor(Color color)
    {
        // With a 2 pixel gap inside a 1 pixel line, the insets are 3 on each side, so a 20 by 20
        // well fills a 14 by 14 area.
        int  w = 2;
        Border lineBdr = new javax.swing.border.LineBorder(color);
        Border wsBdr = new javax.swing.border.EmptyBorder(w,w,w,w);

        Border retVal = new javax.swing.border.CompoundBorder(lineBdr, wsBdr);
        return retVal;
    }

    /** Paints the color in the color region of the color well
     */
    protected void paintColor(Graphics g)
    {
        Dimension sz = getSize();
        Insets  is   = getInsets();

        Color c = getColor();
        if ( c != null )
        {
            g.setColor(c);
            g.fillRect(is.left, is.top,
                        sz.width - (is.left + is.right),
                        sz.height - (is.top + is.bottom));
        }
    }

    /** Updates the border after there has been a color change.
     */
    protected void updateBorder()
    {
        Border bdr = getBorder();
        // Since getBorder returns the field, this test always holds unless a subclass overrides
        // getBorder; then only the well's own border is replaced.
        if ( bdr == _border || bdr == null)
        {
            // Install a new border in the current foreground color
            _border = createBorderWithColor(getForeground());
            setBorder(_border);
        }
    }

    /** This is invoked when the well is pressed by the user. It presents a
     * color chooser in order to change the color associated with the color well
     */
    protected void fireActionPerformed (ActionEvent event)
    {
        if (getShouldPresentColorChooser())
        {
            // The dialog blocks until closed; a null result means the user cancelled, and the
            // color is left alone.
            Color c = JColorChooser.showDialog(this, "", getColor());
            if (c != null)
                setColor(c);
        }
        // Listeners are notified after the color has already changed.
        super.fireActionPerformed(event);
    }

    /** This method is called whenever the border of the color well should be
     * drawn. Subclasses could override this method to provide their own border
     * graphics
     */
    protected void paintBorder(Graphics g)
    {
        Border b = getBorder();
        if (b != null)
        {
            Dimension sz = getSize();
            b.paintBorder(this, g, 0,0, sz.width, sz.height);
        }
    }

    /** This method paints the content area color of the color well
     */
    protected void paintComponent(Graphics g)
    {
        paintColor(g);
    }

    /** Initializes the receiver with the specified initial color
     */
    private void _init(Color initialColor)
    {
        setColor(initialColor);
        // Setting the foreground also installs the default border, so this must run before the
        // well is painted.
        setForeground(Color.darkGray);
        setContentAreaFilled(false);
        setShouldPresentColorChooser(true);
    }

    private Color   _color;
    private Dimension _prefSize;
    private Border _border;
    private boolean _presentColorChooserFlag;
}
