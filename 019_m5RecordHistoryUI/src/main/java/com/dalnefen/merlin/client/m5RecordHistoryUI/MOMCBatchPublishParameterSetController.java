/*
 * Builds the parameter set offered when editing batch-publish values, reading its parameter and
 * template definitions from a properties resource. getInstanceForRealm loads the properties, wraps
 * them in a positionable property tree, and passes the parameter and template nodes under
 * batchpublish to the constructor. buildAvailableList keeps the parameters the superclass reports
 * as available and the user may edit, sorted by display name. Edit rights come from the connection
 * privileges of the nearest MOMCConnectionDocRealm up the realm's parent chain, which is looked up
 * once and cached.
 */
package com.dalnefen.merlin.client.m5RecordHistoryUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.metadata.MOMCDatabaseFieldParameterSetController;
import com.dalnefen.merlin.client.metadata.MOMCMetadataConfigManagerInterface;
import com.dalnefen.merlin.client.metadata.MOMCMetadataFieldConfig;
import com.dalnefen.merlin.core.MOMCFieldSchemaInterface;
import com.dalnefen.merlin.core.MOMCPrivilegesInterface;
import com.dalnefen.util.MOPositionablePropertyNode;
import com.dalnefen.util.MOPropertyNode;
import com.dalnefen.util.MOPropertyParseException;
import com.dalnefen.views.parameter.MOParameterInterface;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

