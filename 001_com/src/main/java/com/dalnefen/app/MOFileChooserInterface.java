/*
 * Declares the contract for objects that show modal open and save file dialogs and expose the
 * chooser's settings: the selected file, whether files and directories may be picked, the working
 * directory and the file filter. The int returned by either show method is meant to be compared
 * against the three result codes below.
 */
package com.dalnefen.app;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JRootPane;
import javax.swing.filechooser.FileFilter;

/**
 * An interface specification for objects that
 * present file choosers.
 */
public interface MOFileChooserInterface
{
    /**
     * These result codes reuse JFileChooser's values, so an implementation can return a
     * JFileChooser result unchanged.
     */
    public int APPROVE_OPTION = JFileChooser.APPROVE_OPTION;
    public int ERROR_OPTION = JFileChooser.ERROR_OPTION;
    public int CANCEL_OPTION = JFileChooser.CANCEL_OPTION;


    /**
     * Presents a modal open file dialog.
     */
    public int showOpenFileChooserWithTitle(JRootPane parent, String title);


    /**
     * Presents a modal save file dialog.
     */
    public int showSaveFileChooserWithTitle(JRootPane parent, String title);


    public File getSelectedFile();


    public void setSelectedFile(File file);


    public boolean isDirectorySelectionEnabled();


    public void setDirectorySelectionEnabled(boolean enabled);


    public boolean isFileSelectionEnabled();


    public void setFileSelectionEnabled(boolean enabled);


    public File getWorkingDirectory();


    public void setWorkingDirectory(File directory);


    public FileFilter getFileFilter();


    public void setFileFilter(FileFilter filter);
}
