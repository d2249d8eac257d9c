/*
 * Video marker edit that inherits all property handling from MOMerVideoEdit and only reports
 * MOMCVideoMarkerInterface as its edit type.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCVideoMarkerInterface;

class MOMerVideoMarkerImpl extends MOMerVideoEdit  implements
        MOMCVideoMarkerInterface 
{
    public MOMerVideoMarkerImpl ( MOMerEditManager editManager, 
        long identifier ) {
        super ( editManager, identifier );
        _init ( );
    }
    
    public Class getTypeOfEdit ( ) {
        return MOMCVideoMarkerInterface.class;
    }
    /*end of public methods */
    
    private void _init ( ) {
    }
    /*end of private methods */
}
