/*
 * Loads classes and resources from the jar files named by an ordered list of search paths, and
 * looks inside those jars before asking the parent loader. A search path gives every .jar file
 * directly inside a directory, or the path itself when it is a jar. Each jar is opened as a
 * JarResource, and jars stored under "lib" inside it are read into memory and searched
 * recursively. Defined classes and resource URLs are cached in maps guarded by one lock.
 * setSearchPaths drops every cache, so the jar list, the open jars and the lookups are rebuilt
 * lazily on next use.
 */
package com.dalnefen.merlin.client.kernel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;

public class MOMCClassLoader extends ClassLoader {

  /**
   * Entry-name prefix used to find embedded jars; it is matched with startsWith and no trailing
   * slash, so "lib/a.jar" and "library/b.jar" both qualify.
   */
  public static final String EMBEDDED_LIB_PATH = "lib";

  /*
   * Construction Methods.
   */

  public MOMCClassLoader() {
    // The parent is the loader that loaded this class. Null search paths leave the jar list empty,
    // so every lookup falls through to the parent until setSearchPaths is called.
    super(MOMCClassLoader.class.getClassLoader());

    _init(null);
  }

  public MOMCClassLoader(ClassLoader parent) {
    super(parent);

    _init(null);
  }

  /**
   * Search paths are used in array order, and the first jar that holds a name wins.
   */
  public MOMCClassLoader(File[] searchPaths) {
    super(MOMCClassLoader.class.getClassLoader());

    _init(searchPaths);
  }

  /*
   * Properties
   */

  public File[] getSearchPaths() {
    synchronized (_searchPathsLock) {
      // Returns the array as stored, not a copy; the jar list built from it is not rebuilt until
      // setSearchPaths is called again.
      return _searchPaths;
    }
  }

  /**
   * Clearing the derived fields makes the jar list, the open jars and the lookups rebuild from the
   * new paths on next use. Classes this loader already defined stay known to findLoadedClass,
   * which loadClass checks first.
   */
  public void setSearchPaths(File[] orderedSearchPaths) {
    synchronized (_searchPathsLock) {
      _searchPaths = orderedSearchPaths;
      _loadFromJarFiles = null;
      _jarResourcesToSearch = null;
      if (_jarContentsByFile != null) {
        _jarContentsByFile.clear();
        _jarContentsByFile = null;
      }
      _classesByName.clear();
      _resourcesByName.clear();
    }
  }

  public File[] getJarFilesToSearch() {
    synchronized (_searchPathsLock) {
      // Built once per set of search paths; a null or empty path array gives an empty array, not
      // null.
      if (_loadFromJarFiles == null) {
        LinkedList list = new LinkedList();
        if ((_searchPaths != null) && (_searchPaths.length > 0)) {
          for (int i = 0; i < _searchPaths.length; i++) {
            list.addAll(findJarsForPath(_searchPaths[i]));
          }
        }
        _loadFromJarFiles = (File[]) list.toArray(new File[list.size()]);
      }
      return _loadFromJarFiles;
    }
  }

  /*
   * Resource lookup, falling back to the parent loader.
   */

  @Override
  public URL getResource(String name) {
    // "/a/b.txt" becomes "a/b.txt" before the jar lookup, and the parent also receives the
    // stripped name.
    name = fixResourcePath(name);
    URL retVal = findResource(name);

    if (retVal == null) {
      ClassLoader parent = this.getParent();
      if (parent != null) {
        retVal = parent.getResource(name);
      } else {
        retVal = getSystemClassLoader().getResource(name);
      }
    }

    return retVal;
  }

