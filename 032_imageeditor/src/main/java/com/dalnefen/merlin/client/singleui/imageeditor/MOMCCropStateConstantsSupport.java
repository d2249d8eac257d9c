/*
 * Builds JavaBeans property descriptors for the crop template properties against a read-only
 * accessor interface and caches the array in a static field. Each descriptor names its getter
 * explicitly and has no setter, so the properties are read-only and the getters need not follow
 * bean naming rules. The first successful call builds the array under the class lock. Later calls
 * return the same shared array.
 */
package com.dalnefen.merlin.client.singleui.imageeditor;

import com.dalnefen.merlin.client.imagetools.MOMCProportionPoint;
import com.dalnefen.merlin.core.MOMCMeasurementInterface;
import com.dalnefen.merlin.core.MOMCResolutionInterface;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

/** Property descriptors for the crop properties named in MOMCCropStateConstants */
class MOMCCropStateConstantsSupport implements MOMCCropStateConstants {
	
	/** Read accessors of the crop properties */
	public interface CropPropertiesInterface {
		public MOMCResolutionInterface getResolution();
		/**
		 * The descriptor names this getter explicitly, which is why a name without a get or is
		 * prefix still resolves.
		 */
		public boolean shouldResample();
		public MOMCResolutionInterface getResampleResolution();
		public Double getAngleOfRotation();
		public MOMCProportionPoint getOriginOfRotation();
		public MOMCMeasurementInterface getHeightMeasurement();
		public MOMCMeasurementInterface getWidthMeasurement();
		public Double getHeightProportion();
		public Double getWidthProportion();
		public Double getLeftMarginProportion();
		public Double getTopMarginProportion();
		public boolean isHeightFixed();
		public boolean isWidthFixed();
		public Double getAspectRatio();
	}
	
	private static PropertyDescriptor[] _properties;
	private static PropertyDescriptor[] _templateProperties;
	
	/**
	 * Descriptors of the crop template properties; the height and width 
	 *  proportions are left out. 
	 */
	public synchronized static PropertyDescriptor[] getCropTemplatePropertyDescriptors() {
		if (_templateProperties == null) {
			try {
				// The PropertyDescriptor constructor throws IntrospectionException if a named
				// getter is missing from CropPropertiesInterface. Renaming a getter there
				// therefore means renaming it here too.
				PropertyDescriptor[] retVal = new PropertyDescriptor[] {
						new PropertyDescriptor(CROP_RESOLUTION_PROPERTY, CropPropertiesInterface.class, "getResolution", null),
						new PropertyDescriptor(SHOULD_RESAMPLE_PROPERTY, CropPropertiesInterface.class, "shouldResample", null),
						new PropertyDescriptor(RESAMPLE_RESOLUTION_PROPERTY, CropPropertiesInterface.class, "getResampleResolution", null),
						new PropertyDescriptor(ANGLE_OF_ROTATION_PROPERTY, CropPropertiesInterface.class, "getAngleOfRotation", null),
						new PropertyDescriptor(ORIGIN_OF_ROTATION_PROPERTY, CropPropertiesInterface.class, "getOriginOfRotation", null),
						new PropertyDescriptor(TOP_MARGIN_PROPORTION_PROPERTY, CropPropertiesInterface.class, "getTopMarginProportion", null),
						new PropertyDescriptor(LEFT_MARGIN_PROPORTION_PROPERTY, CropPropertiesInterface.class, "getLeftMarginProportion", null),
						new PropertyDescriptor(WIDTH_MEASUREMENT_PROPERTY, CropPropertiesInterface.class, "getWidthMeasurement", null),
						new PropertyDescriptor(HEIGHT_MEASUREMENT_PROPERTY, CropPropertiesInterface.class, "getHeightMeasurement", null),
						new PropertyDescriptor(HEIGHT_FIXED_PROPERTY, CropPropertiesInterface.class, "isHeightFixed", null),
						new PropertyDescriptor(WIDTH_FIXED_PROPERTY, CropPropertiesInterface.class, "isWidthFixed", null),
						new PropertyDescriptor(ASPECT_RATIO_PROPERTY, CropPropertiesInterface.class, "getAspectRatio", null)
				};
				 // The array is cached only after every descriptor is built, so a partial array is
				 // never stored.
				 _templateProperties = retVal;
			 } catch (IntrospectionException ie) {
				 // On failure, the trace is printed, the cache stays null and this call returns
				 // null. The next call tries again.
				 ie.printStackTrace();
			 }
		 }
		 // All callers share this one array, so changing its elements affects every later caller.
		 return _templateProperties;
	 }

}
