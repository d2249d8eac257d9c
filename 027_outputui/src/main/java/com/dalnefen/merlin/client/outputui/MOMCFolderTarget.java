package com.dalnefen.merlin.client.outputui;

import com.dalnefen.app.MOHostContextInterface;
import com.dalnefen.app.MOUIRealm;

import java.io.File;

/**
  * A model (in the MVC sense) class that represents the specification of a
  * folder (i.e., a _folder_ on a filesystem without regard to how that folder
  * is physically located, or _attached_, e.g., local, network, removable, etc.)
  * <p>
  * The name of this class mainly exists to provide clarity that it is for
  * folder targets only, and not for general filesystem targets.
  *
  */

public class MOMCFolderTarget
  extends MOMCFilesystemTarget {

  //-------------------------------------------------------------------------
  // Creation

  /**
    * Create a new instance of the receiver's class that uses the path
    * specified by <code>path</code> to access its target folder.
    * <p>
    * Throws an InvalidFileException if <code>path</code> does not
    * identify a valid, writable folder.
    */
  public MOMCFolderTarget(MOUIRealm uiRealm, File path)
    throws MOMCFilesystemTarget.InvalidFileException {
    super(uiRealm, path);
    _init();
  }

  //-------------------------------------------------------------------------
  // Testing

  /**
    * Return <code>true</code> if the current attributes of the file
    * identified by <code>path</code> will allow writing to the directory
    * represented by the path, and returns <code>false</code> otherwise.
    *<p>
    * If <code>path</code> is not valid for the Java VM at the moment of
    * testing, this message will _not_ cause an exception to be thrown,
    * but rather will return <code>false</code>.
    */
  protected boolean canWriteToDirectory(File path) {
    boolean retVal = false;

    if (path.isDirectory()) {
      if (path.canWrite()) {
        return true;
      }

      // Only reached when the path is a directory that Java reports as not writable.
      MOHostContextInterface hostContext = uiRealm().hostContext();

      if (hostContext.osShortName().equals("win")) {
        try {
          // On Windows, try to clear the read-only attribute of the
          // directory with "attrib -r" and test again.
          Process attribProc = Runtime.getRuntime().exec(
            new String[]{"attrib", "-r", path.toString()});

          attribProc.waitFor();

          // The result comes from checking again after attrib has run, not from the attrib exit
          // status. Any failure in running attrib leaves the result false.
          retVal = path.canWrite();
        } catch (Exception e) {
        }
      }
    }

    return retVal;
  }

  /**
    * Return <code>true</code> if <code>path</code> identifies a folder that
    * is usable for writing files.
    * <p>
    * Return <code>false</code> otherwise, if <code>path</code>:
    *<ul compact>
    *<li> does not exist, or
    *<li> represents a file that is not an folder, or
    *<li> represents a file that is an existing folder but whose current
    *       file attributes do not allow writing.
    *</ul>
    * In the latter case, on Windows this method may try to clear the
    * read-only attribute of the directory.
    */
  protected boolean isValidFolderPath(File path) {
    if (!path.exists()) {
      return false;
    }

    boolean retVal = false;

    // The message is reset on every check so an old reason is never reported for a new path.
    _errorTypeMsg = "";

    // This can change the attributes of the directory on disk as a side effect.
    if (canWriteToDirectory(path)) {
      retVal = true;
    } else {
      // If neither branch applies, the message stays empty and the exception text ends with
      // "because .".
      if (!path.isDirectory()) {
        _errorTypeMsg = "the path does not specify a directory";
      } else if (!path.canWrite()) {
        _errorTypeMsg = "the path is not writable";
      }
    }

    return retVal;
  }

  //-------------------------------------------------------------------------
  // Changing

  /**
    * {@inheritDoc}
    */
  protected void setPath(File folderPath)
    throws MOMCFilesystemTarget.InvalidFileException {
    File oldPath = this.path();

    // Setting the same path again skips validation, so a folder that has since become unwritable
    // is not rechecked.
    if (oldPath == null || !oldPath.equals(folderPath)) {
      // The path must exist, be a directory and be writable before the superclass records it.
      if (!isValidFolderPath(folderPath)) {
        throw new MOMCFilesystemTarget.InvalidFileException(
          "There is no valid folder at the given location, " + folderPath +
          ", because " + _errorTypeMsg + ".");
      }

      super.setPath(folderPath);
    }
  }

  //-------------------------------------------------------------------------
  // Private

  private void _init() {
  }

  private String _errorTypeMsg;

}	// MOMCFolderTarget class
