package com.dalnefen.merlin.client.outputui;

import com.dalnefen.app.MONotificationManager;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.util.MOLogger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.logging.Logger;

/**
 * MOMCApplicationTarget is a concrete implementation of a MOMCFilesystemTarget that specifically
 * uses an application to open a candidate output file.  The application, specified by the target's
 * path, is first verified to exist.  If a profile is associated with the application's
 * executable, then that profile is used to launch the application
 * and provide it with a file to open.
 * @see com.dalnefen.merlin.client.outputui.MOMCApplicationProfile
 * @see com.dalnefen.merlin.client.outputui.MOMCFilesystemTarget
 */
public class MOMCApplicationTarget extends MOMCFilesystemTarget
				implements MOMCPrintArgumentConstants
{

    /**
     * System property naming the command run to print on Windows; when unset, "printCmd" is run
     * and must be found on the executable search path.
     */
    public static final String PRINT_HELPER_COMMAND_PROPERTY = "com.dalnefen.merlin.client.outputui.PrintHelperCommand";
    
    /**
     * Returns true iff <code>path</code> appears to specify
     * a usable application on either the Mac or the Windows platform,
     * which could accept an input file argument.  This method
     * does not check for an associated profile.
     */
    public static boolean isApplicationPath(File path)
    {
        // Checks both platforms regardless of the current host, unlike isValidApplicationPath,
        // which tests only the host's own kind.
        return _isValidMacApplicationAt(path) || _isValidWindowsApplicationAt(path);
    }
    
    /**
     * Perform a default print operation on the OSX platform by invoking the Finder with
     * the osascript command.
     *
     * This method is useful for default cases where there is not an easier mechanism to invoke
     * the usual print behavior, i.e. by specifying a -p option to the [application] open command.
     * @param file file to print
     * @param args arguments for the print operation, particularly the printer name
     *	stored under the "printer_name" key.
     */
    public static boolean macPrintWithDefaultApp(File file, Map args)
    {
	boolean retVal = true;
	String pName = null;
	if (args != null) {
	    pName = (String) args.get("printer_name");
	}
	
	// Each value is escaped before it goes into the AppleScript literal, so a quote or backslash
	// in a path or printer name cannot end the string early. For example, a path a"b becomes a\"b.
	try {
	    StringBuffer buffer = new StringBuffer(256);
	    buffer.append("tell application \"Finder\" to print POSIX file \"");
	    buffer.append(_escapeAppleScriptString(file.toString()));
	    buffer.append('\"');
	    if (pName != null) {
		buffer.append(" with properties {");
		buffer.append("printer:\"");
		buffer.append(_escapeAppleScriptString(pName));
		buffer.append('\"');
		buffer.append('}');
	    }

	    String[] procArgs = new String[] {
		"osascript", "-e", buffer.toString()
	    };
	    MOLogger.sharedLogger().info("Invoking osascript with: " + procArgs[2]);
	    // Returns as soon as the process starts; true means only that osascript was launched, not
	    // that printing succeeded.
	    Runtime.getRuntime().exec(procArgs);
	}
	catch (IOException ioe) {
	    ioe.printStackTrace();
	    retVal = false;
	}
	
	return retVal;
    }
    

    /**
     * Runs the print helper command with the file path as its only argument; args is accepted but
     * not read here. Returns false only if the process cannot be started.
     */
    public static boolean windowsPrintWithDefaultApp(File file, Map args) {
        boolean retVal = true;
        String printCmd = System.getProperty(PRINT_HELPER_COMMAND_PROPERTY, "printCmd");
        try {
            StringBuffer buffer = new StringBuffer(256);
            buffer.append(file.toString());

            String cmdArgs = buffer.toString();
            MOLogger.sharedLogger().info("Invoking " + printCmd + " with: " + cmdArgs);
            String[] procArgs = new String[] {
                        printCmd, cmdArgs
            };
            Runtime.getRuntime().exec(procArgs);
        }
        catch (IOException ioe) {
            ioe.printStackTrace();
            retVal = false;
        }

        return retVal;
    }

    
    public MOMCApplicationTarget(MOUIRealm uiRealm, 
				 MOMCApplicationProfile appProfile, 
				 File appPath) throws InvalidFileException
    {
	// The superclass constructor sets the path; if it goes through setPath, the path is validated
	// before the profile is stored.
	super(uiRealm, appPath);
	_init(appProfile);
    }
    
    public MOMCApplicationProfile getApplicationProfile()
    {
	return _profile;
    }
    
    public File getDownloadDirectory() {
        //Not used in this subclass
        return null;
    }
    
    /**
     * Attempts to open <code>file</code> using the underlying
     * application.  If a profile is associated with the underlying
     * application, then that profile is used to launch the application.
     * Otherwise, the default file-open operation is performed by invoking the 
     * [app] open command on the Mac.  On Windows platforms, the
     * application specified by the target is directly invoked, and 
     * the <code>file</code> argument passed in on the command line.
     */
    public boolean openApplicationWithFile(File file)
    {
	boolean retVal = false;
	
	// A null or unreadable file returns false without trying anything or posting an error.
	if (file != null && file.canRead()) {
	    MOMCApplicationProfile profile = getApplicationProfile();
	    if (profile != null) {
              try {
                // A profile, when present, is always used, even on a host that is neither Mac nor
                // Windows. Any exception it throws is reported to the user and yields false.
                profile.openWithFile(path(), file);
                retVal = true;
	      }
	      catch (Exception e) {
		e.printStackTrace();
		MOUIRealm uiRealm = uiRealm();
		MONotificationManager.postGeneralErrorNotification(uiRealm, uiRealm, e.getMessage());
	      }
	    }
	
	    else if (isMacintoshHost()) {
                retVal = _openFileOnMac(file);
	    }
	    else if (isWindowsHost()) {
                retVal = _openFileOnWindows(file);
	    }
	}
	
	return retVal;
    }
    
    /**
     * Attempts to print <code>file</code> using the underlying
     * application.  If a profile is associated with the underlying
     * application and it can print the file, then that profile is used
     * to launch the application.  Otherwise, the default print operation
     * is performed by asking the Finder to print the file on the Mac.
     * On Windows platforms, the print helper command is invoked with
     * the <code>file</code> argument passed in on the command line.
     */
    public boolean printFile(File file, Map args)
    {
	boolean retVal = false;
	
	if (file != null && file.canRead()) {
	    MOMCApplicationProfile profile = getApplicationProfile();
	    // Unlike opening, a profile is skipped here when it reports that it cannot print this
	    // file, and the platform default is used instead.
	    if (profile != null && profile.canPrintFile(file)) {
	      try {
		    profile.printFile(path(), file, args);
		    retVal = true;
	      }
	      catch (Exception e) {
		e.printStackTrace();
		MOUIRealm uiRealm = uiRealm();
		MONotificationManager.postGeneralErrorNotification(uiRealm, uiRealm, e.getMessage());
	      }
	    }
	
	    else if (isMacintoshHost()) {
		retVal = _printFileOnMac(file, args);
	    }
	    else if (isWindowsHost()) {
		retVal = _printFileOnWindows(file, args);
	    }
	}
	
	return retVal;
    }

    public String toString()
    {
	// An alias, when set, wins; otherwise the file name is shown without its last extension, e.g.
	// "Photoshop.app" becomes "Photoshop".
	String retVal = getTargetAlias();
	if (retVal != null) return retVal;
	retVal = path().getName();
	int dotIndex = retVal.lastIndexOf('.');
	if (dotIndex >= 0) {
	    retVal = retVal.substring(0, dotIndex);
	}
	return retVal;
    }
    
    protected static String getFileExtensionFor(File file)
    {
        String name = file.getName();
	// With no dot, lastIndexOf returns -1, so the whole name is returned, e.g. "tool" gives "tool"
	// rather than an empty string.
	return name.substring(name.lastIndexOf('.') + 1);
    }
    
    protected boolean isValidApplicationPath(File path)
    {
	boolean retVal = false;
	// On a host that is neither Mac nor Windows, no path is valid, so setPath always throws there.
	if (isMacintoshHost()) retVal = _isValidMacApplicationAt(path);
	else if (isWindowsHost()) retVal = _isValidWindowsApplicationAt(path);
	return retVal;
    }
    
    protected Logger logger() { return MOLogger.sharedLogger(); }
    
    protected void setPath(File appPath) throws InvalidFileException
    {
	File oldPath = path();
	// Validation runs only when the path actually changes; setting the same path again skips the
	// check.
	if (oldPath == null || !oldPath.equals(appPath)) {
	    if (!isValidApplicationPath(appPath)) {
		throw new InvalidFileException("There is no valid application at the given location: " + appPath);
	    }
	    super.setPath(appPath);
	}
    }
    
    private static Boolean _isNewerThanTigerResult;
    private static boolean _isNewerThanTiger() throws IOException
    {
	// The result is cached for the life of the process. If uname prints nothing, it stays null and
	// is computed again on the next call.
	if (_isNewerThanTigerResult == null) {
	    // Figure out if OS X is newer than version 10.4 (Tiger).  The uname -r command
	    // will return a version in the form: 8.11.0, where the leading component
	    // represents the OS X specific version, i.e. 8=10.4 [Tiger]; 9=10.5 [Leopard].
	    // If the leading component is greater than 8, we'll assume that we're using a
	    // more recent version of the OS.
	    Process unameProc = Runtime.getRuntime().exec(new String[] { "uname", "-r" });
	    InputStream resultStream = unameProc.getInputStream();
	    StringBuffer resultBuff = new StringBuffer(40);
	    byte[] readBuffer = new byte[40];
	    int numRead;
	    // Reads until end of stream (read returns -1); a read of 0 bytes just loops again.
	    do {
		numRead = resultStream.read(readBuffer);
		if (numRead > 0) {
		    resultBuff.append(new String(readBuffer, 0, numRead));
		}
	    }
	    while (numRead >= 0);
	
	    String verString = resultBuff.toString();
	    String[] versionComps = verString.split("\\.");
	    if (versionComps.length > 0) {
		// "8.11.0" gives 8, which is not newer; "9.0.0" gives 9, which is. A first field that is
		// not a number throws NumberFormatException, which is not an IOException.
		_isNewerThanTigerResult = new Boolean(Integer.valueOf(versionComps[0]).intValue() > 8);
	    }
	}
	// Unboxing a null cached result would throw NullPointerException.
	return _isNewerThanTigerResult;
    }

    private static boolean _isValidMacApplicationAt(File path)
    {
	boolean retVal = false;
	if (path.canRead()) {
	    // On OS X, applications are either distributed as a .app extension
	    // Application directory or are contained in /Contents/MacOS
	    if (getFileExtensionFor(path).equalsIgnoreCase("app")) {
		retVal = true;
	    }
	    else {
		// Check for the existence of the CONTENTS/MacOS subdir
		File executableDir = new File(path, "Contents/MacOS");
		retVal = executableDir.exists();
	    }
	}
	return retVal;
    }
    
    private static boolean _isValidWindowsApplicationAt(File path)
    {
	return path.canRead() && getFileExtensionFor(path).equalsIgnoreCase("exe");
    }

    // Escapes backslashes and quotes so the value stays inside an AppleScript string literal.
    private static String _escapeAppleScriptString(String value)
    {
	return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }
    

    private void _init(MOMCApplicationProfile profile)
    {
	_profile = profile;
    }

    private boolean _openFileOnMac(File file)
    {
	boolean retVal = true;
	try {
	    File appPath = path();
	    // When this is false, "open" is given only the file, so the system's default app opens it,
	    // not this target's application.
	    if (appPath.isDirectory() || _isNewerThanTiger()) {
		// Directory == .app
		// The following invocation is necessary since it appears that
		// Mac 10.4.10 enforces a behavior whereby supplying an input file will
		// open a new instance of the application associated with the default
		// document filetype for the output file. [If the application is already
		// open, an "Open File" event is dispatched to the running application.] 
		Runtime.getRuntime().exec(new String[] {
		    "open", "-a", appPath.toString(), file.toString()
		});
	    }
	    else { 
		Runtime.getRuntime().exec(new String[] {
		    "open", file.toString()
		});

	    }
	}
	catch (IOException ioe) {
	    ioe.printStackTrace();
	    MOUIRealm uiRealm = uiRealm();
	    MONotificationManager.postGeneralErrorNotification(uiRealm, uiRealm, ioe.getMessage());
	    retVal = false;
	}
	return retVal;
    }

    private boolean _openFileOnWindows(File file)
    {
	boolean retVal = true;
	try {
	    // Launches the executable directly with the file as its single argument. Failure is only
	    // printed here, not posted to the user as on the Mac.
	    Runtime.getRuntime().exec(new String[] {
			path().toString(), file.toString()
	    });
	}
	catch (IOException ioe) {
	    ioe.printStackTrace();
	    retVal = false;
	}
	
	return retVal;
    }
   
    private boolean _printFileOnMac(File file, Map args) {
 	return macPrintWithDefaultApp(file, args);
    }

    private boolean _printFileOnWindows(File file, Map args) {
	// XXX need to handle print_target argument
	return windowsPrintWithDefaultApp(file, args);
    }
    
    private MOMCApplicationProfile _profile;
}
