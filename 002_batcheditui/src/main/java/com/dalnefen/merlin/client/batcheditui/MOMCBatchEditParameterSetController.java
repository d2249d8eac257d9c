/*
 * Builds and customizes the parameter set shown in the batch-edit UI from a properties resource.
 * getInstanceForRealm loads that resource, takes its batchedit.parameter and batchedit.template
 * subtrees and passes them to the constructor. Parameters built from field configurations each
 * gain a clear-value option. The protected field's true/false values are trimmed to what the user
 * may set, and large and numeric fields get dedicated templates. The available list keeps only
 * parameters the user may edit, sorted by display name, with privileges taken from the connection
 * document realm found by walking up the realm's parent chain.
 */
package com.dalnefen.merlin.client.batcheditui;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.metadata.MOMCDatabaseFieldParameterSetController;
import com.dalnefen.merlin.client.metadata.MOMCMetadataConfigManager;
import com.dalnefen.merlin.client.metadata.MOMCMetadataFieldConfig;
import com.dalnefen.merlin.core.MOMCFieldSchemaInterface;
import com.dalnefen.merlin.core.MOMCPrivilegesInterface;
import com.dalnefen.util.MOPositionablePropertyNode;
import com.dalnefen.util.MOPropertyNode;
import com.dalnefen.util.MOPropertyParseException;
import com.dalnefen.views.parameter.MOParameterInterface;
import com.dalnefen.views.parameter.MOParameterPropertyNode;
import com.dalnefen.views.parameter.MOParameterValueDescriptionPropertyNode;
import com.dalnefen.views.parameter.MOParameterValueInterface;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

public class MOMCBatchEditParameterSetController extends MOMCDatabaseFieldParameterSetController
{
    /**
     * System property naming the properties resource to load; when it is unset the controller
     * falls back to BatchEditParameters.properties beside this class.
     */
    public static final String BATCHEDIT_PROPERTIES_RESOURCE_PATH_PROP = "com.dalnefen.merlin.client.batcheditui.batchEditParametersResource";    
 
    public static final String LARGE_TEXT_SEARCHABLE_TEMPLATE = "largeTextSearchable";
    public static final String NUMBER_SEARCHABLE_TEMPLATE = "numberSearchable";

    /**
     * Localization key and displayed text for the clear-value option that batch editing adds to
     * every field-config parameter and to the top of keyword combo boxes.
     */
    public static final String CLEAR_FIELD_NAME = "clear-field";
    public static final String CLEAR_FIELD_TEXT = "-EMPTY-";


    /**
     * Lower-case field names that get their own privilege checks in isUserPrivilegedToEdit;
     * createParameter matches the protected one ignoring case.
     */
    public static final String LIBRARIAN_FIELD = "librarian";
    public static final String PROTECTED_FIELD = "selectp";
    public static final String SPECIAL_INSTRUCTIONS_FIELD = "minstr240";

    private MOMCConnectionDocRealm _connectionDocRealm;

	/**
	 * Any parse or I/O failure is printed and yields null, so callers must handle a missing
	 * controller.
	 */
	public static MOMCBatchEditParameterSetController getInstanceForRealm(MOUIRealm realm)
	{
		MOMCBatchEditParameterSetController retVal = null;
        try {
	        Properties props = new Properties();
	        props.load(_getBatchEditPropertiesStream());
	        MOPositionablePropertyNode root = new MOPositionablePropertyNode(props);

	        // Both subtrees sit under the batchedit node: its parameter child is the parameter set
	        // root and its template child the template set root.
	        retVal = new MOMCBatchEditParameterSetController(
	            realm,
	            getMetadataConfigManagerForRealm(realm),
	            (MOPositionablePropertyNode)root.childWithName("batchedit").childWithName("parameter"),
	            (MOPositionablePropertyNode)root.childWithName("batchedit").childWithName("template"));
        } catch (MOPropertyParseException ppe) {
        	ppe.printStackTrace();
        } catch (IOException ioe) {
        	ioe.printStackTrace();
        }
        return retVal;
	}

