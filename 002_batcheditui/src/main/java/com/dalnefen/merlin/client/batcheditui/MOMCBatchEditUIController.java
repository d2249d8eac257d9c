/*
 * Adds batch editing to a connection document window by registering this controller as a responder
 * and turning menu messages into edit operations. The parameter sheet, template editor and
 * parameter set controllers are created lazily and dropped again when metadata changes. The
 * template model and template menu updater are shared by every controller of the same document
 * through a property on the document realm: whichever controller asks first creates them, and the
 * last remaining controller disposes of them. Edits from the sheet or the quick-change menu items
 * go through processEditsForRecords, which may first show a clear-field warning and then queues a
 * task that runs them through the connection's batch edit manager. validateMessage enables or
 * disables the menu messages from the user's privileges and the selection size, and front-document
 * notifications switch the shared template menu on or off.
 */
package com.dalnefen.merlin.client.batcheditui;

import com.dalnefen.app.MOJMenu;
import com.dalnefen.app.MOLocalizer;
import com.dalnefen.app.MOMessageValidationInterface;
import com.dalnefen.app.MONotification;
import com.dalnefen.app.MONotificationManager;
import com.dalnefen.app.MOResponderInterface;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordCache;
import com.dalnefen.merlin.client.fetchers.MOMCRecordInterfaceSet;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindow;
import com.dalnefen.merlin.client.kernel.MOMCWindowBasedController;
import com.dalnefen.merlin.client.metadata.MOMCMetadataConfigManager;
import com.dalnefen.merlin.client.metadata.MOMCMetadataFieldConfig;
import com.dalnefen.merlin.client.views.MOMCOptionalWarningMessagePanelController;
import com.dalnefen.merlin.client.views.MOMCParameterTemplate;
import com.dalnefen.merlin.client.views.MOMCParameterTemplateMenuUpdater;
import com.dalnefen.merlin.client.views.MOMCParameterTemplateModel;
import com.dalnefen.merlin.client.views.MOMCParameterTemplatePreferences;
import com.dalnefen.merlin.client.views.MOMCSelectionOwnerInterface;
import com.dalnefen.merlin.core.MOMCBatchEditManagerInterface;
import com.dalnefen.merlin.core.MOMCEditOperation;
import com.dalnefen.merlin.core.MOMCEditOperationInterface;
import com.dalnefen.util.MORunnable;
import com.dalnefen.util.MOTaskRunner;
import com.dalnefen.views.MOInvalidStateException;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.prefs.Preferences;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/** Manages interactive input for the batch editing system and 
 *  applies the specified edits.
 */
public class MOMCBatchEditUIController extends MOMCWindowBasedController implements MOResponderInterface, MOMessageValidationInterface, MOMCBatchEditResponderMessageConstants {

    /************************************************************************
     * Constants
     ************************************************************************/
    public static final String M5BATCHEDIT_CONTROLLER_RESOURCES_PROP = 
		"m5BatchEditControllerResources";
    /**
     * Name of the batch edit settings node under the user preferences; the clear-field warning
     * keeps its own settings in a child node of it.
     */
    public static final String BATCHEDIT_PREFS_NODE = "batcheditsettings";

    /** The key for the batch edit parameter set controller in a UI realm. */
    public static final String BATCHEDITUI_PARAMETER_SET_CONTROLLER_PROP =
        "batchEditParamSetController";

    /** The name of the root node for all batch edit template properties. */
    public static final String BATCHEDIT_TEMPLATE_PREFS_NODE = "batcheditui";

    /** The name of the menu holding the batch edit items. */
    public static final String BATCH_EDIT_MENU_NAME = "edit";
    
    /** The name of the submenu listing the batch edit templates. */
    public static final String BATCH_EDIT_TEMPLATES_SUBMENU_NAME = "batchedittemplates";

    /** The text to place in the title for the Edit Parameter Sheet. */
    public static final String BATCH_EDIT_SHEET_TITLE = "Edit Multiple Records";

    /** The text to place in the clear button for clear dialog. */
    public static final String CLEAR_FIELD_BUTTON_TEXT = "Clear";

