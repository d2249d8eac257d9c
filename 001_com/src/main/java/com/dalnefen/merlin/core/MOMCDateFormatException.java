/*
 * Exception declared by MOMCDate.valueOf when parsing a date string; both constructors pass to
 * MOMCException, then run an empty _init.
 */
package com.dalnefen.merlin.core;

public class MOMCDateFormatException extends MOMCException {

  public MOMCDateFormatException() {
    super();
    _init();
  }

  public MOMCDateFormatException(String message) {
    super(message);
    _init();
  }

  /**
   * Initialize this object.
   */
  private void _init() {
  }

}
