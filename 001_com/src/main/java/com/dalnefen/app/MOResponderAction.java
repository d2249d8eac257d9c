/*
 * Binds a Swing action to a message name and a weakly held target, so that buttons and menu items
 * can route their events to a method on that target. MOResponderDispatch resolves the message to a
 * callable method each time the action is performed or its enabled state is queried. Enablement is
 * recomputed on every query, and a target implementing MOStateValidationInterface is also asked to
 * validate the sender's state. Identity depends on the message plus the target, and the hash is
 * fixed at construction.
 */
package com.dalnefen.app;

import java.awt.event.ActionEvent;
import java.beans.PropertyDescriptor;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.KeyStroke;

/**
 * The MOResponderAction class can be used when registering for event notification
 * with a control.  When the action is performed the method corresponding to the
 * action's message is located on the weakly referenced 'target' through
 * MOResponderDispatch and invoked if it is callable.
 */
public class MOResponderAction extends AbstractAction {

    /**
     * Reads the sender's "action" bean property by introspection and returns that action's message
     * only if it is an MOResponderAction. A null sender, a missing property or a failing getter
     * yields null; any exception is printed rather than thrown.
     */
    static public String getMessageForSender(Object sender) {
        String retVal = null;
        if(sender != null) {
            try {
                PropertyDescriptor p = new PropertyDescriptor("action", sender.getClass());
                Method method = p.getReadMethod();
                if(method != null) {
                    Object action = method.invoke(sender);
                    // The Class object is looked up once and cached in a static field for later
                    // checks.
                    if((classMOResponderAction == null ? (classMOResponderAction = classForName("com.dalnefen.app.MOResponderAction")) : classMOResponderAction).isInstance(action)) {
                        retVal = ((MOResponderAction) action).message();
                    }
                }
            }
            catch(Exception exception) {
                exception.printStackTrace();
            }
        }
        return retVal;
    }

    /**
     * The message also serves as the action's display name.
     */
    public MOResponderAction(String message, Object target) {
        super(message);
        _init(message, target);
    }

    /**
     * Copies the button's text, icon, mnemonic and tooltip into the action. A mnemonic of 0 means
     * none, so it is not transferred.
     */
    public MOResponderAction(AbstractButton button, String message, Object target) {
        super(button.getText(), button.getIcon());

        // ----- transfer the button's mnemonic and tooltip
        if(button.getMnemonic() != 0) {
            putValue(Action.MNEMONIC_KEY, Integer.valueOf(button.getMnemonic()));
        }
        putValue(Action.SHORT_DESCRIPTION, button.getToolTipText());
        _init(message, target);
    }

    public MOResponderAction(String name, String message, Object target) {
        super(name);
        _init(message, target);
    }

    public MOResponderAction(String name, Icon icon, String message, Object target) {
        super(name, icon);
        _init(message, target);
    }

    /**
     * Returns null once the target has been garbage collected.
     */
    public Object target() {
        return _weakTarget.get();
    }

    /**
     * The message is stored under "ActionCommandKey", which is Swing's Action.ACTION_COMMAND_KEY,
     * so buttons configured from this action report the message as their action command.
     */
    public String message() {
        return (String) getValue("ActionCommandKey");
    }

    /**
     * Dispatches on the event's action command and passes the event source as the sender. Nothing
     * happens if the target is gone or has no callable method.
     */
    public void actionPerformed(ActionEvent aEvent) {
        String message = aEvent.getActionCommand();
        Object target = target();
        MOResponderDispatch dispatch = MOResponderDispatch.messageMethodForResponder(target, message);
        if(dispatch != null && dispatch.isCallable()) {
            try {
                dispatch.sendMessageFrom(aEvent.getSource());
            }
            catch(IllegalAccessException exception) {
                exception.printStackTrace();
            }
            catch(InvocationTargetException exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Re-resolves the message against the current target on every call. If the target is gone, the
     * result is false and the stored enabled state is left untouched.
     */
    public boolean isEnabled(Object sender) {
        boolean flag = false;
        Object target = target();
        if(target != null) {
            String message = message();
            MOResponderDispatch dispatch = MOResponderDispatch.messageMethodForResponder(target, message);
            if(dispatch != null) {
                flag = dispatch.isCallable();
            }
            // Keeps Swing's enabled property in step with the computed result.
            setEnabled(flag);
            if(sender != null) {
                if((classMOStateValidationInterface == null ? (classMOStateValidationInterface = classForName("com.dalnefen.app.MOStateValidationInterface")) : classMOStateValidationInterface).isInstance(target)) {
                    ((MOStateValidationInterface) target).validateState(sender);
                }
            }
        }
        return flag;
    }

    /**
     * Swing's own queries pass no sender, so no state validation is triggered.
     */
    public boolean isEnabled() {
        return isEnabled(null);
    }

    /**
     * Fixed at construction, so the hash does not change when the weak target is collected,
     * although equals may.
     */
    public int hashCode() {
        return _hashCode;
    }

    public boolean equals(Object other) {
        boolean retVal = false;
        if((classMOResponderAction == null ? (classMOResponderAction = classForName("com.dalnefen.app.MOResponderAction")) : classMOResponderAction).isInstance(other)) {
            Object target = target();
            MOResponderAction oAction = (MOResponderAction) other;
            Object oTarget = oAction.target();
            // Equal when the messages match and the targets are equal, or when both targets are
            // null.
            retVal = message().equals((oAction).message());
            if(target != null) {
                retVal = retVal && target.equals(oTarget);
            }
            else {
                retVal = retVal && target == oTarget;
            }
        }
        return retVal;
    }

    protected static final String MESSAGE_KEY = "ActionCommandKey";
    private int _hashCode;
    private WeakReference _weakTarget;
    /**
     * Holding the target weakly keeps the action from keeping it alive.
     */
    private void _init(String message, Object target) {
        _hashCode = message.hashCode() ^ target.hashCode();
        _weakTarget = new WeakReference(target);
        putValue(MESSAGE_KEY, message);
    }
    static Class classMOResponderAction;

    static Class classMOStateValidationInterface;
    /**
     * A missing class is rethrown as NoClassDefFoundError with the original cause attached.
     */
    static Class classForName(String className)
    {
        try {
        return Class.forName(className);
        } catch (ClassNotFoundException e) {
        throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
