package com.dalnefen.app;

import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;

/**
 * A subclass to simplify use of responders.
 * This class exists to allow automatic use of status validation
 * through actions.
 * <p>
 * This class implements a first responder regime that connects
 * all available responders without requiring declaration of
 * explicit targets. It uses the action command to send messages
 * through MOResponderDispatch objects obtained
 * from MOResponderContext objects.
 */

public class MOFirstResponderAction extends MOResponderAction
{
    /** Creates an action with a message. */
    public MOFirstResponderAction(String message, MOResponderContext messengerContext) {
        super(message, messengerContext);
        _init();
    }


    /** Creates an action associated with a button with a message */
    public MOFirstResponderAction(AbstractButton button,
                                  String message,
                                  MOResponderContext messengerContext) {
        super(button, message, messengerContext);
        _init();
    }

    /** Creates an action with a name and message */
    public MOFirstResponderAction(String name,
                                  String message,
                                  MOResponderContext messengerContext) {
        super(name, message, messengerContext);
        _init();
    }

    /** Creates an action with a name, icon and message */
    public MOFirstResponderAction(String name,
                                  Icon icon,
                                  String message,
                                  MOResponderContext messengerContext) {
        super(name, icon, message, messengerContext);
        _init();
    }

    /** Accessor for the action's target, a responder context. */
    public MOResponderContext responderContext() {
        return (MOResponderContext)target();
    }


    /**
     * Sends the action's command to the first responder found
     * from the root context, if any.
     */
    public void actionPerformed(ActionEvent aEvent) {
        String message = aEvent.getActionCommand();
        // Lookup starts at the root context, while isEnabled searches the action's own context, so
        // the two may find different responders.
        MOResponderContext messenger = responderContext().rootContext();
        Object sender = aEvent.getSource();
        MOResponderDispatch dispatch = messenger.findResponderForMessage(sender, message);

        if (dispatch != null) {
            try {
                // Reflection failures are printed and swallowed; the action then does nothing
                // more.
                dispatch.sendMessageFrom(sender);
            } catch (IllegalAccessException iae) {
                iae.printStackTrace();
            } catch (InvocationTargetException ite) {
                ite.printStackTrace();
            }
        }
    }


    /**
     * Returns true if a responder for the action command is found,
     * false otherwise, and updates the enabled state to match.
     * A responder implementing MOStateValidationInterface is asked
     * to validate the state of a non-null sender.
     */
    public boolean isEnabled(Object sender) {
        String message = (String)getValue(Action.ACTION_COMMAND_KEY);
        MOResponderContext messenger = responderContext();
        MOResponderDispatch dispatch = messenger.findResponderForMessage(sender, message);
        boolean flag = false;

        // Enabled means only that some responder takes the message; validateState may update the
        // sender but cannot make this false.
        if (dispatch != null) {
            flag = true;
            Object target = dispatch.responder();
            // A null sender skips state validation, which is how the no-argument form checks
            // without side effects.
            if ((sender != null)
                && (moStateValidationInterfaceClass().isInstance(target))) {
                MOStateValidationInterface stateValidator =
                    (MOStateValidationInterface)target;

                stateValidator.validateState(sender);
            }
        }
        // The enabled state is set each time as a side effect of the check.
        setEnabled(flag);
        return flag;
    }


    /**
     * The zero-arg version of isEnabled().
     * Checks without a sender, so no state validation takes place.
     */
    public boolean isEnabled() {
        return isEnabled(null);
    }


    /**
     * Helps to initialize the receiver.
     */
    private void _init() {
    }


    //// CLASS INIT BLOCK
    static Class moStateValidationInterfaceClass;

    static Class moStateValidationInterfaceClass() {
        if (moStateValidationInterfaceClass == null) {
            moStateValidationInterfaceClass = classForName("com.dalnefen.app.MOStateValidationInterface");
        }
        return moStateValidationInterfaceClass;
    }

    static Class classForName(String className) {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException cnfe) {
                throw (NoClassDefFoundError)(new NoClassDefFoundError().initCause(cnfe));
            }
    }
}
