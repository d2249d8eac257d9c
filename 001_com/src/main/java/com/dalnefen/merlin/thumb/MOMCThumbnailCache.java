package com.dalnefen.merlin.thumb;

import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCConnectionException;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.merlin.core.MOMCServerInfoInterface;
import com.dalnefen.merlin.core.net.MOMCGetApi;
import com.dalnefen.merlin.core.net.MOMCUrlNormalizerApi;
import com.dalnefen.util.MOStringUtilities;
import com.sun.jna.platform.win32.Shell32Util;
import com.sun.jna.platform.win32.ShlObj;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Multi-Merlin Thumbnail cache. Caches are saved on a per-server basis and per-app basis in an OS-specific user cache folder.
 */
public class MOMCThumbnailCache implements MOMCThumbnailLookupInterface {

	public static final String CACHE_DIR_PROP = "com.dalnefen.merlin.thumb.CacheDir";

	private File _cacheDir;
	private MOMCGetApi _getDataProcessor;
    private MOMCServerInfoInterface _serverInfo;
    private String _appName;
	private MOMCUrlNormalizerApi _urlNormalizer;
	private Map<String, MOMCThumbnailCacheZone> _zonesByZoneName;
	
	protected static final String ACTIVE_ZONE = "Active";
	protected static final String INACTIVE_ZONE = "Inactive";
	protected static final String PURGEABLE_ZONE = "Purgeable";
	
	/**
	 * Creates a cache that saves thumbnails for the given server into an app-specific, OS-specific directory inside of the
	 * OS user cache directory.
	 * 
	 * Creates and loads all zones of the cache for the specified server.
	 * 
	 * @param server The metadata about the destination server to which this cache applies.
	 * @param urlNormalizer Converts full URLs to action paths.
	 * @param getDataProcessor Performs concurrent GET requests.
	 */
	public MOMCThumbnailCache(MOMCServerInfoInterface server, MOMCUrlNormalizerApi urlNormalizer, MOMCGetApi getDataProcessor) {
		this(server, urlNormalizer, getDataProcessor, "MX");
	}
	
	/**
	 * Creates a cache that saves thumbnails for the given server into an app-specific, OS-specific directory inside of the
	 * OS user cache directory.
	 * 
	 * Creates and loads all zones of the cache for the specified server.
	 * 
	 * @param server The metadata about the destination server to which this cache applies.
	 * @param urlNormalizer Converts full URLs to action paths.
	 * @param getDataProcessor Performs concurrent GET requests.
	 * @param appName The app name under which the cache is saved.
	 */
	public MOMCThumbnailCache(MOMCServerInfoInterface server, MOMCUrlNormalizerApi urlNormalizer, MOMCGetApi getDataProcessor, String appName) {
		_serverInfo = server;
		_getDataProcessor = getDataProcessor;
		_urlNormalizer = urlNormalizer;
		_appName = appName;
		// Create the cache dir under the server
		_cacheDir = createCacheDir();
		// Load the zones
		_zonesByZoneName = loadZones(null /* zonesByZoneNameMap */ );
		// Rotate the zones
		purgeZones(_zonesByZoneName);
	}

	@Override
	public boolean isThumbnailReady(MOMCRecordInterface record, int bitflags, int revcount, String rawPath) {
		// Reads only the Active zone; entries in the Inactive zone count as not ready.
		MOMCThumbnailCacheZone zone = getActiveZone();
		return (zone.getCacheEntry(record.identifier(), bitflags, revcount, rawPath) != null);
	}
	
