/*
 * Holds one field chosen for color coding: its field name, a shape icon and an array of
 * value-match configs. Only the name is stored, and the metadata field config is looked up on each
 * request from the realm's active metadata config manager. Changes to the field or the shape fire
 * property change events through the inherited firePropertyChange. The object counts as dirty when
 * its own flag is set or when any of its value matches is dirty. Cloning builds a new instance
 * with its own copies of the value matches.
 */
package com.dalnefen.merlin.client.m5ColorCodeUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.metadata.MOMCMetadataConfigManager;
import com.dalnefen.merlin.client.metadata.MOMCMetadataFieldConfig;
import com.dalnefen.merlin.client.metadata.MOMCMetadataPrefsManager;

public class MOMCColorCodeFieldConfig extends MOMCAbstractReorderableItemConfig 
    implements Cloneable 
{
    public static final String FIELD_CONFIG_PROP        = "fieldConfig";
    public static final String SHAPE_PROP               = "shape";

    /**
     * The MOMCColorCodeFieldConfig is used to manage a field being used as the input for
     * a color code assignment (e.g. this is the field in the color code summary window,
     * where the shape icon and value matches are found).
     */
    public MOMCColorCodeFieldConfig(MOUIRealm uiRealm, MOMCMetadataFieldConfig fieldConfig)
    {
        super();
        _init(uiRealm, fieldConfig);
    }

    public MOUIRealm uiRealm()
    {
        return _realm;
    }
    
    /**
     * Checks the object's own flag first, then scans the value matches and stops at the first
     * dirty one. With no matches, only the flag counts.
     */
    public boolean isDirty()
    {
        boolean retVal = _dirty;
        if (!retVal)
        {
            MOMCValueMatchConfig[] matches = getValueMatchCriteria();
            for (int i = 0; !retVal && i < matches.length; i++)
            {
                retVal = matches[i].isDirty();
            }
        }
        return retVal;
    }
    
    public void setDirty(boolean flag)
    {
        _dirty = flag;
    }
    
    /**
     * Looked up afresh on each call, so it returns null when no name is set and otherwise whatever
     * the active manager reports for that name.
     */
    public MOMCMetadataFieldConfig getFieldConfig()
    {
        if (_fieldName != null)
        {
            return getMetadataConfigManager().configurationForField(_fieldName);
        }
        return null;
    }
    
    public void setFieldConfig(MOMCMetadataFieldConfig config)
    {
        if (config != null)
            setFieldName(config.fieldName());
        else
            setFieldName(null);
    }
    
    /**
     * Only the field name of the field config is stored.  A field name that differs
     * from the current one only in case is treated the same as the current name.
     */
    public void setFieldName(String dbFieldName)
    {
        // A null current name always counts as a change, and so does setting null over a name,
        // since equalsIgnoreCase(null) is false. The old and new values are both looked up through
        // the manager, so the event carries field configs, not names.
        if (_fieldName == null || !_fieldName.equalsIgnoreCase(dbFieldName))
        {
            MOMCMetadataFieldConfig oldValue = getFieldConfig();
            _fieldName  = dbFieldName;
            firePropertyChange(FIELD_CONFIG_PROP, oldValue, getFieldConfig());
        }
    }

    /**
     * Throws NullPointerException whenever getFieldConfig returns null, as it does when no field
     * name is set.
     */
    public String getDisplayName()
    {
        return this.getFieldConfig().displayName();
    }
    
    public MOMCShapeIcon getShape()
    {
        return _shape;
    }
    
    public void setShape(MOMCShapeIcon shape)
    {
        // Uses the same kind of guard as setFieldName: a null current shape always counts as a
        // change, and otherwise equals decides.
        if (_shape == null || !_shape.equals(shape))
        {
            MOMCShapeIcon oldValue = _shape;
            _shape = shape;
            firePropertyChange(SHAPE_PROP, oldValue, shape);
        }
    }
    
    
    public MOMCValueMatchConfig[] getValueMatchCriteria()
    {
        if (_valueMatches != null)
            return _valueMatches;
        return new MOMCValueMatchConfig[0];
    }
    
    public void setValueMatchCriteria(MOMCValueMatchConfig[] criteria)
    {
        // The array is kept as given, not copied, so later changes to its elements by the caller
        // show up here.
        if (criteria != _valueMatches)
        {
            _valueMatches = criteria;
        }
    }

    public Object clone()
        throws CloneNotSupportedException
    {
        // The clone gets its field through getFieldConfig, so if the manager has no config for the
        // current name, the clone starts with no field name.
        MOMCColorCodeFieldConfig retVal = new MOMCColorCodeFieldConfig(this.uiRealm(), this.getFieldConfig());
        // Copied after construction, because the constructor path through setFieldConfig does not
        // touch the dirty flag.
        retVal.setDirty(_dirty);
        retVal.setShape(this.getShape());
        MOMCValueMatchConfig[] copyFromConfigs = this.getValueMatchCriteria();
        MOMCValueMatchConfig[] configs = new MOMCValueMatchConfig[copyFromConfigs.length];
        for (int i = 0; i < configs.length; i++)
        {
            // Each match is built from the original with the clone passed in, so the clone gets
            // its own match objects instead of sharing the originals.
            configs[i] = new MOMCValueMatchConfig(retVal, copyFromConfigs[i]);
        }
        retVal.setValueMatchCriteria(configs);
        return retVal;
    }
    
    ////////////////////////////////////////////////////////////////////////
    // Protected and private methods
    ////////////////////////////////////////////////////////////////////////
    protected MOMCMetadataConfigManager getMetadataConfigManager()
    {
        return getMetadataPrefsManager().getActiveMetadataConfigManager();
    }
    
    /**
     * Resolved on first use and then cached for the life of this object.
     */
    protected MOMCMetadataPrefsManager getMetadataPrefsManager()
    {
        if (_metadataPrefsMgr == null)
            _metadataPrefsMgr = MOMCMetadataPrefsManager.getMetadataPrefsManagerForRealm(uiRealm());
        return _metadataPrefsMgr;
    }
    
        
    private void _init(MOUIRealm uiRealm, MOMCMetadataFieldConfig fieldConfig)
    {
        // Must be set before setFieldConfig, because the lookup of the new config inside
        // setFieldName needs the realm to find the prefs manager.
        _realm = uiRealm;
        setFieldConfig(fieldConfig);
    }
    
    private MOUIRealm _realm;
    private MOMCMetadataPrefsManager _metadataPrefsMgr;
    private boolean _dirty;
    private String _fieldName;
    private MOMCShapeIcon _shape;
    private MOMCValueMatchConfig[] _valueMatches;
}
