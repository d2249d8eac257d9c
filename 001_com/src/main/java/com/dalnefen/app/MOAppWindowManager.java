/*
 * Window manager that keeps the application's front document in step with the front window. When a
 * window comes to the front it walks up the component tree to the first realm view, then up that
 * realm's parent chain to the first MODocRealm, and reports that document, or null, to the
 * application.
 */
package com.dalnefen.app;

import java.awt.Component;
import java.awt.Window;

public class MOAppWindowManager extends MOWindowManager {
  public MOAppWindowManager( MOAppRealm application ){
    super( application.responderContext(), application.menuManager() );
    this._init( application );
  }

  public MOAppRealm application(){
    return _application;
  }

  public void setFrontWindow( java.awt.Window window ){
    MOUIRealm realm = null;
    MOUIRealmViewInterface realmView = this.getRealmViewForObject( window );
    if ( realmView != null ){
      realm = realmView.uiRealm();
      if ( realm != null ){
        realm = this.findDocumentRealmForRealm( realm );
      }
    }
    // The base front window is set before the application is told, so setFrontDocument's
    // notification info, which reads windowManager().frontWindow(), sees the new window when this
    // is the application's manager.
    super.setFrontWindow( window );
    this.application().setFrontDocument( realm );
  }

  /**
   * Example: a view realm whose parent is a MODocRealm returns that parent; a chain with no
   * document realm, or a null start, returns null.
   */
  protected MODocRealm findDocumentRealmForRealm( MOUIRealm realm ){
    MODocRealm retVal = null;
    if ( realm != null ){
      do {
        if ( MOAppWindowManager.docRealmClass.isInstance( realm ) ){
          retVal = (MODocRealm)realm;
        } else {
          realm = realm.parent();
        }
      } while ( retVal == null && realm != null );
    }
    return retVal;
  }

  /**
   * Checks the component itself before its parents; a null start or no realm view on the chain
   * yields null.
   */
  protected MOUIRealmViewInterface getRealmViewForObject(java.awt.Component obj){
  if(obj == null){return null;}
  MOUIRealmViewInterface retVal = null;
  do {
    if (obj instanceof MOUIRealmViewInterface) {
        retVal = (MOUIRealmViewInterface) obj;
      }else {
        obj = obj.getParent();
      }
    } while (retVal == null && obj != null);

    return retVal;
  }

  private void _init( MOAppRealm app ){
    _application = app;
  }

  private MOAppRealm _application;

  static Class docRealmClass = classForName("com.dalnefen.app.MODocRealm");

  static Class classForName(String className){
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException ex) {
      throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(ex);
    }
  }
}
