package com.dalnefen.merlin.client.m5ColorCodeUI;

import com.dalnefen.merlin.client.fetchers.MOMCFieldUseDescriptorImpl;
import com.dalnefen.merlin.client.fetchers.MOMCFieldUseDescriptorInterface;

import java.util.HashMap;
import java.util.Map;

/**
 * The MOMCColorCodeConfigContext is used to collect the color code configuration for
 * a realm.
 *
 * @see MOMCColorCodeFieldConfig
 * @see MOMCRightsAlertConfig
 */
public class MOMCColorCodeConfigContext implements Cloneable 
{
    
    /**
     * The MOMCColorCodeConfigContext is used to contain the color code
     * configuration for a particular realm or user context. 
     *
     * @see MOMCColorCodeFieldConfig
     * @see MOMCRightsAlertConfig
     */
    public MOMCColorCodeConfigContext()
    {
        _init();
    }

    /**
     * Creates and returns a new MOMCFieldUseDescriptorInterface which describes
     * the fields that should be fetched to satisfy the color code field set configuration.
     */
    public MOMCFieldUseDescriptorInterface getFieldUseDescriptor()
    {
        MOMCFieldUseDescriptorImpl retVal = new MOMCFieldUseDescriptorImpl();
        MOMCColorCodeFieldConfig[] fields = getColorCodeFields();
        // One hints map is shared by every displayed field. Mutating it for one field changes the
        // hints for all of them.
        Map hints = new HashMap(1);
        hints.put("thumbnailEnhancement", Boolean.TRUE);
        for (int i = 0; i < fields.length; i++)
        {
            final String fieldName = fields[i].getFieldConfig().fieldName();
            retVal.addDisplayedFieldName(fieldName);
            retVal.setFieldUseHints(fieldName, hints);
        }
        return retVal;
    }
    
    public boolean isDirty()
    {
        // The context is dirty when the context flag is set, when any field config is dirty, or
        // when the rights alert config is dirty. The checks stop at the first true.
        boolean retVal = areColorCodeFieldDirty();
        // TODO - instead of below, we should really chek a prefs manager for rights alert config
        if (!retVal)
            retVal = getRightsAlertConfig().isDirty();
        return retVal;
    }

    public boolean areColorCodeFieldDirty()
    {
        boolean retVal = _dirty;
        if (!retVal)
        {
            MOMCColorCodeFieldConfig[] configs = getColorCodeFields();
            for (int i = 0; !retVal && i < configs.length; i++)
            {
                retVal = configs[i].isDirty();
            }
        }
        return retVal;
    }

    public void setDirty(boolean flag)
    {
        _dirty = flag;
    }
    
    public MOMCColorCodeFieldConfig[] getColorCodeFields()
    {
        // Never returns null. A missing array comes back as a new empty array, so callers can loop
        // without a null check.
        if (_colorCodeFields != null)
            return _colorCodeFields;
        else
            return new MOMCColorCodeFieldConfig[0];
    }
    public void setColorCodeFields(MOMCColorCodeFieldConfig[] fields)
    {
        // This does not change the dirty flag. Callers must call setDirty themselves when
        // replacing the field set.
        if (fields != _colorCodeFields)
        {
            _colorCodeFields = fields;
        }
    }
    
    public MOMCRightsAlertConfig getRightsAlertConfig()
    {
        // Created on first access, so getRightsAlertConfig never returns null.
        if (_rightsAlertConfig == null)
        {
            setRightsAlertConfig(new MOMCRightsAlertConfig());
        }
        return _rightsAlertConfig;
    }
    
    public void setRightsAlertConfig(MOMCRightsAlertConfig config)
    {
        // TODO: dirty flag mechanisms
        _rightsAlertConfig = config;
    }

    public Object clone()
        throws CloneNotSupportedException
    {
        // This is a deep copy. The rights alert config and each field config are cloned rather
        // than shared with the original.
        MOMCColorCodeConfigContext retVal = new MOMCColorCodeConfigContext();
        retVal.setDirty(_dirty);
        retVal.setRightsAlertConfig((MOMCRightsAlertConfig)getRightsAlertConfig().clone());
        // Do the fields last, after rights config is set.
        MOMCColorCodeFieldConfig[] copyFromFields = this.getColorCodeFields();
        MOMCColorCodeFieldConfig[] fields = new MOMCColorCodeFieldConfig[copyFromFields.length];
        for (int i = 0; i < copyFromFields.length; i++)
        {
            fields[i] = (MOMCColorCodeFieldConfig)copyFromFields[i].clone();
        }
        retVal.setColorCodeFields(fields);
        return retVal;
    }
    
    
    ////////////////////////////////////////////////////////////////////////
    // Private methods
    ////////////////////////////////////////////////////////////////////////
    private void _init()
    {
    }
    
    private boolean _dirty;
    private MOMCColorCodeFieldConfig[] _colorCodeFields;
    private MOMCRightsAlertConfig _rightsAlertConfig;
}
