package com.dalnefen.merlin.client.imagetools;

import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/*
 * This class creates a custom view for displaying a detailed image with parameters
 * for image scale, rotation, and translation
 */
public class MOMCImageDetailView extends JPanel implements Scrollable, MOMCImageOverlayInterface.ImagePropertiesInterface {

    //a private static transform attribute for the identity transform
    private static final AffineTransform _IDENTITY_TRANSFORM = new AffineTransform();

    //A constant AffineTransform object for a transform that doesn't do anything
    private static final AffineTransform _NO_TRANSFORM = new AffineTransform();

    //Constants for property names
    public static final String IMAGE_PROPERTY = "image";
    /**
     * These names are passed to firePropertyChange by the matching setters, so listeners must
     * register with exactly these strings.
     */
    public static final String SCALE_PROPERTY = "scale";
    public static final String OVERLAY_COMPONENT_PROPERTY = "overlayComponent";
    public static final String ANGLE_OF_ROTATION_PROPERTY = "angleOfRotation";
    public static final String ORIGIN_OF_ROTATION_PROPERTY = "originOfRotation";

    //A private Component instance variable for the component that overlays the image
    private Component _overlayComp;

    //An private instance variable that stores a reference to the image which is stored
    // in this view
    private Image _image;

    //A private instance variable for the scale factor
    private float _scaleFactor = 1f;

    //A private boolean instance variable that tells the detail view to set the scale factor
    //to fit the entire image into its view bounds.  This value is initially set to false
    private boolean _shouldAutoScale;

    //A private double instance variable for the rotation angle of the image (in radians)
    //By default, there is no rotation angle
    private double _rotationRadians = 0.0;

    //A private MOMCProportionPoint instance variable for the origin of rotation point.
    //This is set using a setAngleOfRotation call
    private MOMCProportionPoint _rotationOrigin;

    //An private instance variable for an AffineTransform that is used to generate the
    //transformed image
    private AffineTransform _transform;

    //A private instance variable for the bounds of the transformed rectangle
    private Rectangle _transformedBounds;

    //A private instance variable for an AffineTransform that is used in rendering the image.  This extends
    //the 'transform' field to include the translation offset so that it can be applied as a single operation
    //when using 'drawImage'
    private AffineTransform _translatedTransform;

    /**
     * Default constructor for this class (called when instantiating this class in code)
     */
    public MOMCImageDetailView() {
        //Initialize the view and related elements
        _init();
    }

    /**
     * Returns the Image object currently loaded into the detail view
     *
     * @return The Image instance variable that is loaded into the imageDetailView
     */
    public Image getImage() {
        // This may be null; getImageNaturalSize then reports 0x0.
        return this._image;
    }

    /**
     * Loads an image into the detail view panel.  The image data is then rendered into the view.
     *
     * @param image The image that will be loaded into the image detail view
     */
    public void setImage(Image image) {
        // The check uses reference identity, so setting the same Image object again fires no event
        // and keeps the cached transforms.
        if (image != this._image) {
            Image old = this._image;
            // The cache has to be cleared before the image is swapped, because the transformed
            // bounds depend on the image's natural size.
            this.clearTransformCache();
            this._image = image;
            firePropertyChange(IMAGE_PROPERTY, old, image);
            invalidate();
            revalidate();
        }
    }

    /**
     * Replaces the current image data that is loaded into the image detail view with data contained in the image
     * parameter.  Unlike setImage:, this does not update the bounds or size of the component based on the new image
     * data.  This is used for cases when the image data has identical dimensions as the current image, but the data
     * is different.
     *
     * @param image The new image data to set to the image detail view's image
     */
    public void updateImageInPlace(Image image) {
        // No property change fires and the caches are not cleared, so this is only correct when
        // the new image has the same width and height as the old one.
        this._image = image;

        //Only repaint; no layout or cache changes are needed for same-sized image data
        repaint();
    }

    /**
     * Gets the value of the scale factor (the amount of magnification applied to the image, i.e. 1.0 = 1:1 pixels,
     * 0.5 is 1/2 size, 2.0 is 2X size)
     *
     * @return the magnification scale of the image
     */
    public float getScale() {
        // The scale defaults to 1 and is a float, so every size derived from it is truncated to
        // whole pixels.
        return this._scaleFactor;
    }

