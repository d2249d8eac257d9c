/*
 * Reads and writes a color code configuration context in java.util.prefs nodes. A useLegacy flag
 * on the main node, true when absent, chooses the source. It is either a legacy node read through
 * MOMCColorCodeLegacyIO, or the new layout, which holds a field count property, a FIELDS child
 * whose children are named 0, 1, 2 and so on with one field config each, and a RIGHTSALERT child.
 * Saving writes only the parts the context marks dirty. When anything was dirty it also sets
 * useLegacy to false, so the next load reads the new layout. The field and rights alert IO helpers
 * are created once in the constructor and reused.
 */
package com.dalnefen.merlin.client.m5ColorCodeUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.client.metadata.MOMCMetadataPrefsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

class MOMCColorCodeConfigContextIO extends MOUIRealmOwner
{
    public static final String COLOR_CODE_FIELDS_NODE    = "FIELDS";
    public static final String RIGHTS_ALERT_NODE         = "RIGHTSALERT";
    public static final String NUM_COLOR_CODE_FIELDS_PROP= "numColorCodeFields";
    public static final String USE_LEGACY_PROP           = "useLegacy";
    
    public MOMCColorCodeConfigContextIO(MOUIRealm uiRealm)
    {
        super(uiRealm);
        _init();
    }
    
    public MOMCColorCodeFieldConfigIO getFieldConfigIO()
    {
        return _fieldConfigIO;
    }
    
    public MOMCRightsAlertConfigIO getRightsAlertConfigIO()
    {
        return _rightsAlertIO;
    }
    
    /**
     * Either node may be null. With no prefs node, or with useLegacy unset or true, only the
     * legacy node is read, and if that is null too the result is an empty context with no fields.
     */
    public MOMCColorCodeConfigContext loadContextFromNode(Preferences prefsNode, Preferences legacyNode)
        throws BackingStoreException
    {
        MOMCColorCodeConfigContext retVal = new MOMCColorCodeConfigContext();
        boolean useLegacy = true;
        if (prefsNode != null)
            useLegacy = prefsNode.getBoolean(USE_LEGACY_PROP, true);
        if (useLegacy)
        {
            if (legacyNode != null)
            {
                MOMCColorCodeLegacyIO legacyIO = new MOMCColorCodeLegacyIO(uiRealm());
                MOMCColorCodeFieldConfig fieldConfig = legacyIO.loadFieldConfigFromNode(legacyNode);
                // When no legacy field config is found, the field list stays empty, and
                // getColorCodeFields then returns a zero-length array, not an array holding null.
                if (fieldConfig != null)
                    retVal.setColorCodeFields(new MOMCColorCodeFieldConfig[] {fieldConfig});
                // If this returns null, the context creates a default rights alert config on the
                // next getRightsAlertConfig call.
                retVal.setRightsAlertConfig(legacyIO.loadRightsAlertConfigFromNode(legacyNode));
            }
        } 
        else if (prefsNode != null)
        {
            Preferences fieldsNode = null;
            Preferences rightsNode = null;
            int numFields = 0;
            
            // Build the fields
            fieldsNode = prefsNode.node(COLOR_CODE_FIELDS_NODE);
            // The count is read from the main node, not from FIELDS, and caps how many numbered
            // children get loaded, so an absent count gives 0 and no fields.
            numFields = prefsNode.getInt(NUM_COLOR_CODE_FIELDS_PROP, 0);
            retVal.setColorCodeFields(loadFieldConfigsFromNode(fieldsNode, numFields));
            
            // Build the rights alert config
            rightsNode = prefsNode.node(RIGHTS_ALERT_NODE);
            // Preferences.node creates the child if it is missing, so loading can add an empty
            // RIGHTSALERT node, just as it can add an empty FIELDS node.
            retVal.setRightsAlertConfig(getRightsAlertConfigIO().loadRightsAlertConfigFromNode(rightsNode));            
        }
        // TODO: tag rights alert config based on what it was loaded from
        return retVal;
    }

