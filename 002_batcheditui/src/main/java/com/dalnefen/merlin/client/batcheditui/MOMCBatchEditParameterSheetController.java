package com.dalnefen.merlin.client.batcheditui;

import com.dalnefen.app.MOResponderAction;
import com.dalnefen.app.MOResponderInterface;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindow;
import com.dalnefen.merlin.client.metadata.MOMCDatabaseFieldParameterSetController;
import com.dalnefen.merlin.client.metadata.MOMCMetadataConfigManager;
import com.dalnefen.merlin.client.metadata.MOMCMetadataFieldConfig;
import com.dalnefen.merlin.client.metadata.MOMCMetadataPrefsManager;
import com.dalnefen.merlin.client.views.MOMCParameterTemplate;
import com.dalnefen.merlin.client.views.MOMCParameterTemplateMenuUpdater;
import com.dalnefen.merlin.client.views.MOMCParameterTemplateModel;
import com.dalnefen.merlin.client.views.MOMCParameterTemplateModelEvent;
import com.dalnefen.merlin.client.views.MOMCParameterTemplateModelListenerInterface;
import com.dalnefen.merlin.client.views.MOMCParameterTemplatePreferences;
import com.dalnefen.merlin.core.MOMCCoercionUtilities;
import com.dalnefen.merlin.core.MOMCEditOperation;
import com.dalnefen.merlin.core.MOMCEditOperationInterface;
import com.dalnefen.merlin.core.MOMCFieldSchemaInterface;
import com.dalnefen.views.MOInvalidStateException;
import com.dalnefen.views.MOMenuButton;
import com.dalnefen.views.MOViewUtilities;
import com.dalnefen.views.parameter.MOCustomParameterValue;
import com.dalnefen.views.parameter.MOEditParametersSheetController;
import com.dalnefen.views.parameter.MOEditParametersView;
import com.dalnefen.views.parameter.MOParameterAddRemoveBulkScrollModel;
import com.dalnefen.views.parameter.MOParameterInterface;
import com.dalnefen.views.parameter.MOParameterSetController;
import com.dalnefen.views.parameter.MOParameterSpecifierInterface;
import com.dalnefen.views.parameter.MOParameterSpecifierLoader;
import com.dalnefen.views.parameter.MOParameterValueInterface;

import java.io.IOException;
import java.util.Calendar;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JRootPane;

/**
 * This is a 'sheet' controller specific to the parameter-based batch editing
 * window.
 */
