/*
 * Builds and caches the metadata field configurations that the record history views use for the
 * picuse table. Field names come from three fieldsets (output, published, scheduled), each read
 * from a comma-separated preference or taken from built-in defaults. Their union is loaded once
 * into a name-keyed map. Each config starts from the picuse field schema plus per-field settings
 * in a bundled properties file. Where the arch1 metadata manager also knows the field, its config
 * is copied onto the picuse schema and takes the history config's editability, editor and class
 * loader. Every cache is filled on first use, and nothing in this class resets it.
 */
package com.dalnefen.merlin.client.m5RecordHistoryUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.client.metadata.MOMCExpandableDateFieldEditor;
import com.dalnefen.merlin.client.metadata.MOMCExpandableTimestampFieldEditor;
import com.dalnefen.merlin.client.metadata.MOMCMetadataConfigManager;
import com.dalnefen.merlin.client.metadata.MOMCMetadataConfigManagerInterface;
import com.dalnefen.merlin.client.metadata.MOMCMetadataFieldConfig;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCFieldSchemaInterface;
import com.dalnefen.merlin.core.MOMCPreferencesCategoryInterface;
import com.dalnefen.merlin.core.MOMCPreferencesManagerInterface;
import com.dalnefen.merlin.core.MOMCTableSchemaInterface;
import com.dalnefen.util.MOPositionablePropertyNode;
import com.dalnefen.util.MOPropertyNode;
import com.dalnefen.util.MOStringUtilities;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.prefs.Preferences;

public class MOMCHistoryConfigManager extends MOUIRealmOwner implements MOMCMetadataConfigManagerInterface {

  /**
   * Only stores the two collaborators; no schema, preference or resource is read until a
   * configuration is first asked for.
   */
  public MOMCHistoryConfigManager(MOUIRealm owner, MOMCConnectionInterface connection, MOMCMetadataConfigManager mdConfigMgr)  {
    super(owner);
    _init(connection, mdConfigMgr);
  }

  public MOMCConnectionInterface connection()  {
    return _connection;
  }

  public MOMCMetadataConfigManager getArch1MetadataConfigManager()  {
    return _arch1ConfigMgr;
  }

  /**
   * The output, published and schedule arrays keep their fieldset's order and drop names with no
   * config, so an array can be shorter than its fieldset.
   */
  public MOMCMetadataFieldConfig[] configurationsForOutputFields()  {
    return createFieldConfigArrayForFieldsNames(getOutputFieldNames());
  }

  public MOMCMetadataFieldConfig[] configurationsForPublishedFields()  {
    return createFieldConfigArrayForFieldsNames(getPublishedFieldNames());
  }

  public MOMCMetadataFieldConfig[] configurationsForScheduleFields()  {
    return createFieldConfigArrayForFieldsNames(getScheduleFieldNames());
  }

  /**
   * The map is a HashMap, so the order is unspecified, and each call builds a new array; the
   * displayable and editable variants return this same full set.
   */
  public MOMCMetadataFieldConfig[] configurationsForAllFields()  {
    Collection values = getConfigsByName().values();
    return (MOMCMetadataFieldConfig[])values.toArray(
            new MOMCMetadataFieldConfig[values.size()]);
  }

  public MOMCMetadataFieldConfig[] configurationsForDisplayableFields()  {
    return configurationsForAllFields();
  }

  public MOMCMetadataFieldConfig[] configurationsForEditableFields()  {
    return configurationsForAllFields();
  }

  /**
   * When the picuse table has no schema, the builder returns null, and null is not kept, so the
   * lookup is tried again on the next call.
   */
  public MOMCMetadataFieldConfig[] configurationsForSearchableFields()  {
    // Built lazily from the picuse table schema and cached.
    if( _searchableFieldConfigs == null )  {
      _searchableFieldConfigs = createSearchableFieldConfigs();
    }
    return _searchableFieldConfigs;
  }

  /**
   * The name must be non-null. It is lowercased before lookup, so only map keys that are lowercase
   * can match, which holds for every default fieldset name.
   */
  public MOMCMetadataFieldConfig configurationForField(String fieldName)  {
    fieldName = fieldName.toLowerCase();
    return (MOMCMetadataFieldConfig)(getConfigsByName().get(fieldName));
  }

