/*
 * Runs a sheet where the user picks batch-publish parameter values, optionally taken from saved
 * templates, and turns those choices into a record-history template entry.
 * showEditParametersViewAndNotify stores a callback and shows the sheet, with this controller
 * registered as a responder on the document window while it is shown. Apply builds the entry from
 * the current parameter specifiers and hands it to the callback after the sheet hides; Cancel
 * hides the sheet and calls batchPublishCanceled. A template-model listener keeps the active
 * template current when templates are deleted or transformed. terminate hides the sheet, disposes
 * the menu updater and removes the listener.
 */
package com.dalnefen.merlin.client.m5RecordHistoryUI;

import com.dalnefen.app.MOResponderAction;
import com.dalnefen.app.MOResponderInterface;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindow;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.views.MOMCParameterTemplate;
import com.dalnefen.merlin.client.views.MOMCParameterTemplateMenuUpdater;
import com.dalnefen.merlin.client.views.MOMCParameterTemplateModel;
import com.dalnefen.merlin.client.views.MOMCParameterTemplateModelEvent;
import com.dalnefen.merlin.client.views.MOMCParameterTemplateModelListenerInterface;
import com.dalnefen.merlin.client.views.MOMCParameterTemplatePreferences;
import com.dalnefen.merlin.core.MOMCBatchRecordHistoryManagerInterface;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCDate;
import com.dalnefen.merlin.core.MOMCRecordHistoryInterface;
import com.dalnefen.views.MOInvalidStateException;
import com.dalnefen.views.MOMenuButton;
import com.dalnefen.views.MOViewUtilities;
import com.dalnefen.views.parameter.MOCustomParameterValue;
import com.dalnefen.views.parameter.MOEditParametersSheetController;
import com.dalnefen.views.parameter.MOEditParametersView;
import com.dalnefen.views.parameter.MOParameterAddRemoveBulkScrollModel;
import com.dalnefen.views.parameter.MOParameterQualifierInterface;
import com.dalnefen.views.parameter.MOParameterSetController;
import com.dalnefen.views.parameter.MOParameterSpecifierInterface;
import com.dalnefen.views.parameter.MOParameterSpecifierLoader;
import com.dalnefen.views.parameter.MOParameterValueInterface;

import java.io.IOException;
import java.util.Date;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JRootPane;

