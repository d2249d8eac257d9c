package com.dalnefen.merlin.client.m5ListUI;

import java.util.HashMap;

public class MOMCRecordTableHeaderConfig {

	//// PUBLIC CLASS INTERFACE

// property keys
/** Property key string for whether the column is visible or not.
 */
public final static String IS_VISIBLE_KEY = "isVisible";

//// PUBLIC INSTANCE INTERFACE


public MOMCRecordTableHeaderConfig( MOMCRecordTableColumn col )
{
	_init( col );
}


/**
 *  Gets the column.
 *  @return the column associated with this config object.
 */
public MOMCRecordTableColumn getColumn()
{
	return _col;
}


public Object getConfigProperty( String key )
{
	return _props.get( key );
}


/**
 * Putting null removes the key, so getConfigProperty returns null both for an absent key and for
 * one set to null.
 */
public void putConfigProperty( String key, Object value )
{
	if ( value != null )
		_props.put( key, value );
	else
		_props.remove( key );
}


public String toString()
{
	return getColumn().toString();
}


//// PRIVATE INSTANCE INTERFACE


private void _init( MOMCRecordTableColumn col )
{
	_col = col;
	// The visibility captured here is a snapshot; later changes to the column do not update it.
	putConfigProperty( IS_VISIBLE_KEY, new Boolean( col.isVisible() ) );
}


private HashMap _props = new HashMap();
private MOMCRecordTableColumn _col;

}
