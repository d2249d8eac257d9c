/*
 * Creates server connections and owns the process-wide setup of the thumbnail cache and the shared
 * URL manager. The constructor runs initializeIfNeeded, which starts the thumbnail cache from the
 * cache-directory and cache-size system properties and then calls the shared URL manager accessor.
 * terminate disposes whichever of the two was set up and clears both flags. createConnection runs
 * under the instance lock with the cancel idler reset and marked busy. It records each new
 * connection in a weak map, whose entries drop once a connection is no longer strongly reachable.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCAuthenticationException;
import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCConnectionException;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCConnectionManagerInterface;
import com.dalnefen.merlin.core.MOMCServerInfoInterface;

import java.util.WeakHashMap;

/**
 *  Core Java connection manager implementation.
 */
public class MOMerConnectionManager extends MOMerCancelableObject implements MOMCConnectionManagerInterface
{
    public MOMerConnectionManager()
    {
        _init();
    }

    /**
     * Both codecs delegate directly to MOMerTraxUtils.
     */
    public final String decodePasswordFromWeb(String inEncodedPassword)
    {
        return MOMerTraxUtils.decodePassword(inEncodedPassword);
    }
    
    public final String encodePasswordForWeb(String inPassword)
    {
        return MOMerTraxUtils.encodePassword(inPassword);
    }
    
    public synchronized MOMCConnectionInterface createConnection(
                    MOMCServerInfoInterface inServerInfo,
                    String inPassword)
    throws  MOMCAuthenticationException,
            MOMCCanceledException,
            MOMCConnectionException
    {
        MOMCConnectionInterface retVal = null;
        
        MOMerCancelIdler idler = cancelIdler();
        // Clearing the cancel flag first keeps a stale cancel request from aborting this new
        // attempt.
        idler.setShouldCancel(false);
        idler.setIsPerformingOperation(true);
        retVal = new MOMerConnection(inServerInfo, inPassword, idler);
        idler.setIsPerformingOperation(false);

        // Associate the shared URL manager with the new connection.
        _urlMgrByConnection.put(retVal, MOMerUrlMgr.sharedUrlMgr());
        
        return retVal;
    }
    
    /**
     * After both flags are reset, a later initializeIfNeeded call would set up the cache and the
     * URL manager again.
     */
    public void terminate()
    {
        synchronized(this)
        {
            if (_didInitUrlMgr)
            {
                MOMerUrlMgr.sharedUrlMgr().dispose();
            }
            
            if (_didInitThumbCache)
            {
                MOMerThumbCache.dispose();
            }
            
            _didInitUrlMgr = false;
            _didInitThumbCache = false;
        }
    }
    
    protected void initializeIfNeeded() throws MOMerThumbCacheError
    {
        if (!_didInitThumbCache)
        {
            String cacheDir =
                            System.getProperty(MERLIN_CACHE_DIR_PROP, null);
            
            // if there is a cache dir defined, but it is empty, treat it
            // as not set
            if (cacheDir != null && cacheDir.length() == 0)
                cacheDir = null;
            else
                System.err.println("MOMerConnectionManager.initializeIfNeeded(): Using given cache dir, " + cacheDir);

            // Init receives null when the property is unset or empty. A false return throws
            // MOMerThumbCacheError and leaves the flag false, so a later call tries again.
            if (!MOMerThumbCache.Init(cacheDir))
            {
                throw new MOMerThumbCacheError("Could not initialize the " +
                            "thumbnail cache. " +
                            MOMerThumbCache.class.getName() + " failed.");
            }
            
            // The size limit is applied only after a successful Init, and only when the property
            // parses.
            _didInitThumbCache = true;
            
            // Set the cache size limit if defined.
            Number cacheSize = getCacheSize();
            if (cacheSize != null)
            {
                MOMerThumbCache.setCacheMaxBytes(cacheSize.longValue());
            }
        }
        
        if (!_didInitUrlMgr)
        {
            // The accessor is called only for its effect here; the returned manager is not kept.
            _didInitUrlMgr = true;
            MOMerUrlMgr.sharedUrlMgr();
        }
    }
    
    /**
     * Reads merlin.cacheSize as a decimal long with an optional trailing k, m, g or t in either
     * case, each a power of 1024. Example: "512M" gives 512 × 1048576 = 536870912, and "64" gives
     * 64. Unset or empty returns null, and so does text that does not parse, such as "12x" or "k",
     * after a stack trace. The product is not range-checked, so a value past Long.MAX_VALUE wraps.
     */
    protected static Number getCacheSize()
    {
        long cacheSize;
        
        try
        {
            String cacheSizeDef =
                            System.getProperty(MERLIN_CACHE_SIZE_PROP, null);
            if (cacheSizeDef == null)
            {
                return null;
            }
            
            int defLen = cacheSizeDef.length();
            if (defLen <= 0)
            {
                return null;
            }
            
            long multipler = 1;
            
            // Check the last character for a size constant.
            char lastChar = cacheSizeDef.charAt(defLen - 1);
            if (Character.toLowerCase(lastChar) == 'k')
            {
                multipler = 1024;   // 2^10
            }
            else if (Character.toLowerCase(lastChar) == 'm')
            {
                multipler = 1048576;    // 2^20
            }
            else if (Character.toLowerCase(lastChar) == 'g')
            {
                multipler = 1073741824; // 2^30
            }
            else if (Character.toLowerCase(lastChar) == 't')
            {
                multipler = 1099511627776L; // 2^40
            }
            
            // With no recognized suffix the whole string is parsed, so any other trailing letter
            // makes Long.valueOf throw NumberFormatException.
            String numStr = (multipler == 1)
                            ? cacheSizeDef
                            : cacheSizeDef.substring(0, defLen - 1);
            long tmp = Long.valueOf(numStr).longValue();
            cacheSize = tmp * multipler;
            
            return new Long(cacheSize);
        }
        catch (NumberFormatException e)
        {
            // If we can't parse the number, just ignore the cache size property.
            e.printStackTrace();
    
            return null;
        }
    }
    
    /**
     * _init declares nothing while calling a method that throws MOMerThumbCacheError, so that
     * error must be unchecked and can escape the constructor.
     */
    private void _init()
    {
        initializeIfNeeded();
    }
    
    /**
     * The flags record which shared resources this manager set up and must dispose in terminate.
     */
    private boolean                 _didInitThumbCache;
    private boolean                 _didInitUrlMgr;
    private WeakHashMap             _urlMgrByConnection = new WeakHashMap();
    
    /**
     * System property names for the thumbnail cache directory and its size limit.
     */
    public static final String      MERLIN_CACHE_DIR_PROP   = "merlin.cacheDir";
    public static final String      MERLIN_CACHE_SIZE_PROP  = "merlin.cacheSize";
}
