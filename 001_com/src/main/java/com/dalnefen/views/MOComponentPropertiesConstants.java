package com.dalnefen.views;

// Interface containing common constants for component properties.
public interface MOComponentPropertiesConstants {

    // ------------------------------------------------
    //	Constants and Enumerated Types
    // ------------------------------------------------

    public static final String PREFERRED_SIZE_PROP = "preferredSize";
}
