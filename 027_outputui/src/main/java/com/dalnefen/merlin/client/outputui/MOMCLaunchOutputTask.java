package com.dalnefen.merlin.client.outputui;

import com.dalnefen.app.MONotificationManager;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCConnectionException;
import com.dalnefen.merlin.core.MOMCInvalidFieldException;

import java.io.File;
import java.io.IOException;
import java.util.Map;

// ----------------------------------------------------------------------
/**
Output task that downloads the contents of a MOMCFetchedRecordInfo into
a download directory and then opens the downloaded file with an
application.
<p>
In addition to the common requirements for output tasks, instances
of this subclass take the application target to use and the command
to perform on the downloaded file. A command of "print" prints the
file; any other command opens it.
<p>
When no application target is given, or the target fails, the host's
default application is used instead.

@see MOMCFilesystemTarget
@see MOMCApplicationTarget
*/

public class MOMCLaunchOutputTask extends MOMCFolderTargetOutputTask
{

  public MOMCLaunchOutputTask(MOMCOutputResourcesInterface outputResources,
                              MOMCFetchedRecordInfo recordInfo,
                              boolean cropOnOutput,
                              MOMCFilesystemTarget target,
                              // Note that directory + fname authority not specified directly...
                              File downloadDirectory,
                              MOMCApplicationTarget theApp,
                              String actionName,
                              Map actionArgs)
  {
    // The download directory is kept here and returned by getTargetDirectory, overriding where the
    // parent writes the file.
    super(outputResources, recordInfo, cropOnOutput, target);
    _init(downloadDirectory, theApp, actionName, actionArgs);
  }


  //=============================================================================

  public MOMCLaunchOutputTask(MOMCOutputResourcesInterface outputResources,
                              MOMCFetchedRecordInfo recordInfo,
                              boolean cropOnOutput,
                              Object /* File or MOMCDestinationFolder */ target,
                              MOMCOutputTaskFilenameAuthorityInterface fnameAuthority,
                              Map options,
                              //
                              // Launch-specific stuff (cont):
                              //
                              File downloadDirectory,
                              MOMCApplicationTarget theApp,
                              String actionName,
                              Map actionArgs)
  {
    super(outputResources, recordInfo, cropOnOutput, target, fnameAuthority, options);
    _init(downloadDirectory, theApp, actionName, actionArgs);
  }


  //=============================================================================

  @Override
  public MOUIRealm uiRealm()
  {
    return(getOutputResources().uiRealm());
  }



  //=============================================================================

  public MOMCApplicationTarget getApplicationTarget()
  {
    return(_appTarget);
  }


  //=============================================================================

  public String getCommand()
  {
    return(_command);
  }


  //=============================================================================

  public Map getCommandArguments()
  {
    return(_commandArgs);
  }


  //=============================================================================
  /**
  Prints the file when the command is "print", otherwise opens it.
  <p>
  Note that if launching a specified application fails (or none was specified),
  this method falls back on the host's default application for the file.
  */

  public void launchApplicationForFile(File aFile)
  {
    String action = getCommand();
    if("print".equals(action))
    {
      // Default print fallback runs whenever the target returns false, which includes having no
      // target at all. Any host that is not "mac" takes the Windows path.
      if(printWithTarget(aFile, getCommandArguments()) == false)
      {
        if(isMacintoshHost())
        {
          MOMCApplicationTarget.macPrintWithDefaultApp(aFile, getCommandArguments());
        }
        else
        {
          MOMCApplicationTarget.windowsPrintWithDefaultApp(aFile, getCommandArguments());
        }
      }
    }
    else
    {
      // Unlike printing, the open fallback checks both hosts, so on a host that is neither "mac"
      // nor "win" nothing happens when the target fails.
      if(launchWithTarget(aFile) == false)
      {
        if(isMacintoshHost())
        {
          launchOnMacintosh(aFile);
        }
        else if(isWindowsHost())
        {
          launchOnWindows(aFile);
        }
      }
    }
  }


  //=============================================================================

  @Override
  public File getTargetDirectory()
  {
    return(_downloadDirectory);
  }


  //=============================================================================
  /**
   * @return The location of the downloaded file
   * @throws MOMCConnectionException if the downloaded file doesn't exist
 */

