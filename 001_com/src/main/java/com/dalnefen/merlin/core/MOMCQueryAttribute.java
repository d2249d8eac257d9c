/*
 * Names a query attribute by handing the name to MOMCNamedObject and adds no state of its own.
 */
package com.dalnefen.merlin.core;

/**
 Basic implementation of the MOMCQueryAttributeInterface.
 */

public class MOMCQueryAttribute extends MOMCNamedObject implements MOMCQueryAttributeInterface {
  public MOMCQueryAttribute(String name) {
    super(name);
    _init();
  }
  
  private void _init() {
  }
}
