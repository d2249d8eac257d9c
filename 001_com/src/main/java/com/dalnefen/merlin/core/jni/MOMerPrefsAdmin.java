/*
 * Reads, writes and deletes preferences for a named group through a native admin handle, together
 * with a connection that is retained in _init and released in finalize. Lookups use one-slot out
 * arrays or a buffer filled by native calls. A failed string lookup returns null rather than
 * throwing, while list and key lookups return empty arrays. Deletion turns a nonzero native int
 * code into MOMCPrefsException, and flush calls native code directly on the caller's thread.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCPrefsException;

class MOMerPrefsAdmin {

  public MOMerPrefsAdmin (MOMerConnection connection, long prefsAdminNativeRef) {
    this._init (connection, prefsAdminNativeRef);
  }
    
  public long nativeReference () { return this._nativeReference; }
    
  public String[] getPrefCategoryKeysForGroup (String inCategory, String inGroup) {
    String[] retVal = null;
    Object[] outIndirectStringArray = new Object[1];

    // The slot is read only after a successful native call; otherwise retVal stays null and
    // becomes an empty array below.
    if (this.nativeGetPrefCategoryKeysForGroup (this.nativeReference(), inCategory, inGroup, outIndirectStringArray))
      retVal = (String[])outIndirectStringArray[0];

    // The keys array should not be null. return a String[] of size 0.
    return (retVal != null) ? retVal : new String[0];
  }

  public String getPrefStringForGroup (String inCategory, String inKey, String inGroup) {
    String retVal = null;
    // 256 is only the starting capacity, and the buffer grows to hold longer values.
    StringBuffer outPrefValue = new StringBuffer (256);

    if (this.nativeGetPrefStringForGroup (this.nativeReference(), inCategory, inKey, inGroup, outPrefValue))
      retVal = outPrefValue.toString();

    // Null signals a missing preference, and MOMerPrefsForGroup turns that null into
    // MOMCPrefsException.
    return retVal;    
  }
    
  public void setPrefStringForGroup (String inCategory, String inKey, String inGroup, String inValue) throws MOMCPrefsException {
    this.nativeSetPrefStringForGroup (this.nativeReference(), inCategory, inKey, inGroup, inValue);
  }

  public String[] getPrefStringListForGroup (String inCategory, String inKey, String inGroup) {
    String[] retVal = null;
    Object[] outIndirectStringArray = new Object[1];

    if (this.nativeGetPrefStringListForGroup (this.nativeReference(), inCategory, inKey, inGroup, outIndirectStringArray))
      retVal = (String[])outIndirectStringArray[0];
        
    return retVal != null ? retVal : new String[0];
  }
    
  public void setPrefStringListForGroup (String inCategory, String inKey, String inGroup, String[] inStringList) throws MOMCPrefsException {
    this.nativeSetPrefStringListForGroup (this.nativeReference(), inCategory, inKey, inGroup, inStringList);
  }

  public void deletePrefForGroup (String inCategory, String inKey, String inGroup) throws MOMCPrefsException {
    // Zero means success and any other value is a native error code; for example, a return of 5
    // produces a message ending in "(error 5)".
    int error = this.nativeDeletePrefForGroup (this.nativeReference(), inCategory, inKey, inGroup);
    if (error != 0)
      throw new MOMCPrefsException ("Could not delete the preference with key," + inKey +
                                    ", within the category" + inCategory + ", for the Merlin group, " + inGroup + " (error " + error + ")");
  }

  public void flush () {
    // Unlike MOMerPrefs.flush, this runs synchronously on the calling thread.
    this.nativeFlush (this.nativeReference());
  }

  protected void finalize () throws Throwable {
    // Releases the retain taken in _init.
    if (this._connection != null)
      this._connection.releaseConnection();
    super.finalize ();
  }

  private native boolean nativeGetPrefCategoryKeysForGroup (long nativeRef, String category, String group, Object[] outKeys);
  private native boolean nativeGetPrefStringForGroup (long nativeRef, String category, String key, String group, StringBuffer outValue);
  private native void nativeSetPrefStringForGroup (long nativeRef, String category, String key, String group, String value);
  private native boolean nativeGetPrefStringListForGroup (long nativeRef, String category, String key, String group, Object[] outStringList);
  private native void nativeSetPrefStringListForGroup (long nativeRef, String category, String key, String group, String[] stringList);
  private native int nativeDeletePrefForGroup (long nativeRef, String category, String key, String group);
  private native void nativeFlush (long nativeRef);

  private void _init (MOMerConnection connection, long nativeRef) {
    this._connection = connection;
    this._nativeReference = nativeRef;
    this._connection.retainConnection();
  }

  private MOMerConnection _connection;
  private long _nativeReference;

}
