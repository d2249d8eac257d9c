package com.dalnefen.merlin.client.outputui;

import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCConnectionException;
import com.dalnefen.merlin.core.MOMCDownloadStatusInterface;
import com.dalnefen.merlin.core.MOMCInvalidFieldException;
import com.dalnefen.merlin.core.MOMCOutputManagerInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.merlin.core.MOMCRecordTypeDescriptor;
import com.dalnefen.merlin.core.MOMCVideoEditInterface;
import com.dalnefen.merlin.core.MOMCVideoEditOutputManagerInterface;
import com.dalnefen.util.MOStringUtilities;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;

public class MOMCFolderTargetOutputTask
  extends MOMCOutputTask {

  //-----------------------------------------------------------------------
  // Creation

  public MOMCFolderTargetOutputTask(
    MOMCOutputResourcesInterface outputResources,
    MOMCFetchedRecordInfo recordInfo,
    boolean cropOnOutputFlag,
    MOMCFilesystemTarget target) {
    super(outputResources, recordInfo, cropOnOutputFlag, target);
    _init();
  }

  public MOMCFolderTargetOutputTask(
    MOMCOutputResourcesInterface outputResources,
    MOMCFetchedRecordInfo recordInfo,
    boolean cropOnOutputFlag,
    Object outputTarget,
    MOMCOutputTaskFilenameAuthorityInterface fnameAuthority,
    Map options) {
    super(outputResources, recordInfo, cropOnOutputFlag,
      outputTarget, fnameAuthority, options);
    _init();
  }

  //-------------------------------------------------------------------------
  // Accessing

  /**
    * Return a File instance that represents the filesystem directory
    * (i.e., a _folder_ or _directory_ on a filesystem without regard to
    * how that folder is physically located, or _attached_, e.g., local,
    * network, removable, etc.).
    */
  public File getTargetDirectory() {
    // The target must be a MOMCFilesystemTarget, or this cast throws.
    return ((MOMCFilesystemTarget)target()).path();
  }

  //-----------------------------------------------------------------------
  // Testing

  /**
    * Return <code>true</code> if the task's record is of a textual type.
    * Such records have no file on the server; instead the value of their
    * "text" field is stored in a local file.
    */
  public boolean isTextObject() {
    return record().getTypeDescriptor().isTextData();
  }

  //-----------------------------------------------------------------------
  // Downloading

  /**
    * Request that the output task's record (or its video edit, if there is
    * one and video edits can be output) be downloaded into
    * <code>directory</code> under the name returned by
    * <code>getOutputFilename()</code>, and wait until the download is
    * complete.
    */
  public void awaitDownloadOfRecordTo(File directory)
    throws MOMCConnectionException, MOMCCanceledException,
      MOMCInvalidFieldException {
    MOMCRecordInterface record = record();
    MOMCOutputManagerInterface outMgr = outputManager();
    MOMCVideoEditInterface videoEdit = getVideoEdit();
    MOMCDownloadStatusInterface status;

    if (videoEdit != null && canOutputVideoEdits() ) {
      status = ((MOMCVideoEditOutputManagerInterface)
        outMgr).requestDownloadWithNameOfVideoEditTo(
        getOutputFilename(), videoEdit, directory,getOutputOptions());
    } else {
      status = outMgr.requestDownloadWithNameOfRecordTo(
        getOutputFilename(), record, directory, getOutputOptions());
    }

    // A null status means there is nothing to wait for, so the method returns at once.
    if (status != null) {
      status.waitForDownload();
    }
  }

  //-----------------------------------------------------------------------
  // MOMCOutputTask overrides

  /**
    * Returns the File instance resulting from the requested download, or from
    * the creation request, whose response is the created file contents.
    */
  public Object requestOutputOperation()
    throws MOMCConnectionException, MOMCCanceledException,
      MOMCInvalidFieldException{
    File directory = getTargetDirectory();
    // For text records, the file actually written may have ".txt" added, so the returned File can
    // differ from this one.
    File file = new File(directory, getOutputFilename());

    if (isTextObject()) {
      // The record's text field cannot simply be downloaded; its value is
      // saved to an appropriately named file.
      try {
        file = createTextFileForRecord(file, record());
      } catch (IOException ioe) {
        ioe.printStackTrace();
        throw new MOMCConnectionException(
          "An error occurred while creating the file: " + ioe.getMessage());
      }
    } else {
      // Other record types are downloaded from the server into the target.
      this.awaitDownloadOfRecordTo(directory);
    }

    return file;
  }

  public String validateFilename(String filename) {
    String retVal = super.validateFilename(filename);
    String fileType = getFileType();

    // Every validated name is checked against the target directory, so an existing file there is
    // never overwritten by name.
    retVal = createUniqueOutputFilename(retVal, fileType);

    return retVal;
  }

  //-----------------------------------------------------------------------
  // Filenames

  protected String createUniqueOutputFilename(String filename,
    String fileType) {
    String retVal = filename;
    File dir = getTargetDirectory();
    File path = new File(dir, retVal);

    if (path.exists()) {
      // Only append a unique portion only if 'path' exists
      int extLen = 0;
      // For "photo.jpg" the dot is at index 5, so extLen = 9 - 6 = 3 and rootName becomes "photo".
      int extPos = filename.lastIndexOf('.');

      if (extPos >= 0) {
        // Length of the file type extension following the last "."
        extLen = (filename.length() - (extPos + 1));
      }

      String rootName = retVal;
      int rev = 0;

      if (extLen > 0) {
        rootName = retVal.substring(0, 
          retVal.length() - (extLen + 1));
      }

      // Check if 'rootName' already ends in a positive integer that is used
      // as part of the file name, as if it had been added already by this
      // loop.
      int revIdx = rootName.lastIndexOf(".");

      // For "photo.2.jpg", rootName "photo.2" gives rev 2 and the root "photo", so the loop tries
      // "photo.3.jpg". A part that is not a number leaves rev at 0.
      if (revIdx >= 0) {
        // If the part after the last "." is an integer, continue counting
        // from it and set rootName to all of rootName preceding the "."
        // character.
        try {
          rev = Integer.parseInt(rootName.substring(revIdx + 1));

          rootName = rootName.substring(0, revIdx);
        } catch (NumberFormatException nfe) {
        }
      } // else rev is still 0

      do {
        rev++;

        retVal = rootName + '.' + rev;

        if (extLen > 0) {
          // The extension written back is fileType, not the one parsed from the name, so the two
          // can differ.
          retVal = retVal + '.' + fileType;
        }

        // There is a race here: another writer could create the chosen name after this check and
        // before the file is written.
        path = new File(dir, retVal);
      } while (path.exists());
    }

    return retVal;
  }

  protected File createTextFileForRecord(File file, MOMCRecordInterface record)
    throws IOException, MOMCInvalidFieldException {
    String fName = file.getName();

    // ".txt" is added unless the name already ends with it, ignoring case.
    if (!fName.toLowerCase().endsWith(".txt")) {
      file = new File(file.getParentFile(),
        createUniqueOutputFilename(fName + ".txt", "txt"));
    }

    // The writer uses the platform default encoding, and it is not closed if write() throws.
    String text = record.stringValueForField("text");
    FileWriter writer = new FileWriter(file);

    writer.write(text);
    writer.close();

    return file;
  }

  //-----------------------------------------------------------------------
  // MOMCOutputTask overrides

  /**
    * Return the default filename to use for the destination of this output
    * task. This is the video edit output filename if there is one;
    * otherwise the server's default output filename, or, if that is
    * <code>null</code>, a valid filename formed from the record type's file
    * name. If a file with that name already exists in the target directory,
    * an integer is inserted before the file type extension to make the
    * name unique.
    */
  protected String createDefaultOutputFilename() {
    // A video edit filename is returned as is and skips the uniqueness check.
    String retVal = getVideoEditOutputFilename();

    if (retVal != null) {
      return retVal;
    }

    MOMCRecordInterface rec = recordInfo().record();
    MOMCRecordTypeDescriptor typeDesc = rec.getTypeDescriptor();

    retVal = getDefaultOutputFilenameForServer();

    if (retVal == null) {
      retVal = MOStringUtilities.
        createValidFilenameFromString(typeDesc.getFileName());
    }

    // createUniqueOutputFilename() also runs from validateFilename(), so a name may go through it
    // twice.
    retVal = createUniqueOutputFilename(retVal, typeDesc.getFileExtension());

    return retVal;
  }

  //-------------------------------------------------------------------------
  // Private

  private void _init() {
  }

}	// MOMCFolderTargetOutputTask class
