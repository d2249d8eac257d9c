/*
 * Builds the per-field configuration for one production class. It asks the connection's output
 * manager for the class's parameter names, matches them against the field entries in a bundled
 * productionData.properties resource, and keeps the result both as an ordered array and as a map
 * keyed by field name. The constructor stores the connection and the properties child node name
 * before setting the production class, because loading the configuration reads both. All,
 * displayable, editable and searchable fields are answered with the same array. An autocomplete
 * database over the CCISHORTCUTS preferences category is created on first request.
 */
package com.dalnefen.merlin.client.outputui.production;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.client.metadata.MOMCMetadataConfigManagerInterface;
import com.dalnefen.merlin.client.metadata.MOMCMetadataFieldConfig;
import com.dalnefen.merlin.client.views.MOMCFieldAutoCompleteDatabase;
import com.dalnefen.merlin.core.MOMCConnectionException;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCOutputManagerInterface;
import com.dalnefen.merlin.core.MOMCPreferencesCategoryInterface;
import com.dalnefen.merlin.core.MOMCPreferencesManagerInterface;
import com.dalnefen.util.MOPositionablePropertyNode;
import com.dalnefen.util.MOPropertyNode;
import com.dalnefen.util.MOPropertyParseException;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Properties;
import java.util.prefs.Preferences;

