/*
 * Holds string parameter values keyed by lowercased name, so reads and writes ignore the case of
 * the name.
 */
package com.dalnefen.merlin.client.outputui.production;

import java.util.HashMap;
import java.util.Map;

public class MOMCProductionDataParameterSet
{
  public MOMCProductionDataParameterSet()
  {
    _init();
  }
  
  public String getParameterValue(String paramName)
  {
    paramName = paramName.toLowerCase();
    return (String)_valuesByKey.get(paramName);
  }
  
  /**
   * A null value removes the entry instead of storing it, so no stored value is null.
   */
  public void setParameterValue(String paramName, String value)
  {
    paramName = paramName.toLowerCase();
    if (value != null) {
      _valuesByKey.put(paramName, value);
    } else {
      _valuesByKey.remove(paramName);
    }
  }
  
  /**
   * Returns a shallow copy, so changing the returned map does not change the set.
   */
  public Map getParameterValueMap()
  {
    return (Map)_valuesByKey.clone();
  }
  
  private void _init() {}
  
  private HashMap _valuesByKey = new HashMap();
}