    /**
     * Creates the node behind the clear-value option: its name is the localized clear-field key,
     * its text is -EMPTY-, and it is marked for the first position. Each call returns a fresh
     * node.
     */
    public static MOPropertyNode createClearValuePropertyNode(MOUIRealm uiRealm)
    {
        MOPositionablePropertyNode node = new MOPositionablePropertyNode(
                    uiRealm.localizer().localize(MOMCBatchEditParameterSetController.class, CLEAR_FIELD_NAME));
        node.put("text", CLEAR_FIELD_TEXT);
        node.put("position", "first");
        return node;
    }

    public MOMCBatchEditParameterSetController(
        MOUIRealm uiRealm,
        MOMCMetadataConfigManager metadataConfigMgr,
        MOPositionablePropertyNode paramSetRoot,
        MOPropertyNode templateSetRoot)
        throws MOPropertyParseException
    {
        super(uiRealm, metadataConfigMgr, paramSetRoot, templateSetRoot);
        _init();
    }

    /**
     * Starts at this controller's realm and climbs parent links until a connection document realm
     * is found. The result is cached, but a failed search leaves null and is repeated on the next
     * call.
     */
    public MOMCConnectionDocRealm connectionDocRealm()
    {
        if (_connectionDocRealm == null) {
            MOUIRealm retVal = uiRealm();
            while (retVal != null && !MOMCConnectionDocRealm.class.isInstance(retVal)) {
                retVal = retVal.parent();
            }
            _connectionDocRealm = (MOMCConnectionDocRealm)retVal;
        }
        return _connectionDocRealm;
    }

    protected void configureProtectedParameterForCurrentUser(MOParameterInterface param)
    {
        if (param == null) 
        {
            return;
        }
        MOMCPrivilegesInterface privs = connection().privileges();
        if (!privs.canProtect() || !privs.canUnprotect())
        {
            //the protected parameter is only customized for users who can't both protect and unprotect.
            //customize the value list
            MOParameterValueDescriptionPropertyNode valueDesc = (MOParameterValueDescriptionPropertyNode)param.getValueDescription();
            MOParameterValueInterface[] values = valueDesc.getValues();
            List validValues = new ArrayList(values.length);
            // Values named true survive only with unprotect rights and values named false only
            // with protect rights; any other value is dropped. For example, a user who can protect
            // but not unprotect is left with just false.
            for (int i = 0; i < values.length; i++) {
                MOParameterValueInterface value = values[i];
                if (value.getName().equalsIgnoreCase("true")) {
                    if (privs.canUnprotect()) {
                        validValues.add(value);
                    }
                } else if (value.getName().equalsIgnoreCase("false")) {
                    if (privs.canProtect()) {
                        validValues.add(value);
                    }
                }
            }
            // Writes the trimmed list back into the parameter's value description, so the
            // parameter itself now offers fewer choices.
            valueDesc.setValues((MOParameterValueInterface[])validValues.toArray(new MOParameterValueInterface[validValues.size()]));
        }
    }

    protected MOMCPrivilegesInterface getPrivileges()
    {
        return connectionDocRealm().connection().privileges();
    }

    protected boolean isUserPrivilegedToEdit(MOParameterInterface param)
    {
        MOMCPrivilegesInterface privs =  getPrivileges();
        // Ordinary fields need either general edit or text-object edit rights; the three special
        // fields below replace that answer with their own privilege check.
        boolean retVal = (privs.canEdit() || privs.canEditTextObjects());

        String paramName = param.getName().toLowerCase();
        if (PROTECTED_FIELD.equals(paramName)) {
            retVal = privs.canUnprotect() || privs.canProtect();
        } else if (LIBRARIAN_FIELD.equals(paramName)) {
            retVal = privs.canLibrarianCheck();
        } else if (SPECIAL_INSTRUCTIONS_FIELD.equals(paramName)) {
            retVal = privs.canEditSpecialInstructions();
        }
        return retVal;
    }

    protected List buildAvailableList()
    {
        //available parameters are filtered by user privileges and sorted by display name
        TreeSet set = new TreeSet(new _ParameterComparator());
        MOParameterInterface[] params = allParameters();
        for (int i = 0; i < params.length; i++){
            if (isParameterAvailable(params[i])){
                MOParameterInterface param = params[i];
                if (isUserPrivilegedToEdit(param)) {
                    set.add(param);
                }
            }
        }
        // Copies the sorted contents out so callers receive a mutable list in display-name order.
        LinkedList retVal = new LinkedList();
        retVal.addAll(Arrays.asList(set.toArray()));
        return retVal;
    }

