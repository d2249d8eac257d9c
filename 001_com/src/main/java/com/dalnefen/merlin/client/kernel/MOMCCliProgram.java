package com.dalnefen.merlin.client.kernel;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.cli.MOCLIArgumentInterpreter;
import com.dalnefen.cli.MOCLIProgram;
import com.dalnefen.loader.MOJarInfo;
import com.dalnefen.loader.MOJarLoader;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCConnectionManagerInterface;
import com.dalnefen.merlin.core.MOMCQueryAttribute;
import com.dalnefen.merlin.core.MOMCQueryException;
import com.dalnefen.merlin.core.MOMCQueryInterface;
import com.dalnefen.merlin.core.MOMCQueryValue;
import com.dalnefen.merlin.core.MOMCServerInfo;
import com.dalnefen.merlin.core.MOMCServerInfoInterface;
import com.dalnefen.merlin.core.jni.MOMerConnectionManager;
import com.dalnefen.util.MOLogger;
import com.dalnefen.util.MORunnable;
import com.dalnefen.util.MOThreadPool;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.ConnectException;
import java.rmi.Naming;
import java.util.LinkedList;
import java.util.List;

import javax.swing.SwingUtilities;

/** Command-line program for the Merlin client. MOMCCliProgram is 
	a subclass of com.dalnefen.cli.MOCLIProgram and starts the GUI 
	application realm (MOMCAppRealm). */
