package com.dalnefen.merlin.client.outputui;

import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCConnectionException;
import com.dalnefen.merlin.core.MOMCRecordTypeDescriptor;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.JRootPane;

/**
 * An output processor that launches an application to output a given
 * record.  Its tasks use the specified download directory.
 **/

public class MOMCLaunchOutputProcessor
  extends MOMCOutputProcessor
{

  /* Constants */

  public final static String OPEN_COMMAND = "open";
  /**
   * Compared ignoring case to skip data solicitation for print output.
   */
  public final static String PRINT_COMMAND = "print";

  /* Constructors */

  public MOMCLaunchOutputProcessor( MOMCOutputResourcesInterface outputResources,
                                    JRootPane rootPane,
                                    MOMCOutputTaskFilenameAuthorityInterface fnameAuthority,
                                    File downloadDirectory,
                                    MOMCApplicationTarget[] appTargets,
                                    String command,
                                    Map commandArgs )
  {
    super( outputResources,
           rootPane,
           fnameAuthority );

    _init( downloadDirectory,
           appTargets,
           command,
           commandArgs );
  }

  public String getCommand()
  {
    return( _command );
  }

  public Map getCommandArguments()
  {
    return( _commandArgs );
  }

  public MOMCApplicationTarget[] getApplicationTargets()
  {
    return( _appTargets );
  }

  public String confirmValidFileExtensionForRecord( String extension,
                                                    MOMCFetchedRecordInfo recInfo )
  {
    // A non-empty extension is returned as given, even if it does not fit the record type.
    if ( extension != null && extension.length() > 0 )
    {
      return( extension );
    }

    // The file extension is missing -- substitute a reasonable value based
    // on the nature of the record information.
    final String BLANK_FILE_EXTENSION = "txt";

    // Checked in order pdf, movie, image, text, so a record matching several gets the first; a
    // record matching none keeps the original, possibly null or empty, extension.
    MOMCRecordTypeDescriptor typeDescriptor = recInfo.record().getTypeDescriptor();
    if ( typeDescriptor.isPdfData() )
    {
      extension = "pdf";
    }
    else if ( typeDescriptor.isMovieData() )
    {
      extension = "mov";
    }
    else if ( typeDescriptor.isImageData() )
    {
      extension = "jpg";
    }
    else if ( typeDescriptor.isTextData() )
    {
      extension = BLANK_FILE_EXTENSION;
    }
    return( extension );
  }

  public MOMCApplicationTarget getApplicationTargetForType( String fileExtension )
  {
    if ( fileExtension == null || fileExtension.length() == 0 )
    {
      return( null );
    }
    // Lowercased before lookup, so profile file-type sets must hold lowercase extensions to match.
    fileExtension = fileExtension.toLowerCase();

    MOMCApplicationTarget retVal = null;
    MOMCApplicationTarget[] targets = this.getApplicationTargets();

    // Collect all of the application targets whose profile has this
    // extension.
    ArrayList list = new ArrayList( 10 );
    for ( int i=0; i<targets.length; ++i )
    {
      MOMCApplicationTarget target = targets[ i ];
      MOMCApplicationProfile profile = target.getApplicationProfile();
      // Targets without a profile can never be chosen for a type.
      if ( profile != null )
      {
        Set types = profile.getFileTypes();
        if ( types.contains( fileExtension ) )
        {
          list.add( target );
        }
      }
    }
    // Null when no target supports the extension; the launch task then gets a null application
    // target.
    int listSize = list.size();
    if ( listSize > 0 )
    {
      if ( listSize > 1 )
      {
        // There are multiple application targets defined for this file type.
        // Go with the one that has the lowest priority value or, in case of a
        // tie, the first one with that value.
        MOMCApplicationTarget target;
        Iterator iter = list.iterator();
        while ( iter.hasNext() )
        {
          target = (MOMCApplicationTarget)iter.next();
          if ( retVal == null )
          {
            retVal = target;
          }
          else
          {
            // A missing profile counts as priority 0 here, though such targets are already
            // excluded above.
            int curPriority = 0;
            MOMCApplicationProfile curProfile = retVal.getApplicationProfile();
            if ( curProfile != null )
            {
              curPriority = curProfile.getPriority();
            }

            int otherPriority = 0;
            MOMCApplicationProfile otherProfile = target.getApplicationProfile();
            if ( otherProfile != null )
            {
              otherPriority = otherProfile.getPriority();
            }

            // Strictly greater, so ties keep the earlier target; for priorities 5, 2, 2 the first
            // target with 2 is chosen.
            if ( curPriority > otherPriority )
            {
              // Make this one the target, since its priority value is lower. //
              retVal = target;
            }
          }
        }
      }
      else
      {
        retVal = (MOMCApplicationTarget)list.get( 0 );
      }
    }

    return( retVal );
  }

  public File getDownloadDirectory()
  {
    return( _downloadDirectory );
  }

  /* Overrides */

  /**
   * Creates a launch output task for the specified record.
   *
   * @param outputResources the output resources.
   * @param recInfo the fetched record info.
   * @param cropOnOutputFlag if <b>true</b>, then this record is being cropped
   *                         at the time of the output.
   * @param outputTarget the output target; must be a filesystem target.
   * @param fnameAuthority the filename authority that provides filename
   *                       information.
   * @param options the output options.
   * @return an appropriate output task.
   */

  public MOMCOutputTask
    createOutputTask( MOMCOutputResourcesInterface outputResources,
                      MOMCFetchedRecordInfo recInfo,
                      boolean cropOnOutputFlag,
                      Object outputTarget,
                      MOMCOutputTaskFilenameAuthorityInterface fnameAuthority,
                      Map options )
  {
    MOMCOutputTask result = null;

    // Launch the record with the application target for its file type.
    MOMCRecordTypeDescriptor typeDescriptor = recInfo.record().getTypeDescriptor();
    String cmd = getCommand();

    // The output target must be a filesystem target, or the cast throws. The application is chosen
    // from the record's extension, with a fallback from confirmValidFileExtensionForRecord when it
    // is missing.
    result = new MOMCLaunchOutputTask( outputResources,
                                       recInfo,
                                       cropOnOutputFlag,
                                       (MOMCFilesystemTarget)outputTarget,
                                       fnameAuthority,
                                       options,
                                       this.getDownloadDirectory(),
                                       this.getApplicationTargetForType( this.confirmValidFileExtensionForRecord( typeDescriptor.getFileExtension(), recInfo ) ),
                                       cmd,
                                       this.getCommandArguments() );
    return( result );
  }

  /**
   * Solicits any data that's required by the output tasks in this output.
   * This is done only when the rename on output flag is set, and never
   * for the "print" command.
   *
   * @param target the output target.
   * @param tasks the output tasks for this output.
   * @param renameOnOutputFlag if <b>true</b>, the records are renamed on output.
   *
   * @exception MOMCCanceledException thrown if the user canceled the request.
   * @exception MOMCConnectionException thrown if a problem was encountered
   *            in making the connection to the remote server.
   */

  public void
    solicitDataForOutputTasksIfNeeded( Object target,
                                       Collection tasks,
                                       boolean renameOnOutputFlag )
    throws MOMCCanceledException,
           MOMCConnectionException
  {
    // No solicitation happens when records are not renamed.
    if ( renameOnOutputFlag )
    {
      // Do this only when we're not performing a print operation.
      String cmd = getCommand();
      // Print output writes no named file, so no rename data is asked for; a null command is not
      // print and still solicits.
      if ( !PRINT_COMMAND.equalsIgnoreCase( cmd ) )
      {
        super.solicitDataForOutputTasksIfNeeded( target,
                                                 tasks,
                                                 renameOnOutputFlag );
      }
    }
  }

  /* Private methods */

  private void _init( File downloadDirectory,
                      MOMCApplicationTarget[] appTargets,
                      String command,
                      Map commandArgs )
  {
    // Arguments are kept as given; the map and array are shared with the caller.
    _command = command;
    _commandArgs = commandArgs;
    _downloadDirectory = downloadDirectory;
    _appTargets = appTargets;
  }

  /* Members */

  private String _command;
  private Map _commandArgs;

  private File _downloadDirectory;
  private MOMCApplicationTarget[] _appTargets;
}
