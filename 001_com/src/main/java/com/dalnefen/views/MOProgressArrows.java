/*
 * Draws an icon that spins while the bar is indeterminate, in place of a regular progress bar. A
 * Swing timer ticks at a fixed frame rate, and each tick advances the angle, rebuilds the rotation
 * transform and the rotated icon bounds, and repaints. paintComponent then draws the icon through
 * that transform, centered in the component. The timer runs only while the control is
 * indeterminate and visible, and it stops when the control leaves its window. Setting the icon
 * drops the cached image, transform and bounds, and recomputes the preferred size from the icon.
 */
package com.dalnefen.views;

import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.event.ActionEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JProgressBar;
import javax.swing.Timer;

public class MOProgressArrows extends JProgressBar {

protected static final int FRAMES_PER_SEC = 15;
protected static final double TWO_PI = (Math.PI * 2);
/**
 * Angle added on each tick; incrementAnimationFrame wraps the running angle back by TWO_PI once it
 * exceeds a full turn.
 */
protected static final double RADIANS_PER_FRAME = 0.3141592653589793;

public MOProgressArrows() {
    this._init();
}

public Icon getIcon() {
    return this._icon;
}

/**
 * Passing the same icon does nothing. Otherwise all state derived from the old icon is dropped; a
 * null icon leaves the computed size unset, so getPreferredSize reports zero.
 */
public void setIcon(Icon icon) {
    if (icon != this._icon) {
        this._icon = icon;
        this._iconImage = null;
        this._rotateXform = null;
        this._rotatedBounds = null;
        this._computedPrefsSize = null;
        
        if (icon != null) 
            this._computedPrefsSize = this.getIconBounds().getSize();
        
    }
}

/**
 * An explicitly set preferred size wins. Otherwise the icon size is returned as a fresh copy, so
 * callers cannot change the cached value.
 */
public Dimension getPreferredSize() {
    Dimension retVal;
    
    if (this.isPreferredSizeSet())
        retVal = super.getPreferredSize();
    else if (this._computedPrefsSize == null)
        retVal =  new Dimension(0, 0);
    else
        retVal = new Dimension(this._computedPrefsSize);

    
    return retVal;
}


public boolean isIndeterminate() {
    return this._isIndeterminate;
}    

/**
 * Turning it off stops the timer and resets the angle to zero, which also clears the transform, so
 * the next paint draws the icon upright.
 */
public void setIndeterminate(boolean flag) {
    if (flag != this._isIndeterminate) {
        this._isIndeterminate = flag;
        
        if (flag)
            this.getTimer().start();
        else {
            this.getTimer().stop();
            this.setAngle(0.0);
        }
    }
}

/**
 * Hiding always stops the timer; showing restarts it only when the control is indeterminate.
 */
public void setVisible(boolean flag) {
    super.setVisible(flag);
    
    if (flag) {
        if (this.isIndeterminate())
            this.getTimer().start();
    } else
        this.getTimer().stop();
}

public void addNotify() {
    super.addNotify();
    
    // Added to a window again, the timer resumes as setVisible would start it.
    if (this.isVisible() && this.isIndeterminate())
        this.getTimer().start();
}

public void removeNotify() {
    // Out of its window the control is not drawn, so the timer stops until it is added again.
    this.getTimer().stop();
    super.removeNotify();
}


/**
 * Loads the default arrows icon from a resource beside this class, then registers with the shared
 * style manager under progressbar.progressarrows. A failed style lookup is printed and otherwise
 * ignored.
 */
protected void configureStyle() {
    Icon icon = new ImageIcon(
        (this.progressArrowsClass == null
            ? (this.progressArrowsClass = classForName("com.dalnefen.views.MOProgressArrows"))
            : this.progressArrowsClass
        ).getResource("DarkChasingArrowsIcon.png")
    );
    
    this.setIcon(icon);

	try {
		MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath(
			"progressbar.progressarrows"
		);
		
		style.addComponent(this);
		
	} catch (MOStyleException se) {
		se.printStackTrace();
	}
}

protected double getAngle() {
    return this._angle;
}

protected Rectangle getIconBounds() {
    Rectangle retVal;
    Icon icon = this.getIcon();

    if (icon != null) {
        retVal = new Rectangle(
            0, 
            0, 
            icon.getIconWidth(), 
            icon.getIconHeight()
        );
    } else
        retVal = new Rectangle(0, 0, 0, 0);
    
    
    return retVal;
}

/**
 * An ImageIcon gives its image directly. Any other icon is painted once into a translucent image
 * compatible with this component's graphics configuration and cached until setIcon replaces the
 * icon. With no icon the result is null and paintComponent draws nothing.
 */
protected Image getIconImage() {
    Image image;
    Icon icon = this.getIcon();
    
    if ((this.imageIconClass == null
            ? (this.imageIconClass = classForName("javax.swing.ImageIcon"))
            : this.imageIconClass
        ).isInstance(icon)
    ) {
        image = ((ImageIcon)icon).getImage();
    } else {
        if (this._iconImage == null) {
            if (icon != null) {
                int w, h;

                w = icon.getIconWidth();
                h = icon.getIconHeight();

                this._iconImage = this.getGraphicsConfiguration()
                    .createCompatibleImage(w, h, Transparency.TRANSLUCENT);

                icon.paintIcon(this, this._iconImage.getGraphics(), 0, 0);
            }
        }
        
        image = this._iconImage;
    }
    
    return image;
}


/**
 * Created on first use. The delay is 1000/15, about 66.67 ms, rounded to 67 ms.
 */
protected Timer getTimer() {
    if (this._timer == null) {
        int delayMillis = Math.round((1.0f/(float)FRAMES_PER_SEC) * 1000.0f);
        
        this._timer = new Timer(delayMillis, new _TimerActionListener());
    }
    
    return this._timer;
}

/**
 * Rotation is about the icon's top-left origin, so the bounds of the rotated shape are kept for
 * paintComponent to recenter the icon.
 */
protected void incrementAnimationFrame() {
    double angle = this.getAngle();
    
    angle += RADIANS_PER_FRAME;
    
    if (angle > TWO_PI)
        angle -= TWO_PI;
    
    this._rotateXform = AffineTransform.getRotateInstance(angle);
    
    this._rotatedBounds = this._rotateXform
        .createTransformedShape(this.getIconBounds()).getBounds2D();
    
    this.setAngle(angle);
    
    this.repaint();
}

/**
 * At angle zero or a full turn the transform and bounds are dropped, so paintComponent draws the
 * icon unrotated within its plain bounds.
 */
protected void setAngle(double angle) {
    this._angle = angle;
    
    if (angle == 0.0 || angle == TWO_PI) {
        this._rotateXform = null;
        this._rotatedBounds = null;
    }
}

protected void paintComponent(Graphics g) {
    Image iconImage = this.getIconImage();
    
    if (iconImage != null) {
        Graphics2D g2d = (Graphics2D)g;
        Dimension size = this.getSize();
        AffineTransform newXform = new AffineTransform();

        if (this._rotateXform != null)
           newXform.concatenate(this._rotateXform);

        Rectangle2D bounds;
        
        if (this._rotatedBounds != null)
            bounds = this._rotatedBounds;
        else
            bounds = this.getIconBounds();
        
        // Center the (possibly rotated) icon bounds within the component
        AffineTransform translation = AffineTransform.getTranslateInstance(
            (double)(size.width / 2) - (bounds.getWidth() / 2.0) - (bounds.getX()), 
            (double)(size.height / 2) - (bounds.getHeight() / 2.0) - (bounds.getY())
        );
        
        // preConcatenate makes the translation apply after the rotation. For example, a 40x40
        // component with an unrotated 20x20 icon has bounds at (0,0), so both offsets are 20 - 10
        // - 0 = 10. Rotated bounds with a negative x are shifted right by subtracting that x. Odd
        // sizes halve by integer division, so a width of 41 gives 20.
        newXform.preConcatenate(translation);
        
        g2d.setRenderingHint(
            RenderingHints.KEY_RENDERING, 
            RenderingHints.VALUE_RENDER_QUALITY
        );  
        
        g2d.drawImage(iconImage, newXform, null);
    }
}

/**
 * With no border, no opacity and no focus, only the icon is drawn; the style is applied last,
 * after these defaults are set.
 */
private void _init() {
    this.setBorder(null);
    this.setOpaque(false);
    this.setFocusable(false);
    
    this.configureStyle();
}



private double _angle = 0.0;
private Dimension _computedPrefsSize;
private Icon _icon;
private BufferedImage _iconImage;
private boolean _isIndeterminate;
private Rectangle2D _rotatedBounds;
private AffineTransform _rotateXform;
private Timer _timer;


static Class progressArrowsClass;
static Class imageIconClass;

/**
 * Class lookup by name: a missing class surfaces as NoClassDefFoundError, rethrown unchecked so
 * callers declare nothing.
 */
static Class classForName(String className) {
    try {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    } catch (Throwable t) {
        throw sneakyThrow(t);
    }
}

/** Rethrows the given throwable without requiring it to be declared. */
private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
}

/**
 * Each timer tick runs on the Swing event thread and advances the animation by one frame.
 */
private class _TimerActionListener implements java.awt.event.ActionListener {
    
    public void actionPerformed(ActionEvent ae) {
        MOProgressArrows.this.incrementAnimationFrame();
    }
    
}

}
