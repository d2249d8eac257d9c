package com.dalnefen.merlin.core.jni;

/**
 * Java handle for a native field schema record; each instance allocates its own native object on
 * construction and releases it only from finalize, so every getter assumes _nativeRef is still
 * live.
 */
class MOMerFieldSchema
{
  // member variables
  private long _nativeRef = 0;

  // constants
  /** Indicates the field is not searchable at all. */
  public static final int kMerFieldNotSearchable = 0;

  /** Indicates the field is searchable as a string. */
  public static final int kMerFieldSearchChar = 1;

  /** Indicates the field is searchable as a date. */
  public static final int kMerFieldSearchDate = 2;

  /** Indicates the field is searchable as a date-time. */
  public static final int kMerFieldSearchDateTime = 3;

  /** Indicates the field is searchable as a three-state field. */
  public static final int kMerFieldSearchThreeState = 4;

  /** Indicates the field is searchable as a numeric range. */
  public static final int kMerFieldSearchIntRange = 5;

  /** Indicates the field is searchable as a taxonomy field. */
  public static final int kMerFieldSearchTaxonomy = 6;

  /** The number of possible search types */
  public static final int kNumMerFieldSearchTypes = 7;

  /** RDBMS data type corresponding to String.class */
  public static final int kMerDataTypeText = 0;

  /** RDBMS data type corresponding to Integer.class */
  public static final int kMerDataTypeInteger = 1;

  /** RDBMS data type corresponding to Number.class */
  public static final int kMerDataTypeNumber = 2;

  /** RDBMS data type corresponding to MOMCDate.class */
  public static final int kMerDataTypeDate = 3;

  /** RDBMS data type corresponding to MOMCJulianDate.class */
  public static final int kMerDataTypeJulian = 4;

  /** RDBMS data type corresponding to MOMCDateTime.class */
  public static final int kMerDataTypeDateTime = 5;

  /** RDBMS data type corresponding to Boolean.class */
  public static final int kMerDataTypeBoolean = 6;

  /** RDBMS data type corresponding to byte[].class */
  public static final int kMerDataTypeBinary = 7;

  /** Unknown RDBMS data type, corresponding to Object.class */
  public static final int kMerDataTypeUnknown = -1;

  /**
   * Allocates the native object immediately; the static initializer has already loaded the JNI
   * library.
   */
  public MOMerFieldSchema()
  {
    _init();
  }

  /**
   * Raw native pointer, zero once finalized; callers must not hold it beyond this object's
   * lifetime.
   */
  public long nativeReference()
  {
    return _nativeRef;
  }

  public String getName()
  {
    return nativeGetName(nativeReference());
  }

  public String getUiLabel()
  {
    return nativeGetUiLabel(nativeReference());
  }

  /**
   * Returns one of the kMerDataType constants, with -1 for unknown.
   */
  public int dataType()
  {
    return nativeDataType(nativeReference());
  }

  public int maxLength()
  {
    return nativeMaxLength(nativeReference());
  }

  public boolean canEditPhotos()
  {
    return nativeCanEditPhotos(nativeReference());
  }
  public boolean canEditText()
  {
    return nativeCanEditText(nativeReference());
  }
  public boolean canEditOther()
  {
    return nativeCanEditOther(nativeReference());
  }

  public boolean canView()
  {
    return nativeCanView(nativeReference());
  }
  public boolean canSortOn()
  {
    return nativeCanSortOn(nativeReference());
  }

  /**
   * Returns one of the kMerFieldSearch codes, 0 through kNumMerFieldSearchTypes minus one.
   */
  public int searchType()
  {
    return nativeSearchType(nativeReference());
  }

  public void dumpDiagnostics()
  {
    nativeDumpDiagnostics(nativeReference());
  }

  //
  // Native method declarations.
  //
  private native String nativeGetName(long reference);
  private native String nativeGetUiLabel(long reference);
  private native int nativeDataType(long reference);
  private native int nativeMaxLength(long reference);
  private native boolean nativeCanEditPhotos(long reference);
  private native boolean nativeCanEditText(long reference);
  private native boolean nativeCanEditOther(long reference);
  private native boolean nativeCanView(long reference);
  private native boolean nativeCanSortOn(long reference);
  private native int nativeSearchType(long reference);
  private native void nativeDumpDiagnostics(long reference);

  private native long newNativeReference();
  private native void deleteNativeReference(long reference);

  /**
   * Releases the native object, then zeroes the handle so a later call passes 0 rather than a
   * freed pointer.
   */
  protected void finalize() throws Throwable
  {
    deleteNativeReference(_nativeRef);
    _nativeRef = 0;
    super.finalize();
  }

  //
  // Private methods
  //
  private void _init()
  {
    _nativeRef = newNativeReference();
  }

  //
  // class initialization
  //
  static {
    // Must run before any native method is called, including newNativeReference in the
    // constructor.
    System.loadLibrary("MOMerlinCoreJni");
  }
}
