/*
 * Proxies a native user record whose fields are read and written by integer field id through JNI.
 * The nested TraxFieldID class holds the id constants and a name table for converting between
 * field names and ids in both directions. A constructor either adopts an existing handle or
 * allocates a new native object. The _shouldRelease flag decides whether finalize frees the
 * handle. equals and hashCode both go by the record's id, so different wrappers for the same user
 * compare equal.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCAssignmentUserInfoInterface;

/**
 * @category API
 */


class MOMerTraxUserInfo implements MOMCAssignmentUserInfoInterface
	{
	/**
	 * Loads the library when the class is first initialized, before any native method below can be
	 * called.
	 */
	static
	{ 
		// Go ahead and try to load up the JNI lib if it hasn't been loaded yet...
		System.loadLibrary("MOMerlinCoreJni");
	}


//////////////////////////////////////////////////////////////////// 
// Types...
//////////////////////////////////////////////////////////////////// 
//

	// keep in synch with MOMerlinCoreJni)
	static public class TraxFieldID
		{
		/**
		 * Ids run from 0 to 33 with no gaps. NUM_TRAXFIELDS is the count, 34, and
		 * INVALID_TRAXFIELD (-1) is the lookup failure value. These numbers are what the native
		 * field calls receive.
		 */
		public final static int
					TRAX_U_PK_ID = 0,
					TRAX_U_FULLNAME = 1,
					TRAX_U_COMPANY = 2,
					TRAX_U_ADDRESS1 = 3,
					TRAX_U_ADDRESS2 = 4,
					TRAX_U_ADDRESS3 = 5,
					TRAX_U_ADDRESS4 = 6,
					TRAX_U_CITY = 7,
					TRAX_U_STATE = 8,
					TRAX_U_COUNTRY = 9,
					TRAX_U_ZIPCODE = 10,
					TRAX_U_AGENCY = 11,
					TRAX_U_TYPE1 = 12,
					TRAX_U_PHONE1 = 13,
					TRAX_U_TYPE2 = 14,
					TRAX_U_PHONE2 = 15,
					TRAX_U_TYPE3 = 16,
					TRAX_U_PHONE3 = 17,
					TRAX_U_TYPE4 = 18,
					TRAX_U_PHONE4 = 19,
					TRAX_U_TYPE5 = 20,
					TRAX_U_PHONE5 = 21,
					TRAX_U_EMAIL1 = 22,
					TRAX_U_EMAIL2 = 23,
					TRAX_U_CONTRACT = 24,
					TRAX_U_COMMENT = 25,
					TRAX_U_ROLES = 26,
					TRAX_U_RESTRICT = 27,
					TRAX_U_ELECRIGHTS = 28,
					TRAX_U_SYNNAME = 29,
					TRAX_U_WEB = 30,
					TRAX_U_RECAPPROVED = 31,
					TRAX_U_SELLRIGHTS = 32,
					TRAX_STR_AGENCY = 33,
					NUM_TRAXFIELDS = 34,
					INVALID_TRAXFIELD = -1;
		/**
		 * Scans the even slots of the table and ignores case, so "u_city" returns 7. A null or
		 * unknown name returns -1.
		 */
		public static int getFieldIdForName(String fieldName)
			{
			if (fieldName != null)
				for (int i = 0; i < _fieldNamesToIds.length; i += 2)
					if (fieldName.equalsIgnoreCase((String)_fieldNamesToIds[i]))
						return ((Integer)_fieldNamesToIds[i + 1]).intValue();
			return INVALID_TRAXFIELD;
			}
		
		/**
		 * Scans the odd slots and returns the name just before the match, so 7 returns "U_CITY". A
		 * negative id, or 34 and above, returns null.
		 */
		public static String getFieldNameForId(int fieldId)
			{
			if (fieldId >= 0)
				for (int i = 1; i < _fieldNamesToIds.length; i += 2)
					if (((Integer)_fieldNamesToIds[i]).intValue() == fieldId)
						return (String)_fieldNamesToIds[i - 1];
			return null;
			}
			
		/**
		 * A flat array of alternating name and Integer id, 68 entries. Every name must sit at an
		 * even index with its id right after it, or both lookups pair the wrong values.
		 */
		private final static Object
			_fieldNamesToIds[/* 34 * 2 */] = 
				{
					(Object)("U_PK_ID"), new Integer(TraxFieldID.TRAX_U_PK_ID),
					(Object)("U_FULLNAME"), new Integer(TraxFieldID.TRAX_U_FULLNAME),
					(Object)("U_COMPANY"), new Integer(TraxFieldID.TRAX_U_COMPANY),
					(Object)("U_ADDRESS1"), new Integer(TraxFieldID.TRAX_U_ADDRESS1),
					(Object)("U_ADDRESS2"), new Integer(TraxFieldID.TRAX_U_ADDRESS2),
					(Object)("U_ADDRESS3"), new Integer(TraxFieldID.TRAX_U_ADDRESS3),
					(Object)("U_ADDRESS4"), new Integer(TraxFieldID.TRAX_U_ADDRESS4),
					(Object)("U_CITY"), new Integer(TraxFieldID.TRAX_U_CITY),
					(Object)("U_STATE"), new Integer(TraxFieldID.TRAX_U_STATE),
					(Object)("U_COUNTRY"), new Integer(TraxFieldID.TRAX_U_COUNTRY),
					(Object)("U_ZIPCODE"), new Integer(TraxFieldID.TRAX_U_ZIPCODE),
					(Object)("U_AGENCY"), new Integer(TraxFieldID.TRAX_U_AGENCY),
					(Object)("U_TYPE1"), new Integer(TraxFieldID.TRAX_U_TYPE1),
					(Object)("U_PHONE1"), new Integer(TraxFieldID.TRAX_U_PHONE1),
					(Object)("U_TYPE2"), new Integer(TraxFieldID.TRAX_U_TYPE2),
					(Object)("U_PHONE2"), new Integer(TraxFieldID.TRAX_U_PHONE2),
					(Object)("U_TYPE3"), new Integer(TraxFieldID.TRAX_U_TYPE3),
					(Object)("U_PHONE3"), new Integer(TraxFieldID.TRAX_U_PHONE3),
					(Object)("U_TYPE4"), new Integer(TraxFieldID.TRAX_U_TYPE4),
					(Object)("U_PHONE4"), new Integer(TraxFieldID.TRAX_U_PHONE4),
					(Object)("U_TYPE5"), new Integer(TraxFieldID.TRAX_U_TYPE5),
					(Object)("U_PHONE5"), new Integer(TraxFieldID.TRAX_U_PHONE5),
					(Object)("U_EMAIL1"), new Integer(TraxFieldID.TRAX_U_EMAIL1),
					(Object)("U_EMAIL2"), new Integer(TraxFieldID.TRAX_U_EMAIL2),
					(Object)("U_CONTRACT"), new Integer(TraxFieldID.TRAX_U_CONTRACT),
					(Object)("U_COMMENT"), new Integer(TraxFieldID.TRAX_U_COMMENT),
					(Object)("U_ROLES"), new Integer(TraxFieldID.TRAX_U_ROLES),
					(Object)("U_RESTRICT"), new Integer(TraxFieldID.TRAX_U_RESTRICT),
					(Object)("U_ELECRIGHTS"), new Integer(TraxFieldID.TRAX_U_ELECRIGHTS),
					(Object)("U_SYNNAME"), new Integer(TraxFieldID.TRAX_U_SYNNAME),
					(Object)("U_WEB"), new Integer(TraxFieldID.TRAX_U_WEB),
					(Object)("U_RECAPPROVED"), new Integer(TraxFieldID.TRAX_U_RECAPPROVED),
					(Object)("U_SELLRIGHTS"), new Integer(TraxFieldID.TRAX_U_SELLRIGHTS),
					(Object)("STR_AGENCY"), new Integer(TraxFieldID.TRAX_STR_AGENCY)
				};
		}
	
	public MOMerTraxUserInfo()
		{
		// A handle of 0 makes _init allocate a new native object, and true makes this instance
		// free it in finalize.
		_init(/* nativeRef */ 0, /* shouldRelease */ true);
		}
		
		
	/**
	 * Passing 0 also allocates; shouldRelease false leaves freeing to whoever owns the handle.
	 */
	public MOMerTraxUserInfo(long nativeRef, boolean shouldRelease)
		{
		_init(nativeRef, shouldRelease);
		}

	
	public long nativeReference() { return _nativeRef; }
	
	
	public int getId() { return nativeGetId(nativeReference()); }
	public void setId(int inId) { nativeSetId(nativeReference(), inId); }
	
	
	public String getFieldValue(String traxFieldName)
		{
		// An unknown name becomes -1, which is passed to the native getter unchanged.
		return getFieldValue(TraxFieldID.getFieldIdForName(traxFieldName));
		}
		
	
	public String getFieldValue(int traxFieldId) { return nativeGetFieldValue(nativeReference(), traxFieldId); }

	
	public void setFieldValue(String traxFieldName, String value)
		{
		setFieldValue(TraxFieldID.getFieldIdForName(traxFieldName), value);
		}
	
	
	public void setFieldValue(int traxFieldId, String value)
		{
		nativeSetFieldValue(nativeReference(), traxFieldId, value);
		}

	
	/**
	 * Matches equals, which also compares only ids, so equal objects always hash alike.
	 */
	public int hashCode()
		{
		// it alreay hashes on its own properly (unnecessary overhead to go with an over-riding formulae for a hash)
		return getId();
		}
		
	
	/**
	 * Any MOMCAssignmentUserInfoInterface with the same id is equal, including a different class,
	 * so the relation is symmetric only if that class also compares by id.
	 */
	public boolean equals(Object other)
		{
		if (other == this)
			return true;
		
		if (other instanceof MOMCAssignmentUserInfoInterface)
			return getId() == ((MOMCAssignmentUserInfoInterface)other).getId();
		
		return false;
		}
		
	
	/**
	 * Frees the native object only when this instance owns it and it is not 0. Zeroing the handle
	 * makes a second finalize call do nothing.
	 */
	protected void finalize() throws Throwable
	{
		if (_shouldRelease && _nativeRef != 0)
			{
			deleteNativeReference(_nativeRef);
			_nativeRef = 0;
			}
	
		super.finalize();
	}

	
	
//
//////////////////////////////////////////////////////////////////// 
// private native...
//////////////////////////////////////////////////////////////////// 
//	
	private native long newNativeReference();
	private native void deleteNativeReference(long nativeRef);
	
	private native int nativeGetId(long nativeRef);
	private native void nativeSetId(long nativeRef, int id);
	private native String nativeGetFieldValue(long nativeRef, int traxFieldId);
	private native void nativeSetFieldValue(long nativeRef, int traxFieldId, String value);
	
	/**
	 * A 0 handle means "create one", so a wrapper never holds 0 unless newNativeReference returns
	 * 0.
	 */
	private void _init(long nativeRef, boolean shouldRelease)
		{
		if (nativeRef == 0)
			{
			nativeRef = newNativeReference();
			}

		_nativeRef = nativeRef;
		_shouldRelease = shouldRelease;
		}
	
	
//
//////////////////////////////////////////////////////////////////// 
// data...
//////////////////////////////////////////////////////////////////// 
//

	private long _nativeRef;
	/**
	 * True when this wrapper owns the native object and must free it; checked only in finalize.
	 */
	private boolean _shouldRelease;
	};
