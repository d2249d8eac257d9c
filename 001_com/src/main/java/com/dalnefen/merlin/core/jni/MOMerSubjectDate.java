package com.dalnefen.merlin.core.jni;

/**
 * A simple data struct paired with the {@link com.dalnefen.merlin.core.jni.MOMerSubjectDateQuerySpecifier}
 * class. This data type is used to hold the query parameters set by a MOMerSubjectDateQuerySpecifier associated with
 * a query.
 */
public class MOMerSubjectDate {
	/**
	 * The numeric ordinal associated with a subject date interpretation. This signifies how the server should 
	 * interpret the {@link #date1} and {@link #date2} fields when they are non-<code>null</code>.
	 */
	public int		dateInterp;
	/**
	 * The first subject date to search upon. The interpretation depends on the value of {@link #dateInterp} and
	 * whether or not {@link #date2} was supplied.
	 */
	public String	date1;
	/**
	 * The second subject date to search upon, used for date ranges. The interpretation depends on the value of
	 * {@link #dateInterp}.
	 */
	public String	date2;
}
