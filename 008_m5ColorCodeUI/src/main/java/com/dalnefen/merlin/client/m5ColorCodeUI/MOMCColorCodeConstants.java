package com.dalnefen.merlin.client.m5ColorCodeUI;

/**
 * Constants for the MOMCColorCode* family of classes.
 * This interface defines constants used across those classes.
 * @see MOMCColorCodeFieldConfig
 * @see MOMCColorCodeConfigContext
 * @see MOMCColorCodeFieldConfigIO
 * @see MOMCColorCodeConfigContextIO
 */
public interface MOMCColorCodeConstants 
{
    /**
     * Tooltip for items that can be edited only at the server-wide or group-wide level.
     */
    public static final String CANNOT_EDIT_TOOLTIP = 
        "This item can only be edited at the server-wide or group-wide level.";

}
