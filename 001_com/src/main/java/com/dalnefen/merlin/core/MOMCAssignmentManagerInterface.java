package com.dalnefen.merlin.core;

import java.net.MalformedURLException;
import java.net.URL;

/**
* A protocol for implementing a Merlin "assignment resolver."
*
*/
public interface MOMCAssignmentManagerInterface extends MOMCCancelOperationInterface {
	/**
	* Returns an array of <code>MOMCAssignmentUserInfoInterface</code> objects describing
	* all assignment users with the given <code>name</code>. If the <code>exact</code> flag
	* is <code>true</code>, only those users having exactly the <code>name</code> specified
	* will be returned in the array.
	*
	* @param   name    the name of the user or "*" to return all the assignment users
	* @param   exact   a flag indicating whether to return only exact matches
	* (<code>true</code>), or a wildcard-based set of matches (<code>false</code>)
	* @return  An array of MOMCAssignmentUserInfo objects descibing the search results.
	*
	* @see #fetchAssignmentUserWithId
	*/
	public MOMCAssignmentUserInfoInterface []fetchAssignmentUsersWithName (String name, boolean exact) throws MOMCConnectionException, MOMCCanceledException;

	/**
	* Returns the assignment user described by the given <code>id</code> or <code>null</code>
	* if no user was found that matched the given <code>id</code>
	*
	* @param   id   the identifier of the user to return
	* @return  a {@link MOMCAssignmentUserInfoInterface} object or <code>null</code>
	*
	* @see #fetchAssignmentUsersWithName
	*/
	public MOMCAssignmentUserInfoInterface fetchAssignmentUserWithId (int id) throws MOMCConnectionException, MOMCCanceledException;

	/**
	* Returns a <code>URL</code> that will, when opened by {@link java.awt.Desktop#browse} or equivalent,
	* open the application's assignment creation page. If the given <code>assignmentID</code> is not
	* <code>null</code>, the URL returned will be configured such that it will create an additional
	* assignment for the assignment specified by the given <code>assignmentID</code>.
	*/
	public URL getURLForAssignmentIdentifier (Object assignmentID) throws MalformedURLException, MOMCException;

	/**
	* Returns a <code>URL</code> that will, when opened by {@link java.awt.Desktop#browse} or equivalent,
	* open the application's assignment creation page. The URL returned will be configured such that
	* the user specified by the given <code>contactID</code> will be the assignor for the new
	* assignment.
	*/
	public URL getURLForTraxUserIdentifier (Object contactID) throws MalformedURLException, MOMCException;

	/**
	* Returns a <code>URL</code> that will, when opened by {@link java.awt.Desktop#browse} or equivalent,
	* open the application's assignment creation page. The URL returned will be configured such that
	* the user will be able to view all assignments due and production tasks that have been input
	* for the current date.
	*/
	public URL getURLForTodaysAssignments () throws MalformedURLException, MOMCException;

	/**
	* Returns a <code>URL</code> that will, when opened by {@link java.awt.Desktop#browse} or equivalent,
	* open the application's assignment creation page. The URL returned will be configured such that
	* the user will be able to search for an assignment contact.
	*/
	public URL getURLForContactSearch () throws MalformedURLException, MOMCException;
} // MOMCAssignmentManagerInterface
