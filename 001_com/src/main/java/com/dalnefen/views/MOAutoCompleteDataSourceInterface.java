/*
 * Contract for completion sources that take typed text and report their best match later through a
 * callback.
 */
package com.dalnefen.views;

public interface MOAutoCompleteDataSourceInterface
{
    void retrieveBestMatchAndNotify(String startsWithString,
        BestMatchCallback callbackObj);

    interface BestMatchCallback
    {
        void foundBestMatchFor(String bestMatchString,
            String forString);
    }
}
