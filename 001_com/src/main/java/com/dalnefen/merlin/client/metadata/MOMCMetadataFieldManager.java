package com.dalnefen.merlin.client.metadata;

import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindow;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCFieldSchemaInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MOMCMetadataFieldManager
{

    /////////////////////////////////////////////////////////////////
    // Constructors
    //

    public MOMCMetadataFieldManager
                   (MOMCConnectionDocWindow      connectionWindow,
                    MOMCMetadataConfigManager    configManager)
    {
        _init(connectionWindow, configManager);
    }

    //
    // 'Lazy Accessors'
    //

    public MOMCDatabaseViewWindowControllerInterface getWindowController()
    {
        return connectionDocWindow().getWindowController();
    }

    public MOMCConnectionDocWindow connectionDocWindow()
    {
        return _connectionWindow;
    }

    public MOMCConnectionInterface connection()
    {
        return getWindowController().connection();
    }

    /** Gets this MOMCMetadataFieldManager object's MOMCMetadataConfigManager
     *  object.
     *
     *  @return MOMCMetadataFieldManager object's MOMCMetadataConfigManager
     *          object.
     */
    public MOMCMetadataConfigManager metadataConfigManager()
    {
        return _configManager;
    }

    /**
     * Gets names of displayable fields
     * @return  names of displayable fields
     */
    public String[] getNamesOfDisplayableFields()
    {
        // Keys are lowercase field names, so the returned names are lowercase and in no particular
        // order.
        String[] retVal =
          (String[])(_resourcesByName.keySet().toArray(_EMPTY_STRING_ARRAY));

        return retVal;
    }

    /**
     * Gets resources for fields
     * @return  resources for fields
     */
    public MOMCMetadataFieldResources[] getResourcesForFields()
    {
        return
          (MOMCMetadataFieldResources[])
           (_resourcesByName.values().toArray(_EMPTY_RESOURCES_ARRAY));
    }

    /** Gets resources for the specified field name.
     *
     *  @param fieldName The name of the field for which to get resources.
     *
     *  @return Resources for the specified field name.
     */
    public MOMCMetadataFieldResources getResourcesForField(String fieldName)
    {
        // Lookups lowercase the name, so they are case-insensitive; a null fieldName throws.
        return (MOMCMetadataFieldResources)_resourcesByName.get
          (fieldName.toLowerCase());
    }

    public MOMCMetadataGroupResources getResourcesForGroup(String groupName)
    {
        return (MOMCMetadataGroupResources)
          (resourcesByGroupName().get(groupName.toLowerCase()));
    }

    public MOMCMetadataFieldResources[] getOrderedFieldResourcesForGroup
       (MOMCMetadataGroupConfig group)
    {
        // Returns the shared empty array when the group has no fields or none are displayable.
        MOMCMetadataFieldResources retVal[] = _EMPTY_RESOURCES_ARRAY;

        MOMCMetadataFieldConfig[] orderedFields =
          metadataConfigManager().orderedFieldsForGroup(group);

        if (orderedFields.length > 0)
        {
            List list = new ArrayList(orderedFields.length);
            MOMCMetadataFieldResources resources = null;

            for (int i=0; i < orderedFields.length; i++)
            {
                resources =
                  getResourcesForField(orderedFields[i].fieldName());

                // Might be null if the field is not an appropriate schema
                // to display to the user
                if (resources != null)
                {
                    list.add(resources);
                }
            }

            retVal = (MOMCMetadataFieldResources[])
              list.toArray(_EMPTY_RESOURCES_ARRAY);
        }

        return retVal;
    }

    public MOMCMetadataGroupResources[] getOrderedGroupResources()
    {
        LinkedList retVal = new LinkedList();
        MOMCMetadataGroupConfig[] orderedGroups =
                metadataConfigManager().orderedGroups();

        if (orderedGroups.length > 0)
        {
            MOMCMetadataGroupResources resources = null;

            for (int i=0; i < orderedGroups.length; i++)
            {
                resources =
                  getResourcesForGroup(orderedGroups[i].groupName());

                // Might be null if the group has no fields that can be
                // displayed to the user
                if (resources != null)
                {
                    retVal.add(resources);
                }
            }
        }

        // Groups keep the configured order; groups without displayable fields are left out.
        return (MOMCMetadataGroupResources[])
          retVal.toArray(new MOMCMetadataGroupResources[retVal.size()]);
    }

    public MOMCFieldSchemaInterface[] getSchemasForFields()
    {
        // _schemasByName is a TreeMap, so schemas come back sorted by lowercase name.
        return
          (MOMCFieldSchemaInterface[])
          (_schemasByName.values().toArray(_EMPTY_SCHEMA_ARRAY));
    }

    /** Gets the MOMCFieldSchemaInterface object for the specified field name.
     *
     *  @param fieldName The name of the field for which to get the schema.
     *
     *  @return The MOMCFieldSchemaInterface object for the specified field
     *          name.
     */
    public MOMCFieldSchemaInterface getSchemaForField(String fieldName)
    {
        return (MOMCFieldSchemaInterface)_schemasByName.get
          (fieldName.toLowerCase());
    }

    /** Adds a schema to the list of schema that can be displayed.  If a schema
     *  with the same name already exists, said schema will be replaced by
     *  the specified schema.
     *
     *  @param schema The MOMCFieldSchemaInterface to add.
     */
    public void addDisplayableField(MOMCFieldSchemaInterface schema)
    {
        if (schema != null)
        {
            // Use lowercase to avoid case-dependent comparison problems.
            String name = schema.getName().toLowerCase();
            // Re-adding a name replaces both the resources and the schema, keeping the two maps in
            // step.
            _resourcesByName.put(name, createFieldResourcesForSchema(schema));
            _schemasByName.put(name, schema);
        }
    }

    /** Removes a schema from the list of schema that can be displayed.
     *
     * @param fieldName the name of schema to remove.
     */
    public void removeDislayableField(String fieldName)
    {
        // A null name is ignored.
        if (fieldName != null)
        {
            // Use lowercase to avoid case-dependent comparison problems.
            fieldName = fieldName.toLowerCase();
            // Remove
            _resourcesByName.remove(fieldName);
            _schemasByName.remove(fieldName);
        }
    }

    /////////////////////////////////////////////////////////////////
    // Subclass Responsibilities
    //

    protected MOMCMetadataFieldResources
       createFieldResourcesForSchema(MOMCFieldSchemaInterface schema)
    {
        return new MOMCMetadataFieldResources
                        (connectionDocWindow(),
                         metadataConfigManager(),
                         schema);
    }

    /** Gets the MOMCFieldSchemaInterface objects that represent the fields
     *  that should be displayed.
     *
     *  @return The MOMCFieldSchemaInterface objects that represent the fields
     *          that should be displayed.
     */
    protected MOMCFieldSchemaInterface[] getDisplayableFields()
    {
        return metadataConfigManager().displayableFields();
    }

    /////////////////////////////////////////////////////////////////
    // Implementation
    //

    protected void loadDisplayableFields()
    {
        MOMCFieldSchemaInterface[] fields = getDisplayableFields();

        for (int i=0; i < fields.length; i++)
        {
            addDisplayableField(fields[i]);
        }
    }

    /** Lazily builds the group resources, keyed by lowercase group name.
     */
    protected Map resourcesByGroupName()
    {
        // Built once on first use; fields added or removed later are not reflected in the group
        // map.
        if (_resourcesByGroupName == null)
        {
            MOMCMetadataConfigManager configMgr = metadataConfigManager();
            MOMCMetadataGroupConfig[] groups = configMgr.orderedGroups();

            _resourcesByGroupName = new HashMap(groups.length);
            MOMCMetadataFieldResources[] orderedFieldResources;

            MOMCMetadataGroupConfig group;
            String groupName;

            for (int i=0; i < groups.length; i++)
            {
                group      = groups[i];
                groupName  = group.groupName();

                orderedFieldResources = getOrderedFieldResourcesForGroup(group);

                // Groups with no displayable fields get no entry, so getResourcesForGroup returns
                // null for them.
                if (orderedFieldResources.length > 0)
                {
                    // Use lowercase to match lookups in getResourcesForGroup().
                    _resourcesByGroupName.put
                      (groupName != null ? groupName.toLowerCase() : null,
                                    new MOMCMetadataGroupResources(
                                        connectionDocWindow(),
                                        groups[i],
                                        orderedFieldResources));
                }
            }
        }

        return _resourcesByGroupName;
    }

    private void _init(MOMCConnectionDocWindow   connectionWindow,
                       MOMCMetadataConfigManager configManager)
    {
        _connectionWindow      = connectionWindow;
        _configManager         = configManager;

        // Fields load during construction, so an overriding getDisplayableFields or
        // createFieldResourcesForSchema runs before subclass fields are initialized.
        loadDisplayableFields();
    }

    /////////////////////////////////////////////////////////////////
    // Class Variables
    //
    private static final MOMCMetadataGroupResources[]
                          _EMPTY_GROUP_RESOURCES_ARRAY =
                                new MOMCMetadataGroupResources[0];

    private static final MOMCMetadataFieldResources[]
                          _EMPTY_RESOURCES_ARRAY =
                                new MOMCMetadataFieldResources[0];

    private static final MOMCFieldSchemaInterface[]
                          _EMPTY_SCHEMA_ARRAY =
                                new MOMCFieldSchemaInterface[0];

    private static final String[] _EMPTY_STRING_ARRAY = new String[0];

    /////////////////////////////////////////////////////////////////
    // Instance Variables
    //
    private MOMCMetadataConfigManager _configManager;

    private MOMCConnectionDocWindow   _connectionWindow;

    private Map _resourcesByGroupName;

    private Map _resourcesByName = new HashMap();

    private Map _schemasByName = new TreeMap();
}
