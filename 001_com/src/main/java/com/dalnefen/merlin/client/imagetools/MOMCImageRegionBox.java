/*
 * A transparent Swing panel that marks a rectangular region over an image and dims the parts of
 * the image outside it. The box's position and size are stored as proportions of the scaled image.
 * The image geometry arrives through overlayingImageOfSize; until then the image size reads as
 * zero and no transform applies. getBoxBounds turns the proportions into panel coordinates by
 * centring the scaled image within the transformed image bounds, and caches the result until a
 * proportion or the image changes. paintComponent fills the margin with a translucent background
 * colour and then draws a dark outline with a light outline just inside it, while the setters fire
 * property changes so listeners can follow the box.
 */
package com.dalnefen.merlin.client.imagetools;

import com.dalnefen.views.MOKeyEventForwarder;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JPanel;

public class MOMCImageRegionBox extends JPanel implements MOMCImageOverlayInterface {
    /**
     * Property names fired by the setters below through the inherited property-change support,
     * each with its old and new value.
     */
    public static final String BOX_CHANGING_PROPERTY = "boxChanging";
    public static final String LEFT_PROPORTION_PROPERTY = "leftProportion";
    public static final String TOP_PROPORTION_PROPERTY = "topProportion";
    public static final String WIDTH_PROPORTION_PROPERTY = "widthProportion";
    public static final String HEIGHT_PROPORTION_PROPERTY = "heightProportion";

    /**
     * Unscaled image size as a rectangle at the origin; while null, getOverlayedImageSize reports
     * 0 by 0, so every derived bound collapses to an empty rectangle.
     */
    private Rectangle2D _imageSize;
    private AffineTransform _imageTransform;
    private ImagePropertiesInterface _imageProperties;
    private double _imageScale;
    /**
     * The four proportions are fractions of the scaled image's width and height; the box counts as
     * visible only while both the width and height proportions are positive.
     */
    private double _leftProportion;
    private double _topProportion;
    private double _widthProportion;
    private double _heightProportion;
    private Color _darkColor;
    private Color _lightColor;
    /**
     * Opacity of the margin fill, kept within 0 to 1 by setMarginAlpha; _marginComposite is built
     * from it lazily and dropped whenever it changes.
     */
    private float _marginAlpha = 0.55f;
    private AlphaComposite _marginComposite;
    private boolean _isChanging;
    private Stroke _boxStroke;
    /**
     * Both caches are nulled by clearCaches and rebuilt on the next read; the getters hand out
     * copies so callers cannot alter the cached rectangles.
     */
    private Rectangle2D _cachedBoxBounds;
    private Rectangle2D _cachedOverlayedImageNormalBounds;

    public MOMCImageRegionBox() {
        _init();
    }

    public boolean isBoxVisible() {
        return (getWidthProportion() > 0 && getHeightProportion() > 0);
    }

    public boolean isBoxChanging() {
        return _isChanging;
    }

    /**
     * Fires only on a real change, and because the value is boolean the old value is simply the
     * negation of the new one.
     */
    public void setBoxChanging(boolean newValue) {
        if (newValue != _isChanging) {
            _isChanging = newValue;
            firePropertyChange(BOX_CHANGING_PROPERTY, !newValue, newValue);
        }
    }

    /**
     * Maps the unscaled image rectangle through the transform and takes getBounds, which returns
     * the enclosing integer rectangle; for a rotated image this is the axis-aligned box around the
     * rotated image. With no transform it is the raw size at the origin.
     */
    public Rectangle2D getOverlayedImageBounds() {
        Dimension2D size = getOverlayedImageSize();
        Rectangle2D retVal = new Rectangle2D.Double(0, 0, size.getWidth(), size.getHeight());
        AffineTransform t = getOverlayedImageTransform();
        if (t != null) {
            retVal = t.createTransformedShape(retVal).getBounds();
        }
        return retVal;
    }

