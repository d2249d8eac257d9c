/*
 * Adapts a bridged crop box to an interface that works in proportions of the hires image, in
 * measurement unit objects and in radians. The bridged box stores left, top, width, height,
 * rotation in degrees, two resolutions and lock and resample flags. Getters turn stored
 * measurements into pixels at the image resolution, which is the crop resolution, and divide by
 * the hires size; setters multiply a proportion back into pixels and store a measurement in a
 * chosen unit. Margins are corrected for rotation about the box center, and a resampled-pixel
 * preferred unit turns resampling on and keeps per-direction resample resolutions, so a locked
 * width or height keeps its resampled pixel count. validateCrop clamps the box into the image,
 * using a corner-based path when it is rotated.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCCropBoxInterface;
import com.dalnefen.merlin.core.MOMCInchMeasurementUnit;
import com.dalnefen.merlin.core.MOMCMeasurement;
import com.dalnefen.merlin.core.MOMCMeasurementInterface;
import com.dalnefen.merlin.core.MOMCMeasurementUnitInterface;
import com.dalnefen.merlin.core.MOMCPixelMeasurementUnit;
import com.dalnefen.merlin.core.MOMCPixelMeasurementUnitBase;
import com.dalnefen.merlin.core.MOMCResampledPixelMeasurementUnit;
import com.dalnefen.merlin.core.MOMCResolution;
import com.dalnefen.merlin.core.MOMCResolutionInterface;

import java.awt.Dimension;

/**
 * Geometry is reread from the bridged box on each call. The state kept here is the cached
 * preferred units, the per-direction crop resolutions, the saved resample flag and the two
 * re-entry flags used by the width and height setters.
 */
class MOMerCropBoxImpl implements MOMCCropBoxInterface {

    /**
     * HORIZONTAL and VERTICAL are passed as directionCode and also index _cropResForDirections, so
     * they must stay 0 and 1 to fit that two-slot array.
     */
    protected static final int HORIZONTAL = 0;
    protected static final int VERTICAL = 1;
    
    /**
     * Both references are stored as given through _init, with no null check; every later call goes
     * through them.
     */
    public MOMerCropBoxImpl(final MOMerConnection connection, final MOMerCropBox bridgedCropBox) {
        _init(connection, bridgedCropBox);
    }

    public MOMerConnection connection() {
        return _connection;
    }
    
    public MOMerCropBox bridgedCropBox() {
        return _bridgedCropBox;
    }
    
    /**
     * Resolved through the connection on every call rather than cached, so it follows whatever
     * utilities the connection currently returns.
     */
    public MOMerMeasurementUtilities measurementUtilities() {
        return connection().measurementUtilities();
    }
    
    /**
     * Only an exact rotation of 0.0 takes the axis-aligned clamp. A stored rotation of 360 degrees
     * becomes 2π radians, which is not zero, so it takes the rotated path even though the box
     * looks unrotated.
     */
    public void validateCrop() {
        final double angle = getAngleOfRotation();
        if (angle == 0.0) {
            validateCrop(bridgedCropBox());
        } else {
            validateRotatedCrop(bridgedCropBox());
        }
    }
    
    @Override
    public Dimension getSizeOfHiresImage() {
        final MOMerCropBox bridged = bridgedCropBox();
        // The bridged hires sizes are longs and are narrowed to int for java.awt.Dimension.
        return new Dimension((int)bridged.getHiresWidth(), (int)bridged.getHiresHeight());
    }
    
    @Override
    public MOMCResolutionInterface getCropResolution() {
        final MOMerCropBox bridged = bridgedCropBox();
        // The stored crop resolution comes back as a measurement whose value is the pixel count
        // per unit and whose unit code names that unit; both are rebuilt into a resolution object
        // here.
        final MOMerMeasurement measurement = bridged.getCropResolution();
        
        return new MOMCResolution(measurement.getMeasurement(), 
                                  measurementUtilities().measurementUnitForUnitCode(measurement.getUnit(), null));
    }
    
    @Override
    public void setCropResolution(final MOMCResolutionInterface resolution) { 
        // Dropping the cached units makes the preferred-unit getters rebuild them from the stored
        // width and height and the new resolution.
        _prefHorizMeasurement = null;
        _prefVertMeasurement = null;
        
        // The resolution is written as a measurement whose value is its pixel count and whose code
        // is the code of its unit.
        bridgedCropBox().setCropResolution(measurementUtilities().createMeasurement(null, 
                                                                                    resolution.getPixelCount().doubleValue(), 
                                                       measurementUtilities().unitCodeForMeasurementUnit(resolution.getUnit())));
    }
    
    @Override
    public boolean shouldResample() {
        return bridgedCropBox().resample();
    }
    
    @Override
    public void setShouldResample(final boolean flag) {
        bridgedCropBox().setResample(flag);
    }
    
    @Override
    public MOMCResolutionInterface getResampleResolution() {
        final MOMerCropBox bridged = bridgedCropBox();
        final MOMerMeasurement measurement = bridged.getResampleResolution();
        
        return new MOMCResolution(measurement.getMeasurement(), 
                                  measurementUtilities().measurementUnitForUnitCode(measurement.getUnit(), null));
    }
    
    @Override
    public void setResampleResolution(final MOMCResolutionInterface resolution) {
        
        setResolutionOfCrop(null, HORIZONTAL); // clear so the horizontal direction falls back to the resample resolution
        setResolutionOfCrop(null, VERTICAL); // ditto for vertical
        
        // The two calls above pass null, which only empties the per-direction slots because
        // _setResampleResolution ignores null, so the shared value is written here.
        _setResampleResolution(resolution);
    }

    @Override
    public double getLeftMarginProportion() {
        // The left edge, width and height are converted to pixels at the image resolution. The
        // rotation offset is added to the left pixels, and the sum is divided by the hires width.
        // At angle 0 the offset is 0, so a left of 300 px in a 1200 px image gives 0.25. For a
        // 100×100 box at π/2 the offset is -100, so a stored left of 200 reads as 100.
        final MOMerCropBox bridged = bridgedCropBox();
        final MOMCResolutionInterface res = getResolutionOfImage();
        final double originOffset = computeHorizontalOffsetOfCropBoxOrigin(getPixels(bridged.getLeft(), res),
                                                                           getPixels(bridged.getWidth(), res),
                                                                           getPixels(bridged.getHeight(), res),
                                                                           getAngleOfRotation(),
                                                                           1);
        
        return computeProportion(bridged.getLeft(), originOffset, bridged.getHiresWidth(), res);
    }
    
    @Override
    public void setLeftMarginProportion(final double proportion) {
        // This is the inverse of getLeftMarginProportion: the rotation offset is removed from
        // proportion × hires width. For a 100×100 box at π/2 and a 1000 px image, a proportion of
        // 0.1 gives 100 px, then 100 + 50 − (−50) = 200 is stored, and the getter reads back 200 −
        // 100 = 100.
        final MOMerCropBox bridged = bridgedCropBox();
        final double hiResWidth = bridged.getHiresWidth();
        final MOMCResolutionInterface res = getResolutionOfImage();
        final double loc = _computeRotatedCoordinate(proportion * hiResWidth,
                                                     getPixels(bridged.getWidth(), res),
                                                     getPixels(bridged.getHeight(), res),
                                                     getAngleOfRotation(),
                                                     false);
        
        // The left edge is stored in the unit of the image resolution, not in the preferred
        // horizontal unit.
        bridged.setLeft(computeMeasurement(loc, 0.0, bridged.getHiresWidth(), res.getUnit(), res));
    }

