/*
 * Builds the output tasks that put fetched records into folder targets. The constructor passes the
 * resources, root pane and filename authority to the superclass, and createOutputTask wraps each
 * record, crop flag, target and options in a folder-target output task.
 */
package com.dalnefen.merlin.client.outputui;

import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;

import java.util.Map;

import javax.swing.JRootPane;

public class MOMCFolderTargetOutputProcessor
  extends MOMCOutputProcessor {

  //-----------------------------------------------------------------------
  // Creation

  public MOMCFolderTargetOutputProcessor(
    MOMCOutputResourcesInterface outputResources,
    JRootPane rootPane,
    MOMCOutputTaskFilenameAuthorityInterface fnameAuthority) {
    super(outputResources, rootPane, fnameAuthority);
    _init();
  }

  //-----------------------------------------------------------------------
  // MOMCOutputProcessor overrides

  public MOMCOutputTask createOutputTask(
    MOMCOutputResourcesInterface outputResources,
    MOMCFetchedRecordInfo recInfo,
    boolean cropOnOutputFlag,
    Object outputTarget,
    MOMCOutputTaskFilenameAuthorityInterface fnameAuthority,
    Map options) {
    // The target is cast to MOMCFolderTarget, so an output target of any other type throws
    // ClassCastException here.
    return new MOMCFolderTargetOutputTask(outputResources, recInfo,
      cropOnOutputFlag, (MOMCFolderTarget)outputTarget, fnameAuthority, 
      options);
  }

  //-----------------------------------------------------------------------
  // Private

  private void _init() {
  }

}	// MOMCFolderTargetOutputProcessor class