    /**
     * Centres a rectangle of the scaled image size inside the transformed bounds. Example: image
     * 100x50 at scale 2 gives 200x100; with transformed bounds 10,20 240x140 the deltas are 40 and
     * 40, so the result is 30,40 200x100.
     */
    public Rectangle2D getOverlayedImageNormalBounds() {
        if (_cachedOverlayedImageNormalBounds == null) {
            double scale = getOverlayedImageScale();
            Dimension2D size = getOverlayedImageSize();
            Rectangle2D imgFrame = new Rectangle2D.Double(0, 0, size.getWidth(), size.getHeight());
            size = new MOMCDimension2D.Double(scale * size.getWidth(), scale * size.getHeight());
            Rectangle2D overlayImgBounds = getOverlayedImageBounds();
            double wDelta = overlayImgBounds.getWidth() - size.getWidth();
            double hDelta = overlayImgBounds.getHeight() - size.getHeight();
            overlayImgBounds = new Rectangle2D.Double(overlayImgBounds.getX() + wDelta / 2, overlayImgBounds.getY() + hDelta / 2, size.getWidth(), size.getHeight()); // assumes image bounds are same or larger than box
            _cachedOverlayedImageNormalBounds = overlayImgBounds;
        }
        return new Rectangle2D.Double(_cachedOverlayedImageNormalBounds.getX(), _cachedOverlayedImageNormalBounds.getY(), _cachedOverlayedImageNormalBounds.getWidth(), _cachedOverlayedImageNormalBounds.getHeight());
    }

    /**
     * Places the box relative to the scaled image, then applies the same centring offset as
     * getOverlayedImageNormalBounds. Example: proportions 0.25, 0.1, 0.5, 0.5 on 200x100 give
     * 50,10 100x50; with the bounds above, x becomes 50+10+20=80 and y becomes 10+20+20=50.
     */
    public Rectangle2D getBoxBounds() {
        if (_cachedBoxBounds == null) {
            double scale = getOverlayedImageScale();
            Dimension2D size = getOverlayedImageSize();
            Rectangle2D imgFrame = new Rectangle2D.Double(0, 0, size.getWidth(), size.getHeight());
            size = new MOMCDimension2D.Double(scale * size.getWidth(), scale * size.getHeight());
            Rectangle2D retVal = computeBoxBounds(size);
            Rectangle2D overlayImgBounds = getOverlayedImageBounds();
            double wDelta = overlayImgBounds.getWidth() - size.getWidth();
            double hDelta = overlayImgBounds.getHeight() - size.getHeight();
            retVal = new Rectangle2D.Double(retVal.getX() + overlayImgBounds.getX() + wDelta / 2, retVal.getY() + overlayImgBounds.getY() + hDelta / 2, retVal.getWidth(), retVal.getHeight()); // assumes image bounds are same or larger than box
            _cachedBoxBounds = retVal;
        }
        return new Rectangle2D.Double(_cachedBoxBounds.getX(), _cachedBoxBounds.getY(), _cachedBoxBounds.getWidth(), _cachedBoxBounds.getHeight());
    }

