package com.dalnefen.merlin.client.m5ZapText;

import com.dalnefen.app.MOJMenu;
import com.dalnefen.app.MOMessageValidationInterface;
import com.dalnefen.app.MONotification;
import com.dalnefen.app.MOResponderInterface;
import com.dalnefen.app.MOSharedJMenu;
import com.dalnefen.app.MOSharedJMenuBar;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.client.kernel.MOMCActiveTextComponentMonitoring;
import com.dalnefen.merlin.client.kernel.MOMCAppRealm;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindow;
import com.dalnefen.merlin.client.kernel.MOMCWindowBasedController;

import java.lang.ref.WeakReference;
import java.util.Map;

import javax.swing.JMenu;
import javax.swing.text.JTextComponent;

/**
 * This class provides most of the core funcitonality for the m5ZapText
 * plug-in.
 *
 * @see m5ZapTextPlugin
 */
public class m5ZapTextController extends MOMCWindowBasedController
    implements MOResponderInterface, MOMCZapTextResponderMessageConstants,
		MOMessageValidationInterface {

    /**
     * Key used to store and retrieve active ZapResources from MOMCConnectionDocRealm
     */
    public static final String M5ZAPTEXT_CONTROLLER_RESOURCES_PROP =
	"m5ZapTextControllerResources";

    /**
     * Constructs a m5ZapTextController within the provided
     * connection doc window.
     *
     * @param	window	The window to use as the source for resources for
     *				this controller.
     */
    public m5ZapTextController(MOMCConnectionDocWindow window)
	throws Exception {

	super(window);

	// Runs after the superclass constructor so that uiRealm() and connectionDocWindow() are
	// already available to _init().
	_init();
    }

    /**
     * Used by the plug-in to get access to the underlying
     * zap to field controller.  Plug-ins should not use
     * this method.
     */
    public MOMCZapToFieldController getZapToFieldController() {

	// Created lazily on first use. updateZapFields() clears this field, so the next call builds a
	// fresh controller with no menu attached.
	if (_zapToFieldController == null) {
	    setZapToFieldController(new MOMCZapToFieldController(
					getWindowController(), null));
	}

	return _zapToFieldController;
    }

    /**
     * Used by the plug-in delegates to get access to the change
     * case controller.  Plug-in delegates should not use this
     * method.
     */
    public MOMCChangeCaseController getChangeCaseController() {

	// Created lazily from this controller's realm and kept for the controller's lifetime;
	// terminate() does not clear it.
	if (_changeCaseController == null) {
	    _changeCaseController =
		    new MOMCChangeCaseController(uiRealm());
	}

	return _changeCaseController;
    }

    /**
     * Shouldn't be used by plug-in; for plug-in delegate use only
     */
    public MOMCInsertMacroTextController getInsertMacroTextController() {

	if (_insertMacroTextController == null) {
	    // The macro storage comes from the prefs controller shared by the document realm, so every
	    // window in the document inserts from the same macro set.
	    _insertMacroTextController = new MOMCInsertMacroTextController(
		    uiRealm(), getKeyboardMacroPrefsController()
				.getKeyboardMacrosPrefsStorage());
	}

	return _insertMacroTextController;
    }

    /**
     * Used by plug-in to get access to zap to field keyboard macro
     * preferences controller.  For plug-in delegate use only.
     */
    public MOMCKeyboardMacroPrefsController getKeyboardMacroPrefsController() {
	// Goes through getZapResources(), which creates the shared per-document resources on first
	// call.
	return getZapResources().getKeyboardMacroPrefsController();
    }

    /**
     * Returns the Zap To Document menu or <code>null</code>
     */
    public JMenu getZapToFieldMenu() {

    	JMenu retVal = null;

    	// Looks up the "zapto" item under the shared "edit" menu. Returns null if either one is
    	// missing.
    	MOSharedJMenuBar menuBar =
    		uiRealm().menuManager().sharedMenuBar();
    	MOSharedJMenu menu =
    		(MOSharedJMenu)menuBar.getMenuWithName("edit");

        if (menu != null) {
            retVal = (JMenu)menu.getMenuItemWithName("zapto");
        }

        // The first menu seen here, even null, becomes the original menu. Later calls never
        // overwrite it, so it keeps pointing at what the edit menu held before any swap.
        if (_originalZapToMenu == null) {
            _originalZapToMenu = retVal;
        }

    	return retVal;
    }

    /**
     * Implements mainly for change case menu items at this time.
     */
    public boolean validateMessage(String message) {

    	boolean retVal = true;

    	// Only the three change-case messages are checked here; every other message is reported as
    	// valid.
    	if ("changeTextToLowerCase".equals(message) ||
		"changeTextToUpperCase".equals(message) ||
		"changeTextToTitleCase".equals(message)) {

	    JTextComponent textComp =
			getChangeCaseController()
			    .getActiveTextComponent();
	    // Enabled only for an editable component with a non-empty selection. For example, a
	    // selection from 5 to 5 is empty and disables the items.
	    retVal = (textComp != null) &&
			textComp.isEditable() &&
			(textComp.getSelectionEnd() >
			    textComp.getSelectionStart());
	}

	return retVal;
    }

    public void changeTextToLowerCase(Object sender) {
        getChangeCaseController().changeTextToLowerCase(sender);
    }

    public void changeTextToUpperCase(Object sender) {
        getChangeCaseController().changeTextToUpperCase(sender);
    }

    public void changeTextToTitleCase(Object sender) {
        getChangeCaseController().changeTextToTitleCase(sender);
    }

    /**
     * Gets/sets the next responder
     */
    public Object nextResponder() {
        return _nextResponder;
    }

    public void setNextResponder(Object responder) {
        _nextResponder = responder;
    }

    /**
     * Called when the front document changes
     */
    public void frontDocumentDidChange(MONotification notification) {

	Map info = notification.info();
	Object	doc = info.get("target");

	// Compares against this window's document realm. A null target falls through both branches and
	// changes nothing.
	MOMCConnectionDocRealm thisDocRealm =
	    MOMCConnectionDocRealm.connectionDocRealmForRealm(uiRealm());

        //If this is a notification for the document then we check to see
        //if we need to update the menu
	if (thisDocRealm.equals(doc)) {

	    // The managed menu is installed only when the front document differs from the last
	    // non-owning front document recorded.
	    if (!doc.equals(_getLastFrontDocument())) {
	    	activateUpdaterMenu();
	    }
	} else if (doc != null &&
		   !MOMCAppRealm.class.isInstance(doc)) {

            //On the other hand, if this is not pertaining to this document, we
            //want to deactivate our updater menu
            deactivateUpdaterMenu();

	    // Stored weakly so a closed document can be collected; _getLastFrontDocument() then
	    // returns null.
	    _setLastFrontDocument(doc);
	}
    }

    /**
     * Called when the metadata configuration changes
     */
    public void metadataConfigurationDidChange(MONotification notification) {

	Map info = notification.info();
	// Normalizes the notification target to its connection document realm before the lineage
	// check.
	MOUIRealm anchorDocRealm =
	    MOMCConnectionDocRealm.connectionDocRealmForRealm(
		(MOUIRealm)info.get("target"));

	//If the anchor document realm is in the lineage of our document
	//realm, update zap to fields
	if (uiRealm().isDescendantOf(anchorDocRealm)) {
	    updateZapFields();
	}
    }

    @Override
    public void terminate() {

    	// The per-window zap controller is terminated first, before any shared resources are
    	// released.
    	if (_zapToFieldController != null) {
	    _zapToFieldController.terminate();
    	    _zapToFieldController = null;
    	}

	// The shared per-document resources are released only when no other window-based controller
	// remains, because other windows still use them.
	if (isLastRemainingWindowBasedController()) {

	    MOMCKeyboardMacroPrefsController prefsController =
			getKeyboardMacroPrefsController();
	    if (prefsController != null) {
		prefsController.setPreferencesWindowController(null);
	    }

	    // Clearing the property makes a later getZapResources() in this document create a new
	    // ZapResources.
	    MOMCConnectionDocRealm.connectionDocRealmForRealm(uiRealm())
		.setProperty(M5ZAPTEXT_CONTROLLER_RESOURCES_PROP, null);
	}

	//Stop receiving messages
	connectionDocWindow().removeResponder(this);

	if (_textCompMonitoring != null) {
	    // The active component is reset before termination so the delegate controllers drop their
	    // reference to it.
	    _textCompMonitoring.setActiveTextComponent(null);
    	    _textCompMonitoring.terminate();
    	    _textCompMonitoring = null;
    	}

	// Only the local reference is dropped; the document property stays unless this was the last
	// controller.
	_zapResources = null;

	super.terminate();
    }

    /**
     * Internal class used as a single instance to store preferences controllr for zap to field
     *
     * @see MOMCKeyboardMacroPrefsController
     */
    public static class ZapResources extends MOUIRealmOwner {

	private MOMCKeyboardMacroPrefsController	_macroPrefsController;

	public ZapResources(MOMCConnectionDocRealm docRealm) {
	    // The owning realm must be a connection document realm, because connectionDocRealm() casts
	    // uiRealm() to that type.
	    super(docRealm);
	}

	public MOMCConnectionDocRealm connectionDocRealm() {
	    return (MOMCConnectionDocRealm)uiRealm();
	}

	public MOMCKeyboardMacroPrefsController getKeyboardMacroPrefsController() {

	    // Resolved once and cached for the lifetime of this ZapResources.
	    if (_macroPrefsController != null) {
		return _macroPrefsController;
	    }

	    //Let's see first if we've opened a preferences window at the document
	    //level that contains a MOMCKeyboardMacroPrefsPane
	    MOMCConnectionDocRealm thisDocRealm = connectionDocRealm();
	    MOMCKeyboardMacroPrefsPane prefsPane =
		(MOMCKeyboardMacroPrefsPane)thisDocRealm.preferencesWindowController()
				.getPreferencesPaneOfClass(MOMCKeyboardMacroPrefsPane.class);

	    //If found, then we simply use the existing pane's controller
	    if (prefsPane != null) {
		// Reuses the open pane's controller so edits in the preferences window and macro insertion
		// share the same state.
		_macroPrefsController = prefsPane.getKeyboardMacroPrefsController();
	    } else {
		_macroPrefsController = new MOMCKeyboardMacroPrefsController(thisDocRealm);
		_macroPrefsController.setPreferencesWindowController(thisDocRealm.preferencesWindowController());
	    }

	    return _macroPrefsController;
	}
    }

    //protected

    /**
     * For internal use only.
     */
    protected void activateUpdaterMenu() {
	//Pass into the menu updater and replace zap field menu
        getZapToFieldController().getMenuUpdater().setMenu(getManagedUpdaterMenu());

        MOSharedJMenu managedMenu = (MOSharedJMenu)getManagedUpdaterMenu();
        _replaceZapToMenuWith(managedMenu);
    }

    /**
     * If our controlled zap to field menu is still attached to the edit menu
     * then we want to detach it.
     */
    protected void deactivateUpdaterMenu() {

        //Are we even there?
        if (getZapToFieldMenu() == getManagedUpdaterMenu()) {
            _replaceZapToMenuWith(getOriginalUpdaterMenu());
        }
    }

    /**
     * For internal use only - this is the menu that is actively updated when we
     * install this into the zap to document menu.  Implementors of this class
     * should use this method to get the actively managed zap to menu.
     */
    protected JMenu getManagedUpdaterMenu() {

        if (_managedUpdaterMenu == null) {
            // The managed menu is a clone of the original, so updating it never changes the
            // original. If cloning fails, it falls back to the original menu itself.
            JMenu orgMenu = getOriginalUpdaterMenu();
            _managedUpdaterMenu = _cloneMenu((MOSharedJMenu)orgMenu);

            if (_managedUpdaterMenu == null) {
                _managedUpdaterMenu = orgMenu;
            }
        }

        return _managedUpdaterMenu;
    }

    /**
     * For internal use only - this is the original, unmanaged zap to menu.
     * It is what was present in the edit menu when this controller
     * was started.
     */
    protected JMenu getOriginalUpdaterMenu() {

        if (_originalZapToMenu == null) {
            JMenu curMenu = getZapToFieldMenu();
            // Clones whatever the edit menu currently holds. Callers rely on getZapToFieldMenu()
            // having already recorded the original on an earlier call.
            _originalZapToMenu = _cloneMenu((MOSharedJMenu)curMenu);

            if (_originalZapToMenu == null) {
                _originalZapToMenu = curMenu;
            }
        }

        return _originalZapToMenu;
    }

    /**
     * Used to get ZapResources from document realm
     */
    protected ZapResources getZapResources() {

	if (_zapResources != null) {
	    return _zapResources;
	}

	MOMCConnectionDocRealm docRealm =
	    MOMCConnectionDocRealm.connectionDocRealmForRealm(uiRealm());

	//See if we've already been created in this realm
	_zapResources = (ZapResources)docRealm.getProperty(M5ZAPTEXT_CONTROLLER_RESOURCES_PROP);
	if (_zapResources == null) {
	    _zapResources = new ZapResources(docRealm);
	    docRealm.setProperty(M5ZAPTEXT_CONTROLLER_RESOURCES_PROP,_zapResources);
	}

	return _zapResources;
    }

    protected void setZapToFieldController(MOMCZapToFieldController controller) {

	// Before the controller is replaced, the old one is detached from the active text component.
	if (_zapToFieldController != controller) {

	    if (_zapToFieldController != null) {
		_zapToFieldController.setActiveTextComponent(null);
	    }

	    _zapToFieldController = controller;
	}
    }

    /**
     * For plug-in delegates only...do not use.
     */
    protected void setZapToFieldSubmenu(JMenu menu) {

	JMenu zapToMenu = getZapToFieldMenu();
	if (zapToMenu != null) {
	    // Clears the zap menu's existing items; a null menu leaves it empty.
	    zapToMenu.removeAll();
	    if (menu != null) {
	    	zapToMenu.add(menu);
	    }
	}
    }

    /**
     * Usually this is called when there's a change to the dynamic zap fields.  This method
     * will completely remove all zap fields.  Subclasses that call this method are
     * responsible for implementing custom behavior to get them back.
     */
    protected void updateZapFields() {

	if (_zapToFieldController != null) {
	    // The controller is detached from both the text component and the menu before it is
	    // dropped, so it stops updating the managed menu.
	    _zapToFieldController.setActiveTextComponent(null);
	    _zapToFieldController.getMenuUpdater().setMenu(null);
	    _zapToFieldController = null;
	}
    }

    //Private classes

    /**
     * Maintains the active text component and passes on to the models as
     * the active text component changes.
     */
    private class _TextComponentMonitoring extends MOMCActiveTextComponentMonitoring {

	public _TextComponentMonitoring(MOUIRealm uiRealm) {
	    super(uiRealm);
	}

	@Override
	public void setActiveTextComponent(JTextComponent comp) {

	    // The new component is passed to all three delegate controllers; the zap controller may be
	    // recreated here if updateZapFields() cleared it.
	    super.setActiveTextComponent(comp);

	    getZapToFieldController().setActiveTextComponent(comp);
	    getInsertMacroTextController().setActiveTextComponent(comp);
	    getChangeCaseController().setActiveTextComponent(comp);
	}
    }

    //Private

    private MOMCChangeCaseController	_changeCaseController;
    private MOMCInsertMacroTextController	_insertMacroTextController;
    private JMenu			_managedUpdaterMenu;
    private MOMCActiveTextComponentMonitoring	_textCompMonitoring;
    private WeakReference		_lastFrontDocRef;
    private JMenu			_originalZapToMenu;
    private Object			_nextResponder;
    private MOMCZapToFieldController	_zapToFieldController;
    private ZapResources		_zapResources;

    private void _init() {

    	// Monitoring starts before this controller registers as a responder and before the shared
    	// prefs are resolved.
    	_textCompMonitoring = new _TextComponentMonitoring(uiRealm());

        //Receive messages
        connectionDocWindow().addResponder(this);

	//Ensures initialization
	getKeyboardMacroPrefsController();
    }

    private MOSharedJMenu _cloneMenu(MOSharedJMenu menu) {
        MOSharedJMenu retVal = null;

        try {
            // Returns null when the menu cannot be cloned; callers then use the uncloned menu.
            retVal = (MOSharedJMenu)menu.clone();
        } catch (CloneNotSupportedException cne) {
            cne.printStackTrace();
        }

        return retVal;
    }

    private Object _getLastFrontDocument() {
        Object retVal = null;

        if (_lastFrontDocRef != null) {
            retVal = _lastFrontDocRef.get();
        }

        return retVal;
    }

    /**
     * This replaces the Zap to Document menu with the provided menu.
     */
    private void _replaceZapToMenuWith(JMenu replaceWith) {

        MOSharedJMenuBar menuBar =
                uiRealm().menuManager().sharedMenuBar();
        MOSharedJMenu editMenu =
                (MOSharedJMenu)menuBar.getMenuWithName("edit");

        if (editMenu == null) {
            return;
        }

        JMenu zapMenu = (JMenu)editMenu.getMenuItemWithName("zapto");

        // The new menu is inserted at the index of the old one so its position within the edit
        // menu is kept.
        if (replaceWith != zapMenu) {
            int menuIndex = ((MOJMenu)editMenu).getComponentIndex(zapMenu);
            editMenu.remove(zapMenu);
            editMenu.add(replaceWith,menuIndex);
        }
    }

    private void _setLastFrontDocument(Object doc) {

        if (doc != null) {
            _lastFrontDocRef = new WeakReference(doc);
        } else {
            _lastFrontDocRef = null;
        }
    }
}
