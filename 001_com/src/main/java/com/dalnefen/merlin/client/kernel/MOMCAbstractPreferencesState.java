/*
 * Holds two key/value maps for a named preferences state: one for initial values and one for
 * current values. Each map is guarded by synchronizing on the map itself, so callers on different
 * threads can read and write them. Setting either value to null removes the key instead of storing
 * null, so a null read means the key is absent. Subclasses supply commitCurrentValues to persist
 * the current values.
 */
package com.dalnefen.merlin.client.kernel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.prefs.BackingStoreException;

public abstract class MOMCAbstractPreferencesState implements MOMCPreferencesStateInterface
{

	
    //
    // CONSTRUCTORS
    //
    
    
    public MOMCAbstractPreferencesState( String identifier )
    {
        _init( identifier );
    }

    
    //
    // PROTOCOL MOMCPreferencesStateInterface
    //

    
    /**
     * Returns the identifier of this preferences state.
     */
    @Override
    public String getStateIdentifier()
    {
    	return( _identifier );
    }

    @Override
    public Object[] getKeys()
    {
        // Uses a set so that a key present in both maps is returned only once; the array order
        // follows HashSet iteration and is unspecified.
        HashSet keys = new HashSet();
        synchronized ( _initialValuesByKey )
        {
        	keys.addAll( _initialValuesByKey.keySet() );
        }
        // The two maps are locked one after the other, not together, so a write on another thread
        // can land between the two copies.
        synchronized ( _currentValuesByKey )
        {
        	keys.addAll( _currentValuesByKey.keySet() );
        }
        return( keys.toArray() );
    }
    
	@Override
	public Object getInitialValueForKey( Object key )
	{
		Object o;
		synchronized ( _initialValuesByKey )
		{
			o = _initialValuesByKey.get( key );
		}
		return( o );
	}
    
    @Override
    public void setInitialValueForKey( Object key, Object value )
    {
        synchronized ( _initialValuesByKey )
        {
            if ( value != null )
                _initialValuesByKey.put( key, value );
            else
                _initialValuesByKey.remove( key );
        }
	}


	@Override
	public Object getCurrentValueForKey( Object key )
	{
		Object retVal;
		synchronized ( _currentValuesByKey )
		{
			retVal = _currentValuesByKey.get( key );
		}
		return( retVal );
	}
    
	@Override
	public void setCurrentValueForKey( Object key, Object value )
    {
        synchronized ( _currentValuesByKey )
        {
            if ( value != null )
                _currentValuesByKey.put( key, value );
            else
                _currentValuesByKey.remove( key );
        }
    }


	@Override
	public abstract boolean commitCurrentValues() throws BackingStoreException;
	    

    //
    // FEATURES
    //
    
    
    private HashMap _currentValuesByKey = new HashMap();
    private String _identifier;
	private HashMap _initialValuesByKey = new HashMap();
	

    //
    // INITIALIZATION
    //
    
    
    private void _init( String identifier )
    {
    	_identifier = identifier;
    }
    

}
