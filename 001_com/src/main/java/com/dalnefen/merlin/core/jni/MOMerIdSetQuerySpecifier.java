/*
 * A query specifier whose value object is a set of record ids. parameterizeQuery turns that set
 * into a MOMerSelectSet and gives it to the bridge query as its search id list, using only the
 * value.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCQueryAttributeInterface;
import com.dalnefen.merlin.core.MOMCQueryConditionInterface;
import com.dalnefen.merlin.core.MOMCQueryValueInterface;

import java.util.Set;

/**
 * MOMerQuerySpecifier implementation that restricts a query to a set of record ids.
 *
 */
class MOMerIdSetQuerySpecifier extends MOMerQuerySpecifier {

  public MOMerIdSetQuerySpecifier() { _init(); }

  public MOMerIdSetQuerySpecifier( MOMCQueryAttributeInterface qAttribute,
                                  MOMCQueryConditionInterface qCondition,
                                  MOMCQueryValueInterface qValue) {
    super(qAttribute, qCondition, qValue);
    _init();
  }

  /**
   * The value object must be a Set; any other type fails here with ClassCastException.
   */
  public void parameterizeQuery( MOMerQuery bridgeQuery)  {
    MOMCQueryValueInterface qValue = getValue();
    Set idSet = (Set)qValue.getValueObject();
    bridgeQuery.setSearchIdList( MOMerSelectSet.fromSet( idSet));
  }

  private void _init() { }

}
