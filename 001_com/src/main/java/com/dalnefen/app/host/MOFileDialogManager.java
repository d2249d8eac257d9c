/*
 * Provides file and directory selection through a native AWT FileDialog behind the same chooser
 * interface as the Swing-based chooser. The open and save methods both pass FileDialog.LOAD or
 * FileDialog.SAVE into showDialog. showDialog reads the stored working directory, selected file,
 * Swing filter and directory flag, shows the modal dialog, and then writes the chosen directory
 * and file back into the fields. Because the state is kept in plain fields between calls, callers
 * set the options and the working directory before showing the dialog and read getSelectedFile
 * after it returns.
 */
package com.dalnefen.app.host;

import com.dalnefen.app.MOFileChooserInterface;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;
import java.io.FilenameFilter;

import javax.swing.JRootPane;
import javax.swing.filechooser.FileFilter;

/**
 *  MOFileDialogManager
 *
 *  Description:
 *    Performs file/directory selection through the native AWT FileDialog.
 */
class MOFileDialogManager implements MOFileChooserInterface {


  public MOFileDialogManager() {
    super();
    _init();
  }


  /**
   * Returns 0 when the user confirms a file and 1 when the dialog is cancelled. These equal
   * JFileChooser's APPROVE_OPTION and CANCEL_OPTION values, so results from both chooser
   * implementations compare the same way. The mode argument is FileDialog.LOAD or FileDialog.SAVE.
   */
  public int showDialog(
    JRootPane rootPane, String title, int mode) {
    Container rootContainer = null;
    final int SUCCESS = 0;
    final int ERROR = SUCCESS + 1;
    final int ERROR_UNKNOWN = -1;
    int retVal = ERROR_UNKNOWN;
    
    // Retrieve top level parent container.
    if (rootPane != null) {
      // The dialog needs a Dialog or Frame owner; the root pane's top-level ancestor supplies it,
      // and it stays null when no root pane is given.
      rootContainer = rootPane.getTopLevelAncestor();
    }

    // Instantiate a new file dialog with the top-level parent container.
    FileDialog dialog = null;
         
    // A FileDialog is owned either by a Dialog or by a Frame, so the ancestor's runtime type picks
    // the matching constructor.
    if (Dialog.class.isInstance(rootContainer)) {
      dialog = new FileDialog((Dialog)rootContainer);
    } else {
      dialog = new FileDialog((Frame)rootContainer);
    }

    // Configure the file dialog.
    if (dialog != null) {
      dialog.setTitle(title);
      dialog.setResizable(true);
      dialog.setMode(mode);

      File workingDir = this.getWorkingDirectory();

      if (workingDir != null) {
        // The dialog opens in the stored working directory itself.
        dialog.setDirectory(workingDir.getAbsolutePath());
      }

      File selectedFile = this.getSelectedFile();

      if (selectedFile != null) {
        // Only the name is passed; the directory comes from the working directory set above, so a
        // stored file /a/b.txt preselects b.txt in whatever directory the dialog opens.
        dialog.setFile(selectedFile.getName());
      }

      FilenameFilter filter = createFilenameFilter();

      if (filter != null) {
        dialog.setFilenameFilter(filter);
      }

      /**
       *  Directory selection in the file dialog is switched on and off
       *  via the system property:  apple.awt.fileDialogForDirectories.
       **/
      boolean dirSelection = this.isDirectorySelectionEnabled();

      // Set just before showing because setVisible blocks until the modal dialog closes;
      // afterwards it is set to false so later dialogs choose files again.
      if (dirSelection) {
        System.setProperty("apple.awt.fileDialogForDirectories", "true");
      }
      
      dialog.setVisible(true);
      
      if (dirSelection) {
        System.setProperty("apple.awt.fileDialogForDirectories", "false");
      }

      // Obtain/save selected file(s), if dialog was not cancelled.
      File selected = null;
      // getFile returns null when the user cancels, which is how the two outcomes are told apart.
      String filename = dialog.getFile();

      if (filename != null) {  // OK pressed.
        File dir = new File(dialog.getDirectory());
        // Storing the chosen directory makes the next showDialog call open where this one ended.
        this.setWorkingDirectory(dir);
        selected = new File(dir, filename);
        retVal = SUCCESS;
      } else {  // Cancel pressed.
        retVal = ERROR;
      }

      // On cancel this stores null and clears any earlier selection, so callers must read
      // getSelectedFile after each call.
      this.setSelectedFile(selected);
      // Frees the native dialog's resources; a fresh dialog is built on every call.
      dialog.dispose();
    }

    return retVal;
  }