    @Override
    public MOMCMeasurementInterface getLeftMarginMeasurement() {
        // The margin proportion is scaled back to hires pixels and expressed in the preferred
        // horizontal unit at the image resolution.
        return createMeasurementFromProportion(getLeftMarginProportion(),
                                               getSizeOfHiresImage().width,
                                               getPreferredHorizontalMeasurementUnit(),
                                               getResolutionOfImage());
    }

    @Override
    public double getTopMarginProportion() {
        // Mirrors the left margin, with the vertical offset and the hires height. For a square box
        // at π/2 the vertical offset is 0, so the top margin equals the stored top.
        final MOMerCropBox bridged = bridgedCropBox();
        final MOMCResolutionInterface res = getResolutionOfImage();
        final double originOffset = computeVerticalOffsetOfCropBoxOrigin(getPixels(bridged.getTop(), res),
                                                                         getPixels(bridged.getWidth(), res),
                                                                         getPixels(bridged.getHeight(), res),
                                                                         getAngleOfRotation(),
                                                                         1);
        
        return computeProportion(bridged.getTop(), originOffset, bridged.getHiresHeight(), res);
    }

    @Override
    public MOMCMeasurementInterface getTopMarginMeasurement() {
        return createMeasurementFromProportion(getTopMarginProportion(),
                                               getSizeOfHiresImage().height,
                                               getPreferredVerticalMeasurementUnit(),
                                               getResolutionOfImage());
    }

    @Override
    public void setTopMarginProportion(final double proportion) {
        // This is the inverse of getTopMarginProportion, so setting a proportion and reading it
        // back gives the same value for a fixed width, height and angle.
        final MOMerCropBox bridged = bridgedCropBox();
        final double hiResHeight = bridged.getHiresHeight();
        final MOMCResolutionInterface res = getResolutionOfImage();
        final double loc = _computeRotatedCoordinate(proportion * hiResHeight,
                                                     getPixels(bridged.getWidth(), res),
                                                     getPixels(bridged.getHeight(), res),
                                                     getAngleOfRotation(),
                                                     true);

        bridged.setTop(computeMeasurement(loc, 0.0, bridged.getHiresHeight(), res.getUnit(), res));
    }
    
    @Override
    public double getWidthProportion() {
        // The width in pixels at the image resolution is divided by the hires width. For example,
        // 600 px of a 2400 px image gives 0.25. A width stored as kUnitPixels is used directly
        // without conversion.
        final MOMerCropBox bridged = bridgedCropBox();
        final double prop = computeProportion(bridged.getWidth(), bridged.getHiresWidth(), getResolutionOfImage());

        return prop;
    }

    @Override
    public boolean isWidthLocked() {
        final MOMerCropBox bridged = bridgedCropBox();
        return bridged.getLockWidth();
    }
    
    @Override
    public void setWidthLocked(final boolean isLocked) {
        final MOMerCropBox bridged = bridgedCropBox();
        bridged.setLockWidth(isLocked);
    }

    @Override
    public MOMCMeasurementInterface getWidthMeasurement() {
        // With a resampled preferred unit, the width is reported in resampled pixels, as inches ×
        // the horizontal crop resolution. Otherwise it is the proportion of hires pixels converted
        // to the preferred unit at the image resolution.
        final MOMCMeasurementUnitInterface prefUnit = getPreferredHorizontalMeasurementUnit();
        if (prefUnit instanceof MOMCResampledPixelMeasurementUnit) {
            final MOMerCropBox box = bridgedCropBox();
            return createResampledPixelMeasurement(box.getWidth(), getResolutionOfCrop(HORIZONTAL));
        } else {
            return createMeasurementFromProportion(getWidthProportion(),
                                                   getSizeOfHiresImage().width,
                                                   prefUnit,
                                                   getResolutionOfImage());
        }
    }

    @Override
    public void setWidthProportion(final double proportion) {
        // Ordinary path: proportion × hires width is stored in the preferred horizontal unit. The
        // locked path instead changes the horizontal resample resolution so the resampled pixel
        // count stays fixed while the physical width changes.
        try {
            final MOMerCropBox bridged = bridgedCropBox();
            final MOMCMeasurementUnitInterface prefUnit = getPreferredHorizontalMeasurementUnit();
            
            // The flag stops the locked-pixel branch from running again when this setter is
            // reached a second time while a width change is already in progress, for example
            // through setPreferredHorizontalMeasurementUnit.
            if (!_isSettingWidth) {
                _isSettingWidth = true;
                
                final double curInches = bridged.getWidth().getInches();
                // The locked branch needs all of the following: no height change in progress, a
                // positive target, a current width above zero inches, a resampled preferred unit,
                // and the width lock on.
                if (!_isSettingHeight  && proportion > 0.0 && curInches > 0.0 && prefUnit instanceof MOMCResampledPixelMeasurementUnit && isWidthLocked()) {
                    final double newPx = proportion * bridged.getHiresWidth();
                    // Taken before the resample resolution changes. The height may fall back on
                    // the shared resample resolution that adjustCropForLockedPixels rewrites, so
                    // it is re-stored afterwards from this proportion to keep its pixel count at
                    // the vertical crop resolution.
                    final double savedHProp = computeProportion(bridged.getHeight(), bridged.getHiresHeight(), getResolutionOfCrop(VERTICAL));
        
                    // the tricky part, resample resolution must be adjusted so the number of pixels is locked-in
                    final MOMerMeasurement meas = adjustCropForLockedPixels(newPx, curInches, HORIZONTAL);
                    // A null result means the requested pixels already match the current width at
                    // the image resolution, so control falls through to the ordinary store below.
                    if (meas != null) {
                        bridged.setWidth(meas);
                        bridged.setHeight(computeMeasurementForProportion(savedHProp, bridged.getHiresHeight(), getPreferredVerticalMeasurementUnit(), getResolutionOfCrop(VERTICAL)));
                        
                        return;
                    }
                } 
            }
            
            // Ordinary path, also reached on re-entry and when the locked branch makes no change.
            bridged.setWidth(computeMeasurementForProportion(proportion, bridged.getHiresWidth(), prefUnit, getResolutionOfImage()));
        } finally {
            // The flag is cleared on every exit, including the early return and any exception.
            _isSettingWidth = false;
        }
    }

    @Override
    public double getHeightProportion() {
        final MOMerCropBox bridged = bridgedCropBox();
        // Same computation as getWidthProportion, using the height and hires height.
        final double prop = computeProportion(bridged.getHeight(), bridged.getHiresHeight(), getResolutionOfImage());

        return prop;
    }

    @Override
    public MOMCMeasurementInterface getHeightMeasurement() {
        // Mirrors getWidthMeasurement for the vertical direction and the vertical crop resolution.
        final MOMCMeasurementUnitInterface prefUnit = getPreferredVerticalMeasurementUnit();
        if (prefUnit instanceof MOMCResampledPixelMeasurementUnit) {
            final MOMerCropBox box = bridgedCropBox();
            return createResampledPixelMeasurement(box.getHeight(), getResolutionOfCrop(VERTICAL));
        } else {
            return createMeasurementFromProportion(getHeightProportion(),
                                                   getSizeOfHiresImage().height,
                                                   getPreferredVerticalMeasurementUnit(),
                                                   getResolutionOfImage());
        }
    }
    
