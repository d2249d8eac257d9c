package com.dalnefen.cli;

import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The MOCLIProgram class is meant to be used as a base and utility
 * class for anyone developing software that will run in a Command Line
 * Interface (CLI) environment.
 * <p>
 * Subclaseses of this class must (1) establish a name, (2) override the
 * <tt> run</tt> method and finally (3) add or remove any Argument objects
 * associatd with their command line program.  Once a subclass of 
 * MOCLIProgram is instantiated, the application's main method should call the
 * <tt>run</tt> method and return the resultant error int to the operating
 * system.
 * 
 */
public abstract class MOCLIProgram {

	/*************************
	 ********** VARS *********
	 *************************/
	 
	public static String COPYRIGHT_YEAR = "2006";
	public static String ORGANIZATION = "Example Corp";
	public static String VERSION = "0.0.0";
	
	public static final String HELP_ARG = "--help";
	public static final String VERBOSE_ARG = "--verbose";

	private MOCLIArgumentInterpreter _argInterpreter;
	private Logger _logger;
	
	/*************************
	 ** PROTECTED METHODS ***
	 *************************/

	/**
	 * This method removes any existing handlers and adds a 
	 * java.util.logging.ConsoleHandler to the root (i.e., global)
	 * Logger instance.
	 * <p>
	 * Subclasses can override this method to add any special logging
	 * functionality.
	 */
	protected void enableConsoleLogging() {
		// The empty name selects the root logger, so every logger in the process is affected.
		Logger rootLogger = Logger.getLogger("");
		Handler[] currentHandlers = rootLogger.getHandlers();
		
		for (int index=0; index<currentHandlers.length; index++) {
			// Existing handlers are removed first so records are not printed twice.
			rootLogger.removeHandler(currentHandlers[index]);
		}

		ConsoleHandler consHandle = new ConsoleHandler();
		
		// Both handler and root logger are set to ALL; the handler alone would still be filtered
		// by the root level.
		consHandle.setLevel(Level.ALL);
		rootLogger.addHandler(consHandle);
		rootLogger.setLevel(Level.ALL);
	}
	
	/**
	 * <p>
	 * Returns the current package name for the Java runtime class.
	 * <p>
	 * It is common that subclasses of this program will use this
	 * package name for a number of purposes such as resource bundle names
	 * or a project moniker.
	 * 
	 * @return the package name use by this (and all MOCLIProgram subclasses.).
	 */
	protected String getPackageName() {
		String retVal = this.getClass().getName();
		// Example: "a.b.Tool" gives "a.b"; a class in the default package gives "".
		int lastIndex = retVal.lastIndexOf('.');
		int firstPackageCharIndex = lastIndex;
		
		if (firstPackageCharIndex < 0) {
			firstPackageCharIndex = 0;
			retVal = "";
		} else {
			retVal = retVal.substring(0, lastIndex);
		}
		
		return retVal;
	}
	
	/*************************
	 **** ABSTRACT METHODS ***
	 *************************/
	/**
	 * <p>
	 * This abstract method returns the proper name for this program.  It
	 * must be overriden.
	 * @return a String appropriate for the name of the given subclass of the
	 * MOCLIProgram object.
	 */
	public abstract String programName();
	
	/**
	 * <p>
	 * This supplies the version for the receiving MOCLIProgram instance.
	 * Subclasses should override so that the program version can correctly
	 * be identified.
	 * 
	 * @return a String representing the version for the receiver
	 */
	public String programVersion() {
		return MOCLIProgram.VERSION;
	}
	
	/**
	 * <p>
	 * This supplies the program copy right year for the receiver.
	 * Subclasses can override to supply their own copyright year.
	 * @return a String representing the copyright for the receiving program
	 */
	public String programCopyrightYear() {
		return MOCLIProgram.COPYRIGHT_YEAR;
	}
	
	/**
	 * <p>
	 * This supplies the organization name for the receiving program.  This
	 * method should be overriden by subclasses to create their correct
	 * organization info.
	 * 
	 * @return a String suitable the name of the organization supporting the
	 * given program.
	 */
	public String organizationName() {
		return MOCLIProgram.ORGANIZATION;
	}
	
	/**
	 * <p>
	 * Basic banner that gets shown to the screen when someone runs a
	 * program built with this framework
	 */
	public void presentGreeting() {
		System.out.println(	this.programName()
							+ "\nVersion " + this.programVersion()
							+ "\nCopyright " + this.programCopyrightYear()
							+ " " + this.organizationName());
	}

	
	/**
	 * <p>
	 * Presents the help to the standard out.
	 */
	public void presentHelp() {
		System.out.println("\nOPTIONS:");
		System.out.println(this.argumentInterpreter().getHelpForArgumentsUsingIndentString("\t"));
	}
	
