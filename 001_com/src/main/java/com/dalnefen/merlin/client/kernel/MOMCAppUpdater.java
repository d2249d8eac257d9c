/*
 * Fetches and installs application updates from an RMI update server, and clears the local
 * application cache. acquireUpdateFromServer records the server address and, when the application
 * jar info is known, starts a background thread running _SoftwareUpdateTask. That task probes the
 * port with a plain socket, looks the server up by RMI name, requests an update for the jar's
 * titles and versions, and runs the returned preflight, install and postflight actions in that
 * order. The "update acquired" and "acquiring" flags are shared between callers and the task
 * thread, and are read and written only under _updateTaskLock.
 */
package com.dalnefen.merlin.client.kernel;

import com.dalnefen.loader.MOJarInfo;
import com.dalnefen.updater.MORmiUpdateManagerInterface;
import com.dalnefen.updater.MORmiUpdateResponseInterface;
import com.dalnefen.updater.MORmiUpdateServerInterface;
import com.dalnefen.updater.MOUpdatablePackageInfo;
import com.dalnefen.updater.MOUpdateActionFactory;
import com.dalnefen.updater.MOUpdateCommandProcessor;
import com.dalnefen.util.MORunnable;

import java.io.File;
import java.net.InetAddress;
import java.net.Socket;
import java.rmi.Naming;
import java.util.HashSet;
import java.util.logging.Logger;

public class MOMCAppUpdater
{
    
    // 
    // CONSTANTS
    //
    
    
    public static final String MAC_APPLICATION_CACHE_DIR = "Library/Application Support/ExampleVendor";
    public static final String CACHED_APP_NAME = "MerlinClient";
    public static final String WINDOWS_APPLICATION_CACHE_DIR = "Application Data\\ExampleVendor";
    
    
	//
	// CONSTRUCTORS
	//


	public MOMCAppUpdater( MOMCCliProgram cliProgram )
	{
		_init( cliProgram );
	}
	

	//
	// INTERFACE
	//


    public MOMCCliProgram cliProgram()
    {
    	return( _cliProgram );
    }

    
    Logger logger()
    {
    	return( this.cliProgram().logger() );
    }
    
    
    public MOJarInfo applicationJarInfo()
    {
        return( this.cliProgram().applicationJarInfo() );
    }

    
    public int updateServerPort()
    {
        // The same fixed port is used for every server; _SoftwareUpdateTask builds both the socket
        // probe and the RMI service name from it.
        return( 31114 );
    }
    
    
    public File getApplicationCacheDirectory()
    {
        // The directory is computed once and cached, so later changes to user.home or os.name are
        // not seen.
        if ( _appCacheDir == null )
        {
            File cacheRoot;
            String homeDir = System.getProperty( "user.home" );
            // Mac is tested before Windows; on any other system the cache sits directly under the
            // home directory, so a home of /home/u gives /home/u/MerlinClient.
            if ( this.isMacHost() )
            {
                cacheRoot = new File( new File( homeDir ), MOMCAppUpdater.MAC_APPLICATION_CACHE_DIR );
            } else if ( this.isWindowsHost() )
            {
                cacheRoot = new File( new File( homeDir ), MOMCAppUpdater.WINDOWS_APPLICATION_CACHE_DIR );
            } else
            {
                cacheRoot = new File( homeDir );
            }
            _appCacheDir = new File( cacheRoot, CACHED_APP_NAME );
        }
        return( _appCacheDir );
    }
    
    
    public boolean clearApplicationCache()
    {
    	// Return true if the cache does not exist or can successfully
    	// be cleared.
        boolean retVal = true;
    	File cacheDir = this.getApplicationCacheDirectory();
        // A missing cache counts as success, so callers get false only when a deletion actually
        // failed.
        if ( ( cacheDir != null ) && ( cacheDir.exists() ) )
        {
        	if ( MOMCAppUpdater.this.deleteTree( cacheDir ) )
        	{
        		this.logger().info( "Cleared application cache in: " + cacheDir );
                retVal = true;
        	} else
        	{
        		this.logger().severe( "Could not clear the application cache in: " + cacheDir );
                retVal = false;
        	}
        }
        return( retVal );
    }
    
    
    public boolean didAcquireUpdate()
    {
        synchronized ( _updateTaskLock )
        {
            return( _didUpdate );
        }
    }

    
    public boolean isAcquiringUpdate()
    {
        synchronized ( _updateTaskLock )
        {
            return( _isAcquiringUpdate );
        }
    }

    
    public void acquireUpdateFromServer( final InetAddress serverAddress )
    {
        synchronized ( _updateTaskLock )
        {
            // Each address is tried at most once, because it is added to _updateServerAddresses
            // before the thread starts and is never removed, even after a failed attempt. Nothing
            // starts once an update has been acquired or while one is in progress. The nested
            // calls to didAcquireUpdate and isAcquiringUpdate re-enter the same lock, which Java
            // monitors allow.
            if ( ( serverAddress == null ) || ( this.didAcquireUpdate() ) || 
                    ( this.isAcquiringUpdate() ) || ( _updateServerAddresses.contains( serverAddress ) ) )
                return;
            _updateServerAddresses.add( serverAddress );
            // The address is already recorded even when the jar info is null, so a later call for
            // the same server does nothing.
            MOJarInfo appJarInfo = this.applicationJarInfo();
            if ( appJarInfo != null )
            {
                // The flag is set while the lock is still held, so a concurrent caller sees the
                // in-progress state before the thread runs.
                this.setIsAcquiringUpdate( true );
                this.startUpdateThread( new _SoftwareUpdateTask( 
                        serverAddress, this.updateServerPort(), appJarInfo ) );
            }
        }
    }
    