    @Override
    public void setHeightProportion(final double proportion) {
        // Mirrors setWidthProportion with the roles of width and height swapped, using
        // _isSettingHeight as the re-entry flag and the height lock.
        try {
            final MOMerCropBox bridged = bridgedCropBox();
            final MOMCMeasurementUnitInterface prefUnit = getPreferredVerticalMeasurementUnit();
            
            // adjust resample resolution for height and adjust crop width if need be
            if (!_isSettingHeight) {
                _isSettingHeight = true;
                
                final double curInches = bridged.getHeight().getInches();
                if (!_isSettingWidth && proportion > 0.0 && curInches > 0.0 && prefUnit instanceof MOMCResampledPixelMeasurementUnit && isHeightLocked()) {
                    final double newPx = proportion * bridged.getHiresHeight();
                    // Taken before adjustCropForLockedPixels can change the shared resample
                    // resolution, so the width keeps its pixel count at the horizontal crop
                    // resolution after the height changes.
                    final double savedWProp = computeProportion(bridged.getWidth(), bridged.getHiresWidth(), getResolutionOfCrop(HORIZONTAL));
        
                    // the tricky part, resample resolution must be adjusted so the number of pixels is locked-in
                    final MOMerMeasurement meas = adjustCropForLockedPixels(newPx, curInches, VERTICAL);
                    if (meas != null) {
                        bridged.setHeight(meas);
                        bridged.setWidth(computeMeasurementForProportion(savedWProp, bridged.getHiresWidth(), getPreferredHorizontalMeasurementUnit(), getResolutionOfCrop(HORIZONTAL)));
                        return;
                    }
                } 
            }
            
            bridged.setHeight(computeMeasurementForProportion(proportion, bridged.getHiresHeight(), prefUnit, getResolutionOfImage()));
        } finally {
            _isSettingHeight = false;
        }
    }

    @Override
    public boolean isHeightLocked() {
        final MOMerCropBox bridged = bridgedCropBox();
        return bridged.getLockHeight();
    }
    
    @Override
    public void setHeightLocked(final boolean isLocked) {
        final MOMerCropBox bridged = bridgedCropBox();
        bridged.setLockHeight(isLocked);
    }
    
    @Override
    public double getAngleOfRotation() {
        // The bridged box keeps degrees; this interface reports radians, so 90 degrees reads as
        // π/2.
        return bridgedCropBox().rotation() * Math.PI / 180.0;
    }
    
    @Override
    public void setAngleOfRotation(final double inAngle) {
        // Negative angles are shifted by a single 360, so −π/2 is stored as 270 degrees. An angle
        // of −3π becomes −540 + 360 = −180 and stays negative.
        double degrees = inAngle * 180.0 / Math.PI;
        if (degrees < 0.0) {
            degrees = 360.0 + degrees;
        }
        
        bridgedCropBox().setRotation(degrees);
    }
    
    @Override
    public MOMCMeasurementUnitInterface getPreferredHorizontalMeasurementUnit() {
        // The cache is used only when it holds a non-resampled unit. When it is null or resampled,
        // the unit is derived from the stored width's unit code, and it becomes a resampled unit
        // at the current horizontal crop resolution if the box flags horizontal resampled pixels,
        // so a resampled unit never carries a stale resolution.
        MOMCMeasurementUnitInterface retVal = _prefHorizMeasurement;
        
        if (retVal == null || retVal instanceof MOMCResampledPixelMeasurementUnit) {
            final MOMerMeasurement width = bridgedCropBox().getWidth();
            retVal = measurementUtilities().measurementUnitForUnitCode(width.getUnit(), getResolutionOfImage());
            retVal = createResampledPixelUnitIfNeeded(retVal, HORIZONTAL, getResolutionOfCrop(HORIZONTAL));
        }
        
        return retVal;
    }

    @Override
    public void setPreferredHorizontalMeasurementUnit(final MOMCMeasurementUnitInterface unit) {
        // Runs only when the unit differs from the cached one or nothing is cached. It updates the
        // box's horizontal resampled flag, manages the resample flag and re-stores the width in
        // the new unit.
        if (_prefHorizMeasurement == null || !_prefHorizMeasurement.equals(unit)) {
            
            final boolean wasUsingResampledPixels = useResampledPixels();
            boolean isResampledHorizPixels = false; 
            
            if (unit instanceof MOMCResampledPixelMeasurementUnit) {
                isResampledHorizPixels = true;
                if (!wasUsingResampledPixels) {
                    // The user's resample setting is saved only when no direction used resampled
                    // pixels yet. Choosing resampled for both directions in turn therefore saves
                    // the original setting once rather than the forced true.
                    _wasResampling = shouldResample();
                }
                setShouldResample(true);
            } 
            
            bridgedCropBox().setUseResampledHorizPixels(isResampledHorizPixels);
            _prefHorizMeasurement = unit;
            
            // The saved setting is restored only when the last direction leaves resampled pixels.
            // If resampling was off and both directions went resampled, switching horizontal back
            // keeps resampling on until vertical also switches.
            if (wasUsingResampledPixels && !useResampledPixels()) {
                setShouldResample(_wasResampling);
            }
            
            // Re-storing the current proportion rewrites the width in the newly preferred unit.
            // This call is skipped while a width change is already running, so this setter does
            // not recurse into it.
            if (unit != null && !_isSettingWidth) {
                // recompute the width so it is stored in the newly preferred unit
                setWidthProportion(getWidthProportion());
            }
        }
    }

    @Override
    public MOMCMeasurementUnitInterface getPreferredVerticalMeasurementUnit() {
        // Mirrors the horizontal getter, using the stored height's unit code and the vertical crop
        // resolution.
        MOMCMeasurementUnitInterface retVal = _prefVertMeasurement;
        
        if (retVal == null || retVal instanceof MOMCResampledPixelMeasurementUnit) {
            final MOMerMeasurement height = bridgedCropBox().getHeight();
            retVal = measurementUtilities().measurementUnitForUnitCode(height.getUnit(), getResolutionOfImage());
            retVal = createResampledPixelUnitIfNeeded(retVal, VERTICAL, getResolutionOfCrop(VERTICAL));
        }
        
        return retVal;
    }

    @Override
    public void setPreferredVerticalMeasurementUnit(final MOMCMeasurementUnitInterface unit) {
        
        // Mirrors setPreferredHorizontalMeasurementUnit for the vertical flag, the height and
        // _isSettingHeight, and shares _wasResampling with it.
        if (_prefVertMeasurement == null || !_prefVertMeasurement.equals(unit)) {
            
            final boolean wasUsingResampledPixels = useResampledPixels();
            boolean isResampledVertPixels = false; 
            
            if (unit instanceof MOMCResampledPixelMeasurementUnit) {
                isResampledVertPixels = true;
                if (!wasUsingResampledPixels) {
                    _wasResampling = shouldResample();
                }
                setShouldResample(true);
            } 
            
            bridgedCropBox().setUseResampledVertPixels(isResampledVertPixels);
            _prefVertMeasurement = unit;
            
            if (wasUsingResampledPixels && !useResampledPixels()) {
                setShouldResample(_wasResampling);
            }
            
            if (unit != null && !_isSettingHeight) {
                setHeightProportion(getHeightProportion());
            }
        }
    }

    /**
     * Re-entry flags set by setWidthProportion and setHeightProportion. Each setter checks the
     * other's flag, so a locked adjustment started by one does not trigger a second locked
     * adjustment in the other.
     */
    private boolean _isSettingHeight;
    private boolean _isSettingWidth;
    
    /**
     * The result of clamping a rotated box: the origin corner, the edge lengths in pixels, and the
     * rotation in radians as originally given.
     */
    protected static class CropBoxPosition {
        public double rotationRadians;
        public double leftOffset;
        public double topOffset;
        public double width;
        public double height;
        
