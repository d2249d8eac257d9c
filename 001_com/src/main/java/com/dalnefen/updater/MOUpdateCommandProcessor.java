package com.dalnefen.updater;

/**
 * MOUpdateCommandProcessor handles the processing of one or more update action command requests.
 * Update commands are represented by instances of the MORmiUpdateActionInterface class, each
 * supplying a command and its associated argument values.
 * 
 */
public class MOUpdateCommandProcessor {
    /** Creates a new MOUpdateCommandProcessor using the given MOUpdateActionFactory */
    public MOUpdateCommandProcessor(MOUpdateActionFactory factory) {
	_init(factory);
    }

    /** Returns the MOUpdateActionFactory object used by this MOUpdateCommandProcessor instance. */
    public MOUpdateActionFactory updateActionFactory() { return _factory; }

    /**
     * Processes a single update command, as specified by the given command string and set of argument values.
     */
    public void processCommand(String command, String[] args) throws Exception
    {
	MOUpdateActionFactory factory = updateActionFactory();
	MOUpdateActionInterface action = factory.getUpdateActionForCommand(command, args);
	// A missing action is an error here, unlike the factory, which only returns null.
	if (action != null) {
	    action.performAction();
	} else {
	    throw new IllegalArgumentException("No update action is available for the command: " + command);
	}
    }

    /**
     * Processes the given collection of update action commands, which are expected to be
     * instances of the MORmiUpdateActionInterface class.
     */
    public void processCommands(MORmiUpdateActionInterface[] actions) throws Exception
    {
	// Commands run in array order and the first exception stops the rest; a null array throws
	// NullPointerException.
	for (int i = 0; i < actions.length; i++) {
	    MORmiUpdateActionInterface action = actions[i];
	    processCommand(action.getCommand(), action.getArguments());
	}
    }

    private void _init(MOUpdateActionFactory factory) { _factory = factory; }

    private MOUpdateActionFactory _factory;

}
