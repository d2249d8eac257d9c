package com.dalnefen.merlin.core;

/**
 Subclass of MOMCQueryValue that allows for specification of a scope.
 */

public class MOMCQueryValueLimitedScope extends MOMCQueryValue {
  /**
   * The value is stored by the superclass. The scope context is kept beside it and plays no part
   * in equality or hashing.
   */
  public MOMCQueryValueLimitedScope(Object scopeContext, Object value) {
    super(value);
    _init(scopeContext);
  }
  
  public Object getScopeContext() {
    return _scope;
  }
  
  private void _init(Object scopeContext) {
    _scope = scopeContext;
  }

  private Object _scope;
}