    /**
     * Converts the box centre to pixels and rounds it, turns it back about the rotated origin
     * using its polar angle, and shifts it by the gap between the unrotated and rotated origins.
     * It then rotates the top-left corner about that centre by the negated angle and divides by
     * the normal size. The centre step is skipped when the centre is directly above or below the
     * rotated origin.
     */
    public MOMCProportionPoint getUnrotatedTopLeftProportionPointOld() {
        double left = 0;
        double top = 0;
        double angle = getOverlayedImageAngleOfRotation();
        left = getLeftMarginProportion();
        top = getTopMarginProportion();
        if (angle != 0.0) {
            Rectangle2D unrotated = getOverlayedImageNormalBounds();

            double x = left * unrotated.getWidth() + unrotated.getX();
            double y = top * unrotated.getHeight() + unrotated.getY();
            double w = getWidthProportion() * unrotated.getWidth();
            double h = getHeightProportion() * unrotated.getHeight();

            // 1. Calculate center of box.
            MOMCProportionPoint origin = getOverlayedImageOriginOfRotation();
            Point2D.Double originPt = new Point2D.Double(origin.getXProportion() * unrotated.getWidth(), origin.getYProportion() * unrotated.getHeight());
            double wOver2 = w / 2;
            double hOver2 = h / 2;

            // 2a. reverse rotation to match original parameters without rounding
            Point2D rotatedOrigin = getOverlayedImageRotatedOriginOfRotation(angle);
            Point2D.Double boxCenter = new Point2D.Double(Math.round(x + wOver2), Math.round(y + hOver2));
            double deltaX = boxCenter.x - rotatedOrigin.getX();
            double deltaY = boxCenter.y - rotatedOrigin.getY();

            if (deltaX != 0) {
                double r = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
                double angleToCenter = Math.acos(deltaX / r);
                double rotatedAngle = angleToCenter - angle;
                boxCenter.x = rotatedOrigin.getX() + r * Math.cos(rotatedAngle);
                boxCenter.y = rotatedOrigin.getY() + r * Math.sin(rotatedAngle);
            }
            boxCenter.x += originPt.x - rotatedOrigin.getX();
            boxCenter.y += originPt.y - rotatedOrigin.getY();

            // 2. to top left
            // 3. rotate by -angle
            Point2D.Double unrotateTopLeft = getPointRotatedAboutOriginByAngle(new Point2D.Double(boxCenter.x - wOver2, boxCenter.y - hOver2), boxCenter, -angle);
            left = unrotateTopLeft.getX() / unrotated.getWidth();
            top = unrotateTopLeft.getY() / unrotated.getHeight();
        }
        return new MOMCProportionPoint(left, top);
    }

    /**
     * With zero rotation the stored margins come back unchanged. Otherwise the top-left corner, in
     * pixels within the normal bounds, is rotated by the negated angle about the rotated origin
     * supplied by the image properties. It is then shifted by the unrotated origin (proportion
     * times normal size) minus the rotated origin, and divided by the normal width and height to
     * return to proportions.
     */
    public MOMCProportionPoint getUnrotatedTopLeftProportionPoint() {
        double left = 0;
        double top = 0;
        double angle = getOverlayedImageAngleOfRotation();
        left = getLeftMarginProportion();
        top = getTopMarginProportion();
        if (angle != 0.0) {
            Rectangle2D unrotated = getOverlayedImageNormalBounds();

            double x = left * unrotated.getWidth() + unrotated.getX();
            double y = top * unrotated.getHeight() + unrotated.getY();
            double w = getWidthProportion() * unrotated.getWidth();
            double h = getHeightProportion() * unrotated.getHeight();

            // 1. Calculate center of box.
            MOMCProportionPoint origin = getOverlayedImageOriginOfRotation();
            Point2D.Double originPt = new Point2D.Double(origin.getXProportion() * unrotated.getWidth(), origin.getYProportion() * unrotated.getHeight());
            double wOver2 = w / 2;
            double hOver2 = h / 2;

            // 2a. reverse rotation to match original parameters without rounding
            Point2D rotatedOrigin = getOverlayedImageRotatedOriginOfRotation(angle);
            Point2D.Double boxCenter = new Point2D.Double(Math.round(x + wOver2), Math.round(y + hOver2));

            // 2b. get unrotated top left
            // 3. rotate by -angle
            Point2D.Double unrotateTopLeft = getPointRotatedAboutOriginByAngle(new Point2D.Double(x, y), rotatedOrigin, -angle);

            // 4. correct for image rotation offset
            unrotateTopLeft.x += originPt.x - rotatedOrigin.getX();
            unrotateTopLeft.y += originPt.y - rotatedOrigin.getY();

            left = unrotateTopLeft.x / unrotated.getWidth();
            top = unrotateTopLeft.y / unrotated.getHeight();
        }
        return new MOMCProportionPoint(left, top);
    }

    public double getLeftMarginProportion() {
        return _leftProportion;
    }

    /**
     * Each proportion setter clears the caches and schedules a repaint before firing, so a
     * listener that reads getBoxBounds sees the new geometry; setting an equal value does nothing.
     */
    public void setLeftMarginProportion(double newProportion) {
        if (newProportion != _leftProportion) {
            double old = _leftProportion;
            _leftProportion = newProportion;
            boxBoundsDidChange();
            firePropertyChange(LEFT_PROPORTION_PROPERTY, old, newProportion);
        }
    }

