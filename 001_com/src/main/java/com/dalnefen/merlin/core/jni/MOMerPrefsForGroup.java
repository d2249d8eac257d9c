/*
 * Presents the MOMerPrefs interface on behalf of one named group. Reads, writes, deletes and
 * flushes go through a MOMerPrefsAdmin obtained from the connection's bridged server when there is
 * one, and through the inherited methods otherwise. The base class is built around the native
 * reference of the server's own prefs object, so the fallback path reaches that store. Ints and
 * booleans are kept as text through the string methods. The defaulting getters call the throwing
 * ones and swallow MOMCPrefsException, and setters and deletes only print the exceptions they
 * catch.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCConnectionException;
import com.dalnefen.merlin.core.MOMCPrefsException;

/**
 * Wrapper over <strong>MOMerPrefs</strong> for quickly and easily specifying preferences on behalf of a specific group.
 */
class MOMerPrefsForGroup extends MOMerPrefs {

  public MOMerPrefsForGroup (MOMerConnection connection, String prefsGroup) throws MOMCConnectionException {
    // The base constructor retains the connection once and _init retains it again; each of the two
    // finalize methods releases one of those retains.
    super (connection, connection.getBridgedServer().getPrefsRef(connection).nativeReference());
    this._init (connection, prefsGroup);
  }

  public MOMerConnection connection    () { return this._connection;                   }
  public MOMerServer     bridgedServer () { return this.connection().getBridgedServer(); }
  
  public MOMerPrefsAdmin getPrefsAdmin () { return this._prefsAdmin; }
  
  public String getGroup () { return this._prefsGroup; }

  public String[] getPrefCategoryKeys (String category) throws MOMCPrefsException {
    MOMerPrefsAdmin admin = this.getPrefsAdmin();

    if (admin != null)
      return admin.getPrefCategoryKeysForGroup (category, this.getGroup());
    else
      return super.getPrefCategoryKeys (category);
  }
  
  public String getPrefString (String category, String key) throws MOMCPrefsException {
    MOMerPrefsAdmin admin = this.getPrefsAdmin();
    if (admin != null) {
      String retVal = admin.getPrefStringForGroup (category, key, this.getGroup());
      // The admin path reports a missing value as null, which is converted here into the exception
      // that the throwing getter contract uses.
      if (retVal == null)
        throw new MOMCPrefsException();
      return retVal;
    }
    return super.getPrefString (category, key);
  }

  public String getPrefString (String category, String key, String inDefault) {
    String retVal = inDefault;

    try {
      // Delegating to the throwing overload keeps the admin-or-base routing in one place, and any
      // MOMCPrefsException leaves retVal at the default.
      retVal = this.getPrefString (category, key);
    } catch (MOMCPrefsException e) {
      /* EMPTY */
    }

    return retVal;
  }

  public String[] getPrefStringArray (String category, String key) {
    MOMerPrefsAdmin admin = this.getPrefsAdmin();
    if (admin != null)
      return admin.getPrefStringListForGroup (category, key, this.getGroup());
    else
      return super.getPrefStringArray (category, key);
  }

  public int getPrefInt (String category, String key) throws MOMCPrefsException {
    try {
      // The value is parsed from text on both paths: a stored "42" yields 42, while "4.2" or "abc"
      // throws NumberFormatException, which is printed and rethrown as MOMCPrefsException so that
      // the defaulting overload returns its default.
      return Integer.valueOf (this.getPrefString (category, key));
    } catch (NumberFormatException nfe) {
      nfe.printStackTrace();

        throw new MOMCPrefsException (nfe.getMessage());
    }
  }

  public int getPrefInt (String category, String key, int inDefault) {
    int retVal = inDefault;
    try {
      retVal = this.getPrefInt (category, key);
    } catch (MOMCPrefsException e) {
      /* EMPTY */
    }    
    return retVal;
  }

  public boolean getPrefBoolean (String category, String key) throws MOMCPrefsException {
    // Boolean.valueOf ignores case, so "TRUE" reads as true and any other text, such as "yes",
    // reads as false without an error; only a missing value throws.
    return Boolean.valueOf(this.getPrefString (category, key)).booleanValue();
  }

  public boolean getPrefBoolean (String category, String key, boolean inDefault) {
    boolean retVal = inDefault;
    try {
      retVal = this.getPrefBoolean (category, key);
    } catch (MOMCPrefsException e) {
      /* EMPTY */
    }
    return retVal;
  }

  public void setPrefString (String category, String key, String pref) {
    try {
      MOMerPrefsAdmin admin = this.getPrefsAdmin();

      if (admin != null)
        admin.setPrefStringForGroup (category, key, this.getGroup(), pref);
      else
        super.setPrefString (category, key, pref);
    } catch (MOMCPrefsException pe) {
      // A failed write is only printed, so callers get no signal that the value was not stored.
      pe.printStackTrace();
    }
  }

  public void setPrefStringArray (String category, String key, String[] prefArray) {
    try {
      MOMerPrefsAdmin admin = this.getPrefsAdmin();
      if (admin != null)
        admin.setPrefStringListForGroup (category, key, this.getGroup(), prefArray);
      else
        super.setPrefStringArray (category, key, prefArray);
    } catch (MOMCPrefsException pe) {
      pe.printStackTrace();
    }
  }

  public void setPrefInt (String category, String key, int pref) {
    // The int is stored as text such as "42" so that getPrefInt can parse it back; the base
    // class's native int store is not used on either path.
    this.setPrefString (category, key, new Integer (pref).toString());
  }

  public void setPrefBoolean (String category, String key, boolean pref) {
    this.setPrefString (category, key, new Boolean (pref).toString());
  }
   
  public void deletePref (String category, String key) {
    try {
      MOMerPrefsAdmin admin = this.getPrefsAdmin();
      if (admin != null)
        admin.deletePrefForGroup (category, key, this.getGroup());
      else
        super.deletePref (category, key);
    } catch (MOMCPrefsException pe) {
      pe.printStackTrace();
    }
  }

  public void flush () {
    MOMerPrefsAdmin admin = this.getPrefsAdmin();
    // With an admin the flush is synchronous; without one it is queued on the base class's
    // background task.
    if (admin != null)
      admin.flush();
    else
      super.flush();
  }
    
  public boolean equals (Object other) {
    boolean retVal = other == this;

    // Only the group names are compared, so two instances for the same group compare equal even
    // over different connections or native handles.
    if (!retVal && MOMerPrefsForGroup.class.isInstance (other))
      retVal = this.getGroup().equals (((MOMerPrefsForGroup)other).getGroup());

    return retVal;
  }

  protected void finalize () throws Throwable {
    if (this._connection != null)
      this._connection.releaseConnection();

    // The fields are cleared before the base finalize releases the retain taken by the base
    // constructor.
    this._prefsAdmin = null;
    this._prefsGroup = null;
    this._connection = null;

    super.finalize ();
  }

  private void _init (MOMerConnection connection, String prefsGroup) throws MOMCConnectionException {
    this._connection = connection;
    this._prefsGroup = prefsGroup;
    // A null admin reference here makes every routed method fall back to the base class.
    this._prefsAdmin = this.bridgedServer().getPrefsAdminRef (connection);
    this.connection().retainConnection();
  }

  private MOMerConnection _connection;
  private MOMerPrefsAdmin _prefsAdmin;
  private String          _prefsGroup;

}