  @Override
  public Enumeration getResources(String name) throws IOException {
    name = fixResourcePath(name);
    Enumeration retVal = findResources(name);

    // The matches from findResources come first, followed by those of the other jars and then
    // those of the parent loader.
    if (retVal != null) {
      LinkedList urls = new LinkedList(Collections.list(retVal));
      // Directory entries are skipped there, and a URL whose string is already in the list is not
      // added again, so the match from findResources is not repeated.
      _addResourceUrlsFromJars(name, getJarResourcesToSearch(), urls);
      ClassLoader parent = this.getParent();
      if (parent != null) {
        urls.addAll(Collections.list(parent.getResources(name)));
      } else {
        urls.addAll(Collections.list(getSystemClassLoader().getResources(name)));
      }
      retVal = Collections.enumeration(urls);
    }

    return retVal;
  }

  /*
   * Resource Management.
   */

  protected static class ResourceLocation {
    private String _resourcePath;
    /**
     * The JarResource holding the entry, which may be a jar embedded in a search-path jar;
     * _jarFile is that resource's URL string, used to build jar: URLs.
     */
    private JarResource _jar;
    private JarEntry _jarEntry;
    private String _jarFile;

    public ResourceLocation(String resourcePath, JarEntry jarEntry, JarResource jar, String jarFilePath) {
      _resourcePath = resourcePath;
      _jar = jar;
      _jarEntry = jarEntry;
      _jarFile = jarFilePath;
    }

    public String resourcePath() {
      return _resourcePath;
    }

    public JarEntry jarEntry() {
      return _jarEntry;
    }

    public JarResource jar() {
      return _jar;
    }

    public String jarFile() {
      return _jarFile;
    }
  }

  /*
   * Utility Methods.
   */

  protected ResourceLocation findJarEntryForResource(String resourcePath) {
    return _findResourceInJars(resourcePath, getJarResourcesToSearch());
  }

  /**
   * Only files directly in a directory are listed, not subdirectories. The .jar test ignores case,
   * so "A.JAR" counts. A null path, a missing path or a non-jar file yields an empty collection.
   */
  protected Collection findJarsForPath(File path) {
    LinkedList retVal = new LinkedList();

    if (path != null) {
      if (path.isDirectory()) {
        File[] jarFiles = path.listFiles(_JAR_FILENAME_FILTER);
        for (int i = 0; i < jarFiles.length; i++) {
          retVal.add(jarFiles[i]);
        }
      } else {
        if (path.exists() && path.getName().toLowerCase().endsWith(".jar")) {
          retVal.add(path);
        }
      }
    }

    return retVal;
  }

  protected String fixResourcePath(String resourcePath) {
    // Fix the resource path to remove any leading slashes.
    if (resourcePath.length() > 0 && resourcePath.charAt(0) == '/') {
      // Only the first slash is removed, so "//x" becomes "/x"; an empty string is returned
      // unchanged.
      return resourcePath.substring(1);
    }
    return resourcePath;
  }

  protected Class getClassForName(String name) {
    synchronized (_searchPathsLock) {
      return (Class)_classesByName.get(name);
    }
  }

  /**
   * Returns null when the file is not among the search-path jars or could not be opened.
   */
  protected JarResource getJarFileContentsForFile(File jarFileObj) {
    JarResource retVal = null;

    synchronized (_searchPathsLock) {
      // Every jar in the search paths is opened on first use. A jar that fails to open is left
      // out of the map.
      if (_jarContentsByFile == null) {
        File[] files = getJarFilesToSearch();
        try {
          _jarContentsByFile = _createJarContentsMap(files);
        } catch (IOException ioe) {
          ioe.printStackTrace();
        }
      }

      if (_jarContentsByFile != null) {
        retVal = (JarResource) _jarContentsByFile.get(jarFileObj);
      }
    }

    return retVal;
  }

  /**
   * The result is parallel to getJarFilesToSearch. Slots of jars that failed to open stay null,
   * and _findResourceInJars and _addResourceUrlsFromJars skip them. This method holds the loader's
   * own monitor, and the methods it calls also take _searchPathsLock.
   */
  protected synchronized JarResource[] getJarResourcesToSearch() {
    if (_jarResourcesToSearch == null) {
      File[] files = getJarFilesToSearch();

      _jarResourcesToSearch = new JarResource[files.length];
      for (int i = 0; i < files.length; i++) {
        _jarResourcesToSearch[i] = getJarFileContentsForFile(files[i]);
      }
    }
    return _jarResourcesToSearch;
  }