	@Override
	public URL getThumbnailUrl(MOMCRecordInterface record, int bitflags, int revcount, String rawPath) throws MOMCConnectionException, MOMCCanceledException {
		// Ensure that the particular URL is present and currently updated.
		MOMCThumbnailCacheZone zone = getActiveZone();
		long cimageid = record.identifier();
		MOMCThumbnailCacheEntry entry = zone.getCacheEntry(cimageid, bitflags, revcount, rawPath);
		if (entry == null) {
			// Downloads only on a miss in the Active zone; the purge check that follows never
			// fires while shouldPurge returns false.
			entry = zone.downloadCacheEntry(cimageid, bitflags, revcount, rawPath);
			// Now determine whether we should purge
			if (shouldPurge()) {
				purgeZones(getZonesByNameMap());
			}
		}
		try {
			return getThumbUrlForEntry(zone.getZoneDirectory(), entry);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			// A malformed file URL is reported to callers as a connection failure.
			throw new MOMCConnectionException(e.getMessage());
		}
	}

	protected File createCacheDir() {
		// A relative path that is appended under the chosen root below, which gives
		// DalneFen/Merlin/Cache/<appName>.
		File cacheSubdir = new File(new File(new File(new File("DalneFen"), "Merlin"), "Cache"), _appName);
		File cacheRoot = null;

		// 1. Check and see if an explicitly configured cache root has been configured (via system property)
		String cacheDirPropVal = System.getProperty(CACHE_DIR_PROP);
		// The system property, if set, takes priority over the OS default location; mkdirs failure
		// is not checked here.
		if (cacheDirPropVal != null) {
			cacheRoot = new File(cacheDirPropVal);
			if (!cacheRoot.exists()) {
				cacheRoot.mkdirs();
			}
		}
		
		// 2. If not, then use an appropriate root cache location based on the executing OS
		if (cacheRoot == null) {
			String baseName = System.getenv("APPDATA");
			// The presence of APPDATA is what picks the Windows branch; any other OS falls through
			// to the ~/Library/Caches layout.
			if (baseName != null) {
				// Running Windows
				String appDataFolderPath = Shell32Util.getFolderPath(ShlObj.CSIDL_LOCAL_APPDATA);
				cacheRoot = new File(appDataFolderPath);
			} else {
				// Running OS X
				String userDir = System.getProperty("user.home");
				if (userDir == null) {
					throw new AssertionError("The 'user.home' system property cannot be null.");
				}
				File homeDir = new File(userDir);
				cacheRoot = new File(new File(homeDir, "Library"), "Caches");
			}
		}
		
		// Now we have the base cache directory. Add the cache sub-structure
		// The structure is:
		// base/DalneFen/Merlin/Cache/
		//        +---<appname>/
		//              +---<destination host>_<destination port>/
		//                       +---(zone 1)
		//                       +---(zone 2)
		File cacheDir = new File(cacheRoot, cacheSubdir.toString());
		cacheDir = new File(cacheDir, getServerSubdirectoryName());
		if (!cacheDir.exists()) {
			if (!cacheDir.mkdirs()) {
				// A null cache dir is returned when the directory cannot be created, so the zone
				// paths built from it become relative to the working directory.
				cacheDir = null;
			}
		}
		return cacheDir;
	}
	
	protected boolean deleteTree(File f) {
		// Returns true on success; false otherwise
		if (f == null) {
			return false;
		}
		File [] children = f.listFiles();
		if (children != null) {
			for(File file : children) {
				if (!deleteTree(file))
					return false;
			}
		}
		// Children are deleted depth-first because File.delete fails on a non-empty directory; the
		// first failure stops the walk and returns false.
		return f.delete();
	}

	protected MOMCThumbnailCacheZone getActiveZone() {
		Map<String, MOMCThumbnailCacheZone> zonesByNameMap = getZonesByNameMap();
		MOMCThumbnailCacheZone zone;
		// Reads are locked on the same map that purgeZones and loadZones lock, so a lookup never
		// sees a half-rebuilt map.
		synchronized (zonesByNameMap) {
			zone = zonesByNameMap.get(ACTIVE_ZONE);
		}
		return zone;
	}
	
	protected File getCacheDir() {
		return _cacheDir;
	}