public class MOMCBatchPublishParameterSetController 
extends MOMCDatabaseFieldParameterSetController
{
  /**
   * System property that names the properties resource. When it is unset,
   * BatchPublishParameters.properties is used, and getResourceAsStream resolves that relative path
   * against this class's package.
   */
  public static final String BATCHPUBLISH_PROPERTIES_RESOURCE_PATH_PROP =
    "com.dalnefen.merlin.client.m5RecordHistoryUI.batchPublishParametersResource";
  
  public static MOMCBatchPublishParameterSetController getInstanceForRealm(
    MOUIRealm realm, 
    MOMCHistoryConfigManager cfgMgr)
  {
    // Stays null if reading or parsing fails; both exceptions are only printed, so a null return
    // is the sole sign of failure.
    MOMCBatchPublishParameterSetController retVal = null;
    try {
      Properties props = new Properties();
      props.load(_getBatchPublishPropertiesStream());
      MOPositionablePropertyNode root = new MOPositionablePropertyNode(props);
      // Both subtrees are fetched from the same batchpublish node. The parameter node is cast
      // because the constructor requires the positionable type.
      retVal = new MOMCBatchPublishParameterSetController(realm, 
                                                          cfgMgr,
                                                          
                                                          (MOPositionablePropertyNode)
                                                          root.childWithName("batchpublish").
                                                          childWithName("parameter"), 
                                                          (MOPositionablePropertyNode)
                                                          root.childWithName("batchpublish").
                                                          childWithName("template"));
    }
    catch (MOPropertyParseException ppe) {
      ppe.printStackTrace();
    }
    catch (IOException ioe) {
      ioe.printStackTrace();
    }
    return retVal;
  }

  public MOMCBatchPublishParameterSetController
  (MOUIRealm            uiRealm, 
   MOMCMetadataConfigManagerInterface metadataConfigMgr,
   MOPositionablePropertyNode paramSetRoot,
   MOPropertyNode templateSetRoot)
  throws MOPropertyParseException
  {
    super(uiRealm, metadataConfigMgr, paramSetRoot, templateSetRoot);
    _init();
  }

  public MOMCConnectionDocRealm connectionDocRealm()
  {
    // Walks parent() from uiRealm() until it finds a MOMCConnectionDocRealm. If none is found the
    // field stays null, and the next call walks the chain again.
    if (_connectionDocRealm == null) {
      MOUIRealm retVal = uiRealm();
      while (retVal != null && !MOMCConnectionDocRealm.class.isInstance(retVal))
        retVal = retVal.parent();
      _connectionDocRealm = (MOMCConnectionDocRealm)retVal;
    }
    return _connectionDocRealm;
  }
  
  protected MOMCPrivilegesInterface getPrivileges()
  {
    return connectionDocRealm().connection().privileges();
  }
  
  protected boolean isUserPrivilegedToEdit(MOParameterInterface param)
  {
    // Every parameter gets the same answer, because only the publication-history edit privilege is
    // checked and the parameter itself is ignored.
    return getPrivileges().canEditPublicationHistory();
  }
  
  protected List buildAvailableList()
  {
    // A TreeSet with this comparator sorts by display name and also drops a parameter whose
    // display name equals one already added, so two parameters both shown as "Title" appear once.
    TreeSet set = new TreeSet(new _ParameterComparator());
    MOParameterInterface[] params = allParameters();    
    for (int i = 0; i < params.length; i++) 
      if (isParameterAvailable(params[i]) && 
           isUserPrivilegedToEdit(params[i]))
        set.add(params[i]);
    // The sorted contents are copied into a new LinkedList, which keeps the display-name order.
    LinkedList retVal = new LinkedList();
    retVal.addAll(Arrays.asList(set.toArray()));
    return retVal;
  }
  
  protected MOMCMetadataFieldConfig[] getAllFieldConfigs()
  {
    // Only fields that the config manager reports as editable take part.
    return getMetadataConfigManager().configurationsForEditableFields();
  }
  
  protected MOPropertyNode getTemplateNodeForSchema
  (MOPropertyNode templateSetRoot, MOMCFieldSchemaInterface fieldSchema)
  {
    MOPropertyNode retVal = null;
    Class dataType = fieldSchema.getDataType();
    // Calendar or any subclass of it selects the dateSearchable template; every other type, for
    // example String, uses characterSearchable.
    if (Calendar.class.isAssignableFrom(dataType)) 
      retVal = templateSetRoot.childWithName("dateSearchable");
    else 
      retVal = templateSetRoot.childWithName("characterSearchable");
    return retVal;
  }
  
  protected boolean shouldIncludeFieldInSet(MOMCMetadataFieldConfig config)
  {
    // Currently, any and all fields are available
    // in this context
    return true;
  }
  
  private void _init()
  {
    // NOP
  }
  
  /**
   * Orders parameters by display name. A parameter sorts before a non-parameter (-1), a
   * non-parameter compared with a parameter gives 1, and two non-parameters give 0 only when they
   * are the same reference and 1 otherwise.
   */
  private static class _ParameterComparator implements Comparator
  {
    public _ParameterComparator()
    {
      super();
    }
    
    public int compare(Object first, Object second)
    {
      int retVal = 1;
      if (MOParameterInterface.class.isInstance(first)) {
        if (MOParameterInterface.class.isInstance(second)) {
          String name1 = _getDisplayNameForParameter((MOParameterInterface)first);
          String name2 = _getDisplayNameForParameter((MOParameterInterface)second);
          // String.compareTo is case sensitive, so "Zeta" sorts before "alpha" because 'Z' (90) is
          // lower than 'a' (97).
          retVal = name1.compareTo(name2);
        }
        else 
          retVal = -1;
      }
      else 
        if (second == first)
          retVal = 0;
      return retVal;
    }
    
    private String _getDisplayNameForParameter(MOParameterInterface param)
    {
      // The visible text is preferred; the internal name is used only when that text is null.
      String retVal = param.getText();
      if (retVal == null)
        retVal = param.getName();
      return retVal;
    }
  }
  
  private static InputStream _getBatchPublishPropertiesStream()
  {
    String rPath = System.getProperty(BATCHPUBLISH_PROPERTIES_RESOURCE_PATH_PROP);
    if (rPath == null)
      rPath = "BatchPublishParameters.properties";
    // Returns null when no resource exists at that path.
    return MOMCBatchPublishParameterSetController.class.getResourceAsStream(rPath);
  }
    
  /**
   * Cache for connectionDocRealm(); filled on the first successful lookup.
   */
  private MOMCConnectionDocRealm _connectionDocRealm;
}