  protected Object getResourceObjectForName(String name) {
    synchronized (_searchPathsLock) {
      return _resourcesByName.get(name);
    }
  }

  protected void storeClassForName(Class classObj, String name) {
    synchronized (_searchPathsLock) {
      _classesByName.put(name, classObj);
    }
  }

  protected void storeResourceObjectForName(Object rObj, String name) {
    synchronized (_searchPathsLock) {
      _resourcesByName.put(name, rObj);
    }
  }

  /*
   * Overridden Methods.
   */

  @Override
  protected Class findClass(String name) throws ClassNotFoundException {
    // Consults only the cache that loadClass fills and never reads a jar, so a class not yet
    // loaded through loadClass raises ClassNotFoundException here.
    Class retVal = getClassForName(name);

    if (retVal == null) {
      throw new ClassNotFoundException("Could not load the class: " + name);
    }

    return retVal;
  }

  @Override
  protected synchronized URL findResource(String name) {
    URL retVal = null;
    Object rObj = getResourceObjectForName(name);

    // Anything other than a cached URL, including an empty cache slot, triggers a jar search.
    if (!URL.class.isInstance(rObj)) {
      ResourceLocation rLoc = findJarEntryForResource(name);

      if (rLoc != null) {
        JarEntry entry = rLoc.jarEntry();

        // A directory entry produces no URL, so getResource goes on to the parent for it.
        if (!entry.isDirectory()) {
          try {
            retVal = _createJarURL(rLoc.jarFile(), name);
            // Caching the URL lets later findResource and findResources calls skip the jar search.
            storeResourceObjectForName(retVal, name);
          } catch (MalformedURLException mue) {
            mue.printStackTrace();
          }
        }
      }

    } else {
      retVal = (URL)rObj;
    }

    return retVal;
  }

  @Override
  protected synchronized Enumeration findResources(String name) throws IOException {
    Enumeration retVal = null;
    Object rObj = getResourceObjectForName(name);

    // This class stores only URLs in the resource cache, so a name found before takes the URL
    // branch just below.
    if (!Enumeration.class.isInstance(rObj)) {
      if (URL.class.isInstance(rObj)) {

        // Nothing to do. Return the URL enumeration.
        retVal = new _UrlEnumeration(new URL[] { (URL)rObj });

      } else {
        ResourceLocation rLoc = findJarEntryForResource(name);

        // Create the Enumeration if a resource has been found.
        if (rLoc != null) {
          try {
            LinkedList rList = new LinkedList();

            // Is this resource actually a directory?
            if (rLoc.jarEntry().isDirectory()) {
              String dirName = rLoc.jarEntry().getName();
              Enumeration entries = rLoc.jar().entries();

              // Loop through each of the resources looking for resources within
              // this directory.
              while (entries.hasMoreElements()) {
                JarEntry entry = (JarEntry)entries.nextElement();
                String entryName = entry.getName();
                // Prefix match on the full entry name. For "img/" it yields "img/" itself,
                // "img/a.png" and "img/sub/b.png", taken from the one jar that held the directory.
                // The list is not cached, so each call repeats the scan.
                if (entryName.startsWith(dirName)) {
                  URL urlObj = _createJarURL(rLoc.jarFile(), entryName);
                  rList.add(urlObj);
                }
              }

              // Create the enumeration from the resource locations.
              retVal = new _UrlEnumeration((URL[])rList.toArray(new URL[rList.size()]));

            } else {
              URL urlObj = _createJarURL(rLoc.jarFile(), name);
              rList.add(urlObj);
              // Cached as a single URL, so the next call for this name takes the URL branch above.
              storeResourceObjectForName(urlObj, name);
              retVal = new _UrlEnumeration((URL[])rList.toArray(new URL[rList.size()]));
            }

          } catch (MalformedURLException mue) {
            mue.printStackTrace();
          }
         }
      }
    } else {
      retVal = (Enumeration)rObj;
    }

    if (retVal == null) {
      // An empty enumeration is returned instead of null. getResources adds the matches of the
      // other jars and of the parent loader to it.
      retVal = new _ResourceEnumeration(null, new JarEntry[0]);
    }

    return retVal;
  }

