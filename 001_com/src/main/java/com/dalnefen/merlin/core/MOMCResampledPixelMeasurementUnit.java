/*
 * Pixel measurement unit labelled "resampled pixel" (rpx). Its resampled resolution is the base
 * class resolution, and its screen resolution is a fixed 100 pixels per inch.
 */
package com.dalnefen.merlin.core;

public class MOMCResampledPixelMeasurementUnit extends MOMCPixelMeasurementUnitBase
{
    public static final String SINGULAR_NAME = "resampled pixel";
    public static final String ABBREVIATION = "rpx";

    // Constructors

    public MOMCResampledPixelMeasurementUnit( MOMCResolutionInterface res ) {
        super(SINGULAR_NAME, ABBREVIATION, res);
    }


    /**
     * The measurement argument is ignored, so every call returns the same base resolution.
     */
    public MOMCResolutionInterface getResampledPixelResolution( MOMCMeasurementInterface measurement ) {
        return getResolution();
    }


    // MOMCPixelMeasurementUnitInterface

    public MOMCResolutionInterface getScreenResolution() {
        // The screen resolution is built on first use and reused after that.
        if (_resampleRes == null) {
            _resampleRes = new MOMCResolution(new Integer(100), new MOMCInchMeasurementUnit());
        }
        return _resampleRes;
    }


    private MOMCResolutionInterface _resampleRes;
}
