/*
 * Drives the sheet where a scheduled search's parameters are edited. Parameter specifiers come
 * from a template or an earlier query, and the current specifiers are turned into a production
 * query through a translator. The result goes to a callback object that is set when the sheet is
 * shown. Showing the sheet adds this controller as a responder on the connection document window,
 * and hiding removes it, so the Cancel, Apply and Try button actions reach it only while the sheet
 * is up. A template-model listener keeps the active template current, and terminate() undoes that
 * listener and the templates menu wiring.
 */
package com.dalnefen.merlin.client.m5RecordHistoryUI;

import com.dalnefen.app.MOResponderAction;
import com.dalnefen.app.MOResponderInterface;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindow;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.m5QuerySupport.MOMCQueryParametersTranslator;
import com.dalnefen.merlin.client.views.MOMCParameterTemplate;
import com.dalnefen.merlin.client.views.MOMCParameterTemplateMenuUpdater;
import com.dalnefen.merlin.client.views.MOMCParameterTemplateModel;
import com.dalnefen.merlin.client.views.MOMCParameterTemplateModelEvent;
import com.dalnefen.merlin.client.views.MOMCParameterTemplateModelListenerInterface;
import com.dalnefen.merlin.client.views.MOMCParameterTemplatePreferences;
import com.dalnefen.merlin.core.MOMCQueryException;
import com.dalnefen.merlin.core.MOMCQueryInterface;
import com.dalnefen.merlin.core.MOMCQueryManagerInterface;
import com.dalnefen.views.MOInvalidStateException;
import com.dalnefen.views.MOMenuButton;
import com.dalnefen.views.MOViewUtilities;
import com.dalnefen.views.parameter.MOEditParametersSheetController;
import com.dalnefen.views.parameter.MOEditParametersView;
import com.dalnefen.views.parameter.MOParameterSetController;
import com.dalnefen.views.parameter.MOParameterSpecifierInterface;
import com.dalnefen.views.parameter.MOParameterSpecifierLoader;

import java.io.IOException;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JRootPane;

/**
 * MOMCSearchScheduleParameterSheetController is the controller class for the MOParameterSheet used for adding schedule
 */

