/*
 * Proxies a native topics object reached through a stored handle, searching, fetching, creating,
 * deleting and changing topics. Each public call hands the handle and its arguments to a native
 * method with two out-parameters: a StringBuffer for error text and, where topics come back, a
 * one-element Object array for the result. The native int result selects the outcome. Zero returns
 * normally, kUserCanceled throws MOMCCanceledException, and any other value throws
 * MOMCConnectionException carrying the error text. fetchTopics first turns a list of level values
 * into a MOMerTopicInfo filter and passes that filter's handle to native code.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCConnectionException;

import java.util.Iterator;
import java.util.List;

/**
 * @category API
 */

public class MOMerTopics implements MOMerConstants
// wrapper for the native topics instance (think like a proxy for it)...
{
	/**
	 * Runs once, when the class is first initialized, so the native methods below are bound before
	 * any instance can call them; if the library cannot be found, class initialization fails.
	 */
	static
	{ 
		// Go ahead and try to load up the JNI lib if it hasn't been loaded yet...
		System.loadLibrary("MOMerlinCoreJni");
	}

/**
 * Stores the caller's native handle as is; this class has no code that allocates or releases it.
 */
public MOMerTopics(long nativeRef)
	{
		_init(nativeRef);
	}

public long nativeReference() { return _nativeRef; }



	/**
	 * Search modes are passed through unchanged to nativeSearchTopics.
	 */
	public static final int modeLeftToRight = 0;
	public static final int modeAnyLevel = 1;
		
	/**
	 * Accepted modes are passed through unchanged to the native search and fetch calls;
	 * MOMerTopicsHierarchy.getAcceptedMode chooses between acceptedTrue and acceptedEither.
	 */
	public static final int acceptedFalse = 1;
	public static final int acceptedTrue = 2;
	public static final int acceptedEither = 3;

	public MOMerTopicInfo[] searchTopics(String searchText, int searchMode, int acceptedMode, MOIIdler idler, Object idlerParam) throws MOMCConnectionException, MOMCCanceledException
	{
		// wrapper...
		StringBuffer outErrMsg = new StringBuffer(256);
		MOMerTopicInfo[] retVal = null;
		// The native side stores the MOMerTopicInfo[] in slot 0; the cast below reads it only when
		// err is 0.
		Object[] outIndirectInfoList = new Object[1];
	int err = nativeSearchTopics(nativeReference(), searchText, searchMode, acceptedMode, idler, idlerParam, outErrMsg, outIndirectInfoList);
		// The native code reports kUserCanceled for a cancel through the idler; any other nonzero
		// code means failure, with the text left in outErrMsg.
		if (err == kUserCanceled)
			throw new MOMCCanceledException("User cancelled operation.");
		else if (err != 0)
			throw new MOMCConnectionException(outErrMsg.toString());
		else
			retVal = (MOMerTopicInfo[])outIndirectInfoList[0];
		return retVal;
	}
	
	/**
	 * A null or empty levelFilter gives an empty filter object, which createTopicInfoFilter marks
	 * as the case for an unfiltered fetch.
	 */
	public MOMerTopicInfo[] fetchTopics(List levelFilter, int acceptedMode, MOIIdler idler, Object idlerParam) throws MOMCConnectionException, MOMCCanceledException
	{
		// wrapper...
		StringBuffer outErrMsg = new StringBuffer(256);
		MOMerTopicInfo[] retVal = null;
		Object[] outIndirectInfoList = new Object[1];
		
		// create the filter using the passed filter level values...
		MOMerTopicInfo filter = createTopicInfoFilter(levelFilter);
		
	// The native call gets the filter only through its handle, so the filter object must stay
	// reachable until this call returns, which the local variable ensures.
	int err = nativeFetchTopics(nativeReference(), filter.nativeReference(), acceptedMode, idler, idlerParam, outErrMsg, outIndirectInfoList);
		if (err == kUserCanceled)
			throw new MOMCCanceledException("User cancelled operation.");
		else if (err != 0)
			throw new MOMCConnectionException(outErrMsg.toString());
		else
			retVal = (MOMerTopicInfo[])outIndirectInfoList[0];
		return retVal;
	}
	
	public void createTopic(MOMerTopicInfo newTopicInfo, MOIIdler idler, Object idlerParam) throws MOMCConnectionException, MOMCCanceledException 
	{
		StringBuffer outErrMsg = new StringBuffer(256);

	// Only the new topic's handle crosses to native code; the Java object is not read again
	// afterwards.
	int	err = nativeCreateTopic(nativeReference(), newTopicInfo.nativeReference(), idler, idlerParam, outErrMsg);
		if (err == kUserCanceled)
			throw new MOMCCanceledException("User cancelled operation.");
		else if (err != 0)
			throw new MOMCConnectionException(outErrMsg.toString());
		
	}
	
	public void deleteTopic(MOMerTopicInfo topicInfo, MOIIdler idler, Object idlerParam) throws MOMCConnectionException, MOMCCanceledException 
	{
		StringBuffer outErrMsg = new StringBuffer(256);

	int	err = nativeDeleteTopic(nativeReference(), topicInfo.nativeReference(), idler, idlerParam, outErrMsg);
		if (err == kUserCanceled)
			throw new MOMCCanceledException("User cancelled operation.");
		else if (err != 0)
			throw new MOMCConnectionException(outErrMsg.toString());
		
	}
	
	public void changeTopic(MOMerTopicInfo existingTopicInfo, MOMerTopicInfo newTopicInfo, MOIIdler idler, Object idlerParam) throws MOMCConnectionException, MOMCCanceledException 
	{
		StringBuffer outErrMsg = new StringBuffer(256);

	// Passes the existing topic and its replacement as two separate handles, in that order.
	int	err = nativeChangeTopic(nativeReference(), existingTopicInfo.nativeReference(), newTopicInfo.nativeReference(), idler, idlerParam, outErrMsg);
		if (err == kUserCanceled)
			throw new MOMCCanceledException("User cancelled operation.");
		else if (err != 0)
			throw new MOMCConnectionException(outErrMsg.toString());
		
	}
	
	
	
	
//
//////////////////////////////////////////////////////////////////// 
// protected...
//////////////////////////////////////////////////////////////////// 
//

protected MOMerTopicInfo createTopicInfoFilter(List levelFilter)
	{
		// Builds a filter whose level values are the list elements' toString() results, in list
		// order. A null element throws NullPointerException.
		MOMerTopicInfo retVal = new MOMerTopicInfo();
		
		// if no list w/values passed in just return with empty base topic info object (for non-filtered searches)
		if (levelFilter == null || levelFilter.size() == 0)
			return retVal;
			
		int	i = 0;
		// Stops after 10 elements even if the list is longer, matching getMaxHierarchyDepth in
		// MOMerTopicsHierarchy; extra values are ignored.
		for (Iterator iter = levelFilter.iterator(); iter.hasNext() && i != 10; i++)
		{
			Object	levelVal = iter.next();
			String	filter = levelVal.toString();
			// Levels are 1-based, so for the list ["A", "B"], level 1 becomes "A" and level 2
			// becomes "B".
			retVal.setLevelValue(i + 1, filter);
		}
		return retVal;
	}

	
//
//////////////////////////////////////////////////////////////////// 
// private native...
//////////////////////////////////////////////////////////////////// 
//	


	private native int nativeSearchTopics(long nativeRef, String searchText, int searchMode, int acceptedMode, MOIIdler idler, Object idlerParam, StringBuffer outErrMsg, Object[] outIndirectInfoList);
	/**
	 * Each native method returns 0 on success, kUserCanceled on cancel through the idler, or
	 * another code with text written to outErrMsg.
	 */
	private native int nativeFetchTopics(long nativeRef, long filterRef, int acceptedMode, MOIIdler idler, Object idlerParam, StringBuffer outErrMsg, Object[] outIndirectInfoList);
	private native int nativeCreateTopic(long nativeRef, long topicInfoRef, MOIIdler idler, Object idlerParam, StringBuffer outErrMsg);
	private native int nativeDeleteTopic(long nativeRef, long topicInfoRef, MOIIdler idler, Object idlerParam, StringBuffer outErrMsg);
	private native int nativeChangeTopic(long nativeRef, long topicInfoRef, long newTopicInfoRef, MOIIdler idler, Object idlerParam, StringBuffer outErrMsg);


	/**
	 * Only records the handle; nativeReference() returns it to every wrapper call.
	 */
	private void _init(long nativeRef)
	{
		_nativeRef = nativeRef;
	}

//
//////////////////////////////////////////////////////////////////// 
// data...
//////////////////////////////////////////////////////////////////// 
//

		private long _nativeRef = 0;
};