    /**
     * <p/>
     * Sets the scale factor for the view.  A magnification of 0.5 reduces the size of the image (i.e. for 1/2 size).
     * 2.0 would be a 2X zoom.
     *
     * @param scale The magnification scale to apply to the image
     */
    public void setScale(float scale) {
        // An unchanged scale fires no event and keeps the caches.
        if (scale != this._scaleFactor) {
            float old = this._scaleFactor;
            // The transform depends on the scale, so every cache has to be dropped before the new
            // value is stored.
            this.clearTransformCache();
            this._scaleFactor = scale;
            firePropertyChange(SCALE_PROPERTY, old, scale);
            invalidate();
            revalidate();
        }
    }

    /**
     * Returns true if the detail view will automatically adjust the scale factor to display the entire image within
     * the interior bounds of the detail view, else returns FALSE
     *
     * @return If the detail view automatically scales its image to fully display the image (within the detail view's
     *         interior bounds) it returns TRUE.  Returns false if it does not automatically scale the image
     */
    public boolean getAutomaticallyScalesToFitBounds() {
        // The flag starts as false.
        return this._shouldAutoScale;
    }

    /**
     * Sets whether the detail view will automatically set its scale factor to fit the entire image to the fill the
     * bounds
     *
     * @param flag If TRUE, sets the detail view to automatically scale its image to fully display the image within the
     *             detail view's interior bounds.  If FALSE, then the detail view will not automatically scale the image
     */
    public void setAutomaticallyScalesToFitBounds(boolean flag) {
        // Turning auto scaling off keeps the last fitted scale; it does not reset the scale to 1.
        if (flag != this._shouldAutoScale) {
            this._shouldAutoScale = flag;

            //If we are auto-scaling, then we need to make sure we use the proper scale factor for the current
            // bounds, so calculate this
            if (flag) {
                //Get a scale factor based on the current interior bounds
                setScaleToFitBounds(getInteriorBounds());
            }
        }
    }

    /**
     * This is the getter for the rotation of the image in the detail view panel.
     *
     * @return The image rotation radians (as a double)
     */
    public double getAngleOfRotation() {
        // The angle is in radians, and a positive angle turns the image clockwise in screen
        // coordinates.
        return this._rotationRadians;
    }

    /**
     * This returns the origin of rotation point in terms of a MOMCProportionPoint (proportion of the width and height
     * of the image).  The default value for a nil rotaiton origin is the point (0.5, 0.5)
     *
     * @return If the origin of rotation is nil, returns the default point (0.5, 0.5) as a MOMCProportionPoint instance,
     *         otherwise it returns the set of the rotation origin
     */
    public MOMCProportionPoint getOriginOfRotation() {
        //Since a nil value for rotation origin is actually the (0.5, 0.5) proportion point, we need to
        // initialize the rotation origin point if it is missing
        if (this._rotationOrigin == null)
            this._rotationOrigin = new MOMCProportionPoint(0.5, 0.5);

        // A null origin is replaced lazily with the centre (0.5, 0.5), so this method never
        // returns null.
        return this._rotationOrigin;
    }

    /**
     * Returns the position of the rotation origin point (as a Point2D in pixels) in the detail view's local coordinates
     * if the image were to be rotated by the given angle (the input argument)
     *
     * @param angle
     * @return A Point2D instance that contains the coordinates of the rotation origin as a Point2D relative to the
     *         detail view's local coordinates
     */
    public Point2D getOriginOfRotationPointForAngle(double angle) {

        //This is a two step process.  First we get the translated offset point and the transformed origin of
        // rotation.  Then, to find the actual offset point,
        //we combine them with the offset of the transformed origin from the transformed bounds' origin.

        //Initialize a transformed point
        Point2D.Double newOrigin = new Point2D.Double(0, 0);

        //Get the translation offset point
        Point2D translation = getTranslationOffset(angle);

        //Get the transformed origin of rotation
        Point2D rotOrigin = getTransformedOriginOfRotation(angle);

        //Get the untranslated viewport (letting the view make its preferredSize based on the location of its
        // translatedTransform, but without moving the viewport off the 0,0 origin)
        Rectangle2D rotBounds = getTransformedBounds();


        // The rotBounds.getX() terms cancel out, so the result is the translation offset plus the
        // rotated rotation origin.
        newOrigin.x = rotBounds.getX() + translation.getX() + (rotOrigin.getX() - rotBounds.getX());
        newOrigin.y = rotBounds.getY() + translation.getY() + (rotOrigin.getY() - rotBounds.getY());

        //Return the transformed point, so the newOrigin point should be at this point
        return newOrigin;
    }

