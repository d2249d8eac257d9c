package com.dalnefen.merlin.client.metadata;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.core.MOMCPrivilegesInterface;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

//
// MOMCProtectedBooleanFieldEditor
// ----------------------------------
// MOMCProtectedBooleanFieldEditor extends MOMCInvertedLogicBooleanFieldEditor
// with a check that the current privileges allow the protection
// status of an object to be changed.  This editor class should be used
// for editing or creating protected field values.
//
//

public class MOMCProtectedBooleanFieldEditor extends MOMCInvertedLogicBooleanFieldEditor {

    public MOMCProtectedBooleanFieldEditor() {
        super();
        _init();
    }


    /**
     * Returns null when no ancestor realm is a connection document realm, and getPrivileges then
     * throws NullPointerException.
     */
    public MOMCConnectionDocRealm getConnectionDocRealm() {
        MOUIRealm curRealm = uiRealm();
        while ( curRealm != null && ! MOMCConnectionDocRealm.class.isInstance(curRealm) ) {
            curRealm = curRealm.parent();
        }
        return (MOMCConnectionDocRealm)curRealm;
    }

    public MOMCPrivilegesInterface getPrivileges() {
        return getConnectionDocRealm().connection().privileges();
    }


    /**
     * Records the requested enabled state so setValue can restore it after the superclass changes
     * it.
     */
    public void setEnabled(boolean isEnabled) {
        _lastEnabledFlag = isEnabled;
        super.setEnabled(isEnabled);
    }

    /**
     * Setting a value may change enablement in the superclass; this puts back the last state
     * requested by a caller.
     */
    public void setValue(Object value) {
        super.setValue(value);
        super.setEnabled(_lastEnabledFlag);
    }

    protected boolean confirmEditability(boolean inFlag) {
        boolean retVal = super.confirmEditability(inFlag);
        if ( ! retVal ) {
            return retVal;
        }

        MOMCPrivilegesInterface privs = getPrivileges();
        // The current value is checked: false means the action would clear protection, true means
        // it would set it.
        Boolean valueObj = (Boolean)getValue();
        if ( valueObj == null ) {
            valueObj = Boolean.FALSE;
        }
        if ( ! valueObj.booleanValue() ) {
            // We're wanting to clear the lock flag; check
            // unprotection editability right
            if ( ! privs.canUnprotect() ) {
                retVal = false;
            }
        } else {
            // We're wanting to set the lock flag; check
            // protection editability right
            if ( ! privs.canProtect() ) {
                retVal = false;
            }
        }

        return retVal;
    }






    private void _init() {
        // After each click, enabled is set again to its own value, refreshing _lastEnabledFlag.
        addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    setEnabled(isEnabled());
                }
            });
    }

    private boolean _lastEnabledFlag;
}
