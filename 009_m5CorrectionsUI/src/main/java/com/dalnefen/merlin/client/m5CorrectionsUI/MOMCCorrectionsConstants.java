package com.dalnefen.merlin.client.m5CorrectionsUI;

/**
 * CORRECTED_FIELD here must stay equal to the same named constant in
 * MOMCCorrectionThumbnailEnhancement, since both name the one record field.
 */
public interface MOMCCorrectionsConstants {
    /** Constant for the name of the field used mark a record as a correction record */
    public static final String CORRECTED_FIELD = "corrected";    
    
    /** Constant for the name of the field containing the correction */
    public static final String CORRECTION_FIELD = "correction";
}
