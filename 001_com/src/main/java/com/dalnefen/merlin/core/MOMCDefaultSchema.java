/*
 * Names a schema with an optional parent schema. Names are compared without regard to case, and
 * equals also requires the two parent chains to be equal.
 */
package com.dalnefen.merlin.core;

public class MOMCDefaultSchema 
    implements MOMCSchemaInterface 
{
    private String _name;
    private MOMCSchemaInterface _parent;

    public MOMCDefaultSchema(String name) {
        super();
        _init(name,null);
    }

    public MOMCDefaultSchema(String name,MOMCSchemaInterface parent) {
        super();
        _init(name,parent);
    }

    public MOMCSchemaInterface getParentSchema() {
        return this._parent;
    }
    
    public String getName() {
        return this._name;
    }
    
    /**
     * Hashes the lower-cased name, so names that differ only in case hash alike, as equals
     * requires.
     */
    public int hashCode() {
        String 
            name = this.getName();
        
        if(name == null)
            return super.hashCode();
        return name.toLowerCase().hashCode();
    }
    
    /**
     * Identity is checked first. Otherwise any MOMCSchemaInterface matches when the names agree
     * ignoring case and the parents are equal, which recurses up both parent chains until a null
     * parent is reached.
     */
    public boolean equals(Object toObject) 
    {
        boolean 
            retVal = super.equals(toObject);
        
        if(!retVal && MOMCSchemaInterface.class.isInstance(toObject)) {
            MOMCSchemaInterface
                toSchema = (MOMCSchemaInterface)toObject;
            String 
                thisName = this.getName();
            String 
                thatName = toSchema.getName();
            
            if(thisName != null)
                retVal = thisName.equalsIgnoreCase(thatName);
            else retVal = (thatName == null);
            if(retVal) {
                MOMCSchemaInterface
                    thisParent = this.getParentSchema();
                MOMCSchemaInterface
                    thatParent = toSchema.getParentSchema();
                
                if(thisParent != null)
                    retVal = thisParent.equals(thatParent);
                else retVal = (thatParent == null);
            }
        }
        return retVal;
    }

    private void _init(String name,MOMCSchemaInterface parent) {
        // The name is stored lower-cased, so "Sales" is returned as "sales"; a null name throws
        // NullPointerException here.
        this._name = name.toLowerCase();
        this._parent = parent;
    }
}
