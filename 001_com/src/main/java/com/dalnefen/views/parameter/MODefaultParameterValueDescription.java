/*
 * Default value description that offers no predefined or initial values, no editor component and
 * no character limit. It allows free custom entries and does not force integer values or select
 * the first value automatically. Callers can attach extra data through a lazily created attribute
 * map, and the described parameter can be swapped after construction.
 */
package com.dalnefen.views.parameter;

import com.dalnefen.app.MOUIRealm;

import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;

public class MODefaultParameterValueDescription implements MOParameterValueDescriptionInterface
{
  private MOParameterInterface _parameter;
  private MOUIRealm _realm;
  private HashMap _attributes;

  public MODefaultParameterValueDescription(MOUIRealm uiRealm,MOParameterInterface parameter)
  {
    _init(uiRealm,parameter);
  }

  @Override
 public MOUIRealm uiRealm()
  {
    return _realm;
  }

  @Override
 public void setAttribute(String attribute, Object value)
  {
    Map attrs=getAttributes();
    // Storing null removes the key, so a later lookup returns null just as if the key had never
    // been set.
    if(value!=null)
      attrs.put(attribute,value);
    else attrs.remove(attribute);
  }

  @Override
 public JComponent getEditorComponentForActionListener(ActionListener listener)
  {
    return null;
  }

  @Override
 public MOParameterInterface getParameter()
  {
    return _parameter;
  }

 public void setParameter(MOParameterInterface param)
  {
    _parameter=param;
  }

  @Override
 public Integer getMaxCharacters()
  {
    return null;
  }

  @Override
 public MOParameterValueInterface[] getValues()
  {
    return new MOParameterValueInterface[0];
  }

  @Override
 public MOParameterValueInterface getValueWithName(String name)
  {
    // Because getValues returns an empty array here, the loop never runs and this returns null for
    // any name unless a subclass overrides getValues.
    MOParameterValueInterface retVal=null;
    MOParameterValueInterface[] values=getValues();
    name=name.toLowerCase();
    for(int i=0; retVal==null && i<values.length; i++)
    {
      if(values[i].getName().toLowerCase().equals(name))
        retVal=values[i];
    }
    return retVal;
  }

  @Override
 public MOParameterValueInterface[] getInitialValues()
  {
    return new MOParameterValueInterface[0];
  }

  @Override
 public boolean shouldAllowCustomValues()
  {
    return true;
  }

  @Override
 public boolean shouldAutoSelectFirstValue()
  {
    return false;
  }

  @Override
 public boolean shouldRequireIntegerValues()
  {
    return false;
  }

  @Override
 public Object getAttributeForKey(Object key)
  {
    // Reads do not create the map, so only a set call allocates it.
    if(_attributes==null)
      return null;
    else return getAttributes().get(key);
  }

  protected Map getAttributes()
  {
    // The map is created on first use, and subclasses reach it only through this method.
    if(_attributes==null)
      _attributes=new HashMap();
    return _attributes;
  }

  private void _init(MOUIRealm uiRealm,MOParameterInterface parameter)
  {
    _parameter=parameter;
    _realm=uiRealm;
  }
}
