/*
 * Answers a fixed set of yes/no privilege queries for a group member by calling, through
 * reflection, the same-named no-argument method on a bridged MOMerPrivs object, and caches each
 * answer. Every public accessor passes its own name as the privilege key to getValueForPrivilege.
 * That method checks a MOMerObjectCache keyed by this object and that name, and on a miss asks
 * getBridgedValueOf and stores the result. The cache is created on first use from the connection
 * and CACHE_TIMEOUT_MILLIS.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCPrivilegesInterface;

import java.lang.reflect.Method;

/**
 * Map of various privileges for a group member.
 */
class MOMerPrivileges implements MOMCPrivilegesInterface {

  /**
   * 30 * 1000 = 30000 milliseconds, passed to MOMerObjectCache as its timeout argument.
   */
  static final public int CACHE_TIMEOUT_MILLIS = 30 * 1000;
    
  public MOMerPrivileges (MOMerConnection connection, MOMerPrivs bridgedPrivs) {
    this._init (connection, bridgedPrivs);
  }

  public MOMerConnection connection () { return this._connection; }
  public MOMerPrivs getBridgedPrivileges () { return this._privileges; }

  /**
   * Each string must exactly match a public no-argument method name on the MOMerPrivs class; a
   * misspelt or renamed one makes the reflective lookup fail, and the privilege then reads as
   * false.
   */
  public boolean isAdministrator       () { return this.getValueForPrivilege ("isAdministrator"       ); }
  public boolean canProtect            () { return this.getValueForPrivilege ("canProtect"            ); }
  public boolean canUnprotect          () { return this.getValueForPrivilege ("canUnprotect"          ); }
  public boolean canLibrarianCheck     () { return this.getValueForPrivilege ("canLibrarianCheck"     ); }
  public boolean canEdit               () { return this.getValueForPrivilege ("canEdit"               ); }
  public boolean canMaintainKeywordList() { return this.getValueForPrivilege ("canMaintainKeywordList"); }
    
  public boolean canEditPublicationHistory () { return this.getValueForPrivilege ("canEditPublicationHistory"); }
  public boolean canEditTextObjects        () { return this.getValueForPrivilege ("canEditTextObjects"       ); }
  public boolean canDeleteObjects          () { return this.getValueForPrivilege ("canDeleteObjects"         ); }
  public boolean canDeleteCheckedObjects   () { return this.getValueForPrivilege ("canDeleteCheckedObjects"  ); }

  public boolean canCrop () { return this.getValueForPrivilege ("canCrop"); }

  public boolean canEditSharedProjects   () {return this.getValueForPrivilege ("canEditSharedProjects"  ); }
  public boolean canDeleteSharedProjects () {return this.getValueForPrivilege ("canDeleteSharedProjects"); }
  public boolean canMoveSharedProjects   () {return this.getValueForPrivilege ("canMoveSharedProjects"  ); }

  public boolean canOutput                       () { return this.getValueForPrivilege ("canOutput"                       ); }
  public boolean canSaveQueries                  () { return this.getValueForPrivilege ("canSaveQueries"                  ); }
  public boolean canEditLinks                    () { return this.getValueForPrivilege ("canEditLinks"                    ); }
  public boolean canConfigureViews               () { return this.getValueForPrivilege ("canConfigureViews"               ); }
  public boolean canChangePassword               () { return this.getValueForPrivilege ("canChangePassword"               ); }
  public boolean canUpload                       () { return this.getValueForPrivilege ("canUpload"                       ); }
  public boolean canEditSpecialInstructions      () { return this.getValueForPrivilege ("canEditSpecialInstructions"      ); }
    
  protected boolean getBridgedValueOf (String methodName) {
    boolean retVal = false;
    MOMerPrivs privs = this.getBridgedPrivileges();
    if (privs != null)
      try {
        // getMethod finds only public methods, inherited ones included. A missing method, an
        // access failure or an exception thrown by the invocation is printed and leaves the answer
        // false.
        Method method = privs.getClass().getMethod (methodName);
        Object value = method.invoke (privs);
        // A result that is not a Boolean, including null, leaves the answer false.
        if (Boolean.class.isInstance (value))
          retVal = ((Boolean)value).booleanValue();
      } catch (Exception e) {
        e.printStackTrace();
      }
    return retVal;
  }

  protected MOMerObjectCache getValueCache () {
    // The cache is built on the first lookup and kept for the object's lifetime.
    if (this._cache == null)
      this._cache = new MOMerObjectCache (this.connection(), MOMerPrivileges.CACHE_TIMEOUT_MILLIS);
    return this._cache;
  }

  protected boolean getValueForPrivilege (String privilege) {
    MOMerObjectCache cache = this.getValueCache();
    Boolean value = (Boolean)cache.getCachedObjectForObject (this, privilege);
    
    // Null means there is no cached entry. False answers are cached as well, so a failed
    // reflective lookup keeps returning false while its entry stays in the cache.
    if (value == null) {
      value = new Boolean (this.getBridgedValueOf (privilege));
      cache.storeObjectForObject (this, privilege, value);
    }

    return value.booleanValue();
  }
  
  /**
   * Replacing the bridged object does not touch the cache, so answers already cached are still
   * returned while the cache holds them.
   */
  protected void setBridgedPrivileges (MOMerPrivs privs) { this._privileges = privs; }  

  private void _init (MOMerConnection connection, MOMerPrivs privs) {
    this._connection = connection;
    this.setBridgedPrivileges (privs);
  }

  private MOMerPrivs _privileges;
  private MOMerObjectCache _cache;
  private MOMerConnection _connection;
}
