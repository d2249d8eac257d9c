/*
 * A text field that draws a drop-shadowed raised border and switches to separate focussed colours
 * while it has focus, going back to the saved colours when focus is lost. It keeps two borders:
 * the Swing border slot holds the raised border built by createRaisedBorder, while the overridden
 * setBorder stores a second, unfocussed border that paintBorder draws when the field lacks focus.
 * Each constructor runs _init after the superclass constructor, which saves the border and colours
 * present at that point as the unfocussed state, builds the raised border, registers the field
 * with the "textfield.raised.field" style and adds the focus listener.
 */
package com.dalnefen.views;

import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;
import javax.swing.text.Document;

/**
 *
 * Custom UI component class to create a raised look with a white field display. The special thing is it can handle
 * separate foreground and background colors when the field has focus.</p>
 */
public class MORaisedTextField extends JTextField {


    /*
     * Regular constructors local to this class. They all should call _init() as a side-effect.
     */
    public MORaisedTextField() {

        super();
        _init();
    }

    public MORaisedTextField(Document doc, String text, int columns) {

        super(doc, text, columns);
        _init();
    }

    public MORaisedTextField(int columns) {

        super(columns);
        _init();
    }

    public MORaisedTextField(String text) {

        super(text);
        _init();
    }

    public MORaisedTextField(String text, int columns) {

        super(text, columns);
        _init();
    }


    //**********************************************************************
    // Public methods
    //**********************************************************************

    public Color getFocussedBackground() {

        return _focussedBg;
    }

    public Color getFocussedForeground() {

        return _focussedFg;
    }

    public Color getUnfocussedBackground() {

        return _unfocussedBg;
    }

    public Color getUnfocussedForeground() {

        return _unfocussedFg;
    }

    public void setFocussedBackground(Color color) {

        // The colour is only stored here; createRaisedBorder reads it the next time the raised
        // border is rebuilt, as setFocussedForeground and configureBorder do.
        _focussedBg = color;
    }

    public void setFocussedForeground(Color color) {

        // The border is rebuilt only when the colour changes, and a null current value counts as a
        // change, which is why the first call from configureColors builds it.
        if ((_focussedFg == null) || (!_focussedFg.equals(color))) {
            _focussedFg = color;

            // Rebuild the raised border.
            super.setBorder(createRaisedBorder());
        }
    }

    public void setUnfocussedBackground(Color color) {

        _unfocussedBg = color;
    }

    public void setUnfocussedForeground(Color color) {

        _unfocussedFg = color;
    }

    public Border getFocussedBorder() {

        return super.getBorder();
    }

    public Border getUnfocussedBorder() {

        return _unfocussedBorder;
    }

    public void setBorder(Border border) {

        // Any border assigned from outside becomes the unfocussed border; the raised border stays
        // in the superclass slot, which getInsets and getFocussedBorder read.
        _unfocussedBorder = border;
    }

    public Color getBackground() {

        return super.getBackground();
    }

    public void setOpaque(boolean opaque) {

        super.setOpaque(opaque);
    }


    //**********************************************************************
    // Protected methods
    //**********************************************************************
    protected void componentGainedFocus() {

        Color bg = getFocussedBackground();

        // Opacity is saved before the colours change so componentLostFocus can restore it, which
        // relies on a gain coming before each loss.
        _wasOpaque = super.isOpaque();
        setBackground(bg);
        setForeground(getFocussedForeground());
        repaint();
    }

    protected void componentLostFocus() {

        setBackground(getUnfocussedBackground());
        setForeground(getUnfocussedForeground());
        setOpaque(_wasOpaque);
        repaint();
    }

    protected void configureBorder() {

        // Stuff the nice border we were given into the unfocussed border slot
        // and substitute our raised border in.
        setBorder(super.getBorder());
        // super.setBorder is needed here because the overridden setBorder would only fill the
        // unfocussed slot.
        super.setBorder(createRaisedBorder());
    }

