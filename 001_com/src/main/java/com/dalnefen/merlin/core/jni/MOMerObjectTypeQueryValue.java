/*
 * Wraps a server search datatype as a query value. The value object is an object-type string
 * derived from the datatype's gentype, while the getters expose the datatype's name as the
 * gentype, its comment as the display name and its display order. One constructor takes the
 * datatype directly; the other looks it up by gentype on the connection's bridged server.
 * Instances sort by display order, then by display name.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCQueryValue;
import com.dalnefen.merlin.core.MOMCQueryValueConstants;

class MOMerObjectTypeQueryValue extends MOMCQueryValue implements Comparable {
	public MOMerObjectTypeQueryValue(MOMerServer merServer, MOMerSearchDatatype bridgedDatatype) {
		// The object-type string is computed statically before _init runs, because super must be
		// called first and the fields are not yet set.
		super(MOMerObjectTypeQueryValue.getObjectTypeStringForGentype(merServer, bridgedDatatype.getName()));
		_init(merServer, bridgedDatatype);
	}

	public MOMerObjectTypeQueryValue(MOMerConnection connection, String gentype) {
		super(MOMerObjectTypeQueryValue.getObjectTypeStringForGentype(connection.getBridgedServer(), gentype));
		_init(connection.getBridgedServer(), connection.getBridgedServer().getSearchDatatypeForGentype(gentype));
	}
	
	public MOMerSearchDatatype bridgedSearchDatatype() {
		return _bridgedDatatype;
	}
	
	public String getGentype() {
		return bridgedSearchDatatype().getName();
	}
	
	public String getDisplayName() {
		String retVal = bridgedSearchDatatype().getComment();
		return retVal;
	}
	
	public int getDisplayOrder() {
		return bridgedSearchDatatype().getDisplayOrder();
	}
	
	/**
	 * Example: display orders 2 and 5 give -3, so this value sorts first. Equal orders fall back
	 * to comparing display names, and if either name is null the result stays 0.
	 */
	public int compareTo(Object other) {
		int retVal = -1; // Objects of other types sort after this one
		if (MOMerObjectTypeQueryValue.class.isInstance(other)) {
			retVal = getDisplayOrder() - ((MOMerObjectTypeQueryValue)other).getDisplayOrder();
			if (retVal == 0) {
				String name = getDisplayName();
				String otherName = ((MOMerObjectTypeQueryValue)other).getDisplayName();
				if (name != null && otherName != null) {
					retVal = name.compareTo(otherName);
				}
			}
		}
		return retVal;
	}
	
	/**
	 * "*" maps directly to OBJECT_TYPE_ANY. Otherwise the datatype's code, compared
	 * case-insensitively, selects one of four constants, and any other code falls back to the
	 * datatype's name. A gentype the server doesn't know returns null.
	 */
	protected static String getObjectTypeStringForGentype(MOMerServer merServer, String gentype) {	
		if (gentype.equals("*")) {
			return MOMCQueryValueConstants.OBJECT_TYPE_ANY.toString();
		}
		String retVal = null;
		MOMerSearchDatatype datatype = merServer.getSearchDatatypeForGentype(gentype);
		if (datatype != null) {
			String code = datatype.getCode();
			if (code.equalsIgnoreCase("VIDE")) {
				retVal = MOMCQueryValueConstants.OBJECT_TYPE_MOVIE.toString();
			} else if (code.equalsIgnoreCase("TEXT")) {
				retVal = MOMCQueryValueConstants.OBJECT_TYPE_TEXT.toString();
			} else if (code.equalsIgnoreCase("    ")) {
				retVal = MOMCQueryValueConstants.OBJECT_TYPE_PHOTOS.toString();
			} else if (code.equalsIgnoreCase("BLOB")) {
				retVal = MOMCQueryValueConstants.OBJECT_TYPE_OTHER.toString();
			} else {
				retVal = datatype.getName();
			}
		}
		return retVal;
	}
	
	private void _init(MOMerServer server, MOMerSearchDatatype bridgedDatatype) {
		_bridgedServer = server;
		_bridgedDatatype = bridgedDatatype;
	}
	
	/**
	 * Set once in _init; the getters read the gentype, display name and order from this datatype.
	 */
	private MOMerSearchDatatype _bridgedDatatype;
	private MOMerServer _bridgedServer;
}