  @Override
  protected synchronized Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
    Class retVal = null;

    // Check if the class has already been loaded.
    retVal = findLoadedClass(name);

    // Load the class if necessary.
    if (retVal == null) {
      // Classes this loader defined earlier are also kept in _classesByName.
      retVal = getClassForName(name);

      if (retVal == null) {
        // "com.x.Outer$Inner" is looked up as "com/x/Outer$Inner.class" in each jar in search
        // order, embedded jars included.
        ResourceLocation rLoc = findJarEntryForResource(_convertToClassFilePath(name));
        if (rLoc != null) {
          JarEntry entry = rLoc.jarEntry();

          if (!entry.isDirectory()) {
            try {
              // Get the class data as a byte array.
              byte[] classData = _loadClassData(rLoc.jar().getInputStream(entry));
              // The class is defined by this loader before the parent is asked, so a class present
              // in a search jar shadows the parent's copy.
              retVal = defineClass(name, classData, 0, classData.length);
              if (retVal == null) throw new ClassFormatError();

              storeClassForName(retVal, name);

            } catch (IOException ioe) {
              // A read failure is only printed; retVal stays null and the parent is asked instead.
              ioe.printStackTrace();
            }
          }
        }
      }

      if (retVal == null) {
        ClassLoader parent = this.getParent();
        if (parent != null) {
          // The parent's loadClass throws ClassNotFoundException itself when it cannot find the
          // name, and that exception reaches the caller.
          retVal = parent.loadClass(name);
        } else {
          retVal = getSystemClassLoader().loadClass(name);
        }
      }
    }

    if (retVal != null) {
      // Resolution applies on every path, including classes returned by the parent.
      if (resolve) resolveClass(retVal);

      return retVal;
    }

