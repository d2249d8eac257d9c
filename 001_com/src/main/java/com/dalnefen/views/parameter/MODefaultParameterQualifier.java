/*
 * Qualifier defined by a plain name and a display text, with the text localized once when the
 * object is built.
 */
package com.dalnefen.views.parameter;

import com.dalnefen.app.MOUIRealm;

public class MODefaultParameterQualifier extends MOAbstractParameterQualifier
{
  private String _name,_text;

  public MODefaultParameterQualifier(MOUIRealm uiRealm,String name,String text)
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
    // This needs the realm, so it relies on the superclass constructor having already stored it.
    _text=uiRealm().localizer().localize(this,text);
  }
}
