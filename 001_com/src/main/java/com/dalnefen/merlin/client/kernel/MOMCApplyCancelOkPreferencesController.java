/*
 * Builds a preferences pane on first request and reuses it, pointing its Apply, Cancel and OK
 * buttons at responder actions that target this controller, which pass each request on to the
 * attached preferences window controller. setPreferencesWindowController adds the pane to the new
 * controller's window and sets its Escape and default-button bindings, and removes the pane when
 * detaching. Numeric text fields are parsed and written into the pane's state object; when parsing
 * fails the code beeps and puts the field's previous text back.
 */
package com.dalnefen.merlin.client.kernel;

import com.dalnefen.app.MOFirstResponderAction;
import com.dalnefen.app.MOResponderAction;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.app.MOWindow;
import com.dalnefen.merlin.core.MOMCConnectionInterface;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

/**
 * Base class for preference pane controllers. Provides common behavior for
 * panels that use Apply, Cancel and OK buttons.
 * 
 */
public abstract class MOMCApplyCancelOkPreferencesController extends
        MOUIRealmOwner implements MOMCResponderMessageConstants {

    public MOMCApplyCancelOkPreferencesController(MOUIRealm realm,
            MOMCConnectionInterface connection) {
        super(realm);
        _init(connection);
    }

    public MOMCConnectionInterface connection() {
        return _connection;
    }

    public abstract MOMCApplyCancelOkPreferencesPane createPreferencesPane();

    public void configurePreferencesPane(MOMCApplyCancelOkPreferencesPane pane) {
        // Called for its side effect: it builds the pane's container, and only that assigns the
        // button fields, so without this call the three buttons below would be null.
        pane.getPanel();
        // Each message string names one of the public handler methods below, and this controller
        // is passed as the action's target.
        configureButton(pane.applyButton(), "applyPreferences");
        configureButton(pane.cancelButton(), "cancelPreferences");
        configureButton(pane.okButton(), "acceptPreferences");        
    }
    
    public MOMCPreferencesWindow getPreferencesWindow() {
        return getPreferencesWindowController().getPreferencesWindow();
    }
    
    public MOMCPreferencesWindowController getPreferencesWindowController() {
        return _prefsWindowController;
    }
    
    public void setPreferencesWindowController(
            MOMCPreferencesWindowController prefsWindowController) {
        // Setting the same controller again does nothing, so the pane is never added twice.
        if (prefsWindowController != _prefsWindowController) {
            if (_prefsWindowController != null) {
                // This must run before the field is reassigned, because getPreferencesWindow reads
                // the old controller to find the window that holds the pane.
                getPreferencesWindow().removePreferencesPane(
                        getPreferencesPane());                
            }
            _prefsWindowController = prefsWindowController;
            if (prefsWindowController != null) {
                // getPreferencesWindow now resolves through the new controller; getPreferencesPane
                // may create and configure the pane here on first use.
                configureKeyBindings(getPreferencesWindow());
                getPreferencesWindow().addPreferencesPane(getPreferencesPane());                
            }
        }
    }

    public MOMCApplyCancelOkPreferencesPane getPreferencesPane() {
        if (_prefsPane == null) {
            _prefsPane = createPreferencesPane();
            configurePreferencesPane(_prefsPane);
        }
        return _prefsPane;
    }
    
    public void acceptPreferences(Object sender) {
        // Needs an attached window controller; with none, this call dereferences null.
        getPreferencesWindowController().acceptPreferences(sender);
    }

    public void applyPreferences(Object sender) {
        getPreferencesWindowController().applyPreferences(sender);
    }

    public void cancelPreferences(Object sender) {
        getPreferencesWindowController().cancelPreferences(sender);
    }
    
    public void commitFloatValueForField(Object stateKey, JTextComponent field) {
        // For example, "3.5" stores Float 3.5, while "abc" beeps and puts back the previous value.
        _commitNumericValueForField(stateKey, field, new _FloatValueAcquisition());
    }
    
    public void commitIntegerValueForField(Object stateKey,
            JTextComponent field) {
        _commitNumericValueForField(stateKey, field,
                new _IntegerValueAcquisition());
    }    

    protected void configureButton(AbstractButton button, String message) {
        button.setAction(new MOResponderAction(button, message, this));        
    }
    
    protected void configureKeyBindings(MOWindow window) {
        // With this map type, Escape fires while focus is on any component inside the root pane.
        int mapType = JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT;
        JRootPane pane = window.getRootPane();
        String cancelCommand = "cancel";
        pane.getInputMap(mapType).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), cancelCommand);
        // Escape goes to the first responder in the realm's responder context rather than straight
        // to this controller.
        pane.getActionMap().put(cancelCommand, new MOFirstResponderAction("cancelPreferences", uiRealm().responderContext()));
        // Pressing Enter in the window triggers the OK button.
        pane.setDefaultButton(getPreferencesPane().okButton());
    }    

    /**
     * Parsing differs by number type while the commit and restore logic is shared.
     */
    private interface _ValueAcquisitionInterface {
        Number acquireValueFromField(JTextComponent field) throws NumberFormatException;
    }
    
    private static class _FloatValueAcquisition implements _ValueAcquisitionInterface {
        @Override
        public Number acquireValueFromField(JTextComponent field) throws NumberFormatException {
            return Float.valueOf(field.getText());
        }        
    }
    
    private static class _IntegerValueAcquisition implements _ValueAcquisitionInterface {
        @Override
        public Number acquireValueFromField(JTextComponent field) throws NumberFormatException {
            // Text such as "3.0" or "" throws NumberFormatException here and takes the restore
            // path.
            return Integer.valueOf(field.getText());
        }        
    }
    
    private void _init(MOMCConnectionInterface connection) {
        _connection = connection;
    }
    
    private void _commitNumericValueForField(Object stateKey, JTextComponent field,
            _ValueAcquisitionInterface acquirer) {
        MOMCPreferencesStateInterface state = getPreferencesPane()
                .getState();
        // Read before parsing so the old value can be shown again; the cast requires the state to
        // hold a Number or null for this key.
        Number curValue = (Number) state.getCurrentValueForKey(stateKey);

        try {
            Number newValue = acquirer.acquireValueFromField(field);
            state.setCurrentValueForKey(stateKey, newValue);
        } catch (NumberFormatException nfe) {
            // Invalid input: beep and restore the previous value
            Toolkit.getDefaultToolkit().beep();
            // When no previous value exists, the field is cleared instead.
            if (curValue != null) {
                field.setText(curValue.toString());
            } else {
                field.setText("");
            }
        }
    }
    
    private MOMCPreferencesWindowController _prefsWindowController;
    /**
     * Set once by getPreferencesPane and never replaced.
     */
    private MOMCApplyCancelOkPreferencesPane _prefsPane;
    private MOMCConnectionInterface _connection;    
}