    protected MOParameterInterface createParameter(MOPropertyNode node)
    {
        //If it's the protected field, adjust its value description to reflect
        //user-privileges before we send it to the UI
        MOParameterInterface param = super.createParameter(node);
        if (param == null) {
            return null;
        }
        // Only the protected field, matched ignoring case, has its values trimmed to the user's
        // privileges.
        if (PROTECTED_FIELD.equalsIgnoreCase(param.getName())) {
            configureProtectedParameterForCurrentUser(param);
        }
        return param;
    }

    protected MOParameterInterface createParameterWithFieldConfig(
        MOPropertyNode templateSetRoot, MOMCMetadataFieldConfig fieldConfig)
    {
        MOParameterPropertyNode retVal = null;
        retVal = (MOParameterPropertyNode)super.createParameterWithFieldConfig(templateSetRoot, fieldConfig);

        if (retVal != null) {
            //for every editable field, create a new parameter with a 'clear-field'
            //option included in the value description
            MOParameterValueDescriptionPropertyNode valueDesc =
                (MOParameterValueDescriptionPropertyNode)retVal.getValueDescription();
            
            MOPropertyNode clearValueOption = MOMCBatchEditParameterSetController.createClearValuePropertyNode(uiRealm());
            // Appends the clear-value option to the value description's property node, so every
            // parameter built from a field config offers it.
            valueDesc.propertyNode().addChild(clearValueOption);
        }
        return retVal;
    }

    protected MOMCMetadataFieldConfig[] getAllFieldConfigs()
    {
        // Limits the field configurations used for parameters to those the metadata manager
        // reports as editable.
        return (getMetadataConfigManager().configurationsForEditableFields());
    }   
	
    protected MOPropertyNode getTemplateNodeForSchema(
        MOPropertyNode templateSetRoot,
        MOMCFieldSchemaInterface fieldSchema)
    {
        MOPropertyNode retVal = null;
        // Large fields that are not taxonomy-searchable take the large-text template, and numeric
        // data types take the number template. If the template set lacks the chosen child, or
        // neither case applies, the inherited lookup decides.
        if (fieldSchema.isLargeField()
            && !fieldSchema.getSearchDescriptor().isTaxonomySearchable())
        {
            retVal = templateSetRoot.childWithName(LARGE_TEXT_SEARCHABLE_TEMPLATE);
        }
        else if (Number.class.isAssignableFrom(fieldSchema.getDataType())) {
            retVal = templateSetRoot.childWithName(NUMBER_SEARCHABLE_TEMPLATE);
        }
        if (retVal == null) {   //not a customized template node
            retVal = super.getTemplateNodeForSchema(templateSetRoot, fieldSchema);
        }
        return retVal;
    }

	private static InputStream _getBatchEditPropertiesStream()
	{
        String rPath = System.getProperty(BATCHEDIT_PROPERTIES_RESOURCE_PATH_PROP);
        if (rPath == null) {
            rPath = "BatchEditParameters.properties";
        }
		// A relative path resolves against this class's package, and a missing resource yields
		// null.
		return MOMCBatchEditParameterSetController.class.getResourceAsStream(rPath);
	}

	private void _init()
	{
	}

    private static class _ParameterComparator implements Comparator
    {
        public _ParameterComparator() { }

        /**
         * Two parameters compare by display name, and a parameter sorts before any non-parameter.
         * A non-parameter first argument compares as 0 only against itself and as 1 otherwise.
         */
        public int compare(Object o1, Object o2)
        {
            int retVal = 1;
            if (MOParameterInterface.class.isInstance(o1)) {
                if (MOParameterInterface.class.isInstance(o2)) {
                    String name1 = _getDisplayNameForParameter((MOParameterInterface)o1);
                    String name2 = _getDisplayNameForParameter((MOParameterInterface)o2);
                    retVal = name1.compareTo(name2);
                } else {    //o1 is a Parameter, o2 is not
                    retVal = -1;
                }
            } else {    //o1 is not a parameter
                if (o2 == o1) {
                    retVal = 0;
                }
            }
            return retVal;
        }

        private String _getDisplayNameForParameter(MOParameterInterface param)
        {
            String retVal = param.getText();
            if (retVal == null) {
                retVal = param.getName();
            }
            return retVal;
        }
    }

}
