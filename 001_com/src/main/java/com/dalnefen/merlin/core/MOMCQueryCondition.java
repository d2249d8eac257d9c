/*
 * Pairs a user-facing condition name, held by MOMCNamedObject, with a query-syntax symbol that is
 * stored at construction and returned unchanged by getSymbol.
 */
package com.dalnefen.merlin.core;

/**
 Basic implementation of the MOMCQueryConditionInterface.
 */

public class MOMCQueryCondition extends MOMCNamedObject implements MOMCQueryConditionInterface {
  private String _conditionSymbol;
  
  public MOMCQueryCondition(String conditionName, String conditionSymbol) {
    super(conditionName);
    _init(conditionSymbol);
  }
  
  public String getSymbol() {
    return _conditionSymbol;
  }
  
  private void _init(String conditionSymbol) {
    _conditionSymbol = conditionSymbol;
  }
}
