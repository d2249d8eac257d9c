/*
 * Parameter value given by a name and a display text, with the text localized once at
 * construction.
 */
package com.dalnefen.views.parameter;

import com.dalnefen.app.MOUIRealm;

public class MODefaultParameterValue extends MOAbstractParameterValue
{
  private String _name;
  private String _text;

  public MODefaultParameterValue(MOUIRealm uiRealm,String name,String text)
  {
    super(uiRealm);
    _init(name,text);
  }

  @Override
 public String getName()
  {
    return _name;
  }

  @Override
 public String getText()
  {
    return _text;
  }

  private void _init(String name,String text)
  {
    _name=name;
    // This uses the realm stored by the superclass constructor, which has already run at this
    // point.
    _text=uiRealm().localizer().localize(this,text);
  }

}
