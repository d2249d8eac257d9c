/*
 * An Error subclass, so it is unchecked; it adds no state or behavior beyond Error.
 */
package com.dalnefen.views;

public class MOMissingRendererError
    extends Error
{
    public MOMissingRendererError()
    {
        super();
        this._init();
    }

    public MOMissingRendererError(String message)
    {
        super(message);
        this._init();
    }

    private void _init()
    {
    }
}