  /**
   * Preferences.node creates missing nodes, so the path category "cfg", then node "picuse", then
   * "fieldsets" exists once this has been called.
   */
  public Preferences getPicuseRootPreferences()  {
    MOMCPreferencesManagerInterface prefsMgr = connection().preferencesManager();
    MOMCPreferencesCategoryInterface prefsCat =
        prefsMgr.categoryWithName(PICUSE_CONFIG_PREFS_CATEGORY);
    return prefsCat.preferences().node(PICUSE_PREFS_NODE);
  }

  public Preferences getFieldsetPreferences()  {
    return getPicuseRootPreferences().node( FIELDSET_PREFS_NODE );
  }

  protected MOMCMetadataFieldConfig[] createFieldConfigArrayForFieldsNames(String[] fieldNames)  {
    ArrayList list = new ArrayList(fieldNames.length);
    for( int i=0; i<fieldNames.length; i++ )  {
      MOMCMetadataFieldConfig config = configurationForField(fieldNames[i]);
      if( config != null )  {
        list.add(config);
      }
    }
    return (MOMCMetadataFieldConfig[])list.toArray(
        new MOMCMetadataFieldConfig[list.size()] );
  }

  /**
   * Only searchable picuse fields that also have an entry in the config map are kept, in the
   * schema's order; a null result means the table schema was not found.
   */
  protected MOMCMetadataFieldConfig[] createSearchableFieldConfigs()  {
    MOMCMetadataFieldConfig[] retVal = null;
    MOMCTableSchemaInterface table =
      connection().schemaManager().getSchemaForTableWithName("picuse");

    if( table != null )  {
      MOMCFieldSchemaInterface[] fields = table.getSchemasForSearchableFields();
      ArrayList list = new ArrayList(fields.length);

      for( int i=0; i<fields.length; i++ )  {
        MOMCMetadataFieldConfig config = configurationForField( fields[i].getName() );
        if( config != null )  {
          list.add(config);
        }
      }
      retVal = (MOMCMetadataFieldConfig[])list.toArray(
          new MOMCMetadataFieldConfig[list.size()]);
    }
    return retVal;
  }

  /**
   * The union removes names shared between fieldsets. With the defaults, 3 output, 6 published and
   * 13 schedule names give 15 unique names, because all six published names and picnotes reappear
   * in the schedule set.
   */
  protected String[] getAllFieldNames()  {
    HashSet names = new HashSet(16);
    names.addAll(Arrays.asList(getOutputFieldNames()));
    names.addAll(Arrays.asList(getPublishedFieldNames()));
    names.addAll(Arrays.asList(getScheduleFieldNames()));
    return (String[])names.toArray(new String[names.size()]);
  }

  /**
   * If a schema clone fails, the trace is printed and the map stays null, so callers get null and
   * the load is tried again on the next call.
   */
  protected Map getConfigsByName()  {
    if( _configsByName == null )  {
      try {
        _configsByName = loadHistoryFieldConfigs();
      }
      catch( CloneNotSupportedException cnse )  {
        cnse.printStackTrace();
      }
    }
    return _configsByName;
  }

  protected MOPropertyNode getConfigurationPropertiesForField(String field)  {
    return getPicuseFieldConfigurationProperties().childWithName(field.toLowerCase());
  }

  /**
   * Walks the properties tree from "picuse" to "field". Each child of that node holds the settings
   * of one field, keyed by its lowercase name. The result is cached.
   */
  protected MOPositionablePropertyNode getPicuseFieldConfigurationProperties()  {
    if( _fieldPropsRoot == null )  {
      MOPositionablePropertyNode allProps = loadPicuseConfigProperties();
      _fieldPropsRoot = (MOPositionablePropertyNode)
        allProps.childWithName(PICUSE_PREFS_NODE).childWithName(FIELD_PROPS_KEY);
    }
    return _fieldPropsRoot;
  }

  protected String[] getOutputFieldNames()  {
    return loadFieldsetFromProperty(OUTPUT_FIELDSET_PROP,
      new String[]{ "exportdate",
                    "picuser",
                    "picnotes" });
  }