    /** The title and the message of the warning shown before fields are cleared. */
    public static final String CLEAR_FIELD_WARNING_TITLE_TEXT = "Clear Field Contents";
    public static final String CLEAR_FIELD_WARNING_MESSAGE_TEXT = "If your edit is applied, it will clear the contents of one or more fields.  Are you sure you want this edit operation to remove that data?";
    /**
     * Child node of the batch edit settings node that getWarningMessagePanelController hands to
     * the warning panel.
     */
    public static final String CLEAR_FIELD_WARNING_NODE = "clearfieldwarning";

    /** The minimum number of records that need to be selected in order to batch edit. */
    public static final int MIN_NUMBER_OF_RECORDS = 1;

    /**
     * Field names used both as the target of quick-change edit operations and as keys for looking
     * up display names in the metadata configuration.
     */
    public static final String PROTECTED_FIELD = "selectp";
    public static final String RIGHTS_FIELD = "rights1";
    public static final String LIBRARIAN_CHECKED_FIELD = "librarian";
    
    /**
     * Localized and joined to a field's display name with a space to build quick-change menu
     * labels, so "Set" with a display name X gives "Set X".
     */
    public static final String CLEAR_TEXT = "Clear";
    public static final String SET_TEXT = "Set";
    
    /************************************************************************
     * Ivars
     ************************************************************************/
    private MOMCBatchEditParameterSetController _batchEditParameterSetController;
    /**
     * Created on first use by its accessor and set back to null by updateBatchEditParameters so
     * that it is rebuilt against new metadata.
     */
    private MOMCBatchEditParameterSheetController _batchEditSheetController;
    private MOMCBatchEditTemplateEditorController _batchEditTemplateEditorController;
    private MOMCOptionalWarningMessagePanelController _messageController;
    /**
     * Next object in the responder chain; it is only stored here and returned by nextResponder.
     */
    private Object _nextResponder;
    private MOTaskRunner _taskRunner;
    /**
     * Cached reference to the resources shared across the document; getControllerResources fills
     * it on first call.
     */
    private MOMCParameterTemplateMenuUpdater.ControllerResources _uiResources;
    
    
    /**
     * The superclass constructor runs first, so _init can already reach the window, the realm and
     * the menu bar.
     */
    public MOMCBatchEditUIController(MOMCConnectionDocWindow window) throws Exception {
        super(window);
        _init();
    }

    /** Preferences node for batch edit templates
     */
    public Preferences getBatchEditTemplatePrefs() {
    	// Preferences.node creates the named child node when it does not exist, so this never
    	// returns a missing node.
    	return uiRealm().preferencesManager().userPreferences().node(BATCHEDIT_TEMPLATE_PREFS_NODE);
    }
    
    /** Preferences node for batch edit settings
     */
    public Preferences getBatchEditPreferences() {
        return uiRealm().preferencesManager().userPreferences().node(BATCHEDIT_PREFS_NODE);
    }

    /** Template model accessor
     * @return the template model
     */
    public MOMCParameterTemplateModel batchEditTemplateModel() {
        // Comes from the shared resources, so all windows of one document edit the same set of
        // templates.
        return getControllerResources().getTemplateModel();
    }
    
    /** Template model preferences accessor
     */
    public MOMCParameterTemplatePreferences batchEditTemplatePreferences() {
        return batchEditTemplateModel().parameterTemplatePreferences();
    }
    
    public MOMCBatchEditTemplateEditorController batchEditTemplateEditorController() {
        if (_batchEditTemplateEditorController == null) {
            // Building the editor calls batchEditSheetController, so the sheet controller and the
            // parameter set controller are created along with it if needed.
            _batchEditTemplateEditorController = 
                new MOMCBatchEditTemplateEditorController(getWindowController(), batchEditTemplateModel(), batchEditSheetController());
        }
        
        return _batchEditTemplateEditorController;
    }
    
    public MOMCBatchEditTemplateEditorDialog batchEditTemplateEditorDialog() {
        return batchEditTemplateEditorController().batchEditTemplateEditorDialog();
    }

