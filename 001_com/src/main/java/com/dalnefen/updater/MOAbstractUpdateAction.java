/*
 * Base for update actions. It holds an application name, a command and an argument array, and
 * supplies the file helpers that subclasses use inside performAction. Argument values are looked
 * up by flag, "${...}" placeholders are replaced, and the resulting path is split into a File that
 * must lie within the per-user cache root, otherwise a SecurityException is thrown. The cache root
 * depends on the host OS. The application's cache, staging and staged directories are all derived
 * from that root.
 */
package com.dalnefen.updater;

import java.io.File;

public abstract class MOAbstractUpdateAction implements MOUpdateActionInterface {
    public MOAbstractUpdateAction(String appName, String command, String[] args)
    {
        _init(appName, command, args);
    }
    
    public String applicationName()
    {
        return _appName;
    }

    public String command()
    {
        return _command;
    }

    public String[] arguments()
    {
        return _args;
    }

    /**
     * On Mac and Windows the root is the home directory plus a host-specific subpath; every other
     * host uses the home directory itself.
     */
    public File getCacheRootDirectory()
    {
        File   retVal = null;
        String homeDirName = System.getProperty("user.home");
        if (isMacHost()) {
            retVal = new File(homeDirName, MAC_APPLICATION_CACHE_DIR);
        } else if (isWindowsHost()) {
            retVal = new File(homeDirName, WINDOWS_APPLICATION_CACHE_DIR);
        } else {
            retVal = new File(homeDirName);
        }
        return retVal;
    }

    public File getApplicationCacheDirectory()
    {
        return new File(getCacheRootDirectory(), applicationName());
    }

    /**
     * Example on a Mac for application App: the cache directory is <root>/App, its parent is the
     * cache root, and this returns <root>/App.staged.
     */
    public File getStagedDirectory()
    {
        File appCacheDir = getApplicationCacheDirectory();
        File parent = appCacheDir.getParentFile();
        return new File(parent, applicationName() + ".staged");
    }

    public File getStagingDirectory()
    {
        File appCacheDir = getApplicationCacheDirectory();
        File parent = appCacheDir.getParentFile();
        return new File(parent, applicationName() + ".staging");
    }

    public boolean isWithinCacheRoot(File fileObj)
    {
        File root = getCacheRootDirectory();
        // Compare normalized path components so ".." segments cannot escape the root
        return fileObj.getAbsoluteFile().toPath().normalize()
            .startsWith(root.getAbsoluteFile().toPath().normalize());
    }

    /**
     * Deletes children before their directory because File.delete refuses a non-empty directory.
     * It continues after a failure and returns true only if every delete, including the root's,
     * succeeded; a missing root makes delete return false.
     */
    public boolean deleteTree(File deleteRoot)
    {
        boolean retVal = true;
        if (deleteRoot.isDirectory()) {
            File[] files = deleteRoot.listFiles();
            for (int i = 0; i < files.length; i ++) {
                boolean result = deleteTree(files[i].getAbsoluteFile());
                retVal = retVal && result;
            }
        }
        boolean didDelete = deleteRoot.delete();
        retVal = retVal && didDelete;
        return retVal;
    }

    /**
     * Returns the element after the first case-insensitive match of argName: for args {"--FILE",
     * "a.zip"} and "--file" it gives "a.zip". A flag that is absent or is the last element yields
     * null.
     */
    public String getValueForArgument(String argName)
    {
        String retVal = null;
        int index = findIndexOfArgument(argName);
        if (index >= 0) {
            String[] args = arguments();
            if (index + 1 < args.length) {
                retVal = args[index + 1];
            }
        }

        return retVal;
    }