    protected void configureColors() {

        // Whatever colours the field has at this point become the ones restored on focus loss.
        setUnfocussedForeground(getForeground());
        setUnfocussedBackground(getBackground());
        // Setting the focussed foreground rebuilds the raised border, which reads the focussed
        // background.
        setFocussedForeground(Color.black);
        setFocussedBackground(Color.white);

        try {
            // If the style lookup throws, the stack trace is printed and the field keeps the
            // colours set above.
            MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("textfield.raised.field");

            style.addComponent(this);
        } catch (MOStyleException se) {
            se.printStackTrace();
        }
    }


    protected Border createRaisedBorder() {

        // A null focussed background falls back to white, which is what happens during
        // configureBorder because _focussedBg is not set yet.
        Color bg = getFocussedBackground();

        if (bg == null) {
            bg = Color.white;
        }

        Border retVal = new CompoundBorder(new LineBorder(Color.lightGray), new LineBorder(bg));

        // From the outside in, the result is a drop shadow of 4, then a light gray line, then a
        // line in the focussed background colour next to the text.
        retVal = new CompoundBorder(new MODropShadowBorder(4), retVal);

        return retVal;
    }

    protected void paintBorderWithinInsets(Graphics g, Border border) {

        if (border != null) {
            Dimension size = getSize();
            Insets insets = getInsets();
            Insets bInsets = border.getBorderInsets(this);

            // Each inset is reduced by the unfocussed border's own inset so that border ends where
            // the text area starts; for a field 100 wide with side insets of 6 and border insets
            // of 2, it is painted from x 4 with width 100 - (4 + 4) = 92.
            insets.left -= bInsets.left;
            insets.right -= bInsets.right;
            insets.top -= bInsets.top;
            insets.bottom -= bInsets.bottom;
            border.paintBorder(this, g, insets.left, insets.top, size.width - (insets.left + insets.right),
                               size.height - (insets.top + insets.bottom));
        }
    }

    protected void paintBorder(Graphics g) {

        // Which border is drawn depends on hasFocus at paint time, not on the colour state set by
        // the focus listener.
        if (hasFocus()) {
            super.paintBorder(g);
        } else {
            paintBorderWithinInsets(g, getUnfocussedBorder());
        }
    }

    protected void paintComponent(Graphics g) {

        boolean isFocussed = hasFocus();
        boolean wasOpaque = isOpaque();
        Shape clip = null;

        // While focussed, painting is clipped to the area inside the insets and forced opaque, so
        // super.paintComponent fills the background only inside the raised border and shadow; the
        // opacity and clip are restored afterwards.
        if (isFocussed) {
            Dimension size = getSize();
            Insets insets = getInsets();

            clip = g.getClip();

            Rectangle c = new Rectangle(insets.left, insets.top, size.width - (insets.left + insets.right),
                                        size.height - (insets.top + insets.bottom));

            g.setClip(c.x, c.y, c.width, c.height);
            setOpaque(true);
        }
        super.paintComponent(g);

        if (isFocussed) {
            setOpaque(wasOpaque);
            g.setClip(clip);
        }
    }


    //**********************************************************************
    // Inner Classes
    //**********************************************************************
    private class _FocusListener implements FocusListener {

        public void focusGained(FocusEvent e) {

            // Temporary focus changes are ignored, so the colours switch only on permanent focus
            // transfers.
            if (!e.isTemporary()) {
                componentGainedFocus();
            }
        }

        public void focusLost(FocusEvent e) {

            if (!e.isTemporary()) {
                componentLostFocus();
            }
        }
    }


    //**********************************************************************
    // Private methods
    //**********************************************************************

    private void _init() {

        // Order matters: the border first, so the default border is kept before the colours
        // rebuild the raised border.
        configureBorder();
        configureColors();
        // The listener is added last, after the focussed and unfocussed colours are in place.
        addFocusListener(new _FocusListener());
    }


    //**********************************************************************
    // Local variables
    //**********************************************************************
    private Color _focussedBg;
    private Color _focussedFg;
    private Color _unfocussedBg;
    private Border _unfocussedBorder;
    private Color _unfocussedFg;
    /**
     * Holds the opacity saved on focus gain, and stays false until the first gain.
     */
    private boolean _wasOpaque;
}
