/*
 * Default qualifier description for a parameter that offers a single equivalence qualifier,
 * created in the constructor, and looks qualifiers up by name.
 */
package com.dalnefen.views.parameter;

import com.dalnefen.app.MOUIRealm;

public class MODefaultParameterQualifierDescription implements MOParameterQualifierDescriptionInterface
{
  private MOParameterQualifierInterface[] _default_qualifiers;
  private MOParameterInterface _parameter;
  private MOUIRealm _realm;


  public MODefaultParameterQualifierDescription(MOUIRealm uiRealm, MOParameterInterface parameter)
  {
    _init(uiRealm,parameter);
  }

  @Override
 public MOUIRealm uiRealm()
  {
    return _realm;
  }

  @Override
 public MOParameterInterface getParameter()
  {
    return _parameter;
  }

  @Override
 public MOParameterQualifierInterface[] getQualifiers()
  {
    return _default_qualifiers;
  }

  @Override
 public MOParameterQualifierInterface getQualifierWithName(String name)
  {
    MOParameterQualifierInterface retVal=null;
    MOParameterQualifierInterface[] qualifiers=getQualifiers();
    // Both sides are lower-cased so the match ignores case. The loop stops at the first hit and
    // returns null when nothing matches.
    name=name.toLowerCase();
    for(int i=0; retVal==null && i<qualifiers.length; i++)
    {
      if(qualifiers[i].getName().toLowerCase().equals(name))
        retVal=qualifiers[i];
    }
    return retVal;
  }

  private void _init(MOUIRealm uiRealm,MOParameterInterface parameter)
  {
    // Each description builds its own array and its own qualifier, so no two descriptions share
    // qualifier objects.
    _default_qualifiers=new MOParameterQualifierInterface[1];
    _default_qualifiers[0]=new MOEquivalenceParameterQualifier(uiRealm);
    _parameter=parameter;
    _realm=uiRealm;
  }

}