	//
	// FEATURES
	//


	private boolean _didUpdate;
	private boolean _isAcquiringUpdate;
	private MOMCCliProgram _cliProgram;
    private HashSet _updateServerAddresses;
    private MORunnable _updateTask;
    private Object _updateTaskLock = new Object();
    private File _appCacheDir;
	

	//
	// IMPLEMENTATION
	//


    protected boolean deleteTree( File deleteRoot )
        throws SecurityException
    {
        boolean retVal = true;
        // Children are deleted before their directory because File.delete fails on a non-empty
        // directory.
        if ( deleteRoot.isDirectory() )
        {
            File[] files = deleteRoot.listFiles();
            // listFiles returns null on an I/O error; the tree is then marked as failed, but
            // deleting the directory itself is still attempted.
            if ( files == null )
                retVal = false;
            for ( int i = 0; files != null && i < files.length; ++i )
            {
                boolean result = MOMCAppUpdater.this.deleteTree( files[ i ].getAbsoluteFile() );
                // Failures do not stop the walk: every entry is attempted, and the result is true
                // only if every delete succeeded. For a folder with two files where one cannot be
                // removed, the other file is still deleted, the folder delete fails because the
                // folder is not empty, and false is returned.
                retVal = retVal && result;
            }
        } else
        {
            this.logger().info( "Detected file: " + deleteRoot );
        }
        boolean didDelete = deleteRoot.delete();
        retVal = retVal && didDelete;
        if ( didDelete )
            this.logger().info( "Deleted: " + deleteRoot );
        else
            this.logger().info( "Could not delete: " + deleteRoot );
        return( retVal );
    }


    protected boolean isMacHost()
    {
        // Matching is a case-insensitive substring test on os.name, so "Mac OS X" matches.
        String osName = System.getProperty( "os.name" ).toLowerCase();
        if ( osName.indexOf( "mac" ) != -1 )
            return( true );
        return( false );
    }


    protected boolean isWindowsHost()
    {
        String osName = System.getProperty( "os.name" ).toLowerCase();
        if ( osName.indexOf( "windows" ) != -1 )
            return( true );
        return( false );
    }


	protected void setDidAcquireUpdate( boolean flag )
    {
        synchronized ( _updateTaskLock )
        {
            _didUpdate = flag;
        }
    }
    

    protected void setIsAcquiringUpdate( boolean flag )
    {
        synchronized ( _updateTaskLock )
        {
            _isAcquiringUpdate = flag;
        }
    }
    

	protected void startUpdateThread( Runnable task )
    {
        // Each call starts a new thread; nothing here joins or keeps a reference to it.
        Thread thread = new Thread( task );
        thread.setPriority( Thread.MIN_PRIORITY );
        thread.start();
    }
    
    
    private class _SoftwareUpdateTask extends MORunnable
    {
        


