/*
 * Stores one thumbnail's identity (cimageid, bitflags, revcount and rawpath) as string Properties,
 * either built from arguments or loaded and validated from a metadata file under a zone directory.
 * The thumbnail and metadata subpaths are derived lazily from rawpath and resolved against
 * whichever zone directory is passed to save or delete. equals and hashCode match the numbers
 * exactly and rawpath ignoring case.
 */
package com.dalnefen.merlin.thumb;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.Properties;

/**
 * Represents metadata about a single thumbnail in the cache.
 */
class MOMCThumbnailCacheEntry {
	
	/**
	 * All four fields are kept as strings, so the getters parse them again on every call.
	 */
	private Properties _properties;
	private File _thumbSubpath;
	/**
	 * Set directly when the entry is loaded from disk; otherwise derived from the thumb subpath on
	 * first request.
	 */
	private File _metadataSubpath;
	
	protected static final String METADATA_EXTENSION = "_md";
	
	/**
	 * Loads a cache entry from disk
	 */
	public MOMCThumbnailCacheEntry(File zoneDir, File metadataSubpath) throws IOException {
		// Kept as given, so getMetadataSubpath returns the loaded file's own path rather than
		// deriving one.
		_metadataSubpath = metadataSubpath;
		// Construct from metadata on disk
		Properties props = new Properties();
		File mdFullPath = new File(zoneDir, metadataSubpath.toString());
		// A missing file is reported as IOException, the same type as a parse failure, so callers
		// can handle both alike.
		if (!mdFullPath.exists()) {
			throw new IOException("Could not load metadata from " + mdFullPath);
		}
		// Read the data from the file into memory
		InputStream propStream = new FileInputStream(mdFullPath);
		// The parsed values are discarded; the parses only prove that each field exists and is
		// numeric, so the getters later succeed.
		try {
			// Load the properties
			props.load(propStream);
			
			// Verify that the required properties are present
			parseLong(props.getProperty("cimageid"));
			parseInt(props.getProperty("bitflags"));
			parseInt(props.getProperty("revcount"));
			if (props.getProperty("rawpath") == null) {
				throw new ParseException("The rawpath property is missing.", 0);
			}
			_properties = props;
		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
			// An invalid metadata file is removed so it is not loaded again, and the failure
			// surfaces as IOException.
			mdFullPath.delete();
			throw new IOException("Could not parse the metadata file: " + mdFullPath);
		} catch (ParseException pe) {
			pe.printStackTrace();
			mdFullPath.delete();
			throw new IOException("Could not parse the metadata file: " + mdFullPath);
		} finally {
			propStream.close();
		}
	}
	
	/**
	 * Properties rejects null values, so rawpath must be non-null here.
	 */
	public MOMCThumbnailCacheEntry(long cimageid, int bitflags, int revcount, String rawpath) {
		_properties = new Properties();
		_properties.put("cimageid", new Long(cimageid).toString());
		_properties.put("bitflags", new Integer(bitflags).toString());
		_properties.put("revcount", new Integer(revcount).toString());
		_properties.put("rawpath", rawpath);
	}

