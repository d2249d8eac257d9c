/*
 * Paints a row of child components, usually icon buttons, over one "glass" bar texture built from
 * left, right, interior and divider images that the realm's resource manager looks up by name.
 * doLayout splits the inner width evenly among the children, leaving divider-wide gaps between
 * them. paintComponent asks getButtonTextureOfSize for a bar of the inner size, and that method
 * rebuilds and caches the bar only when the size, child count or selection mask changes. The span
 * of each pressed or selected button is recolored through the color profile's selected-control HSL
 * adjustment. A change listener attached to each button child repaints the container, so the
 * texture follows button state.
 */
package com.dalnefen.views;

import com.dalnefen.app.MOHSLAdjustment;
import com.dalnefen.app.MOHSLColor;
import com.dalnefen.app.MOResourceManager;
import com.dalnefen.app.MOUIRealm;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MOGlassButtonContainer extends JComponent {
    /******
    ******* Constants
    ******/
    protected static final int RED = 0;
    protected static final int GREEN = 1;
    protected static final int BLUE = 2;
    
    /**
     * Selectors for computeSizeOfType; any value other than MIN_SIZE or PREF_SIZE is treated as
     * the maximum size.
     */
    protected static final int MIN_SIZE = 0;
    protected static final int MAX_SIZE = 1;
    protected static final int PREF_SIZE = 2;
    
    
    /******
    ******* Static Methods
    ******/
    public static AbstractButton createIconButton(
        Class buttonClass,
        Icon icon
    ) {
        // Builds an icon-only button of the given class by reflection, so only the icon shows over
        // the glass: no border, fill or margins, centered, and sized to the icon for both
        // preferred and minimum size. If the class cannot be instantiated it prints the stack
        // trace and returns null; a class that is not an AbstractButton fails the cast instead.
        // The icon must be non-null because its size is read first.
        AbstractButton retVal = null;
        
        try {
            Dimension iconSize = new Dimension(
                icon.getIconWidth(),
                icon.getIconHeight()
            );
            
            retVal = (AbstractButton)buttonClass.newInstance();
            
            retVal.setOpaque(false);
            retVal.setHorizontalAlignment(SwingConstants.CENTER);
            retVal.setVerticalAlignment(SwingConstants.CENTER);
            retVal.setBorderPainted(false);
            retVal.setBorder(null);
            retVal.setContentAreaFilled(false);
            
            retVal.setIcon(icon);
            
            retVal.setPreferredSize(iconSize);
            retVal.setMinimumSize(iconSize);
            retVal.setIconTextGap(0);
            retVal.setMargin(new Insets(0,0,0,0));
        }
        catch (InstantiationException ie) {
            ie.printStackTrace();
        }
        catch (IllegalAccessException iacce) {
            iacce.printStackTrace();
        }
        
        return retVal;
    }
    
    
    /******
    ******* Constructors
    ******/
    public MOGlassButtonContainer(MOUIRealm realm) {
        super();
        
        _init(realm);
    }
    
    
    /******
    ******* Accessors
    ******/
    public MOUIRealm uiRealm() {
        return _realm;
    }
    
    
    /******
    ******* Overriding Views.JComponent
    ******/
    public void doLayout() {
        // Lays the children side by side across the inner width, each filling the full inner
        // height, with a divider-wide gap after every child but the last. The integer remainder
        // goes to the last child: width 200 with one-pixel insets, three children and 2-pixel
        // dividers reserves 2 + 4 = 6 and leaves 194, which gives 64 each plus 2 extra, so the
        // children sit at x 1, 67 and 133 with widths 64, 64 and 66.
        Dimension size = this.getSize();
        Insets insets = this.getInsets();
        Component[] components = this.getComponents();
        
        BufferedImage divider = this.dividerImage();
        int dividerWidth = divider.getWidth(null);
        
        BufferedImage leftSide = this.leftSideImage();
        int leftWidth = leftSide.getWidth(null);
        
        BufferedImage rightSide = this.rightSideImage();
        int rightWidth = rightSide.getWidth(null);
        
        //
        // Subtract the insets and divider widths from the overall width
        // to find the amount of space available
        //
        int compHeight = size.height - (insets.top + insets.bottom);
        int compWidth = 0;
        int extra = 0;
        int reservedWidth = (insets.left + insets.right);
        
        // With zero or one child no divider space is reserved; with zero children the loop below
        // places nothing.
        if (components.length > 1) {
            reservedWidth += (dividerWidth * (components.length - 1));
        }
        
        int workAreaWidth = (size.width - reservedWidth);
        compWidth = workAreaWidth;
        
        if (components.length > 1) {
            compWidth /= components.length;
            
            extra = workAreaWidth - (compWidth * components.length);
        }
        
        //
        // Lay the components out.
        //
        Point compLoc = new Point(insets.left, insets.top);
        
        for (int i = 0; i < components.length; i++) {
            if ((i + 1) == components.length) {
                compWidth += extra;
            }
            
            components[i].setBounds(
                compLoc.x,
                compLoc.y,
                compWidth,
                compHeight
            );
            
            compLoc.x += compWidth + dividerWidth;
        }
    }
    
    public Dimension getMinimumSize() {
        // An explicit size from setMinimumSize takes precedence; otherwise the size is recomputed
        // from the children on each call. A copy is returned so callers cannot alter the stored
        // value.
        if (_minSize == null) {
            return this.computeSizeOfType(MIN_SIZE);
        }
        
        return new Dimension(_minSize);
    }
    
    /**
     * Follows the same rule as getMinimumSize, but falls back to the PREF_SIZE computation with
     * its extra rules.
     */
    public Dimension getPreferredSize() {
        if (_prefSize == null) {
            return this.computeSizeOfType(PREF_SIZE);
        }
        
        return new Dimension(_prefSize);
    }
    
    /**
     * Detaches the repaint listener that addImpl attached, so a removed button no longer repaints
     * this container.
     */
    public void remove(int index) {
        Component comp = this.getComponent(index);
        
        if (abstractButtonClass().isInstance(comp)) {
            ((AbstractButton)comp).removeChangeListener(_changeListener);
        }
        
        super.remove(index);
    }
    
    /**
     * The argument is copied, so it must be non-null, and later changes to the caller's Dimension
     * do not affect this container.
     */
    public void setMinimumSize(Dimension size) {
        _minSize = new Dimension(size);
    }
    
    public void setPreferredSize(Dimension size) {
        _prefSize = new Dimension(size);
    }
    
    
    /******
    ******* Protected Methods
    ******/
    protected void clearButtonTexture() {
        // Forgets the cached bar so the next paint rebuilds it; the null texture alone is enough
        // to force that in getButtonTextureOfSize.
        _cachedTexture = null;
        _cachedTextureCompCount = 0;
        _cachedTextureSize = null;
    }
    
    /**
     * Bit i is set when child i is pressed or selected, so children 0 and 2 selected give binary
     * 101, value 5. The mask is a long shifted left once per child, so it becomes zero after the
     * 64th child, and children past that never affect the result.
     */
    protected long computeSelectedComponentMask() {
        long retVal = 0;
        Component[] comps = this.getComponents();
        long mask = 1;
        
        for (int i = 0; i < comps.length; i++) {
            if (this.isSelectedComponent(comps[i])) {
                retVal |= mask;
            }
            
            mask = (mask << 1);
        }
        
        return retVal;
    }
    
    protected Dimension computeSizeOfType(int sizeType) {
        // Width is child count times the widest child plus the dividers, and height is the tallest
        // child; the width is then raised to at least the left plus right cap widths, and the
        // insets are added. For PREF_SIZE each divider counts 2 pixels wider, each child counts as
        // at least as wide as the tallest height seen so far, and the result is made at least as
        // wide as it is tall. Example: three preferred sizes 10×20, 30×20 and 15×20 with 2-pixel
        // dividers give dividers 2 × 4 = 8 and widths raised to 20, 30, 20, so 8 + 3 × 30 = 98
        // before insets.
        Dimension retVal = new Dimension(0,0);
        Insets insets = this.getInsets();
        Component[] components = this.getComponents();
        int minWidth = 0;
        int minHeight = 0;
        int maxCompWidth = 0;
        
        //
        // Add widths of left side and right side
        //
        BufferedImage leftImage = this.leftSideImage();
        int leftWidth = leftImage.getWidth(null);
        
        minWidth += leftWidth;
        
        BufferedImage rightImage = this.rightSideImage();
        int rightWidth = rightImage.getWidth(null);
        
        minWidth += rightWidth;
        
        //
        // Determine the width of divider images
        //
        if (components.length > 1) {
            BufferedImage dividerImg = this.dividerImage();
            int dividerWidth = dividerImg.getWidth(null);
            
            if (sizeType == PREF_SIZE) {
                dividerWidth += 2;
            }
            
            retVal.width += ((components.length - 1) * dividerWidth);
        }
        
        //
        // Determine the maximum height and width required by any component,
        // then use the maximum width multiplied by the number of components
        //
        for (int i = 0; i < components.length; i++) {
            Dimension compSize;
            
            if (sizeType == PREF_SIZE) {
                compSize = components[i].getPreferredSize();
            }
            else if (sizeType == MIN_SIZE) {
                compSize = components[i].getMinimumSize();
            }
            else {
                compSize = components[i].getMaximumSize();
            }
            
            if (compSize.height > retVal.height) {
                retVal.height = compSize.height;
            }
            
            // The comparison uses the running maximum height, so each child is checked only
            // against the heights of itself and the children before it.
            if ((sizeType == PREF_SIZE) && (compSize.width < retVal.height)) {
                compSize.width = retVal.height;
            }
            
            if (compSize.width > maxCompWidth) {
                maxCompWidth = compSize.width;
            }
        }
        
        retVal.width += (components.length * maxCompWidth);
        
        if (retVal.width < minWidth) {
            retVal.width = minWidth;
        }
        
        if (retVal.height < minHeight) {
            retVal.height = minHeight;
        }
        
        if (sizeType == PREF_SIZE) {
            if (retVal.height > retVal.width) {
                retVal.width = retVal.height;
            }
        }
        
        retVal.width += (insets.left + insets.right);
        retVal.height += (insets.top + insets.bottom);
        
        return retVal;
    }
    
    protected BufferedImage dividerImage() {
        // The four image accessors share _imageLock, load each named image on first use and keep
        // it in its field from then on.
        synchronized(_imageLock) {
            if (_divider == null) {
                _divider =
                    resourceManager().getImageResourceWithName(
                        this,
                        "buttonDividerTexture"
                    );
            }
            
            return _divider;
        }
    }
    
    protected BufferedImage getButtonTextureOfSize(Dimension size) {
        int compCount = this.getComponentCount();
        //
        // Determine if we can reuse the old texture -- if the number of
        // texture components differs from the cached texture component
        // count, if the dimensions of the texture differ from what
        // was requested, or if the selection changed -- we have to
        // reallocate the texture
        //
        boolean newTextureFlag = ((_cachedTexture == null) ||
                                  (_cachedTextureCompCount != compCount) ||
                                  (!size.equals(_cachedTextureSize)) ||
                                  (_cachedTextureSelMask !=
                                   this.computeSelectedComponentMask()));
        
        // The bar is drawn at the left cap's height and scaled only at the end, so every position
        // below is in unscaled texture coordinates.
        if (newTextureFlag) {
            Insets insets = this.getInsets();
            GraphicsConfiguration gc = this.getGraphicsConfiguration();
            BufferedImage divider = this.dividerImage();
            BufferedImage ls = this.leftSideImage();
            BufferedImage rs = this.rightSideImage();
            BufferedImage interior = this.interiorImage();
            int dividerWidth = divider.getWidth(null);
            int lsWidth = ls.getWidth(null);
            int rsWidth = rs.getWidth(null);
            // rsx is where the right cap starts, flush with the right edge of the requested width.
            int rsx = size.width - rsWidth;
            int height = ls.getHeight(null);
            Component[] comps = this.getComponents();
            Rectangle selectionBounds = null;
            Rectangle bounds;
            long selMask = 0;
            long mask = 1;
            
            // BITMASK transparency keeps each pixel either fully opaque or fully transparent,
            // preserving the see-through parts of the cap images.
            _cachedTexture = gc.createCompatibleImage(
                size.width,
                height,
                Transparency.BITMASK
            );
            
            Graphics g = _cachedTexture.getGraphics();
            
            //
            // Start with the left- and right-hand sides of the button
            // background, and tile the interior between them
            //
            g.drawImage(ls, 0, 0, null);
            g.drawImage(rs, rsx, 0, null);
            
            // Draws the interior image at every pixel column between the caps, which tiles it when
            // the image is one pixel wide.
            for (int x = lsWidth; x < rsx; x++) {
                g.drawImage(interior, x, 0, null);
            }
            
            //
            // Add the dividers and process the components.
            //
            if (compCount > 1) {
                // Divider positions come from the children's current widths, starting at texture x
                // 0. This matches doLayout, which places the children from insets.left with
                // divider-wide gaps.
                int x = 0;
                
                for (int i = 0; i < (comps.length - 1); i++) {
                    x += comps[i].getSize().width;
                    g.drawImage(divider, x, 0, null);
                    x += dividerWidth;
                }
            }
            
            // Each selected child's layout bounds are shifted into texture coordinates and widened
            // to cover the divider on each inner side. Consecutive selected children then overlap
            // and merge into one rectangle. An unselected child ends the run, and the run is
            // recolored before a new one starts; the last open run is handled after the loop.
            for (int i = 0; i < comps.length; i++) {
                bounds = null;
                
                if (this.isSelectedComponent(comps[i])) {
                    bounds = comps[i].getBounds();
                    bounds.x -= insets.left;
                    bounds.y -= insets.top;
                    bounds.height = height;
                    
                    if (i > 0) {
                        bounds.x -= dividerWidth;
                        bounds.width += dividerWidth;
                    }
                    
                    if (i < (comps.length - 1)) {
                        bounds.width += dividerWidth;
                    }
                    
                    if (bounds.width > size.width) {
                        bounds.width = size.width;
                    }
                    
                    if (bounds.height > height) {
                        bounds.height = height;
                    }
                    
                    selMask |= mask;
                }
                
                // When no run is open, bounds (possibly null) becomes the open run; otherwise an
                // unselected or non-touching child falls to the else branch, which recolors the
                // open run and replaces it with bounds.
                if (selectionBounds == null) {
                    selectionBounds = bounds;
                }
                else if ((bounds != null) &&
                    bounds.intersects(selectionBounds)
                ) {
                    selectionBounds.add(bounds);
                }
                else {
                    //
                    // Create a new selection highlight for the last
                    // selection being pointed to
                    //
                    this.makeSelectedTextureInBounds(
                        _cachedTexture,
                        selectionBounds
                    );
                    
                    selectionBounds = bounds;
                }
                
                mask = (mask << 1);
            }
            
            if (selectionBounds != null) {
                this.makeSelectedTextureInBounds(_cachedTexture, selectionBounds);
            }
            
            // Stretches the bar to the requested height when that differs from the cap image
            // height; the width already matches.
            if (size.height != height) {
                _cachedTexture = this.getScaledImage(_cachedTexture, size);
            }
            
            // Records what this texture was built for so the next call can reuse it; selMask is
            // built the same way as computeSelectedComponentMask.
            _cachedTextureCompCount = compCount;
            _cachedTextureSize = new Dimension(size);
            _cachedTextureSelMask = selMask;
            
            // Each rebuild logs a running count to standard error.
            System.err.println(
                "MOGlassButtonContainer.getButtonTextureOfSize(): " +
                "Created texture " + _textureCount++
            );
        }
        
        return _cachedTexture;
    }
    
    protected BufferedImage getScaledImage(
        BufferedImage image,
        Dimension desiredSize
    ) {
        // Renders a smooth-scaled copy into a new compatible image of exactly the desired size;
        // the image passed in is not drawn on.
        GraphicsConfiguration gc = this.getGraphicsConfiguration();
        BufferedImage retVal 
            = gc.createCompatibleImage(desiredSize.width, desiredSize.height, Transparency.BITMASK);
        
        retVal.getGraphics().drawImage(
            image.getScaledInstance(
                desiredSize.width,
                desiredSize.height,
                BufferedImage.SCALE_SMOOTH
            ),
            0, 0, null
        );
        
        return retVal;
    }
    
    protected BufferedImage interiorImage() {
        synchronized(_imageLock) {
            if (_interior == null) {
                _interior =
                    resourceManager().getImageResourceWithName(
                        this,
                        "buttonInteriorTexture"
                    );
            }
            
            return _interior;
        }
    }
    
    /**
     * A JButton counts only while its model is pressed, so it highlights during a click. Other
     * buttons, such as toggle buttons, count while selected, and non-button children never count.
     */
    protected boolean isSelectedComponent(Component comp) {
        boolean retVal = false;
        
        if (abstractButtonClass().isInstance(comp)) {
            AbstractButton button = (AbstractButton)comp;
            
            if (jButtonClass().isInstance(button)) {
                retVal = button.getModel().isPressed();
            }
            else {
                retVal = button.isSelected();
            }
        }
        
        return retVal;
    }
    
    protected BufferedImage leftSideImage() {
        synchronized(_imageLock) {
            if (_leftSide == null) {
                _leftSide =
                    resourceManager().getImageResourceWithName(
                        this,
                        "buttonTextureLeft"
                    );
            }
            
            return _leftSide;
        }
    }
    
    protected void makeSelectedTextureInBounds(
        BufferedImage image,
        Rectangle bounds
    ) {
        // Recolors every pixel in bounds one row at a time: it converts the RGB to HSL in the 0..1
        // range, applies the profile's hue, saturation and lightness changes, and writes the
        // resulting RGB back. Bands after the first three, such as alpha, keep their values, so
        // the caps' transparency survives. bounds must lie within the raster.
        MOHSLAdjustment hslAdj =
            this.uiRealm().hostContext().colorProfile().
                selectedControlColorAdjustment();
        WritableRaster raster = image.getRaster();
        int minY = bounds.y;
        int maxY = bounds.y + (bounds.height - 1);
        int numBands = raster.getNumBands();
        int[] samples = null;
        Color xformColor = null;
        int lr = 0;
        int lg = 0;
        int lb = 0;
        
        for (int y = minY; y <= maxY; y++) {
            samples = raster.getPixels(bounds.x, y, bounds.width, 1, samples);
            
            for (int x = 0; x < bounds.width; x++) {
                int offset = (x * numBands);
                int r = samples[offset + RED];
                int g = samples[offset + GREEN];
                int b = samples[offset + BLUE];
                
                //
                // If this pixel is the same as the last, then reuse the transform
                //
                if ((xformColor == null) ||
                    (r != lr) ||
                    (g != lg) ||
                    (b != lb)
                ) {
                    float hsl[] = MOHSLColor.getHSLForRGB(
                        ((float)r)/255.0f,
                        ((float)g)/255.0f,
                        ((float)b)/255.0f
                    );
                    
                    xformColor = 
                        MOHSLColor.newHSLColor(
                            hslAdj.hueChange().applyChangeToValue(hsl[0]),
                            hslAdj.saturationChange().applyChangeToValue(hsl[1]),
                            hslAdj.lightnessChange().applyChangeToValue(hsl[2]),
                            1.0f
                        );
                    
                    lr = r;
                    lg = g;
                    lb = b;
                }
                
                samples[offset + RED] = xformColor.getRed();
                samples[offset + GREEN] = xformColor.getGreen();
                samples[offset + BLUE] = xformColor.getBlue();
            }
            
            raster.setPixels(bounds.x, y, bounds.width, 1, samples);
        }
    }
    
    /**
     * Source of all four texture images, reached through the realm passed to the constructor.
     */
    protected MOResourceManager resourceManager() {
        return this.uiRealm().resourceManager();
    }
    
    protected BufferedImage rightSideImage() {
        synchronized(_imageLock) {
            if (_rightSide == null) {
                _rightSide =
                    resourceManager().getImageResourceWithName(
                        this,
                        "buttonTextureRight"
                    );
            }
            
            return _rightSide;
        }
    }
    
    
    /******
    ******* Overriding Views.Container
    ******/
    protected void addImpl(Component comp, Object constraints, int index) {
        // Each button child gets the shared listener so presses and selection changes repaint the
        // bar. The listener must exist before any child is added, which _init ensures during
        // construction.
        super.addImpl(comp, constraints, index);
        
        if (abstractButtonClass().isInstance(comp)) {
            ((AbstractButton)comp).addChangeListener(_changeListener);
        }
    }
    
    
    /******
    ******* Overriding Views.JComponent
    ******/
    protected void paintComponent(Graphics g) {
        // The bar covers only the area inside the border insets, and nothing is painted when that
        // area is empty.
        Dimension size = this.getSize();
        Insets insets = this.getInsets();
        
        size.width -= (insets.left + insets.right);
        size.height -= (insets.top + insets.bottom);
        
        if ((size.width > 0) && (size.height > 0)) {
            Image texture = this.getButtonTextureOfSize(size);
            
            if (texture != null) {
                g.drawImage(texture, insets.left, insets.top, null);
            }
        }
    }
    
    
    /******
    ******* Private Methods
    ******/
    private class _MOBTChangeListener implements ChangeListener {
        /**
         * A repaint is enough because getButtonTextureOfSize compares the selection mask and
         * rebuilds the texture when a button's state has changed.
         */
        public void stateChanged(ChangeEvent ce) {
            MOGlassButtonContainer.this.repaint();
        }
    }
    
    
    private void _init(MOUIRealm realm) {
        _changeListener = new _MOBTChangeListener();
        
        _realm = realm;
        
        // A one-pixel gray line border, which also supplies the one-pixel insets that layout,
        // sizing and painting subtract.
        this.setBorder(new LineBorder(new Color(102,102,102)));
        this.setFocusable(false);
        this.setDoubleBuffered(false);
    }
    
    
    
    /******
    ******* Instance Variables
    ******/
    private _MOBTChangeListener _changeListener;
    
    private MOUIRealm _realm;
    
    private Dimension _minSize;
    private Dimension _prefSize;
    
    /**
     * Guards the lazy loading of the four images below.
     */
    private Object _imageLock = new Object();
    
    //
    // The size of the required texture is defined by the
    // following:
    //
    // 1. Size of component
    // 2. Number of components in the container
    // 3. Whether or not components are selected
    //    at this time.
    //
    private BufferedImage _cachedTexture;
    private int _cachedTextureCompCount;
    /**
     * Selection mask the cached texture was drawn for, compared against
     * computeSelectedComponentMask.
     */
    private long _cachedTextureSelMask;
    private Dimension _cachedTextureSize;
       
    private BufferedImage _divider;
    private BufferedImage _interior;
    private BufferedImage _leftSide;
    private BufferedImage _rightSide;
    
    private int[] _rgbOffsets = new int[3];
    
    private int _textureCount = 0;

    static Class classForName(String p0) {
        // Turns a missing class into an unchecked NoClassDefFoundError that keeps the lookup
        // failure as its cause.
        try {
            return java.lang.Class.forName(p0);
        }
        catch (java.lang.ClassNotFoundException classNotFoundException) {
            throw (java.lang.NoClassDefFoundError)
                new java.lang.NoClassDefFoundError().initCause(
                    classNotFoundException
                );
        }
    } //- classForName
    
    static Class abstractButtonClass;
    
    /**
     * Looks the class up on the first call and caches it in the static field.
     */
    static Class abstractButtonClass() {
        return (abstractButtonClass != null)
            ? abstractButtonClass
            : (abstractButtonClass =
                MOGlassButtonContainer.classForName(
                    "javax.swing.AbstractButton"
                )
            );
    } //- abstractButtonClass
    
    static Class jButtonClass;
    
    /**
     * Same lazy caching for JButton, which isSelectedComponent uses to decide between pressed and
     * selected.
     */
    static Class jButtonClass() {
        return (jButtonClass != null)
            ? jButtonClass
            : (jButtonClass =
                MOGlassButtonContainer.classForName(
                    "javax.swing.JButton"
                )
            );
    } //- jButtonClass
    
}
