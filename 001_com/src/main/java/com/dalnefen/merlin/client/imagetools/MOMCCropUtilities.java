package com.dalnefen.merlin.client.imagetools;

import com.dalnefen.merlin.core.MOMCCropBoxInterface;

import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/*
 * This class provides the tools for applying an MOMCCropBoxInterface to a BufferedImage in order to return a cropped
 * image
 */
public class MOMCCropUtilities {

    //Global static reference for a shared instance of this class (singleton)
    private static MOMCCropUtilities _sharedUtilities;

    //This is the cached instance of an MOMCImageDetailView instance for generating cropped images
    private MOMCImageDetailView _renderView;

    /**
     * Creates and returns a cropped version of the uncroppedImage using the MOMCCropBoxInterface for determining how
     * to crop the image.  The parameters of the cropBox includes the rotation in radians, the x, y position as a
     * proportion of the width/height of the uncroppedImage, and the width and height as proportions of the
     * uncroppedImage width/height.
     *
     * @param uncroppedImage The image to be cropped
     * @param cropBox        The crop box which stores the parameters used to crop the image
     * @return If uncroppedImage is not null, it will return a cropped version of the image based on the cropBox
     *         parameter.  In the case that cropBox is null, or width/height is 0, the uncropped image is returned
     *         unchanged. In the case uncroppedImage is nil, this method will returns nil.
     */
    public Image getCroppedImage(Image uncroppedImage, MOMCCropBoxInterface cropBox) {

        //Initailize the return variable as the uncropped image (replaced by the cropped image when cropping applies)
        Image retVal = uncroppedImage;

        // A null crop box or image skips all work, so the caller gets back exactly the object it
        // passed in, including null.
        if ((uncroppedImage != null) && (cropBox != null)) {

            //Load Image Width/Height
            Dimension imageSize = new Dimension(uncroppedImage.getWidth(null), uncroppedImage.getHeight(null));

            //Cache the cropbox parameters in a local variable (for better readabilty.  Performance not an issue)
            double leftMarginProp = cropBox.getLeftMarginProportion();
            // Margins and sizes are fractions of the uncropped image, e.g. width 0.5 on an 800 px
            // image gives a 400 px crop width.
            double topMarginProp = cropBox.getTopMarginProportion();
            double widthProp = cropBox.getWidthProportion();
            double heightProp = cropBox.getHeightProportion();

            //Make sure that we have a valid non-zero image size, and a cropbox with valid non-zero sizes
            if ((imageSize.width > 0) && (imageSize.height > 0) && (widthProp > 0) && (heightProp > 0)) {

                //The strategy going to be to calculate the origin of rotation for the image, then
                // cropping
                // we want to set up a render view that draws an actual on-screen image so that we can
                // use
                // this proportionally application of the uncroppedImage to the render view

                //Get the render view (created if not created yet)
                MOMCImageDetailView renderView = getRenderView();

                //Set the image in the render view
                renderView.setImage(uncroppedImage);

                //Make a new rectangle that has the Width/Height values from the
                // MOMCCropBoxInterface, but a 0,0 origin
                //Start by saving the MOMCCropBoxInterface width/height as a Rectangle2D, rounding off
                // any values to the nearest integers
                Rectangle2D.Double cropBounds = new Rectangle2D.Double(0, 0,
                        Math.round(widthProp * imageSize.width), Math.round(heightProp * imageSize.height));

                //In order to place the crop bounds tin the correct position, we want to use the
                // rotated origin point for
                //the rotaiton from the render view image.  Assign this to the renderView

                //Set the rotation parameters of the renderView
                double angle = cropBox.getAngleOfRotation();

                //The renderview needs to use the negative amount of the crop box's angle to ensure
                // that the cropright image
                //has the same orientation as desired
                renderView.setAngleOfRotation(-angle, new MOMCProportionPoint(leftMarginProp + (widthProp / 2),
                        topMarginProp + (heightProp / 2)));

                //Get the rotated buffered image from the renderview
                BufferedImage rotatedImage = getRotatedBufferedImage(renderView);

                //Get the rotated origin point from the renderview (based on the crop box's angle of rotation)
                Point2D rotatedOrigin = renderView.getOriginOfRotationPointForAngle(angle);

                //assign the rotatedOrigin to the cropBounds
                cropBounds.x = (rotatedOrigin.getX() - (cropBounds.width / 2));
                // The x and y are clamped at zero on the low side; the width and height are trimmed
                // below so a box reaching past the right or bottom edge stays inside the canvas.
                if (cropBounds.x < 0)
                    cropBounds.x = 0;
                // The crop is centred on where the crop box's centre lands after rotation, e.g. a
                // centre of (500, 300) with a 400x200 box gives an origin of (300, 200).
                cropBounds.y = (rotatedOrigin.getY() - (cropBounds.height / 2));
                if (cropBounds.y < 0)
                    cropBounds.y = 0;

                //Assign the retVal as the sub Image based on the cropbounds
                int subX = (int) Math.min(Math.round(cropBounds.x), rotatedImage.getWidth() - 1);
                int subY = (int) Math.min(Math.round(cropBounds.y), rotatedImage.getHeight() - 1);
                retVal = rotatedImage.getSubimage(subX, subY,
                        (int) Math.max(1, Math.min(Math.round(cropBounds.width), rotatedImage.getWidth() - subX)),
                        (int) Math.max(1, Math.min(Math.round(cropBounds.height), rotatedImage.getHeight() - subY)));

                //Clear/reset the image on the renderview as a precaution
                renderView.setImage(null);
            }
        }
        // When the image or box sizes are zero or negative this is still the uncropped image,
        // unchanged.
        return retVal;
    }

