/*
 * Ties a selection manager to one Swing component. The constructors store the component and
 * register a focus listener on it. setMaximumNumberOfSelections installs keyboard and mouse-click
 * interpreters as listeners on that component, reusing any already registered before creating new
 * ones. Adding or removing items and focus changes repaint the component, and focus changes also
 * fire an update for each selected item so the active or inactive colours are redrawn. The realm
 * comes from the superclass or, failing that, from the component itself, and interpreters are only
 * created when a realm is found.
 */
package com.dalnefen.views.selection;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmViewInterface;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.EventListener;
import java.util.Iterator;

/**
 * A concrete implementation of MOSelectionManager which uses a component as
 * its graphical selection context. A single component must be given as the
 * selection component. When a selection event occurs, it will attempt to
 * find the UIRealm by looking at the realm associated with the selection
 * component.
 *
 * 
 */
public class MOComponentSelectionManager extends MOSelectionManager {

    private MOKeyboardSelectableInterface _keySelectable;
    private MOKeyboardSelectionInterpreter _keyboardInterpreter;
    private MOMouseClickSelectionInterpreter _mouseClickInterpreter;
    private Component _selectionComponent;
    private FocusListener _focusListener;

    public MOComponentSelectionManager (Component selectionComp,
            MOKeyboardSelectableInterface keySelectable) {

        super();
        // _init calls addFocusListener on selectionComp, so a null component throws here.
        _init(selectionComp, keySelectable);
    }

    public MOComponentSelectionManager (Component selectionComp,
            MOKeyboardSelectableInterface keySelectable, Color selectedBgColor,
            Color selectedFgColor) {

        super(selectedBgColor, selectedFgColor);
        _init(selectionComp, keySelectable);
    }

    /**
     * Returns the component responsible for selection drawing. Whenever an
     * event requires the component to redraw, it will call repaint on this
     * component.
     *
     * @return The component in which selection drawing will occur.
     */
    public Component selectionComponent () {
        return _selectionComponent;
    }

    public MOKeyboardSelectableInterface keyboardSelectable () {
        return _keySelectable;
    }

    public MOKeyboardSelectionInterpreter keyboardInterpreter () {
        return _keyboardInterpreter;
    }

    public void setKeyboardInterpreter (MOKeyboardSelectionInterpreter interpreter) {
        // The identity check makes re-setting the same interpreter a no-op, so it is never
        // registered twice as a key listener; the old one is detached before the new one is
        // attached.
        if (interpreter != _keyboardInterpreter) {
            if (_keyboardInterpreter != null) {
                selectionComponent().removeKeyListener(_keyboardInterpreter);
            }
            _keyboardInterpreter = interpreter;
            if (interpreter != null) {
                selectionComponent().addKeyListener(interpreter);
            }
        }
    }

    public MOMouseClickSelectionInterpreter mouseClickInterpreter () {
        return _mouseClickInterpreter;
    }

    public void setMouseClickInterpreter (MOMouseClickSelectionInterpreter interpreter) {
        // Same swap as setKeyboardInterpreter; passing null only detaches the current interpreter.
        if (interpreter != _mouseClickInterpreter) {
            if (_mouseClickInterpreter != null) {
                selectionComponent().removeMouseListener(_mouseClickInterpreter);
            }
            if (interpreter != null) {
                selectionComponent().addMouseListener(interpreter);
            }
            _mouseClickInterpreter = interpreter;
        }
    }

    /**
     * Overridden to repaint the selection component.
     */
    public void addSelectedItem (Object item) {
        super.addSelectedItem(item);
        // A null item still reaches the superclass but causes no repaint.
        if (item != null) {
            selectionComponent().repaint();
        }
    }

    public Color getAppropriateSelectionBackground () {
        // Only while the selection component owns focus are the active colours used; otherwise the
        // inactive ones, which is why the focus listener repaints on every focus change.
        if (selectionComponent().isFocusOwner()) {
            return getSelectionBackground();
        }
        return getInactiveSelectionBackground();
    }

    public Color getAppropriateSelectionForeground () {
        if (selectionComponent().isFocusOwner()) {
            return getSelectionForeground();
        }
        return getInactiveSelectionForeground();
    }

    public Color getBackground () {
        return selectionComponent().getBackground();
    }

    public Color getForeground () {
        return selectionComponent().getForeground();
    }

    /**
     * Overridden to repaint the selection component.
     */
    public void removeSelectedItem (Object item) {
        super.removeSelectedItem(item);
        if (item != null) {
            selectionComponent().repaint();
        }
    }