    public double getTopMarginProportion() {
        return _topProportion;
    }

    public void setTopMarginProportion(double newProportion) {
        if (newProportion != _topProportion) {
            double old = _topProportion;
            _topProportion = newProportion;
            boxBoundsDidChange();
            firePropertyChange(TOP_PROPORTION_PROPERTY, old, newProportion);
        }
    }

    public double getWidthProportion() {
        return _widthProportion;
    }

    public void setWidthProportion(double newProportion) {
        if (newProportion != _widthProportion) {
            double old = _widthProportion;
            _widthProportion = newProportion;
            boxBoundsDidChange();
            firePropertyChange(WIDTH_PROPORTION_PROPERTY, old, newProportion);
        }
    }

    public double getHeightProportion() {
        return _heightProportion;
    }

    public void setHeightProportion(double newProportion) {
        if (newProportion != _heightProportion) {
            double old = _heightProportion;
            _heightProportion = newProportion;
            boxBoundsDidChange();
            firePropertyChange(HEIGHT_PROPORTION_PROPERTY, old, newProportion);
        }
    }

    /**
     * Reads from the properties object passed to overlayingImageOfSize, so it needs that call
     * first.
     */
    public double getOverlayedImageAngleOfRotation() {
        return _imageProperties.getAngleOfRotation();
    }

    public double getOverlayedImageScale() {
        return _imageScale;
    }

    public Dimension2D getOverlayedImageSize() {
        if (_imageSize != null) {
            return new MOMCDimension2D.Double(_imageSize.getWidth(), _imageSize.getHeight());
        }
        return new Dimension(0, 0);
    }

    public AffineTransform getOverlayedImageTransform() {
        return _imageTransform;
    }

    /**
     * The default grey is created on first read; setting null brings the default back on the next
     * read, and the light colour behaves the same way.
     */
    public Color getDarkLineColor() {
        if (_darkColor == null) {
            _darkColor = new Color(64, 64, 64);
        }
        return _darkColor;
    }

    public void setDarkLineColor(Color newColor) {
        _darkColor = newColor;
    }

    public Color getLightLineColor() {
        if (_lightColor == null) {
            _lightColor = new Color(200, 200, 200);
        }
        return _lightColor;
    }

    public void setLightLineColor(Color newColor) {
        _lightColor = newColor;
    }

    public float getMarginAlpha() {
        return _marginAlpha;
    }

    /**
     * Clamps out-of-range values, so 1.5 becomes 1.0 and -0.2 becomes 0.0; a real change discards
     * the composite so the next paint builds one with the new alpha.
     */
    public void setMarginAlpha(float newAlpha) {
        if (newAlpha < 0.0f) {
            newAlpha = 0.0f;
        } else if (newAlpha > 1.0) {
            newAlpha = 1.0f;
        }
        if (_marginAlpha != newAlpha) {
            _marginAlpha = newAlpha;
            _marginComposite = null;
        }
    }

    /**
     * Clears the caches first so both cached bounds are recomputed against the new geometry. The
     * size is copied into a fresh rectangle and the transform into a new AffineTransform, so later
     * changes to the caller's transform object do not reach this panel.
     */
    public void overlayingImageOfSize(Dimension2D imageSize, double imageScale, AffineTransform imageTransform, ImagePropertiesInterface imageProperties) {
        clearCaches();
        _imageScale = imageScale;
        _imageSize = new Rectangle2D.Double(0, 0, imageSize.getWidth(), imageSize.getHeight());
        _imageTransform = new AffineTransform(imageTransform);
        _imageProperties = imageProperties;
    }

    // Cache Management
    protected void boxBoundsDidChange() {
        clearCaches();
        repaint();
    }

    protected void clearCaches() {
        _cachedBoxBounds = null;
        _cachedOverlayedImageNormalBounds = null;
    }