    /** batchEdit Parameter Sheet Controller accessor
     */
    public MOMCBatchEditParameterSheetController batchEditSheetController() {
        if (_batchEditSheetController == null) {
            // Creating the sheet also forces creation of the parameter set controller and of the
            // shared template model.
            _batchEditSheetController =new MOMCBatchEditParameterSheetController(connectionDocWindow(),
                    batchEditParameterSetController(), batchEditTemplateModel(), batchEditSheetTitle());
        }

        return _batchEditSheetController;
    }
    
    /** batchEdit Parameter Set Controller accessor
     */
    public MOMCBatchEditParameterSetController batchEditParameterSetController() {
        if (_batchEditParameterSetController == null) {
            // The instance comes from the realm and is then published on the window controller's
            // realm under BATCHEDITUI_PARAMETER_SET_CONTROLLER_PROP so that other code can find
            // it.
            _batchEditParameterSetController = 
                MOMCBatchEditParameterSetController.getInstanceForRealm(uiRealm());
            getWindowController().uiRealm().setProperty(BATCHEDITUI_PARAMETER_SET_CONTROLLER_PROP, _batchEditParameterSetController);
        }
        
        return _batchEditParameterSetController;
    }
    
    /** Sheet title accessor
     */
    public String batchEditSheetTitle() {
        return uiRealm().localizer().localize(this, BATCH_EDIT_SHEET_TITLE);
    }
    
    /** Returns the selected records, or an empty set when nothing
     *  owns the selection
     */
    public Set getSelectedRecords() {
        MOMCSelectionOwnerInterface selectionOwner = getSelectionOwner();
        if (selectionOwner != null) {
            // The selection owner supplies the record infos that later become the targets of the
            // edits.
            return selectionOwner.getAllSelectedRecordInfos();
        } else {
            // An empty set instead of null lets callers compare the size against
            // MIN_NUMBER_OF_RECORDS without a null check.
            return new HashSet(0);
        }
    }

    /** Queues the edits in <b>edits</b> for all of the records in <b>records</b>,
     *  asking first when any edit would clear a field.
     *  @param edits are the batch edits to be applied
     *  @param records are the records to which to apply the batch edits
     */
    public void processEditsForRecords(final MOMCEditOperationInterface[] edits, final Set records) {
        // The queuing step is wrapped in a Runnable so that it can either run at once or be handed
        // to the warning panel to run after the user answers.
        Runnable processEditsTask = new Runnable() {
            public void run() {
                // The batch edit manager and record cache are looked up when the Runnable runs,
                // but the records and edits are those captured when this method was called.
                getTaskRunner().addTask(new _ApplyEditsTask(
                                connection().batchEditManager(), 
                                getWindowController().fetchedRecordCache(), 
                                records, edits));
            }
        };
        
        // For example, a single REPLACE_OP edit whose value is "" counts as clearing a field, so
        // the task goes to the warning panel instead of being queued directly.
        if (willAnyEditClearAField(edits)) {
            getWarningMessagePanelController().showWarningForTask(
                    getRootPane(), processEditsTask);
        } else {
            processEditsTask.run();
        }
    }
    
    public void activateBatchEditTemplate(Object sender) {
        // Only a menu item can be mapped back to a template; any other sender is ignored.
        if (JMenuItem.class.isInstance(sender)) {
            MOMCParameterTemplate template = (MOMCParameterTemplate)getTemplateMenuUpdater()
                    .objectForMenuItem((JMenuItem)sender);
            // give the batch edit sheet a chance
            if (template == null) {
                // The menu bar and the sheet's menu button each have their own template menu
                // updater, so an item that is unknown to the first is looked up in the second.
                MOMCParameterTemplateMenuUpdater updater = batchEditSheetController().getMenuButtonTemplateMenuUpdater();
                template = (MOMCParameterTemplate)updater.objectForMenuItem((JMenuItem)sender);
            }
            if (template != null) {
                MOMCBatchEditParameterSheetController sController = batchEditSheetController();
                sController.setActiveTemplate(template);
                // When the sheet is already showing, switching the active template is enough;
                // otherwise the sheet is opened with the newly chosen template.
                if (!sController.isShowingEditParametersView()) {
                    modifyBatchEditRecords(sender);
                }
            }
        }
    }
    