    /**
     * A null prefs node makes this a no-op. Fields and rights alert are written independently,
     * each only when dirty, and no dirty flag is cleared here.
     */
    public void saveContextToNode(MOMCColorCodeConfigContext context, Preferences prefsNode)
        throws BackingStoreException
    {
        if (prefsNode != null)
        {
            // Save fields
            if (context.areColorCodeFieldDirty())
            {
                MOMCColorCodeFieldConfig[] configs = context.getColorCodeFields();
                // A zero count removes the property, which loading reads back as 0. The FIELDS
                // children are still rewritten so that the stale ones get deleted.
                if (configs.length > 0)
                    prefsNode.putInt(NUM_COLOR_CODE_FIELDS_PROP, configs.length);
                else
                    prefsNode.remove(NUM_COLOR_CODE_FIELDS_PROP);
                saveFieldConfigsToNode(configs, prefsNode.node(COLOR_CODE_FIELDS_NODE));
            }
            
            // Save rights alert
            if (context.getRightsAlertConfig().isDirty())
            {
                getRightsAlertConfigIO().saveRightsAlertConfigToNode(
                    context.getRightsAlertConfig(),
                    prefsNode.node(RIGHTS_ALERT_NODE));
            }
            
            // isDirty also covers the rights alert config, so a change to either part switches the
            // node to the new layout, while an unchanged context leaves useLegacy as it was.
            if (context.isDirty())
            {
                // This user alert config source is no longer considered 'legacy', it is new-style.
                // If the alert config is totally default, we still mark it as new style, why not?
                prefsNode.putBoolean(USE_LEGACY_PROP, false);
            }

        }
    }
    
    /**
     * Loads the children named 0, 1, 2 and so on in order, bounded both by limit and by the number
     * of existing children, and stops at the first missing or unloadable index. For example, with
     * children 0, 1 and 3 and a limit of 4, the loop reaches index 2, finds it missing and returns
     * only 0 and 1.
     */
    protected MOMCColorCodeFieldConfig[] loadFieldConfigsFromNode(Preferences prefsNode, int limit)
        throws BackingStoreException
    {
        String[] children = prefsNode.childrenNames();
        MOMCColorCodeFieldConfigIO configIO = getFieldConfigIO();
        ArrayList loadedNodes = new ArrayList(children.length);
        for (int i = 0; i < limit && i < children.length; i++)
        {
            // Children should have integer names, starting at 0.  
            // Since we need to maintain ordering, we do it this way for now
            MOMCColorCodeFieldConfig configNode = null;
            // Names are built from the index rather than taken from childrenNames, whose order is
            // not numeric, so the configs come back in their saved order.
            String nodeName = Integer.valueOf(i).toString();
            if (prefsNode.nodeExists(nodeName))
            {
                Preferences fieldNode = prefsNode.node(nodeName);
                configNode = configIO.loadFieldConfigFromNode(fieldNode);
            }
            if (configNode != null)
                loadedNodes.add(configNode);
            else
                break;     // Abort on first error
        }
        return (MOMCColorCodeFieldConfig[])
            loadedNodes.toArray(new MOMCColorCodeFieldConfig[loadedNodes.size()]);
    }
    
    /**
     * Writes configs[i] into the child named i, then deletes every child not written in this pass.
     * For example, saving 2 configs over children 0, 1 and 2 rewrites 0 and 1 and removes 2.
     */
    protected void saveFieldConfigsToNode(MOMCColorCodeFieldConfig[] configs, Preferences prefsNode)
        throws BackingStoreException
    {
        String[] children = prefsNode.childrenNames();
        MOMCColorCodeFieldConfigIO configIO = getFieldConfigIO();
        // Holds the names that existed before writing. Each name written is struck off, leaving
        // only the stale ones.
        HashSet existingFields = new HashSet(children.length);
        existingFields.addAll(Arrays.asList(children));
        for (int i = 0; i < configs.length; i++)
        {
            String nodeName = Integer.valueOf(i).toString();
            Preferences fieldNode = prefsNode.node(nodeName);
            configIO.saveFieldConfigToNode(configs[i], fieldNode);
            existingFields.remove(nodeName);
        }
        
        // Now remove any remaining entries in existingFields.
        // The elements in "existingFields" now represent field config nodes that existed
        // previously, but not the latest set of config nodes.  Remove them once and for all.
        Iterator iter = existingFields.iterator();
        while (iter.hasNext())
        {
            String nodeName = (String)iter.next();
            // removeNode deletes the child together with its whole subtree.
            prefsNode.node(nodeName).removeNode();
        }
        return;
    }
    
    ////////////////////////////////////////////////////////////////////////
    // Private methods
    //////////////////////////////////////////////////////////////////////// 
    private void _init()
    {
        // The field helper is given the realm's metadata prefs manager.
        _fieldConfigIO = new MOMCColorCodeFieldConfigIO(uiRealm(), 
                MOMCMetadataPrefsManager.getMetadataPrefsManagerForRealm(uiRealm()));
        _rightsAlertIO = new MOMCRightsAlertConfigIO();
    }
    
    private MOMCColorCodeFieldConfigIO _fieldConfigIO;
    private MOMCRightsAlertConfigIO _rightsAlertIO;
}