    // Protected
    protected Rectangle2D computeBoxBounds(Dimension2D imageSize) {
        Rectangle2D.Double retVal = new Rectangle2D.Double(0, 0, 0, 0);
        double widthProp = getWidthProportion();
        double heightProp = getHeightProportion();
        if (widthProp > 0 && heightProp > 0) {
            double imageSizeWidth = imageSize.getWidth();
            double imageSizeHeight = imageSize.getHeight();

            retVal.x = getLeftMarginProportion() * imageSizeWidth;
            retVal.y = getTopMarginProportion() * imageSizeHeight;
            retVal.width = getWidthProportion() * imageSizeWidth;
            retVal.height = getHeightProportion() * imageSizeHeight;
        }
        return retVal;
    }

    /**
     * A one-pixel, square-capped, mitred stroke, created once and reused; paintRegionBoxInBounds
     * reads its width to inset the light line.
     */
    protected Stroke getRegionBoxStroke() {
        if (_boxStroke == null) {
            _boxStroke = new BasicStroke(1, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);
        }
        return _boxStroke;
    }

    /**
     * The panel area minus its border insets, for example 300x200 with 5-pixel insets on every
     * side gives 5,5 290x190.
     */
    protected Rectangle getInnerBounds() {
        Dimension size = getSize();
        Insets insets = getInsets();
        return new Rectangle(insets.left, insets.top, size.width - (insets.left + insets.right), size.height - (insets.top + insets.bottom));
    }