    public void batchEditRecords(Object sender) {
        // Repeats the selection check from validateMessage, so the sheet does not open when
        // nothing is selected.
        if (getSelectedRecords().size() >= MIN_NUMBER_OF_RECORDS) {
            try {
                // The document is saved through the responder chain before the sheet opens.
                saveDocument();
                // Unlike modifyBatchEditRecords, this resets the sheet to the default template,
                // since a null template stands for the default.
                batchEditSheetController().setActiveTemplate(null);
            	batchEditSheetController().showEditParametersViewAndNotify(
                    getRootPane(), new _BatchEditResponse());
            } catch (MOInvalidStateException ise) {
                ise.printStackTrace();
            }
        }
    }
    
    public void modifyBatchEditRecords(Object sender) {
        if (getSelectedRecords().size() >= MIN_NUMBER_OF_RECORDS) {
            try {
                saveDocument();
                batchEditSheetController().showEditParametersViewAndNotify(
                        getRootPane(), new _BatchEditResponse());
            } catch (MOInvalidStateException ise) {
                ise.printStackTrace();
            }
        }
    }
    
    public void editBatchEditTemplates(Object sender) {
        // While the sheet is up as a modal dialog, its edits are cancelled first so that the
        // template editor dialog can be shown.
        if (batchEditSheetController().isUsingModalDialog()) {
            batchEditSheetController().cancelEdits(this);
        }
        batchEditTemplateEditorDialog().setVisible(true);
    }
    
    public void loadDefaultBatchEditTemplate(Object sender) {
        batchEditSheetController().setActiveTemplate(null);
    }
    
    public void newBatchEditTemplate(Object sender) {
        // The editor creates the template, and the sheet then shows it as the active one.
        MOMCParameterTemplate template = batchEditTemplateEditorController().newTemplate(sender);
        batchEditSheetController().setActiveTemplate(template);
    }
    
    public void clearProtectedForSelectedRecords(Object sender) {
        // Each quick-change action builds a single REPLACE_OP edit for the current selection
        // through changeFieldValueForRecords.
        changeFieldValueForRecords(PROTECTED_FIELD, Boolean.TRUE, getSelectedRecords());
    }
    
    public void setProtectedForSelectedRecords(Object sender) {
        changeFieldValueForRecords(PROTECTED_FIELD, Boolean.FALSE, getSelectedRecords());
    }
    
    public void clearRightsForSelectedRecords(Object sender) {
        changeFieldValueForRecords(RIGHTS_FIELD, Boolean.FALSE, getSelectedRecords());
    }
    
    public void setRightsForSelectedRecords(Object sender) {
        changeFieldValueForRecords(RIGHTS_FIELD, Boolean.TRUE, getSelectedRecords());
    }
    
    public void clearLibrarianCheckedForSelectedRecords(Object sender) {
        changeFieldValueForRecords(LIBRARIAN_CHECKED_FIELD, Boolean.FALSE, getSelectedRecords());
    }
    
    public void setLibrarianCheckedForSelectedRecords(Object sender) {
        changeFieldValueForRecords(LIBRARIAN_CHECKED_FIELD, Boolean.TRUE, getSelectedRecords());
    }
    
    public void saveBatchEditTemplateAs(Object sender) {
        // Opens the template editor dialog first, then creates a new template there and makes it
        // active in the sheet.
        editBatchEditTemplates(sender);
        MOMCParameterTemplate template = batchEditTemplateEditorController().newTemplate(sender);
        batchEditSheetController().setActiveTemplate(template);
    }
    
    public void saveBatchEditTemplateAsDefault(Object sender) {
        MOMCParameterTemplate defaultTemplate = batchEditTemplatePreferences().defaultParameterTemplate();
        try {
            // Overwrites the stored default template with the sheet's current parameter
            // specifiers; a failed write is only printed.
            defaultTemplate.storeParameterSpecifiers(batchEditSheetController().getParameterSpecifiers());
        }  catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }
    
