package com.dalnefen.merlin.core;

/**
 *  MOMCPrefsException allows the library classes
 *  to deliver errors to the application
 */
public class MOMCPrefsException
    extends MOMCException {

/************************************************************/

// Public Methods
/************************************************************/

    /**
     *  Constructs a MOMCPrefsException object.
     */
    public MOMCPrefsException() {
        super();
        _init();
    }

/************************************************************/

    /**
     *  Constructs a MOMCPrefsException object with a message.
     *
     * @param message The message to convey about this exception
     */
    public MOMCPrefsException(String message) {
        super(message);
        _init();
    }

/************************************************************/

// Private Methods
/************************************************************/

    /**
     * <!-- init -->
     *  Does nothing for now.
     * <!-- /init -->
     */
    private void _init() {
    }
}