    /**
     * Rotation methods
     * This method rotates the image by the specified angle.  The rotation occurs around the center of the image. This
     * just calls setAngleOfRotation with the origin set to nil, so we know to use the center point as the
     * rotation origin
     *
     * @param radians
     */
    public void setAngleOfRotation(double radians) {
        // A null origin means the centre of the image.
        this.setAngleOfRotation(radians, null);
    }

    /**
     * Rotation methods
     * This method rotates the image by the specified angle, and around the rotation origin.  The rotation origin
     * describes the origin of rotation based on the width/height as proportions (i.e. the point 0.5, 0.5
     * is the center of the image, which is also used when the origin is nil).  A value of (0, 0) means that the
     * rotation is around the upper-left, and a value of (1, 1) is around the lower-right
     *
     * @param radians
     * @param originOfRotation The point in terms of proportion of width/height about which the image rotates
     */
    public void setAngleOfRotation(double radians, MOMCProportionPoint originOfRotation) {
        //If the input originOfRotation is nil, then we use the default center of rotation
        if (originOfRotation == null)
            originOfRotation = new MOMCProportionPoint(0.5, 0.5);

        // The first time this runs the stored origin is null, so the change branch always
        // executes, even when the angle is 0.
        if ((radians != this._rotationRadians) || (this._rotationOrigin == null) ||
                (!this._rotationOrigin.equals(originOfRotation))) {
            // The old values are kept so the events report what was there before the change.
            double old = this._rotationRadians;
            MOMCProportionPoint oldOrigin = this._rotationOrigin;
            // Both the transform and the bounds depend on the angle, so the caches are cleared
            // before the new angle is stored.
            this.clearTransformCache();

            this._rotationRadians = radians;
            this._rotationOrigin = originOfRotation;

            //Fire property changes for the angleOfRotation, and the originOfRotation
            firePropertyChange(ANGLE_OF_ROTATION_PROPERTY, old, radians);
            // The old origin may be null on the first call.
            firePropertyChange(ORIGIN_OF_ROTATION_PROPERTY, oldOrigin, originOfRotation);
            invalidate();
            revalidate();
        }
    }

    /**
     * This is the getter for the overlayComponent
     *
     * @return The component that is overlaying the image in the panel
     */
    public Component getOverlayComponent() {
        // This returns null when no overlay has been set.
        return this._overlayComp;
    }

    /**
     * Sets the component for overlay information on the panel (i.e. Grid values, cropbox, etc)
     *
     * @param comp The component that is overlaying the image in the panel
     */
    public void setOverlayComponent(Component comp) {
        // The old overlay is removed from the panel before the new one is added, so the panel
        // holds at most one overlay child.
        if (comp != this._overlayComp) {
            //If we are adding a component, first remove the current overlay component
            if (this._overlayComp != null)
                remove(this._overlayComp);

            Object old = this._overlayComp;
            this._overlayComp = comp;

            //Add the new component, if the input comp is not nil
            if (comp != null)
                add(this._overlayComp);

            firePropertyChange(OVERLAY_COMPONENT_PROPERTY, old, comp);
            invalidate();
            revalidate();
        }
    }


    /**
     * Scrolling methods.  Implementation of the Scrollable interface
     */

    /**
     * Returns the preferred size of this panel.
     *
     * @return This returns the preferredSize of this view
     */
    public Dimension getPreferredScrollableViewportSize() {
        // The viewport is sized to the full preferred size, which is the rotated image bounds plus
        // the insets.
        return getPreferredSize();
    }

    /**
     * Computes how much we want to scroll without actually scrolling.  For the most part, the details view will cause
     * only block scroll, but we can do a little more control over scrolling by reporting partial block increments
     * based on what is still hidden in the view.
     *
     * @param visibleRect The currently visible region of this view
     * @param orientation If the scroll is vertical or horizontal (the constants SwingConstants.VERTICAL and
     *                    SwingConstants.HORIZONTAL are used)
     * @param direction   Determines the direction to scroll.  If negative, we are scrolling toward the
     *                    beginning/top of the view, if positive we are scrolling toward the end/bottom of the view
     * @return The amount to scroll based on a computation of the hidden bounds and the direction
     */
    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        //Get the current size of the view
        Dimension size = this.getSize();

        // For a backward scroll, the step is a full visible length if that much is hidden above,
        // or else whatever remains. For example, an offset of 150 with a visible length of 100
        // gives 100, and an offset of 40 gives 40.
        int visibleOffset;
        int visibleLen;
        int actualLen;