public class MOMCBatchEditParameterSheetController extends
    MOEditParametersSheetController implements MOResponderInterface,
    MOMCBatchEditResponderMessageConstants
{
   
    /**
     * This is the qualifier for the prepend parameter operation.
     */
    public static final String PREPEND_QUALIFIER = "Prepend";
    
    /**
     * This is the qualifier for the append parameter operation.
     */
    public static final String APPEND_QUALIFIER = "Append";
    
    /**
     * This is the qualifier for the 'today' parameter operation.
     */
    public static final String TODAY_QUALIFIER = "Today";
    
    /**
     * This is the qualifier for the 'yesterday' parameter operation.
     */
    public static final String YESTERDAY_QUALIFIER = "Yesterday";
    
    /**
     * This is the name of the templates menu in the MenuButton display
     */
    public static final String TEMPLATES_MENU_NAME = "savedtemplates"; 
    
    /**
     * This is an interface that defines the messages a batch edit responder 
     * must implement.
     */
    public interface BatchEditResponseInterface
    {
        /**
         * Notify the responder that the user canceled the batch edit.
         */
        public void batchEditCanceled();
        
        /**
         * Notify the responder that the user has specified the set of edit
         * operations that should be applied to the specified metadata records.
         * 
         * @param editOps the set of edit operations to apply.
         */
        public void batchEditOperationsWereSpecified(
            MOMCEditOperationInterface []editOps);
    }
    
    /**
     * Constructor.
     */
    public MOMCBatchEditParameterSheetController(
        MOMCConnectionDocWindow docWindow, MOParameterSetController paramSet,
        MOMCParameterTemplateModel model, String dialogTitle)
    {
        // The superclass constructor runs before _init, so nothing that needs _docWindow,
        // _templateModel or _emptyValue may be reached from it.
        super(docWindow.uiRealm(), paramSet, dialogTitle);
        _init(docWindow, model);
    }
    
    /**
     * Returns the document window associated with this dialog.
     * 
     * @return the document window associated with this dialog.
     */
    public MOMCConnectionDocWindow connectionDocWindow()
    {
        return _docWindow;
    }
    
    /**
     * Returns the metadata configuration manager for this sheet's UI realm.
     * 
     * @return the metadata configuration manager for this sheet's UI realm.
     */
    public MOMCMetadataConfigManager getMetadataConfigManager()
    {
        MOUIRealm uiRealm = uiRealm();
        return MOMCMetadataPrefsManager.getMetadataConfigManagerForRealm(uiRealm);
    }
    
    /**
     * Returns the batch edit parameter template model associated with this 
     * sheet.
     * 
     * @return the batch edit parameter template model associated with this 
     * sheet.
     */
    public MOMCParameterTemplateModel getBatchEditTemplateModel()
    {
        return _templateModel;
    }
    
    /**
     * Returns the batch edit parameter template preferences.
     * 
     * @return the batch edit parameter template preferences.
     */
    public MOMCParameterTemplatePreferences getBatchEditTemplatePreferences()
    {
        return getBatchEditTemplateModel().parameterTemplatePreferences();
    }
    
    /**
     * Returns the active template for this sheet.  The active template may be
     * null.
     * 
     * @return the active template for this sheet.
     */
    public MOMCParameterTemplate getActiveTemplate()
    {
        return _activeTemplate;
    }
    
    /**
     * Sets the active template for this sheet.  A null template activates the
     * default template.
     * 
     * @param newTemplate the template to make active.
     */
    public void setActiveTemplate(MOMCParameterTemplate newTemplate)
    {
        MOMCParameterTemplatePreferences prefs = getBatchEditTemplatePreferences();
        MOMCParameterTemplate defaultTemplate = prefs.defaultParameterTemplate();
        // A null argument always activates the preferences' default template, so _activeTemplate
        // is non-null afterwards unless that default is itself null.
        if (newTemplate == null)
            newTemplate = defaultTemplate;
        MOParameterSpecifierLoader paramSpecLoader = new MOParameterSpecifierLoader(parameterSetController());
        try
        {
            MOParameterSpecifierInterface []specs = newTemplate.
                loadParameterSpecifiers(parameterSetController());
            // A template with no stored specifiers is seeded with the initial specifiers and saved
            // back, so the next load of it is no longer empty.
            if (specs.length == 0)
            {
                specs = getInitialParameterSpecifiers();
                newTemplate.storeParameterSpecifiers(specs);
            }
            setParameterSpecifiers(specs);
            // Only a non-default template shows its name in the header; the default one clears the
            // message.
            if (!newTemplate.equals(defaultTemplate))
            {
                batchEditParametersView().setMessage(newTemplate.templateName());
            }
            else
            {
                batchEditParametersView().setMessage(null);
            }
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
        }
        _activeTemplate = newTemplate;
    }
    
    /**
     * This method returns an edit operation that completely specifies the
     * given parameter specification.
     * 
     * @param paramSpec a specifier whose value can be coerced into an
     * edit operation element.
     * @return an edit operation whose value is specified by the parameter
     * specifier given.
     */
    public MOMCEditOperationInterface createEditOperationForSpecifier(
        MOParameterSpecifierInterface paramSpec)
    {
        MOMCEditOperation retVal = null;
        // A null specifier yields null, and getEditOperations drops null results.
        if (paramSpec != null)
        {
            MOParameterInterface param = paramSpec.getParameter();
            MOParameterValueInterface paramValue = paramSpec.getValue();
            Object value = null;
            // getQualifier() must be non-null for every specifier; a null qualifier throws here.
            String qualifier = paramSpec.getQualifier().getName();
            if (paramValue != null)
            {
                // The "clear-field" value is replaced by the shared empty custom value, so the
                // edit writes the prepend/append padding around an empty value.
                if (paramValue.getName().equals("clear-field"))
                {
                    value = _emptyValue;
                }
                else if (MOCustomParameterValue.class.isInstance(paramValue))
                {
                    // Today and Yesterday carry no typed value, so value stays null and the empty
                    // check below is skipped for them.
                    if (qualifier.equals(TODAY_QUALIFIER) ||
                        qualifier.equals(YESTERDAY_QUALIFIER))
                    {
                        // don't check
                    }
                    else
                    {
                        MOCustomParameterValue customParamValue = (MOCustomParameterValue)paramValue;
                        value = customParamValue.getValue();
                        // An empty custom value means the user left the row blank, so no operation
                        // is produced for it.
                        if (value == null || value instanceof String && ((String)value).length() == 0)
                            return null;
                    }
                }
                else
                {
                    value = paramValue.getName();
                }
            }
            String field = null;
            int operation = MOMCEditOperationInterface.REPLACE_OP;
            String prepend = "";
            String append = "";
            if (param != null)
                field = param.getName();
            // The operation is REPLACE_OP by default.
            // Prepend adds a trailing space and append a leading one, so prepending "A" to "B"
            // yields "A B".
            if (qualifier.equals(PREPEND_QUALIFIER))
            {
                operation = MOMCEditOperationInterface.PREPEND_OP;
                append = " ";
            }
            else if (qualifier.equals(APPEND_QUALIFIER))
            {
                operation = MOMCEditOperationInterface.APPEND_OP;
                prepend = " ";
            }
            else if (qualifier.equals(TODAY_QUALIFIER))
            {
                operation = MOMCEditOperationInterface.TODAY_OP;
                paramValue = null;
            }
            else if (qualifier.equals(YESTERDAY_QUALIFIER))
            {
                operation = MOMCEditOperationInterface.YESTERDAY_OP;
                paramValue = null;
            }
            // Only fields with a configuration are coerced; for other fields the raw value is
            // used, and a null value becomes the text "null".
            MOMCMetadataFieldConfig fieldConfig = getMetadataConfigManager().
                configurationForField(field);
            if (fieldConfig != null)
            {
                MOMCFieldSchemaInterface fieldSchema = fieldConfig.fieldSchema();
                // For taxonomy-searchable fields the text is split into a tag collection; an empty
                // result drops the operation. A null value throws here.
                if (fieldSchema.getSearchDescriptor().isTaxonomySearchable())
                {
                    // we are dealing with a taxonomy
                    value = MOMCCoercionUtilities.createTagStringCollectionFromText(value.toString());
                    if (value == null || ((Collection)value).size() == 0)
                        return null;
                }
                value = coerceValueObjectToString(value, fieldSchema);
            }
            if (field != null)
            {
                // The final string is prepend + value + append; for example, append of "x" builds
                // " x" with operation 2.
                retVal = new MOMCEditOperation(field, new StringBuffer().
                    append(prepend).append(value).append(append).toString(),
                    operation);
            }
        }
        return retVal;
    }
    
    /**
     * Returns the edit operations encapsulated by this sheet.  Default 'empty'
     * parameters are ignored.
     * 
     * @return the edit operations encapsulated by this sheet.
     */
    public MOMCEditOperationInterface []getEditOperations()
    {
        // Specifiers that produce no operation are skipped, so the result can be empty but is
        // never null.
        LinkedList operations = new LinkedList();
        MOParameterSpecifierInterface []paramSpecs = getParameterSpecifiers();
        for (int i=0; i<paramSpecs.length; i++)
        {
            MOMCEditOperationInterface editOp = createEditOperationForSpecifier(paramSpecs[i]);
            if (editOp != null)
                operations.add(editOp);
        }
        return (MOMCEditOperationInterface [])operations.toArray(new MOMCEditOperationInterface[operations.size()]);
    }
    
    /**
     * Displays the UI for this sheet, optionally providing the specified
     * response object.
     * 
     * @param centerInViewRoot the view that will have this sheet centered over.
     * @param notify the object that will receive notification of user UI
     * activity.
     */
    public void showEditParametersViewAndNotify(JRootPane centerInViewRoot, 
        BatchEditResponseInterface notify) throws MOInvalidStateException
    {
        _notifyObj = notify;
        showEditParametersView(centerInViewRoot);
    }
    
    /**
     * This method returns the sheet UI component as a <code>MOMCBatchEditParametersView</code>.
     * 
     * @return the sheet control UI.
     */
    public MOMCBatchEditParametersView batchEditParametersView()
    {
        return (MOMCBatchEditParametersView)editParametersView();
    }
    
    /**
     * This method returns the menu button template menu updater.  This object
     * can be used to update the batch edit template menu to reflect the current
     * state of the batch edit template model object.
     * 
     * @return the batch edit template menu button template menu updater.
     */
    public MOMCParameterTemplateMenuUpdater getMenuButtonTemplateMenuUpdater()
    {
        return _templateMenuUpdater;
    }
    
    /**
     * This is the action method for the 'ok' button.
     * 
     * @param sender the sender of this action.
     */
    public void applyEdits(Object sender)
    {
        // The notify object is read before hiding, because hiding clears _notifyObj through
        // hideEditParametersViewAndInvoke.
        BatchEditResponseInterface notifyObj = getNotifyObject();
        hideEditParametersView();
        if (notifyObj != null)
            notifyObj.batchEditOperationsWereSpecified(getEditOperations());
    }
    
    /**
     * This is the action method for the 'cancel' button.  This method hides
     * this sheet and notifies the batch edit object that the specification
     * activity has been canceled.
     * 
     * @param sender the sender of this action.
     */
    public void cancelEdits(Object sender)
    {
        // The notify object is read before hiding, because hiding clears _notifyObj through
        // hideEditParametersViewAndInvoke.
        BatchEditResponseInterface notifyObj = getNotifyObject();
        hideEditParametersView();
        if (notifyObj != null)
            notifyObj.batchEditCanceled();
    }
    
    /**
     * Returns the next responder in the responder chain.
     * 
     * @return the next responder in the responder chain.
     */
    public Object nextResponder()
    {
        return _nextResponder;
    }
    
    /**
     * Sets the next responder.
     * 
     * @param nextResponder the next responder to use.
     */
    public void setNextResponder(Object nextResponder)
    {
        _nextResponder = nextResponder;
    }
    
    /**
     * Overrides to configure the dialog for proper ordering.
     * 
     * @param centerInViewRoot the view to center over.
     */
    public void showEditParametersView(JRootPane centerInViewRoot) 
        throws MOInvalidStateException 
    {
        ((MOMCDatabaseFieldParameterSetController)parameterSetController()).
            removeInvisibleFields();
        // The sheet joins the window's responder chain only while it is shown;
        // hideEditParametersViewAndInvoke takes it out again.
        connectionDocWindow().addResponder(this);
        super.showEditParametersView(centerInViewRoot);
    }

    /**
     * Overrides to configure the dialog for proper ordering.
     * 
     * @param invoke the task to be invoked upon completion of hiding and
     * animation if any.
     */
    public void hideEditParametersViewAndInvoke(Runnable invoke)
    {
        connectionDocWindow().removeResponder(this);
        super.hideEditParametersViewAndInvoke(invoke);
        // The notify object is cleared after the superclass hide, so one
        // showEditParametersViewAndNotify call serves one display.
        _notifyObj = null;
    }
    
    /**
     * Terminates this object.
     */
    public void terminate()
    {
        if (isShowingEditParametersView())
            hideEditParametersView();
        _notifyObj = null;
        if (_templateMenuUpdater != null)
        {
            // The menu is detached before dispose so the updater no longer writes into a menu that
            // outlives this sheet.
            _templateMenuUpdater.setMenu(null);
            _templateMenuUpdater.dispose();
            _templateMenuUpdater = null;
        }
        if (_templateModel != null)
        {
            _templateModel.removeModelListener(_qtModelListener);
        }
    }
    
    /**
     * This method coerces the data value specified to a string appropriate to
     * the field schema associated.  It is assumed that the field schema 
     * definitively describes the data type of <code>value</code>.
     * 
     * @param value an object that is consistant with the data type defined by
     * <code>schema</code>.
     * @param schema the field schema describing the data type of <code>value</code>.
     */
    protected String coerceValueObjectToString(Object value, 
        MOMCFieldSchemaInterface schema)
    {
        String retVal = MOMCCoercionUtilities.coerceValueObjectToString(value, schema);
        if (schema != null)
        {
            // Calendar-typed fields get the coerced text wrapped in date braces, so "2001-02-03"
            // becomes "{^2001-02-03}".
            if (Calendar.class.isAssignableFrom(schema.getDataType()))
            {
                retVal = _formatFoxProDate(retVal);
            }
        }
        return retVal;
    }
    
    /**
     * Configures the buttons for this sheet.
     */
    protected void configureControls()
    {
        MOMCBatchEditParametersView view = batchEditParametersView();
        if (view != null)
        {
            // configure the cancel button
            AbstractButton cancel = view.cancelButton();
            cancel.setAction(new MOResponderAction(cancel, "cancelEdits", this));
            // configure the ok button
            AbstractButton ok = view.applyButton();
            ok.setAction(new MOResponderAction(ok, "applyEdits", this));
        }
    }
    
    /**
     * Returns the memento object that is to be notified of dialog operations.
     * 
     * @return the memento object that is to be notified of dialog operations.
     */
    protected BatchEditResponseInterface getNotifyObject()
    {
        return _notifyObj;
    }
    
    /**
     * Overrides to return an instance of <code>MOMCBatchEditParametersView</code>.
     * 
     * @return the editor's view.
     */
    protected MOEditParametersView createEditParametersView()
    {
        MOMCBatchEditParametersView retVal = new MOMCBatchEditParametersView(
            uiRealm(), createParameterModel());
        // configure the menu updater
        MOMenuButton templateButton = retVal.savedButton();
        if (templateButton != null)
        {
            JMenu templatesMenu = (JMenu)MOViewUtilities.getComponentWithName(
                templateButton.getPopupMenu(), TEMPLATES_MENU_NAME);
            if (templatesMenu != null)
            {
                _templateMenuUpdater = new MOMCParameterTemplateMenuUpdater(
                    uiRealm(), ACTIVATE_BATCH_EDIT_TEMPLATE_MESSAGE,
                    getBatchEditTemplateModel());
                _templateMenuUpdater.setMenu(templatesMenu);
            }
        }
        return retVal;
    }
    
    /**
     * Creates the model to use for the parameter editing UI.
     * 
     * @return the model to use for the parameter editing UI.
     */
    protected MOParameterAddRemoveBulkScrollModel createParameterModel()
    {
        return new MOMCBatchEditParameterAddRemoveBulkScrollModel(uiRealm(),
            parameterSetController());
    }
    
    /**
     * Must run once, after the superclass constructor, because _emptyValue and the listener
     * registration need uiRealm() and the template model.
     */
    private void _init(MOMCConnectionDocWindow docWindow, 
        MOMCParameterTemplateModel model)
    {
        _docWindow = docWindow;
        _templateModel = model;
        _emptyValue = new MOCustomParameterValue(uiRealm(), "");
        // This registration is removed again only in terminate, so a sheet that is never
        // terminated keeps receiving template model events.
        _templateModel.addModelListener(_qtModelListener);
        // Controls are configured last so that the action targets see a fully initialised sheet;
        // if no view exists yet, the button actions are not set.
        configureControls();
    }
    
    private static String _formatFoxProDate(String strDate)
    {
        StringBuffer foxproDate = new StringBuffer(128);
        foxproDate.append("{^");
        foxproDate.append(strDate);
        foxproDate.append('}');
        return foxproDate.toString();
    }
    
    private BatchEditResponseInterface _notifyObj;
    private MOMCConnectionDocWindow _docWindow;
    private MOCustomParameterValue _emptyValue;
    private Object _nextResponder;
    private MOMCParameterTemplateModel _templateModel;
    private MOMCParameterTemplate _activeTemplate;
    private MOMCParameterTemplateMenuUpdater _templateMenuUpdater;
    private _ParameterTemplateModelListener _qtModelListener = new _ParameterTemplateModelListener();
    
    private class _ParameterTemplateModelListener implements 
        MOMCParameterTemplateModelListenerInterface
    {
        public void parameterTemplateWasCreated(MOMCParameterTemplateModelEvent event)
        {
        }
        
        public void parameterTemplateWasDeleted(MOMCParameterTemplateModelEvent event)
        {
            MOMCParameterTemplate activeTemplate = getActiveTemplate();
            // With no active template there is nothing to do; deleting the active template falls
            // back to the default.
            if (activeTemplate != null && activeTemplate.equals(event.getParameterTemplate()))
                setActiveTemplate(null);
        }
        
        public void parameterTemplateWasTransformed(MOMCParameterTemplateModelEvent event)
        {
            MOMCParameterTemplate activeTemplate = getActiveTemplate();
            // When the active template is transformed, the transformed template replaces it so the
            // sheet keeps pointing at the current object.
            if (activeTemplate != null && activeTemplate.equals(event.getOriginalParameterTemplate()))
                setActiveTemplate(event.getParameterTemplate());
        }
    }
}
