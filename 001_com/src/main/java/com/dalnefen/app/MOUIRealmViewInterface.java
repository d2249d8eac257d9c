package com.dalnefen.app;

/**
 ** Formal interface for virtual window-based objects.
 **/
public interface MOUIRealmViewInterface
{
  /**
   ** Returns a reference to the sandbox this view belongs to.
   **/
  public MOUIRealm uiRealm();
}
