/*
 * Wraps a native set of long record identifiers and converts it to and from Java sets and
 * delimited strings. fromSet builds a new owned native set from numbers and records, asSet copies
 * the native contents into a LinkedHashSet, and the string methods default to a comma delimiter.
 * Ownership of the native set is fixed at construction, and finalize deletes it only when owned.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCRecordInterface;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

class MOMerSelectSet {

	/* Static utilty methods for creating or converting to MOMerSelectSets */

	public static MOMerSelectSet fromSet(Set set) {
		// Uses the no-argument constructor, so the result owns a freshly created native set.
		MOMerSelectSet retVal = new MOMerSelectSet();
		
		Object value;
		Number number;
		for (Iterator iter = set.iterator(); iter.hasNext(); ) {
			value = iter.next();
			// Numbers are narrowed with longValue, so 3.7 becomes 3; records contribute their
			// identifier; any other element, null included, fails both isInstance checks and is
			// skipped.
			if (Number.class.isInstance(value)) {
				number = (Number) value;
				retVal.add(number.longValue());
			} else if (MOMCRecordInterface.class.isInstance(value)) {
				retVal.add( ((MOMCRecordInterface) value).identifier());
			} 
		}
		
		return retVal;
	}
	
	public MOMerSelectSet() {
		super();
		// A zero handle makes _init create a new native set that this wrapper owns.
		_init(0, true);
	}
	
	public MOMerSelectSet(long nativeReference) {
		super();
		// Adopts the handle without ownership, so finalize leaves the native set alone.
		_init(nativeReference, false);
	}
	
	public MOMerSelectSet(long nativeReference, boolean shouldRelease) {
		super();
		_init(nativeReference, shouldRelease);
	}
	
	/* Conversion methods */
	public Set asSet() {
		// The LinkedHashSet keeps the order in which the native code adds identifiers, and as a
		// HashSet subclass it fits the nativeFillSet parameter.
		LinkedHashSet retVal = new LinkedHashSet();
		this.nativeFillSet(nativeReference(), retVal);
		return retVal;
	}
	
	/* Convenience methods */
	public void add(long identifier) {
		nativeAdd(nativeReference(), identifier);
	}
	
	public boolean remove(long identifier) {
		return nativeRemove(nativeReference(), identifier);
	}
	
	public boolean contains(long identifier) {
		return nativeContains(nativeReference(), identifier);
	}
	
	public void clear() {
		nativeClear(nativeReference());
	}
	
	public long size() {
		// The count comes straight from the native set as a long, so it can exceed what an int
		// holds.
		return nativeSize(nativeReference());
	}
	
	/* Convenience methods */
	public String toDelimitedString() {
		// Uses a comma; call the char overload for any other delimiter.
		return toDelimitedString(',');
	}
	
	public String toDelimitedString(char inDelimChar) {
		return nativeToDelimitedString(nativeReference(), inDelimChar);
	}
	
	public void fromDelimitedString(String delimString) {
		// Reads identifiers from a comma-delimited string into this set through the native parser.
		fromDelimitedString(delimString, ',');
	}
	
	public void fromDelimitedString(String delimString, char delimChar) {
		nativeFromDelimitedString(nativeReference(), delimString, delimChar);
	}
	
	public long nativeReference() {
		return _nativeRef;
	}
	
	@Override
	protected void finalize() throws Throwable {
		if (_shouldReleaseNativeRef) {
			deleteNativeReference(_nativeRef);
		}
		// Clearing the handle after deletion means any later call through this wrapper passes 0
		// rather than the freed handle.
		_nativeRef = 0;
		 
		super.finalize();
	}	
	
	/******************************************************************************************************************************************************************************************/
	/*                                                                                                                                                                                                      */
	/*         PRIVATE MEMBERS                                                                                                                                                                        */
	/*                                                                                                                                                                                                      */
	/******************************************************************************************************************************************************************************************/

	private native long newNativeReference();
	private native void deleteNativeReference(long nativeRef);

	private native long nativeSize(long nativeRef);
	private native void nativeAdd(long nativeRef, long identifier);
	private native boolean nativeRemove(long nativeRef, long identifier);
	private native boolean nativeContains(long nativeRef, long identifier);
	private native void nativeClear(long nativeRef);

	private native String nativeToDelimitedString(long nativeRef, char delimChar);
	private native void nativeFromDelimitedString(long nativeRef, String delimString, char delimChar);
	private native void nativeFillSet(long nativeRef, HashSet set);
	
	private void _init(long nativeRef, boolean shouldRelease) {
		// Zero always yields a fresh owned set, so shouldRelease matters only for nonzero handles.
		if (nativeRef == 0) {
			_nativeRef = newNativeReference();
			_shouldReleaseNativeRef = true;
		} else {
			_nativeRef = nativeRef;
			_shouldReleaseNativeRef = shouldRelease;
		}
		
	}
	
	private long _nativeRef = 0;
	private boolean _shouldReleaseNativeRef = false;

	static {
		// Loads the JNI library at class initialization, so the native methods resolve before any
		// instance is made.
		System.loadLibrary("MOMerlinCoreJni");
	}


}
