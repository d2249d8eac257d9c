/*
 * Adds the clip's out point to a bridged video edit: the in point is the base edit time, while the
 * out point is read from the property cache or else from the bridged MOMerVideoClip. Writes go to
 * the bridged clip under _timeLock and then the bridged-edit lock, are flushed, and are cached.
 * Swapping in a new bridged clip carries the old out timecode over to it.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCConnectionException;
import com.dalnefen.merlin.core.MOMCTimeCode;
import com.dalnefen.merlin.core.MOMCTimeCodeInterface;
import com.dalnefen.merlin.core.MOMCVideoClipInterface;

class MOMerVideoClipImpl 
	extends MOMerVideoEdit 
	implements MOMCVideoClipInterface {

	protected static final String OUTTIME_PROP = "outtime" ;

	public MOMerVideoClipImpl(MOMerEditManager editManager, long identifier) {
		super(editManager, identifier) ;
		_init() ;
	}
	
	public MOMerVideoClip getBridgedClip() {
		return (MOMerVideoClip)getBridgedVideoEdit() ;
	}
	
	public Class getTypeOfEdit() {
		return MOMCVideoClipInterface.class ;
	}
	
	public MOMCTimeCodeInterface getInPoint() {
		return this.getEditTime() ;
	}
	
   public void setInPoint(MOMCTimeCodeInterface timecode)
   	throws MOMCConnectionException, MOMCCanceledException {
   	this.setEditTime(timecode) ;
   }
    
    public MOMCTimeCodeInterface getOutPoint() {
    	String property = OUTTIME_PROP ;
    	Object retVal = this.getCachedValueOfProperty(property) ;
 		// A cache miss builds a fresh timecode from the bridged clip, but does not cache it.
 		if(retVal == null) {
 			synchronized(_timeLock) {
    			retVal = new MOMCTimeCode(getBridgedClip().getOutTimecode()) ;
    		}
    	}
    	
    	return (MOMCTimeCodeInterface)retVal ;
    }
    
    public void setOutPoint(MOMCTimeCodeInterface timecode) 
    	throws MOMCConnectionException, MOMCCanceledException {
		// A null timecode is ignored and leaves both clip and cache unchanged.
		if(timecode != null) {
			System.err.println("MOMerVideoClipImpl.setOutPoint(): Setting out point to: " + timecode.getOffsetSeconds()) ;
    		synchronized(_timeLock) {
    			synchronized(bridgedVideoEditLock()) {
    				getBridgedClip().setOutTimecode(timecode.getOffsetSeconds()) ;
							
					this.flush() ;
    			}
    		}
			// The cache changes only after flush returns; if flush throws, the old cached value
			// stays.
			this.cacheValueOfProperty(timecode, OUTTIME_PROP) ;
    	}
    }

    
    public void setBridgedVideoEdit(MOIMerVideoEdit bridgedVideoEdit) {
		synchronized(bridgedVideoEditLock()) {
			// A null edit skips the copy but is still passed on to the base class.
			if(bridgedVideoEdit != null) {
				MOMerVideoClip lastEdit = (MOMerVideoClip)getBridgedVideoEdit() ;
				if(lastEdit != null) {
					((MOMerVideoClip)bridgedVideoEdit).setOutTimecode(lastEdit.getOutTimecode()) ;
				}
			}
			super.setBridgedVideoEdit(bridgedVideoEdit) ;
		}
    }
    
    
///////////////////////////////////
// 	PRIVATE

	private void _init() {
	}
	
	private Object _timeLock = new Object() ;
}
