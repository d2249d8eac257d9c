/*
 * Base for parameter values that mirrors the qualifier base: it holds the UI realm and treats two
 * values as equal when their names match ignoring case, against any MOParameterValueInterface.
 */
package com.dalnefen.views.parameter;

import com.dalnefen.app.MOUIRealm;

public abstract class MOAbstractParameterValue implements MOParameterValueInterface
{
  private MOUIRealm _realm;

  public MOAbstractParameterValue(MOUIRealm uiRealm)
  {
    _init(uiRealm);
  }

  public MOUIRealm uiRealm()
  {
    return _realm;
  }

  public abstract String getName();

  public abstract String getText();

  @Override
 public boolean equals(Object other)
  {
    boolean retVal=other==this;
    if(!retVal && MOParameterValueInterface.class.isInstance(other))
    {
      String name=getName();
      String otherName=((MOParameterValueInterface)other).getName();
      if(name!=null)
        retVal=name.equalsIgnoreCase(otherName);
      else retVal=name==otherName;
    }
    return retVal;
  }

  @Override
 public int hashCode()
  {
    int retVal=0;
    String name=getName();
    // Lower-casing before hashing keeps the hash consistent with equalsIgnoreCase, and a null name
    // falls back to the identity hash.
    if(name!=null)
      retVal=name.toLowerCase().hashCode();
    else retVal=super.hashCode();
    return retVal;
  }

  @Override
 public String toString()
  {
    // Shows the text only, with no fallback to the name.
    return getText();
  }

  private void _init(MOUIRealm realm)
  {
    _realm=realm;
  }

}