    public void setMaximumNumberOfSelections (int maxSelections) {
        super.setMaximumNumberOfSelections(maxSelections);
        // Zero only detaches the mouse-click interpreter; the keyboard interpreter stays attached,
        // but its own allowsSelections check ignores key presses at zero. Any other value,
        // including -1, makes sure both interpreters are present.
        if (maxSelections == 0) {
            setMouseClickInterpreter(null);
        } else {
            if (keyboardInterpreter() == null) {
                // An existing MOKeyboardSelectionInterpreter among the component's KeyListeners is
                // adopted rather than duplicated; only when none is found is a new one created,
                // which is null when no realm is available, leaving the slot empty for a later
                // call to retry.
                MOKeyboardSelectionInterpreter keyInterpreter = (MOKeyboardSelectionInterpreter) findListenerOfType(keyboardInterpreterClass != null ? keyboardInterpreterClass : (keyboardInterpreterClass = classForName("com.dalnefen.views.selection.MOKeyboardSelectionInterpreter")), selectionComponent().getListeners(keyListenerClass != null ? keyListenerClass : (keyListenerClass = classForName("java.awt.event.KeyListener"))));
                if (keyInterpreter == null) {
                    keyInterpreter = createKeyboardInterpreter();
                }
                setKeyboardInterpreter(keyInterpreter);
            }
            if (mouseClickInterpreter() == null) {
                // Same lookup as above over the component's MouseListeners for an existing click
                // interpreter.
                MOMouseClickSelectionInterpreter mouseInterpreter = (MOMouseClickSelectionInterpreter) findListenerOfType(mouseClickInterpreterClass != null ? mouseClickInterpreterClass : (mouseClickInterpreterClass = classForName("com.dalnefen.views.selection.MOMouseClickSelectionInterpreter")), selectionComponent().getListeners(mouseListenerClass != null ? mouseListenerClass : (mouseListenerClass = classForName("java.awt.event.MouseListener"))));
                if (mouseInterpreter == null) {
                    mouseInterpreter = createMouseClickInterpreter();
                }
                setMouseClickInterpreter(mouseInterpreter);
            }
        }
    }

    /**
     * Class objects are resolved by name on first use and cached in these fields for later calls.
     */
    static private Class keyboardInterpreterClass,  keyListenerClass,  mouseClickInterpreterClass,  mouseListenerClass,  realmViewInterfaceClass;

    public MOUIRealm uiRealm () {
        // The superclass realm wins; the component is only consulted when it is null, and that
        // result is not cached, so the lookup repeats on each call.
        MOUIRealm retVal = super.uiRealm();
        if (retVal == null) {
            Component comp = selectionComponent();
            if ((realmViewInterfaceClass != null ? realmViewInterfaceClass : (realmViewInterfaceClass = classForName("com.dalnefen.app.MOUIRealmViewInterface"))).isInstance(comp)) {
                retVal = ((MOUIRealmViewInterface) comp).uiRealm();
            }
        }
        return retVal;
    }

    protected MOKeyboardSelectionInterpreter createKeyboardInterpreter () {
        MOUIRealm realm = uiRealm();
        if (realm != null) {
            // Both interpreters receive this manager and the same keyboard selectable.
            return new MOKeyboardSelectionInterpreter(realm, this, keyboardSelectable());
        }
        return null;
    }

    protected MOMouseClickSelectionInterpreter createMouseClickInterpreter () {
        MOUIRealm realm = uiRealm();
        if (realm != null) {
            return new MOMouseClickSelectionInterpreter(realm, this, keyboardSelectable());
        }
        return null;
    }

    /**
     * Linear scan that returns the first listener that is an instance of findClass; the loop stops
     * at the first hit and returns null for an empty array or no match.
     */
    protected EventListener findListenerOfType (Class findClass, EventListener[] listeners) {
        int i;
        EventListener retVal = null;

        for (i = 0; retVal == null && i < listeners.length; i++) {
            if (findClass.isInstance(listeners[i])) {
                retVal = listeners[i];
            }
        }
        return retVal;
    }

    protected void updateSelections () {
        // One update event per selected item, then a single repaint of the whole component.
        Iterator iterator = selectedItems().iterator();        
        while (iterator.hasNext()) {
            fireComponentSelectionDidUpdate(iterator.next());
        }
        selectionComponent().repaint();
    }

    private void _init (Component selectionComp, MOKeyboardSelectableInterface keySelectable) {
        _focusListener = new _MOSMFocusListener();
        _selectionComponent = selectionComp;
        _keySelectable = keySelectable;
        _selectionComponent.addFocusListener(_focusListener);
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Turns the checked ClassNotFoundException into an unchecked error that keeps the
            // cause, so the lazy lookups in expressions need no try block.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private class _MOSMFocusListener implements FocusListener {

        public _MOSMFocusListener () {
            super();
        }

        /**
         * Both gaining and losing focus refresh, because the selection colours switch either way.
         */
        public void focusGained (FocusEvent fe) {
            updateSelections();
        }

        public void focusLost (FocusEvent fe) {
            updateSelections();
        }
    }
}
