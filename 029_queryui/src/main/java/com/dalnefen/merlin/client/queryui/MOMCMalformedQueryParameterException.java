/*
 * Exception for a malformed query parameter that keeps the MOParameterSpecifierInterface it
 * concerns, so a catcher can get it through getParameterSpecifier; the message is optional.
 */
package com.dalnefen.merlin.client.queryui;

import com.dalnefen.merlin.core.MOMCQueryException;
import com.dalnefen.views.parameter.MOParameterSpecifierInterface;

public class MOMCMalformedQueryParameterException extends MOMCQueryException {

  //......................................................................
  // Instance variables
  
  private MOParameterSpecifierInterface _spec;
  
  //......................................................................
  // Life cycle
  
  public MOMCMalformedQueryParameterException(MOParameterSpecifierInterface spec) {
    // No message is passed, so the superclass's no-argument constructor runs; spec is stored as
    // given, null included.
    _init(spec);
  }
  
  public MOMCMalformedQueryParameterException(MOParameterSpecifierInterface spec, String message) {
    super(message);
    _init(spec);
  }
  
  //......................................................................
  // Public methods
  
  public MOParameterSpecifierInterface getParameterSpecifier() {
    return _spec;
  }
  
  //......................................................................
  // Private methods
  
  private void _init(MOParameterSpecifierInterface spec) {
    _spec = spec;
  }
  
}
