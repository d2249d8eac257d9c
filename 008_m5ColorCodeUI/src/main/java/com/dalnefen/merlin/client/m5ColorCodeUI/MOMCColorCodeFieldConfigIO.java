/*
 * Reads and writes color-code field configurations to java.util.prefs nodes. Loading looks up the
 * saved field name through the active metadata config manager of the prefs manager, rebuilds the
 * shape from its saved name, and reads value-match criteria from numbered child nodes under
 * VALUEMATCHES. Saving writes the same keys and children in the same layout. The reading and
 * writing of each criterion is handed to a MOMCValueMatchConfigIO that is created on first use and
 * then shared by every later load and save on this instance.
 */
package com.dalnefen.merlin.client.m5ColorCodeUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.client.metadata.MOMCMetadataConfigManager;
import com.dalnefen.merlin.client.metadata.MOMCMetadataFieldConfig;
import com.dalnefen.merlin.client.metadata.MOMCMetadataPrefsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

class MOMCColorCodeFieldConfigIO extends MOUIRealmOwner
{
    // names for saved preference
    public static final String FIELD_NAME_PROP = "field",
                               NUM_VALUE_MATCHES_PROP = "numValueMatches",
                               SHAPE_NAME_PROP = "shape";
    /**
     * Name of the child node that holds one numbered grandchild per value-match criterion.
     */
    public static final String VALUE_MATCH_CRITERIA_NODE = "VALUEMATCHES"; 


    private MOMCMetadataPrefsManager _mdPrefsMgr;
    private MOMCValueMatchConfigIO _valueMatchIO;


    /** Constructor. */
    public MOMCColorCodeFieldConfigIO(MOUIRealm uiRealm,
                                      MOMCMetadataPrefsManager mdPrefsMgr) {
        super(uiRealm);
        _init(mdPrefsMgr);
    }

    /** Return the metadata prefs manager for this instance. */
    public MOMCMetadataPrefsManager getMetadataPrefsManager() {
        return _mdPrefsMgr;
    }

    /** Return the active metadata config manager for this instance. */
    public MOMCMetadataConfigManager getMetadataConfigManager() {
        return getMetadataPrefsManager().getActiveMetadataConfigManager();
    }

    /** Return the helper IO object that handles value match criteria. */
    public MOMCValueMatchConfigIO getValueMatchConfigIO() {
        // Created on first use and reused for the rest of this instance's life.
        if (_valueMatchIO == null) {
            _valueMatchIO = new MOMCValueMatchConfigIO();
        }
        return _valueMatchIO;
    }

    /** Load a field configuration from the specified prefs node. */
    public MOMCColorCodeFieldConfig loadFieldConfigFromNode(Preferences prefsNode)
                                                   throws BackingStoreException {
        MOMCColorCodeFieldConfig retVal = null;
        // A null node, or a field name that the active metadata config does not know, makes the
        // method return null instead of a partly filled config.
        if (prefsNode != null) {
            String fieldName = prefsNode.get(FIELD_NAME_PROP, null);
            MOMCMetadataFieldConfig fieldConfig =
                getMetadataConfigManager().configurationForField(fieldName);

            if (fieldConfig != null) {
                retVal = new MOMCColorCodeFieldConfig(uiRealm(), fieldConfig);
                retVal.setShape(getShapeForString(prefsNode.get(SHAPE_NAME_PROP, null)));
                // A node with no saved count yields 0, so no criteria are read and the config gets
                // an empty array.
                int limit = prefsNode.getInt(NUM_VALUE_MATCHES_PROP, 0);
                retVal.setValueMatchCriteria(loadValueMatchCriteriaFromNode(prefsNode.node(VALUE_MATCH_CRITERIA_NODE), retVal, limit));
             }
        }
        return retVal;
    }

