package com.dalnefen.merlin.core;

import java.awt.Dimension;

/**
 * The <code>MOMCCropBoxInterface</code> provides a common API definition for
 * the purpose of assisting 3rd party image cropping tools.
 */

public interface MOMCCropBoxInterface {

    /**
     * <code>getSizeOfHiresImage</code> returns the size of the master high-resolution
     * image associated with this object.
     *
     * @return a <code>Dimension</code> value
     */
    Dimension getSizeOfHiresImage();

    /**
     * <code>getCropResolution</code> returns the resolution used to compute the
     * crop file used to reference the image associated with this object.
     *
     * @return a <code>MOMCResolutionInterface</code> value
     */
    MOMCResolutionInterface getCropResolution();

    /**
     * <code>setCropResolution</code> changes the resolution associated with this
     * crop box.
     *
     * @param resolution a <code>MOMCResolutionInterface</code> value
     */
    void setCropResolution(MOMCResolutionInterface resolution);

    /**
     * <code>shouldResample</code> returns whether the crop file should be resampled
     * before being written to disk.
     *
     * @return a <code>boolean</code> value
     */
    boolean shouldResample();

    /**
     * <code>setShouldResample</code> changes the resample flag for this object.
     *
     * @param value a <code>boolean</code> value
     */
    void setShouldResample(boolean value);

    /**
     * <code>getResampleResolution</code> returns the resolution used when resampling
     * a crop.  If the value of "shouldResample"
     * is false, then the value of this method is irrelevant.
     *
     * @return a <code>MOMCResolutionInterface</code> value
     */
    MOMCResolutionInterface getResampleResolution();
    /**
     * <code>setResampleResolution</code> sets the resolution used when resampling
     * a crop ... this only has meaning if the value of "shouldResample" is true.
     *
     * @param resolution a <code>MOMCResolutionInterface</code> value
     */
    void setResampleResolution(MOMCResolutionInterface resolution);

    /**
     * <code>getLeftMarginProportion</code>
     *
     * @return a <code>double</code> value
     */
    double getLeftMarginProportion();

    /**
     * <code>getLeftMarginMeasurement</code>
     *
     * @return a <code>MOMCMeasurementInterface</code> value
     */
    MOMCMeasurementInterface getLeftMarginMeasurement();

    /**
     * <code>setLeftMarginProportion</code>
     *
     * @param proportion a <code>double</code> value
     */
    void setLeftMarginProportion(double proportion);

    /**
     * <code>getTopMarginProportion</code>
     *
     * @return a <code>double</code> value
     */
    double getTopMarginProportion();

    /**
     * <code>getTopMarginMeasurement</code>
     *
     * @return a <code>MOMCMeasurementInterface</code> value
     */
    MOMCMeasurementInterface getTopMarginMeasurement();

    /**
     * <code>setTopMarginProportion</code>
     *
     * @param proportion a <code>double</code> value
     */
    void setTopMarginProportion(double proportion);

    /**
     * <code>getWidthProportion</code>
     *
     * @return a <code>double</code> value
     */
    double getWidthProportion();

    /**
     * <code>getWidthMeasurement</code>
     *
     * @return a <code>MOMCMeasurementInterface</code> value
     */
    MOMCMeasurementInterface getWidthMeasurement();

    /**
     * <code>setWidthProportion</code>
     *
     * @param proportion a <code>double</code> value
     */
    void setWidthProportion(double proportion);

    /**
     * <code>isWidthLocked</code>
     *
     * @return a <code>boolean</code> value
     */
    boolean isWidthLocked();

    /**
     * <code>setWidthLocked</code>
     *
     * @param widthLocked a <code>boolean</code> value
     */
    void setWidthLocked(boolean widthLocked);


    /**
     * <code>getHeightProportion</code>
     *
     * @return a <code>double</code> value
     */
    double getHeightProportion();

    /**
     * <code>getHeightMeasurement</code>
     *
     * @return a <code>MOMCMeasurementInterface</code> value
     */
    MOMCMeasurementInterface getHeightMeasurement();

    /**
     * <code>setHeightProportion</code>
     *
     * @param proportion a <code>double</code> value
     */
    void setHeightProportion(double proportion);

    /**
     * <code>isHeightLocked</code>
     *
     * @return a <code>boolean</code> value
     */
    boolean isHeightLocked();

    /**
     * <code>setHeightLocked</code>
     *
     * @param heightLocked a <code>boolean</code> value
     */
    void setHeightLocked(boolean heightLocked);

    /**
     * <code>getAngleOfRotation</code>
     *
     * @return a <code>double</code> value
     */
    double getAngleOfRotation();

    /**
     * <code>setAngleOfRotation</code>
     *
     * @param angle a <code>double</code> value
     */
    void setAngleOfRotation(double angle);

    /**
     * <code>getPreferredHorizontalMeasurementUnit</code>
     *
     * @return a <code>MOMCMeasurementUnitInterface</code> value
     */
    MOMCMeasurementUnitInterface getPreferredHorizontalMeasurementUnit();

    /**
     * <code>setPreferredHorizontalMeasurementUnit</code>
     *
     * @param horizontalMeasurementUnit a <code>MOMCMeasurementUnitInterface</code> value
     */
    void setPreferredHorizontalMeasurementUnit(MOMCMeasurementUnitInterface horizontalMeasurementUnit);

    /**
     * <code>getPreferredVerticalMeasurementUnit</code>
     *
     * @return a <code>MOMCMeasurementUnitInterface</code> value
     */
    MOMCMeasurementUnitInterface getPreferredVerticalMeasurementUnit();

    /**
     * <code>setPreferredVerticalMeasurementUnit</code>
     *
     * @param verticalMeasurementUnit a <code>MOMCMeasurementUnitInterface</code> value
     */
    void setPreferredVerticalMeasurementUnit(MOMCMeasurementUnitInterface verticalMeasurementUnit);
}
