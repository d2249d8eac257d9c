package com.dalnefen.merlin.client.m5SavedSearchUI;

import com.dalnefen.merlin.core.MOMCQueryInterface;

/**
 * This class is (currently) used by MOMCRecentQueryMenuUpdater
 * to provide a menu label (i.e. description)
 * for a recent query.
 *  
 */
public class MOMCRecentQueryProxy
{
	//===========================================================================
	//  Constructors
	//===========================================================================
	public MOMCRecentQueryProxy( MOMCQueryInterface query, String textRepresentation )
	{
		// The description is fixed at construction and does not follow later changes to the
		// query's parameters.
		_query = query;
		_desc = textRepresentation;
	}

	//===========================================================================
	//  Interface
	//===========================================================================
	public MOMCQueryInterface query()
	{
		return _query;
	}

	/**
	 * Returns the stored description, which a menu or list uses as the item label; it is null if
	 * the proxy was built with a null description.
	 */
	public String toString()
	{
		return _desc;
	}

	//===========================================================================
	//  Implementation
	//===========================================================================

	private MOMCQueryInterface _query;
	private String _desc;
}
