package com.dalnefen.views;

import com.dalnefen.app.MOFocusTraversalPolicy;

import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.Window;

/**
 * This class is a sublclass of the MOFocusTraversalPolicy class, which enables traversal of 
 *   MOTextComponentGroup objects.  It turns off editing on the component losing focus and
 *   turns it on for the component being traversed to.
 *
 */
public class MOTextComponentGroupFocusTraversalPolicy extends MOFocusTraversalPolicy  {

    //
    //  ************* CONSTRUCTORS *******************
    //

    public MOTextComponentGroupFocusTraversalPolicy ()
    {
        super();

        _init();
    }

    //
    //  ************* PUBLIC API *******************
    //

    //
    //  Override the interface methods from our parent class so that our values are what's returned to the caller.
    //
    public Component getComponentAfter (Container aContainer,  Component aComponent)
    {
        // Every traversal query runs through verifyEnabledTextComponent, so asking for a neighbour
        // also switches editing off on the current focus owner and on for the result, even if
        // focus never moves.
        return verifyEnabledTextComponent(super.getComponentAfter(aContainer, aComponent));
    }
    public Component getComponentBefore (Container aContainer,  Component aComponent)
    {
        return verifyEnabledTextComponent(super.getComponentBefore(aContainer, aComponent));
    }
    public Component getDefaultComponent (Container aContainer)
    {
        return verifyEnabledTextComponent(super.getDefaultComponent(aContainer));
    }
    public Component getFirstComponent (Container aContainer)
    {
        return verifyEnabledTextComponent(super.getFirstComponent(aContainer));
    }
    public Component getInitialComponent (Window aWindow)
    {
        return verifyEnabledTextComponent(super.getInitialComponent(aWindow));
    }
    public Component getLastComponent (Container aContainer)
    {
        return verifyEnabledTextComponent(super.getLastComponent(aContainer));
    }

    //
    //  ************* CONVENIENCE METHODS *******************
    //

    protected void setEditableStateOfComponent (Component aComponent, boolean newEditableState)
    {
        // The interface class is cached lazily in a static field shared by all instances;
        // components that don't implement the interface are left untouched.
        if (expandableTextComponentInterfaceClass == null)
            expandableTextComponentInterfaceClass = MOExpandableTextComponentInterface.class;

        //
        //  If it's an expandable text component, change its editable state only when
        //   it differs from the requested one.
        //
        if (expandableTextComponentInterfaceClass.isInstance(aComponent)) {

            MOExpandableTextComponentInterface expandableTextComponent = (MOExpandableTextComponentInterface) aComponent;

            // Only flip the state when it differs, so repeated traversal queries don't call
            // setEditable on a component already in the requested state.
            if (newEditableState != expandableTextComponent.isEditable())
                expandableTextComponent.setEditable(newEditableState);
        }
    }

    /**
     * Turns editing off on the current permanent focus owner and then on for aComponent, in that
     * order, so that when both are the same component it ends up editable. A null aComponent is
     * passed through and simply returned.
     */
    protected Component verifyEnabledTextComponent (Component aComponent)
    {
        Component                 retVal, focussedObject;
        KeyboardFocusManager      fMgr;

        //
        //  Cache the value we want to pass back to the caller.
        //
        retVal = aComponent;

        //
        //  Turn off editing on the component that currently holds the permanent focus.
        //
        fMgr = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        // Both the manager and its permanent focus owner may be null (for example, before any
        // window has focus), so neither is assumed to exist.
        if (fMgr != null)
        {

            focussedObject = fMgr.getPermanentFocusOwner();
            if (focussedObject != null)
                setEditableStateOfComponent(focussedObject, false);

        }

        //
        //  Go ahead and set the editable state of our new component of interest to YES.
        //
        setEditableStateOfComponent(aComponent, true);

        return retVal;
    }

    //
    // ************* INITIALIZATION METHODS *******************
    //
    private void _init ()
    {
    }

    //
    // ************* DATA MEMBERS **********************
    //
    static Class expandableTextComponentInterfaceClass;

}
