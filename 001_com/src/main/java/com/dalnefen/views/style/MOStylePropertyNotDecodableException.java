/*
 * Thrown by MOStylePropertyDecoder when a keyword does not match, a parameter is missing or not a
 * number, or no decoder exists for a nested value; both constructors call _init, which is empty.
 */
package com.dalnefen.views.style;

public class MOStylePropertyNotDecodableException
    extends MOStyleException
{
    /* *************************************************************************
     * CONSTRUCTORS
     **************************************************************************/
    public MOStylePropertyNotDecodableException(){
        this._init();
    }
    
    public MOStylePropertyNotDecodableException(String message){
        super(message);
        this._init();
    }

    /* *************************************************************************
     * PRIVATE INSTANCE METHODS
     **************************************************************************/
    private void _init(){
    }

}
