/*
 * Drives the search sheet of a connection document window: it turns the sheet's parameter
 * specifiers into a query, counts its hits or submits it, and saves and loads those specifiers as
 * named templates. Showing the sheet records the host root pane, saves its default button,
 * registers this controller as a window responder and disables the shared menu bar except the Edit
 * menu. Hiding it undoes those steps in reverse before running a follow-up task, such as
 * submitting the query or presenting an error sheet. The active template is kept in step with the
 * template model through a listener, and the trash toggle and the new-window toggle are read from
 * the view and from preferences.
 */
package com.dalnefen.merlin.client.queryui;

import com.dalnefen.app.MOLocalizer;
import com.dalnefen.app.MOMenuManager;
import com.dalnefen.app.MOMutableDelegateInterface;
import com.dalnefen.app.MOResponderAction;
import com.dalnefen.app.MOResponderInterface;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOWindow;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindow;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.kernel.MOMCQueryDatabaseView;
import com.dalnefen.merlin.client.m5QuerySupport.MOMCQueryParametersTranslator;
import com.dalnefen.merlin.client.m5QuerySupport.MOMCQueryPreferences;
import com.dalnefen.merlin.client.views.MOMCErrorSheetController;
import com.dalnefen.merlin.client.views.MOMCParameterTemplate;
import com.dalnefen.merlin.client.views.MOMCParameterTemplateMenuUpdater;
import com.dalnefen.merlin.client.views.MOMCParameterTemplateModel;
import com.dalnefen.merlin.client.views.MOMCParameterTemplateModelEvent;
import com.dalnefen.merlin.client.views.MOMCParameterTemplateModelListenerInterface;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCQueryException;
import com.dalnefen.merlin.core.MOMCQueryInterface;
import com.dalnefen.merlin.core.MOMCQueryManagerInterface;
import com.dalnefen.merlin.core.MOMCQuerySpecifierInterface;
import com.dalnefen.views.MOInvalidStateException;
import com.dalnefen.views.MOMenuButton;
import com.dalnefen.views.MOViewUtilities;
import com.dalnefen.views.parameter.MOCustomParameterValue;
import com.dalnefen.views.parameter.MODefaultParameter;
import com.dalnefen.views.parameter.MODefaultParameterQualifier;
import com.dalnefen.views.parameter.MODefaultParameterValue;
import com.dalnefen.views.parameter.MOEditParametersSheetController;
import com.dalnefen.views.parameter.MOEditParametersView;
import com.dalnefen.views.parameter.MOParameterAddRemoveBulkScrollModel;
import com.dalnefen.views.parameter.MOParameterSetController;
import com.dalnefen.views.parameter.MOParameterSpecifier;
import com.dalnefen.views.parameter.MOParameterSpecifierInterface;
import com.dalnefen.views.parameter.MOParameterSpecifierLoader;
import com.dalnefen.views.parameter.MOParameterValueInterface;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JRootPane;