  /**
   *  @see com.dalnefen.app.MOFileChooserInterface#showOpenFileChooserWithTitle(JRootPane,String).
   **/
  public int showOpenFileChooserWithTitle(JRootPane rootPane,
                                          String title) {
    return showDialog(rootPane, title, FileDialog.LOAD);
  }
  
  
  /**
   *  @see com.dalnefen.app.MOFileChooserInterface#showSaveFileChooserWithTitle(JRootPane,String).
   **/
  public int showSaveFileChooserWithTitle(JRootPane rootPane,
                                          String title) {
    return showDialog(rootPane, title, FileDialog.SAVE);
  }
  

  /**
   *  @see com.dalnefen.app.MOFileChooserInterface#getSelectedFile().
   **/
  public File getSelectedFile() {
    return _selectedFile;
  }


  /**
   *  @see com.dalnefen.app.MOFileChooserInterface#setSelectedFile(File).
   **/
  public void setSelectedFile(File selectedFile) {
    this._selectedFile = selectedFile;
  }


  /**
   *  @see com.dalnefen.app.MOFileChooserInterface#isDirectorySelectionEnabled().
   **/
  public boolean isDirectorySelectionEnabled() {
    return _directorySelectionEnabled;
  }
  
  
  /**
   *  @see com.dalnefen.app.MOFileChooserInterface#setDirectorySelectionEnabled(boolean).
   **/
  public void setDirectorySelectionEnabled(boolean flag) {
    this._directorySelectionEnabled = flag;
  }
  
  
  /**
   *  @see com.dalnefen.app.MOFileChooserInterface#isFileSelectionEnabled().
   **/
  public boolean isFileSelectionEnabled() {
    return _fileSelectionEnabled;
  }
  
  
  /**
   *  @see com.dalnefen.app.MOFileChooserInterface#setFileSelectionEnabled(boolean).
   **/
  public void setFileSelectionEnabled(boolean flag) {
    this._fileSelectionEnabled = flag;
  }
  
  
  /**
   *  @see com.dalnefen.app.MOFileChooserInterface#getWorkingDirectory().
   **/
  public File getWorkingDirectory() {
    return this._workingDir;
  }
  
  
  /**
   *  @see com.dalnefen.app.MOFileChooserInterface#setWorkingDirectory(File).
   **/
  public void setWorkingDirectory(File directory) {
    this._workingDir = directory;
  }


  /**
   *  @see com.dalnefen.app.MOFileChooserInterface#getFileFilter().
   **/
  public FileFilter getFileFilter() {
    return _fileFilter;
  }
  
  
  /**
   *  @see com.dalnefen.app.MOFileChooserInterface#setFileFilter(FileFilter).
   **/
  public void setFileFilter(FileFilter filter) {
    this._fileFilter = filter;
  }


  /**
   *  Wraps the current file filter, if any, into a FilenameFilter.
   **/
  protected FilenameFilter createFilenameFilter() {
    FilenameFilter filter = null;
    FileFilter fileFilter = this.getFileFilter();

    // With no Swing filter set, null is returned and showDialog leaves the dialog unfiltered.
    if (fileFilter != null) {
      filter = new _FilenameFilterAdapter(fileFilter);
    }

    return filter;
  }


  private void _init() {
  }


  /**
   * Defaults to false, so showDialog sets the directory property only after
   * setDirectorySelectionEnabled(true).
   */
  private boolean _directorySelectionEnabled;
  private boolean _fileSelectionEnabled = true;
  private File _selectedFile;
  private FileFilter _fileFilter;
  private File _workingDir;


  // Private inner classes.
  private static class _FilenameFilterAdapter implements FilenameFilter {
    
    public _FilenameFilterAdapter(FileFilter fileFilter) {
      this._fileFilter = fileFilter;
    }
    
    
    /**
     * Rebuilds a File from the directory and name the dialog supplies, because the Swing filter
     * tests File objects; a null wrapped filter accepts every name.
     */
    public boolean accept(File dir, String filename) {
      boolean accept = true;

      if (this._fileFilter != null) {
        File file = new File(dir, filename);
        accept = this._fileFilter.accept(file);
      }
      return accept;
    }
    

    private FileFilter _fileFilter;
  }
}
