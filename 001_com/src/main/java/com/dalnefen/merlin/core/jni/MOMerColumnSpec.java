/*
 * Java handle to a native column-spec object that holds a column width and a gutter, each with an
 * integer unit code. The constructor allocates the native object from the measurement prefs'
 * native reference, and every accessor forwards the stored handle to a matching native method.
 * finalize frees the native object. The static block loads the JNI library when the class
 * initializes, before any native method can run. getColumns returns new measurement objects that
 * native code fills in.
 */
package com.dalnefen.merlin.core.jni;

/**
 *  Wraps a native MOMerColumnSpec object.
 */
class MOMerColumnSpec implements    MOIMerUnitConstants,
                                    Comparable
{
    public MOMerColumnSpec(MOMerMeasurementPrefs measurementPrefs)
    {
        _init(measurementPrefs);
    }
    
    /**
     * Handle returned by newNativeReference; other wrappers pass it to native code, and it stays
     * valid until finalize deletes it.
     */
    public long nativeReference()
    {
        return _nativeRef;
    }
    
    public MOMerMeasurementPrefs measurementPrefs()
    {
        return _measurementPrefs;
    }
    
    public void setColumns(MOMerMeasurement colWidth, MOMerMeasurement gutter)
    {
        nativeSetColumns(nativeReference(),
                colWidth.nativeReference(), gutter.nativeReference());
    }
    
    /**
     *  Returns the column width measurement and the gutter width
     *  measurement.
     */
    public ColumnInfo getColumns()
    {
        MOMerMeasurementPrefs measurementPrefs = measurementPrefs();
        
        // Both measurements are built with a null resolution and act as output buffers:
        // nativeGetColumns writes into them through their native handles.
        MOMerMeasurement colWidth = new MOMerMeasurement(measurementPrefs, null);
        MOMerMeasurement gutter = new MOMerMeasurement(measurementPrefs, null);
        
        nativeGetColumns(nativeReference(),
                colWidth.nativeReference(), gutter.nativeReference());
                
        return new ColumnInfo(colWidth, gutter);
    }
    
    public double getWidth()
    {
        return nativeGetWidth(nativeReference());
    }
    
    public int getWidthUnit()
    {
        return nativeGetWidthUnit(nativeReference());
    }
    
    /**
     * The unit is an integer code of the same kind getWidthUnit returns; both values are stored as
     * given, and no check is made on the Java side.
     */
    public void setWidth(double inWidth, int inWidthMerUnit)
    {
        nativeSetWidth(nativeReference(), inWidth, inWidthMerUnit);
    }
    
    public double getGutter()
    {
        return nativeGetGutter(nativeReference());
    }
    
    public int getGutterUnit()
    {
        return nativeGetGutterUnit(nativeReference());
    }
    
    public void setGutter(double inWidth, int inWidthMerUnit)
    {
        nativeSetGutter(nativeReference(), inWidth, inWidthMerUnit);
    }
    
    /**
     * Both conversions are computed entirely in native code from this spec's current width and
     * gutter settings.
     */
    public double columnsToInches(double inColumns)
    {
        return nativeColumnsToInches(nativeReference(), inColumns);
    }
    
    public double inchesToColumns(double inInches)
    {
        return nativeInchesToColumns(nativeReference(), inInches);
    }
    
    /**
     * Any object that is not a MOMerColumnSpec compares as -1, and so does null, because
     * isInstance(null) is false. Only two specs reach the native comparison.
     */
    public int compareTo(Object other)
    {
        int retVal = -1;
        
        if (MOMerColumnSpec.class.isInstance(other))
        {
            MOMerColumnSpec cast = (MOMerColumnSpec)other;
            
            retVal = nativeCompare(nativeReference(), cast.nativeReference());
        }
        
        return retVal;
    }
    
    /**
     * Runs when the object is collected and frees the native object; nothing guards against a
     * second free.
     */
    protected void finalize()
    throws Throwable
    {
        deleteNativeReference(_nativeRef);
        
        super.finalize();
    }
    
    /**
     *  Getter values for the column width and gutter width.
     */
    public static class ColumnInfo
    {
        /**
         * Stores the two references as given; the getters return those same objects.
         */
        public ColumnInfo(MOMerMeasurement colWidth, MOMerMeasurement gutter)
        {
            _colWidth = colWidth;
            _gutter = gutter;
        }
        
        public MOMerMeasurement getColumnWidth()
        {
            return _colWidth;
        }
        
        public MOMerMeasurement getGutter()
        {
            return _gutter;
        }
        
        private MOMerMeasurement    _colWidth;
        private MOMerMeasurement    _gutter;
    }
    
    /**
     * Every native entry point takes this object's handle as its first argument; the get variants
     * write into the passed measurement handles.
     */
    private native long newNativeReference(long measurementPrefsRef);
    private native void deleteNativeReference(long ref);
    private native void nativeSetColumns(long ref, long colWidthRef, long gutterRef);
    private native void nativeGetColumns(long ref, long colWidthRef, long gutterRef);
    private native void nativeSetWidth(long ref, double width, int widthUnit);
    private native void nativeSetGutter(long ref, double guter, int gutterUnit);
    
    private native double nativeGetWidth(long ref);
    private native int nativeGetWidthUnit(long ref);
    private native double nativeGetGutter(long ref);
    private native int nativeGetGutterUnit(long ref);
    private native double nativeColumnsToInches(long ref, double columns);
    private native double nativeInchesToColumns(long ref, double inches);
    private native int nativeCompare(long ref, long otherRef);
    
    /**
     * measurementPrefs must be non-null because its native reference is read here.
     */
    private void _init(MOMerMeasurementPrefs measurementPrefs)
    {
        _measurementPrefs = measurementPrefs;
        _nativeRef = newNativeReference(measurementPrefs.nativeReference());
    }
    
    private long                    _nativeRef;
    private MOMerMeasurementPrefs   _measurementPrefs;
    
    /**
     * A missing library raises UnsatisfiedLinkError during class initialization, before any
     * instance exists.
     */
    static
    {
        System.loadLibrary("MOMerlinCoreJni");
    }
}