public class MOMCCliProgram extends MOCLIProgram
	implements MOMCResponderMessageConstants, MOMCApplicationExitCodeConstants {
	
	/** Path to the version resource. */
	public static final String APP_VERSION_RESOURCE = "/com/dalnefen/merlin/client/app_version.txt";
	/** The name of the Merlin client application. */
	public static final String APPLICATION_NAME = "Merlin";
	/** The 4 digit copyright year. */
	public static final String COPYRIGHT_YEAR = "2021";
	/** Disables starting a local RMI service for the program. */
	public static final String DISABLE_RMI_LONG_NAME = "--disable-rmi";
	/** Error value for the progam's run loop. */
	public static final int ERROR_VALUE = -1;
	
	public static final String APPLICATION_ID = "com.dalnefen.merlin";

	/** Argument for supplying a password. */
	public static final String PASSWORD_LONG_NAME = "--password";
	/** Argument for supplying a port. */
	public static final String PORT_LONG_NAME = "--port";
	/** Argument for supplying a server address. */
	public static final String SERVER_LONG_NAME = "--server";
	/** Argument for supplying an encoded password (decoded by the
		connection manager). */
	public static final String SPASSWORD_LONG_NAME = "--spassword";
	/** Argument used to specify a trax ID. */
	public static final String TRAXID_LONG_NAME = "--traxid";
	/** Argument used to specify a username. */
	public static final String USERNAME_LONG_NAME = "--username";
	/** Indicates that a URL is supplied carrying the server, username,
		password and trax ID. */
	public static final String WITH_URL_LONG_NAME = "--url";

	/** The shared program instance. */
	private static MOMCCliProgram _sharedProgram;
	
	/** Reads the application version from the version resource. */
	public static String createVersionIdentifier()
	{
	    String retVal = null;
		try
		{
			retVal = readVersionFromStream(MOMCCliProgram.class.getResourceAsStream(APP_VERSION_RESOURCE));
		}
		catch(IOException ioe)
		{
			// On IOException the version is null.
			ioe.printStackTrace();
		}
		return retVal;
	}
	
	/** Accessor for the shared application instance of this class. */
	public static synchronized MOMCCliProgram sharedProgram()
	{
		// Synchronized so that concurrent callers share one instance. Creating it runs _init.
		if(_sharedProgram == null)
			_sharedProgram = new MOMCCliProgram();
		return _sharedProgram;
	}
	
	/** Default constructor. */
	public MOMCCliProgram()
	{
		_init();
	}
	
	/** Returns the state of RMI being enabled. */
	public boolean isRmiEnabled()
	{
		boolean isDisabled = false;
		MOCLIArgumentInterpreter.Argument arg = argumentInterpreter().argumentForName(DISABLE_RMI_LONG_NAME);
		// Relies on the -normi argument registered in _init with the default Boolean.FALSE.
		isDisabled = ((Boolean) arg.value()).booleanValue();
		return !isDisabled;
	}
	
	/** Returns a MOJarInfo for the jar in which this program is actually running. */
	public MOJarInfo applicationJarInfo()
	{
		if(_appJarInfo == null)
		{
			MOJarInfo retVal = null;
			MOJarLoader jarLoader = MOJarLoader.sharedLoader();
			MOJarInfo[] jars = jarLoader.loadedJars();
			// The package is derived from the class name, e.g.
			// "com.dalnefen.merlin.client.kernel.MOMCCliProgram" gives
			// "com.dalnefen.merlin.client.kernel". The first jar whose package title is a prefix
			// of it wins.
			String packName = getClass().getName();
			if(packName != null)
			{
				int lastDot = packName.lastIndexOf('.');
				if(lastDot >= 0)
					packName = packName.substring(0, lastDot);
			}
			int i = 0;
			while(retVal == null && i < jars.length)
			{
				MOJarInfo jarInfo = jars[i];
				String jarPackTitle = jarInfo.packageTitle();
				if(packName.startsWith(jarPackTitle))
					retVal = jarInfo;
				i++;
			}
			// A null result is not remembered, so the search is repeated on the next call.
			_appJarInfo = retVal;
		}
		return _appJarInfo;
	}
	
	/** returns the MOMCAppUpdater that is managing the update process. */
	public MOMCAppUpdater applicationUpdater()
	{
		if(_appUpdater == null)
			_appUpdater = new MOMCAppUpdater(this);
		return _appUpdater;
	}
	
	/** Connection manager accessor. */
	public MOMCConnectionManagerInterface connectionManager()
	{
		if(_connectionManager == null)
			_connectionManager = createConnectionManager();
		return _connectionManager;
	}
	
	/** Returns the copyright year. */
	public String programCopyrightYear()
	{ return COPYRIGHT_YEAR; }
	
	/** Returns the application name. */
	public String programName()
	{ return APPLICATION_NAME; }
	
	/** Returns the GUI application realm. */
	public MOMCAppRealm getGuiApplication()
	{ return _appRealm; }

	/** Creates and runs the GUI application realm, then loads any
	  * requested plugins. */
	public void startGUIApplication() throws Exception
	{
		MOThreadPool.sharedThreadPool().setIdealPoolSize(12); // make a big application thread pool.
		// Set before invokeAndWait so that getGuiApplication() inside the runnable sees the realm.
		// This also starts the RMI service when it is enabled.
		setGuiApplication(new MOMCAppRealm(this));
		// Blocks until the realm has run and plugins are loaded. Any exception there ends the
		// process with ERROR_VALUE.
		SwingUtilities.invokeAndWait(new Runnable()
			{
				public void run()
				{
					try
					{
						MOMCAppRealm app = getGuiApplication();
						app.run();
						// Load plugins if we should...
						MOMCWithPluginsCliArgument arg = (MOMCWithPluginsCliArgument)
							argumentInterpreter().argumentForName("--with-plugins");
						// Plugins are loaded only after app.run(). A partial failure is only
						// logged as a warning.
						if(arg != null && !arg.loadPluginsForApplication(app))
							logger().warning("Some plugins could not be loaded.");
						MOMCWithPluginDirCliArgument pDir = (MOMCWithPluginDirCliArgument)
							argumentInterpreter().argumentForName("--with-plugin-dir");
						if(pDir != null && !pDir.loadPluginsForApplication(app))
							logger().warning("Some plugins could not be loaded.");
					}
					catch(Exception e)
					{
						e.printStackTrace();
						System.exit(MOMCCliProgram.ERROR_VALUE);
					}
				}
			});
	}
	
	/** Processes any automation arguments (URL, server, password and
	  * trax ID) by driving the GUI application. */
	public void processAutomationArguments() throws Exception
	{
		MOMCAppRealm app = getGuiApplication();
		if(app != null)
		{
			MOCLIArgumentInterpreter interpreter = argumentInterpreter();
			Object url = interpreter.argumentForName(WITH_URL_LONG_NAME).value();
			MOMCServerInfoInterface serverInfo = null;
			String password = null;
			String traxID = null;
			// URL values take precedence; the separate arguments only fill in what the URL did not
			// supply. A MalformedURLException goes up to run(), which exits with ERROR_VALUE.
			if(url != null)
			{
				UrlInfo urlInfo = getUrlInfoFromArgs(url.toString());
				serverInfo = urlInfo.serverInfo;
				password = urlInfo.password;
				traxID = urlInfo.traxID;
			}
			if(serverInfo == null)
				serverInfo = getServerInfoFromArgs();
			if(password == null)
				password = getPasswordFromArgs();
			if(traxID == null)
				traxID = getTraxIDFromArgs();
			// The automation runs later on the Swing event thread, after GUI startup work already
			// queued there.
			SwingUtilities.invokeLater(new _AutomateGuiCommands(getGuiApplication(),
					connectionManager(), serverInfo, password, traxID));
		}
		else
		{
			logger().fine("Could not process the automation arguments because no application instance is available.");
		}
	}
	
	/** Returns the command-line arguments. */
	public String[] getArguments()
	{ return _args; }

	/** Spawns a merlin helper process for the given helper JAR. (Throws IOExceptions just like Runtime.exec()). */
	public Process spawnHelperProcess(final File helperJar) throws IOException
	{
		// The array form of exec passes each element as one argument, so a path with spaces needs
		// no quoting. The helper runs on the same Java executable as this program.
		final String[] params = new String[] {getJavaExecutable(), "-jar", helperJar.toString()};
		return Runtime.getRuntime().exec(params);
	}
	
	/** Overridden to store the arguments for subsequent use.. */
	public int run(String[] args)
	{
		// Stored before delegating, so getArguments() already returns them while super.run
		// executes. The list is only logged after super.run returns.
		_args = args;
		int retVal = super.run(args);
		StringBuffer argList = new StringBuffer(256);
		if(args.length > 0)
		{
			argList.append('\n');
			// Passwords (and URLs carrying them) are masked in the log.
			boolean hideValue = false;
			for(int i = 0; i < args.length; i++)
			{
				String arg = args[i];
				argList.append('\t');
				// An argument is masked if it contains "password=" in any case, which also catches
				// "spassword=" inside a --url value, or if hideValue was set by the argument
				// before it.
				if(hideValue || (arg != null && arg.toLowerCase().indexOf("password=") >= 0))
					argList.append("********");
				else
					argList.append(arg);
				argList.append('\n');
				// Computed after appending, so it masks the next argument, the value after the
				// flag. For "--password secret", "secret" is logged as ********.
				hideValue = PASSWORD_LONG_NAME.equals(arg) || SPASSWORD_LONG_NAME.equals(arg)
						|| "-p".equals(arg) || "-sp".equals(arg);
			}
		}
		else
			argList.append("(none)");
		logger().info("MOMCCliProgram.run(): Running with arguments: " + argList.toString());
		return retVal;
	}
	
	/** Application run loop. */
	public void run()
	{
		try 
		{
			MOMCAppRealm app = getGuiApplication();
			if(app == null)
			{
				// A found running instance gets this process' arguments, and this process then
				// starts no GUI of its own.
				MOMCRmiApplicationInterface remoteApp = getRemoteMerlinApplication();			
				if (remoteApp != null)
				{
					remoteApp.processCommandLineArguments(getArguments());
				}
				else
				{
					// Only reached when no running instance answered. The version check may end
					// the process before any GUI is created.
					confirmLatestVersionOfApplication();
					startGUIApplication();
					processAutomationArguments();
				}
			}
			else
				processAutomationArguments();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.exit(MOMCCliProgram.ERROR_VALUE);
		}
	}
	
	/** Internal utility class for containing url info. */
	protected static class UrlInfo
	{
		MOMCServerInfoInterface serverInfo;
		String password;
		String traxID;
	}
	
	/** Returns the text read from the stream (up to 80 characters), or null if it is empty. */
	protected static String readVersionFromStream(InputStream stream)
		throws IOException
	{
		String retVal = null;
		InputStreamReader reader = new InputStreamReader(stream);
		char[] buffer = new char[80];
		// A single read returns at most 80 characters. At end of stream read returns -1, which
		// gives null.
		int len = reader.read(buffer, 0, buffer.length);
		if(len > 0)
			retVal = new String(buffer, 0, len);
		reader.close();
		return retVal;
	}
	
	/** Overridden to release resources and what-not. */
	protected void finalize() throws Throwable
	{
		if(_rmiApplication != null)
		{
			try { _rmiApplication.stopService(); }
			catch (Exception e) {}
		}
		_appJarInfo = null;
		_appRealm = null;
		_args = null;
		_connectionManager = null;
		_rmiApplication = null;
		super.finalize();
	}

	/** Calls MOMCLoadJarPathsCliArgument.confirmLatestVersionOfApplication() and,
	  * if it fails, clears the application cache and ends the application with
	  * exit code RELAUNCH_APPLICATION_EXIT_CODE (cache cleared) or
	  * ERROR_PURGING_CACHE_EXIT_CODE (cache could not be cleared). This method
	  * should ONLY be called when launching. It's called from run(). */
	protected void confirmLatestVersionOfApplication()
	{
		MOMCLoadJarPathsCliArgument jArg = (MOMCLoadJarPathsCliArgument)
			argumentInterpreter().argumentForName("--load-jar-paths");
		if(jArg != null && !jArg.confirmLatestVersionOfApplication())
		{
			MOMCAppUpdater updater = applicationUpdater();
			// RELAUNCH_APPLICATION_EXIT_CODE means the cache was cleared,
			// ERROR_PURGING_CACHE_EXIT_CODE means it could not be.
			if(updater.clearApplicationCache())
				System.exit(RELAUNCH_APPLICATION_EXIT_CODE);
			else
				System.exit(ERROR_PURGING_CACHE_EXIT_CODE);
		}
	}

	/** Override in subclasses to return a different connection manager. */
	protected MOMCConnectionManagerInterface createConnectionManager()
	{
		return new MOMerConnectionManager();
	}
	
	/** returns the path to the java executable. */
	protected String getJavaExecutable()
	{
		if(_javaExe == null)
		{
			String path = null;
			// Uses the running JVM's own java. The fixed paths are only used when java.home is
			// unset.
			String javaHome = System.getProperty("java.home", null);
			if(javaHome != null)
			{
				final File javaExe = new File(new File(javaHome, "bin"), "java");
				path = javaExe.toString();
			}
			if(path == null)
			{
				if(_isWindowsHost())
					path = "jre/bin/java";
				else
					path = "/usr/bin/java";
			}
			_javaExe = path;
		}
		return _javaExe;
	}
	
	protected String getPasswordFromArgs()
	{
		String retVal = null;
		MOCLIArgumentInterpreter interpreter = argumentInterpreter();
		Object pw = interpreter.argumentForName(PASSWORD_LONG_NAME).value();
		if(pw != null)
			retVal = pw.toString();
		else
		{
			// Do the spassword arg.
			Object spw = interpreter.argumentForName(SPASSWORD_LONG_NAME).value();
			if(spw != null)
				retVal = _decode(spw.toString());
		}
		return retVal;
	}
	
	protected MOMCRmiApplicationInterface getRemoteMerlinApplication()
	{
		MOMCRmiApplicationInterface retVal = null;
		
		try
		{
			final String serviceName = rmiApplication().serviceName();
			// ConnectException means no registry answered, i.e. no running instance. Other
			// failures are printed. Both return null, so the caller starts its own GUI.
			retVal = (MOMCRmiApplicationInterface) Naming.lookup(serviceName);
		}
		catch(ConnectException e)
		{
			// No running instance to connect to.
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return retVal;
	}
	
	protected MOMCServerInfoInterface getServerInfoFromArgs()
	{
		MOMCServerInfo retVal = null;
		MOCLIArgumentInterpreter interpreter = argumentInterpreter();
		Object server = interpreter.argumentForName(SERVER_LONG_NAME).value();
		Object user = interpreter.argumentForName(USERNAME_LONG_NAME).value();
		Object port = interpreter.argumentForName(PORT_LONG_NAME).value();
		
		// Username and port are only used when --server is given. Otherwise null is returned.
		if(server != null)
		{
			if(retVal == null)
				retVal = new MOMCServerInfo();
			retVal.setNetworkAddress(server.toString());
		}
		if(retVal != null)
		{
			if (user != null)
				retVal.setUsername(user.toString());

			boolean usingExplicitPort = (port != null);
			if (usingExplicitPort)
			{
				try
				{
					retVal.setHttpPort(Integer.valueOf(port.toString()));
				}
				catch(NumberFormatException nfe)
				{
					// A non-numeric port is printed, and the port is left unset.
					nfe.printStackTrace();
				}				
			}
		}
		return retVal;
	}
	
	protected String getTraxIDFromArgs()
	{
		String retVal = null;
		MOCLIArgumentInterpreter interpreter = argumentInterpreter();
		Object traxID = interpreter.argumentForName(TRAXID_LONG_NAME).value();
		if(traxID != null)
			retVal = traxID.toString();
		return retVal;
	}
	
	protected UrlInfo getUrlInfoFromArgs(final String parseUrl)
		throws MalformedURLException
	{
		final UrlInfo retVal = new UrlInfo();
		if(parseUrl != null)
		{
			String urlStr = parseUrl.toString();
			final int colon = urlStr.indexOf(':');
			// Without a colon the text is not parsed, and every field of the returned UrlInfo
			// stays null, so the caller falls back to the separate arguments.
			if(colon >= 0)
			{
				urlStr = "http" + urlStr.substring(colon);
				final URL url = new URL(urlStr);
				final String server = url.getHost();
				final String query = url.getQuery();
				int port = url.getPort();
				// URL.getPort() returns -1 when the URL names no port; port 80 is used then.
				if(port < 0)
					port = 80;
				final MOMCServerInfo serverInfo = new MOMCServerInfo();
				serverInfo.setHttpPort(new Integer(port));
				serverInfo.setNetworkAddress(server);
				if(query != null && query.length() > 0)
				{
					final String[] qParams = query.split("&");
					for(int i = 0; i < qParams.length; i++)
					{
						String key = null;
						String value = null;
						final int eq = qParams[i].indexOf('=');
						if(eq >= 0)
						{
							key = qParams[i].substring(0, eq);
							// Keys are lowercased and given a "--" prefix so they compare equal to
							// the long argument names, e.g. "UserName=bob" gives "--username".
							// Values are used as they appear in the query string. Parameters
							// without '=' and unknown keys are ignored, and a repeated key
							// overwrites the earlier one.
							key = "--" + key.toLowerCase();
							value = qParams[i].substring(eq + 1);
						}
						if(key != null && value != null)
						{
							if(key.equals(USERNAME_LONG_NAME))
								serverInfo.setUsername(value);
							else if(key.equals(PASSWORD_LONG_NAME))
								retVal.password = value;
							else if(key.equals(SPASSWORD_LONG_NAME))
								retVal.password = _decode(value);
							else if(key.equals(TRAXID_LONG_NAME))
								retVal.traxID = value;
						}
					}
				}
				retVal.serverInfo = serverInfo;
			}
		}
		return retVal;
	}
	
	protected void installSecurityManager()
	{
		if(System.getSecurityManager() == null)
			System.setSecurityManager(new MOMCRmiSecurityManager());
	}
	
	protected MOMCRmiApplication rmiApplication()
	{
		if(_rmiApplication == null)
		{
			try {
				// The RMI service is bound to the loopback address. If creation fails, the error
				// is printed and the field stays null.
				_rmiApplication = new MOMCRmiApplication(this, InetAddress.getByName("127.0.0.1"));
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}	
		}
		return _rmiApplication;		
	}
	
	/** Sets the GUI application realm, stopping or starting the RMI service as needed. */
	protected void setGuiApplication(MOMCAppRealm appRealm) 
	{
		// Only a change of realm does anything. The RMI service of the old realm is stopped before
		// it is replaced, and the updater is attached before the service is started. RMI failures
		// are only printed.
		if(_appRealm != appRealm)
		{
			if(_appRealm != null && isRmiEnabled())
			{
				try
				{
					rmiApplication().stopService();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				} 
			}
			_appRealm = appRealm;
			if(appRealm != null)
			{
				appRealm.setApplicationUpdater(applicationUpdater());
				if(isRmiEnabled())
				{
					try 
					{
						rmiApplication().startService();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					} 
				}
			}
		}
	}	
	
	////////////////////
	// Private Methods
	////////////////////
	
	/** Secondary initialization, invoked in the public constructor. */
	private void _init()
	{
		// The shared logger is set first, so later steps log through it.
		MOLogger.setSharedLogger(logger());
		ORGANIZATION = "Example Software Co.";
		VERSION = createVersionIdentifier();
		getJavaExecutable();
		// Installed before any RMI service is started or looked up.
		installSecurityManager();
		final MOCLIArgumentInterpreter interpreter = argumentInterpreter();
		interpreter.addArgument(new MOMCLoadJarPathsCliArgument());
		interpreter.addArgument(new MOMCWithPluginsCliArgument());
		interpreter.addArgument(new MOMCWithPluginDirCliArgument());
		interpreter.addArgument(new MOCLIArgumentInterpreter.Argument(SERVER_LONG_NAME, "-s", "specifies the server to automatically connect to", null, false));
		interpreter.addArgument(new MOCLIArgumentInterpreter.Argument(PORT_LONG_NAME, "-port", "specifes the port on which to connect to the server", null, false));
		interpreter.addArgument(new MOCLIArgumentInterpreter.Argument(USERNAME_LONG_NAME, "-u", "specifies the username to use when connecting to the server", null, false));
		interpreter.addArgument(new MOCLIArgumentInterpreter.Argument(PASSWORD_LONG_NAME, "-p", "the password to use when connecting to the given server", null, false));
		interpreter.addArgument(new MOCLIArgumentInterpreter.Argument(SPASSWORD_LONG_NAME, "-sp", "the secure password to use when connecting to the given server", null, false));
		interpreter.addArgument(new MOCLIArgumentInterpreter.Argument(TRAXID_LONG_NAME, "-T", "the trax ID to query the given for", null, false));
		interpreter.addArgument(new MOCLIArgumentInterpreter.Argument(WITH_URL_LONG_NAME, "-U", "indicates that a URL is being provided in the format:\n" +
			 "\t\tmerlin://host.domain.com:port/?username=myname&spassword=12345&traxid=1234567", null, false));
		interpreter.addArgument(new MOCLIArgumentInterpreter.Argument(DISABLE_RMI_LONG_NAME, "-normi", "specify this argument if you want to prevent the application from hosting an RMI server (which is required for interprocess communication)", Boolean.FALSE, true));
	}
	
	/** Decodes the given password. */
	private final String _decode(final String str)
	{
		return connectionManager().decodePasswordFromWeb(str);
	}
	
	/** returns true if the current host operating system is Windows. */
	private static boolean _isWindowsHost()
	{
		final String osName = System.getProperty("os.name").toLowerCase();
		return (osName.indexOf("windows") != -1);
	}
	
	////////////////////
	// Private Classes
	////////////////////
	
	private static class _AutomateGuiCommands extends MORunnable
	{
		/** the application  we're working with. */
		private MOMCAppRealm _app;
		/** manages the connections for the app. */
		private MOMCConnectionManagerInterface _connectionMgr;
		/** Server info provided to the thread - for creating a connection if necessary. */
		private MOMCServerInfoInterface _server;
		/** Password provided to the thread - for creating a connection if necessary. */
		private String _pw;
		/** the trax ID for which we are to query (if we are to query). */
		private String _traxID;
		
		/** Constructor base. */
		public _AutomateGuiCommands(MOMCAppRealm app, MOMCConnectionManagerInterface connMgr, 
			MOMCServerInfoInterface server, String password, String traxID)
		{
			_app = app;
			_connectionMgr = connMgr;
			_server = server;
			_pw = password;
			_traxID = traxID;
		}
		
		/** application accessor. */
		public MOMCAppRealm getGuiApplication()
		{ return _app; }
		
		/** Connection manager accessor. */
		public MOMCConnectionManagerInterface connectionManager()
		{ return _connectionMgr; }
		
		/** Runs the thread. */
		public final void run()
		{
			// Get the connection documents for the given server...
			final MOMCConnectionDocRealm connectionDoc = _getConnectionDocument(_server, _pw);
			// The trax ID query is only issued when a connection document exists. Otherwise the
			// app is asked to present a new connection.
			if(connectionDoc != null)
			{
				// Issue the query if we have one.
				if(_traxID != null)
				{
					try
					{
						// The query is built on this thread and submitted on the Swing event
						// thread.
						final MOMCQueryInterface q = _getQueryForTraxID(connectionDoc.connection(),
								_traxID);
						SwingUtilities.invokeLater(new Runnable()
							{
								public void run()
								{
									MOMCQueryDatabaseView.submitQueryForDocument(
										connectionDoc.mainWindow().getWindowController(),
										false, q);
									connectionDoc.mainWindow().toFront();
								}
							});
					}
					catch(MOMCQueryException qe)
					{
						qe.printStackTrace();
					}
				}
			}
			else
			{
				_app.addPresentationTask(new Runnable()
					{
						public void run()
						{
							_passNewConnectionMessage();
						}
					});
			}
		}
		
		private MOMCConnectionDocRealm _getConnectionDocument(final MOMCServerInfoInterface info, 
			final String password)
		{
			MOMCConnectionDocRealm retVal = null;
			final MOMCAppRealm app = getGuiApplication();
			if(app != null)
			{
				// See if we already have a connection to the server...
				if(info != null)
				{
					// An existing connection to the same server is reused, taking the last
					// matching document.
					final MOMCConnectionDocRealm[] docs = _getConnectionDocumentsForServer(info);
					if(docs.length > 0)
						retVal = docs[docs.length - 1];
				}
				// A new connection is only attempted when a password is available.
				if(retVal == null && password != null)
				{
					// We couldn't find one, but if we have a password, try
					// to make one.
					try
					{
						final MOMCConnectionInterface connection = connectionManager().createConnection(info, password);
						retVal = app.presentDocumentForConnection(connection);
					}
					catch(Exception e) { e.printStackTrace(); }
				}
			}
			return retVal;
		}
		
		private MOMCConnectionDocRealm[] _getConnectionDocumentsForServer(final MOMCServerInfoInterface serverInfo)
		{
			final MOUIRealm[] docs = getGuiApplication().children();
			final List list = new LinkedList();
			for(int i = 0; i < docs.length; i++)
			{
				// The cast assumes every child of the application realm is a connection document.
				final MOMCConnectionDocRealm doc = (MOMCConnectionDocRealm)docs[i];
				if(serverInfo.isTargetingSameServer(doc.connection().serverInfo()))
					list.add(doc);
			}
			return (MOMCConnectionDocRealm[])list.toArray(new MOMCConnectionDocRealm[list.size()]);
		}
		
		private MOMCQueryInterface _getQueryForTraxID(final MOMCConnectionInterface connection,
			final String traxID) throws MOMCQueryException
		{
			MOMCQueryInterface retVal = null;
			// For trax ID "1234567" this gives the full-text search "traxid has 1234567", applied
			// to all object types.
			final String queryStr = "traxid has " + traxID;
			retVal = connection.queryManager().createQuery();
			retVal.addSpecificationsForAllObjectTypes();
			retVal.addSpecification(new MOMCQueryAttribute("FullTextSearch"), new MOMCQueryValue(queryStr));
			return retVal;
		}
		
		private void _passNewConnectionMessage()
		{
			final MOMCAppRealm app = getGuiApplication();
			app.responderContext().rootContext().passMessageFrom("newConnection", app);
		}
		
	}
	
	/** Stores the argument list of the process' invocation. */
	private String[] _args;
	/** Manages connections the application may have. */
	private MOMCConnectionManagerInterface _connectionManager;
	/** local variable to hold the application realm that was instantiated. */
	private MOMCAppRealm _appRealm;
	/** cached jar info for this program. */
	private MOJarInfo _appJarInfo;
	/** local var for the app updater. */
	private MOMCAppUpdater _appUpdater;
	/** stores the java executable for the JVM. */
	private String _javaExe;
	/** Local variable to hold the application that offers rmi services. */
	private MOMCRmiApplication _rmiApplication;
	
}