        public CropBoxPosition(final double rotation, final double x, final double y, final double w, final double h) {
            rotationRadians = rotation;
            leftOffset = x;
            topOffset = y;
            width = w;
            height = h;
        }
    }
    
    /**
     * Adjusts the resample resolution of the crop box in the given direction so that the number of
     * resampled pixels of the current length does not change.
     * 
     * @return the new length as a measurement, or null if the pixel count already matches
     */
    protected MOMerMeasurement adjustCropForLockedPixels(final double inPixels, final double curInches, final int directionCode) {

        // calculate the number of pixels it will take to represent the length in the current resolution
        final MOMCResolutionInterface curRes = getResolutionOfCrop(directionCode);
        // Both resolutions are run through their unit's valueAsInches. The current resampled pixel
        // count is curInches × curDpi, rounded.
        final double curDpi = curRes.getUnit().valueAsInches(curRes.getPixelCount()).doubleValue();
        final double curPx = Math.round(curInches * curDpi);
        
        // calculate the new dpi that represents the length and then set it
        final MOMCResolutionInterface imageRes = getResolutionOfImage();
        final double imageDpi = imageRes.getUnit().valueAsInches(imageRes.getPixelCount()).doubleValue();

        // are we already locked in?
        if (Math.round(curInches * imageDpi) == Math.round(inPixels)) {
            // The requested pixels already equal the current length at the image resolution after
            // rounding, so nothing is adjusted.
            return null;
        }

        // Worked example: with curDpi 300, imageDpi 200, curInches 2 and inPixels 500, curPx is
        // 600, the new length is 500 / 200 = 2.5 inches and newDpi is 600 / 2.5 = 240. The 2.5
        // inches at 240 still give 600 resampled pixels.
        final double inWidthInches = inPixels / imageDpi;
        final double newDpi = curPx / inWidthInches;
        
        // The new resolution is expressed in the image resolution's unit.
        final MOMCResolutionInterface newCropRes = new MOMCResolution(imageRes.getUnit().valueFromInches(new Double(newDpi)), imageRes.getUnit());
        
        // This stores the per-direction slot and also overwrites the shared resample resolution in
        // the bridged box.
        setResolutionOfCrop(newCropRes, directionCode);

        // turn the given number of input pixels into a measurement in kUnitInches and return that
        return measurementUtilities().createMeasurement(coerceToMerResolution(imageRes), inWidthInches, MOIMerUnitConstants.kUnitInches);
    }
    
    /**
     * Converts an interface measurement into a bridged measurement. A resampled value is first
     * turned into inches. inRes must be non-null unless the unit is pixel-based, because the
     * chosen resolution is dereferenced below.
     */
    protected MOMerMeasurement coerceToMerMeasurement(final MOMCMeasurementInterface measurement, final MOMCResolutionInterface inRes) {
        bridgedCropBox();
        final MOMerMeasurementUtilities utils = measurementUtilities();
        MOMCMeasurementUnitInterface unit = measurement.getUnit();
        MOMCMeasurementInterface finalMeasurement = measurement;
        
        // resamples have to be treated as inches
        if (unit instanceof MOMCResampledPixelMeasurementUnit) {
            final Number inches = unit.valueAsInches(measurement.getValue());
            unit = new MOMCInchMeasurementUnit();
            finalMeasurement = new MOMCMeasurement(inches, unit);
        }
        
        final int unitCode = utils.unitCodeForMeasurementUnit(unit);
        MOMCResolutionInterface res = null;
        
        // MER needs to know both the pixels per unit and the unit for converting to 
        // inches for its measurement conversion
        
        // if the caller is specifically asking for pixels then use the unit's resolution
        if (unit instanceof MOMCPixelMeasurementUnitBase) {
            res = ((MOMCPixelMeasurementUnitBase)unit).getResolution();
        // otherwise use whatever the passed-in resolution is
        } else {
            res = inRes;
        }
        
        // The resolution measurement uses the preferences from getMeasurementPrefs, which may be
        // null if fetching them threw.
        final MOMerMeasurement merRes = new MOMerMeasurement(getMeasurementPrefs(), 
                                                             res.getPixelCount().doubleValue(), 
                                                             utils.unitCodeForMeasurementUnit(res.getUnit()));
        return utils.createMeasurement(merRes, finalMeasurement.getValue().doubleValue(), unitCode);
    }
    
    /**
     * Packages a resolution as a bridged measurement: the value is the pixel count and the unit
     * code is that of the resolution's unit.
     */
    protected MOMerMeasurement coerceToMerResolution(final MOMCResolutionInterface res) {
        final MOMerMeasurement merCropRes = new MOMerMeasurement(getMeasurementPrefs(), 
                                                                 res.getPixelCount().doubleValue(), 
                                                                 measurementUtilities().unitCodeForMeasurementUnit(res.getUnit()));
        
        return merCropRes;
    }
    
    /**
     * addOrSubtractFactor multiplies the rotation angle before it is added to the diagonal angle.
     * The margin getters pass 1.
     */
    protected double computeHorizontalOffsetOfCropBoxOrigin(final double x, final double w, final double h, final double rotationAngle, final int addOrSubtractFactor)
    {
        return _computeOffsetLengthOfCropBoxOrigin(x, w, h, rotationAngle, addOrSubtractFactor, false);
    }
    
    protected double computeVerticalOffsetOfCropBoxOrigin(final double y, final double w, final double h, final double rotationAngle, final int addOrSubtractFactor)
    {
        return _computeOffsetLengthOfCropBoxOrigin(y, w, h, rotationAngle, addOrSubtractFactor, true);
    }

    /**
     * The proportion is scaled to pixels with no offset. For example, 0.5 of 2400 gives 1200
     * pixels, which are then stored in the given unit.
     */
    protected MOMerMeasurement computeMeasurementForProportion(final double proportion, final long maxPixelsInDirection, final MOMCMeasurementUnitInterface unit, final MOMCResolutionInterface res)
    {
        final double pixels = maxPixelsInDirection * proportion;
        
        return computeMeasurement(pixels, 0.0, maxPixelsInDirection, unit, res);
    }

    /**
     * A resampled unit is replaced by inches, and a pixel unit stores the pixels as kUnitPixels at
     * res. Any other unit converts the pixels to inches through a pixel unit at res, and then to
     * that unit.
     */
    protected MOMerMeasurement computeMeasurement(final double pixels, final double pixelOffset, final long maxPixelsInDirection, final MOMCMeasurementUnitInterface unit, final MOMCResolutionInterface res) {
        bridgedCropBox();
        MOMCMeasurementUnitInterface theUnit = unit;
        
        if (theUnit instanceof MOMCResampledPixelMeasurementUnit) {
            theUnit = new MOMCInchMeasurementUnit(); 
        }
        
        // kUnitPixels is the pixel code that getPixels checks; pixel lengths are stored as given
        // and pixelOffset is not applied here.
        if (theUnit instanceof MOMCPixelMeasurementUnit) {
            final double length = pixels; // no coercion, actual pixels are okay here
            return measurementUtilities().createMeasurement(coerceToMerResolution(res), length, MOIMerUnitConstants.kUnitPixels); 
        } else {
            MOMCMeasurementUnitInterface pixelUnit;
            double length;
            MOMerMeasurement resolution;
            int resUnitCode;
            int unitCode;
            final double thePixels = pixels + pixelOffset;

            pixelUnit = new MOMCPixelMeasurementUnit(res);
            length = pixelUnit.valueAsInches(new Double(thePixels)).doubleValue();
            // The stored measurement carries the image resolution, while the inches above were
            // derived at res.
            resolution = coerceToMerResolution(getResolutionOfImage());
            resUnitCode = resolution.getUnit();
            unitCode = resUnitCode; // default if no unit passed in
            
            // With a null unit, no conversion from inches is applied and the unit code is taken
            // from the image resolution.
            if (theUnit != null) {
                final MOMerMeasurementUtilities utils = measurementUtilities();
                length = theUnit.valueFromInches(new Double(length)).doubleValue();
                unitCode = utils.unitCodeForMeasurementUnit(theUnit);
            }
            
            return measurementUtilities().createMeasurement(resolution, length, unitCode); 
        }
    }
    