public class MOMCProductionDataConfigManager
  extends MOUIRealmOwner
  implements MOMCMetadataConfigManagerInterface
{
  public static final String PREFS_CATEGORY = "CCISHORTCUTS";
  public static final String PRODUCTIONDATA_CFG_NODE_NAME = "productiondata";
  public static final String FIELD_CFG_NODE_NAME = "field";
  /**
   * Created on the first call to fieldAutoCompleteDatabase and reused after that.
   */
  private MOMCFieldAutoCompleteDatabase _autoCompleteDb;
  private MOMCConnectionInterface _connection;
  /**
   * Cached after a successful load. It stays null if reading fails, so a later call tries again.
   */
  private Properties _configurationProps;
  private String _productionClass;
  /**
   * Rebuilt whenever the configuration array changes, and null while no configurations are set.
   */
  private HashMap _productionFieldConfigByName;
  private MOMCProductionDataFieldConfig[] _productionFieldConfigs;
  /**
   * Names the child of the "productiondata" node whose field entries are read. When none is given,
   * it defaults to the production class name.
   */
  private String _propertiesFileChildNodeName;
  
  public MOMCProductionDataConfigManager(MOUIRealm uiRealm, MOMCConnectionInterface connection, String productionClass)
    throws MOMCConnectionException, MOPropertyParseException
  {
    super(uiRealm);
    _init(connection, productionClass, null);
  }
  
  public MOMCProductionDataConfigManager(MOUIRealm uiRealm, MOMCConnectionInterface connection, String productionClass, String propertiesFileChildNodeName)
    throws MOMCConnectionException, MOPropertyParseException
  {
    super(uiRealm);
    _init(connection, productionClass, propertiesFileChildNodeName);
  }
  
  public MOMCConnectionInterface connection()
  {
    return _connection;
  }
  
  public String getProductionClass()
  {
    return _productionClass;
  }
  
  /**
   * The preferences node handed to the database is null when the CCISHORTCUTS category does not
   * exist.
   */
  public MOMCFieldAutoCompleteDatabase fieldAutoCompleteDatabase()
  {
    if (_autoCompleteDb == null) {
      _autoCompleteDb = new MOMCProductionDataAutoCompleteDatabase(getAutoCompletePrefsNode());
    }
    return _autoCompleteDb;
  }
  
  /**
   * Returns the manager's own array, not a copy. It is null while no production class is set.
   */
  public MOMCMetadataFieldConfig[] configurationsForAllFields()
  {
    return _productionFieldConfigs;
  }
  
  public MOMCMetadataFieldConfig[] configurationsForDisplayableFields()
  {
    return configurationsForAllFields();
  }
  
  public MOMCMetadataFieldConfig[] configurationsForEditableFields()
  {
    return configurationsForAllFields();
  }
  
  public MOMCMetadataFieldConfig[] configurationsForSearchableFields()
  {
    return configurationsForAllFields();
  }
  
  /**
   * The name is lowercased before the lookup, so only configurations stored under lowercase field
   * names can be found. Returns null before any configuration is loaded.
   */
  public MOMCMetadataFieldConfig configurationForField(String fieldName)
  {
    MOMCMetadataFieldConfig retVal = null;
    if (_productionFieldConfigByName != null) {
      retVal = (MOMCMetadataFieldConfig)_productionFieldConfigByName.get(fieldName.toLowerCase());
    }
    return retVal;
  }
  
  /**
   * Builds a fallback configuration for a parameter that has no entry in the properties file. The
   * node is named after the parameter and uses the parameter as its display name. With no
   * typeClass property, the schema type becomes String.
   */
  protected MOMCProductionDataFieldConfig createConfigurationInfoForParameter(String paramName)
  {
    MOPropertyNode node = new MOPropertyNode(paramName);
    node.put("name", paramName);
    return new MOMCProductionDataFieldConfig(node);
  }
  
  /**
   * Returns null when the connection's preferences manager has no CCISHORTCUTS category.
   */
  protected Preferences getAutoCompletePrefsNode()
  {
    Preferences retVal = null;
    MOMCPreferencesManagerInterface prefsMgr = connection().preferencesManager();
    MOMCPreferencesCategoryInterface prefsCat = prefsMgr.categoryWithName("CCISHORTCUTS");
    if (prefsCat != null) {
      retVal = prefsCat.preferences();
    }
    return retVal;
  }
  
  /**
   * Weights follow the order of the child nodes in steps of ten, so the third entry gets 20. A
   * missing field node gives an empty array rather than null.
   */
  protected MOMCProductionDataFieldConfig[] getOrderedCannedConfigurationInfo()
    throws MOPropertyParseException
  {
    MOMCProductionDataFieldConfig[] retVal = null;
    
    MOPositionablePropertyNode root = getRootFieldConfigurationNode();
    if (root != null)
    {
      MOPropertyNode[] childNodes = root.orderedChildren();
      retVal = new MOMCProductionDataFieldConfig[childNodes.length];
      for (int i = 0; i < childNodes.length; i++)
      {
        retVal[i] = new MOMCProductionDataFieldConfig(childNodes[i]);
        retVal[i].setOrderWeight(i * 10);
      }
    }
    if (retVal != null) {
      return retVal;
    }
    return new MOMCProductionDataFieldConfig[0];
  }
  
  /**
   * Parses the cached properties into a property tree, descends to "productiondata", and then to
   * the lowercased child name. Returns null when that child is missing.
   */
  protected MOPositionablePropertyNode getProductionClassConfigurationNode(String childNodeName)
  {
    MOPositionablePropertyNode retVal = null;
    
    Properties props = getProductionClassConfigurationProperties();
    MOPropertyNode prodDataConfigInfo = new MOPositionablePropertyNode(props);
    
    prodDataConfigInfo = prodDataConfigInfo.childWithName("productiondata");
    
    retVal = (MOPositionablePropertyNode)prodDataConfigInfo.childWithName(childNodeName.toLowerCase());
    return retVal;
  }
  
  protected String getPropertiesFileChildNodeName()
  {
    return _propertiesFileChildNodeName;
  }
  
  /**
   * Field entries sit under "productiondata", then the configured child node, then its "field"
   * child.
   */
  protected MOPositionablePropertyNode getRootFieldConfigurationNode()
  {
    MOPositionablePropertyNode retVal = null;
    
    MOPositionablePropertyNode prodClassNode = getProductionClassConfigurationNode(getPropertiesFileChildNodeName());
    if (prodClassNode != null) {
      retVal = (MOPositionablePropertyNode)prodClassNode.childWithName("field");
    }
    return retVal;
  }
  
  /**
   * Canned entries keep their file order and weights, but only those naming one of the class's
   * parameters are kept. Repeated parameter names, compared after lowercasing, count once. Each
   * leftover parameter gets a generated configuration, weighted ten past the previous weight. For
   * example, matched weights 0 and 10 followed by two extras give 20 and 30. Extras follow HashSet
   * iteration order, which is not specified.
   */
  protected MOMCProductionDataFieldConfig[] loadConfigurationForParameters(String[] parameterNames)
    throws MOPropertyParseException
  {
    LinkedList configs = new LinkedList();
    
    HashSet outstandingParamNameSet = new HashSet(parameterNames.length);
    for (int i = 0; i < parameterNames.length; i++) {
      outstandingParamNameSet.add(parameterNames[i].toLowerCase());
    }
    MOMCProductionDataFieldConfig[] cannedConfigs = getOrderedCannedConfigurationInfo();
    int lastOrderWeight = 0;
    for (int i = 0; i < cannedConfigs.length; i++)
    {
      MOMCProductionDataFieldConfig config = cannedConfigs[i];
      String fieldName = config.fieldName();
      // A canned entry is kept only if its field name equals a lowercased parameter name. Removing
      // the name from the set stops a second, generated configuration being made for it below.
      if (outstandingParamNameSet.contains(fieldName))
      {
        configs.add(config);
        int weight = config.orderWeight();
        // Negative weights are kept on their entry but are not used as the base for generated
        // weights.
        if (weight >= 0) {
          lastOrderWeight = weight;
        }
        outstandingParamNameSet.remove(fieldName);
      }
    }
    // Parameters without a canned configuration are appended after the canned ones
    Iterator setIter = outstandingParamNameSet.iterator();
    while (setIter.hasNext())
    {
      String paramName = (String)setIter.next();
      MOMCProductionDataFieldConfig config = createConfigurationInfoForParameter(paramName);
      lastOrderWeight += 10;
      config.setOrderWeight(lastOrderWeight);
      configs.add(config);
    }
    return (MOMCProductionDataFieldConfig[])configs.toArray(new MOMCProductionDataFieldConfig[configs.size()]);
  }
  
  /**
   * Passing the array already held does nothing. Otherwise the name map is rebuilt from scratch,
   * and null clears both the array and the map. If two entries share a field name, the later one
   * wins in the map.
   */
  protected void setConfigurationsForAllFields(MOMCProductionDataFieldConfig[] configs)
  {
    if (configs != _productionFieldConfigs)
    {
      if (_productionFieldConfigs != null) {
        _productionFieldConfigByName = null;
      }
      _productionFieldConfigs = configs;
      if (configs != null)
      {
        _productionFieldConfigByName = new HashMap(configs.length);
        for (int i = 0; i < configs.length; i++)
        {
          MOMCProductionDataFieldConfig config = configs[i];
          _productionFieldConfigByName.put(config.fieldName(), config);
        }
      }
    }
  }
  
  /**
   * Reloads only when the class actually changes. Switching away from a class clears its
   * configurations first, and a null class leaves them cleared.
   */
  protected void setProductionClass(String productionClass)
    throws MOMCConnectionException, MOPropertyParseException
  {
    if ((_productionClass == null) || (!_productionClass.equals(productionClass)))
    {
      if (_productionClass != null) {
        setConfigurationsForAllFields(null);
      }
      _productionClass = productionClass;
      if (productionClass != null)
      {
        MOMCOutputManagerInterface outputMgr = connection().outputManager();
        
        // The server's parameter list decides which fields exist; the properties file only
        // supplies their order and settings.
        String[] prodParams = outputMgr.getParametersForProductionClass(productionClass);
        setConfigurationsForAllFields(loadConfigurationForParameters(prodParams));
      }
    }
  }
  
  protected void setPropertiesFileChildNodeName(String name)
  {
    _propertiesFileChildNodeName = name;
  }
  
  /**
   * The child node name must be set before setProductionClass, because loading reads it through
   * getRootFieldConfigurationNode.
   */
  private void _init(MOMCConnectionInterface connection, String productionClass, String propertiesFileChildNodeName)
    throws MOMCConnectionException, MOPropertyParseException
  {
    _connection = connection;
    if (propertiesFileChildNodeName == null) {
      propertiesFileChildNodeName = productionClass;
    }
    setPropertiesFileChildNodeName(propertiesFileChildNodeName);
    setProductionClass(productionClass);
  }
  
  /**
   * The resource is looked up relative to the package of this object's runtime class, so a
   * subclass in another package reads its own file. An IOException is printed and null is
   * returned.
   */
  private Properties getProductionClassConfigurationProperties()
  {
    if (_configurationProps != null) {
      return _configurationProps;
    }
    try
    {
      InputStream propStream = getClass().getResourceAsStream("productionData.properties");
      Properties props = new Properties();
      props.load(propStream);
      _configurationProps = props;
      propStream.close();
    }
    catch (IOException ioe)
    {
      ioe.printStackTrace();
    }
    return _configurationProps;
  }
}
