/*
 * Exposes a user's privilege flags by holding an opaque native handle and forwarding it to a
 * matching native query on every call. No flag is cached on the Java side, so each answer comes
 * from the native library at the moment it is asked. The static initializer loads that library
 * before any query can run.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCPrivilegesInterface;

/* package */ class MOMerPrivs implements MOMCPrivilegesInterface
{
	/**
	 * The handle is stored as given and nothing here checks or frees it, so the native object has
	 * to stay valid for as long as this wrapper is used.
	 */
	public MOMerPrivs(long nativeRef)
	{
		_init(nativeRef);
	} 
	
	/**
	 * Accesor function for the native reference.
	 * 
	 * @return - value of _nativeRef.
	 */
	public long nativeReference()
	{
		// Every accessor reads the handle through this method rather than the field.
		return _nativeRef;
	}
	
	public boolean isAdministrator()
	{
		// Each is/can method follows the same pattern: one native call with the stored handle,
		// with its boolean returned unchanged.
		return nativeIsAdministrator(nativeReference());
	}
	
	public boolean canProtect()
	{
		return nativeCanProtect(nativeReference());
	}
	
	public boolean canUnprotect()
	{
		return nativeCanUnprotect(nativeReference());
	}
	
	public boolean canLibrarianCheck()
	{
		return nativeCanLibrarianCheck(nativeReference());
	}
	
	public boolean canEdit()
	{
		return nativeCanEdit(nativeReference());
	}
	
	public boolean canMaintainKeywordList()
	{
		return nativeCanMaintainKeywordList(nativeReference());
	}
	
	public boolean canEditPublicationHistory()
	{
		return nativeCanEditPublicationHistory(nativeReference());
	}
	
	public boolean canEditTextObjects()
	{
		return nativeCanEditTextObjects(nativeReference());
	}
	
	public boolean canDeleteObjects()
	{
		return nativeCanDeleteObjects(nativeReference());
	}
	
	public boolean canDeleteCheckedObjects()
	{
		return nativeCanDeleteCheckedObjects(nativeReference());
	}
	
	public boolean canCrop()
	{
		return nativeCanCrop(nativeReference());
	}
	
	public boolean canEditSharedProjects()
	{
		return nativeCanEditSharedProjects(nativeReference());
	}
	
	public boolean canDeleteSharedProjects()
	{
		return nativeCanDeleteSharedProjects(nativeReference());
	}
	
	public boolean canMoveSharedProjects()
	{
		return nativeCanMoveSharedProjects(nativeReference());
	}
	
	public boolean canOutput()
	{
		return nativeCanOutput(nativeReference());
	}
	
	public boolean canSaveQueries()
	{
		return nativeCanSaveQueries(nativeReference());
	}
	
	public boolean canEditLinks()
	{
		return nativeCanEditLinks(nativeReference());
	}
	
	public boolean canConfigureViews()
	{
		return nativeCanConfigureViews(nativeReference());
	}
	
	public boolean canChangePassword()
	{
		return nativeCanChangePassword(nativeReference());
	}
	
	public boolean canUpload()
	{
		return nativeCanUpload(nativeReference());
	}
	
	public boolean canEditSpecialInstructions()
	{
		return nativeCanEditSpecialInstructions(nativeReference());
	} 
	
	public String toString()
	{
		// Builds the text by calling the accessors in turn, so one call makes a native round trip
		// for each listed flag. A flag that changes natively between those calls can leave the
		// string mixing old and new state. isAdministrator and the delete and move shared-project
		// flags are not part of this text.
		String retVal = super.toString() + "{";
		retVal += (" protect=" + canProtect());
	    retVal += (", unprotect=" + canUnprotect());
	    retVal += (", librarianCheck=" + canLibrarianCheck());
	    retVal += (", edit=" + canEdit());
	    retVal += (", maintainKeywordList=" + canMaintainKeywordList());
	    retVal += (", editPublicationHistory=" + canEditPublicationHistory());
	    retVal += (", editTextObjects=" + canEditTextObjects());
	    retVal += (", deleteObjects=" + canDeleteObjects());
	    retVal += (", deleteCheckedObjects=" + canDeleteCheckedObjects());
	    retVal += (", crop=" + canCrop());
	    retVal += (", editProjected=" + canEditSharedProjects());
	    retVal += (", output=" + canOutput());
	    retVal += (", saveQueries=" + canSaveQueries());
	    retVal += (", editLinks=" + canEditLinks());
	    retVal += (", configureViews=" + canConfigureViews());
	    retVal += (", changePassword=" + canChangePassword());
	    retVal += (", upload=" + canUpload());
	    retVal += (", editSpecialInstructions=" + canEditSpecialInstructions());
	    retVal += ( " }");
	    
	    return retVal;
	}
	
	/**
	 * Each native method receives the handle explicitly instead of reading _nativeRef itself. The
	 * library must export a matching JNI symbol for every declaration, or the first call to it
	 * throws UnsatisfiedLinkError.
	 */
	private native boolean nativeIsAdministrator(long nativeRef);
	private native boolean nativeCanProtect(long nativeRef);
	private native boolean nativeCanUnprotect(long nativeRef);
	private native boolean nativeCanLibrarianCheck(long nativeRef);
	private native boolean nativeCanEdit(long nativeRef);
	private native boolean nativeCanMaintainKeywordList(long nativeRef);
	private native boolean nativeCanEditPublicationHistory(long nativeRef);
	private native boolean nativeCanEditTextObjects(long nativeRef);
	private native boolean nativeCanDeleteObjects(long nativeRef);
	private native boolean nativeCanDeleteCheckedObjects(long nativeRef);
	private native boolean nativeCanCrop(long nativeRef);
	private native boolean nativeCanEditSharedProjects(long nativeRef);
	private native boolean nativeCanDeleteSharedProjects(long nativeRef);
	private native boolean nativeCanMoveSharedProjects(long nativeRef);
	private native boolean nativeCanOutput(long nativeRef);
	private native boolean nativeCanSaveQueries(long nativeRef);
	private native boolean nativeCanEditLinks(long nativeRef);
	private native boolean nativeCanConfigureViews(long nativeRef);
	private native boolean nativeCanChangePassword(long nativeRef);
	private native boolean nativeCanUpload(long nativeRef);
	private native boolean nativeCanEditSpecialInstructions(long nativeRef);

	
	private void _init(long inNativeReference)
	{
		_nativeRef = inNativeReference;
	}
	
	/**
	 * Zero until the constructor runs _init; it is the only state this class keeps.
	 */
	private long _nativeRef = 0L;
	
	static
	{
		// Runs once when the class is initialized, so the library is present before any
		// constructor or native query. If the library cannot be found, class initialization fails
		// with UnsatisfiedLinkError.
		System.loadLibrary("MOMerlinCoreJni");
	}
}