    protected double computeProportion(final MOMerMeasurement measurement, final long maxPixelsInDirection, final MOMCResolutionInterface res)  {
        return computeProportion(measurement, 0.0, maxPixelsInDirection, res);
    }

    /**
     * Adds pixelOffset to the measurement's pixels at res and divides by the maximum pixels. The
     * margin getters use the offset to apply rotation.
     */
    protected double computeProportion(final MOMerMeasurement measurement, final double pixelOffset, final long maxPixelsInDirection, final MOMCResolutionInterface res)  {
        double pixels = getPixels(measurement, res);
        pixels += pixelOffset;

        // Floating-point division: a zero maximum gives infinity or NaN instead of throwing.
        return pixels / maxPixelsInDirection;
    }

    protected MOMCMeasurementInterface createResampledPixelMeasurement(final MOMerMeasurement merMeas, 
                                                                       final MOMCResolutionInterface cropRes) {

        // For example, a 2-inch length at a crop resolution that gives 240 becomes 480 resampled
        // pixels, labelled with a resampled unit built from cropRes.
        final double cropDpi = cropRes.getUnit().valueAsInches(cropRes.getPixelCount()).doubleValue();
        final double cropInches = merMeas.getInches();
        final double cropPixels = cropInches * cropDpi;
        
        final MOMCResampledPixelMeasurementUnit resampleUnit = new MOMCResampledPixelMeasurementUnit(new MOMCResolution(cropRes));
        return new MOMCMeasurement(new Double(cropPixels), resampleUnit);
    }
    
    /**
     * Convert a pre-existing proportion into an MOMCMeasurementInterface.
     * 
     * @param proportion is the proportion (width or height) to convert into MOMCMeasurementInterface
     * @param maxLength is the total length in pixels (width or height) of the image borders
     * @param prefUnit is the measurement unit of the resulting MOMCMeasurementInterface
     * @param res is the resolution used to interpret the pixels
     * @return a MOMCMeasurementInterface representing the proportion
     */
    protected MOMCMeasurementInterface createMeasurementFromProportion(final double proportion, 
                                                                       final double maxLength,
                                                                       final MOMCMeasurementUnitInterface prefUnit,
                                                                       final MOMCResolutionInterface res) {
        // The pixels are described in a pixel unit at res, and prefUnit converts them. prefUnit
        // must be non-null.
        final double pixels = proportion * maxLength;
        return new MOMCMeasurement(prefUnit.valueFromMeasurement(new MOMCMeasurement(pixels, new MOMCPixelMeasurementUnit(res))), prefUnit);
    }
    
    /**
     * Returns a resampled pixel unit, unless the crop box specifies that resampled pixels are not used in the given direction.
     * 
     * @param measurementUnit is returned unchanged when the direction does not use resampled pixels
     * @return a resampled pixel unit, or measurementUnit
     */
    protected MOMCMeasurementUnitInterface createResampledPixelUnitIfNeeded(final MOMCMeasurementUnitInterface measurementUnit, final int directionCode, final MOMCResolutionInterface res) {
        // Only the flag of the requested direction is consulted; when it is set, a resampled unit
        // at res replaces the given unit.
        final MOMerCropBox cropBox = bridgedCropBox();
        
        if (directionCode == HORIZONTAL && !cropBox.useResampledHorizPixels()) {
            return measurementUnit;
        } else if (directionCode == VERTICAL && !cropBox.useResampledVertPixels()) {
            return measurementUnit;
        } 
            
        final MOMCResampledPixelMeasurementUnit resampleUnit = new MOMCResampledPixelMeasurementUnit(res);
        
        return resampleUnit;
    }
    
    protected MOMCResolutionInterface getDefaultResolution() {
        // Read from the connection's measurement preferences. getPixels falls back on it when it
        // is given no resolution.
        return connection().measurementPreferences().getDefaultResolution();
    }
     
    /**
     * Any exception while fetching the preferences is printed and null is returned, so callers may
     * build measurements with null preferences.
     */
    protected MOMerMeasurementPrefs getMeasurementPrefs() {
        MOMerMeasurementPrefs retPrefs = null;
        
        try {
            retPrefs = connection().getBridgedServer().getMeasurementPrefsRef();
        } catch (Exception e) {
            e.printStackTrace();
        }
                
        return retPrefs;
    }
    
    protected double getPixels(final MOMerMeasurement measurement, final MOMCResolutionInterface res) {
        // kUnitPixels values are already pixels; anything else goes via inches at res, or at the
        // default resolution when res is null.
        if (measurement.getUnit() == MOIMerUnitConstants.kUnitPixels) {
            return measurement.getPixels();
        } else {
            final double valueAsInches = measurement.getInches();
            MOMCResolutionInterface cropRes = res;
            if (cropRes == null) {
                cropRes = getDefaultResolution();
            }
            final double dotsPerUnit = cropRes.getPixelCount().doubleValue();
            // The unit's value for one inch turns pixels per unit into pixels per inch. For
            // example, 118 per unit with a unit giving 2.54 per inch yields 118 × 2.54 × 2 ≈ 599.4
            // pixels for 2 inches.
            final double unitsPerInch = cropRes.getUnit().valueFromInches(_one).doubleValue();
            
            return dotsPerUnit * unitsPerInch * valueAsInches;
        }
    }
    
