package com.dalnefen.updater;

import java.lang.reflect.Constructor;
import java.util.HashMap;

/**
 * MOUpdateActionFactory retrieves a MOUpdateActionInterface implementor for a request command.
 * The factory knows about a default set of update actions which handle most of the client
 * generated requests. The internal set of update actions
 * can be extended using the registerUpdateActionClassForCommand method.
 * 
 */
public class MOUpdateActionFactory {
    /** Creates a new MOUpdateActionFactory for the given application name. */
    public MOUpdateActionFactory(String applicationName) {
	_init(applicationName);
    }

    /** Returns the application name assigned to this factory. */
    public String applicationName() {
	return _appName;
    }

    /** Creates and returns a new MOUpdateActionInterface for the given command and arguments. */
    public MOUpdateActionInterface getUpdateActionForCommand(String command, String[] arguments) {
	MOUpdateActionInterface retVal = null;
	if (command != null) {
	    if (arguments == null) {
		// Registered constructors take a String[], so a null argument list becomes an empty array
		// before reflection.
		arguments = new String[0];
	    }
	    // A null result here means the command was never registered, or was unregistered; the
	    // caller then gets null rather than an exception.
	    Class cmdClass = getUpdateActionClassForCommand(command);
	    if (cmdClass != null) {
		try {
		    retVal = instantiateClassForCommand(cmdClass, applicationName(), command, arguments);
		} catch (Exception e) {
		    e.printStackTrace();
		}
	    }
	}
	return retVal;
    }

    /**
	* Returns the class registered internally which implements update action for
     * the specified command.  Returns null if no action class has been registered for the command.
     */
    public Class getUpdateActionClassForCommand(String command) {
	Class c;
	synchronized (_classesByCommand) {
	    c = (Class)_classesByCommand.get(command);
	}
	return c;
    }

    /**
     * Registers the given MOUpdateActionInterface class with the internal list of update
     * action implementors.
     * @throws NoSuchMethodException The class must implement a public constructor taking the arguments
     * 				(String, String, String[]): application name, command, and arguments array.
     * @throws IllegalArgumentException The class does not implement MOUpdateActionInterface
     */
    public void registerUpdateActionClassForCommand(Class updateActionClass, String command)
	throws IllegalArgumentException, NoSuchMethodException
    {
	Constructor constructor = updateActionClass.getConstructor(_CONSTRUCTOR_ARGS);
	// Only registration checks the interface; a class whose constructor lookup fails never reaches
	// this check because getConstructor throws NoSuchMethodException first.
	if (constructor == null || !((updateActionInterfaceClass == null) ? (updateActionInterfaceClass = classForName("com.dalnefen.updater.MOUpdateActionInterface")) : updateActionInterfaceClass).isAssignableFrom(updateActionClass)) {
	    throw new IllegalArgumentException("The specified class, " + updateActionClass.getName() + ", does not implement " + (((updateActionInterfaceClass == null) ? (updateActionInterfaceClass = classForName("com.dalnefen.updater.MOUpdateActionInterface")) : updateActionInterfaceClass)).getName());
	} else {
	    synchronized (_classesByCommand) {
		// A later registration for the same command replaces the earlier class; a null command is
		// accepted as a key.
		_classesByCommand.put(command, updateActionClass);
	    }
	    return;
	}
    }

    /**
     * Removes the class registered for the specified command.  The default commands
     * can be unregistered but will be registered again at creation/initialization.
     */
    public void unregisterUpdateActionClassForCommand(String command) {
	synchronized (_classesByCommand) {
	    _classesByCommand.remove(command);
	}
    }

