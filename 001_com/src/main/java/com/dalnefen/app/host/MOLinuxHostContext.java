/*
 * Linux variant of the generic host context that changes only the reported OS names, with all
 * setup done by the superclass constructor.
 */
package com.dalnefen.app.host;

/**
 *  MOLinuxHostContext
 *
 *  Description:
 *    Configures/manages the Linux system environment.
 */
public class MOLinuxHostContext extends MOGenericHostContext {


  public MOLinuxHostContext() {
    super();
    _init();
  }


  public String osName() {
    return "Linux";
  }


  public String osShortName() {
    return "linux";
  }


  private void _init() {}
}
