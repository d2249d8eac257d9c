/*
 * Binds the editor for one production-data field to a parameter set. Each set is wrapped in a
 * ParameterDataSource, which reads and writes the parameter named by the field configuration and
 * converts between stored strings and typed values through the field schema. When a data source is
 * deactivated, the editor's current value is written back before the superclass detaches it.
 * storeValue pushes an incoming value into the editor only when it differs from what is shown,
 * treating empty strings as null.
 */
package com.dalnefen.merlin.client.outputui.production;

import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.metadata.MOMCAbstractFieldEditorController;
import com.dalnefen.merlin.client.metadata.MOMCExpandableFieldEditor;
import com.dalnefen.merlin.client.metadata.MOMCMetadataFieldConfig;
import com.dalnefen.merlin.client.metadata.MOMCMetadataFieldEditorInterface;
import com.dalnefen.merlin.client.views.MOMCFieldAutoCompleteDatabase;
import com.dalnefen.merlin.core.MOMCCoercionUtilities;

import javax.swing.JComponent;

public class MOMCProductionDataFieldEditorController
  extends MOMCAbstractFieldEditorController
{
  public MOMCProductionDataFieldEditorController(MOMCDatabaseViewWindowControllerInterface winController, MOMCFieldAutoCompleteDatabase autoCompleteDb, MOMCProductionDataFieldConfig fieldConfig)
  {
    super(winController, autoCompleteDb, fieldConfig);
    
    _init();
  }
  
  /**
   * Returns null when no data source is attached. Any attached source is expected to be a
   * ParameterDataSource, as installed by setParameterSet.
   */
  public MOMCProductionDataParameterSet getParameterSet()
  {
    MOMCProductionDataParameterSet retVal = null;
    
    ParameterDataSource ds = (ParameterDataSource)getDataSource();
    if (ds != null) {
      retVal = ds.parameterSet();
    }
    return retVal;
  }
  
  /**
   * A different set gets a new data source, and null detaches the current one. Passing the set
   * already attached does nothing, which is why updateFieldInfo clears it first.
   */
  public void setParameterSet(MOMCProductionDataParameterSet paramSet)
  {
    if (paramSet != getParameterSet())
    {
      ParameterDataSource ds = null;
      if (paramSet != null) {
        ds = new ParameterDataSource(paramSet, fieldConfig());
      }
      setDataSource(ds);
    }
  }
  
  public boolean isEditingEnabled()
  {
    return true;
  }
  
  public String getEditorTooltip()
  {
    return null;
  }
  
  /**
   * Clearing and then restoring the same set replaces the data source with a new one built from
   * the current field configuration.
   */
  public void updateFieldInfo()
  {
    MOMCProductionDataParameterSet pSet = getParameterSet();
    setParameterSet(null);
    setParameterSet(pSet);
  }
  
  /**
   * Once the new source is active, an expandable editor that has focus but is read-only is made
   * editable.
   */
  public void activateDataSource(MOMCAbstractFieldEditorController.FieldDataSource dataSource)
  {
    super.activateDataSource(dataSource);
    
    JComponent editor = getFieldEditor();
    if (((editor instanceof MOMCExpandableFieldEditor)) && 
      (editor.hasFocus()) && 
      (!((MOMCExpandableFieldEditor)editor).isEditable())) {
      ((MOMCExpandableFieldEditor)editor).setEditable(true);
    }
  }
  
  /**
   * The editor's value is written to the outgoing source before the superclass runs, so edits are
   * not lost when sources are switched.
   */
  public void deactivateDataSource(MOMCAbstractFieldEditorController.FieldDataSource dataSource)
  {
    JComponent editor = getFieldEditor();
    if ((editor instanceof MOMCMetadataFieldEditorInterface)) {
      dataSource.setValue(((MOMCMetadataFieldEditorInterface)editor).getValue());
    }
    super.deactivateDataSource(dataSource);
  }
  
  public void setFieldAutoCompleteDatabase(MOMCFieldAutoCompleteDatabase autoCompleteDb)
  {
    super.setFieldAutoCompleteDatabase(autoCompleteDb);
  }
  
  public void setFieldEditor(JComponent editor)
  {
    super.setFieldEditor(editor);
  }
  
  public void storeValue(Object newValue)
  {
    super.storeValue(newValue);
    
    JComponent editor = getFieldEditor();
    if (MOMCMetadataFieldEditorInterface.class.isInstance(editor))
    {
      // Empty strings count as no value when comparing with the editor's content
      if (((newValue instanceof String)) && (((String)newValue).length() == 0)) {
        newValue = null;
      }
      MOMCMetadataFieldEditorInterface fieldEditor = (MOMCMetadataFieldEditorInterface)editor;
      Object curValue = fieldEditor.getValue();
      if (((curValue instanceof String)) && (((String)curValue).length() == 0)) {
        curValue = null;
      }
      // Example: an incoming "" and a shown "" both become null, so setValue is skipped. An
      // incoming "x" over a shown null makes both tests true, so setValue("x") is called.
      if (((curValue == null) || (!curValue.equals(newValue))) && (curValue != newValue)) {
        fieldEditor.setValue(newValue);
      }
    }
  }
  
  /**
   * Reads and writes a single parameter whose name is the field's name. The parameter set handles
   * lowercasing the name itself.
   */
  protected static class ParameterDataSource
    implements MOMCAbstractFieldEditorController.FieldDataSource
  {
    private MOMCMetadataFieldConfig _fieldConfig;
    private MOMCProductionDataParameterSet _paramSet;
    
    public ParameterDataSource(MOMCProductionDataParameterSet paramSet, MOMCMetadataFieldConfig fieldConfig)
    {
      _paramSet = paramSet;
      _fieldConfig = fieldConfig;
    }
    
    public MOMCProductionDataParameterSet parameterSet()
    {
      return _paramSet;
    }
    
    public MOMCMetadataFieldConfig fieldConfig()
    {
      return _fieldConfig;
    }
    
    public String parameterName()
    {
      return fieldConfig().fieldName();
    }
    
    public boolean isEditable()
    {
      return true;
    }
    
    /**
     * The stored string is converted to the field schema's data type before it is returned.
     */
    public Object getValue()
    {
      String stringVal = parameterSet().getParameterValue(parameterName());
      return MOMCCoercionUtilities.coerceStringValueToObject(stringVal, fieldConfig().fieldSchema());
    }
    
    /**
     * The value is converted to a string through the field schema. If the conversion gives null,
     * the parameter set removes the parameter.
     */
    public void setValue(Object value)
    {
      String stringVal = MOMCCoercionUtilities.coerceValueObjectToString(value, fieldConfig().fieldSchema());
      parameterSet().setParameterValue(parameterName(), stringVal);
    }
    
    public boolean isPreventedFromCopyingValue()
    {
      return false;
    }
  }
  
  private void _init() {}
}
