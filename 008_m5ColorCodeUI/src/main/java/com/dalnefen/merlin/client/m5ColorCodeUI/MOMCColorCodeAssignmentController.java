/*
 * Builds and holds the parts of the color-code assignment UI: a field list controller, a
 * value-match list controller and a panel that shows their two add/remove views side by side. Each
 * part is created on first request, and the controllers share the realm and the connection given
 * to the constructor. The field list controller is given the value-match controller when it is
 * built, so requesting it also creates the value-match controller. Editing state and the config
 * context are not kept here but routed through these controllers.
 */
package com.dalnefen.merlin.client.m5ColorCodeUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.core.MOMCConnectionInterface;

public class MOMCColorCodeAssignmentController extends MOUIRealmOwner 
{

    public MOMCColorCodeAssignmentController(MOUIRealm uiRealm, MOMCConnectionInterface connection)
    {
        super(uiRealm);
        _init(connection);
    }
    
    /**
     * Reads only the field list controller's flag and relies on setEditingEnabled setting both
     * controllers to the same value.
     */
    public boolean isEditingEnabled()
    {
        return getFieldListController().isEditingEnabled();
    }
    
    public void setEditingEnabled(boolean flag)
    {
        getFieldListController().setEditingEnabled(flag);
        getValueMatchListController().setEditingEnabled(flag);
    }
    
    public MOMCConnectionInterface connection()
    {
        return _connection;
    }
    
    /**
     * Reads the context back through the field list controller's model, while setConfigContext
     * writes it through the same controller.
     */
    public MOMCColorCodeConfigContext getConfigContext()
    {
        return getFieldListController().getColorCodeFieldModel().getColorCodeConfigContext();
    }
    
    public void setConfigContext(MOMCColorCodeConfigContext context)
    {
        getFieldListController().setColorCodeConfigContext(context);
    }

    public MOMCColorCodeAssignmentPanel getColorCodeAssignementPanel()
    {
        // Built once, and its two views come from the controllers, so the first call also creates
        // both controllers if they do not exist yet.
        if (_assignmentPanel == null)
        {
            _assignmentPanel = new MOMCColorCodeAssignmentPanel();
            _assignmentPanel.setFieldsPanel(getColorCodeFieldView());
            _assignmentPanel.setValueMatchPanel(getValueMatchView());
        }
        return _assignmentPanel;
    }
    
    public MOMCColorCodeFieldListController getFieldListController()
    {
        if (_fieldListController == null)
        {
            // The argument is evaluated first, so the value-match controller is created before
            // this one and is the same instance that getValueMatchListController returns.
            _fieldListController = new MOMCColorCodeFieldListController(uiRealm(), connection(), getValueMatchListController());
        }
        return _fieldListController;
    }
    
    public MOMCAddRemoveFieldsView getColorCodeFieldView()
    {
        // The cast throws ClassCastException if the controller's add/remove view is of another
        // type.
        return (MOMCAddRemoveFieldsView)getFieldListController().getAddRemoveView();
    }
    
    public MOMCValueMatchListController getValueMatchListController()
    {
        if (_valueMatchListController == null)
        {
            _valueMatchListController = new MOMCValueMatchListController(uiRealm(), connection());
        }
        return _valueMatchListController;
    }
    
    public MOMCAddRemoveValueMatchView getValueMatchView()
    {
        return (MOMCAddRemoveValueMatchView)getValueMatchListController().getAddRemoveView();
    }
    
    ////////////////////////////////////////////////////////////////////////
    // Private methods
    ////////////////////////////////////////////////////////////////////////
    private void _init(MOMCConnectionInterface connection)
    {
        _connection = connection;
    }
    
    private MOMCValueMatchListController _valueMatchListController;
    private MOMCColorCodeFieldListController _fieldListController;
    private MOMCColorCodeAssignmentPanel _assignmentPanel;
    private MOMCConnectionInterface _connection;
}
