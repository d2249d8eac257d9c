/*
 * Mutable holder for one resource path string, used by FoamPanelBean to find what it loads;
 * configure makes encoders recreate it through the one-argument constructor from its path.
 */
package com.welrilia.util.swing.beans;

import java.beans.DefaultPersistenceDelegate;
import java.beans.Encoder;

public class FoamProjectPath {

  private String path;

  public FoamProjectPath(String path){
    this.path = path;
  }

  public FoamProjectPath(){
   super();
  }

  public String getPath() {
    return this.path;
  }

public void setPath(String path){
  this.path = path;
}

  /**
   * The "path" property is read through getPath and passed to new FoamProjectPath(String) when the
   * encoded object is rebuilt.
   */
  public static void configure(java.beans.Encoder encoder) throws Throwable {
    encoder.setPersistenceDelegate(
      foamProjectPathClass == null ? foamProjectPathClass = classForName("com.welrilia.util.swing.beans.FoamProjectPath") : foamProjectPathClass,
      new DefaultPersistenceDelegate(
        new String []{"path"}
      )
    );
  }

  static Class foamProjectPathClass;

  static Class classForName(String className) throws Throwable{
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException ex) {
      throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(ex);
    }
  }

}
