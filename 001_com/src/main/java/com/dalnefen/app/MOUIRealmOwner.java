package com.dalnefen.app;

/**
 ** Holds a reference to a {@link MOUIRealm} for classes that need
 ** more than one realm owner.
 **/
public class MOUIRealmOwner
{
  public MOUIRealmOwner(MOUIRealm uiRealm)
  {
    // The realm is stored as given; null is accepted.
    _init(uiRealm);
  }

  /**
   ** Returns the realm this owner was created with.
   **/
  public MOUIRealm uiRealm()
  {
    return _realm;
  }

  private void _init(MOUIRealm realm)
  {
    _realm = realm;
  }

  private MOUIRealm	_realm;
}