        public _SoftwareUpdateTask( InetAddress serverAddr, int serverPort, MOJarInfo appJarInfo )
        {
            _serverAddr = serverAddr;
            _serverPort = serverPort;
            _appJarInfo = appJarInfo;
        }
        
        
        public boolean isValidServer( InetAddress serverAddr, int serverPort )
        {
            boolean retVal = false;
            try
            {
                // Connecting a plain TCP socket checks that something listens on the port before
                // the RMI lookup; any exception, including a refused connection, yields false.
                Socket socket = new Socket( serverAddr, serverPort );
                retVal = true;
                socket.close();
            } catch ( Exception e ) { e.printStackTrace(); }
            return( retVal );
        }
        
        
        @Override
        public void run()
        {
            String hostName = _serverAddr.getHostAddress();
            MOMCAppUpdater.this.logger().info( "Update server host: " + hostName );
            String serviceName = "//" + hostName + ":" + _serverPort +
                "/" + MORmiUpdateServerInterface.class.getName();
            try
            {
                if ( isRunning() && isValidServer( _serverAddr, _serverPort ) )
                {
                    MORmiUpdateServerInterface server = ( MORmiUpdateServerInterface )
                        Naming.lookup( serviceName );
                    if ( server != null )
                    {
                        // The server picks a manager from the raw os.name value; a null manager or
                        // null response ends the task without an update.
                        MORmiUpdateManagerInterface manager = server.getUpdateManagerForOperatingSystem(
                                System.getProperty( "os.name" ), "1.0.0" );
                        if ( manager != null )
                        {
                            MOMCAppUpdater.this.logger().info( "Received update manager from: " + serviceName );
                            MOUpdatablePackageInfo pkgInfo = new MOUpdatablePackageInfo(
                                    _appJarInfo.specificationTitle(), _appJarInfo.specificationVersion().version(),
                                    _appJarInfo.packageTitle(), _appJarInfo.implementationVersion().version() );
                            MORmiUpdateResponseInterface response = manager.requestUpdateFor( 
                                    pkgInfo, InetAddress.getLocalHost().getHostName() );
                            if ( response != null )
                            {
                                MOMCAppUpdater.this.logger().info( "Received update response from: " + serviceName );
                                MOUpdateCommandProcessor processor = new MOUpdateCommandProcessor( 
                                        new MOUpdateActionFactory( _appJarInfo.specificationTitle() ) );
                                MOMCAppUpdater.this.logger().info( "Processing preflight actions from: " + serviceName );
                                // The three action lists run strictly in order; an exception in
                                // any of them skips the remaining phases and the success flag.
                                processor.processCommands( response.getPreflightActions() );
                                MOMCAppUpdater.this.logger().info( "Processing install actions from: " + serviceName );
                                processor.processCommands( response.getInstallActions() );
                                MOMCAppUpdater.this.logger().info( "Processing postflight actions from: " + serviceName );
                                processor.processCommands( response.getPostflightActions() );
                                MOMCAppUpdater.this.logger().severe( "Finished installing application update from : " + serviceName );
                                // Set only after all three phases finish; from then on, every
                                // later acquireUpdateFromServer call returns at once.
                                MOMCAppUpdater.this.setDidAcquireUpdate( true );
                            }
                        }
                    }
                }
            } catch ( Exception e ) { 
                e.printStackTrace();
                MOMCAppUpdater.this.logger().severe( "Failed to install update from : " + serviceName );
            }
            // Reached on success, after any caught exception and when the probe fails, so a failed
            // attempt still lets a different server be tried later.
            MOMCAppUpdater.this.setIsAcquiringUpdate( false );
        }        
        
        
        private InetAddress _serverAddr;
        private int _serverPort;
        private MOJarInfo _appJarInfo;
    }
    
    
	//
	// INITIALIZATION
	//


	private void _init( MOMCCliProgram cliProgram )
	{
		_cliProgram = cliProgram;
        _updateServerAddresses = new HashSet();
        try
        {
            _updateServerAddresses.add( InetAddress.getByName( "127.0.0.1" ) );
        } catch ( Exception e ) { e.printStackTrace(); }
	}
	

}
