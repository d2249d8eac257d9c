package com.dalnefen.merlin.client.singleui.imageeditor;

/**
 *  Constants for working with preferences for the image view.
 */
interface MOMCPreferencesConstants {

    /**
     *  Name of the preferences node for the image editor.
     */
    public static final String IMAGE_EDITOR_PREFS_NODE = "singleui/imageeditor";

    /**
     *  Name of the preferences node for the loading subnode of the image editor.
     */
    public static final String LOADING_PREFS_NODE = "singleui/imageeditor/loading";
    
    /**
     *  Name of the property for whether or not to display the small thumbnail 
     *  while another thumbnail is being obtained.
     */
    public static final String PREVIEW_SMALL_THUMB_PROP = "previewSmallThumb";
    /**
     * Off by default, so nothing is shown until the full thumbnail arrives.
     */
    public static final boolean PREVIEW_SMALL_THUMB_DEFAULT = false;
    
    /**
     *  Name of the property for whether or not to display the progress indicator.
     */
    public static final String PROGRESS_INDICATOR_PROP = "progressIndicator";
    /**
     * Off by default, so no overlay is shown while a thumbnail is being fetched.
     */
    public static final boolean PROGRESS_INDICATOR_DEFAULT = false;
 
    /**
     *  Name of the preferences node for the cropping panel subnode of the
     *  image editor.
     */
    public static final String CROP_PANEL_PREFS_NODE = "singleui/imageeditor/crop";
    
    /**
     *  Name for the property in CROP_PANEL_PREFS_NODE for the alpha value of 
     *  the cropping mask.
     */
    public static final String CROP_MASK_ALPHA_PROP = "cropMaskAlpha";
}