    /**
     * Clamps the unrotated crop box to the bounds of the hires image.
     */
    protected void validateCrop(final MOMerCropBox bridgedCrop)
    {
        // Bitmask of the _LEFT_BIT, _TOP_BIT, _WIDTH_BIT and _HEIGHT_BIT fields that clamping
        // changed. Only those fields are written back, so untouched fields keep their stored unit.
        int changed = 0;
        
        MOMerMeasurement cropRes = bridgedCrop.getCropResolution(); // pixels per inch or whatever units
        final int unitCode = cropRes.getUnit();
        final double pixelsPerUnit = cropRes.getMeasurement();
        
        MOMerMeasurement leftMeasurement = bridgedCrop.getLeft();
        // Each edge is converted to the crop resolution's unit, so multiplying by pixels per unit
        // gives pixels.
        leftMeasurement.convertToUnit(unitCode);
        double leftPix = leftMeasurement.getMeasurement() * pixelsPerUnit;
        
        MOMerMeasurement topMeasurement = bridgedCrop.getTop();
        topMeasurement.convertToUnit(unitCode);
        double topPix = topMeasurement.getMeasurement() * pixelsPerUnit;
        
        MOMerMeasurement widthMeasurement = bridgedCrop.getWidth();
        widthMeasurement.convertToUnit(unitCode);
        double widthPix = widthMeasurement.getMeasurement() * pixelsPerUnit;
        
        MOMerMeasurement heightMeasurement = bridgedCrop.getHeight();
        heightMeasurement.convertToUnit(unitCode);
        double heightPix = heightMeasurement.getMeasurement() * pixelsPerUnit;
        
        long hiResWidth = bridgedCrop.getHiresWidth();
        long hiResHeight = bridgedCrop.getHiresHeight();

        double delta;
        
        // An origin outside the image moves to 0 and shrinks the length by the overhang. A left of
        // −100 with a width of 500 becomes left 0 and width 400.
        if (leftPix < 0.0) {
            widthPix += leftPix; // width is reduced by how far x is inset
            leftPix = 0.0;
            changed |= _LEFT_BIT | _WIDTH_BIT;
        }
        if (topPix < 0.0) {
            heightPix += topPix; // height is reduced by how far y is inset
            topPix = 0.0;
            changed |= _TOP_BIT | _HEIGHT_BIT;
        }
        // Lengths that went negative after that inset become 0.
        if (widthPix < 0.0) {
            widthPix = 0.0;
            changed |= _WIDTH_BIT;
        }
        if (heightPix < 0.0) {
            heightPix = 0.0;
            changed |= _HEIGHT_BIT;
        }

        // When the far edge passes the image, the box first slides back. In a 1000 px image, left
        // 900 and width 300 give delta 200, so left becomes 700. When sliding is not enough, the
        // box starts at 0 and is trimmed: left 50 and width 1200 give delta 250, so left becomes 0
        // and width 1000.
        if (leftPix + widthPix > hiResWidth) {
            delta = widthPix - (hiResWidth - leftPix);
            if (delta <= leftPix) {
                leftPix -= delta;
                changed |= _LEFT_BIT;
            } else {
                delta -= leftPix;
                leftPix = 0.0;
                widthPix -= delta;
                changed |= _LEFT_BIT | _WIDTH_BIT;
            }
        }

        if (topPix + heightPix > hiResHeight) {
            delta = heightPix - (hiResHeight - topPix);
            if (delta <= topPix) {
                topPix -= delta;
                changed |= _TOP_BIT;
            } else {
                delta -= topPix;
                topPix = 0.0;
                heightPix -= delta;
                changed |= _TOP_BIT | _HEIGHT_BIT;
            }
        }

        // commit the changes
        if ((changed & _LEFT_BIT) != 0) {
            leftMeasurement = bridgedCrop.getLeft();
            leftMeasurement.setFromPixels((int)leftPix);
            bridgedCrop.setLeft(leftMeasurement);
        }
        if ((changed & _TOP_BIT) != 0) {
            topMeasurement = bridgedCrop.getTop();
            topMeasurement.setFromPixels((int)topPix);
            bridgedCrop.setTop(topMeasurement);
        }
        if ((changed & _WIDTH_BIT) != 0) {
            widthMeasurement = bridgedCrop.getWidth();
            widthMeasurement.setFromPixels((int)widthPix);
            bridgedCrop.setWidth(widthMeasurement);
        }
        if ((changed & _HEIGHT_BIT) != 0) {
            heightMeasurement = bridgedCrop.getHeight();
            heightMeasurement.setFromPixels((int)heightPix);
            bridgedCrop.setHeight(heightMeasurement);
        }
    }
    
    /**
     * Clamps the rotated crop box to the bounds of the hires image.
     */
    protected void validateRotatedCrop(final MOMerCropBox bridgedCrop)
    {
        // The pixels-per-unit factor comes from the image resolution. getResolutionOfImage returns
        // the crop resolution, so this matches the factor used by validateCrop.
        MOMerMeasurement cropRes = coerceToMerResolution(getResolutionOfImage()); // pixels per inch or whatever units
        final int unitCode = cropRes.getUnit();
        final double pixelsPerUnit = cropRes.getMeasurement();
        
        MOMerMeasurement leftMeasurement = bridgedCrop.getLeft();
        leftMeasurement.convertToUnit(unitCode);
        double leftPix = leftMeasurement.getMeasurement() * pixelsPerUnit;
        
        MOMerMeasurement topMeasurement = bridgedCrop.getTop();
        topMeasurement.convertToUnit(unitCode);
        double topPix = topMeasurement.getMeasurement() * pixelsPerUnit;
        
        MOMerMeasurement widthMeasurement = bridgedCrop.getWidth();
        widthMeasurement.convertToUnit(unitCode);
        double widthPix = widthMeasurement.getMeasurement() * pixelsPerUnit;
        
        MOMerMeasurement heightMeasurement = bridgedCrop.getHeight();
        heightMeasurement.convertToUnit(unitCode);
        double heightPix = heightMeasurement.getMeasurement() * pixelsPerUnit;
        
        long hiResWidth = bridgedCrop.getHiresWidth();
        long hiResHeight = bridgedCrop.getHiresHeight();
        
        // A null result means the rotated box already fits, and nothing is written.
        final CropBoxPosition cbPos = _validateRotatedCropBox(hiResWidth, hiResHeight, getAngleOfRotation(), leftPix, topPix, widthPix, heightPix);
        if (cbPos != null) {
            leftMeasurement = bridgedCrop.getLeft();
            leftMeasurement.setFromPixels((int)cbPos.leftOffset);
            bridgedCrop.setLeft(leftMeasurement);
            topMeasurement = bridgedCrop.getTop();
            topMeasurement.setFromPixels((int)cbPos.topOffset);
            bridgedCrop.setTop(topMeasurement);
            widthMeasurement = bridgedCrop.getWidth();
            widthMeasurement.setFromPixels((int)cbPos.width);
            bridgedCrop.setWidth(widthMeasurement);
            heightMeasurement = bridgedCrop.getHeight();
            heightMeasurement.setFromPixels((int)cbPos.height);
            bridgedCrop.setHeight(heightMeasurement);
            // The rotation written back is the angle passed in, converted to degrees, not the
            // normalized one.
            bridgedCrop.setRotation(cbPos.rotationRadians * 180.0 / Math.PI);
        }
    }
    
    protected MOMCResolutionInterface getResolutionOfImage() {
        // Image pixels are measured at the crop resolution; there is no separate image resolution.
        return getCropResolution();
    }

    protected MOMCResolutionInterface getResolutionOfCrop(final int directionCode) {
        // While either direction uses resampled pixels, both directions use their own slot or, if
        // it is empty, the shared resample resolution; otherwise the crop resolution.
        if (useResampledPixels()) {
            final MOMCResolutionInterface res = _cropResForDirections[directionCode];
            if (res != null) {
                return res;
            }
        
            // otherwise default to the main resample resolution
            return getResampleResolution();
        } else {
            return getCropResolution();
        }
    }
    
    protected void setResolutionOfCrop(final MOMCResolutionInterface res, final int directionCode) {
        // Each direction keeps its own slot, while the bridged box holds a single resample
        // resolution, which the most recent non-null call overwrites.
        _cropResForDirections[directionCode] = res;
        _setResampleResolution(res);
    }
    
    protected boolean useResampledPixels() {
        final MOMerCropBox bridged = bridgedCropBox();
        
        // True when either direction uses resampled pixels. getResolutionOfCrop and the
        // preferred-unit setters use this combined test.
        return bridged.useResampledHorizPixels() || bridged.useResampledVertPixels();
    }

    /** Sets the bridged resample resolution without clearing the per-direction resolutions; null is ignored. */
    private void _setResampleResolution(final MOMCResolutionInterface resolution) {
        if (resolution != null) { 
            bridgedCropBox().setResampleResolution(measurementUtilities().createMeasurement(null, 
                     resolution.getPixelCount().doubleValue(), 
                     measurementUtilities().unitCodeForMeasurementUnit(resolution.getUnit())));
        }
    }
    
