/*
 * Builds the parameter set for searching scheduled records from a properties resource, using the
 * parameter and template children of its searchscheduled subtree. Every searchable field config
 * from the metadata config manager is accepted. The available parameters are sorted by display
 * name. The connection document realm is found by walking up the UI realm chain and is cached once
 * found.
 */
package com.dalnefen.merlin.client.m5RecordHistoryUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.metadata.MOMCDatabaseFieldParameterSetController;
import com.dalnefen.merlin.client.metadata.MOMCMetadataConfigManagerInterface;
import com.dalnefen.merlin.client.metadata.MOMCMetadataFieldConfig;
import com.dalnefen.util.MOPositionablePropertyNode;
import com.dalnefen.util.MOPropertyNode;
import com.dalnefen.util.MOPropertyParseException;
import com.dalnefen.views.parameter.MOParameterInterface;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

public class MOMCSearchScheduleParameterSetController
        extends MOMCDatabaseFieldParameterSetController {
    /**
     * A system property with this name can name a different resource path for the parameter
     * definitions.
     */
    public static final String SEARCH_SCHEDULED_PROPERTIES_RESOURCE_PATH_PROP = "com.dalnefen.merlin.client.m5RecordHistoryUI.searchScheduledParametersResource";

    private MOMCConnectionDocRealm _connectionDocRealm;

    //**** Computed Initializers: For MOMCSearchScheduleParameterSetController ************
    public static MOMCSearchScheduleParameterSetController getInstanceForRealm(MOUIRealm realm,
            MOMCMetadataConfigManagerInterface picuseCfgMgr) {
        MOMCSearchScheduleParameterSetController retVal = null;

        try {
            Properties props = new Properties();

            // IO and parse failures are printed and leave the returned controller null, so callers
            // must check for null.
            props.load(_getBatchEditPropertiesStream());

            MOPositionablePropertyNode root = new MOPositionablePropertyNode(props);
            // Both roots come from the same searchscheduled node: its parameter child defines the
            // parameters and its template child the templates.
            retVal = new MOMCSearchScheduleParameterSetController(realm,
                    picuseCfgMgr, (MOPositionablePropertyNode) root
                            .childWithName("searchscheduled")
                            .childWithName("parameter"),
                    (MOPositionablePropertyNode) root.childWithName(
                            "searchscheduled")
                            .childWithName("template"));
        } catch (MOPropertyParseException ppe) {
            // just for now, just dump the stack.
            ppe.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        return retVal;
    }

    //**** Constructors: For MOMCSearchScheduleParameterSetController********************
    public MOMCSearchScheduleParameterSetController(MOUIRealm uiRealm,
            MOMCMetadataConfigManagerInterface metadataConfigMgr,
            MOPositionablePropertyNode paramSetRoot,
            MOPropertyNode templateSetRoot) throws MOPropertyParseException {
        super(uiRealm, metadataConfigMgr, paramSetRoot, templateSetRoot);
        _init();
    }

    //**** Accessors **********************************************************
    public MOMCConnectionDocRealm connectionDocRealm() {
        if (_connectionDocRealm == null) {
            MOUIRealm retVal = uiRealm();
            // Walks parent by parent from this controller's realm to the nearest
            // MOMCConnectionDocRealm. If none exists, the result is null and the walk repeats on
            // the next call.
            while (retVal != null
                    && !MOMCConnectionDocRealm.class.isInstance(retVal)) {
                retVal = retVal.parent();
            }
            _connectionDocRealm = (MOMCConnectionDocRealm) retVal;
        }
        return _connectionDocRealm;
    }

    //**** Overridden Computed Properties *************************************
    protected List buildAvailableList() {
        // The list of available metadata-driven field parameters
        TreeSet set = new TreeSet(new _ParameterComparator());
        MOParameterInterface[] params = this.allParameters();
        for (int i = 0; i < params.length; i++) {
            if (this.isParameterAvailable(params[i])) {
                // The set is ordered by _ParameterComparator, so a parameter whose display name
                // equals an earlier one is not added. For example, the inputs Slug, Page and
                // Author give Author, Page, Slug.
                set.add(params[i]);
            }
        }
        // Cast back to a list for compatability with the super class
        // implementation.
        LinkedList retVal = new LinkedList();
        // Copying into a LinkedList keeps the sorted order.
        retVal.addAll(Arrays.asList(set.toArray()));
        return retVal;
    }

    //**** Overridden Computed Properties *************************************
    protected MOMCMetadataFieldConfig[] getAllFieldConfigs() {
        // The set draws its fields from the config manager's searchable field configurations.
        return getMetadataConfigManager().configurationsForSearchableFields();
    }

    //**** Overridden Construction ********************************************
    protected boolean shouldIncludeFieldInSet(MOMCMetadataFieldConfig config) {
        // Accepts every config offered, so no searchable field is filtered out at this point.
        return true;
    }

    //**** Utiities ********************************************************
    private static class _ParameterComparator
            implements Comparator {
        public _ParameterComparator() {
        }

        // Determine the order of two parameters for search
        // Alphabetical by [Display|Internal] Name
        public int compare(Object first, Object second) {
            // Two parameters compare by display name, and a parameter sorts before a
            // non-parameter. When the first argument is a non-parameter, the result is 0 only if
            // both arguments are the same object, otherwise 1.
            int retVal = 1;
            if (MOParameterInterface.class.isInstance(first)) {
                if (MOParameterInterface.class.isInstance(second)) {
                    String name1 = _getDisplayNameForParameter((MOParameterInterface) first);
                    String name2 = _getDisplayNameForParameter((MOParameterInterface) second);
                    // String compareTo is case-sensitive, so for example Zone sorts before page
                    // because uppercase letters come first.
                    retVal = name1.compareTo(name2);
                } else {
                    retVal = -1;
                }
            } else {
                if (second == first) {
                    retVal = 0;
                }
            }
            return retVal;
        }

        private String _getDisplayNameForParameter(
                MOParameterInterface param) {
            // The visible text is preferred; the internal name is used only when the text is null.
            String retVal = param.getText();
            if (retVal == null) {
                retVal = param.getName();
            }
            return retVal;
        }
    }

    //**** Ancillary Functional ********************************************
    private static InputStream _getBatchEditPropertiesStream() {
        String rPath = System.getProperty(SEARCH_SCHEDULED_PROPERTIES_RESOURCE_PATH_PROP);
        if (rPath == null) {
            // Default resource path used when the system property is unset.
            rPath = "ScheduleForProductionSearchParameters.properties";
        }
        // Without a leading slash, the path is resolved relative to this class's package.
        return MOMCSearchScheduleParameterSetController.class.getResourceAsStream(rPath);
    }

    private void _init() {
    }
}
