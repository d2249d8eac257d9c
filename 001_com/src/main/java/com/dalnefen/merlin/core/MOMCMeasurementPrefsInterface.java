/*
 * Exposes measurement preferences: traditional points, decimal picas, a default resolution and a
 * column definition. PropertyChangeListeners can be added, listed and removed, and flush is
 * declared alongside them.
 */
package com.dalnefen.merlin.core;

import java.beans.PropertyChangeListener;

public interface MOMCMeasurementPrefsInterface {
    /**
     * Property names for the three preferences that have setters, the same three that the getters
     * and setters below read and write.
     */
    public static final String USE_TRADITIONAL_POINTS_PROP = 
            "useTraditionalPoints";
    public static final String USE_DECIMAL_PICAS_PROP = "useDecimalPicas";
    public static final String DEFAULT_RESOLUTION_PROP = "defaultResolution";

    public void flush();

    public boolean useTraditionalPoints();
    public void setUseTraditionalPoints(boolean newValue);

    public boolean useDecimalPicas();
    public void setUseDecimalPicas(boolean newValue);

    public MOMCResolutionInterface getDefaultResolution();
    public void setDefaultResolution(MOMCResolutionInterface newResolution);

    public MOMCColumnSpecInterface getColumnDefinition();

    public PropertyChangeListener[] getPropertyChangeListeners();
    public void addPropertyChangeListener(PropertyChangeListener listener);
    public void removePropertyChangeListener(PropertyChangeListener listener);
}
