/*
 * Builds and maintains a parameter set whose parameters correspond to database fields described by
 * a metadata configuration manager. Parameters come from two sources, in order: the nodes under
 * the parameter set root, filtered and completed through createParameter, and then each remaining
 * displayable field, turned into a parameter by cloning a template node chosen from the field's
 * schema. The state that links the two steps is a lazily built map of field configs by name. Each
 * parameter added removes its field's entry, so the second pass only covers fields not yet in the
 * set. Every non-null parameter added is wrapped in a MOMCDatabaseFieldParameterWrapper, and
 * connection-dependent services come from the nearest MOMCConnectionDocRealm at or above the UI
 * realm.
 */
package com.dalnefen.merlin.client.metadata;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.views.MOMCFieldAutoCompleteDatabase;
import com.dalnefen.merlin.client.views.MOMCKeywordParameterValueEditorComboBox;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCFieldSchemaInterface;
import com.dalnefen.merlin.core.MOMCFieldSearchDescriptorInterface;
import com.dalnefen.util.MOPositionablePropertyNode;
import com.dalnefen.util.MOPropertyNode;
import com.dalnefen.util.MOPropertyParseException;
import com.dalnefen.views.parameter.MOParameterInterface;
import com.dalnefen.views.parameter.MOParameterPropertyNode;
import com.dalnefen.views.parameter.MOParameterSetController;
import com.dalnefen.views.parameter.MOParameterValueDescriptionPropertyNode;

import java.util.HashMap;
import java.util.Map;

