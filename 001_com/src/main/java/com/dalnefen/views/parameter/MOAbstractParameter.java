/*
 * Base for parameter objects that keeps the UI realm from the constructor and leaves name, text,
 * extent, visibility, requirement and the qualifier and value descriptions to subclasses. Identity
 * rests on the name alone: two parameters are equal when their names match ignoring case, and the
 * hash comes from the lower-cased name so that equal parameters hash alike.
 */
package com.dalnefen.views.parameter;

import com.dalnefen.app.MOUIRealm;

public abstract class MOAbstractParameter implements MOParameterInterface
{
  private MOUIRealm _realm;

  public MOAbstractParameter(MOUIRealm uiRealm)
  {
    _init(uiRealm);
  }

  public MOUIRealm uiRealm()
  {
    return _realm;
  }

  public abstract int getExtent();

  public abstract String getName();

  public abstract MOParameterQualifierDescriptionInterface getQualifierDescription();

  public abstract String getText();

  public abstract MOParameterValueDescriptionInterface getValueDescription();

  public abstract boolean isRequired();

  public abstract boolean isVisible();

  public abstract boolean isInitiallyVisible();

  @Override
 public boolean equals(Object other)
  {
    boolean retVal=other==this;
    // Any MOParameterInterface can match, not only subclasses of this base, as long as its name is
    // the same ignoring case.
    if(!retVal && MOParameterInterface.class.isInstance(other))
    {
      String name=getName();
      String otherName=((MOParameterInterface)other).getName();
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
    // Falls back to the name when a subclass supplies no display text.
    String retVal=getText();
    if(retVal==null)
      retVal=getName();
    return retVal;
  }

  private void _init(MOUIRealm realm)
  {
    _realm=realm;
  }
}