public class MOMCSearchScheduleParameterSheetController extends MOEditParametersSheetController implements
    MOResponderInterface, MOMCSearchScheduleResponderMessageConstants {


    /**
     *  Interface for receiving callbacks from the Search Scheduled parameters panel
     */
    public interface SearchScheduleResponseInterface {
        /**
         * Call-back for a user who executes the query specified via
         * the Search Scheduled Parameters dialog
         *
         * @param query
         */
        public void searchScheduledQueryWasSpecified(MOMCQueryInterface query);
        /**
         * Call-back for a user who cancels the Search Scheduled Parameter dialog
         */
        public void searchScheduledCanceled();
    }



    /**
     * The superclass receives the document window's UI realm. _init then stores the collaborators,
     * registers the template listener and wires the buttons; configureControls does nothing if no
     * edit view exists yet.
     */
    public MOMCSearchScheduleParameterSheetController( MOMCConnectionDocWindow docWindow,
                                                      MOParameterSetController pSet, MOMCParameterTemplateModel templateModel, String title,
                                                      MOMCHistoryPrefsManager prefsMgr) {
        super(docWindow.uiRealm(), pSet, title);
        _init(docWindow, templateModel, prefsMgr);
    }



    public MOMCDatabaseViewWindowControllerInterface getWindowController() {
        return connectionDocWindow().getWindowController();
    }



    public MOMCConnectionDocWindow connectionDocWindow() {
        return _docWindow;
    }



    public MOMCHistoryPrefsManager getHistoryPrefsManager() {
        return _prefsMgr;
    }



    public MOMCParameterTemplateModel getSearchScheduleTemplateModel() {
        return _templateModel;
    }



    public MOMCParameterTemplatePreferences getSearchScheduleTemplatePreferences() {
        return getSearchScheduleTemplateModel().parameterTemplatePreferences();
    }



    public MOMCParameterTemplate getActiveTemplate() {
        return _activeTemplate;
    }



    /**
     * nil value means that we're using the default template
     */
    public void setActiveTemplate(MOMCParameterTemplate template) {
        // The default is looked up first because it serves twice: as the fallback for a null
        // argument and to decide below whether a template name is shown.
        MOMCParameterTemplate defaultTemplate = getSearchScheduleTemplatePreferences().defaultParameterTemplate();
        if (template == null) {
            template = defaultTemplate;
        }

        MOParameterSpecifierLoader loader =  new MOParameterSpecifierLoader(parameterSetController());
        try {
            MOParameterSpecifierInterface[] specs = template.loadParameterSpecifiers(parameterSetController());
            // A template with no stored specifiers is seeded with the initial ones and written
            // back, so later loads of it return that set.
            if (specs.length == 0) {
                specs = getInitialParameterSpecifiers();
                template.storeParameterSpecifiers(specs);
            }
            setParameterSpecifiers(specs);

            // A non-default template puts its name in the sheet's message area, and the default
            // template clears it.
            if (template.equals(defaultTemplate) != true) {
                searchScheduledParametersView().setMessage(template.templateName());
            } else {
                searchScheduledParametersView().setMessage(null);
            }
        } catch (IOException ioe) {
            // If loading or storing fails, the sheet keeps its old specifiers and message, but the
            // template still becomes active on the next line.
            ioe.printStackTrace();
        }

        // Stored even when loading failed; the template listener compares deleted or transformed
        // templates against this value.
        _activeTemplate = template;
    }



    /**
     * Re-translation is skipped when the query equals the last one built or configured, so the
     * user's edits are not overwritten by the same query. Any other query becomes the last query
     * and is translated into specifiers using the active history config manager.
     */
    public void configureFromQuery(MOMCQueryInterface query) {
        MOMCQueryInterface lastQuery = getLastQuery();
        if (lastQuery == null || lastQuery.equals(query) != true) {
            setLastQuery(query);
            MOMCQueryParametersTranslator translator = new MOMCQueryParametersTranslator(
                getWindowController().connection(),
                parameterSetController(),
                query,
                getHistoryPrefsManager().getActiveHistoryConfigManager()
            );
            MOParameterSpecifierInterface[] specs = translator.getParameterSpecifiers();
            setParameterSpecifiers(specs);
        }
    }



    public MOMCQueryInterface getCurrentQuery() throws MOMCQueryException {
        // always create a new one
        MOMCQueryInterface retVal = createQueryForParameterSpecifiers(getParameterSpecifiers());
        // Recording the query that was just built means that passing the same query to
        // configureFromQuery later does nothing.
        setLastQuery(retVal);
        return retVal;
    }



    public void showEditParametersViewAndNotify(JRootPane rootPane,
        SearchScheduleResponseInterface notifyObj) throws MOInvalidStateException {
        // Held only while the sheet is shown; hideEditParametersViewAndInvoke sets it back to
        // null.
        _notifyObj = notifyObj;
        showEditParametersView(rootPane);
    }



    public MOMCSearchScheduleEditParametersView searchScheduledParametersView() {
        // The cast relies on createEditParametersView having built a
        // MOMCSearchScheduleEditParametersView.
        return (MOMCSearchScheduleEditParametersView) editParametersView();
    }



    public MOMCParameterTemplateMenuUpdater getMenuButtonTemplateMenuUpdater() {
        return _templateMenuUpdater;
    }



    ////////////////////////////////////////////////////////////
    // Responder actions
    ////////////////////////////////////////////////////////////
    public void executeQuery(Object sender) {
        try {
            // The callback is read before hiding, because hideEditParametersViewAndInvoke clears
            // _notifyObj.
            SearchScheduleResponseInterface notifyObj = getNotifyObject();
            hideEditParametersView();
            if (notifyObj != null) {
                // The query is built after the sheet is hidden, from the specifiers the controller
                // still holds. If building throws, the callback is never called and the sheet
                // stays hidden.
                notifyObj.searchScheduledQueryWasSpecified(getCurrentQuery());
            }
        } catch (MOMCQueryException qe) {
            qe.printStackTrace();
        }
    }



    public void cancel(Object sender) {
        SearchScheduleResponseInterface notifyObj = getNotifyObject();
        hideEditParametersView();
        if (notifyObj != null) {
            notifyObj.searchScheduledCanceled();
        }
    }



    public void tryQuery(Object sender) {
        try {
            int flags = 0;
            MOMCQueryInterface query = getCurrentQuery();
            // Builds a fresh query, which also becomes the last query, and asks the query manager
            // for a test hit count with no flags set.
            int hits = getWindowController().connection().queryManager().testQuery(query, flags);
            searchScheduledParametersView().hitCountLabel().setText(hitCountTextForCount(hits));
        } catch (MOMCQueryException qe) {
            qe.printStackTrace();
        }
    }



    ////////////////////////////////////////////////////////////
    // MOResponderInterface
    ////////////////////////////////////////////////////////////
    public Object nextResponder() {
        return _nextResponder;
    }


    public void setNextResponder(Object nextResponder) {
        _nextResponder = nextResponder;
    }



    ////////////////////////////////////////////////////////////
    // Overrides of MOEditParametersSheetController
    ////////////////////////////////////////////////////////////
    public void showEditParametersView( JRootPane presentWithinView ) throws MOInvalidStateException {
        // The controller joins the responder chain before the superclass shows the sheet, so the
        // button actions can find their handlers.
        connectionDocWindow().addResponder(this);
        super.showEditParametersView(presentWithinView);

    }



    public void hideEditParametersViewAndInvoke( Runnable task ) {
        // Leaving the responder chain happens first, and the callback is cleared only after the
        // superclass call returns.
        connectionDocWindow().removeResponder(this);
        super.hideEditParametersViewAndInvoke(task);
        _notifyObj = null;
    }


    /**
     * Set _notifyObj to null so that nothing actually happens if the
     * record history window is closed.
     */

    public void terminate() {
        // Hiding through the override also removes the responder and clears the callback. The
        // explicit clear below covers the case where the sheet is not showing.
        if (isShowingEditParametersView()) {
            hideEditParametersView();
        }

        _notifyObj = null;

        // The menu is detached before the updater is disposed, and the field is nulled so a second
        // terminate skips this block.
        if (_templateMenuUpdater != null) {
            _templateMenuUpdater.setMenu(null);
            _templateMenuUpdater.dispose();
            _templateMenuUpdater = null;
        }

        if (_templateModel != null) {
            // Without this, template model events would keep reaching this controller and changing
            // its active template.
            _templateModel.removeModelListener(_qtModelListener);
        }
    }



    ////////////////////////////////////////////////////////////
    // Protected interface
    ////////////////////////////////////////////////////////////

    protected void configureControls() {
        // Each button is bound by method name, so "cancel", "executeQuery" and "tryQuery" must
        // match the public responder methods above.
        MOMCSearchScheduleEditParametersView view = searchScheduledParametersView();
        if (view != null) {
            AbstractButton b = view.cancelButton();
            b.setAction(new MOResponderAction(b, "cancel", this));
            b =  view.applyButton();
            b.setAction(new MOResponderAction(b, "executeQuery", this));
            b = view.tryButton();
            b.setAction(new MOResponderAction(b, "tryQuery", this));

        }
    }



    protected MOMCQueryInterface createQueryForParameterSpecifiers( MOParameterSpecifierInterface[] specs )
        throws MOMCQueryException {

        MOMCQueryInterface query = null;

        MOMCQueryManagerInterface qMgr = getWindowController().connection().queryManager();
        // Each call starts from a new production query, and the translator adds the parameters
        // from specs to it.
        query = qMgr.createProductionQuery();
        MOMCQueryParametersTranslator translator = new MOMCQueryParametersTranslator(
            getWindowController().connection(),
            parameterSetController(),
            query,
            getHistoryPrefsManager().getActiveHistoryConfigManager()
        );
        translator.addQueryParameters(specs);

        return query;
    }



    protected MOMCQueryInterface getLastQuery() {
        return _lastQuery;
    }



    protected SearchScheduleResponseInterface getNotifyObject() {
        return _notifyObj;
    }



    protected void setLastQuery(MOMCQueryInterface q) {
        _lastQuery = q;
    }



    protected MOEditParametersView createEditParametersView() {
        MOMCSearchScheduleEditParametersView retVal =
            new MOMCSearchScheduleEditParametersView(uiRealm(), createParameterModel());
        MOMenuButton menuButton = retVal.savedButton();
        if (menuButton != null) {
            // The template updater is created only if the saved-templates menu button has a
            // submenu named TEMPLATES_MENU_NAME. The updater fills that menu from the template
            // model, and its items send ACTIVATE_SEARCH_SCHEDULED_TEMPLATE_MESSAGE.
            JMenu templatesMenu = (JMenu) MOViewUtilities.getComponentWithName(menuButton.getPopupMenu(), TEMPLATES_MENU_NAME);
            if (templatesMenu != null) {
                _templateMenuUpdater = new MOMCParameterTemplateMenuUpdater(uiRealm(),
                    ACTIVATE_SEARCH_SCHEDULED_TEMPLATE_MESSAGE, getSearchScheduleTemplateModel());
                _templateMenuUpdater.setMenu(templatesMenu);
            }
        }
        return retVal;
    }



    protected String hitCountTextForCount(int hits) {
        String retVal = new String("");
        // Example: 1 gives "1 " plus the localized QUERY_HIT_MESSAGE, 0 or 7 give the count plus
        // the localized QUERY_HITS_MESSAGE, and any negative count leaves the label empty.
        if ( hits >= 0 ) {
            if ( hits == 1 ) {
                retVal = hits + " " + uiRealm().localizer().localize(this, QUERY_HIT_MESSAGE);
            } else {
                retVal = hits + " " + uiRealm().localizer().localize(this, QUERY_HITS_MESSAGE);
            }
        }

        return retVal;
    }



    /**
     * The first value is the component name searched for in the popup menu; the other two are
     * localization keys for the hit-count label.
     */
    public static final String TEMPLATES_MENU_NAME = "savedtemplates";
    public static final String QUERY_HIT_MESSAGE = "match";
    public static final String QUERY_HITS_MESSAGE = "matches";



    ////////////////////////////////////////////////////////////
    // Private implementation
    ////////////////////////////////////////////////////////////

    private class _ParameterTemplateModelListener implements MOMCParameterTemplateModelListenerInterface {
        /**
         * Creating a template never changes the active one.
         */
        public void parameterTemplateWasCreated(MOMCParameterTemplateModelEvent event) {
            return;
        }



        public void parameterTemplateWasDeleted( MOMCParameterTemplateModelEvent event ) {
            // Nothing happens when no template has been activated yet.
            MOMCParameterTemplate active = getActiveTemplate();
            // When the active template is deleted, the sheet falls back to the default template
            // and reloads its specifiers.
            if (active != null && active.equals(event.getParameterTemplate())) {
                setActiveTemplate(null);
            }
        }



        public void parameterTemplateWasTransformed( MOMCParameterTemplateModelEvent event ) {
            MOMCParameterTemplate active = getActiveTemplate();
            // When the active template is replaced by a transformed version, the new version
            // becomes active and its specifiers are reloaded.
            if (active != null && active.equals(event.getOriginalParameterTemplate())) {
                setActiveTemplate(event.getParameterTemplate());
            }
        }
    }



    private void _init(MOMCConnectionDocWindow docWindow, MOMCParameterTemplateModel templateModel,
                       MOMCHistoryPrefsManager prefsMgr) {
        _docWindow = docWindow;
        _templateModel = templateModel;
        _prefsMgr = prefsMgr;

        // Paired with the removal in terminate(). The listener field is already set here, because
        // field initializers run before the constructor body.
        _templateModel.addModelListener(_qtModelListener);
        configureControls();
    }


    private MOMCParameterTemplateModel _templateModel;
    private MOMCHistoryPrefsManager _prefsMgr;
    private MOMCConnectionDocWindow _docWindow;
    /**
     * The most recently built or configured query; configureFromQuery compares against it.
     */
    private MOMCQueryInterface _lastQuery;
    private MOMCParameterTemplate _activeTemplate;
    /**
     * Target for the execute and cancel callbacks; it is null whenever the sheet is hidden or the
     * controller has been terminated.
     */
    private SearchScheduleResponseInterface _notifyObj;
    private Object _nextResponder;
    /**
     * Set only when createEditParametersView finds the templates submenu; terminate() disposes it
     * and sets it back to null.
     */
    private MOMCParameterTemplateMenuUpdater _templateMenuUpdater;

    private _ParameterTemplateModelListener _qtModelListener = new _ParameterTemplateModelListener();
}
