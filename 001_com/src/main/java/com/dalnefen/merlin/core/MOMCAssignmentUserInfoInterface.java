package com.dalnefen.merlin.core;

/**
 * Default keys for Assignment User properties. A generic protocol exists
 * for developers to simply add user propery information without the formal
 * overhead of creating a new class.
 */ 
public interface MOMCAssignmentUserInfoInterface {
	/** ID of this trax user account */
	public final static String U_PK_ID = "U_PK_ID";
	/** Full name of the trax user */
	public final static String U_FULLNAME = "U_FULLNAME";
	/** The traxuser's company name */
	public final static String U_COMPANY = "U_COMPANY";
	/**
	 * These keys have no doc comment; they are passed to getFieldValue like the documented ones.
	 */
	public final static String U_ADDRESS1 = "U_ADDRESS1";
	public final static String U_ADDRESS2 = "U_ADDRESS2";
	public final static String U_ADDRESS3 = "U_ADDRESS3";
	public final static String U_ADDRESS4 = "U_ADDRESS4";
	/** The city */
	public final static String U_CITY = "U_CITY";
	/** The state of which this user resides */
	public final static String U_STATE = "U_STATE";
	/** Their country of residence */
	public final static String U_COUNTRY = "U_COUNTRY";
	/** Zip or Postal Code */
	public final static String U_ZIPCODE = "U_ZIPCODE";
	public final static String U_AGENCY = "U_AGENCY";
	/**
	 * Each U_TYPEn key pairs with the U_PHONEn key of the same number, as U_PHONE1 describes its
	 * phone type.
	 */
	public final static String U_TYPE1 = "U_TYPE1";
	/** Phone number of type of phone (workcode) */
	public final static String U_PHONE1 = "U_PHONE1";
	public final static String U_TYPE2 = "U_TYPE2";
	public final static String U_PHONE2 = "U_PHONE2";
	public final static String U_TYPE3 = "U_TYPE3";
	public final static String U_PHONE3 = "U_PHONE3";
	public final static String U_TYPE4 = "U_TYPE4";
	public final static String U_PHONE4 = "U_PHONE4";
	public final static String U_TYPE5 = "U_TYPE5";
	public final static String U_PHONE5 = "U_PHONE5";
	/** This traxuser's email address */
	public final static String U_EMAIL1 = "U_EMAIL1";
	public final static String U_EMAIL2 = "U_EMAIL2";
	public final static String U_CONTRACT = "U_CONTRACT";
	/** Any comments on this trax user */
	public final static String U_COMMENT = "U_COMMENT";
	/** Any roles assigned to the trax user */
	public final static String U_ROLES = "U_ROLES";
	/** Any restrictions assigned to this trax user */
	public final static String U_RESTRICT = "U_RESTRICT";
	/** Electronic rights a trax user has */
	public final static String U_ELECRIGHTS = "U_ELECRIGHTS";
	public final static String U_SYNNAME = "U_SYNNAME";
	public final static String U_WEB = "U_WEB";
	public final static String U_RECAPPROVED = "U_RECAPPROVED";
	public final static String U_SELLRIGHTS = "U_SELLRIGHTS";
	/**
	 * Unlike the others, this key has no U_ prefix.
	 */
	public final static String STR_AGENCY = "STR_AGENCY";
	
	//////// Public Instance Methods	
	/** Identifier of the traxuser */
	public int getId ();
	/** Value of the property field with the given key */
	public String getFieldValue (String key);
} // MOMCAssignmentUserInfoInterface