  @Override
  public Object requestOutputOperation() throws MOMCConnectionException,
                                                MOMCCanceledException,
                                                MOMCInvalidFieldException
  {
    // The parent performs the download; its result is cast to File, so the parent must return a
    // File here or this throws ClassCastException.
    File retVal = (File) super.requestOutputOperation();

    boolean tryFallback = false;

    // A missing file is reported as a connection failure rather than launching a nonexistent path.
    // Launch failures themselves are not thrown; they are posted as notifications.
    if(retVal.exists())
    {
      launchApplicationForFile(retVal);
    }
    else
    {
      tryFallback = true;
    }

    if(tryFallback)
    {
      throw new MOMCConnectionException(
        "Could not launch the file: " + retVal);
    }

    return(retVal);
  }



  //=============================================================================

  protected boolean isMacintoshHost()
  {
    // Host checks compare the host context's short OS name exactly, so a null name throws
    // NullPointerException.
    return(uiRealm().hostContext().osShortName().equals("mac"));
  }


  //=============================================================================

  public boolean isWindowsHost()
  {
    return(uiRealm().hostContext().osShortName().equals("win"));
  }


  //=============================================================================

  protected boolean launchOnMacintosh(File aFile)
  {
    boolean retVal = false;
    try
    {
      final String winCmds[] = {
        "open",
        aFile.toString()
      };
      // exec starts the process and returns without waiting, so success here means only that the
      // process could be started, not that the file opened.
      Runtime.getRuntime().exec(winCmds);
      retVal = true;
    }
    catch(IOException ioe)
    {
      ioe.printStackTrace();
      MOUIRealm uiRealm = uiRealm();
      MONotificationManager.postGeneralErrorNotification(uiRealm, uiRealm, ioe.getMessage());
      retVal = false;
    }
    return(retVal);
  }


  //=============================================================================

  protected boolean launchOnWindows(File aFile)
  {
    boolean retVal = false;
    try
    {
      //this command is equivalent to
      //start "Merlin Output" "<file>"
      final String winCmds[] = {
        "cmd",
        "/c",
        "start",
        "\"Merlin Output\"" // Title for the started window
        ,
        '"' + aFile.toString() + '"'
      };
      Runtime.getRuntime().exec(winCmds);
      retVal = true;
    }
    catch(IOException ioe)
    {
      ioe.printStackTrace();
      MOUIRealm uiRealm = uiRealm();
      MONotificationManager.postGeneralErrorNotification(uiRealm, uiRealm, ioe.getMessage());
      retVal = false;
    }

    return(retVal);
  }


  //=============================================================================

  protected boolean launchWithTarget(File aFile)
  {
    boolean retVal = false;
    final MOMCApplicationTarget targ = getApplicationTarget();
    if(targ != null)
    {
      try
      {
        // Any exception from the target is reported and treated as false, so the caller falls back
        // on the default application.
        retVal = targ.openApplicationWithFile(aFile);
      }
      catch(final Exception e)
      {
        e.printStackTrace();
        MOUIRealm uiRealm = uiRealm();
        MONotificationManager.postGeneralErrorNotification(uiRealm, uiRealm, e.getMessage());
      }
    }
    return(retVal);
  }


  //=============================================================================
  /**
  @return 'true' if a target was specified and it completed its job without error.
  */

  protected boolean printWithTarget(File aFile, Map opts)
  {
    boolean retVal = false;
    final MOMCApplicationTarget targ = getApplicationTarget();
    if(targ != null)
    {
      try
      {
        // As with opening, an exception counts as failure and triggers the default print fallback.
        retVal = targ.printFile(aFile, opts);
      }
      catch(final Exception e)
      {
        e.printStackTrace();
        MOUIRealm uiRealm = uiRealm();
        MONotificationManager.postGeneralErrorNotification(uiRealm, uiRealm, e.getMessage());
      }
    }
    return(retVal);
  }


  //=============================================================================

  private void _init(File downloadDirectory,
                     MOMCApplicationTarget theApp,
                     String actionName,
                     Map actionArgs)
  {
    this._appTarget = theApp;
    this._command = actionName;
    this._commandArgs = actionArgs;
    this._downloadDirectory = downloadDirectory;
  }


  //=============================================================================
  // Instance vars:
  //=============================================================================

  private MOMCApplicationTarget _appTarget;
  private String _command;
  private Map _commandArgs;
  private File _downloadDirectory;

}
// End: class MOMCLaunchOutputTask
