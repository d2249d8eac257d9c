/*
 * Ties a connection document window to tools for batch editing record histories and for searching
 * records scheduled for production. Construction adds this controller as a responder on the
 * window, registers the outdate and pubdate fields and two thumbnail enhancements, and gives both
 * parameter sheets no active template. Menu messages run through validateMessage and then the
 * handler of the same name. Those handlers open a parameter sheet, and its response callback
 * either queues a batch history task or submits a search query. Template menus and template models
 * live in ControllerResources objects stored as properties on the connection doc realm, so every
 * controller of one realm shares them. Front document notifications activate or deactivate those
 * menus, and terminate undoes what _init set up.
 */
package com.dalnefen.merlin.client.m5RecordHistoryUI;

import com.dalnefen.app.MOJMenu;
import com.dalnefen.app.MOMessageValidationInterface;
import com.dalnefen.app.MONotification;
import com.dalnefen.app.MONotificationManager;
import com.dalnefen.app.MOResponderInterface;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.fetchers.MOMCRecordInterfaceSet;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindow;
import com.dalnefen.merlin.client.kernel.MOMCWindowBasedController;
import com.dalnefen.merlin.client.metadata.MOMCMetadataConfigManager;
import com.dalnefen.merlin.client.views.MOMCCancelableProgressSheetController;
import com.dalnefen.merlin.client.views.MOMCDynamicMenuUpdater;
import com.dalnefen.merlin.client.views.MOMCParameterTemplate;
import com.dalnefen.merlin.client.views.MOMCParameterTemplateMenuUpdater;
import com.dalnefen.merlin.client.views.MOMCParameterTemplateModel;
import com.dalnefen.merlin.client.views.MOMCParameterTemplatePreferences;
import com.dalnefen.merlin.client.views.MOMCSelectionOwnerInterface;
import com.dalnefen.merlin.core.MOMCBatchRecordHistoryManagerInterface;
import com.dalnefen.merlin.core.MOMCQueryInterface;
import com.dalnefen.merlin.core.MOMCRecordHistoryInterface;
import com.dalnefen.util.MORunnable;
import com.dalnefen.util.MOTaskRunner;
import com.dalnefen.views.MOInvalidStateException;
import com.dalnefen.views.MOViewUtilities;

import java.io.IOException;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.prefs.Preferences;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * The public methods that take an Object sender are the message handlers whose names
 * validateMessage checks. The action strings "activateBatchPublishTemplate" and
 * "activateSearchScheduledTemplate" given to ControllerResources match two of them.
 */