    /**
     * Validates a rotated crop box against the image bounds, shifting it or trimming it so that
     * all of its corners lie inside.
     * 
     * @return null if no change is necessary, otherwise returns the CropBoxPosition that represents the rotated crop box validated against the image border
     */
    private CropBoxPosition _validateRotatedCropBox(final double boundsWidth, final double boundsHeight, double rotationRads, 
                                               final double x, final double y, final double w, final double h) {
        // The corners are relabelled so that, with the remaining angle in [0, π/2), top-left is
        // the highest corner, bottom-left the leftmost, top-right the rightmost and bottom-right
        // the lowest. Each border then needs a check on one corner.
        CropBoxPosition retVal = null;
        final double originalAngle = rotationRads;
        int changed = 0;
        // Records which relabelling was applied so it can be undone before the result is built; 1
        // means no relabelling.
        int targetQuad = 1;
        
        double xTopleft;
        double yTopleft;
        double xTopright;
        double yTopright;
        double xBottomleft;
        double yBottomleft;
        double xBottomright;
        double yBottomright;

        // The angle is brought into [0, 2π): a remainder for large magnitudes, then plus 2π for
        // negatives. For example, −π/2 becomes 3π/2.
        if (Math.abs(rotationRads) > 2.0 * Math.PI) {
            rotationRads = rotationRads % (2.0 * Math.PI);
        }
        if (rotationRads < 0.0) {
            rotationRads = 2.0 * Math.PI + rotationRads;
        }
        
        final double cosAngle = Math.cos(rotationRads);
        final double sinAngle = Math.sin(rotationRads);
        
        // calculate the x and y coordinates of each corner of the crop box based on its current x, y, width and height
        xTopleft = x;
        yTopleft = y;
        // Screen coordinates with y growing downwards: the width runs along (cos, sin) and the
        // height along (−sin, cos) from the origin corner.
        xTopright = x + (w * cosAngle);
        yTopright = y + (w * sinAngle);
        xBottomleft = x + (-h * sinAngle);
        yBottomleft = y + (h * cosAngle);
        xBottomright = x + ((w * cosAngle) - (h * sinAngle)); 
        yBottomright = y + ((w * sinAngle) + (h * cosAngle));
        
        // relabel the corners so the remaining angle lies within the first quadrant
        if (rotationRads >= 3.0 * (Math.PI / 2.0)) {
            // Quadrant 4 rotates the labels one way. At 3π/2 the old top-right corner becomes the
            // highest and takes the top-left label.
            targetQuad = 4;
            
            double tmpReplacementSyntaxForSwap;
            
            tmpReplacementSyntaxForSwap = xTopleft;
            xTopleft = xTopright;
            xTopright = xBottomright;
            xBottomright = xBottomleft;
            xBottomleft = tmpReplacementSyntaxForSwap;
            
            tmpReplacementSyntaxForSwap = yTopleft;
            yTopleft = yTopright;
            yTopright = yBottomright;
            yBottomright = yBottomleft;
            yBottomleft = tmpReplacementSyntaxForSwap;
            
            rotationRads -= 3.0 * (Math.PI / 2.0);
        } else if (rotationRads >= Math.PI) { 
            // Quadrant 3 swaps diagonal corners, which is a half turn of the labels.
            targetQuad = 3;

            double tmpReplacementSyntaxForSwap;
            
            tmpReplacementSyntaxForSwap = xTopleft;
            xTopleft = xBottomright;
            xBottomright = tmpReplacementSyntaxForSwap;
            
            tmpReplacementSyntaxForSwap = yTopleft;
            yTopleft = yBottomright;
            yBottomright = tmpReplacementSyntaxForSwap;

            tmpReplacementSyntaxForSwap = xTopright;
            xTopright = xBottomleft;
            xBottomleft = tmpReplacementSyntaxForSwap;
            
            tmpReplacementSyntaxForSwap = yTopright;
            yTopright = yBottomleft;
            yBottomleft = tmpReplacementSyntaxForSwap;

            rotationRads -= Math.PI;
        } else if (rotationRads >= Math.PI / 2.0) {
            // Quadrant 2 rotates the labels the other way. For example, at π/2 + φ the old
            // bottom-left is the highest corner.
            targetQuad = 2;

            double tmpReplacementSyntaxForSwap;
            
            tmpReplacementSyntaxForSwap = xTopleft;
            xTopleft = xBottomleft;
            xBottomleft = xBottomright;
            xBottomright = xTopright;
            xTopright = tmpReplacementSyntaxForSwap;

            tmpReplacementSyntaxForSwap = yTopleft;
            yTopleft = yBottomleft;
            yBottomleft = yBottomright;
            yBottomright = yTopright;
            yTopright = tmpReplacementSyntaxForSwap;
            
            rotationRads -= Math.PI / 2.0;
        }
        
        // how far the box has to be moved back inside the bounds
        double adjustment = 0.0;
        
        // Past the left border, the whole box shifts right by the overhang, which keeps its shape.
        if (xBottomleft < 0.0) {
            adjustment = Math.abs(xBottomleft); 
            xBottomleft += adjustment;
            xTopleft += adjustment;
            xTopright += adjustment;
            xBottomright += adjustment;
            
            changed |= _LEFT_BIT;
        }
        
        // Past the top border, the whole box shifts down by the overhang.
        if (yTopleft < 0.0) {
            adjustment = Math.abs(yTopleft);
            yTopleft += adjustment;
            yTopright += adjustment;
            yBottomleft += adjustment;
            yBottomright += adjustment;
            
            changed |= _TOP_BIT;
        }
        
        // Example with angle 0, a 1000 px wide image, x 900 and w 300: top-right x is 1200,
        // adjustment 200, and bottom-left x ends at 900 − 200 = 700 ≥ 0, so the box shifts to x
        // 700.
        if (xTopright > boundsWidth) {
            adjustment = xTopright - boundsWidth;
            
            // if the bottom left corner stays inside the left border after shifting
            // all points left by the margin, shift the box; otherwise trim the right side
            // along the rotation angle.
            if ((xBottomleft - adjustment) >= 0.0){
                xBottomleft -= adjustment;
                xBottomright -= adjustment;
                xTopleft -= adjustment;
                xTopright -= adjustment;
                
                changed |= _LEFT_BIT;
            } else {
                // Trimming moves the two right-hand corners left by the overhang and up by
                // tan(angle) × overhang, which keeps them on the rotated edges.
                final double yAdjust = Math.tan(rotationRads) * adjustment;
                
                xTopright -= adjustment;
                yTopright -= yAdjust;
                
                xBottomright -= adjustment;
                yBottomright -= yAdjust;

                changed |= _WIDTH_BIT | _HEIGHT_BIT;
            }
        }
        
        // The same shift-or-trim decision is made for the bottom border, checked against the
        // highest corner.
        if (yBottomright > boundsHeight) {
            adjustment = yBottomright - boundsHeight;
            
            // shift the box up if the top stays inside, otherwise trim the bottom
            if ((yTopleft - adjustment) >= 0.0){
                yTopleft -= adjustment;
                yTopright -= adjustment;
                yBottomleft -= adjustment;
                yBottomright -= adjustment;
                
                changed |= _TOP_BIT;
            } else {
                // The bottom overshoot is trimmed along the edge, so the horizontal change is the
                // overshoot divided by tan(angle); at a remaining angle of zero the box is
                // axis-aligned, so the bottom edge is raised instead.
                if (rotationRads == 0.0) {
                    yBottomright -= adjustment;
                    yBottomleft -= adjustment;
                } else {
                    final double xAdjust = adjustment / Math.tan(rotationRads);
                    
                    yBottomright -= adjustment;
                    xBottomright -= xAdjust;
                    
                    yTopright -= adjustment;
                    xTopright -= xAdjust;
                }

                changed |= _WIDTH_BIT | _HEIGHT_BIT;
            }            
        }
        
        // undo the corner relabeling and build the new crop box position
        if (changed != 0) {
            
            double tmpReplacementSyntaxForSwap;
            
            // Each case applies the inverse of the relabelling chosen above, so the corners get
            // their real labels back before lengths are measured.
            switch (targetQuad) {
                
                case 4:
                    
                    tmpReplacementSyntaxForSwap = xTopleft;
                    xTopleft = xBottomleft;
                    xBottomleft = xBottomright;
                    xBottomright = xTopright;
                    xTopright = tmpReplacementSyntaxForSwap;

                    tmpReplacementSyntaxForSwap = yTopleft;
                    yTopleft = yBottomleft;
                    yBottomleft = yBottomright;
                    yBottomright = yTopright;
                    yTopright = tmpReplacementSyntaxForSwap;

                    break;
                    
                case 3:
                    
                    tmpReplacementSyntaxForSwap = xTopleft;
                    xTopleft = xBottomright;
                    xBottomright = tmpReplacementSyntaxForSwap;
                    
                    tmpReplacementSyntaxForSwap = yTopleft;
                    yTopleft = yBottomright;
                    yBottomright = tmpReplacementSyntaxForSwap;
        
                    tmpReplacementSyntaxForSwap = xTopright;
                    xTopright = xBottomleft;
                    xBottomleft = tmpReplacementSyntaxForSwap;
                    
                    tmpReplacementSyntaxForSwap = yTopright;
                    yTopright = yBottomleft;
                    yBottomleft = tmpReplacementSyntaxForSwap;
    
                    break;
                    
                case 2:
                     
                    tmpReplacementSyntaxForSwap = xTopleft;
                    xTopleft = xTopright;
                    xTopright = xBottomright;
                    xBottomright = xBottomleft;
                    xBottomleft = tmpReplacementSyntaxForSwap;
                    
                    tmpReplacementSyntaxForSwap = yTopleft;
                    yTopleft = yTopright;
                    yTopright = yBottomright;
                    yBottomright = yBottomleft;
                    yBottomleft = tmpReplacementSyntaxForSwap;

                    break;
                
                default:
                    break;
            };
            
            // The new origin is the real top-left corner, and width and height are the distances
            // from it to top-right and bottom-left. A box that was only shifted keeps its lengths
            // up to rounding.
            retVal = new CropBoxPosition(originalAngle, xTopleft, yTopleft, 0.0, 0.0);
            double dx = xTopright - xTopleft;
            double dy = yTopright - yTopleft;
            retVal.width = Math.sqrt(dx * dx + dy * dy);
            dx = xBottomleft - xTopleft;
            dy = yBottomleft - yTopleft;
            retVal.height = Math.sqrt(dx * dx + dy * dy);
        }
        
        return retVal;
    }
    
