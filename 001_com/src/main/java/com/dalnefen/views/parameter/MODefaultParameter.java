/*
 * Simple parameter built from a name and a text key: it spans one unit of extent, is optional, and
 * is visible but not shown initially. Its only attribute is its name, under the _name key. Each
 * request for a qualifier or value description builds a new default description bound to this
 * parameter, so descriptions are not cached.
 */
package com.dalnefen.views.parameter;

import com.dalnefen.app.MOUIRealm;

public class MODefaultParameter extends MOAbstractParameter
{
  public static final String NAME_ATTRIBUTE="_name";

  private String _name;
  private String _text;

  public MODefaultParameter(MOUIRealm uiRealm,String name,String text)
  {
    super(uiRealm);
    _init(name,text);
  }

  @Override
 public String getAttribute(String attributeName)
  {
    if(NAME_ATTRIBUTE.equals(attributeName))
      return getName();
    else return null;
  }

  @Override
 public int getExtent()
  {
    return 1;
  }

  @Override
 public String getName()
  {
    return _name;
  }

  @Override
 public MOParameterQualifierDescriptionInterface getQualifierDescription()
  {
    return new MODefaultParameterQualifierDescription(uiRealm(),this);
  }

  @Override
 public String getText()
  {
    // The text is localized on every call, whereas the default qualifier and value localize their
    // text once when they are built.
    return uiRealm().localizer().localize(this,_text);
  }

  @Override
 public MOParameterValueDescriptionInterface getValueDescription()
  {
    return new MODefaultParameterValueDescription(uiRealm(),this);
  }

  @Override
 public boolean isRequired()
  {
    return false;
  }

  @Override
 public boolean isVisible()
  {
    return true;
  }

  @Override
 public boolean isInitiallyVisible()
  {
    return false;
  }

  private void _init(String name,String text)
  {
    _name=name;
    _text=text;
  }

}
