/*
 * Maps a record to a URL, declaring MalformedURLException and the general MOMCException.
 */
package com.dalnefen.merlin.core;

import java.net.MalformedURLException;
import java.net.URL;

public interface MOMCOuttakesManagerInterface {


    public URL getOuttakesURLForRecord(MOMCRecordInterface record) throws
        MalformedURLException,
        MOMCException;


}
