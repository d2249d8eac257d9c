/*
 * Base for parameter qualifiers that holds the UI realm and defines equality by name ignoring
 * case, with a hash taken from the lower-cased name so that equal qualifiers hash alike.
 * Subclasses supply the name and text, and this base offers no attributes because the attribute
 * lookup always returns null.
 */
package com.dalnefen.views.parameter;

import com.dalnefen.app.MOUIRealm;

public abstract class MOAbstractParameterQualifier implements MOParameterQualifierInterface
{
  private MOUIRealm _realm;

  public MOAbstractParameterQualifier(MOUIRealm uiRealm)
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
 public Object getAttributeForKey(Object anAttributeKey)
  {
    return null;
  }

  @Override
 public boolean equals(Object other)
  {
    boolean retVal=other==this;
    if(!retVal && MOParameterQualifierInterface.class.isInstance(other))
    {
      String name=getName();
      String otherName=((MOParameterQualifierInterface)other).getName();
      // Two null names count as equal, and a null name never matches a non-null one.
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
    if(name!=null)
      retVal=name.toLowerCase().hashCode();
    else retVal=super.hashCode();
    return retVal;
  }

  @Override
 public String toString()
  {
    // Unlike parameters, there is no fallback to the name, so a null text gives a null string.
    return getText();
  }

  private void _init(MOUIRealm realm)
  {
    _realm=realm;
  }

}
