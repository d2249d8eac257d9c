package com.dalnefen.app.mac;

/** An interface for handling Internet Config get URL requests.
 *
 * @see MOAppleEvents#setInternetConfigHandler
 * @see MOAppleEvents#getInternetConfigHandler
 */

/* package */ interface MOInternetConfigHandlerInterface
{
    /**
     * Returns a status code to the native caller; the shown implementation always returns 0.
     */
    public int handleGetURL(String url);
}
