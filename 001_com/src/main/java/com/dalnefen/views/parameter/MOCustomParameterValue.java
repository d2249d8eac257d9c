/*
 * Wraps an arbitrary user-entered object as a parameter value. Every instance shares the fixed
 * name Custom, so the inherited name-based equality is replaced by a comparison of the wrapped
 * objects. The text is the object's string form, or an empty string when the object is null.
 */
package com.dalnefen.views.parameter;

import com.dalnefen.app.MOUIRealm;

import java.util.Arrays;

public class MOCustomParameterValue extends MOAbstractParameterValue
{
  public static final String CUSTOM_VALUE_NAME="Custom";

  private Object _value;

  public MOCustomParameterValue(MOUIRealm uiRealm,Object value)
  {
    super(uiRealm);
    _init(value);
  }

  public Object getValue()
  {
    return _value;
  }

  @Override
 public String getName()
  {
    return CUSTOM_VALUE_NAME;
  }

  @Override
 public String getText()
  {
    Object value=getValue();
    if(value!=null)
      return value.toString();
    else return "";
  }

  @Override
 public boolean equals(Object other)
  {
    boolean retVal=this==other;
    // Only other custom values can match, so a custom value never equals a named value even when
    // the texts agree.
    if(!retVal && MOCustomParameterValue.class.isInstance(other))
    {
      Object thisVal=getValue();
      Object otherVal=((MOCustomParameterValue)other).getValue();
      if(thisVal!=null)
      {
        // Object arrays compare element by element, so two distinct arrays holding the same
        // elements in the same order are equal.
        if(thisVal.getClass().isArray() && otherVal!=null && otherVal.getClass().isArray())
          retVal=Arrays.asList((Object[])thisVal).equals(Arrays.asList((Object[])otherVal));
        else retVal=thisVal.equals(otherVal);
      }
      else retVal=thisVal==otherVal;
    }
    return retVal;
  }

  /**
   * Object arrays hash element by element to match equals; other values use their own hash.
   */
  @Override
 public int hashCode()
  {
    int retVal=0;
    Object val=getValue();
    if(val instanceof Object[])
      retVal=Arrays.hashCode((Object[])val);
    else if(val!=null)
      retVal=val.hashCode();
    return retVal;
  }

  private void _init(Object value)
  {
    _value=value;
  }

}