    private void _init(final MOMerConnection connection, final MOMerCropBox bridgedCropBox) {
        _connection = connection;
        _bridgedCropBox = bridgedCropBox;
    }
    
    /**
     * One slot per direction code. A null slot makes getResolutionOfCrop fall back to the shared
     * resample resolution.
     */
    private MOMCResolutionInterface [] _cropResForDirections = new MOMCResolutionInterface[2]; // need to store resolution of each direction in case of independent resample of width and height

    /**
     * Computes how far the rotated crop box origin is offset from the unrotated origin,
     * horizontally or vertically, by rotating the half-diagonal about the box center.
     */
    private double _computeOffsetLengthOfCropBoxOrigin(final double loc, final double w, final double h, final double rotationAngle, final int addOrSubtractFactor, final boolean isVertical)
    {
        bridgedCropBox();
        final double wOver2 = w / 2.0;
        final double hOver2 = h / 2.0;
        // r is half the diagonal and the acos term is the angle of that diagonal from the width
        // edge. A box with zero width and height gives 0/0, so the result is NaN.
        final double r = Math.sqrt( (wOver2 * wOver2) + (hOver2 * hOver2) );
        final double angleOfWidthToCenter = Math.acos(wOver2 / r);
        final double centerPlusRotationAngle = angleOfWidthToCenter + addOrSubtractFactor * rotationAngle;
        double offset;
        double halfSize;
        
        if (isVertical) {
            // The half-diagonal rotated by the scaled angle, minus the unrotated half size, is the
            // offset. At angle 0 it equals the half size, so the offset is 0.
            offset = r * Math.sin(centerPlusRotationAngle);
            halfSize = hOver2;
        } else {
            offset = r * Math.cos(centerPlusRotationAngle);
            halfSize = wOver2;
        }
        
        final double retVal = offset - halfSize;
        return retVal;
    }
    
    /**
     * Converts an unrotated margin coordinate into the coordinate of the crop box origin
     * for the given rotation about the box center.
     * 
     * @param unrotatedLoc is the unrotated coordinate of the crop box.
     * @param w is the crop box width in pixels.
     * @param h is the crop box height in pixels.
     * @param rotationAngle the angle of rotation in radians
     * @param isVertical true for the vertical coordinate, false for the horizontal one
     * @return the rotated coordinate
     */
    private double _computeRotatedCoordinate(final double unrotatedLoc, final double w, final double h, final double rotationAngle, final boolean isVertical) {
        // Returns the unrotated location minus the offset that _computeOffsetLengthOfCropBoxOrigin
        // gives with factor 1, so the margin setters invert the margin getters. A zero-size box
        // gives NaN, as there.
        double retVal = 0.0;
        final double wOver2 = w / 2.0;
        final double hOver2 = h / 2.0;
        final double r = Math.sqrt( (wOver2 * wOver2) + (hOver2 * hOver2) );
        final double angleOfWidthToCenter = Math.acos(wOver2 / r);
        
        if (isVertical) {
            retVal = unrotatedLoc + hOver2 - (r * Math.sin(angleOfWidthToCenter + rotationAngle));
        } else {
            retVal = unrotatedLoc + wOver2 - (r * Math.cos(angleOfWidthToCenter + rotationAngle));
        }
        
        return retVal;
    }

    /**
     * The resample flag saved when the first direction switches to resampled pixels, restored when
     * no direction uses them any more.
     */
    private boolean _wasResampling;
    /**
     * The value 1 passed to valueFromInches in getPixels to get the units per inch.
     */
    private Double _one = new Double(1.0);
    private MOMCResolutionInterface _screenRes;
    private MOMerConnection _connection;
    private MOMerCropBox _bridgedCropBox;
    /**
     * Preferred units set through the setters. A resampled entry is rebuilt on every read, and
     * both are cleared when the crop resolution changes.
     */
    private MOMCMeasurementUnitInterface _prefHorizMeasurement;
    private MOMCMeasurementUnitInterface _prefVertMeasurement;
    
    /**
     * Bit flags for the changed mask in validateCrop and _validateRotatedCropBox; distinct powers
     * of two so they can be combined with OR.
     */
    private static final int _LEFT_BIT = 1;
    private static final int _TOP_BIT = 2;
    private static final int _WIDTH_BIT = 4;
    private static final int _HEIGHT_BIT = 8;
}
