package com.dalnefen.views;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.border.AbstractBorder;

/*
 * Border that looks like a drop shadow: a gradient painted along the left,
 * right and bottom edges with rounded bottom corners.
 */
public class MODropShadowBorder extends AbstractBorder {
    public MODropShadowBorder() { this(DEFAULT_DROP_SHADOW_HEIGHT); }
    public MODropShadowBorder(int dropShadowHeight) { _init(dropShadowHeight); }

    public int dropShadowHeight() { return _shadowHeight; }
    public void setDropShadowHeight(int height) { _shadowHeight = height; }

    public Color dropShadowColor() { return _shadowColor; }
    public void setDropShadowColor(Color color) { _shadowColor = color; }

    public Insets getBorderInsets(Component c) {
	Rectangle r = c.getBounds();
	return computeInsets(r.x,r.y,r.width,r.height);
    }// end getBorderInsets()
    
    /**
     * Draws nested U-shaped lines from the outside in. Each line is one pixel narrower per side,
     * shorter by one, and darker. The alpha rises quadratically from FADE_ALPHA to DARK_ALPHA.
     */
    public void paintBorder(Component c,Graphics g,int x,int y,int width,int height) {
	Rectangle orgBounds = new Rectangle(x,y,width,height);
	Rectangle bounds = new Rectangle(orgBounds);
	Insets insets = computeInsets(x,y,width,height);
	int shadowHeight = dropShadowHeight();
	int iterCount = shadowHeight;
	// Use iterCount to determine how much gradient space we have to work with.
	// Step 1 - determine the rate which we need to vary the alpha based
	// on FADE_ALPHA and DARK_ALPHA across iterCount
	Color shadowColor = dropShadowColor();
	int red = shadowColor.getRed();
	int green = shadowColor.getGreen();
	int blue = shadowColor.getBlue();
	
	// When going around boundary we need to expect to overlap
	boolean[][] bPixelMap = new boolean[shadowHeight][shadowHeight];
	// For example, with a height of 8, coef is 0.45/64. The outermost line gets an alpha of about
	// 0.057 and the innermost one 0.5.
	float coef = (DARK_ALPHA - FADE_ALPHA) / (iterCount * iterCount);
	for (int i = 0;i < iterCount;i++) {
	    float alpha = (coef * ((i + 1) * (i + 1))) + FADE_ALPHA;
	    // Push down and define a line in the appropriate alpha in the correct location
	    int radius = shadowHeight - i;
	    g.setColor(new Color(red,green,blue,(int)(255f * alpha)));
	    drawCurvedULineInBounds(g,orgBounds,bounds,radius,bPixelMap);
	    bounds.x++;
	    bounds.width -= 2;
	    // Once the lines have stepped past the side inset, they shrink to the bottom band only.
	    if (bounds.x - orgBounds.x == insets.left) {
		bounds.y = orgBounds.y + bounds.height + i - insets.bottom;
		bounds.height = insets.bottom - i;
	    }// end if
	    bounds.height--;
	}// end for
	
    }// end paintBorder()
    
    public static final Color DEFAULT_DROP_SHADOW_COLOR = new Color(0.0f,
								    0.0f,
								    0.0f);
    public static final int DEFAULT_DROP_SHADOW_HEIGHT = 8;
    public static final float DARK_ALPHA = 0.5f;
    public static final float FADE_ALPHA = 0.05f;
    public static final float SIDE_SCALE_FACTOR = 0.66f;

    private Color _shadowColor;
    private int _shadowHeight;

    /*
     * The shadow covers the bottom and, scaled by SIDE_SCALE_FACTOR, both
     * sides; the top gets no inset. The component's size is not used.
     */
    protected Insets computeInsets(int x,int y,int width,int height) {
	Insets retVal = new Insets(0,0,0,0);
	int shadowHeight = dropShadowHeight();
	int sideHeight = (int)(shadowHeight * SIDE_SCALE_FACTOR);
	retVal.left = sideHeight;
	retVal.right = sideHeight;
	retVal.bottom = shadowHeight;

	return retVal;

    }// end computeInsets()

    /*
     * The basic algorithm here is as follows:
     * 1) We draw the side lines based on the bounds, stopping radius short of the bottom
     * 2) We draw the curved corners of the given radius, skipping pixels already drawn
     * 3) We draw the bottom line but not the top line
     */
    protected void drawCurvedULineInBounds(Graphics g,Rectangle boundingRect,Rectangle bounds,int radius,
	boolean[][] bottomPixelMap) {
	// Corner points follow y = R * sin(theta), stepping theta by angleDelta
	// while x advances half a pixel at a time.
	float angleDelta = (float)(Math.PI / (2f * (2f * radius)));
	float lastOffset = 0f;
	Point point = new Point(0,0);
	if (radius < 0) radius = 0;
	int liney = bounds.y;
	int lineh = bounds.height - radius;
	int linew = bounds.width - (2 * radius);
	if (lineh > 0) {
	    g.drawLine(bounds.x,liney,bounds.x,liney + lineh - 1);
	    g.drawLine(bounds.x + bounds.width - 1,liney,bounds.x + bounds.width - 1,liney + lineh - 1);
	}// end if

	float angle = angleDelta;
	if (radius > 0) {
	    for (float i = 0.5f;i < radius;i+=0.5f) {
		int xBitmap = (int)((bounds.x - boundingRect.x) + i);
		float yOffset = (float)(radius * Math.sin(angle));
		if (!bottomPixelMap[(int)yOffset][xBitmap]) {
		    point.x = xBitmap + boundingRect.x;
		    point.y = (liney + lineh) + (int)yOffset;
		    g.drawLine(point.x,point.y,point.x,point.y);
		    // On the other side we need the complementary offset
		    point.x = (bounds.x + bounds.width - 1);
		    point.x -= (int)i;
		    g.drawLine(point.x,point.y,point.x,point.y);
		    bottomPixelMap[(int)yOffset][xBitmap] = true;
		}// end if

		lastOffset = yOffset;
		angle += angleDelta;
	    }// end for
	    
	}// end if

	g.drawLine(bounds.x + radius,(bounds.y + bounds.height) - 1,bounds.x + radius + linew - 1,(bounds.y + bounds.height) - 1);
	
    }// end drawCurvedULineInBounds()
    private void _init(int dropShadowHeight) {
	_shadowColor = DEFAULT_DROP_SHADOW_COLOR;
	setDropShadowHeight(dropShadowHeight);

    }// end _init()
}// end MODropShadowBorder class
