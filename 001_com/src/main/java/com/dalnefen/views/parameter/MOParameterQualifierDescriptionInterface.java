package com.dalnefen.views.parameter;

import com.dalnefen.app.MOUIRealm;

/**
 * A parameter qualifier description contains descriptions of qualifiers
 * configure to be applied to a floating point value.  Examples
 * of qualifiers include equality, lessThan, etc.  A qualifier
 * description is created by a parameter value editor and is
 * associated with each value in a parameter value description.
 * A client can use the qualifier description to find a qualifier
 * appropriate for a value.  A client can allow a user to select
 * a qualifier appropriate for an associated value.
 **/
public interface MOParameterQualifierDescriptionInterface {

	/**
	 * Returns the realm this parameter qualifier description belongs to.
	 */
	public MOUIRealm uiRealm();

    	/**
  	 * Returns the owner of this parameter qualifier description.
	 */
	public MOParameterInterface getParameter();

	/**
	 * Returns an ordered array of parameter qualifiers.
	 */
	public MOParameterQualifierInterface[] getQualifiers();

	/**
	 * Returns the qualifier with the specified name or null if no qualifier
	 * with that name exists.
	 */
    	public MOParameterQualifierInterface getQualifierWithName(String qualName);
}
