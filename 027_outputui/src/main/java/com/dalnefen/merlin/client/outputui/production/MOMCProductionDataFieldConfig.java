/*
 * Turns a property node describing one production-data field into a metadata field configuration,
 * building a field schema from the node before passing both to the superclass. The schema's Java
 * type comes from "typeClass" (String when absent) and its display text from "name" (the node name
 * when absent). Its data size is fixed at 2048. The schema reports the field as viewable and
 * editable for every kind of object, not sortable, not a keyword, without a search descriptor, and
 * committable unless a flag says otherwise.
 */
package com.dalnefen.merlin.client.outputui.production;

import com.dalnefen.merlin.client.metadata.MOMCMetadataFieldConfig;
import com.dalnefen.merlin.core.MOMCFieldSchemaInterface;
import com.dalnefen.merlin.core.MOMCFieldSearchDescriptorInterface;
import com.dalnefen.merlin.core.MOMCSchemaInterface;
import com.dalnefen.util.MOPropertyNode;

public class MOMCProductionDataFieldConfig
  extends MOMCMetadataFieldConfig
{
  public static final String TYPE_CLASS_PROP = "typeClass";
  public static final String ARCH1FIELD_PROP = "arch1field";
  
  public MOMCProductionDataFieldConfig(MOPropertyNode property)
  {
    super(createSchemaWithPropertyNode(property), property);
    _init();
  }
  
  public String arch1Field()
  {
    return property().get("arch1field");
  }
  
  /**
   * If typeClass names a class that cannot be loaded, the exception is printed and null is
   * returned, so the superclass receives a null schema.
   */
  protected static MOMCFieldSchemaInterface createSchemaWithPropertyNode(MOPropertyNode node)
  {
    MOMCFieldSchemaInterface retVal = null;
    try
    {
      String typeName = node.get("typeClass");
      if (typeName == null) {
        typeName = "java.lang.String";
      }
      String fieldName = node.name();
      
      String displayName = node.get("name");
      if (displayName == null) {
        displayName = fieldName;
      }
      int dataSize = 2048;
      retVal = new _ProductionDataFieldSchema(fieldName, displayName, dataSize, typeName);
    }
    catch (ClassNotFoundException cnfe)
    {
      cnfe.printStackTrace();
    }
    return retVal;
  }
  
  private static class _ProductionDataFieldSchema
    implements MOMCFieldSchemaInterface
  {
    /**
     * Null means the flag was never set, which canCommitToDatabase treats as true.
     */
    private Boolean _canCommit;
    private int _dataSize;
    private Class _dataType;
    private String _displayName;
    private String _fieldName;
    
    /**
     * The type name is resolved with Class.forName here, so an unknown name fails at construction
     * with ClassNotFoundException.
     */
    public _ProductionDataFieldSchema(String fieldName, String displayName, int dataSize, String dataTypeClassName)
      throws ClassNotFoundException
    {
      _dataType = Class.forName(dataTypeClassName);
      _dataSize = dataSize;
      _displayName = displayName;
      _fieldName = fieldName;
    }
    
    public MOMCSchemaInterface getParentSchema()
    {
      return null;
    }
    
    public boolean isLargeField()
    {
      return false;
    }
    
    public String getName()
    {
      return _fieldName;
    }
    
    public String getText()
    {
      return _displayName;
    }
    
    public Class getDataType()
    {
      return _dataType;
    }
    
    public int getDataSize()
    {
      return _dataSize;
    }
    
    public boolean isEditableForPhotoObjects()
    {
      return true;
    }
    
    public boolean isEditableForTextObjects()
    {
      return true;
    }
    
    public boolean isEditableForOtherObjects()
    {
      return true;
    }
    
    public boolean isViewable()
    {
      return true;
    }
    
    public boolean isSortable()
    {
      return false;
    }
    
    public boolean isKeyword()
    {
      return false;
    }
    
    public MOMCFieldSearchDescriptorInterface getSearchDescriptor()
    {
      return null;
    }
    
    public boolean canCommitToDatabase()
    {
      if (_canCommit == null) {
        return true;
      }
      return _canCommit.booleanValue();
    }
    
    public void setCanCommitToDatabase(Boolean flag)
    {
      _canCommit = flag;
    }
    
    /**
     * Builds a new schema from the same name, display text, size and type name. The commit flag is
     * not carried over, so the copy reports itself committable. Returns null if the type can no
     * longer be loaded.
     */
    public Object clone()
      throws CloneNotSupportedException
    {
      try
      {
        return new MOMCProductionDataFieldConfig._ProductionDataFieldSchema(_fieldName, _displayName, _dataSize, _dataType.getName());
      }
      catch (ClassNotFoundException cnfe)
      {
        cnfe.printStackTrace();
      }
      return null;
    }
  }
  
  private void _init() {}
}