    throw new ClassNotFoundException("Could not load the class: " + name);
  }

  /*
   * Subclasses.
   */

  /** Filter used to generate file lists of JAR files from directories. */
  private static final FilenameFilter _JAR_FILENAME_FILTER = new FilenameFilter() {
    public boolean accept(File dir, String name) {
      return name.toLowerCase().endsWith(".jar");
    }
  };

  /**
   * Wraps one jar, either as a JarFile on disk or as a JarInputStream whose entries are read fully
   * into memory at construction. Any other source leaves both unset, so entries, getInputStream
   * and getJarEntry return null. _path is the jar's URL string and is the base of the jar: URLs
   * for its entries.
   */
  protected static class JarResource {

    private static final JarResource[] EMPTY_RESOURCE_ARRAY = new JarResource[0];

    public JarResource(Object jarSource, String fileUrl) throws IOException {
      _jarSource = jarSource;
      _path = fileUrl;

      if (jarSource instanceof JarFile) {
        _jarFile = (JarFile)jarSource;
      } else if (jarSource instanceof JarInputStream) {
        _jarStream = (JarInputStream)jarSource;
        // The stream is consumed here: every entry's bytes are copied into _jarStreamEntries, and
        // later reads come from those copies.
        _jarStreamEntries = _loadJarEntriesFromStream(_jarStream);
      }
    }

    public Object getJarSource() {
      return _jarSource;
    }

    /**
     * Loaded on the first call and cached. An I/O error is printed and cached as an empty array,
     * so it is not retried.
     */
    public JarResource[] getEmbeddedJars() {
      if (_embeddedJars == null) {
        try {
          _embeddedJars = _loadEmbeddedJars();
        } catch (IOException ioe) {
          ioe.printStackTrace();
          _embeddedJars = new JarResource[0];
        }
      }
      return _embeddedJars;
    }

    public Enumeration entries() {
      if (_jarFile != null) {
        return _jarFile.entries();
      } else if (_jarStreamEntries != null) {
        // Entries of an in-memory jar come in HashMap key order, not the order they had in the
        // jar.
        return new _JarEntryEnumeration(_jarStreamEntries);
      }
      return null;
    }

    public InputStream getInputStream(JarEntry entry) throws IOException {
      if (_jarFile != null) {
        return _jarFile.getInputStream(entry);
      } else if (_jarStreamEntries != null) {
        // Lookup is by entry name, so any JarEntry with a matching name works; a name not in the
        // jar gives null.
        _JarEntryInfo entryInfo = (_JarEntryInfo)_jarStreamEntries.get(entry.getName());
        if (entryInfo != null) {
          return entryInfo.getInputStream();
        }
      }
      return null;
    }

    public JarEntry getJarEntry(String path) {
      if (_jarFile != null) {
        return _jarFile.getJarEntry(path);
      } else if (_jarStreamEntries != null) {
        _JarEntryInfo entryInfo = (_JarEntryInfo)_jarStreamEntries.get(path);
        if (entryInfo != null) {
          return entryInfo.getJarEntry();
        }
        return null;
      }
      return null;
    }

    public String getFileUrl() {
      return _path;
    }

    /*
     * JAR Stream Support
     */

    private static class _JarEntryInfo {

      private JarEntry _entry;
      private byte[] _data;

      public _JarEntryInfo(JarEntry entryAttrs, byte[] entryData) {
        _entry = entryAttrs;
        _data = entryData;
      }

      public JarEntry getJarEntry() {
        return _entry;
      }

      public InputStream getInputStream() {
        // Each call wraps the same bytes in a new stream, so an entry can be read any number of
        // times.
        return new ByteArrayInputStream(_data);
      }

    }

    private static class _JarEntryEnumeration implements Enumeration {

      public _JarEntryEnumeration(HashMap entriesByName) {
        _entriesByName = entriesByName;
        _iter = entriesByName.keySet().iterator();
      }

      public boolean hasMoreElements() {
        return _iter.hasNext();
      }

      public Object nextElement() {
        JarEntry retVal = null;
        // The map is filled only with non-null values, so each key yields a JarEntry.
        _JarEntryInfo entryInfo = (_JarEntryInfo)_entriesByName.get(_iter.next());
        if (entryInfo != null) {
          retVal = entryInfo.getJarEntry();
        }
        return retVal;
      }

      private HashMap _entriesByName;
      private Iterator _iter;
    }

    /*
     * Private methods.
     */

    private String _createFileUrlForEntry(JarEntry entry) {
      // Example: base "file:/opt/app/a.jar" and entry "lib/b.jar" give
      // "file:/opt/app/a.jar!/lib/b.jar", which becomes the embedded jar's own base URL.
      String fileUrl = _appendJarSeparatorToUrlString(this.getFileUrl());
      return fileUrl + entry.getName();
    }

    private JarResource[] _loadEmbeddedJars() throws IOException {
      ArrayList list = null;
      Enumeration entries = entries();
      while (entries.hasMoreElements()) {
        JarEntry entry = (JarEntry)entries.nextElement();
        String name = entry.getName();
        // The extension check here is case-sensitive, unlike _JAR_FILENAME_FILTER. Jars nested
        // inside these are reached when _findResourceInJars asks each embedded jar for its own
        // embedded jars.
        if (name.startsWith(EMBEDDED_LIB_PATH) && !entry.isDirectory() && name.endsWith(".jar")) {
          if (list == null) {
            list = new ArrayList(10);
          }
          // Each embedded jar is read wholly into memory by the JarResource constructor.
          list.add(new JarResource(new JarInputStream(getInputStream(entry)), _createFileUrlForEntry(entry)));
        }
      }

      if (list != null) {
        return (JarResource[])list.toArray(new JarResource[list.size()]);
      }

      return EMPTY_RESOURCE_ARRAY;
    }

    private HashMap _loadJarEntriesFromStream(JarInputStream stream) throws IOException {

      // Create the Map that will contain the entries from the Stream.
      HashMap retVal = new HashMap();

      // Loop through each of the Entries in the stream and store them into the
      // Map.
      JarEntry entry;
      do {
        // getNextJarEntry returns null at the end of the stream, which ends the loop.
        entry = stream.getNextJarEntry();
        if (entry != null) {
          _JarEntryInfo entryInfo = _loadJarEntryInfo(stream, entry);
          if (entryInfo != null) {
            retVal.put(entry.getName(), entryInfo);
          }
        }
      } while (entry != null);

      return retVal;
    }

    private _JarEntryInfo _loadJarEntryInfo(JarInputStream stream, JarEntry entry) throws IOException {

      if ((stream != null) && (entry != null)) {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream(2048);
        byte[] buffer = new byte[1024];

        // Load all the data from the current stream.
        int count;
        do {
          // read returns -1 at the end of the current entry, not of the whole stream, so this
          // copies just one entry's bytes; a count of 0 keeps the loop going.
          count = stream.read(buffer);
          if (count > 0) {
            outStream.write(buffer, 0, count);
          }
        } while (count >= 0);
        buffer = null;
        outStream.close();

        return new _JarEntryInfo(entry, outStream.toByteArray());
      }

      return null;
    }

    private JarFile _jarFile;
    private JarInputStream _jarStream;
    private HashMap _jarStreamEntries;
    private Object _jarSource;
    private JarResource[] _embeddedJars;
    private String _path;
  }

  private static class _ResourceEnumeration implements Enumeration {

    public _ResourceEnumeration(String jarFilePath, JarEntry[] resourceEntries) {
      _jarFile = jarFilePath;
      _resourceEntries = resourceEntries;
    }

    public boolean hasMoreElements() {
      // findResources passes an empty array, so that enumeration has no elements.
      return _index < _resourceEntries.length;
    }

    public Object nextElement() {
      Object retVal = null;

      try {
        // The URL is built on demand; a malformed one is printed and returned as null, and the
        // index still advances.
        retVal = MOMCClassLoader._createJarURL(_jarFile, _resourceEntries[_index].getName());
      } catch (MalformedURLException mue) {
        mue.printStackTrace();
      }

      _index++;

      return retVal;
    }

    private JarEntry[] _resourceEntries;
    private int _index = 0;
    private String _jarFile;

  }

  private static class _UrlEnumeration implements Enumeration {

    public _UrlEnumeration(URL[] urls) {
      _urls = urls;
    }

    public boolean hasMoreElements() {
      return _index < _urls.length;
    }

    public Object nextElement() {
      return _urls[_index++];
    }

    private URL[] _urls;
    private int _index = 0;
  }

  /*
   * Private Methods.
   */

  private static String _appendJarSeparatorToUrlString(String urlStr) {
    // Example: "file:/opt/a.jar" gets "!/", while a string that is empty or starts with '/' gets
    // only "!".
    String separator = ((urlStr.length() > 0) && (urlStr.charAt(0) != '/')) ? "!/" : "!";
    return urlStr + separator;
  }

  private static URL _createJarURL(String jarFile, String resourcePath) throws MalformedURLException {

    jarFile = _appendJarSeparatorToUrlString(jarFile);

    // Construct the True Url.
    String spec = "jar:" + jarFile + resourcePath;

    // Example: "file:/opt/a.jar" and "com/x/r.txt" give "jar:file:/opt/a.jar!/com/x/r.txt". For an
    // embedded jar the base already holds one "!/", which gives
    // "jar:file:/opt/a.jar!/lib/b.jar!/r.txt".
    return new URL(spec);
  }

  private void _init(File[] searchPaths) {
    setSearchPaths(searchPaths);
  }

  private String _convertToClassFilePath(String className) {
    return className.replace('.', '/') + ".class";
  }

  private Map _createJarContentsMap(File[] jarFiles) throws IOException {
    HashMap retVal = new HashMap(jarFiles.length + 1);

    for (int i = 0; i < jarFiles.length; i++) {
      File fileObj = jarFiles[i];
      JarResource jarContents;
      try {
        // The map key is the File from getJarFilesToSearch, and the value's base is that file's
        // file: URL string.
        jarContents = new JarResource(new JarFile(fileObj), fileObj.toURI().toURL().toString());
      } catch (IOException ioe) {
        ioe.printStackTrace();
        continue;
      }

      retVal.put(fileObj, jarContents);
    }

    return retVal;
  }

  private ResourceLocation _findResourceInJars(String resourcePath, JarResource[] jarResources) {
    if ((jarResources == null) || (jarResources.length == 0)) {
      return null;
    }

    ResourceLocation retVal = null;
    // Depth first: a jar's own entries are checked, then its embedded jars recursively, before the
    // next search jar, and the loop stops at the first hit. With jars A and B, a name found only
    // in A's lib/c.jar comes from there even if B holds it too.
    for (int i = 0; (i < jarResources.length) && (retVal == null); i++) {
      JarResource contents = jarResources[i];
      if (contents == null) continue;
      JarEntry entry = contents.getJarEntry(resourcePath);
      if (entry != null) {
        retVal = new ResourceLocation(resourcePath, entry, contents, contents.getFileUrl());
      } else {
        retVal = _findResourceInJars(resourcePath, contents.getEmbeddedJars());
      }
    }

    return retVal;
  }

  private void _addResourceUrlsFromJars(String resourcePath, JarResource[] jarResources, Collection urls) {
    // Unlike _findResourceInJars, this visits every jar and every embedded jar. Each non-directory
    // match is appended after the jar's own entry.
    for (int i = 0; (jarResources != null) && (i < jarResources.length); i++) {
      JarResource contents = jarResources[i];
      if (contents == null) continue;
      JarEntry entry = contents.getJarEntry(resourcePath);
      if ((entry != null) && !entry.isDirectory()) {
        try {
          URL urlObj = _createJarURL(contents.getFileUrl(), resourcePath);
          boolean known = false;
          // The duplicate check compares string forms in a linear scan, so its cost grows with the
          // number of URLs already gathered.
          for (Iterator it = urls.iterator(); it.hasNext() && !known; ) {
            known = String.valueOf(it.next()).equals(urlObj.toString());
          }
          if (!known) urls.add(urlObj);
        } catch (MalformedURLException mue) {
          mue.printStackTrace();
        }
      }
      _addResourceUrlsFromJars(resourcePath, contents.getEmbeddedJars(), urls);
    }
  }

  private byte[] _loadClassData(InputStream is) throws IOException {
    // The buffer is sized from available(), and readFully reads exactly that many bytes; for
    // in-memory entries available() is the full entry length.
    int size = is.available();
    byte[] buff = new byte[size];
    DataInputStream dis = new DataInputStream(is);
    dis.readFully(buff);
    dis.close();
    return buff;
  }

  /*
   * Private members.
   */

  private File[] _searchPaths;
  /**
   * Guards _searchPaths and the class, resource and jar caches. getJarResourcesToSearch,
   * findResource, findResources and loadClass also hold this loader's own monitor.
   */
  private Object _searchPathsLock = new Object();
  /**
   * Maps a binary class name to the Class this loader defined for it.
   */
  private Map _classesByName = new HashMap(32);
  /**
   * Maps a resource path, without its leading slash, to its cached URL.
   */
  private Map _resourcesByName = new HashMap(32);
  /**
   * Maps each search-path jar File to its opened JarResource; it stays null until first use and
   * after each setSearchPaths.
   */
  private Map _jarContentsByFile;
  private File[] _loadFromJarFiles;
  private JarResource[] _jarResourcesToSearch;
}
