/*
 * Holds one metadata group's list of field configurations and keeps each field's group name in
 * step with its membership. The copy constructor either copies every field config or reuses
 * instances from a lookup keyed by lowercased field name. The query methods copy `_fields` into a
 * new list, drop entries that fail a per-field test, and return a fresh array, so callers never
 * change `_fields` through them. `_FieldParentApi` exposes the same list and operations through
 * the generic `MOMCMetadataConfigParentInterface` by casting to and from
 * `MOMCMetadataFieldConfig`.
 */
package com.dalnefen.merlin.client.metadata;

import com.dalnefen.util.MOPropertyNode;
import com.dalnefen.util.MOSortedList;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

//
// MOMCMetadataGroupConfig
// -----------------------
// MOMCMetadataGroupConfig is used to store metadata configuration for
// MOMCMetadataObjects.  An ordered collection of field configurations
// is managed by a MOMCMetadataGroupConfig object.  The field configurations
// themselves are stored using the MOMCMetadataFieldConfig class.
//
//

public class MOMCMetadataGroupConfig extends MOMCMetadataConfig implements MOMCMetadataCloneable {

    public MOMCMetadataGroupConfig() {
        super();
        _init();
    }

    public MOMCMetadataGroupConfig(MOPropertyNode property) {
        super(property);
        _init();
    }

    public MOMCMetadataGroupConfig(MOMCMetadataGroupConfig copyFrom) {
        this(copyFrom, null);
    }


    /**
     * With a non-null lookup map, the new group reuses the map's instances instead of copying, so
     * it shares field configs with whoever built the map. The map is keyed by lowercased field
     * name, and whatever `get` returns is added as is. Fields are added straight to `_fields`, so
     * `setGroupName` is not called on them here. `_fields` is already initialised when this body
     * runs, because field initialisers run right after the `super` call.
     */
    public MOMCMetadataGroupConfig(MOMCMetadataGroupConfig copyFrom, Map fieldConfigByNameLookup) {
        super(copyFrom);

        MOMCMetadataFieldConfig[] fields = copyFrom.orderedFieldConfigs();
        
        for ( int i=0 ; i<fields.length ; i++ ) {
            MOMCMetadataFieldConfig copied = null;
            
            if ( fieldConfigByNameLookup != null ) {
                copied = (MOMCMetadataFieldConfig)fieldConfigByNameLookup.get(fields[i].fieldName().toLowerCase());
            } else {
                copied = new MOMCMetadataFieldConfig(fields[i]);
            }

            _fields.add(copied);
        }
    }

    
    /**
     * Lowercases the property node's name. `addFieldConfig` stamps this value onto each field, and
     * `defaultName` returns it.
     */
    public String groupName() {
        return property().name().toLowerCase();
    }


    /**
     * Returns a new stateless adapter on each call; it reads and changes this group's live
     * `_fields`.
     */
    public MOMCMetadataConfigParentInterface getFieldParentApi() {
        return new _FieldParentApi();
    }

    public MOMCMetadataFieldConfig[] orderedFieldConfigs() {
        return (MOMCMetadataFieldConfig[])_fields.toArray(new MOMCMetadataFieldConfig[_fields.size()]);
    }

    /**
     * Filtering works on a `LinkedList` copy, so `iter.remove` never touches `_fields`. Hidden
     * fields are dropped and the rest keep their order; an empty group yields a zero-length array.
     */
    public MOMCMetadataFieldConfig[] orderedUserAccessibleFieldConfigs() {
        LinkedList fields = new LinkedList();
        
        fields.addAll(_fields);

        Iterator iter = fields.iterator();
        while ( iter.hasNext() ) {
            MOMCMetadataFieldConfig config = (MOMCMetadataFieldConfig)iter.next();
            if ( config.isHidden() ) {
                iter.remove();
            }
        }

        return (MOMCMetadataFieldConfig[])fields.toArray(new MOMCMetadataFieldConfig[fields.size()]);
    }




    /**
     * The test here is `shouldDisplay`, separate from `isHidden`, so this result can differ from
     * `orderedUserAccessibleFieldConfigs`.
     */
    public MOMCMetadataFieldConfig[] displayableFieldConfigs() {
        LinkedList fields = new LinkedList();
        
        fields.addAll(_fields);

        Iterator iter = fields.iterator();
        while ( iter.hasNext() ) {
            MOMCMetadataFieldConfig config = (MOMCMetadataFieldConfig)iter.next();
            if ( ! config.shouldDisplay() ) {
                iter.remove();
            }
        }

        return (MOMCMetadataFieldConfig[])fields.toArray(new MOMCMetadataFieldConfig[fields.size()]);
    }

    /**
     * A null argument is ignored. The group name is set after the add, taken from this group's
     * property name.
     */
    public void addFieldConfig(MOMCMetadataFieldConfig fieldConfig) {
        if ( fieldConfig != null ) {
            _fields.add(fieldConfig);
            fieldConfig.setGroupName(groupName());
        }
    }

    /**
     * A field not found in `_fields` is left alone, so its group name stays untouched. The group
     * name is cleared only for a field that is actually removed.
     */
    public void removeFieldConfig(MOMCMetadataFieldConfig fieldConfig) {
        if ( fieldConfig != null ) {
            if ( _fields.indexOf(fieldConfig) >= 0 ) {
                fieldConfig.setGroupName(null);
                _fields.remove(fieldConfig);
            }
        }
    }

    /**
     * Uses the copy constructor with no lookup map, so every field config in the clone is a new
     * `MOMCMetadataFieldConfig` copy.
     */
    public Object clone() throws CloneNotSupportedException {
        return new MOMCMetadataGroupConfig(this) ;
    }
    



    protected String defaultName() {
        return groupName();
    }

    /**
     * Passing a config that is not a `MOMCMetadataFieldConfig` to `addConfig` or `removeConfig`
     * throws `ClassCastException`. A null passes the cast and is then ignored by the group's
     * methods.
     */
    private class _FieldParentApi implements MOMCMetadataConfigParentInterface {
        public MOMCMetadataConfig[] orderedConfigs() {
            return MOMCMetadataGroupConfig.this.orderedFieldConfigs();
        }
        
        public MOMCMetadataConfig[] displayableConfigs() {
            return MOMCMetadataGroupConfig.this.displayableFieldConfigs();
        }
        
        public MOMCMetadataConfig[] userAccessibleConfigs() {
            return MOMCMetadataGroupConfig.this.orderedUserAccessibleFieldConfigs();
        }
        
        public void addConfig(MOMCMetadataConfig config) {
            MOMCMetadataGroupConfig.this.addFieldConfig((MOMCMetadataFieldConfig)config);
        }
        
        public void removeConfig(MOMCMetadataConfig config) {
            MOMCMetadataGroupConfig.this.removeFieldConfig((MOMCMetadataFieldConfig)config);
        }

    }

    private void _init() {
    }


    private MOSortedList _fields = new MOSortedList();
}