        // A negative direction means scrolling toward the top or the left.
        if (direction < 0) {

            if (orientation == SwingConstants.VERTICAL) {
                visibleOffset = visibleRect.y;
                visibleLen = visibleRect.height;
                actualLen = size.height;
            }
            else {
                visibleOffset = visibleRect.x;
                visibleLen = visibleRect.width;
                actualLen = size.width;
            }

            // actualLen is not used in this branch; only the hidden part before the viewport
            // matters here.
            if (visibleOffset >= visibleLen)
                return visibleLen;

            return visibleOffset;
        }
        else {
            // For a forward scroll, the step is a full visible length if another full page fits
            // after the visible end, or else only the remainder up to the end of the view. For
            // example, with a visible length of 100 and a view of 450: an offset of 200 gives 100,
            // and an offset of 300 gives 50.
            int max;

            if (orientation == SwingConstants.VERTICAL) {
                visibleOffset = visibleRect.y;
                visibleLen = visibleRect.height;
                actualLen = size.height;
            }
            else {
                visibleOffset = visibleRect.x;
                visibleLen = visibleRect.width;
                actualLen = size.width;
            }

            // The check asks whether a full page still fits after max, the end of the current
            // view.
            if (((max = visibleOffset + visibleLen) + visibleLen) <= actualLen)
                return visibleLen;

            // This is the hidden distance past the visible end; it can be 0 when the view is
            // already at the end.
            return actualLen - max;
        }
    }

    /**
     * Notifies this Scrollable view whether or not it should fill any parent relative to its vertical size.  In this
     * view, we let the parent's JPanel handle the actuall scrolling upon determining if the image's height will be less
     * than the bounds of the scroll pane
     *
     * @return If the preferred height of this view is less than the parent's height, then we
     *         return true, else return false
     */
    public boolean getScrollableTracksViewportHeight() {
        // Tracking the viewport only while the image is smaller than the parent stretches the view
        // to fill it, so centring works; a larger image makes the view scroll instead.
        boolean retVal = false;
        Dimension prefSize = getPreferredSize();
        // With no parent yet, the view never tracks the viewport height.
        Component parent = getParent();
        if (parent != null) {
            Dimension parentSize = parent.getSize();
            retVal = retVal || (prefSize.height < parentSize.height);
        }
        return retVal;
    }

    /**
     * Notifies this Scrollable view whether or not it should fill any parent relative to its horizontal size.  In this
     * view, we let the parent's JPanel handle the actuall scrolling upon determining if the image's width will be less
     * than the bounds of the scroll pane
     *
     * @return If the preferred width of this view is less than the parent's width, then we return
     *         true, else return false
     */
    public boolean getScrollableTracksViewportWidth() {
        // This is the same rule as the height check, applied to widths.
        boolean retVal = false;
        Dimension prefSize = getPreferredSize();
        Component parent = getParent();
        if (parent != null) {
            Dimension parentSize = parent.getSize();
            retVal = retVal || (prefSize.width < parentSize.width);
        }
        return retVal;
    }

    /**
     * Returns the unit scroll increment for this view.  Always returns 10
     *
     * @param visibleRect
     * @param orientation
     * @param direction
     * @return the constant 10
     */
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        // A fixed 10 pixel step is used for every orientation and direction.
        return 10;
    }

    /**
     * This method is used to perform internal layout.  This overridden method extends the parent's layout in order to
     * update the translated transform and bounds of the overlay component.
     */
    public void doLayout() {
        // The super call has to run first so that the size is current before the fit scale and the
        // overlay bounds are computed from getWidth and getHeight.
        super.doLayout();

        // Auto fit may change the scale, which clears the transform caches, so it has to run
        // before the overlay reads the transform.
        if (getAutomaticallyScalesToFitBounds())
            setScaleToFitBounds(getInteriorBounds());

        //Nil out the translated transform (just to ensure we update the transform upon
        // a layout call
        this._translatedTransform = null;

        //Update the overlay component (if not nil)
        Component comp = getOverlayComponent();
        // The overlay is laid out and told about the image on every layout call, so it always
        // follows the image's transform.
        if (comp != null) {
            //Place the overlay over the interior bounds of the detail view
            Rectangle interiorBounds = getInteriorBounds();
            // The return value is ignored; the call only makes sure the transformed bounds cache
            // is filled.
            getRotatedBounds();
            comp.setBounds(interiorBounds.x, interiorBounds.y, interiorBounds.width, interiorBounds.height);

            if (comp instanceof MOMCImageOverlayInterface) {
                //Cache off the translated transform
                AffineTransform t = getTranslationTransform();

                //Call overlayingImageOfSize in order to load information about the image into the overlay model,
                //and then allow the model to pass this on to the overlay component
                ((MOMCImageOverlayInterface)comp).overlayingImageOfSize(getImageNaturalSize(), getScale(), t, this);
            }
        }
        // A repaint is needed because the transform may have changed even when the bounds did not.
        repaint();
    }

    /**
     * Returns the preferred size of the detail view.  If an image is currently used in this detail view, and there is
     * no preferredSize override, then we calculate and return the size of the rotated bounds of the image plus insets
     *
     * @return The preferred Dimension to use for this view
     */
    public Dimension getPreferredSize() {

        //If there is no image, then we can just call super
        Image image = getImage();

        //Also, if the preferredSize is set, we just return the super implementation
        if ((image != null) && (!isPreferredSizeSet())) {
            // The size is taken from the rotated bounds, which are made symmetric about the scaled
            // image, so the view can hold the image at any rotation about its origin.
            Rectangle rect = getRotatedBounds();
            Dimension retVal = rect.getSize();
            Insets insets = getInsets();
            retVal.width += insets.left + insets.right;
            retVal.height += insets.top + insets.bottom;
            return retVal;
        }
        else //No image, or the preferredSize is set manually, so we just call preferredSize on the superclass
            return super.getPreferredSize();
    }


    /**
     * Private instance methods
     * This clears all transform caches, which signals that the transform must be recomputed.  In this
     * implementation., the internal tranform, transformed bounds, and the translated transform are set to
     * nil
     */
    protected void clearTransformCache() {
        // Setting these to null makes each getter rebuild its value on the next read; every change
        // to the scale, angle, origin or image has to call this.
        this._transform = null;
        this._transformedBounds = null;
        this._translatedTransform = null;
    }

    //This sets up the style for the imageDetailView (it registers this component with the
    // style sheet, which tells the presentation to look in the style sheet for styling
    // information
    protected void configureStyle() {
        // A style failure is only printed, so the view is still created, just without that style.
        try {
            //Get the style for this panel, and register it with the style.  This tells the PresentationManager
            //to use the data in the style object attached to this panel for styling.
            MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("panel.imageview");
            style.addComponent(this);
        }
        catch (MOStyleException se) {
            //Just print the stack trace (informative only)
            se.printStackTrace();
        }
    }

    /**
     * Get the natural size of the image.
     */
    protected Dimension getImageNaturalSize() {
        // A null image gives 0x0. The AWT getWidth and getHeight can return -1 while an image is
        // still loading.
        Dimension retVal = new Dimension(0, 0);
        Image image = getImage();

        //Use the width and height of the image if it is not nil
        if (image != null) {
            retVal.width = image.getWidth(null);
            retVal.height = image.getHeight(null);
        }

        return retVal;
    }

    /**
     * Get the width/height of the image at the scaled proportion.
     */
    protected Dimension getImageScaledSize() {
        // Multiplying by the float scale truncates the result, e.g. a width of 101 at 0.5 gives
        // 50.
        Dimension retVal = getImageNaturalSize();
        float scale = getScale();
        retVal.width *= scale;
        retVal.height *= scale;
        return retVal;
    }

    /**
     * Returns the "interior bounds" of this component, i.e. its bounds less its left/right and top/bottom insets.
     * The origin is the top-left inset corner of the view.
     *
     * @return The current interior bounds for this detail view component
     */
    protected Rectangle getInteriorBounds() {
        // The width and height can go negative when the insets are larger than the component, for
        // example before the first layout.
        Rectangle retVal = new Rectangle(0, 0, getWidth(), getHeight());
        Insets insets = getInsets();
        retVal.x = insets.left;
        retVal.y = insets.top;
        retVal.width -= insets.left + insets.right;
        retVal.height -= insets.top + insets.bottom;
        return retVal;
    }

    /**
     * Creates and returns a bounding rectangle for the image based on the current _rotationRadians value in this
     * detail view.  The width/height is based on the current scale factor
     *
     * @return A Rectangle instance with origin (upper-left) based on the translated linear transform for the
     *         rotatedTransform, and the width/height based on the rotated bounding rectangle
     */
    protected Rectangle getRotatedBounds() {
        //get the transformed bounds, so we can translate the point correctly for the rotation
        Rectangle transformedBounds = new Rectangle(getTransformedBounds());

        //Get the transformed origin of rotation so that we can adjust the rotated image's
        //position accordingly (i.e. the rotation origin translates along with the image)
        Point scaledRotationOrigin = getTransformedOriginOfRotation(0);
        // The difference between the unrotated and rotated origin shifts the bounds so that the
        // rotation origin stays fixed in place.
        Point transRotateOrigin = getTransformedOriginOfRotation(getAngleOfRotation());
        transformedBounds.x += scaledRotationOrigin.x - transRotateOrigin.x;
        transformedBounds.y += scaledRotationOrigin.y - transRotateOrigin.y;

        //Get the scaled size of the image
        Dimension scaledSize = getImageScaledSize();

        //Compare how far the rotated bounds extend beyond the scaled image on the near and the far edge
        //of each dimension, and size the bounds symmetrically around the scaled image using the larger
        //of the two margins so the rotated image stays centered
        int nearMarginExtra = 0 - transformedBounds.x;
        // nearMarginExtra is how far the bounds reach left of 0, and farMarginExtra is how far
        // they reach past the scaled width. The larger of the two is mirrored onto the other side.
        int farMarginExtra = (int)(transformedBounds.getMaxX() - scaledSize.width);

        if (nearMarginExtra > farMarginExtra) {
            transformedBounds.width = nearMarginExtra + scaledSize.width - transformedBounds.x;
        }
        else {
            // Mirroring puts the left edge at minus the far margin, so both sides stick out
            // equally, e.g. a far margin of 30 on a width of 200 gives x = -30 and width = 260.
            transformedBounds.x = 0 - farMarginExtra;
            transformedBounds.width = (farMarginExtra + scaledSize.width) - transformedBounds.x;
        }

        //Get the Y margin values
        nearMarginExtra = 0 - transformedBounds.y;
        // This applies the same mirroring to the vertical axis.
        farMarginExtra = (int)(transformedBounds.getMaxY() - scaledSize.height);

        if (nearMarginExtra > farMarginExtra) {
            transformedBounds.height = nearMarginExtra + scaledSize.height - transformedBounds.y;
        }
        else {
            transformedBounds.y = 0 - farMarginExtra;
            transformedBounds.height = (farMarginExtra + scaledSize.height) - transformedBounds.y;
        }

        //Return the resulting transformed bounds.
        return transformedBounds;
    }

    /**
     * Returns a transformed bounds rect based on the natural image size and this detail panel's linear transform.  The
     * result is cached in _transformedBounds and only recalculated when the cache has been cleared.
     *
     * @return The bounds of the natural image size after applying the scale/rotation transform
     */
    protected Rectangle getTransformedBounds() {
        // The cache stays valid until clearTransformCache runs; a new image, scale, angle or
        // origin clears it.
        if (this._transformedBounds == null) {
            Dimension natSize = getImageNaturalSize();

            //In order to get the transformed bounds, we apply the transform (which scales and rotates the
            //image size based on the current scaling factor and angle)
            Rectangle imageShape = new Rectangle(0, 0, natSize.width, natSize.height);

            //Get the translated/rotated viewport (letting the view make its preferredSize based on
            //the location of its translatedTransform, but without moving the viewport off the
            //0,0 origin
            Rectangle transformedBounds = getTransform().createTransformedShape(imageShape).getBounds();
            // The bounds come from the scale and rotation only, with no translation. For a rotated
            // image the x and y can be negative.
            this._transformedBounds = transformedBounds;
        }
        return this._transformedBounds;
    }

    /**
     * Returns the origin of rotation in pixels of the scaled image, rotated by angleOfRotation around the image's
     * upper-left corner.  With an angle of 0 this is simply the proportional origin of rotation applied to the
     * scaled image size.
     *
     * @param angleOfRotation The angle to use for rotating the content (in radians).
     * @return Returns the origin of rotation as a Point based on the scaled image and the given angle of rotation
     */
    protected Point getTransformedOriginOfRotation(double angleOfRotation) {
        //Before computing for the transformed point, we need to scale the proportion-based rotation
        //origin value to one based on the width/height of the scaled image
        Dimension scaledImgSize = getImageScaledSize();

        //Get the rotation origin point as a ratio of the width/height, then multiply
        //by width/height of the scaled image size to get a point in pixels
        MOMCProportionPoint originProp = getOriginOfRotation();
        // Integer points mean that every origin computed here is truncated to whole pixels.
        Point retVal;
        double piOver2 = Math.PI / 2;
        // This origin is in scaled pixels measured from the image's top-left corner, e.g. (0.5,
        // 0.5) on a 200x100 scaled image gives (100, 50).
        Point rotatedOrigin = new Point((int)(originProp.getXProportion() * scaledImgSize.width),
                (int)(originProp.getYProportion() * scaledImgSize.height));

        //To compute this new position, we treat the point as a vector from the origin, and
        //we rotate a set radius distance away from the origin.
        if (angleOfRotation != 0) {
            //Get the radius from the upper-left corner of the unrotated image
            double radius = Math.sqrt(rotatedOrigin.x * rotatedOrigin.x + rotatedOrigin.y * rotatedOrigin.y);

            //Get the orientation angle of the transformedOrigin point
            double originInitialAngle;

            //If the rotation point's x is zero, the arctangent is undefined, so in this
            //case we just set the angle to 90 degrees clockwise from right to down
            if (rotatedOrigin.x == 0) {
                // Only x == 0 needs special handling; an origin of (0, 0) then has radius 0 and
                // maps to (0, 0) anyway.
                originInitialAngle = piOver2;
            }
            else {
                // atan, not atan2, is used, so a negative x would fall in the wrong quadrant.
                // Origin proportions in 0..1 keep x and y non-negative.
                originInitialAngle = Math.atan((float)rotatedOrigin.y / (float)rotatedOrigin.x);
            }

            //the rotatedAngle is the origin's orientation from the left/right plane of the image
            //plus the angle of rotation (rotates clockwise as angle increases) for the image
            double rotatedAngle = originInitialAngle + angleOfRotation;

            //Now that we have the angle of the transformed point, we just retrieve the transformed
            //point using cos and sin
            retVal = new Point(0, 0);
            // Rotating about the top-left corner matches Java's getRotateInstance, which also
            // turns about (0, 0).
            retVal.x = (int)(radius * Math.cos(rotatedAngle));
            retVal.y = (int)(radius * Math.sin(rotatedAngle));
        }
        else
            //There is no rotation, the untransformed/scaled rotation point is good
            retVal = rotatedOrigin;

        return retVal;
    }

    /**
     * Returns the point needed to translate the rotated scaled image so that it is centered in the interior bounds
     * of the detail view, corrected by the shift of the rotation origin caused by the rotation.  This point is in
     * pixels.
     *
     * @param angleOfRotation The angle to use for rotating the content (in radians)
     * @return The origin for this component, as the point where the origin (0, 0) is located
     */
    protected Point getTranslationOffset(double angleOfRotation) {

        //Get the rotated offset so we know how to adjust the position for the rotated image
        //use either the actual rotation value, or just zero to get the default rotation
        //so we get the difference between the two as the rotation angle in the equation
        Rectangle innerBounds = getInteriorBounds();
        // The rotated origin is subtracted and the unrotated one added, so the rotation origin
        // sits at the same point it would occupy with no rotation.
        Point rotateOrigin = getTransformedOriginOfRotation(angleOfRotation);
        Dimension scaledSize = getImageScaledSize();
        Point scaledOrigin = getTransformedOriginOfRotation(0.0);
        Point origin = new Point(0, 0);

        // The scaled image is centred in the interior, e.g. an interior of 0..400 and a width of
        // 200 gives an x of 100 before the rotation correction.
        origin.x = (innerBounds.x + (innerBounds.width / 2)) - (scaledSize.width / 2) +
                scaledOrigin.x - rotateOrigin.x;

        origin.y = (innerBounds.y + (innerBounds.height / 2)) - (scaledSize.height / 2) +
                scaledOrigin.y - rotateOrigin.y;

        return origin;
    }

    /**
     * This method creates and returns an AffineTransform Object that includes the linear transform operations (i.e.
     * scaling) and offset to position the Image to the center of the view's rectangle.
     *
     * @return An AffineTransform Object that is used for transformation to place the image at the center of the
     *         viewable bounds of the view.
     */
    protected AffineTransform getTranslationTransform() {
        // Translating first and then concatenating the linear transform means points are scaled
        // and rotated first, then moved by the offset.
        if (this._translatedTransform == null) {
            Point origin = getTranslationOffset(getAngleOfRotation());

            //Set up the AffineTransform using the linear transform and the origin point calculated above
            this._translatedTransform = AffineTransform.getTranslateInstance(origin.x, origin.y);

            //concatenate the transform to get the uncropped image
            this._translatedTransform.concatenate(getTransform());
        }

        return this._translatedTransform;
    }

    /**
     * Older variant of getTranslationTransform.
     * This method creates and returns an AffineTransform Object that includes the linear transform operations (i.e.
     * scaling) and offset to position the Image to the center of the view's rectangle.  Unlike
     * getTranslationTransform, the offset is computed from the transformed bounds only, without correcting for the
     * shift of the rotation origin.
     *
     * @return An AffineTransform Object that is used for transformation to place the image at the center of the
     *         viewable bounds of the view.
     */
    protected AffineTransform getTranslationTransformOld() {
        // This shares the _translatedTransform cache with getTranslationTransform, so whichever of
        // the two runs first after a clear decides the cached value.
        if (this._translatedTransform == null) {
            Rectangle innerBounds = getInteriorBounds();
            Rectangle transformedBounds = getTransformedBounds();
            Point origin = new Point(innerBounds.x + (innerBounds.width / 2) - (transformedBounds.width / 2)
                    - transformedBounds.x,
                    innerBounds.y + (innerBounds.height / 2) - (transformedBounds.height / 2)
                            - transformedBounds.y);


            //Set up the AffineTransform using the linear transform and the origin point calculated above
            this._translatedTransform = AffineTransform.getTranslateInstance(origin.x, origin.y);

            //concatenate the transform to get the uncropped image
            this._translatedTransform.concatenate(getTransform());
        }

        return this._translatedTransform;
    }


    /**
     * Returns the linear transform for the image, built from the scale factor and the angle of rotation.  The
     * result is cached until the transform cache is cleared.
     *
     * @return An AffineTransform based on the scale factor and rotation angle parameters for this Object (the shared
     *         identity transform when there is neither scaling nor rotation).
     */
    public AffineTransform getTransform() {
        // The cached transform is reused until the cache is cleared.
        if (this._transform == null) {
            float scale = getScale();
            double rotation = getAngleOfRotation();

            // The shared static identity is returned here, so callers must not change the returned
            // object.
            if (scale == 1.0f && rotation == 0.0) {
                this._transform = _IDENTITY_TRANSFORM;
            }
            else if (rotation != 0.0) {
                //Scale first, then apply the rotation
                Dimension natSize = getImageNaturalSize();
                // Preconcatenating the rotation means the scale is applied first and the rotation
                // after it, about (0, 0).
                this._transform = AffineTransform.getScaleInstance(scale, scale);

                // natSize above is not used; the rotation is always about the origin, not the
                // image's centre.
                AffineTransform rotTransform = AffineTransform.getRotateInstance(rotation);
                this._transform.preConcatenate(rotTransform);
            }
            else
                this._transform = AffineTransform.getScaleInstance(scale, scale);
        }

        return this._transform;
    }

    /**
     * Sets the scale factor to fit the image to the inputbounds (scaling up if necessary)
     *
     * @param bounds The bounds to which the scale factor is adjusted in order to fill the bounds
     */
    protected void setScaleToFitBounds(Rectangle bounds) {
        // A 0x0 natural size, for example with no image, divides by zero and produces an infinite
        // or NaN scale.
        Dimension natSize = getImageNaturalSize();
        float hScale = (float)bounds.width / (float)natSize.width;
        float vScale = (float)bounds.height / (float)natSize.height;
        float scale;
        // The smaller ratio is used so the whole image fits, e.g. bounds of 400x300 and an image
        // of 800x400 give 0.5 and 0.75, so the scale is 0.5.
        if (hScale < vScale)
            scale = hScale;
        else
            scale = vScale;
        setScale(scale);
    }

    /**
     * Paints the actual image within the panel
     */
    protected void paintComponent(Graphics g) {
        //Call the parent to do the default painting
        super.paintComponent(g);

        // Painting uses the same cached translated transform that the overlay receives in
        // doLayout, so the image and overlay line up.
        Image image = getImage();

        //If there is no image, we skip any image drawing
        if (image != null) {
            //Cast the Graphics object to a Graphics2D object so that the image can be drawn with a transform
            Graphics2D g2d = (Graphics2D)g;

            //Set the rendering hints to the most optimal for this operation
            g2d.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
            // These hints favour quality over speed; they apply to the Graphics object passed in,
            // including offscreen ones.
            g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

            //Get the AffineTransform that translates the image to the view's bound's center
            AffineTransform t = getTranslationTransform();

            //Draw the image to the Graphics object using the translated transform
            g2d.drawImage(image, t, null);
        }
    }

    /**
     * Initializes the details view: disables focus traversal keys and configures the style
     */
    private void _init() {
        // With traversal keys disabled, Tab key events reach this component instead of moving the
        // focus.
        this.setFocusTraversalKeysEnabled(false);

        //Initiate the style for this view
        configureStyle();
    }
}
