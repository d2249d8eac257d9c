/*
 * Adapts a native column spec to the public MOMCColumnSpecInterface, turning integer unit codes
 * into unit objects and back through the connection's measurement utilities. Each setter first
 * reads the current value. Only when the new value differs does it write it into the native spec,
 * store the whole spec back into the native measurement prefs as the column definition, and fire a
 * property change through the owning prefs wrapper. Conversions between column counts and
 * measurements pass through inches. Equality and ordering both rely on the native comparison.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCColumnSpecInterface;
import com.dalnefen.merlin.core.MOMCMeasurement;
import com.dalnefen.merlin.core.MOMCMeasurementInterface;
import com.dalnefen.merlin.core.MOMCMeasurementUnitInterface;
import com.dalnefen.merlin.core.MOMCResolutionInterface;

/**
 *  Core Java implementation of MOMCColumnSpecInterface.
 */
class MOMerColumnSpecImpl   implements  MOMCColumnSpecInterface,
                                        MOIMerUnitConstants

{
    public MOMerColumnSpecImpl(
                        MOMerMeasurementPrefsImpl   measurementPrefs,
                        MOMerColumnSpec             bridgedSpec)
    {
        _init(measurementPrefs, bridgedSpec);
    }
    
    public MOMerMeasurementPrefsImpl measurementPrefs()
    {
        return _measurementPrefs;
    }
    
    /**
     * The connection, the measurement utilities and the default resolution are all reached through
     * the prefs wrapper set at construction.
     */
    public MOMerConnection connection()
    {
        return measurementPrefs().connection();
    }
    
    public MOMerMeasurementUtilities measurementUtilities()
    {
        return connection().measurementUtilities();
    }
    
    public MOMerColumnSpec bridgedColumnSpec()
    {
        return _columnSpec;
    }
    
    public MOMCResolutionInterface getDefaultResolution()
    {
        return measurementPrefs().getDefaultResolution();
    }
    
    /**
     * Builds a new measurement on each call from the native value and the unit object for its
     * code, resolved against the prefs' default resolution.
     */
    public MOMCMeasurementInterface getWidth()
    {
        MOMerColumnSpec bridged = bridgedColumnSpec();
        
        return new MOMCMeasurement(bridged.getWidth(),
                        measurementUtilities().measurementUnitForUnitCode(
                                            bridged.getWidthUnit(),
                                            getDefaultResolution()));
    }
    
    public void setWidth(MOMCMeasurementInterface inWidth)
    {
        // Comparing with the current value skips the native write and the event when nothing
        // changes. A null inWidth is never equal, so it goes on to inWidth.getUnit() and throws
        // NullPointerException.
        MOMCMeasurementInterface oldValue = getWidth();
        
        if ((oldValue == null) ||
            (!oldValue.equals(inWidth)))
        {
            // Write
            MOMerColumnSpec bridged = bridgedColumnSpec();
            int unitCode = measurementUtilities().unitCodeForMeasurementUnit(
                                            inWidth.getUnit());
            bridged.setWidth(inWidth.getValue().doubleValue(), unitCode);

            // Updating the native spec comes first, then the whole spec is stored as the prefs'
            // column definition, and listeners are told only after both writes.
            measurementPrefs().bridgedMeasurementPrefs().setColumnDefinition(bridged);

            // Notify
            firePropertyChanged("width", oldValue, inWidth);
        }
    }
    
    public MOMCMeasurementInterface getGutter()
    {
        MOMerColumnSpec bridged = bridgedColumnSpec();
        
        return new MOMCMeasurement(bridged.getGutter(),
                        measurementUtilities().measurementUnitForUnitCode(
                                            bridged.getGutterUnit(),
                                            getDefaultResolution()));
    }
    
    public void setGutter(MOMCMeasurementInterface inGutter)
    {
        // Mirrors setWidth: equal values cause no write and no event, and the event carries the
        // name "gutter".
        MOMCMeasurementInterface oldValue = getGutter();
        
        if ((oldValue == null) ||
            (!oldValue.equals(inGutter)))
        {
            // Write
            MOMerColumnSpec bridged = bridgedColumnSpec();
            int unitCode = measurementUtilities().unitCodeForMeasurementUnit(
                                            inGutter.getUnit());
            bridged.setGutter(inGutter.getValue().doubleValue(), unitCode);
            
            measurementPrefs().bridgedMeasurementPrefs().setColumnDefinition(bridged);

            // Notify
            firePropertyChanged("gutter", oldValue, inGutter);
        }
    }
    
    /**
     * Native code turns columns into inches, and inUnits converts those inches into its own scale.
     * For example, if the spec maps 2 columns to 4.0 inches, the result is
     * inUnits.valueFromInches(4.0) in inUnits.
     */
    public MOMCMeasurementInterface columnsToMeasurement(
                                        double inColumns,
                                        MOMCMeasurementUnitInterface inUnits)
    {
        MOMerColumnSpec bridged = bridgedColumnSpec();
        
        double inches = bridged.columnsToInches(inColumns);
        Number retValNum = inUnits.valueFromInches(new Double(inches));
        
        return new MOMCMeasurement(retValNum, inUnits);
    }
    
    /**
     * The reverse path: the measurement becomes inches through its own unit, and native code turns
     * the inches into a column count.
     */
    public double measurementToColumns(MOMCMeasurementInterface inMeas)
    {
        MOMerColumnSpec bridged = bridgedColumnSpec();
        
        double inches = inMeas.getUnit().valueAsInches(
                                    inMeas.getValue()).doubleValue();
        return bridged.inchesToColumns(inches);
    }
    
    /**
     * Compares the bridged native spec against the given object; a wrapper is compared by its
     * bridged native spec.
     */
    public int compareTo(Object obj)
    {
        // Unwrapping means two wrappers compare their native specs; any other object goes to
        // MOMerColumnSpec.compareTo, which returns -1 for non-specs.
        MOMerColumnSpec bridged = bridgedColumnSpec();
        
        if (obj instanceof MOMerColumnSpecImpl)
            obj = ((MOMerColumnSpecImpl) obj).bridgedColumnSpec();
        return bridged.compareTo(obj);
    }
    
    /**
     * Events are sent through the prefs wrapper, so listeners on the prefs see the "width" and
     * "gutter" changes.
     */
    public void firePropertyChanged(
                    String inProperty,
                    Object inOldValue,
                    Object inNewValue)
    {
        measurementPrefs().firePropertyChanged(
                                    inProperty,
                                    inOldValue,
                                    inNewValue);
    }
    
    /**
     * Equality follows compareTo, so apart from the same object it is true only when the native
     * comparison returns 0.
     */
    public boolean equals(Object other)
    {
        return (this == other) || (compareTo(other) == 0);
    }
    
    /**
     * References are stored without checks; a null prefs fails only on the first call that goes
     * through measurementPrefs().
     */
    private void _init(
                    MOMerMeasurementPrefsImpl   measurementPrefs,
                    MOMerColumnSpec             bridgedSpec)
    {
        _columnSpec = bridgedSpec;
        _measurementPrefs = measurementPrefs;
    }
    
    private MOMerColumnSpec                 _columnSpec;
    private MOMerMeasurementPrefsImpl       _measurementPrefs;
}