    /**
     * Returns a shared instance of this class.  The MOMCCropUtilities is implemented as a Singleton
     *
     * @return A reference to an MOMCCropUtilities
     */
    public static synchronized MOMCCropUtilities sharedCropUtilities() {
        // The synchronized modifier makes two threads calling this at once get the same instance;
        // the render view inside it is not guarded by this lock.
        if (_sharedUtilities == null) {
            _sharedUtilities = new MOMCCropUtilities();
        }
        return _sharedUtilities;
    }

    /**
     * Creates the utilities instance; use sharedCropUtilities() to get the shared instance
     */
    protected MOMCCropUtilities() {
        _init();
    }

    /**
     * Returns the graphics configuration to use for rendering an MOMCImageDetailView
     *
     * @return The current system's GraphicsConfiguration object
     */
    protected GraphicsConfiguration getGraphicsConfiguration() {
        // This needs a local graphics environment with a screen device, so it will not work in a
        // headless JVM.
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
    }

    /**
     * returns an instance of the MOMCImageDetailView.  If renderView has not been created yet, it will create a new
     * one, otherwise it returns the current instance.
     *
     * @return An MOMCImageDetailView instance
     */
    protected MOMCImageDetailView getRenderView() {
        // The view is created lazily and reused for every crop; auto scaling is turned off so the
        // view keeps a scale of 1 and the rendered pixels match the source pixels.
        if (_renderView == null) {
            _renderView = new MOMCImageDetailView();
            _renderView.setAutomaticallyScalesToFitBounds(false);
        }
        return _renderView;
    }

    /**
     * Creates and returns a BufferedImage rendering of the input renderView input.  This method requires that the
     * renderView have its image properly set before rendering.
     *
     * @param renderView - Component that will be rotated
     * @return A BufferedImage, either the one in renderView (when it is unrotated and already a BufferedImage) or a
     *         compatible image the view was painted into
     */
    protected BufferedImage getRotatedBufferedImage(MOMCImageDetailView renderView) {
        BufferedImage retVal = null;

        Image uncroppedImage = renderView.getImage();

        //Check to see if the render view has any rotation
        double angle = renderView.getAngleOfRotation();

        //Use the preferredSize for the detail view to get the width/height of the view
        Dimension prefSize = renderView.getPreferredSize();
        //Set the pref size as the bounds for the view, and do a layout
        // to make sure it is updated for the scaled image
        renderView.setBounds(0, 0, prefSize.width, prefSize.height);
        // Layout has to run before painting so the cached translated transform is rebuilt for the
        // new bounds; otherwise the painted image would be positioned using the previous image's
        // offsets.
        renderView.doLayout();

        // With no rotation and a BufferedImage source, the source itself is returned without
        // copying, so the crop is a subimage that shares pixels with the caller's image.
        if ((angle == 0) && (uncroppedImage instanceof BufferedImage)) {
            retVal = (BufferedImage)uncroppedImage;
        }
        else {
            GraphicsConfiguration gc = getGraphicsConfiguration();
            retVal = gc.createCompatibleImage(prefSize.width, prefSize.height);
            // The view paints the image rotated and centred inside its preferred-size bounds, and
            // that result is the canvas the crop bounds are measured against.
            renderView.paint(retVal.getGraphics());
        }

        return retVal;
    }

    private void _init() {
    }
}