  protected MOMCFieldSchemaInterface getPicuseFieldSchemaForField(String fieldName)  {
    MOMCFieldSchemaInterface retVal = null;
    MOMCTableSchemaInterface table =
        connection().schemaManager().getSchemaForTableWithName("picuse");

    if( table != null )  {
      retVal = table.getSchemaForFieldWithName(fieldName);
    }
    return retVal;
  }

  protected String[] getPublishedFieldNames()  {
    return loadFieldsetFromProperty(PUBLISHED_FIELDSET_PROP,
      new String[]{ "printwhen",
                    "publication",
                    "page",
                    "zone",
                    "section",
                    "edition" });
  }

  protected String[] getScheduleFieldNames()  {
    return loadFieldsetFromProperty(SCHEDULED_FIELDSET_PROP,
      new String[]{ "printwhen",
                    "cformat",
                    "slug",
                    "imgwidth",
                    "imgheight",
                    "scheduser",
                    "publication",
                    "desk",
                    "page",
                    "section",
                    "zone",
                    "edition",
                    "picnotes" });
  }

  /**
   * A missing or empty preference falls back to the defaults. Otherwise the parsed names go into a
   * LinkedHashSet, so a name listed twice appears once, at its first position.
   */
  protected String[] loadFieldsetFromProperty(String propertyName, String[] defaultFields)  {
    Preferences fieldsetPrefs = getFieldsetPreferences();
    String propValue = fieldsetPrefs.get(propertyName, null);
    if( propValue != null && propValue.length() > 0 )  {
      LinkedHashSet itemSet = new LinkedHashSet();
      MOStringUtilities.parseCommaDelimitedStringToSet( propValue, itemSet );
      return (String[])itemSet.toArray(new String[itemSet.size()]);
    }
    else  {
      return defaultFields;
    }
  }

  /**
   * Returns null when there is no arch1 manager or the picuse table has no such field. Fields that
   * are not in the picuse schema therefore never get a config.
   */
  protected MOMCMetadataFieldConfig loadHistoryFieldConfigForField(String fieldName)
      throws CloneNotSupportedException {

    MOMCMetadataFieldConfig retVal = null;
    MOMCMetadataConfigManager cfgMgr = getArch1MetadataConfigManager();
    MOMCFieldSchemaInterface fieldSchema = getPicuseFieldSchemaForField(fieldName);

    if( cfgMgr != null && fieldSchema != null )  {
      // First, check in the history config data loaded from the properties
      MOMCMetadataFieldConfig histConfig;
      MOPropertyNode configProps = getConfigurationPropertiesForField(fieldName);

      if( configProps != null )  {
        histConfig = new _PicuseFieldConfig(fieldSchema, configProps);
      }
      else  {
        histConfig = new _PicuseFieldConfig( fieldSchema,
          fieldSchema.getName(), fieldSchema.getText() );
      }

      // Timestamp editors are swapped for the date editor before the merge below, so the copied
      // arch1 config also receives the date editor.
      if( histConfig.editorClass() == MOMCExpandableTimestampFieldEditor.class )  {
        histConfig.setEditorClass(MOMCExpandableDateFieldEditor.class);
      }

      // Next, check whether the arch1 config manager has a config for this field
      MOMCMetadataFieldConfig arch1Config = cfgMgr.configurationForField(fieldName);

      if( arch1Config != null )  {
        // Work on a copy bound to the picuse field schema.
        arch1Config = new MOMCMetadataFieldConfig(arch1Config, fieldSchema);
        // The copy keeps the arch1 settings except editability, editor class and class loader,
        // which come from the history config.
        arch1Config.setEditable(histConfig.isEditable());
        arch1Config.setEditorClass(histConfig.editorClass());
        // The editor class is named by this plugin's files: resolve it with this plugin's loader.
        arch1Config.setClassLoader(histConfig.getClassLoader());
        retVal = arch1Config;
      }
      else  {
        retVal = histConfig;
      }

      // The check runs after the merge, so exportdate and picuser are read-only whichever config
      // was chosen.
      retVal = verifyFieldConfig(retVal);
    }
    return retVal;
  }