public class MOMCEditQueryParametersSheetController
extends MOEditParametersSheetController
implements MOMutableDelegateInterface, MOMCQueryResponderMessageConstants, MOResponderInterface {
  /**
   * Localizer keys appended after the hit count by hitCountTextForCount: the singular only for
   * exactly one hit, the plural for every other count that is not negative.
   */
  public static final String QUERY_HIT_MESSAGE = "match";
  public static final String QUERY_HITS_MESSAGE = "matches";

  public static final String SHEET_TITLE = "Search";
  public static final String QUERY_ERROR_MESSAGE = "An invalid search term was specified:";
  public static final String QUERY_ERROR_TITLE = "Search Error";

  /**
   * Tooltip keys for the trash button, chosen by setSearchingTrash from the button's selected
   * state.
   */
  public final static String SEARCHING_DB_TOOLTIP = "Click here to search the trash.";
  public final static String SEARCHING_TRASH_TOOLTIP
      = "Click again to stop searching the trash.";
  /**
   * Component name used to find the templates submenu inside the saved-queries menu button's popup
   * when the view is built.
   */
  public final static String TEMPLATES_MENU_NAME = "savedtemplates";

  public MOMCEditQueryParametersSheetController(MOMCConnectionDocWindow docWindow,
                                                MOParameterSetController parameterSet,
                                                MOMCQueryPreferences queryPrefs,
                                                MOMCParameterTemplateModel queryTemplateModel) {
    // The super constructor gets its realm from the document window. _init then stores the window,
    // the preferences and the template model before loading the default template, which needs all
    // of them.
    super(docWindow.uiRealm(), parameterSet, SHEET_TITLE);
    _init(docWindow, queryPrefs, queryTemplateModel);
  }

  public MOMCConnectionDocWindow connectionDocWindow() { return _docWindow; }
  public MOMCDatabaseViewWindowControllerInterface getWindowController() {
    return connectionDocWindow().getWindowController();
  }

  public MOMCQueryPreferences queryPreferences() { return _queryPrefs; }

  /**
   * User preference for default window creation.
   * The queryPreferences() currently saves the state of this value
   */
  public boolean shouldOpenNewQueryWindow() {
    // The flag lives under the "useNewWindow" key of the query-results preferences node and reads
    // as false when it has never been stored.
    Preferences  prefs = queryPreferences().getQueryResultsPreferences();
    return prefs.getBoolean("useNewWindow", false);
  }


  /**
   * User preference for default window creation.
   * The queryPreferences() currently saves the state of this value
   */
  public void setShouldOpenNewQueryWindow(boolean shouldOpen) {
    Preferences  prefs = queryPreferences().getQueryResultsPreferences();
    // Writes only when the stored value differs. The toggle button is updated in either case, so a
    // call from code keeps the view in step with the preference.
    if(shouldOpen != prefs.getBoolean("useNewWindow", false))
      prefs.putBoolean("useNewWindow", shouldOpen);
    editQueryParametersView().showInNewWindowButton().setSelected(shouldOpen);
  }

  /**
   * Submits this query to the query doc window controller.
   */
  public void submitQuery(MOMCQueryInterface query, boolean isSearchingTrash,
                          boolean openInNewWindow) {

    MOMCQueryDatabaseView.submitQueryForDocument(getWindowController(),
                                                 isSearchingTrash,
                                                 shouldOpenNewQueryWindow(),
                                                 query);
  }

  public MOMCEditQueryParametersView editQueryParametersView() {
    return (MOMCEditQueryParametersView)editParametersView();
  }

  public MOMCParameterTemplateModel queryTemplateModel() { return _qtModel; }

  public MOMCQueryTemplateEditorController editQueryTemplatesController() {
    // Created lazily on first use. If construction throws, the trace is printed and null is
    // returned, and the next call tries again.
    if (_qtEditorController == null)
      try {
        _qtEditorController = new MOMCQueryTemplateEditorController(this);
      } catch (Exception e) {
        e.printStackTrace();
      }

    return _qtEditorController;
  }

  public MOMCQueryTemplateEditorDialog  editQueryTemplatesDialog() {
    return editQueryTemplatesController().queryTemplateEditorDialog();
  }

  

  public MOMCErrorSheetController getErrorSheetController() {
    // Built once and reused, with its title localized against this controller.
    if (_errorSheetController == null) {
      MOUIRealm  realm = uiRealm();
      _errorSheetController = new MOMCErrorSheetController(realm);
      _errorSheetController.setTitleText(realm.localizer().localize(this, QUERY_ERROR_TITLE));
    }
    return _errorSheetController;
  }

  public MOMCParameterTemplate getActiveQueryTemplate() {
    return _activeQueryTemplate;
  }
  public void setActiveQueryTemplate(MOMCParameterTemplate template) {
    MOMCParameterTemplate defaultTemplate = queryPreferences().queryTemplatePreferences()
        .defaultParameterTemplate();

    // A null template means the default template from the template preferences.
    if (template == null)
      template = defaultTemplate;

    new MOParameterSpecifierLoader(parameterSetController());
    MOParameterSpecifierInterface[]  specs = null;
    try {
      specs = template.loadParameterSpecifiers(parameterSetController());

      // An empty template is seeded with the initial specifiers, and those are stored back into it
      // so later loads find them.
      if (specs.length == 0) {
        specs = getInitialParameterSpecifiers();
        template.storeParameterSpecifiers(specs);
      }
      setParameterSpecifiers(specs);

      // The view's message shows the template's name for any template but the default, and is
      // cleared for the default.
      if (!template.equals(defaultTemplate)) {
        editQueryParametersView().setMessage(template.templateName());
      } else {
        editQueryParametersView().setMessage(null);
      }
    } catch (IOException ioe) {
      ioe.printStackTrace();
    }

    _activeQueryTemplate = template;
  }

  public MOMCParameterTemplateMenuUpdater getMenuButtonQueryTemplateMenuUpdater() {
    return _qtMenuUpdater;
  }

  public boolean  isSearchingTrash() {
    boolean retVal = false;
    AbstractButton b = editQueryParametersView().trashButton();

    // Reads as false when the view has no trash button.
    if (b != null)
      retVal = b.isSelected();

    return retVal;
  }
  public void setSearchingTrash(boolean flag) {
    AbstractButton  b = editQueryParametersView().trashButton();
    if (b != null) {
      b.setSelected(flag);
      // The tooltip tells what the next click will do: start searching the trash when unselected,
      // stop when selected.
      if (flag == true)
        b.setToolTipText(uiRealm().localizer().localize(this, SEARCHING_TRASH_TOOLTIP));
      else
        b.setToolTipText(uiRealm().localizer().localize(this, SEARCHING_DB_TOOLTIP));
    }
  }

  public void showEditParametersView() throws MOInvalidStateException {
    showEditParametersView(connectionDocWindow().getRootPane());
  }

  /**
   * Queries holding a MoreLikeThis specifier are ignored. So is a query equal to the last one
   * configured, which leaves the sheet's current specifiers as they are. Otherwise the query is
   * translated back into specifiers through the connection and becomes the new last query.
   */
  public void configureFromQuery(MOMCQueryInterface  query) {
    if (!isMoreLikeThisQuery(query)) {
      MOMCQueryInterface  lastQuery = getLastQuery();
      if ((lastQuery == null) || (!((lastQuery.equals(query))))) {
        setLastQuery(query);
        MOMCQueryParametersTranslator  translator =
            new MOMCQueryParametersTranslator(getWindowController().connection(),
                parameterSetController(),
                query);
        MOParameterSpecifierInterface[]  specs = translator.getParameterSpecifiers();
        setParameterSpecifiers(specs);
      }
    }
  }

  public void showError(String errorMsg) {
    // Captured before hiding, so the follow-up task can present the sheet again on the same pane
    // once the error is dismissed.
    final JRootPane rootPane = sheetController().rootPane();
    // When the sheet is up it is hidden first and the error shown afterward; dismissing the error
    // reopens the sheet. When it is not up, the error is shown at once and dismissing it runs
    // nothing more.
    if (isShowingEditParametersView()) {
      _ShowErrorTask  showErrorTask = new _ShowErrorTask(rootPane, getErrorSheetController(),
                                                         errorMsg,
                                                         new Runnable() {
        public void run() {
          try {
            showEditParametersView(rootPane);
          } catch (MOInvalidStateException ivse) {
            ivse.printStackTrace();
          }
        }
      });
      hideEditParametersViewAndInvoke(showErrorTask);
    } else {
      new _ShowErrorTask(rootPane, getErrorSheetController(), errorMsg, null).run();
    }
  }

  public void cancel(Object sender) {
    hideEditParametersView();
  }

  public void editTemplates(Object sender) {
    // With a modal dialog the search sheet is dismissed first, so the template editor can take
    // input.
    if (isUsingModalDialog())
      cancel(this); // dismiss our sheet if modal
    editQueryTemplatesDialog().setVisible(true);
  }

  public void executeQuery(Object sender) {
    // The pane recorded by showEditParametersView; the submit task receives it before hiding
    // clears the field.
    JRootPane  rootPane = _rootPane;

    Exception re = null;
    System.err.println("MOMCEditQueryParametersSheetController.executeQuery(): "+
			"received message from sender "+sender);
    try {
      // The trash flag is read now and carried by the task, because the query is submitted only
      // after the sheet has been hidden.
      MOMCQueryInterface query = createQueryForParameterSpecifiers(getParameterSpecifiers());
      hideEditParametersViewAndInvoke(new _ReadyToSubmitTask(rootPane, query,
                                                             isSearchingTrash()));
    } catch (InvalidParameterSpecifiersException ipfe) {
      showError(ipfe.getMessage());
    } catch (MOMCMalformedQueryParameterException mqpe) {
      re = mqpe;
      mqpe.printStackTrace();
    } catch (MOMCQueryException qe) {
      re = qe;
      qe.printStackTrace();
    }

    if (re != null)
      hideEditParametersView();
  }

  public void loadDefaultQueryTemplate(Object sender) {
    // Passing null selects the default template, as in setActiveQueryTemplate.
    setActiveQueryTemplate(null);
  }

  public void saveQueryTemplateAs(Object sender) {
    // Opens the template editor first, then has its controller create a new template from the
    // sender and makes that template active.
    editTemplates(this);

    MOMCParameterTemplate template = editQueryTemplatesController().
        newQueryTemplate(sender);
    setActiveQueryTemplate(template);
  }

  public void saveQueryTemplateAsDefault(Object sender) {
    // Overwrites the default template with whatever specifiers the sheet currently holds.
    MOMCParameterTemplate  template = queryPreferences().queryTemplatePreferences()
        .defaultParameterTemplate();
    try {
    template.storeParameterSpecifiers(getParameterSpecifiers());
    } catch (IOException ioe) {
      ioe.printStackTrace();
    }
  }

  public void saveQueryTemplate(Object sender) {
    MOMCParameterTemplate  template = getActiveQueryTemplate();
    MOMCParameterTemplate defaultTemplate = queryPreferences().queryTemplatePreferences()
        .defaultParameterTemplate();
    // With no active template, or with the default one active, saving becomes save-as, so the
    // default is not overwritten here. Any other active template is overwritten in place.
    if ((template == null) || (template.equals(defaultTemplate))) {
      saveQueryTemplateAs(sender);
    } else {
      try {
        template.storeParameterSpecifiers(getParameterSpecifiers());
      } catch (IOException ioe) {
        ioe.printStackTrace();
      }
    }
  }

  public void toggleTrashSearch(Object sender) {
    // Reapplies the button's current selection through setSearchingTrash so that its tooltip
    // matches the new state.
    setSearchingTrash(isSearchingTrash());    
  }

  public void tryQuery(Object sender) {
    MOMCEditQueryParametersView view = editQueryParametersView();
    JButton  executeButton = view.executeButton();

    System.err.println("MOMCEditQueryParametersSheetController.tryQuery(): "+
			"received message from sender "+sender);

    // otherwise focus stays in the last active text field of the search terms,
    // where edit menu keyboard equivalents could affect it.
    executeButton.requestFocus();
    int flags;
    try {
      flags = 0;
      MOMCQueryInterface query = createQueryForParameterSpecifiers(getParameterSpecifiers());
      // Flag value 1 asks testQuery to count matches in the trash; 0 counts them in the database.
      if (isSearchingTrash())
        flags = 1; // search the trash

      // Only counts matches. For example, 1 hit shows "1 match", 0 shows "0 matches", and a
      // negative count empties the label. The label is also cleared whenever the sheet is hidden.
      int hits = getWindowController().connection().queryManager().testQuery(query, flags);
editQueryParametersView().hitCountLabel().setText(hitCountTextForCount(hits));
    } catch (InvalidParameterSpecifiersException ipfe) {
      showError(ipfe.getMessage());
    } catch (MOMCMalformedQueryParameterException mqpe) {
      mqpe.printStackTrace();
    } catch (MOMCQueryException qe) {
      qe.printStackTrace();
    }
  }

  /**
   * Hides the sheet if it is up, removes the template editor dialog from the document realm,
   * detaches the menu updater from its menu and disposes it, and stops listening to the template
   * model. The menu updater can be null when the view had no templates submenu.
   */
  public void terminate() {
    if (isShowingEditParametersView()) {
      hideEditParametersView();
    }

    deleteDialogs();

    if (_qtEditorController != null) {
      _qtEditorController = null;
    }

    if (_qtMenuUpdater != null) {
      _qtMenuUpdater.setMenu(null);
      _qtMenuUpdater.dispose();
      _qtMenuUpdater = null;
    }

    if (_qtModel != null)
      _qtModel.removeModelListener(_qtModelListener);
  }

  /**
   * Responder chain and delegate links are plain stored references, with no checks.
   */
  public Object nextResponder() { return _responder; }
  public void setNextResponder(Object responder) { _responder = responder; }

  public Object delegate() { return _delegate; }
  public void setDelegate(Object delegate) { _delegate = delegate; }

  public void showEditParametersView(JRootPane presentWithinView) throws MOInvalidStateException {
    // The pane is remembered, together with its current default button, so hiding can restore
    // both. A null pane skips sizing, responder registration and that restore.
    _rootPane = presentWithinView;

    if (_rootPane != null) {
      sizeParameterViewForPane(_rootPane);
      _lastDefaultButton = _rootPane.getDefaultButton();
      connectionDocWindow().addResponder(this);
    }

    // Menus are disabled before the superclass shows the view; setMenuBarEnabled keeps the Edit
    // menu active regardless.
    setMenuBarEnabled(false);
    super.showEditParametersView(presentWithinView);
  }

  public void hideEditParametersViewAndInvoke(Runnable task) {
    // The template editor dialog is closed and menus re-enabled before the superclass hides the
    // sheet and runs the task. The responder is then removed and the pane's former default button
    // restored.
    closeDialogs();
    setMenuBarEnabled(true);
    super.hideEditParametersViewAndInvoke(task);
    if (_rootPane != null) {
      connectionDocWindow().removeResponder(this);
      _rootPane.setDefaultButton(_lastDefaultButton);
      _lastDefaultButton = null;
      _rootPane = null;
    }
    editQueryParametersView().hitCountLabel().setText("");
  }

  /**
   * A null array is treated as empty. Each ObjectType specifier whose custom value wraps an array
   * is replaced by one specifier per element, appended at the end of the list. For example, [A,
   * ObjectType{x,y}, B] becomes [A, B, ObjectType x, ObjectType y]. Elements that are already
   * parameter values are used as they are; any other element is wrapped in a custom value.
   */
  public void setParameterSpecifiers(MOParameterSpecifierInterface[]  specs) {
    if (specs == null)
      specs = new MOParameterSpecifierInterface[0];

    LinkedList  specList = new LinkedList();
    specList.addAll(Arrays.asList(specs));

    for (int i=0; i < specs.length; i++) {
      MOParameterSpecifierInterface spec = specs[i];
      // Now we need to see if we have special classifications in the table.
      if ("ObjectType".equals(spec.getParameter().getName())) {
	MOParameterValueInterface value = spec.getValue();
	if (MOCustomParameterValue.class.isInstance(value)) {
	  // OK, it's a custom value.
	  Object wrappedValue = ((MOCustomParameterValue)value).getValue();
	  if ((wrappedValue != null) && wrappedValue.getClass().isArray()) {
	    // OK, it's an array.
	    // Let's get rid of the current spec at this index.
	    specList.remove(spec);
	    Object[]  values = (Object[])wrappedValue;
	    for (int j=0; j < values.length; j++) {
	      MOParameterValueInterface v = null;
	      Object curVal = values[j];
	      if (MOParameterValueInterface.class.isInstance(curVal))
		v = (MOParameterValueInterface)curVal;
	      else
		v = new MOCustomParameterValue(uiRealm(), curVal);
	      MOParameterSpecifierInterface newSpec =
		new MOParameterSpecifier(spec.getParameter(), spec.getQualifier(), v);
	      specList.add(newSpec);
	    }
	    // OK, that's all the adjustments we need.
	  }
	}
	
      }
    }
    specs = (MOParameterSpecifierInterface [])
      specList.toArray(new MOParameterSpecifierInterface[specList.size()]);

    super.setParameterSpecifiers(specs);
  }

  /**
   * Only acts if the editor controller already exists, since calling editQueryTemplatesDialog
   * would otherwise create it just to close it.
   */
  protected void closeDialogs() {
    // closeDialogs
    if (_qtEditorController != null) {
      MOMCQueryTemplateEditorDialog  qtDialog = editQueryTemplatesDialog();
      if (qtDialog != null)
        qtDialog.closeWindow();
    }
  }

  protected MOMCQueryInterface createQueryForParameterSpecifiers(MOParameterSpecifierInterface[] specs) 
      throws MOMCQueryException,InvalidParameterSpecifiersException {
    // Any specifier equal to "ObjectType notequal any" rejects the whole set before a query is
    // created through the connection's query manager.
    int  index = getIndexOfInvalidParameterSpecifier(specs);
    if (index < 0) {
      MOMCQueryInterface query = null;

      MOMCQueryManagerInterface  qMgr = getWindowController().connection().queryManager();
      query = qMgr.createQuery();

      MOMCQueryParametersTranslator  translator =
      new MOMCQueryParametersTranslator(getWindowController().connection(),
                                        parameterSetController(),
                                        query);
      translator.addQueryParameters(specs);
      return query;
    } else {
      // The error text is the localized message, then a new line with an indent, then the
      // offending specifier's toString.
      MOLocalizer localizer = uiRealm().localizer();
      String message = localizer.localize(this, QUERY_ERROR_MESSAGE);
      message += "\n    ";
      message += specs[index].toString();
      throw new InvalidParameterSpecifiersException(message);
    }
  }

  /**
   * Remove context from a query window when it's no longer needed
   */
  protected void deleteDialog(MOWindow dialog) {
    // Hides the dialog and removes it from the connection document realm found for this
    // controller's UI realm; a null dialog is ignored.
    if (dialog != null) {
      dialog.setVisible(false);
      MOMCConnectionDocRealm.connectionDocRealmForRealm(this.uiRealm()).removeDocWindow(dialog);
    }
  }//deleteDialog

  protected void deleteDialogs() {
    // deleteDialogs
    if (_qtEditorController != null) {
      MOMCQueryTemplateEditorDialog  qtDialog = editQueryTemplatesDialog();
      deleteDialog(qtDialog);
    }
  }

  /**
   * Returns the index of the first specifier equal to the cached "ObjectType notequal any"
   * specifier, or -1 when there is none. For example, [A, that specifier, B] gives 1.
   */
  protected int getIndexOfInvalidParameterSpecifier(MOParameterSpecifierInterface[] specs) {
    int retVal = -1;

    MOParameterSpecifierInterface  typeNotAnySpec = _getObjectTypeNotAnySpecifier();

    for (int i=0; (retVal < 0) && (i < specs.length); i++) {
      if (typeNotAnySpec.equals(specs[i]))
        retVal = i;
    }

    return retVal;
  }

  protected MOMCQueryInterface getLastQuery() {
    return _lastQuery;
  }

  protected String hitCountTextForCount(int hits) {
    String retVal = "";
    if (hits >= 0) {
      if (hits == 1) {
        retVal = hits + " " + uiRealm().localizer().localize(this, QUERY_HIT_MESSAGE);
      } else {
        retVal = hits + " " + uiRealm().localizer().localize(this, QUERY_HITS_MESSAGE);
      }
    }
    return retVal;
  }

  /**
   * True as soon as any specifier's attribute is named "MoreLikeThis"; a null query gives false.
   */
  protected boolean isMoreLikeThisQuery(MOMCQueryInterface query) {
    boolean retVal = false;

    if (query != null) {
      MOMCQuerySpecifierInterface[]  qSpecs = query.getSpecifiers();
      for (int i=0; (!retVal) && (i < qSpecs.length); i++) {
        MOMCQuerySpecifierInterface qSpec = qSpecs[i];
        if (qSpec.getAttribute().getName().equals("MoreLikeThis"))
          retVal = true;
      }
    }
    
    return retVal;
  }

  protected void sizeParameterViewForPane(JComponent pane) {
  }

  /**
   * Cancel, execute and try buttons are bound by action name to this controller's methods, and
   * execute becomes the view's default button. The new-window toggle starts from the preference
   * and writes every change back to it.
   */
  protected MOEditParametersView createEditParametersView() {
    MOMCEditQueryParametersView retVal
        = new MOMCEditQueryParametersView(uiRealm(), createParameterModel());

    // hook up buttons to menu actionlisteners if possible here.
    retVal.cancelButton().setAction(
        new MOResponderAction(retVal.cancelButton(), "cancel", this));
    retVal.executeButton().setAction(
        new MOResponderAction(retVal.executeButton(), "executeQuery", this));
    retVal.tryButton().setAction(
        new MOResponderAction(retVal.tryButton(), "tryQuery", this));

    // new window preference
    retVal.showInNewWindowButton().setSelected(shouldOpenNewQueryWindow());
    retVal.showInNewWindowButton().addActionListener(
        new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        AbstractButton b = (AbstractButton)ae.getSource();
        setShouldOpenNewQueryWindow(b.isSelected()) ;
      }
    });

    retVal.setDefaultButton(retVal.executeButton());

    // The trash button works only when the database supports a trash and the connection may delete
    // objects; otherwise it is hidden.
    if (shouldShowTrashSearchButton()) {
      retVal.trashButton().setAction(new MOResponderAction(retVal.trashButton(),
          "toggleTrashSearch",
          this));
    } else {
      retVal.trashButton().setVisible(false);
    }

    // The template menu updater is created only when both the saved-queries button and its
    // "savedtemplates" submenu exist; otherwise _qtMenuUpdater stays null.
    MOMenuButton  menuButton = retVal.savedQueriesButton();
    if (menuButton != null) {
      JMenu  templatesMenu = (JMenu)MOViewUtilities.getComponentWithName(
          menuButton.getPopupMenu(), TEMPLATES_MENU_NAME);
      if (templatesMenu != null) {
        _qtMenuUpdater = new MOMCParameterTemplateMenuUpdater(uiRealm(), "activateQueryTemplate",
            queryTemplateModel());
        _qtMenuUpdater.setMenu(templatesMenu);
      }
    }

    return retVal;
  }

  protected void setLastQuery(MOMCQueryInterface query) {
    _lastQuery = query;
  }

  /**
   * The whole shared menu bar follows the flag, but the Edit menu is then forced active so text
   * editing in the sheet keeps its menu commands. Menu items are revalidated last.
   */
  protected void setMenuBarEnabled(boolean flag) {
    MOMenuManager mMgr = uiRealm().menuManager();
    mMgr.sharedMenuBar().setMenuItemActive(flag);
    // but not for the Edit menu.  They'll need that.
    mMgr.getEditMenu().setMenuItemActive(true);
    mMgr.sharedMenuBar().validateMenuItems();
  }

  protected boolean shouldShowTrashSearchButton() {
    MOMCConnectionInterface     connection = getWindowController().connection();
    return (connection.getDatabase().isTrashSupported() &&
            connection.privileges().canDeleteObjects());
  }

  /**
   * The sheet's parameter model is the query-specific add/remove bulk scroll model, built on the
   * same parameter set controller.
   */
  protected MOParameterAddRemoveBulkScrollModel createParameterModel() {
    return new MOMCQueryParameterAddRemoveBulkScrollModel(uiRealm(), parameterSetController());
  }

  /**
   * Raised by createQueryForParameterSpecifiers with a localized message that names the rejected
   * specifier.
   */
  protected class InvalidParameterSpecifiersException extends Exception {
    public InvalidParameterSpecifiersException() {
      super();
    }

    public InvalidParameterSpecifiersException(String message) {
      super(message);
    }
  }

  private void _init(MOMCConnectionDocWindow docWindow, MOMCQueryPreferences queryPrefs,
                     MOMCParameterTemplateModel queryTemplateModel) {
    _docWindow = docWindow;
    _queryPrefs = queryPrefs;
    _qtModel = queryTemplateModel;

    // The listener field is initialized before the constructor body runs, so it is non-null here.
    // Registering before loading means template changes are tracked from the start.
    _qtModel.addModelListener(_qtModelListener);

    loadDefaultQueryTemplate(this);
  }

  private MOParameterSpecifierInterface _getObjectTypeNotAnySpecifier() {
    // Built on first use and cached; getIndexOfInvalidParameterSpecifier compares specifiers
    // against it with equals.
    if (_objectTypeNotAnySpec == null) {
      MOUIRealm  realm = uiRealm();
      String objTypeName = "ObjectType";
      String anyName = "any";
      _objectTypeNotAnySpec = new MOParameterSpecifier(new MODefaultParameter(realm, objTypeName,
          objTypeName),
          new MODefaultParameterQualifier(realm, "notequal",
          "notequal"),
          new MODefaultParameterValue(realm, anyName, anyName));
    }
    return _objectTypeNotAnySpec;
  }

  private  static class _RequestFocusRunner implements Runnable {

    public _RequestFocusRunner(Component comp) { _comp = comp; }
    public void run() { _comp.requestFocus(); }

    private Component  _comp;
  };

  /**
   * Presents the error sheet with a message. Its OK listener is attached to the sheet's default
   * button only after presenting; once clicked, it detaches itself and hides the sheet, then runs
   * the optional follow-up task.
   */
  private class _ShowErrorTask implements Runnable {

    public _ShowErrorTask(JRootPane rootPane, MOMCErrorSheetController sheetController,
                          String errorMsg, Runnable okTask) {
      _errorMsg = errorMsg;
      _okButtonListener = new __DismissErrorActionListener();
      _okTask = okTask;
      _rootPane = rootPane;
      _sheetController = sheetController;
    }

    public void run() {
      _sheetController.setMessageText(_errorMsg);
      try {
      _sheetController.presentSheet(_rootPane);
      _sheetController.defaultButton().addActionListener(_okButtonListener);
      } catch (MOInvalidStateException ivse) {
        ivse.printStackTrace();
      }
    }

    private class __DismissErrorActionListener implements ActionListener {
      public void actionPerformed(ActionEvent ae) {
        _sheetController.defaultButton().removeActionListener(_okButtonListener);
        _sheetController.hideSheetAndInvoke(_okTask);
      }
    };

    private String  _errorMsg;
    private ActionListener  _okButtonListener;
    private Runnable  _okTask = null;
    private JRootPane  _rootPane;
    private  MOMCErrorSheetController  _sheetController;
  };

  /**
   * Runs after the sheet is hidden and submits the query with the trash flag captured at execution
   * time.
   */
  private class _ReadyToSubmitTask implements Runnable {
    public _ReadyToSubmitTask(JRootPane rootPane, MOMCQueryInterface query, boolean searchTrash) {
      _view = rootPane;
      _query = query;
      _searchTrash = searchTrash;
    }

    public void run() {
      submitQuery(_query, _searchTrash, shouldOpenNewQueryWindow());
    }

    private MOMCQueryInterface  _query;
    private boolean  _searchTrash;
    private JRootPane  _view;
  };
  
  /**
   * Keeps the active template current: a transformed template replaces the active one when the
   * active one equals the original, and a deleted active template falls back to the default.
   */
  private class  _QueryTemplateModelListener
  implements  MOMCParameterTemplateModelListenerInterface {

    public void parameterTemplateWasCreated(MOMCParameterTemplateModelEvent  event) {
      // NOOP
    }
    public void parameterTemplateWasTransformed(MOMCParameterTemplateModelEvent event) {
      MOMCParameterTemplate  active = getActiveQueryTemplate();
      if (active.equals(event.getOriginalParameterTemplate()))
        setActiveQueryTemplate(event.getParameterTemplate());
    }
    public void parameterTemplateWasDeleted(MOMCParameterTemplateModelEvent  event) {
      MOMCParameterTemplate  active = getActiveQueryTemplate();
      if (active.equals(event.getParameterTemplate()))
        setActiveQueryTemplate(null); // use default.
    }
  }

  /**
   * The root pane's default button from before the sheet was shown; it is restored and cleared on
   * hide.
   */
  private JButton _lastDefaultButton;
  private MOMCQueryInterface _lastQuery;
  private MOMCConnectionDocRealm  _connectionDocRealm;
  private MOMCQueryTemplateEditorController _qtEditorController;
  private MOMCParameterTemplateMenuUpdater  _qtMenuUpdater;
  private MOMCParameterTemplateModel  _qtModel;
  private _QueryTemplateModelListener  _qtModelListener = new _QueryTemplateModelListener();
  private Object _responder;
  private Object _delegate;
  /**
   * Root pane the sheet is currently shown in; it is null while the sheet is hidden.
   */
  private JRootPane  _rootPane;
  private MOMCErrorSheetController _errorSheetController;
  private MOParameterSpecifierInterface  _objectTypeNotAnySpec;
  private MOMCConnectionDocWindow  _docWindow;
  /**
   * Template whose specifiers were last loaded; it is compared against the default template to
   * choose between save and save-as.
   */
  private MOMCParameterTemplate  _activeQueryTemplate;
  private MOMCQueryPreferences  _queryPrefs;
}