    /**
     * SRC_OVER at the margin alpha blends the fill over whatever the panel sits on, letting the
     * image show through the dimmed margin.
     */
    protected AlphaComposite getMarginComposite() {
        if (_marginComposite == null) {
            _marginComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, getMarginAlpha());
        }
        return _marginComposite;
    }

    protected MOMCProportionPoint getOverlayedImageOriginOfRotation() {
        return _imageProperties.getOriginOfRotation();
    }

    protected Point2D getOverlayedImageRotatedOriginOfRotation(double angle) {
        return _imageProperties.getOriginOfRotationPointForAngle(angle);
    }

    /**
     * Finds the vector from the point to the origin, works out its polar angle over the full
     * circle from the signs of its parts (y grows downward), adds the requested angle, rebuilds
     * the vector and subtracts it from the origin. A point on the origin is returned unchanged.
     * Example: point 10,0 about 0,0 by pi/2 gives deltas -10,0, angle pi, then 3pi/2, deltas
     * 0,-10, result 0,10.
     */
    protected Point2D.Double getPointRotatedAboutOriginByAngle(Point2D point, Point2D origin, double angle) {
        double rotatedX = point.getX();
        double rotatedY = point.getY();
        double originLeftDelta = origin.getX() - rotatedX;
        double originTopDelta = origin.getY() - rotatedY;
        double originToTopLeft = Math.sqrt(originLeftDelta * originLeftDelta + originTopDelta * originTopDelta);

        if (originToTopLeft != 0) {
            /*
             * needs to account for the quadrant. Suppose this the the labeling system
             * ------ -------- ------ |D | A | |C | B |
             */
            double adjAngle;
            // For the imageSpace system, magnitude of y is increasing towards bottom
            if (originLeftDelta >= 0 && originTopDelta >= 0) { // A
                adjAngle = Math.acos(originLeftDelta / originToTopLeft);
            } else if (originLeftDelta >= 0 && originTopDelta < 0) { // B
                adjAngle = 2 * Math.PI - Math.acos(originLeftDelta / originToTopLeft);
            } else if (originLeftDelta < 0 && originTopDelta >= 0) { // D
                adjAngle = Math.PI - Math.acos(-1 * originLeftDelta / originToTopLeft);
            } else { // C
                adjAngle = Math.PI + Math.acos(-1 * originLeftDelta / originToTopLeft);
            }

            // acos alone only spans 0 to pi, so the quadrant branches above extend it to a
            // full-circle angle before the rotation is added.
            adjAngle += angle;
            originLeftDelta = originToTopLeft * Math.cos(adjAngle);
            originTopDelta = originToTopLeft * Math.sin(adjAngle);

            rotatedX = origin.getX() - originLeftDelta;
            rotatedY = origin.getY() - originTopDelta;
        }

        return new Point2D.Double(rotatedX, rotatedY);
    }

    /**
     * Repaints only the box rectangle, truncated to integers; the margin area outside it is not
     * included.
     */
    protected void repaintBox() {
        Rectangle2D b = getBoxBounds();
        repaint((int) b.getX(), (int) b.getY(), (int) b.getWidth(), (int) b.getHeight());
    }

    /**
     * Appending the image rectangle and the box rectangle under the even-odd rule makes the fill
     * cover the image area outside the box only. Nothing is filled at zero alpha, and the previous
     * composite is restored after filling.
     */
    protected void paintMarginOutsideBounds(Graphics2D g, Rectangle imgBounds, Rectangle b) {
        GeneralPath path = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
        path.append(imgBounds, false);
        path.append(b, false);
        Composite comp = g.getComposite();

        // set up AlphaComposite
        AlphaComposite marginComp = getMarginComposite();
        if (marginComp.getAlpha() > 0.0) {
            g.setComposite(marginComp);
            g.setColor(getBackground());
            g.fill(path);
            g.setComposite(comp);
        }
    }

    /**
     * Draws the dark outline on the box edge, then the light outline inset by the stroke width.
     * Example: box 50,40 100x60 with a 1-pixel stroke puts the light line at 51,41 98x58. The
     * previous stroke is restored afterwards.
     */
    protected void paintRegionBoxInBounds(Graphics2D g, Rectangle imgBounds, Rectangle boxBounds) {
        Stroke stroke;

        // draw decorations
        Stroke curStroke = g.getStroke();
        stroke = getRegionBoxStroke();
        g.setStroke(stroke);
        g.setColor(getDarkLineColor());
        g.draw(boxBounds);

        int lineWidth = 1;
        if (BasicStroke.class.isInstance(stroke)) {
            lineWidth = (int) ((BasicStroke) stroke).getLineWidth();
        }
        boxBounds = new Rectangle(boxBounds.x + lineWidth, boxBounds.y + lineWidth, boxBounds.width - 2 * lineWidth, boxBounds.height - 2 * lineWidth);
        g.setColor(getLightLineColor());
        g.draw(boxBounds);
        g.setStroke(curStroke);
    }

    // JComponent methods
    @Override
    protected void paintComponent(Graphics g) {
        Rectangle2D boxBounds2D = getBoxBounds();
        Graphics2D g2d = (Graphics2D) g;
        if ((int) boxBounds2D.getWidth() > 0 && (int) boxBounds2D.getHeight() > 0) {
            // Paint Regionbox Margins
            Rectangle2D imgBounds2D = getOverlayedImageBounds();
            Rectangle imgBounds = new Rectangle((int) imgBounds2D.getX(), (int) imgBounds2D.getY(), (int) imgBounds2D.getWidth(), (int) imgBounds2D.getHeight());
            Rectangle boxBounds = new Rectangle((int) boxBounds2D.getX(), (int) boxBounds2D.getY(), (int) boxBounds2D.getWidth(), (int) boxBounds2D.getHeight());
            Color curColor = g.getColor();
            paintMarginOutsideBounds((Graphics2D) g, imgBounds, boxBounds);

            // Paint Regionbox Lines
            paintRegionBoxInBounds((Graphics2D) g, imgBounds, boxBounds);

            g.setColor(curColor);
        }
    }

    // Event Handling
    protected void startForwardingKeyEvents() {
        // Hands this panel to MOKeyEventForwarder, which the tab-key setting in _init relies on to
        // receive key events.
        MOKeyEventForwarder _keyEventForwarder = new MOKeyEventForwarder(this);
    }

    private void _init() {
        // Black background doubles as the margin fill colour, and non-opaque lets the image
        // beneath show wherever nothing is painted.
        setBackground(Color.black);
        setOpaque(false);
        setFocusTraversalKeysEnabled(false); // so that <tab> is received by MOKeyEventForwarder
        startForwardingKeyEvents();
    }
}
