/*
 * Names the crop properties as string constants shared by the crop state and the crop templates,
 * and lists all fourteen in CROP_PROPERTIES.
 */
package com.dalnefen.merlin.client.singleui.imageeditor;

/** Property names of the crop state and crop templates */
public interface MOMCCropStateConstants {
	
	public static final String CROP_RESOLUTION_PROPERTY = "resolution";
	public static final String SHOULD_RESAMPLE_PROPERTY = "shouldResample";
	public static final String RESAMPLE_RESOLUTION_PROPERTY = "resampleResolution";

	
	public static final String ANGLE_OF_ROTATION_PROPERTY = "angleOfRotation";
	public static final String ORIGIN_OF_ROTATION_PROPERTY = "originOfRotation";
	
	public static final String TOP_MARGIN_PROPORTION_PROPERTY = "topMarginProportion";
	public static final String LEFT_MARGIN_PROPORTION_PROPERTY = "leftMarginProportion";
	public static final String HEIGHT_PROPORTION_PROPERTY = "heightProportion";
	public static final String WIDTH_PROPORTION_PROPERTY = "widthProportion";
	
	public static final String WIDTH_MEASUREMENT_PROPERTY = "widthMeasurement";
	public static final String HEIGHT_MEASUREMENT_PROPERTY = "heightMeasurement";
	
	public static final String HEIGHT_FIXED_PROPERTY = "heightFixed";
	public static final String WIDTH_FIXED_PROPERTY ="widthFixed";
	public static final String ASPECT_RATIO_PROPERTY = "aspectRatio";
	
	
	/**
	 * Holds fourteen names in declaration order. The template descriptors built in
	 * MOMCCropStateConstantsSupport cover twelve of them and leave out the height and width
	 * proportions. A new property has to be added here as well as declared above.
	 */
	public static final String[] CROP_PROPERTIES = new String[] {					
			CROP_RESOLUTION_PROPERTY,
			SHOULD_RESAMPLE_PROPERTY,
			RESAMPLE_RESOLUTION_PROPERTY,
			ANGLE_OF_ROTATION_PROPERTY,
			ORIGIN_OF_ROTATION_PROPERTY,
			TOP_MARGIN_PROPORTION_PROPERTY,
			LEFT_MARGIN_PROPORTION_PROPERTY,			
			HEIGHT_PROPORTION_PROPERTY,
			WIDTH_PROPORTION_PROPERTY,
			WIDTH_MEASUREMENT_PROPERTY,
			HEIGHT_MEASUREMENT_PROPERTY,
			HEIGHT_FIXED_PROPERTY,
			WIDTH_FIXED_PROPERTY,
			ASPECT_RATIO_PROPERTY				
	};
	

	
}
