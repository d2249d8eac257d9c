/*
 * Reports query failures; both constructors defer to MOMCException, one without a message and one
 * with a reason.
 */
package com.dalnefen.merlin.core;

/**
 Exception thrown by queries.
 */

public class MOMCQueryException extends MOMCException {
  public MOMCQueryException() {
    super();
    _init();
  }
  
  public MOMCQueryException(String reason) {
    super(reason);
    _init();
  }
  
  private void _init() {
  }
}
