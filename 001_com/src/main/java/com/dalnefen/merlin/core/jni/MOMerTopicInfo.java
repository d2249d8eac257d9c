/*
 * Wraps a native topic object reached through a long handle, loading the native library when the
 * class initializes. Construction either adopts a given handle or, when that handle is 0, creates
 * a new native object. The tag constructors then write the tag's ancestor path into 1-based levels
 * and copy the accepted flag. Each getter and setter forwards the handle to a native call, and
 * finalize deletes the native object only when this wrapper owns it.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCTaxonomyTagAcceptedPayloadInterface;
import com.dalnefen.merlin.core.MOMCTaxonomyTagInterface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/*
	Java wrapper around a native topic info object used by the JNI code.
*/

public class MOMerTopicInfo
{
	static { System.loadLibrary( "MOMerlinCoreJni" ); }

	public MOMerTopicInfo()
	{ _init( 0, true ); }

	public MOMerTopicInfo( MOMCTaxonomyTagInterface tag )
	{ this(tag, null); }

	public MOMerTopicInfo( MOMCTaxonomyTagInterface tag, String childTagText )
	{
		_init( 0, true );

		List pathList = new ArrayList( 16 );
		populateListWithTagPath( tag, pathList );
		if( childTagText != null )
			pathList.add( childTagText );

		parameterizeWithPath( pathList );

		// The accepted flag is copied only when the payload implements the accepted-payload
		// interface; otherwise the native value is left as created.
		Object payload = tag.getPayload();
		if( payload instanceof MOMCTaxonomyTagAcceptedPayloadInterface )
		{
			MOMCTaxonomyTagAcceptedPayloadInterface ap =
			 (MOMCTaxonomyTagAcceptedPayloadInterface)payload;
			setAccepted( ap.isAccepted() );
		}
	}

	/**
	 * A handle of 0 still creates a fresh native object; passing shouldRelease as false leaves
	 * deletion to whoever owns the handle.
	 */
	public MOMerTopicInfo( long nativeRef, boolean shouldRelease )
	{ _init( nativeRef, shouldRelease ); }

	public long nativeReference()
	{ return _nativeRef; }

	public int getId()
	{ return nativeGetId( nativeReference() ); }

	public void setId( int inId )
	{ nativeSetId( nativeReference(), inId ); }

	public boolean isAccepted()
	{ return nativeIsAccepted( nativeReference() ); }

	public void setAccepted( boolean isAccepted )
	{ nativeSetAccepted( nativeReference(), isAccepted ); }

	public String getLevelValue( int oneBasedLevelNum )
	{ return nativeGetLevelValue( nativeReference(), oneBasedLevelNum ); }

	public void setLevelValue( int oneBasedLevelNum, String value )
	{ nativeSetLevelValue( nativeReference(), oneBasedLevelNum, value ); }

	/**
		NOTE:
			You MUST throw Throwable in finalize() because it can throw.
			Just look at Object.finalize()'s prototype.
	*/
	protected void finalize() throws Throwable
	{
		if( _shouldRelease && _nativeRef != 0 )
		{
			deleteNativeReference( _nativeRef );
			// Zeroing the handle keeps a second finalize call from deleting the same native object
			// twice.
			_nativeRef = 0;
		}

		super.finalize();
	}

	protected void parameterizeWithPath( List pathList )
	{
		Iterator iter = pathList.iterator();
		// Example: the path list A, B, C, D sets level 1 to A, level 2 to B, and so on through
		// level 4 to D.
		int level = 1;	// 1-based levels
		while( iter.hasNext() )
		{
			String tag = (String)iter.next();
			setLevelValue( level, tag );
			++level;
		}
	}

	protected void populateListWithTagPath( MOMCTaxonomyTagInterface tag, List pathList )
	{
		if( tag.getTag() == null )
		{
			return;
		}

		MOMCTaxonomyTagInterface parent = tag.getParent();
		// Recursion climbs to the first ancestor whose tag is null or empty, then adds tags on the
		// way back so the list runs root first; a tag whose own text is null adds nothing and
		// stops the climb.
		if( parent != null &&
		 parent.getTag() != null &&
		 parent.getTag().length() > 0 )
			populateListWithTagPath( parent, pathList );

		pathList.add( tag.getTag() );
	}

	private native long newNativeReference();
	private native void deleteNativeReference( long nativeRef );

	private native int nativeGetId( long nativeRef );
	private native void nativeSetId( long nativeRef, int id );

	private native boolean nativeIsAccepted( long nativeRef );
	private native void nativeSetAccepted( long nativeRef, boolean isAccepted );

	private native String nativeGetLevelValue( long nativeRef, int oneBasedLevelNum );
	private native void nativeSetLevelValue( long nativeRef, int oneBasedLevelNum, String value );

	private void _init( long nativeRef, boolean shouldRelease )
	{
		if( nativeRef == 0 )
			nativeRef = newNativeReference();
		_nativeRef = nativeRef;
		_shouldRelease = shouldRelease;
	}

	private long _nativeRef;
	private boolean _shouldRelease;
}
