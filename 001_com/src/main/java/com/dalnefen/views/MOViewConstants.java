/*
 * Holds shared constants for view code: two axis selectors and default size and inset values.
 */
package com.dalnefen.views;

import java.awt.Dimension;
import java.awt.Insets;

/**
 * MOViewConstants
 * ... interface for view-related constants.
 */
public interface MOViewConstants
{
	static final int ADJUST_HORIZONTALLY = 0;
	static final int ADJUST_VERTICALLY = 1;

    // Default sizes
    public static final Dimension DEFAULT_MAX_SIZE = new Dimension(Short.MAX_VALUE, Short.MAX_VALUE);
    /**
     * These are mutable AWT objects shared by every user, so changing their fields changes the
     * value everywhere.
     */
    public static final Dimension DEFAULT_MIN_SIZE = new Dimension(0, 0);
	public static final Insets ZERO_INSETS = new Insets(0,0,0,0);
}