    public void saveBatchEditTemplate(Object sender) {
        MOMCBatchEditParameterSheetController paramController = batchEditSheetController();
        MOMCParameterTemplate template = paramController.getActiveTemplate();
        MOMCParameterTemplate defaultTemplate = batchEditTemplatePreferences().defaultParameterTemplate();
        // With no active template, or with the default one active, a plain save is turned into
        // Save As so that a named template gets created.
        if (template == null || (template != null && template.equals(defaultTemplate))) {
            saveBatchEditTemplateAs(sender);
        } else {
            try {
                // Otherwise the active named template is overwritten with the sheet's current
                // specifiers.
                template.storeParameterSpecifiers(paramController.getParameterSpecifiers());
            }  catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
    }

    public boolean validateMessage(String message) {
        // Starts as true, so any message not listed below is always enabled.
        boolean retVal = true;
        
        if (message.equals("batchEditRecords") 
                || message.equals("activateBatchEditTemplate")
                || message.equals("modifyBatchEditRecords")) {
            // For example, an administrator with no records selected gets false, because the
            // selection condition is combined with AND.
            retVal = (connection().privileges().isAdministrator() || getWindowController().canAccessEditMode()) && 
            getSelectedRecords().size() >= MIN_NUMBER_OF_RECORDS;
        } else if (message.equals("editBatchEditTemplates")) {
            retVal = connection().privileges().isAdministrator() || getWindowController().canAccessEditMode();
        } else if (message.equals("clearLibrarianCheckedForSelectedRecords") 
                || message.equals("setLibrarianCheckedForSelectedRecords") ) {
            // Each quick-change pair is enabled by its own privilege, or by administrator rights.
            retVal = connection().privileges().canLibrarianCheck() || connection().privileges().isAdministrator();
        } else if (message.equals("clearRightsForSelectedRecords") 
                || message.equals("setRightsForSelectedRecords")) {
            retVal = connection().privileges().canEdit() || connection().privileges().isAdministrator();
        } else if (message.equals("clearProtectedForSelectedRecords")) {
            retVal = connection().privileges().canUnprotect() || connection().privileges().isAdministrator();
        } else if (message.equals("setProtectedForSelectedRecords")) {
            retVal = connection().privileges().canProtect() || connection().privileges().isAdministrator();
        }
        
        return retVal;
    }
    
    public Object nextResponder() { return _nextResponder; }
    
    public void setNextResponder(Object responder) { _nextResponder = responder; }

    public void frontDocumentWillChange(MONotification notification) {
        Map info = notification.info();
        // The realm that is about to become frontmost arrives in the notification info under the
        // key "target".
        MOUIRealm targetRealm = (MOUIRealm)info.get("target");
        MOMCConnectionDocRealm thisDocRealm = MOMCConnectionDocRealm.connectionDocRealmForRealm(uiRealm());
        // The shared template menu is deactivated only when some other document is coming to the
        // front.
        if (!thisDocRealm.equals(targetRealm)) {
            MOMCParameterTemplateMenuUpdater.ControllerResources controllerResources = getControllerResources();
            // getControllerResources returns null once the document realm has terminated, and in
            // that case there is nothing to deactivate.
            if (controllerResources != null) {
                JMenu menu = uiRealm().root().menuManager()
                        .sharedMenuBar().getMenuWithName(BATCH_EDIT_MENU_NAME);
                controllerResources.deactivate(menu);
            }
        }
    }

    public void frontDocumentDidChange(MONotification notification) {
        Map info = notification.info();
        MOMCConnectionDocRealm targetRealm = MOMCConnectionDocRealm.connectionDocRealmForRealm((MOUIRealm)info.get("target"));
        MOMCConnectionDocRealm thisDocRealm = MOMCConnectionDocRealm.connectionDocRealmForRealm(uiRealm());
        // Reactivates the shared template menu in the "edit" menu only when this window's document
        // is the one now in front.
        if (thisDocRealm != null && thisDocRealm.equals(targetRealm)) {
            JMenu menu = uiRealm().root().menuManager()
                    .sharedMenuBar().getMenuWithName(BATCH_EDIT_MENU_NAME);
            getControllerResources().activate(menu);
        }
    }
    
    public void metadataConfigurationDidChange(MONotification notification) {
        // The notification's realm is first mapped to its connection document realm, so a metadata
        // change anywhere in a document affects every window inside it.
        MOUIRealm target = MOMCConnectionDocRealm.connectionDocRealmForRealm((MOUIRealm)notification.info().get("target"));
        if (uiRealm().isDescendantOf(target)) {
            updateBatchEditParameters();
        }
    }
    
    /** Releases the resources held by this controller.
     */
    public void terminate() {
        // The template editor belongs to this window and is terminated on its own.
        if (_batchEditTemplateEditorController != null) {
            _batchEditTemplateEditorController.terminate();
        }
        // The shared resources are disposed of only by the last window controller of the document,
        // and the realm property is cleared so that a later controller builds new ones.
        if (isLastRemainingWindowBasedController()) {
            getControllerResources().dispose();
            // get rid of the reference to the ui resources
            MOMCConnectionDocRealm.connectionDocRealmForRealm(uiRealm())
                    .setProperty(M5BATCHEDIT_CONTROLLER_RESOURCES_PROP, null);
        }
        // Removes itself from the window's responders before the superclass tears down.
        connectionDocWindow().removeResponder(this);
        super.terminate();
    }
    
    /************************************************************************
     * Protected instance methods
     ************************************************************************/
    
    protected void changeFieldValueForRecords(String fieldName, Object value, Set records) {
        // A null field, a null set or an empty set returns at once, without a warning and without
        // queuing a task.
        if (fieldName == null || records == null || records.size() == 0) {
            return;
        }
        // A single-element array, because the callers change only one field at a time.
        MOMCEditOperationInterface[] edits = new MOMCEditOperationInterface[1];
        // REPLACE_OP sets a value; a null or empty string value under this operation is treated
        // as clearing the field.
        edits[0] = new MOMCEditOperation(fieldName, value, MOMCEditOperationInterface.REPLACE_OP);
        processEditsForRecords(edits, records);
    }
    
    /** Returns the menu and template resources shared by the batch edit
     *  controllers of a document, creating them on first use.
     * 
     * @return the shared resources, or null when the document realm is gone
     */
    protected MOMCParameterTemplateMenuUpdater.ControllerResources getControllerResources() {
        // After the first successful lookup, the cached reference is returned without checking the
        // document realm again.
        if (_uiResources != null) {
            return _uiResources;
        }
        MOMCConnectionDocRealm docRealm = MOMCConnectionDocRealm.connectionDocRealmForRealm(uiRealm());
        // Returns null when there is no document realm or it has terminated, so nothing is created
        // for a closing document.
        if (docRealm == null || docRealm.hasTerminated()) {
            return null;
        }
        // Picks up the instance that another window controller of the same document stored
        // earlier, if there is one.
        _uiResources = 
            (MOMCParameterTemplateMenuUpdater.ControllerResources)docRealm.getProperty(M5BATCHEDIT_CONTROLLER_RESOURCES_PROP);
        if (_uiResources == null) {
            // The template menu sits at the path edit > batchedittemplates, and its items send
            // activateBatchEditTemplate; the new instance is then stored on the document realm for
            // the other controllers.
            _uiResources = new MOMCParameterTemplateMenuUpdater.ControllerResources(
                    docRealm, 
                    new MOMCParameterTemplateModel(getBatchEditTemplatePrefs()),  
                    new String[] {BATCH_EDIT_MENU_NAME, BATCH_EDIT_TEMPLATES_SUBMENU_NAME}, 
                    "activateBatchEditTemplate");
            docRealm.setProperty(M5BATCHEDIT_CONTROLLER_RESOURCES_PROP, _uiResources);
        }
        
        return _uiResources;
    }
    
    /** Accessor for the template menu updater 
     */
    protected MOMCParameterTemplateMenuUpdater getTemplateMenuUpdater() {
        return getControllerResources().getTemplateMenuUpdater();
    }
    
    /** Accessor for the task runner
     */
    protected MOTaskRunner getTaskRunner() {
        // One runner per controller, so every edit task queued from this window goes to the same
        // runner.
        if (_taskRunner == null) {
            _taskRunner = new MOTaskRunner();
        }
        return _taskRunner;
    }
    
    /** Accessor for the panel controller providing a warning message
     */
    protected MOMCOptionalWarningMessagePanelController getWarningMessagePanelController() {
        if (_messageController == null) {
            // The warning panel gets its own preferences node under the batch edit settings,
            // together with the fixed title, message and button texts.
            _messageController = new MOMCOptionalWarningMessagePanelController(
                    uiRealm(),
                    getBatchEditPreferences().node(CLEAR_FIELD_WARNING_NODE), 
                    CLEAR_FIELD_WARNING_TITLE_TEXT,
                    CLEAR_FIELD_WARNING_MESSAGE_TEXT,
                    CLEAR_FIELD_BUTTON_TEXT);
        }
        return _messageController;
    }
    
    /** Save the document, as we're about to batch edit it
     */
    protected void saveDocument() {
        // Sends "saveDocument" from the root responder context with this controller as the sender.
        uiRealm().responderContext().rootContext().passMessageFrom("saveDocument", this);
    }
    
    protected void updateBatchEditParameters() {
        // Relabels the quick-change items first, then terminates and clears the cached controllers
        // so that the next accessor call rebuilds them; the parameter set controller is fetched
        // from the realm again on next use.
        updateValueChangeMenus();
        if (_batchEditTemplateEditorController != null) {
            _batchEditTemplateEditorController.terminate();
            _batchEditTemplateEditorController = null;
        }
        if (_batchEditSheetController != null) {
            _batchEditSheetController.terminate();
            _batchEditSheetController = null;
        }
        _batchEditParameterSetController = null;
    }
    
    protected void updateMenuLabelsWithField(JMenuItem setMenuItem, JMenuItem clearMenuItem, String fieldName) {
        MOUIRealm uiRealm = uiRealm();
        MOLocalizer l = uiRealm.localizer();
        MOMCMetadataConfigManager cfgMgr = MOMCMetadataConfigManager.getMetadataConfigManagerForRealm(uiRealm);
        MOMCMetadataFieldConfig fieldConfig = cfgMgr.configurationForField(fieldName);
        // Without a field configuration or a display name, the existing menu labels are left as
        // they are.
        if (fieldConfig == null || !fieldConfig.hasDisplayName()) {
            return;
        }
        String displayName = fieldConfig.displayName();
        
        // set text
        String label = l.localize(this, SET_TEXT) + " " + displayName;
        setMenuItem.setText(label);
        // clear text
        label = l.localize(this, CLEAR_TEXT) + " " + displayName;
        clearMenuItem.setText(label);
    }
    
    protected void updateValueChangeMenus() {
        MOUIRealm uiRealm = uiRealm();

        // The literal "edit" is the same name as BATCH_EDIT_MENU_NAME; if the menu or its
        // quickchange submenu is missing, no labels change.
        MOJMenu editMenu = (MOJMenu)uiRealm.menuManager().sharedMenuBar().getMenuWithName("edit");
        if (editMenu == null) {
            return;
        }
        MOJMenu quickChangeMenu = (MOJMenu)editMenu.getMenuItemWithName("quickchange");
        if (quickChangeMenu == null) {
            return;
        }
        
        // Each call pairs the set and clear items of one field with that field's name.
        updateMenuLabelsWithField(quickChangeMenu.getMenuItemWithName("setprotected"), 
        		quickChangeMenu.getMenuItemWithName("clearprotected"), PROTECTED_FIELD);
        updateMenuLabelsWithField(quickChangeMenu.getMenuItemWithName("setrights"),
        		quickChangeMenu.getMenuItemWithName("clearrights"), RIGHTS_FIELD);
        updateMenuLabelsWithField(quickChangeMenu.getMenuItemWithName("setlibrarian"),
        		quickChangeMenu.getMenuItemWithName("clearlibrarian"), LIBRARIAN_CHECKED_FIELD);
    }

    /** Returns true if any one of these edits would clear out a field.
     */
    protected boolean willAnyEditClearAField(MOMCEditOperationInterface[] edits) {
        boolean retVal = false;
        // Stops at the first edit that clears a field; for example, with edits [a non-clearing
        // edit, REPLACE_OP with ""], the loop ends after index 1 and returns true.
        for (int i = 0; i < edits.length && !retVal; i++) {
            retVal = willEditClearItsField(edits[i]);
        }
        
        return retVal;
    }

    /** Returns true if this edit operation will clear out its asssociated field.
     */
    protected boolean willEditClearItsField(MOMCEditOperationInterface edit) {
        // Boolean values such as those used by the quick-change actions are neither null nor
        // String, so they never count as clearing a field.
        boolean retVal = false;
        int op = edit.getOperation();
        // Only REPLACE_OP can clear a field, and only with a null or zero length string value;
        // other values and other operations never count.
        if (op == MOMCEditOperationInterface.REPLACE_OP) {
            Object value = edit.getValue();
            if (value == null) {
                retVal = true;
            } else if (value instanceof String) {
                // Only a zero-length string counts; a string with a single space is not treated as
                // clearing.
                retVal = (((String)value).length() == 0);
            }
        }
        
        return retVal;
    }
    
    /************************************************************************
     * Private instance methods
     ************************************************************************/

	private void _init() {
        // Registering as a responder lets menu messages reach this controller; the sheet then
        // starts on the default template, and the quick-change labels are filled from metadata.
        connectionDocWindow().addResponder(this);
        loadDefaultBatchEditTemplate(this);

        updateValueChangeMenus();
	}

    /************************************************************************
     * Inner classes
     ************************************************************************/
    private class _ApplyEditsTask extends MORunnable {
        /**
         * Everything the task needs is captured in its constructor, so running it later does not
         * depend on the controller's state at that time.
         */
        private MOMCBatchEditManagerInterface _batchEditManager;
        private MOMCEditOperationInterface[] _edits;
        private MOMCFetchedRecordCache _recordCache;
        private Set _records;

        public _ApplyEditsTask(MOMCBatchEditManagerInterface batchEditManager, MOMCFetchedRecordCache recordCache, Set records, MOMCEditOperationInterface[] edits) {
            _batchEditManager = batchEditManager;
            _edits = edits;
            _recordCache = recordCache;
            // The task builds its own set from the records wrapped in MOMCRecordInterfaceSet, so
            // later changes to the passed-in set do not alter which records are edited.
            _records = new HashSet(records.size());
            _records.addAll(new MOMCRecordInterfaceSet(records));
        }


        public void run() {
            // The work is done only while MORunnable reports the task as running.
            if (isRunning()) {
                try {
                    _batchEditManager.processEditsForRecords(_edits, _records);
                    // After the edits are applied, the database cache is revalidated.
                    _recordCache.databaseCache().revalidate();
                } catch (Exception e) {
                    // Any failure is printed and also reported to the user as a general error
                    // notification carrying the exception message.
                    e.printStackTrace();
                    MOUIRealm uiRealm = MOMCBatchEditUIController.this.uiRealm();
                    MONotificationManager.postGeneralErrorNotification(uiRealm, uiRealm, e.getMessage());
                }
            }
        }
    }
    
    private class _BatchEditResponse implements MOMCBatchEditParameterSheetController.BatchEditResponseInterface {
        /**
         * Cancelling the sheet needs no action here.
         */
        public void batchEditCanceled() {
        }
        
        /** By implementing this method, the parameter set controller is free 
         *  to inform clients of the state of edit parameters that were edited
         *  using this user interface
         */
        public void batchEditOperationsWereSpecified(MOMCEditOperationInterface[] operations) {
            // An empty operation array is ignored; otherwise the edits apply to the selection as
            // it is when the sheet returns.
            if (operations.length > 0) {
                processEditsForRecords(operations, getSelectedRecords());
            }
        }
    }
    
}