public class MOMCDatabaseFieldParameterSetController
        extends MOParameterSetController
{
    /**
     * Names of child nodes that getTemplateNodeForSchema looks up in the template set root; the
     * character template is the fallback when the other candidates are absent.
     */
    public static final String DATE_SEARCHABLE_TEMPLATE = "dateSearchable";
    public static final String THREE_STATE_SEARCHABLE_TEMPLATE = "threeStateSearchable";
    public static final String TAXONOMY_SEARCHABLE_TEMPLATE
            = "taxonomySearchable";
    public static final String BOOLEAN_SEARCHABLE_TEMPLATE
            = "booleanSearchable";
    public static final String CHARACTER_SEARCHABLE_TEMPLATE
            = "characterSearchable";

    /**
     * Property of a parameter node that names a field; when it is present, createParameter drops
     * the parameter unless the configuration manager has a configuration for that field.
     */
    public static final String REQUIRES_FIELD_PROP = "requiresfield";

    /**
     * Delegates to MOMCMetadataPrefsManager and needs no controller instance.
     */
    public static MOMCMetadataConfigManager getMetadataConfigManagerForRealm (MOUIRealm realm)
    {
        return MOMCMetadataPrefsManager.getMetadataConfigManagerForRealm(realm);
    }

    /**
     * Creates the controller from a parameter set and a set of templates;
     * fields from the metadata configuration that are not in the parameter
     * set are added as parameters built from the templates.
     */
    public MOMCDatabaseFieldParameterSetController (
            MOUIRealm uiRealm,
            MOMCMetadataConfigManagerInterface configMgr,
            MOPositionablePropertyNode paramSetRoot,
            MOPropertyNode templateSetRoot)
            throws MOPropertyParseException
    {
        // While _initialized is false, the overridden addParametersFromPropertyNode does nothing,
        // so no parameters are added before _init finishes its setup; setMetadataConfigManager
        // adds them afterwards.
        super(uiRealm, paramSetRoot);
        _init(configMgr, paramSetRoot, templateSetRoot, false);
    }

    /**
     * Get the MOMCConnection for this controller.
     */
    public MOMCConnectionInterface connection ()
    {
        // Dereferences connectionDocRealm(), so this throws NullPointerException when no
        // MOMCConnectionDocRealm is found.
        return connectionDocRealm().connection();
    }

    public MOMCConnectionDocRealm connectionDocRealm ()
    {
        // A realm that is found is cached. When none is found the field stays null, so the chain
        // is walked again on the next call and null is returned again.
        if (_connectionDocRealm == null) {
            MOUIRealm realm = uiRealm();
            // Starts at the controller's UI realm and stops at the first realm that is a
            // MOMCConnectionDocRealm, so the UI realm itself or its nearest such ancestor wins.
            while (realm != null &&
                    !MOMCConnectionDocRealm.class.isInstance(realm)) {
                realm = realm.parent();
            }
            if (realm != null) {
                _connectionDocRealm = (MOMCConnectionDocRealm)realm;
            }
        }
        return _connectionDocRealm;
    }

    public MOMCMetadataConfigManagerInterface getMetadataConfigManager ()
    {
        return _metadataConfigMgr;
    }

    public void setMetadataConfigManager (MOMCMetadataConfigManagerInterface
            mgr)
    {
        // Replacing a manager clears the existing parameters first; the first call, from _init,
        // finds the field null and skips the clear.
        if (_metadataConfigMgr != null) {
            clearAllParameters();
        }
        _metadataConfigMgr = mgr;
        // Dropping the cached map makes fieldConfigForName rebuild it from the new manager; with a
        // null manager nothing is re-added.
        _fieldConfigsByName = null;
        if (mgr != null) {
            try {
                // Order matters here. Explicit parameters are added first, and each removes its
                // field from the config map, so the template pass only creates parameters for
                // fields still left in the map. A parse failure is printed and also skips the
                // template pass.
                addParametersFromPropertyNode(_paramSetRoot);
                addRemainingFieldConfigsAsQueryParameters(_templateSetRoot);
            } catch (MOPropertyParseException ppe) {
                ppe.printStackTrace();
            }
        }
    }

    /**
     * Get the database of values we use for auto-complete.
     */
    public MOMCFieldAutoCompleteDatabase fieldAutoCompleteDatabase ()
    {
        return connectionDocRealm().fieldAutoCompleteDatabase();
    }

    /**
     * Remove any fields from the set which have been instructed to not display
     * by the configuration info, whether they appear in param set root or not.
     */
    public void removeInvisibleFields ()
    {
        // A null map means nothing has been built yet, so there are no field parameters to prune.
        if (_fieldConfigsByName == null) {
            return;
        }
        MOParameterInterface param, params[];
        MOMCMetadataConfigManagerInterface configMgr
                = getMetadataConfigManager();
        MOMCMetadataFieldConfig config;
        String fieldName;
        params = allParameters();
        for (int i = 0; i < params.length; i++) {
            param = params[i];
            fieldName = param.getName();
            // Looks the field up through the manager, not the map, because fields already turned
            // into parameters have been removed from the map. A parameter with no configuration at
            // all is also removed, since shouldIncludeFieldInSet treats null as hidden.
            config = configMgr.configurationForField(fieldName);
            if (!shouldIncludeFieldInSet(config)) {
                removeParameter(param);
                _fieldConfigsByName.remove(fieldName);
            }
        }
    }

    public void addParameter (MOParameterInterface param)
    {
        if (param != null) {
            // A parameter that is already wrapped passes through unchanged, so re-adding it does
            // not wrap it twice.
            param = createWrappedParameter(param);
        }
        super.addParameter(param);
        if (param != null) {
            // Dropping this field's config keeps addRemainingFieldConfigsAsQueryParameters from
            // building a second, template-based parameter for a field already in the set. The
            // lookup uses the exact parameter name.
            String paramName = param.getName();
            removeFieldConfig(fieldConfigForName(paramName));
        }
    }

    /**
     * Register connection-specific editor creators; in this case, an
     * instance of the keyword editor creator that holds this controller's
     * connection.
     */
    public void registerEditorCreators ()
    {
        MOMCKeywordParameterValueEditorComboBox.Creator keywordEditorCreator;
        // Calls connection(), so a MOMCConnectionDocRealm must be reachable from the UI realm when
        // _init runs this.
        keywordEditorCreator = new MOMCKeywordParameterValueEditorComboBox
                .Creator(uiRealm(), connection());
        registerCreatorForEditorClassName(keywordEditorCreator,
                MOMCKeywordParameterValueEditorComboBox.class.getName());
    }

    /**
     * Override to make sure we don't add any parameters until after we are
     * fully initialized.
     */
    public void addParametersFromPropertyNode (MOPositionablePropertyNode paramSetRoot)
            throws MOPropertyParseException
    {
        // Calls are ignored until _init sets the flag, which happens after _paramSetRoot and the
        // other fields are assigned.
        if (_initialized) {
            super.addParametersFromPropertyNode(paramSetRoot);
        }
    }

    //================Support methods, can be overridden for customization
    protected void addRemainingFieldConfigsAsQueryParameters (MOPropertyNode templateSetRoot)
    {
        // Iterates the full displayable list but checks each name against the map, which skips
        // both hidden fields and fields already present. Example: two configs named TITLE leave
        // one map entry. The first creates a parameter and addParameter removes the entry, so the
        // second lookup returns null and is skipped.
        MOMCMetadataFieldConfig[] fieldConfigs = getAllFieldConfigs();
        for (int i = 0; i < fieldConfigs.length; i++) {
            MOMCMetadataFieldConfig config = fieldConfigForName(fieldConfigs[i].fieldName());
            if (config == null) {
                continue;
            }
            // This is null when no template node fits the schema; it is still passed to
            // addParameter, which skips wrapping and config removal for null.
            MOParameterInterface param = createParameterWithFieldConfig(
                    templateSetRoot, config);
            addParameter(param);
        }
        // Runs once after the whole pass, not once per parameter.
        updateAvailableList();
    }

    protected MOParameterInterface createParameterWithFieldConfig (MOPropertyNode templateSetRoot,
                                                                   MOMCMetadataFieldConfig fieldConfig)
    {
        MOParameterPropertyNode retVal = null;
        MOMCFieldSchemaInterface fieldSchema = fieldConfig.fieldSchema();
        MOPropertyNode templateNode = getTemplateNodeForSchema(
                templateSetRoot, fieldSchema);
        if (templateNode != null) {
            try {
                // Each field gets its own clone, so the attribute changes below are made on the
                // copy and not on the node held in the template set, which is reused for every
                // field.
                templateNode = (MOPropertyNode) templateNode.clone();
                retVal = new MOParameterPropertyNode(uiRealm(), this,
                        templateNode);
                // The raw field name becomes the parameter name, while the display name is
                // formatted for the label; a display name of ORDER DATE gives the text "order
                // date".
                retVal.setAttribute("_name", fieldConfig.fieldName());
                retVal.setAttribute("text",
                        formatDisplayableFieldName(fieldConfig.displayName()));
                MOParameterValueDescriptionPropertyNode valueDesc;
                valueDesc = (MOParameterValueDescriptionPropertyNode)retVal.getValueDescription();
                //set integer only filter for fields that are the int data type
                if (fieldSchema.getDataType() == Integer.class){
                    valueDesc.setAttribute(
                        "shouldRequireIntegerValues",
                        Boolean.TRUE);
                }
                // The schema's data size becomes the maxCharacters limit of the value description.
                setMaximumCharactersForValueDescription(valueDesc,
                        new Integer(fieldSchema.getDataSize()));
            } catch (CloneNotSupportedException cnse) {
                cnse.printStackTrace();
            }
        }
        return retVal;
    }

    protected MOMCDatabaseFieldParameterWrapper createWrappedParameter (MOParameterInterface param)
    {
        if (MOMCDatabaseFieldParameterWrapper.class.isInstance(param)) {
            return (MOMCDatabaseFieldParameterWrapper)param;
        }
        return new MOMCDatabaseFieldParameterWrapper(connectionDocRealm(),
                fieldAutoCompleteDatabase(), param, getMetadataConfigManager());
    }


    /**
     * Override this method to provide special formatting to the field names
     * for display purposes, e.g. take away all-caps.
     */
    protected String formatDisplayableFieldName (String fieldName)
    {
        // Uses the default locale's lowercasing; a null name throws NullPointerException.
        fieldName = fieldName.toLowerCase();
        return fieldName;
    }

    protected MOMCMetadataFieldConfig fieldConfigForName (String fieldName)
    {
        // create the list of field configs if necessary
        if (_fieldConfigsByName == null) {
            // Built on the first lookup, keeping only configs whose shouldDisplay is true. Keys
            // are exact field names, and a later config with the same name replaces an earlier
            // one.
            _fieldConfigsByName = new HashMap();
            addFieldConfigs(getAllFieldConfigs());
        }
        return (MOMCMetadataFieldConfig)_fieldConfigsByName.get(fieldName);
    }

    protected void addFieldConfig (MOMCMetadataFieldConfig config)
    {
        _fieldConfigsByName.put(config.fieldName(), config);
    }

    protected void addFieldConfigs (MOMCMetadataFieldConfig[] configs)
    {
        for (int i = 0; i < configs.length; i++) {
            if (shouldIncludeFieldInSet(configs[i])) {
                addFieldConfig(configs[i]);
            }
        }
    }

    protected MOMCMetadataFieldConfig[] getAllFieldConfigs ()
    {
        return getMetadataConfigManager().configurationsForDisplayableFields();
    }

    protected void removeFieldConfig (MOMCMetadataFieldConfig config)
    {
        if (config != null) {
            // Relies on the map already existing; addParameter ensures this by calling
            // fieldConfigForName first. A null config, from a name with no entry, is ignored.
            _fieldConfigsByName.remove(config.fieldName());
        }
    }

    protected MOPropertyNode getTemplateNodeForSchema (MOPropertyNode templateSetRoot,
                                                       MOMCFieldSchemaInterface fieldSchema)
    {
        MOPropertyNode templateNode = null;

        MOMCFieldSearchDescriptorInterface descriptor
                = fieldSchema.getSearchDescriptor();
        // The order of preference is date, three-state, taxonomy, boolean, then character. A named
        // template missing from the set falls through to the next check, so a date-searchable
        // field with no dateSearchable child can still get the boolean or character template.
        if (descriptor != null) {
            if (descriptor.isDateSearchable()) {
                templateNode = templateSetRoot
                        .childWithName(DATE_SEARCHABLE_TEMPLATE);
            } else if (descriptor.isThreeStateSearchable()) {
                templateNode = templateSetRoot
                        .childWithName(THREE_STATE_SEARCHABLE_TEMPLATE);
            } else if (descriptor.isTaxonomySearchable()) {
                templateNode = templateSetRoot
                        .childWithName(TAXONOMY_SEARCHABLE_TEMPLATE);
            }
            if (templateNode == null) {
                // The boolean template is only considered when the schema has a search descriptor;
                // without one, every field goes straight to the character template.
                if (Boolean.class.isAssignableFrom(fieldSchema.getDataType())) {
                    templateNode = templateSetRoot.childWithName(
                            BOOLEAN_SEARCHABLE_TEMPLATE);
                }
            }
        }
        if (templateNode == null) {
            // If the character template is also absent, the result is null and
            // createParameterWithFieldConfig returns null.
            templateNode = templateSetRoot
                    .childWithName(CHARACTER_SEARCHABLE_TEMPLATE);
        }
        return templateNode;
    }

    protected boolean populateMissingParameterSettings (MOParameterPropertyNode paramNode)
    {
        MOMCMetadataConfigManagerInterface configMgr
                = getMetadataConfigManager();
        MOMCMetadataFieldConfig fieldConfig = configMgr.configurationForField(
                paramNode.getName());
        if (fieldConfig != null) {
            MOPropertyNode paramProps = paramNode.propertyNode();
            // An explicit text on the node wins; only a missing one is filled from the configured
            // display name.
            Object text = paramProps.get("text");
            if (text == null) {
                paramNode.setAttribute("text",
                        formatDisplayableFieldName(fieldConfig.displayName()));
            }
            return true;
        } else {
            // Parameters without a configured field are kept unless a valid
            // database schema is required.
            if (_requireValidDbSchema) {
                return false;
            }
            return true;
        }
    }

    protected void setMaximumCharactersForValueDescription (MOParameterValueDescriptionPropertyNode valueDesc,
                                                            Integer value)
    {
        valueDesc.setAttribute(
                "maxCharacters", value);
    }

    protected boolean shouldIncludeFieldInSet (MOMCMetadataFieldConfig config)
    {
        // A field with no configuration is treated as hidden.
        if (config == null) {
            return false;
        }
        return config.shouldDisplay();
    }

    /**
     * Override from parameter set controller. We check whether we
     * should create this parameter based on the presence of a configured
     * field with the field name specified in the params properties,
     * and we populate missing parameter pieces based on the metadata
     * configuration for the field name that is the parameter's name.
     */
    protected MOParameterInterface createParameter (MOPropertyNode node)
    {
        // Checked before the parameter is built, so a node that names an unconfigured field never
        // reaches the superclass.
        String requiredField = node.get(REQUIRES_FIELD_PROP);
        if (requiredField != null) {
            MOMCMetadataConfigManagerInterface configMgr = getMetadataConfigManager();
            if (configMgr.configurationForField(requiredField) == null) {
                return null;
            }
        }
        MOParameterPropertyNode retVal
                = (MOParameterPropertyNode)super.createParameter(node);
        if (populateMissingParameterSettings(retVal)) {
            return retVal;
        }
        return null;
    }

    // Constructor helper method
    private void _init (MOMCMetadataConfigManagerInterface configMgr,
                        MOPositionablePropertyNode paramSetRoot,
                        MOPropertyNode templateSetRoot,
                        boolean requireDatabaseSchemaForParam)
    {
        _paramSetRoot = paramSetRoot;
        _templateSetRoot = templateSetRoot;
        // The only constructor passes false, so parameters whose name has no field configuration
        // are kept.
        _requireValidDbSchema = requireDatabaseSchemaForParam;
        // register the keyword combo box editor before parameters are added
        registerEditorCreators();
        // Set just before setMetadataConfigManager, so the addParametersFromPropertyNode call it
        // makes is no longer ignored.
        _initialized = true;
        setMetadataConfigManager(configMgr);
    }

    private MOPositionablePropertyNode _paramSetRoot;
    private MOPropertyNode _templateSetRoot;
    /**
     * Holds configs, keyed by exact name, that are displayable and not yet represented by a
     * parameter. It is null until the first lookup and is reset to null whenever the manager
     * changes.
     */
    private Map _fieldConfigsByName;
    private MOMCMetadataConfigManagerInterface _metadataConfigMgr;
    private boolean _initialized;
    private boolean _requireValidDbSchema;
    /**
     * Cached result of connectionDocRealm's walk up the realm chain.
     */
    private MOMCConnectionDocRealm _connectionDocRealm;
}
