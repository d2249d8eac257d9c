package com.dalnefen.app;

import java.awt.Color;

/**
 * 	Represents the current color profile of the host.
 */
public interface MOHostColorProfileInterface {
	/**
	 * Keys under which each color in this profile can be looked up or overridden.
	 */
	public static final String PANEL_BG_PROPERTY = "com.dalnefen.app.panelBackgroundColor";
	public static final String WORKAREA_BG_PROPERTY = "com.dalnefen.app.workareaBackgroundColor";

	public static final String ALTERNATE_BG_PROPERTY = "com.dalnefen.app.alternateBackgroundColor";
	public static final String ALTERNATE_BG_TEXT_PROPERTY = "com.dalnefen.app.alternateBackgroundTextColor";
	public static final String ALTERNATE_BG_ACCENT_PROPERTY = "com.dalnefen.app.alternateAccentBackgroundColor";

	public static final String ACCENT_BG_PROPERTY = "com.dalnefen.app.accentBackgroundColor";
	public static final String ACCENT_FG_PROPERTY = "com.dalnefen.app.accentForegroundColor";

	public static final String ACTIVE_SELECTION_BG_PROPERTY = "com.dalnefen.app.activeSelectionBackgroundColor";
	/**
	 * These two selection-foreground keys spell the prefix without the dot before "app", unlike
	 * every other key; they must be used exactly as written.
	 */
	public static final String ACTIVE_SELECTION_FG_PROPERTY = "com.merlinoneapp.activeSelectionForegroundColor";

	public static final String INACTIVE_SELECTION_BG_PROPERTY = "com.dalnefen.app.inactiveSelectionBackgroundColor";
	public static final String INACTIVE_SELECTION_FG_PROPERTY = "com.merlinoneapp.inactiveSelectionForegroundColor";

	public static final String ACTIVE_HIGHLIGHT_BG_PROPERTY = "com.dalnefen.app.activeHighlightBackgroundColor";
	public static final String ACTIVE_HIGHLIGHT_FG_PROPERTY = "com.dalnefen.app.activeHighlightForegroundColor";

	public static final String INACTIVE_HIGHLIGHT_BG_PROPERTY = "com.dalnefen.app.inactiveHighlightBackgroundColor";
	public static final String INACTIVE_HIGHLIGHT_FG_PROPERTY = "com.dalnefen.app.inactiveHighlightForegroundColor";

	/**
	 * Key for the adjustment returned by selectedControlColorAdjustment rather than for a plain
	 * color.
	 */
	public static final String SELECTED_CONTROL_COLOR_ADJUSTMENT_PROPERTY = "com.dalnefen.app.selectedControlColorAdjustment";

	/** Default background color for panels in the interface (i.e. dialog backgrounds). */
	public Color panelBackgroundColor();

	/** Default background color for work areas like lists and tables. */
	public Color workareaBackgroundColor();

	/** "Foreground" for alternate accents (i.e. items having their background color). */
	public Color alternateBackgroundTextColor();

	/** Color suitable for background under editable or focused fields. */
	public Color alternateBackgroundColor();

	/** Component accent color when states must be indicated ("field is disabled").*/
	public Color accentBackgroundColor();

	/** Component accent color for text that needs to attract attention. */
	public Color accentForegroundColor();

	/** Good indicator of the current "emphasis" alternate color. */
	public Color alternateBackgroundAccentColor();

	/** Color suitable for highlight backgrounds when the associated component is active. */
	public Color activeHighlightBackgroundColor();

	/** Color suitable for highlight *foregrounds* when the associated component is active. */
	public Color activeHighlightForegroundColor();

	/** Color suitable for highlight backgrounds when the associated component is *not* active. */
	public Color inactiveHighlightBackgroundColor();

	/** Color suitable for highlight *foregrounds* when the associated component is *not* active. */
	public Color inactiveHighlightForegroundColor();

	/** Color suitable for display backgrounds that have been selected and are active. */
	public Color activeSelectionBackgroundColor();

	/** Color suitable for display foregrounds that have been selected and are active. */
	public Color activeSelectionForegroundColor();

	/** Color suitable for display backgrounds that have been selected but are not active. */
	public Color inactiveSelectionBackgroundColor();

	/** Color suitable for display foregrounds that have been selected but are not active. */
	public Color inactiveSelectionForegroundColor();

	/**
	 * Returns an instance of MOHSLAdjustment that can be used
	 * to adjust a selected component's color.
	 */
	public MOHSLAdjustment selectedControlColorAdjustment();
}
