/*
 * Copies the bytes at the --source-url argument into the file named by --file, after that file has
 * passed the cache-root check.
 */
package com.dalnefen.updater;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class MODownloadFileUpdateAction extends MOAbstractUpdateAction {
    public MODownloadFileUpdateAction(String appName, String command,
                                     String[] args)
    {
        super(appName, command, args);
        _init();
    }
    
    public void downloadToFile(URL srcUrl, File destFile)
        throws IOException
    {
        // read returns -1 at end of stream, which ends the loop, and a zero-length read writes
        // nothing. FileOutputStream creates or truncates the destination, and its parent directory
        // must already exist.
        InputStream inStream = srcUrl.openStream();
        int        numRead = 0;
        byte[]     buffer = new byte[65535];
        BufferedOutputStream bos = null;
        FileOutputStream     fos = null;

        fos = new FileOutputStream(destFile);
        bos = new BufferedOutputStream(fos, 2048);
        do {
            numRead = inStream.read(buffer);
            if (numRead > 0) {
                bos.write(buffer, 0, numRead);
            }
        } while (numRead >= 0);

        bos.close();
        fos.close();
        inStream.close();
    }
    
    public void performAction() throws Exception
    {
        String  srcUrlStr = getValueForArgument(SRC_URL_ARG);
        // The destination is resolved before the URL is parsed, so a path outside the cache root
        // fails with SecurityException before any network access. A missing or malformed source
        // then makes the URL constructor throw.
        File    destFile = resolveFilePath(getValueForArgument(DEST_FILE_ARG));
        URL     srcUrl = new URL(srcUrlStr);
        if (srcUrl != null && destFile != null) {
            downloadToFile(srcUrl, destFile);
        }
    }

    private void _init()
    {
    }

    public static final String DOWNLOADFILE_CMD = "DownloadFile";

    public static final String DEST_FILE_ARG    = "--file";
    public static final String SRC_URL_ARG      = "--source-url";
}
