package com.dalnefen.merlin.client.kernel;

import com.dalnefen.cli.MOCLIFilePathsCliArgument;
import com.dalnefen.loader.MOClassLoader;
import com.dalnefen.loader.MOJarInfo;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.jar.JarFile;

/**
 * The <tt>MOMCLoadJarPathsCliArgument</tt> class is used to represent the
 * <tt>--load-jar-paths</tt> command line argument to the client
 * application.
 */

/*package*/ class MOMCLoadJarPathsCliArgument 
  extends MOCLIFilePathsCliArgument {
    
    /**
     * The default value used for the --load-jar-paths argument 
     * if one is NOT provided.
     */
    public static final String DEFAULT_VALUE = null;
    
    /**
     * The description of how to use this command line argument.
     */
    public static final String DESCRIPTION = 
      "specifies the locations from which to load the core application " +
      "(to load from multiple directories, separate the path names with " +
      "either a ':' (on unix) or ';' (on windows)).  " +
      "It is possible to substitute java system properties by " +
      "specifying ${propertyname}.";

    /**
     * The long string for this command line argument.  
      */
    public static final String LONG_ARG_NAME = "--load-jar-paths";

    /**
     * The key that should be used in the jar file to get to the class principal class
     * of a jar.  This is really only here for the verifyUpToDateJarsWereLoaded().
     */
    public static final String PRINCIPAL_CLASS_ATTRIBUTE = "Main-Class";

    /**
     * The short string for this command line argument.  
     */
    public static final String SHORT_ARG_NAME = "-j";
    
    // [[[ Public API ]]]
    
    /**
     * Constructs a new instance of the <tt>MOMCLoadJarPathsCliArgument</tt>
     * class.
     */
    public MOMCLoadJarPathsCliArgument() {
      super(
        MOMCLoadJarPathsCliArgument.LONG_ARG_NAME,
        MOMCLoadJarPathsCliArgument.SHORT_ARG_NAME,
        MOMCLoadJarPathsCliArgument.DESCRIPTION,
        MOMCLoadJarPathsCliArgument.DEFAULT_VALUE);
        this._init();
    }

    //[[ PUBLIC API ]]/

    /** 

      Ensures that the latest version of the application is being
      loaded, if the user specified the load jar paths.

    **/
    public boolean confirmLatestVersionOfApplication() {
        boolean retVal = true;
        // Null when the argument was not given, in which case the check passes.
        File filePaths[] = (File[])this.value();
        if (filePaths != null) {
            retVal = this.verifyUpToDateJarsWereLoaded(filePaths);
        }
        return retVal;
    }

    /**

       For each principal class among the given jar files, picks the jar
       with the highest specification version and checks that it is one of
       the search paths of the system class loader.

       Returns true if all those jars were loaded, or if the system class
       loader is not a MOClassLoader.

     */

    public boolean verifyUpToDateJarsWereLoaded(File[] loadFromPaths) {
      boolean retVal = true;

      ClassLoader classLoader = ClassLoader.getSystemClassLoader ();
      if (MOClassLoader.class.isInstance(classLoader)) {

        LinkedList jarList = new LinkedList();

        // first get a list of the jar infos that were specified on the
        // command line.

        for (int i = 0; i < loadFromPaths.length; i++) {
          try {
            File file = loadFromPaths[i];
            // Unreadable or missing jar files are skipped silently and do not fail the check.
            JarFile jar = new JarFile(file);
            jarList.add(new MOJarInfo(jar, MOMCLoadJarPathsCliArgument.PRINCIPAL_CLASS_ATTRIBUTE));
            jar.close();
          }
          catch (IOException e) {}
        }

        // Next build up a map that associates the main class with the
        // MOJarInfo of the highest specification version from the list of
        // the command line args.

        HashMap jarsByClass = new HashMap(jarList.size());
        Iterator iter = jarList.iterator();
        while (iter.hasNext()) {
          MOJarInfo info = (MOJarInfo) iter.next();
          String className = info.principalClass();
          MOJarInfo existingInfo = (MOJarInfo)jarsByClass.get(className);
          // Keeps the jar with the highest specification version for each main class. For example,
          // of versions 1.2 and 1.10 for the same class, the one comparing greater wins.
          if ((existingInfo == null ||
               (existingInfo.specificationVersion().compareTo(info.specificationVersion()) < 0))) {
            jarsByClass.put(className, info);
          }
        }

        // Lastly, confirm that every MOJarInfo in the map was loaded
        // by the class loader.  If any was not, retVal is false.

        iter = jarsByClass.values().iterator();
        // Stops at the first newest jar that is missing from the loader's search paths.
        while (retVal && iter.hasNext()) {
          MOJarInfo info = (MOJarInfo)iter.next();
          retVal = this.confirmJarWasLoaded(info, (MOClassLoader)classLoader);
        }
      }

      return retVal;
    }
    
    public void setValue(Object value) {
        // Raw values are turned into file paths before storing, so value() returns a File array or
        // null.
        super.setValue(this.getFilePathsForValue(value));
    }

    //[[ PROTECTED API ]]/

    /**

      Returns true if the jar that is defined by the provided jar information
      is found to have been loaded by the provided class loader.

    **/

    protected boolean confirmJarWasLoaded(MOJarInfo jarInfo, MOClassLoader classLoader) {
        boolean retVal = false;
        File[] loaderPaths = classLoader.getSearchPaths();
        for (int i = 0; i < loaderPaths.length && (!retVal); i++) {
          File path = loaderPaths[i];
          // Compares file paths exactly, so the same jar reached by a differently written path
          // does not match.
          retVal = path.equals(new File(jarInfo.jar().getName()));
        }
        return retVal;
    }

    //[[ Private API ]]/

    private void _init() {
        this.setValue(MOMCLoadJarPathsCliArgument.DEFAULT_VALUE);
    }

}
