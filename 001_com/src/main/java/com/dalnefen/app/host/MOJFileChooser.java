/*
 * Adapts JFileChooser to the chooser interface. The open and save methods set the title and return
 * JFileChooser's own result codes. Two flags are combined into a file selection mode, and the
 * working directory maps to JFileChooser's current directory, while the selected file, the filter
 * and the selection getters come from JFileChooser itself.
 */
package com.dalnefen.app.host;

import com.dalnefen.app.MOFileChooserInterface;

import java.awt.HeadlessException;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JRootPane;

/**
 *  MOJFileChooser
 *
 *  Description:
 *    Subclass of JFileChooser that conforms to the MOFileChooserInterface.
 */
public class MOJFileChooser extends JFileChooser 
  implements MOFileChooserInterface {


  public MOJFileChooser() {
    super();
    _init();
  }


  // Overridden methods from MOFileChooserInterface
  public int showOpenFileChooserWithTitle(JRootPane rootPane, 
                                          String title) {
    int retVal;
    
    try {
      this.setDialogTitle( title );
      // showOpenDialog throws HeadlessException when no display is available, and that case is
      // reported as ERROR_OPTION.
      retVal = showOpenDialog(rootPane);
    } catch (HeadlessException he) {
      he.printStackTrace();
      retVal = MOFileChooserInterface.ERROR_OPTION;
    }
    
    return retVal;
  }


  public int showSaveFileChooserWithTitle(JRootPane rootPane, 
                                          String title) {
    int retVal;
    
    try {
      this.setDialogTitle( title );
      retVal = showSaveDialog(rootPane);
    } catch (HeadlessException he) {
      he.printStackTrace();
      retVal = MOFileChooserInterface.ERROR_OPTION;
    }
    
    return retVal;
  }


  public void setDirectorySelectionEnabled(boolean flag) {
    _directorySelectionEnabled = flag;
    _updateFileSelectionMode();
  }
  
  
  public void setFileSelectionEnabled(boolean flag) {
    _fileSelectionEnabled = flag;
    _updateFileSelectionMode();
  }


  public File getWorkingDirectory() {
    return getCurrentDirectory();
  }


  public void setWorkingDirectory(File directory) {
    this.setCurrentDirectory(directory);
  }
  

  private void _init() {
    // Applies the field defaults, which give FILES_ONLY.
    _updateFileSelectionMode();
  }


  /**
   * Maps the two flags to a mode: with directories off the result is FILES_ONLY, even if file
   * selection is also off; with directories on it is FILES_AND_DIRECTORIES, or DIRECTORIES_ONLY
   * when files are off.
   */
  private void _updateFileSelectionMode() {
    int mode = FILES_ONLY;

    if ( this._directorySelectionEnabled ) {
      if ( this._fileSelectionEnabled ) {
        mode = FILES_AND_DIRECTORIES;
      } else {
        mode = DIRECTORIES_ONLY;
      }
    }

    this.setFileSelectionMode( mode );
  }


  private boolean _directorySelectionEnabled = false;
  private boolean _fileSelectionEnabled = true;
}
