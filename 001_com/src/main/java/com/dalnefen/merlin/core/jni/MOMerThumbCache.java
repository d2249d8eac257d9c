package com.dalnefen.merlin.core.jni;

import java.io.File;

/**
 * All methods are static wrappers over one process-wide native cache; Init must run before lookups
 * or stores.
 */
class MOMerThumbCache
    {
// Static Initializers
    static
        {
        // Load the native library that links this class to the DLL.
        System.loadLibrary("MOMerlinCoreJni");
        }
    
    /**
     * A null directory is passed through as null to the native side.
     */
    public static boolean Init(String cacheDirOrNull)
        { return nativeInit(cacheDirOrNull); }

    public static void dispose()
        { nativeClose(); }

    public static void setCacheMaxBytes( long maxBytes )
        { nativeSetCacheMaxBytes(maxBytes); }


    /**
     * Checks the cache for a thumb file matching the given data and
     * returns its path, or null if it is not cached. The URL path is
     * converted into local file path syntax before the native call.
     */
    public static String getCachedThumbPath(
        long identifier,
        int inBitFlags,
        long inVersion,
        String serverName,
        String urlPath )
        {
        String retVal = null;
        // Receives the native path only when the call returns true.
        StringBuffer outPath = new StringBuffer(256);
        if( nativeThumbIsCached( serverName, _filePathForUrlPath(urlPath), identifier, inBitFlags, inVersion, outPath ) )
            {
            retVal = outPath.toString();
            }
        return retVal;
        }


    /**
     * Stores the thumb in the cache.<p>
     *
     * @return The path of the new file, or null if it could not be stored.
     */
    public static String storeThumbInCache(
        long identifier,
        int inBitFlags,
        long inVersion,
        String serverName,
        String urlPath,
        byte[] thumbData )
        {
        String retVal = null;
        StringBuffer outPath = new StringBuffer(256);
        // thumbData must be non-null; its full length is passed as the thumb size.
        if( nativeCacheThumb( serverName, _filePathForUrlPath(urlPath), identifier, inBitFlags, inVersion, thumbData, thumbData.length, outPath ) )
            {
            retVal = outPath.toString();
            }

        return retVal;
        }

// Native methods
    private static native boolean nativeInit( String cacheDir );
    private static native void nativeClose();

    private static native void nativeSetCacheMaxBytes( long maxBytes );
    private static native boolean nativeThumbIsCached(
       String serverName,
       String filePath,
       long identifier,
       int inBitFlags,
       long inVersion,
       StringBuffer outPath );

    private static native boolean nativeCacheThumb(
       String serverName,
       String filePath,
       long identifier,
       int inBitFlags,
       long inVersion,
       byte[] theThumb,
       int thumbLen,
       StringBuffer outPath );

// Statics
    private static String _filePathForUrlPath( String urlPath )
        {
        String retVal = null;
        if( urlPath != null )
            {
            // Convert URL separators to the local file separator.
            if( File.separatorChar != '/' )
                {
                retVal = MOMerUtils.convertPath(urlPath,'/',File.separatorChar);
                }
            else
                {
                retVal = urlPath;
                }
            }
        return retVal;
        }
// /Statics
    }
