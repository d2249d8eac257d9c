/*
 * Turns record field-value changes into notifications posted on the realm's notification manager,
 * delivered later on the Swing event thread. fieldValueChanged checks the enabled flag and, if it
 * is set, queues a runnable holding the realm and the event. When that runnable runs, it builds an
 * info map and posts nRecordFieldDidChange. The map holds the realm as target, the event's record
 * as object, and the changed field under DESCRIPTION_KEY. allFieldsDidUpdate is left empty, so
 * only single-field changes are broadcast.
 */
package com.dalnefen.merlin.client.kernel;

import com.dalnefen.app.MONotification;
import com.dalnefen.app.MONotificationManager;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.core.event.MOMCFieldValueAdapter;
import com.dalnefen.merlin.core.event.MOMCFieldValueEvent;

import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

/** 
  This class can be used to conveniently broadcast field changes as
  notifications posted to the ui realm's notification manager.
**/
public class MOMCFieldChangeBroadcaster 
  extends MOMCFieldValueAdapter 
  implements MOMCNotificationConstants {

    public MOMCFieldChangeBroadcaster(MOMCConnectionDocRealm realm) {
        this._init(realm);
    }

    public MOUIRealm uiRealm() {
        return this._realm;
    }

    public boolean isEnabled() {
        return this._isEnabled;
    }

    public void setEnabled(boolean flag) {
        this._isEnabled = flag;
    }

    //[[ MOMCFieldValueListener overrides ]]//

    public void allFieldsDidUpdate(MOMCFieldValueEvent e) {
    }

    /**
     * The flag is read when the event arrives, so calling setEnabled(false) afterwards does not
     * stop runnables that are already queued.
     */
    public void fieldValueChanged(MOMCFieldValueEvent e) {
        if (this.isEnabled()) {
            SwingUtilities.invokeLater
              (new MOMCFieldChangeBroadcaster._MOMCMFCBBroadcaster(this.uiRealm(), e));
        }
    }	       

    //[[ PRIVATE CLASSES ]]//

    /** 
      This class broadcasts the information for a notification to be fired
      that corresponds to the field that was updated.
    **/ 
    private static class _MOMCMFCBBroadcaster implements Runnable {

        /**
         * Captures the realm and event at change time, so the posted notification reflects the
         * state at the moment the event fired.
         */
        public _MOMCMFCBBroadcaster(MOUIRealm uiRealm, 
                                    MOMCFieldValueEvent e) {
            this._realm = uiRealm;
            this._event = e;
        }

        public void run() {
            MONotificationManager notMgr = this._realm.notificationManager();
            Map info = new HashMap();
            info.put("target", this._realm);
            info.put("object", this._event.getRecord());
            info.put(MOMCNotificationConstants.DESCRIPTION_KEY, this._event.getField());
            // The sender of the notification is this runnable, not the broadcaster, so listeners
            // should read the realm from the target entry.
            notMgr.postNotification
              (new MONotification(this, 
                                  MOMCNotificationConstants.nRecordFieldDidChange, 
                                  info));
        }

        private MOMCFieldValueEvent _event;
        private MOUIRealm _realm;
    }

    private void _init(MOUIRealm realm) {
        this._realm = realm;
    }

    /**
     * Broadcasting is on from construction until setEnabled(false) is called.
     */
    private boolean _isEnabled = true;
    private MOUIRealm _realm;
}
