package com.dalnefen.merlin.client.kernel;

import com.dalnefen.app.MOAppRealm;
import com.dalnefen.app.MODocRealm;
import com.dalnefen.app.MOMutableDelegateInterface;
import com.dalnefen.app.MONotification;
import com.dalnefen.app.MONotificationConstants;
import com.dalnefen.app.MONotificationManager;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.app.MOWindow;
import com.dalnefen.views.style.MOStyleException;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * MOMCPlugin (and its subclasses) give plugins an interface for
 * connecting to the runtime environment.  This class provides
 * methods for adding and removing realm delegates and for
 * theming the UI.
 */
public class MOMCPlugin extends MOUIRealmOwner implements MONotificationConstants {
    
    /** 
     * The designated initializer and the one and only constructor for this
     * class.  The uiRealm passed in is the target realm.
     */    
    public MOMCPlugin(MOUIRealm realm) throws Exception {
        super(realm);
        this._init();
    }
    
    /**
      * This method returns the MOUIRealm.
      */
    public MOUIRealm uiRealm() {
        return super.uiRealm();
    }
    
    /**
     * This method tries to load enhancements for a specific theme.
     * The MOMCUITheme's resource name is looked up relative to this
     * plugin's class; if the resource exists, its style properties
     * are loaded into the theme.  Subclasses can override this
     * method to support different themes.
     */
    public void loadEnhancementsForTheme(MOMCUITheme theme) 
      throws MOStyleException, IOException {    
        // Resource names are resolved relative to the plugin's own class; a missing resource means
        // the theme gets no additions.
        InputStream stream = this.getClass().getResourceAsStream(theme.getResourceName());
        if (stream != null) {
            theme.loadStylePropertiesFromStream(stream, this.getClass());
        }
    }
    
    /**
     * Registers a new delegate for the plugin's realm.  Plugin
     * instances can register delegates that override the default
     * behavior of the realm, or add new behavior.<br><br>
     *
     * This delegate is added as the first delegate in the 
     * realm's delegate chain.
     */
    public void registerRealmDelegate(MOMutableDelegateInterface delegate) {
        MOUIRealm realm = this.uiRealm();
        // The new delegate is put at the front of the chain and passes on to whatever was there
        // before.
        Object currentDelegate = realm.delegate();
        if (currentDelegate != null) {
            delegate.setDelegate(currentDelegate);
        }
        realm.setDelegate(delegate);
    }
        
    /**
     * Unregisters a mutable delegate from the plugin's realm's
     * delegate chain.<br><br>
     *
     * When removing the delegate from the realm's delegate
     * chain the previous delegate is linked to the delegate
     * of the one that is being removed.
     */
    public void unregisterRealmDelegate(MOMutableDelegateInterface delegate) {
        MOUIRealm realm = this.uiRealm();
        MOMutableDelegateInterface prevDelegate = null;
        Object currentDelegate = realm.delegate();
        // Walks the chain while links are mutable; a plain delegate ends the walk, so anything
        // behind it can't be found.
        while (currentDelegate != delegate && MOMutableDelegateInterface.class.isInstance(currentDelegate)) {
            prevDelegate = (MOMutableDelegateInterface)currentDelegate;
            currentDelegate = ((MOMutableDelegateInterface)currentDelegate).delegate();
        }
        if (currentDelegate == delegate) {
            if (prevDelegate == null) {
                realm.setDelegate(delegate.delegate());
            } else {    
                prevDelegate.setDelegate(delegate.delegate());
            }
        }
        // The removed delegate is always unlinked, even when it was not found in the chain.
        delegate.setDelegate(null);
    }
    
    /**
     * This method terminates the plugin by removing it as a
     * listener from the realm's notification manager.
     */
    public void terminate() {
        this.uiRealm().notificationManager().removeListener(this);
    }       
    
    /**
     * A notification method invoked when the application
     * is terminating.  By default it just terminates the
     * MOMCPlugin instance, but subclasses can override this
     * method to deallocate and terminate their resources
     * as they see fit.
     */
    public void applicationWillTerminate(MONotification notification) {
        this.terminate();
    }
    
    public String toString() {
        return this.getClass().getName();
    }
    
    //[[ PROTECTED API ]]//
    
    protected MOMCUITheme getCurrentTheme() {
        MOMCAppRealm app = (MOMCAppRealm) this.uiRealm().root();        
        MOMCUIThemeManager themeMgr = app.uiThemeManager();
        return themeMgr.getActiveTheme();
    }      
    
    /**
      This method is called when a plugin is initialized.  This method loops through
      existing documents of a given application realm and ensures that the plugin
      gets notified of their existence and of their windows.
    **/
    protected void notifyPluginOfExistingDocumentsAndWindows(MOAppRealm realm) {
        // Replays document and window events for realms that existed before the plugin was made,
        // so it sees the same events as later ones.
        MOUIRealm[] docRealms = realm.children();
        for (int i = 0; i < docRealms.length; i++) {
            MONotification notification = new MONotification(
            docRealms[i], 
            "documentWasInitialized");
            MONotificationManager.invokeNotificationMethodForObject
            (notification, this);
            // Every child realm is assumed to be a document realm; any other kind fails the cast.
            this.notifyPluginOfDocumentWindows((MODocRealm)docRealms[i]);
        }
    }
    
    protected void notifyPluginOfDocumentWindows(MODocRealm doc) {
        MOWindow[] docWindows = doc.docWindows();
        for (int i = 0; i < docWindows.length; i++) {
            Map info = new HashMap();
            info.put("target", docWindows[i]);
            MONotification notification = new MONotification(
            doc, 
            "documentWindowWasAdded", 
            info);
            MONotificationManager.invokeNotificationMethodForObject
            (notification, this);        
        }
    }   
    
    //[[ PRIVATE API ]]//
    
    private void _init() {
        MOUIRealm realm = this.uiRealm();
        // Existing documents are replayed before the plugin starts listening, so none is reported
        // twice.
        if (MOAppRealm.class.isInstance(realm)) {
            this.notifyPluginOfExistingDocumentsAndWindows((MOAppRealm)realm);
        }
    	this.uiRealm().notificationManager().addListener(this);
        MOMCUITheme theme = this.getCurrentTheme();
        if (theme != null) {
            // A theme that fails to load is only printed, so the plugin is still constructed.
            try {
                this.loadEnhancementsForTheme(theme);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    } 
    
}