	public long getCimageid() {
		try {
			return parseLong(_properties.get("cimageid"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// -1 stands for a missing or unparsable value, and cannot be told apart from a stored -1.
		return -1;
	}

	public int getBitFlags() {
		try {
			return parseInt(_properties.get("bitflags"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	public int getRevcount() {
		try {
			return parseInt(_properties.get("revcount"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	public String getRawPath() {
		return (String)_properties.get("rawpath");
	}
	
	public synchronized File getThumbSubpath() {
		if (_thumbSubpath == null) {
			_thumbSubpath = MOMCThumbnailUtils.createSubpathFromRawPath(getRawPath());
		}
		return _thumbSubpath;
	}
	
	public synchronized File getMetadataSubpath() {
		if (_metadataSubpath == null) {
			_metadataSubpath = createMetadataSubpathFromThumbSubpath(getThumbSubpath());
		}
		return _metadataSubpath;
	}
	
	public synchronized void save(File zoneDir) throws IOException {
		// Writes only the metadata; the thumbnail file is not touched here.
		File mdFullPath = new File(zoneDir, getMetadataSubpath().toString());
		OutputStream outStream = new BufferedOutputStream(new FileOutputStream(mdFullPath));
		try {
			_properties.store(outStream, "");
		} finally {
			outStream.close();
		}
	}
	
	/**
	 * The results of File.delete are ignored, so a missing or locked file fails silently.
	 */
	public synchronized void delete(File zoneDir) {
		// Delete the thumbnail first
		new File(zoneDir, getThumbSubpath().toString()).delete();
		// Delete the metadata next
		new File(zoneDir, getMetadataSubpath().toString()).delete();
	}
	
	/**
	 * The cast keeps only the low 32 bits of cimageid. Example: cimageid 5, bitflags 3 and
	 * revcount 1 give 5^3^1 = 7, which is then XORed with the path hash.
	 */
	public int hashCode() {
		// Use a methodology that uses the XOR of the hash codes of the constituent parts
		// [ Cimageid ] + [ BitFlags ] + [ Revcount ] + [ RawPath ]
		return (int)getCimageid() ^ getBitFlags() ^ getRevcount() ^ caseInsensitiveHash(getRawPath());
	}
	
	private static int caseInsensitiveHash(String s) {
		int h = 0;
		for (int i = 0; i < s.length(); i++) {
			// Folding each char through upper case and then lower case makes paths that
			// equalsIgnoreCase treats as equal hash alike. For example, "Ab" and "aB" both give
			// 31*97+98 = 3105.
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
		}
		return h;
	}
	
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		
		if (!(other instanceof MOMCThumbnailCacheEntry)) {
			return false;
		}
		
		MOMCThumbnailCacheEntry otherEntry = (MOMCThumbnailCacheEntry) other; 
		// Check the basics (cimageid, bitflags, and revcount)
		if ((otherEntry.getCimageid() != getCimageid()) || (otherEntry.getBitFlags() != getBitFlags()) || (otherEntry.getRevcount() != getRevcount())) {
			return false;
		}
		
		// Check the rawpath (special case to handle nulls)
		String rawPath = getRawPath();
		String otherPath = otherEntry.getRawPath();
		// Two null paths match. A null path never matches a non-null one, because the else branch
		// needs rawPath to be non-null.
		if (rawPath == null && otherPath == null) {
			return true;
		} else if ((rawPath != null) && (rawPath.equalsIgnoreCase(otherPath))) {
			return true;
		}
		
		return false;
	}
	
	protected static File createMetadataSubpathFromThumbSubpath(File thumbPath) {
		if (thumbPath != null) {
			String path = thumbPath.toString();
			// Example: x/photo.jpg becomes x/photo._md, because everything after the last dot is
			// replaced by a dot plus METADATA_EXTENSION.
			int dotIdx = path.lastIndexOf('.');
			if (dotIdx >= 0) {
				path = path.substring(0, dotIdx);
			}
			// else The thumb path is missing a dot (appears invalid). Still, create a valid path from the rest
			return new File(path + "." + METADATA_EXTENSION);
		} else {
			return null;
		}
	}
	
	private long parseLong(Object strValue) throws ParseException, NumberFormatException {
		// Turns a missing property into ParseException, so the loading constructor's catch deletes
		// the file.
		if (strValue == null) {
			throw new ParseException("Could not parse a null value.", 0);
		}
		return Long.parseLong(strValue.toString());
	}
	
	private int parseInt(Object strValue) throws ParseException, NumberFormatException {
		if (strValue == null) {
			throw new ParseException("Could not parse a null value.", 0);
		}
		return Integer.parseInt(strValue.toString());
	}
}