    public File resolveFilePath(String pathStr)
    throws SecurityException
    {
        File retVal = null;

        // A null pathStr, such as one from a missing argument, throws NullPointerException inside
        // the substitution.
        String resolved = performPropertySubstitution(pathStr);
        // Splitting on "/" and rebuilding with File lets paths use forward slashes on every host.
        // A string made only of slashes, such as "/", splits into no components, so null is
        // returned and the root check is skipped.
        String[] pathComps = resolved.split("/");
        if (pathComps.length > 0) {
            retVal = new File(pathComps[0]);
            for (int i = 1; i < pathComps.length; i++) {
                retVal = new File(retVal, pathComps[i]);
            }
        }

        if (retVal != null) {
            // Ensure the resolved file is within the root application directory
            if (!isWithinCacheRoot(retVal)) {
                throw new SecurityException("The specified path, " + retVal
                                            + ", is not within "
                                            + getCacheRootDirectory());
            }
        }

        return retVal;
    }

    /**
     * Replaces each "${name}" from left to right until none remain. Example: for
     * "${stagingdir}/x.zip", propIndex is 0 and endIndex is 12, so propName is "stagingdir",
     * before is empty and after is "/x.zip". An unknown name becomes the text "null", and a
     * missing closing brace makes the rest of the string the name.
     */
    public String performPropertySubstitution(String value)
    {
        do {
            int propIndex = value.indexOf("${");
            if (propIndex >= 0) {
                int endIndex = value.indexOf('}', propIndex);
                if (endIndex < 0) {
                    endIndex = value.length();
                }
                String propName = value.substring(propIndex + 2, endIndex);
                String propValue = getValueForProperty(propName);
                String before = "";
                if (propIndex > 0) {
                    before = value.substring(0, propIndex);
                }
                String after = "";
                // The guard matters when no '}' was found and endIndex equals the length, because
                // substring(endIndex + 1) would then be out of range.
                if (endIndex + 1 < value.length()) {
                    after = value.substring(endIndex + 1);
                }
                value = before + propValue + after;
            }
        } while (value.indexOf("${") >= 0);

        return value;
    }

    public abstract void performAction() throws Exception;

    protected static boolean isMacHost() {
        // Matches any os.name value whose lower-cased form contains the substring.
        String osName = System.getProperty("os.name").toLowerCase();
        return (osName.indexOf("mac") != -1);
    }

    protected static boolean isWindowsHost() {
        String osName = System.getProperty("os.name").toLowerCase();
        return (osName.indexOf("windows") != -1);
    }

    /**
     * Linear scan that stops at the first case-insensitive match and returns -1 when nothing
     * matches. A null element in args throws NullPointerException.
     */
    protected int findIndexOfArgument(String argName)
    {
        int retVal = -1;
        String[] args = arguments();
        argName = argName.toLowerCase();
        for (int i = 0; retVal < 0 && i < args.length; i++) {
            if (argName.equals(args[i].toLowerCase())) {
                retVal = i;
            }
        }
        return retVal;
    }

    /**
     * "stagingdir" and "deploymentdir", in any case, map to the staging and application cache
     * directories; every other name is read as a Java system property, which may be null.
     */
    protected String getValueForProperty(String propName) {
        String retVal = null;

        if (propName.equalsIgnoreCase("stagingdir")) {
            retVal = getStagingDirectory().toString();
        } else if (propName.equalsIgnoreCase("deploymentdir")) {
            retVal = getApplicationCacheDirectory().toString();
        } else {
            retVal = System.getProperty(propName);
        }

        return retVal;
    }

    private void _init(String appName, String command, String[] args)
    {
        // Stored as given, so a null array makes later argument lookups throw
        // NullPointerException.
        _args = args;
        _appName = appName;
        _command = command;
    }

    private String   _appName;
    private String   _command;
    private String[] _args;

    /**
     * Both subpaths are resolved against user.home; the Windows subpath uses backslash separators.
     */
    public static final String MAC_APPLICATION_CACHE_DIR = "Library/Application Support/DalneFen";
    public static final String WINDOWS_APPLICATION_CACHE_DIR = "Application Data\\DalneFen";
}
