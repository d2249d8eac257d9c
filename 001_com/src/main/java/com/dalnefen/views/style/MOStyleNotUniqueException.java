/*
 * A MOStyleException subtype with an optional message, which lets callers catch this case on its
 * own; both constructors call _init, which is empty.
 */
package com.dalnefen.views.style;

public class MOStyleNotUniqueException
    extends MOStyleException
{
    /* *************************************************************************
     * CONSTRUCTORS
     **************************************************************************/
    public MOStyleNotUniqueException(){
        this._init();
    }
    
    public MOStyleNotUniqueException(String message){
        super(message);
        this._init();
    }

    /* *************************************************************************
     * PRIVATE INSTANCE METHODS
     **************************************************************************/
    private void _init(){
    }
}
