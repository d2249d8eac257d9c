package com.dalnefen.merlin.client.kernel;

import com.dalnefen.app.MOMutableDelegateInterface;
import com.dalnefen.app.MONotification;
import com.dalnefen.app.MOResponderInterface;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOWindow;
import com.dalnefen.app.MOWindowManager;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordCache;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.fetchers.MOMCFieldUseDescriptorImpl;
import com.dalnefen.merlin.client.fetchers.MOMCFieldUseDescriptorInterface;
import com.dalnefen.merlin.client.fetchers.MOMCFieldUseDescriptorOwnerInterface;
import com.dalnefen.merlin.client.views.MOMCArchiveSelectionManager;
import com.dalnefen.merlin.client.views.MOMCSelectionOwnerInterface;
import com.dalnefen.merlin.core.MOMCConnectionInterface;

import java.awt.Window;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JRootPane;

public class MOMCWindowBasedController extends MOMCPlugin implements MOMCNotificationConstants,MOMutableDelegateInterface,MOResponderInterface,MOMCFieldUseDescriptorOwnerInterface {
    public MOMCWindowBasedController(MOMCConnectionDocWindow window) throws Exception {
        // A null window gives the plugin a null realm.
        super((window!=null) ? window.uiRealm() : null);
	_init(window);
    }
    public void activate()  {
    }
    public MOMCDatabaseViewWindowControllerInterface getWindowController()  {
	MOMCConnectionDocWindow win = connectionDocWindow();
	if (win!=null)  {
	    return win.getWindowController();
	}
	else  {
	    return null;
	}
    }
    public MOMCConnectionDocWindow connectionDocWindow()  {
	return _docWindow;
    }
    /**
     * Uses the window controller's connection when there is one; otherwise the connection of the
     * doc realm for this plugin's realm, or null.
     */
    public MOMCConnectionInterface connection()  {
	MOMCDatabaseViewWindowControllerInterface winController = getWindowController();

	if (winController!=null)  {
	    return winController.connection();
	}
	else {
	    MOMCConnectionDocRealm realm = MOMCConnectionDocRealm.connectionDocRealmForRealm(uiRealm());
	    if (realm!=null)  {
		return realm.connection();
	    }
	}

	return null;
    }

    /**
     * These accessors assume a window controller exists; with no doc window getWindowController
     * returns null and they throw NullPointerException.
     */
    public MOMCFieldUseDescriptorInterface getFieldUseDescriptor() {
        return getWindowController().getFieldUseDescriptor();
    } // end getFieldUseDescriptor

    public MOMCFetchedRecordCache fetchedRecordCache()  {
        return getWindowController().fetchedRecordCache();
    } // end fetchedRecordCache

    /**
     * The notification's info map must carry a MOUIRealm under "target"; it counts when that realm
     * descends from this doc window's realm (this controller's own realm when it has no window).
     */
    public boolean isNotificationForDocument(MONotification notification)  {
	boolean retVal = false;
	Map info = notification.info();
	MOUIRealm target = (MOUIRealm)info.get("target");
	MOMCConnectionDocWindow docWin = connectionDocWindow();
	MOUIRealm winRealm = docWin!=null ? docWin.uiRealm() : uiRealm();

	if (target.isDescendantOf(winRealm)) {
	    retVal = true;
	}

	return retVal;
    }

    /**
     * Returns the front window only when it belongs to this window controller's realm tree and
     * owns a selection; otherwise null.
     */
    public MOMCSelectionOwnerInterface getSelectionOwner() {
        MOWindowManager winMgr = uiRealm().windowManager();

        Window frontWindow = winMgr.frontWindow();
          if (frontWindow==null) {
              // Handle the case where a dialog is in front
              frontWindow = winMgr.getPreviousFrontWindow();
          } // end if -
        boolean isFrontWindowToUse = false;

        if (frontWindow instanceof MOWindow) {
            MOUIRealm frontWindowRealm = ((MOWindow)frontWindow).uiRealm();

            if (frontWindowRealm!=null && frontWindowRealm.isDescendantOf(getWindowController().uiRealm())) {
                if (frontWindow instanceof MOMCSelectionOwnerInterface) {
                    isFrontWindowToUse = true;
                } // end if - front window is selection owner
            } // end if - got a frontWindowRealm and it's a descendant of our WCs
        } // end if - got a MOWindow

        return (isFrontWindowToUse) ? (MOMCSelectionOwnerInterface) frontWindow : null;
    } // end getSelectionOwner