  /**
   * Keys are the fieldset names exactly as given, and names with no config are left out. A clone
   * failure on any field aborts the whole map.
   */
  protected Map loadHistoryFieldConfigs() throws CloneNotSupportedException {
    String[] fieldNames = getAllFieldNames();
    HashMap retVal = new HashMap(fieldNames.length);
    for( int i=0; i<fieldNames.length; i++ )  {
      String name = fieldNames[i];
      MOMCMetadataFieldConfig config = loadHistoryFieldConfigForField(name);
      if( config != null )  {
        retVal.put(name, config);
      }
    }
    return retVal;
  }

  /**
   * The name has no leading slash, so the resource is resolved relative to this class's package.
   * On any load error, the trace is printed and null is returned.
   */
  protected MOPositionablePropertyNode loadPicuseConfigProperties()  {
    MOPositionablePropertyNode retVal = null;
    InputStream stream =
      MOMCHistoryConfigManager.class.getResourceAsStream(PICUSE_FIELD_PROPS);

    if( stream != null )  {
      try {
        Properties props = new Properties();
        props.load(stream);
        stream.close();
        retVal = new MOPositionablePropertyNode(props);
      }
      catch( Exception e )  {
        e.printStackTrace();
      }
    }
    return retVal;
  }

  /**
   * The name match ignores case, so "ExportDate" is locked as well; any other field keeps the
   * editability it was given.
   */
  protected MOMCMetadataFieldConfig verifyFieldConfig(MOMCMetadataFieldConfig config)  {
    if( config != null )  {
      String fieldName = config.fieldName();
      if( fieldName.equalsIgnoreCase("exportdate") || fieldName.equalsIgnoreCase("picuser") )  {
        config.setEditable(Boolean.FALSE);
      }
    }
    return config;
  }

  private void _init(MOMCConnectionInterface connection, MOMCMetadataConfigManager mdConfigMgr)  {
    _connection = connection;
    _arch1ConfigMgr = mdConfigMgr;
  }

  /**
   * Supplies the arch1 configs that are merged over the history configs; it may be null, in which
   * case no history configs are built.
   */
  private MOMCMetadataConfigManager _arch1ConfigMgr;
  private MOMCConnectionInterface _connection;
  /**
   * Maps a field name to its merged config. It stays null until the first successful load.
   */
  private Map _configsByName;
  private MOPositionablePropertyNode _fieldPropsRoot;
  private MOMCMetadataFieldConfig[] _searchableFieldConfigs;

  /**
   * Preference path used to find the fieldsets: category "cfg", node "picuse", node "fieldsets",
   * then one comma-separated key per fieldset.
   */
  public static final String PICUSE_CONFIG_PREFS_CATEGORY = "cfg";
  public static final String FIELDSET_PREFS_NODE = "fieldsets";
  public static final String PICUSE_PREFS_NODE = "picuse";
  public static final String OUTPUT_FIELDSET_PROP = "output";
  public static final String PUBLISHED_FIELDSET_PROP = "published";
  public static final String SCHEDULED_FIELDSET_PROP = "scheduled";

  /**
   * Both constructors clone the schema, so each history config holds its own schema copy. Either
   * can throw CloneNotSupportedException, which ends the map load.
   */
  private static class _PicuseFieldConfig extends MOMCMetadataFieldConfig {

    public _PicuseFieldConfig(MOMCFieldSchemaInterface schema, MOPropertyNode property)
        throws CloneNotSupportedException {
      super( (MOMCFieldSchemaInterface)schema.clone(), property );
    }

    public _PicuseFieldConfig( MOMCFieldSchemaInterface schema, String fieldName, String displayName )
        throws CloneNotSupportedException {
      super( (MOMCFieldSchemaInterface)schema.clone(), fieldName, displayName);
    }

    public Class editorClass() {
      // The class loader is looked up but not used.
      getClass().getClassLoader();
      return super.editorClass();
    }
  }


  private static final String PICUSE_FIELD_PROPS = "picusefields.properties";

  /**
   * Child node under "picuse" in the properties tree whose children are the per-field nodes.
   */
  private static final String FIELD_PROPS_KEY = "field";
}