    /** Save the given field configuration into the specified prefs node. */
    public void saveFieldConfigToNode(MOMCColorCodeFieldConfig config,
                                      Preferences prefsNode)
                                                throws BackingStoreException {
        if (prefsNode != null) {
            MOMCValueMatchConfig []criteria = config.getValueMatchCriteria();
    
            prefsNode.put(FIELD_NAME_PROP, config.getFieldConfig().fieldName());
            // The count is written so that a later load stops after the same number of criteria.
            prefsNode.putInt(NUM_VALUE_MATCHES_PROP, criteria.length);
            prefsNode.put(SHAPE_NAME_PROP,  config.getShape().shapeName());
    
            saveValueMatchCriteriaToNode(criteria, prefsNode.node(VALUE_MATCH_CRITERIA_NODE));
        }
    }

    /** Return the icon that matches the given shape name. */
    protected MOMCShapeIcon getShapeForString(String shapeName) {
        // Unknown names and null fall through to the circle, so a load always produces a shape;
        // each call builds a new icon instance.
        MOMCShapeIcon retVal = null;

        if ("square".equals(shapeName))
            retVal = new MOMCSquareIcon();
        else if ("triangle".equals(shapeName))
            retVal = new MOMCTriangleIcon();
        else if ("diamond".equals(shapeName))
            retVal = new MOMCDiamondIcon();
        else {
            // default
            retVal = new MOMCCircleIcon();
        }

        return retVal;
    }

    /** Load an array of value match criteria from a prefs node. */
    protected MOMCValueMatchConfig [] loadValueMatchCriteriaFromNode(Preferences prefsNode,
                                                                     MOMCColorCodeFieldConfig fieldConfig,
                                                                     int limit)
                                                                throws BackingStoreException {
        String [] children = prefsNode.childrenNames();
        MOMCValueMatchConfigIO configIO = getValueMatchConfigIO();

        ArrayList loadedNodes = new ArrayList(children.length);
        // Children are read in order as "0", "1", and so on, stopping at the saved limit, at the
        // number of existing children, or at the first index whose node is missing or loads as
        // null. For example, with limit 3 and children 0, 1 and 3, only criteria 0 and 1 are
        // returned, because index 2 is missing.
        for (int i = 0; i < limit && i < children.length; i++) {
            MOMCValueMatchConfig configNode  = null;
            String nodeName = (new Integer(i)).toString();
            if (prefsNode.nodeExists(nodeName)) {
                Preferences valueMatchNode = prefsNode.node(nodeName);
                configNode = configIO.loadValueMatchConfigFromNode(valueMatchNode, fieldConfig);
            }
            if (configNode == null) {
                break;
            }
            loadedNodes.add(configNode);
        }

        return (MOMCValueMatchConfig [])
            loadedNodes.toArray(new MOMCValueMatchConfig[loadedNodes.size()]);
    }

    /** Save a block of value match criteria objects into the given prefs node. */
    protected void saveValueMatchCriteriaToNode(MOMCValueMatchConfig []criteria,
                                                Preferences prefsNode)
                                                            throws BackingStoreException {
        // The existing child names are captured first so that children not overwritten below can
        // be deleted afterward.
        String [] children = prefsNode.childrenNames();
        MOMCValueMatchConfigIO configIO = getValueMatchConfigIO();

        HashSet existingCriteria = new HashSet(children.length);
        existingCriteria.addAll(Arrays.asList(children));

        // Criterion i is written to child "i", overwriting earlier data at that index, and its
        // name is struck from the set of leftovers.
        for (int i = 0; i < criteria.length; i++) {
            String nodeName = (new Integer(i)).toString();
            Preferences valueMatchNode = prefsNode.node(nodeName);
            configIO.saveValueMatchConfigToNode(criteria[i], valueMatchNode);

            existingCriteria.remove(nodeName);
        }

        // The names left are children beyond the new count; for example, saving 2 criteria over 4
        // old ones removes "2" and "3", so stale criteria cannot come back on the next load.
        Iterator iter = existingCriteria.iterator();
        while (iter.hasNext()) {
            String nodeName = (String) iter.next();
            prefsNode.node(nodeName).removeNode();
        }
    }

    private void _init(MOMCMetadataPrefsManager mdPrefsMgr) {
        _mdPrefsMgr = mdPrefsMgr;
    }
}