public class m5RecordHistoryUIController extends MOMCWindowBasedController
  implements MOResponderInterface,
             MOMessageValidationInterface,
             MOMCRecordHistoryResponderMessageConstants,
             MOMCSearchScheduleResponderMessageConstants
{
    //--CONSTANTS----------------------------------------------------------------------------------
    public static final String M5BATCHPUBLISH_CONTROLLER_RESOURCES_PROP =
              "m5BatchPublishControllerResources";

    /**
     * Realm property key for the shared search-scheduled ControllerResources, used the same way as
     * the batch publish key.
     */
    public static final String M5SEARCHSCHEDULED_CONTROLLER_RESOURCES_PROP =
              "m5SearchScheduledControllerResources";

    /**
     * Name of the shared menu bar menu that holds the batch publish templates submenu. Both
     * ControllerResources building and the front document handlers look menus up by this name.
     */
    public static final String BATCH_PUBLISH_MENU_NAME = "edit";
    public static final String BATCH_PUBLISH_TEMPLATES_SUBMENU_NAME = "batchpublishtemplates";

    /**
     * Text passed through the localizer for the progress sheet's operation label.
     */
    public static final String BATCH_PUBLISH_OPERATION_TEXT = "Editing Histories...";

    /**
     * Child node of the user preferences that backs the batch publish MOMCParameterTemplateModel.
     */
    public static final String BATCHPUBLISH_PREFS_NODE = "batchpubui";

    /**
     * Title passed through the localizer when the batch publish sheet is built.
     */
    public static final String BATCH_PUBLISH_SHEET_TITLE = "Edit Record Histories";

    /**
     * Menu and submenu names, preferences node and sheet title for search-scheduled, used like
     * their batch publish counterparts.
     */
    public static final String SEARCH_SCHEDULED_MENU_NAME = "search";
    public static final String SEARCH_SCHEDULED_TEMPLATES_SUBMENU_NAME =
              "searchscheduledtemplates";
    public static final String SEARCH_SCHEDULED_PREFS_NODE = "searchscheduled";
    public static final String SEARCH_SCHEDULED_SHEET_TITLE = "Search Scheduled for Production";

    /**
     * Path below the user preferences root that is handed to the history thumbnail enhancement.
     */
    public static final String THUMB_ICON_PREFS_NODE = "outputui/thumb/history";

    /**
     * The two field names collected in DISPLAYED_FIELDS, added to the field use descriptor in
     * _init and removed in terminate.
     */
    public static final String OUTDATE_FIELD = "outdate";
    public static final String PUBDATE_FIELD = "pubdate";

    /**
     * Any exception from the superclass constructor propagates unchanged.
     */
    public m5RecordHistoryUIController(MOMCConnectionDocWindow window) throws Exception
    {
        super(window);
        // Must follow super(window), because _init reaches the window through
        // connectionDocWindow().
        _init();
    }

    /**
     * Read from the connection's privileges on each call. It gates batch publish and template
     * messages in validateMessage and in editBatchPublishTemplates.
     */
    public boolean canEditHistory()
    {
        return connection().privileges().canEditPublicationHistory();
    }

    /**
     * Always true, so schedule template messages are never disabled by validateMessage.
     */
    public boolean canEditSchedule()
    {
        return true;
    }

    /**
     * Callers can call size() on the result without a null check, because a missing selection
     * owner gives an empty set instead of null.
     */
    public Set getSelectedItems()
    {
        MOMCSelectionOwnerInterface selectionOwner = getSelectionOwner();
        if (selectionOwner != null)
        {
            return selectionOwner.getAllSelectedRecordInfos();
        }
        else
        {
            // A fresh, mutable, empty set is returned on each call.
            return new HashSet(0);
        }
    }

    /**
     * Wraps the selected record infos in a MOMCRecordInterfaceSet. batchPublishRecords and the
     * batch publish response use this, not the raw items.
     */
    public Set getSelectedRecords()
    {
        return new MOMCRecordInterfaceSet(getSelectedItems());
    }

    /**
     * A null or empty record set does nothing, and no sheet appears. Otherwise an indeterminate
     * progress sheet is shown over the window's root pane and the work is queued on the task
     * runner. The task hides that sheet itself when it ends.
     */
    public void applyHistoryEntryTemplateToRecords(MOMCRecordHistoryInterface historyEntryTemplate,
                                                   Set setOfRecords)
    {
        if (setOfRecords != null && setOfRecords.size() > 0)
        {
            try
            {
                // The sheet is presented before the task is queued. If presenting throws, the
                // addTask call inside the same try never runs, so no task exists to hide a sheet
                // that never appeared.
                getCancelableProgressSheetController().presentSheet(connectionDocWindow()
                    .getRootPane());
                // The batch manager is taken from the connection's database at call time. The task
                // copies the record set, so later changes to the caller's set do not reach it.
                getTaskRunner().addTask(new _ApplyBatchPublishCriteriaTask(
                    connection().getDatabase().getBatchRecordHistoryManager(),
                    historyEntryTemplate, setOfRecords));
            }
            catch (MOInvalidStateException ive)
            {
                ive.printStackTrace();
            }
        }
    }

    /**
     * Built once and cached. It is shared by the history controller, the schedule controller and
     * both parameter sheets, and metadataConfigurationDidChange updates it in place.
     */
    public MOMCHistoryPrefsManager getHistoryPrefsManager()
    {
        if (_historyPrefsMgr == null)
        {
            _historyPrefsMgr = new MOMCHistoryPrefsManager(uiRealm(), connection());
        }
        return _historyPrefsMgr;
    }

    /**
     * The first call also builds the history prefs manager and history panel through their
     * getters, if they do not exist yet.
     */
    public MOMCRecordHistoryController getRecordHistoryController()
    {
        if (_historyController == null)
        {
            _historyController = new MOMCRecordHistoryController(getTaskRunner(),
                getWindowController(), getHistoryPrefsManager(), getRecordHistoryPanel());
        }
        return _historyController;
    }

    /**
     * On creation the panel is sized to its preferred size and validated once, so its layout
     * exists before any controller presents it.
     */
    public MOMCRecordHistoryPanel getRecordHistoryPanel()
    {
        if (_historyPanel == null)
        {
            _historyPanel = new MOMCRecordHistoryPanel(uiRealm(), connection());
            _historyPanel.setSize(_historyPanel.getPreferredSize());
            _historyPanel.invalidate();
            _historyPanel.validate();
        }
        return _historyPanel;
    }

    /**
     * Built once, with the shared task runner and prefs manager and the schedule panel from
     * getSchedulePanel.
     */
    public MOMCScheduleController getScheduleController()
    {
        if (_scheduleController == null)
        {
            _scheduleController = new MOMCScheduleController(getTaskRunner(), getWindowController(),
                getHistoryPrefsManager(), getSchedulePanel());
        }
        return _scheduleController;
    }

    /**
     * Sized and validated once on creation, the same way as the history panel.
     */
    public MOMCSchedulePanel getSchedulePanel()
    {
        if (_schedulePanel == null)
        {
            _schedulePanel = new MOMCSchedulePanel(uiRealm(), connection());
            _schedulePanel.setSize(_schedulePanel.getPreferredSize());
            _schedulePanel.invalidate();
            _schedulePanel.validate();
        }
        return _schedulePanel;
    }

    /**
     * Built lazily from the history parameter set controller and the shared batch template model.
     * metadataConfigurationDidChange terminates it and nulls the field, so the next call rebuilds
     * it against the new configuration.
     */
    public MOMCBatchPublishParameterSheetController getBatchPublishSheetController()
    {
        if (_batchPubSheetController == null)
        {
            _batchPubSheetController = new MOMCBatchPublishParameterSheetController(
                connectionDocWindow(),
                getHistoryPrefsManager().getHistoryParameterSetController(),
                getBatchPublishTemplateModel(),
                uiRealm().localizer().localize(this, BATCH_PUBLISH_SHEET_TITLE));
        }
        return _batchPubSheetController;
    }

    /**
     * The preferences come through the template model of the realm-shared batch resources, so
     * every window of the realm sees the same default template.
     */
    public MOMCParameterTemplatePreferences getBatchPublishTemplatePreferences()
    {
        return getBatchPublishTemplateModel().parameterTemplatePreferences();
    }

    /**
     * The editor wraps the same template model and the batch sheet controller, so creating it also
     * creates the sheet. It is dropped together with the sheet on a configuration change.
     */
    public MOMCBatchPublishTemplateEditorController getBatchPublishTemplateEditorController()
    {
        if (_batchPublishTemplateEditorController == null)
        {
            _batchPublishTemplateEditorController =
                new MOMCBatchPublishTemplateEditorController(
                getWindowController(),
                getBatchPublishTemplateModel(),
                getBatchPublishSheetController());
        }
        return _batchPublishTemplateEditorController;
    }

    /**
     * The dialog is owned by the editor controller, so it follows the editor's lifetime.
     */
    public MOMCBatchPublishTemplateEditorDialog getBatchPublishTemplateEditorDialog()
    {
        return getBatchPublishTemplateEditorController().batchPublishTemplateEditorDialog();
    }

    /**
     * Only read when the shared batch resources are first built, to back their template model.
     */
    public Preferences getBatchPublishPreferences()
    {
        return uiRealm().preferencesManager().userPreferences().node(BATCHPUBLISH_PREFS_NODE);
    }

    /**
     * Taken from the realm-shared resources, so templates added in one window of a doc realm show
     * up in all of them.
     */
    public MOMCParameterTemplateModel getBatchPublishTemplateModel()
    {
        return getBatchPublishResources().getTemplateModel();
    }

    /**
     * Built once from the search parameter set controller, the shared template model, the
     * localized title and the prefs manager. Unlike the batch sheet,
     * metadataConfigurationDidChange never resets it.
     */
    public MOMCSearchScheduleParameterSheetController getSearchScheduleParameterSheetController()
    {
        if (_searchScheduleSheetController == null)
        {
            _searchScheduleSheetController = new MOMCSearchScheduleParameterSheetController(
                connectionDocWindow(), getSearchScheduleParameterSetController(),
                getSearchScheduleTemplateModel(), getSearchScheduleSheetTitle(),
                getHistoryPrefsManager());
        }
        return _searchScheduleSheetController;
    }

    /**
     * Obtained per UI realm through getInstanceForRealm. The active history config manager passed
     * in is whatever is active at the first call.
     */
    public MOMCSearchScheduleParameterSetController getSearchScheduleParameterSetController()
    {
        if (_searchScheduleParameterSetController == null)
        {
            _searchScheduleParameterSetController =
                MOMCSearchScheduleParameterSetController.getInstanceForRealm(
                uiRealm(), getHistoryPrefsManager().getActiveHistoryConfigManager());
        }
        return _searchScheduleParameterSetController;
    }

    /**
     * Comes from the realm-shared search-scheduled resources.
     */
    public MOMCParameterTemplateModel getSearchScheduleTemplateModel()
    {
        return getSearchScheduledResources().getTemplateModel();
    }

    /**
     * Creating the editor also creates the search sheet controller, because it is passed in.
     */
    public MOMCSearchScheduleTemplateEditorController getSearchScheduleTemplateEditorController()
    {
        if (_searchScheduleTemplateEditorController == null)
        {
            _searchScheduleTemplateEditorController =
                new MOMCSearchScheduleTemplateEditorController(
                getWindowController(),
                getSearchScheduleTemplateModel(),
                getSearchScheduleParameterSheetController());
        }
        return _searchScheduleTemplateEditorController;
    }

    public MOMCSearchScheduleTemplateEditorDialog getSearchScheduleTemplateEditorDialog()
    {
        return getSearchScheduleTemplateEditorController().searchScheduleTemplateEditorDialog();
    }

    /**
     * Default and stored templates for search-scheduled are reached through the shared template
     * model.
     */
    public MOMCParameterTemplatePreferences getSearchScheduleTemplatePreferences()
    {
        return getSearchScheduleTemplateModel().parameterTemplatePreferences();
    }

    /**
     * Only read when the shared search-scheduled resources are first built.
     */
    public Preferences getSearchSchedulePreferences()
    {
        return uiRealm().preferencesManager().userPreferences().node(SEARCH_SCHEDULED_PREFS_NODE);
    }

    /**
     * The title is localized again on each call. The sheet controller receives it once, when it is
     * built.
     */
    public String getSearchScheduleSheetTitle()
    {
        return uiRealm().localizer().localize(this, SEARCH_SCHEDULED_SHEET_TITLE);
    }

    //--MOResponder additions----------------------------------------------------------------------
    public void frontDocumentWillChange(MONotification notification)
    {
        // The "target" entry holds the UI realm of the document that is about to come to the
        // front.
        Map info = notification.info();
        MOMCConnectionDocRealm targetRealm =
            MOMCConnectionDocRealm.connectionDocRealmForRealm((MOUIRealm)info.get("target"));
        MOMCConnectionDocRealm thisDocRealm =
            MOMCConnectionDocRealm.connectionDocRealmForRealm(uiRealm());

        // Doc realms are compared, not UI realms, so two windows of one connection count as the
        // same document here.
        if (!thisDocRealm.equals(targetRealm))
        {
            MOMCParameterTemplateMenuUpdater.ControllerResources controllerResources =
                getBatchPublishResources();
            // The resources getter returns null once the doc realm has terminated, so nothing is
            // deactivated then.
            if (controllerResources != null)
            {
                // Both menus are looked up in the root's shared menu bar by name at the time of
                // the call.
                JMenu batchPubMenu = uiRealm().root().menuManager().sharedMenuBar()
                    .getMenuWithName(BATCH_PUBLISH_MENU_NAME);
                controllerResources.deactivate(batchPubMenu);
            }
            controllerResources = getSearchScheduledResources();

            if (controllerResources != null)
            {
                JMenu searchSchedMenu = uiRealm().root().menuManager().sharedMenuBar()
                    .getMenuWithName(SEARCH_SCHEDULED_MENU_NAME);
                controllerResources.deactivate(searchSchedMenu);
            }
        }
    }

    /**
     * Counterpart of frontDocumentWillChange. When this controller's doc realm is the one now in
     * front, both template menus are activated in the shared menu bar.
     */
    public void frontDocumentDidChange(MONotification notification)
    {
        Map info = notification.info();
        MOMCConnectionDocRealm targetRealm =
            MOMCConnectionDocRealm.connectionDocRealmForRealm((MOUIRealm)info.get("target"));
        MOMCConnectionDocRealm thisDocRealm =
            MOMCConnectionDocRealm.connectionDocRealmForRealm(uiRealm());
        // This realm is checked for null, so a controller whose window has no doc realm does
        // nothing.
        if (thisDocRealm != null && thisDocRealm.equals(targetRealm))
        {
            JMenu batchPubMenu = uiRealm().root().menuManager().sharedMenuBar()
                .getMenuWithName(BATCH_PUBLISH_MENU_NAME);
            getBatchPublishResources().activate(batchPubMenu);
            JMenu searchSchedMenu = uiRealm().root().menuManager().sharedMenuBar()
                .getMenuWithName(SEARCH_SCHEDULED_MENU_NAME);
            getSearchScheduledResources().activate(searchSchedMenu);
        }
    }

    /**
     * Applies a new metadata configuration to this controller's realm. The prefs manager receives
     * the new config manager, the history detail controller receives the resulting active history
     * config, and the batch publish sheet and its editor are discarded for rebuilding.
     */
    public void metadataConfigurationDidChange(MONotification notification)
    {
        MOUIRealm target =
            MOMCConnectionDocRealm.connectionDocRealmForRealm((MOUIRealm)notification.info().get(
                "target"));
        MOMCConnectionDocRealm thisDocRealm =
            MOMCConnectionDocRealm.connectionDocRealmForRealm(uiRealm());

        // Only notifications whose target lies inside this controller's doc realm are handled.
        // Notifications for other connections are ignored.
        if (target.isDescendantOf(thisDocRealm))
        {
            Map info = notification.info();
            // The "object" entry carries the new metadata config manager.
            MOMCMetadataConfigManager arch1CfgMgr = (MOMCMetadataConfigManager)info.get("object");
            MOMCHistoryPrefsManager prefsMgr = getHistoryPrefsManager();

            prefsMgr.setArch1MetadataConfigManager(arch1CfgMgr);
            // The active manager is read after the prefs manager has been updated, so the detail
            // controller gets the configuration derived from the new one.
            getRecordHistoryController().getDetailController().setHistoryConfigManager(
                getHistoryPrefsManager().getActiveHistoryConfigManager());
            // The batch publish sheet is built from the old configuration, so it is terminated and
            // dropped together with the template editor that holds it; the getters rebuild them
            // with the new one on next use.
            if (_batchPubSheetController != null)
            {
                // Building the editor always builds the sheet, so an editor can only exist while
                // the sheet field is set. Checking it only here covers every case.
                if (_batchPublishTemplateEditorController != null)
                {
                    _batchPublishTemplateEditorController.terminate();
                    _batchPublishTemplateEditorController = null;
                }
                _batchPubSheetController.terminate();
                _batchPubSheetController = null;
            }
        }
    }

    //--MOMessageValidationInterface additions-----------------------------------------------------
    public boolean validateMessage(String message)
    {
        // Messages not named below are always validated as enabled.
        boolean retVal = true;

        if ("batchPublishRecords".equals(message))
        {
            // Needs the edit privilege and at least one selected item. An empty selection disables
            // the menu command.
            retVal = canEditHistory() && getSelectedItems().size() > 0;
        }
        else
        if ("editBatchPublishTemplates".equals(message) ||
            "activateBatchPublishTemplate".equals(message))
        {
            retVal = canEditHistory();
            //not nec. to check records being selected for editing templates
        }
        else
        if ("editSearchScheduledTemplates".equals(message) ||
            "activateSearchScheduledTemplate".equals(message))
        {
            retVal = canEditSchedule();
            //not nec. to check that records are selected
        }

        return retVal;
    }

    /**
     * Only JMenuItem senders are handled. The template is looked up first in the menu bar updater,
     * then in the sheet's own menu button updater. It becomes the sheet's active template, and the
     * sheet opens only if its edit parameters view is not already showing. Otherwise the open
     * sheet just switches template.
     */
    public void activateBatchPublishTemplate(Object sender)
    {
        if (JMenuItem.class.isInstance(sender))
        {
            // Building the sheet controller here makes sure its menu button updater exists before
            // the lookup.
            MOMCParameterTemplate template = getTemplateForMenuItem(
                (JMenuItem)sender, getTemplateMenuUpdater(),
                getBatchPublishSheetController().getMenuButtonTemplateMenuUpdater());

            if (template != null)
            {
                MOMCBatchPublishParameterSheetController sController =
                    getBatchPublishSheetController();

                sController.setActiveTemplate(template);
                // Opening happens through batchPublishRecords, so it still needs a non-empty
                // selection.
                if (!sController.isShowingEditParametersView())
                {
                    batchPublishRecords(sender);
                }
            }
        }
    }

    /**
     * Same flow as activateBatchPublishTemplate, using the search-scheduled updaters and sheet.
     * The sheet is opened through searchScheduled, which needs no selection.
     */
    public void activateSearchScheduledTemplate(Object sender)
    {
        if (JMenuItem.class.isInstance(sender))
        {
            MOMCParameterTemplate template = getTemplateForMenuItem(
                (JMenuItem)sender, getSearchScheduleTemplateMenuUpdater(),
                getSearchScheduleParameterSheetController().getMenuButtonTemplateMenuUpdater());

            if (template != null)
            {
                MOMCSearchScheduleParameterSheetController sController =
                    getSearchScheduleParameterSheetController();

                sController.setActiveTemplate(template);
                if (!sController.isShowingEditParametersView())
                {
                    searchScheduled(sender);
                }
            }
        }
    }

    /**
     * Does nothing on an empty selection. Otherwise the sheet is shown over the root pane with a
     * response object that receives the user's choice.
     */
    public void batchPublishRecords(Object sender)
    {
        if (getSelectedRecords().size() > 0)
        {
            try
            {
                // The response reads the selection again when the user confirms, so the records
                // edited are those selected at that moment, not when the sheet opened.
                getBatchPublishSheetController().showEditParametersViewAndNotify(getRootPane(),
                    new _BatchPublishResponse());
            }
            catch (MOInvalidStateException ise)
            {
                ise.printStackTrace();
            }
        }
    }

    /**
     * Returns early without the edit privilege. A sheet shown as a modal dialog has its edits
     * cancelled before the template editor dialog is made visible.
     */
    public void editBatchPublishTemplates(Object sender)
    {
        if (!canEditHistory())
        {
            return;
        }
        if (getBatchPublishSheetController().isUsingModalDialog())
        {
            getBatchPublishSheetController().cancelEdits(this);
        }
        getBatchPublishTemplateEditorDialog().setVisible(true);
    }

    /**
     * Mirrors editBatchPublishTemplates, but calls cancel on the search sheet instead of
     * cancelEdits.
     */
    public void editSearchScheduledTemplates(Object sender)
    {
        if (!canEditSchedule())
        {
            return;
        }
        if (getSearchScheduleParameterSheetController().isUsingModalDialog())
        {
            getSearchScheduleParameterSheetController().cancel(this);
        }
        getSearchScheduleTemplateEditorDialog().setVisible(true);
    }

    /**
     * Passes null as the active template. _init calls this at construction, which also builds the
     * batch sheet controller.
     */
    public void loadDefaultBatchPublishTemplate(Object sender)
    {
        getBatchPublishSheetController().setActiveTemplate(null);
    }

    /**
     * Passes null as the active template for the search sheet, and also builds that sheet
     * controller on first use.
     */
    public void loadDefaultSearchScheduledTemplate(Object sender)
    {
        getSearchScheduleParameterSheetController().setActiveTemplate(null);
    }

    /**
     * The editor creates the template, and whatever it returns becomes the sheet's active
     * template.
     */
    public void newBatchPublishTemplate(Object sender)
    {
        MOMCParameterTemplate template = getBatchPublishTemplateEditorController().newTemplate(
            sender);

        getBatchPublishSheetController().setActiveTemplate(template);
    }

    public void newSearchScheduledTemplate(Object sender)
    {
        MOMCParameterTemplate template = getSearchScheduleTemplateEditorController().newTemplate(
            sender);

        getSearchScheduleParameterSheetController().setActiveTemplate(template);
    }

    /**
     * The editor dialog is made visible first, cancelling any modal sheet edits. Then a new
     * template is created and made active.
     */
    public void saveBatchPublishTemplateAs(Object sender)
    {
        editBatchPublishTemplates(sender);
        MOMCParameterTemplate template = getBatchPublishTemplateEditorController().newTemplate(
            sender);

        getBatchPublishSheetController().setActiveTemplate(template);
    }

    public void saveSearchScheduledTemplateAs(Object sender)
    {
        editSearchScheduledTemplates(sender);
        MOMCParameterTemplate template = getSearchScheduleTemplateEditorController().newTemplate(
            sender);

        getSearchScheduleParameterSheetController().setActiveTemplate(template);
    }

    /**
     * Overwrites the stored specifiers of the default template with the sheet's current ones. An
     * IOException is only printed, and the previous default stays in effect as far as this method
     * is concerned.
     */
    public void saveBatchPublishTemplateAsDefault(Object sender)
    {
        MOMCParameterTemplate defaultTemplate =
            getBatchPublishTemplatePreferences().defaultParameterTemplate();

        try
        {
            defaultTemplate.storeParameterSpecifiers(
                getBatchPublishSheetController().getParameterSpecifiers());
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
        }
    }

    /**
     * Same as saveBatchPublishTemplateAsDefault, for the search sheet's default template.
     */
    public void saveSearchScheduledTemplateAsDefault(Object sender)
    {
        MOMCParameterTemplate defaultTemplate =
            getSearchScheduleTemplatePreferences().defaultParameterTemplate();

        try
        {
            defaultTemplate.storeParameterSpecifiers(
                getSearchScheduleParameterSheetController().getParameterSpecifiers());
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
        }
    }

    /**
     * A plain save never writes into the default template. With no active template, or with the
     * default one active, it falls back to save-as. Otherwise the sheet's current specifiers are
     * stored into the active template.
     */
    public void saveBatchPublishTemplate(Object sender)
    {
        MOMCBatchPublishParameterSheetController paramController =
            getBatchPublishSheetController();
        MOMCParameterTemplate template =  paramController.getActiveTemplate();
        MOMCParameterTemplate defaultTemplate =
            getBatchPublishTemplatePreferences().defaultParameterTemplate();

        // Equality with the default template is decided by MOMCParameterTemplate.equals, not by
        // identity.
        if (template == null || template.equals(defaultTemplate))
        {
            saveBatchPublishTemplateAs(sender);
        }
        else
        {
            try
            {
                template.storeParameterSpecifiers(paramController.getParameterSpecifiers());
            }
            catch (IOException ioe)
            {
                ioe.printStackTrace();
            }
        }
    }

    /**
     * Same save rules as saveBatchPublishTemplate, for the search sheet.
     */
    public void saveSearchScheduledTemplate(Object sender)
    {
        MOMCSearchScheduleParameterSheetController paramController =
            getSearchScheduleParameterSheetController();
        MOMCParameterTemplate template =  paramController.getActiveTemplate();
        MOMCParameterTemplate defaultTemplate =
            getSearchScheduleTemplatePreferences().defaultParameterTemplate();

        if (template == null || template.equals(defaultTemplate))
        {
            saveSearchScheduledTemplateAs(sender);
        }
        else
        {
            try
            {
                template.storeParameterSpecifiers(paramController.getParameterSpecifiers());
            }
            catch (IOException ioe)
            {
                ioe.printStackTrace();
            }
        }
    }

    /**
     * Unlike batchPublishRecords there is no selection check, because the search builds a query
     * instead of acting on selected records.
     */
    public void searchScheduled(Object sender)
    {
        try
        {
            getSearchScheduleParameterSheetController().showEditParametersViewAndNotify(
                getRootPane(), new _SearchScheduleResponse());
        }
        catch (MOInvalidStateException ise)
        {
            ise.printStackTrace();
        }
    }

    /**
     * Does nothing on an empty selection. Otherwise a "saveDocument" message is sent first, then
     * the history panel is presented for the selected items. If an operation is already in
     * progress, the exception is printed and no panel appears.
     */
    public void showHistory(Object sender)
    {
        Set selected = getSelectedItems();
        if (selected.size() > 0)
        {
            // Sent before presenting, so the save request is handled ahead of the panel loading
            // the selected records.
            saveChanges();
            try
            {
                getRecordHistoryController().presentPanelForRecords(getRootPane(),
                    selected);
            }
            catch (MOMCOperationInProgressException oipe)
            {
                oipe.printStackTrace();
            }
        }
    }

    /**
     * Same sequence as showHistory, using the schedule controller and panel.
     */
    public void showSchedule(Object sender)
    {
        Set selected = getSelectedItems();
        if (selected.size() > 0)
        {
            saveChanges();
            try
            {
                getScheduleController().presentPanelForRecords(getRootPane(), selected);
            }
            catch (MOMCOperationInProgressException oipe)
            {
                oipe.printStackTrace();
            }
        }
    }

    /**
     * Link in the responder chain. It only holds whatever setNextResponder stored, null until
     * then.
     */
    public Object nextResponder()
    {
        return _nextResponder;
    }

    public void setNextResponder(Object responder)
    {
        _nextResponder = responder;
    }

    /**
     * Undoes _init and releases shared resources. The template editors are terminated, the shared
     * menu resources are disposed only by the last window-based controller, the thumbnail
     * enhancements and displayed fields are removed, and the superclass runs last.
     */
    public void terminate()
    {
        if (_batchPublishTemplateEditorController != null)
        {
            _batchPublishTemplateEditorController.terminate();
        }
        if (_searchScheduleTemplateEditorController != null)
        {
            _searchScheduleTemplateEditorController.terminate();
        }

        // While other window-based controllers remain, the realm-shared resources stay alive for
        // them.
        if (isLastRemainingWindowBasedController())
        {
            getBatchPublishResources().dispose();
            getSearchScheduledResources().dispose();
            // Clearing the realm properties makes a later controller's getter build fresh
            // resources instead of reusing disposed ones.
            MOMCConnectionDocRealm.connectionDocRealmForRealm(uiRealm()).setProperty(
                M5BATCHPUBLISH_CONTROLLER_RESOURCES_PROP, null);
            MOMCConnectionDocRealm.connectionDocRealmForRealm(uiRealm()).setProperty(
                M5SEARCHSCHEDULED_CONTROLLER_RESOURCES_PROP, null);
        }

        //Remove thumbnail enhancements
        MOMCConnectionDocWindow window = connectionDocWindow();
        if (window != null)
        {
            window.thumbnailEnhancementManager().removeThumbnailEnhancement(_thumbnailEnhancement);
            window.thumbnailEnhancementManager().removeThumbnailEnhancement(
                _scheduledThumbnailEnhancement);
        }

        // Reverses the responder registration and displayed field names from _init.
        connectionDocWindow().removeResponder(this);
        getFieldUseDescriptor().removeDisplayedFieldNames(DISPLAYED_FIELDS);

        // Called last, so the window and realm are still reachable during the cleanup above.
        super.terminate();
    }

    //--INNER CLASSES------------------------------------------------------------------------------
    private class _ApplyBatchPublishCriteriaTask extends MORunnable
    {
        /**
         * The records are copied into a LinkedHashSet that keeps their iteration order, so the
         * task works on a snapshot of the set as it was when queued.
         */
        public _ApplyBatchPublishCriteriaTask(MOMCBatchRecordHistoryManagerInterface batchMgr,
                                              MOMCRecordHistoryInterface entry,
                                              Set records)
        {
            _batchMgr = batchMgr;
            _entry = entry;
            _records = new LinkedHashSet(records.size());
            _records.addAll(records);
        }

        /**
         * The batch call is made only while isRunning() reports true. The progress sheet is hidden
         * in every case, whether the call ran, was skipped or threw.
         */
        public void run()
        {
            try
            {
                if (isRunning())
                {
                    _batchMgr.batchPublish(_entry, _records);
                }
            }
            catch (Throwable t)
            {
                t.printStackTrace();
                MOUIRealm uiRealm = uiRealm();
                MONotificationManager.postGeneralErrorNotification(uiRealm, uiRealm, t.getMessage());
            }
            // Hiding is posted to the Swing event thread with invokeLater instead of being done on
            // the thread that runs this task.
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    getCancelableProgressSheetController().hideSheet();
                }
            });
        }

        /**
         * Manager, template entry and record snapshot given at construction and read only by run.
         */
        private MOMCBatchRecordHistoryManagerInterface _batchMgr;
        private MOMCRecordHistoryInterface _entry;
        private Set _records;
    }

    /**
     * Callback for the batch publish sheet. Cancelling does nothing. A specified template is
     * applied to the records selected at that moment, through applyHistoryEntryTemplateToRecords.
     */
    private class _BatchPublishResponse
      implements MOMCBatchPublishParameterSheetController.BatchPublishResponseInterface
    {
        public void batchPublishCanceled()
        {
        }

        public void batchPublishOperationsWereSpecified(
            MOMCRecordHistoryInterface historyEntryTemplate)
        {
            applyHistoryEntryTemplateToRecords(historyEntryTemplate, getSelectedRecords());
        }
    }

    /**
     * Callback for the search sheet. Cancelling does nothing. A specified query is submitted
     * through MOMCPicuseQueryDatabaseView with the window controller, the search parameter set
     * controller and the active history config manager.
     */
    private class _SearchScheduleResponse
      implements MOMCSearchScheduleParameterSheetController.SearchScheduleResponseInterface
    {
        public void searchScheduledCanceled()
        {
        }

        public void searchScheduledQueryWasSpecified(MOMCQueryInterface query)
        {
            MOMCPicuseQueryDatabaseView.submitQueryForDocument(
                getWindowController(), getSearchScheduleParameterSetController(),
                getHistoryPrefsManager().getActiveHistoryConfigManager(), query);
        }
    }

    //--PROTECTED INSTANCE METHODS-----------------------------------------------------------------
    protected MOMCParameterTemplate getTemplateForMenuItem(
        JMenuItem sender, MOMCParameterTemplateMenuUpdater mbarTemplateMenuUpdater,
        MOMCParameterTemplateMenuUpdater sheetTemplateMenuUpdater)
    {
        // Returns null when neither updater knows the item. A null sheet updater skips the second
        // lookup.
        MOMCParameterTemplate template =
            (MOMCParameterTemplate)mbarTemplateMenuUpdater.objectForMenuItem(
            sender);

        //If not in menu, check in sheet menu updater
        if (template == null && sheetTemplateMenuUpdater != null)
        {
            template = (MOMCParameterTemplate)sheetTemplateMenuUpdater.objectForMenuItem(
                sender);
        }
        return template;
    }

    /**
     * Resolution order: the cached field, then the doc realm property, then a new instance that is
     * stored back on the realm. With no doc realm, or a terminated one, this returns null and
     * leaves the field null, so a later call tries again.
     */
    protected MOMCParameterTemplateMenuUpdater.ControllerResources getBatchPublishResources()
    {
        if (_batchPubResources != null)
        {
            return _batchPubResources;
        }
        else
        {
            MOMCConnectionDocRealm docRealm = MOMCConnectionDocRealm.connectionDocRealmForRealm(
                uiRealm());

            if (docRealm != null && !docRealm.hasTerminated())
            {
                _batchPubResources =
                    (MOMCParameterTemplateMenuUpdater.ControllerResources)docRealm.getProperty(
                    M5BATCHPUBLISH_CONTROLLER_RESOURCES_PROP);
                if (_batchPubResources == null)
                {
                    // The new resources get a template model backed by the batch publish
                    // preferences node, the menu path edit / batchpublishtemplates, and the action
                    // message to send when a template item is chosen.
                    _batchPubResources = new MOMCParameterTemplateMenuUpdater.ControllerResources(
                        docRealm,
                        new MOMCParameterTemplateModel(getBatchPublishPreferences()),
                        new String[]
                        {BATCH_PUBLISH_MENU_NAME, BATCH_PUBLISH_TEMPLATES_SUBMENU_NAME},
                        "activateBatchPublishTemplate");
                   // Storing the instance on the realm is what lets other controllers of the same
                   // realm find it instead of building their own.
                   docRealm.setProperty(M5BATCHPUBLISH_CONTROLLER_RESOURCES_PROP,
                                       _batchPubResources);
                }
                return _batchPubResources;
            }
            else
            {
                return null;
            }
        }
    }

    /**
     * Same resolution order and null cases as getBatchPublishResources, keyed by the
     * search-scheduled property.
     */
    protected MOMCParameterTemplateMenuUpdater.ControllerResources getSearchScheduledResources()
    {
        if (_searchScheduledResources != null)
        {
            return _searchScheduledResources;
        }
        else
        {
            MOMCConnectionDocRealm docRealm = MOMCConnectionDocRealm.connectionDocRealmForRealm(
                uiRealm());

            if (docRealm != null && !docRealm.hasTerminated())
            {
                _searchScheduledResources =
                    (MOMCParameterTemplateMenuUpdater.ControllerResources)docRealm.getProperty(
                    M5SEARCHSCHEDULED_CONTROLLER_RESOURCES_PROP);
                if (_searchScheduledResources == null)
                {
                    _searchScheduledResources =
                        new MOMCParameterTemplateMenuUpdater.ControllerResources(
                        docRealm, new MOMCParameterTemplateModel(getSearchSchedulePreferences()),
                        new String[]
                        {SEARCH_SCHEDULED_MENU_NAME, SEARCH_SCHEDULED_TEMPLATES_SUBMENU_NAME},
                        "activateSearchScheduledTemplate");
                    docRealm.setProperty(M5SEARCHSCHEDULED_CONTROLLER_RESOURCES_PROP,
                                         _searchScheduledResources);
                }
                return _searchScheduledResources;
            }
            else
            {
                return null;
            }
        }
    }

    /**
     * Finds the primary menu by component name in this window's own menu bar, then the named
     * submenu inside it. A null submenu name returns the primary menu, and a missing menu bar or
     * primary menu gives null.
     */
    protected JMenu getTemplateSubmenu(String primaryMenuName, String submenuName)
    {
        JMenu retVal = null;
        MOMCConnectionDocWindow window = connectionDocWindow();
        JMenuBar mBar = window.getJMenuBar();

        if (mBar != null)
        {
            JMenu priMenu =
                (JMenu)MOViewUtilities.getComponentWithName(mBar, primaryMenuName);
            if (priMenu != null)
            {
                if (submenuName != null)
                {
                    retVal = (JMenu)
                        MOJMenu.getMenuComponentWithName(priMenu, submenuName);
                }
                else
                {
                    retVal = priMenu;
                }
            }
        }
        return retVal;
    }

    /**
     * Built once with an indeterminate progress bar and the localized batch publish operation
     * text. applyHistoryEntryTemplateToRecords presents it and the batch task hides it.
     */
    protected MOMCCancelableProgressSheetController getCancelableProgressSheetController()
    {
        if (_progressSheet == null)
        {
            MOUIRealm realm = uiRealm();
            _progressSheet = new MOMCCancelableProgressSheetController(realm);
            _progressSheet.progressBar().setIndeterminate(true);
            _progressSheet.operationLabel().setText(
                realm.localizer().localize(this, BATCH_PUBLISH_OPERATION_TEXT));
        }
        return _progressSheet;
    }

    /**
     * Uses the realm-shared search-scheduled resources' menu updater.
     */
    protected MOMCParameterTemplateMenuUpdater getSearchScheduleTemplateMenuUpdater()
    {
        return getSearchScheduledResources().getTemplateMenuUpdater();
    }

    /**
     * One runner per controller, named after the runtime class, so a subclass instance gets its
     * subclass name. The history and schedule controllers and the batch task all share it.
     */
    protected MOTaskRunner getTaskRunner()
    {
        if (_taskRunner == null)
        {
            _taskRunner = new MOTaskRunner(this.getClass().getName());
        }
        return _taskRunner;
    }

    /**
     * Uses the realm-shared batch publish resources' menu updater.
     */
    protected MOMCParameterTemplateMenuUpdater getTemplateMenuUpdater()
    {
        return getBatchPublishResources().getTemplateMenuUpdater();
    }

    /**
     * Read once, in _init, when the history thumbnail enhancement is built.
     */
    protected Preferences getThumbIconPrefs()
    {
        Preferences uiPrefs = uiRealm().preferencesManager().userPreferences();
        return uiPrefs.node(THUMB_ICON_PREFS_NODE);
    }

    /**
     * The "saveDocument" message goes to the root responder context with this controller as
     * sender.
     */
    protected void saveChanges()
    {
        uiRealm().responderContext().rootContext().passMessageFrom("saveDocument", this);
    }

    /**
     * A null updater is ignored.
     */
    protected void setMenuForMenuUpdater(JMenu menu, MOMCDynamicMenuUpdater updater)
    {
        if (updater != null)
        {
            updater.setMenu(menu);
        }
    }

    //--PRIVATE INSTANCE VARIABLES-----------------------------------------------------------------
    private MOMCParameterTemplateMenuUpdater.ControllerResources _batchPubResources;
    private MOMCBatchPublishParameterSheetController _batchPubSheetController;
    private MOMCBatchPublishTemplateEditorController _batchPublishTemplateEditorController;
    private MOMCRecordHistoryController _historyController;
    private MOMCRecordHistoryPanel _historyPanel;
    private MOMCHistoryPrefsManager _historyPrefsMgr;
    private MOMCCancelableProgressSheetController _progressSheet;
    /**
     * Next object in the responder chain, set through setNextResponder.
     */
    private Object _nextResponder;
    private MOMCScheduleController _scheduleController;
    /**
     * Both thumbnail enhancement fields keep the instances that _init added, so terminate can
     * remove those exact instances.
     */
    private MOMCScheduledThumbnailEnhancement _scheduledThumbnailEnhancement;
    private MOMCSchedulePanel _schedulePanel;
    private MOMCSearchScheduleParameterSetController _searchScheduleParameterSetController;
    private MOMCParameterTemplateMenuUpdater.ControllerResources _searchScheduledResources;
    private MOMCSearchScheduleParameterSheetController _searchScheduleSheetController;
    private MOMCSearchScheduleTemplateEditorController _searchScheduleTemplateEditorController;
    private MOTaskRunner _taskRunner;
    private MOMCHistoryThumbnailEnhancement _thumbnailEnhancement;

    /**
     * Registration order: responder, displayed fields, then both thumbnail enhancements. The
     * history enhancement reads its settings from the thumb icon preferences node.
     */
    private void _init()
    {
        connectionDocWindow().addResponder(this);
        getFieldUseDescriptor().addDisplayedFieldNames(DISPLAYED_FIELDS);

        //Add/configure thumbnail enhancement for displaying publication history thumb icons
        _thumbnailEnhancement = new MOMCHistoryThumbnailEnhancement(getThumbIconPrefs());
        connectionDocWindow().thumbnailEnhancementManager().addThumbnailEnhancement(
            _thumbnailEnhancement);
        _scheduledThumbnailEnhancement = new MOMCScheduledThumbnailEnhancement();
        connectionDocWindow().thumbnailEnhancementManager().addThumbnailEnhancement(
            _scheduledThumbnailEnhancement);

        // Builds both parameter sheet controllers at construction, each with a null active
        // template.
        loadDefaultBatchPublishTemplate(this);
        loadDefaultSearchScheduledTemplate(this);
    }

    /**
     * Registered with the field use descriptor in _init and removed in terminate.
     */
    public static final String[] DISPLAYED_FIELDS =
    {
        OUTDATE_FIELD, PUBDATE_FIELD
    };
}
