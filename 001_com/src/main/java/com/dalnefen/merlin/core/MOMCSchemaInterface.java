/*
 * Schema that has a name and reports its parent schema.
 */
package com.dalnefen.merlin.core;

public interface MOMCSchemaInterface
{
    public MOMCSchemaInterface getParentSchema();
    
    
	public String getName();
}