public class MOMCBatchPublishParameterSheetController
  extends    MOEditParametersSheetController
  implements MOResponderInterface,
             MOMCRecordHistoryResponderMessageConstants
{
  /**
   * Name of the column whose value also sets the entry's published flag in
   * getHistoryEntryTemplate.
   */
  public static final String    PUBLISHED_DATE_COL           = "printwhen";
  /**
   * Qualifier names, matched without regard to case, that replace the entered value with today's
   * or yesterday's date.
   */
  protected static final String TODAY_NAME                   = "today";
  protected static final String YESTERDAY_NAME               = "yesterday";
  /**
   * Component name of the submenu, inside the saved button's popup, that the template menu updater
   * fills.
   */
  public static final String    TEMPLATES_MENU_NAME          =
    "savedtemplates";
  

  /**
   * Callback for one sheet session. Apply delivers the built history entry and Cancel delivers
   * batchPublishCanceled.
   */
  public static interface BatchPublishResponseInterface
  {
    public void batchPublishOperationsWereSpecified
    (MOMCRecordHistoryInterface historyTemplateEntry);
    
    public void batchPublishCanceled();
  }
  
  public MOMCBatchPublishParameterSheetController
  (MOMCConnectionDocWindow docWindow,
   MOParameterSetController pSet,
   MOMCParameterTemplateModel templateModel,
   String title)
  {
    // The realm comes from the document window; _init then stores the window and model, registers
    // the template listener and binds the buttons.
    super(docWindow.uiRealm(), pSet, title);
    _init(docWindow, templateModel);
  }
  
  public MOMCDatabaseViewWindowControllerInterface getWindowController()
  {
    return connectionDocWindow().getWindowController();
  }
  
  public MOMCConnectionDocWindow connectionDocWindow()
  {
    return _docWindow;
  }
  
  public MOMCConnectionInterface connection()
  {
    return getWindowController().connection();
  }
  
  public MOMCParameterTemplateModel getBatchPublishTemplateModel()
  {
    return _templateModel;
  }
  
  public MOMCParameterTemplatePreferences getBatchPublishTemplatePreferences()
  {
    return getBatchPublishTemplateModel().parameterTemplatePreferences();
  }
  
  public MOMCParameterTemplate getActiveTemplate()
  {
    return _activeTemplate;
  }
  
  public void setActiveTemplate(MOMCParameterTemplate template)
  {
    // A null template means the default template from the preferences.
    MOMCParameterTemplate defaultTemplate = getBatchPublishTemplatePreferences().defaultParameterTemplate();
    if (template == null)
      template = defaultTemplate;
    MOParameterSpecifierLoader loader = new MOParameterSpecifierLoader(parameterSetController());
    try {
      MOParameterSpecifierInterface[] specs = template.loadParameterSpecifiers(parameterSetController());
      // A template with no stored specifiers is seeded with the initial specifiers and saved back,
      // so it holds them the next time it loads.
      if (specs.length == 0) {
        specs = getInitialParameterSpecifiers();
        template.storeParameterSpecifiers(specs);
      }
      // The view message shows the template name, and it is cleared when the default template is
      // active.
      setParameterSpecifiers(specs);
      if (!template.equals(defaultTemplate))
        batchPublishParametersView().setMessage(template.templateName());
      else 
        batchPublishParametersView().setMessage(null);
    }
    catch (IOException ioe) {
      ioe.printStackTrace();
    }
    _activeTemplate = template;    
  }
  
  public MOMCRecordHistoryInterface getHistoryEntryTemplate()
  {
    // Returns null when the batch history manager creates no template entry.
    MOMCRecordHistoryInterface retVal = null;
    MOMCBatchRecordHistoryManagerInterface mgr = 
      connection().
      getDatabase().
      getBatchRecordHistoryManager();
    retVal = mgr.createHistoryTemplateEntry();
    if (retVal != null) {
      MOParameterSpecifierInterface[] specs = getParameterSpecifiers();
      for (int i = 0; i < specs.length; i++) {
        MOParameterSpecifierInterface spec = specs[i];
        ParameterValue paramValue = 
          getParameterValueForSpecifier(spec);
        if (paramValue != null) {
          String paramName = paramValue.getName();
          retVal.setValueForColumn(paramName,
                                   paramValue.getValue());
          // For printwhen, a non-null value marks the entry published and a null value marks it
          // unpublished, besides writing the column itself.
          if (paramName.equals(PUBLISHED_DATE_COL))
            retVal.setPublished(paramValue.getValue() != null);
        }
      }
    }
    return retVal;
  }
  
  public void showEditParametersViewAndNotify(JRootPane rootPane, BatchPublishResponseInterface notifyObj)
  throws MOInvalidStateException
  {
    // Stored before showing so that applyEdits and cancelEdits can reach it. It is cleared when
    // the sheet hides through hideEditParametersViewAndInvoke.
    _notifyObj = notifyObj;
    showEditParametersView(rootPane);
  }
  
  public MOMCBatchPublishParametersView batchPublishParametersView()
  {
    return (MOMCBatchPublishParametersView)editParametersView();
  }
  
  public MOMCParameterTemplateMenuUpdater getMenuButtonTemplateMenuUpdater()
  {
    return _templateMenuUpdater;
  }
  
  public void applyEdits(Object sender)
  {
    // The entry is built and the callback captured now, while _notifyObj is still set. The runner
    // calls back only after hiding, and hiding clears _notifyObj.
    hideEditParametersViewAndInvoke
      (new _NotifyRunner(getNotifyObject(), getHistoryEntryTemplate()));    
  }
  
/**
 * The notify object is read before hiding, because hiding clears it through
 * hideEditParametersViewAndInvoke.
 */
public void cancelEdits(Object sender)
  {
    BatchPublishResponseInterface notifyObj = getNotifyObject();
    hideEditParametersView();
    // Null when the sheet was shown without a callback, for example through showEditParametersView
    // directly.
    if (notifyObj != null)
      notifyObj.batchPublishCanceled();
  }
  
  public Object nextResponder()
  {
    return _nextResponder;
  }
  
  public void setNextResponder(Object nextResponder)
  {
    _nextResponder = nextResponder;
  }
  
  public void showEditParametersView(JRootPane presentWithinView)
    throws MOInvalidStateException
  {
    // Added as a responder before the sheet appears; hideEditParametersViewAndInvoke removes it
    // again.
    connectionDocWindow().addResponder(this);
    super.showEditParametersView(presentWithinView);
  }
  
  public void hideEditParametersViewAndInvoke(Runnable task)
  {
    connectionDocWindow().removeResponder(this);
    super.hideEditParametersViewAndInvoke(task);
    // Cleared after hiding. _NotifyRunner keeps its own reference, so a pending callback is not
    // affected.
    _notifyObj = null;
  }
  
  public void terminate()
  {
    // Hides the sheet only if it is showing.
    if (isShowingEditParametersView())
      hideEditParametersView();
    _notifyObj = null;
    // The updater is detached from its menu before it is disposed and then dropped, so a second
    // terminate skips this step.
    if (_templateMenuUpdater != null) {
      _templateMenuUpdater.setMenu(null);
      _templateMenuUpdater.dispose();
      _templateMenuUpdater = null;
    }
    if (_templateModel != null)
      _templateModel.removeModelListener(_qtModelListener);
  }
  
  /**
   * An immutable name/value pair. The name is the parameter's name and serves as the history
   * column key.
   */
  protected static class ParameterValue
  {
    private String _name;
    private Object _value;
    
    public ParameterValue(String name, Object value)
    {
      _name = name;
      _value = value;
    }
    public String getName()
    {return _name;}

    public Object getValue()
    {return _value;}
  }
  
  protected void configureControls()
  {
    MOMCBatchPublishParametersView view = batchPublishParametersView();
    if (view != null) {
      AbstractButton b = view.cancelButton();
      // The buttons call cancelEdits and applyEdits by method name with this controller as the
      // target, so renaming those methods breaks the buttons.
      b.setAction(new MOResponderAction(b, "cancelEdits", this));
      b = view.applyButton();
      b.setAction(new MOResponderAction(b, "applyEdits", this));
    }
  }
  
  protected BatchPublishResponseInterface getNotifyObject()
  {
    return _notifyObj;
  }
  
  protected ParameterValue getParameterValueForSpecifier
  (MOParameterSpecifierInterface spec)
  {
    String                   name            = spec.getParameter().getName();
    MOParameterQualifierInterface qualifier  = spec.getQualifier();
    MOParameterValueInterface     valueSpec  = spec.getValue();
    Object                   value           = null;
    
    // Precedence: the today qualifier, then yesterday, then a custom value's own object, and
    // otherwise the value's text.
    if (isTodayQualifier(qualifier)) 
      value = new MOMCDate();
    else 
      if (isYesterdayQualifier(qualifier)) {
        value = new MOMCDate();
        ((MOMCDate)value).setToYesterday();
      }
      else 
        if (MOCustomParameterValue.class.isInstance(valueSpec)) 
          value = ((MOCustomParameterValue)valueSpec).getValue();
        else 
          value = valueSpec.getText();
    // Any java.util.Date result is replaced by a new MOMCDate holding the same time.
    if (Date.class.isInstance(value)) {
      MOMCDate dateObj = new MOMCDate();
      dateObj.setTime((Date)value);
      value = dateObj;
    }
    return new ParameterValue(name, value);
  }
  
  protected boolean isEqualsQualifier(MOParameterQualifierInterface q)
  {
    return "equals".equalsIgnoreCase(q.getName());
  }
  
  protected boolean isTodayQualifier(MOParameterQualifierInterface q)
  {
    return TODAY_NAME.equalsIgnoreCase(q.getName());
  }
  
  protected boolean isYesterdayQualifier(MOParameterQualifierInterface q)
  {
    return YESTERDAY_NAME.equalsIgnoreCase(q.getName());
  }
  
  protected MOEditParametersView createEditParametersView()
  {
    MOMCBatchPublishParametersView retVal = new MOMCBatchPublishParametersView(uiRealm(), createParameterModel());
    // Hook the saved templates menu up to a template menu updater
    // as the view is created.
    MOMenuButton menuButton = retVal.savedButton();
    if (menuButton != null) {
      // The submenu is found by component name. If it is absent, no updater is created and
      // _templateMenuUpdater stays null, which terminate allows for.
      JMenu templatesMenu = (JMenu)MOViewUtilities.getComponentWithName(menuButton.getPopupMenu(), TEMPLATES_MENU_NAME);
      if (templatesMenu != null) {
        // The menu is built from the batch-publish template model, and its items fire the action
        // named activateBatchPublishTemplate.
        _templateMenuUpdater = new MOMCParameterTemplateMenuUpdater(uiRealm(), "activateBatchPublishTemplate", getBatchPublishTemplateModel());
        _templateMenuUpdater.setMenu(templatesMenu);
      }
    }
    return retVal;
  }
  
  protected MOParameterAddRemoveBulkScrollModel createParameterModel()
  {
    return new MOParameterAddRemoveBulkScrollModel(uiRealm(), parameterSetController());
  }
  
  /**
   * Holds the callback and the entry from construction time, so run still works after the
   * controller has cleared _notifyObj.
   */
  private class _NotifyRunner
    implements Runnable
  {
    private BatchPublishResponseInterface _notifyObj;
    private MOMCRecordHistoryInterface   _template;
    
    public _NotifyRunner(BatchPublishResponseInterface notifyObj,
                         MOMCRecordHistoryInterface historyTemplateEntry)
    {
      _notifyObj = notifyObj;
      _template  = historyTemplateEntry;
    }
    
    public void run()
    {
      _notifyObj.batchPublishOperationsWereSpecified(_template);
    }
  }
  
  /**
   * Keeps _activeTemplate valid: creating a template changes nothing, deleting the active one
   * reverts to the default, and transforming it switches to the result.
   */
  private class _ParameterTemplateModelListener
  implements MOMCParameterTemplateModelListenerInterface
  {
    public void parameterTemplateWasCreated(MOMCParameterTemplateModelEvent event)
    {
      // NOP
    }
    
    public void parameterTemplateWasDeleted(MOMCParameterTemplateModelEvent event)
    {
      MOMCParameterTemplate active = getActiveTemplate();
      // With no active template there is nothing to do here. Deleting the
      // active one falls back to the default.
      if (active != null && active.equals(event.getParameterTemplate()))
        setActiveTemplate(null);
    }
    
    public void parameterTemplateWasTransformed
    (MOMCParameterTemplateModelEvent event)
    {
      MOMCParameterTemplate active = getActiveTemplate();
      // The match is made on the original template, because the event's main template is the
      // replacement.
      if (active != null && active.equals(event.getOriginalParameterTemplate()))
        setActiveTemplate(event.getParameterTemplate());
    }
  }

  private void _init
  (MOMCConnectionDocWindow docWindow,
   MOMCParameterTemplateModel templateModel)
  {
    _docWindow = docWindow;
    _templateModel = templateModel;
    // The listener field is initialised before the constructor body runs, so it is non-null here;
    // terminate removes it again.
    _templateModel.addModelListener(_qtModelListener);
    configureControls();
  }

  private MOMCConnectionDocWindow _docWindow;
  /**
   * Returned by nextResponder and changed only through setNextResponder.
   */
  private Object                 _nextResponder; 
  private BatchPublishResponseInterface _notifyObj;
  private _ParameterTemplateModelListener _qtModelListener =
    new _ParameterTemplateModelListener();
  private MOMCParameterTemplateMenuUpdater _templateMenuUpdater;
  private MOMCParameterTemplateModel _templateModel;
  /**
   * Null until setActiveTemplate runs; the listener treats null as no active template.
   */
  private MOMCParameterTemplate      _activeTemplate;  
}