    /**
     * Creates and returns a new MOUpdateActionInterface instance using the specified class, application, and command parameters.
     * The given class must provide a public constructor with arguments of types String, String, and String[] representing
     * application name, command, and the command values.
     */
    protected MOUpdateActionInterface instantiateClassForCommand(Class cmdClass, String appName, String command, String[] arguments)
	throws Exception
    {
	MOUpdateActionInterface retVal = null;
	// The constructor is looked up on every call, so a class that passed registration must keep
	// its (String, String, String[]) public constructor.
	Constructor constructor = cmdClass.getConstructor(_CONSTRUCTOR_ARGS);
	retVal = (MOUpdateActionInterface)constructor.newInstance(new Object[] {
		appName, command, arguments 
	});
	return retVal;
    }

    /**
     * Registers the initial set of classes handling the standard updater functions.
     */
    protected void registerKnownClasses() {
	// One try covers all six registrations, so a failure on one command skips every command listed
	// after it.
	try {
	    registerUpdateActionClassForCommand(((deleteFileUpdateActionClass == null) ? (deleteFileUpdateActionClass = classForName("com.dalnefen.updater.MODeleteFileUpdateAction")) : deleteFileUpdateActionClass), "DeleteFile");
	    registerUpdateActionClassForCommand(((disableCacheUpdateActionClass == null) ? (disableCacheUpdateActionClass = classForName("com.dalnefen.updater.MODisableCacheUpdateAction")) : disableCacheUpdateActionClass), "DisableCache");
	    registerUpdateActionClassForCommand(((deployStagedUpdateActionClass == null) ? (deployStagedUpdateActionClass = classForName("com.dalnefen.updater.MODeployStagedUpdateAction")) : deployStagedUpdateActionClass), "DeployStaged");
	    registerUpdateActionClassForCommand(((downloadFileUpdateActionClass == null) ? (downloadFileUpdateActionClass = classForName("com.dalnefen.updater.MODownloadFileUpdateAction")) : downloadFileUpdateActionClass), "DownloadFile");
	    registerUpdateActionClassForCommand(((stageUpdateActionClass == null) ? (stageUpdateActionClass = classForName("com.dalnefen.updater.MOStageUpdateAction")) : stageUpdateActionClass), "StageUpdate");
	    registerUpdateActionClassForCommand(((unzipUpdateActionClass == null) ? (unzipUpdateActionClass = classForName("com.dalnefen.updater.MOUnzipUpdateAction")) : unzipUpdateActionClass), "UnzipFile");
	}
	catch (Exception e) {
	    e.printStackTrace();
	}
    }

    private void _init(String applicationName) {
	_appName = applicationName;
	// Runs from the constructor, so a subclass override of registerKnownClasses executes before
	// the subclass's own fields are initialized.
	registerKnownClasses();
    }

    /** Loads the named class, reporting a missing class as a NoClassDefFoundError. */
    static java.lang.Class classForName(String className) {
	try {
	    return Class.forName(className);
	}
	catch (ClassNotFoundException e) {
	    // Converts the checked ClassNotFoundException into an Error so the lazy class lookups can
	    // sit inside field initializers and expressions.
	    throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
	}
    }

    static java.lang.Class updateActionInterfaceClass;
    static java.lang.Class deleteFileUpdateActionClass;
    static java.lang.Class disableCacheUpdateActionClass;
    static java.lang.Class deployStagedUpdateActionClass;
    static java.lang.Class downloadFileUpdateActionClass;
    static java.lang.Class stageUpdateActionClass;
    static java.lang.Class unzipUpdateActionClass;
    static java.lang.Class stringClass;
    static java.lang.Class stringArrayClass;

    /**
     * Order matters: application name, command, then argument array, matching the values passed to
     * newInstance.
     */
    private static final Class _CONSTRUCTOR_ARGS[] = {
	((stringClass == null) ? (stringClass = classForName("java.lang.String")) : stringClass), ((stringClass == null) ? (stringClass = classForName("java.lang.String")) : stringClass), ((stringArrayClass == null) ? (stringArrayClass = classForName("[Ljava.lang.String;")) : stringArrayClass)
    };

    private String _appName;
    /**
     * Every access is guarded by synchronizing on this map, since HashMap itself is not
     * thread-safe.
     */
    private HashMap _classesByCommand = new HashMap(10);
    
}
