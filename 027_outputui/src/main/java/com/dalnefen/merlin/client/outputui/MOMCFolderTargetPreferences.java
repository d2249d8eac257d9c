package com.dalnefen.merlin.client.outputui;

import com.dalnefen.app.MOUIRealm;

import java.util.prefs.Preferences;

/**
  * A preferences object for storing the preference data for a list of
  * folder targets by using the generic filesystem target preferences
  * class that this one subclasses.
  * In addition, this class also provides the typed accessor method
  * getFolderTargets(), where the generic array returned by the
  * superclass's getFilesystemTargets() is cast to MOMCFolderTarget[].
  *
  */

public class MOMCFolderTargetPreferences 
extends MOMCFilesystemTargetPreferences {

  //-------------------------------------------------------------------------
  // Creation

  public MOMCFolderTargetPreferences(MOUIRealm uiRealm, Preferences rootPrefs) {
    // Tells the generic preferences class to load and store MOMCFolderTarget instances under these
    // node names.
    super(uiRealm, MOMCFolderTarget.class, rootPrefs, PREFS_NODE,
      TARGETS_LIST_NODE);
    _init();
  }

  //-------------------------------------------------------------------------
  // Accessing

  public MOMCFolderTarget[] getFolderTargets() {
    // The cast holds only if the superclass returns an array actually created as
    // MOMCFolderTarget[]; an Object[] or MOMCFilesystemTarget[] would throw ClassCastException.
    return (MOMCFolderTarget[])getFilesystemTargets();
  }

  //-------------------------------------------------------------------------
  // Private

  private void _init() {
  }

  //-----------------------------------------------------------------------
  // Class constants

  public static final String PREFS_NODE = "outputui_FolderTargets";
  public static final String TARGETS_LIST_NODE = "folders";

}	// MOMCFolderTargetPreferences class