	/**
	 * <p>This simple method processes the passed in command line arguments.
	 * <p>For best effect of the super collection of Argument 
	 * objects, subclasses should call this method in their 
	 * <code>processCommandLineArguments</code> method and throw
	 * an MOCLIInvalidArgumentException if an invalid argument is encountered.
	 * <p>
	 * Subclasses of this program should override this method to provide any
	 * custom processing when command line arguments arrive.  This is generally
	 * considered as the first step before running the receiving program.
	 * <p>
	 * This method can also set any necessary internal state on the program.
	 * <p>
	 * The default implementation of this method examines the parsed command
	 * line arguments for the Boolean state of the {@link #VERBOSE_ARG} value and
	 * if Boolean.TRUE it will invoke {@link #enableConsoleLogging()} to capture
	 * logging output to the console.
	 * @param args are the command line arguments to process.  The typical
	 * strings passed in from main.
	 * @exception MOCLIException if an unexpected argument is passed into
	 * or some other problem occurs related to command line arguments.
	 */
	public String[] processCommandLineArguments(String[] args) throws MOCLIException {
		// Unknown non-option tokens are returned to the caller unchanged.
		String[] retVal = this.argumentInterpreter().processCommandLineArguments(args);
		
		/* Set up verbose output if desired ...*/
		Object verboseValue = this.argumentInterpreter().argumentForName(MOCLIProgram.VERBOSE_ARG).value();
		if (Boolean.TRUE.equals(verboseValue)) {
			this.enableConsoleLogging();
		}
		
		return retVal;
	}

	/** 
	 * <p>
	 * Returns the MOCLIArgumentInterpreter instance employed by
	 * this instance.  This instance is created on demand and is meant to be
	 * used by any subclass of MOCLIProgram to incorporate the 
	 * instances arguments into the command line argument collection.
	 * 
	 * @return the MOCLIArgumentInterpreter instance allocated to the
	 * receiving MOCLIProgram instance.
	 */
	public MOCLIArgumentInterpreter argumentInterpreter() {
		if (_argInterpreter == null) {
			_argInterpreter = new MOCLIArgumentInterpreter();
		}
		
		return _argInterpreter;
	}
	
	/** 
	 * @return a Logger instance unique to the receiving program.
	 */
	public Logger logger() {
		return _logger;
	} 

	public abstract void run() throws Exception;

	/**
	 * Method encapsulating functionality required to initialize
	 * and run the application.
	 * @return error code generated by the program.
	 * @param args a String[] containing the command line args.
	 */
	public int run(String[] args) {
		int errCode = 0;
		
		try {
			this.presentGreeting();
			this.processCommandLineArguments(args);

			/* Check for the HELP argument ...*/
			Object isHelpSet = this.argumentInterpreter().argumentForName(MOCLIProgram.HELP_ARG).value();
			
			if (Boolean.TRUE.equals(isHelpSet)) {
				this.presentHelp();
			} else {
				this.logger().info("Starting up...");
				this.run();
				this.logger().info("Finished.");
			}
		} catch (MOCLIInvalidArgumentException clie) {
			// Give a generic invalid argument error message
			System.out.println(clie.getMessage());
			this.presentHelp();
			errCode = 1;
		} catch (MOCLIException clie) {
			System.out.println(clie.getMessage());
			errCode = 1;
		} catch (Exception e) {
			e.printStackTrace();
			errCode = 1;
		}
		
		return errCode;
	}


	/*************************	
	 ******* INIT **********
	 *************************/
	
	// ABSTRACT DESIGNATED INITIALIZER
	public MOCLIProgram() {
		// Runs in the base constructor, so subclass fields are not yet initialized when
		// getPackageName and argumentInterpreter run here.
		this._init();
	}
	
	// INIT
	private void _init() {
		// The logger is named after the runtime subclass's package, not this class's.
		_logger = Logger.getLogger(this.getPackageName());
		
		this._addArgumentDefinitions();
	}
	
	private void _addArgumentDefinitions() {
		MOCLIArgumentInterpreter argInterpreter = this.argumentInterpreter();
		Object defaultValue;
		MOCLIArgumentInterpreter.Argument curArgument;
		
		/* Default support for the Help command ...*/
		defaultValue = Boolean.valueOf(false);
		curArgument = new MOCLIArgumentInterpreter.Argument(MOCLIProgram.HELP_ARG, "-h",
				"displays the help for this program", defaultValue, true);
		argInterpreter.addArgument(curArgument);

		/* Default support for logging to the console ... */
		defaultValue = Boolean.valueOf(false);
		curArgument = new MOCLIArgumentInterpreter.Argument(MOCLIProgram.VERBOSE_ARG, "-v",
				"use verbose logging", defaultValue, true);
		argInterpreter.addArgument(curArgument);
	}

}
