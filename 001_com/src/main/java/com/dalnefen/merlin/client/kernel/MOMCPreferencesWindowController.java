/*
 * Controls a preferences window and the commit and revert cycle of its panes' state objects, each
 * holding an initial and a current value per key. The window is created lazily, with this
 * controller as its delegate, either as a document window of a connection document realm or
 * through the UI realm's window manager. Commit writes current values, posts
 * "preferencesDidChange" and makes them the new initial values; revert copies initial values back
 * over current ones. Accept, apply and cancel combine these with closing, and terminate releases
 * the window.
 */
package com.dalnefen.merlin.client.kernel;

import com.dalnefen.app.MONotification;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;

import java.util.HashMap;
import java.util.Map;
import java.util.prefs.BackingStoreException;

public class MOMCPreferencesWindowController extends MOUIRealmOwner implements MOMCNotificationConstants {

    public MOMCPreferencesWindowController(MOUIRealm uiRealm) {
        super(uiRealm);

        this._init();

        return;
    }

    /**
     * Only the controller's own realm is checked; unlike the window's title lookup, parent realms
     * are not searched.
     */
    public MOMCConnectionDocRealm connectionDocRealm() {
        MOUIRealm realm = null;
        MOMCConnectionDocRealm retVal = null;

        realm = this.uiRealm();
        if (MOMCConnectionDocRealm.class.isInstance(realm)) {
            retVal = (MOMCConnectionDocRealm)realm;
        }

        return(retVal);
    }

    /**
     * Creates the window on first call and registers this controller as its delegate, which the
     * window needs to resynchronize panes when they are activated.
     */
    public MOMCPreferencesWindow getPreferencesWindow() {
        if (this._window == null) {
            this._window = this.createPreferencesWindow();
            this._window.setDelegate(this);
        }

        return(this._window);
    }

    public MOMCPreferencesPaneInterface[] getPreferencePanes() {
        return(this.getPreferencesWindow().getPreferencePanes());
    }

    /**
     * Returns the preferences pane instance of the given class that is
     * registered with the windows controller.
     */
    public MOMCPreferencesPaneInterface getPreferencesPaneOfClass(Class classObj) {
        // Scans panes in the window's array order and returns the first that is an instance of
        // classObj, so a subclass instance also matches; null when none does.
        MOMCPreferencesPaneInterface[] panes = null;
        MOMCPreferencesPaneInterface pane = null;
        int i = 0;

        panes = this.getPreferencePanes();
        for (i = 0; i < panes.length; i++) {
            pane = panes[i];

            if (classObj.isInstance(pane)) {
                return(pane);
            }
        }

        return(null);
    }

    public void addPreferencesPane(MOMCPreferencesPaneInterface pane) {
        this.getPreferencesWindow().addPreferencesPane(pane);

        return;
    }

    public void removePreferencesPane(MOMCPreferencesPaneInterface pane) {
        this.getPreferencesWindow().removePreferencesPane(pane);

        return;
    }

    public MOMCPreferencesPaneInterface getActivePreferencesPane() {
        return (this.getPreferencesWindow().getActivePreferencesPane());
    }

    public void closeWindow() {
        this.getPreferencesWindow().closeWindow();

        return;
    }

    public void openWindow() {
        this.getPreferencesWindow().setVisible(true);

        return;
    }

    /**
     * Commits each pane in turn; a BackingStoreException in one pane is caught inside
     * commitPreferencesForPane and the loop goes on to the next.
     */
    public void commitPreferences() {
        MOMCPreferencesPaneInterface[] panes = null;
        int i = 0;

        panes = this.getPreferencesWindow().getPreferencePanes();

        for (i = 0; i < panes.length; ++i) {
            this.commitPreferencesForPane(panes[i]);
        }

        return;
    }

    public void revertPreferences() {
        MOMCPreferencesPaneInterface[] panes = null;
        int i = 0;

        panes = this.getPreferencesWindow().getPreferencePanes();

        for (i = 0; i < panes.length; ++i) {
            this.revertPreferencesForPane(panes[i]);
        }

        return;
    }

    /**
     * Reverting first discards uncommitted edits, so the pane redisplays its initial values.
     */
    public void synchronizeStateOfPane(MOMCPreferencesPaneInterface pane) {
        this.revertPreferencesForPane(pane);
        pane.synchronizeState();

        return;
    }

    /**
     * Closes the connection document realm when this controller belongs to one, otherwise the root
     * realm, which is cast to MOMCAppRealm. The close notification then calls
     * getPreferencesWindow, which creates a window if none exists yet.
     */
    public void close(Object sender) {
        if (this.connectionDocRealm() != null) {
            this.connectionDocRealm().close(sender);
        } else {
            ((MOMCAppRealm)this.uiRealm().root()).close(sender);
        }

        this.notifyPreferencesWindowDidClose();

        return;
    }