    public MOMCArchiveSelectionManager selectionManager()  {
        return getWindowController().archiveSelectionManager();
    } // end selectionManager

    public MOMCFetchedRecordInfo getCurrentRecordInfo() {
        return selectionManager().selectedRecordInfo();
    } // end getCurrentRecordInfo

    public MOWindow getFrontDocumentWindow()  {
        return MOMCConnectionDocRealm.connectionDocRealmForRealm(getWindowController().uiRealm()).getFrontDocumentWindow();
    } // end getFrontDocumentWindow

    /** Return the rootPane of the front document window open for
      * the window controller.
      *
      */
    public JRootPane getRootPane() {
        Window frontWindow = getFrontDocumentWindow();

        if (frontWindow==null) {
            MOWindowManager winMgr = uiRealm().windowManager();

            frontWindow = winMgr.frontWindow();
              if (frontWindow==null) {
                  // Handle the case where a dialog is in front
                  frontWindow = winMgr.getPreviousFrontWindow();
              } // end if -
        } // end - lookup front window in a different manner

        // Only frames and dialogs have a root pane here; any other window falls through to the doc
        // window of the window controller.
        if (frontWindow instanceof JFrame) {
            return ((JFrame)frontWindow).getRootPane();
        } else if (frontWindow instanceof JDialog) {
            return ((JDialog)frontWindow).getRootPane();
        } // end if - got a JFrame or a JDialog

        return getWindowController().getConnectionDocWindow().getRootPane();
    } // end getRootPane

    /** Returns true if this is the first WindowBasedController object
      * used by this document, otherwise returns false
      *
      */
    public boolean isFirstWindowBasedController() {
        MOMCAbstractDocWindowPlugin plugin = getPlugin();
          // With no plugin this controller is taken to be the only one for the document.
          if (plugin==null) {
              return true;
          } // end if -

        MOMCWindowBasedController [] controllers = plugin.getControllersForDocument(uiRealm());

        // True only when exactly one controller exists and it is this one.
        if (controllers!=null && controllers.length==1) {
            return (controllers[0]==this);
        } // end if - there is 1 object and it is this one

        return false;
    } // end isFirstWindowBasedController

    /** Returns true if this is the last WindowBasedController object
      * used by this document, otherwise returns false
      *
      */
    public boolean isLastRemainingWindowBasedController() {
        MOMCAbstractDocWindowPlugin plugin = getPlugin();
          if (plugin==null) {
              return true;
          } // end if -

        MOMCWindowBasedController [] controllers = plugin.getControllersForDocument(uiRealm());

        // Counts only; it does not check that the single remaining controller is this one, and a
        // null array throws.
        return (controllers.length==1);
    } // end isLastRemainingWindowBasedController

    public void applicationWillTerminate(MONotification n)  {
    }

    public MOMCAbstractDocWindowPlugin getPlugin() {
	return _plugin;
    } // end getPlugin
 
    public void setPlugin(MOMCAbstractDocWindowPlugin plugin) {
	_plugin = plugin;
    } // end setPlugin

    public Object delegate() {
	return _delegate;
    }

    public void setDelegate(Object delegate) {
	_delegate = delegate;
    }

    public Object nextResponder() {
	return _nextResponder;
    }

    public void setNextResponder(Object responder) {
	_nextResponder = responder;
    }

    public void terminate()  {
	// The plugin reference is dropped before the superclass terminates.
	_plugin = null;
	super.terminate();
    } // end terminate

    /**
     * For subclasses with a realm but no doc window; window-dependent lookups then fall back or
     * return null.
     */
    protected MOMCWindowBasedController(MOUIRealm uiRealm) throws Exception {
        super(uiRealm);

	_init(null);
    }

    private void _init(MOMCConnectionDocWindow window)  {
	_docWindow = window;
    } // end _init

    private Object _nextResponder;
    private Object _delegate;
    private MOMCConnectionDocWindow _docWindow;
    private MOMCAbstractDocWindowPlugin _plugin;

    private MOMCFieldUseDescriptorImpl _fieldUseDescriptor;
}