	protected String getServerSubdirectoryName() {
		MOMCServerInfoInterface server = _serverInfo;
		// The network address is made filename-safe and the port appended, so each host and port
		// pair gets its own directory.
		String serverId = MOStringUtilities.createValidFilenameFromString(server.networkAddress());
		serverId += "_" + server.httpPort();
		return serverId;
	}

	protected URL getThumbUrlForEntry(File zoneDir, MOMCThumbnailCacheEntry entry) throws MalformedURLException {
		if (entry == null) {
			return null;
		}
		File thumbFile = new File(zoneDir, entry.getThumbSubpath().toString());
		return thumbFile.toURI().toURL();
	}
	
	protected Map<String, MOMCThumbnailCacheZone> loadZones(Map<String, MOMCThumbnailCacheZone> zonesByZoneNameMap) {
		if (zonesByZoneNameMap == null) {
			zonesByZoneNameMap = new HashMap<String, MOMCThumbnailCacheZone>(3);
		}
		synchronized (zonesByZoneNameMap) {
			File cacheDir = getCacheDir();
			// Zones are built from last to first so that each one can be handed its successor:
			// Active goes to Inactive, which goes to Purgeable, which goes nowhere.
			MOMCThumbnailCacheZone purgeableZone = new MOMCThumbnailCacheZone(_urlNormalizer, _getDataProcessor, null /* no next zone */, new File(cacheDir, PURGEABLE_ZONE));
			MOMCThumbnailCacheZone inactiveZone = new MOMCThumbnailCacheZone(_urlNormalizer, _getDataProcessor, purgeableZone, new File(cacheDir, INACTIVE_ZONE));
			MOMCThumbnailCacheZone activeZone = new MOMCThumbnailCacheZone(_urlNormalizer, _getDataProcessor, inactiveZone, new File(cacheDir, ACTIVE_ZONE));
			// Map the zones to their names
			zonesByZoneNameMap.put(PURGEABLE_ZONE, purgeableZone);
			zonesByZoneNameMap.put(INACTIVE_ZONE, inactiveZone);
			zonesByZoneNameMap.put(ACTIVE_ZONE, activeZone);
		}
		return zonesByZoneNameMap;
	}
	
	protected void purgeZones(Map<String, MOMCThumbnailCacheZone> zonesByZoneName) {
		synchronized (zonesByZoneName) {
			// 1. Delete the Purgeable zone
			MOMCThumbnailCacheZone purgeableZone = zonesByZoneName.get(PURGEABLE_ZONE);
			MOMCThumbnailCacheZone inactiveZone = zonesByZoneName.get(INACTIVE_ZONE);
			MOMCThumbnailCacheZone activeZone = zonesByZoneName.get(ACTIVE_ZONE);
			// The rotation runs only in this order: delete Purgeable, rename Inactive to
			// Purgeable, then rename Active to Inactive. Each step depends on the previous one
			// succeeding, so a failure leaves the later directories untouched.
			if (this.deleteTree(purgeableZone.getZoneDirectory())) {
				// 2. Rename the Inactive zone to be Purgeable
				File cacheDir = this.getCacheDir();
				File priorInactiveDir = inactiveZone.getZoneDirectory();
				if (priorInactiveDir.renameTo(new File(cacheDir, PURGEABLE_ZONE))) {
					// 3. Rename the Active zone to be Inactive
					File priorActiveDir = activeZone.getZoneDirectory();
					// This rename's result is not checked. The zones are reloaded afterwards, so
					// Active points at a fresh, empty directory path.
					priorActiveDir.renameTo(new File(cacheDir, INACTIVE_ZONE));
					
					// 4. Load the new zones
					this.loadZones(zonesByZoneName);
				}
			}
		}
	}
	
	/**
	 * Always false, so purging happens only once, at construction.
	 */
	protected boolean shouldPurge() {
		// The strategy for when to purge should be held by this method. Purging on demand is currently disabled.
		return false;
	}
	
	private Map<String, MOMCThumbnailCacheZone> getZonesByNameMap() {
		return this._zonesByZoneName;
	}

}