    /**
     * Commits before closing so the values are saved; applyPreferences below commits without
     * closing, and cancelPreferences reverts instead.
     */
    public void acceptPreferences(Object sender) {
        this.commitPreferences();
        this.closeWindow();

        return;
    }

    public void applyPreferences(Object sender) {
        this.commitPreferences();

        return;
    }

    public void cancelPreferences(Object sender) {
        this.revertPreferences();
        this.closeWindow();

        return;
    }

    /**
     * Clearing _window after release means a second call does nothing and a later
     * getPreferencesWindow builds a fresh window.
     */
    public void terminate() {
        if (this._window != null) {
            this.releasePreferencesWindow(this._window);
            this._window = null;
        }

        return;
    }

    /**
     * When commitCurrentValues returns false or throws BackingStoreException, no notification is
     * posted and initial values stay as they were, so a later revert restores the pre-commit
     * values. On success the current values become the new initial values before the pane
     * resynchronizes.
     */
    protected void commitPreferencesForPane(MOMCPreferencesPaneInterface pane) {
        MOMCPreferencesStateInterface state = null;
        Object[] keys = null;
        int i = 0;
        Object key = null;
        Object value = null;

        state = pane.getState();
        try {
            if (state.commitCurrentValues()) {
                this.notifyPreferencesChanged(state);

                keys = state.getKeys();
                for (i = 0; i < keys.length; i++) {
                    key = keys[i];
                    value = state.getCurrentValueForKey(key);
                    state.setInitialValueForKey(key, value);
                }

                pane.synchronizeState();
            }
        } catch (BackingStoreException bse) {
            bse.printStackTrace();
        }

        return;
    }

    /**
     * A connection document realm builds the window as one of its document windows; otherwise the
     * window manager makes it and the realm is set explicitly. Any exception there is printed and
     * null is returned.
     */
    protected MOMCPreferencesWindow createPreferencesWindow() {
        MOMCPreferencesWindow retVal = null;
        MOMCConnectionDocRealm docRealm = null;

        docRealm = this.connectionDocRealm();
        if (docRealm != null) {
            retVal = (MOMCPreferencesWindow)this.connectionDocRealm().createDocWindowOfClass(MOMCPreferencesWindow.class);
        } else {
            try {
                retVal = (MOMCPreferencesWindow)this.uiRealm().windowManager().newWindowOfClass(MOMCPreferencesWindow.class);
                retVal.setUIRealm(this.uiRealm());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return(retVal);
    }

    /**
     * Listeners get the realm as "target" and the committed state object as "object".
     */
    protected void notifyPreferencesChanged(MOMCPreferencesStateInterface state) {
        MOUIRealm realm = null;
        Map info = null;

        realm = this.uiRealm();
        info = new HashMap();
        info.put("target", realm);
        info.put("object", state);
        realm.notificationManager().postNotification(new MONotification(this, "preferencesDidChange", info));

        return ;
    }

    protected void notifyPreferencesWindowDidClose() {
        MOUIRealm realm = null;
        Map info = null;

        realm = this.uiRealm();
        info = new HashMap();
        info.put("target", realm);
        info.put("object", this.getPreferencesWindow());
        realm.notificationManager().postNotification(new MONotification(this, "preferencesWindowDidClose", info));

        return;
    }

    /**
     * Mirrors createPreferencesWindow: after hiding, document windows are removed from the
     * connection document realm, others deleted through the window manager.
     */
    protected void releasePreferencesWindow(MOMCPreferencesWindow window) {
        MOMCConnectionDocRealm docRealm = null;

        _window.setVisible(false);
        docRealm = this.connectionDocRealm();
        if (docRealm != null) {
            docRealm.removeDocWindow(window);
        } else {
            this.uiRealm().windowManager().deleteWindow(window);
        }

        return;
    }

    /**
     * Copies each key's initial value over its current value, undoing edits made since the last
     * commit.
     */
    protected void revertPreferencesForPane(MOMCPreferencesPaneInterface pane) {
        MOMCPreferencesStateInterface state = null;
        Object[] keys = null;
        int i = 0;
        Object key = null;
        Object value = null;

        state = pane.getState();
        keys = state.getKeys();
        for (i = 0; i < keys.length; i++) {
            key = keys[i];
            value = state.getInitialValueForKey(key);
            state.setCurrentValueForKey(key, value);
        }

        return;
    }

    private void _init() {
        return;
    }

    /** Stores the preferences window until it has been asked to terminate. */
    private MOMCPreferencesWindow _window;

}
